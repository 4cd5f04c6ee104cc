/*
 * Runs the report engine as one Swing window whose desktop holds two kinds of internal frame:
 * report previews (PrintDialog) and template editors (ReportTemplateDialog). It keeps a single
 * engine in a static field. getInstance logs in to get a report source factory, builds its own
 * frame and then calls init, which builds the menus, the toolbar and the status line from shared
 * Action objects; an applet container calls init directly, and init logs in itself in that case.
 * The shared InternalFrameListener ifl enables and disables those actions as frames are activated
 * or deactivated, and asks about unsaved work before a frame closes. Each model's undo manager
 * reports back through stateChanged. The printReport overloads each build a parameter map for
 * printReportImpl, which creates a PrintDialog, fills it on a worker thread and returns to the
 * Swing event thread to finish.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.interaction.InteractionException;
import com.galsavex.wc.interaction.ReportInterface;
import com.galsavex.wc.interaction.listener.ReportTypeChangeListener;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.kernel.report.ReportSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceFactory;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.report.actions.AboutAction;
import com.galsavex.wc.report.actions.EditActions;
import com.galsavex.wc.report.actions.FreeSizeAction;
import com.galsavex.wc.report.actions.PageSetupAction;
import com.galsavex.wc.report.actions.PrintAction;
import com.galsavex.wc.report.actions.PrintToFileAction;
import com.galsavex.wc.report.actions.RedoAction;
import com.galsavex.wc.report.actions.SearchAction;
import com.galsavex.wc.report.actions.SectionsAndGroupsAction;
import com.galsavex.wc.report.actions.SelectAllAction;
import com.galsavex.wc.report.actions.UndoAction;
import com.galsavex.wc.report.actions.opensave.ReportOpenAction;
import com.galsavex.wc.report.actions.opensave.ReportSaveAction;
import com.galsavex.wc.report.actions.opensave.ReportSaveAsAction;
import com.galsavex.wc.report.actions.opensave.TemplateOpenRmiAction;
import com.galsavex.wc.report.actions.opensave.TemplateOpenSaAction;
import com.galsavex.wc.report.actions.opensave.TemplateSaveAsRmiAction;
import com.galsavex.wc.report.actions.opensave.TemplateSaveAsSaAction;
import com.galsavex.wc.report.actions.opensave.TemplateSaveRmiAction;
import com.galsavex.wc.report.actions.opensave.TemplateSaveSaAction;
import com.galsavex.wc.report.actions.opensave.TemplateSelectForPrint;
import com.galsavex.wc.report.actions.opensave.TemplateSelectForPrintRmi;
import com.galsavex.wc.report.actions.opensave.TemplateSelectForPrintSa;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.PaneSelectionManager;
import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.UndoListener;
import com.galsavex.wc.report.element.XMLParser;
import com.galsavex.wc.swing.AKDockLayout;
import com.galsavex.wc.swing.EditableMenu;
import com.galsavex.wc.swing.ExitAction;
import com.galsavex.wc.swing.HelpStarter;
import com.galsavex.wc.swing.HintListener;
import com.galsavex.wc.swing.LafFixer;
import com.galsavex.wc.swing.WindowMenuBuilder;
import com.galsavex.wc.swing.WindowPositionSaver;
import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.swing.component.MemoryGauge;
import com.galsavex.wc.swing.component.SpinnerBar;
import com.galsavex.wc.swing.component.event.SpinnerBarEvent;
import com.galsavex.wc.swing.component.listener.SpinnerBarListener;
import com.galsavex.wc.swing.customtoolbar.CustomToolBar;
import com.galsavex.wc.swing.dialog.ExceptionDialog;
import com.galsavex.wc.util.Config;
import com.galsavex.wc.util.ConvinceGC;
import com.galsavex.wc.util.FileUtil;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.format.PercentFormat;
import com.galsavex.wc.util.io.ForkOutputStream;
import com.galsavex.wc.util.log.LogFileOutputStream;
import com.galsavex.wc.util.log.LogTimeOutputStream;
import com.galsavex.wc.wcexception.WCException;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.help.HelpBroker;
import javax.help.HelpSetException;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.text.InternationalFormatter;

/**
* Report engine entry point. It can be run as an applet, as a standalone application
* through main(String[]) or be obtained by other systems through getInstance(...).
* <p>
*
* The working mode (applet, standalone or system; constructor or generator) is
* given by {@link ReportMode}.
*/
public class ReportApplet extends JApplet
	implements ReportInterface, UndoListener {

	/**
	 * The running engine. init sets it, getInstance returns it while it is set, and it is cleared
	 * when getInstance fails or when the own frame closes in a mode that is not standalone.
	 */
	private static ReportApplet instance;

	/**
	 * Fixed when the engine is built. It picks the login path, the menu set (constructor or
	 * generator), which actions are disabled on deactivation, and where getFrame looks.
	 */
	private ReportMode mode;

	/**
	 * Session given to getInstance, or null when started from main. login uses it in the two
	 * System modes, and getCacheGraphicSourceFactory passes it to a factory it creates.
	 */
	private SessionInstanceInterface sessionInstance;

	/** Client manager factory */
	private ClientManagerFactory cmf;

	/**
	 * Either the caller's factory or, when ownCgsf is true, a factory created lazily on first
	 * request and closed when the own frame closes.
	 */
	private CacheGraphicSourceFactory cgsf;

	/** If true then this object should create and free <code>cgsf</code> */
	private boolean ownCgsf;

	/**
	 * Set by login. It creates mainRs and every PrintDialog built by printReportImpl, and destroy
	 * gives mainRs back through it.
	 */
	private ReportSourceFactory rsf;

	/**
	 * Report source obtained in login with an empty parameter map. init reads Options from it, so
	 * login must run before init builds anything.
	 */
	private ReportSourceInterface mainRs;

	/**
	 * Holds every internal frame. getSelectedFrame and getAllFrames only delegate to it.
	 */
	private JDesktopPane desktop;

	/**
	 * Status bar text. HintListener writes the hint of the element under the cursor into it.
	 */
	private JLabel statusLabel;
	/**
	 * Page spinner, created only in generator modes. It stays null in constructor modes, which is
	 * why setupPager checks it first.
	 */
	private SpinnerBar spinnerBar;
	/**
	 * Created on the first added listener. fireWindowClosedEvent sets it back to null after
	 * notifying, so a later add starts a fresh list.
	 */
	private List<ReportTypeChangeListener> changeListeners;

	/**
	 * Obtained in the constructor. A failure there ends construction with CANT_CREATE_LOGGER, so
	 * every method may use it without a null check.
	 */
	private Logger log;

	/**
	 * Arguments saved by main. Only init reads them, and only in StandaloneGenerator mode.
	 */
	private static String[] commandLine;

	/**
	 * Toolbar button that pops up scaleMenu below itself. It is disabled at the end of init and
	 * enabled only while a report or template frame is active.
	 */
	private JButton scaleButton;

	/**
	 * Choice list of zoom values. On activation it shows the active model's ReportViewScale style,
	 * which replaces the initial options.scale.
	 */
	private EditableMenu scaleMenu;

	/** Processing window options */
	public Options options;

	/** Map to numerate windows with the same name */
	private Map<String, Integer> newReportCounter;

	/**
	 * Created on first use by getExDialog, with getFrame as its owner.
	 */
	private ExceptionDialog exDialog;

	/**
	 * Set by init when it fails, because init does not throw. getInstance turns it into a
	 * CANT_INIT_APP exception; openTemplate and printReportImpl show an error and do nothing while
	 * it is set.
	 */
	private Throwable initThrow;

	/**
	 * Builds the Window menu. It is also added as a listener to every internal frame next to ifl.
	 */
	private WindowMenuBuilder wmb;

	/** Listener that takes text from the element under cursor and shows it in status bar */
	private MouseListener hintListener;

	/**
	 * Static so any part of the engine can reach help. Every getInstance call replaces it, even
	 * when an engine already exists.
	 */
	private static HelpBroker helpBroker;

	/**
	 * Created in init only in constructor modes: the Sa classes when standalone, the Rmi classes
	 * otherwise. In generator modes it stays null.
	 */
	private Action templateOpenAction;

	private Action templateSaveAction;

	private Action templateSaveAsAction;

	/**
	 * Created in init only in generator modes. printReportImpl calls it to pick the template file
	 * before building a PrintDialog.
	 */
	private TemplateSelectForPrint templateSelectForPrint;

	private SectionsAndGroupsAction sectionsAndGroupsAction;

	/**
	 * Built before reportSaveAction, because the save action is constructed with it.
	 */
	private Action reportSaveAsAction = new ReportSaveAsAction();

	/** Action that saves report */
	private Action reportSaveAction = new ReportSaveAction(reportSaveAsAction);

	/** Action that opens report from file */
	private Action reportOpenAction = new ReportOpenAction();

	private Action optionsAction = new ReportOptionsDialog.OptionsDialogAction();

	/**
	 * Undo and redo are enabled only through stateChanged, which the active model's undo manager
	 * and ifl call.
	 */
	private Action undoAction = new UndoAction();

	private Action redoAction = new RedoAction();

	private Action selectAllAction = new SelectAllAction();

	private Action searchAction = new SearchAction();

	private Action pageSetupAction = new PageSetupAction();

	private Action freeSizeAction = new FreeSizeAction();

	/** Action that call report printing */
	private Action printAction = new PrintAction();

	private Action printToFileAction = new PrintToFileAction();

	/** Actions aggregator to process copy, paste, cut and smth like that */
	private EditActions editActions;

	// Own frame of the engine
	private ReportJFrame frame;

	/**
	 * One listener shared by every frame. Only frames that are PrintDialog or ReportTemplateDialog
	 * are handled; any other kind is logged and ignored.
	 */
	private InternalFrameListener ifl = new InternalFrameAdapter() {
		public void internalFrameOpened(InternalFrameEvent e) {
			JInternalFrame active = e.getInternalFrame();
			log.log(Level.FINER, "ENTRY, active=" + active.getClass());

			// Both kinds of frame carry an Element model, which holds the undo manager and the
			// selection manager used below.
			Element model;
			if (active instanceof PrintDialog) {
				log.log(Level.FINEST, "Open PrintDialog");
				model = ((PrintDialog) active).getModel();
			} else if (active instanceof ReportTemplateDialog) {
				log.log(Level.FINEST, "Open ReportTemplateDialog");
				model = ((ReportTemplateDialog) active).getReport().getModel();
			} else  {
				log.log(Level.WARNING, "RETURN, unknown class "
					+ active.getClass().getName());
				return;
			}

			// Restarts the model's undo manager once the frame has been opened.
			model.getUndoManager().stop();
			model.getUndoManager().start();
		}

		public void internalFrameActivated(InternalFrameEvent e) {
			JInternalFrame active = e.getInternalFrame();
			log.log(Level.FINER, "ENTRY, active=" + active.getClass());

			Element model;
			if (active instanceof PrintDialog) {
				log.log(Level.FINEST, "Activate PrintDialog");

				PrintDialog pd = (PrintDialog) active;
				model = pd.getModel();

				// Actions that only a report preview supports: saving the report, paging and
				// printing.
				reportSaveAction.setEnabled(true);
				reportSaveAsAction.setEnabled(true);
				setupPager(pd.getModel().getPages());
				printAction.setEnabled(true);
				printToFileAction.setEnabled(true);
			} else if (active instanceof ReportTemplateDialog) {
				log.log(Level.FINEST, "Activate ReportTemplateDialog");

				ReportTemplateDialog rtd = (ReportTemplateDialog) active;
				model = rtd.getReport().getModel();

				// Actions that only a template editor supports: saving the template, sections and
				// groups, and template properties.
				templateSaveAction.setEnabled(true);
				templateSaveAsAction.setEnabled(true);
				sectionsAndGroupsAction.setEnabled(true);
				editActions.getTemplatePropertiesAction().setEnabled(true);
			} else {
				log.log(Level.WARNING, "RETURN, unknown class "
					+ active.getClass().getName());
				return;
			}

			// Actions shared by both kinds of frame, enabled whichever one became active.
			pageSetupAction.setEnabled(true);
			freeSizeAction.setEnabled(true);
			scaleButton.setEnabled(true);
			// Shows the active model's own zoom in the scale menu, so switching frames updates the
			// value shown.
			scaleMenu.setValue(model.getStyle(Style.ReportViewScale));
			selectAllAction.setEnabled(true);
			editActions.getSelectAllInSectionAction().setEnabled(true);

			searchAction.setEnabled(true);

			//	Update editor menu
			model.getPaneSelectionManager().renewEditActions();

			// When nothing is selected in the model, keyboard focus goes to the frame's content:
			// the pages of a preview, or the first split component of a template editor.
			if (model.getPaneSelectionManager().getSelectedCount() == 0) {
				if (active instanceof PrintDialog)
					((PrintDialog) active).requestFocusInPages();
				else
					((ReportTemplateDialog) active).getReport()
						.getSplitComponent(0).requestFocus();
			}

			// Matches undo and redo to this model's history. For example, a model with one undo
			// step and no redo enables only undo.
			stateChanged(model.getUndoManager().hasUndo(),
				model.getUndoManager().hasRedo(),
				model.getUndoManager().isModified());

			log.log(Level.FINER, "RETURN");
		}

		// Does not check the frame kind for most actions. It disables actions by mode, so it also
		// runs for frames the other handlers ignore.
		public void internalFrameDeactivated(InternalFrameEvent e) {
			JInternalFrame active = e.getInternalFrame();
			log.log(Level.FINER, "ENTRY");

			// Leaving a preview ends its edit mode, when it has a model.
			if (active instanceof PrintDialog) {
				PrintDialog pd = (PrintDialog) active;
				PrintPageModel model = pd.getModel();
				if (model != null)
					model.unsetEditMode();
			}

			// Generator modes own the report save actions and constructor modes own the template
			// save actions, so only the set built by init is touched.
			if (mode.isGenerator()) {
				reportSaveAction.setEnabled(false);
				reportSaveAsAction.setEnabled(false);
			} else {
				templateSaveAction.setEnabled(false);
				templateSaveAsAction.setEnabled(false);
				sectionsAndGroupsAction.setEnabled(false);
			}

			// A null pages model disables the spinner, when there is one.
			setupPager(null);
			pageSetupAction.setEnabled(false);
			freeSizeAction.setEnabled(false);
			printAction.setEnabled(false);
			printToFileAction.setEnabled(false);
			scaleButton.setEnabled(false);
			// Clears the element the edit actions work on, so copy, paste and the like have no
			// target until a frame is active again.
			editActions.setElement(null);
			editActions.getTemplatePropertiesAction().setEnabled(false);
			selectAllAction.setEnabled(false);
			editActions.getSelectAllInSectionAction().setEnabled(false);
			searchAction.setEnabled(false);
			stateChanged(false, false, false);
			log.log(Level.FINER, "RETURN");
		}

		// Every frame is created with DO_NOTHING_ON_CLOSE, so this handler alone decides whether
		// it is disposed.
		public void internalFrameClosing(InternalFrameEvent e) {
			JInternalFrame active = e.getInternalFrame();
			log.log(Level.FINER, "ENTRY, active=" + active.getClass());

			if (active instanceof PrintDialog) {
				PrintDialog pd = (PrintDialog) active;

				log.log(Level.FINEST, "Closing PrintDialog");

				// Three cases. With no model the preview just closes. An unmodified report that
				// has a file closes silently. Anything else asks first, so an unmodified report
				// that was just generated, which has no file, still asks.
				if (pd.getModel() == null) {
					pd.dispose();
				} else if (!pd.getModel().getUndoManager().isModified()
						&& pd.getModel().getFile() != null) {
					// Load unmodifyed report
					pd.getModel().unsetEditMode();
					pd.releaseLinks();
					pd.dispose();
				} else {
					// Only YES and NO have cases. Cancel, or closing the question box, matches
					// neither, and the preview stays open with its changes.
					switch (JOptionPane.showConfirmDialog(getFrame(),
							options.resources.getString("menu.report.save.question.dsc"),
							options.resources.getString("menu.report.save.question.cap"),
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE)) {
					case JOptionPane.NO_OPTION :
						pd.getModel().unsetEditMode();
						pd.releaseLinks();
						pd.dispose();
						break;
					case JOptionPane.YES_OPTION :
						// Runs the save action with this preview as the event source. Whether the
						// save happened is read back from the modified flag.
						reportSaveAction.actionPerformed(new ActionEvent(pd,
							ActionEvent.ACTION_PERFORMED, "save"));
						// Not saved (failed or cancelled): keep the window and its changes
						if (pd.getModel().getUndoManager().isModified())
							break;
						// Ends edit mode and releases the preview's links before disposing it, the
						// same order used on every other close path.
						pd.getModel().unsetEditMode();
						pd.releaseLinks();
						pd.dispose();
						break;
					}
				}
			} else if (active instanceof ReportTemplateDialog) {
				ReportTemplateDialog rtd = (ReportTemplateDialog) active;

				log.log(Level.FINEST, "Closing ReportTemplate");

				// An unmodified template closes without asking. A modified one asks whether to
				// save first.
				if (rtd.getReport().getModel().getUndoManager().isModified()) {
					switch (JOptionPane.showConfirmDialog(getFrame(),
							options.resources.getString("menu.report.savetempl.question.dsc"),
							options.resources.getString("menu.report.savetempl.question.cap"),
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE)) {
					case JOptionPane.YES_OPTION :
						log.log(Level.FINEST, "User say yes");
						// Saves through the template save action with this editor as the source. A
						// save that did not happen leaves the modified flag set, and the editor
						// stays open.
						templateSaveAction.actionPerformed(new ActionEvent(rtd,
							ActionEvent.ACTION_PERFORMED, "save"));
						// Not saved (failed or cancelled): keep the window and its changes
						if (rtd.getReport().getModel().getUndoManager().isModified())
							break;
						rtd.getReport().getModel().unsetEditMode();
						rtd.releaseLinks();
						rtd.dispose();
						break;
					case JOptionPane.NO_OPTION :
						log.log(Level.FINEST, "User say no");
						rtd.getReport().getModel().unsetEditMode();
						rtd.releaseLinks();
						rtd.dispose();
						break;
					// Cancel only logs. The editor stays open, and the main window's closing loop
					// stops because the frame is not closed.
					case JOptionPane.CANCEL_OPTION :
						log.log(Level.FINEST, "User say cancel");
						break;
					}
				} else {
					rtd.getReport().getModel().unsetEditMode();
					rtd.releaseLinks();
					rtd.dispose();
				}
			}
			log.log(Level.FINER, "RETURN");
		}

		// Runs after disposal. It clears undo and redo and detaches ifl from the closed frame, so
		// the frame is no longer referenced through this listener.
		public void internalFrameClosed(InternalFrameEvent e) {
			JInternalFrame closed = e.getInternalFrame();
			log.log(Level.FINER, "ENTRY, closed=" + closed.getClass());
			stateChanged(false, false, false);
			closed.removeInternalFrameListener(this);
			log.log(Level.FINER, "RETURN");

			// Starts a ConvinceGC runnable with argument 10 on a new thread, logging to
			// System.out, after a frame has been closed.
			ConvinceGC gc = new ConvinceGC(10);
			gc.setLogging(System.out);
			new Thread(gc).start();
		}
	};

	/**
	 * Turns spinner moves into page changes of the selected preview. Spinner positions are 1-based
	 * and PrintDialog pages are 0-based: position 3 opens page index 2.
	 */
	private SpinnerBarListener spinnerBarListener = new SpinnerBarListener() {
		public void stateChanged(SpinnerBarEvent evt) {
			JInternalFrame selected = getSelectedFrame();
			// With no selected frame there is nothing to page, and paging is switched off.
			if (selected == null) {
				log.log(Level.FINER, "NO ENTRY [nextPage], no selected frame");
				setEnabled(false);
				return;
			}
			log.log(Level.FINER, "ENTRY [nextPage], selected=" + selected.getClass());

			// Only a preview has pages. A template editor turns paging off instead.
			if (selected instanceof PrintDialog) {
				((PrintDialog) selected).setPage(evt.getPosition() - 1);
			} else {
				setEnabled(false);
			}
			log.log(Level.FINER, "RETURN [nextPage]");
		}
	};

	/**
	* For applet mode implementation, do not use it!
	*/
	public ReportApplet() throws ReportException {
		// An applet container calls this constructor. init then has to log in itself, because
		// getInstance is not used.
		this(ReportMode.Applet);
	}

	/**
	* Creates new iterface instance that can be used in system with a set of modes.
	*
	* @param mode - report work mode
	*/
	private ReportApplet(ReportMode mode)
		throws ReportException {
		// Only the mode and the logger are set here. Session, factories, frame and menus come
		// later from getInstance and init.
		this.mode = mode;

		try {
			log = Log.getLogger();
		} catch (ExceptionInInitializerError eiie) {
			// Logger setup that fails in a static initializer is reported as CANT_CREATE_LOGGER
			// and no engine is built.
			throw new ReportException(ReportErrors.CANT_CREATE_LOGGER, eiie);
		}
		log.finest("Report working mode=" + mode);
	}

	/**
	 * @return session instance.
	 */
	public SessionInstanceInterface getSessionInstance() {
		return sessionInstance;
	}

	/**
	 * Sets session instance.
	 *
	 * @param sessionInstance session
	 */
	public void setSessionInstance(SessionInstanceInterface sessionInstance) {
		this.sessionInstance = sessionInstance;
	}

	/**
	 * @return client manager factory.
	 */
	public ClientManagerFactory getClientManagerFactory() {
		return cmf;
	}

	/**
	 * The engine's own sources are not wrapped with the wait cursor: a graphic pane paints holding
	 * the AWT tree lock while its reading thread calls them, and setting the cursor takes that lock.
	 */
	public CacheGraphicSourceFactory getCacheGraphicSourceFactory() {
		// Creates the factory on first request only when the engine owns it (SystemGenerator).
		// Otherwise it returns whatever the caller passed, which may be null.
		if (cgsf == null && ownCgsf)
			cgsf = new CacheGraphicSourceFactory(sessionInstance, false, null);
		return cgsf;
	}

	public ReportSourceInterface getAuxReportSource() {
		// The report source created by login. It is null after destroy.
		return mainRs;
	}

	public ReportMode getMode() {
		return mode;
	}

	/**
	* Help can be accessed from any place of report. So make it static as the instance.
	*
	* @return help broker
	*/
	public static HelpBroker getHelpBroker() {
		return helpBroker;
	}

	/**
	* Static method to obtain the instance of the report engine. All further calling of getInstance() will return already created engine.
	*
	* @param session - session instance of the WC
	* @param cmf - client manager factory (caching support for data handlers)
	* @param cgsf - graphic source factory, used when the engine doesn't create its own
	* @param mode - the mode in which report engine is used. Such modes are available as for systems as for applets.
	* @param helpBroker help browser
	* @return instance of the engine itself
	*/
	public static ReportInterface getInstance(
			final SessionInstanceInterface session,
			final ClientManagerFactory cmf,
			final CacheGraphicSourceFactory cgsf,
			final ReportMode mode,
			final HelpBroker helpBroker)
		throws ReportException {

		// The help broker is replaced before the existing engine is checked, so a later call
		// changes help for the running engine too.
		ReportApplet.helpBroker = helpBroker;

		// A running engine is returned unchanged. The session, factories and mode passed in this
		// call are then ignored.
		if (instance != null)
			return instance;

		final ReportApplet apl = new ReportApplet(mode);
		apl.sessionInstance = session;
		apl.cmf = cmf;
		// Only SystemGenerator creates and later closes its own graphic source factory. The other
		// modes use the caller's factory and never close it.
		if (mode == ReportMode.SystemGenerator) {
			apl.ownCgsf = true;
		} else {
			apl.cgsf = cgsf;
			apl.ownCgsf = false;
		}

		// Login to Server

		apl.login();

		apl.frame = new ReportJFrame();
		// Closing the main window first runs the default close action of each internal frame and
		// stops at the first one still open (a cancelled save prompt). Only then does it store the
		// window position, close an owned graphic factory, and either end the JVM (standalone) or
		// destroy the engine and clear instance.
		apl.frame.addWindowListener(
			new WindowPositionSaver("report", "main", new Dimension(640, 480)) {
				public void windowClosing(WindowEvent e) {
					// Firstly try to close internal frames
					JInternalFrame[] jifs = apl.getAllFrames();
					for (int i = 0; i < jifs.length ; i++) {
						jifs[i].doDefaultCloseAction();
						if (!jifs[i].isClosed()) {
							return;
						}
					}

					// Then try to store frame position
					super.windowClosing(e);

					// Then close created connections
					if (apl.ownCgsf && apl.cgsf != null)
						apl.cgsf.close();
					// Cleared whether owned or not, so a closed engine keeps no graphic factory
					// reference.
					apl.cgsf = null;

					// Then close
					if (apl.mode.isStandalone()) {
						apl.frame.dispose();
						System.exit(0);
					} else {
						apl.destroy();
						apl.frame.dispose();
						instance = null;
					}
				}
			});

		// The frame is shown before init. The applet's content pane becomes the frame's content,
		// so everything init adds appears in this frame.
		apl.frame.setVisible(true);

		apl.frame.setContentPane(apl.getContentPane());

		// init records failure in initThrow instead of throwing, so the result is checked right
		// after.
		apl.init();

		// A failed init leaves no engine: the frame is disposed and instance is cleared, even
		// though init had already set it.
		if (apl.initThrow != null) {
			apl.frame.dispose();
			instance = null;
			throw new ReportException(ReportErrors.CANT_INIT_APP, apl.initThrow);
		}
		
		// options exists only after a successful init, so locale and title are set after the
		// failure check.
		apl.setLocale(apl.options.locale);
		apl.frame.setLocale(apl.options.locale);

		apl.frame.setTitle(apl.options.resources.getString("frame.title"));

		java.net.URL iconUrl = apl.getClass().getResource("/pictures/print_preview_1.gif");
		if (iconUrl != null)
			apl.frame.setIconImage(new ImageIcon(iconUrl).getImage());

		// init put the menu bar on the applet. The own frame takes the same bar here.
		apl.frame.setJMenuBar(apl.getJMenuBar());

		// To avoid automatic parent frame closing
		apl.frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// Lays the frame out again after the menu bar and the content were attached.
		apl.frame.validate();

		// Generator modes offer to restore auto-saved reports at startup.
		if (mode.isGenerator())
			apl.processBackups();

		// Standalone constructor mode with no template directory warns once and opens the options
		// dialog so one can be set.
		if (mode == ReportMode.StandaloneConstructor && apl.options.templateDir == null) {
			JOptionPane.showMessageDialog(apl.frame,
					apl.options.resources.getString("ra.templateDir.notset.dsc"),
					apl.options.resources.getString("ra.templateDir.notset.cap"),
					JOptionPane.WARNING_MESSAGE
				);
			apl.optionsAction.actionPerformed(null);
		}

		return apl;
	}

	/**
	 * The report engine for forming reports from a procedure: as getInstance, without a client
	 * manager factory and with its main window hidden until a report window is opened in it.
	 *
	 * @return the running engine, or a new hidden one
	 */
	public static ReportApplet getHiddenInstance(
			final SessionInstanceInterface session,
			final ReportMode mode,
			final HelpBroker helpBroker)
		throws ReportException {
		// Read before getInstance, because getInstance sets instance. Only an engine created by
		// this call is hidden; a running one keeps its visibility. printReportImpl shows the frame
		// with the first report.
		boolean created = instance == null;
		// Passes no client manager factory and no graphic source factory.
		ReportApplet apl = (ReportApplet) getInstance(session, null, null, mode, helpBroker);
		if (created)
			apl.frame.setVisible(false);
		return apl;
	}

	/**
	 * Get existed ReportApplet instance. Don't creates!
	 *
	 * @return Existed ReportApplet instance or <b>null<b>.
	 */
	public static ReportApplet getInstance() {
		return instance;
	}

	/**
	* Gets currently active report instance and closes it.
	* Closing stops if any interface (internal frame) is
	* not closed
	*
	* @return true if there is no instance left
	*/
	public static boolean closeInstance() {
		// Sends WINDOW_CLOSING straight through the frame's listeners. In modes that are not
		// standalone the listener clears instance only if every internal frame closed, so the
		// result is false when a save prompt was cancelled. In standalone mode the listener ends
		// the JVM instead.
		if (instance == null)
			return true;
		instance.frame.processEvent(new WindowEvent(
			instance.frame, WindowEvent.WINDOW_CLOSING));
		return instance == null;
	}

	/**
	* Launch from command line
	*
	* @param first - command line arguments
	*/
	public static void main(String[] first) {
		// Find log file, create stub output stream
		String logfile = System.getProperty("logfile");
		// With a logfile property set, standard output and error both go to that file and to the
		// console, each write passing through LogTimeOutputStream.
		if (logfile != null) {
			try {
				OutputStream out =
					new ForkOutputStream(new OutputStream[] {
						new LogFileOutputStream(logfile),
						System.out
					} );

				out = new LogTimeOutputStream(out);
				PrintStream ps = new PrintStream(out);

				System.setOut(ps);
				System.setErr(ps);

				System.out.println();
				// getImplementationVersion gives null when the package manifest carries no
				// version, and then null is printed.
				System.out.println("NEW INSTANCE, STARTING TIME: " +
					DateFormat.getDateInstance().format(new Date()) +
					", BUILD TIME: " + ReportApplet.class.getPackage().getImplementationVersion());
				System.out.println();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
		}

		LafFixer.fix();

		String[] arg = first;
		ReportApplet.commandLine = arg;
		// Mode from the arguments: a single "t" is constructor, a single "r" is generator, no
		// arguments asks, and any other arguments keep generator so init can read a report id and
		// file from them.
		ReportMode mode = ReportMode.StandaloneGenerator;

		if (arg.length == 1 && arg[0].equals("t")) {
			mode = ReportMode.StandaloneConstructor;
		} else if (arg.length == 1 && arg[0].equals("r")) {
			mode = ReportMode.StandaloneGenerator;
		} else if (arg.length == 0) {
			Object[] options = {"Просмотр", "Конструирование"};
			int n = JOptionPane.showOptionDialog(null,
				"Выберите тип запуска",
				"Logic Reports", JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			// Closing the choice exits. The first button (index 0, OK_OPTION) picks generator and
			// the second (index 1, NO_OPTION) picks constructor.
			if (n == JOptionPane.CLOSED_OPTION) {
				System.exit(0);
				return;
			} else if (n == JOptionPane.OK_OPTION) {
				mode = ReportMode.StandaloneGenerator;
			} else if (n == JOptionPane.NO_OPTION) {
				mode = ReportMode.StandaloneConstructor;
			}
		}

		HelpBroker hb = null;
		try {
			// A help set that cannot be loaded leaves the broker null, and init then adds no help
			// contents item.
			hb = HelpStarter.createBroker("wc_help.jar", "/help.hs");
		} catch (HelpSetException hse) {
			// Run without help
		}

		try {
			// The returned engine is not kept here; the static instance holds it. A startup
			// failure is printed and the JVM exits with status 0.
			ReportApplet.getInstance(null, null, null, mode, hb);
		} catch (ReportException xme) {
			System.out.println(xme);
			System.exit(0);
		}
	}

	public ExceptionDialog getExDialog() {
		if (exDialog == null)
			exDialog = new ExceptionDialog(getFrame());
		return exDialog;
	}

	/**
	 * Picks how the report source factory is obtained: from the given session in System modes,
	 * with no session in Standalone modes, or by an interactive login in Applet mode.
	 */
	private void login() throws ReportException {
		switch (mode) {
		case SystemGenerator :
		case SystemConstructor :
			rsf = ReportSourceFactory.getInstance(sessionInstance);
			break;
		case StandaloneGenerator :
		case StandaloneConstructor :
			rsf = ReportSourceFactory.getInstance();
			break;
		case Applet :
			try {
				// Sets JVM-wide system properties from the applet code base and its parameters
				// before logging in. The trust store URL is relative to the code base.
				System.setProperty("javax.net.ssl.trustStore",
					(new URL(getCodeBase(), "keystore_ssl")).toString());

				System.setProperty("java.security.auth.login.config",
					(new URL(getCodeBase(), getParameter("authfile"))).toString());

				System.setProperty("java.naming.factory.initial",
					getParameter("namingfactory"));

				System.setProperty("java.naming.factory.url.pkgs",
					getParameter("namingurl"));

				// The parameters qnx1, qnx3 and qnx2 are passed in that order, with the code base
				// host.
				LoginSource ls = new LoginSource(
					getParameter("qnx1"),
					getParameter("qnx3"),
					getParameter("qnx2"),
					getCodeBase().getHost(),
					"galsavex");

				ls.login();

				rsf = ReportSourceFactory.getInstance(
					SessionInstanceFactory.getSessionInstance(ls, "LogicReport (Applet)"));
				break;
			}
			catch (Throwable e) {
				Throwable wt = e; // Working throwable
				do {
					System.out.println(wt);
					StackTraceElement[] stel = wt.getStackTrace();
					for (int i = 0; i < stel.length; i++) {
						StackTraceElement curstel = stel[i];
						System.out.println(curstel);
					}
					wt = wt.getCause();
				} while (wt != null);

				ReportException xme = new ReportException(ReportErrors.CANT_CREATE_LOGIN, e);
				log.log(Level.SEVERE, xme.getMessage(), e);
				throw xme;
			}
		}

		// Runs in every mode once rsf is set. The empty map gives the main report source no
		// parameters.
		mainRs = rsf.getReportSource(new HashMap<String, Object>(0));

		log.log(Level.CONFIG, "Logined, rsf=" + rsf + ", mainRs=" + mainRs);
	}


	/**
	* call for an applet launch
	*/
	public void init() {
		log.log(Level.CONFIG, "init() started");

		// Set first, so getInstance() finds the engine even while the rest of init runs, and stays
		// set if init fails later. getInstance clears it on failure.
		ReportApplet.instance = this;

		// For printReport() for applet
		int reportId = -1; 
		int modelId = -1;
		int bankId = -1; 
		int factDscrId = -1; 
		Integer currId = null;
		AddSqlValue addSql = null;
		boolean forAll = false;

		try {
			if (mode.isApplet()) {
				// A missing or non-numeric parameter throws NumberFormatException. The outer catch
				// turns it into initThrow with UNHANDLED_EXCEPTION.
				reportId = Integer.parseInt(getParameter("ReportId"));
				modelId = Integer.parseInt(getParameter("ModelId"));
				bankId = Integer.parseInt(getParameter("BankId"));
				factDscrId = Integer.parseInt(getParameter("FactDscrId"));
				currId = new Integer(getParameter("CurrId"));
				forAll = Boolean.valueOf(getParameter("ForAll")).booleanValue();

				try {
					// The extra SQL filter is one serialized AddSqlValue read from the document
					// base with a query appended. Any failure to open, read or cast it becomes
					// CANT_GET_FILTER.
					URL addSqlUrl = new URL(getDocumentBase().toString()
						+ "?action=reportMain&op=getAddSql");
					ObjectInputStream is =
						new ObjectInputStream(addSqlUrl.openStream());
					addSql = (AddSqlValue) is.readObject();
					is.close();
				} catch (Exception e) {
					ReportException xme = new ReportException(ReportErrors.CANT_GET_FILTER);
					log.log(Level.SEVERE, xme.getMessage(), e);
					throw xme;
				}

				// Applet mode reaches init without getInstance, so it logs in here. Login has to
				// come before Options below.
				login();
			}

			// Only applet and standalone modes set the system look and feel. System modes keep the
			// host's look and feel.
			if (mode.isApplet() || mode.isStandalone()) {

				try {
					// set system look and feel
					String className =
						UIManager.getSystemLookAndFeelClassName();
					if (!className
						.equals(UIManager.getLookAndFeel().getClass().getName())) {
						UIManager.setLookAndFeel(className);
					}
				} catch (Exception e) {
					log.log(Level.WARNING, "Can't set system LAF for applet", e);
				}

				// Use the text field font for formatted text fields
				UIManager.getDefaults().put("FormattedTextField.font",
					UIManager.getFont("TextField.font"));

			}

			try {
				// Options needs mainRs from login. Any failure, errors included, becomes
				// CANT_GET_PROPERTY.
				options = new Options(mainRs, mode);
			} catch (Throwable t) {
				ReportException xme = new ReportException(ReportErrors.CANT_GET_PROPERTY, t);
				log.log(Level.SEVERE, xme.getMessage(), t);
				throw xme;
			}

			statusLabel = new JLabel(" ");
			statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));

			this.desktop = new JDesktopPane();
			desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);

			// AKDockLayout takes BorderLayout position names: the desktop fills the center, the
			// toolbar goes north and the status line south.
			getContentPane().setLayout(new AKDockLayout());
			getContentPane().add(desktop, BorderLayout.CENTER);

			// Status bar & spinner
			if (mode.isConstructor()) {
				getContentPane().add(statusLabel, BorderLayout.SOUTH);
			} else {
				JPanel statusLine = new JPanel(new BorderLayout());
				spinnerBar = new SpinnerBar("Страница", options.locale);
				spinnerBar.addSpinnerBarListener(spinnerBarListener);
				statusLine.add(spinnerBar, BorderLayout.BEFORE_LINE_BEGINS);
				statusLine.add(statusLabel, BorderLayout.CENTER);
				statusLine.add(new MemoryGauge(), BorderLayout.AFTER_LINE_ENDS);
				getContentPane().add(statusLine, BorderLayout.SOUTH);
				// Disables the new spinner until a preview becomes active.
				setupPager(null);
			}

			// Must exist before the first setupAction, which attaches it to every menu item it
			// adds.
			hintListener = new HintListener(statusLabel);

			// Select the last frame when shown and none is selected
			this.addComponentListener(new ComponentAdapter() {
				public void componentShown(ComponentEvent e) {
					log.finer("ENTRY: selected=" + getSelectedFrame());
					if (getSelectedFrame() == null) {
						JInternalFrame[] frames = getAllFrames();
						try {
							if (frames.length > 0)
								frames[frames.length - 1].setSelected(true);
						} catch (PropertyVetoException pve) {
							log.log(Level.FINEST, "Can't set frame selected", pve);
						}
					}
					log.finer("RETURN");
				}
			});

			// MENU

			editActions = new EditActions();

			ResourceBundle rb = options.resources;

			JMenuBar menu = new JMenuBar();
			this.setJMenuBar(menu);

			// Report menu
			JMenu menuReport =
				new JMenu(rb.getString("menu.report.cap"));
			menuReport.setMnemonic('R');
			menu.add(menuReport);

			ActionPack apFormat = null;
			ActionPack apReport = null;
			// Constructor modes build template actions and generator modes build report actions.
			// Both add page setup and free size.
			if (mode.isConstructor()) {
				// Template constructor

				if (mode.isStandalone()) {
					// Standalone uses the Sa actions, and only the Sa save action gets the save-as
					// action. Other modes use the Rmi actions.
					templateOpenAction = new TemplateOpenSaAction();
					templateSaveAsAction = new TemplateSaveAsSaAction();
					templateSaveAction = new TemplateSaveSaAction(templateSaveAsAction);
				} else {
					templateOpenAction = new TemplateOpenRmiAction();
					templateSaveAsAction = new TemplateSaveAsRmiAction();
					templateSaveAction = new TemplateSaveRmiAction();
				}

				sectionsAndGroupsAction = new SectionsAndGroupsAction();

				setupAction(templateOpenAction, "menu.report.opentempl", true,
					KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK),
					"/pictures/open_1.gif", menuReport, true);

				setupAction(templateSaveAction, "menu.report.savetempl", false,
					KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK),
					"/pictures/save1.gif", menuReport, false);

				setupAction(templateSaveAsAction, "menu.report.saveastempl",
					true, null, null, menuReport, false);

				setupAction(sectionsAndGroupsAction, "menu.report.sections",
					true, null, null, menuReport, false);

				setupAction(pageSetupAction, "menu.report.pagesetup",
					true, null, "/pictures/pagesetup_1.gif", menuReport, false);
				setupAction(freeSizeAction, "menu.report.freesize",
					true, null, null, menuReport, false);

				apReport = new ActionPack(new Action[] {
						templateOpenAction, templateSaveAction, pageSetupAction},
					false, "Report", new int[] {3}, "Asd_Report");

			} else { // Report generator

				// The template chooser also differs by mode: Sa when standalone, Rmi otherwise.
				if (mode.isStandalone()) {
					templateSelectForPrint = new TemplateSelectForPrintSa();
				} else {
					templateSelectForPrint = new TemplateSelectForPrintRmi();
				}

				setupAction(reportOpenAction, "menu.report.open", true,
					KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK),
					"/pictures/open_1.gif", menuReport, true);

				setupAction(reportSaveAction, "menu.report.save", false,
					KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK),
					"/pictures/save1.gif", menuReport, false);

				setupAction(reportSaveAsAction, "menu.report.saveas",
					true, null, null, menuReport, false);

				setupAction(pageSetupAction, "menu.report.pagesetup",
					true, null, "/pictures/pagesetup_1.gif",
					menuReport, false);

				setupAction(freeSizeAction, "menu.report.freesize",
					true, null, null, menuReport, false);

				setupAction(printAction, "menu.report.print",
					true, KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK),
					"/pictures/print_1.gif", menuReport, false); // Action will be enabled

				setupAction(printToFileAction, "menu.report.printtofile",
					true, null, null, menuReport, false); // Action will be enabled

				setupAction(editActions.getPrintPaneToFileAction(), "menu.report.printpanetofile",
					true, null, null, menuReport, false); // Action will be enabled

				apReport = new ActionPack(new Action[] {
						reportOpenAction, reportSaveAction,
						pageSetupAction, printAction},
					false, "Report", new int[] {2, 4}, "Asd_Report");

			}

			// Options is in both modes. Exit is added only outside applet mode, because the
			// applet's window belongs to its container.
			menuReport.addSeparator();
			setupAction(optionsAction, "menu.report.opt",
				true, null, "/pictures/preferences_1.gif",
				menuReport, true);

			if (!mode.isApplet()) {
				menuReport.addSeparator();

				setupAction(new ExitAction(getFrame()), "menu.report.exit", false,
					null, "/pictures/exit.gif",
					menuReport, true);

			}

			// Edit menu
			JMenu menuEdit =
				new JMenu(rb.getString("menu.edit.cap"));
			menuEdit.setMnemonic('E');
			menu.add(menuEdit);

			// Disable undo and redo until anything appears to undo and redo
			setupAction(undoAction, "menu.edit.undo", false,
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK),
				"/pictures/undo_1.gif",
				menuEdit, false);

			setupAction(redoAction, "menu.edit.redo", false,
				KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK),
				"/pictures/redo_1.gif",
				menuEdit, false);

			menuEdit.addSeparator();

			// Actions are set up before they are packed for the toolbar
			setupAction(selectAllAction, "menu.edit.selectall", false,
				KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK),
				null, menuEdit, false);
			setupAction(editActions.getSelectAllInSectionAction(), "menu.edit.selectallsec", false,
				KeyStroke.getKeyStroke(KeyEvent.VK_A,
					ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK),
				null, menuEdit, false);

			setupAction(editActions.getCopyAction(), "menu.edit.copy", false,
				KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK),
				"/pictures/copy_1.gif", menuEdit, false);

			setupAction(editActions.getCopyGraphAction(), "menu.edit.copygraph",
				false, null, null, menuEdit, false);

			setupAction(editActions.getCutAction(), "menu.edit.cut", false,
				KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK),
				"/pictures/cut_1.gif", menuEdit, false);

			setupAction(editActions.getPasteAction(), "menu.edit.paste", false,
				KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK),
				"/pictures/paste_1.gif", menuEdit, false);

			setupAction(editActions.getPasteTableAction(), "menu.edit.pastetable",
				false, null, null, menuEdit, false);

			menuEdit.addSeparator();

			setupAction(searchAction, "menu.edit.search", true,
				KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK),
				null, menuEdit, false);

			menuEdit.addSeparator();

			// Edit toolbar pack: undo, redo, copy, cut and paste.
			ActionPack apEdit =
				new ActionPack(new Action[] {
					undoAction, redoAction,
					editActions.getCopyAction(), editActions.getCutAction(),
					editActions.getPasteAction()}, false,
					"Edit", new int[] {2, 5}, "Asd_Edit");

			// Constructor modes add element kinds for templates, such as controls, sub-reports,
			// page breaks and graphic templates. Generator modes add bookmarks, legends and
			// catalogues instead.
			if (mode.isConstructor()) {
				setupAction(editActions.getAddTextPaneAction(),
					"menu.edit.addtext", false, null, null, menuEdit, false);
				setupAction(editActions.getAddControlAction(),
					"menu.edit.addcontrol", false, null, null, menuEdit, false);
				setupAction(editActions.getAddRectangleAction(),
					"menu.edit.addrectangle", false, null, null, menuEdit, false);
				setupAction(editActions.getAddImagePaneAction(),
					"menu.edit.addimage", false, null, null, menuEdit, false);
				setupAction(editActions.getAddTableAction(),
					"menu.edit.addtable", false, null, null, menuEdit, false);
				setupAction(editActions.getAddSubReportAction(),
					"menu.edit.addsubrep", false, null, null, menuEdit, false);
				setupAction(editActions.getAddPageBreakAction(),
					"menu.edit.addpagebreak", false, null, null, menuEdit, false);
				setupAction(editActions.getAddGraphicTemplateAction(),
					"menu.edit.addgraphtempl", false, null, null, menuEdit, false);
				setupAction(editActions.getAddGraphicPaneDataAction(),
					"menu.edit.addgraphdata", false, null, null, menuEdit, false);
			} else {
				setupAction(editActions.getAddTextPaneAction(),
					"menu.edit.addtext", false, null, null, menuEdit, false);
				setupAction(editActions.getAddRectangleAction(),
					"menu.edit.addrectangle", false, null, null, menuEdit, false);
				setupAction(editActions.getAddImagePaneAction(),
					"menu.edit.addimage", false, null, null, menuEdit, false);
				setupAction(editActions.getAddTableAction(),
					"menu.edit.addtable", false, null, null, menuEdit, false);
				setupAction(editActions.getAddGraphicPaneDataAction(),
					"menu.edit.addgraphdata", false, null, null, menuEdit, false);

				menuEdit.addSeparator();

				setupAction(editActions.getAddBookmarkPaneAction(),
					"menu.edit.addbookmark", false, null, null, menuEdit, false);
				setupAction(editActions.getAddLegendPaneAction(),
					"menu.edit.addlegend", false, null, null, menuEdit, false);
				setupAction(editActions.getAddCatalogueAction(),
					"menu.edit.addcatalogue", false, null, null, menuEdit, false);
			}

			// Formatting menu
			JMenu menuFormat = new JMenu(rb.getString("menu.format.cap"));
			menuFormat.setMnemonic('M');
			menu.add(menuFormat);

			// Template properties exist only in constructor modes. ifl enables it when a template
			// editor is active.
			if (mode.isConstructor()) {
				setupAction(editActions.getTemplatePropertiesAction(),
					"menu.format.template", true, null, null, menuFormat, false);
			}

			setupAction(editActions.getElementPropertiesAction(),
				"menu.format.element", true,
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, ActionEvent.ALT_MASK),
				"/pictures/property_1.gif", menuFormat, false);

			setupAction(editActions.getFontFormatAction(),
				"menu.format.font", true,
				KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK),
				null, menuFormat, false);

			setupAction(editActions.getParagraphPropertiesDialogAction(),
				"menu.format.para", true, null, null,
				menuFormat, false);

			// Each of the four alignment actions sets the ParaAlign style to one value from
			// ParaAlignList.
			Action aAlignLeft = editActions.getParagraphPropertiesAction(
				Style.ParaAlign,
				Style.ParaAlignList.Left);
			Action aAlignCenter = editActions.getParagraphPropertiesAction(
				Style.ParaAlign,
				Style.ParaAlignList.Center);
			Action aAlignRight = editActions.getParagraphPropertiesAction(
				Style.ParaAlign,
				Style.ParaAlignList.Right);
			Action aAlignJustify = editActions.getParagraphPropertiesAction(
				Style.ParaAlign,
				Style.ParaAlignList.Justify);
			// The menu argument is null, so setupAction adds no menu item. The accelerator is
			// still registered in the root pane maps, and the actions are not in any ActionPack
			// below.
			setupAction(aAlignLeft, "menu.format.alignleft",
				true, KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK),
				"/pictures/align_left_1.gif", null, false); // On Toolbar
			setupAction(aAlignCenter, "menu.format.aligncenter",
				false, KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK),
				"/pictures/align_center_1.gif", null, false); // On Toolbar
			setupAction(aAlignRight, "menu.format.alignright",
				false, KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK),
				"/pictures/align_right_1.gif", null, false); // On Toolbar
			setupAction(aAlignJustify, "menu.format.alignjustify",
				false, KeyStroke.getKeyStroke(KeyEvent.VK_J, ActionEvent.CTRL_MASK),
				"/pictures/align_justify_1.gif", null, false); // On Toolbar

			setupAction(editActions.getBringForwardAction(),
				"menu.format.bringforward", false, null, null, menuFormat, false);
			setupAction(editActions.getSendBackwardAction(),
				"menu.format.sendbackward", false, null, null, menuFormat, false);
			setupAction(editActions.getBringToFrontAction(),
				"menu.format.bringtofront", false, null, null, menuFormat, false);
			setupAction(editActions.getSendToBackAction(),
				"menu.format.sendtoback", false, null, null, menuFormat, false);

			// Generator modes also get saving of graphic parameters and page management: adding
			// pages, removing a page, removing empty pages at the end.
			if (mode.isGenerator()) {
				menuFormat.addSeparator();
				setupAction(editActions.getSaveGraphicParamsAction(),
					"menu.format.savegraph", false, null, null, menuFormat, false);

				menuFormat.addSeparator();
				setupAction(editActions.getAddPagesAction(),
					"menu.format.addpages", true, null, null, menuFormat, false);
				setupAction(editActions.getRemovePageAction(),
					"menu.format.removepage", false, null, null, menuFormat, false);
				setupAction(editActions.getRemoveEmptyPagesAtEndAction(),
					"menu.format.throwpages", false, null, null, menuFormat, false);
			}

			apFormat =
				new ActionPack(new Action[] {
					editActions.getElementPropertiesAction()}, false,
					"Format", new int[] {1}, "Asd_Format");

			// Create elements for scale editable menu.
			Object[] zoomConstraints = (
				(Object[]) Style.ReportViewScale.getConstraint(
					Style.Constraint.ChoiceValues));

			InternationalFormatter iformat = new InternationalFormatter(
				new PercentFormat(
					options.locale,
					((Integer) Style.ReportViewScale.getConstraint(
						Style.Constraint.DoublePrecision)).intValue()));
			// With a maximum and a minimum set, the formatter treats a typed zoom outside that
			// range as invalid.
			iformat.setMaximum((Double) Style.ReportViewScale.getConstraint(
				Style.Constraint.DoubleMaximum));
			iformat.setMinimum((Double) Style.ReportViewScale.getConstraint(
				Style.Constraint.DoubleMinimum));

			// Scale menu shown from the toolbar button
			scaleMenu = new EditableMenu(zoomConstraints, 
				(Object[][]) null, iformat,
				ScaleChangeActionListener.getInstance(), null);
			// Starts from the configured scale. Activating a frame later replaces it with that
			// model's scale.
			scaleMenu.setValue(options.scale);

			scaleButton = new JButton(new ImageIcon(
				this.getClass().getResource("/pictures/zoom_menu_1.gif")));
			scaleButton.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if (isEnabled())
						scaleMenu.show(scaleButton, 0, scaleButton.getHeight());
				}
			});

			JMenu menuTable = new JMenu(rb.getString("menu.table.cap"));
			menu.add(menuTable);
			setupAction(editActions.getTableAddRowAction(),
				"menu.table.addrow", false, null, null, menuTable, false);
			setupAction(editActions.getTableRemoveRowAction(),
				"menu.table.removerow", false, null, null, menuTable, false);
			setupAction(editActions.getTableAddColumnAction(),
				"menu.table.addcolumn", false, null, null, menuTable, false);
			setupAction(editActions.getTableRemoveColumnAction(),
				"menu.table.removecolumn", false, null, null, menuTable, false);

			menuTable.addSeparator();
			setupAction(editActions.getTableRowPropAction(),
				"menu.table.rowprop", true, null, null, menuTable, false);
			setupAction(editActions.getTableColumnPropAction(),
				"menu.table.colprop", true, null, null, menuTable, false);
			setupAction(editActions.getTablePropAction(),
				"menu.table.tableprop", true, null, null, menuTable, false);

			menuTable.addSeparator();
			setupAction(editActions.getTableSelectTableAction(),
				"menu.table.selecttable", false, null, null, menuTable, false);
			setupAction(editActions.getTableSelectRowAction(),
				"menu.table.selectrows", false, null, null, menuTable, false);
			setupAction(editActions.getTableSelectColumnAction(),
				"menu.table.selectcols", false, null, null, menuTable, false);

			// Window menu
			JMenu menuWindow = new JMenu(rb.getString("menu.window.cap"));
			menu.add(menuWindow);
			// Builds the Window menu over the desktop's frames. The builder is also added as a
			// listener to every frame.
			wmb = new WindowMenuBuilder(menuWindow, desktop, null, null);

			// Help menu
			JMenu menuHelp = new JMenu(rb.getString("menu.help.cap"));
			menuHelp.setMnemonic('H');
			menu.add(menuHelp);

			// Add help by contents
			HelpBroker hb = getHelpBroker();
			// Help contents exist only with a broker. The same help ID is bound to the menu item
			// and to the root pane's help key.
			if (hb != null) {
				JMenuItem hmi =
					new JMenuItem(options.resources.getString("menu.help.content.cap"));
				hb.enableHelpOnButton(hmi, "lr_about", null);
				menuHelp.add(hmi);
				hb.enableHelpKey(this.getRootPane(), "lr_about", null);
			}

			// Add about to bottom
			setupAction(new AboutAction(),
				"menu.help.about", true, null, null,
				menuHelp, true);

			// Toolbar
			ActionPack[] aps =
				new ActionPack[] {apReport, apEdit, apFormat};

			// The toolbar shows the report, edit and format packs in that order, followed by the
			// scale button.
			ActionPackCluster ct =
				new ActionPackCluster("Logic Reports", (Object[][]) null, aps);
			CustomToolBar tb = new CustomToolBar(ct, "Logic Reports", 
				SwingConstants.HORIZONTAL);
			tb.add(scaleButton);
			scaleButton.setEnabled(false); // Enabled when a frame is activated
			getContentPane().add(tb, BorderLayout.NORTH);

			log.log(Level.CONFIG, "init() finished");
		} catch (WCException pe) {
			initThrow = pe;
			return;
		} catch (Throwable t) {
			initThrow = new ReportException(ReportErrors.UNHANDLED_EXCEPTION,
				"can't init application", t);
			log.log(Level.SEVERE, initThrow.getMessage(), t);
			return;
		}

		// Only warns when JAI is not installed. The engine keeps running.
		if (!Config.isJaiInstalled()) {
			JOptionPane.showMessageDialog(getContentPane(),
				options.resources.getString("ra.nojai.dsc"),
				options.resources.getString("ra.nojai.cap"),
				JOptionPane.ERROR_MESSAGE);
		}

		// In applet mode the preview opens with the parameters read at the start of init. A
		// failure is only logged.
		if (mode.isApplet()) {
			try {
				printReport(reportId, modelId, Integer.valueOf(bankId), factDscrId, addSql, currId, forAll);
			} catch (InteractionException ie) {
				log.log(Level.SEVERE, "Can't show print preview", ie);
			}
		} else if (mode == ReportMode.StandaloneGenerator) {
			// Command line "id file": an id above 0 generates that report with model, bank, fact
			// description and layer all 1 and the file name as "fileName". An id of 0 opens a
			// saved report from the file. For example "5 out.xml" runs report 5. Single-letter
			// mode arguments have length 1 and skip this.
			if (commandLine != null && commandLine.length >= 2) {
				Integer id = new Integer(commandLine[0]);
				if (id.intValue() > 0) {

					Map<String, Object> params = new HashMap<String, Object>(6);
					params.put("reportId", id);
					params.put("fileName", commandLine[1]);
					params.put("modelId", new Integer(1));
					params.put("bankId", new Integer(1));
					params.put("factDscrId", new Integer(1));
					params.put("layerId", new Integer(1));
	
					printReportImpl(id.intValue(), params, null);
				} else if (id.intValue() == 0) {
					openReportFromFile(new File(commandLine[1]), false);
				}
			}
		} else if (mode == ReportMode.StandaloneConstructor) {
			// Open template chooser with a synthetic event
			templateOpenAction.actionPerformed(new ActionEvent(this,
				0, "click"));
		}

		log.log(Level.FINER, "RETURN");
	}

	/**
	 * Reads the caption and hint from keys built from the id: "menu.report.open" reads
	 * "menu.report.open.cap" and "menu.report.open.dsc". With addEllipsis the name becomes
	 * "caption ...". Actions with no icon get empty.gif, which keeps menu text aligned.
	 */
	private void setupAction(Action a, String id, boolean addEllipsis,
		KeyStroke accelerator, String iconName, JMenu menu, boolean enabled) {
	
		String cap = options.resources.getString(id + ".cap");
		String dsc = options.resources.getString(id + ".dsc");
	
		a.putValue(Action.NAME, cap + (addEllipsis ? " ..." : ""));
		a.putValue("hint", dsc);
	
		if (accelerator != null) {
			a.putValue(Action.ACCELERATOR_KEY, accelerator);
			// Also binds the accelerator in the root pane, keyed by the caption, so the shortcut
			// works even for actions with no menu item. Two actions with the same caption would
			// share one action map entry.
			this.getRootPane().getInputMap().put(accelerator, cap);
			this.getRootPane().getActionMap().put(cap, a);
		}
	
		if (iconName != null) {
			java.net.URL iconUrl = this.getClass().getResource(iconName);
			if (iconUrl != null)
				a.putValue(Action.SMALL_ICON, new ImageIcon(iconUrl));
		} else {
			java.net.URL iconUrl = this.getClass().getResource("/pictures/empty.gif");
			if (iconUrl != null)
				a.putValue(Action.SMALL_ICON, new ImageIcon(iconUrl));
		}

		if (menu != null) {
			// Each menu item gets the hint listener, which shows the item's hint in the status
			// bar.
			menu.add(a).addMouseListener(hintListener);
		}
	
		// Sets the enabled state last, after the action has been placed in the menu.
		a.setEnabled(enabled);
	}

	/**
	* Destroys the applet by freeing obtained resources
	*/
	public void destroy() {
		// Runs when the own frame closes in modes that are not standalone, and when an applet
		// container calls it. Listeners hear of the closing before mainRs is returned to the
		// factory.
		log.log(Level.FINER, "ENTRY");

		fireWindowClosedEvent();

		if (mainRs != null) {
			rsf.closeReportSource(mainRs);
			mainRs = null;
		}

		log.log(Level.FINER, "RETURN");
	}

	public JInternalFrame getSelectedFrame() {
		return desktop.getSelectedFrame();
	}

	public JInternalFrame[] getAllFrames() {
		return desktop.getAllFrames();
	}

	/**
	 * Opens report template.
	 *
	 * @param reportId Template id.
	 * @throws InteractionException If any errors.
	 */
	public void openTemplate(Object reportId) throws InteractionException {
		// Loads the template through the client manager factory. Any failure, including a missing
		// factory in a hidden engine, becomes InteractionException code 20. A template that is not
		// found gets the same code with a META_MODEL_OBJECT_NOT_FOUND cause.
		ReportValue report;
		InteractionException eIE;
		try {
			report = ReportValue.getReport(
				reportId, getClientManagerFactory().getManager(null));
		} catch (Exception ex) {
			eIE = new InteractionException(20, ex);
			throw eIE;
		}
		if (report == null) {
			eIE = new InteractionException(20);
			eIE.initCause(
				new ReportException(ReportErrors.META_MODEL_OBJECT_NOT_FOUND));
			throw eIE;
		}
		openTemplate(reportId, null, report.getReportXml(), null);
	}

	/**
	* Opens template for customization (successively, to constructor)
	*
	* @param name - template identifier
	* @param reportFile - file name
	* @param template - template XML
	* @param description - template description
	*/
	public void openTemplate(Object name, File reportFile, String template, String description) {
		log.finer("ENTRY template=" + name + ", file=" + reportFile);

		// An engine whose init failed only reports that it cannot work.
		if (initThrow != null) {
			log.severe(options.resources.getString("ra.openReport.cantwork.dsc"));
			JOptionPane.showMessageDialog(getFrame(),
				options.resources.getString("ra.openReport.cantwork.dsc"),
				options.resources.getString("ra.openReport.cantwork.cap"),
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Clears only the ICONIFIED bit, so a maximized window stays maximized when restored.
		int state = getFrame().getExtendedState();
		if ((state & JFrame.ICONIFIED) != 0)
			getFrame().setExtendedState(state & ~ JFrame.ICONIFIED);

		// Search for template already loaded
		JInternalFrame[] jifs = getAllFrames();

		// A template already open is matched with isTheSame on the name and file. The user may
		// reload it: reinit, then attach the undo listener again. In both cases the editor is
		// restored from an icon and selected, and no second window opens.
		for (int i = 0; i < jifs.length; i++) {
			if (jifs[i] instanceof ReportTemplateDialog) {
				ReportTemplateDialog rtd = (ReportTemplateDialog) jifs[i];
				if (rtd.getReport().isTheSame(name, reportFile)) {
					if (JOptionPane.showConfirmDialog(getFrame(),
							options.resources.getString("menu.report.open.tempexists.dsc"),
							options.resources.getString("menu.report.open.tempexists.cap"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
						try {
							rtd.reinit();
							rtd.getReport().getModel().getUndoManager().setUndoListener(this);
						} catch (ReportException e) {
							getExDialog().work(new ReportException(ReportErrors.CANT_CREATE_TEMPLATE, e));
							return;

						}
					}
					try {
						if (rtd.isIcon())
							rtd.setIcon(false);
						rtd.setSelected(true);
					} catch (PropertyVetoException pve) {
						log.log(Level.WARNING, "Can't de-icon and select frame", pve);
					}
					return;
				}
			}
		}

		// A new editor gets the same wiring as a new preview: undo listener, DO_NOTHING_ON_CLOSE,
		// ifl and wmb. It is placed at 500x350 at the origin and then maximized.
		ReportTemplateDialog rtd;
		try {
			rtd = new ReportTemplateDialog(name, reportFile, template, description);
		} catch (ReportException e) {
			getExDialog().work(new ReportException(ReportErrors.CANT_CREATE_TEMPLATE, e));
			return;
		}

		rtd.getReport().getModel().getUndoManager().setUndoListener(this);

		rtd.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		rtd.addInternalFrameListener(ifl);
		rtd.addInternalFrameListener(wmb);
		desktop.add(rtd);

		// Configure size and location
		rtd.setSize(500, 350);
		rtd.setLocation(0, 0);

		// Set frame icon
		java.net.URL iconUrl = this.getClass().getResource("/pictures/print_preview_1.gif");
		if (iconUrl != null)
			rtd.setFrameIcon(new ImageIcon(iconUrl));

		rtd.setVisible(true);
		try {
			rtd.setMaximum(true);
			rtd.setSelected(true);
		} catch (PropertyVetoException pve) {
			log.log(Level.FINEST, "Can't set frame maximized and selected", pve);
		}

		log.finer("RETURN");
	}

	/**
	 * Parameters keyed for the report source: reportId, modelId, bankId, factDscrId, addSql,
	 * currId and forAll. No RGPParams are passed.
	 */
	public void printReport(int code, int modelId, Object bankId, int factDscrId, AddSqlValue addSQL, Object currId,
			boolean forAll) throws InteractionException {
		log.log(Level.FINER, "ENTRY reportId=" + code + ", bankId=" + bankId + ", factDscrId=" + factDscrId
			+ ", addSQL=" + addSQL
			+ ", forAll=" + forAll + ", currId=" + currId);
	
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("reportId", new Integer(code));
		params.put("modelId", new Integer(modelId));
		params.put("bankId", bankId);
		params.put("factDscrId", new Integer(factDscrId));
		params.put("addSql", addSQL);
		params.put("currId", currId);
		params.put("forAll", new Boolean(forAll));
	
		printReportImpl(code, params, null);
	
		log.log(Level.FINER, "RETURN");
	}

	/**
	 * Show print window for layers from 3D model.
	 *
	 * @param reportId Id of template.
	 * @param modelId Model id (with active model layer).
	 * @param layerId Layer id.
	 * @param graphIds List of graphic ids.
	 * @throws InteractionException If any errors.
	 */
	public void printReport(int reportId, int modelId, Object bankId, int layerId,
		List<Object> graphIds, int graphId, boolean forAll) throws InteractionException {
		log.log(Level.FINER, "ENTRY reportId=" + reportId + ", bankId=" + bankId
			+ ", layerId=" + layerId + "");

		// The layer variant sends layerId, graphIds and graphId instead of a fact description.
		Map<String, Object> params = new HashMap<String, Object>(7);
		params.put("reportId", new Integer(reportId));
		params.put("modelId", new Integer(modelId));
		params.put("bankId", bankId);
		params.put("layerId", new Integer(layerId));
		params.put("graphIds", graphIds);
		params.put("graphId", new Integer(graphId));
		params.put("forAll", new Boolean(forAll));

		printReportImpl(reportId, params, null);

		log.log(Level.FINER, "RETURN");
	}

	/**
	 * Show print window for a report formed from the given data set instead of the facts of
	 * the fact description.
	 */
	public void printReport(Object reportId, Object modelId, Object bankId, Object factDscrId,
		InMemoryDataSet data, boolean forAll) throws InteractionException {
		log.log(Level.FINER, "ENTRY reportId=" + reportId + ", bankId=" + bankId);

		// The report source reads the ids as Integer, whatever number type the caller holds.
		int id = ((Number) reportId).intValue();
		Map<String, Object> params = new HashMap<String, Object>(6);
		params.put("reportId", Integer.valueOf(id));
		params.put("modelId", Integer.valueOf(((Number) modelId).intValue()));
		params.put("bankId", bankId);
		params.put("factDscrId", Integer.valueOf(((Number) factDscrId).intValue()));
		params.put("emptyData", data);
		params.put("forAll", Boolean.valueOf(forAll));
		printReportImpl(id, params, null);

		log.log(Level.FINER, "RETURN");
	}

	/**
	 * Show print window.
	 */
	public void printReport(int reportId, int modelId, Object bankId,
		RGPParams params, int layerId, int modelModeId) throws InteractionException {
		log.log(Level.FINER, "ENTRY reportId=" + reportId + ", bankId=" + bankId);

		Map<String, Object> plist = new HashMap<String, Object>(5);
		plist.put("reportId", new Integer(reportId));
		plist.put("modelId", new Integer(modelId));
		plist.put("bankId", bankId);
		// The report source forms the report from this data set: one row with no columns.
		InMemoryDataSet emptyData = new InMemoryDataSet(new String[0], new int[0]);
		emptyData.addRow(new ArrayList<Object>(0));
		plist.put("emptyData", emptyData);
		printReportImpl(reportId, plist, params);

		log.log(Level.FINER, "RETURN");
	}

	/**
	 * Main implementation for printReport() method from different ReportInterface.
     *
	 * @param reportId Template id.
	 * @param params Map of needed parameters for report initialization.
	 * @param extra Actual parameters for RGP.
	 */
	private void printReportImpl(int reportId, Map<String, Object> params, RGPParams extra) {
		// Shared by every printReport overload and by startup from the command line. It picks the
		// template, builds the preview on the event thread, then fills it on a worker thread.
		log.finer("ENTRY reportId=" + reportId + ", params=" + params);
	
		// A hidden engine (getHiddenInstance) shows its window with the first report
		if (!getFrame().isVisible())
			getFrame().setVisible(true);

		// Deiconize to view reports
		int state = getFrame().getExtendedState();
		if ((state & JFrame.ICONIFIED) != 0)
			getFrame().setExtendedState(state & ~ JFrame.ICONIFIED);
	
		if (initThrow != null) {
			log.severe(options.resources.getString("ra.openReport.cantwork.dsc"));
			JOptionPane.showMessageDialog(getFrame(),
				options.resources.getString("ra.openReport.cantwork.dsc"),
				options.resources.getString("ra.openReport.cantwork.cap"),
				JOptionPane.ERROR_MESSAGE);
			return;
		}
	
		// Returns without a window when selectTemplate returns false. Otherwise getTemplate gives
		// the file picked.
		if (!templateSelectForPrint.selectTemplate(reportId))
			return;
	
		File template = templateSelectForPrint.getTemplate();
		final PrintDialog pd;
		try {
			pd = new PrintDialog(rsf, reportId, template, params, extra);
		} catch (ReportException e) {
			getExDialog().work(e);
			return;
		}

		// Wires the preview before it is filled: undo listener, DO_NOTHING_ON_CLOSE so ifl handles
		// closing, and the window menu builder.
		pd.getModel().getUndoManager().setUndoListener(this);

		pd.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		pd.addInternalFrameListener(ifl);
		pd.addInternalFrameListener(wmb);
		desktop.add(pd);

		// Configure size and location
		pd.setSize(500, 350);
		pd.setLocation(0, 0);

		pd.setVisible(true);

		// Fills the preview off the event thread. PARTIALLY_OBTAINED shows the error and still
		// finishes the window. NO_DATA closes the preview and shows the empty-report message.
		// PRINT_ABORT closes it and shows the exception's localized text. Any other error closes
		// it and shows the exception dialog.
		new Thread() {
			public void run() {
				try {
					pd.init(null);
				} catch (final ReportException e) {
					if (e.getErrorCode() != ReportErrors.PARTIALLY_OBTAINED) {
						// the window and its messages belong to Swing: they are handled on its event thread
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (e.getErrorCode() == ReportErrors.NO_DATA) {
									pd.releaseLinks();
									pd.dispose();
									JOptionPane.showMessageDialog(getFrame(),
										options.resources.getString("ra.printReport.empty.dsc"),
										options.resources.getString("ra.printReport.empty.cap"),
										JOptionPane.WARNING_MESSAGE);
									return;
								} else if (e.getErrorCode() == ReportErrors.PRINT_ABORT) {
									pd.releaseLinks();
									pd.dispose();
									JOptionPane.showMessageDialog(getFrame(),
										e.getMessage(options.locale),
										options.resources.getString("ra.printReport.empty.cap"),
										JOptionPane.WARNING_MESSAGE);
									return;
								} else {
									pd.releaseLinks();
									pd.dispose();
									getExDialog().work(e);
									return;
								}							
							}
						});
						// Stops the worker here, so a closed preview never gets the finishing step
						// below.
						return;
					} else {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								getExDialog().work(e);
							}
						});
					}
				}

				// Finishing step on the event thread: frame icon, maximize, select.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Set frame icon
						java.net.URL iconUrl = this.getClass().getResource("/pictures/print_preview_1.gif");
						if (iconUrl != null)
							pd.setFrameIcon(new ImageIcon(iconUrl));

						// Normalize and mark frame as selected
						try {
							pd.setMaximum(true);
							pd.setSelected(true);
						} catch (PropertyVetoException pve) {
							log.log(Level.FINEST, "Can't set frame maximized and selected", pve);
						}

						// Outside applet mode, activation is also called directly, so the actions
						// are enabled even when selecting the frame did not fire an activation
						// event.
						if (!mode.isApplet()) {
							// Emulate this method to set enable all buttons that depends on frame
							log.finer("Hack to make actions valid");
							ifl.internalFrameActivated(new InternalFrameEvent(pd, InternalFrameEvent.INTERNAL_FRAME_ACTIVATED));
						}
					}
				});
			}
		}.start();
	
		log.log(Level.FINER, "RETURN");
	}

	public void openReportFromFile() throws InteractionException {

		// Deiconize to view reports
		int state = getFrame().getExtendedState();
		if ((state & JFrame.ICONIFIED) != 0)
			getFrame().setExtendedState(state & ~ JFrame.ICONIFIED);

		// Runs the open action with a null event, after the main window has been restored from an
		// icon.
		reportOpenAction.actionPerformed(null); // Create fake event
	}

	/**
	 * saveAfterLoad marks the recovery of an auto-saved file. Such a file is renamed with a
	 * prefix, gets no file binding, and is deleted once loaded. A normal open takes its name from
	 * the file and stays bound to it.
	 */
	public void openReportFromFile(File file, boolean saveAfterLoad) {
		try {
			PrintDialog pd = null;
			JInternalFrame[] allFrames = getAllFrames();

			// Search for report already loaded
			for (int i = 0; i < allFrames.length; i++) {
				if (allFrames[i] instanceof PrintDialog) {

					PrintDialog loadedReport = (PrintDialog) allFrames[i];
					if (file.equals(loadedReport.getModel().getFile())) {
						if (JOptionPane.showConfirmDialog(getFrame(),
								options.resources.getString("menu.report.open.exists.dsc"),
								options.resources.getString("menu.report.open.exists.cap"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {

							pd = loadedReport;
							break;
						} else {
							if (loadedReport.isIcon())
								loadedReport.setIcon(false);
							loadedReport.setSelected(true);
							return;
						}

					}
				}
			}


			getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			PrintPageModel model;

			XMLParser parser = new XMLParser();
			try {
				// Parsing also sets a selection manager tied to the shared edit actions. A parse
				// error during recovery offers to delete the unreadable file; in a normal open it
				// is rethrown and shown by the outer catch.
				model = parser.readPrintPage(file);
				model.setPaneSelectionManager(new PaneSelectionManager(editActions));
			} catch (ReportException e) {
				e.printStackTrace();
				if (saveAfterLoad) {
					MessageFormat mf = new MessageFormat(
							options.resources.getString("ra.restoreError.dsc"),
							options.locale);

					if (JOptionPane.showConfirmDialog(getFrame(),
							mf.format(new Object[] {
								file.getName()}, new StringBuffer(), null).toString(),
							options.resources.getString("ra.restoreError.cap"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION) {
						file.delete();
					}
					return;
				} else {
					throw e;
				}
			}

			if (saveAfterLoad) {

				// Set report name
				if (model.getName() != null) {			
					// The autosave prefix is a MessageFormat pattern that receives the stored
					// name. A model with no name keeps none.
					MessageFormat mf = new MessageFormat(
							options.resources.getString("menu.report.open.autosave.prefix"),
							options.locale);
					model.setName(mf.format(new Object[] {
						model.getName()}, new StringBuffer(), null).toString());
				}
			} else {
				// Set report name
				model.setName(FileUtil.extractFileName(file.getName()));

				// Set report file
				model.setFile(file);

			}

			// A new window gets the same wiring and activation as printReportImpl. An existing
			// window gets the new model and a fresh undo listener, and undo and redo are cleared.
			if (pd == null) {
				pd = new PrintDialog(model);
				model.getUndoManager().setUndoListener(this);

				pd.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				pd.addInternalFrameListener(ifl);
				pd.addInternalFrameListener(wmb);
				desktop.add(pd);

				// Configure size and location
				pd.setSize(500, 350);
				pd.setLocation(0, 0);

				pd.setVisible(true);

				// Set frame icon
				java.net.URL iconUrl = this.getClass().getResource("/pictures/print_preview_1.gif");
				if (iconUrl != null)
					pd.setFrameIcon(new ImageIcon(iconUrl));

				// Normalize and mark frame as selected
				try {
					pd.setMaximum(true);
					pd.setSelected(true);
				} catch (PropertyVetoException pve) {
					log.log(Level.FINEST, "Can't set frame maximized and selected", pve);
				}

				if (!mode.isApplet()) {
					// Emulate this method to set enable all buttons
					log.finer("Hack to make actions valid");
					ifl.internalFrameActivated(new InternalFrameEvent(pd, InternalFrameEvent.INTERNAL_FRAME_ACTIVATED));
				}
			} else {
				pd.setModel(model);
				model.getUndoManager().setUndoListener(this);
				stateChanged(false, false, false);

				if (pd.isIcon())
					pd.setIcon(false);

				pd.setSelected(true);
			}
		} catch (Exception e) {
			getExDialog().work(e);
			return;
		} finally {
			getFrame().setCursor(Cursor.getDefaultCursor());
		}

		// The recovery file is deleted only after a successful load. Error paths return or fall
		// into the catch before this point.
		if (saveAfterLoad)
			file.delete();
	}

	/**
	 * On Yes every auto-saved file is opened in recovery mode and then deleted as it loads. On No
	 * all of them are deleted unopened. No files, or a null array, asks nothing.
	 */
	private void processBackups() {
		File[] files = AutoSave.getAutoSavedFiles();
		if (files != null && files.length != 0) {
			if (JOptionPane.showConfirmDialog(getFrame(),
					options.resources.getString("ra.processBackups.dsc"),
					options.resources.getString("ra.processBackups.cap"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				// Load files
				for (int i = 0; i < files.length; i++) {
					openReportFromFile(files[i], true);
				}
			} else {
				// Clear directory
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * Spinner positions are 1-based: a model on page index 0 of 12 shows 1 with maximum 12. A null
	 * model, or a mode without a spinner, disables or skips it.
	 */
	public void setupPager(PrintPageModel.PagesModel pages) {
		if (spinnerBar == null)
			return;

		if (pages == null) {
			spinnerBar.setEnabled(false);
		} else {
			spinnerBar.setEnabled(true);
			spinnerBar.setMax(pages.getPageCount());
			spinnerBar.setCurrent(pages.getCurrentPageNumber() + 1);
		}
	}

	/**
	 * Expects a spinner, which only exists in generator modes.
	 */
	public void setPage(PrintPageModel.PagesModel pages) {
		// Spinner positions are 1-based
		spinnerBar.setCurrent(pages.getCurrentPageNumber() + 1);
	}

	public void addReportTypeChangeListener(ReportTypeChangeListener listener) {

		if (changeListeners == null)
			changeListeners = new ArrayList<ReportTypeChangeListener>(1);

		changeListeners.add(listener);
	}

	/**
	 * Tells each listener the new report type, in the order they were added.
	 */
	private void fireChangeEvent(int type) {
		if (changeListeners != null) {
			for (int i = 0; i < changeListeners.size(); i++) {
				changeListeners.get(i).reportTypeChange(type);
			}
		}
	}

	/**
	 * Notifies each listener that the window closed, then drops the list, so each listener hears
	 * of the closing once.
	 */
	private void fireWindowClosedEvent() {
		if (changeListeners != null) {
			for (int i = 0; i < changeListeners.size(); i++) {
				changeListeners.get(i).reportWindowClosed();
			}

			changeListeners = null;
		}
	}

	/**
	 * Only undo and redo follow the model's state. The modified flag is ignored here.
	 */
	public void stateChanged(boolean canUndo, boolean canRedo, boolean modified) {
		undoAction.setEnabled(canUndo);
		redoAction.setEnabled(canRedo);
	}

	public int getMaxUndoNumber() {
		return options.maxUndo;
	}

	/**
	 * Context independent frame: the applet's frame in applet mode, otherwise the own frame.
	 */
	public Frame getFrame() {
		// In applet mode the owner is the frame that contains the applet, found by JOptionPane.
		// Otherwise it is the engine's own frame.
		return (mode.isApplet()) ?
			JOptionPane.getFrameForComponent(this) : frame;
	}

	EditActions getEditActions() {
		return editActions;
	}

	/**
	 * @return Counter used to number new reports without name.
	 */
	public Map<String, Integer> getNewReportCounter() {
		// Created on first use and shared by everything that names new reports. It maps a name to
		// the count of reports already given that name.
		if (newReportCounter == null)
			newReportCounter = new HashMap<String, Integer>();
		return newReportCounter;
	}

	/**
	* Own frame of the engine; makes processEvent public so the instance can be closed from code.
	*/
	private static class ReportJFrame extends JFrame {

		/**
		 * Made only by getInstance. The constructor only sets the title.
		 */
		private ReportJFrame()
			throws HeadlessException {
			super("Logic Reports");
		}

		/**
		 * Component.processEvent is protected. This public override lets closeInstance send
		 * WINDOW_CLOSING synchronously through the frame's own listeners.
		 */
		public void processEvent(AWTEvent e) {
			super.processEvent(e);
		}
	}
}
