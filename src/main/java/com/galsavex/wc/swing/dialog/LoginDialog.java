/*
 * Collects host, user name and password, and performs the whole sign-in inside the OK handler, so
 * the dialog closes only after a successful login. work loads the remembered servers and last user
 * from user preferences, shows the dialog, and on success saves the chosen server first. okAction
 * checks the host's certificates, fetches its model list, lets the user pick a model, runs a JAAS
 * login through LoginSource, then calls the LoginCallback. Any failure unlocks the form and shows
 * a localized error while the dialog stays open.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.securitymodel.GetterKeyStoreClient;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.GetterKeyStoreView;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.wcexception.CommonErrors;
import com.galsavex.wc.wcexception.WCException;
import com.sun.net.ssl.internal.ssl.Provider;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.PrivilegedActionException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.naming.NamingException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * Диалог входа в приложение.
 */
public class LoginDialog extends EscapeDialogExt {
	private static final String PROP_NODE = "/com/galsavex/wc/login";
	private static final String MAX_SERVER_COUNT = "max_server_count";
	private static final String SERVER_PROP = "server";
	private static final String SORT_SERVERS = "sort_servers";
	private static final String LAST_USER = "last_user";
	private static final String LAST_MODEL = "last_model";

	private static final String USE_SYS_LOCALE = "use_system_locale";
	private static final String STARTUP_LOCALE = "startup_locale";

