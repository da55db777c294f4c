/*
 * Tests RegistrySnapshot on registries loaded from a temporary datapack. It covers the dimension a
 * placed feature is tied to through the biomes that list it, the Y band each dimension gets, and
 * how a live entry compares with an exported JSON file. Each test writes only the files it needs.
 */
package com.quavirio.veincraft.datapack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.quavirio.veincraft.core.LevelHeight;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryDataLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistrySnapshotTest {

    @Test
    void aFeatureTwoDimensionsPlaceStaysWithTheFirstAndIsAmbiguous(@TempDir Path pack) throws Exception {
        Files.createDirectories(pack.resolve("data/test/worldgen/biome"));
        // A biome whose single feature step lists ore_diamond, which overworld biomes place too.
        Files.writeString(pack.resolve("data/test/worldgen/biome/odd.json"), "{\"features\": [[\"minecraft:ore_diamond\"]]}");
        Files.createDirectories(pack.resolve("data/minecraft/dimension"));
        // The nether now lists test:odd among its biomes, so ore_diamond is placed in two
        // dimensions.
        Files.writeString(pack.resolve("data/minecraft/dimension/the_nether.json"), "{\"type\": \"minecraft:the_nether\","
                + " \"generator\": {\"settings\": {\"min_y\": 0, \"height\": 128},"
                + " \"biome_source\": {\"biomes\": [\"minecraft:nether_wastes\", \"test:odd\"]}}}");
        RegistryAccess.Frozen registries = RegistryDataLoader.load(List.of(pack));

        RegistrySnapshot.FeatureLevels levels = RegistrySnapshot.of(registries).levels(registries);

        // It is flagged ambiguous but stays with the overworld and takes that band's bottom of
        // -64.
        assertEquals(List.of("minecraft:ore_diamond"), levels.ambiguous());
        assertEquals("overworld", levels.dimensionName("minecraft:ore_diamond"));
        assertEquals(-64, levels.level("minecraft:ore_diamond").minY());
    }

    @Test
    void aDimensionsBandIsWhereItsTypeAndGeneratorOverlap(@TempDir Path pack) throws Exception {
        Files.createDirectories(pack.resolve("data/minecraft/dimension"));
        Files.writeString(pack.resolve("data/minecraft/dimension/overworld.json"), "{\"type\": \"minecraft:overworld\","
                + " \"generator\": {\"settings\": {\"min_y\": 0, \"height\": 384}, \"biome_source\": {\"biomes\": []}}}");
        Files.writeString(pack.resolve("data/minecraft/dimension/the_nether.json"), "{\"type\": \"minecraft:the_nether\","
                + " \"generator\": {\"settings\": {\"min_y\": -64, \"height\": 256}, \"biome_source\": {\"biomes\": []}}}");
        RegistryAccess.Frozen registries = RegistryDataLoader.load(List.of(pack));

        // Nether trace: the generator spans -64 to -64 + 256 = 192. The expected band (0, 192)
        // keeps only the part the nether type also covers. The end, not overridden here, keeps (0,
        // 256).
        assertEquals(Map.of("minecraft:overworld", new LevelHeight(0, 320), "minecraft:the_nether", new LevelHeight(0, 192),
                "minecraft:the_end", new LevelHeight(0, 256)), RegistrySnapshot.of(registries).levels(registries).dimensions());
    }

    @Test
    void aWholeNumberThatMovesAtAllDiffersFromTheExport(@TempDir Path export) throws Exception {
        Path vanilla = RegistryDataLoader.vanillaPack().resolve("data/minecraft/worldgen/configured_feature/ore_gold.json");
        Files.createDirectories(export.resolve("configured_feature"));
        // 9.0000001 rounds to 9 as a 32-bit float, yet the test expects it to count as differing.
        Files.writeString(export.resolve("configured_feature/ore_gold.json"),
                Files.readString(vanilla).replace("\"size\": 9", "\"size\": 9.0000001"));

        // Index 1 is taken as the configured_feature comparison.
        RegistrySnapshot.ExportCheck configured = RegistrySnapshot.of(RegistryDataLoader.load(List.of()))
                .compareToExport(export).get(1);

        assertEquals(List.of("minecraft:ore_gold"), configured.differing());
    }
}
