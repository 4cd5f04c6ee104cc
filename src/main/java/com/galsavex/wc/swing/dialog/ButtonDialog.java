/*
 * Builds a localized message box whose Yes, No, OK and Cancel buttons come from a set of
 * DialogAnswer values, and records which one the user chose. The constructors copy the text and
 * the answer set, then init creates only the requested buttons and wires each to a listener that
 * stores the answer and hides the dialog. Any other answer in the set adds a check box that turns
 * a press into its "to all" variant and disables buttons that have no such variant. The static
 * showDialog helpers build a modal instance, block in setVisible(true), and then read getResult.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.jms.messages.MessageConsts.DialogAnswer;
import com.galsavex.wc.jms.messages.MessageConsts.DialogMessage;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.swing.component.ButtonsPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ButtonDialog extends EscapeDialog {

    private String text;
    /**
     * The requested answers; init uses it to decide which buttons exist, and escapeAction uses it
     * again to choose the result for the Escape key.
     */
    private Set<DialogAnswer> buttons;
    /**
     * Stays null until a press listener or escapeAction assigns it.
     */
    private DialogAnswer result;
    /**
     * Created on first use by getNotEnabledButtons; it holds the buttons whose answer has no "to
     * all" counterpart in the set.
     */
    private List<JButton> notEnabledButtons = null;
    private String checkText;
    private JButton okButton = null, cancelButton = null, yesButton = null, noButton = null;
    private JCheckBox checkBox;
    /**
     * Set by init when the set holds any value outside OK, CANCEL, YES and NO; it decides whether
     * the check box is created.
     */
    private boolean hasAll;

    public ButtonDialog(Dialog parent, String title, String text, String checkText, Set<DialogAnswer> buttons) {
        super(parent, title);
        // Fails early, before init would iterate the set; the Frame constructors do not repeat
        // this check.
        if(buttons == null)
            throw new NullPointerException("buttons is null");
        this.text = text;
        this.buttons = buttons;
        this.checkText = checkText;
        init();
    }

    public ButtonDialog(Dialog parent, String title, boolean modal, String text, String checkText, Set<DialogAnswer> buttons) {
        super(parent, title, modal);
        if(buttons == null)
            throw new NullPointerException("buttons is null");
        this.text = text;
        this.buttons = buttons;
        this.checkText = checkText;
        init();
    }

    public ButtonDialog(Frame parent, String title, String text, String checkText, Set<DialogAnswer> buttons) {
        super(parent, title);
        this.text = text;
        this.buttons = buttons;
        this.checkText = checkText;
        init();
    }

    public ButtonDialog(Frame parent, String title, boolean modal, String text, String checkText, Set<DialogAnswer> buttons) {
        super(parent, title, modal);
        this.text = text;
        this.buttons = buttons;
        this.checkText = checkText;
        init();
    }
    
    /**
     * Always modal; the title, description, buttons and check text all come from the
     * DialogMessage.
     */
    public ButtonDialog(Frame frame, DialogMessage dm) {
        super(frame, dm.getTitle(), true);
        this.text = dm.getDescription();
        this.buttons = dm.getButtons();
        this.checkText = dm.getCheckText();
        init();
    }

    public ButtonDialog(Dialog dialog, DialogMessage dm) {
        super(dialog, dm.getTitle(), true);
        this.text = dm.getDescription();
        this.buttons = dm.getButtons();
        this.checkText = dm.getCheckText();
        init();
    }
    
    private List<JButton> getNotEnabledButtons() {
        if(notEnabledButtons == null)
            notEnabledButtons = new ArrayList<JButton>(3);
        return notEnabledButtons;
    }
    
    private boolean hasAll() {
        return hasAll;
    }

    /**
     * The check box exists only when hasAll is set, so the null test falls back to the plain
     * answer. Hiding the dialog returns control to the caller blocked in setVisible(true).
     */
    ActionListener okPress = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            if(checkBox != null && checkBox.isSelected())
                result = DialogAnswer.OK_TO_ALL;
            else
                result = DialogAnswer.OK;
            setVisible(false);
        }
    };
    ActionListener yesPress = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            if(checkBox != null && checkBox.isSelected())
                result = DialogAnswer.YES_TO_ALL;
            else
                result = DialogAnswer.YES;
            setVisible(false);
        }
    };
    ActionListener noPress = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            if(checkBox != null && checkBox.isSelected())
                result = DialogAnswer.NO_TO_ALL;
            else
                result = DialogAnswer.NO;
            setVisible(false);
        }
    };
    ActionListener canclePress = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            if(checkBox != null && checkBox.isSelected())
                result = DialogAnswer.CANCEL_TO_ALL;
            else
                result = DialogAnswer.CANCEL;
            setVisible(false);
        }
    };
    
    /**
     * The listener runs after the toggle, so a selected box gives activate == false. For example,
     * with {YES, NO, YES_TO_ALL}, No lacks NO_TO_ALL and is disabled while the box is ticked, and
     * Yes then yields YES_TO_ALL.
     */
    ActionListener allCheckPress = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            boolean activate = !((JCheckBox)e.getSource()).isSelected();
            for(JButton butt: getNotEnabledButtons())
                butt.setEnabled(activate);
        }
    };

    /**
     * Button labels come from the resource bundle in the dialog's locale, and the buttons are
     * created before the panel layout is built.
     */
    private void init() {
        final ButtonsPanel okCancel = new ButtonsPanel();
        this.hasAll = false;
        ResourceBundle bundle = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", getLocale());
        // The null tests mean each button is created only once, whatever the iteration order of
        // the set.
        for(DialogAnswer ans: buttons)
            switch(ans) {
                case OK:
                    if(okButton == null)
                        okButton = new JButton(bundle.getString("button.ok"));
                    break;

                case CANCEL:
                    if(cancelButton == null)
                        cancelButton = new JButton(bundle.getString("button.cancel"));
                    break;

                case YES:
                    if(yesButton == null)
                        yesButton = new JButton(bundle.getString("button.yes"));
                    break;
                case NO:
                    if(noButton == null)
                        noButton = new JButton(bundle.getString("button.no"));
                    break;
                // Every "to all" value lands here; only its presence is noted now, and it is
                // checked individually below.
                default:
                    hasAll = true;
            }

        // Buttons are added in the fixed order Yes, No, OK, Cancel, regardless of the order of the
        // set.
        if(yesButton != null) {
            okCancel.addButton(yesButton);
            yesButton.addActionListener(yesPress);
        }

        if(noButton != null) {
            okCancel.addButton(noButton);
            noButton.addActionListener(noPress);
        }

        if(okButton != null) {
            okCancel.addButton(okButton);
            okButton.addActionListener(okPress);
        }

        if(cancelButton != null) {
            okCancel.addButton(cancelButton);
            cancelButton.addActionListener(canclePress);
        }
        
        // Only buttons that exist and lack their own "to all" answer are collected, so the check
        // box cannot produce a result that the set does not allow.
        if(hasAll) {
            if(okButton != null && !buttons.contains(DialogAnswer.OK_TO_ALL))
                getNotEnabledButtons().add(okButton);
            if(cancelButton != null && !buttons.contains(DialogAnswer.CANCEL_TO_ALL))
                getNotEnabledButtons().add(cancelButton);
            if(noButton != null && !buttons.contains(DialogAnswer.NO_TO_ALL))
                getNotEnabledButtons().add(noButton);
            if(yesButton != null && !buttons.contains(DialogAnswer.YES_TO_ALL))
                getNotEnabledButtons().add(yesButton);
        }
        
        // Without "to all" answers the button panel sits directly at the bottom; otherwise a
        // vertical panel stacks the check box above it.
        JPanel south = okCancel;
        if(hasAll()) {
            checkBox = new JCheckBox(checkText);
            checkBox.addActionListener(allCheckPress);
            south = new JPanel();
            south.setLayout(new BoxLayout(south, BoxLayout.Y_AXIS));
            south.add(checkBox);
            south.add(okCancel);
        }
        add(new JLabel(text, SwingConstants.CENTER), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        // Packing first gives the dialog its final size, which setLocationRelativeTo needs to
        // center it on the owner.
        this.pack();
        setResizable(false);
        setLocationRelativeTo(getOwner());
    }

    @Override
    protected void escapeAction() {
        // Escape maps to the first present answer in the order CANCEL, NO, OK; otherwise it takes
        // the first element of the set, and an empty set makes iterator().next() throw.
        if(buttons.contains(DialogAnswer.CANCEL))
            result = DialogAnswer.CANCEL;
        else if(buttons.contains(DialogAnswer.NO))
            result = DialogAnswer.NO;
        else if(buttons.contains(DialogAnswer.OK))
            result = DialogAnswer.OK;
        else
            result = buttons.iterator().next();
        setVisible(false);
    }

    /**
     * Получить результат.
     */
    public DialogAnswer getResult() {
        return result;
    }
    
    /**
     * Picks the constructor by owner type, so any owner that is not a Frame is cast to Dialog. The
     * call blocks until a listener hides the dialog and then returns the stored answer.
     */
    public static DialogAnswer showDialog(Window owner, String title, String description, String addText, Set<DialogAnswer> buttons) {
        ButtonDialog dlg;
        if(owner instanceof Frame)
            dlg = new ButtonDialog((Frame)owner, title, true, description, addText, buttons);
        else
            dlg = new ButtonDialog((Dialog)owner, title, true, description, addText, buttons);
        dlg.setVisible(true);
        return dlg.getResult();
    }
    
    /**
     * Passes a null check text; the check box still appears if the set contains "to all" answers.
     */
    public static DialogAnswer showDialog(Window owner, String title, String description, Set<DialogAnswer> buttons) {
        ButtonDialog dlg;
        if(owner instanceof Frame)
            dlg = new ButtonDialog((Frame)owner, title, true, description, null, buttons);
        else
            dlg = new ButtonDialog((Dialog)owner, title, true, description, null, buttons);
        dlg.setVisible(true);
        return dlg.getResult();
    }
    
    public static DialogAnswer showDialog(Window owner, DialogMessage dialogMessage) {
        ButtonDialog dlg;
        if(owner instanceof Frame)
            dlg = new ButtonDialog((Frame)owner, dialogMessage);
        else
            dlg = new ButtonDialog((Dialog)owner, dialogMessage);
        dlg.setVisible(true);
        return dlg.getResult();
    }
}
