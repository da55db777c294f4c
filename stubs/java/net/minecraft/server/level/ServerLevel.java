/*
 * Stand-in for Minecraft's ServerLevel (stubs/): a dimension of a running server. Chunks are made
 * empty (all air) on first use; host side, a block can be put at a position.
 */
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraftforge.registries.ForgeRegistries;

public final class ServerLevel extends Level {

    private final MinecraftServer server;
    private final int minY;
    private final int height;
    private final Map<List<Integer>, ChunkAccess> chunks = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height) {
        super(dimension);
        this.server = server;
        this.minY = minY;
        this.height = height;
    }

    public RegistryAccess m_9598_() {
        return server.m_206579_();
    }

    public ChunkAccess m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return chunks.computeIfAbsent(List.of(chunkX, chunkZ), key -> new ChunkAccess(new ChunkPos(chunkX, chunkZ),
                minY, height, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", "air")).defaultBlockState()));
    }

    /** Host side: puts a block at a position. */
    public void setBlock(BlockPos pos, Block block) {
        m_6522_(pos.x() >> 4, pos.z() >> 4, ChunkStatus.f_62326_, true)
                .set(pos.x(), pos.y(), pos.z(), block.defaultBlockState());
    }
}
