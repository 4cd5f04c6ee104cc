/*
 * A Swing panel lists connection sources from a server manager in an upper table and, in a lower
 * table, the connections of whichever source is selected. It also offers buttons to view a
 * connection's call log or its queries and to close it. refresh() loads the source list into
 * dataSources and dsModel. The upper table's selection listener pushes the chosen entry's
 * connections into connTableModel. The buttons map both tables' selected row indices back into
 * dataSources. The log and query buttons share one lazily created trace dialog.
 */
package com.galsavex.wc.swing.dialog.servermanager;

import com.galsavex.wc.kernel.servermanager.ServerManagerInterface;
import com.galsavex.wc.managemodel.ConnectionsInfo;
import com.galsavex.wc.managemodel.ConnectionsInfo.ConnectionInfo;
import com.galsavex.wc.swing.JTableModified;
import com.galsavex.wc.util.ErrorDialog;
import com.galsavex.wc.wcexception.WCException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.Format;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Панель с таблицей соединении.
 * 
 *
 */
public class ConnectionsPanel extends JPanel {
	
	private ServerManagerInterface serverManager;
	
	private JTable dsTable;
	private DataSourcesTableModel dsModel;
	
	/**
	 * Last list returned by getConnectionsInfoList. Upper-table row indices are used directly as
	 * indices into it, so it must stay the same list the model shows.
	 */
	private List<ConnectionsInfo> dataSources;
	
	private JTable connInfoTable;
	private ConnectionTableModel connTableModel;
	/**
	 * Created on the first log or query request and reused afterwards by both buttons.
	 */
	private ViewStackTraceDialog stackTraceDialog;
	private ErrorDialog ed;

	public ConnectionsPanel(ServerManagerInterface serverManager,
			ErrorDialog ed) {
		this.serverManager = serverManager;
		this.ed = ed;
		createGui();
	}
	
