package com.quavirio.veincraft.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalDouble;

/**
 * Applies {@link VeinSettings.PlacedEdit} and {@link VeinSettings.ConfiguredEdit}
 * overrides onto the base JSON of a placed/configured feature, yielding a patched
 * copy of that feature.
 *
 * {@link FrequencyModel} and {@link HeightModel} carry the representation
 * knowledge; this class orchestrates them and decides which modifier an edit
 * targets, where a modifier that does not exist is inserted, and how an edit is
 * reported when it cannot be applied.
 */
public final class FeatureJsonPatcher {

    private static final String PLACEMENT = "placement";
    private static final String CONFIG = "config";
    private static final String SIZE = "size";
    private static final String DISCARD = "discard_chance_on_air_exposure";
    private static final String HEIGHT = "height";

    private FeatureJsonPatcher() {}

    /**
     * The outcome of patching one feature.
     *
     * @param json    a modified deep copy of the base json, or a plain copy of
     *                the base json when nothing was applied
     * @param changed entries describing what was overridden
     * @param skipped entries describing edit fields that could not be applied
     */
    public record PatchResult(JsonObject json, List<String> changed, List<String> skipped) {
        public PatchResult {
            // Copied so the result cannot be changed through the lists the patcher filled in.
            changed = List.copyOf(changed);
            skipped = List.copyOf(skipped);
        }

        public boolean isChanged() {
            return !changed.isEmpty();
        }
    }

    /**
     * Whether the height range of {@code placedFeature} can carry a range edit:
     * it has a {@code minecraft:height_range} placement modifier whose height is
     * one this build recognises.
     */
    public static boolean hasEditableHeight(JsonObject placedFeature) {
        return findHeightRange(placement(placedFeature))
                .map(modifier -> HeightModel.isEditable(modifier.get(HEIGHT)))
                .orElse(false);
    }

    /**
     * Whether {@code configuredFeature} has a vein size to edit: its config object
     * holds a primitive {@code size}.
     */
    public static boolean hasSize(JsonObject configuredFeature) {
        JsonElement config = configuredFeature == null ? null : configuredFeature.get(CONFIG);
        return config != null
                && config.isJsonObject()
                && config.getAsJsonObject().has(SIZE)
                && config.getAsJsonObject().get(SIZE).isJsonPrimitive();
    }

    /** The shape of {@code placedFeature}'s frequency modifier, for display. */
    public static FrequencyModel.Kind frequencyKind(JsonObject placedFeature) {
        return FrequencyModel.read(placement(placedFeature)).kind();
    }

    /**
     * The mean number of placements per chunk for {@code placedFeature}, or empty
     * when it has no placement array; see {@link FrequencyModel#meanPerChunk}.
     */
    public static OptionalDouble meanPerChunk(JsonObject placedFeature) {
        JsonArray placement = placement(placedFeature);
        return placement == null ? OptionalDouble.empty() : FrequencyModel.meanPerChunk(placement);
    }

