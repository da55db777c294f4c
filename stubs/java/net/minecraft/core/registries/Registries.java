/* Stand-in for Minecraft's Registries (stubs/): the keys of the registries. */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class Registries {

    public static final ResourceKey<Registry<PlacedFeature>> f_256988_ =
            ResourceKey.createRegistryKey("worldgen/placed_feature");
    public static final ResourceKey<Registry<ConfiguredFeature>> f_256911_ =
            ResourceKey.createRegistryKey("worldgen/configured_feature");
    public static final ResourceKey<Registry<LevelStem>> f_256862_ = ResourceKey.createRegistryKey("dimension");

    // Host side.
    public static final ResourceKey<Registry<Biome>> BIOME = ResourceKey.createRegistryKey("worldgen/biome");
    public static final ResourceKey<Registry<DimensionType>> DIMENSION_TYPE =
            ResourceKey.createRegistryKey("dimension_type");
    /**
     * The path here is level, where Minecraft gives this registry the path dimension, the same as
     * the LevelStem registry above, so keys made for the two registries here never compare equal.
     */
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey("level");
    public static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.createRegistryKey("block");

    private Registries() {
    }
}