	private void createGui() {
		setLayout(new BorderLayout());
		dsModel = new DataSourcesTableModel();
		dsTable = new JTableModified(dsModel);
		dsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			public void valueChanged(ListSelectionEvent event) {
				// Skips the intermediate events fired while the selection is still changing, so
				// the lower table is filled once per final selection.
				if (event.getValueIsAdjusting()) {
					return;
				}
				// With single selection this is the one selected row. It is -1 when nothing is
				// selected, and then the lower table is emptied.
				int index = ((ListSelectionModel)event.getSource()).getMinSelectionIndex();
				if (index >= 0) {
					connTableModel.setConnections(dataSources.get(index).getConnectionsInfo());
					// Selects the first connection of the new source so the buttons below have a
					// target without an extra click.
					if (connInfoTable.getRowCount() > 0) {
						connInfoTable.getSelectionModel().setSelectionInterval(0, 0);
					}
				} else {
					connTableModel.setConnections(null);
				}
				
			}
			
		});
		dsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		JPanel p1 = new JPanel(new BorderLayout());
		p1.setBorder(BorderFactory.createTitledBorder("Список подключений"));
		p1.add(new JScrollPane(dsTable), BorderLayout.CENTER);
		
		connTableModel = new ConnectionTableModel();
		connInfoTable = new JTableModified(connTableModel);
		connInfoTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		JPanel p2 = new JPanel(new BorderLayout());
		p2.setBorder(BorderFactory.createTitledBorder("Информация об активных коннекциях"));
		p2.add(new JScrollPane(connInfoTable), BorderLayout.CENTER);
		
		JButton b1 = new JButton("Лог вызовов");
		b1.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Both a source and one of its connections must be selected; otherwise the click
				// does nothing.
				if (dsTable.getSelectedRow() > -1 && connInfoTable.getSelectedRow() > -1) {
					ConnectionsInfo ci = dataSources.get(dsTable.getSelectedRow());
					ConnectionInfo info = ci.getConnectionsInfo().get(connInfoTable.getSelectedRow());
					List traces = null;
					try {
						// A null result is treated as call logging being off on the server, which
						// the else branch reports. A WCException is shown and ends the handler.
						traces = serverManager.getConnectionLog(ci.getUrl(), info.getUid());
					} catch (WCException e1) {
						ed.showError(e1);
						return;
					}
					if (traces != null) {
						if (stackTraceDialog == null) {
							// Walks up the parent chain to the enclosing JDialog to use as the
							// trace dialog's owner. If none is found, c ends as null and the cast
							// passes null.
							Component c;
							c = getParent();
							while (c != null && !(c instanceof JDialog)) {
								c = c.getParent();
							}
							stackTraceDialog = new ViewStackTraceDialog((JDialog)c);
						}
						stackTraceDialog.work(traces);
						
					} else {
						JOptionPane.showMessageDialog(ConnectionsPanel.this, 
								"Протоколирование вызовов отключено на сервере.\n" +
								"Обратитесь к системному администратору.");
					}
				}
				
			}
		});
		
		JButton b2 = new JButton("Запросы");
		b2.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if (dsTable.getSelectedRow() > -1 && connInfoTable.getSelectedRow() > -1) {
					ConnectionsInfo ci = dataSources.get(dsTable.getSelectedRow());
					ConnectionInfo info = ci.getConnectionsInfo().get(connInfoTable.getSelectedRow());
					
					List traces = null;
					try {
						// Same flow as the log button, but it fetches the connection's queries and
						// shows them in the shared dialog.
						traces = serverManager.getConnectionQueries(ci.getUrl(), info.getUid());
					} catch (WCException e1) {
						ed.showError(e1);
						return;
					}
					if (traces != null) {
						if (stackTraceDialog == null) {
							Component c;
							c = getParent();
							while (c != null && !(c instanceof JDialog)) {
								c = c.getParent();
							}
							
							stackTraceDialog = new ViewStackTraceDialog((JDialog)c);
						}
						stackTraceDialog.work(traces);
					} else {
						JOptionPane.showMessageDialog(ConnectionsPanel.this, 
								"Протоколирование вызовов отключено на сервере.\n" +
								"Обратитесь к системному администратору.");
					}
				}
				
			}
		});
		
		JButton b3 = new JButton("Убить");
		b3.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Indices are read before the confirmation prompt, so the connection closed is the
				// one selected at the moment of the click.
				int ds = dsTable.getSelectedRow();
				int conn = connInfoTable.getSelectedRow();
				if (ds > -1 && conn > -1) {
					int result = JOptionPane.showConfirmDialog(dsTable,
							"Убить коннекцию?", 
							"Внимание!",
							JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION) {
						String url = dataSources.get(ds).getUrl();
						String uid = dataSources.get(ds).getConnectionsInfo().get(conn).getUid();
						try {
							// A failure is only printed. The tables are not reloaded in either
							// case, so the closed connection stays listed until Refresh is
							// pressed.
							serverManager.closeConnection(url, uid);
						} catch (WCException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		
		JPanel p3 = new JPanel();
		p3.add(b1);
		p3.add(b2);
		p3.add(b3);
		
		p2.add(p3, BorderLayout.SOUTH);
		
		// GridLayout gives both panels equal halves in the order they are added. It ignores the
		// BorderLayout constraints passed here.
		JPanel top = new JPanel(new GridLayout(2, 1));
		top.add(p1, BorderLayout.NORTH);
		top.add(p2, BorderLayout.CENTER);
		
		add(top, BorderLayout.CENTER);
		
		// p1 and b1 are reused for the bottom Refresh bar. The components they held before are
		// already placed in the layout.
		p1 = new JPanel();
		b1 = new JButton("Обновить");
		b1.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		p1.add(b1);
		add(p1, BorderLayout.SOUTH);
		// The first load must come after connTableModel exists, because selecting a row in refresh
		// triggers the listener that uses it.
		refresh();

		// Closing connections is disabled when the server manager disallows changes. Viewing logs
		// and queries stays available.
		if (!serverManager.canChange()) {
			b3.setEnabled(false);
		}

		if (dsTable.getRowCount() > 0) {
			dsTable.setRowSelectionInterval(0, 0);
		}
	}
	
	/**
	 * Replaces the shared list and the model's data, then selects the first source, which through
	 * the listener fills the lower table. Any exception is shown through ed. If the fetch throws,
	 * dataSources keeps its previous value.
	 */
	private void refresh() {
		try {
			dataSources = serverManager.getConnectionsInfoList();
			dsModel.setDataSources(dataSources);
			if (dataSources != null && !dataSources.isEmpty()) {
				dsTable.getSelectionModel().setSelectionInterval(0, 0);
			}
		} catch (Exception e) {
			ed.showError(e);
		}
	}
	
	/**
	 * Read-only model for the upper table. A null list yields zero rows.
	 */
	private static class DataSourcesTableModel extends AbstractTableModel {

		private List<ConnectionsInfo> dss;
		
		public void setDataSources(List<ConnectionsInfo> dss) {
			this.dss = dss;
			fireTableDataChanged();
		}

		public int getColumnCount() {
			return 2;
		}
		
		@Override
		public String getColumnName(int columnIndex) {
			switch(columnIndex) {
			case 0: return "Источник";
			case 1: return "Коннекций";
			default: throw new IllegalArgumentException("column=" + columnIndex);
			}
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case 0: return String.class;
			case 1: return Integer.class;
			default: throw new IllegalArgumentException("column=" + columnIndex);
			}
		}

		public int getRowCount() {
			return dss == null ? 0 : dss.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			ConnectionsInfo ci = dss.get(rowIndex);
			switch(columnIndex) {
			case 0: return ci.getUrl();
			// Shows how many entries the source holds; for example, a source with three
			// connections shows 3.
			case 1: return ci.getConnectionsInfo().size();
			default: throw new IllegalArgumentException("column=" + columnIndex);
			}
		}
		
	}
	
	/**
	 * Read-only model for the lower table, showing the connections passed to setConnections.
	 * Passing null clears it.
	 */
	private static class ConnectionTableModel extends AbstractTableModel {

		private List<ConnectionInfo> infos;
		/**
		 * Built once with the default locale in medium date and time style, and typed as Format
		 * because the value is passed as an Object.
		 */
		private Format dateFormat;
		
		public ConnectionTableModel() {
			dateFormat = DateFormat.getDateTimeInstance(
					DateFormat.MEDIUM, 
					DateFormat.MEDIUM,
					Locale.getDefault());
		}
		
		public void setConnections(List<ConnectionInfo> infos) {
			this.infos = infos;
			fireTableDataChanged();
		}

		public int getColumnCount() {
			return 5;
		}
		
		@Override
		public String getColumnName(int columnIndex) {
			switch(columnIndex) {
			case 0: return "Порядковый номер";
			case 1: return "Время активации";
			case 2: return "Активная";
			case 3: return "Только чтение";
			case 4: return "Запросов";
			default: throw new IllegalArgumentException("column=" + columnIndex);
			}
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case 0: return Integer.class;
			case 1: return String.class;
			case 2: return Boolean.class;
			case 3: return Boolean.class;
			case 4: return Integer.class;
			default: throw new IllegalArgumentException("column=" + columnIndex);
			}
		}

		public int getRowCount() {
			return infos == null ? 0 : infos.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			ConnectionInfo ci = infos.get(rowIndex);
			switch(columnIndex) {
			// Shows a 1-based sequence number, so row 0 displays 1.
			case 0: return rowIndex + 1;
			case 1: 
				// The value is boxed as a Long. DateFormat formats a Number as milliseconds since
				// the epoch, giving text such as a medium date followed by a time.
				return dateFormat.format(Long.valueOf(ci.getLastAccessTime()));
			case 2: return ci.isActive();
			case 3: return ci.isReadOnly();
			case 4: return ci.getStatCount();
			default: throw new IllegalArgumentException("column=" + columnIndex);
			}
		}
		
	}

}
