package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.managemodel.PackagesInfo;
import com.galsavex.wc.managemodel.PackagesInfo.PackageInfo;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.swing.JTableModified;
import com.galsavex.wc.util.Config;
import com.galsavex.wc.util.format.DateTimeFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.management.ManagementFactory;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableModel;

/**
 * <p>
 * "About the program" dialog.
 */
public class AboutDialog extends EscapeDialog {
	/**
	 * Version comparision.
	 */
	private enum VersionComparision {
		/**
		 * Versions are equal.
		 */
		Equals,
		
		/**
		 * Client version is newer.
		 */
		Newer,
		
		/**
		 * Client version is older.
		 */
		Older,
		
		/**
		 * Versions are incompatible.
		 */
		Incompatible;
	}
	
	/**
	 * Used date time format.
	 */
	private DateTimeFormat dateTimeFormat;
	
	/**
	 * Icon image.
	 */
	private Image iconLogo = new ImageIcon(getClass().getResource("/pictures/start_logo.gif")).getImage();
	
	/**
	 * Program package.
	 */
	private Package programPackage;

	/**
	 * URL to the server (will be <code>null</code> if not connected to the
	 * server).
	 */
	private String url;

	/**
	 * User name (will be <code>null</code> if not connected to the server).
	 */
	private String user;
	
	/**
	 * Date of connection to the server.
	 */
	private Date connectDate;
	
	/**
	 * Versions of packages in the server.
	 */
	private PackagesInfo serverPackages;
	
	/**
	 * Constructs Wholesale about dialog.
	 *
	 * @param parent parent window
	 * @param client client package
	 * @param packages server packages info
	 * @param url server URL
	 * @param user user name
	 * @param connectDate connection date
	 */
	public AboutDialog(Frame parent, Package client, PackagesInfo packages, String url, String user, Date connectDate) {
		// Fields are set before initializeDialog because getPackPanel reads serverPackages while
		// the tabs are being built.
		super(parent, true);
		this.programPackage = client;
		this.url = url;
		this.user = user;
		this.connectDate = connectDate;
		this.serverPackages = packages;
		initializeDialog();
	}
	
	/**
	 * Constructs Wholesale Client about dialog.
	 *
	 * @param parent parent window
	 * @param client Wholesale Client package
	 */
	public AboutDialog(Frame parent, Package client) {
		// The connection fields and serverPackages stay null, so the connection rows of the info
		// table are blank and no versions tab is added.
		super(parent, true);
		this.programPackage = client;
		initializeDialog();
	}
	
	/**
	 * Constructs Wholesale Client about dialog.
	 *
	 * @param parent parent dialog
	 * @param client Wholesale Client package
	 */
	public AboutDialog(Dialog parent, Package client) {
		super(parent, true);
		this.programPackage = client;
		initializeDialog();
	}
	
	/**
	 * Initializes components.
	 */
	private void initializeDialog() {
		// Bundle keys used below must all exist in SwingResources for this locale, since getString
		// throws when a key is missing.
		ResourceBundle res = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", getLocale());
		setTitle(res.getString("ad.title"));
		setResizable(false);
		
		// Long date and medium time style, used only for the connection time row.
		dateTimeFormat = new DateTimeFormat(getLocale(), DateFormat.LONG, DateFormat.MEDIUM);
		
		JButton ok = new JButton(res.getString("button.ok"));
		// The same escape action as the Escape key, so OK and Escape both close the dialog.
		ok.addActionListener(getEscapeAction());
		
		JPanel about = getAboutPanel(res);
		JPanel info = getInfoPanel(res);
		JPanel packs = getPackPanel(res);
		JPanel support = getSupportPanel(res);
		
		JTabbedPane tabs = new JTabbedPane();
		tabs.add(res.getString("ad.tab.about"), about);
		tabs.add(res.getString("ad.tab.info"), info);
		// getPackPanel returns null when no server package info was given; the tab is then left
		// out and the support tab moves up.
		if (packs != null) {
			tabs.add(res.getString("ad.tab.versions"), packs);
		}
		tabs.add(res.getString("ad.tab.support"), support);
		
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(ok);
		ok.setOpaque(false);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// pack sizes the dialog from the preferred sizes derived from the logo, and must come
		// before centring so the centred size is final.
		pack();
		setLocationRelativeTo(getOwner());
	}
	
