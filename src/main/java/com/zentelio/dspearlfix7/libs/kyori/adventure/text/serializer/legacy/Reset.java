package com.zentelio.dspearlfix7.libs.kyori.adventure.text.serializer.legacy;

import com.zentelio.dspearlfix7.libs.kyori.adventure.text.format.TextFormat;

/**
 * Placeholder format to translate from legacy reset.
 */
public enum Reset implements TextFormat {
    /**
     * The one constant gives a single shared instance, compared by identity.
     */
    INSTANCE
}
