/* Stand-in for Minecraft's WorldCreationUiState (stubs/): holds the create-world screen's current context. */
package net.minecraft.client.gui.screens.worldselection;

public final class WorldCreationUiState {

    private WorldCreationContext context;

    public WorldCreationUiState(WorldCreationContext context) {
        this.context = context;
    }

    public WorldCreationContext m_267573_() {
        return context;
    }

    /** Host side: replaces the context, as a data pack reload does. */
    void setContext(WorldCreationContext context) {
        this.context = context;
    }
}
