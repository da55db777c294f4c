/*
 * Drives the editor through GameHost only by drawn text and clicks. It covers tier tabs, search,
 * and the "shown / in tier / edited" counter. It also covers the row colour for edited rows and
 * the feature edit screen's check of each value as it is typed. The remaining cases are the
 * shared-vein notice and the view left when the registries cannot be read.
 */
package com.quavirio.veincraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavirio.veincraft.GameHost;
import com.quavirio.veincraft.client.screen.FeatureEditScreen;
import com.quavirio.veincraft.core.VeinSettings;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorTest {

    /**
     * Shown only while at least one edit exists: it appears after the first edit and is gone after
     * Reset all.
     */
    private static final String WARNING = "Edited worlds are experimental: the pack is applied when you press Done";

    @Test
    void theListFiltersByTierAndSearchAndCountsEdits(@TempDir Path game) {
        GameHost host = new GameHost(game);
        host.click("VeinCraft");
        assertTrue(host.text().contains("13 shown, 13 in this tier, 0 edited"));
        // Each row's summary reads attempts per chunk, Y range and vein size; here ore_diamond has
        // 7 attempts, Y -64..16 and size 4.
        assertTrue(host.text().containsAll(List.of("ore_diamond", "x7/chunk · Y -64..16 · size 4", "ore_debris_small",
                "the_nether")));

        host.click("Ores (13)");
        host.click("Underground (14)");
        assertTrue(host.text().contains("17 shown, 17 in this tier, 0 edited"));
        assertTrue(host.text().containsAll(List.of("end_spike", "fancy_oak_checked", "trees_plains")));
        // "iron ore" leaves 2 of the tab's 17 rows. Both carry the " *" suffix, and
        // aSharedVeinSaysSo shows ore_iron_middle sharing its vein with one other row.
        host.type("Search features", "iron ore");
        assertTrue(host.text().containsAll(List.of("2 shown, 17 in this tier, 0 edited", "ore_iron_middle *", "ore_iron_upper *")));

        host.click("ore_iron_upper *");
        // The attempts box holds 90 before the edit. Typing 12 stores the value with no confirm
        // step, and Done goes back to the list.
        host.type("[90]", "12");
        host.click("Done");
        // Only the edited row turns green (0x55FF55); the other iron row stays white, and the
        // counter reads 1 edited.
        assertEquals(0x55FF55, host.line("ore_iron_upper *").color());
        assertEquals(0xFFFFFF, host.line("ore_iron_middle *").color());
        assertTrue(host.text().containsAll(List.of("2 shown, 17 in this tier, 1 edited", "x12/chunk · Y 80..319 · size 9", WARNING)));

        host.click("Reset all");
        assertTrue(VeinCraftSession.settings().isEmpty());
        assertTrue(host.text().contains("2 shown, 17 in this tier, 0 edited"));
        assertFalse(host.text().contains(WARNING));
    }

    @Test
    void theEditScreenJudgesEachValueAsItIsTyped(@TempDir Path game) {
        GameHost host = new GameHost(game);
        host.click("VeinCraft");
        host.type("Search features", "quartz");
        host.click("ore_quartz_nether");
        FeatureEditScreen edit = assertInstanceOf(FeatureEditScreen.class, host.screen());
        assertTrue(host.text().containsAll(List.of("ore  ·  the_nether  ·  uniform", "Attempts per chunk", "Min Y",
                "Max Y", "Vein size", "Discard on air")));

        // 300 is outside 0-256, so the box text and message turn red (0xFF5555) and nothing is
        // stored, which leaves the settings empty.
        host.type("[16]", "300");
        assertEquals(0xFF5555, ((EditBox) edit.focused()).textColor());
        assertEquals(0xFF5555, host.line("attempts must be 0-256").color());
        assertTrue(VeinCraftSession.settings().isEmpty());
        host.type("[300]", "12");
        host.type("[117]", "200");
        // The range follows the feature's dimension: in the_nether only 0 to 127 is allowed, so
        // 200 is refused and 100 is later accepted.
        assertTrue(host.text().contains("Y must be 0 to 127 in the_nether"));
        host.type("[200]", "100");
        host.type("[14]", "20");
        // Discard on air takes a fraction, so 2 is refused and 0.25 is accepted.
        host.type("[0]", "2");
        assertTrue(host.text().contains("must be 0.0 to 1.0"));
        host.type("[2]", "0.25");

        // The edits split by target. Count and max Y go on the placed feature ore_quartz_nether,
        // with enabled and min Y left null. Size and discard go on the configured feature
        // ore_quartz.
        assertEquals(new VeinSettings.PlacedEdit(null, VeinSettings.FrequencyEdit.count(12), null, 100),
                VeinCraftSession.settings().placed("minecraft:ore_quartz_nether").orElseThrow());
        assertEquals(new VeinSettings.ConfiguredEdit(20, 0.25),
                VeinCraftSession.settings().configured("minecraft:ore_quartz").orElseThrow());
        assertTrue(host.text().contains("x12/chunk · Y 10..100 · size 20"));
        // "+-5" is refused as a whole number; the row summary asserted just before still shows
        // 10..100.
        host.type("[10]", "+-5");
        assertTrue(host.text().contains("not a whole number"));
        host.click("ON");
        assertEquals(Boolean.FALSE, VeinCraftSession.settings().placed("minecraft:ore_quartz_nether").orElseThrow().enabled());

        // Reset drops every edit of this feature, and the boxes show the original values 16, 117
        // and 14 again.
        host.click("Reset");
        assertTrue(VeinCraftSession.settings().isEmpty());
        assertTrue(host.text().containsAll(List.of("[16]", "[117]", "[14]")));
    }

    @Test
    void aSharedVeinSaysSo(@TempDir Path game) {
        GameHost host = new GameHost(game);
        host.click("VeinCraft");
        host.click("ore_iron_middle *");

        // The notice is yellow (0xFFFF55) and names the vein and how many other rows a size or
        // discard change would move.
        assertEquals(0xFFFF55, host.line("Vein ore_iron is shared: size and discard also change 1 other row(s)").color());
    }

    @Test
    void unreadableRegistriesLeaveTheFailureAndDone(@TempDir Path game) {
        // m_267748_ throws, so the editor cannot read the world's registries.
        CreateWorldScreen broken = new CreateWorldScreen() {
            @Override
            public WorldCreationUiState m_267748_() {
                throw new IllegalStateException("no registries");
            }
        };
        GameHost host = new GameHost(game, broken);
        host.click("VeinCraft");

        // Exactly four lines are drawn: the title, the failure, the exception's toString and Done.
        assertEquals(List.of("VeinCraft - Ore Generation", "Could not read this world's generation registries",
                "java.lang.IllegalStateException: no registries", "Done"), host.text());
        host.click("Done");
        assertSame(broken, host.screen());
    }
}
