package com.quavirio.veincraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * A vein's vertical band. Pure and side-effect-free: it parses what a {@code height} provider
 * object names, resolves its anchors against a {@link LevelHeight}, and writes a new band back into
 * the JSON.
 *
 * <p>{@link VerticalAnchor#withY} is the inverse of {@link VerticalAnchor#resolveY}: it keeps the
 * anchor <em>kind</em> and re-bases the number, so an anchor written relative to the bottom or top
 * stays relative to it.
 *
 * <p>The provider {@code type} is accepted and carried through unchanged.
 */
public final class HeightModel {

	/** The vanilla id of the placement modifier that carries a {@code height} provider. */
	public static final String HEIGHT_RANGE = "minecraft:height_range";

	private static final String MIN = "min_inclusive";
	private static final String MAX = "max_inclusive";
	private static final String PLATEAU = "plateau";

	private HeightModel() {
	}

	/**
	 * The three anchor kinds vanilla knows, keyed by the field name that carries them. A provider
	 * naming anything else is not a height this model can speak to.
	 */
	public enum AnchorKind {
		/** An absolute height; the number IS the Y. */
		ABSOLUTE("absolute"),
		/** A height above the level's bottom; Y = bottom + value. */
		ABOVE_BOTTOM("above_bottom"),
		/** A height below the level's top; Y = top - value. */
		BELOW_TOP("below_top");

		private final String key;

		AnchorKind(String key) {
			this.key = key;
		}

		/** @return the JSON field name carrying this kind */
		public String key() {
			return this.key;
		}

		/**
		 * Linear scan over the three kinds. An unknown key gives empty, which parse turns into an
		 * exception.
		 */
		static Optional<AnchorKind> byKey(String key) {
			for (AnchorKind kind : values()) {
				if (kind.key.equals(key)) {
					return Optional.of(kind);
				}
			}
			return Optional.empty();
		}
	}

	/**
	 * One end of a band, kept as the pair it was written as. The kind is the information a bare Y
	 * throws away.
	 *
	 * @param kind  which anchor this is
	 * @param value the number as written -- a Y for {@link AnchorKind#ABSOLUTE}, a distance
	 *              otherwise
	 */
	public record VerticalAnchor(AnchorKind kind, int value) {

		/**
		 * @param y a height in the level
		 * @return an absolute anchor naming it
		 */
		public static VerticalAnchor absolute(int y) {
			return new VerticalAnchor(AnchorKind.ABSOLUTE, y);
		}

		/**
		 * @param offset height above the level's bottom
		 * @return an anchor that resolves to {@code minY + offset}
		 */
		public static VerticalAnchor aboveBottom(int offset) {
			return new VerticalAnchor(AnchorKind.ABOVE_BOTTOM, offset);
		}

		/**
		 * @param offset depth below the level's top
		 * @return an anchor that resolves to {@code maxY - offset}
		 */
		public static VerticalAnchor belowTop(int offset) {
			return new VerticalAnchor(AnchorKind.BELOW_TOP, offset);
		}

		/**
		 * Parses a vanilla vertical-anchor object, which carries exactly one key.
		 *
		 * @param element the {@code min_inclusive} / {@code max_inclusive} value
		 * @return the anchor
		 * @throws IllegalArgumentException if the object does not have exactly one known,
		 *                                  number-valued key
		 */
		public static VerticalAnchor parse(JsonElement element) {
			if (element == null || !element.isJsonObject()) {
				throw new IllegalArgumentException("vertical anchor must be an object, was " + element);
			}
			JsonObject anchor = element.getAsJsonObject();
			// The single key decides the kind, so two keys or none cannot be read unambiguously.
			if (anchor.size() != 1) {
				throw new IllegalArgumentException(
						"vertical anchor must have exactly one key, had " + anchor.keySet());
			}
			Map.Entry<String, JsonElement> only = anchor.entrySet().iterator().next();

			AnchorKind kind = AnchorKind.byKey(only.getKey())
					.orElseThrow(() -> new IllegalArgumentException(
							"unknown vertical anchor kind " + only.getKey()));
			JsonElement value = only.getValue();
			if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
				throw new IllegalArgumentException(
						"vertical anchor value must be a number, was " + value);
			}
			return new VerticalAnchor(kind, value.getAsInt());
		}

		/**
		 * @return this anchor as its vanilla JSON object
		 */
		public JsonObject toJson() {
			JsonObject object = new JsonObject();
			object.add(this.kind.key(), new JsonPrimitive(this.value));
			return object;
		}

		/**
		 * Resolves this anchor to the Y it names in a level.
		 *
		 * @param level the level the anchor is resolved in
		 * @return the Y
		 */
		public int resolveY(LevelHeight level) {
			// In the overworld (Y -64..319), above_bottom 8 resolves to -56 and below_top 10
			// resolves to 309.
			return switch (this.kind) {
				case ABSOLUTE -> this.value;
				case ABOVE_BOTTOM -> level.minY() + this.value;
				case BELOW_TOP -> level.maxY() - this.value;
			};
		}

		/**
		 * Moves this anchor to name {@code y}, keeping its kind.
		 *
		 * @param y     the Y it is to name in {@code level}
		 * @param level the level it is to name it in
		 * @return the re-based anchor
		 */
		public VerticalAnchor withY(int y, LevelHeight level) {
			// This inverts resolveY, so a.withY(a.resolveY(level), level) equals a. For example,
			// above_bottom with y -56 in the overworld gives an offset of 8.
			return switch (this.kind) {
				case ABSOLUTE -> new VerticalAnchor(AnchorKind.ABSOLUTE, y);
				case ABOVE_BOTTOM -> new VerticalAnchor(AnchorKind.ABOVE_BOTTOM, y - level.minY());
				case BELOW_TOP -> new VerticalAnchor(AnchorKind.BELOW_TOP, level.maxY() - y);
			};
		}
	}

	/**
	 * A band: where a vein may generate, kept as the anchors that describe it. Resolving to Y is
	 * a question about a level, so it is asked of the level ({@link #minY}).
	 *
	 * @param providerType the provider's {@code type}, carried through verbatim
	 * @param min          one end, as written
	 * @param max          the other, as written
	 */
	public record Range(String providerType, VerticalAnchor min, VerticalAnchor max) {

		/**
		 * @param level the level the band is read in
		 * @return the lowest Y in it
		 */
		public int minY(LevelHeight level) {
			return this.min.resolveY(level);
		}

		/**
		 * @param level the level the band is read in
		 * @return the highest Y in it
		 */
		public int maxY(LevelHeight level) {
			return this.max.resolveY(level);
		}

		/**
		 * A human description of this band in one level, for the readout: the provider type
		 * without its {@code minecraft:} namespace, and the resolved Y range.
		 *
		 * @param level the level whose anchors are resolved against
		 * @return the readout line, e.g. {@code "uniform Y -64..16"}
		 */
		public String describe(LevelHeight level) {
			// Only the minecraft: namespace is stripped. Other namespaces stay in the readout.
			String type = this.providerType.startsWith("minecraft:")
					? this.providerType.substring("minecraft:".length())
					: this.providerType;
			// Locale.ROOT so the digits do not depend on the default locale.
			return String.format(Locale.ROOT, "%s Y %d..%d", type, minY(level), maxY(level));
		}
	}

	/**
	 * @param height a {@code height} object
	 * @return whether this model can speak to it -- it is an object with a {@code type} and both
	 *         anchors
	 */
	public static boolean isEditable(JsonElement height) {
		// Only IllegalArgumentException, which parse uses for every shape it rejects, counts as
		// not editable.
		try {
			parse(height);
			return true;
		} catch (IllegalArgumentException notThisModel) {
			return false;
		}
	}

	/**
	 * @param height a {@code height} object
	 * @return the band it names
	 * @throws IllegalArgumentException if the object has no string type or lacks either anchor
	 */
	public static Range parse(JsonElement height) {
		if (height == null || !height.isJsonObject()) {
			throw new IllegalArgumentException("height must be an object, was " + height);
		}
		JsonObject object = height.getAsJsonObject();
		// Any primitive passes here. A numeric type is carried as its text.
		if (!object.has("type") || !object.get("type").isJsonPrimitive()) {
			throw new IllegalArgumentException("height must have a string type, had " + object.keySet());
		}
		if (!object.has(MIN) || !object.has(MAX)) {
			throw new IllegalArgumentException(
					"height must have " + MIN + " and " + MAX + ", had " + object.keySet());
		}
		return new Range(
				object.get("type").getAsString(),
				VerticalAnchor.parse(object.get(MIN)),
				VerticalAnchor.parse(object.get(MAX)));
	}

	/**
	 * Writes a band into a {@code height} object, in place. The other fields are untouched.
	 *
	 * <p>{@code plateau} is pulled down to the new width when it is wider than the band.
	 *
	 * @param height the object to write into
	 * @param minY   the Y the band's low end is to reach
	 * @param maxY   the Y the band's high end is to reach; raised to {@code minY} if below it
	 * @param level  the level the band is read in
	 * @return the fields written
	 * @throws IllegalArgumentException if {@code height} cannot be parsed
	 */
	public static List<String> setRange(JsonObject height, int minY, int maxY, LevelHeight level) {
		// Parsing first means a malformed object throws before any field is written.
		Range current = parse(height);
		// An inverted request collapses to one Y. For example, minY 10 with maxY 5 gives the band
		// 10..10.
		int high = Math.max(minY, maxY);
		List<String> written = new ArrayList<>();

		VerticalAnchor newMin = current.min().withY(minY, level);
		// Anchors are records, so equality compares kind and value. An unchanged end is not
		// rewritten and does not appear in the returned list.
		if (!newMin.equals(current.min())) {
			height.add(MIN, newMin.toJson());
			written.add(MIN);
		}
		VerticalAnchor newMax = current.max().withY(high, level);
		if (!newMax.equals(current.max())) {
			height.add(MAX, newMax.toJson());
			written.add(MAX);
		}

		// A plateau wider than the band is cut to fit it. For example, band 0..16 has span 16, so
		// a plateau of 20 becomes 16.
		if (height.has(PLATEAU) && height.get(PLATEAU).isJsonPrimitive()) {
			int plateau = height.get(PLATEAU).getAsInt();
			int span = high - minY;
			if (plateau > span) {
				height.add(PLATEAU, new JsonPrimitive(span));
				written.add(PLATEAU);
			}
		}
		return written;
	}
}
