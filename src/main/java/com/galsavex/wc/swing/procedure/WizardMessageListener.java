/*
 * Shows each step of a server-driven wizard and sends the user's answers back over JMS. Each
 * WIZARD_PARAMETERS message carries a WizardMessage, whose parameters become a panel inside one
 * WizardViewer; the viewer is created lazily and reused. Panels are cached by the message uid, so
 * a page that is shown again reuses its components and the values already entered. The inner
 * WizardListener handles the dialog buttons: next and finish validate the current panel and send a
 * WIZARD_PARAMETERS_ANSWER, prev sends an empty answer, and cancel sends CANCEL. The listener
 * shares params and catchPanels with the outer class and acts on whichever panel and messager
 * onMessage handed it last.
 */
package com.galsavex.wc.swing.procedure;

import com.galsavex.wc.jms.AbstractClientMessageListener;
import com.galsavex.wc.jms.ClientMessageListener;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.procedure.wizard.common.WizardAnswer;
import com.galsavex.wc.procedure.wizard.common.WizardMessage;
import com.galsavex.wc.swing.dialog.wizardnew.WizardDialogListener;
import com.galsavex.wc.swing.dialog.wizardnew.WizardViewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

/**
 * Ждёт сообщений мастера (TYPE_PARAM = WIZARD_PARAMETERS) и открывает панель.<p>
 *
 */
public class WizardMessageListener extends AbstractClientMessageListener {
    /**
     * Created on the first wizard message and reused after that, so the owner window and wizard
     * name come from that first message only.
     */
    private WizardViewer wizard;
    private SessionInstanceInterface si;
    private WizardListener wizardListener;
    /**
     * Maps a page uid to {scroll pane, bordered layout panel, parameter panel}, in that order;
     * onMessage reads them back by array position.
     */
    private Map<String, Component[]> catchPanels;//Для хранения лэйаутов

    /**
     * Parameters of the page shown last; WizardListener.next passes them to postAdaptation, so
     * they belong to the panel being answered.
     */
    private List<ProcParameter> params;

    public WizardMessageListener(SessionInstanceInterface si) {
        catchPanels = new HashMap<String, Component[]>();
        this.si = si;
    }

    public WizardMessageListener(ClientMessageListener next, SessionInstanceInterface si) {
        super(next);
        catchPanels = new HashMap<String, Component[]>();
        this.si = si;
    }

    /**
     * Only messages with TYPE_PARAM WIZARD_PARAMETERS are handled here; any other goes to the next
     * listener in the chain, or is dropped if there is none. The cast to ObjectMessage comes before that
     * check, so every message reaching this listener must be an ObjectMessage.
     */
    @Override
    public void onMessage(Message jmessage, final MessagesInterface messager, final WindowContext ctx) {
        try {
            ObjectMessage message = (ObjectMessage) jmessage;
            if (message.getIntProperty("TYPE_PARAM") != MessageConsts.WIZARD_PARAMETERS) {
                ClientMessageListener next = getNext();
                if (next != null) {
                    next.onMessage(jmessage, messager, ctx);
                }

                return;
            }
            final WizardMessage wm = (WizardMessage) message.getObject();

            JScrollPane scroll;
            final InputUserParametersDialog.UserParameterPanel gp;
            JComponent lay;
            // The WizardListener built here keeps this first message's ctx, so its later error
            // reporting goes through that context.
            if (wizard == null) {
                Window owner = ctx.getOwner();
                // A Dialog owner gets a dialog-owned viewer; any other owner is cast to Frame.
                if (owner instanceof Dialog) {
                    wizard = new WizardViewer((Dialog) owner, wm.getWizardName());
                } else {
                    wizard = new WizardViewer((Frame) owner, wm.getWizardName());
                }
                wizardListener = new WizardListener(ctx, wizard);
                wizard.setWizardListener(wizardListener);
            }

            params = wm.getParams();
            String uid = wm.getUid(); //ключ кэша панелей
            // On a cache hit the same three components come back, so a page resent by the server,
            // for example after prev, still shows what the user typed.
            Component[] val = catchPanels.get(uid);
            if (val != null) {
                scroll = (JScrollPane) val[0];
                lay = (JComponent) val[1];
                gp = (InputUserParametersDialog.UserParameterPanel) val[2];
            } else {
                gp = new InputUserParametersDialog.UserParameterPanel(params, si);

                lay = new JPanel(new BorderLayout(5,5));
                lay.add(gp, BorderLayout.CENTER);

                scroll = new JScrollPane(lay);
                scroll.setBorder(null);
                catchPanels.put(uid, new Component[]{scroll, lay, gp});
            }

            // Taken from the listener's counter: after two successful next() calls the title reads
            // "Шаг 3", followed by ": " and the page name when there is one.
            String stepName = "Шаг " + wizardListener.getStep();
            String name = wm.getName();
            if (name != null) {
                stepName += ": " + name;
            }
            // The border is rebuilt on every message because a cached panel may now be shown under
            // a different step number.
            lay.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
                    stepName));

