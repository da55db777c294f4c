package com.quavirio.veincraft.core;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * What applying a preset to this world would actually change, as counts taken from this world.
 */
public record PresetPreview(
        PresetRecipe recipe,
        PresetRecipe.Result result,
        int oreRowsAvailable,
        int otherRowsAvailable,
        int oreRowsChanged,
        int otherRowsChanged,
        int veinSizesChanged,
        int clampedRows,
        int sharedVeinSizes,
        int sharedRowsMoved) {

    /**
     * Only the two references are checked. The counts are taken as given.
     */
    public PresetPreview {
        Objects.requireNonNull(recipe, "recipe");
        Objects.requireNonNull(result, "result");
    }

    /**
     * Runs the recipe and counts what it did.
     *
     * <p>Routes through {@link PresetRecipe#materialise} rather than re-deriving a value per
     * row, so the counts only include rows whose documents actually change.
     */
    public static PresetPreview of(PresetRecipe recipe, FeatureCatalogue catalogue,
                                   Map<String, JsonObject> placedFeatures,
                                   Map<String, JsonObject> configuredFeatures,
                                   OreClassifier classifier,
                                   Function<String, LevelHeight> levelFor) {
        // materialise only reads the documents. Nothing reaches the world until settings() is
        // applied.
        PresetRecipe.Result result = recipe.materialise(
                catalogue, placedFeatures, configuredFeatures, classifier, levelFor);

        int ore = 0;
        int other = 0;
        // Every edited row whose kind is not VALUABLE counts as "other", not only filler.
        for (String placedId : result.placedEdited()) {
            if (classifier.kind(catalogue.row(placedId)) == OreClassifier.Kind.VALUABLE) {
                ore++;
            } else {
                other++;
            }
        }

        /*
         * A shared vein size moves every row that names it, so count the distinct rows
         * those shared sizes reach.
         */
        Map<String, List<String>> sharing = catalogue.shared();
        // A set, so a row reached by several shared sizes is counted once. For example, two shared
        // sizes that each name the same three rows give 3, not 6.
        Set<String> movedBySharing = new LinkedHashSet<>();
        for (String configuredId : result.sharedConfigured()) {
            movedBySharing.addAll(sharing.getOrDefault(configuredId, List.of()));
        }

        // The int arguments are positional and must follow the order of the record components. A
        // swap still compiles.
        return new PresetPreview(
                recipe, result,
                classifier.rows(OreClassifier.Kind.VALUABLE),
                classifier.rows(OreClassifier.Kind.FILLER),
                ore, other,
                result.configuredEdited().size(),
                result.clamped().size(),
                result.sharedConfigured().size(),
                movedBySharing.size());
    }

    /** The patch itself, for when the player decides to apply. */
    public VeinSettings settings() {
        return result.settings();
    }

    /** Placed and configured documents this preset edits, together. */
    public int documents() {
        // Clamp notes and other notes are not counted, so a preset that only produces notes still
        // reads as empty.
        return result.placedEdited().size() + result.configuredEdited().size();
    }

    /** Whether there is anything to apply at all. */
    public boolean isEmpty() {

        // Empty means no document actually changes, even when the recipe declares adjusts for this
        // world's rows.
        return documents() == 0;
    }

    /**
     * A short one-line summary for the preset list.
     */
    public String rowLine() {
        if (isEmpty()) {
            return "changes nothing in this world";
        }
        StringBuilder text = new StringBuilder();
        // For example: "3 ore, 5 other rows · 2 vein sizes".
        text.append(oreRowsChanged).append(" ore, ").append(otherRowsChanged).append(" other rows");
        if (veinSizesChanged > 0) {
            text.append(" · ").append(veinSizesChanged).append(" vein sizes");
        }
        return text.toString();
    }

    /**
     * The plain-language account of this world's preview, for the detail pane.
     */
    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        if (isEmpty()) {
            lines.add("This preset changes nothing in this world.");
            return lines;
        }

        // For example: "Changes 4 of 9 ore rows, 2 of 6 other rows, 3 vein sizes."
        lines.add("Changes " + oreRowsChanged + " of " + oreRowsAvailable + " ore rows, "
                + otherRowsChanged + " of " + otherRowsAvailable + " other rows"
                + (veinSizesChanged > 0 ? ", " + veinSizesChanged + " vein sizes." : "."));

        List<String> caveats = new ArrayList<>();
        if (clampedRows > 0) {
            caveats.add(clampedRows + (clampedRows == 1 ? " value reaches" : " values reach")
                    + " vanilla's limit");
        }
        if (sharedVeinSizes > 0) {
            caveats.add(sharedVeinSizes + " shared " + (sharedVeinSizes == 1 ? "size moves"
                    : "sizes move") + " " + sharedRowsMoved + " rows together");
        }
        // Raised by the recipe's depth setting alone, whether or not any row's height was actually
        // edited.
        if (recipe.depth() != PresetRecipe.Depth.UNCHANGED) {
            caveats.add("Y set per dimension");
        }

        // All caveats share one line, e.g. "1 value reaches vanilla's limit · Y set per
        // dimension."
        if (!caveats.isEmpty()) {
            lines.add(String.join(" · ", caveats) + ".");
        }
        return lines;
    }
}
