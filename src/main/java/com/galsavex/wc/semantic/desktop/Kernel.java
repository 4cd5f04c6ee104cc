/*
 * Boots the client and holds its process-wide state. main sets up logging and the look and feel,
 * then getInstance builds the single Kernel, whose initialize runs the login dialog, opens the
 * session, builds the desktop, main form, navigator, dispatcher and caches, and may publish an RMI
 * object. Most other members are lazily filled accessors for graphics, reports, dialogs and
 * metamodel managers, plus bookkeeping of open fact windows (facades) in a map keyed by facade id,
 * with one current facade that drives which actions are enabled. Teardown is split into
 * closeChildren, closeCgsf, closeMainForm and closeKernel; closeKernel ends the session, logs out
 * and clears the singleton.
 */
package com.galsavex.wc.semantic.desktop;

import com.galsavex.wc.factmodel.Condition;
import com.galsavex.wc.factmodel.Filter;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.interaction.GraphicInterface2;
import com.galsavex.wc.interaction.InteractionException;
import com.galsavex.wc.interaction.ReportInterface;
import com.galsavex.wc.interaction.listener.GraphicInterfaceListener;
import com.galsavex.wc.interaction.listener.SelectGOListener;
import com.galsavex.wc.jms.Dispatcher;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.kernel.session.SessionInstanceFactory;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportMode;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.semantic.abris.AbrisArchiveRowListener;
import com.galsavex.wc.semantic.abris.AbrisRowListener;
import com.galsavex.wc.semantic.actions.simple.GeeSimpleSemantic;
import com.galsavex.wc.semantic.finder.FindFrom;
import com.galsavex.wc.semantic.finder.FindReturns;
import com.galsavex.wc.semantic.finder.Finder;
import com.galsavex.wc.semantic.finder.FinderDialog;
import com.galsavex.wc.semantic.internal.ActionMediator;
import com.galsavex.wc.semantic.internal.ClssCache;
import com.galsavex.wc.semantic.internal.ExtensionLoader;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.internal.FactInternalForm;
import com.galsavex.wc.semantic.internal.HighLevelClsDialog;
import com.galsavex.wc.semantic.internal.FactFacade;
import com.galsavex.wc.semantic.internal.ParentInternalObject;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.CSSHelper;
import com.galsavex.wc.swing.HelpStarter;
import com.galsavex.wc.swing.LafFixer;
import com.galsavex.wc.swing.WindowPositionSaver;
import com.galsavex.wc.swing.component.Logotype;
import com.galsavex.wc.swing.dialog.ExceptionDialog;
import com.galsavex.wc.swing.dialog.LoginDialog;
import com.galsavex.wc.swing.dialog.SelectValuesForm;
import com.galsavex.wc.util.ErrorDialog;
import com.galsavex.wc.util.io.ForkOutputStream;
import com.galsavex.wc.util.log.LogFileOutputStream;
import com.galsavex.wc.util.log.LogTimeOutputStream;
import com.galsavex.wc.wcexception.WCException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.rmi.AlreadyBoundException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.help.HelpBroker;
import javax.security.auth.login.LoginException;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Модуль Семантика является также и bootstrap компонентом клиентского приложения.
 * Kernel создает и управляет соединенем с сервером, получением авторизации.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class Kernel implements ErrorDialog {
    // The single kernel; set by getInstance and cleared by closeKernel, so a later getInstance
    // builds and logs in a new one.
    private static Kernel instance;
    // Source kept from the login callback so closeKernel can call logout on it.
    private LoginSource login;
    // Filled inside the login callback during initialize; getters marked NotNull return it, but it
    // is null before login succeeds and after closeKernel.
    private SessionInstanceInterface sessionInstance;
    private ClientManagerFactory cmf;
    private CacheGraphicSourceFactory cgsf;
    private MainForm mainForm;
    private NavigateMetaModelDialog navigateMetaModelDialog;
    // Soft reference: the dialog may be reclaimed under memory pressure and getClsDialog then
    // builds a new one.
    private Reference<HighLevelClsDialog> clsDialog;
    private FilterTableForm filterForm;
    // Soft-referenced like clsDialog, while finder is held strongly so the search target survives
    // a rebuilt dialog.
    private Reference<FinderDialog> finderDialog;
    private Finder finder;
    private SelectValuesForm<MetaObject> valuesForm;
    private Reference<UserParametersDialog> userParametersDialog;
    private Reference<ExceptionDialog> exceptionDialog;
    private GraphicInterface2 graphicInterface;
    private AbrisRowListener abrisRowListener;
    private AbrisArchiveRowListener abrisArchiveRowListener;
    private ActionController actionController;
    private ExtensionLoader extensionLoader;
    private CSSHelper cssHelper;
    private Dispatcher dispatcher;
    private WindowContext windowContext;
    private ClssCache clssCache;
    // Open fact windows keyed by each facade's own id; the count decides whether the close-all
    // actions are enabled and when the navigator is shown again.
    private Map<Integer, FactInternalFacade> internals = new HashMap<Integer, FactInternalFacade>();
    private InternalFactory internalFactory;
    private DesktopPane desktopPane;
    // Facade that actions and searches work on; null when no facade is open or after
    // setNoInternalsActions.
    private FactInternalFacade currentInternalFacade;
    // Replaced by the host from the login dialog once login succeeds.
    private String connectionUrl = "";
    private Date dateConnect;
    private HelpBroker helpBroker;
    private JLabel statusLabelFirst;
    private JLabel statusLabelSecond;
    private JLabel statusLabelThird;
    private JPanel panelStatus = new JPanel();

    public final static int STATUSFIRST = 1;
    public final static int STATUSSECOND = 2;
    public final static int STATUSTHIRD = 3;

    // Both stay null unless a positive port is configured, in which case startGeeSimple fills
    // them.
    private Remote geeSimpleRemote;
    private Registry registry;

    // Private so the only instance comes from getInstance.
    private Kernel() {
    }

    // Entry point: the log stream and look and feel are set before the kernel is built, so output
    // and dialogs raised during login already use them.
    public static void main(String[] args) {
        //Создаем лог.
        String logfile = System.getProperty("logfile");
        // Without the logfile system property, output stays on the normal console.
        if (logfile != null) {
            try {
                // The argument list is evaluated before setOut runs, so the fork writes both to
                // the log file and to the original console stream, each line passing through the
                // time stamping stream.
                System.setOut(
                    new PrintStream(
                        new LogTimeOutputStream(new ForkOutputStream(
                            new OutputStream[]{new LogFileOutputStream(logfile), System.out}))));
                // Errors are routed into the same stream, so stack traces also reach the log file.
                System.setErr(System.out);
                System.out.println();
                System.out.println("NEW INSTANCE " + DateFormat.getDateInstance().format(new Date()));
                System.out.println();
            } catch (FileNotFoundException e) {
                //noinspection CallToPrintStackTrace
                e.printStackTrace();
            }
        }
        //Устанавливаем свой look and feel.
        try {
            // The system look and feel is set first; the user's stored choice is applied after
            // login in initialize.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
        //Создаем единственный объект ядра. Если при создании произошла ошибка то показываем ее.
        try {
            // The return value is unused; building the instance is what starts the application.
            getInstance();
        } catch (Exception e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
    }

    // Lazy and not synchronized. instance is assigned before initialize runs, so calls to
    // getInstance made during initialization (for example from showError) get the same object
    // instead of building another one.
    public static Kernel getInstance() {
        if (instance == null) {
            instance = new Kernel();
            instance.initialize();
        }
        return instance;
    }

    // Startup order: log in, apply user look and feel and locale, show the logo, build the UI
    // pieces, show the main form, then create the dispatcher, caches and RMI service. Any
    // exception is only printed, leaving later fields null.
    private void initialize() {
        try {
            // Helper frame that owns the login dialog; exiting on close means closing it before a
            // successful login ends the process.
            final JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            // getResource returns null if the icon is missing from the classpath, and the
            // ImageIcon constructor then throws, which the outer catch prints.
            frame.setIconImage(new ImageIcon(getClass().getResource("/pictures/semanticicon.gif")).getImage());
            //Ставим состояние окна в минимальное, чтобы оно не мелькало при диалоге авторизации, который будет
            // позже.
            frame.setState(Frame.ICONIFIED);
            //Выводим диалог авторизации, сами связываемся с сервером. Логин источник авторизации сохраняем для
            // выхода, а объект соединения с сервером нам и нужен.
            final LoginDialog login = new LoginDialog(frame, "semantic", new LoginDialog.LoginCallback() {
                // Called by the login dialog with the chosen source; a WCException thrown here
                // reaches the dialog rather than this method.
                public void login(LoginDialog loginDialog, LoginSource source)
                    throws WCException {
                    sessionInstance = SessionInstanceFactory.getSessionInstance(source, "InfoForms Pro");
                    //Сохраняем LoginSource для закрытия используя logout();
                    Kernel.this.login = source;
                }
            });
            // Gives the helper frame the login dialog's title, so the iconified window carries
            // that name.
            frame.setTitle(login.getTitle());

            // work() shows the dialog; the session branch runs only when it returns true,
            // otherwise the helper frame is closed while still set to EXIT_ON_CLOSE, which ends
            // the application.
            if (login.work()) {
                connectionUrl = login.getHost();
                dateConnect = new Date();
                try {
                    // The user's stored look and feel defaults to the system one, and is applied
                    // only when it differs from the current class, which avoids a needless
                    // reinstall.
                    String lookAndFeel = getSessionInstance().getUserProperty("lookandfeel",
                        UIManager.getSystemLookAndFeelClassName());
                    if (!lookAndFeel.equals(UIManager.getLookAndFeel().getClass().getName())) {
                        UIManager.setLookAndFeel(lookAndFeel);
                    }
                    LafFixer.fix();
                } catch (Exception e) {
                    //noinspection CallToPrintStackTrace
                    e.printStackTrace();
                }

                // Change locale according to application settings
                JComponent.setDefaultLocale(LocaleResource.getLocale());

                //Показываем логотип до момента показа главной формы.
                final Popup popup = Logotype.getPopup();
                // The logo popup stays up from here until the main form is visible.
                popup.show();

                //Запускаем контекстную помощь
                helpBroker = HelpStarter.createBroker("wc_help.jar", "/help.hs");
                //Создаем рабочий стол
                statusLabelFirst = new JLabel();
                // The three status labels are added to panelStatus in first, second, third order.
                statusLabelSecond = new JLabel();
                statusLabelThird = new JLabel();
                panelStatus.add(statusLabelFirst);
                panelStatus.add(statusLabelSecond);
                panelStatus.add(statusLabelThird);
                // Desktop pane, action controller and extension loader are created before MainForm
                // receives this kernel.
                desktopPane = new DesktopPane();
                //Создаем контроллер action`ов
                actionController = new ActionController();
                //Создаем загрузчик расширений
                extensionLoader = new ExtensionLoader();
                //Создаем главную форму.
                mainForm = new MainForm(this);
                //Избавляемся от формы диалога авторизации
                login.dispose();
                //Вспомогательный фрейм теперь при закрытии только освобождается.
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

                //Показываем главную форму.
                mainForm.setVisible(true);
                //Убираем логотип.
                popup.hide();
                //Закрываем вспомогательный фрейм
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));

                //Создаем фабрики
                internalFactory = new InternalFactory();
                // The navigator is created on a later turn of the event queue; until then
                // getNavigateMetaModelDialog returns null, which removeFactInternal checks for.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        //Создаем и показываем диалог навигатора.
                        navigateMetaModelDialog = new NavigateMetaModelDialog();
                        getNavigateMetaModelDialog().setVisible(true);
                    }
                });

                // The dispatcher depends on the window context and the logged-in session, so both
                // must exist first.
                windowContext = new WindowContext(mainForm, this);
                dispatcher = new Dispatcher(windowContext, getSessionInstance());
                clssCache = new ClssCache(this);
                // Created eagerly here; getCacheGraphicSourceFactory rebuilds it lazily only after
                // closeCgsf has cleared it.
                cgsf = new CacheGraphicSourceFactory(getSessionInstance(), dispatcher);

                // Exceptions from the RMI setup propagate to the outer catch and are printed,
                // after the UI is already shown.
                startGeeSimple();
            } else {
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        } catch (Exception e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
    }

    // Publishes a GeeSimpleSemantic over RMI when the configured port is positive: a registry is
    // created on that port and the object, exported on an anonymous port (0), is bound under the
    // configured name. A busy port gives a RemoteException, an already used name an
    // AlreadyBoundException.
    public void startGeeSimple() throws RemoteException, AlreadyBoundException {
        int port = Properties.getGeeSimplePort();
        if (port > 0) {
            registry = LocateRegistry.createRegistry(port);
            geeSimpleRemote = new GeeSimpleSemantic();
            registry.bind(Properties.getGeeSimpleName(), UnicastRemoteObject.exportObject(geeSimpleRemote, 0));
        }
    }

    // Force-unexports the registry (true means even with calls in progress); does nothing when
    // startGeeSimple never created one.
    public void stopGeeSimple() throws NoSuchObjectException {
        if (registry != null) {
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    @NotNull
    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public WindowContext getWindowContext() {
        return windowContext;
    }

    @NotNull
    public SessionInstanceInterface getSessionInstance() {
        return sessionInstance;
    }

    /** Create new ClientManagerFactory */
    @NotNull
    public ClientManagerFactory getClientManagerFactory() {
        if (cmf == null) {
            // Built once and kept; the same factory is then passed to the graphics and report
            // modules.
            cmf = new ClientManagerFactory(getSessionInstance(), true, true);
        }
        return cmf;
    }

    // Any failure, checked or not, is rethrown as an unchecked IllegalStateException, so callers
    // need no throws clause; selectGOs and showErrorRecordData reach it inside their own handlers
    // or let it propagate.
    public MetaModelClientManager getMetaModelManager(Object modelId) {
        try {
            return getClientManagerFactory().getManager(modelId);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    public CacheGraphicSourceFactory getCacheGraphicSourceFactory() {
        if (cgsf == null) {
            // Needed after closeCgsf has cleared the factory; a fresh one reuses the current
            // session and dispatcher.
            cgsf = new CacheGraphicSourceFactory(getSessionInstance(), getDispatcher());
        }
        return cgsf;
    }

    // Builds the graphics module on first use and wires two listeners; returns null if building
    // fails, after the error is shown.
    public GraphicInterface2 getGraphicInterface() {
        if (graphicInterface == null) {
            try {
                graphicInterface = Graph.getInstance(getSessionInstance(), getClientManagerFactory(),
                    getCacheGraphicSourceFactory(), LocaleResource.getLocale(), getDispatcher(), getHelpBroker());
                graphicInterface.addGraphicChangeListener(new GraphicInterfaceListener() {
                    public void graphicWindowClosed() {
                        // Clearing the field on close makes isGraphOpen false and the next call
                        // create a new graphics module.
                        graphicInterface = null;
                    }

                    public void graphicWindowInited() {
                        // do nothing
                    }
                });
                graphicInterface.addSelectGOListener(new SelectGOListener() {
                    public void selectedGOS(
                        List<Object> gids, int gntId, int facecontentId, Object modelId) {
                        // Forwards a selection of graphic objects to selectGOs, which opens the
                        // matching facts.
                        Kernel.this.selectGOs(gids, gntId, facecontentId, modelId);
                    }
                });
            } catch (Exception e) {
                showError(e);
            }
        }
        return graphicInterface;
    }

    public boolean isGraphOpen() {
        return graphicInterface != null;
    }

    // Not cached here: each call asks ReportApplet.getInstance again; returns null when that
    // fails, after showing the error.
    public ReportInterface getReportInterface() {
        try {
            return ReportApplet.getInstance(getSessionInstance(), getClientManagerFactory(),
                getCacheGraphicSourceFactory(), ReportMode.SystemGenerator, getHelpBroker());
        } catch (Exception e) {
            getInstance().showError(e);
            return null;
        }
    }

    public AbrisRowListener getAbrisRowListener() {
        // The abris listeners are created on demand and cleared by closeChildren, so the next call
        // after closing builds a fresh one.
        if (abrisRowListener == null) {
            abrisRowListener = new AbrisRowListener();
        }
        return abrisRowListener;
    }

    public AbrisArchiveRowListener getAbrisArchiveRowListener() {
        if (abrisArchiveRowListener == null) {
            abrisArchiveRowListener = new AbrisArchiveRowListener();
        }
        return abrisArchiveRowListener;
    }

    /**
     * Возвращает url базы данных к которой произошло подключение
     *
     * @return url
     */
    public String getConnectionUrl() {
        return connectionUrl;
    }

    /**
     * Возвращает дату подключения к базе данных
     *
     * @return дата
     */
    public Date getConnectionDate() {
        return dateConnect;
    }

    public ClssCache getClssCache() {
        return clssCache;
    }

    /** @return the HelpBroker, or null if it can't initial; */
    @Nullable
    public HelpBroker getHelpBroker() {
        return helpBroker;
    }

    /**
     * Закрывает графику, отчеты, абрисы и все фасады.
     *
     * @param force игнорировать все ошибки
     * @return true если все окна закрылись. false в противном случае
     */
    public boolean closeChildren(boolean force) {
        // Закрываем графику
        if (graphicInterface != null) {
            // close(true) returning false means a save check was cancelled, and the whole shutdown
            // stops before reports or facades are touched.
            try {
                // Если пользователь при закрытии отменил проверку на сохранение
                if (!graphicInterface.close(true)) {
                    return false; // То выходим
                }
            } catch (InteractionException e) {
                // With force the error is swallowed and closing continues; without it the error is
                // shown and closing still continues.
                if (!force) {
                    showError(e);
                }
            }
        }
        try {
            // A false result from closing the report instance also aborts, leaving graphics
            // already closed.
            if (!ReportApplet.closeInstance()) {
                return false;
            }
        } catch (Throwable e) {
            if (!force) {
                showError(e);
            }
        }
        // закрываем все abris`ы
        if (abrisRowListener != null) {
            // Disposed and nulled so later getter calls start new listeners.
            abrisRowListener.dispose();
            abrisRowListener = null;
        }
        if (abrisArchiveRowListener != null) {
            abrisArchiveRowListener.dispose();
            abrisArchiveRowListener = null;
        }

        // The facades are last, and their result becomes the overall result.
        return closeAllInternalFacades(force);
    }

    /** закрываем фабрику кэш графических источников */
    public void closeCgsf() {
        if (cgsf != null) {
            // Nulling lets getCacheGraphicSourceFactory build a new factory on demand.
            cgsf.close();
            cgsf = null;
        }
    }

    public void closeMainForm() {
        // Дропаем основную форму
        mainForm.dispose();
        // After this getMainForm returns null, which showError checks before repainting.
        mainForm = null;
    }

    // Closes the dispatcher, the session and the login in that order; a failing dispatcher or
    // logout is only printed so the later steps still run, and the finally block drops the login
    // even when logout throws.
    public void closeKernel() {
        // закрываем диспетчер
        try {
            dispatcher.close();
        } catch (Exception e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
        // разрываем соединение с хранилищем
        SessionInstanceFactory.closeSessionInstance(sessionInstance);
        sessionInstance = null;
        // разрываем соединение с сервером
        try {
            login.logout();
        } catch (LoginException e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        } finally {
            login = null;
        }

        // With the singleton cleared, the next getInstance call starts a new login.
        instance = null;
    }

    /**
     * Перебираем все фасады, закрываем их. Если force = false и при закрытии происходит отказ от закрытия
     * (то есть пользователь сказал нет, или cancel), то дальнейшее закрытие прекращается, и результатом выполение
     * метода будет false. Иначе закрытие всех фасадов и вернется true.
     */
    public boolean closeAllInternalFacades(boolean force) {
        // Works on a snapshot of the map values, so changes to internals during closing do not
        // disturb the loops; HashMap order is not the opening order, so walking backwards follows
        // no particular window order.
        List<FactInternalFacade> idFactInternalFacades = new ArrayList<FactInternalFacade>(internals.values());

        // First pass only asks every facade to save and confirm; the first refusal returns false
        // before any facade has been closed, though facades asked earlier may already have saved.
        if (!force) {
            for (int i = idFactInternalFacades.size() - 1; i >= 0; i--) {
                if (!idFactInternalFacades.get(i).saveBeforeCloseAndCanClose()) {
                    return false;
                }
            }
        }

        //Закрываем все фасады
        for (int i = idFactInternalFacades.size() - 1; i >= 0; i--) {
            // Second pass closes each facade without asking again.
            idFactInternalFacades.get(i).closeFacade();
        }
        return true;
    }

    /**
     * Закрытие всех окон кроме активного.
     */
    public void closeAllInternalFacadesExceptCurrent() {
        // Facades are compared with equals to the current one; when there is no current facade
        // every facade is asked and closed.
        FactInternalFacade currentFacade = getCurrentInternalFacade();
        List<FactInternalFacade> idFactInternalFacades = new ArrayList<FactInternalFacade>(internals.values());

        // Same two-pass scheme as closeAllInternalFacades: a refusal stops before anything is
        // closed, but this method reports it only by returning early.
        for (int i = idFactInternalFacades.size() - 1; i >= 0; i--) {
            if (!idFactInternalFacades.get(i).equals(currentFacade) &&
                !idFactInternalFacades.get(i).saveBeforeCloseAndCanClose()) {
                return;
            }
        }

        for (int i = idFactInternalFacades.size() - 1; i >= 0; i--) {
            if (!idFactInternalFacades.get(i).equals(currentFacade)) {
                idFactInternalFacades.get(i).closeFacade();
            }
        }
    }

    public CSSHelper getCssHelper() {
        try {
            if (cssHelper == null) {
                // The root of the classpath is tried first, then the conf folder; if neither
                // exists the null URL makes openStream throw, the error is shown and null is
                // returned, and the next call tries again.
                URL cssURL = getClass().getResource("/guicad.css");
                if (cssURL == null) {
                    cssURL = getClass().getResource("/conf/guicad.css");
                }
                cssHelper = new CSSHelper(new InputStreamReader(cssURL.openStream()));
            }
        } catch (Exception e) {
            showError(e);
        }
        return cssHelper;
    }

    public ActionController getActionController() {
        return actionController;
    }

    public ExtensionLoader getExtensionLoader() {
        return extensionLoader;
    }

    public DesktopPane getDesktopPane() {
        return desktopPane;
    }

    public MainForm getMainForm() {
        return mainForm;
    }

    public NavigateMetaModelDialog getNavigateMetaModelDialog() {
        return navigateMetaModelDialog;
    }

    //Кэширует диалог поиска. Создает его при первом вызове.
    public void findAction() {
        //Кэшируем диалоги
        FinderDialog findD = null;
        // The soft reference may have been cleared by the garbage collector, in which case a new
        // dialog is built and cached.
        if (finderDialog != null) {
            findD = finderDialog.get();
        }
        if (findD == null) {
            findD = new FinderDialog();
            finderDialog = new SoftReference<FinderDialog>(findD);
        }
        //Кэшируем Finder
        if (finder == null) {
            // The finder is kept for the kernel's lifetime so findNextAction can repeat the last
            // search.
            finder = new Finder();
        }
        try {
            findD.setFinder(finder);
            findD.work();
        } catch (Exception e) {
            showError(e);
        }
    }

    // Repeats the last search from the current position in the current facade; with no finder or
    // no search target it opens the search dialog instead.
    public void findNextAction() {
        if ((this.finder != null) && (finder.getFindObject() != null)) {
            FactInternalFacade currentFacade = getCurrentInternalFacade();
            // When nothing more is found the user can restart from the beginning.
            if (finder.find(currentFacade, FindFrom.Next) == FindReturns.NotFind) {
                Object[] options = {
                    LocaleResource.getString("dialog.find.button.find"),
                    LocaleResource.getString("button.cancel")
                };
                // showOptionDialog returns the index of the pressed button, so the first (find)
                // button yields 0, which equals YES_OPTION; the cancel button (1) or closing the
                // dialog (-1) ends up in the default branch and nothing happens.
                switch (JOptionPane.showOptionDialog(
                    getMainForm(),
                    LocaleResource.getString("dialog.find.finish.desc"),
                    LocaleResource.getString("dialog.find.title"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.INFORMATION_MESSAGE,
                    null, options, options[0])) {
                    case JOptionPane.YES_OPTION:
                        finder.find(currentFacade, FindFrom.Begin);
                        break;
                    case JOptionPane.CANCEL_OPTION:
                    default:
                        break;
                }
            }
        } else {
            findAction();
        }
    }

    public void stopFind() {
        // Nothing to close when the dialog was never built or has been reclaimed.
        if (finderDialog == null) {
            return;
        }
        FinderDialog findD = finderDialog.get();
        if (findD != null) {
            if (findD.isVisible()) {
                findD.close();
            }
        }
    }

    public FilterTableForm getFilterForm() {
        if (filterForm == null) {
            filterForm = new FilterTableForm();
        }
        return filterForm;
    }

    // Soft-cached like the other dialogs; work() is called on a reused or newly built dialog.
    public void showUserParametersDialog() {
        UserParametersDialog ud = null;
        if (userParametersDialog != null) {
            ud = userParametersDialog.get();
        }
        if (ud == null) {
            ud = new UserParametersDialog(getMainForm());
            userParametersDialog = new SoftReference<UserParametersDialog>(ud);
        }
        ud.work();
    }

    // Owner is the main form, which is null before initialize creates it, so errors shown during
    // early startup get an unowned dialog.
    public ExceptionDialog getExceptionDialog() {
        ExceptionDialog exception = null;
        if (exceptionDialog != null) {
            exception = exceptionDialog.get();
        }
        if (exception == null) {
            exception = new ExceptionDialog(getMainForm());
            exceptionDialog = new SoftReference<ExceptionDialog>(exception);
        }
        return exception;
    }

    public HighLevelClsDialog getClsDialog() {
        HighLevelClsDialog dialog = null;
        if (clsDialog != null) {
            dialog = clsDialog.get();
        }
        if (dialog == null) {
            // Owned by the mainForm field directly; it is null if called after closeMainForm.
            dialog = new HighLevelClsDialog(mainForm);
            clsDialog = new SoftReference<HighLevelClsDialog>(dialog);
        }
        return dialog;
    }

    public SelectValuesForm<MetaObject> getValuesForm() {
        if (valuesForm == null) {
            valuesForm = new SelectValuesForm<MetaObject>(getMainForm());
            // The form's position is saved under the semantic and valuesForm keys, with 400 by 400
            // as the default size.
            valuesForm.addWindowListener(new WindowPositionSaver("semantic", "valuesForm", new Dimension(400, 400)));
        }
        return valuesForm;
    }

    public void setStatus(int i, String text) {
    }

    /**
     * Возвращает фасад который соответствует фактодескриптору, банку и архиву.
     *
     * @return фасад, если найден, иначе null.
     */
    public FactInternalFacade getFactInternalFacade(int factDscrId, Object bankId, boolean isArchive) {
        // Linear search matching on descriptor id, bank id and archive flag; returns the first
        // match or null.
        for (Map.Entry<Integer, FactInternalFacade> internalFacade : internals.entrySet()) {
            FactInternalFacade curBi = internalFacade.getValue();
            if (curBi.getFactDscr().getId() == factDscrId && curBi.getBankId().equals(bankId)
                && curBi.isArchive() == isArchive) {
                return curBi;
            }
        }
        return null;
    }

    /**
     * Открывает фасады работы с фактами для связанных фактодескрипторов, отфильтрованные по переданным
     * значениям первичного ключа. Если фактодескрипторов несколько, предлагает выбрать нужные.
     */
    public void addRelationalFactInternal(
        List<FactDscrValue> factDscrs, List<Object> pks, BankValue bank, ParentInternalObject pio) {

        // The check also removes unreadable descriptors from factDscrs in place, so the code below
        // only sees readable ones, and an empty or fully forbidden list ends here.
        if (!testFactDscrsOnReadRight(factDscrs, bank.getId())) {
            return;
        }

        List<FactDscrValue> localFactDscrs = new ArrayList<FactDscrValue>();

        // With several readable descriptors the user picks among them; a null result means the
        // choice was cancelled and nothing opens.
        if (factDscrs.size() > 1) {
            // показываем диалог выбора фактодескрипторов
            MetaObject[] chooseObjs =
                getValuesForm().work(
                    factDscrs,
                    LocaleResource.getString("dialog.selectBoundFactDscr.title"),
                    2, true);

            if (chooseObjs == null) {
                return;
            }
            // преобразовываем выбранные значения, в нашем случае декскрипторы фактов
            for (MetaObject obj : chooseObjs) {
                localFactDscrs.add((FactDscrValue)obj);
            }
        } else {
            // декскриптор всего один
            localFactDscrs.add(factDscrs.get(0));
        }
        // по списку выбранных декскрипторов проходим
        for (FactDscrValue fd : localFactDscrs) {
            Filter newFilter = new Filter();

            // A descriptor without a primary key attribute gets a filter with no condition.
            FactDscrAttrValue pkAttr = fd.getPkFactDscrAttr();

            if (pkAttr != null) {
                Condition cnd = new Condition(pkAttr, Condition.Oper.IN_LIST, pks);
                newFilter.addCondition(cnd);
            }

            // Each chosen descriptor opens or reuses a non-archive facade; an existing facade gets
            // the new filter if it differs.
            addFactInternal(bank, fd, false, newFilter, pio);
        }
    }

    /**
     * Добавляет новый фасад работы с фактами либо активирует уже открытый для того же банка, фактодескриптора
     * и признака архива.
     */
    public void addFactInternal(
        BankValue bank, FactDscrValue factDscr, boolean isArchive, Filter where, ParentInternalObject pio) {
        // закрываем диалог с навигатором
        navigateMetaModelDialog.close();

        // Errors anywhere in lookup, creation or focusing are shown through showError.
        try {
            if (where == null) {
                where = new Filter();
            }

            //Ищем уже такой же объект в кеше, и активируем его. Если его нет, то создаем.
            boolean facadeExist = false;
            // A facade counts as already open when bank, descriptor and archive flag all match;
            // only the first match is used.
            Iterator<Map.Entry<Integer, FactInternalFacade>> it = internals.entrySet().iterator();

            while (it.hasNext()) {
                FactInternalFacade curBi = it.next().getValue();
                if (curBi.getBank().equals(bank) && curBi.getFactDscr().equals(factDscr)
                    && curBi.isArchive() == isArchive) {
                    // нашли фасад
                    facadeExist = true;

                    // ставим фасад текущим
                    setCurrentInternal(curBi.getId());

                    // выводим его на главное место
                    moveToFrontCurrentInternal();

                    // если фасад в режиме редактирования, то пытаемся из него выйти
                    if (curBi.isEditMode()) {
                        // Leaving edit mode is only requested; if the facade is still editing
                        // afterwards, neither parent, filter nor focus changes.
                        curBi.setEditMode(false);
                        // если так и не вышли, то прекращаем добавление фасада
                        if (curBi.isEditMode()) {
                            return;
                        }
                    }

                    // проинформируем фасад о его родителе
                    if (pio != null) {
                        curBi.setParentInternalObject(pio);
                    }

                    // The facade is reread only when the filter differs by equals, so reopening
                    // with the same filter keeps the loaded rows.
                    if (!curBi.getFilter().equals(where)) {
                        // установим новый фильтр
                        curBi.setFilter(where);
                        // теперь нужно его (фасад) перечитать
                        curBi.getBuildModel().initReading();
                        // initReading must run before readFirstFacts so the reading restarts under
                        // the new filter.
                        curBi.getBuildModel().readFirstFacts();
                    }

                    // прекращаем перебор в цикле
                    break;
                }
            }
            //Если объект не найден в кеше, то создаем его.
            if (!facadeExist) {
                //Формируем название фасада из: фактодескриптора, банка, модели
                String factDscrCaption = factDscr.getName() +
                    " | " + bank.getName() + " | " + bank.getModel().getName();
                // For example descriptor Roads in bank Main of model City gives the caption Roads
                // | Main | City, and Архив Roads | Main | City for an archive facade.
                if (isArchive) {
                    factDscrCaption = "Архив " + factDscrCaption;
                }

                // On this branch the new facade becomes current directly; on the reuse branch
                // setCurrentInternal has already set it.
                currentInternalFacade = internalFactory.getFactInternalFacade(
                    factDscrCaption, bank, factDscr, isArchive, where, pio);

                int id = currentInternalFacade.getId();
                // добавляем новый в список фаcадов
                internals.put(new Integer(id), currentInternalFacade);
                // показыаем его на слое
                mainForm.addInternal(currentInternalFacade.getInternalForm());
                // разрешаем пункты меню расположения таблицы
                mainForm.setEnabledTablePositionsItem(true);
            }

            // одно из двух - или только что создали фасад, или получили уже открытый

            // фокусируемся в зависимости от положения таблицы
            switch (currentInternalFacade.getInternalForm().getTablePosition()) {
                // A form-only layout focuses the first editable field, a table-only layout the
                // table; any other position is reapplied before the table gets focus.
                case FactInternalForm.ONLYFORM:
                    ((Component)currentInternalFacade.getFactMediator().getFactForm().getFirstEditableComponent())
                        .requestFocus();
                    break;
                case FactInternalForm.ONLYTABLE:
                    currentInternalFacade.getFactMediator().getFactTable().requestFocus();
                    break;
                default:
                    currentInternalFacade.getInternalForm().setTablePosition(
                        currentInternalFacade.getInternalForm().getTablePosition());
                    currentInternalFacade.getFactMediator().getFactTable().requestFocus();
                    break;
            }
        } catch (Exception e) {
            getInstance().showError(e);
        }
    }

    /**
     * Делает фасад текущим и обновляет действия и главную форму под него.
     */
    public synchronized void setCurrentInternal(int id) {
        // -1 means no facade: current is cleared and the no-forms action state is applied.
        if (id == -1) {
            setNoInternalsActions();
            return;
        }
        try {
            // The action mediator is told the form changed so it can refresh its actions for this
            // facade.
            currentInternalFacade = internals.get(new Integer(id));
            ActionMediator am = currentInternalFacade.getFactMediator().getActionMediator();
            am.formChanged();

            // Close-all actions need more than one facade: with two open they are enabled, with
            // one disabled.
            actionController.getCloseAllAction().setEnabled(internals.size() > 1);
            actionController.getCloseAllActionExceptCurrent().setEnabled(internals.size() > 1);

            mainForm.setCurrentInternal(currentInternalFacade.getId());

            mainForm.setEnabledTablePositionsItem(true);

            moveToFrontCurrentInternal();

        } catch (Exception e) {
            getInstance().showError(e);
        }
    }

    // The window is first restored from its icon, then raised and selected; failures are shown,
    // not thrown.
    private void moveToFrontCurrentInternal() {
        try {
            currentInternalFacade.getInternalForm().setIcon(false);
            currentInternalFacade.getInternalForm().moveToFront();
            currentInternalFacade.getInternalForm().setSelected(true);
        } catch (Exception e) {
            getInstance().showError(e);
        }
    }

    public void removeFactInternal(int id) {
        // Only the map entry is removed; currentInternalFacade is left as is while other facades
        // remain.
        internals.remove(new Integer(id));

        getActionController().getCloseAllAction().setEnabled(internals.size() > 1);
        getActionController().getCloseAllActionExceptCurrent().setEnabled(internals.size() > 1);

        // With the last facade gone, the actions are reset and the navigator is shown again if it
        // has been created.
        if (internals.size() == 0) {
            setNoInternalsActions();
            if (getNavigateMetaModelDialog() != null) {
                getNavigateMetaModelDialog().setVisible(true);
            }
        }
    }

    public FactInternalFacade getCurrentInternalFacade() {
        return currentInternalFacade;
    }

    /**
     * The current fact window as procedures see it; null when no window is open.
     */
    public FactFacade getCurrentFactFacade() {
        return currentInternalFacade;
    }

    public int getInternalsCount() {
        return internals.size();
    }

    /**
     * Метод возвращает код следующего по порядку id фасада после текущего, по кругу.
     */
    public int getIdNextFacade() {
        // -1 for no facades matches the value setCurrentInternal treats as no facade.
        if (internals.size() == 0) {
            return -1;
        } else if (internals.size() == 1) {
            return getCurrentInternalFacade().getId();
        }

        List<FactInternalFacade> list = new ArrayList<FactInternalFacade>(internals.values());

        // Ids are sorted ascending; for ids 3, 7 and 12 the next after 7 is 12, and after 12 it
        // wraps to 3.
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                Integer int1 = new Integer(((FactInternalFacade)o1).getId());
                Integer int2 = new Integer(((FactInternalFacade)o2).getId());
                return int1.compareTo(int2);
            }
        });

        // If there is no current facade indexOf gives -1, so pos + 1 picks the lowest id.
        int pos = list.indexOf(getCurrentInternalFacade());

        if (pos == list.size() - 1) {
            return list.get(0).getId();
        } else {
            return list.get(pos + 1).getId();
        }
    }

    // work blocks until the dialog is dismissed.
    public void showError(@NotNull Throwable exception) {
        ExceptionDialog exceptionDialog = getExceptionDialog();
        exceptionDialog.work(exception);
        // Перерисовываем главную форму после закрытия диалога.
        if (getMainForm() != null) {
            getMainForm().repaint();
        }
    }

    // Same as showError but the dialog also shows the given description.
    public void showError(@NotNull Throwable exception, @NotNull String description) {
        ExceptionDialog exceptionDialog = getExceptionDialog();
        exceptionDialog.work(description, exception);
        // Перерисовываем главную форму после закрытия диалога.
        if (getMainForm() != null) {
            getMainForm().repaint();
        }
    }

    /**
     * Opens the fact window of the record: the fact description of the bank whose primary key
     * attribute is named pkName, filtered to pkValue. The error, when given, is shown first. Without
     * such a description the record is only named, as the interface does.
     */
    @Override
    public void showErrorRecordData(Object bankId, @NotNull String pkName, Object pkValue, @Nullable Throwable ex,
                                    @Nullable String message) {
        // The bank id is also used to look up the metamodel manager.
        MetaModelClientManager mmm = getMetaModelManager(bankId);
        BankValue bank = BankValue.getBank(bankId, mmm);
        if (bank != null) {
            List<FactDscrValue> fds = MetaObject.getAllObjects(MetaObjectTypes.FACTDSCR, mmm);
            // The first descriptor whose primary key alias equals pkName, ignoring case, is
            // opened; descriptors without a key are skipped.
            for (FactDscrValue fd : fds) {
                FactDscrAttrValue pk = fd.getPkFactDscrAttr();
                if (pk != null && pkName.equalsIgnoreCase(pk.getAlias())) {
                    // Without a message the error is titled with the key, for example ID = 42.
                    if (ex != null)
                        showError(ex, message == null ? pkName + " = " + pkValue : message);
                    Filter filter = new Filter();
                    // The filter holds one EQUAL condition on the key, so the facade shows just
                    // that record; parent object is null.
                    filter.addCondition(new Condition(pk, Condition.Oper.EQUAL, pkValue));
                    addFactInternal(bank, fd, false, filter, null);
                    return;
                }
            }
        }
        // Reached when the bank is unknown or no descriptor has a matching key, leaving the record
        // to the interface's default handling.
        ErrorDialog.super.showErrorRecordData(bankId, pkName, pkValue, ex, message);
    }

    /**
     * Открывает фасад фактов, соответствующих графическим объектам, выбранным пользователем в графике.
     *
     * @param gids          - список gid выбранных объектов.
     * @param layerId       - id слоя.
     * @param facecontentId - id содержимого слоя.
     * @param clientUid     - id модели.
     */
    private void selectGOs(
        List<Object> gids, int layerId, int facecontentId, Object clientUid) {
        // Called through the listener wired in getGraphicInterface; any failure, including from
        // getMetaModelManager, ends in showError.
        try {
            FactDscrValue factDscr = null;
            BankValue selectedBank = null;
            FactDscrAttrValue factDscrAttr = null;

            MetaModelClientManager client = getMetaModelManager(clientUid);

            // Определим какому набору фактов соответствует выбранный Gr. объект
            LayerValue lr = LayerValue.getLayer(layerId, client);
            if (lr != null) {
                // Only the first fact descriptor linked to the layer content is used.
                List<FactDscrValue> fdNames = lr.getFactDscrs(facecontentId);
                if (fdNames.size() > 0) {
                    factDscr = fdNames.get(0);
                }
            }

            if (factDscr != null) {
                // The model id from the graphics event is also used as the bank id.
                selectedBank = BankValue.getBank(clientUid, client);
                // получим GrObjId фактдискриптора на текущем слое
                factDscrAttr = factDscr.getFactDscrAttrByLogicalType(FieldLogicalType.GRAPHIC_ID);
            }

            // The read-right check is reached only when all lookups succeeded, thanks to
            // short-circuit evaluation, so factDscrAttr is not null there.
            if (lr == null || factDscr == null || factDscrAttr == null || selectedBank == null ||
                !client.hasAccessOnFactDscrAttr(Rights.READ, factDscrAttr.getObjectId())) {
                // выбранные графические объекты нельзя показать как факты
                getMainForm().activate();
                // The main form is activated first so the message appears over it.
                JOptionPane.showMessageDialog(getMainForm(),
                    LocaleResource.getString("dialogText.cantSelectGos"),
                    LocaleResource.getString("dialogTitle.error"), JOptionPane.INFORMATION_MESSAGE);

            } else {
                // сформируем условие фильтра по выбранным gid
                Filter newFilter = new Filter();
                // The graphic id attribute is filtered to the list of selected gids, so only those
                // objects' facts appear.
                Condition cnd = new Condition(factDscrAttr, Condition.Oper.IN_LIST, gids);

                newFilter.addCondition(cnd);

                addFactInternal(selectedBank, factDscr, false, newFilter, null);
                getMainForm().activate();
            }
        } catch (Exception e) {
            getInstance().showError(e);
        }
    }

    /**
     * Оставляет в списке только те дескрипторы, на чтение данных которых есть права.
     *
     * @return false - если ни на один дескриптор нет прав для чтения, или если входящий список пуст.
     */
    public boolean testFactDscrsOnReadRight(List<FactDscrValue> availableFactDscr, Object modelUid) {
        // Changes the caller's list in place. The rights array is taken to be in the same order as
        // objectIds.
        if (availableFactDscr.isEmpty()) {
            return false;
        }

        Object[] objectIds = new Object[availableFactDscr.size()];
        for (int i = 0; i < availableFactDscr.size(); i++) {
            objectIds[i] = availableFactDscr.get(i).getObjectId();
        }

        int[] rights;
        try {
            rights = getMetaModelManager(modelUid).getRightsOnFactDscrs(Rights.READ, objectIds);
        } catch (MetaException e) {
            showError(e);
            return false;
        }

        // count is the number of descriptors kept so far, which is also the index of the one being
        // checked. For [A, B, C] with rights read, none, read: A is kept (count 1), B is removed
        // at index 1 leaving [A, C], C is kept (count 2), and true is returned.
        int count = 0;
        for (int i = 0; i < rights.length; i++) {
            if (Rights.isRightInRightSet(rights[i], Rights.READ)) {
                count++;
            } else {
                availableFactDscr.remove(count);
            }
        }

        return !availableFactDscr.isEmpty();
    }

    // Called when no facade remains or -1 is chosen: clears the current facade, sets the no-forms
    // action state and disables the table position items.
    private void setNoInternalsActions() {
        currentInternalFacade = null;
        ActionMediator.noForms(getActionController());
        mainForm.setEnabledTablePositionsItem(false);
    }
}
