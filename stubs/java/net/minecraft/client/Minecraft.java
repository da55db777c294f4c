/* Stand-in for Minecraft's client (stubs/): its font and the current screen, shown at a fixed GUI size. */
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

public final class Minecraft {

    public final Font f_91062_ = new Font();
    private final int width;
    private final int height;
    private Screen screen;

    /** Host side: a game window of this GUI size. */
    public Minecraft(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void m_91152_(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }

    /** Host side: the current screen, or null. */
    public Screen screen() {
        return screen;
    }
}
