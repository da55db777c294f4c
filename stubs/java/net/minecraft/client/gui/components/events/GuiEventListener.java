/* Stand-in for Minecraft's GuiEventListener (stubs/): something on a screen that takes clicks. */
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {

    /** A click; true when it was handled. */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Host side: whether the point is over this element. */
    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }
}
