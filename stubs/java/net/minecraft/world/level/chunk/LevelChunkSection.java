/* Stand-in for Minecraft's LevelChunkSection (stubs/): 16x16x16 block states and the set of states present. */
package net.minecraft.world.level.chunk;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public final class LevelChunkSection {

    private final BlockState air;
    private BlockState[] states;
    private final Set<BlockState> palette = new HashSet<>();
    private int nonAir;

    public LevelChunkSection(BlockState air) {
        this.air = air;
        palette.add(air);
    }

    public boolean m_188008_() {
        return nonAir == 0;
    }

    /** Whether a state matching the predicate may be in this section. */
    public boolean m_63002_(Predicate<BlockState> predicate) {
        return palette.stream().anyMatch(predicate);
    }

    public BlockState m_62982_(int x, int y, int z) {
        BlockState state = states == null ? null : states[index(x, y, z)];
        return state == null ? air : state;
    }

    /** Host side: puts a state at local coordinates. */
    public void set(int x, int y, int z, BlockState state) {
        BlockState was = m_62982_(x, y, z);
        if (states == null) {
            states = new BlockState[4096];
        }
        states[index(x, y, z)] = state;
        nonAir += (state == air ? 0 : 1) - (was == air ? 0 : 1);
        palette.add(state);
    }

    private static int index(int x, int y, int z) {
        return y << 8 | z << 4 | x;
    }
}
