/* Stand-in for Minecraft's WorldCreationContext (stubs/): the registries and settings a new world starts from. */
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldDimensions;

/**
 * Imitates the game's world creation context, which is a record given its dimensions; this stub
 * builds them from one registry of those it is passed.
 */
public final class WorldCreationContext {

    private final WorldDataConfiguration configuration;
    private final RegistryAccess.Frozen registries;
    private final WorldDimensions dimensions;

    public WorldCreationContext(WorldDataConfiguration configuration, RegistryAccess.Frozen registries) {
        this.configuration = configuration;
        this.registries = registries;
        this.dimensions = new WorldDimensions(registries.registry(Registries.f_256862_));
    }

    public RegistryAccess.Frozen m_246480_() {
        return registries;
    }

    public WorldDimensions f_243796_() {
        return dimensions;
    }

    public WorldDataConfiguration f_243842_() {
        return configuration;
    }
}
