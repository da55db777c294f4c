/* Stand-in for Minecraft's WorldDimensions (stubs/): the dimensions selected for a new world. */
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Registry;
import net.minecraft.world.level.dimension.LevelStem;

public record WorldDimensions(Registry<LevelStem> f_243948_) {
}
