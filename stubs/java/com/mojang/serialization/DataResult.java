/* Stand-in for DataFixerUpper's DataResult (stubs/): a value, or the message of why there is none. */
package com.mojang.serialization;

import java.util.Optional;

/**
 * Holds either a value or an error message; an error here never carries a partial result, unlike
 * DataFixerUpper's, which can keep one.
 */
public final class DataResult<R> {

    private final R value;
    private final String message;

    private DataResult(R value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return message == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<PartialResult<R>> error() {
        return message == null ? Optional.empty() : Optional.of(new PartialResult<>(message));
    }

    public record PartialResult<R>(String message) {
    }
}
