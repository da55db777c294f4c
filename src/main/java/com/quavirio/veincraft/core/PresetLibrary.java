package com.quavirio.veincraft.core;

import java.util.List;
import java.util.Optional;

/**
 * The presets that ship with the mod.
 */
public final class PresetLibrary {

    /** Three times the frequency and one and a half times the vein size for valuable ore. */
    public static final PresetRecipe RICH_VEINS = PresetRecipe.ores("rich_veins",
            PresetRecipe.Adjust.of(3.0, 1.5));

    /** Six times the frequency and twice the vein size for valuable ore. */
    public static final PresetRecipe MOTHER_LODE = PresetRecipe.ores("mother_lode",
            PresetRecipe.Adjust.of(6.0, 2.0));

    /**
     * {@link #MOTHER_LODE} for valuable ore, with filler cut to a quarter of its frequency.
     */
    public static final PresetRecipe MOTHER_LODE_CLEAN_STONE = PresetRecipe.both("mother_lode_clean_stone",
            PresetRecipe.Adjust.of(6.0, 2.0),
            PresetRecipe.Adjust.frequency(0.25));

    /**
     * {@link #MOTHER_LODE_CLEAN_STONE}, with valuable ore opened to the dimension's full height.
     */
    public static final PresetRecipe MOTHER_LODE_CLEAN_STONE_ANY_DEPTH = PresetRecipe.both(
            "mother_lode_clean_stone_any_depth",
            PresetRecipe.Adjust.of(6.0, 2.0),
            PresetRecipe.Adjust.frequency(0.25))
            .withDepth(PresetRecipe.Depth.FULL);

    /**
     * Valuable ore at every depth of the dimension.
     */
    public static final PresetRecipe ANY_DEPTH = PresetRecipe.ores("any_depth",
            PresetRecipe.Adjust.none()).withDepth(PresetRecipe.Depth.FULL);

    /**
     * Ore is untouched; filler drops to a quarter of its frequency.
     */
    public static final PresetRecipe CLEAN_STONE = PresetRecipe.both("clean_stone",
            PresetRecipe.Adjust.none(),
            PresetRecipe.Adjust.frequency(0.25));

    /**
     * Scarcer valuable ore, while filler is left alone.
     */
    public static final PresetRecipe SCARCITY = PresetRecipe.ores("scarcity",
            PresetRecipe.Adjust.of(0.5, 0.75));

    /** Valuable ore confined to the bottom quarter of the dimension. */
    public static final PresetRecipe DEEP_ONLY = PresetRecipe.ores("deep_only",
            PresetRecipe.Adjust.none()).withDepth(PresetRecipe.Depth.BOTTOM_QUARTER);

    /**
     * Trades count for size: a quarter of the frequency at three times the vein size.
     */
    public static final PresetRecipe BIG_VEINS_RARE = PresetRecipe.ores("big_veins_rare",
            PresetRecipe.Adjust.of(0.25, 3.0));

    /**
     * Ten times the frequency with single-block veins.
     */
    public static final PresetRecipe SPECKLE = PresetRecipe.ores("speckle",
            PresetRecipe.Adjust.withSize(10.0, 1));

    /**
     * This order is what all() returns and what byId searches. Ids must stay distinct, because
     * byId returns the first match and a later preset with the same id could never be found. A
     * constant left out of this list is missing from all(), byId and isBuiltIn.
     */
    private static final List<PresetRecipe> ALL = List.of(
            RICH_VEINS, MOTHER_LODE, MOTHER_LODE_CLEAN_STONE, MOTHER_LODE_CLEAN_STONE_ANY_DEPTH,
            ANY_DEPTH, CLEAN_STONE, SCARCITY,
            DEEP_ONLY, BIG_VEINS_RARE, SPECKLE);

    /**
     * Holds only constants and lookups, so it is never instantiated.
     */
    private PresetLibrary() {}

    /** Every shipped preset, in a fixed order. */
    public static List<PresetRecipe> all() {
        // List.of gives an unmodifiable list, so callers cannot change the shipped set through it.
        return ALL;
    }

    /** @return the shipped preset with this id, if there is one */
    public static Optional<PresetRecipe> byId(String id) {
        // The match is exact and case-sensitive. A null id matches nothing and gives an empty
        // result, since String.equals(null) is false.
        return ALL.stream().filter(preset -> preset.id().equals(id)).findFirst();
    }

    /** Whether this id names a shipped preset. */
    public static boolean isBuiltIn(String id) {
        return byId(id).isPresent();
    }
}
