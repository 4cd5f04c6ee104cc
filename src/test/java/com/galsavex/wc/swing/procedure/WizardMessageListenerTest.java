/*
 * Sends one wizard page to WizardMessageListener as an ActiveMQ object message, then calls
 * pressNext while the page's only field is empty and its mask requires digits. It checks that the
 * wizard stays open and that nothing is sent back. A MessagesInterface that only appends to a list
 * captures outgoing messages. All Swing work runs on the event dispatch thread through
 * invokeAndWait, and the test is skipped on a headless machine because it opens real windows.
 */
package com.galsavex.wc.swing.procedure;

import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.jms.parameters.SingleParameter;
import com.galsavex.wc.procedure.wizard.common.WizardMessage;
import com.galsavex.wc.swing.dialog.wizardnew.WizardViewer;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.activemq.command.ActiveMQObjectMessage;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A procedure's wizard on the client: the server sends the last page, the user presses Finish.
 */
class WizardMessageListenerTest {

    @Test
    void finishWithAValueOutsideTheMaskKeepsThePageAndSendsNothing() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        final List<Message> sent = new ArrayList<Message>();
        final MessagesInterface messager = new MessagesInterface() {
            public ObjectMessage createObjectMessage(Serializable serializable) {
                return new ActiveMQObjectMessage();
            }

            public ObjectMessage createObjectMessage() {
                return new ActiveMQObjectMessage();
            }

            public void sendMessage(Message message) {
                sent.add(message);
            }
        };
        final ObjectMessage page = new ActiveMQObjectMessage();
        page.setIntProperty("TYPE_PARAM", 25);
        // The mask \d+ needs at least one digit, so an empty field can never pass it.
        ProcParameter number = new SingleParameter("n", "Номер", 1, "\\d+", null);
        page.setObject(new WizardMessage(Collections.singletonList(number), true, true, "page1", "Мастер"));
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Created and fed on the event dispatch thread, so the wizard it opens is built on
                // the thread Swing requires.
                WizardMessageListener listener = new WizardMessageListener(null);
                listener.onMessage(page, messager, new WindowContext(null, null));
                // The wizard is a private field of the listener and is read by reflection so the
                // test can drive it directly.
                Field f = WizardMessageListener.class.getDeclaredField("wizard");
                f.setAccessible(true);
                WizardViewer wizard = (WizardViewer) f.get(listener);
                // closes the error message that the empty text brings up
                Timer closer = new Timer(200, e -> {
                    for (Window w : Window.getWindows()) {
                        // Every 200 ms each visible dialog other than the wizard is disposed, and
                        // the error message is among them.
                        if (w instanceof JDialog && w != wizard && w.isVisible()) {
                            w.dispose();
                        }
                    }
                });
                // Started before pressNext because a modal error message would block pressNext
                // until it is closed. The timer still fires because Swing keeps dispatching events
                // in a nested loop while a modal dialog is shown.
                closer.start();
                wizard.pressNext();
                closer.stop();
                // The page is still shown and no message went out, so the invalid input stopped
                // the wizard before it replied to the server.
                assertTrue(wizard.isVisible());
                assertTrue(sent.isEmpty());
                wizard.dispose();
            } catch (Exception e) {
                // Checked exceptions are rethrown unchecked; invokeAndWait reports them wrapped in
                // an InvocationTargetException, which fails the test.
                throw new RuntimeException(e);
            }
        });
    }
}
