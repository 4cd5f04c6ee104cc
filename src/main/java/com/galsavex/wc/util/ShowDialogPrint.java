package com.galsavex.wc.util;

import com.galsavex.wc.jms.messages.ShowDialog;

import java.util.logging.Level;

/**
 * Реализация ShowDialog:  
 * все сообщения отпечатываются вывод логгера и ничего больше 
 */
public class ShowDialogPrint extends ErrorDialogPrint implements ShowDialog
{
  /**
   * Shared instance; output goes only to the logger inherited from ErrorDialogPrint.
   */
  public static ShowDialogPrint SHOW_DIALOG_PRINT = new ShowDialogPrint();

	public void showWarning(String msg)
	{
		super.log.log(Level.WARNING, msg);
	}

	public void showMessage(String msg)
	{
		// Plain messages are logged at SEVERE, warnings at WARNING.
		super.log.log(Level.SEVERE, msg);
	}
}
