/*
 * Reports throwables to the user and can show their stack traces. work first unwraps the throwable
 * with findCause, then picks a localized description and caption by exception kind: session
 * timeout, remote connection, EJB, WCException or generic. errorProcessor shows an option dialog
 * with Omit and Details buttons. Choosing Details fills this dialog's label and text area through
 * showStack and makes it visible. The showError, showWarning and showMessage methods route to work
 * or to JOptionPane message boxes owned by the same owner.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.metamodel.RuntimeMetaException;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.util.errors.ShowDialog;
import com.galsavex.wc.wcexception.CommonErrors;
import com.galsavex.wc.wcexception.WCException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExceptionDialog extends EscapeDialog implements ShowDialog {
    private JLabel messageArea;
    private JTextArea stackArea;
    
    public ExceptionDialog(Frame parent) {
        super(parent, true);
        init();
    }

    public ExceptionDialog(Dialog parent) {
        super(parent, true);
        init();
    }

    public ExceptionDialog(Window parent) {
        super(parent, true);
        init();
    }
    
    /**
     * Lays out the message label on top and the scrollable stack text in the center, with Maximize
     * and Continue buttons at the bottom right. Continue reuses the escape action, which only
     * hides the dialog.
     */
    private void init() {
        messageArea = new JLabel();
        stackArea = new JTextArea();
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(messageArea, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(stackArea), BorderLayout.CENTER);
        JPanel south = new JPanel();
        FlowLayout fl = new FlowLayout();
        south.setLayout(fl);
        fl.setAlignment(FlowLayout.TRAILING);
        ResourceBundle res = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", getLocale());
        JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
        JButton maxButt = new JButton(res.getString("exdlg.maximize"));
        panel.add(maxButt);
        JButton close = new JButton(res.getString("exdlg.continue"));
        panel.add(close);
        south.add(panel);
        maxButt.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
                        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
                        // Places the dialog at the inset top-left corner and shrinks it by the
                        // right and bottom insets. For example, on a 1920x1080 screen with a
                        // 40-pixel bottom inset, the bounds become 0, 0, 1920, 1040.
                        setBounds(insets.left, insets.top, size.width - insets.right, size.height - insets.bottom);
                        validate();
                    }
                });
        close.addActionListener(getEscapeAction());
        getContentPane().add(south, BorderLayout.SOUTH);
        // Enter triggers Maximize, not Continue.
        getRootPane().setDefaultButton(maxButt);
        setSize(600, 400);
        setLocationRelativeTo(getOwner());
    }

    @Override
    protected void escapeAction() {
        setVisible(false);
    }
    
    public void work(Throwable e) {
        work(e, null);
    }

    public void showError(Throwable e) {
        work(e);
    }

    /**
     * The message is shown as the description of the error.
     */
    public void showError(Throwable e, String message) {
        // The caller's message replaces the type-based description, and the generic error caption
        // is used.
        work(message, e);
    }

    public void showWarning(String message) {
        JOptionPane.showMessageDialog(getOwner(), message, null, JOptionPane.WARNING_MESSAGE);
    }

    public void showMessage(String message) {
        JOptionPane.showMessageDialog(getOwner(), message, null, JOptionPane.INFORMATION_MESSAGE);
    }

    public void work(Throwable e, String additionalInfo) {
        Throwable cause = findCause(e);

        ResourceBundle bundle = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", getLocale());
        // NoSuchObjectException is tested first; because it is a RemoteException, putting it after
        // the remote branch would hide the timeout message.
        if(cause instanceof NoSuchObjectException) {
            String desc = bundle.getString("exdlg.timeout.dsc");
            String capt = bundle.getString("exdlg.timeout.cap");
            errorProcessor(desc, capt, cause, additionalInfo);
        } else if(cause instanceof RemoteException || cause.getClass().getName().equals("java.net.ConnectException")
                || cause.getClass().getName().equals("javax.naming.CommunicationException")) {
            String desc = bundle.getString("exdlg.remotework.dsc");
            String capt = bundle.getString("exdlg.remotework.cap");
            errorProcessor(desc, capt, cause, additionalInfo);
        } else if(cause.getClass().getName().startsWith("javax.ejb.") || ( (cause instanceof IllegalStateException)
                && (cause.getCause() != null) && (cause.getCause().getClass().getName().startsWith("javax.ejb.")) ) ) {
            String desc = bundle.getString("exdlg.ejb.dsc");
            String capt = bundle.getString("exdlg.ejb.cap");
            errorProcessor(desc, capt, cause, additionalInfo);
        } else if(cause instanceof WCException) {
            WCException wcce = (WCException)cause;
            String desc = wcce.getAdvancedMessageStack(getLocale());
            String capt;
            // Only these two exact class names get the data caption; the text comes from the
            // exception's own localized message stack.
            if(wcce.getClass().getName().equals("com.galsavex.wc.factmodel.FactException")
               || wcce.getClass().getName().equals("com.galsavex.wc.dda.DDAException"))
                capt = bundle.getString("exdlg.data.cap");
            else
                capt = bundle.getString("exdlg.error.cap");
            errorProcessor(desc, capt, cause, additionalInfo);
        } else {
            String desc = bundle.getString("exdlg.error.dsc");
            String capt = bundle.getString("exdlg.error.cap");
            errorProcessor(desc, capt, cause, additionalInfo);
        }
    }

    public void work(String msgDescr, Throwable e) {
        work(msgDescr, e, null);
    }

    public void work(String msgDescr, Throwable e, String additionalInfo) {
        Throwable cause = findCause(e);

        ResourceBundle bundle = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", getLocale());
        errorProcessor(msgDescr, bundle.getString("exdlg.error.cap"),
                       cause, additionalInfo);
    }
    
    /**
     * Unwraps a RuntimeMetaException by one level. It then unwraps a WCException to its cause when
     * the code is REMOTE_ERROR, or when the code is ERROR_CODE_NOT_DEFINED and the cause is
     * remote, EJB or connection related, so that work classifies the underlying failure.
     */
    private Throwable findCause(Throwable e) {
        if(e instanceof RuntimeMetaException)
            e = e.getCause();
        if(e instanceof WCException) {
            WCException wcce = (WCException)e;
            if(wcce.getErrorCode() == CommonErrors.REMOTE_ERROR && wcce.getCause() != null)
                e = wcce.getCause();
            else if(wcce.getErrorCode() == CommonErrors.ERROR_CODE_NOT_DEFINED && wcce.getCause() != null && (wcce.getCause() instanceof RemoteException
                || wcce.getCause().getClass().getName().equals("javax.ejb.EJBException")
                || wcce.getCause().getClass().getName().equals("java.net.ConnectException")
                || wcce.getCause().getClass().getName().equals("javax.naming.CommunicationException")))
                e = wcce.getCause();
        }
        return e;
    }
    
    /**
     * The stack is printed before the option dialog appears. showOptionDialog returns 0 for Omit,
     * 1 for Details and -1 when the dialog is closed, so only 1 opens the detail view.
     */
    protected void errorProcessor(String title, String caption, Throwable excpt, String addInfo) {
        String stack = printOutStack(excpt);
        ResourceBundle bundle = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", getLocale());
        String omit = bundle.getString("exdlg.omit");
        String details = bundle.getString("exdlg.details");
        final Object msgOptions[] = {omit, details};
        int action = JOptionPane.showOptionDialog(getOwner(), title,
                caption, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                null, msgOptions, msgOptions[0]);
        switch(action) {
        case 1:// details
            showStack(title, caption, addInfo, stack);
        }
    }

    protected void showStack(String title, String caption, String addInfo, String stack) {
        // The label renders HTML, so runs of CR and LF characters become a single <BR>; for
        // example, "a\r\n\nb" becomes "a<BR>b".
        String titleAdjusted = title.replaceAll("[\\n\\r]+", "<BR>");
        messageArea.setText("<HTML>" + titleAdjusted + "</HTML>");
        setTitle(caption);
        // Any additional info is placed above the stack, separated by a blank line.
        stackArea.setText((addInfo == null ? "" : addInfo + "\n\n") + stack);
        validate();
        setVisible(true);
    }

    /** Печатает стек исключения в стандартный вывод и возвращает его в виде строки. */
    protected String printOutStack(Throwable e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String stackTraze = sw.toString();
            System.out.println(stackTraze);
            return stackTraze;
    }
}
