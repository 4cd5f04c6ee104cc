/*
 * Internal frame that shows the rows of a query run against a list of banks, loading them
 * incrementally. An SqlReader created in the constructor feeds rows through MySqlReaderListener
 * into a read-only table model. A scroll-bar listener asks that reader for more rows on a
 * background thread, and the actions that copy everything or save to a file force a full read.
 * Saving uses a second SqlReader over the same root and banks that streams into a text or Excel
 * writer instead of the table. An optional Action is fired from an extra button and by a double
 * click, with the table as event source.
 */
package com.galsavex.wc.sqleditor.view;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.sqleditor.io.ExcelWriter;
import com.galsavex.wc.sqleditor.io.SqlReader;
import com.galsavex.wc.sqleditor.io.SqlReaderListener;
import com.galsavex.wc.sqleditor.io.TextWriter;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.swing.FileFilters;
import com.galsavex.wc.swing.component.ButtonsPanel;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.wcexception.WCException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class SqlResultDialog extends JInternalFrame {
	private CustomCellTable resultTable = null;
	private DefaultTableModel resultTableModel = null;
	private JScrollPane tableScroll = null;
	
	private Frame frame = null;
	private SessionInstanceInterface sessionInstance = null;
	private Action action = null;
	private SQLRoot root = null;
	private List<BankValue> banks = null;
	private String name = null;
	private int cnt = 0;

	private DataAccessInterface dataAccess = null;
	/**
	 * Shared by the scroll listener and the copy-everything button, so both advance the same read
	 * position.
	 */
	private SqlReader reader = null;
	
	public SqlResultDialog(Frame frame, 
			SessionInstanceInterface sessionInstance, Action action, 
			SQLRoot root, List<BankValue> banks, String name, int cnt) {
		// The title is set later in createGui; the four flags make the frame resizable, closable,
		// maximizable and iconifiable.
		super("", true, true, true, true);
		
		this.frame = frame;
		this.sessionInstance = sessionInstance;
		this.action = action;
		this.root = root;
		this.banks = banks;
		this.name = name;
		this.cnt = cnt;
		
		createGui();
		
		// Created after createGui, because its listener writes into the table model that createGui
		// builds.
		reader = new SqlReader(root, banks, new MySqlReaderListener(), 
				frame, sessionInstance);
	}
	
	private void createGui() {
		this.setTitle("\u0420\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b \u0437\u0430\u043f\u0440\u043e\u0441\u0430: " + name + 
				" (" + cnt + ')');
		
		Container cp = this.getContentPane();
		cp.setLayout(new BorderLayout(5, 5));
		
		resultTableModel = new DefaultTableModel() {
			public boolean isCellEditable(int row, int column) {
            	return false;
            }
		};
		resultTable = new CustomCellTable(resultTableModel);
		resultTable.useSpecEditors(true);
		resultTable.useSpecRenderers(true);
		
		// With auto-resize off, wide results scroll horizontally instead of shrinking every column
		// to fit.
		resultTable.setAutoResizeMode(
				javax.swing.JTable.AUTO_RESIZE_OFF);
		resultTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		resultTable.setCellSelectionEnabled(true);
		tableScroll = new JScrollPane(resultTable);		
		cp.add(tableScroll, BorderLayout.CENTER);
		// This listener drives lazy loading, so rows beyond the first batch appear only as the
		// user scrolls.
		tableScroll.getVerticalScrollBar().addAdjustmentListener(
				adjustmentListener);
		
		ButtonsPanel bp = new ButtonsPanel(4);
		bp.addButton(new JButton(new AbstractAction(
				"\u041a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c") {
			public void actionPerformed(ActionEvent e) {
				resultTable.copyToClipboard();
			}
		}));
		bp.addButton(new JButton(new AbstractAction(
				"\u041a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0432\u0441\u0435") {
			public void actionPerformed(ActionEvent e) {
				// Reads every remaining row before copying, so the clipboard gets the full result
				// rather than only the rows loaded so far.
				reader.readAll();
				resultTable.copyAllToClipboard();
			}
		}));
		bp.addButton(new JButton(new AbstractAction(
				"\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c") {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
		        chooser.addChoosableFileFilter(FileFilters.textFilter);
		        chooser.addChoosableFileFilter(FileFilters.xlsFilter);

		        chooser.setFileFilter(FileFilters.textFilter);
		        chooser.setSelectedFile(new File(name));
		        
		        if (chooser.showSaveDialog(frame) ==
		        	JFileChooser.APPROVE_OPTION) {
		        	File file = ((FileFilters.ExtensionFileFilter)
		        			chooser.getFileFilter()).appendExtension(
		        					chooser.getSelectedFile());			        			        	
		        	FileOutputStream fos = null;
		        	try {
						fos = new FileOutputStream(file);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						return;
					}
					SqlReaderListener srl;
		        	// The xls filter selects ExcelWriter; any other filter, including the default
		        	// text filter, selects TextWriter.
		        	if (chooser.getFileFilter() == FileFilters.xlsFilter) 
		        		srl = new ExcelWriter(fos);		        		
		        	else 
		        		srl = new TextWriter(fos);
		        	
		        	// A separate reader feeds the writer, so the table's reader and the rows
		        	// already shown are left as they are.
		        	new SqlReader(root, banks, srl, 
		    				frame, sessionInstance).readAll();
		        }		        
			}
		}));
		// When an action is given, its NAME labels an extra button, and both that button and a
		// double click call it with command "click".
		if (action != null) {
			JButton b = new JButton(action.getValue(Action.NAME).toString());
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					action.actionPerformed(new ActionEvent(
							resultTable, 0, "click"));
				}
			});
			bp.addButton(b);
			resultTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2)
						action.actionPerformed(new ActionEvent(
								resultTable, 0, "click"));
				}
			});			
		}
		bp.addButton(new JButton(new AbstractAction(
				"\u0417\u0430\u043a\u0440\u044b\u0442\u044c") {
			public void actionPerformed(ActionEvent e) {
				doDefaultCloseAction();
			}
		}));
		bp.addButton(new JButton(
				"\u0421\u043f\u0440\u0430\u0432\u043a\u0430"));
		cp.add(bp, BorderLayout.SOUTH);
		
		this.setSize(640, 480);
	}
	
	private class MySqlReaderListener implements SqlReaderListener {
		/**
		 * The do-while adds the current row before calling next, so ds must already be positioned
		 * on a row. A non-null prefix fills the first column and one fewer field is read; with 4
		 * columns and a prefix, the row is the prefix plus fields 0 to 2.
		 */
		public void addDataSet(DataSet ds, String prefix) throws WCException {
			do {
				int count = resultTableModel.getColumnCount();
				Vector v = new Vector(count);
				if (prefix != null) {
					v.add(prefix);
					count--;
				}
				for (int i = 0; i < count; i++) {
					// A field that cannot be read becomes a null cell instead of aborting the
					// whole row.
					try {
						v.add(ds.getField(i));
					} catch (Exception e) {
						v.add(null);
					}
				}				
				resultTableModel.addRow(v);
			} while (ds.next());
		}

		public void setColumnNames(List<String> names) {
			// A Vector is passed straight through; any other list is copied into one for
			// setColumnIdentifiers.
			if (names instanceof Vector) {
				resultTableModel.setColumnIdentifiers((Vector)names);
			}
			else {
				Vector v = new Vector(names);
				resultTableModel.setColumnIdentifiers(v);
			}			
		}

		public void finish() throws WCException {
		}
	}
	
	/**
	 * Loads more rows after each finished scroll, with at most one loader thread running at a
	 * time.
	 */
	private AdjustmentListener adjustmentListener = new AdjustmentListener() {
		protected Thread thread = null;

		public void adjustmentValueChanged(final AdjustmentEvent e) {
			// Events during a drag are skipped; loading starts only once the adjustment settles.
			if (e.getValueIsAdjusting()) 
				return;
			
			synchronized (this) {
				// If a loader is already running this event is dropped; the check and the
				// assignment share this listener's monitor with setNullThread.
				if (thread != null) 
					return;
				
				// reads further rows in the background until the visible area is filled
				Runnable runnable = new Runnable() {
					public void run() {
						try {
							// The target is the viewport's bottom edge in table coordinates:
							// scroll value 200 and height 300 give 500, so rows are read five at a
							// time until the last row's top reaches 500 or readNext returns false.
							int y = e.getValue() + 
									tableScroll.getViewport().getHeight();
							while (resultTable.getCellRect(
									resultTableModel.getRowCount()-1, 0, true
								).getY() < y && 
									reader.readNext(5));											
						}
						finally {
			 				// Cleared in finally, so a failed read does not block every later
			 				// load.
			 				setNullThread();
			 			}					
					}
				};
				thread = new Thread(runnable, "AdjustmentListenerThread");
				thread.start();
			}
		}

		private synchronized void setNullThread() {
			thread = null;
		}
	};

	/**
	 * Closes the held data access through the session before the normal close; the field is nulled
	 * even when closing throws.
	 */
	public void doDefaultCloseAction() {
		if (dataAccess != null) {
			try {			
				try {
					sessionInstance.closeDataAccess(dataAccess);			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			finally {
				dataAccess = null;
			}
		}		
		super.doDefaultCloseAction();
	}
}
