/*
 * Checks how a client dialog context reaches the server through a session proxy. Every call on the
 * proxy returns null except the ones a test listens for. One test records the order in which the
 * semantic-graph arguments reach the session. The other shows that the context builds its
 * metamodel manager from the bank's meta source and never asks the session for its own manager.
 */
package com.galsavex.wc.procedure.context.common;

import com.galsavex.wc.jms.messages.ProgressControllerStopgap;
import com.galsavex.wc.kernel.meta.MetaSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * A dialog asks for the semantic graph of a fact description in its bank; the session takes the
 * fact description and the bank in that order, as the fact source hands them on, and hands them to
 * the SemGraph bean's create in its own order.
 */
class ClientDialogContextTest {

    @Test
    void semGraphIsAskedWithFactDescriptionThenBank() throws Exception {
        List<Object> asked = new ArrayList<>();
        // The handler answers every session method with null and records only the arguments of
        // getSemGraphRemote.
        SessionInstanceInterface si = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SessionInstanceInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getSemGraphRemote")) {
                        asked.addAll(Arrays.asList(args));
                    }
                    return null;
                });
        // The data context's second and third numbers are the bank id and the fact description id,
        // 5 and 30, as the recorded call shows.
        ClientDialogContext ctx = new ClientDialogContext(si, new DataContextSemantic(1, 5, 30, null, null, null),
                ProgressControllerStopgap.STOPGAP);

        // Asked with fact description 30 and bank 5, the session must receive them in that same
        // order.
        ctx.getSemGraph(30, ctx.getBankId());
        assertEquals(Arrays.<Object>asList(30, 5), asked);
    }

    /** The session's own manager lives on the server and cannot travel; the client makes one. */
    @Test
    void theMetamodelIsReadOnTheClientThroughTheBanksMetaSource() throws Exception {
        List<Object> asked = new ArrayList<>();
        // Every call on this meta source returns null; the test only needs an object that the
        // context can be given.
        MetaSourceInterface source = (MetaSourceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MetaSourceInterface.class}, (proxy, method, args) -> null);
        SessionInstanceInterface si = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SessionInstanceInterface.class}, (proxy, method, args) -> {
                    // Throwing here makes the test fail if the context ever takes the server's
                    // manager instead of building its own.
                    if (method.getName().equals("getMetaModelManager")) {
                        throw new IllegalStateException("the server's manager is not serializable");
                    }
                    if (method.getName().equals("getMetaSourceRemote")) {
                        // Records the bank id that the meta source is requested for.
                        asked.add(args[0]);
                        return source;
                    }
                    return null;
                });
        ClientDialogContext ctx = new ClientDialogContext(si, new DataContextSemantic(1, 5, 30, null, null, null),
                ProgressControllerStopgap.STOPGAP);

        assertNotNull(ctx.getMmm());
        // The meta source was requested exactly once, for bank 5 from the data context.
        assertEquals(Arrays.<Object>asList(5), asked);
    }
}
