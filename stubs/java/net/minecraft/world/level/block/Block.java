/* Stand-in for Minecraft's Block (stubs/): a block with its one state; its id lives in the registry. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {

    private final BlockState state = new BlockState(this);

    /** Host side: the state a placed block has. */
    public BlockState defaultBlockState() {
        return state;
    }
}
