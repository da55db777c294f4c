package com.quavirio.veincraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

/**
 * The set of ore edits one world holds: for each vein, an optional override of
 * a {@code minecraft:placed_feature} and/or a {@code minecraft:configured_feature}.
 *
 * <p>Read it through the accessors; change it one vein at a time through the
 * {@code set*} and {@code reset*} methods, each of which returns this so several
 * edits chain. Nothing takes the map itself, and an empty edit is never kept.
 */
public final class VeinSettings {

    /**
     * The version of the shared-preset format this build writes, and the only one
     * {@link #fromJson} reads.
     */
    public static final int FORMAT_VERSION = 1;

    /**
     * A TreeMap keeps ids sorted, so placedIds, configuredIds and toJson all follow id order and
     * the same edits always render the same JSON. With natural ordering it also makes a null id
     * throw from get and remove.
     */
    private final Map<String, PlacedEdit> placed = new TreeMap<>();

    private final Map<String, ConfiguredEdit> configured = new TreeMap<>();

    /** How a placement frequency override is written. */
    public enum FrequencyMode {
        /** Multiply the original frequency by a factor. */
        SCALE,

        /** Replace it with an exact count. */
        COUNT,

        /** Replace it with a chance. */
        CHANCE
    }

    /**
     * A placement frequency override. {@link #factor} is meaningful only for
     * {@link FrequencyMode#SCALE} and {@link #value} only for the two literal
     * modes.
     */
    public record FrequencyEdit(FrequencyMode mode, double factor, int value) {
        public FrequencyEdit {
            Objects.requireNonNull(mode, "mode");
            // Only SCALE is checked here: a factor of 0 is allowed and a negative one throws.
            if (mode == FrequencyMode.SCALE && !(factor >= 0.0)) {
                throw new IllegalArgumentException("scale factor must be >= 0, was " + factor);
            }
            // A NaN factor fails the >= 0 test above, so NaN cannot reach here.
        }

        /** A scale override multiplying the original frequency by {@code factor}. */
        public static FrequencyEdit scale(double factor) {
            return new FrequencyEdit(FrequencyMode.SCALE, factor, 0);
        }

        /** An exact-count override: replaces the placement repetitions with {@code count}. */
        public static FrequencyEdit count(int count) {
            // The literal modes carry factor 1.0 only to fill the record; toJson writes value
            // alone for them.
            return new FrequencyEdit(FrequencyMode.COUNT, 1.0, count);
        }

        /** A chance override with the value {@code chance}. */
        public static FrequencyEdit chance(int chance) {
            return new FrequencyEdit(FrequencyMode.CHANCE, 1.0, chance);
        }
    }

    /**
     * An override of one {@code minecraft:placed_feature}. A null field leaves
     * that property alone, so an edit names what it changes and nothing more.
     */
    public record PlacedEdit(Boolean enabled, FrequencyEdit frequency, Integer minY, Integer maxY) {
        /** An edit that changes nothing. */
        public static PlacedEdit none() {
            // setPlaced treats this like null and removes the entry.
            return new PlacedEdit(null, null, null, null);
        }

        /** Whether this edit changes nothing, so it should not be kept. */
        public boolean isEmpty() {
            return enabled == null && frequency == null && minY == null && maxY == null;
        }

        public PlacedEdit withEnabled(Boolean value) {
            return new PlacedEdit(value, frequency, minY, maxY);
        }

        public PlacedEdit withFrequency(FrequencyEdit value) {
            return new PlacedEdit(enabled, value, minY, maxY);
        }

        public PlacedEdit withMinY(Integer value) {
            return new PlacedEdit(enabled, frequency, value, maxY);
        }

        public PlacedEdit withMaxY(Integer value) {
            return new PlacedEdit(enabled, frequency, minY, value);
        }
    }

    /**
     * An override of one {@code minecraft:configured_feature}: its size and its
     * {@code discard_chance_on_air_exposure}. A null field leaves that property alone.
     */
    public record ConfiguredEdit(Integer size, Double discard) {
        /** Smallest size {@link #clampSize} allows. */
        public static final int MIN_SIZE = 0;

