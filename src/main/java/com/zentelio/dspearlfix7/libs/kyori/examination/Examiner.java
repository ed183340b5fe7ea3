package com.zentelio.dspearlfix7.libs.kyori.examination;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type which may be used to examine {@link ExaminableProperty properties}.
 *
 * @param <R> the representation type
 */
public interface Examiner<R> {
    /**
     * Examines an examinable object.
     *
     * @param examinable the examinable
     * @return the representation
     */
    @NotNull
    default R examine(final @NotNull Examinable examinable) {
        // An examinable is split into its name and its property stream, so implementations only
        // need the two-argument form for objects. The object, string and array overloads accept
        // null, so an implementation must render a null value. A bare null literal is ambiguous
        // among these overloads, so it must be cast to choose one.
        return this.examine(examinable.examinableName(), examinable.examinableProperties());
    }

    /**
     * Examines a map as properties.
     *
     * @param name the name
     * @param properties the properties
     * @return the representation
     */
    @NotNull
    R examine(final @NotNull String name, final @NotNull Stream<? extends ExaminableProperty> properties);

    /**
     * Examines a value.
     *
     * @param value the value
     * @return the representation
     */
    @NotNull
    R examine(final @Nullable Object value);

    /**
     * Examines a boolean.
     *
     * @param value the boolean
     * @return the representation
     */
    @NotNull
    R examine(final boolean value);

    /**
     * Examines a boolean array.
     *
     * @param values the boolean array
     * @return the representation
     */
    @NotNull
    R examine(final boolean @Nullable [] values);

    /**
     * Examines a byte.
     *
     * @param value the byte
     * @return the representation
     */
    @NotNull
    R examine(final byte value);

    /**
     * Examines a byte array.
     *
     * @param values the byte array
     * @return the representation
     */
    @NotNull
    R examine(final byte @Nullable [] values);

    /**
     * Examines a character.
     *
     * @param value the character
     * @return the representation
     */
    @NotNull
    R examine(final char value);

    /**
     * Examines a character array.
     *
     * @param values the character array
     * @return the representation
     */
    @NotNull
    R examine(final char @Nullable [] values);

    /**
     * Examines a double.
     *
     * @param value the double
     * @return the representation
     */
    @NotNull
    R examine(final double value);

    /**
     * Examines a double array.
     *
     * @param values the double array
     * @return the representation
     */
    @NotNull
    R examine(final double @Nullable [] values);

    /**
     * Examines a float.
     *
     * @param value the float
     * @return the representation
     */
    @NotNull
    R examine(final float value);

    /**
     * Examines a float array.
     *
     * @param values the float array
     * @return the representation
     */
    @NotNull
    R examine(final float @Nullable [] values);

    /**
     * Examines an integer.
     *
     * @param value the integer
     * @return the representation
     */
    @NotNull
    R examine(final int value);

    /**
     * Examines an integer array.
     *
     * @param values the integer array
     * @return the representation
     */
    @NotNull
    R examine(final int @Nullable [] values);

    /**
     * Examines a long.
     *
     * @param value the long
     * @return the representation
     */
    @NotNull
    R examine(final long value);

    /**
     * Examines a long array.
     *
     * @param values the long array
     * @return the representation
     */
    @NotNull
    R examine(final long @Nullable [] values);

    /**
     * Examines a short.
     *
     * @param value the short
     * @return the representation
     */
    @NotNull
    R examine(final short value);

    /**
     * Examines a short array.
     *
     * @param values the short array
     * @return the representation
     */
    @NotNull
    R examine(final short @Nullable [] values);

    /**
     * Examines a string.
     *
     * @param value the string
     * @return the representation
     */
    @NotNull
    R examine(final @Nullable String value);
}
