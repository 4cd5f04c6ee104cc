/*
 * Runs the verifier dialog's private change(int) for removals on the event thread, with the
 * per-node change replaced by completeChangeStep. For each node removal in the tree model and each
 * text change of the removed-count label, it records whether it ran on the event thread. A latch
 * released by the label lets the test wait for the fix thread before it checks the tree, the label
 * and the recorded threads.
 */
package com.galsavex.wc.constructor2.verifier;

import com.galsavex.wc.metamodel.valueobject.BankValue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class VerifierResultDialogTest {

    /**
     * A fix runs on its own thread, but the tree loses the fixed node and the counts and buttons
     * are updated on the event thread. Needs a display.
     */
    @Test
    void aFixChangesTheTreeAndLabelsOnTheEventThread() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        final List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
        final CountDownLatch done = new CountDownLatch(1);
        // No specific GUI is built, and each node change goes straight to completeChangeStep with
        // the node, its count and its type.
        final VerifierResultDialog dialog = new VerifierResultDialog((Frame) null) {
            @Override
            protected void createSpecificGui(JPanel p) {
            }

            @Override
            protected int change(DefaultMutableTreeNode node, int type, int bankId, int count) {
                return completeChangeStep(node, count, type);
            }
        };
        BankValue bank = new BankValue();
        bank.setMetaObjectFieldValue(0, 1);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        DefaultMutableTreeNode bankNode = new DefaultMutableTreeNode(new VerifierTreeObject(
                VerifierTreeObject.CHANGE_TYPE_NONE, VerifierTreeObject.OBJECT_TYPE_BANK, bank));
        root.add(bankNode);
        // Two CRS nodes marked for removal sit under one bank node; removed is set to 2 below to
        // match them.
        for (int i = 0; i < 2; i++) {
            bankNode.add(new DefaultMutableTreeNode(new VerifierTreeObject(
                    VerifierTreeObject.CHANGE_TYPE_REMOVE, VerifierTreeObject.OBJECT_TYPE_CRS, "crs" + i)));
        }
        DefaultTreeModel model = new DefaultTreeModel(root);
        model.addTreeModelListener(new TreeModelListener() {
            public void treeNodesRemoved(TreeModelEvent e) {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
            }

            public void treeNodesChanged(TreeModelEvent e) {
            }

            public void treeNodesInserted(TreeModelEvent e) {
            }

            public void treeStructureChanged(TreeModelEvent e) {
            }
        });
        dialog.changesTree.setModel(model);
        dialog.removed = 2;
        Field label = VerifierResultDialog.class.getDeclaredField("remLabel");
        label.setAccessible(true);
        final JLabel remLabel = (JLabel) label.get(dialog);
        // The latch is released at the label's first text change; by then the test expects both
        // node removals to have been recorded as well.
        remLabel.addPropertyChangeListener("text", e -> {
            onEventThread.add(SwingUtilities.isEventDispatchThread());
            done.countDown();
        });
        // change(int) is private, so reflection calls it, inside invokeAndWait so that it runs on
        // the event thread as the button's handler would.
        final Method change = VerifierResultDialog.class.getDeclaredMethod("change", int.class);
        change.setAccessible(true);
        try {
            // what the "fix" button for the removed ones does
            SwingUtilities.invokeAndWait(() -> {
                try {
                    change.invoke(dialog, VerifierTreeObject.CHANGE_TYPE_REMOVE);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            });
            // Waits at most ten seconds for the fix thread. The three entries are the two node
            // removals and the one label change, all expected on the event thread.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals(0, bankNode.getChildCount());
            assertEquals("0", remLabel.getText());
            assertEquals(List.of(true, true, true), onEventThread);
        } finally {
            // Both dialogs are disposed on the event thread, even when an assertion has failed.
            SwingUtilities.invokeAndWait(() -> {
                dialog.progressDialog.dispose();
                dialog.dispose();
            });
        }
    }
}
