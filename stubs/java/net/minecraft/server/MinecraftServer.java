/*
 * Stand-in for Minecraft's server (stubs/): a world folder, its registries, an overworld and a
 * nether level, and the command dispatcher. Host side, start() posts RegisterCommandsEvent, then
 * ServerStartedEvent.
 */
package net.minecraft.server;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;

public final class MinecraftServer {

    private final Path worldDirectory;
    private final RegistryAccess.Frozen registries;
    private final boolean dedicated;
    private final Commands commands = new Commands();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
    private boolean halted;

    public MinecraftServer(Path worldDirectory, RegistryAccess.Frozen registries, boolean dedicated) {
        this.worldDirectory = worldDirectory;
        this.registries = registries;
        this.dedicated = dedicated;
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER)) {
            DimensionType type = registries.registry(Registries.f_256862_).holder(dimension.m_135782_()).orElseThrow()
                    .m_203334_().f_63975_().m_203334_();
            levels.put(dimension, new ServerLevel(this, dimension, type.f_156647_(), type.f_156648_()));
        }
    }

    /** Host side: builds the commands, then tells the mods the server has started. */
    public void start() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Host side: the level of a dimension. */
    public ServerLevel level(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** Host side: whether the server was told to stop. */
    public boolean isHalted() {
        return halted;
    }

    public boolean m_6982_() {
        return dedicated;
    }

    public Path m_129843_(LevelResource resource) {
        return worldDirectory.resolve(resource.id());
    }

    public RegistryAccess.Frozen m_206579_() {
        return registries;
    }

    public Commands m_129892_() {
        return commands;
    }

    /** The server's own source: full permission, in the overworld at 0,0,0. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(level(Level.OVERWORLD), new Vec3(0, 0, 0), 4);
    }

    public void m_7570_(boolean waitForShutdown) {
        halted = true;
    }
}
