package com.quavirio.veincraft.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Objects;
import java.util.OptionalDouble;

/**
 * A read-only summary of one placed feature, for display in a settings screen.
 *
 * It reads the <em>patched</em> json, so the summary shows the feature as the
 * edits have made it. Everything shown here is derived through
 * {@link FrequencyModel} and {@link HeightModel}; this class only names and
 * combines.
 */
public record FeatureView(
        /** The placed feature's resource id. */
        String placedId,
        /** The configured feature id it points at, or null for an inline one. */
        String configuredId,
        /** False when the edit disables the feature. */
        boolean enabled,

        FrequencyModel.Kind frequencyKind,
        /** Whether {@code count} is a constant number. */
        boolean countIsInt,
        /** Integer placements per chunk, present exactly when {@code countIsInt}. */
        Integer count,
        /** The 1-in-N chance, present for a rarity_filter with a numeric chance. */
        Integer chance,
        /** The mean placements per chunk, or empty when it cannot be computed. */
        OptionalDouble meanPerChunk,
        /** A readable description of the count modifier's value, for a count modifier. */
        String countShape,

        boolean hasHeight,
        /** The provider that owns the height, e.g. {@code uniform}. */
        String heightProvider,
        Integer minY,
        Integer maxY,

        boolean hasSize,
        Integer size,
        Double discard,

        LevelHeight level) {

    private static final String PLACEMENT = "placement";
    private static final String HEIGHT = "height";
    private static final String CONFIG = "config";
    private static final String DISCARD = "discard_chance_on_air_exposure";

    public FeatureView {
        Objects.requireNonNull(placedId, "placedId");
        Objects.requireNonNull(meanPerChunk, "meanPerChunk");
        Objects.requireNonNull(level, "level");
    }

    /**
     * Builds the view for one feature.
     *
     * {@code configuredFeature} may be null; the view is then returned with
     * everything vein-specific left absent.
     *
     * {@code placedEdit} is applied with {@code enabled} masked off: the view
     * reports {@link #enabled()} explicitly so that a disabled feature still shows
     * the frequency it was set to rather than the {@code count 0} that sets it.
     */
    public static FeatureView of(
            String placedId,
            JsonObject placedFeature,
            JsonObject configuredFeature,
            VeinSettings.PlacedEdit placedEdit,
            VeinSettings.ConfiguredEdit configuredEdit,
            LevelHeight level) {
        Objects.requireNonNull(placedId, "placedId");
        Objects.requireNonNull(placedFeature, "placedFeature");
        Objects.requireNonNull(level, "level");

        // Only an explicit false makes the view disabled. A null edit or a null enabled counts as
        // enabled.
        boolean enabled = placedEdit == null || placedEdit.enabled() == null || placedEdit.enabled();
        // The edit is rebuilt with enabled null, so the patch never writes the count 0 that
        // disabling would add.
        VeinSettings.PlacedEdit forDisplay = placedEdit == null
                ? null
                : new VeinSettings.PlacedEdit(null, placedEdit.frequency(), placedEdit.minY(), placedEdit.maxY());

        // The changed and skipped lists of the display patch are dropped. The view reads only the
        // patched json.
        JsonObject placed = FeatureJsonPatcher.patchPlaced(placedFeature, forDisplay, level).json();
        JsonObject configured = configuredFeature == null
                ? null
                : FeatureJsonPatcher.patchConfigured(configuredFeature, configuredEdit).json();

        JsonArray placement = placement(placed);
        FrequencyModel.Chain chain = FrequencyModel.read(placement);
        FrequencyModel.Kind kind = chain.kind();

        Integer count = null;
        Integer chance = null;
        boolean countIsInt = false;
        String countShape = null;
        // The chain is read from the patched array, so targetIndex needs no offset for a prepended
        // modifier.
        if (placement != null && chain.targetIndex() >= 0) {
            JsonObject modifier = placement.get(chain.targetIndex()).getAsJsonObject();
            if (kind == FrequencyModel.Kind.COUNT) {
                JsonElement value = modifier.get("count");
                countShape = describe(value);
                // Only a plain number counts as a constant count. A provider object keeps count
                // null and is described by countShape.
                if (isNumber(value)) {
                    countIsInt = true;
                    count = value.getAsInt();
                }
            } else if (kind == FrequencyModel.Kind.RARITY && isNumber(modifier.get("chance"))) {
                chance = modifier.get("chance").getAsInt();
            }
        }

        Integer minY = null;
        Integer maxY = null;
        String heightProvider = null;
        boolean hasHeight = false;
        // Uses the same first-match rule as the patcher, so the view shows the height_range that
        // an edit writes to.
        JsonObject heightRange = findHeightRange(placement);
        // isEditable is checked before parse, matching the patcher, so shapes it cannot edit leave
        // the height fields absent.
        if (heightRange != null && HeightModel.isEditable(heightRange.get(HEIGHT))) {
            HeightModel.Range range = HeightModel.parse(heightRange.get(HEIGHT));
            hasHeight = true;
            heightProvider = shortName(range.providerType());
            minY = range.minY(level);
            maxY = range.maxY(level);
        }

        Integer size = null;
        Double discard = null;
        // hasSize guarantees a config object with a primitive size, so the reads below find both.
        boolean hasSize = configured != null && FeatureJsonPatcher.hasSize(configured);
        if (hasSize) {
            JsonObject config = configured.getAsJsonObject(CONFIG);
            size = config.get("size").getAsInt();
            // Discard is optional. A missing or non-numeric value leaves it null while size is
            // still shown.
            if (isNumber(config.get(DISCARD))) {
                discard = config.get(DISCARD).getAsDouble();
            }
        }

        return new FeatureView(
                placedId,
                configuredId(placedFeature),
                enabled,
                kind,
                countIsInt,
                count,
                chance,
                placement == null ? OptionalDouble.empty() : FrequencyModel.meanPerChunk(placement),
                countShape,
                hasHeight,
                heightProvider,
                minY,
                maxY,
                hasSize,
                size,
                discard,
                level);
    }

    /**
     * A compact, table-ready description: frequency, vertical range and size, in
     * that order, omitting whatever the feature does not have.
     */
    public String summary() {
        if (!enabled) {
            return "disabled";
        }
        StringBuilder text = new StringBuilder(frequencySummary());
        if (hasHeight) {
            // Produces, for example, "x3/chunk · Y -64..32 · size 9".
            text.append(" \u00b7 Y ").append(minY).append("..").append(maxY);
        }
        if (hasSize) {
            text.append(" \u00b7 size ").append(size);
        }
        return text.toString();
    }

    /** How often this vein appears: per chunk for a count, as 1 chunk in N for a rarity_filter. */
    public String frequencySummary() {
        return switch (frequencyKind) {
            // A count that is not a constant shows its provider name plus the mean, for example
            // "uniform (~2.50/chunk)".
            case COUNT -> countIsInt ? "x" + count + "/chunk" : countShape + perChunk();
            case RARITY -> "1 chunk in " + chance;
            // With no frequency modifier, the feature is shown as one placement per chunk.
            case NONE -> "1/chunk";
        };
    }

    /** The mean placements per chunk in brackets, or an empty string when it is unknown. */
    private String perChunk() {
        return meanPerChunk.isPresent()
                ? String.format(Locale.ROOT, " (~%.2f/chunk)", meanPerChunk.getAsDouble())
                : "";
    }

    /**
     * There is no null check on the argument, because "of" has already required placedFeature to
     * be non-null.
     */
    private static JsonArray placement(JsonObject placedFeature) {
        JsonElement element = placedFeature.get(PLACEMENT);
        return element == null || !element.isJsonArray() ? null : element.getAsJsonArray();
    }

    private static JsonObject findHeightRange(JsonArray placement) {
        if (placement == null) {
            return null;
        }
        for (JsonElement element : placement) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonElement type = element.getAsJsonObject().get("type");
            if (type != null && type.isJsonPrimitive() && HeightModel.HEIGHT_RANGE.equals(type.getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isNumber(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber();
    }

    /** A readable description of an integer provider. */
    private static String describe(JsonElement value) {
        if (value == null) {
            return "none";
        }
        if (value.isJsonPrimitive()) {
            return value.toString();
        }
        if (value.isJsonObject() && value.getAsJsonObject().has("type")) {
            return shortName(value.getAsJsonObject().get("type").getAsString());
        }
        return value.toString();
    }

    /** The id without a {@code minecraft:} namespace, or the id itself otherwise. */
    private static String shortName(String id) {
        // For example, "minecraft:uniform" becomes "uniform". Ids in other namespaces are kept
        // whole.
        return id != null && id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
    }

    /** The configured feature id a placed feature points at, or null for an inline one. */
    private static String configuredId(JsonObject placedFeature) {
        JsonElement feature = placedFeature.get("feature");
        // Only a string reference counts. An inline feature object yields null.
        return feature != null && feature.isJsonPrimitive() && feature.getAsJsonPrimitive().isString()
                ? feature.getAsString()
                : null;
    }
}
