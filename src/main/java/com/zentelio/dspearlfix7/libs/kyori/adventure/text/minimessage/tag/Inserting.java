package com.zentelio.dspearlfix7.libs.kyori.adventure.text.minimessage.tag;

import com.zentelio.dspearlfix7.libs.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;

/**
 * A tag that inserts content.
 */
public interface Inserting extends Tag {
    /**
     * Gets the value to insert.
     *
     * @return the value to insert
     */
    @NotNull Component value();

    /**
     * Returns {@code true} if this tag wishes to allow children below it in the tag tree.
     *
     * @return {@code true} if this tag allows children
     */
    default boolean allowsChildren() {
        // By default a tag may have children; override to return false for a tag that must stand
        // alone.
        return true;
    }
}