        /** Largest size {@link #clampSize} allows. */
        public static final int MAX_SIZE = 64;

        /** An edit that changes nothing. */
        public static ConfiguredEdit none() {
            return new ConfiguredEdit(null, null);
        }

        /** Whether this edit changes nothing, so it should not be kept. */
        public boolean isEmpty() {
            return size == null && discard == null;
        }

        public ConfiguredEdit withSize(Integer value) {
            return new ConfiguredEdit(value, discard);
        }

        public ConfiguredEdit withDiscard(Double value) {
            return new ConfiguredEdit(size, value);
        }

        /** Brings a raw size inside {@link #MIN_SIZE}..{@link #MAX_SIZE}. */
        public static int clampSize(int size) {
            // For example, 70 becomes 64 and -3 becomes 0.
            return Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
        }

        /** Clamps a discard chance to 0..1. */
        public static double clampDiscard(double discard) {
            // For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
            return Math.max(0.0, Math.min(1.0, discard));
        }
    }

    /** The placed features with an edit, in id order. */
    public Set<String> placedIds() {
        // The view is live: later set and reset calls show through it, and it cannot be changed
        // from outside. Iterating it while editing this set can throw
        // ConcurrentModificationException.
        return Collections.unmodifiableSet(placed.keySet());
    }

    /** The configured features with an edit, in id order. */
    public Set<String> configuredIds() {
        return Collections.unmodifiableSet(configured.keySet());
    }

    /** The placement edit for a vein, or empty where it is unedited. */
    public Optional<PlacedEdit> placed(String id) {
        return Optional.ofNullable(placed.get(id));
    }

    /** The configured edit for a vein, or empty where it is unedited. */
    public Optional<ConfiguredEdit> configured(String id) {
        return Optional.ofNullable(configured.get(id));
    }

    /** Sets a placement edit, or clears it where there is nothing to change. */
    public VeinSettings setPlaced(String id, PlacedEdit edit) {
        Objects.requireNonNull(id, "id");
        // A null or empty edit removes the entry, so the maps never hold an edit that changes
        // nothing. isEmpty and size count only real edits, and a preset entry of {} reads back as
        // no edit at all.
        if (edit == null || edit.isEmpty()) {
            placed.remove(id);
        } else {
            placed.put(id, edit);
        }
        return this;
    }

    /** Sets a configured edit, or clears it where there is nothing to change. */
    public VeinSettings setConfigured(String id, ConfiguredEdit edit) {
        Objects.requireNonNull(id, "id");
        if (edit == null || edit.isEmpty()) {
            configured.remove(id);
        } else {
            configured.put(id, edit);
        }
        return this;
    }

    /** Clears the placement edit for a vein. */
    public VeinSettings resetPlaced(String id) {
        placed.remove(id);
        return this;
    }

    /** Clears the configured edit for a vein. */
    public VeinSettings resetConfigured(String id) {
        configured.remove(id);
        return this;
    }

    /** Clears every edit. */
    public VeinSettings resetAll() {
        placed.clear();
        configured.clear();
        return this;
    }

    /**
     * Replaces every edit with another set's, copying across rather than taking
     * the other instance.
     *
     * @throws NullPointerException if {@code other} is null
     */
    public VeinSettings replaceWith(VeinSettings other) {
        Objects.requireNonNull(other, "other");
        // Without this guard, replacing a set with itself would clear both maps before copying and
        // leave it empty.
        if (other != this) {
            placed.clear();
            configured.clear();
            // The edit records are immutable, so sharing instances with other still leaves later
            // edits to either set independent of each other.
            placed.putAll(other.placed);
            configured.putAll(other.configured);
        }
        return this;
    }

    /** Whether nothing is edited. */
    public boolean isEmpty() {
        return placed.isEmpty() && configured.isEmpty();
    }

    /** Edits across both kinds. */
    public int size() {
        return placed.size() + configured.size();
    }

