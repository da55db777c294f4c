/*
 * Stand-in for Minecraft's GuiGraphics (stubs/): draws nothing; it keeps each string with its
 * position and colour so the host can print a screen as text lines, top to bottom.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class GuiGraphics {

    /** One drawn string; {@code x} is its left edge. */
    public record Line(int x, int y, int color, String text) {
        @Override
        public String toString() {
            return String.format("%4d %4d #%06X %s", x, y, color & 0xFFFFFF, text);
        }
    }

    private final List<Line> lines = new ArrayList<>();

    /** Host side: what was drawn, top to bottom, left to right. */
    public List<Line> lines() {
        List<Line> sorted = new ArrayList<>(lines);
        sorted.sort(Comparator.comparingInt(Line::y).thenComparingInt(Line::x));
        return sorted;
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, colour(text, color));
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280488_(font, text, centerX - font.m_92895_(text) / 2, y, color);
    }

    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        m_280137_(font, text.text(), centerX, y, color);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        lines.add(new Line(x, y, color, text));
        return x + font.m_92895_(text);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280488_(font, text.getString(), x, y, colour(text, color));
    }

    /** A formatted component's own colour wins over the one passed. */
    private static int colour(Component text, int color) {
        return text.format() != null && text.format().color() != null ? text.format().color() : color;
    }
}
