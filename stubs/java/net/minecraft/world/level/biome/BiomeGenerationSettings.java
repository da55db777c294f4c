/* Stand-in for Minecraft's BiomeGenerationSettings (stubs/): the placed features, one set per step. */
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public record BiomeGenerationSettings(List<HolderSet<PlacedFeature>> m_47818_) {
}
