package com.quavirio.veincraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * Sorts placed features into valuable ore veins, filler veins and non-veins.
 *
 * <p><b>Criterion.</b> A configured feature with a size is {@link Kind#VALUABLE} when at least one
 * target block is an ore by id (path ends with {@code _ore}, or is {@code ancient_debris}) or, when
 * ore tag membership is supplied, belongs to it. Otherwise it is {@link Kind#FILLER}. Anything
 * without a size or without a configured feature is {@link Kind#NOT_A_VEIN}.
 */
public final class OreClassifier {

	/** Which signals the sets were derived from. */
	public enum Signal {
		/** Ore tag membership was supplied and is used alongside the id rule. */
		TAG_AND_NAME,
		/** Only the id rule is used; no tag membership was supplied. */
		NAME_ONLY
	}

	/** The id suffix that makes a block an ore under the name rule. */
	public static final String ORE_SUFFIX = "_ore";

	/** Vanilla has an ore with no {@code _ore} suffix: ancient debris. */
	public static final String ANCIENT_DEBRIS = "ancient_debris";

	private static final String CONFIG = "config";
	private static final String TARGETS = "targets";

	/** How the set was derived. */
	private final Signal signal;

	/** Kind by configured feature, memoised: several placements can share one. */
	private final Map<String, Kind> byConfiguredId;

	/** Every placed row, by kind. */
	private final Map<Kind, List<String>> placedByKind;

	/** The configured features behind the {@link #placedByKind} rows, by kind. */
	private final Map<Kind, List<String>> configuredByKind;

	/** Which side of the criterion a configured feature falls on. */
	public enum Kind {
		/** Places vein blocks and names an ore. */
		VALUABLE,
		/** Places vein blocks but names no ore. */
		FILLER,
		/** Not a vein at all. */
		NOT_A_VEIN
	}

	private OreClassifier(
			Signal signal,
			Map<String, Kind> byConfiguredId,
			Map<Kind, List<String>> placedByKind,
			Map<Kind, List<String>> configuredByKind) {
		this.signal = signal;
		// The maps are built inside of() and only wrapped here, so callers get read-only views.
		this.byConfiguredId = Collections.unmodifiableMap(byConfiguredId);
		this.placedByKind = Collections.unmodifiableMap(placedByKind);
		this.configuredByKind = Collections.unmodifiableMap(configuredByKind);
	}

	/**
	 * Classifies by the id rule alone.
	 *
	 * @param catalogue          the store to read placed and configured ids from
	 * @param configuredFeatures configured-feature JSON, by id
	 * @return the classifier for this build
	 */
	public static OreClassifier of(
			FeatureCatalogue catalogue, Map<String, JsonObject> configuredFeatures) {
		return of(catalogue, configuredFeatures, null);
	}

	/**
	 * @param catalogue          the store to read placed and configured ids from
	 * @param configuredFeatures configured-feature JSON, by id
	 * @param oreTagBlocks       block ids carrying an ore tag, or {@code null}/empty for the
	 *                           {@link Signal#NAME_ONLY} rule
	 * @return the classifier for this build
	 */
	public static OreClassifier of(
			FeatureCatalogue catalogue,
			Map<String, JsonObject> configuredFeatures,
			Set<String> oreTagBlocks) {
		Objects.requireNonNull(catalogue, "catalogue");
		Objects.requireNonNull(configuredFeatures, "configuredFeatures");
		// An empty set carries no membership, so it is treated like null.
		Set<String> ores =
				oreTagBlocks == null || oreTagBlocks.isEmpty() ? null : Set.copyOf(oreTagBlocks);
		Signal signal = ores == null ? Signal.NAME_ONLY : Signal.TAG_AND_NAME;

		// Memoised by configured id: a shared feature is judged once however many placements
		// reach it, so the bucket sizes are rows rather than configured features.
		Map<String, Kind> byConfiguredId = new TreeMap<>();
		// TreeMap over an enum orders by declaration, so buckets iterate VALUABLE, FILLER,
		// NOT_A_VEIN.
		Map<Kind, List<String>> placed = new TreeMap<>();
		Map<Kind, List<String>> configured = new TreeMap<>();
		// Every kind is given a list up front, so get(kind) below never returns null and empty
		// buckets still exist.
		for (Kind kind : Kind.values()) {
			placed.put(kind, new ArrayList<>());
			configured.put(kind, new ArrayList<>());
		}

		for (FeatureCatalogue.Row row : catalogue.rows()) {
			String configuredId = row.configuredId();
			Kind kind;
			// Sizeless rows and rows with no configured id skip classification and are not
			// memoised. A configured id reached only through such rows therefore reads as
			// NOT_A_VEIN in kind(String).
			if (!row.hasSize() || configuredId == null) {
				kind = Kind.NOT_A_VEIN;
			} else {
				// A configured id with no JSON in the map classifies as NOT_A_VEIN, because
				// classify treats null that way.
				kind = byConfiguredId.computeIfAbsent(
						configuredId, id -> classify(configuredFeatures.get(id), ores));
			}
			// Every row reaches a bucket.
			placed.get(kind).add(row.placedId());
		}

		// Each configured id appears once, in id order, since the memo map is a sorted TreeMap.
		for (Map.Entry<String, Kind> entry : byConfiguredId.entrySet()) {
			configured.get(entry.getValue()).add(entry.getKey());
		}

		// The lists are frozen so the read-only maps cannot be changed through their values.
		placed.replaceAll((kind, ids) -> List.copyOf(ids));
		configured.replaceAll((kind, ids) -> List.copyOf(ids));

		return new OreClassifier(signal, byConfiguredId, placed, configured);
	}

	/**
	 * The criterion by the id rule alone, without tag membership.
	 */
	public static Kind classify(JsonObject configuredFeature) {
		return classify(configuredFeature, null);
	}

	/**
	 * The criterion: a feature with a size is valuable when any target is an ore by id
	 * ({@link #isOreBlock}) or, when supplied, is in {@code oreTagBlocks}; filler when no target
	 * is. A missing feature or one without a size is not a vein.
	 */
	public static Kind classify(JsonObject configuredFeature, Set<String> oreTagBlocks) {
		if (configuredFeature == null || !FeatureJsonPatcher.hasSize(configuredFeature)) {
			return Kind.NOT_A_VEIN;
		}
		for (String target : targets(configuredFeature)) {
			if (isOreBlock(target) || (oreTagBlocks != null && oreTagBlocks.contains(target))) {
				return Kind.VALUABLE;
			}
		}
		return Kind.FILLER;
	}

	/**
	 * Whether a block id is an ore by name: its path, case-folded, ends with {@link #ORE_SUFFIX}
	 * or is {@link #ANCIENT_DEBRIS}.
	 */
	public static boolean isOreBlock(String blockId) {
		if (blockId == null) {
			return false;
		}
		// The path is whatever follows the first colon, or the whole id when there is no colon.
		// For example, "minecraft:deepslate_iron_ore" has the path "deepslate_iron_ore".
		int separator = blockId.indexOf(':');
		String path = separator < 0 ? blockId : blockId.substring(separator + 1);
		// Case-folding with Locale.ROOT keeps the rule independent of the default locale, so
		// "Iron_Ore" still counts.
		path = path.toLowerCase(Locale.ROOT);
		return path.endsWith(ORE_SUFFIX) || path.equals(ANCIENT_DEBRIS);
	}

	/**
	 * The target block ids of a configured feature, first-appearance order and de-duplicated.
	 *
	 * <p>Empty when {@code config} names no {@code targets}.
	 */
	public static List<String> targets(JsonObject configuredFeature) {
		// Keeps the first appearance and drops repeats, so one block named twice counts once.
		Set<String> ids = new LinkedHashSet<>();
		if (configuredFeature == null) {
			return List.of();
		}
		JsonElement config = configuredFeature.get(CONFIG);
		if (config == null || !config.isJsonObject()) {
			return List.of();
		}
		JsonElement targets = config.getAsJsonObject().get(TARGETS);
		if (targets == null || !targets.isJsonArray()) {
			return List.of();
		}
		for (JsonElement target : targets.getAsJsonArray()) {
			// Malformed targets are skipped rather than failing, so one odd entry cannot hide the
			// ore targets beside it.
			if (!target.isJsonObject()) {
				continue;
			}
			JsonElement state = target.getAsJsonObject().get("state");
			if (state == null || !state.isJsonObject()) {
				continue;
			}
			JsonElement name = state.getAsJsonObject().get("Name");
			// Only string names are taken. A numeric or object Name is skipped.
			if (name != null && name.isJsonPrimitive() && name.getAsJsonPrimitive().isString()) {
				ids.add(name.getAsString());
			}
		}
		return List.copyOf(ids);
	}

	/**
	 * How the sets were derived.
	 *
	 * @return the classifying signal
	 */
	public Signal signal() {
		return this.signal;
	}

	/**
	 * @param configuredId a configured feature id
	 * @return its side of the criterion; {@link Kind#NOT_A_VEIN} for an id the catalogue never
	 *         carried
	 */
	public Kind kind(String configuredId) {
		return this.byConfiguredId.getOrDefault(configuredId, Kind.NOT_A_VEIN);
	}

	/**
	 * @param row a catalogue row
	 * @return its side of the criterion; {@link Kind#NOT_A_VEIN} for a missing row or configured id
	 */
	public Kind kind(FeatureCatalogue.Row row) {
		return row == null || row.configuredId() == null
				? Kind.NOT_A_VEIN
				: this.kind(row.configuredId());
	}

	/**
	 * @param kind a side of the criterion
	 * @return the placed-feature ids under it
	 */
	public List<String> placedIds(Kind kind) {
		return this.placedByKind.getOrDefault(kind, List.of());
	}

	/**
	 * @param kind a side of the criterion
	 * @return the configured-feature ids behind those rows
	 */
	public List<String> configuredIds(Kind kind) {
		return this.configuredByKind.getOrDefault(kind, List.of());
	}

	/**
	 * @param kind a side of the criterion
	 * @return how many placed rows it holds
	 */
	public int rows(Kind kind) {
		return this.placedIds(kind).size();
	}

	/**
	 * The header readout.
	 *
	 * @return e.g. {@code "3000 ore rows, 1400 other rows"}
	 */
	public String summary() {
		// "other rows" counts FILLER only. NOT_A_VEIN rows appear in neither number.
		return this.rows(Kind.VALUABLE) + " ore rows, " + this.rows(Kind.FILLER) + " other rows";
	}
}
