/* Stand-in for Minecraft's LevelStem (stubs/): a dimension's type and chunk generator. */
package net.minecraft.world.level.dimension;

import net.minecraft.core.Holder;
import net.minecraft.world.level.chunk.ChunkGenerator;

public record LevelStem(Holder<DimensionType> f_63975_, ChunkGenerator f_63976_) {
}
