/*
 * Runs the constructor client. It handles login, builds the main desktop window, and then acts as
 * the shared lookup point for session-bound services and for dialogs and controllers that are
 * created on first use. main picks one of two startups by its first argument: the full desktop UI
 * (initialize) or a security-administration-only window (initializeSAD). Both repeat the login
 * dialog until the session holds at least one of the metamodel-change, security-admin or
 * server-manager rights. Session-bound fields are dropped by resetSession and
 * closeBeforeReconnect. exit saves the window geometry as user properties, which initialize reads
 * back at the next start, and then ends the JVM.
 */
package com.galsavex.wc.constructor2.controller;

import com.galsavex.wc.constructor2.controller.listeners.ConstrUndoListener;
import com.galsavex.wc.constructor2.converter.ConvertController;
import com.galsavex.wc.graphic2.model.change.PropertyChangeCenter;
import com.galsavex.wc.constructor2.model.CurrentObject;
import com.galsavex.wc.constructor2.model.MetaTableSelection;
import com.galsavex.wc.constructor2.model.tree.MetaTreeModel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.constructor2.view.FilterDialog;
import com.galsavex.wc.constructor2.view.InternalFrame;
import com.galsavex.wc.constructor2.view.MainFrame;
import com.galsavex.wc.constructor2.view.MainMenu;
import com.galsavex.wc.constructor2.view.MainToolbar;
import com.galsavex.wc.constructor2.view.Status;
import com.galsavex.wc.constructor2.view.security.AbrisRestrictionDialog;
import com.galsavex.wc.constructor2.view.security.SecurityAdminDialog;
import com.galsavex.wc.graphicrender.settingspanel.PaintSettingsViewer;
import com.galsavex.wc.interaction.ReportInterface;
import com.galsavex.wc.jms.Dispatcher;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.kernel.session.SessionInstanceFactory;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.managemodel.PackagesInfo;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportMode;
import com.galsavex.wc.sqleditor.SqlEditor;
import com.galsavex.wc.sqleditor.filter.SqlFilter;
import com.galsavex.wc.swing.AKDockLayout;
import com.galsavex.wc.swing.HelpStarter;
import com.galsavex.wc.swing.HintListener;
import com.galsavex.wc.swing.LafFixer;
import com.galsavex.wc.swing.WindowMenuBuilder;
import com.galsavex.wc.swing.WindowPositionSaver;
import com.galsavex.wc.swing.component.Logotype;
import com.galsavex.wc.swing.component.MemoryGauge;
import com.galsavex.wc.swing.component.StatusPanel;
import com.galsavex.wc.swing.dialog.AboutDialog;
import com.galsavex.wc.swing.dialog.ExceptionDialog;
import com.galsavex.wc.swing.dialog.LoginDialog;
import com.galsavex.wc.swing.dialog.ProgressDialog;
import com.galsavex.wc.swing.dialog.servermanager.ServerManagerDialog;
import com.galsavex.wc.util.ErrorDialog;
import com.galsavex.wc.util.io.ForkOutputStream;
import com.galsavex.wc.util.log.LogFileOutputStream;
import com.galsavex.wc.util.log.LogTimeOutputStream;
import com.galsavex.wc.util.undo.UndoManager;
import com.galsavex.wc.wcexception.WCException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.ejb.CreateException;
import javax.help.HelpBroker;
import javax.security.auth.login.LoginException;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.Popup;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

/**
 * Extends Thread so that run() can perform the full initialization on another thread; the two
 * showError overloads provide the ErrorDialog behaviour used across the client.
 */
public class Kernel extends Thread implements ErrorDialog {

  private CurrentObject currentObject = null;
  private PropertyChangeCenter changeCenter = null;
  private ActionController actionController = null;
  private AboutDialog aboutDialog = null;

  /**
   * The single shared kernel. getInstance, getSADInstance, run and main assign it, and
   * removeInstance clears it so that the next getInstance starts a fresh login.
   */
  private static Kernel instance = null;
  private LoginSource ls;

