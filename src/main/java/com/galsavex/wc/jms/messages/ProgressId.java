/*
 * Identifies a progress, built on IntObjectId from either an int or a string. The constructors are
 * protected, so only this package and subclasses create ids.
 */
package com.galsavex.wc.jms.messages;

import com.galsavex.wc.util.id.IntObjectId;

/**
 * Класс-обертка для идентификатора Progress'а
 */
public class ProgressId extends IntObjectId {
    protected ProgressId(int intValue) {
        super(intValue);
    }

    protected ProgressId(String stringValue) {
        super(stringValue);
    }
}
