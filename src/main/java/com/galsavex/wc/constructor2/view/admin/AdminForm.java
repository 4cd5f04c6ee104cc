/*
 * Builds a desktop administration window that talks to a remote admin service and offers four
 * toolbar actions: create metamodel structures, load server properties, save server properties and
 * patch the metamodel. Startup in main sets the look and feel, shows the form with every action
 * disabled, and opens a login dialog whose callback looks up the remote service by JNDI and stores
 * it in adminRemote. Only after a successful login are the connection details shown and the
 * actions enabled. Each action then calls adminRemote and writes its result or the error text into
 * the shared text area.
 */
package com.galsavex.wc.constructor2.view.admin;

import com.galsavex.wc.kernel.admin.AdminRemote;
import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.managemodel.MetaModelVersion;
import com.galsavex.wc.managemodel.MetamodelDatabaseConnectionInfo;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.swing.customtoolbar.CustomToolBar;
import com.galsavex.wc.swing.dialog.LoginDialog;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.wcexception.WCException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * The adminRemote field stays null until the login callback in main fills it, so every action
 * relies on main keeping them disabled until then.
 */
public class AdminForm extends JFrame {

    /**
     * Set only by the login callback in main; the window listener calls remove on it when the
     * window is closed, if it was ever set.
     */
    private AdminRemote adminRemote;

    private ResourceBundle resources;

    /**
     * Shared output and input area: load writes server properties here, save reads them back from
     * here, and every action overwrites it with error text on failure.
     */
    private JTextArea memoText;
    private JLabel connInfoLabel;

    /**
     * Holds the single Admin pack of four actions; setActionsEnable walks it to switch them all at
     * once.
     */
    private ActionPackCluster cluster;

    @SuppressWarnings({"unchecked"})
    public AdminForm() throws HeadlessException {
        super();
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        // Загрузка ресурсной строки
        resources = ResourceBundle.getBundle("com.galsavex.wc.constructor2.resources.Constants", getLocale());

        // Инициализация действий меню
        Action createStructuresAction = new CreateStructures();
        // Each key prefix is resolved by setupAction into the caption and hint resource keys, for
        // example "admin.createStructures" becomes "admin.createStructures.cap" and
        // "admin.createStructures.dsc".
        setupAction(createStructuresAction, "admin.createStructures", true,
                KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK), "/pictures/create_bank.gif", true);

