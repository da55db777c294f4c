/* Stand-in for Forge's ServerStartedEvent (stubs/): posted once a server has started. */
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public record ServerStartedEvent(MinecraftServer getServer) {
}
