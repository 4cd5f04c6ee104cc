/*
 * Sends every warning first so the client can list them, then fixes only those returned by
 * askChosen. With no warnings, nothing is asked and fix reports zero.
 */
package com.galsavex.wc.procedure.rt;

import com.galsavex.wc.procedure.context.ProcedureContext;

import java.util.List;

/**
 * Bank menu, "Check and correct structures": tells the differences, asks which of them to remove
 * and removes those; cancel stops the procedure.
 */
public class BankStructCheckCorrect extends BankStructProcedure {
    protected void run(ProcedureContext ctx, List<Warning> warnings) throws Exception {
        send(ctx, warnings);
        fix(ctx, askChosen(ctx, warnings));
    }
}