    /** This set as a shared preset, readable again by {@link #fromJson}. */
    public JsonObject toJson() {
        JsonObject root = new JsonObject();
        root.addProperty("version", FORMAT_VERSION);

        JsonObject placedJson = new JsonObject();
        for (Map.Entry<String, PlacedEdit> entry : placed.entrySet()) {
            placedJson.add(entry.getKey(), toJson(entry.getValue()));
        }
        // The placed and configured objects are written even when empty; fromJson treats an absent
        // object the same as an empty one.
        root.add("placed", placedJson);

        JsonObject configuredJson = new JsonObject();
        for (Map.Entry<String, ConfiguredEdit> entry : configured.entrySet()) {
            configuredJson.add(entry.getKey(), toJson(entry.getValue()));
        }
        root.add("configured", configuredJson);
        return root;
    }

    private static JsonObject toJson(PlacedEdit edit) {
        JsonObject json = new JsonObject();
        if (edit.enabled() != null) {
            json.addProperty("enabled", edit.enabled());
        }
        if (edit.frequency() != null) {
            JsonObject frequency = new JsonObject();
            // Locale.ROOT keeps the lowercasing independent of the default locale, so the text
            // matches the "scale", "count" and "chance" cases that readPlaced switches on.
            frequency.addProperty("mode", edit.frequency().mode().name().toLowerCase(Locale.ROOT));
            switch (edit.frequency().mode()) {
                // Only the field the mode uses is written, so a SCALE edit carries no value and a
                // COUNT or CHANCE edit carries no factor.
                case SCALE -> frequency.addProperty("factor", edit.frequency().factor());
                case COUNT, CHANCE -> frequency.addProperty("value", edit.frequency().value());
            }
            json.add("frequency", frequency);
        }
        if (edit.minY() != null) {
            json.addProperty("min_y", edit.minY());
        }
        if (edit.maxY() != null) {
            json.addProperty("max_y", edit.maxY());
        }
        return json;
    }

    private static JsonObject toJson(ConfiguredEdit edit) {
        JsonObject json = new JsonObject();
        if (edit.size() != null) {
            json.addProperty("size", edit.size());
        }
        if (edit.discard() != null) {
            json.addProperty("discard_chance_on_air_exposure", edit.discard());
        }
        return json;
    }

    /**
     * Reads a preset. It rejects a version it does not know, and attributes
     * every wrong field to the vein and property at fault.
     *
     * @throws IllegalArgumentException if it is null, of another version or
     *         malformed, naming what is wrong
     */
    public static VeinSettings fromJson(JsonElement element) {
        JsonObject root = expectObject(element, "preset");
        // The version must be present and numeric. It is checked before anything else is read, so
        // a preset of another version fails on the version alone.
        int version = expectInt(root, "version", "preset");
        if (version != FORMAT_VERSION) {
            throw new IllegalArgumentException("preset.version is " + version
                    + ", this build reads " + FORMAT_VERSION);
        }
        VeinSettings settings = new VeinSettings();

        // Both sections are optional; an absent one means no edits of that kind.
        if (root.has("placed")) {
            JsonObject placedJson = expectObject(root.get("placed"), "preset.placed");
            for (Map.Entry<String, JsonElement> entry : placedJson.entrySet()) {
                // The bracketed key lets a message name the vein, for example
                // preset.placed[gems:ruby].min_y.
                settings.setPlaced(entry.getKey(),
                        readPlaced(entry.getValue(), "preset.placed[" + entry.getKey() + "]"));
            }
        }

        if (root.has("configured")) {
            JsonObject configuredJson = expectObject(root.get("configured"), "preset.configured");
            for (Map.Entry<String, JsonElement> entry : configuredJson.entrySet()) {
                settings.setConfigured(entry.getKey(),
                        readConfigured(entry.getValue(), "preset.configured[" + entry.getKey() + "]"));
            }
        }
        return settings;
    }

