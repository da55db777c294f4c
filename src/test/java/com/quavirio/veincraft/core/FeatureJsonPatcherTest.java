/*
 * Applies edits to vanilla placed-feature JSON through FeatureJsonPatcher.patchPlaced and checks
 * the patched placement list. It also checks which paths changed and the reasons given for skipped
 * parts. Disabling, scaling, a fixed count, a chance that does not apply, and a height edit
 * clamped to the dimension are each covered once.
 */
package com.quavirio.veincraft.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavirio.veincraft.datapack.RegistrySnapshot;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.RegistryDataLoader;

import org.junit.jupiter.api.Test;

class FeatureJsonPatcherTest {

    /**
     * Loaded once from the vanilla registries with no packs; every test patches this shared data.
     */
    private static final Map<String, JsonObject> PLACED = RegistrySnapshot.of(RegistryDataLoader.load(List.of())).placedFeatures();

    private static FeatureJsonPatcher.PatchResult patch(String id, VeinSettings.PlacedEdit edit, LevelHeight level) {
        return FeatureJsonPatcher.patchPlaced(PLACED.get(id), edit, level);
    }

    private static JsonArray placement(FeatureJsonPatcher.PatchResult result) {
        return result.json().getAsJsonArray("placement");
    }

    @Test
    void disablingARarityFeaturePrependsACountOfZero() {
        // Disabled with a count set as well, so the result shows the disable wins over the count.
        VeinSettings.PlacedEdit off = new VeinSettings.PlacedEdit(false, VeinSettings.FrequencyEdit.count(5), null, null);
        FeatureJsonPatcher.PatchResult result = patch("minecraft:ore_diamond_large", off, LevelHeight.OVERWORLD);

        // Disabling prepends a count of 0 at index 0 and keeps the rarity_filter, now at index 1.
        // The unused count is reported as skipped, and FeatureView summarises the row as
        // "disabled".
        assertEquals(JsonParser.parseString("{\"type\":\"minecraft:count\",\"count\":0}"), placement(result).get(0));
        assertEquals("minecraft:rarity_filter", placement(result).get(1).getAsJsonObject().get("type").getAsString());
        assertEquals(List.of("frequency: not applied, this feature is disabled"), result.skipped());
        assertEquals("disabled", FeatureView.of("minecraft:ore_diamond_large", PLACED.get("minecraft:ore_diamond_large"),
                null, off, null, LevelHeight.OVERWORLD).summary());
    }

    @Test
    void frequencyEditsKeepTheProvidersShapeOrSayWhyNot() {
        FeatureJsonPatcher.PatchResult scaled = patch("minecraft:ore_gold",
                new VeinSettings.PlacedEdit(null, VeinSettings.FrequencyEdit.scale(2.0), null, null), LevelHeight.OVERWORLD);
        // Scaling by 2.0 keeps the uniform provider, now ending at 8.
        assertEquals(JsonParser.parseString("{\"type\":\"minecraft:uniform\",\"value\":{\"min_inclusive\":0,\"max_inclusive\":8}}"),
                placement(scaled).get(0).getAsJsonObject().get("count"));

        FeatureJsonPatcher.PatchResult counted = patch("minecraft:ore_granite_upper",
                new VeinSettings.PlacedEdit(null, VeinSettings.FrequencyEdit.count(3), null, null), LevelHeight.OVERWORLD);
        // Only placement[0] changes; the one skipped note explains the part that was not applied.
        assertEquals(List.of("placement[0]"), counted.changed());
        assertEquals(1, counted.skipped().size());

        FeatureJsonPatcher.PatchResult chance = patch("minecraft:ore_dirt",
                new VeinSettings.PlacedEdit(null, VeinSettings.FrequencyEdit.chance(3), null, null), LevelHeight.OVERWORLD);
        // ore_dirt uses count, not rarity_filter, so a chance edit is skipped with this reason and
        // the JSON comes back equal to the input.
        assertEquals(List.of("chance: this feature has no rarity_filter modifier; it uses count"), chance.skipped());
        assertEquals(PLACED.get("minecraft:ore_dirt"), chance.json());
    }

    @Test
    void aHeightEditKeepsEachAnchorsKindInItsDimension() {
        // In the nether, 20 stays an above_bottom anchor. 300 lies above the top, so the max
        // becomes below_top 0, the top itself.
        FeatureJsonPatcher.PatchResult result = patch("minecraft:ore_gold_nether",
                new VeinSettings.PlacedEdit(null, null, 20, 300), LevelHeight.NETHER);

        JsonObject height = placement(result).get(2).getAsJsonObject().getAsJsonObject("height");
        assertEquals(JsonParser.parseString("{\"above_bottom\":20}"), height.get("min_inclusive"));
        assertEquals(JsonParser.parseString("{\"below_top\":0}"), height.get("max_inclusive"));
        assertEquals(List.of("placement[2].height.min_inclusive", "placement[2].height.max_inclusive"), result.changed());
    }
}
