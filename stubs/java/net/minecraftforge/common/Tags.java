/* Stand-in for Forge's Tags (stubs/): the forge:ores block tag. */
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class Tags {

    private Tags() {
    }

    public static final class Blocks {

        public static final TagKey<Block> ORES = new TagKey<>(Registries.BLOCK, new ResourceLocation("forge", "ores"));

        private Blocks() {
        }
    }
}
