package com.quavirio.veincraft.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

/**
 * Reads and writes the frequency-deciding modifiers of a placement chain:
 * {@code minecraft:count} and {@code minecraft:rarity_filter}.
 *
 * <p>A vein's frequency is its expected veins per generated chunk: the product of every count
 * modifier's mean, divided by every rarity filter's chance (see {@link #meanPerChunk}).
 */
public final class FrequencyModel {

	/** Vanilla's id for the "spawn this many times per chunk" modifier. */
	public static final String COUNT = "minecraft:count";

	/** Vanilla's id for the 1-in-N gate. */
	public static final String RARITY_FILTER = "minecraft:rarity_filter";

	/** Smallest count written into a {@code minecraft:count} modifier. */
	public static final int MIN_COUNT = 0;

	/** Largest count written into a {@code minecraft:count} modifier. */
	public static final int MAX_COUNT = 256;

	/** Smallest {@code minecraft:rarity_filter} chance written. */
	public static final int MIN_CHANCE = 1;

	private FrequencyModel() {
	}

	/** Which kind of constant a feature's frequency is decided by. */
	public enum Kind {
		/** Frequency reads the {@code minecraft:count} modifier. */
		COUNT,
		/** There is no count; frequency is 1-in-N via {@code minecraft:rarity_filter}. */
		RARITY,
		/** Neither modifier is present, so there is no constant to set. */
		NONE
	}

	/**
	 * Where the frequency-deciding modifiers sit in a placement chain.
	 *
	 * @param countIndices  indices of every {@code minecraft:count} modifier, in chain order
	 * @param rarityIndices indices of every {@code minecraft:rarity_filter} modifier, in chain order
	 */
	public record Chain(List<Integer> countIndices, List<Integer> rarityIndices) {

		/**
		 * @throws NullPointerException if either list is {@code null}
		 */
		public Chain {
			// List.copyOf rejects a null list or a null element and freezes the indices, so a
			// Chain never changes after it is built.
			countIndices = List.copyOf(countIndices);
			rarityIndices = List.copyOf(rarityIndices);
		}

		/** The constant's kind. Count wins when both are present. */
		public Kind kind() {
			// A chain with both kinds reports COUNT, matching targetIndex, which also looks at
			// counts first.
			if (!countIndices.isEmpty()) {
				return Kind.COUNT;
			}
			return rarityIndices.isEmpty() ? Kind.NONE : Kind.RARITY;
		}

		/** The first count modifier, else the first rarity modifier. -1 if none. */
		public int targetIndex() {
			if (!countIndices.isEmpty()) {
				return countIndices.get(0);
			}
			// -1 means the chain has neither modifier; callers must check for it before indexing
			// the placement array.
			return rarityIndices.isEmpty() ? -1 : rarityIndices.get(0);
		}
	}

	/**
	 * Reads the constant's location from a placement chain.
	 *
	 * @param placement the {@code minecraft:placement} array, or {@code null}
	 * @return the indices of every count and rarity modifier, or an empty chain
	 */
	public static Chain read(JsonArray placement) {
		List<Integer> counts = new ArrayList<>();
		List<Integer> rarities = new ArrayList<>();
		if (placement != null) {
			for (int i = 0; i < placement.size(); i++) {
				JsonElement element = placement.get(i);
				// Indices are raw positions in the array, not counts of matching entries, so
				// meanPerChunk can pass them straight to placement.get.
				if (!element.isJsonObject()) {
					continue;
				}
				JsonElement type = element.getAsJsonObject().get("type");
				// A numeric type reads as its text through getAsString, which equals neither id,
				// so that entry is skipped.
				if (type == null || !type.isJsonPrimitive()) {
					continue;
				}
				String name = type.getAsString();
				if (COUNT.equals(name)) {
					counts.add(i);
				} else if (RARITY_FILTER.equals(name)) {
					rarities.add(i);
				}
			}
		}
		return new Chain(counts, rarities);
	}

	/**
	 * A {@code minecraft:count} modifier with the given count.
	 *
	 * @param count per-chunk expected veins, clamped with {@link #clampCount}
	 * @return a {@code minecraft:count} modifier
	 */
	public static JsonObject countModifier(int count) {
		JsonObject modifier = new JsonObject();
		modifier.addProperty("type", COUNT);
		modifier.addProperty("count", clampCount(count));
		return modifier;
	}