	/**
	 * Returns information about program panel.
	 *
	 * @param res resource bundle
	 * @return program information panel
	 */
	private JPanel getAboutPanel(ResourceBundle res) {
		// Overrides paintComponent without calling super, so only the logo is drawn as the
		// background; the labels panel is non-opaque so the logo shows through it.
		JPanel panel = new JPanel(new BorderLayout()) {
			@Override
			protected void paintComponent(Graphics g) {
				g.drawImage(iconLogo, 0, 0, AboutDialog.this);
			}
		};
		// The panel's preferred size equals the logo size, so the logo fills it exactly and sets
		// the dialog's overall size.
		panel.setPreferredSize(new Dimension(iconLogo.getWidth(this), iconLogo.getHeight(this)));
		
		// The ad.software pattern takes the package's specification title as argument {0}.
		String text = MessageFormat.format(res.getString("ad.software"), programPackage.getSpecificationTitle());
		JLabel l1 = new JLabel(text);
		JLabel l2 = new JLabel(res.getString("ad.copyright"));
		l1.setFont(l1.getFont().deriveFont(Font.BOLD));
		l2.setFont(l2.getFont().deriveFont(Font.BOLD));
		l1.setHorizontalAlignment(SwingConstants.CENTER);
		l2.setHorizontalAlignment(SwingConstants.CENTER);
		
		JPanel southPanel = new JPanel(new GridLayout(2, 1, 10, 10));
		southPanel.setOpaque(false);
		southPanel.add(l1);
		southPanel.add(l2);
		southPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		panel.add(southPanel, BorderLayout.SOUTH);
		
		return panel;
	}
	
