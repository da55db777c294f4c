package com.quavirio.veincraft.core;

/**
 * The vertical bounds of one level: its lowest Y ({@code minY}) and the number of Ys in the
 * column ({@code height}).
 */
public record LevelHeight(int minY, int height) {

	/** The overworld's column. */
	public static final LevelHeight OVERWORLD = new LevelHeight(-64, 384);

	/** The nether's column. */
	public static final LevelHeight NETHER = new LevelHeight(0, 128);

	/** The end's column. */
	public static final LevelHeight END = new LevelHeight(0, 128);

	/**
	 * @param minY   the lowest Y in the column
	 * @param height the number of Ys in the column; must be positive
	 * @throws IllegalArgumentException if {@code height} is not positive
	 */
	public LevelHeight {
		// A positive height keeps maxY at or above minY, so clamp and contains always have a
		// non-empty column.
		if (height <= 0) {
			throw new IllegalArgumentException("height must be positive, was " + height);
		}
	}

	/**
	 * @return the highest Y in the column
	 */
	public int maxY() {
		// The height counts Ys inclusively, hence the -1. For the overworld, -64 + 384 - 1 = 319.
		return this.minY + this.height - 1;
	}

	/**
	 * @param y a Y anywhere
	 * @return {@code y} forced into the column
	 */
	public int clamp(int y) {
		// In the overworld, 400 becomes 319 and -100 becomes -64.
		return Math.max(this.minY(), Math.min(this.maxY(), y));
	}

	/**
	 * @param y a Y
	 * @return whether {@code y} lies in the column
	 */
	public boolean contains(int y) {
		return y >= this.minY() && y <= this.maxY();
	}
}