	/**
	 * Clamps a count to {@link #MIN_COUNT}..{@link #MAX_COUNT}.
	 *
	 * @param count desired expected veins per chunk
	 * @return the count to write
	 */
	public static int clampCount(int count) {
		// For example, 300 becomes 256 and -5 becomes 0.
		return Math.max(MIN_COUNT, Math.min(MAX_COUNT, count));
	}

	/**
	 * Clamps a rarity chance to at least {@link #MIN_CHANCE}.
	 *
	 * @param chance N in "1 in N"
	 * @return the chance to write, at least {@link #MIN_CHANCE}
	 */
	public static int clampChance(int chance) {
		return Math.max(MIN_CHANCE, chance);
	}

	/**
	 * Divides a rarity chance by a factor, so a larger factor makes the gate pass more often.
	 *
	 * @param chance N in "1 in N"
	 * @param factor how much more often the gate is to pass
	 * @return the scaled chance, at least {@link #MIN_CHANCE}; {@link Integer#MAX_VALUE} for a
	 *         non-positive factor
	 */
	public static int scaleChance(int chance, double factor) {
		// A zero or negative factor would mean the gate never passes. The largest chance is the
		// nearest writable value, and returning early avoids dividing by zero.
		if (factor <= 0.0) {
			return Integer.MAX_VALUE;
		}
		// For example, chance 10 with factor 3 rounds 3.33 to 3. Chance 2 with factor 10 rounds
		// 0.2 to 0, which is raised to 1. The long is bounded before the int cast so a huge
		// quotient cannot wrap.
		long scaled = Math.round(chance / factor);
		return clampChance((int) Math.max(MIN_CHANCE, Math.min(Integer.MAX_VALUE, scaled)));
	}

	/**
	 * Scales an {@code int} provider by a factor, keeping the provider's shape. Every number it
	 * carries is scaled and clamped with {@link #clampCount}.
	 *
	 * @param provider a provider object or a bare number, or {@code null}
	 * @param factor   the scale
	 * @return a scaled copy, or empty when the provider is not one this model understands
	 */
	public static Optional<JsonElement> scaleIntProvider(JsonElement provider, double factor) {
		if (provider == null) {
			return Optional.empty();
		}
		// A bare number is scaled and clamped directly. For example, 5 at factor 1.5 gives 7.5,
		// which rounds to 8.
		if (provider.isJsonPrimitive() && provider.getAsJsonPrimitive().isNumber()) {
			return Optional.of(new JsonPrimitive(clampCount(
					scaleInt(provider.getAsInt(), factor))));
		}
		if (!provider.isJsonObject()) {
			return Optional.empty();
		}
		// The edits below work on this deep copy, so the caller's provider is left as it was even
		// when the result is empty.
		JsonObject result = provider.getAsJsonObject().deepCopy();
		JsonElement typeElement = result.get("type");
		if (typeElement == null || !typeElement.isJsonPrimitive()) {
			return Optional.empty();
		}
		switch (typeElement.getAsString()) {
			case "minecraft:constant" -> {
				return scaleNumberField(result, "value", factor) ? Optional.of(result) : Optional.empty();
			}
			case "minecraft:uniform", "minecraft:biased_to_bottom" -> {
				return scaleBounds(result.getAsJsonObject("value"), factor)
						? Optional.of(result) : Optional.empty();
			}
			// Both the clamp bounds and the nested source provider are scaled. A failure in either
			// empties the whole result rather than returning a half-scaled copy.
			case "minecraft:clamped" -> {
				JsonObject bounds = result.getAsJsonObject("value");
				if (bounds == null || !scaleBounds(bounds, factor)) {
					return Optional.empty();
				}
				Optional<JsonElement> source = scaleIntProvider(bounds.get("source"), factor);
				if (source.isEmpty()) {
					return Optional.empty();
				}
				bounds.add("source", source.get());
				return Optional.of(result);
			}
			// Only each entry's data is scaled. Weights are left alone, so the entries keep their
			// relative odds.
			case "minecraft:weighted_list" -> {
				JsonElement distribution = result.get("distribution");
				if (distribution == null || !distribution.isJsonArray()) {
					return Optional.empty();
				}
				// One unreadable entry abandons the whole list. The partly edited copy is then
				// discarded.
				for (JsonElement entry : distribution.getAsJsonArray()) {
					if (!entry.isJsonObject()) {
						return Optional.empty();
					}
					Optional<JsonElement> data =
							scaleIntProvider(entry.getAsJsonObject().get("data"), factor);
					if (data.isEmpty()) {
						return Optional.empty();
					}
					entry.getAsJsonObject().add("data", data.get());
				}
				return Optional.of(result);
			}
			default -> {
				// Unknown provider types are not scaled.
				return Optional.empty();
			}
		}
	}

