/* Stand-in for Minecraft's Biome (stubs/): only its generation settings. */
package net.minecraft.world.level.biome;

public final class Biome {

    private final BiomeGenerationSettings settings;

    public Biome(BiomeGenerationSettings settings) {
        this.settings = settings;
    }

    public BiomeGenerationSettings m_47536_() {
        return settings;
    }
}
