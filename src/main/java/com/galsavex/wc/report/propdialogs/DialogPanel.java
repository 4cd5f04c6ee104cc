/*
 * Abstract Swing component for property dialogs. It places an info pane supplied by the subclass
 * in the center and a small "..." button on the east that calls work(). It also holds the parent
 * dialog, the locale and an untyped data value for subclasses to use.
 */
package com.galsavex.wc.report.propdialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class DialogPanel
  extends JComponent {

  protected DialogPanel(Dialog parent, Locale locale) {
    this.parent = parent;
    this.locale = locale;
    setLayout(new BorderLayout());
    JButton button = new JButton("...");
    button.setMargin(new Insets(0, 1, 0, 1));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        work();
      }
    });
    add(button, BorderLayout.EAST);
    // getInfoPane is called inside this constructor, before the subclass's field initializers have
    // run, so implementations must not rely on their own fields being set.
    add(getInfoPane(), BorderLayout.CENTER);
  }

  public void setData(Object data) {
    this.data = data;
  }

  public Object getData() {
    return data;
  }

  /**
   * Called when the "..." button is pressed.
   */
  protected abstract void work();

  protected abstract JComponent getInfoPane();

  protected Object data;
  protected Dialog parent;
  protected Locale locale;
}
