/* Stand-in for Minecraft's Button (stubs/): a pressable widget, made through its builder. */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Imitates the game's button, but only a left click presses it here; the game's button also
 * presses on Enter or Space while it has the focus.
 */
public class Button extends AbstractWidget {

    private final OnPress onPress;
    private final Tooltip tooltip;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, Tooltip tooltip) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.tooltip = tooltip;
    }

    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** Host side: the tooltip, or null. */
    public Tooltip tooltip() {
        return tooltip;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {

        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_257505_(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Builder m_252780_(int width) {
            this.width = width;
            return this;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress, tooltip);
        }
    }
}
