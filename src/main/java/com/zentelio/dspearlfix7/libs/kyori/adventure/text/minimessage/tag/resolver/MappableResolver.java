package com.zentelio.dspearlfix7.libs.kyori.adventure.text.minimessage.tag.resolver;

import com.zentelio.dspearlfix7.libs.kyori.adventure.text.minimessage.tag.Tag;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A resolver that can create a map of them being placeholders.
 */
interface MappableResolver {
    /**
     * Add the tag names of this resolver to the map of tags.
     *
     * @param tags the map of tag names
     * @return whether any tags were added
     */
    boolean contributeToMap(final @NotNull Map<String, Tag> tags);
}