    /**
     * Applies {@code edit} to {@code placedFeature}. The input is never modified.
     *
     * A {@code null} or empty edit returns a straight deep copy.
     */
    public static PatchResult patchPlaced(JsonObject placedFeature, VeinSettings.PlacedEdit edit, LevelHeight level) {
        // Every write below goes to this copy, so even the early returns hand back a copy and
        // leave the input untouched.
        JsonObject out = placedFeature.deepCopy();
        List<String> changed = new ArrayList<>();
        List<String> skipped = new ArrayList<>();
        if (edit == null || edit.isEmpty()) {
            return new PatchResult(out, changed, skipped);
        }
        JsonArray original = placement(out);
        if (original == null) {
            skipped.add("this placed feature has no \"" + PLACEMENT + "\" array; nothing is editable");
            return new PatchResult(out, changed, skipped);
        }

        FrequencyModel.Chain chain = FrequencyModel.read(original);
        // Only an explicit false disables. A null enabled leaves the feature as it is.
        boolean disabling = Boolean.FALSE.equals(edit.enabled());

        // Resolve where this pass's edits land. A prepended modifier becomes chain
        // index 0, so every chain index shifts by one in the copy written below.
        JsonObject insert = null;
        // A count modifier that already exists is set to 0 in place further down. A rarity_filter
        // or a missing modifier gets count 0 prepended instead.
        if (disabling && chain.kind() != FrequencyModel.Kind.COUNT) {
            // Without an existing count modifier, disabling prepends count 0.
            insert = FrequencyModel.countModifier(0);
        } else if (!disabling && edit.frequency() != null) {
            insert = insertedForFrequency(edit.frequency(), chain, skipped);
        }

        JsonArray placement = original;
        int offset = 0;
        if (insert != null) {
            placement = new JsonArray();
            placement.add(insert);
            // The copy's own modifiers are moved into the new array without being copied again, so
            // the in-place edits below still land in out.
            original.forEach(placement::add);
            out.add(PLACEMENT, placement);
            offset = 1;
            // An inserted modifier is always reported at index 0, because it is prepended.
            changed.add(PLACEMENT + "[0]");
        }

        if (disabling) {
            if (edit.frequency() != null) {
                skipped.add("frequency: not applied, this feature is disabled");
            }
            // With no insert, the chain is COUNT, so targetIndex points at an existing count
            // modifier.
            if (insert == null) {
                int index = offset + chain.targetIndex();
                JsonObject modifier = placement.get(index).getAsJsonObject();
                // An already-zero count is left alone, so changed lists only real differences.
                if (!isNumberEqualTo(modifier.get("count"), 0)) {
                    modifier.addProperty("count", 0);
                    changed.add(PLACEMENT + "[" + index + "].count");
                }
            }
        } else if (edit.frequency() != null && insert == null) {
            applyFrequency(placement, offset, chain, edit.frequency(), changed, skipped);
        }

        // Height runs after any insertion and searches the final array, so the index it reports
        // counts the prepended modifier.
        if (edit.minY() != null || edit.maxY() != null) {
            applyHeight(placement, edit, level, changed, skipped);
        }

        return new PatchResult(out, changed, skipped);
    }

    /**
     * Applies {@code edit} to {@code configuredFeature}. The input is never modified.
     */
    public static PatchResult patchConfigured(JsonObject configuredFeature, VeinSettings.ConfiguredEdit edit) {
        JsonObject out = configuredFeature.deepCopy();
        List<String> changed = new ArrayList<>();
        List<String> skipped = new ArrayList<>();
        if (edit == null || edit.isEmpty()) {
            return new PatchResult(out, changed, skipped);
        }
        JsonElement configElement = out.get(CONFIG);
        if (configElement == null || !configElement.isJsonObject()) {
            skipped.add("this configured feature has no \"" + CONFIG + "\" object; nothing is editable");
            return new PatchResult(out, changed, skipped);
        }
        JsonObject config = configElement.getAsJsonObject();

        // A config without a primitive size gets neither field applied. Each field that was asked
        // for is reported as skipped.
        if (!hasSize(out)) {
            String type = out.has("type") ? out.get("type").getAsString() : "unknown";
            if (edit.size() != null) {
                skipped.add("size: feature type " + type + " has no vein size");
            }
            if (edit.discard() != null) {
                skipped.add("discard_chance_on_air_exposure: feature type " + type + " has none");
            }
            return new PatchResult(out, changed, skipped);
        }

        if (edit.size() != null) {
            int size = VeinSettings.ConfiguredEdit.clampSize(edit.size());
            // Compared as doubles, so a stored 5.0 matches 5 and is not rewritten.
            if (!isNumberEqualTo(config.get(SIZE), size)) {
                config.addProperty(SIZE, size);
                changed.add(CONFIG + "." + SIZE);
            }
        }
        if (edit.discard() != null) {
            double discard = VeinSettings.ConfiguredEdit.clampDiscard(edit.discard());
            // An absent discard field never compares equal, so it is always added.
            if (!isNumberEqualTo(config.get(DISCARD), discard)) {
                config.addProperty(DISCARD, discard);
                changed.add(CONFIG + "." + DISCARD);
            }
        }
        return new PatchResult(out, changed, skipped);
    }

