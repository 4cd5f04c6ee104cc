/*
 * Only reports and runs no SQL: it sends every warning text, then shows how many there were, e.g.
 * "Найдено несоответствий: 3" for three warnings.
 */
package com.galsavex.wc.procedure.rt;

import com.galsavex.wc.procedure.context.ProcedureContext;

import java.util.List;

/**
 * Bank menu, "Check structures": tells each difference between the metamodel and the bank's
 * database.
 */
public class BankStructCheck extends BankStructProcedure {
    protected void run(ProcedureContext ctx, List<Warning> warnings) throws Exception {
        send(ctx, warnings);
        ctx.getMessages().showMessage("Найдено несоответствий: " + warnings.size());
    }
}
