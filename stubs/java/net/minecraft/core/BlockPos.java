/* Stand-in for Minecraft's BlockPos (stubs/): a block's whole-number position. */
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public record BlockPos(int x, int y, int z) {

    /** The block holding a position. */
    public static BlockPos m_274446_(Vec3 position) {
        return new BlockPos((int) Math.floor(position.x()), (int) Math.floor(position.y()),
                (int) Math.floor(position.z()));
    }

    public int m_123341_() {
        return x;
    }

    public int m_123343_() {
        return z;
    }
}
