/* Stand-in for Minecraft's CycleButton (stubs/): a click moves to the next value and reports it. */
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/**
 * Imitates the game's cycle button, but each click here steps forward one value, wrapping from the
 * last to the first; the game's cycle button steps backward instead when Shift is held.
 */
public final class CycleButton<T> extends AbstractWidget {

    private final List<T> values;
    private final Function<T, Component> label;
    private final Component caption;
    private final boolean valueOnly;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component caption, Builder<T> builder,
                        OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.m_237119_());
        this.values = builder.values;
        this.label = builder.label;
        this.caption = caption;
        this.valueOnly = builder.valueOnly;
        this.onValueChange = onValueChange;
        this.index = Math.max(0, values.indexOf(builder.initial));
        updateMessage();
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> label) {
        return new Builder<>(label);
    }

    public static Builder<Boolean> m_168916_(boolean initial) {
        return new Builder<Boolean>(on -> Component.m_237115_(on ? "options.on" : "options.off"))
                .m_168961_(Boolean.TRUE, Boolean.FALSE).m_168948_(initial);
    }

    /** Host side: the current value. */
    public T getValue() {
        return values.get(index);
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        index = (index + 1) % values.size();
        updateMessage();
        onValueChange.onValueChange(this, getValue());
    }

    private void updateMessage() {
        Component value = label.apply(getValue());
        setMessage(valueOnly ? value : Component.m_237110_("options.generic_value", caption, value));
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {

        private final Function<T, Component> label;
        private List<T> values = List.of();
        private T initial;
        private boolean valueOnly;

        private Builder(Function<T, Component> label) {
            this.label = label;
        }

        @SafeVarargs
        public final Builder<T> m_168961_(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> m_168948_(T initial) {
            this.initial = initial;
            return this;
        }

        public Builder<T> m_168929_() {
            this.valueOnly = true;
            return this;
        }

        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component caption,
                                       OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, caption, this, onValueChange);
        }
    }
}