	static {
		// Runs once when the class loads. It registers the security provider and installs a
		// process-wide JAAS configuration whose only entry, a REQUIRED ClientLoginModule, is
		// returned for the name "other", the name okAction passes to LoginSource; any other name
		// gets null.
		Security.addProvider(new Provider());
		Configuration.setConfiguration(new Configuration() {
			private AppConfigurationEntry[] entries = { new AppConfigurationEntry(
					"org.jboss.security.ClientLoginModule",
					AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
					new HashMap<String, Object>(0)) };

			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				if (name.equalsIgnoreCase("other"))
					return entries;
				return null;
			}

			@Override
			public void refresh() {
			}
		});
	}

	@Override
	public boolean work() {
		// Servers are stored under the keys server0, server1 and so on, up to max_server_count
		// (default 10). Empty slots are skipped, and "localhost" is offered when nothing is
		// stored.
		int maxSrv = Integer.parseInt(Preferences.userRoot().node(PROP_NODE)
				.get(MAX_SERVER_COUNT, "10"));
		List<String> srvs = new ArrayList<String>(maxSrv);
		for (int j = 0; j < maxSrv; j++) {
			String srv = Preferences.userRoot().node(PROP_NODE)
					.get(SERVER_PROP + j, "");
			if (srv != null && srv.length() > 0)
				srvs.add(srv);
		}
		if (srvs.size() == 0)
			srvs.add("localhost");
		if (Boolean.valueOf(
				Preferences.userRoot().node(PROP_NODE).get(SORT_SERVERS, "false")).equals(Boolean.TRUE))
			Collections.sort(srvs);

		hostsBox.removeAllItems();
		for (int j = 0; j < srvs.size(); j++) {
			hostsBox.addItem(srvs.get(j));
		}

		// The last user name is kept per application under a child node named appName. Focus goes
		// to the password field when a name is already filled in.
		String last_user = Preferences.userRoot().node("/com/galsavex/wc/login")
				.node(appName).get(LAST_USER, null);
		nameField.setText(last_user);
		if (last_user == null)
			nameField.requestFocus();
		else
			passField.requestFocus();
		// The chosen server moves to the front. With [a, b, c], picking c gives index 2, so it is
		// removed and reinserted as [c, a, b]. A newly typed host d has index -1 and gives [d, a,
		// b, c]. Picking a (index 0) changes nothing.
		if (super.work()) {
			String srv = hostsBox.getSelectedItem().toString();
			int index = srvs.indexOf(srv);
			if (index > 0) {
				srvs.remove(index);
			}
			if (index != 0)
				srvs.add(0, srv);
			// Only the first maxSrv entries are saved, so with maxSrv 3 the list [d, a, b, c]
			// stores d, a and b. The second loop deletes slots between the list length and maxSrv.
			int cel = Math.min(srvs.size(), maxSrv);
			for (int j = 0; j < cel; j++) {
				Preferences.userRoot().node(PROP_NODE).put(SERVER_PROP + j,
						srvs.get(j));
			}
			for (int j = cel; j < maxSrv; j++) {
				Preferences.userRoot().node(PROP_NODE)
						.remove(SERVER_PROP + j);
			}
			Preferences.userRoot().node(PROP_NODE).node(appName)
					.put(LAST_USER, nameField.getText());
		}
		return getOkResult();
	}

	private ResourceBundle bundle;
	private JComboBox hostsBox;
	private JTextField nameField;
	private JPasswordField passField;
	private String appName;
	private boolean logined = false;
	private String nameHost;
	private LoginCallback callback;

	public LoginDialog(Frame owner, String appName, LoginCallback callback) {
		super(owner, true, 1);
		this.appName = appName;
		this.callback = callback;

		// The language is the system default unless use_system_locale is false; in that case
		// startup_locale is used, defaulting to "en".
		Locale l;
		if (Boolean
				.valueOf(
						Preferences.userRoot().node(PROP_NODE).get(USE_SYS_LOCALE,
								"true")).equals(Boolean.TRUE)) {
			l = Locale.getDefault();
		} else {
			l = new Locale(Preferences.userRoot().node(PROP_NODE).get(
					STARTUP_LOCALE, "en"));
		}
		setLocale(l);
		bundle = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources",
				l);

		setTitle(bundle.getString("ld.title"));
		JPanel left = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// Labels use RELATIVE width and fields use REMAINDER, so each label and field pair fills
		// one row of a two-column grid.
		gbc.insets = new Insets(3, 5, 3, 5);
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		GridBagConstraints gbc2 = new GridBagConstraints();

		gbc2.insets = new Insets(3, 5, 3, 5);
		gbc2.anchor = GridBagConstraints.LINE_START;
		gbc2.fill = GridBagConstraints.HORIZONTAL;
		gbc2.gridwidth = GridBagConstraints.REMAINDER;

		JLabel hostLabel = new JLabel(bundle.getString("ld.host"));
		hostsBox = new JComboBox();
		hostsBox.setEditable(true);
		left.add(hostLabel, gbc);
		left.add(hostsBox, gbc2);

		JLabel nameLabel = new JLabel(bundle.getString("ld.name"));
		nameField = new JTextField(20);
		left.add(nameLabel, gbc);
		left.add(nameField, gbc2);

		JLabel passLabel = new JLabel(bundle.getString("ld.password"));
		passField = new JPasswordField(20);
		left.add(passLabel, gbc);
		left.add(passField, gbc2);
		// Selecting all text on focus lets a retyped host or name replace the remembered one. The
		// cast requires every listened component, including the combo editor, to be a text
		// component.
		FocusAdapter selectAll = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				((JTextComponent) e.getComponent()).selectAll();
			}
		};
		hostsBox.getEditor().getEditorComponent().addFocusListener(selectAll);
		nameField.addFocusListener(selectAll);
		passField.addFocusListener(selectAll);
		add(left, BorderLayout.CENTER);

		pack();
		setResizable(false);
		setLocationRelativeTo(null);
	}

	/**
	 * lock(true) disables the form while the login runs. Every early return below calls
	 * lock(false) first, so the form becomes usable again.
	 */
	@Override
	protected synchronized void okAction(ActionEvent e) {
		if (logined)
			return;
		lock(true);
		nameHost = hostsBox.getSelectedItem().toString();
		if (nameHost == null || nameHost.length() == 0) {
			lock(false);
			JOptionPane.showMessageDialog(this, bundle
					.getString("ld.error.url")
					+ "\n" + "[empty URL]", bundle.getString("ld.error.cap"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Each row is an identifier followed by a display name. This single default survives when
		// the host answers UNSUPPORTED_OPERATION, which is tolerated; any other WCException aborts
		// with a certificate error.
		String[][] names = { { "default", "Default" } };
		GetterKeyStoreClient client = null;
		try {
			client = new GetterKeyStoreClient(nameHost);
			// GetterKeyStoreView is shown when the host's certificates are not yet allowed, before
			// the model list is requested. The client is closed in finally on every path.
			if (!client
					.isCertificatesAllowed("GEE_EJB3Beans/SessionInstance/remote")) {
				GetterKeyStoreView view = new GetterKeyStoreView(this, client,
						"GEE_EJB3Beans/SessionInstance/remote");
				view.setVisible(true);
			}
			names = client.getModelsList(getLocale());
		} catch (WCException ex) {
			if (ex.getErrorCode() != CommonErrors.UNSUPPORTED_OPERATION) {
				ex.printStackTrace();
				lock(false);
				JOptionPane.showMessageDialog(this, bundle
						.getString("ld.error.cert"), bundle
						.getString("ld.error.cap"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		} finally {
			if (client != null)
				client.close();
		}
		String model = null;
		// With several models the user picks one by display name. The stored model identifier is
		// first translated to its display name so it can be preselected. For example, rows {m1,
		// Main} and {m2, Test} with last_model m2 preselect Test, and choosing Main maps back to
		// m1.
		if (names.length != 1) {
			String last_model = Preferences.userRoot().node(PROP_NODE)
					.node(appName).get(LAST_MODEL, null);
			List<String> val = new ArrayList<String>(names.length);
			for (String[] s : names) {
				val.add(s[1]);
				if (s[0].equals(last_model))
					last_model = s[1];
			}
			String res = new MMDialog(this).work(val, last_model);
			// Cancelling model selection closes the whole login dialog instead of returning to the
			// form.
			if (res == null) {
				lock(false);
				close();
				return;
			}
			for (String[] s : names) {
				if (s[1].equals(res)) {
					model = s[0];
					break;
				}
			}
		} else {
			model = names[0][0];
		}
		Preferences.userRoot().node(PROP_NODE).node(appName).put(LAST_MODEL,
				model);

		LoginSource source = new LoginSource(nameField.getText(), model,
				new String(passField.getPassword()), nameHost, "other");
		// The field is cleared as soon as its value is copied, so a failed login needs the
		// password typed again.
		passField.setText(null);

		try {
			source.login();
		} catch (LoginException ex) {
			lock(false);
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, bundle
					.getString("ld.error.login"), bundle
					.getString("ld.error.cap"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// If the callback fails after a successful JAAS login, the source is logged out again. A
		// PrivilegedActionException wrapper is unwrapped once: a NamingException underneath is
		// reported as a connection error, and anything else gets the test error message.
		if (callback != null) {
			try {
				callback.login(this, source);
			} catch (WCException ex) {
				lock(false);
				try {
					source.logout();
				} catch (LoginException ex1) {
					ex1.printStackTrace();
				}
				ex.printStackTrace();
				Throwable cause = ex.getCause();
				if (cause instanceof PrivilegedActionException) {
					cause = cause.getCause();
				}
				if (cause instanceof NamingException) {
					JOptionPane.showMessageDialog(this, bundle
							.getString("ld.error.connect"), bundle
							.getString("ld.error.cap"),
							JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(this, bundle
							.getString("ld.error.test"), bundle
							.getString("ld.error.cap"),
							JOptionPane.ERROR_MESSAGE);
				}
				return;
			}
		}
		lock(false);
		super.okAction(e);
	}

	private void lock(boolean lock) {
		getOkAction().setEnabled(!lock);
		getEscapeAction().setEnabled(!lock);
		hostsBox.setEnabled(!lock);
		nameField.setEnabled(!lock);
		passField.setEnabled(!lock);
		if (lock) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	@Override
	protected void helpAction(ActionEvent e) {
		new AboutDialog(this, callback.getClass().getPackage())
				.setVisible(true);
	}

	public String getHost() {
		return nameHost;
	}

	/**
	 * Overrides Component.getName to return the typed user name instead of the component name.
	 */
	@Override
	public String getName() {
		return nameField.getText();
	}

	private static class MMDialog extends EscapeDialogExt {
		private JList list;

		private MMDialog(Dialog owner) {
			super(owner, true, 1);
			((BorderLayout) getContentPane().getLayout()).setVgap(3);
			((BorderLayout) getContentPane().getLayout()).setHgap(3);

			ResourceBundle swingResource = ResourceBundle.getBundle(
					"com.galsavex.wc.swing.SwingResources", getLocale());
			setTitle(swingResource.getString("ld.mm.title"));
			getContentPane().add(
					new JLabel(swingResource.getString("ld.mm.text")),
					BorderLayout.NORTH);
			list = new JList();
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// OK is enabled only while an item is selected, and intermediate adjusting events are
			// ignored. A double click acts as OK.
			list.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if (e.getValueIsAdjusting())
						return;
					getOkAction().setEnabled(list.getSelectedValue() != null);
				}
			});
			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2)
						okAction(new ActionEvent(e.getSource(), e.getID(),
								"click", e.getWhen(), e.getModifiers()));
				}
			});
			getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		}

		public String work(Collection<String> items, String value) {
			list.setModel(new ImmutableListModel(items));
			// Lists shorter than eight rows are sized to their length; longer lists keep JList's
			// default of eight visible rows for pack.
			if (items.size() < 8) {
				list.setVisibleRowCount(items.size());
			}
			if (value != null) {
				list.setSelectedValue(value, true);
			}
			// Falls back to the first row when value is null or absent, so OK starts enabled for a
			// non-empty list.
			if (list.getSelectedIndex() < 0)
				list.setSelectedIndex(0);
			pack();
			setLocationRelativeTo(getOwner());
			if (work())
				return (String) list.getSelectedValue();
			return null;
		}
	}

	/**
	 * Invoked by okAction after a successful JAAS login. Throwing WCException logs the source out
	 * and keeps the dialog open with an error message.
	 */
	public interface LoginCallback {
		public void login(LoginDialog dialog, LoginSource source)
				throws WCException;
	}
}
