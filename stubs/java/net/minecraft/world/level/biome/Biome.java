/* Stand-in for Minecraft's Biome (stubs/): only its generation settings. */
package net.minecraft.world.level.biome;

public record Biome(BiomeGenerationSettings m_47536_) {
}
