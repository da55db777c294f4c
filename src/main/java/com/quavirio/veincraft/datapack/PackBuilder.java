package com.quavirio.veincraft.datapack;

import com.google.gson.JsonObject;
import com.quavirio.veincraft.core.FeatureJsonPatcher;
import com.quavirio.veincraft.core.LevelHeight;
import com.quavirio.veincraft.core.VeinSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Builds the placed and configured feature files VeinCraft writes, from the
 * chosen vein settings and the loaded feature documents.
 *
 * <p>The pack contains only the features that were edited, each a complete
 * loaded document plus the edit. Features that are not loaded, or whose edit
 * changes nothing, are reported as notes and not written.
 *
 * <p>Pure: all JSON in, all JSON out, no registry access and no I/O. Live
 * enumeration is {@link RegistrySnapshot}'s job.
 */
public final class PackBuilder {

	/** What the live registries provide: every placed and configured feature that loaded. */
	public record Source(Map<String, JsonObject> placedFeatures,
						 Map<String, JsonObject> configuredFeatures) {
		/**
		 * Map.copyOf makes Source immutable and rejects null keys and values, so a map holding a
		 * null document fails here rather than during the build.
		 */
		public Source {
			placedFeatures = Map.copyOf(placedFeatures);
			configuredFeatures = Map.copyOf(configuredFeatures);
		}
	}

	/**
	 * The pack plus everything worth telling the player about the build.
	 *
	 * @param changes what was edited, as {@code "<id> <path>"} lines
	 * @param notes   edits that were skipped, had no effect (feature not loaded)
	 *                or were already at their target
	 */
	public record Build(DatapackWriter.Pack pack, List<String> changes, List<String> notes) {
		public Build {
			changes = List.copyOf(changes);
			notes = List.copyOf(notes);
		}
	}

	private PackBuilder() {
	}

	/** Level map that gives every feature the overworld's range. */
	public static final Function<String, LevelHeight> OVERWORLD =
			id -> LevelHeight.OVERWORLD;

	/**
	 * Builds the pack.
	 *
	 * @param levelFor placement range for each feature, by placed id — what its
	 *                 min Y and max Y edits are resolved in. {@link #OVERWORLD}
	 *                 uses the overworld's range for every feature.
	 */
	public static Build build(Source source, VeinSettings settings, String description,
							  Function<String, LevelHeight> levelFor) {
		Objects.requireNonNull(source, "source");
		Objects.requireNonNull(settings, "settings");
		Objects.requireNonNull(levelFor, "levelFor");

		// Insertion order follows settings.placedIds() and configuredIds(), so pack files and
		// change lines come out in the order the settings list them.
		Map<String, JsonObject> placed = new LinkedHashMap<>();
		Map<String, JsonObject> configured = new LinkedHashMap<>();
		List<String> changes = new ArrayList<>();
		List<String> notes = new ArrayList<>();

		for (String id : settings.placedIds()) {
			JsonObject vanilla = source.placedFeatures().get(id);
			// A feature missing from the registries becomes a note, not an error, so one unknown
			// id does not stop the rest of the pack.
			if (vanilla == null) {
				notes.add(id + ": no such placed feature is loaded; not written");
				continue;
			}
			// levelFor is asked only about loaded features; a null answer fails the whole build.
			LevelHeight level =
					Objects.requireNonNull(levelFor.apply(id), "levelFor returned null for " + id);
			// Every id from placedIds() must have settings; an empty placed(id) throws
			// NoSuchElementException.
			record(id, FeatureJsonPatcher.patchPlaced(vanilla, settings.placed(id).orElseThrow(), level),
					placed, changes, notes);
		}

		for (String id : settings.configuredIds()) {
			JsonObject vanilla = source.configuredFeatures().get(id);
			if (vanilla == null) {
				notes.add(id + ": no such configured feature is loaded; not written");
				continue;
			}
			record(id, FeatureJsonPatcher.patchConfigured(vanilla, settings.configured(id).orElseThrow()),
					configured, changes, notes);
		}

		return new Build(new DatapackWriter.Pack(description, placed, configured), changes, notes);
	}

	/** {@link #build(Source, VeinSettings, String, Function)} with {@link #OVERWORLD}. */
	public static Build build(Source source, VeinSettings settings, String description) {
		return build(source, settings, description, OVERWORLD);
	}

	private static void record(String id, FeatureJsonPatcher.PatchResult result,
							   Map<String, JsonObject> into, List<String> changes, List<String> notes) {
		for (String skipped : result.skipped()) {
			notes.add(id + ": " + skipped);
		}
		// Skipped-edit notes are added whether or not anything changed; the "matches" note appears
		// only when nothing was skipped, so a feature whose every edit was skipped is not reported
		// twice.
		if (!result.isChanged()) {
			if (result.skipped().isEmpty()) {
				notes.add(id + ": the edit matches what is already loaded; not written");
			}
			return;
		}
		// Only changed features enter the pack, each as the whole patched document.
		into.put(id, result.json());
		for (String path : result.changed()) {
			changes.add(id + " " + path);
		}
	}
}
