/*
 * Shows a parser's progress in a progress dialog and closes the file stream when parsing ends. One
 * constructor takes an output stream and the other an input stream, so exactly one stream field is
 * set. nextBlock resets the first progress bar and labels it with the block name, next adds one
 * step, and finish hides the dialog and closes whichever stream is set.
 */
package com.galsavex.wc.constructor2.implexpmm;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.impexpmm.XMLParserListener;
import com.galsavex.wc.swing.dialog.ProgressDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DefaultXMLParserListener implements XMLParserListener {
  private ProgressDialog progressDialog;
  private FileOutputStream fos;
  private FileInputStream  fis;
  private String label;

  public DefaultXMLParserListener(ProgressDialog progressDialog, FileOutputStream fos, String label) {
    this.progressDialog = progressDialog;
    this.fos = fos;
    this.label = label;
  }

  public DefaultXMLParserListener(ProgressDialog progressDialog, FileInputStream fis, String label) {
    this.progressDialog = progressDialog;
    this.fis = fis;
    this.label = label;
  }

  public void start() {
  }

  public void finish() {
    // The dialog is hidden before closing, so it disappears even when a close fails and the error
    // is shown.
    progressDialog.setVisible(false);
    try {
      if (fos != null) {
        fos.close();
      } 
      if (fis != null) {
        fis.close();
      }
    } catch (IOException ioe) {
      Kernel.getInstance().showError(ioe);
    }
  }

  public void nextBlock(String blockName, int max) {
    // The label is a prefix: for prefix "Reading " and block "forms" the text becomes "Reading
    // forms".
    progressDialog.getLabel(0).setText(label + blockName);
    progressDialog.getProgress(0).setMaximum(max);
    progressDialog.getProgress(0).setValue(0);
  }

  public void next() {
    // Each call adds one to the bar that nextBlock last reset to zero.
    progressDialog.getProgress(0).setValue(progressDialog.getProgress(0).getValue() + 1);
  }

}
