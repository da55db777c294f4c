package com.quavirio.veincraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

/**
 * Index of placed features, each classified from its placed json and the
 * configured json it references.
 *
 * <p>Pure: no Minecraft type appears here.
 */
public final class FeatureCatalogue {

    /** Which features a tab shows. */
    public enum Tier {
        /** Features whose configured feature has a size. */
        ORES,
        /** Anything with an editable top Y. */
        UNDERGROUND,
        /** Every placed feature. */
        ALL
    }

    /** One placed feature, fully classified. Immutable. */
    public record Row(
            String placedId,
            String configuredId,
            /** The configured feature's {@code type}, e.g. {@code minecraft:ore}; null if unknown. */
            String featureType,
            boolean hasSize,
            boolean hasHeight,
            FrequencyModel.Kind frequencyKind,
            /** Other placed entries referencing the SAME configured feature. */
            List<String> sharedWith
    ) {

        public Row {
            Objects.requireNonNull(placedId, "placedId");
            // configuredId and featureType may be null. sharedWith must not be null and must not
            // contain nulls, because List.copyOf rejects both.
            sharedWith = List.copyOf(sharedWith);
        }

        public boolean isShared() {
            return !sharedWith.isEmpty();
        }

        /** The placed id without the {@code minecraft:} namespace. */
        public String shortName() {
            // Only the exact "minecraft:" prefix is removed. Other namespaces are kept.
            return strip(placedId);
        }

        public boolean inTier(Tier tier) {
            return switch (tier) {
                case ORES -> hasSize;
                case UNDERGROUND -> hasHeight;
                case ALL -> true;
            };
        }

        /**
         * Whether the query matches this row. Terms are space-separated and ALL
         * must match, case-insensitively, across the placed id, configured id
         * and feature type — so {@code iron ore} finds
         * {@code minecraft:ore_iron}.
         */
        public boolean matches(String query) {
            // A null or blank query matches every row.
            if (query == null || query.isBlank()) {
                return true;
            }
            // Fields are joined with spaces and terms never contain whitespace, so no single term
            // can match across two fields.
            String haystack = (placedId + " " + configuredId + " " + featureType)
                    .toLowerCase(Locale.ROOT);
            for (String term : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                if (!haystack.contains(term)) {
                    return false;
                }
            }
            return true;
        }
    }

    private final List<Row> rows;
    private final Map<String, Row> byId;

    private FeatureCatalogue(List<Row> rows) {
        this.rows = List.copyOf(rows);
        // If placed ids repeat, the last row wins in the index. Rows built by of() always have
        // distinct ids.
        Map<String, Row> index = new TreeMap<>();
        rows.forEach(row -> index.put(row.placedId(), row));
        this.byId = Collections.unmodifiableMap(index);
    }

    /**
     * @param placedFeatures    placed id → placed json, in any order (sorted in)
     * @param configuredFeatures configured id → configured json
     */
    public static FeatureCatalogue of(Map<String, JsonObject> placedFeatures,
                                      Map<String, JsonObject> configuredFeatures) {
        Objects.requireNonNull(placedFeatures, "placedFeatures");
        Objects.requireNonNull(configuredFeatures, "configuredFeatures");

        // configured id → the placed entries that reference it
        Map<String, List<String>> using = new TreeMap<>();
        Map<String, String> configuredFor = new TreeMap<>();
        // The order in each using list follows the caller's map order, which may be arbitrary.
        // shared() sorts its lists for this reason.
        placedFeatures.forEach((placedId, placed) ->
                reference(placed).ifPresent(configured -> {
                    configuredFor.put(placedId, configured);
                    using.computeIfAbsent(configured, key -> new ArrayList<>()).add(placedId);
                }));

        List<Row> rows = new ArrayList<>();
        // Rows are built in sorted placed-id order. filter() and rows() depend on this for a
        // stable order.
        new TreeMap<>(placedFeatures).forEach((placedId, placed) -> {
            String configuredId = configuredFor.get(placedId);
            // A reference to a configured id with no entry still records sharing. Its type is null
            // and hasSize is false.
            JsonObject configured = configuredId == null ? null : configuredFeatures.get(configuredId);
            List<String> siblings = configuredId == null ? new ArrayList<>()
                    : new ArrayList<>(using.getOrDefault(configuredId, List.of()));
            // A placed entry is never listed as its own sibling. A configured feature used by only
            // one entry gives an empty list.
            siblings.remove(placedId);
            rows.add(new Row(
                    placedId,
                    configuredId,
                    configured != null && configured.has("type") && configured.get("type").isJsonPrimitive()
                            ? configured.get("type").getAsString() : null,
                    configured != null && FeatureJsonPatcher.hasSize(configured),
                    FeatureJsonPatcher.hasEditableHeight(placed),
                    FeatureJsonPatcher.frequencyKind(placed),
                    siblings));
        });
        return new FeatureCatalogue(rows);
    }

    public List<Row> rows() {
        return rows;
    }

    public Row row(String placedId) {
        return byId.get(placedId);
    }

    /** The rows one tab shows for one search, in the catalogue's stable order. */
    public List<Row> filter(Tier tier, String query) {
        List<Row> out = new ArrayList<>();
        for (Row row : rows) {
            if (row.inTier(tier) && row.matches(query)) {
                out.add(row);
            }
        }
        return out;
    }

    public int count(Tier tier) {
        int n = 0;
        for (Row row : rows) {
            if (row.inTier(tier)) {
                n++;
            }
        }
        return n;
    }

    /**
     * configured id → every placed entry referencing it, for the configured ids
     * more than one entry uses.
     */
    public Map<String, List<String>> shared() {
        Map<String, List<String>> out = new TreeMap<>();
        for (Row row : rows) {
            // Every row in a sharing group writes the same sorted list under the same key, so
            // repeated puts agree.
            if (row.isShared() && row.configuredId() != null) {
                List<String> all = new ArrayList<>(row.sharedWith());
                all.add(row.placedId());
                Collections.sort(all);
                out.put(row.configuredId(), List.copyOf(all));
            }
        }
        return out;
    }

    private static Optional<String> reference(JsonObject placedFeature) {
        // Only a string "feature" counts as a reference. An inline object or a missing field gives
        // no configured id.
        JsonElement feature = placedFeature == null ? null : placedFeature.get("feature");
        return feature != null && feature.isJsonPrimitive() && feature.getAsJsonPrimitive().isString()
                ? Optional.of(feature.getAsString()) : Optional.empty();
    }

    private static String strip(String id) {
        return id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
    }
}
