/*
 * Stand-in for Minecraft's ObjectSelectionList (stubs/): a scrolling list of rows. It draws each
 * fully visible row through its entry and sends a click to the row under it; the scroll is clamped.
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Imitates the game's selection list, but it draws only rows that fit wholly between top and
 * bottom, with no background, scrollbar or selection outline, and a clicked row does not take the
 * list's focus as it does in the game.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>>
        implements GuiEventListener, Renderable {

    protected final Minecraft f_93386_;
    protected int f_93388_;
    private final int top;
    private final int bottom;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private double scroll;
    private E selected;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
        this.f_93386_ = minecraft;
        this.f_93388_ = width;
        this.top = top;
        this.bottom = bottom;
        this.itemHeight = itemHeight;
    }

    public double m_93517_() {
        return scroll;
    }

    public void m_93410_(double amount) {
        scroll = Math.max(0, Math.min(amount, m_93518_()));
    }

    public int m_93518_() {
        return Math.max(0, entries.size() * itemHeight - (bottom - top - 4));
    }

    protected void m_93516_() {
        entries.clear();
        selected = null;
    }

    protected int m_7085_(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public void m_6987_(E entry) {
        selected = entry;
    }

    public E m_93511_() {
        return selected;
    }

    public List<E> m_6702_() {
        return entries;
    }

    public int m_5759_() {
        return 220;
    }

    public int m_5747_() {
        return f_93388_ / 2 - m_5759_() / 2 + 2;
    }

    protected int m_5756_() {
        return f_93388_ / 2 + 124;
    }

    private int rowTop(int index) {
        return top + 4 - (int) scroll + index * itemHeight;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseY >= top && mouseY < bottom && mouseX >= 0 && mouseX < f_93388_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!isMouseOver(mouseX, mouseY) || mouseX < m_5747_() || mouseX >= m_5747_() + m_5759_()) {
            return false;
        }
        int offset = (int) Math.floor(mouseY - top - 4 + scroll);
        int index = Math.floorDiv(offset, itemHeight);
        if (offset < 0 || index >= entries.size()) {
            return false;
        }
        return entries.get(index).m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < entries.size(); i++) {
            int rowTop = rowTop(i);
            if (rowTop >= top && rowTop + itemHeight - 4 <= bottom) {
                // The hovered flag is always false here, where the game's list passes true for the
                // row under the mouse.
                entries.get(i).m_6311_(graphics, i, rowTop, m_5747_(), m_5759_(), itemHeight - 4,
                        mouseX, mouseY, false, partialTick);
            }
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {

        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract Component m_142172_();
    }
}
