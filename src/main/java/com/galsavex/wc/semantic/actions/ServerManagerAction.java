/*
 * Opens the server manager dialog and keeps it through a soft reference. The same instance is
 * reused until it is collected, and then a new one is built. If building it fails, the error is
 * shown and nothing opens.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.swing.dialog.servermanager.ServerManagerDialog;

import java.awt.event.ActionEvent;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import javax.ejb.CreateException;
import javax.swing.AbstractAction;

/**
 * Менеджер серверов
 */
public class ServerManagerAction extends AbstractAction
{
	private Reference<ServerManagerDialog> ref;

	public void actionPerformed(ActionEvent e)
	{
		ServerManagerDialog sm = null;
		if (ref != null)
			sm = ref.get();
		if (sm == null)
		{
			try
			{
				sm = new ServerManagerDialog(Kernel.getInstance().getMainForm(),
						Kernel.getInstance().getSessionInstance().getServerManagerRemote(), Kernel.getInstance());
			}
			catch (CreateException e1)
			{
				Kernel.getInstance().showError(e1);
				return;
			}
			ref = new SoftReference<ServerManagerDialog>(sm);
		}
		// work() runs on every invocation, whether the dialog is new or reused.
		sm.work();
	}
}