            // Both must be set before the page is shown, because the button handlers read the
            // panel and messager that were passed in last.
            wizardListener.setPanel(gp);
            wizardListener.setMessager(messager);
            wizard.setPanel(scroll, wm.isFirstPage(), wm.isLastPage());
            // Position and size are set only when the dialog is not yet showing, so later pages
            // swap content without moving the window.
            if (!wizard.isVisible()) {
                wizard.setLocationRelativeTo(ctx.getOwner());
                wizard.pack();
                wizard.setVisible(true);
            }
        } catch (JMSException e) {
            // JMS errors while reading the property or payload go to the context's error display
            // instead of propagating.
            ctx.getErrors().showError(e);
        }
    }

    /**
     * Button handler for the wizard dialog; it owns the step counter and builds every reply
     * message with TYPE_CONSUMER "ASK".
     */
    public class WizardListener implements WizardDialogListener {

        private WindowContext ctx;
        private MessagesInterface messager;
        private InputUserParametersDialog.UserParameterPanel panel;
        private WizardViewer wizard;
        /**
         * Starts at 1. A successful next raises it, a successful prev lowers it, and finish or
         * cancel reset it to 1.
         */
        private int step = 1;

        public WizardListener(WindowContext ctx, WizardViewer wizard) {
            this.ctx = ctx;
            this.wizard = wizard;
            step = 1;
        }

        public void setPanel(InputUserParametersDialog.UserParameterPanel panel) {
            this.panel = panel;
        }

        public void setMessager(MessagesInterface messager) {
            this.messager = messager;
        }

        public void init() {
        }

        private ResourceBundle getResource() {
            return ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources",
                    panel.getLocale());
        }

        /**
         * Returns false, leaving step unchanged, when validation fails (the panel's error is shown
         * in a dialog titled from iupd.title) or when sending fails.
         */
        public boolean next() {
            if (panel.testCorrect()) {
                //Ок - отсылаем сообщение.
                Map res = panel.getRes();
                // Values are adapted against the outer params field, that is, the parameters of
                // the most recent wizard message.
                Map map = ctx.postAdaptation(res, params);
                WizardAnswer answer = new WizardAnswer(map);
                try {
                    ObjectMessage mess = messager.createObjectMessage(answer);
                    mess.setStringProperty("TYPE_CONSUMER", "ASK");
                    mess.setIntProperty("TYPE_PARAM", MessageConsts.WIZARD_PARAMETERS_ANSWER);
                    messager.sendMessage(mess);
                } catch (JMSException je) {
                    ctx.getErrors().showError(je);
                    return false;
                }
            } else {
                //Не ок - показываем ошибку
                String str = panel.getErrorMessage();
                String title = getResource().getString("iupd.title");
                JOptionPane.showMessageDialog(panel, panel.getErrorMessage(), title, JOptionPane.ERROR_MESSAGE);
                return false;
            }

            step++;
            return true;
        }

        /**
         * An answer with no values asks the server to go back; the counter drops only after the
         * send succeeds.
         */
        public boolean prev() {
            //Отсылаем пустой ответ
            WizardAnswer answer = new WizardAnswer();
            try {
                ObjectMessage mess = messager.createObjectMessage(answer);
                mess.setStringProperty("TYPE_CONSUMER", "ASK");
                mess.setIntProperty("TYPE_PARAM", MessageConsts.WIZARD_PARAMETERS_ANSWER);
                messager.sendMessage(mess);
            } catch (JMSException je) {
                ctx.getErrors().showError(je);
                return false;
            }
            step--;
            return true;
        }

        /**
         * Reuses next, so on a validation or send failure the wizard stays open with its panels.
         * On success the cache is cleared, so the next run of the wizard builds new panels.
         */
        public void finish() {
            if (!next()) {
                return;
            }
            step = 1;
            wizard.setVisible(false);
            catchPanels.clear();
        }

        /**
         * The dialog is hidden before sending, so it stays hidden even if the CANCEL message
         * fails; unlike finish, the panel cache is kept.
         */
        public void cancel() {
            wizard.setVisible(false);
            try {
                ObjectMessage mess = messager.createObjectMessage(null);
                mess.setStringProperty("TYPE_CONSUMER", "ASK");
                mess.setIntProperty("TYPE_PARAM", MessageConsts.CANCEL);
                messager.sendMessage(mess);
            } catch (JMSException je) {
                ctx.getErrors().showError(je);
            }
            step = 1;
        }

        public int getStep() {
            return step;
        }
    }
}
