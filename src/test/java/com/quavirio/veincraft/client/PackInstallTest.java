/*
 * Edits coal through the UI, then presses Done twice, which writes the edits as a data pack folder
 * "veincraft" under the directory the Create World screen's m_100968_ returns. Each check reads
 * back the pack files and the world creation context that m_267748_().m_267573_() gives. Reset all
 * followed by Done must delete the folder and bring back the vanilla size.
 */
package com.quavirio.veincraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavirio.veincraft.GameHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackInstallTest {

    private static final ResourceLocation ORE_COAL = new ResourceLocation("minecraft", "ore_coal");

    @Test
    void doneInstallsTheEditsAsADataPackAndResetRemovesIt(@TempDir Path game) throws Exception {
        GameHost host = new GameHost(game);
        host.click("VeinCraft");
        host.type("Search features", "coal");
        host.click("ore_coal_upper");
        // The count of the placed feature ore_coal_upper goes from 30 to 40, and the size of the
        // configured feature ore_coal goes from 17 to 24.
        host.type("[30]", "40");
        host.type("[17]", "24");
        host.click("Done");
        // The first Done leaves the edit screen; the second leaves the editor and installs the
        // pack.
        host.click("Done");

        assertSame(host.createWorld, host.screen());
        Path pack = host.createWorld.m_100968_().resolve("veincraft");
        assertTrue(Files.isRegularFile(pack.resolve("pack.mcmeta")));
        assertTrue(Files.readString(pack.resolve("veincraft.manifest.json")).contains("placed_feature/ore_coal_upper.json"));
        assertTrue(Files.readString(pack.resolve("data/minecraft/worldgen/placed_feature/ore_coal_upper.json"))
                .contains("\"count\": 40"));
        // Read from the context's registry rather than from the file, so this shows the edit
        // reached the registries themselves.
        assertEquals(24, size(context(host)));
        // The pack list order is vanilla, then file/veincraft.
        assertEquals(List.of("vanilla", "file/veincraft"), context(host).f_243842_().f_244096_().m_45850_());

        host.click("VeinCraft");
        // After reopening, the snapshot still reports the original size 17, while the row shows 24
        // from the kept edits.
        assertEquals(17, VeinCraftSession.of(host.createWorld).snapshot().configuredFeatures().get("minecraft:ore_coal")
                .getAsJsonObject("config").get("size").getAsInt());
        assertTrue(host.text().contains("x40/chunk · Y 136..319 · size 24"));

        host.click("Reset all");
        host.click("Done");
        assertFalse(Files.exists(pack));
        assertEquals(List.of("vanilla"), context(host).f_243842_().f_244096_().m_45850_());
        assertEquals(17, size(context(host)));
    }

    /**
     * Read again on each call, so each check sees the context as it stands after the latest Done.
     */
    private static WorldCreationContext context(GameHost host) {
        return host.createWorld.m_267748_().m_267573_();
    }

    private static int size(WorldCreationContext context) {
        // Throws if ore_coal is absent; the size comes from the "config" object of the feature's
        // document.
        ConfiguredFeature coal = context.m_246480_().registry(Registries.f_256911_).holder(ORE_COAL).orElseThrow().m_203334_();
        return coal.document().getAsJsonObject("config").get("size").getAsInt();
    }
}
