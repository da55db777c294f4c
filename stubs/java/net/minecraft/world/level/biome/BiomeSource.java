/* Stand-in for Minecraft's BiomeSource (stubs/): the biomes a generator may place. */
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;

public record BiomeSource(Set<Holder<Biome>> m_207840_) {
}
