package com.zentelio.dspearlfix7.libs.kyori.adventure.text.minimessage.tag.resolver;

import com.zentelio.dspearlfix7.libs.kyori.adventure.text.minimessage.tag.Tag;

import java.util.function.Supplier;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ArgumentQueue is provided to {@link TagResolver}s,
 * containing {@link Tag.Argument}s which have been provided to a dynamic tag as arguments.
 * <p>
 * Access to arguments requires mutation of the queue, see {@link #pop()}
 */
@ApiStatus.NonExtendable
public interface ArgumentQueue {
    /**
     * Gets the next argument in the queue.
     *
     * @return the argument
     */
    Tag.@NotNull Argument pop();

    /**
     * Gets the next argument in the queue.
     *
     * @param fallback the fallback value, used if no argument is found
     * @return the argument
     */
    Tag.@NotNull Argument popOr(final @NotNull String fallback);

    /**
     * Gets the next argument in the queue.
     *
     * @param fallback the fallback value supplier, used if no argument is found
     * @return the argument
     */
    Tag.@NotNull Argument popOr(final @NotNull Supplier<String> fallback);

    /**
     * Gets the next argument in the queue, without removing it.
     *
     * @return the argument, or {@code null} if no more arguments were found
     */
    Tag.@Nullable Argument peek();

    /**
     * Returns whether there are more arguments in this queue.
     *
     * @return {@code true} if there are further arguments
     */
    boolean hasNext();

    /**
     * Resets the state of this queue,
     * so that it can be reused.
     */
    void reset();
}
