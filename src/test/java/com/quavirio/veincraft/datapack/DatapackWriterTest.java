/*
 * Tests DatapackWriter on temporary folders and PackBuilder's choice of which edits become files.
 * Install records the files it writes in a manifest. A later install deletes only the listed files
 * that the new pack lacks, and remove deletes only listed files, so a file added by hand stays. A
 * folder with foreign files, a manifest whose entries leave the folder, and malformed ids are
 * refused.
 */
package com.quavirio.veincraft.datapack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavirio.veincraft.core.VeinSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatapackWriterTest {

    private static final JsonObject DOCUMENT = JsonParser.parseString("{\"type\":\"minecraft:ore\",\"config\":{}}").getAsJsonObject();

    /**
     * A pack named test with these placed-feature ids, all sharing one minimal document, and no
     * configured features.
     */
    private static DatapackWriter.Pack pack(String... placedIds) {
        Map<String, JsonObject> placed = new java.util.TreeMap<>();
        for (String id : placedIds) {
            placed.put(id, DOCUMENT);
        }
        return new DatapackWriter.Pack("test", placed, Map.of());
    }

    @Test
    void aRewriteAndARemovalTouchOnlyWhatTheManifestNames(@TempDir Path dir) throws Exception {
        Path root = dir.resolve("pack");
        DatapackWriter.install(root, pack("gems:ores/ruby", "minecraft:ore_gold"));
        Path mine = Files.writeString(root.resolve("data/notes.txt"), "mine");

        // Ruby's file is the only one reported removed, and the data/gems folder it leaves empty
        // is expected to go as well.
        DatapackWriter.Result again = DatapackWriter.install(root, pack("minecraft:ore_gold"));
        assertEquals(List.of("data/gems/worldgen/placed_feature/ores/ruby.json"), again.removed());
        assertFalse(Files.exists(root.resolve("data/gems")));

        // remove also deletes pack.mcmeta; notes.txt stays, and the folder is no longer taken for
        // a VeinCraft pack.
        List<String> removed = DatapackWriter.remove(root);
        assertEquals(List.of("data/minecraft/worldgen/placed_feature/ore_gold.json", "pack.mcmeta"), removed);
        assertTrue(Files.exists(mine));
        assertFalse(DatapackWriter.isVeinCraftPack(root));
    }

    @Test
    void foreignFoldersBadManifestsAndBadIdsAreRefused(@TempDir Path dir) throws Exception {
        // A folder holding a file but no manifest must not be written into.
        Path foreign = Files.createDirectories(dir.resolve("foreign"));
        Files.writeString(foreign.resolve("readme.txt"), "not ours");
        assertThrows(IllegalStateException.class, () -> DatapackWriter.install(foreign, pack("minecraft:ore_gold")));

        Path escaping = Files.createDirectories(dir.resolve("escaping"));
        // The entry climbs out of the folder through .., so remove must throw.
        Files.writeString(escaping.resolve(DatapackWriter.MANIFEST), "{\"files\": [\"data/../../victim.txt\"]}");
        assertThrows(IllegalStateException.class, () -> DatapackWriter.remove(escaping));

        // In turn: two colons, an upper-case namespace, a .. segment, an empty segment between
        // slashes, and a trailing slash.
        for (String id : List.of("a:b:c", "Gems:ruby", "gems:../ruby", "gems:ores//ruby", "gems:ruby/")) {
            assertThrows(IllegalArgumentException.class, () -> DatapackWriter.ResourceId.parse(id), id);
        }
        assertEquals("data/minecraft/worldgen/configured_feature/stone.json",
                DatapackWriter.relativePath(DatapackWriter.CONFIGURED_FEATURE, "stone"));
    }

    @Test
    void theBuilderWritesOnlyRealChangesAndNotesTheRest() {
        JsonObject gold = JsonParser.parseString("{\"feature\":\"minecraft:ore_gold\",\"placement\":"
                + "[{\"type\":\"minecraft:count\",\"count\":4}]}").getAsJsonObject();
        // None of the three edits should reach the pack: gold already has count 4, ruby is not
        // loaded, and gold's configured document has type minecraft:ore with an empty config,
        // where a size of 9 is refused.
        VeinSettings settings = new VeinSettings()
                .setPlaced("minecraft:ore_gold", new VeinSettings.PlacedEdit(null, VeinSettings.FrequencyEdit.count(4), null, null))
                .setPlaced("minecraft:ore_ruby", new VeinSettings.PlacedEdit(false, null, null, null))
                .setConfigured("minecraft:ore_gold", new VeinSettings.ConfiguredEdit(9, null));

        PackBuilder.Build build = PackBuilder.build(new PackBuilder.Source(Map.of("minecraft:ore_gold", gold),
                Map.of("minecraft:ore_gold", DOCUMENT)), settings, "test");

        assertTrue(build.pack().isEmpty());
        assertEquals(List.of("minecraft:ore_gold: the edit matches what is already loaded; not written",
                "minecraft:ore_ruby: no such placed feature is loaded; not written",
                "minecraft:ore_gold: size: feature type minecraft:ore has no vein size"), build.notes());
    }
}
