package com.quavirio.veincraft.datapack;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavirio.veincraft.core.LevelHeight;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Everything VeinCraft reads out of the live worldgen registries: every placed
 * and configured feature, encoded to JSON through its registry codec with
 * {@link JsonOps}.
 *
 * <p>{@link #roundTrip} decodes those documents through
 * {@link PlacedFeature#f_191772_} and {@link ConfiguredFeature#f_65373_},
 * re-encodes them and requires the result to equal the original.
 * {@link #compareToExport} compares the documents against JSON files an
 * export wrote.
 *
 * <p>{@link #levels} maps each placed feature to the dimension it generates
 * in and that dimension's vertical range.
 */
public final class RegistrySnapshot {

	private final Map<String, JsonObject> placedFeatures;
	private final Map<String, JsonObject> configuredFeatures;

	/** placed feature id to the configured feature it references. */
	private final Map<String, String> configuredFor;

	/** configured feature id to the placed features that use it. */
	private final Map<String, List<String>> placedUsing;

	/**
	 * Both indexes come from the "feature" field of each placed document. When of() builds the
	 * snapshot the input is sorted, so each placedUsing list is in placed-id order.
	 */
	private RegistrySnapshot(Map<String, JsonObject> placedFeatures, Map<String, JsonObject> configuredFeatures) {
		this.placedFeatures = Collections.unmodifiableMap(placedFeatures);
		this.configuredFeatures = Collections.unmodifiableMap(configuredFeatures);

		Map<String, String> feature = new TreeMap<>();
		Map<String, List<String>> using = new TreeMap<>();
		placedFeatures.forEach((id, json) -> {
			JsonElement reference = json.get("feature");
			// A reference that is not a string, for example an inline object, leaves the placed
			// feature out of configuredFor and placedUsing.
			if (reference == null || !reference.isJsonPrimitive() || !reference.getAsJsonPrimitive().isString()) {
				return;
			}
			String configured = reference.getAsString();
			feature.put(id, configured);
			using.computeIfAbsent(configured, key -> new ArrayList<>()).add(id);
		});
		this.configuredFor = Collections.unmodifiableMap(feature);
		this.placedUsing = Collections.unmodifiableMap(using);
	}

	/**
	 * Captures every placed and configured feature the registries hold.
	 */
	public static RegistrySnapshot of(HolderLookup.Provider registries) {
		Objects.requireNonNull(registries, "registries");
		// The ops are bound to the registries so that references can be written by id; roundTrip
		// builds ops the same way to read them back.
		DynamicOps<JsonElement> ops = ops(registries);
		return new RegistrySnapshot(
				encodeAll(registries, ops, Registries.f_256988_, PlacedFeature.f_191772_),
				encodeAll(registries, ops, Registries.f_256911_, ConfiguredFeature.f_65373_));
	}

	public Map<String, JsonObject> placedFeatures() {
		return placedFeatures;
	}

	public Map<String, JsonObject> configuredFeatures() {
		return configuredFeatures;
	}

	/** @return placed feature id to its configured feature, for the features that reference one by id. */
	public Map<String, String> configuredFor() {
		return configuredFor;
	}

	/** @return configured feature id to the placed features that reference it. */
	public Map<String, List<String>> placedUsing() {
		return placedUsing;
	}

	/**
	 * Configured features referenced by more than one placed feature, so that
	 * an edit to one of them affects every placement that uses it.
	 */
	public Map<String, List<String>> sharedConfiguredFeatures() {
		Map<String, List<String>> shared = new TreeMap<>();
		placedUsing.forEach((configured, placed) -> {
			if (placed.size() > 1) {
				shared.put(configured, placed);
			}
		});
		return shared;
	}

	/** What {@link PackBuilder#build} takes, without the level map. */
	public PackBuilder.Source source() {
		return new PackBuilder.Source(placedFeatures, configuredFeatures);
	}

	/**
	 * Result of decoding the captured documents back through the registry codecs.
	 *
	 * @param failures the first 20 failures, with raw JSON, and a line saying
	 *                 when more were not listed
	 */
	public record RoundTrip(int placed, int placedStable, int configured, int configuredStable, List<String> failures) {
		public RoundTrip {
			failures = List.copyOf(failures);
		}

		public boolean isStable() {
			return placed == placedStable && configured == configuredStable && failures.isEmpty();
		}

		public String summary() {
			return "roundtrip placed=" + placedStable + "/" + placed
					+ " configured=" + configuredStable + "/" + configured
					+ (isStable() ? " STABLE" : " UNSTABLE (" + failures.size() + " failures)");
		}
	}

	/**
	 * Decodes every feature through its codec and re-encodes it, and reports
	 * any document that failed to decode, failed to re-encode, or came back
	 * different.
	 */
	public RoundTrip roundTrip(HolderLookup.Provider registries) {
		DynamicOps<JsonElement> ops = ops(registries);
		List<String> failures = new ArrayList<>();
		// Both kinds share one failure list, so the cap of 20 covers them together. Placed
		// failures can fill it before any configured failure is listed.
		int placedStable = check(PlacedFeature.f_191772_, ops, placedFeatures, "placed_feature", failures);
		int configuredStable = check(ConfiguredFeature.f_65373_, ops, configuredFeatures, "configured_feature",
				failures);
		return new RoundTrip(placedFeatures.size(), placedStable, configuredFeatures.size(), configuredStable, failures);
	}

	/**
	 * Comparison of one kind of feature between the live registries and an
	 * export: documents equal as JSON, equal up to number precision, differing,
	 * or present on only one side.
	 */
	public record ExportCheck(String kind, int identical, List<String> equivalent, List<String> differing,
							  List<String> onlyLive, List<String> onlyExport, List<String> details) {
		public ExportCheck {
			equivalent = List.copyOf(equivalent);
			differing = List.copyOf(differing);
			onlyLive = List.copyOf(onlyLive);
			onlyExport = List.copyOf(onlyExport);
			details = List.copyOf(details);
		}

		public String summary() {
			return kind + " vs export: identical=" + identical
					+ " equivalent=" + equivalent.size()
					+ " differing=" + differing.size()
					+ " only-live=" + onlyLive.size()
					+ " only-export=" + onlyExport.size();
		}
	}

	/**
	 * Compares what the live registries now hold against what an export wrote to
	 * {@code exportDir/<kind>/}.
	 */
	public List<ExportCheck> compareToExport(Path exportDir) throws IOException {
		// Each kind is read from its own subdirectory; a missing subdirectory counts as an empty
		// export.
		return List.of(
				compare("placed_feature", placedFeatures, readExport(exportDir.resolve("placed_feature"))),
				compare("configured_feature", configuredFeatures, readExport(exportDir.resolve("configured_feature"))));
	}

	// ------------------------------------------------------------------
	// Level map
	// ------------------------------------------------------------------

	/**
	 * Which dimension each placed feature generates in, and that dimension's
	 * vertical range — what min Y and max Y edits are resolved in.
	 *
	 * @param dimensionOf features with no found dimension are absent
	 * @param ambiguous   features seen in two dimensions, kept from the first
	 *                    assigned
	 */
	public record FeatureLevels(String source,
								Map<String, LevelHeight> dimensions,
								Map<String, String> dimensionOf,
								Map<String, LevelHeight> levelOf,
								List<String> ambiguous,
								int direct,
								int transitive,
								List<String> unresolved) {

		public FeatureLevels {
			dimensions = Map.copyOf(dimensions);
			dimensionOf = Map.copyOf(dimensionOf);
			levelOf = Map.copyOf(levelOf);
			ambiguous = List.copyOf(ambiguous);
			unresolved = List.copyOf(unresolved);
		}

		/** The range a feature's Y edits are resolved in, overworld where unknown. */
		public LevelHeight level(String placedId) {
			// Features with no dimension get the same range PackBuilder.OVERWORLD gives, so
			// unresolved features behave as if no level map were used.
			return levelOf.getOrDefault(placedId, LevelHeight.OVERWORLD);
		}

		/** {@link #level} as the function {@link PackBuilder#build} takes. */
		public Function<String, LevelHeight> levelFor() {
			return this::level;
		}

		/** The dimension's id without the {@code minecraft:} namespace, or the assumption made. */
		public String dimensionName(String placedId) {
			String id = dimensionOf.get(placedId);
			if (id == null) {
				return "overworld (assumed)";
			}
			// Only the minecraft namespace is stripped; ids in other namespaces are returned
			// whole.
			return id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
		}

		/** Number of features per dimension. */
		public Map<String, Integer> census() {
			Map<String, Integer> census = new TreeMap<>();
			dimensionOf.values().forEach(id -> census.merge(id, 1, Integer::sum));
			return census;
		}

		public String summary() {
			return "levels from " + source + ": " + dimensions.size() + " dimensions, "
					+ dimensionOf.size() + " features placed (" + direct + " by a biome, "
					+ transitive + " through a configured feature), "
					+ unresolved.size() + " unresolved, " + ambiguous.size() + " ambiguous";
		}
	}

	/** Derives the level map from the level stem registry of the given registries. */
	public FeatureLevels levels(HolderLookup.Provider registries) {
		Objects.requireNonNull(registries, "registries");
		Optional<HolderLookup.RegistryLookup<LevelStem>> stems = registries.m_254861_(Registries.f_256862_);
		// Without the registry, every placed feature is listed as unresolved and treated as
		// overworld.
		if (stems.isEmpty()) {
			return unresolvedLevels("no " + Registries.f_256862_.m_135782_() + " registry");
		}
		return levels(stems.get().m_214062_(), Registries.f_256862_.m_135782_().toString());
	}

	/** Derives the level map from the given dimensions. */
	public FeatureLevels levels(Registry<LevelStem> dimensions) {
		Objects.requireNonNull(dimensions, "dimensions");
		return levels(dimensions.m_203611_(), "the selected dimensions");
	}

	private FeatureLevels levels(Stream<Holder.Reference<LevelStem>> stems, String source) {
		Map<String, LevelHeight> dimensions = new TreeMap<>();
		Map<String, String> dimensionOf = new TreeMap<>();
		Map<String, LevelHeight> levelOf = new TreeMap<>();
		Set<String> ambiguous = new TreeSet<>();

		// Sorting by dimension id makes the "first assigned" dimension deterministic. A feature in
		// both "minecraft:overworld" and "minecraft:the_nether" keeps overworld and is listed as
		// ambiguous.
		List<Holder.Reference<LevelStem>> ordered = stems
				.sorted(Comparator.comparing(holder -> holder.m_205785_().m_135782_().toString()))
				.toList();
		for (Holder.Reference<LevelStem> reference : ordered) {
			String dimensionId = reference.m_205785_().m_135782_().toString();
			LevelStem stem = reference.m_203334_();
			LevelHeight level = heightOf(stem);
			dimensions.put(dimensionId, level);

			for (Holder<Biome> biome : stem.f_63976_().m_62218_().m_207840_()) {
				for (HolderSet<PlacedFeature> step : biome.m_203334_().m_47536_().m_47818_()) {
					for (Holder<PlacedFeature> feature : step) {
						feature.m_203543_()
								.ifPresent(key -> assign(key.m_135782_().toString(), dimensionId, level,
										dimensionOf, levelOf, ambiguous));
					}
				}
			}
		}
		// Counted before the transitive passes; the summary's transitive figure is the growth
		// after this point.
		int direct = dimensionOf.size();

		// Placed features not listed by any biome are found through the
		// configured features of those that were: any string in such a
		// configured feature naming a placed feature gives it the same
		// dimension. Repeated while new features are found, at most 8 passes.
		for (int pass = 0; pass < 8; pass++) {
			int before = dimensionOf.size();
			// Iterates over a copy because assign adds to dimensionOf. Features found in this pass
			// are followed only in the next pass, so a chain more than 8 links beyond a
			// biome-listed feature stays unresolved.
			for (Map.Entry<String, String> entry : new TreeMap<>(dimensionOf).entrySet()) {
				String configured = configuredFor.get(entry.getKey());
				JsonObject document = configured == null ? null : configuredFeatures.get(configured);
				if (document == null) {
					continue;
				}
				String dimensionId = entry.getValue();
				// The found feature inherits the referrer's level, which is already its
				// dimension's band.
				LevelHeight level = levelOf.get(entry.getKey());
				// Any string value equal to a placed id counts, whatever field it sits in.
				for (String candidate : stringsIn(document)) {
					if (placedFeatures.containsKey(candidate)) {
						assign(candidate, dimensionId, level, dimensionOf, levelOf, ambiguous);
					}
				}
			}
			// Stops as soon as a pass finds nothing new.
			if (dimensionOf.size() == before) {
				break;
			}
		}

		List<String> unresolved = new ArrayList<>();
		placedFeatures.keySet().forEach(id -> {
			if (!dimensionOf.containsKey(id)) {
				unresolved.add(id);
			}
		});
		return new FeatureLevels(source, dimensions, dimensionOf, levelOf,
				new ArrayList<>(ambiguous), direct, dimensionOf.size() - direct, unresolved);
	}

	private FeatureLevels unresolvedLevels(String why) {
		return new FeatureLevels(why + "; every feature is assumed overworld",
				Map.of(), Map.of(), Map.of(), List.of(), 0, 0,
				new ArrayList<>(placedFeatures.keySet()));
	}

	/**
	 * A dimension's usable band: its {@link DimensionType}, narrowed to what
	 * the stem's chunk generator builds. Falls back to the type alone when the
	 * narrowed height is not positive.
	 */
	private static LevelHeight heightOf(LevelStem stem) {
		DimensionType type = stem.f_63975_().m_203334_();
		// The band runs from the larger of the two floors to the lower of the two tops. With type
		// values -64 and 384 and generator values 0 and 384, the band is (0, 320): Y 0..319.
		int minY = Math.max(type.f_156647_(), stem.f_63976_().m_142062_());
		int height = Math.min(type.f_156647_() + type.f_156648_(), stem.f_63976_().m_142062_() + stem.f_63976_().m_6331_()) - minY;
		return height > 0 ? new LevelHeight(minY, height)
				: new LevelHeight(type.f_156647_(), type.f_156648_());
	}

	private static void assign(String placedId, String dimensionId, LevelHeight level,
							   Map<String, String> dimensionOf, Map<String, LevelHeight> levelOf, Set<String> ambiguous) {
		// The first dimension wins, and its level is stored with it. A later, different dimension
		// only marks the feature ambiguous; the same dimension again changes nothing.
		String existing = dimensionOf.putIfAbsent(placedId, dimensionId);
		if (existing == null) {
			levelOf.put(placedId, level);
		} else if (!existing.equals(dimensionId)) {
			ambiguous.add(placedId);
		}
	}

	/** Every string anywhere in a document. */
	private static List<String> stringsIn(JsonElement element) {
		List<String> found = new ArrayList<>();
		collectStrings(element, found);
		return found;
	}

	/**
	 * Only string values are collected. Object keys, numbers, booleans and nulls are ignored.
	 */
	private static void collectStrings(JsonElement element, List<String> into) {
		if (element == null) {
			return;
		}
		if (element.isJsonPrimitive()) {
			if (element.getAsJsonPrimitive().isString()) {
				into.add(element.getAsString());
			}
		} else if (element.isJsonArray()) {
			element.getAsJsonArray().forEach(child -> collectStrings(child, into));
		} else if (element.isJsonObject()) {
			element.getAsJsonObject().entrySet().forEach(entry -> collectStrings(entry.getValue(), into));
		}
	}

	// ------------------------------------------------------------------
	// Helpers
	// ------------------------------------------------------------------

	private static DynamicOps<JsonElement> ops(HolderLookup.Provider registries) {
		return RegistryOps.m_255058_(JsonOps.INSTANCE, registries);
	}

	private static <T> Map<String, JsonObject> encodeAll(HolderLookup.Provider registries,
														 DynamicOps<JsonElement> ops,
														 ResourceKey<? extends Registry<? extends T>> key,
														 Codec<T> codec) {
		Map<String, JsonObject> encoded = new TreeMap<>();
		// The keys are sorted. One failed or non-object encoding throws and aborts the whole
		// snapshot.
		registries.m_255025_(key).m_214062_().forEach(reference -> encoded.put(
				reference.m_205785_().m_135782_().toString(),
				encode(codec, ops, reference.m_205785_().m_135782_().toString(), reference.m_203334_())));
		return encoded;
	}

	private static <T> JsonObject encode(Codec<T> codec, DynamicOps<JsonElement> ops, String id, T value) {
		DataResult<JsonElement> result = codec.encodeStart(ops, value);
		JsonElement json = result.result()
				.orElseThrow(() -> new IllegalStateException("encoding " + id + " failed: " + message(result)));
		// Rejected because callers read documents by field name.
		if (!json.isJsonObject()) {
			throw new IllegalStateException("encoding " + id + " produced " + json + ", which is not an object");
		}
		return json.getAsJsonObject();
	}

	/** Number of failures listed before the rest are summarised in one line. */
	private static final int MAX_FAILURES = 20;

	private static <T> int check(Codec<T> codec, DynamicOps<JsonElement> ops,
								 Map<String, JsonObject> encoded, String kind, List<String> failures) {
		int stable = 0;
		for (Map.Entry<String, JsonObject> entry : encoded.entrySet()) {
			String id = entry.getKey();
			DataResult<T> decoded = codec.parse(ops, entry.getValue());
			if (decoded.result().isEmpty()) {
				addFailure(failures, kind + " " + id + ": decode failed: " + message(decoded));
				continue;
			}
			DataResult<JsonElement> again = codec.encodeStart(ops, decoded.result().get());
			if (again.result().isEmpty()) {
				addFailure(failures, kind + " " + id + ": re-encode failed: " + message(again));
				continue;
			}
			// Exact JSON equality, so a number that comes back with a different value fails even
			// if it is the same as a float.
			if (!entry.getValue().equals(again.result().get())) {
				addFailure(failures, kind + " " + id + ": not stable\n    first : " + entry.getValue()
						+ "\n    second: " + again.result().get());
				continue;
			}
			stable++;
		}
		return stable;
	}

	private static void addFailure(List<String> failures, String line) {
		// The list holds at most 21 entries: 20 failures, then one marker line, after which
		// further failures are dropped.
		if (failures.size() < MAX_FAILURES) {
			failures.add(line);
		} else if (failures.size() == MAX_FAILURES) {
			failures.add("... further failures not listed");
		}
	}

	private static String message(DataResult<?> result) {
		return result.error().map(DataResult.PartialResult::message).orElse("no message");
	}

	private static ExportCheck compare(String kind, Map<String, JsonObject> live, Map<String, JsonObject> export) {
		Set<String> ids = new TreeSet<>(live.keySet());
		ids.addAll(export.keySet());
		int identical = 0;
		List<String> equivalent = new ArrayList<>();
		List<String> differing = new ArrayList<>();
		List<String> onlyLive = new ArrayList<>();
		List<String> onlyExport = new ArrayList<>();
		List<String> details = new ArrayList<>();

		for (String id : ids) {
			JsonObject a = live.get(id);
			JsonObject b = export.get(id);
			if (a == null) {
				onlyExport.add(id);
				continue;
			}
			if (b == null) {
				onlyLive.add(id);
				continue;
			}
			// Exact equality is tried first; sameAsLoaded only separates near matches from real
			// differences.
			if (a.equals(b)) {
				identical++;
				continue;
			}
			if (sameAsLoaded(a, b)) {
				equivalent.add(id);
				// Detail lines are limited to the first 3 equivalent and the first 20 differing
				// ids; the counts in the summary stay complete.
				if (equivalent.size() <= 3) {
					details.add("equivalent " + id + " " + firstDifference("", a, b));
				}
				continue;
			}
			differing.add(id);
			if (differing.size() <= 20) {
				details.add("differing  " + id + " " + firstDifference("", a, b));
			}
		}
		return new ExportCheck(kind, identical, equivalent, differing, onlyLive, onlyExport, details);
	}

	/**
	 * Structural equality where numbers compare by value, and two non-whole
	 * numbers that are the same as floats count as equal.
	 */
	private static boolean sameAsLoaded(JsonElement a, JsonElement b) {
		if (a == null || b == null) {
			return a == b;
		}
		if (a.isJsonObject() && b.isJsonObject()) {
			JsonObject left = a.getAsJsonObject();
			JsonObject right = b.getAsJsonObject();
			// Key sets must match exactly, so a field present on one side only is a real
			// difference.
			if (!left.keySet().equals(right.keySet())) {
				return false;
			}
			for (String key : left.keySet()) {
				if (!sameAsLoaded(left.get(key), right.get(key))) {
					return false;
				}
			}
			return true;
		}
		if (a.isJsonArray() && b.isJsonArray()) {
			if (a.getAsJsonArray().size() != b.getAsJsonArray().size()) {
				return false;
			}
			for (int i = 0; i < a.getAsJsonArray().size(); i++) {
				if (!sameAsLoaded(a.getAsJsonArray().get(i), b.getAsJsonArray().get(i))) {
					return false;
				}
			}
			return true;
		}
		if (a.isJsonPrimitive() && b.isJsonPrimitive()
				&& a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
			// For example, 0.1 and 0.10000000149011612 become the same float and count as equal. 3
			// and 3.0000001 do not, because 3 is whole.
			double x = a.getAsDouble();
			double y = b.getAsDouble();
			if (x == y) {
				return true;
			}
			// Different doubles can be the same float; whole numbers must match exactly.
			return x != Math.rint(x) && y != Math.rint(y) && (float) x == (float) y;
		}
		// Strings, booleans, JSON nulls and mismatched kinds fall back to exact equality.
		return a.equals(b);
	}

	private static String firstDifference(String path, JsonElement a, JsonElement b) {
		if (a != null && b != null) {
			if (a.isJsonObject() && b.isJsonObject()) {
				JsonObject left = a.getAsJsonObject();
				JsonObject right = b.getAsJsonObject();
				Set<String> keys = new TreeSet<>(left.keySet());
				keys.addAll(right.keySet());
				for (String key : keys) {
					JsonElement x = left.get(key);
					JsonElement y = right.get(key);
					// Keys are visited in sorted order, and the first differing key is followed
					// down. A key missing on one side is reported there with null.
					if (x == null || y == null || !x.equals(y)) {
						return firstDifference(path.isEmpty() ? key : path + "." + key, x, y);
					}
				}
			} else if (a.isJsonArray() && b.isJsonArray()
					&& a.getAsJsonArray().size() == b.getAsJsonArray().size()) {
				// Arrays of different length are reported at the array itself, not at an element.
				for (int i = 0; i < a.getAsJsonArray().size(); i++) {
					JsonElement x = a.getAsJsonArray().get(i);
					JsonElement y = b.getAsJsonArray().get(i);
					if (!x.equals(y)) {
						return firstDifference(path + "[" + i + "]", x, y);
					}
				}
			}
		}
		return "at " + (path.isEmpty() ? "<root>" : path) + ": live=" + describe(a) + " export=" + describe(b);
	}

	/** A number is shown with its value as a double as well as its JSON text. */
	private static String describe(JsonElement element) {
		if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
			return element + " (as double " + element.getAsDouble() + ")";
		}
		return String.valueOf(element);
	}

	private static Map<String, JsonObject> readExport(Path directory) throws IOException {
		Map<String, JsonObject> export = new LinkedHashMap<>();
		// With no export directory every live feature shows as only-live instead of raising an
		// error.
		if (!Files.isDirectory(directory)) {
			return export;
		}
		try (Stream<Path> files = Files.list(directory)) {
			for (Path file : files.filter(path -> path.getFileName().toString().endsWith(".json")).sorted().toList()) {
				String name = file.getFileName().toString();
				// Files.list does not descend into subdirectories, and every file id gets the
				// minecraft namespace. A live feature from another namespace can therefore never
				// match.
				String id = "minecraft:" + name.substring(0, name.length() - ".json".length());
				// A parse error or a non-object file throws and aborts the whole comparison.
				export.put(id, JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
			}
		}
		return export;
	}
}
