/*
 * Three plain constants with no fields or methods.
 */
package com.galsavex.wc.procedure.context.common;

/**
 * Действие над записью, по которому срабатывает триггер.
 */
public enum TriggerAction {
    INSERT,
    UPDATE,
    DELETE
}