        Action loadPropertiesAction = new LoadProperties();
        setupAction(loadPropertiesAction, "admin.loadProperties", false,
                KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK), "/pictures/open_1.gif", true);

        Action savePropertiesAction = new SaveProperties();
        setupAction(savePropertiesAction, "admin.saveProperties", false,
                KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), "/pictures/save1.gif", true);

        Action patchMetaModelAction = new PatchMetaModel();
        setupAction(patchMetaModelAction, "admin.patchMM", true,
                KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK), "/pictures/fix.gif", true);

        //Создание панелей меню
        //noinspection unchecked
        cluster = new ActionPackCluster("Logic Reports", (Object[][]) null, new ActionPack[] {new ActionPack(new Action[]{createStructuresAction, loadPropertiesAction,
                        savePropertiesAction, patchMetaModelAction},
                false, "Admin", null, "Admin")});
        CustomToolBar tb = new CustomToolBar(cluster, "Admin", CustomToolBar.HORIZONTAL);
        tb.setFloatable(false);

        memoText = new JTextArea();
        // Keeps the text area's current style and size but switches to a monospaced family, so
        // properties text and stack traces keep their column alignment.
        memoText.setFont(new Font("Monospaced", memoText.getFont().getStyle(), memoText.getFont().getSize()));

        // Контейнер размещения интервейс-элементов
        Container contents = getContentPane();
        contents.setLayout(new BorderLayout());
        contents.add(tb, BorderLayout.NORTH);
        contents.add(new JScrollPane(memoText), BorderLayout.CENTER);
        // Starts as HTML with several line breaks so the bottom label already has a multi-line
        // height before any connection info is known.
        connInfoLabel = new JLabel("<HTML> <BR> <BR> <BR> </HTML>");
        contents.add(connInfoLabel, BorderLayout.SOUTH);

        // When the window is closed, the remote session is released with remove; any failure there
        // is only printed, because the window is already going away.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                if (adminRemote != null) {
                    try {
                        adminRemote.remove();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Enables or disables every action in every pack of the cluster. main calls it with false
     * before login and with true after it.
     */
    private void setActionsEnable(boolean enable) {
        Iterator it = cluster.iterator();
        while (it.hasNext()) {
            ActionPack ap = (ActionPack) it.next();
            Iterator itActions = ap.getActions().iterator();
            while (itActions.hasNext()) {
                ((Action) itActions.next()).setEnabled(enable);
            }
        }
    }

    /**
     * Builds a five-line HTML text from resource patterns filled by MessageFormat: DBMS name and
     * version, driver name and version, URL, user, and metamodel version with its creation date.
     * For example, a pattern such as "{0} {1}" with product "X" and version "2" gives "X 2",
     * followed by a BR tag. Both arguments must be non-null, because their fields are read
     * directly.
     */
    private void setMetamodelConnectionInfo(MetamodelDatabaseConnectionInfo info, MetaModelVersion version) {
        StringBuilder sbl = new StringBuilder("<HTML>");

        sbl.append(MessageFormat.format(resources.getString("sman.metaconn.dbms"), info.databaseProductName,
                info.databaseProductVersion)).append("<BR>");
        sbl.append(MessageFormat.format(resources.getString("sman.metaconn.driver"), info.driverName,
                info.driverVersion)).append("<BR>");
        sbl.append(MessageFormat.format(resources.getString("sman.metaconn.url"), info.url)).append("<BR>");
        sbl.append(MessageFormat.format(resources.getString("sman.metaconn.user"), info.userName)).append("<BR>");
        sbl.append(MessageFormat.format(resources.getString("sman.metaconn.version"), version.getVersion(),
                version.getCreationDate()));

        sbl.append("</HTML>");

        connInfoLabel.setText(sbl.toString());
        // The label can change height when its text changes, so the frame is laid out again.
        validate();
    }

    /**
     * Configures an action from resources. The caption gets " ..." appended when ellipsis is true,
     * which marks actions that open a further dialog. The hint goes under the custom "hint" key,
     * the key stroke becomes the accelerator, and the icon is loaded from the classpath. When a
     * key stroke is given, the plain caption is also used as the action-map key, so two actions
     * with the same caption would overwrite each other's binding.
     */
    private void setupAction(Action action, String name, boolean ellipsis, KeyStroke key, String image, boolean enable) {
        String aName = resources.getString(name + ".cap");
        String aHint = resources.getString(name + ".dsc");

        action.putValue("Name", aName + (ellipsis ? " ..." : ""));
        action.putValue("hint", aHint);
        if (key != null) {
            action.putValue("AcceleratorKey", key);
            this.getRootPane().getInputMap().put(key, aName);
            this.getRootPane().getActionMap().put(aName, action);
        }

        // A missing icon resource leaves the action without an icon rather than failing. A null
        // image path falls back to the empty placeholder picture.
        if (image != null) {
            URL imageURL = getClass().getResource(image);
            if (imageURL != null)
                action.putValue("SmallIcon", new ImageIcon(imageURL));
        } else {
            URL imageURL = getClass().getResource("/pictures/empty.gif");
            if (imageURL != null)
                action.putValue("SmallIcon", new ImageIcon(imageURL));
        }

        action.setEnabled(enable);
    }

    /**
     * Runs only after a warning confirmation, because the server is asked to rebuild structures
     * and the message states that old ones are destroyed. Then a modal login dialog asks for
     * administrator credentials.
     */
    private class CreateStructures extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            if (JOptionPane.showConfirmDialog(AdminForm.this, "Создать новую структуру метамодели? Старая, если была, будет уничтожена!",
                    "Внимание", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                AdminLoginDialog loginDlg = new AdminLoginDialog();

                if (loginDlg.work()) {
                    // What is sent to createStructures is the result of Math2.md5password, not the
                    // raw password typed in.
                    String passwordSpl = Math2.md5password(loginDlg.getPassword());

                    // The wait cursor is reset in finally, so it is restored whether the remote
                    // call succeeds or throws.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try {
                        adminRemote.createStructures(loginDlg.getLogin(), passwordSpl);

                        // After a successful create, the bottom label is refreshed from the server
                        // so it shows the new metamodel version.
                        setMetamodelConnectionInfo(adminRemote.getMetamodelDatabaseConnectionInfo(),adminRemote.getMetaModelVersion());
                        JOptionPane.showMessageDialog(AdminForm.this, "Структуры метамодели успешно созданы");
                    } catch (WCException wcEx) {
                        memoText.setText(wcEx.getAdvancedMessageStack());
                        wcEx.printStackTrace();
                    } catch (Exception ex) {
                        StringWriter sw = new StringWriter();
                        ex.printStackTrace(new PrintWriter(sw));
                        memoText.setText(sw.toString());
                    } finally {
                        setCursor(Cursor.getDefaultCursor());
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole text area with the property text returned by the server, after a
     * confirmation.
     */
    private class LoadProperties extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            if (JOptionPane.showConfirmDialog(AdminForm.this, "Загрузить настройки сервера?",
                    "Внимание", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                try {
                    String properties = adminRemote.getServerProperties();
                    memoText.setText(properties);
                } catch (WCException wcEx) {
                    memoText.setText(wcEx.getAdvancedMessageStack());
                    wcEx.printStackTrace();
                } catch (Exception ex) {
                    StringWriter sw = new StringWriter();
                    ex.printStackTrace(new PrintWriter(sw));
                    memoText.setText(sw.toString());
                }
            }
        }
    }

    /**
     * Sends the current text area content to the server as the new properties. If the call fails,
     * the error text overwrites the area, so the edited text is lost from the screen.
     */
    private class SaveProperties extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            if (JOptionPane.showConfirmDialog(AdminForm.this, "Сохранить настройки на сервер?",
                    "Внимание", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                try {
                    String properties = memoText.getText();
                    adminRemote.setServerProperties(properties);
                } catch (WCException wcEx) {
                    memoText.setText(wcEx.getAdvancedMessageStack());
                    wcEx.printStackTrace();
                } catch (Exception ex) {
                    StringWriter sw = new StringWriter();
                    ex.printStackTrace(new PrintWriter(sw));
                    memoText.setText(sw.toString());
                }
            }
        }
    }

    /**
     * Runs without confirmation. It writes the starting version, then calls patchMetaModel
     * repeatedly while it returns true, appending the version reached after each step. If the
     * first call returns false, the "nothing" message is shown. If it returns true twice and then
     * false, two "patched" lines are written and then the "done" message. The bottom label is then
     * refreshed.
     */
    private class PatchMetaModel extends AbstractAction {
        @SuppressWarnings({"ConstantConditions"})
        public void actionPerformed(ActionEvent e) {
            try {
                memoText.setText(MessageFormat.format(resources.getString("admin.patchMM.begin"), adminRemote.getMetaModelVersion().getVersion()));
                boolean afterPatch = false;
                while (adminRemote.patchMetaModel()) {
                    afterPatch = true;
                    memoText.append("\n");
                    memoText.append(MessageFormat.format(resources.getString("admin.patchMM.patched"), adminRemote.getMetaModelVersion().getVersion()));
                    System.out.println(adminRemote.getMetaModelVersion().getVersion());
                }

                memoText.append("\n");
                if (afterPatch)
                    memoText.append(resources.getString("admin.patchMM.done"));
                else
                    memoText.append(resources.getString("admin.patchMM.nothing"));

                MetamodelDatabaseConnectionInfo mmdci = adminRemote.getMetamodelDatabaseConnectionInfo();
                setMetamodelConnectionInfo(mmdci, adminRemote.getMetaModelVersion());
            } catch (WCException wcEx) {
                memoText.setText(wcEx.getAdvancedMessageStack());
                wcEx.printStackTrace();
            } catch (Exception ex) {
                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                memoText.setText(sw.toString());
            }
        }
    }

    /**
     * A modal three-row grid with login, password and password confirmation. work, inherited from
     * the base dialog, reports whether it was confirmed.
     */
    private class AdminLoginDialog extends EscapeDialogExt {

        private JTextField loginField;
        private JPasswordField passwordField;
        private JPasswordField passwordField2;

        @SuppressWarnings({"ConstantConditions"})
        private AdminLoginDialog() {
            super(AdminForm.this);
            setModal(true);

            setTitle("Администратор");

            JPanel jpPanel = new JPanel(new GridLayout(3, 2, 5, 5));
            jpPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            jpPanel.add(new JLabel("Логин администратора:"));
            loginField = new JTextField();
            jpPanel.add(loginField);

            jpPanel.add(new JLabel("Пароль администратора:"));
            passwordField = new JPasswordField();
            jpPanel.add(passwordField);

            jpPanel.add(new JLabel("Подтверждение пароля:"));
            passwordField2 = new JPasswordField();
            jpPanel.add(passwordField2);

            add(jpPanel, BorderLayout.CENTER);

            pack();
            setLocationRelativeTo(getParent());
        }

        /**
         * super.okAction is reached only when both password fields hold exactly the same
         * characters; otherwise a mismatch message is shown instead.
         */
        protected void okAction(ActionEvent e) {
            if (Arrays.equals(passwordField.getPassword(), passwordField2.getPassword())) {
                super.okAction(e);
            } else {
                JOptionPane.showMessageDialog(this, "Указанные пароли не совпадают");
            }
        }

        public String getLogin() {
            return loginField.getText();
        }

        /**
         * Only the first password field is returned; the second is used only for the match check
         * in okAction.
         */
        public String getPassword() {
            return new String(passwordField.getPassword());
        }
    }

    @SuppressWarnings({"ConstantConditions"})
    public static void main(final String[] args) {
        try {
            // Визуальный стиль системы
            String lafClassName = UIManager.getSystemLookAndFeelClassName();
            // The system look and feel is installed only when it differs from the current one. Any
            // failure here is printed, and startup continues with the default look and feel.
            if (!lafClassName.equals(UIManager.getLookAndFeel().getClass().getName()))
                UIManager.setLookAndFeel(lafClassName);

            // Tooltips hide accelerator text, and text areas take the text-field font before the
            // form is built, so the memo starts from that font's style and size.
            UIManager.getDefaults().put("ToolTip.hideAccelerator", Boolean.TRUE);
            UIManager.getDefaults().put("TextArea.font", UIManager.getFont("TextField.font"));
        } catch (Exception ex) {
            System.out.println("Can't set system LAF for applet");
            ex.printStackTrace();
        }

        final AdminForm form = new AdminForm();

        form.setTitle("Admin");

        // Отключение всех действий
        form.setActionsEnable(false);

        form.setVisible(true);
        form.setSize(600, 400);
        form.setLocationRelativeTo(null);
        form.validate();

        // Builds JNDI properties with the host typed in the dialog as provider URL, looks up and
        // narrows the remote admin object, and calls create on it. Any Throwable is wrapped in
        // WCException with code 0, so the login dialog receives every failure as a WCException.
        LoginDialog.LoginCallback adminLoginCallback = new LoginDialog.LoginCallback() {
            public void login(LoginDialog dialog, LoginSource source) throws WCException {
                Properties props = new Properties();

                props.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
                props.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
                props.setProperty("java.naming.provider.url", dialog.getHost());

                try {
                    // Appserver initial context
                    InitialContext ic = new InitialContext(props);

                    form.adminRemote =
	                    (AdminRemote) PortableRemoteObject.narrow(ic.lookup("GEE_EJB3Beans/Admin/remote"), AdminRemote.class);
                    form.adminRemote.create();
                } catch (Throwable ex) {
                    throw new WCException(0, ex);
                }
            }
        };

        LoginDialog loginDlg = new LoginDialog(form, "admin", adminLoginCallback);

        // A cancelled login sends a closing event. With EXIT_ON_CLOSE, this ends the application
        // instead of leaving an unusable window.
        if (!loginDlg.work()) {
            form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING));
            return;
        }

        // Информация о подключении к метамодели
        try {
            MetamodelDatabaseConnectionInfo mmdci = form.adminRemote.getMetamodelDatabaseConnectionInfo();
            form.setMetamodelConnectionInfo(mmdci, form.adminRemote.getMetaModelVersion());
        } catch (WCException wcEx) {
            form.memoText.setText(wcEx.getAdvancedMessageStack());
            wcEx.printStackTrace();
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            form.memoText.setText(sw.toString());
        }
        // Включение всех действий
        form.setActionsEnable(true);
    }
}
