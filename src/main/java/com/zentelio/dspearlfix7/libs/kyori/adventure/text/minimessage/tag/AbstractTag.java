/*
 * Gives Examinable tags one shared toString that delegates to Internals.toString; it is final, so
 * subclasses cannot override it.
 */
package com.zentelio.dspearlfix7.libs.kyori.adventure.text.minimessage.tag;

import com.zentelio.dspearlfix7.libs.kyori.adventure.internal.Internals;
import com.zentelio.dspearlfix7.libs.kyori.examination.Examinable;

abstract class AbstractTag implements Tag, Examinable {
    @Override
    public final String toString() {
        return Internals.toString(this);
    }
}
