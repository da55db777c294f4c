/* Stand-in for Forge's ScreenEvent (stubs/): Init.Post is posted after a screen's init has run. */
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

public abstract class ScreenEvent {

    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class Init extends ScreenEvent {

        private final Consumer<GuiEventListener> add;

        protected Init(Screen screen, Consumer<GuiEventListener> add) {
            super(screen);
            this.add = add;
        }

        /** Adds the widget to the screen, so it is drawn and clicked. */
        public void addListener(GuiEventListener listener) {
            add.accept(listener);
        }

        public static final class Post extends Init {

            public Post(Screen screen, Consumer<GuiEventListener> add) {
                super(screen, add);
            }
        }
    }
}