    private static PlacedEdit readPlaced(JsonElement element, String path) {
        JsonObject json = expectObject(element, path);
        // has is true for a key set to JSON null, and expectBoolean then rejects it. An explicit
        // null fails instead of meaning "leave alone"; to leave a property alone, omit the key.
        Boolean enabled = json.has("enabled") ? expectBoolean(json, "enabled", path) : null;
        Integer minY = json.has("min_y") ? expectInt(json, "min_y", path) : null;
        Integer maxY = json.has("max_y") ? expectInt(json, "max_y", path) : null;

        FrequencyEdit frequency = null;
        if (json.has("frequency")) {
            String frequencyPath = path + ".frequency";
            JsonObject frequencyJson = expectObject(json.get("frequency"), frequencyPath);
            String mode = expectString(frequencyJson, "mode", frequencyPath);
            // Mode names match exactly, so "Scale" or "SCALE" is rejected.
            frequency = switch (mode) {
                case "scale" -> FrequencyEdit.scale(expectDouble(frequencyJson, "factor", frequencyPath));
                case "count" -> FrequencyEdit.count(expectInt(frequencyJson, "value", frequencyPath));
                case "chance" -> FrequencyEdit.chance(expectInt(frequencyJson, "value", frequencyPath));
                default -> throw new IllegalArgumentException("%s.mode must be scale, count or chance, was \"%s\""
                        .formatted(frequencyPath, mode));
            };
        }
        return new PlacedEdit(enabled, frequency, minY, maxY);
    }

    private static ConfiguredEdit readConfigured(JsonElement element, String path) {
        JsonObject json = expectObject(element, path);
        Integer size = json.has("size") ? expectInt(json, "size", path) : null;
        Double discard = json.has("discard_chance_on_air_exposure")
                ? expectDouble(json, "discard_chance_on_air_exposure", path) : null;
        return new ConfiguredEdit(size, discard);
    }

    /** The element as an object, naming {@code path} when it is none. */
    private static JsonObject expectObject(JsonElement element, String path) {
        if (element == null || !element.isJsonObject()) {
            throw new IllegalArgumentException(path + " must be an object, was " + describe(element));
        }
        return element.getAsJsonObject();
    }

    /** A key's value as a primitive, naming {@code path.key} when it will not serve. */
    private static JsonPrimitive expectPrimitive(JsonObject object, String key, String path) {
        JsonElement value = object.get(key);
        // get returns null only for an absent key. A key set to JSON null arrives as JsonNull and
        // fails the primitive test below instead.
        if (value == null) {
            throw new IllegalArgumentException(path + "." + key + " is missing");
        }
        if (!value.isJsonPrimitive()) {
            throw new IllegalArgumentException(path + "." + key + " must be a value, was " + describe(value));
        }
        return value.getAsJsonPrimitive();
    }

    /** A number, read as an int. */
    private static int expectInt(JsonObject object, String key, String path) {
        JsonPrimitive value = expectPrimitive(object, key, path);
        if (!value.isNumber()) {
            throw new IllegalArgumentException(path + "." + key + " must be a number, was " + describe(value));
        }
        return value.getAsInt();
    }

    private static double expectDouble(JsonObject object, String key, String path) {
        JsonPrimitive value = expectPrimitive(object, key, path);
        if (!value.isNumber()) {
            throw new IllegalArgumentException(path + "." + key + " must be a number, was " + describe(value));
        }
        return value.getAsDouble();
    }

    /** Strict: a string fails here instead of being parsed by {@code getAsBoolean}. */
    private static boolean expectBoolean(JsonObject object, String key, String path) {
        JsonPrimitive value = expectPrimitive(object, key, path);
        if (!value.isBoolean()) {
            throw new IllegalArgumentException(path + "." + key + " must be true or false, was " + describe(value));
        }
        return value.getAsBoolean();
    }

    private static String expectString(JsonObject object, String key, String path) {
        JsonPrimitive value = expectPrimitive(object, key, path);
        // A number or boolean fails here rather than being turned into its text.
        if (!value.isString()) {
            throw new IllegalArgumentException(path + "." + key + " must be a string, was " + describe(value));
        }
        return value.getAsString();
    }

    /** A short rendering of a bad element for the message. */
    private static String describe(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "null";
        }
        String text = element.toString();
        // A 50-character rendering keeps its first 40 characters plus "...", 43 in all; 40
        // characters or fewer are shown whole.
        return text.length() > 40 ? text.substring(0, 40) + "..." : text;
    }
}
