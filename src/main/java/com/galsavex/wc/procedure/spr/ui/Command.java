/*
 * Lists the actions an AdditionData object can carry as its command.
 */
package com.galsavex.wc.procedure.spr.ui;

public enum Command {
    HIDE,
    SAVE,
    SAVE_NEXT,
    OPEN,
    ERROR,
    NEXT,
    NEXT_CLEAR,
    CLOSE
}