  private InternalFactory internalFactory;
  private SessionInstanceInterface sessionInstance;
  private ClientManagerFactory cmf;
  private SecuryAdminInterface securyAdminInterface;
  private MainFrame mainFrame;
  private AbrisRestrictionDialog restrictionDialog;

  private JDesktopPane desktopPane = null;
  /**
   * Host typed into the login dialog. It stays empty until a login passes the rights check, and
   * the about dialog shows it.
   */
  private String providerUrl = "";
  /**
   * Time at which the login callback last created a session.
   */
  private Date dateConnect;
  private StatusPanel statusPanel;
  private Status status;

  private UndoManager undoManager;
  private MetaObject editObject;
  private SqlFilter filter;
  private FilterDialog filterDialog;
  private WindowMenuBuilder wmb;
  private HintListener hintListener;
  private MetaTableSelection cpController;
  private ConvertController convertController;
  /**
   * The three permission flags are filled from role rights during login and drive which windows
   * and actions are offered.
   */
  private boolean canChangeMM;
  private boolean canRunAdmin;
  private boolean canChangePass;
  private FocusListener focusListener;
  private JFileChooser fileChooser;
  private ProgressDialog progressDialog;
  /**
   * False until initialize has built the main frame and the optional metamodel frame.
   */
  private boolean isInited = false;
  /**
   * Last selected InternalFrame. getCurrentFrame keeps it when the desktop selection is empty or
   * is another kind of frame.
   */
  private InternalFrame currentFrame;
  /**
   * Held softly so the dialog can be reclaimed under memory pressure; getExceptionDialog recreates
   * it when cleared.
   */
  private SoftReference<ExceptionDialog> exceptionDialog;
  private Dispatcher dispatcher;
  private WindowContext windowContext;
  private PaintSettingsViewer psv;

  private HelpBroker helpBroker;

  private Kernel() {
    // Applied before any look and feel is set in the initializers.
    LafFixer.fix();
  }

  public static Kernel getInstance() {
    // instance is assigned before initialize runs, so any getInstance call made during
    // initialization, such as the error report in its catch block, returns this half-built object
    // instead of starting a second login.
    if (instance == null) {
      instance = new Kernel();
      instance.initialize();
    }
    return instance;
  }

  public static Kernel getSADInstance() {
    // Whichever of getInstance or getSADInstance runs first fixes the mode. Later calls to either
    // one return the existing kernel unchanged.
    if (instance == null) {
      instance = new Kernel();
      instance.initializeSAD();
    }
    return instance;
  }

  public void run() {
    // Replaces the current kernel with this thread object and runs the full desktop initialization
    // on this thread.
    instance = this;
    instance.initialize();
  }

  public static void removeInstance() {
    // Menu and toolbar singletons are cleared together with the kernel, so the next kernel builds
    // new ones bound to itself.
    instance = null;
    MainMenu.removeInstance();
    MainToolbar.removeInstance();
  }

