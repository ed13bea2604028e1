// Stand-in for DataFixerUpper (com.mojang.serialization), not its code: written from bakeries_sim's calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** Result of an encode/decode: a value, or an error message (optionally with a partial value). */
public final class DataResult<R> {
    private final R value;
    private final String message;
    private final boolean success;

    private DataResult(R value, String message, boolean success) {
        this.value = value;
        this.message = message;
        this.success = success;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null, true);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // The message supplier is called at once here, while the library keeps it and calls it
        // only when the message is read.
        return new DataResult<>(null, message.get(), false);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(partial, message.get(), false);
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isError() {
        return !success;
    }

    public Optional<R> result() {
        return success ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return success ? Optional.empty() : Optional.of(new Error<>(message, Optional.ofNullable(value)));
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (success) return success(f.apply(value));
        return new DataResult<>(value == null ? null : f.apply(value), message, false);
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (success) return f.apply(value);
        // A partial value is dropped here and f is never applied. The library applies f to a
        // partial value when there is one and joins the two error messages.
        return new DataResult<>(null, message, false);
    }

    public DataResult<R> mapError(UnaryOperator<String> f) {
        return success ? this : new DataResult<>(value, f.apply(message), false);
    }

    public DataResult<R> ifSuccess(Consumer<? super R> c) {
        if (success) c.accept(value);
        return this;
    }

    public DataResult<R> ifError(Consumer<? super Error<R>> c) {
        if (!success) c.accept(new Error<>(message, Optional.ofNullable(value)));
        return this;
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (!success) onError.accept(message);
        return Optional.ofNullable(value);
    }

    public Optional<R> resultOrPartial() {
        return Optional.ofNullable(value);
    }

    public R getOrThrow() {
        if (success) return value;
        throw new IllegalStateException(message);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (success) return value;
        throw exception.apply(message);
    }

    @Override
    public String toString() {
        return success ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message + "']";
    }

    public record Error<R>(String messageText, Optional<R> partialValue) {
        public String message() {
            return messageText;
        }
    }
}