	/**
	 * Returns properties panel.
	 *
	 * @param res resource bundle
	 * @return properties panel
	 */
	private JPanel getInfoPanel(final ResourceBundle res) {
		JPanel panel = new JPanel(new BorderLayout());
		
		JTableModified table = new JTableModified();
		// Forwards Escape to escapeAction so the dialog still closes while the table has keyboard
		// focus.
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					escapeAction();
				}
			}
		});
		// An empty moveColumn means dragging a header cannot reorder the columns.
		table.setColumnModel(new DefaultTableColumnModel() {
			@Override
			public void moveColumn(int columnIndex, int newIndex) {
			}
		});
		// Read-only model with fixed rows whose values are computed on every getValueAt call, so
		// memory rows show the figures current when a cell is painted; listeners are ignored
		// because the model never fires events.
		table.setModel(new TableModel() {
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			}
			public void removeTableModelListener(TableModelListener l) {
			}
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
			public int getRowCount() {
				// Sixteen rows: program, blank, connection, blank, Java and memory, blank, locale
				// and directory; rows 2, 6 and 13 are empty spacers in both columns.
				return 16;
			}
			public Object getValueAt(int rowIndex, int columnIndex) {
				if (columnIndex == 0) {
					switch (rowIndex) {
					case 0: return res.getString("ad.version");
					case 1: return res.getString("ad.buildingDate");
					case 2: return "";
					// Connection labels are blank whenever the matching value is null, so a dialog
					// built without server data shows empty rows there.
					case 3: return url != null ? res.getString("ad.serverUrl") : "";
					case 4: return user != null ? res.getString("ad.user") : "";
					case 5: return connectDate != null ? res.getString("ad.connectionTime"): "";
					case 6: return "";
					case 7: return res.getString("ad.javaVersion");
					case 8: return res.getString("ad.jaiVersion");
					case 9: return res.getString("ad.totalMemory");
					case 10: return res.getString("ad.freeMemory");
					case 11: return res.getString("ad.maxMemory");
					case 12: return res.getString("ad.cmdline");
					case 13: return "";
					case 14: return res.getString("ad.locale");
					case 15: return res.getString("ad.userdir");
					}
				} else {
					switch (rowIndex) {
					case 0: return programPackage.getSpecificationVersion();
					// The building date row shows the package's implementation version string.
					case 1: return programPackage.getImplementationVersion();
					case 2: return "";
					case 3: return url != null ? url : "";
					case 4: return user != null ? user : "";
					case 5: return connectDate != null ? dateTimeFormat.format(connectDate) : "";
					case 6: return "";
					case 7: {
						// Prints the four numbers from Config.getJavaVersion joined by dots, then
						// the VM version and vendor in parentheses.
						int[] ver = Config.getJavaVersion();
						return new StringBuffer()
							.append(ver[0]).append('.').append(ver[1]).append('.').append(ver[2]).append('.').append(ver[3])
							.append(" (").append(System.getProperty("java.vm.version")).append(' ')
							.append(System.getProperty("java.vm.vendor")).append(')').toString();
					}
					case 8: {
						try {
							// Looked up by reflection, so the imaging library is needed only at
							// run time; when it is absent or the call fails, the row shows
							// ad.versionUnknown filled with the error message.
							Class<?> c = Class.forName("javax.media.jai.JAI");
							return c.getMethod("getBuildVersion").invoke(null);
						} catch (Throwable e) {
							e.printStackTrace();
							return MessageFormat.format(res.getString("ad.versionUnknown"), e.getMessage());
						}
					}
					// Bytes divided by 1024 twice gives whole megabytes, rounding down; for
					// example 268435456 bytes yields 256, passed as argument {0} of ad.memory.
					case 9: return MessageFormat.format(res.getString("ad.memory"), new Integer((int) (Runtime.getRuntime().totalMemory() / 1024 / 1024)));
					case 10: return MessageFormat.format(res.getString("ad.memory"), new Integer((int) (Runtime.getRuntime().freeMemory() / 1024 / 1024)));
					case 11: return MessageFormat.format(res.getString("ad.memory"), new Integer((int) (Runtime.getRuntime().maxMemory() / 1024 / 1024)));
					case 12: {
						// JVM input arguments joined with a space after each, including a trailing
						// space after the last one.
						List<String> list = ManagementFactory.getRuntimeMXBean().getInputArguments();
						StringBuilder sb = new StringBuilder();
						for (String item : list) {
							sb.append(item).append(' ');
						}
						return sb.toString();
					}
					case 13: return "";
					// Shows the dialog locale, the JVM default locale and the file.encoding
					// property, separated by slashes.
					case 14: return new StringBuffer().append(getLocale()).append(" / ").append(Locale.getDefault())
						.append(" / ").append(System.getProperty("file.encoding")).toString();
					case 15: return System.getProperty("user.dir");
					}
				}
				// Reached for row indexes outside 0 to 15.
				return "";
			}
			public int getColumnCount() {
				return 2;
			}
			public String getColumnName(int columnIndex) {
				switch (columnIndex) {
				case 0: return res.getString("ad.col.param");
				case 1: return res.getString("ad.col.value");
				// The table has two columns, so any other index is rejected.
				default: throw new IllegalArgumentException();
				}
			}
			public Class<?> getColumnClass(int columnIndex) {
				return String.class;
			}
			public void addTableModelListener(TableModelListener l) {
			}
		});
		// Viewport is 35 pixels smaller than the logo in each direction so that the tab, with its
		// scroll pane and headers, matches the about tab's size.
		table.setPreferredScrollableViewportSize(new Dimension(iconLogo.getWidth(this) - 35, iconLogo.getHeight(this) - 35));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		
		return panel;
	}
	
	/**
	 * Returns packages version panel.
	 *
	 * @param res resource bundle
	 * @return packages version panel, or <code>null</code> if there are no
	 *         server packages
	 */
	private JPanel getPackPanel(ResourceBundle res) {
		// Without server package info there is nothing to compare, so the caller omits the tab.
		if (serverPackages == null) {
			return null;
		}
		
		// A fresh PackagesInfo provides the client side of the comparison.
		PackagesInfo clientPackages = new PackagesInfo();
		
		// TreeSet gives the sorted union of client and server package names, so each name gets
		// exactly one row even when it exists on one side only.
		final Set<String> names = new TreeSet<String>(clientPackages.getPackageNames());
		names.addAll(serverPackages.getPackageNames());
		// Four parallel lists, all indexed by table row; the models and the renderer rely on them
		// staying the same length and order.
		final List<String> packNames = new ArrayList<String>(names.size());
		final List<String> clientVer = new ArrayList<String>(names.size());
		final List<String> serverVer = new ArrayList<String>(names.size());
		final List<VersionComparision> comparision = new ArrayList<AboutDialog.VersionComparision>(names.size());
		
		for (String name : names) {
			packNames.add(name);
			
			byte[] clientSpec = null;
			byte[] serverSpec = null;
			
			PackageInfo clientInfo = clientPackages.getPackageInfo(name);
			if (clientInfo != null) {
				clientSpec = clientInfo.getSpecVersion();
			}
			
			PackageInfo serverInfo = serverPackages.getPackageInfo(name);
			if (serverInfo != null) {
				serverSpec = serverInfo.getSpecVersion();
			}
			
			// A side that lacks the package shows an empty version, and compareVersion reports
			// Incompatible unless both sides lack it.
			clientVer.add(getVersion(clientSpec));
			serverVer.add(getVersion(serverSpec));
			comparision.add(compareVersion(clientSpec, serverSpec));
		}
		
		JPanel panel = new JPanel();
		JTableModified table = new JTableModified();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setColumnModel(new DefaultTableColumnModel() {
			@Override
			public void moveColumn(int columnIndex, int newIndex) {
			}
		});
		table.setModel(new TableModel() {

			public int getColumnCount() {
				return 3;
			}

			public int getRowCount() {
				return packNames.size();
			}

			public String getColumnName(int columnIndex) {
				switch (columnIndex) {
				case 0: return res.getString("ad.package");
				case 1: return res.getString("ad.ver.client");
				case 2: return res.getString("ad.ver.server");
				default: return "";
				}
			}

			public Class<?> getColumnClass(int columnIndex) {
				return String.class;
			}

			public Object getValueAt(int rowIndex, int columnIndex) {
				switch (columnIndex) {
				case 0: return packNames.get(rowIndex);
				case 1: return clientVer.get(rowIndex);
				case 2: return serverVer.get(rowIndex);
				default: return "";
				}
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			}

			public void addTableModelListener(TableModelListener l) {
			}

			public void removeTableModelListener(TableModelListener l) {
			}
			
		});
		// Only the client version column is coloured: red-ish when incompatible, blue-ish when the
		// client is newer, green-ish when older.
		table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
			
			private Color incompatible = new Color(255, 128, 128);
			private Color newer = new Color(128, 128, 255);
			private Color older = new Color(128, 255, 128);

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				switch (comparision.get(row)) {
				case Equals:
					// The renderer component is reused for every cell, so Equals rows must reset
					// the background explicitly or they would keep a previous row's colour.
					comp.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
					break;
				case Incompatible:
					comp.setBackground(incompatible);
					break;
				case Newer:
					comp.setBackground(newer);
					break;
				case Older:
					comp.setBackground(older);
					break;
				}
				return comp;
			}
			
		});
		table.setPreferredScrollableViewportSize(new Dimension(iconLogo.getWidth(this) - 35, iconLogo.getHeight(this) - 35));
		// Replaces AUTO_RESIZE_OFF set above, so the columns end up filling the viewport width.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		
		return panel;
	}
	
	/**
	 * Formats version numbers as a dotted string.
	 *
	 * @param ver version numbers, may be <code>null</code>
	 * @return dotted version, or empty string for <code>null</code>
	 */
	private String getVersion(byte[] ver) {
		if (ver == null) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			// Each byte is appended as a signed decimal followed by a dot, and the final dot is
			// cut off; for example {1, 2, 3} becomes "1.2.3".
			for (byte b : ver) {
				sb.append(b).append('.');
			}
			return sb.substring(0, sb.length() - 1);
		}
	}
	
	/**
	 * Compares client version with server version; a different first number
	 * or a missing version on one side means incompatible.
	 *
	 * @param client client version numbers
	 * @param server server version numbers
	 * @return comparision result
	 */
	private VersionComparision compareVersion(byte[] client, byte[] server) {
		// Two null versions compare as Equals, so a package absent on both sides gets no colour.
		if (client == null) {
			if (server == null) {
				return VersionComparision.Equals;
			} else {
				return VersionComparision.Incompatible;
			}
		} 
		
		if (server == null) {
			return VersionComparision.Incompatible;
		}
		
		// The first number is a compatibility level: {2, 0} against {1, 9} gives Incompatible
		// before any other number is checked.
		if (client[0] != server[0]) {
			return VersionComparision.Incompatible;
		} 
		
		int pos = Math.min(client.length, server.length);
		// Numbers from index 1 are compared in order up to the shorter length, and the first
		// difference decides; for example {1, 1} against {1, 2} gives Older.
		for (int i = 1; i < pos; i++) {
			if (client[i] < server[i]) {
				return VersionComparision.Older;
			} else if (client[i] > server[i]) {
				return VersionComparision.Newer;
			}
		}
		
		// When the shared numbers are equal, the longer version counts as newer; for example {1,
		// 2, 3} against {1, 2} gives Newer.
		if (client.length > server.length) {
			return VersionComparision.Newer;
		} else if (client.length < server.length) {
			return VersionComparision.Older;
		} else {
			return VersionComparision.Equals;
		}
	}
	
	/**
	 * Returns support panel.
	 *
	 * @param res resource bundle
	 * @return support panel
	 */
	private JPanel getSupportPanel(ResourceBundle res) {
		JPanel panel = new JPanel(new BorderLayout());
		
		// The ad.support text is rendered as HTML; non-editable and non-opaque, so it reads as
		// static text on the panel background.
		JEditorPane editor = new JEditorPane("text/html", res.getString("ad.support"));
		panel.add(editor);
		editor.setEditable(false);
		editor.setOpaque(false);
		
		return panel;
	}

	@Override
	protected void escapeAction() {
		// Disposing releases the dialog window; a new AboutDialog must be built to show it again.
		dispose();
	}

}
