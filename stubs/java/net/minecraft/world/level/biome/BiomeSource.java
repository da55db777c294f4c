/* Stand-in for Minecraft's BiomeSource (stubs/): the biomes a generator may place. */
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;

public final class BiomeSource {

    private final Set<Holder<Biome>> biomes;

    public BiomeSource(Set<Holder<Biome>> biomes) {
        this.biomes = Set.copyOf(biomes);
    }

    public Set<Holder<Biome>> m_207840_() {
        return biomes;
    }
}
