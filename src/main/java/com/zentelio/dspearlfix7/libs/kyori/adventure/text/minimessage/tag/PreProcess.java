package com.zentelio.dspearlfix7.libs.kyori.adventure.text.minimessage.tag;

import org.jetbrains.annotations.NotNull;

/**
 * A tag with a string value that must be used before processing tags.
 */
public interface PreProcess extends Tag {
    /**
     * Gets the string value of the tag.
     *
     * @return the tag's value
     */
    @NotNull String value();
}
