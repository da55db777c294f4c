/* Stand-in for Minecraft's Font (stubs/): measures text at a fixed 6 pixels a character, and wraps it. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class Font {

    private static final int CHAR_WIDTH = 6;

    public int m_92895_(String text) {
        return text.length() * CHAR_WIDTH;
    }

    /** The text split into lines no wider than {@code width}, at spaces where it can be. */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        int perLine = Math.max(1, width / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        String rest = text.getString();
        while (rest.length() > perLine) {
            int cut = rest.lastIndexOf(' ', perLine);
            cut = cut <= 0 ? perLine : cut;
            lines.add(new FormattedCharSequence(rest.substring(0, cut)));
            rest = rest.substring(cut).stripLeading();
        }
        lines.add(new FormattedCharSequence(rest));
        return lines;
    }

    /** The longest start of the text that fits {@code width}. */
    public String m_92834_(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / CHAR_WIDTH)));
    }
}
