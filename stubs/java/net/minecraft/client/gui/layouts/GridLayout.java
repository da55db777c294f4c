/* Stand-in for Minecraft's GridLayout (stubs/): widgets in cells, laid out left to right, row by row. */
package net.minecraft.client.gui.layouts;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.gui.components.AbstractWidget;

public final class GridLayout {

    private static final int SPACING = 8;
    private static final int ROW_HEIGHT = 24;

    private final Map<Integer, Map<Integer, AbstractWidget>> rows = new TreeMap<>();

    public <T extends AbstractWidget> T m_264379_(T widget, int row, int column) {
        rows.computeIfAbsent(row, key -> new TreeMap<>()).put(column, widget);
        return widget;
    }

    /** Host side: the widget in a cell, or null. */
    public AbstractWidget get(int row, int column) {
        return rows.getOrDefault(row, Map.of()).get(column);
    }

    /** Host side: each row centred on {@code centerX}, the first row at {@code y}. */
    public void arrange(int centerX, int y) {
        for (Map.Entry<Integer, Map<Integer, AbstractWidget>> row : rows.entrySet()) {
            int width = row.getValue().values().stream().mapToInt(AbstractWidget::getWidth).sum()
                    + SPACING * (row.getValue().size() - 1);
            int x = centerX - width / 2;
            for (AbstractWidget widget : row.getValue().values()) {
                widget.setPosition(x, y + row.getKey() * ROW_HEIGHT);
                x += widget.getWidth() + SPACING;
            }
        }
    }
}