    /**
     * The placement modifier that a frequency edit inserts when the feature does
     * not already have the one it needs, or null when an in-place edit is wanted.
     *
     * A scale inserts a count only on a feature with no frequency modifier, and not
     * when the factor rounds to 1. A count inserts a count modifier unless one
     * exists. A chance never inserts anything.
     */
    private static JsonObject insertedForFrequency(
            VeinSettings.FrequencyEdit frequency, FrequencyModel.Chain chain, List<String> skipped) {
        return switch (frequency.mode()) {
            case SCALE -> {
                if (chain.kind() != FrequencyModel.Kind.NONE) {
                    yield null;
                }
                // The factor becomes an absolute count, because there is no existing count to
                // scale. For example, 2.6 gives count 3, and 1.4 rounds to 1, which inserts
                // nothing and leaves the feature unchanged.
                int count = (int) Math.round(frequency.factor());
                yield count == 1 ? null : FrequencyModel.countModifier(count);
            }
            case COUNT -> {
                // An existing count is edited in place by applyFrequency.
                if (chain.kind() == FrequencyModel.Kind.COUNT) {
                    yield null;
                }
                // The inserted count and the rarity_filter both stay in the chain, so both apply.
                if (chain.kind() == FrequencyModel.Kind.RARITY) {
                    skipped.add("frequency: a count was inserted, but this feature also has a "
                            + "rarity_filter that still applies");
                }
                yield FrequencyModel.countModifier(frequency.value());
            }
            // A chance on a feature without a rarity_filter is reported by applyFrequency.
            case CHANCE -> null;
        };
    }

    /**
     * Applies a frequency edit onto the modifier it targets, which must already be
     * in {@code placement} at {@code offset + chain.targetIndex()}.
     */
    private static void applyFrequency(JsonArray placement, int offset, FrequencyModel.Chain chain,
            VeinSettings.FrequencyEdit frequency, List<String> changed, List<String> skipped) {
        int index = chain.targetIndex();
        // No count or rarity_filter exists. For SCALE this is silent, because insertedForFrequency
        // has already inserted a count or found that the factor rounds to 1.
        if (index < 0) {
            if (frequency.mode() != VeinSettings.FrequencyMode.SCALE) {
                skipped.add("frequency: this feature has no count or rarity_filter modifier");
            }
            return;
        }
        // The target index comes from the chain read before any prepend, so it is shifted past the
        // prepended modifier.
        index += offset;
        JsonObject modifier = placement.get(index).getAsJsonObject();
        switch (frequency.mode()) {
            case SCALE -> {
                if (chain.kind() == FrequencyModel.Kind.COUNT) {
                    JsonElement current = modifier.get("count");
                    Optional<JsonElement> scaled = FrequencyModel.scaleIntProvider(current, frequency.factor());
                    // An empty result means the provider has a shape this build does not know. The
                    // count is left as it is.
                    if (scaled.isEmpty()) {
                        skipped.add("frequency: count provider " + describeProvider(current)
                                + " is a shape this build does not know how to scale");
                        return;
                    }
                    // The result is compared structurally, so a scale that yields the same
                    // provider is not reported as a change.
                    if (!scaled.get().equals(current)) {
                        modifier.add("count", scaled.get());
                        changed.add(PLACEMENT + "[" + index + "].count");
                    }
                } else {
                    // The target is a rarity_filter: scale its chance instead.
                    int chance = modifier.get("chance").getAsInt();
                    int scaled = FrequencyModel.scaleChance(chance, frequency.factor());
                    if (scaled != chance) {
                        modifier.addProperty("chance", scaled);
                        changed.add(PLACEMENT + "[" + index + "].chance");
                    }
                }
            }
            case COUNT -> {
                int count = FrequencyModel.clampCount(frequency.value());
                if (!isNumberEqualTo(modifier.get("count"), count)) {
                    modifier.addProperty("count", count);
                    changed.add(PLACEMENT + "[" + index + "].count");
                }
            }
            case CHANCE -> {
                if (chain.kind() != FrequencyModel.Kind.RARITY) {
                    skipped.add("chance: this feature has no rarity_filter modifier; it uses "
                            + chain.kind().name().toLowerCase(Locale.ROOT));
                    return;
                }
                int chance = FrequencyModel.clampChance(frequency.value());
                if (!isNumberEqualTo(modifier.get("chance"), chance)) {
                    modifier.addProperty("chance", chance);
                    changed.add(PLACEMENT + "[" + index + "].chance");
                }
            }
            // Guards against a mode added later, since a switch statement over an enum does not
            // have to cover every constant.
            default -> throw new IllegalStateException("unreachable frequency mode " + frequency.mode());
        }
    }

