package com.galsavex.wc.simple;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galsavex.wc.wcexception.WCException;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

/**
 * The desktop's local request channel: a request document goes to the invoker registered under
 * its root element, and every failure comes back as reply text.
 */
class GeeSimpleDispatcherTest {

    private final Map<String, GeeSimpleInvoker> invokers = new HashMap<String, GeeSimpleInvoker>();
    private final GeeSimpleDispatcher dispatcher = new GeeSimpleDispatcher() {
        @Override
        protected Map<String, GeeSimpleInvoker> getInvokers() {
            return invokers;
        }
    };

    @Test
    void requestGoesWholeToTheInvokerOfItsRootElement() throws Exception {
        invokers.put("SHOW_OBJECT", request -> "shown:" + request.length());
        invokers.put("OTHER", request -> "other");
        String request = "<SHOW_OBJECT bank=\"1\"><ID>5</ID></SHOW_OBJECT>";
        assertEquals("shown:" + request.length(), dispatcher.invoke(request));
    }

    @Test
    void unknownRootAndBrokenRequestAreAnswered() throws Exception {
        assertEquals("Can't find invoker for method NOPE", dispatcher.invoke("<NOPE/>"));
        assertEquals("Can't find first element in XML", dispatcher.invoke(""));
        assertEquals("Can't find first element in XML", dispatcher.invoke("not xml"));
    }

    @Test
    void invokerFaultBecomesReplyTextWithTheParserMessageFirst() throws Exception {
        invokers.put("BAD", request -> {
            throw new WCException(5400, new SAXException("line 1: broken"));
        });
        invokers.put("FAIL", request -> {
            throw new WCException(5400, "detail");
        });
        assertEquals("line 1: broken", dispatcher.invoke("<BAD/>"));
        assertEquals(new WCException(5400, "detail").getMessage(), dispatcher.invoke("<FAIL/>"));
    }
}
