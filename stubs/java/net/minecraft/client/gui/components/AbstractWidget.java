/*
 * Stand-in for Minecraft's AbstractWidget (stubs/): a box with a message, drawn as that message;
 * a left click inside an active widget presses it.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Imitates the game's widget base, but a press here plays no click sound, there is no visibility
 * flag, and drawing gives only the centred message text, while the game's buttons also draw a
 * background.
 */
public abstract class AbstractWidget implements GuiEventListener, Renderable {

    protected static final Font FONT = new Font();

    private int x;
    private int y;
    private int width;
    private final int height;
    private Component message;
    public boolean f_93623_ = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** Host side: where a layout puts it. */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public Component getMessage() {
        return message;
    }

    protected void setMessage(Component message) {
        this.message = message;
    }

    /** What a press does. */
    protected void onClick(double mouseX, double mouseY) {
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return f_93623_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(FONT, message, x + width / 2, y + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }
}