    /**
     * Writes a min_y/max_y edit into the height provider of the first
     * {@code minecraft:height_range} modifier.
     *
     * An absent field falls back to the current value, so an edit to just maxY
     * keeps minY as the json has it.
     */
    private static void applyHeight(JsonArray placement, VeinSettings.PlacedEdit edit, LevelHeight level,
            List<String> changed, List<String> skipped) {
        int index = -1;
        // Only the first height_range is edited. hasEditableHeight checks the same first match.
        for (int i = 0; i < placement.size(); i++) {
            JsonElement element = placement.get(i);
            if (element.isJsonObject()
                    && isType(element.getAsJsonObject(), HeightModel.HEIGHT_RANGE)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            skipped.add("min_y/max_y: this feature has no minecraft:height_range modifier");
            return;
        }
        JsonObject modifier = placement.get(index).getAsJsonObject();
        JsonElement height = modifier.get(HEIGHT);
        if (!HeightModel.isEditable(height)) {
            skipped.add("min_y/max_y: the height provider " + describeProvider(height)
                    + " is a shape this build does not know how to edit");
            return;
        }
        JsonObject heightObject = height.getAsJsonObject();
        HeightModel.Range range = HeightModel.parse(heightObject);
        // Explicit values are clamped to the level, while absent ones are read back from the
        // current provider in level terms.
        int minY = edit.minY() != null ? level.clamp(edit.minY()) : range.minY(level);
        int maxY = edit.maxY() != null ? level.clamp(edit.maxY()) : range.maxY(level);
        // setRange returns the keys it actually wrote, and only those are reported as changed.
        for (String key : HeightModel.setRange(heightObject, minY, maxY, level)) {
            changed.add(PLACEMENT + "[" + index + "].height." + key);
        }
    }

    /** The placement array of {@code placedFeature}, or null when it has none. */
    private static JsonArray placement(JsonObject placedFeature) {
        if (placedFeature == null) {
            return null;
        }
        JsonElement element = placedFeature.get(PLACEMENT);
        return element == null || !element.isJsonArray() ? null : element.getAsJsonArray();
    }

    private static Optional<JsonObject> findHeightRange(JsonArray placement) {
        if (placement == null) {
            return Optional.empty();
        }
        for (JsonElement element : placement) {
            if (element.isJsonObject() && isType(element.getAsJsonObject(), HeightModel.HEIGHT_RANGE)) {
                return Optional.of(element.getAsJsonObject());
            }
        }
        return Optional.empty();
    }

    private static boolean isType(JsonObject modifier, String type) {
        JsonElement value = modifier.get("type");
        return value != null && value.isJsonPrimitive() && type.equals(value.getAsString());
    }

    /**
     * Compares numerically as doubles, so an int and an equal double count as equal. A missing or
     * non-numeric value never matches, which forces a write.
     */
    private static boolean isNumberEqualTo(JsonElement element, Number expected) {
        return element != null
                && element.isJsonPrimitive()
                && element.getAsJsonPrimitive().isNumber()
                && element.getAsDouble() == expected.doubleValue();
    }

    private static String describeProvider(JsonElement provider) {
        // Object providers are named by their type. Anything else is shown as its JSON text.
        return provider != null && provider.isJsonObject() && provider.getAsJsonObject().has("type")
                ? provider.getAsJsonObject().get("type").getAsString()
                : String.valueOf(provider);
    }
}
