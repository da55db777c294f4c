/*
 * Checks rules below the screens against the vanilla registries. Preset names that could not be
 * file names are refused, and settings survive a trip through JSON. A bad preset names the field
 * at fault. Depth presets take each feature's own dimension into account, and previews count
 * clamped values and shared sizes.
 */
package com.quavirio.veincraft.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.quavirio.veincraft.datapack.PackBuilder;
import com.quavirio.veincraft.datapack.RegistrySnapshot;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryDataLoader;

import org.junit.jupiter.api.Test;

class PresetRulesTest {

    /**
     * Built once and shared by every test: registries, snapshot, catalogue and classifier, each
     * made from the one before.
     */
    private static final RegistryAccess.Frozen REGISTRIES = RegistryDataLoader.load(List.of());
    private static final RegistrySnapshot SNAPSHOT = RegistrySnapshot.of(REGISTRIES);
    private static final FeatureCatalogue CATALOGUE =
            FeatureCatalogue.of(SNAPSHOT.placedFeatures(), SNAPSHOT.configuredFeatures());
    private static final OreClassifier CLASSIFIER = OreClassifier.of(CATALOGUE, SNAPSHOT.configuredFeatures());

    @Test
    void presetNamesThatCannotBeFilesAreRefused() {
        // null means the name is accepted; the dot in "rich.v2" is allowed.
        assertNull(PresetStore.validateName("rich.v2"));
        // The part before the first dot is checked, so "con.backup" counts as "con".
        assertEquals("\"con\" is a name Windows reserves", PresetStore.validateName("con.backup"));
        assertEquals("name cannot end with a dot or a space", PresetStore.validateName("ore."));
        assertEquals("name cannot contain / \\ : * ? \" < > |", PresetStore.validateName("a/b"));
        // The zero-width space is at index 1, reported as position 2.
        assertEquals("name has an invisible character at position 2", PresetStore.validateName("a\u200Bb"));
        // 48 characters is the limit, so 49 x's fail.
        assertEquals("name is longer than 48 characters", PresetStore.validateName("x".repeat(49)));
        assertEquals("\"...\" is not a name", PresetStore.validateName("..."));
        // fileFor throws on "..", so no preset path can step out of the presets directory.
        assertThrows(IllegalArgumentException.class, () -> PresetStore.in(Path.of("presets")).fileFor(".."));
    }

    @Test
    void settingsSurviveTheirJsonAndABadPresetNamesTheFault() {
        VeinSettings settings = new VeinSettings()
                .setPlaced("minecraft:ore_gold", new VeinSettings.PlacedEdit(false, VeinSettings.FrequencyEdit.scale(2.5), -10, null))
                .setConfigured("minecraft:ore_gold", new VeinSettings.ConfiguredEdit(12, 0.5))
                .setPlaced("minecraft:ore_dirt", VeinSettings.PlacedEdit.none());
        // Compared as JSON, so a change in field order or a dropped field would show. Three set
        // calls on two ids give size 2.
        VeinSettings read = VeinSettings.fromJson(settings.toJson());
        assertEquals(settings.toJson(), read.toJson());
        assertEquals(2, read.size());

        IllegalArgumentException wrongMode = assertThrows(IllegalArgumentException.class, () -> VeinSettings.fromJson(
                JsonParser.parseString("{\"version\":1,\"placed\":{\"gems:ruby\":{\"frequency\":{\"mode\":\"Scale\"}}}}")));
        // The mode is case-sensitive, and the message gives the full path to the bad field.
        assertEquals("preset.placed[gems:ruby].frequency.mode must be scale, count or chance, was \"Scale\"",
                wrongMode.getMessage());
        assertThrows(IllegalArgumentException.class, () -> VeinSettings.fromJson(
                JsonParser.parseString("{\"version\":1,\"configured\":{\"a:b\":{\"size\":\"9\"}}}")));
    }

    @Test
    void depthPresetsFollowEachFeaturesDimension() {
        PresetRecipe.Result deep = PresetLibrary.DEEP_ONLY.materialise(CATALOGUE, SNAPSHOT.placedFeatures(),
                SNAPSHOT.configuredFeatures(), CLASSIFIER, SNAPSHOT.levels(REGISTRIES).levelFor());

        // The bottom quarter of each dimension: the nether's 0..127 spans 128, so 0..31. The
        // overworld's -64..319 spans 384, a quarter of 96, so -64..31.
        VeinSettings.PlacedEdit nether = deep.settings().placed("minecraft:ore_quartz_nether").orElseThrow();
        assertEquals(List.of(0, 31), List.of(nether.minY(), nether.maxY()));
        VeinSettings.PlacedEdit overworld = deep.settings().placed("minecraft:ore_iron_upper").orElseThrow();
        assertEquals(List.of(-64, 31), List.of(overworld.minY(), overworld.maxY()));
        // ore_dirt gets no placed edit.
        assertTrue(deep.settings().placed("minecraft:ore_dirt").isEmpty());
    }

    @Test
    void previewsCountClampsAndSharedSizes() {
        PresetPreview speckle = PresetPreview.of(PresetLibrary.SPECKLE, CATALOGUE, SNAPSHOT.placedFeatures(),
                SNAPSHOT.configuredFeatures(), CLASSIFIER, PackBuilder.OVERWORLD);
        // Speckle asks for 900 attempts on ore_iron_upper, and the preview reports it clamped to
        // 256.
        assertTrue(speckle.result().clamped().contains(
                "minecraft:ore_iron_upper: 900 attempts per chunk reaches vanilla's limit of 256"));
        assertEquals(List.of("Changes 10 of 10 ore rows, 0 of 3 other rows, 9 vein sizes.",
                "2 values reach vanilla's limit · 1 shared size moves 2 rows together."), speckle.lines());

        PresetPreview clean = PresetPreview.of(PresetLibrary.CLEAN_STONE, CATALOGUE, SNAPSHOT.placedFeatures(),
                SNAPSHOT.configuredFeatures(), CLASSIFIER, PackBuilder.OVERWORLD);
        // Clean Stone changes no ore rows, only the 3 other rows.
        assertEquals("0 ore, 3 other rows", clean.rowLine());
    }
}
