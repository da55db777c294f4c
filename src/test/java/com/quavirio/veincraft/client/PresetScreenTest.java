/*
 * Covers the preset screen end to end. Built-in presets can be previewed, loaded and not deleted.
 * A saved preset can be made from the name box, loaded later and deleted. An unreadable file in
 * config/veincraft/presets is listed in red. The name box gates Save, and Delete does nothing
 * while a header is selected.
 */
package com.quavirio.veincraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavirio.veincraft.GameHost;
import com.quavirio.veincraft.client.screen.PresetScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.ObjectSelectionList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PresetScreenTest {

    @Test
    void builtInAndSavedPresetsLoadSaveAndDelete(@TempDir Path game) throws Exception {
        Path presets = Files.createDirectories(game.resolve("config/veincraft/presets"));
        // Written before the host starts, so the screen finds it among the saved presets; version
        // 2 makes it unreadable.
        Files.writeString(presets.resolve("broken.json"), "{\"version\": 2}");
        GameHost host = new GameHost(game);
        host.click("VeinCraft");
        host.click("Presets");
        assertInstanceOf(PresetScreen.class, host.screen());
        assertTrue(host.text().containsAll(List.of("Built-in presets (10 ore rows, 3 other rows)", "Rich Veins",
                "10 ore, 0 other rows · 9 vein sizes", "Speckle", "Saved presets (1)", "broken")));
        assertEquals(0xFF5555, host.line("broken").color());
        // The error line is cut short on screen, which is why it ends "this build rea".
        assertEquals(0xFF5555, host.line("broken.json: preset.version is 2, this build rea").color());

        host.click("Deep Only");
        assertTrue(host.text().containsAll(List.of("Valuable ore only in the bottom quarter of its dimension.",
                "Changes 10 of 10 ore rows, 0 of 3 other rows.", "Y set per dimension.")));
        host.click("Load");
        // Loading Deep Only stores its 10 edits in the session.
        assertTrue(host.text().contains("Loaded \"Deep Only\": 10 edit(s)"));
        assertEquals(10, VeinCraftSession.settings().size());
        host.click("Delete");
        assertTrue(host.text().contains("Built-in presets cannot be deleted"));

        // The name box starts with the selected preset's name. "con" is a reserved name, so Save
        // is drawn grey (0xA0A0A0) and a click on it is not handled.
        host.type("[Deep Only]", "con");
        assertEquals(0xA0A0A0, host.line("Save").color());
        assertFalse(host.screen().mouseClicked(host.line("Save").x() + 1, host.line("Save").y() + 1, 0));
        // A lone space is also refused, since names cannot end with a space.
        host.type("[con]", " ");
        assertEquals(0xA0A0A0, host.line("Save").color());
        host.type("[ ]", "deep");
        host.click("Save");
        assertTrue(host.text().containsAll(List.of("Saved \"deep\" with 10 edit(s) (a saved copy; the built-in preset is unchanged)",
                "Saved presets (2)", "deep", "10 edit(s)")));
        // The saved file keeps the full feature ids as keys.
        assertTrue(Files.readString(presets.resolve("deep.json")).contains("\"minecraft:ore_quartz_nether\""));

        host.click("Done");
        host.click("Reset all");
        host.click("Presets");
        host.click("deep");
        host.click("Load");
        assertEquals(10, VeinCraftSession.settings().size());
        // The saved copy gives back the built-in's nether quartz max Y of 31, the same value
        // PresetRulesTest derives.
        assertEquals(31, VeinCraftSession.settings().placed("minecraft:ore_quartz_nether").orElseThrow().maxY());

        host.click("deep");
        host.click("Delete");
        assertTrue(host.text().containsAll(List.of("Deleted \"deep\"", "Saved presets (1)")));
        assertFalse(Files.exists(presets.resolve("deep.json")));

        // The game's arrow keys can move the selection onto a header; the stand-in list has no
        // keys, so the test selects the header as they do. Delete then deletes nothing.
        host.click("broken");
        ObjectSelectionList list = (ObjectSelectionList) host.screen().m_6702_().stream()
                .filter(ObjectSelectionList.class::isInstance).findFirst().orElseThrow();
        list.m_6987_((ObjectSelectionList.Entry) list.m_6702_().get(0));
        host.click("Delete");
        assertTrue(Files.exists(presets.resolve("broken.json")));
    }
}
