/*
 * Sends nothing and asks nothing: every warning from check is run in order, and fix then shows the
 * count.
 */
package com.galsavex.wc.procedure.rt;

import com.galsavex.wc.procedure.context.ProcedureContext;

import java.util.List;

/**
 * Bank menu, "Correct structures": removes every difference between the metamodel and the bank's
 * database.
 */
public class BankStructCorrect extends BankStructProcedure {
    protected void run(ProcedureContext ctx, List<Warning> warnings) throws Exception {
        fix(ctx, warnings);
    }
}
