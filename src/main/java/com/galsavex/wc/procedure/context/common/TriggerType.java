/*
 * Two plain constants with no fields or methods.
 */
package com.galsavex.wc.procedure.context.common;

/**
 * Момент срабатывания триггера: до или после изменения записи.
 */
public enum TriggerType {
    BEFORE,
    AFTER
}
