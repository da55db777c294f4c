/* Stand-in for Minecraft's ChunkAccess (stubs/): a chunk's sections, 16 high from the dimension's min Y. */
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public final class ChunkAccess {

    private final ChunkPos pos;
    private final int minSection;
    private final LevelChunkSection[] sections;

    public ChunkAccess(ChunkPos pos, int minY, int height, BlockState air) {
        this.pos = pos;
        this.minSection = minY >> 4;
        this.sections = new LevelChunkSection[height >> 4];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(air);
        }
    }

    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    public ChunkPos m_7697_() {
        return pos;
    }

    public int m_151568_(int index) {
        return minSection + index;
    }

    /** Host side: puts a state at world coordinates inside this chunk. */
    public void set(int x, int y, int z, BlockState state) {
        int index = (y >> 4) - minSection;
        if (index < 0 || index >= sections.length) {
            throw new IllegalArgumentException("Y " + y + " is outside this dimension");
        }
        sections[index].set(x & 15, y & 15, z & 15, state);
    }
}