	/**
	 * The largest value an {@code int} provider names, or empty when it cannot be read.
	 *
	 * @param provider a provider object or a bare number, or {@code null}
	 * @return the maximum, or empty
	 */
	public static OptionalDouble maxCount(JsonElement provider) {
		if (provider == null) {
			return OptionalDouble.empty();
		}
		if (provider.isJsonPrimitive() && provider.getAsJsonPrimitive().isNumber()) {
			// A bare number is its own maximum.
			return OptionalDouble.of(provider.getAsDouble());
		}
		if (!provider.isJsonObject()) {
			return OptionalDouble.empty();
		}
		JsonObject object = provider.getAsJsonObject();
		JsonElement typeElement = object.get("type");
		if (typeElement == null || !typeElement.isJsonPrimitive()) {
			return OptionalDouble.empty();
		}
		return switch (typeElement.getAsString()) {
			case "minecraft:constant" -> number(object.get("value"));
			case "minecraft:uniform", "minecraft:biased_to_bottom" -> {
				JsonObject value = object.getAsJsonObject("value");
				yield value == null ? OptionalDouble.empty() : number(value.get("max_inclusive"));
			}
			case "minecraft:clamped" -> {
				JsonObject value = object.getAsJsonObject("value");
				yield value == null ? OptionalDouble.empty() : number(value.get("max_inclusive"));
			}
			case "minecraft:weighted_list" -> {
				JsonElement distribution = object.get("distribution");
				if (distribution == null || !distribution.isJsonArray()) {
					yield OptionalDouble.empty();
				}
				// This starting value marks an empty distribution, which answers empty rather than
				// negative infinity.
				double max = Double.NEGATIVE_INFINITY;
				for (JsonElement entry : distribution.getAsJsonArray()) {
					if (!entry.isJsonObject()) {
						yield OptionalDouble.empty();
					}
					OptionalDouble data = maxCount(entry.getAsJsonObject().get("data"));
					if (data.isEmpty()) {
						yield OptionalDouble.empty();
					}
					max = Math.max(max, data.getAsDouble());
				}
				yield max == Double.NEGATIVE_INFINITY ? OptionalDouble.empty() : OptionalDouble.of(max);
			}
			default -> OptionalDouble.empty();
		};
	}

	/**
	 * Only numeric primitives count. A string or an object reads as empty.
	 */
	private static OptionalDouble number(JsonElement element) {
		return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()
				? OptionalDouble.of(element.getAsDouble()) : OptionalDouble.empty();
	}

