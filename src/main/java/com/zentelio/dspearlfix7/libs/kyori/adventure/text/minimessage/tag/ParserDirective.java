package com.zentelio.dspearlfix7.libs.kyori.adventure.text.minimessage.tag;

import org.jetbrains.annotations.ApiStatus;

/**
 * A tag that instructs the mini message parser how to proceed.
 */
@ApiStatus.NonExtendable
public interface ParserDirective extends Tag {
    /**
     * Drops the parse context, and adds this into the current position.
     * Preserves all tags until this point, and will ensure children of
     * following siblings of this tag will not inherit following siblings
     * to this tag.
     */
    Tag RESET = new ParserDirective() {
        // RESET is a stateless anonymous singleton, so it is compared by identity; this name is
        // only for display.
        @Override
        public String toString() {
            return "ParserDirective.RESET";
        }
    };
}
