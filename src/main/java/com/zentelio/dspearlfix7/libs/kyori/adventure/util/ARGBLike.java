package com.zentelio.dspearlfix7.libs.kyori.adventure.util;

import org.jetbrains.annotations.Range;

/**
 * Something that may store an argb color value.
 */
public interface ARGBLike extends RGBLike {
    /**
     * Alpha value.
     *
     * @return alpha value, from 0-255
     */
    @Range(from = 0, to = 255) int alpha();
}