	/**
	 * Mean of an {@code int} provider, or {@link OptionalDouble#empty()} where it is not statable.
	 * Constant, uniform and weighted-list providers are covered; anything else answers
	 * <em>unknown</em>.
	 *
	 * @param provider a provider object or a bare number, or {@code null}
	 * @return the mean, or empty
	 */
	public static OptionalDouble meanOfIntProvider(JsonElement provider) {
		if (provider == null) {
			return OptionalDouble.empty();
		}
		// A bare number is read as a constant provider.
		if (provider.isJsonPrimitive() && provider.getAsJsonPrimitive().isNumber()) {
			return OptionalDouble.of(provider.getAsDouble());
		}
		if (!provider.isJsonObject()) {
			return OptionalDouble.empty();
		}
		JsonObject object = provider.getAsJsonObject();
		JsonElement typeElement = object.get("type");
		if (typeElement == null || !typeElement.isJsonPrimitive()) {
			return OptionalDouble.empty();
		}
		String type = typeElement.getAsString();
		switch (type) {
			case "minecraft:constant" -> {
				JsonElement value = object.get("value");
				return value != null && value.isJsonPrimitive()
						? OptionalDouble.of(value.getAsDouble())
						: OptionalDouble.empty();
			}
			case "minecraft:uniform" -> {
				JsonObject value = object.getAsJsonObject("value");
				if (value == null || !value.has("min_inclusive") || !value.has("max_inclusive")) {
					return OptionalDouble.empty();
				}
				// Mean of the inclusive bounds. For example, 2..6 gives 4.0. biased_to_bottom is
				// not handled here and falls to the default case.
				return OptionalDouble.of((value.get("min_inclusive").getAsDouble()
						+ value.get("max_inclusive").getAsDouble()) / 2.0);
			}
			case "minecraft:weighted_list" -> {
				// Expected value, weighted by each entry's weight.
				JsonElement distribution = object.get("distribution");
				if (distribution == null || !distribution.isJsonArray()) {
					return OptionalDouble.empty();
				}
				double weighted = 0;
				double totalWeight = 0;
				for (JsonElement entry : distribution.getAsJsonArray()) {
					if (!entry.isJsonObject()) {
						return OptionalDouble.empty();
					}
					JsonObject branch = entry.getAsJsonObject();
					OptionalDouble data = meanOfIntProvider(branch.get("data"));
					JsonElement weight = branch.get("weight");
					if (data.isEmpty() || weight == null || !weight.isJsonPrimitive()) {
						return OptionalDouble.empty();
					}
					// For example, data 1 at weight 3 and data 5 at weight 1 give (3 + 5) / 4 =
					// 2.0.
					weighted += data.getAsDouble() * weight.getAsDouble();
					totalWeight += weight.getAsDouble();
				}
				// An empty list or all-zero weights would divide by zero, so the mean is reported
				// as unknown.
				return totalWeight > 0 ? OptionalDouble.of(weighted / totalWeight) : OptionalDouble.empty();
			}
			default -> {
				// Other provider types have no stated mean.
				return OptionalDouble.empty();
			}
		}
	}

	/**
	 * Expected veins per chunk for the whole chain, for the readout: the product of every count
	 * modifier's mean, divided by every rarity filter's chance. Other modifiers are not seen
	 * through.
	 *
	 * @param placement the {@code minecraft:placement} array, or {@code null}
	 * @return expected veins per chunk, or empty when a count or chance cannot be read
	 */
	public static OptionalDouble meanPerChunk(JsonArray placement) {
		// A null or modifier-free placement yields 1.0, because read returns an empty chain and
		// both loops are skipped.
		Chain chain = read(placement);
		// For example, a count of 4 and a rarity chance of 8 give 4 / 8 = 0.5 veins per chunk.
		double expectation = 1.0;
		for (int index : chain.countIndices()) {
			OptionalDouble mean = meanOfIntProvider(placement.get(index).getAsJsonObject().get("count"));
			if (mean.isEmpty()) {
				return OptionalDouble.empty();
			}
			expectation *= mean.getAsDouble();
		}
		for (int index : chain.rarityIndices()) {
			JsonElement chance = placement.get(index).getAsJsonObject().get("chance");
			// A chance of zero or less is refused because the division below needs a positive
			// divisor.
			if (chance == null || !chance.isJsonPrimitive() || chance.getAsDouble() <= 0) {
				return OptionalDouble.empty();
			}
			expectation /= chance.getAsDouble();
		}
		return OptionalDouble.of(expectation);
	}

	/**
	 * Scales one value and rounds it, saturating at the {@code int} range.
	 */
	private static int scaleInt(int value, double weight) {
		// The product is a double. Math.round then gives a long, which is saturated before the
		// cast. For example, 3 at weight 0.5 is 1.5, which rounds to 2.
		long scaled = Math.round(value * weight);
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, scaled));
	}

	/**
	 * Short-circuits: if min fails, max is never touched. The min written so far lands only in the
	 * copy, which the caller then throws away.
	 */
	private static boolean scaleBounds(JsonObject bounds, double weight) {
		return bounds != null
				&& scaleNumberField(bounds, "min_inclusive", weight)
				&& scaleNumberField(bounds, "max_inclusive", weight);
	}

	private static boolean scaleNumberField(JsonObject object, String field, double weight) {
		JsonElement value = object.get(field);
		if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
			return false;
		}
		// The scaled value is clamped to 0..256, the same range as a count modifier.
		object.addProperty(field, clampCount(scaleInt(value.getAsInt(), weight)));
		return true;
	}
}
