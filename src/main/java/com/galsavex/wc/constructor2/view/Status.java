/*
 * Holds the two labels of a status bar, a main message and a record counter that starts as "0:0";
 * callers place the labels via the getters and change their text via the setters.
 */
package com.galsavex.wc.constructor2.view;

import javax.swing.JLabel;

public class Status {
  private JLabel mainLabel;
  private JLabel numRecordLabel;

  public Status() {
    mainLabel = new JLabel();
    numRecordLabel = new JLabel("0:0");
  }

  public JLabel getMainLabel() {
    return mainLabel;
  }

  public void setMainLabelText(String text) {
    mainLabel.setText(text);
  }

  public JLabel getNumRecordLabel() {
    return numRecordLabel;
  }

  public void setNumRecordLabelText(String text) {
    numRecordLabel.setText(text);
  }

}
