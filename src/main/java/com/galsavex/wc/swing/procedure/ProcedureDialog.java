/*
 * Shows a non-modal dialog that follows one run of a procedure, with a label per progress id, a
 * numbered message log and buttons to stop, confirm, save the log and open a result file. A caller
 * calls onShow to reset and display it. It then feeds progress through initProgress and
 * setProgressValue, messages through addMessage and the result file through setLastFile, and ends
 * the run with onFinish or closeFatal. The state moves from Working to WaitingForCancel when the
 * user confirms a stop, then to Finished, after which Escape hides the dialog. A confirmed stop
 * starts a one-second timer that forces onFinish when its countdown from CLOSE_SECONDS, shortened
 * by the time since lastTime, runs out.
 */
package com.galsavex.wc.swing.procedure;

import com.galsavex.wc.procedure.ProcedureListenerErrors;
import com.galsavex.wc.procedure.ProcedureListenerException;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.util.ErrorDialog;
import com.galsavex.wc.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;

public class ProcedureDialog extends EscapeDialog {
	/**
	 * Receives the cancel request through sendCancel when the user stops the run or closeFatal is
	 * called.
	 */
	private ParametersListener listener;

	private JLabel execText;
	private ProgressComponentsContainer pcc;
	private JButton okButton;
	private JButton cancelButton;
	private JButton openButton;

	/**
	 * Countdown task of the running timer; startTimer sets it, stopTimer clears it, and
	 * onCancelAckMessage cancels it.
	 */
	private TimerTask cancelTask;

	/**
	 * Timer tick in milliseconds; CLOSE_SECONDS is how many ticks the stop countdown allows.
	 */
	private static final int ONE_SECOND = 1000;
	private static final int CLOSE_SECONDS = 15;

