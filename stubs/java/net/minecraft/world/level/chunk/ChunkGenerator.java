/* Stand-in for Minecraft's ChunkGenerator (stubs/): its biomes and the band it generates in. */
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.BiomeSource;

public final class ChunkGenerator {

    private final BiomeSource biomeSource;
    private final int minY;
    private final int genDepth;

    public ChunkGenerator(BiomeSource biomeSource, int minY, int genDepth) {
        this.biomeSource = biomeSource;
        this.minY = minY;
        this.genDepth = genDepth;
    }

    public BiomeSource m_62218_() {
        return biomeSource;
    }

    public int m_142062_() {
        return minY;
    }

    public int m_6331_() {
        return genDepth;
    }
}
