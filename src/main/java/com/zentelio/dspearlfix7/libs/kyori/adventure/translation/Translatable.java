package com.zentelio.dspearlfix7.libs.kyori.adventure.translation;

import org.jetbrains.annotations.NotNull;

/**
 * For objects that are rendered through a language key.
 */
public interface Translatable {
    /**
     * Gets this object's language key.
     *
     * @return this object's language key
     */
    @NotNull
    String translationKey();
}