  private void initialize() {
    try {
      isInited = false;
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      // Hidden, iconified owner for the login dialog. EXIT_ON_CLOSE means that sending it
      // WINDOW_CLOSING while the login is still pending terminates the JVM.
      final JFrame frame = new JFrame();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setIconImage(new ImageIcon(getClass().getResource("/pictures/wcticon.gif")).getImage());
      frame.setState(JFrame.ICONIFIED);
      // Runs when the user submits credentials and stores the new session, its login source and
      // the connection time for later use.
      final LoginDialog dialog = new LoginDialog(frame, "constructor", new LoginDialog.LoginCallback() {
        public void login(LoginDialog dialog, LoginSource source) throws WCException {
          sessionInstance = SessionInstanceFactory.getSessionInstance(source, "Constructor");
          ls = source;
          dateConnect = new Date();
        }
      });
      frame.setTitle(dialog.getTitle());
      // A false result from work() means the user gave up, and closing the exit-on-close frame
      // ends the program. Otherwise rights are read, and if canExecute refuses, the session is
      // already closed and the dialog is shown again.
      while (true) {
        if (!dialog.work()) {
          frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
          return;
        }
        setCanChangeMM(sessionInstance.hasAccessOnRoleRight("RIGHT_CHANGE_MM"));
        // The security admin interface is fetched only for users with the grant right. A failure
        // leaves the field null, so canRunAdmin becomes false.
        if (sessionInstance.hasAccessOnRoleRight("RIGHT_GRANT_RIGHTS")) {
          try {
            getSecuryAdminInterface();
          } catch (Exception ex) {
            // security admin is optional here
          }
          setCanRunAdmin( securyAdminInterface != null);
        }
        if (canExecute()) {
          break;
        }
      }
      // Read after the loop, so it is the host of the login that passed the rights check.
      providerUrl = dialog.getHost();


      // Splash logo stays up while the main frame is assembled and is hidden once that frame is
      // visible.
      final Popup popup = Logotype.getPopup();
      popup.show();

      helpBroker = HelpStarter.createBroker("wc_help.jar", "/help.hs");

      setCanChangePass(sessionInstance.hasAccessOnRoleRight("RIGHT_CHNG_PSW"));

      mainFrame = new MainFrame(this);
      desktopPane = new JDesktopPane();

      final Container contentPane = mainFrame.getContentPane();
      contentPane.setLayout(new AKDockLayout());
      contentPane.add(desktopPane, BorderLayout.CENTER);
      initStatus(contentPane);
      mainFrame.setJMenuBar(MainMenu.getMainMenu(this));
      MainToolbar.getToolbar(this).addMeToContainer(contentPane, BorderLayout.NORTH);
      // Only a saved maximized state is restored as such. Any other saved state falls back to the
      // saved size and position, or to centred defaults at 80 percent of the screen. For a
      // 1920x1080 screen the defaults are 1536x864 at (192,108).
      int extendedState = Integer.parseInt(sessionInstance.getUserProperty("initConstructorExtendedState", Integer.toString(JFrame.NORMAL)));
      if (extendedState == JFrame.MAXIMIZED_BOTH) {
        mainFrame.setExtendedState(extendedState);
      } else {
        Dimension scrDim = Toolkit.getDefaultToolkit().getScreenSize();
        int defWidth = (int)(scrDim.width * 0.8);
        int defHeight = (int)(scrDim.height * 0.8);
        int defX = (scrDim.width - defWidth) / 2;
        int defY = (scrDim.height - defHeight) / 2;
        int width = Integer.parseInt(sessionInstance.getUserProperty("initConstructorFrameWidth", Integer.toString(defWidth)));
        int height = Integer.parseInt(sessionInstance.getUserProperty("initConstructorFrameHeight", Integer.toString(defHeight)));
        int x = Integer.parseInt(sessionInstance.getUserProperty("initConstructorFrameX", Integer.toString(defX)));
        int y = Integer.parseInt(sessionInstance.getUserProperty("initConstructorFrameY", Integer.toString(defY)));
        // A saved size wider or taller than the current screen discards the saved size and the
        // saved position together. The saved position alone is not checked.
        if (width <= scrDim.width && height <= scrDim.height) {
          mainFrame.setSize(width, height);
          mainFrame.setLocation(x, y);
        } else {
          mainFrame.setSize(defWidth, defHeight);
          mainFrame.setLocation(defX, defY);
        }
      }

      dialog.dispose();
      // The hidden frame is switched to DISPOSE_ON_CLOSE before WINDOW_CLOSING is sent to it.
      // Closing it now only disposes it, where during login the same event would have exited the
      // JVM.
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      mainFrame.setVisible(true);
      popup.hide();
      frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));

