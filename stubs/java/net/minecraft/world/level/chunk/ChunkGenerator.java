/* Stand-in for Minecraft's ChunkGenerator (stubs/): its biomes and the band it generates in (min Y, depth). */
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.BiomeSource;

public record ChunkGenerator(BiomeSource m_62218_, int m_142062_, int m_6331_) {
}
