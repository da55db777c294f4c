/*
 * Stand-in for Minecraft's EditBox (stubs/): a text field. Setting its text cuts it to the max
 * length and calls the responder, as typing does; it draws its text, or its hint while empty.
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class EditBox extends AbstractWidget {

    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;
    private int textColor = 0xE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            m_94144_(value);
        }
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public String m_94155_() {
        return value;
    }

    public void m_94202_(int color) {
        this.textColor = color;
    }

    /** Host side: the text colour. */
    public int textColor() {
        return textColor;
    }

    /** A tick; the stand-in has no cursor to blink. */
    public void m_94120_() {
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty() && hint != null) {
            graphics.m_280430_(FONT, hint, getX() + 4, getY() + 6, 0x707070);
        } else {
            graphics.m_280488_(FONT, "[" + value + "]", getX() + 4, getY() + 6, textColor);
        }
    }
}
