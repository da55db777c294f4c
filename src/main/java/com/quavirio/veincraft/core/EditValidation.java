package com.quavirio.veincraft.core;

/**
 * The bounds-checking for numbers typed into the editor.
 *
 * {@link Result} can only say "here is the value" or "refused, because this":
 * <ul>
 *   <li>{@link Result#accepted()}: {@link Result#value()} is final, save it.</li>
 *   <li>{@link Result#refused()}: leave the key untouched, show the message.</li>
 *   <li>{@link Result#cleared()}: accepted, and {@link Result#value()} is null — the field
 *       was all whitespace, which means "remove the key and fall back to the
 *       unedited value".</li>
 * </ul>
 *
 * Pure: no Minecraft or Gson type appears in its signatures.
 */
public final class EditValidation {

    private EditValidation() {}

    /**
     * A validation verdict. Exactly one of {@link #accepted()} /
     * {@link #refused()} is true; when accepted, {@link #value()} is what may
     * be written (null meaning the key should be removed).
     */
    public record Result<T>(T value, String message) {
        /**
         * The message must not be null when refusing. A refusal with a null message would read as
         * accepted and cleared.
         */
        public static <T> Result<T> accept(T value) { return new Result<>(value, null); }
        public static <T> Result<T> refuse(String message) { return new Result<>(null, message); }

        /**
         * A result counts as accepted exactly when it has no message.
         */
        public boolean accepted() { return message == null; }
        public boolean refused() { return message != null; }
        /** Accepted and blank: the field meant "keep the unedited value". */
        public boolean cleared() { return accepted() && value == null; }
    }

    /** Attempts per chunk in 0..256. */
    public static Result<Integer> count(String text) {
        // Blank input is accepted as null. An oversized entry such as "999999999999" clamps to
        // Integer.MAX_VALUE and gets the range message.
        return wholeNumber(text, FrequencyModel.MIN_COUNT, FrequencyModel.MAX_COUNT,
                "attempts must be 0-256");
    }

    /** One chunk in N: must be at least 1. */
    public static Result<Integer> chance(String text) {
        // With Integer.MAX_VALUE as the upper bound, an overflowing entry such as "99999999999" is
        // accepted as 2147483647.
        return wholeNumber(text, FrequencyModel.MIN_CHANCE, Integer.MAX_VALUE, "one chunk in 1 or more");
    }

    /** A non-negative decimal multiplier. Blank removes the key. */
    public static Result<Double> scale(String text) {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isEmpty()) {
            return Result.accept(null);
        }
        final double value;
        try {
            // parseDouble also accepts forms such as "1e3", "NaN", "Infinity" and a trailing "d"
            // or "f". The checks below must handle whatever it lets through.
            value = Double.parseDouble(trimmed);
        } catch (NumberFormatException rejected) {
            return Result.refuse("not a number");
        }
        if (!Double.isFinite(value)) {
            return Result.refuse("not a number");
        }
        // "-0" parses to -0.0, which is not less than 0, so it is accepted.
        if (value < 0) {
            return Result.refuse("a multiplier cannot be negative");
        }
        return Result.accept(value);
    }

    /**
     * A min or max Y. Blank removes the key; anything else must be a
     * whole number inside the dimension's {@link LevelHeight}.
     */
    public static Result<Integer> y(String text, LevelHeight level, String dimension) {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isEmpty()) {
            return Result.accept(null);
        }
        Integer value = parseWhole(trimmed);
        if (value == null) {
            return Result.refuse("not a whole number");
        }
        if (!level.contains(value)) {
            // If the dimension is null or blank, the message omits the " in ..." suffix.
            String where = dimension == null || dimension.isBlank() ? "" : " in " + dimension;
            // The bounds shown in the message come from the same LevelHeight that did the check.
            return Result.refuse("Y must be " + level.minY() + " to " + level.maxY() + where);
        }
        return Result.accept(value);
    }

    /** A vein size in 0..64. */
    public static Result<Integer> size(String text) {
        return wholeNumber(text, VeinSettings.ConfiguredEdit.MIN_SIZE, VeinSettings.ConfiguredEdit.MAX_SIZE,
                "vein size must be 0-64");
    }

    /** A discard chance in 0.0..1.0. Blank removes the key. */
    public static Result<Double> discard(String text) {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isEmpty()) {
            return Result.accept(null);
        }
        final double value;
        try {
            value = Double.parseDouble(trimmed);
        } catch (NumberFormatException rejected) {
            return Result.refuse("not a number");
        }
        // Infinity and NaN are refused along with out-of-range values.
        if (!Double.isFinite(value) || value < 0 || value > 1) {
            return Result.refuse("must be 0.0 to 1.0");
        }
        return Result.accept(value);
    }

    private static Result<Integer> wholeNumber(String text, int min, int max, String range) {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isEmpty()) {
            return Result.accept(null);
        }
        Integer value = parseWhole(trimmed);
        if (value == null) {
            return Result.refuse("not a whole number");
        }
        if (value < min || value > max) {
            return Result.refuse(range);
        }
        return Result.accept(value);
    }

    /**
     * Null unless {@code trimmed} is a run of digits with an optional sign;
     * values beyond the int range clamp to its limits.
     */
    private static Integer parseWhole(String trimmed) {
        // Strictly digits with an optional leading sign: "7.5" and "1e3" are
        // rejections.
        String digits = trimmed.startsWith("+") ? trimmed.substring(1) : trimmed;
        boolean negative = trimmed.startsWith("-");
        String magnitude = negative ? digits.substring(1) : digits;
        if (magnitude.isEmpty()) {
            return null;
        }
        // Only ASCII digits get past this loop. After it, valueOf can fail only on overflow, which
        // is what the catch relies on.
        for (int i = 0; i < magnitude.length(); i++) {
            char c = magnitude.charAt(i);
            if (c < '0' || c > '9') {
                return null;
            }
        }
        try {
            // Leading zeros are allowed, so "007" gives 7.
            return Integer.valueOf(digits);
        } catch (NumberFormatException tooBig) {
            // Clamping lets an oversized entry fail the range check with its specific message,
            // rather than "not a whole number". For example, "-99999999999" becomes
            // Integer.MIN_VALUE.
            return negative ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        }
    }
}
