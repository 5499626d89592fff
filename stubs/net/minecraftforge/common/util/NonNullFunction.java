// Stand-in for Forge's net.minecraftforge.common.util.NonNullFunction: a function that takes and gives non-null values.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullFunction<T, R> {
    R apply(T t);
}
