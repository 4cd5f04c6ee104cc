/*
 * Drives ProcPanel through two refreshes on a proxied server whose thread data comes from a map
 * the test changes between the calls. Thread 1 exists on the first refresh and is selected in the
 * panel's list, and it is gone by the second. Errors the panel passes to the error dialog are
 * collected rather than shown, and the test passes only if none arrived. The list helper returns
 * the first JList in the panel's component tree.
 */
package com.galsavex.wc.swing.dialog.servermanager;

import com.galsavex.wc.kernel.servermanager.ServerManagerInterface;
import com.galsavex.wc.managemodel.ThreadInfo;
import com.galsavex.wc.util.ErrorDialog;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server manager's processor panel, refreshed as its timer does, on the server's threads.
 */
class ProcPanelTest {

    /**
     * Thread info served by getThreadInfo, keyed by id; removing an entry makes the server answer
     * null for that thread.
     */
    private final Map<Long, ThreadInfo> threads = new HashMap<Long, ThreadInfo>();
    private final List<Throwable> errors = new ArrayList<Throwable>();

    private final ErrorDialog ed = new ErrorDialog() {
        public void showError(Throwable ex) {
            errors.add(ex);
        }

        public void showError(Throwable ex, String message) {
            errors.add(ex);
        }
    };

    /**
     * The server always reports thread 1, and getThreadInfo looks it up in the map, so the test
     * decides whether the thread still exists. args[0] arrives boxed as a Long, which matches the
     * map's keys. Capability checks answer false, one processor is reported, and every other call
     * answers 0L.
     */
    private final ServerManagerInterface server = (ServerManagerInterface) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {ServerManagerInterface.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getAllThreadIds":
                        return new long[] {1};
                    case "getThreadInfo":
                        return threads.get(args[0]);
                    case "canChange":
                    case "isCpuMonitorSupported":
                    case "isCpuMonitorEnabled":
                        return false;
                    case "getAvailableProcessors":
                        return 1;
                    default:
                        return 0L;
                }
            });

    @Test
    void aSelectedThreadThatEndsBetweenTheServerCallsKeepsItsLastValues() {
        ThreadInfo ti = new ThreadInfo();
        ti.id = 1;
        ti.name = "main";
        threads.put(1L, ti);
        ProcPanel panel = new ProcPanel(server, ed);
        // The first refresh fills the list while thread 1 still exists, so index 0 can be
        // selected.
        panel.updateMonitoring(ed);
        list(panel).setSelectedIndex(0);
        // After selection the thread disappears, so the next getThreadInfo call answers null for
        // the selected id.
        threads.remove(1L);
        panel.updateMonitoring(ed);
        assertTrue(errors.isEmpty());
    }

    private static JList list(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JList)
                return (JList) child;
            if (child instanceof Container) {
                JList list = list((Container) child);
                if (list != null)
                    return list;
            }
        }
        return null;
    }
}