	private static final int MIN_WIDTH = 400;
	private static final int MIN_HEIGHT = 200;
	static final ResourceBundle rBundle = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources",
			Locale.getDefault());

	private ErrorDialog errors;
	private JTextArea text;
	/**
	 * Number of messages logged since the last onShow; it numbers each log line and, when still
	 * zero, lets onFinish close the dialog at once if a post-process is set.
	 */
	private int index = 0;
	private boolean hasPostProcess = false;
	/**
	 * Millisecond timestamp from setLastTime; startTimer subtracts the whole seconds elapsed since
	 * it from the countdown.
	 */
	private long lastTime;
	private JPanel header;
	private JPanel contentPane;
	private JButton saveButton;
	private static Window owner;
	private State state;
	private Timer timer;
	private File file;

	/**
	 * Handles both Escape and the Stop button, depending on state. In Working it asks for
	 * confirmation, and a declined prompt changes nothing. In WaitingForCancel it does nothing. In
	 * Finished it resets the state to Working, stops any countdown and hides the dialog.
	 */
	@Override
	protected void escapeAction() {
		switch (state) {
			case Working:
				if (!(JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(this, getString("proc.stopConfirm"),
						getString("proc.confirm"), JOptionPane.OK_CANCEL_OPTION))) {
					break;
				}
				try {
					state = State.WaitingForCancel;
					cancelButton.setEnabled(false);
					listener.sendCancel();
					startTimer();
				} catch (Throwable e) {
					showException(e);
					state = State.Finished;
					escapeAction();
				}
				break;
			case Finished:
				state = State.Working;
				stopTimer();
				setVisible(false);
				break;
		}
	}

	/**
	 * Does nothing when no countdown is running, so both onFinish and escapeAction can call it.
	 */
	protected void stopTimer() {
		if (timer != null) {
			cancelTask.cancel();
			cancelTask = null;
			timer.cancel();
			timer = null;
		}
	}

	protected void startTimer() {
		// Example: lastTime 4,500 ms ago gives 4, so the counter starts at 11. The title shows 10
		// after the first tick, and the 11th tick calls cancelTimeOut. With 15 or more elapsed
		// seconds the first tick times out at once.
		final int len = (int) (System.currentTimeMillis() - lastTime) / ONE_SECOND;
		cancelTask = new TimerTask() {
			private int counter = CLOSE_SECONDS - len;

			@Override
			public void run() {
				counter--;
				if (counter <= 0) {
					cancelTimeOut();
				} else {
					setTitle(rBundle.getString("proc.completion") + '(' + counter + ')');
				}
			}
		};
		timer = new Timer();
		// The first tick comes one second after scheduling, then every second, on the Timer's own
		// background thread.
		timer.schedule(cancelTask, ONE_SECOND, ONE_SECOND);
	}


	/**
	 * With no file set, the button only hides itself. An IOException from opening the file is
	 * wrapped as an UNHANDLED_EXCEPTION ProcedureListenerException and shown in the error dialog.
	 */
	final ActionListener openAction = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (file == null) {
				openButton.setVisible(false);
				return;
			}
			try {
				FileUtil.execFile(file);
			} catch (IOException e1) {
				ProcedureListenerException pe = new ProcedureListenerException(
						ProcedureListenerErrors.UNHANDLED_EXCEPTION,
						e1.getMessage(), e1);
				showException(pe);
			}
		}
	};

	final ActionListener okAction = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			close();
		}
	};

	/**
	 * Offers "console.txt" as the name and writes the whole log text with the platform default
	 * charset. A write failure is rethrown unchecked, with the IOException as its cause.
	 */
	final ActionListener saveFile = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			JFileChooser fcFrom = new JFileChooser();
			fcFrom.setMultiSelectionEnabled(false);
			fcFrom.setSelectedFile(new File("console.txt"));
			final int res = fcFrom.showSaveDialog(((java.awt.Component) e.getSource()).getParent());
			if (res == JFileChooser.APPROVE_OPTION) {
				try {
					FileOutputStream os = new FileOutputStream(fcFrom.getSelectedFile());
					os.write(text.getText().getBytes());
					os.close();
				} catch (IOException e1) {
					RuntimeException ex = new RuntimeException("Can't save file");
					ex.initCause(e1);
					throw ex;
				}
			}
		}
	};

	/**
	 * Creates the dialog non-modal, so the owner stays usable while the procedure runs.
	 */
	public ProcedureDialog(Dialog owner, ErrorDialog errorDialog, ParametersListener listener) {
		super(owner, false);
		ProcedureDialog.owner = owner;
		this.listener = listener;
		errors = errorDialog;
		initGui(owner);
		setResizable(true);
	}

	public ProcedureDialog(Frame owner, ErrorDialog errorDialog, ParametersListener listener) {
		super(owner, false);
		ProcedureDialog.owner = owner;
		this.listener = listener;
		errors = errorDialog;
		initGui(owner);
		setResizable(true);
	}

	public void setErrors(@NotNull ErrorDialog errors) {
		this.errors = errors;
	}

	public void setLastTime(long time) {
		lastTime = time;
	}

	/**
	 * Resets every per-run item: log text, message counter, progress rows, buttons, title and
	 * state. Without this call, the previous run's values carry over.
	 */
	public void onShow() {
		execText.setText(getString("proc.executing"));
		okButton.setEnabled(false);
		cancelButton.setEnabled(true);
		text.setText(null);
		index = 0;
		pcc.removeAllProgress();
		state = State.Working;
		setTitle(getString("proc.title"));
		openButton.setVisible(false);
		saveButton.setVisible(false);
		setVisible(true);
	}

	private String getString(String key) {
		return rBundle.getString(key);
	}

	/**
	 * The log area is built hidden and is not added to the layout here; addMessage inserts it on
	 * the first message. Stop shares the escape action, so both follow the same state handling.
	 */
	private void initGui(Window owner) {
		setTitle(rBundle.getString("proc.title"));

		final JPanel panel = new JPanel(new BorderLayout());
		contentPane = panel;
		{
			contentPane.setBorder(new EmptyBorder(3, 5, 3, 5));

			header = new JPanel(new BorderLayout(3, 3));
			execText = new JLabel();
			header.add(execText, BorderLayout.PAGE_START);
			pcc = new ProgressComponentsContainer();
			header.add(pcc, BorderLayout.CENTER);

			text = new JTextArea(5, 10);
			text.setEditable(false);
			text.setVisible(false);

			panel.add(header, BorderLayout.CENTER);
		}
		{
			openButton = new JButton(getString("proc.open"));
			okButton = new JButton(getString("button.ok"));
			cancelButton = new JButton(getString("button.stop"));
			saveButton = new JButton(getString("button.saveLog"));
			openButton.addActionListener(openAction);
			okButton.addActionListener(okAction);
			cancelButton.addActionListener(getEscapeAction());
			saveButton.addActionListener(saveFile);

			Box box = new Box(BoxLayout.LINE_AXIS);
			box.setBorder(new EmptyBorder(3, 5, 3, 5));
			box.add(Box.createGlue());
			box.add(openButton);
			box.add(Box.createHorizontalStrut(5));
			box.add(saveButton);
			box.add(Box.createHorizontalStrut(5));
			box.add(okButton);
			box.add(Box.createHorizontalStrut(5));
			box.add(cancelButton);
			panel.add(box, BorderLayout.PAGE_END);
		}

		getContentPane().add(panel);
		getRootPane().setDefaultButton(okButton);
		// The window's close control does not hide the dialog by itself.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		repack();
		setLocationRelativeTo(owner);
	}

	private void repack() {
		// The minimum height is 80 plus 20 per progress row plus 150 once the log is shown. For
		// example, 3 rows with the log give 290. Current width and height are folded in, so
		// repacking never shrinks the dialog, and the width stays at least MIN_WIDTH.
		int mins = 80 + 20 * pcc.getComponentCount();
		if (text.isVisible()) {
			mins += 150;
		}
		final int minh = Math.max(getHeight(), mins);
		final int minw = Math.max(getWidth(), MIN_WIDTH);

		pack();
		setSize(Math.max(getWidth(), minw), Math.max(getHeight(), minh));
		validate();
	}

	public void showException(Throwable e) {
		errors.showError(e);
	}

	public void setHasPostProcess(boolean has) {
		hasPostProcess = has;
	}

	/**
	 * The first call moves the header into a vertical split pane with the scrolling log, placed in
	 * the CENTER slot the header held. Lines are numbered from 1 after onShow, for example "1:
	 * text". The argument must be non-null because toString is called on it.
	 */
	public void addMessage(Object o) {
		if (!text.isVisible()) {
			text.setVisible(true);
			contentPane.getComponent(0);
			contentPane.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, header,
					new JScrollPane(text)), BorderLayout.CENTER);
			repack();
		}
		saveButton.setVisible(true);
		++index;
		text.append(index + ": ");
		text.append(o.toString());
		text.append("\n");
	}

	public void initProgress(Object id, String text, int max) {
		pcc.initProgress(id, text, max);
	}

	public void setProgressValue(Object id, int val) {
		pcc.setProgressValue(id, val);
	}

	public int getProgressValue(Object id) {
		return pcc.getProgressValue(id);
	}

	public void removeProgress(Object id) {
		pcc.removeProgress(id);
	}

	public void removeAllProgress() {
		pcc.removeAllProgress();
	}

	/**
	 * The file must be non-null, since its path goes into the tooltip.
	 */
	public void setLastFile(File f) {
		file = f;
		openButton.setVisible(true);
		String tt = getString("proc.open.tooltip");
		openButton.setToolTipText(tt + " '" + f.getPath() + '\'');
	}

	/**
	 * Runs on the timer thread when the countdown ends; a failure from onFinish is shown rather
	 * than thrown.
	 */
	protected void cancelTimeOut() {
		try {
			onFinish();
		} catch (ProcedureListenerException e) {
			showException(e);
		}
	}

	/**
	 * Cancels only the countdown task; the timer field stays set until stopTimer runs.
	 */
	protected void onCancelAckMessage() throws ProcedureListenerException {
		cancelTask.cancel();
	}

	/**
	 * Switches the buttons to the finished layout. The dialog closes at once only when no message
	 * was logged and a post-process is flagged; otherwise it waits for OK.
	 */
	public void onFinish() throws ProcedureListenerException {
		state = State.Finished;
		stopTimer();
		cancelButton.setEnabled(false);
		okButton.setEnabled(true);
		execText.setText(getString("proc.finish"));
		if (index == 0 && hasPostProcess) {
			close();
		}
	}

	/**
	 * Does nothing once Finished. Otherwise it sends the cancel, reports a failure in the error
	 * dialog, and closes in either case.
	 */
	public void closeFatal() {
		if (state == State.Finished) {
			return;
		}
		try {
			listener.sendCancel();
		} catch (ProcedureListenerException e) {
			errors.showError(e);
		}
		state = State.Finished;
		close();
	}

	/**
	 * One row: a caption, a progress bar for a known total, and a plain number label for an
	 * unknown one.
	 */
	private static class ProgressComponent extends Box {
		private JLabel text = new JLabel();
		private JProgressBar progressBar = new JProgressBar();
		private JLabel progressLabel = new JLabel();

		ProgressComponent() {
			super(BoxLayout.Y_AXIS);
			text = new JLabel(ParametersListener.RESOURCE_BUNDLE.getString("proc.executing"));
			progressBar.setStringPainted(true);
			JPanel center = new JPanel(new BorderLayout(10, 5));
			center.add(text, BorderLayout.WEST);
			center.add(progressLabel, BorderLayout.CENTER);
			add(center, BorderLayout.CENTER);
			add(progressBar, BorderLayout.SOUTH);
			setBorder(new EmptyBorder(3, 0, 3, 0));
		}

		public void setText(String s) {
			text.setText(s);
		}

		public String getText() {
			return text.getText();
		}

		/**
		 * A positive max shows the bar starting at 0. Zero shows the number label starting at "0".
		 * A negative value hides both and leaves only the caption.
		 */
		public void setTotal(int max) {
			if (max > 0) {
				progressBar.setVisible(true);
				progressBar.setMaximum(max);
				progressBar.setValue(0);
				progressLabel.setVisible(false);
			} else {
				if (max == 0) {
					progressBar.setVisible(false);
					progressLabel.setVisible(true);
					progressLabel.setText("0");
				} else {
					progressBar.setVisible(false);
					progressLabel.setVisible(false);
				}
			}
		}

		/**
		 * With the bar hidden, the value goes to the number label, switching to that mode first if
		 * both were hidden. For example, setTotal(-1) followed by setValue(7) shows "7".
		 */
		public void setValue(int val) {
			if (progressBar.isVisible()) {
				progressBar.setValue(val);
			} else {
				if (!progressLabel.isVisible()) {
					setTotal(0);
				}
				progressLabel.setText(Integer.toString(val));
			}
		}

		/**
		 * In number mode the value is parsed back from the label text, and unparsable text yields
		 * 0.
		 */
		public int getValue() {
			if (progressBar.isVisible()) {
				return progressBar.getValue();
			} else {
				int i;
				try {
					i = Integer.valueOf(progressLabel.getText());
				} catch (NumberFormatException e) {
					i = 0;
				}
				return i;
			}
		}
	}

	/**
	 * Maps caller-chosen ids to rows, which are stacked vertically in the order they were first
	 * used.
	 */
	private class ProgressComponentsContainer extends Box {
		private Map<Object, ProgressComponent> handlers = new HashMap<Object, ProgressComponent>();

		ProgressComponentsContainer() {
			super(BoxLayout.Y_AXIS);
		}

		public void initProgress(Object id, String text, int total) {
			ProgressComponent pc = getComponent(id);
			pc.setText(text);
			pc.setTotal(total);
		}

		public void setProgressValue(Object id, int val) {
			getComponent(id).setValue(val);
		}

		public int getProgressValue(Object id) {
			return getComponent(id).getValue();
		}

		/**
		 * Creates a missing row on demand, so setting a value for an unknown id adds a row with
		 * the default caption.
		 */
		public ProgressComponent getComponent(Object id) {
			ProgressComponent pc = handlers.get(id);
			if (pc == null) {
				pc = new ProgressComponent();
				handlers.put(id, pc);
				add(pc);
				repack();
			}
			return pc;
		}

		public void removeProgress(Object id) {
			ProgressComponent pc = handlers.remove(id);
			if (pc != null) {
				remove(pc);
				repack();
			}
		}

		/**
		 * Repacks only when there was a row to remove.
		 */
		public void removeAllProgress() {
			if (!handlers.isEmpty()) {
				handlers.clear();
				removeAll();
				repack();
			}
		}
	}

	protected static enum State {
		Working,
		WaitingForCancel,
		Finished
	}
}
