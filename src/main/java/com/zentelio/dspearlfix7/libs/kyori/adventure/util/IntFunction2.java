package com.zentelio.dspearlfix7.libs.kyori.adventure.util;

/**
 * A map function, taking two integers and returning a value.
 *
 * @param <R> return type
 */
@FunctionalInterface
public interface IntFunction2<R> {
    /**
     * Applies this function to the given arguments.
     *
     * @param x the first function argument
     * @param y the second function argument
     * @return the function result
     */
    R apply(final int x, final int y);
}
