package com.galsavex.wc.procedure.rt;

import com.galsavex.wc.procedure.context.ProcedureContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Bank menu, "Create structures": creates the bank's tables that its database lacks, with their
 * primary keys, key sequences and indexes; tables that exist are left as they are.
 */
public class BankStructCreate extends BankStructProcedure {
    protected void run(ProcedureContext ctx, List<Warning> warnings) throws Exception {
        List<Warning> missing = new ArrayList<Warning>();
        for (Warning w : warnings) {
            if (w.tableMissing) {
                missing.add(w);
            }
        }
        fix(ctx, missing);
    }
}
