// Stand-in for Forge's net.minecraftforge.common.util.LazyOptional: a lazily resolved, invalidatable optional.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final NonNullSupplier<T> supplier;
    private T value;
    private boolean valid = true;

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    private T getValue() {
        if (!valid || supplier == null) return null;
        // A supplier that returns null gives null here and is asked again on the next call;
        // Forge's throws IllegalStateException.
        if (value == null) value = supplier.get();
        return value;
    }

    public boolean isPresent() {
        return supplier != null && valid;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T v = getValue();
        if (v != null) consumer.accept(v);
    }

    public T orElse(T other) {
        T v = getValue();
        return v != null ? v : other;
    }

    public <X extends Throwable> T orElseThrow(Supplier<? extends X> ex) throws X {
        T v = getValue();
        if (v == null) throw ex.get();
        return v;
    }

    public T orElseThrow() {
        T v = getValue();
        if (v == null) throw new java.util.NoSuchElementException("No value present");
        return v;
    }

    public Optional<T> resolve() {
        return Optional.ofNullable(getValue());
    }

    /**
     * Applies the mapper at once; Forge's map defers it until the result is resolved.
     */
    public <U> LazyOptional<U> map(NonNullFunction<? super T, ? extends U> mapper) {
        T v = getValue();
        if (v == null) return empty();
        U u = mapper.apply(v);
        return u == null ? empty() : LazyOptional.of(() -> u);
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public void invalidate() {
        valid = false;
    }
}