      internalFactory = new InternalFactory();
      // The metamodel frame opens only for users with the change right and starts maximized and
      // selected. Vetoes from setMaximum or setSelected are ignored.
      if (canChangeMM) {
        InternalFrame frameMetamodel = internalFactory.createFactInternalFrame(LocaleResources.getString("metamodel"));
        desktopPane.add(frameMetamodel, JDesktopPane.DEFAULT_LAYER);
        try {
          frameMetamodel.setMaximum(true);
          frameMetamodel.setSelected(true);
        } catch (Exception e) {
        }
      }
      // Set before the hide action fires, which is the same toolbar refresh that updateToolbar
      // performs.
      isInited = true;
      getActionController().getHideAction().actionPerformed(new ActionEvent(Integer.valueOf(0), -1, null));
      windowContext = new WindowContext(mainFrame, this);
      // Created last, bound to the visible main frame and the logged-in session. Before this point
      // the dispatcher field is null.
      dispatcher = new Dispatcher(windowContext, getSessionInstance());

    } catch (Exception ex) {
      // Reports any startup failure. getInstance returns this same object here because instance is
      // already set.
      getInstance().showError(ex);
    }
  }

  /**
   * Security-only startup: the same login loop, but no desktop. A SecurityAdminDialog is opened,
   * and closing it ends the program.
   */
  private void initializeSAD() {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      final JFrame frame = new JFrame();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setIconImage(new ImageIcon(getClass().getResource("/pictures/wcticon.gif")).getImage());
      frame.setState(JFrame.ICONIFIED);
      final LoginDialog dialog = new LoginDialog(frame, "constructor", new LoginDialog.LoginCallback() {
        public void login(LoginDialog dialog, LoginSource source) throws WCException {
          sessionInstance = SessionInstanceFactory.getSessionInstance(source, "Constructor");
          ls = source;
          dateConnect = new Date();
        }
      });
      frame.setTitle(dialog.getTitle());
      while (true) {
        // exit() finishes with System.exit, so a cancelled login never reaches the rights check
        // below.
        if (!dialog.work()) {
          frame.dispose();
          dialog.dispose();
          exit();
        }
        setCanChangeMM(sessionInstance.hasAccessOnRoleRight("RIGHT_CHANGE_MM"));
        // Unlike initialize, this always requests the security admin interface.
        // getSecuryAdminInterface reports a failure itself and returns null, which makes
        // canRunAdmin false.
        setCanRunAdmin(getSecuryAdminInterface() != null);
        if (canExecute()) {
          break;
        }
      }
      providerUrl = dialog.getHost();
      // This MainFrame serves only as the dialog owner and is never shown, so exit() skips saving
      // its geometry.
      mainFrame = new MainFrame(this);
      SecurityAdminDialog sad = new SecurityAdminDialog(mainFrame);
      // Position saver keyed by application and dialog name, with 800x600 as its default size.
      // setSize then applies the same default.
      sad.addWindowListener(new WindowPositionSaver("constructor", "securityAdminDialog",  new Dimension(800, 600)));
      sad.setSize(800, 600);
      sad.setVisible(true);
      frame.dispose();
      dialog.dispose();
      // Closing the dialog runs exit(), which closes the session, logs out and terminates the JVM.
      sad.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          exit();
        }
      });
    } catch (Exception ex) {
      getInstance().showError(ex);
    }
  }

  /**
   * Status bar along the south edge: the main label, then a record-count section, then a memory
   * gauge. getStatusHintListener later writes hints into the main label.
   */
  private void initStatus(Container pane) {
    status = new Status();
    pane.add(statusPanel = new StatusPanel(status.getMainLabel()), BorderLayout.SOUTH);
    statusPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));

    statusPanel.addSection(status.getNumRecordLabel());

    MemoryGauge gauge = new MemoryGauge();
    statusPanel.addSection(gauge);
  }

  @NotNull
  public Dispatcher getDispatcher() {
    return dispatcher;
  }

  public WindowContext getWindowContext() {
    return windowContext;
  }

  public HelpBroker getHelpBroker() {
    return helpBroker;
  }

  public void createInternalFrame(Object userObject) {
    // Each call creates a new frame for the given user object and selects it. A veto on selection
    // is ignored.
    InternalFrame ifm = internalFactory.createFactInternalFrame(userObject);
    desktopPane.add(ifm);
    try {
      ifm.setSelected(true);
    } catch (Exception ex) {}
  }

  public SessionInstanceInterface getSessionInstance() {
    return sessionInstance;
  }

  public ClientManagerFactory getClientManagerFactory() {
    // Created from whatever session is current at the first call. resetSession,
    // closeBeforeReconnect and a failed canExecute null it, so the next call binds to the new
    // session.
    if (cmf == null) {
      cmf = new ClientManagerFactory(getSessionInstance(), true, true);
    }
    return cmf;
  }

  public MetaModelClientManager getMetaModelManager(@NotNull Object version) {
    try {
      // Any Throwable, Errors included, is rewrapped as an unchecked IllegalStateException, so
      // callers never see checked exceptions from the factory.
      return getClientManagerFactory().getManager(version);
    } catch (Throwable e) {
      throw new IllegalStateException(e);
    }
  }

  public MetaModelClientManager getSuperMetaModelManager() {
    try {
      // Requests the manager for a null version, with the same unchecked wrapping.
      return  getClientManagerFactory().getManager(null);
    } catch (Throwable e) {
      throw new IllegalStateException(e);
    }
  }

  public DbmsClientInterface getDbmsClient() {
    try {
      // Remote lookup failures are rethrown unchecked, as in the manager getters.
      return sessionInstance.getDbmsClientRemote();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public void resetSession() {
    // Drops the manager factory and closes the security admin interface, but leaves the session
    // itself open.
    cmf = null;
    if (securyAdminInterface != null) {
      try {
        sessionInstance.closeSecurityAdmin(securyAdminInterface);
      } catch (Exception ex) {
        showError(ex);
      }
      securyAdminInterface = null;
    }
  }

  private ExceptionDialog getExceptionDialog() {
    ExceptionDialog res = null;
    if (exceptionDialog != null) {
      // Reuses the cached dialog while the soft reference still holds it. Otherwise a new one is
      // created, owned by the main frame, which is null during login.
      res = exceptionDialog.get();
    }
    if (res == null) {
      res = new ExceptionDialog(getMainFrame());
      exceptionDialog = new SoftReference<ExceptionDialog>(res);
    }
    return res;
  }

  public void showError(@NotNull Throwable e) {
    getExceptionDialog().work(e);
    // The repaint is skipped when no main frame exists yet, as with errors raised during login.
    if (getMainFrame() != null) {
      getMainFrame().repaint();
    }
  }

  public void showError(@NotNull Throwable e, @NotNull String message) {
    getExceptionDialog().work(message, e);
    if (getMainFrame() != null) {
      getMainFrame().repaint();
    }
  }

  public static void main(String[] args) {
    // The optional logfile system property forks standard output to that file and to the console
    // through a timestamping stream. Standard error is pointed at the same stream.
    String logFile = System.getProperty("logfile");
    if (logFile != null) {
      try {
        System.setOut(new PrintStream(new LogTimeOutputStream(
            new ForkOutputStream(new OutputStream[] {new LogFileOutputStream(logFile), System.out}))));
        System.setErr(System.out);
        System.out.println();
        System.out.println("NEW INSTANCE " + DateFormat.getDateInstance().format(new Date()));
        System.out.println();
      } catch (FileNotFoundException ex) {
        getInstance().showError(ex);
      }
    }
    try {
      // The first argument "security" selects the security-only startup; anything else, or no
      // argument, starts the full desktop.
      if (args.length > 0 && args[0].equals("security")) {
        instance = getSADInstance();
      } else {
        instance = getInstance();
      }
    } catch (Exception ex) {
      getInstance().showError(ex);
    }
  }

  public JDesktopPane getDesktopPane() {
    return desktopPane;
  }

  public String getProviderUrl() {
    return providerUrl;
  }

  public Date getDateConnect() {
    return dateConnect;
  }

  public MainFrame getMainFrame() {
    return mainFrame;
  }

  public void updateIsHistoryDelete() {
  }

  // Close instance due reconnecting. Return true if closed.
  // All frames closes.
  public boolean closeBeforeReconnect() {
    try {
      // If the report applet refuses to close, the method returns false before anything else is
      // torn down. An exception from it is shown, and teardown goes on.
      if (!ReportApplet.closeInstance()) {
        return false;
      }
    } catch (Exception ex) {
      showError(ex);
    }

    if (securyAdminInterface != null) {
      // The security admin interface came from the session, so it is closed before the session.
      try {
        sessionInstance.closeSecurityAdmin(securyAdminInterface);
      } catch (Exception ex) {
        showError(ex);
      }
      securyAdminInterface = null;
    }
    cmf = null;
    try {
      if (dispatcher != null) {
        dispatcher.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The session is closed only after the dispatcher that was built on it.
    if (sessionInstance != null) {
      SessionInstanceFactory.closeSessionInstance(sessionInstance);
      sessionInstance = null;
    }
    removeInstance();

    try {
      // ls is nulled in finally even when logout fails, so exit's second logout attempt is skipped
      // after a completed teardown.
      if (ls != null) {
        ls.logout();
      }
    } catch (LoginException ex) {
      showError(ex);
    } finally {
      ls = null;
    }

    if (mainFrame != null) {
      mainFrame.dispose();
    }
    return true;
  }

  public void exit() {
    // Window geometry is saved while the session is still open, because closeBeforeReconnect()
    // below closes it; a frame not on screen (closed for a reconnect, or the security mode's
    // hidden owner) has no geometry to keep.
    if (mainFrame != null && mainFrame.isShowing()) {
      try {
        // Each key written here is read back by initialize at the next start.
        sessionInstance.setUserProperty("initConstructorFrameWidth", Integer.toString(mainFrame.getSize().width));
        sessionInstance.setUserProperty("initConstructorFrameHeight", Integer.toString(mainFrame.getSize().height));
        sessionInstance.setUserProperty("initConstructorFrameX", Integer.toString(mainFrame.getLocation().x));
        sessionInstance.setUserProperty("initConstructorFrameY", Integer.toString(mainFrame.getLocation().y));
        sessionInstance.setUserProperty("initConstructorExtendedState", Integer.toString(mainFrame.getExtendedState()));
      } catch (WCException ex) {
        showError(ex);
      }
      mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      mainFrame.dispose();
    }
    // The return value is ignored. If the report applet refused, the session is left open but the
    // JVM still exits below.
    closeBeforeReconnect();
    removeInstance();

    try {
      // Only has work when closeBeforeReconnect returned early, because a full teardown has
      // already nulled ls.
      if (ls != null) {
        ls.logout();
      }
    } catch (LoginException ex) {
      showError(ex);
    } finally {
      ls = null;
    }

    System.exit(-1);
  }

  public ReportInterface getReportInterface() {
    try {
      // Report interface in system-constructor mode, sharing this session, manager factory and
      // help broker. On failure the error is shown and null is returned.
      return ReportApplet.getInstance(
          getSessionInstance(),
          getClientManagerFactory(),
          null,
          ReportMode.SystemConstructor,
          getHelpBroker());
    } catch (Exception ex) {
      getInstance().showError(ex);
      return null;
    }
  }

  public int getIdNextFacade() {
    return -1;
  }

  public SecuryAdminInterface getSecuryAdminInterface() {
    // Requested from the session on first use. A failure is shown and null is returned, and the
    // next call tries again.
    if (securyAdminInterface == null) {
      try {
        securyAdminInterface = sessionInstance.getSecurityAdminRemote();
      } catch (Exception ex) {
        showError(ex);
      }
    }
    return securyAdminInterface;
  }

  public ActionController getActionController() {
    if (actionController == null) {
      actionController = new ActionController();
    }
    return actionController;
  }

  public AboutDialog getAboutDialog() {
    // Built once. The user name and package info stay null if the session query fails, and the
    // current host and connection time are captured at that moment.
    if (aboutDialog == null) {
      String user = null;
      PackagesInfo packages = null;
      try {
        user = getSessionInstance().getUserName();
        packages = getSessionInstance().getPackagesInfo();
      } catch (Exception ex) {
        showError(ex);
      }
      aboutDialog = new AboutDialog(getMainFrame(), getClass().getPackage(), packages, providerUrl, user, dateConnect);
    }
    return aboutDialog;
  }

  public AbrisRestrictionDialog getRestrictionDialog() {
    if (restrictionDialog == null) {
      // Built once, bound to the session and manager factory current at the first call.
      restrictionDialog = new AbrisRestrictionDialog(getMainFrame(), getSessionInstance(), getClientManagerFactory());
    }
    return restrictionDialog;
  }

  public CurrentObject getCurrentObject() {
    if (currentObject == null) {
      currentObject = new CurrentObject();
    }
    return currentObject;
  }

  public PropertyChangeCenter getChangeCenter() {
    if (changeCenter == null) {
      // Bound to mainFrame as it is at the first call.
      changeCenter = new PropertyChangeCenter(mainFrame);
    }
    return changeCenter;
  }

  public InternalFrame getCurrentFrame() {
    // Returns the last selected InternalFrame, or null if none has ever been selected.
    JInternalFrame current = desktopPane.getSelectedFrame();
    if (current instanceof InternalFrame) {
      currentFrame = (InternalFrame)current;
    }
    return currentFrame;
  }


  public ArrayList getAllInternalFrames() {
    return internalFactory.getAllInternalFrams();
  }

  public UndoManager getUndoManager() {
    // On creation the undo listener is wired to the action controller's undo and redo actions, so
    // their state follows the undo stack.
    if (undoManager == null) {
      undoManager = new UndoManager();
      ConstrUndoListener cul = new ConstrUndoListener(
          getActionController().getUndoAction(),
          getActionController().getRedoAction());
      undoManager.setUndoListener(cul);
    }
    return undoManager;
  }

  public void setEditObject(MetaObject editObject) {
    this.editObject = editObject;
  }

  public MetaObject getEditObject() {
    return editObject;
  }

  public void setFilter(SqlFilter filter) {
    this.filter = filter;
  }

  public SqlFilter getFilter() {
    return filter;
  }

  public WindowMenuBuilder getWMB() {
    return wmb;
  }

  public void setWMB(WindowMenuBuilder wmb) {
    this.wmb = wmb;
  }

  public void manualRefresh(DefaultMutableTreeNode selected) {
    ((MetaTreeObject) selected.getUserObject()).setFull(false);
    MetaTreeModel.expandTreeNode(selected);
    getInstance().getCurrentFrame().getTree().updateUI();
    getInstance().getCurrentFrame().getTree().revalidate();
    getInstance().getCurrentFrame().getTree().repaint();
  }

  public void manualRefresh(TreePath path, ArrayList expandList) {
    DefaultMutableTreeNode selected =
        (DefaultMutableTreeNode) path.getLastPathComponent();

    ((MetaTreeObject) selected.getUserObject()).setFull(false);
    MetaTreeModel.expandTreeNode(selected);
    // Unlike the single-node variant, the selection path is restored before redrawing.
    getInstance().getCurrentFrame().getTree().setSelectionPath(path);
    getInstance().getCurrentFrame().getTree().updateUI();
    getInstance().getCurrentFrame().getTree().revalidate();
    getInstance().getCurrentFrame().getTree().repaint();
  }

  public Status getStatus() {
    return status;
  }

  public HintListener getStatusHintListener() {
    if (hintListener == null) {
      // Writes into the status bar's main label, so initStatus must already have run.
      hintListener = new HintListener(getStatus().getMainLabel());
    }
    return hintListener;
  }

  public MetaTableSelection getCPController() {
    if (cpController == null) {
      cpController = new MetaTableSelection();
    }
    return cpController;
  }

  public ConvertController getConvertController() {
    if (convertController == null) {
      convertController = new ConvertController();
    }
    return convertController;
  }

  private boolean canExecute() {
    // A failure reading the server-manager right is shown and counts as no access.
    boolean isSMAccess = false;
    try {
      isSMAccess = sessionInstance.hasAccessOnRoleRight("RIGHT_SERVER_MANAGER_READ");
    } catch (Exception ex) {
      getInstance().showError(ex);
    }
    // With none of the three rights, the user is told. Then the security admin interface is
    // closed, the manager factory dropped, the session closed and the user logged out. false sends
    // the login loop back to the dialog.
    if (!isCanChangeMM() &&
        !isCanRunAdmin() &&
        !isSMAccess) {
      // The options array replaces the YES_NO buttons with a single acknowledgement button.
      String[] options = {LocaleResources.getString("button.agree")};
      JOptionPane.showOptionDialog(null, LocaleResources.getString("message.cant_work_rights"), LocaleResources.getString("message.error"),
                                   JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, "");
      if (securyAdminInterface != null) {
        try {
          sessionInstance.closeSecurityAdmin(securyAdminInterface);
        } catch (Exception ex) {
          showError(ex);
        }
      }
      securyAdminInterface = null;
      cmf = null;
      if (sessionInstance != null) {
        SessionInstanceFactory.closeSessionInstance(sessionInstance);
      }
      sessionInstance = null;
      try {
        if (ls != null) {
          ls.logout();
        }
      } catch (LoginException ex) {
        getInstance().showError(ex);
        return false;
      } finally {
        ls = null;
      }
      return false;
    }
    return true;
  }

  public boolean isCanChangeMM() {
    return canChangeMM;
  }

  public void setCanChangeMM(boolean canChangeMM) {
    this.canChangeMM = canChangeMM;
  }

  public boolean isCanRunAdmin() {
    return canRunAdmin;
  }

  public void setCanRunAdmin(boolean canRunAdmin) {
    this.canRunAdmin = canRunAdmin;
  }

  public void updateToolbar() {
    // Refreshes the toolbar by firing the hide action with an empty-string source.
    getActionController().getHideAction().
        actionPerformed(new ActionEvent("", -1, "")
    );
  }

  public FocusListener getFocusListener() {
    if (focusListener == null) {
      // One listener is shared by every component that registers it; gaining focus refreshes the
      // toolbar.
      focusListener = new FocusListener() {
        public void focusGained(FocusEvent e) {
          updateToolbar();
        }

        public void focusLost(FocusEvent e) {
          System.out.println();
        }
      };
    }
    return focusListener;
  }

  public JFileChooser getFileChooser() {
    if (fileChooser == null) {
      fileChooser = new JFileChooser();
    }
    return fileChooser;
  }

  public ProgressDialog getProgressDialog() {
    if (progressDialog == null) {
      // Created once, owned by the main frame.
      progressDialog = new ProgressDialog(getMainFrame(), 1);
    }
    return progressDialog;
  }

  public boolean isInited() {
    return isInited;
  }

  public boolean isCanChangePass() {
    return canChangePass;
  }

  public void setCanChangePass(boolean canChangePass) {
    this.canChangePass = canChangePass;
  }

  public FilterDialog getFilterDialog() {
    if (filterDialog == null) {
      filterDialog = new FilterDialog(getMainFrame());
      filterDialog.setLocationRelativeTo(getMainFrame());
    }
    return filterDialog;
  }

  public ServerManagerDialog getServerManagerDialog() throws CreateException {
    // A new dialog on every call. CreateException from the remote lookup reaches the caller.
    return new ServerManagerDialog(getMainFrame(), getSessionInstance().getServerManagerRemote(), this);
  }

  public SqlEditor getSQLEditor(SQLValue sql) {
    JInternalFrame[] frames = getDesktopPane().getAllFrames();
    for (int i = 0; i < frames.length; i++) {
      if (frames[i] instanceof SqlEditor) {
        // Compares by identity, so only an editor holding this exact SQLValue object is returned;
        // otherwise the result is null.
        if (((SqlEditor)frames[i]).getSQL() == sql) {
          return (SqlEditor)frames[i];
        }
      }
    }
    return null;
  }

  public PaintSettingsViewer getPaintSettingsViewer() {
    if (psv == null) {
      // Created once, owned by the main frame as it is at the first call.
      psv = new PaintSettingsViewer(getMainFrame());
    }
    return psv;
  }
}
