/*
 * Starts a whole server with DevVerification's report, export and pack properties set, then checks
 * the report it writes section by section and the demo pack it installs. Another start with no
 * properties must leave the temporary folder empty, not even creating the world folder. Properties
 * are cleared after each test so one test's paths cannot reach the next. Both tests call
 * GameHost.load() before building the server.
 */
package com.quavirio.veincraft.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavirio.veincraft.GameHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DevVerificationTest {

    @AfterEach
    void clearProperties() {
        List.of(DevVerification.REPORT_PROPERTY, DevVerification.EXPORT_PROPERTY, DevVerification.PACK_PROPERTY)
                .forEach(System::clearProperty);
    }

    @Test
    void serverStartWritesTheReportFromTheRegistries(@TempDir Path dir) throws Exception {
        Path vanilla = RegistryDataLoader.vanillaPack().resolve("data/minecraft/worldgen");
        Path export = dir.resolve("export");
        Files.createDirectories(export.resolve("configured_feature"));
        Files.createDirectories(export.resolve("placed_feature"));
        // The export is built to produce the counts asserted below. ore_gold is copied as is and
        // counts as identical. ore_diamond_large has 0.7 written as 0.699999988079071, the float
        // 0.7 widened to double, and counts as equivalent. ore_coal has 17 turned to 99 and counts
        // as differing. The other 13 of the 16 live configured features have no file.
        Files.copy(vanilla.resolve("configured_feature/ore_gold.json"), export.resolve("configured_feature/ore_gold.json"));
        Files.writeString(export.resolve("configured_feature/ore_diamond_large.json"),
                Files.readString(vanilla.resolve("configured_feature/ore_diamond_large.json"))
                        .replace("0.7", "0.699999988079071"));
        Files.writeString(export.resolve("configured_feature/ore_coal.json"),
                Files.readString(vanilla.resolve("configured_feature/ore_coal.json")).replace("17", "99"));
        // A placed file the report counts as export-only, while all 17 live placed features count
        // as live-only.
        Files.writeString(export.resolve("placed_feature/ore_emerald.json"), "{\"feature\": \"minecraft:ore_emerald\"}");
        Path report = dir.resolve("out/report.txt");
        System.setProperty(DevVerification.REPORT_PROPERTY, report.toString());
        System.setProperty(DevVerification.EXPORT_PROPERTY, export.toString());
        System.setProperty(DevVerification.PACK_PROPERTY, dir.resolve("pack").toString());
        GameHost.load();

        MinecraftServer server = new MinecraftServer(dir.resolve("world"), RegistryDataLoader.load(List.of()), true);
        server.start();

        String text = Files.readString(report);
        for (int section = 1; section <= 7; section++) {
            assertTrue(text.contains("=== " + section + ". "), "section " + section);
        }
        assertTrue(text.contains("side: dedicated server"));
        assertTrue(text.contains("minecraft:ore_iron <- [minecraft:ore_iron_middle, minecraft:ore_iron_upper]"));
        assertTrue(text.contains("roundtrip placed=17/17 configured=16/16 STABLE"));
        assertTrue(text.contains("configured_feature vs export: identical=1 equivalent=1 differing=1 only-live=13 only-export=0"));
        assertTrue(text.contains("placed_feature vs export: identical=0 equivalent=0 differing=0 only-live=17 only-export=1"));
        assertTrue(text.contains("differing  minecraft:ore_coal at config.size: live=17"));
        assertTrue(text.contains("17 features placed (16 by a biome, 1 through a configured feature), 0 unresolved"));
        assertTrue(text.contains("nether check minecraft:ore_gold_nether -> the_nether Y 0..127"));
        assertTrue(text.contains("nether check minecraft:ore_debris_small -> the_nether Y 0..127"));
        assertTrue(text.contains("tier ORES: 13 rows"));
        // With the pack property set, the demo pack is written to disk: a configured file, a
        // placed file whose chance is 3, and pack.mcmeta.
        assertTrue(text.contains("=== 6. the demo pack (mode m3) ==="));
        assertTrue(Files.isRegularFile(dir.resolve("pack/data/minecraft/worldgen/configured_feature/ore_diamond_small.json")));
        assertTrue(Files.readString(dir.resolve("pack/data/minecraft/worldgen/placed_feature/ore_diamond_large.json"))
                .contains("\"chance\": 3"));
        assertTrue(Files.isRegularFile(dir.resolve("pack/pack.mcmeta")));
        assertFalse(server.isHalted());
    }

    @Test
    void nothingIsWrittenUnlessAsked(@TempDir Path dir) throws Exception {
        GameHost.load();
        new MinecraftServer(dir.resolve("world"), RegistryDataLoader.load(List.of()), false).start();

        try (var files = Files.list(dir)) {
            assertEquals(0, files.count());
        }
    }
}
