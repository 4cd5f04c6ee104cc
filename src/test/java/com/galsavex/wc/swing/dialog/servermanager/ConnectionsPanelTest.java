/*
 * Builds a ConnectionsPanel on a reflective proxy of ServerManagerInterface that records the name
 * of every method called and serves one data source with an empty connection list. It then clicks
 * the log button, found by its text, and checks that getConnectionLog was never requested. The
 * error dialog turns any error the panel reports into a test failure. The button helper walks the
 * Swing component tree depth first.
 */
package com.galsavex.wc.swing.dialog.servermanager;

import com.galsavex.wc.kernel.servermanager.ServerManagerInterface;
import com.galsavex.wc.managemodel.ConnectionsInfo;
import com.galsavex.wc.util.ErrorDialog;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The server manager's connections panel on a data source without active connections.
 */
class ConnectionsPanelTest {

    @Test
    void theLogButtonDoesNothingForADataSourceWithoutConnections() {
        final List<String> calls = new ArrayList<String>();
        // Each call is recorded before it is answered. getConnectionsInfoList gets the single data
        // source with no connections, methods returning boolean get true, and every other call
        // gets null.
        ServerManagerInterface server = (ServerManagerInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ServerManagerInterface.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (method.getName().equals("getConnectionsInfoList"))
                        return Collections.singletonList(
                                new ConnectionsInfo("jdbc:postgresql://localhost/gee", new ArrayList<ConnectionsInfo.ConnectionInfo>()));
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        // Both overloads throw, so an error the panel would show to the user fails the test
        // instead of being lost.
        ErrorDialog ed = new ErrorDialog() {
            public void showError(Throwable ex) {
                throw new AssertionError(ex);
            }

            public void showError(Throwable ex, String message) {
                throw new AssertionError(ex);
            }
        };
        ConnectionsPanel panel = new ConnectionsPanel(server, ed);
        // button gives null when no button has exactly this text, so a renamed button ends in a
        // NullPointerException here rather than a failed assertion.
        button(panel, "Лог вызовов").doClick();
        assertFalse(calls.contains("getConnectionLog"));
    }

    /**
     * Depth-first search over the child components: a matching button is returned at once,
     * otherwise each container is searched recursively and the first hit wins; null means none was
     * found.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton button = button((Container) child, text);
                if (button != null)
                    return button;
            }
        }
        return null;
    }
}
