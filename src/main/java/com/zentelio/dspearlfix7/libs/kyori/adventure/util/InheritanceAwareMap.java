/*
 * Declares a map keyed by classes, where lookups resolve a value through the key's class
 * hierarchy. The with and without methods return a map and are marked CheckReturnValue, so callers
 * must use the result instead of expecting this map to change. Instances come from the shared
 * empty map or from a builder, which can start from an existing map and has a strict switch.
 */
package com.zentelio.dspearlfix7.libs.kyori.adventure.util;

import com.zentelio.dspearlfix7.libs.kyori.adventure.builder.AbstractBuilder;

import org.jetbrains.annotations.CheckReturnValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A map which resolves values by iterating their class hierarchies.
 */
public interface InheritanceAwareMap<C, V> {
    @SuppressWarnings("unchecked")
    @NotNull
    static <K, E> InheritanceAwareMap<K, E> empty() {
        // One shared EMPTY instance serves every pair of type parameters, so the cast is
        // unchecked.
        return (InheritanceAwareMap<K, E>) InheritanceAwareMapImpl.EMPTY;
    }

    static <K, E> @NotNull Builder<K, E> builder() {
        return new InheritanceAwareMapImpl.BuilderImpl<>();
    }

    static <K, E> @NotNull Builder<K, E> builder(final InheritanceAwareMap<? extends K, ? extends E> existing) {
        // The new builder starts with the given map's entries through putAll, and later puts or
        // removes apply on top of them.
        return new InheritanceAwareMapImpl.BuilderImpl<K, E>().putAll(existing);
    }

    boolean containsKey(@NotNull Class<? extends C> key);

    @Nullable
    V get(@NotNull Class<? extends C> key);

    @CheckReturnValue
    @NotNull
    InheritanceAwareMap<C, V> with(@NotNull Class<? extends C> key, @NotNull V value);

    @CheckReturnValue
    @NotNull
    InheritanceAwareMap<C, V> without(@NotNull Class<? extends C> key);

    interface Builder<C, V> extends AbstractBuilder<InheritanceAwareMap<C, V>> {
        @NotNull
        Builder<C, V> strict(final boolean strict);

        @NotNull
        Builder<C, V> put(@NotNull Class<? extends C> key, @NotNull V value);

        @NotNull
        Builder<C, V> remove(@NotNull Class<? extends C> key);

        @NotNull
        Builder<C, V> putAll(final @NotNull InheritanceAwareMap<? extends C, ? extends V> map);
    }
}
