/*
 * Modal picker that shows SQLEFrom items and returns the one the user double-clicks, or null when
 * the dialog is dismissed with escape.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.swing.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;

public class SQLESelectJoinDialog extends EscapeDialog
{
	private JList joinsList;
	private SQLEFrom res = null;

	public SQLESelectJoinDialog(Frame parent)
	{
		super(parent);
		createGui();
	}

	private void createGui()
	{
		setSize(180, 360);
		setLocationRelativeTo(getParent());
		setModal(true);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		joinsList = new JList();
		joinsList.addMouseListener(new MouseAdapter()
		{

			public void mouseClicked(MouseEvent e)
			{
				// A single click only moves the list selection; a double click accepts it and
				// closes the dialog.
				if (e.getClickCount() == 2)
				{
					res = (SQLEFrom) joinsList.getSelectedValue();
					setVisible(false);
				}
			}

		});
		contentPane.add(new JScrollPane(joinsList));
	}

	/**
	 * res is cleared first so an earlier pick is never returned. The modal setVisible blocks until
	 * a double click or escape hides the dialog, and res is read after that.
	 */
	public SQLEFrom work(List<SQLEFrom> list)
	{
		res = null;
		joinsList.setListData(list.toArray());
		setVisible(true);
		return res;
	}

	protected void escapeAction()
	{
		res = null;
		setVisible(false);
	}

}
