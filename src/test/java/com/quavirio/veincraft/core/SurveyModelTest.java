/*
 * Checks SurveyModel on registries loaded with no extra packs. One test expects blocks generated
 * together to form a family keyed by the plain ore, with per-chunk attempts summed over the chosen
 * placed features. The other feeds a scan block by block and checks the row, its veins and the
 * note left when the cap is hit.
 */
package com.quavirio.veincraft.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavirio.veincraft.datapack.RegistrySnapshot;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.RegistryDataLoader;

import org.junit.jupiter.api.Test;

class SurveyModelTest {

    private static final RegistrySnapshot SNAPSHOT = RegistrySnapshot.of(RegistryDataLoader.load(List.of()));

    @Test
    void familiesJoinTheBlocksGeneratedTogetherAndSumTheirAttempts() {
        // Diamond's placed feature is not in the set, so its family is expected to exist with 0
        // attempts.
        SurveyModel model = SurveyModel.of(SNAPSHOT.placedFeatures(), SNAPSHOT.configuredFeatures(),
                Set.of("minecraft:ore_iron_upper", "minecraft:ore_iron_middle", "minecraft:ore_gold"));

        SurveyModel.Family iron = model.families().get("minecraft:iron_ore");
        assertEquals(List.of("minecraft:deepslate_iron_ore", "minecraft:iron_ore"), iron.blocks());
        assertEquals(100.0, iron.attemptsPerChunk());
        // 900 over 100 attempts is 9 blocks per attempt.
        assertEquals(900.0, iron.nominalBlocksPerChunk());
        assertEquals(2.0, model.families().get("minecraft:gold_ore").attemptsPerChunk());
        assertEquals(0.0, model.families().get("minecraft:diamond_ore").attemptsPerChunk());
        assertEquals("minecraft:iron_ore", model.familyOf("minecraft:deepslate_iron_ore"));
    }

    @Test
    void aScanClustersTouchingBlocksIntoVeinsAndHidesEmptyFamilies() {
        SurveyModel model = SurveyModel.of(SNAPSHOT.placedFeatures(), SNAPSHOT.configuredFeatures(), null);
        SurveyModel.Scan scan = model.scan("minecraft:overworld", 0, 0, 0, null, 4);
        // Trace with the cap of 4 passed above: (0,5,0) and (1,6,1) touch corner to corner and
        // make one vein of 2. The repeat at (1,6,1) and the stone go unrecorded, so (3,5,0) and
        // (9,5,0) fill the cap as lone veins, giving 3 veins, and (9,9,0) is dropped.
        scan.add("minecraft:coal_ore", 0, 5, 0);
        scan.add("minecraft:deepslate_coal_ore", 1, 6, 1);
        scan.add("minecraft:coal_ore", 1, 6, 1);
        scan.add("minecraft:coal_ore", 3, 5, 0);
        scan.add("minecraft:stone", 9, 9, 9);
        scan.add("minecraft:coal_ore", 9, 5, 0);
        scan.add("minecraft:coal_ore", 9, 9, 0);
        scan.chunkScanned();

        SurveyModel.Result result = scan.finish(0);
        SurveyModel.Row coal = result.rows().get(0);
        assertEquals(List.of(4, 3, 2), List.of(coal.blocks(), coal.veins(), coal.largestVein()));
        assertEquals(1, coal.byBlock().get("minecraft:deepslate_coal_ore"));
        assertTrue(result.capped());
        List<String> lines = result.lines(16);
        assertTrue(lines.contains("9 more families not shown; add a filter to see them"));
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("note: stopped recording at 4 blocks")));
    }
}
