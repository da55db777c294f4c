/*
 * Stand-in for Minecraft's Screen (stubs/): a title, a size and the widgets init adds. Host side, a
 * screen is initialised with a size (the widgets cleared, init run, ScreenEvent.Init.Post posted),
 * drawn to text lines, and clicked at a point.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen implements Renderable {

    public final Component f_96539_;
    public Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    public Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Minecraft getMinecraft() {
        return f_96541_;
    }

    protected void m_7856_() {
    }

    protected <T extends GuiEventListener> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    protected void m_264313_(GuiEventListener listener) {
        focused = listener;
    }

    protected void m_232761_() {
        children.clear();
        focused = null;
        m_7856_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children::add));
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public void m_86600_() {
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener child : children) {
            if (child instanceof Renderable renderable) {
                renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    public void m_280273_(GuiGraphics graphics) {
    }

    /** Host side: makes the screen the given size for this game and builds its widgets. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }

    /** Host side: a click at a point, sent to the widget or list row under it, which takes the focus. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY) && child.m_6375_(mouseX, mouseY, button)) {
                focused = child;
                return true;
            }
        }
        return false;
    }

    /** Host side: the element with the focus, or null. */
    public GuiEventListener focused() {
        return focused;
    }

    /** Host side: the screen drawn as text lines, top to bottom. */
    public List<GuiGraphics.Line> draw() {
        GuiGraphics graphics = new GuiGraphics();
        m_88315_(graphics, 0, 0, 0);
        return graphics.lines();
    }
}
