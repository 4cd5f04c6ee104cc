/*
 * Shows a non-modal progress dialog owned by the map window's frame and updates it through
 * processListener. The listener ignores the process number and writes straight into the shared
 * label and bar. work builds a new dialog on each call, and hide disposes of the dialog built
 * last.
 */
package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.swing.ProcessListener;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress dialog shown over the main frame while the map window starts and while maps load.
 */
public class GraphIniter
{
	private final Graph graph;
	private JDialog dialog;
	private final JLabel message = new JLabel(" ");
	private final JProgressBar bar = new JProgressBar(0, 100);

	/** Receives the progress of the start: process number first, then the value. */
	public final ProcessListener processListener = new ProcessListener() {
		public void setProgressMaximum(int processNum, int maximum) {
			bar.setMaximum(maximum);
		}

		public void setCurrentProgress(int processNum, int progress) {
			bar.setValue(progress);
		}

		public void setMessage(int processNum, String text) {
			message.setText(text);
		}

		public void visibleProgress(boolean visible) {
			bar.setVisible(visible);
		}

		public void endProcess(int processNum) {
			// Ending fills the bar to its maximum, whatever progress was last reported.
			bar.setValue(bar.getMaximum());
		}
	};

	public GraphIniter(Graph graph)
	{
		this.graph = graph;
	}

	/** Shows the dialog, without blocking the caller. */
	public void work()
	{
		// Non-modal, so work returns at once. The label and bar are the same objects on every call
		// and move into the newest dialog.
		dialog = new JDialog(graph.frame, "Инициализация", false);
		dialog.getContentPane().setLayout(new BorderLayout(5, 5));
		((javax.swing.JComponent) dialog.getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		dialog.getContentPane().add(message, BorderLayout.NORTH);
		bar.setStringPainted(true);
		dialog.getContentPane().add(bar, BorderLayout.CENTER);
		dialog.setSize(400, 100);
		dialog.setLocationRelativeTo(graph.frame);
		dialog.setVisible(true);
	}

	public void hide()
	{
		if (dialog == null) return;
		// The dialog is captured before posting, so disposal runs on the event thread against this
		// dialog even if work replaces the field in the meantime.
		final JDialog d = dialog;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				d.setVisible(false);
				d.dispose();
			}
		});
	}
}
