/*
 * Runs a named procedure through the procedure context: the context runs the script command of
 * that name in its interpreter and binds itself there as ctx. It also checks the error codes for
 * an unknown command and for data the context was not given.
 */
package com.galsavex.wc.procedure.context;

import com.galsavex.wc.procedure.ProcedureErrors;
import com.galsavex.wc.procedure.ProcedureException;

import org.junit.jupiter.api.Test;

import bsh.Interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * A named procedure runs as the script command of that name, with ctx bound to the context.
 */
class ProcedureContextImplTest {

    @Test
    void invokeRunsTheScriptCommandWithItsArguments() throws Exception {
        ProcedureContextImpl ctx = new ProcedureContextImpl(null, null, "addOne", null, null);
        Interpreter interpreter = new Interpreter();
        // Setting the interpreter is what binds ctx inside it, as the assertSame below shows;
        // invoke needs it set first.
        ctx.setInterpreter(interpreter);
        interpreter.eval("addOne(n) { return n + 1; }");

        // invoke passes the array items as the command's arguments and returns the command's
        // result: 2 + 1 gives 3.
        assertEquals(3, ctx.invoke("addOne", new Object[]{2}));
        assertSame(ctx, interpreter.get("ctx"));
    }

    @Test
    void unknownProcedureAndMissingDataAreReported() throws Exception {
        ProcedureContextImpl ctx = new ProcedureContextImpl(null, null, "none", null, null);
        ctx.setInterpreter(new Interpreter());

        // No command of this name is defined in the interpreter, so invoke reports
        // COMMAND_NOT_FOUND.
        ProcedureException notFound = assertThrows(ProcedureException.class,
                () -> ctx.invoke("noSuchProcedure", new Object[0]));
        assertEquals(ProcedureErrors.COMMAND_NOT_FOUND, notFound.getErrorCode());
        // The context was built without a data context, so asking for the fact description id
        // reports UNSUPPORT_CONTEXT_FIELD.
        ProcedureException noData = assertThrows(ProcedureException.class, ctx::getFactDscrId);
        assertEquals(ProcedureErrors.UNSUPPORT_CONTEXT_FIELD, noData.getErrorCode());
    }
}
