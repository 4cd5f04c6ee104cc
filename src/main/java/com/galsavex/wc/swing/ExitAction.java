package com.galsavex.wc.swing;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * После подтверждения закрывает окно, посылая ему событие закрытия.
 * Frame нужно добавить с помощью метода setFrame([Frame frame]).
 * <br>Пример:
 *  <pre>
 *  Action exitAction = new ExitAction();
 *  ExitAction exc = (ExitAction)exitAction;
 *  exc.setFrame(frame);
 *  collection.add(exitAction);
 *  </pre>
 */
public class ExitAction extends AbstractAction {
    private Frame frame;

    public ExitAction() {
    }
    
    public ExitAction(Frame frame) {
        setFrame(frame);
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        // Without a frame the action does nothing.
        if (frame == null)
            return;
        // The confirmation texts use the frame's locale.
        java.util.ResourceBundle resBundle = java.util.ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", frame.getLocale());
        
        if (JOptionPane.showConfirmDialog(frame, 
            resBundle.getString("exit.text"), 
            resBundle.getString("exit.cap"), 
            JOptionPane.YES_NO_OPTION, 
            JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
            // The action sends WINDOW_CLOSING instead of disposing, so the frame's own close
            // handling decides. Choosing No or dismissing the prompt does nothing.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        }
    }
}
