/*
 * Runs the map graphics window as one shared applet that shows its content pane inside its own
 * JFrame, with a desktop pane of internal frames, one per map view. Construction builds and shows
 * the frame and starts the progress dialog. Each view, viewGO and viewSeveralGO call starts a
 * thread that runs three steps in order: runApplication does the one-time setup of the state bits,
 * actions, menus, toolbars, bookmarks and stored options; the matching Impl method finds or builds
 * an MMap and a window for it; finishIniterRun hides the progress dialog and adds the toolbars.
 * State is shared through the static instance returned by it(), its Gen object (actions, desktop
 * pane, active window) and the pcs bit store. saveParameters writes the same user property keys
 * that visualizeIt and runApplication read back.
 */
package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.abris.AbrisDialog;
import com.galsavex.wc.graphic2.lnavigator.LayerManager;
import com.galsavex.wc.graphic2.manager.actions.ActionGetter;
import com.galsavex.wc.graphic2.manager.actions.AllActions;
import com.galsavex.wc.graphic2.manager.actions.CloseAllButActiveWindowAction;
import com.galsavex.wc.graphic2.manager.actions.CloseAllWindowsOneByOneAction;
import com.galsavex.wc.graphic2.manager.actions.Decipel;
import com.galsavex.wc.graphic2.manager.actions.GraphAbstractAction;
import com.galsavex.wc.graphic2.manager.actions.GraphEvent;
import com.galsavex.wc.graphic2.manager.actions.GraphPopupPressedAction;
import com.galsavex.wc.graphic2.manager.actions.GraphicActions;
import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.editing.UndoFuncs;
import com.galsavex.wc.graphic2.manager.rastering.RasterDialog;
import com.galsavex.wc.graphic2.manager.rastering.RasterModel;
import com.galsavex.wc.graphic2.manager.rastering.RasterPoint;
import com.galsavex.wc.graphic2.manager.util.CachePropsArrayList;
import com.galsavex.wc.graphic2.manager.util.EdCrStat;
import com.galsavex.wc.graphic2.manager.visual.CopyBranchPopupMenu;
import com.galsavex.wc.graphic2.manager.visual.CreatingPanel;
import com.galsavex.wc.graphic2.manager.visual.DebugPanel;
import com.galsavex.wc.graphic2.manager.visual.EditPopupMenu;
import com.galsavex.wc.graphic2.manager.visual.FinishUpPopupMenu;
import com.galsavex.wc.graphic2.manager.visual.GraphMngrMenu;
import com.galsavex.wc.graphic2.manager.visual.GraphMngrToolBar;
import com.galsavex.wc.graphic2.manager.visual.PHDialog;
import com.galsavex.wc.graphic2.manager.visual.HistoryPanel;
import com.galsavex.wc.graphic2.manager.visual.InfoPanel;
import com.galsavex.wc.graphic2.manager.visual.MainPopupMenu;
import com.galsavex.wc.graphic2.manager.visual.ObjectsPanel;
import com.galsavex.wc.graphic2.manager.visual.OptionsFrame;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphic2.model.OptionsValue;
import com.galsavex.wc.graphic2.model.UserInfo;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettingsHandler;
import com.galsavex.wc.graphicmodel.script.ScriptValue;
import com.galsavex.wc.graphicrender.settingspanel.PaintSettingsViewer;
import com.galsavex.wc.interaction.GraphicInterface2;
import com.galsavex.wc.interaction.InteractionException;
import com.galsavex.wc.interaction.ReportInterface;
import com.galsavex.wc.interaction.listener.AbrisListener;
import com.galsavex.wc.interaction.listener.GraphicInterfaceListener;
import com.galsavex.wc.interaction.listener.SelectGOListener;
import com.galsavex.wc.jms.Dispatcher;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportMode;
import com.galsavex.wc.report.element.parser.RGPWriter;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.swing.AKDockLayout;
import com.galsavex.wc.swing.EditableMenu;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.WindowMenuBuilder;
import com.galsavex.wc.swing.action.ActionGroup;
import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.swing.action.CustomPopupPressedAction;
import com.galsavex.wc.swing.action.PressedAction;
import com.galsavex.wc.swing.action.PressedCheckBoxMenuItem;
import com.galsavex.wc.swing.component.PopupPressedButton;
import com.galsavex.wc.swing.customtoolbar.CustomToolBar;
import com.galsavex.wc.swing.dialog.ExceptionDialog;
import com.galsavex.wc.swing.dialog.SelectForAllForm;
import com.galsavex.wc.swing.dialog.SelectValuesForm;
import com.galsavex.wc.swing.kernelgui.GuiSourceWindow;
import com.galsavex.wc.util.ErrorDialog;
import com.galsavex.wc.util.Math2;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.RenderedImage;
import java.awt.print.PageFormat;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultDesktopManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Only one instance is meant to exist: the constructor is private and stores itself in me, and
 * getInstance builds a new one only while me is still null.
 */
public class Graph extends JApplet implements GraphicInterface2, ErrorDialog
{
 /*** Variables ***/

 static Graph me = null;
 /**
  * Set to true by inner_addWindowToDP each time a window has been fully shown.
  */
 public boolean wasAlreadyShownGraph = false;
 public boolean wasAlreadyShownActiveGP = false;
 /**
  * Set by finishIniterRun. Once true, runApplication returns at once, so its setup runs only on
  * the first view call. It also decides whether a newly built window gets the edit toolbar
  * straight away.
  */
 private boolean wasAlreadyShownInitDia = false;
 /**
  * Stays null until runApplication creates it, so is(), id(), the toolbar code and anything that
  * fires property changes must not run before that.
  */
 PCS pcs = null;
 
 public PCS getPCS()
 {
  return pcs;
 }
 
 /**
  * Created first in the constructor, before visualizeIt, because GraphFrame and setCurrentLocale
  * both read it.
  */
 Gen gen = null;

 public Gen getGen()
 {
  return gen;
 }

 private Locale currentLocale = null;

 /**
  * Also resets gen's decimal separator symbols, so the number format follows the new locale.
  */
 public void setCurrentLocale(Locale cl)
 {
  currentLocale = cl;
  gen.setDecimalSeparator(currentLocale);
 }

 public Locale getCurrentLocale()
 {
  return currentLocale;
 }

 /*** props of applet ***/
 private ResourceBundle rBundle = null;

 /**
  * Возвращает данные из локализованного контейнера
  * @return ResourceBundle
  */
 public ResourceBundle getResourceBundle()
 {
  return rBundle;
 }


 /**
  * Created on the first call to getPaintSettingsViewer, with frame as its owner, and reused after
  * that.
  */
 private PaintSettingsViewer psv;

 public PaintSettingsViewer getPaintSettingsViewer()
 {
  if (psv == null)
   psv = new PaintSettingsViewer(frame);
  return psv;
 }

 public JFrame frame;
 public OptionsValue optionsValue = new OptionsValue();

   /**
    * These four fields are written by reflection in loadPreviousCenterScale, which looks them up
    * by the name "props" plus a running number. Renaming or removing one of them makes that lookup
    * fail.
    */
   private String props1;
   private String props2;
   private String props3;
   private String props4;


 /*** listeners **/
 public GraphListener graphListener = null;

 /*** crossing listener ***/
 private GraphCloser graphCloser = null;

 /*** objects ***/
 public GraphicObject activeObject = null;
 /**
  * Holds the paint settings used while an object is being edited. runApplication fills them from
  * defaults or from the stored XML, and saveParameters writes them back as XML.
  */
 public GraphicObject editingSettingsObj = new GraphicObject(); // Config of editing element in graph
 public CachePropsArrayList cacheObjsList = null;
 /**
  * Decremented before each use in the abris createGraphicObject callback, so objects created there
  * get graph ids -1, -2, -3 and so on.
  */
 public int newObjIdx = 0;
 public int newtObjIdx = Integer.MIN_VALUE;

 public int panelNum = 0;

 /*** bookmarks ***/
 public Map<Integer, Bookmark> bookmarks = new HashMap<Integer, Bookmark>(10);

 /*** menus ***/
 public EditPopupMenu editPopupMenu = null;
 /**
  * Built at the end of runApplication. createWCInternalFrame registers it as a listener on each
  * new internal frame, and setProperSize calls it to cascade windows, so windows can only be built
  * after that setup.
  */
 private WindowMenuBuilder menuBuilder;
 public MainPopupMenu mainPopupMenu = null;
 public FinishUpPopupMenu finishUpPopupMenu = null;
 public CopyBranchPopupMenu copyBranchPopupMenu = null;

 /*** tab panels ***/
 public ArrayList<PHDialog> phDialogs = new ArrayList<PHDialog>();
 public Hashtable phTabbedPanes = new Hashtable();
 public Hashtable panelsBases = new Hashtable();
 public HistoryPanel historyPanel = null;
 public InfoPanel infoPanel = null;
 public ObjectsPanel objectsPanel = null;
 public DebugPanel debugPanel = null;
 public CreatingPanel creatingPanel = null;
 public OptionsFrame optionsFrame = null;

 /*** rasterization ***/
 RasterDialog rasterDialog = null;

 /*** print ***/
 public PageFormat pageFormat = new PageFormat();

 /*** undo ***/
 public UndoManager undoManager = new UndoManager();

 /*** editing ***/
 public NewObjKeeper newObjKeeper = null;

 /*** shortcuts ***/
 public ShortcutManager shortcutManager = new ShortcutManager();

 /*** action groups ***/
 public Hashtable allActionGroups = new Hashtable(7);

 /*** pressed buttons ***/
 public PopupPressedButton popupSelectBtn = null;
 public PopupPressedButton popupMoveChoiceBtn = null;

 /*** icons ***/
 public ImageIcon stopRefreshIcon = new ImageIcon(getClass().getResource("/pictures/stop_refresh.gif"));

 /*** session ***/
 private SessionInstanceInterface sessionInstance;
 /**
  * Together with sessionInstance and cgsf, passed unchanged to every MMap.getInstance call, to the
  * abris dialog and to the report editor.
  */
 private ClientManagerFactory cmf;
 private CacheGraphicSourceFactory cgsf;

 /*** abris ***/
 public AbrisDialog abris;
 /**
  * Kept so that the listener wiring added in getAbris can be reached later; it attaches and
  * detaches the abris listener as the dialog is shown and hidden.
  */
 ComponentAdapter abrisComponentAdapter;
 
/*** raster ***/
 public RasterModel rasterModel = null;
 
 /*** forms ***/
 SelectForAllForm reportsForm = null;
 /**
  * Created on first use by getSelectValuesForm, with frame as owner.
  */
 SelectValuesForm<MetaObject> selectValuesForm = null;
 
 /*** graphCursor ***/
 private GraphCursor graphCursor = new GraphCursor();
 
 /**
  * Created on first use by getLayerManager; every view path calls setMap on it with the map just
  * shown.
  */
 private LayerManager layerManager = null;
  
 /**
  * Set by createMMap when a stored layer tree exists but can no longer be loaded.
  * showInitialDialogs shows one warning and clears it.
  */
 private boolean isMetamodelChanged = false;
 
 /**
  * Set by validateArguments when the map reports a changed coordinate system. showInitialDialogs
  * reads entries 0 and 1 of getChangedCRS for its message and then clears the flag.
  */
 private boolean isInOwnSystem = false;
 
 /*** initer */
 GraphIniter initer = null;

 /*** services ***/
 private Dispatcher dispatcher;

  /**
   * Built in the constructor after visualizeIt, because it needs the frame that visualizeIt
   * creates.
   */
  private WindowContext windowContext;

  private HelpBroker helpBroker;
  
  /**
   * Held through a SoftReference, so the JVM may clear it when memory runs low. getExceptionDialog
   * builds a new dialog whenever the reference is empty.
   */
  private Reference<ExceptionDialog> exceptionDialog;

 /**
  * Конструктор
  *
  * @param sessionInstance SessionInstanceInterface
  * @param cmf ClientManagerFactory
  * @param cgsf CacheGraphicSourceFactory
  */

 private Graph(SessionInstanceInterface sessionInstance, ClientManagerFactory cmf, CacheGraphicSourceFactory cgsf
          , Locale locale, Dispatcher dispatcher, HelpBroker helpBroker)
 {
  // Assigned first, so any call to it() made while this constructor is still running returns this
  // object instead of starting a second construction. getInstance assigns me only after the
  // constructor returns.
  me = this;

  // Must exist before visualizeIt, whose GraphFrame reads gen.desktopPane.
  gen = new Gen();

  this.sessionInstance = sessionInstance;
  this.cmf = cmf;
  this.cgsf = cgsf;
  
  
  currentLocale = locale;
  // A null locale falls back to Russian, which then picks the resource bundle and, later, the
  // decimal separator.
  if (currentLocale == null) {
      currentLocale = new Locale("ru");
  }
  
  // The bundle is looked up for the chosen locale. runApplication uses it to find the window menu
  // by its localized name.
  this.rBundle = ResourceBundle.getBundle("com.galsavex.wc.graphic2.manager.main.Resources", currentLocale);
  
  this.dispatcher = dispatcher;

  // Builds and shows the frame and starts the progress dialog. windowContext is created after this
  // call because it needs frame.
  visualizeIt();

  // The frame passed in here is the one visualizeIt has just created.
  windowContext = new WindowContext(frame, this);

  this.helpBroker = helpBroker;

 }

 /**
  * Passes nulls for every argument. If this is the first call, the applet is built with no
  * session, factories, dispatcher or help broker, and with the Russian fallback locale.
  */
 public static Graph it()
 {
     return getInstance(null, null, null, null, null, null);
 }
 
 public static Graph getInstance(SessionInstanceInterface sessionInstance, ClientManagerFactory cmf,
     CacheGraphicSourceFactory cgsf,
     Locale location, Dispatcher dispatcher, HelpBroker helpBroker)
 {
     // The arguments matter only on the first call; later calls ignore them and return the
     // existing instance.
     if (me == null)
     {
         me = new Graph(sessionInstance, cmf, cgsf, location, dispatcher, helpBroker);
     }
     return me;
 }
 
 /**
  * Reads three pcs bits, chosen through GraphConsts.id[1], [2] and [3]. With true, the result is
  * true only when bit [2] is set and neither [1] nor [3] is set. With false, it is true when [2]
  * differs from [1] or [3] differs from [2]. Example with [1]=false, [2]=true, [3]=false: is(true)
  * is true, and is(false) is (true^false)|(false^true) = true. The operators are the
  * non-short-circuit | and &, so all three bits are read every time.
  */
 public boolean is(boolean is)
 {
  return is ?
          ((!(pcs.get(GraphConsts.id[3]) | pcs.get(GraphConsts.id[1]))) & pcs.get(GraphConsts.id[2]))
          :
          ((pcs.get(GraphConsts.id[2])  ^ pcs.get(GraphConsts.id[1])) |
           (pcs.get(GraphConsts.id[3])  ^ pcs.get(GraphConsts.id[2])));
 }
 
 public SelectForAllForm getReportsForm()
 {
     // Built on first use with frame as owner, then reused.
     if (reportsForm == null)
     {
         reportsForm = new SelectForAllForm(frame);
     }
     return reportsForm;
 }
 
  public SelectValuesForm<MetaObject> getSelectValuesForm()
  {
      if (selectValuesForm == null)
      {
          selectValuesForm = new SelectValuesForm<>(frame);
      }
      return selectValuesForm;
  }

 /**
  * Any failure to start the report editor is shown through errorMe, and null is returned, so
  * callers must handle a null result.
  */
 public ReportInterface getReportInterface()
 {
     try {
         return ReportApplet.getInstance(getSessionInstance(), getClientManagerFactory(), getCacheGraphicSourceFactory(),
                 ReportMode.SystemGenerator, getHelpBroker());
     } catch (Exception e) {
         // Reports through the static me rather than this; in a singleton they are the same
         // object.
         me.errorMe(e, "Не запустить редактор отчетов", null);
     }
     return null;
 }
 
 public GraphCursor getGraphCursor() {
     return graphCursor;
 }

 public SessionInstanceInterface getSessionInstance() {
     return sessionInstance;
 }

 public ClientManagerFactory getClientManagerFactory() {
    return cmf;
}

 public CacheGraphicSourceFactory getCacheGraphicSourceFactory() {
    return cgsf;
}

 public HelpBroker getHelpBroker() {
    return helpBroker;
}

 /**
  * Принудительно инициализировать аплет.
  */
public void runApplet()
{
 // init followed by start. Any Throwable, including Errors, is reported and swallowed, so the
 // caller never sees the failure.
 try
 {
     this.init();
     start();
 }
 catch (Throwable th)
 {
  me.errorMe(th, "198447b056daf012", null);
  return;
 }
}


 /**
  * Начальная инициализация аплета.
  */

 public void init()
 {
     
     // Only lays out and asks for focus. The real setup happens in runApplication, which the view
     // methods call.
     validate();
     requestFocus();

 }


 public boolean isInEdit()
 {
     // True only when there is an active panel, its editing mode lies in the closed range
     // 373..379, and is(true) holds. The null check comes first, so the later getCPane() calls
     // cannot hit a null panel.
     return ((getCPane() != null) && (getCPane().getEditingMode() >= 373)
                 && (getCPane().getEditingMode() <= 379) && is(true));
 }

 
 private void visualizeIt()
 {
     // The frame takes over the applet's content pane, so anything runApplication adds through
     // getContentPane() shows up in this frame.
     frame = new GraphFrame();
     frame.setContentPane(getContentPane());
     // The close button neither hides nor disposes the frame; any reaction to it has to come from
     // a registered window listener.
     frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
     validate();
     frame.validate();

     Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
     // Default bounds are x=5, y=3, width = screen width - 30 and height = screen height - 200. On
     // a 1920x1080 screen that gives 1890x880.
     int[] rect = new int[]{5, 3, dim.width - 30, dim.height - 200};
     // saveParameters stores the bounds as "x y w h". Each token overwrites the next slot in
     // order, so "10 20 800 600" replaces all four defaults. A shorter value replaces only the
     // leading slots and keeps the rest of the defaults.
     String p = UserInfo.loadProperty("gr_guiGraphPosition", "");
     if (p.length() != 0)
     {
         StringTokenizer st = new StringTokenizer(p);
         int i = 0;
         while (st.hasMoreTokens())
             rect[i++] = Integer.parseInt(st.nextToken());
     }
     frame.setLocation(rect[0], rect[1]);
     frame.setSize(new Dimension(rect[2], rect[3]));

     // Created before the frame is shown; runApplication attaches its component and window
     // listeners later.
     graphListener = new GraphListener(this);

     frame.setVisible(true);

     // GraphIniter drives the progress reporting on channel 0. It moves through 3, 5, 10 and 15 in
     // runApplication, 20 (and 99 in viewGOImpl) in the Impl methods, and reaches 100 in
     // finishIniterRun.
     initer = new GraphIniter(this);

     initer.work();

     // Sets the progress maximum to 100, which is the scale that all the later setCurrentProgress
     // calls use.
     initer.processListener.setProgressMaximum(0, 100);
     initer.processListener.setMessage(0, "Инициализация приложения...");
 }
 

 /**
  * The top-level window of the application. As a GuiSourceWindow it returns the graphic panels of
  * every WCInternalFrame on the desktop, in desktop component order. It returns null when the
  * desktop does not exist yet, is empty, or holds no such frames.
  */
 private class GraphFrame extends JFrame implements GuiSourceWindow
 {
     private GraphFrame() throws HeadlessException {
            super(Gen.GRAPH_MNGR_FRM_TITLE);
        }

        @Nullable
        @Override
        public Component[] getOverridedComponents() {
            if ((null == gen.desktopPane) || (gen.desktopPane.getComponentCount() == 0))
            {
                return null;
            }

            // Desktop children that are not WCInternalFrames, for example the icons of minimized
            // frames, are skipped, so the array can be shorter than the component count.
            List<Component> components = new ArrayList<Component>(gen.desktopPane.getComponentCount());
            for (int i = 0; i < gen.desktopPane.getComponentCount(); i++) {
                Component component = gen.desktopPane.getComponent(i);
                if (component instanceof WCInternalFrame){
                    WCInternalFrame frame = (WCInternalFrame) component;
                    component = frame.getGraphicPanel();
                    components.add(component);
                }
            }
            if (components.size() > 0) {
                return components.toArray(new Component[components.size()]);
            }
            return null;
            
        }
    }; 

 /**
  * One-time setup; it returns at once after finishIniterRun has set wasAlreadyShownInitDia. The
  * order matters: pcs is created first because the bit loading, the toolbar and the Decipel use
  * it; the actions are set up before the menus, popups and toolbar buttons, which fetch them
  * through the get...Action accessors; the bookmark menu items can only be inserted after the main
  * menu is built.
  */
 public void runApplication() throws Exception
 {
     // A later view call skips all the setup and goes straight to its Impl method.
     if (wasAlreadyShownInitDia)
     {
         return;
     }
     
     initer.processListener.setCurrentProgress(0, 3);
     initer.processListener.setMessage(0, "Инициализация окон...");
     
     frame.setLocale(getCurrentLocale());

     // apply current locale
     gen.setDecimalSeparator(this.getCurrentLocale());
     // first of all initialize PCS
     pcs = new PCS();

     // keeper for creating objects
     newObjKeeper = new NewObjKeeper();
     // list for caching values of created objects
     cacheObjsList = new CachePropsArrayList("7b0d4f7f537c369c");
     // initialize default graphic actions
     gen.graphicActions = new GraphicActions();
     // initialize cross listener obj
     graphCloser = new GraphCloser(this);

     // editing settings
     String sEdSettings = UserInfo.loadProperty("gr_guiEditingObjSettings", "");
     // No saved settings means first use, so fixed defaults are set for the colours, sizes and
     // types of the object being edited.
     if (sEdSettings.length() == 0)
     {
      // set def parameters for editing settings;

      editingSettingsObj.setSettings(new ObjectSettings());
      // Calling darker() twice gives a deep red; getRGB stores it as a packed ARGB int.
      editingSettingsObj.getSettings(false).setLineColor(Color.red.darker().darker().getRGB());
      editingSettingsObj.getSettings(false).setShowText(false);
      editingSettingsObj.getSettings(false).setEnableSymbolMode(false);
      editingSettingsObj.getSettings(false).setGeneralizationLimit(0);
      editingSettingsObj.getSettings(false).setCoordSize(2.);
      editingSettingsObj.getSettings(false).setCoordColor(Color.green.darker().getRGB());
      editingSettingsObj.getSettings(false).setPointTypeInGPPoints(new Integer(3));
      editingSettingsObj.getSettings(false).setLineTypeInGPPoints(new Integer(11));
      editingSettingsObj.getSettings(false).setFillType(new Integer(1));
      editingSettingsObj.getSettings(false).setLineType(new Integer(1));
      editingSettingsObj.getSettings(false).setLineSize(new Float(.2F));
      editingSettingsObj.getSettings(false).setCoordType(3);
     }
     else
     {
         // Saved settings are the XML that saveParameters wrote. They are parsed with
         // ObjectSettingsHandler, which builds the settings tree that getRoot returns.
         InputSource imputSource = new InputSource(new StringReader(sEdSettings));
         ObjectSettingsHandler handler=new ObjectSettingsHandler();
         try
         {
             SAXParserFactory sf = SAXParserFactory.newInstance();
             // stored settings must not pull in external entities
             sf.setFeature("http://xml.org/sax/features/external-general-entities", false);
             sf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
             SAXParser sp = sf.newSAXParser();
             sp.parse(imputSource,handler);
         }
         catch(Exception e)
         {
             me.errorMe(e, "5543ba73f32c39aa", null);
         }
         // The settings come from the handler's root whether or not the parse succeeded; a parse
         // error is only reported.
         editingSettingsObj.setSettings(handler.getRoot());
         // Only in this branch does the settings object get a parent: a coordinate at 0,0 that
         // carries fresh MapSettings.
         Coordinate rootCoordinate = CoordinateFactory.newAdvancedCoordinate(0.0, 0.0);
         rootCoordinate.setSettings(new MapSettings());
         editingSettingsObj.setParent(rootCoordinate);
     }

     //get bits
     String sBits = UserInfo.loadProperty("gr_guiBits", "340 350 351 360 361");
     // The default bit list "340 350 351 360 361" applies when nothing is saved. By the mappings
     // described at the toolbar code and in addGenToolBar, 350 with 351 and 360 with 361 both
     // match dock position 1; the general toolbar therefore starts at NORTH, and the edit toolbar
     // gets 0 as its last constructor argument.
     if (sBits != null && sBits.length() > 0)
     {
      // The same property is rewritten from pcs.toString() in saveParameters, so the bits that
      // were set survive a restart.
      PCS.addBitsFromString(pcs, sBits, true);
     }

     
     initer.processListener.setCurrentProgress(0, 5);
     initer.processListener.setMessage(0, "Инициализация меню...");    

     // initialize state manager.
     pcs.setValue("67fd15e994f49883");

     // initialize main menu
     gen.graphMngrMenu = new GraphMngrMenu();

     // desktop pane
     gen.desktopPane = new JDesktopPane(); // create new DesktopPane
     // The desktop follows the current locale and uses the standard desktop manager for moving and
     // resizing internal frames.
     gen.desktopPane.setLocale(getCurrentLocale());
     gen.desktopPane.setDesktopManager(new DefaultDesktopManager());
   
     // With outline drag, only an outline moves while a frame is dragged; the frame is repainted
     // at its new place when the drag ends.
     gen.desktopPane.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);

     // Every get...Action accessor below reads gen.allActions, so none of them may be called
     // before this line. undoFuncs is assigned before initializeActions runs.
     gen.allActions = new AllActions(this);

     gen.undoFuncs = new UndoFuncs();
     gen.allActions.initializeActions();
     gen.allActions.setupAllRootActions();
     // The edit, finish-up and copy-branch popups are built only after the actions have been
     // initialised and set up.
     editPopupMenu = new EditPopupMenu(this);
     finishUpPopupMenu = new FinishUpPopupMenu(this);
     copyBranchPopupMenu = new CopyBranchPopupMenu(this);

     shortcutManager.initialiseMainShortcuts();

     setFrameIcon(Gen.GRAPH_MNGR_FRM_ICON);

     // init main menu
     gen.graphMngrMenu.initMe();

     // gen.undoManager and the undoManager field now point to the same UndoManager, so both names
     // reach one undo history.
     gen.undoManager = undoManager;

     // add listener to the frame
     graphListener.addTheComponentListener();
     graphListener.addTheWindowListener();

     Container contentPane = getContentPane();
     // The dock layout is kept in gen.dockLayout because storeToolbarDockBits asks it where each
     // toolbar is docked. The desktop takes the centre, and the toolbars dock around it.
     contentPane.setLayout(gen.dockLayout = new AKDockLayout());

     contentPane.add(gen.desktopPane, "Center");

     gen.desktopPane.setBackground(Color.white);

        JPopupMenu popupMoveChoice = new JPopupMenu();
        // The five choice actions are shown as check-box items in the popup of one toggle button.
        popupMoveChoice.add(new PressedCheckBoxMenuItem(getPointsChoiceAction()));
        popupMoveChoice.add(new PressedCheckBoxMenuItem(getContoursChoiceAction()));
        popupMoveChoice.add(new PressedCheckBoxMenuItem(getObjectsChoiceAction()));
        popupMoveChoice.add(new PressedCheckBoxMenuItem(getScalingChoiceAction()));
        popupMoveChoice.add(new PressedCheckBoxMenuItem(getRotationChoiceAction()));

        // The button starts out showing the points choice action, and setToggleButton on the next
        // line links that action back to the button.
        popupMoveChoiceBtn = new PopupPressedButton(getPointsChoiceAction());
        popupMoveChoiceBtn.setPopupMenu(popupMoveChoice);
        ((GraphPopupPressedAction)getPointsChoiceAction()).setToggleButton(popupMoveChoiceBtn);

        // gimme actions for toolbars!

        ActionPack actnNone22 = ActionGetter.getSpecificActions(this, "graph.res.none22", 0);

        ActionPack actnNone21 = ActionGetter.getSpecificActions(this, "graph.res.none21", 16);

        ActionPack actnNone20 = ActionGetter.getSpecificActions(this, "graph.res.none20", 9);

        ActionPack actnNone18 = ActionGetter.getSpecificActions(this, "graph.res.none18", 23);

        ActionPack actnNone3 = ActionGetter.getSpecificActions(this, "graph.res.none3", 14);

        ActionPack actnObjectSurgeryOperations = ActionGetter.getSpecificActions(this, "graph.res.object_surgery_operations", 15);

        // A one-element pack that holds only the points choice action; its size array {1} matches
        // that single entry.
        AbstractAction[] additionalCP = new AbstractAction[]{getPointsChoiceAction()};
        ActionGroup egp = new ActionGroup();
        egp.addPressedAction(getPointsChoiceAction());
        egp.addPressedAction(getContoursChoiceAction());
        egp.addPressedAction(getObjectsChoiceAction());
        egp.addPressedAction(getScalingChoiceAction());
        egp.addPressedAction(getRotationChoiceAction());

        ActionPack actnPack2 = new ActionPack(additionalCP, false, "actnPack2", new int[]{additionalCP.length}, "actnPack2");

        ActionPack actnNone2 = ActionGetter.getSpecificActions(this, "graph.res.none2", 18);

        // The packs are handed to the cluster in this order; the cluster backs the edit toolbar
        // built just below.
        ActionPackCluster edCrClu = new ActionPackCluster("Создание/Редактирование", (Object[][]) null, new ActionPack[]{actnPack2, actnNone22,
                                                                                    actnNone20, actnNone18, actnObjectSurgeryOperations, actnNone3, actnNone2, actnNone21});

       // The last argument is 0 when bit 350 is set and 1 otherwise. storeToolbarDockBits sets bit 350
       // for dock positions 3 and 1.
       gen.edCrToolBar = new CustomToolBar(edCrClu, "Панель редактирования", pcs.get(350) ?
                                                             0 : 1);

     // Reacts to one signal only. If the edit toolbar is not set to hidden and setup has finished,
     // the toolbar is added to the active panel. If it is set to hidden and is(true) does not
     // hold, the toolbar is removed. If it is hidden while is(true) holds, nothing changes.
     pcs.addDecipel(new Decipel()
     {
      public void change(GraphEvent ev)
      {
      if (ev.getSig("48cb0429e1b82e12"))
       {
        if (!Graph.it().optionsValue.getIsHideEditToolbar() &&
            wasAlreadyShownInitDia)
            GraphicPanel.addEditToolBar(Graph.this.getCPane());
        else
        if (Graph.it().optionsValue.getIsHideEditToolbar() &&
            !Graph.it().is(true))
            GraphicPanel.removeEditToolBar();
       }
      }
     });

     initer.processListener.setCurrentProgress(0, 10);
     initer.processListener.setMessage(0, "Инициализация инструментов...");

     // Plain select goes in as an ordinary menu item; the three area, circle and dialog modes go
     // in as check-box items.
     final JPopupMenu popupSelectChoice = new JPopupMenu();
     popupSelectChoice.add(getSelectPlainAction());
     popupSelectChoice.add(new PressedCheckBoxMenuItem(getSelectByAreaAction()));
     popupSelectChoice.add(new PressedCheckBoxMenuItem(getSelectByCircleAction()));
     popupSelectChoice.add(new PressedCheckBoxMenuItem(getSelectByDialogAction()));

     // Only the three special selection modes are grouped; plain select is not part of egpS.
     ActionGroup egpS = new ActionGroup();
     egpS.addPressedAction(getSelectByAreaAction());
     egpS.addPressedAction(getSelectByCircleAction());
     egpS.addPressedAction(getSelectByDialogAction());

     // The select button shows plain select, which is pressed by default a few lines below.
     popupSelectBtn = new PopupPressedButton(getSelectPlainAction());
     popupSelectBtn.setPopupMenu(popupSelectChoice);
     ((CustomPopupPressedAction)getSelectPlainAction()).setToggleButton(popupSelectBtn);

     // The general toolbar is created here but only placed on the content pane by addGenToolBar,
     // which finishIniterRun calls.
     gen.graphMngrToolBar = new GraphMngrToolBar();

     // gimme popup menu
     mainPopupMenu = new MainPopupMenu(this);

     // initialize legend panel if user wants to see it
     pcs.firePropertyChange("61ffc64d5e8f8d8e", getCPane() != null ? getCPane().getMMap() : null, getCPane() != null ? getCPane().getCurGraphObj() : null);

     // select action by default
     getSelectPlainAction().setPressed(true);

     //bookmarks set up
     Container container = null;
     // The menu item that holds the set-bookmark action is found through the action's "myholder"
     // value. If that item sits in the popup of a JMenu, the JMenu itself becomes the container,
     // so the new items are inserted into the menu.
     Action sba = getSetBookmarkAction();
     Object myHolder = null;
     if (sba != null) {
         myHolder = sba.getValue("myholder");
     }
     // container stays null unless the holder is a JMenuItem, and the inserts below need a
     // container.
     if (myHolder != null && myHolder instanceof JMenuItem) {
         container = ((JMenuItem)myHolder).getParent();
         if (container instanceof JPopupMenu && container.getParent() instanceof JMenu) {
             container = container.getParent();
         }
     }
     // Entries 1 onward are inserted at positions 0, 1, 2, and so on, with their icons removed;
     // entry 0 is inserted afterwards at position 8.
     List setBkms = gen.allActions.setBookmarkActions;
     for (int i = 1; i < setBkms.size(); i++) {
         GraphAbstractAction ga = (GraphAbstractAction)setBkms.get(i);
         ga.putValue(Action.SMALL_ICON, null);
         JMenuItem ci = new JMenuItem(ga);
         container.add(ci, i - 1);
         // The item is stored under "myCheckBoxMenuItem" so that the bookmark loading below can
         // set its tooltip and visibility.
         ga.putValue("myCheckBoxMenuItem", ci);
     }
     GraphAbstractAction ga = (GraphAbstractAction)setBkms.get(0);
     ga.putValue(Action.SMALL_ICON, null);
     JMenuItem sci = new JMenuItem(ga);
     container.add(sci, 8);
     ga.putValue("myCheckBoxMenuItem", sci);

     Container container2 = null;
     Action gba = getGetBookmarkAction();
     myHolder = null;
     if (gba != null) {
         myHolder = gba.getValue("myholder");
     }
     if (myHolder != null && myHolder instanceof JMenuItem) {
         container2 = ((JMenuItem)myHolder).getParent();
         if (container2 instanceof JPopupMenu && container2.getParent() instanceof JMenu) {
             container2 = container2.getParent();
         }
     }
     // The go-to items are built the same way, but every one of them is hidden until a bookmark is
     // loaded for its slot.
     setBkms = gen.allActions.gotoBookmarkActions;
     for (int i = 1; i < setBkms.size(); i++) {
         GraphAbstractAction ga1 = (GraphAbstractAction)setBkms.get(i);
         ga1.putValue(Action.SMALL_ICON, null);
         JMenuItem ci = new JMenuItem(ga1);
         container2.add(ci, i - 1);
         ga1.putValue("myCheckBoxMenuItem", ci);
         ci.setVisible(false);
     }
     GraphAbstractAction ga1 = (GraphAbstractAction)setBkms.get(0);
     ga1.putValue(Action.SMALL_ICON, null);
     JMenuItem gci = new JMenuItem(ga1);
     container2.add(gci, 8);
     gci.setVisible(false);
     ga1.putValue("myCheckBoxMenuItem", gci);

     //bookmarks
     try {
         // Bookmarks are read only when the count property is not empty.
         String bkc = UserInfo.loadProperty("gr_guiBookmarkCount", "");
         if (bkc.length() != 0)
         {
             // The count is parsed and the result is not used. A non-numeric value throws, and the
             // catch below then skips loading every bookmark.
             Integer.parseInt(bkc);
             String sbk = "";
             // Always scans the fixed slots 0..9 whatever the saved count says. Each non-empty
             // slot is the hex of UTF-8 text that is turned back into a Bookmark.
             for (int i = 0; i < 10; i++) {
                 sbk = UserInfo.loadProperty("gr_guiBookmark" + i, "");
                 if (sbk.length() != 0) {
                     Bookmark b = new Bookmark(new String(Math2.hexStringToBytes(sbk), java.nio.charset.StandardCharsets.UTF_8));
                     it().bookmarks.put(new Integer(i), b);
                 }
             }
         }
     }
     catch (Exception ex)
     {
         me.errorMe(ex, "ad515035dc3915c", null);
     }
     // For each loaded slot the go-to action is enabled. When the bookmark has a name, both the
     // go-to and the set action get the label "num: name" plus an icon, and the go-to item is made
     // visible.
     if (it().bookmarks.size() > 0) {
         List l = gen.allActions.gotoBookmarkActions;
         List l1 = gen.allActions.setBookmarkActions;
         Iterator it = it().bookmarks.entrySet().iterator();
         int i;
         while (it.hasNext())
         {
             Map.Entry entry = (Map.Entry) it.next();
             i = ((Integer)entry.getKey()).intValue();
             int num = i;
             // Slot 0 is labelled 9; every other slot shows its own number.
             if (i == 0) {
                 num = 9;
             }
             ((AbstractAction) l.get(i)).setEnabled(true);
             String bookmarkname = ((Bookmark) entry.getValue()).getName();
             if (bookmarkname.length() > 0) {
                 String name = bookmarkname;
                 // Names of 50 or more characters are cut to their first 47 characters plus "...".
                 // A 60-character name becomes 47 + 3 = 50 characters.
                 if (name.length() >= 50) {
                     name = name.substring(0, 47) + "...";
                 }
                 Action a = (Action) l.get(i);
                 a.putValue(Action.NAME, num + ": " + name);
                 a.putValue("bookmarkname", bookmarkname);
                 a.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/pictures/add.gif")));
                 ((JMenuItem) a.getValue("myCheckBoxMenuItem")).setToolTipText(bookmarkname);
                 ((JMenuItem) a.getValue("myCheckBoxMenuItem")).setVisible(true);
                 // The set action gets the same label and tooltip. Its menu item was never hidden,
                 // so its visibility is left as it is.
                 Action a1 = (Action) l1.get(i);
                 a1.putValue(Action.NAME, num + ": " + name);
                 a1.putValue("bookmarkname", bookmarkname);
                 a1.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/pictures/add.gif")));
                 ((JMenuItem) a1.getValue("myCheckBoxMenuItem")).setToolTipText(bookmarkname);
             }
         }
     }

     initer.processListener.setCurrentProgress(0, 15);
     initer.processListener.setMessage(0, "Чтение сохранённых установок...");

     /** Reading properties for optionsValue */

     optionsValue.setGlobalSearch(Boolean.parseBoolean(UserInfo.loadProperty("gr_guiGlobalSearch", "false")));
     // Each option is read with a default and written back by saveParameters under the same key.
     // The key for the dynamic measure option has no "gui" in it, so both sides must keep that
     // exact spelling.
     optionsValue.setDrawLineLenght(Boolean.parseBoolean(UserInfo.loadProperty("gr_guiDrawLineLenght", "false")));
     optionsValue.setStickPoints(Boolean.parseBoolean(UserInfo.loadProperty("gr_guiStickPoints", "false")));
     // Integer.parseInt throws on a stored value that is not a number. That aborts runApplication,
     // and the view thread then shows the error and closes the application.
     optionsValue.setFactDscrId(Integer.parseInt(UserInfo.loadProperty("gr_guiFactDscrId", "-1")));
     optionsValue.setFactDscrAttrId(Integer.parseInt(UserInfo.loadProperty("gr_guiFactDscrAttrId", "-1")));
     optionsValue.setIsEditByDoubleClick(Boolean.parseBoolean(UserInfo.loadProperty("gr_guiIsEditByDoubleClick", "false")));
     optionsValue.setIsDinamicMeasure(Boolean.parseBoolean(UserInfo.loadProperty("gr_dinamicMeasure", "true")));
     optionsValue.setIsAntiAliasingOn(Boolean.parseBoolean(UserInfo.loadProperty("gr_guiIsAntialiasingOn", "true")));
     optionsValue.setIsDivisions(Boolean.parseBoolean(UserInfo.loadProperty("gr_guiIsDivisions", "false")));
     optionsValue.setIsHideLegendPanel(Boolean.parseBoolean(UserInfo.loadProperty("gr_guiIsHideLegendPanel", "true")));
     optionsValue.setIsHideEditToolbar(Boolean.parseBoolean(UserInfo.loadProperty("gr_guiIsHideEditToolbar", "false")));

     // Ctrl+Alt+Home, active anywhere in the focused window, prints the active panel's current
     // object to standard output.
     AbstractAction action = new AbstractAction() {

      public void actionPerformed(ActionEvent e) {
             System.out.print("doTest actionPerformed: ");
               System.out.println("getCPane().getCurGraphObj() " + getCPane().getCurGraphObj());
      }
  };
   frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), "doTest");
   frame.getRootPane().getActionMap().put("doTest",action);

     // The window menu is found by its localized title from the bundle key graph.res.window. The
     // builder is also added to each internal frame as its listener, in createWCInternalFrame.
     menuBuilder = new WindowMenuBuilder(
     gen.graphMngrMenu.getMenuByName(getResourceBundle().getString("graph.res.window"))
      , gen.desktopPane,
              new CloseAllButActiveWindowAction(), new CloseAllWindowsOneByOneAction());
     // The menu bar is installed last, after the window menu builder has been wired to it.
     frame.setJMenuBar(gen.graphMngrMenu);
 }

 /**
  * Shows the toolbar's base ancestor again if it was hidden, and adds the toolbar to the content
  * pane only if it is not already there, so calling this again does not add a second toolbar.
  */
 void addGenToolBar()
 {
  //add general toolbar to the graph;
  
  if (gen.graphMngrToolBar.getBaseAncestor() != null && !gen.graphMngrToolBar.getBaseAncestor().isVisible()) {
      gen.graphMngrToolBar.getBaseAncestor().setVisible(true);
  }
  if (!gen.graphMngrToolBar.getIsAdded()) {
  String side = "";
  // Side is derived from the bits written by storeToolbarDockBits: 360 and 361 give NORTH (dock 1),
  // 360 alone gives SOUTH (dock 3), 362 gives EAST (dock 4), and none gives WEST (dock 2).
  if(it().getPCS().get(360))
  {
   if(it().getPCS().get(361))
    side = BorderLayout.NORTH;
   else
    side = BorderLayout.SOUTH;
  }
  else
  if(it().getPCS().get(362))
    side = BorderLayout.EAST;
  else
   side = BorderLayout.WEST;

   gen.graphMngrToolBar.addMeToContainer(it().getContentPane(),
    side);
   // paintAll with the pane's Graphics repaints the content pane at once, including the newly
   // docked toolbar.
   it().getContentPane().paintAll((it().getContentPane()).getGraphics());

     }
 }

 /**
  * Collects all the state that should survive a restart. storeToolbarDockBits runs first so that
  * the pcs bits saved below match the current dock positions.
  */
 void saveParameters()
 {
  // Dock positions are turned into bits 350-352 and 360-362 before pcs.toString() is taken.
  gen.storeToolbarDockBits();

  //save appropriate properties of all affected MMap objects
  List maps = MMap.getInstances();
  // Each map's layer tree is saved under a key built from the model id and bank union string,
  // which is the key createMMap reads. The map's resources are then cleared.
  for(int i = 0; i < maps.size(); i++)
  {
   MMap map = (MMap)maps.get(i);
   UserInfo.saveUserProperty("gr_layers&m=" + map.getModelId() + "&b=" + map.getBankUnionString(),
                                map.saveTree());
   //Free resources of models and banks of this map
   map.clearResources();
  }
  //clear the list
  maps.clear();

  // save settings of properties in pcs
  String newBits = pcs.toString();
  // Restored by runApplication through PCS.addBitsFromString.
  UserInfo.saveUserProperty("gr_guiBits", newBits);
  //graph bounds

  StringBuilder b = new StringBuilder();

  // Written as "x y w h" separated by spaces, the form that visualizeIt splits with
  // StringTokenizer.
  b.append(frame.getX()); // x
  b.append(' ');
  b.append(frame.getY()); // y
  b.append(' ');
  b.append(frame.getWidth()); // w
  b.append(' ');
  b.append(frame.getHeight()); // h

  UserInfo.saveUserProperty("gr_guiGraphPosition", b.toString());

  // bookmarks
  try {
      // Nothing is written when there are no bookmarks. Otherwise the count and one property per
      // entry, named gr_guiBookmark plus the key, are written.
      int count = it().bookmarks.size();
      if (count > 0) {
          UserInfo.saveUserProperty("gr_guiBookmarkCount", String.valueOf(count));
          Iterator it = it().bookmarks.entrySet().iterator();
          while (it.hasNext()) {
              Map.Entry<Integer, Bookmark> entry = (Map.Entry<Integer, Bookmark>) it.next();
              // buryBookmark must produce the text that runApplication decodes with
              // hexStringToBytes and UTF-8.
              UserInfo.saveUserProperty("gr_guiBookmark" + String.valueOf(entry.getKey()), entry.getValue().buryBookmark());
          }
      }
  } catch (Exception ex) {
      me.errorMe(ex, "74a5e446875807c6", null);
  }

  //save optionsValue  
  UserInfo.saveUserProperty("gr_guiGlobalSearch", String.valueOf(optionsValue.getGlobalSearch()));
  UserInfo.saveUserProperty("gr_guiDrawLineLenght", String.valueOf(optionsValue.getDrawLineLenght()));
  UserInfo.saveUserProperty("gr_guiStickPoints", String.valueOf(optionsValue.getStickPoints()));
  UserInfo.saveUserProperty("gr_guiFactDscrId", String.valueOf(optionsValue.getFactDscrId()));
  UserInfo.saveUserProperty("gr_guiFactDscrAttrId", String.valueOf(optionsValue.getFactDscrAttrId()));
  UserInfo.saveUserProperty("gr_guiIsEditByDoubleClick", String.valueOf(optionsValue.getIsEditByDoubleClick()));
  UserInfo.saveUserProperty("gr_dinamicMeasure", String.valueOf(optionsValue.getIsDinamicMeasure()));
  UserInfo.saveUserProperty("gr_guiIsAntialiasingOn", String.valueOf(optionsValue.getIsAntiAliasingOn()));
  UserInfo.saveUserProperty("gr_guiIsDivisions", String.valueOf(optionsValue.getIsDivisions()));
  UserInfo.saveUserProperty("gr_guiIsHideEditToolbar", String.valueOf(optionsValue.getIsHideEditToolbar()));
  UserInfo.saveUserProperty("gr_guiIsHideLegendPanel", String.valueOf(optionsValue.getIsHideLegendPanel()));

  // Serialises the editing settings as XML through a SAX TransformerHandler into a string. The
  // encoding output property is set to UTF-16.
  if (editingSettingsObj.getSettings(false) != null)
  {
      StringWriter imputSource = new StringWriter();
      SAXTransformerFactory transf=(SAXTransformerFactory)SAXTransformerFactory.newInstance();
      try {
          TransformerHandler handler = transf.newTransformerHandler();
          handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-16");
          handler.setResult(new StreamResult(imputSource));
          handler.startDocument();
          (new RGPWriter(null)).writeObjectAttributes(handler,
                                                editingSettingsObj.getSettings(false),
                                                null);
          handler.endDocument();
      } catch (SAXException ex) {
          me.errorMe(ex, "7b893e27941ce641", null);
      } catch (TransformerConfigurationException ex) {
       me.errorMe(ex, "5ed1636dd496239a", null);
      }
      // Saved after the try blocks, so if an error was reported, whatever the writer holds at that
      // point is stored.
      UserInfo.saveUserProperty("gr_guiEditingObjSettings", imputSource.toString());

  }
 }


 /**
  * Главный метод, показывающий окно графики для заданных модели, банка и слоя.
  *
  * @param modelIdIn int - ID модели
  * @param bankIdIn Object - ID банка
  * @param layerIdIn int - ID слоя
  * @param inNewWindowIn boolean
  */

 public void view(final int modelIdIn, final Object bankIdIn, final int layerIdIn, final boolean inNewWindowIn)
 {
     // Each call runs on a new thread, so the caller returns at once. The steps are
     // runApplication, viewImpl and finishIniterRun. Any exception shows an error and then tries
     // close(true); a failure of close is only printed.
     new Thread()
     {
         public void run()
         {
             try
             {
                 runApplication();
                 viewImpl(modelIdIn, bankIdIn, layerIdIn, inNewWindowIn);
                 finishIniterRun();
             }
             catch (Exception e)
             {
                 showError(e, "Ошибка запуска приложения. Приложение будет закрыто.");
                 try
                 {
                     close(true);
                 }
                 catch (InteractionException e1)
                 {
                     e1.printStackTrace();
                 }
             }
         }
     }.start();

 }
 
 /**
  * Reuses an existing map with the same model id and an equal bank id. If its active layer is not
  * layerId, the layer is switched and the saved view is restored. Unless a new window was asked
  * for, the internal frame that shows this map is brought to the front, and the method returns
  * early without calling addWindowToDP or showInitialDialogs.
  */
 private void viewImpl(int modelId, Object bankId, int layerId, boolean inNewWindow) throws Exception
 {
  //allocate associated map
  initer.processListener.setCurrentProgress(0, 20);
  initer.processListener.setMessage(0, "Инициализация карты...");

  MMap newMap = null;
  List maps = MMap.getInstances();
  // MMap.getInstances is scanned in order, and the first map with a matching model and bank wins.
  if (maps != null && maps.size() > 0)
  {
   for (int i = 0; i < maps.size(); i++)
   {
    MMap toScan = (MMap) maps.get(i);
    // The bank id is compared with equals here, unlike the == comparison in getWCIFrameInSameBank.
    if ((toScan.getModelId() == modelId) &&
        (toScan.getBankId().equals(bankId)) )
    {
     newMap = toScan;
     // Only a change of active layer triggers loadPreviousCenterScale here; a map whose layer
     // already matches keeps its current view.
     if (newMap.getActiveLayer().getId() != layerId)
     {
      //set active layer in the map explicitly
      newMap.setActiveLayer(layerId);
      //set current map to layerManager
      getLayerManager().setMap(newMap);
      loadPreviousCenterScale(newMap);
     }
     
    // Searches every internal frame for the one whose panel shows this exact map instance.
    if (!inNewWindow)
    {
    //find the required window and bring it to front
    JInternalFrame[] frames = gen.desktopPane.getAllFrames();
    for (int j = 0; j < frames.length; j++)
    {
     WCInternalFrame iFrame = (WCInternalFrame)frames[j];

     // Matching is by identity, so only a window that shows this very MMap object counts.
     if (iFrame.getGraphicPanel().getMMap() == newMap)
     {
      if (iFrame.isIcon())
      {
       iFrame.setIcon(false);
      }

      // setSelected is skipped when the frame is already selected.
      if (gen.desktopPane.getSelectedFrame() != iFrame)
        iFrame.setSelected(true);
       iFrame.getGraphicPanel().requestFocus();
       gen.activeWindow = iFrame;

       frame.setVisible(true);

        iFrame.getGraphicPanel().draw(0);

      return;
     }
    }
    } //find the window;
    // Only the first matching map is considered. If no frame shows it, control falls through to
    // build a window for that existing map.
    break;
   }
  }
 }

 // No reusable map was found, so one is built with graphId -1 and the saved centre and scale are
 // restored.
 if (newMap == null)
 {
//create MMap of the specified model and bank
  newMap = createMMap(null, bankId, modelId, layerId, -1);
  loadPreviousCenterScale(newMap);
 }
  else
  {
   // A reused map gets the property change support attached again.
   newMap.setPcs(pcs.getPropertyChangeSupport());
  }

 //create a window for this map
 addWindowToDP(newMap, inNewWindow, newMap.getActiveLayer().getId(), null);

 //set the map in the layerManager
 getLayerManager().setMap(newMap);

 // The frame is made visible again, because it may have been hidden by close(false).
 frame.setVisible(true);

 showInitialDialogs(newMap);
}

 /**
  * Same threading and error handling as view, with viewGOImpl as the middle step.
  */
 public void viewGO(final int modelIdIn, final Object bankIdIn, final int layerIdIn, final int graphIdIn, final boolean inNewWindow)
 {
     new Thread()
     {
         public void run()
         {
             try
             {
                 runApplication();
                 viewGOImpl(modelIdIn, bankIdIn, layerIdIn, graphIdIn, inNewWindow);
                 finishIniterRun();
             }
             catch (Exception e)
             {
                 showError(e, "Ошибка запуска приложения. Приложение будет закрыто.");
                 try
                 {
                     close(true);
                 }
                 catch (InteractionException e1)
                 {
                     e1.printStackTrace();
                 }
             }
         }
     }.start();

 }

 /**
  * Always goes through createMMap with the graph id. When the uzr system property is "Pro", the
  * map is switched to its default coordinate system. A window is built with a one-element id list,
  * and a deleted object is offered for restore.
  */
 public void viewGOImpl(int modelId, Object bankId, int layerId, int graphId, boolean inNewWindow) throws Exception
 {
  //build associated map
  initer.processListener.setCurrentProgress(0, 20);
  initer.processListener.setMessage(0, "Инициализация карты...");

  MMap newMap = createMMap(null, bankId, modelId, layerId, graphId);
  // The property is read on every call, so it can be changed while the application runs.
  if ("Pro".equals(System.getProperty("uzr")))
  {
      switchToDefaultCRS(newMap);
  }

  // The ids must be Integers, because validateArguments and createMMap cast each element to
  // Integer.
  List<Object >l = new ArrayList<Object>(1);
  l.add(new Integer(graphId));

  //build corresponding window
  addWindowToDP(newMap, inNewWindow, layerId, l);

  initer.processListener.setCurrentProgress(0, 99);
  initer.processListener.setMessage(0, "Завершение инициализации...");

  //set map to layer manager
  getLayerManager().setMap(newMap);
  
  // Runs after the window and layer manager are set up, so a restored object can be made active
  // and drawn on the current panel.
  reserectGraphicObject(newMap.getLayer(layerId).getGraphicObject(graphId));

  frame.setVisible(true);

  showInitialDialogs(newMap);
 }

 /**
  * The declared InteractionException is never thrown from here; the body only starts a thread, and
  * errors are handled inside it.
  */
 public void viewSeveralGO(final int modelId, final Object bankId, final int layerId, final List<Object> graphIds, final boolean inNewWindow)
         throws InteractionException
 {
     new Thread()
     {
         public void run()
         {
             try
             {
                 runApplication();
                 viewSeveralGOImpl(modelId, bankId, layerId, graphIds, inNewWindow);
                 finishIniterRun();
             }
             catch (Exception e)
             {
                 showError(e, "Ошибка запуска приложения. Приложение будет закрыто.");
                 try
                 {
                     close(true);
                 }
                 catch (InteractionException e1)
                 {
                     e1.printStackTrace();
                 }
             }
         }
     }.start();
 }

 /**
  * A single id is passed to viewGOImpl, which also offers to restore a deleted object. Several ids
  * build one map with the existing, non-deleted objects selected, and deleted ones only cause a
  * warning. An empty list fails at get(0), and the calling thread then shows the error and closes
  * the application.
  */
 private void viewSeveralGOImpl(int modelId, Object bankId, int layerId, List<Object> graphIds, boolean inNewWindow)
         throws Exception
 {
  //build associated map

     if (graphIds.size() == 1)
     {
         // This branch skips showInitialDialogs here, because viewGOImpl calls it itself.
         viewGOImpl(modelId, bankId, layerId, ((Integer)graphIds.get(0)).intValue(), inNewWindow);
     }
     else
     {
         initer.processListener.setCurrentProgress(0, 20);
         initer.processListener.setMessage(0, "Инициализация карты...");

         // The first id is passed as the graph id, and all ids as the selection list.
         MMap newMap = createMMap(graphIds, bankId, modelId, layerId, ((Integer)graphIds.get(0)).intValue());
         //create a window for this map
         addWindowToDP(newMap, inNewWindow, layerId, graphIds);

         // Requested ids that have no object in the map are left out, so the warning below only
         // looks at objects that exist.
         List<GraphicObject> l = new ArrayList<GraphicObject>();
         for (int i = 0; i < graphIds.size(); i++)
         {
             GraphicObject o = newMap.getGraphicObject(layerId, ((Integer)graphIds.get(i)).intValue());
             if (o != null)
             {
                 l.add(o);
             }
         }

         // At most one warning is shown, however many of the objects are deleted.
         showNoReserectMessage(l);

         //set the map in the layerManager
         getLayerManager().setMap(newMap);

         showInitialDialogs(newMap);
     }
         // Both branches end by showing the frame and focusing the active panel, which assumes an
         // active window exists.
         frame.setVisible(true);
         Graph.it().getCPane().requestFocus();
 }


/**
 * Completes the initialization progress, adds the toolbars and notifies the listeners.
 * @throws Exception
 */

 private void finishIniterRun() throws Exception
 {
     // Marks the end of the progress, hides the progress dialog, and sets the flag that turns
     // later runApplication calls into no-ops.
     initer.processListener.setCurrentProgress(0, 100);
     initer.processListener.setMessage(0, "Инициализация закончена");
  initer.hide();

  // From now on, windows get the edit toolbar when they are built instead of here.
  wasAlreadyShownInitDia = true;

  // The general toolbar is docked on the side that the stored pcs bits select.
  addGenToolBar();

  if (!Graph.it().optionsValue.getIsHideEditToolbar() &&
      (getCPane() != null))
      GraphicPanel.addEditToolBar(getCPane());
  // Runs later on the event thread. It makes the first internal frame in desktop order visible,
  // since inner_addWindowToDP adds new frames hidden, and focuses the active panel. At least one
  // internal frame must exist by then.
  SwingUtilities.invokeLater(new Runnable() {
           public void run()  {
          gen.desktopPane.getAllFrames()[0].setVisible(true);
          Graph.it().getCPane().requestFocus();
           }
       });
  // Listeners are told on the current thread, which for the view methods is their worker thread.
  for (GraphicInterfaceListener listener : graphListener.changeListeners)
      listener.graphicWindowInited();
  }

 /**
  * The key combines the model id, the bank union string and the current coordinate system id. The
  * value is "x y realScale crsId", with the scale turned into a real scale at the centre.
  * loadPreviousCenterScale reads the same key back.
  */
 static void saveCenterScale(MMap map)
 {
  double toScale = ProjectionTransform.imageScaleToReal(map.getCurrentCRS(),
          map.getScale(), map.getCenter());

  UserInfo.saveUserProperty("gr_centerScale&m=" + map.getModelId()
                + "&b=" + map.getBankUnionString()
                + "&c=" + map.getCurrentCRS().getId(),
                map.getCenter().getX() + " " + map.getCenter().getY() + ' ' + toScale
                + ' ' + map.getCurrentCRS().getId());
 }

 /**
  * Acts only on maps that are not yet initialised. Each token of the saved value goes into props1,
  * props2 and so on by reflection. The centre is built from props1 and props2, converted from the
  * props4 coordinate system if that differs from the map's, and props3 is turned back into an
  * image scale at that centre. Example: "1000.5 2000.25 5000 <crs>" gives centre (1000.5, 2000.25)
  * and real scale 5000.
  */
 private void loadPreviousCenterScale(MMap map)
 {
  if (!map.isInit())
  {
   String toDecode = UserInfo.loadProperty("gr_centerScale&m=" + map.getModelId()
                         + "&b=" + map.getBankUnionString()
                         + "&c=" + map.getCurrentCRS().getId(), null
                         );
   if (toDecode != null)
   {
    StringTokenizer st = new StringTokenizer(toDecode);
    int i = 0;

    while (st.hasMoreTokens())
    {
     try
     {
      // The pre-increment makes the first token go to props1. A fifth token looks for props5,
      // which does not exist; the NoSuchFieldException is printed and that token is skipped.
      this.getClass().getDeclaredField("props" + ++i).set(this, st.nextToken());
     }
     catch (IllegalAccessException e)
     {
      e.printStackTrace();
     }
     catch (NoSuchFieldException e)
     {
      e.printStackTrace();
     }
    }
   }
   // Fields left unfilled by a shorter value keep whatever an earlier call stored in them.
   if (toDecode != null)
   {
    Coordinate coordinate = CoordinateFactory.newAdvancedCoordinate(
                                Double.parseDouble(props1),
                                Double.parseDouble(props2));
       SC_CrsId inMap = new SC_CrsId(props4);
       if(!inMap.equals(map.getCurrentCRS().getId()))
     coordinate = map.convertCoordinateCRS(coordinate, inMap);
    map.setCenter(coordinate);
    // The stored real scale is turned back into the map's image scale at the restored centre.
    map.setScale(ProjectionTransform.realScaleToImage(map.getCurrentCRS(),
        Double.parseDouble(props3), coordinate));
   }
  }
 }


 /**
  * Acts only on a non-null object that is marked deleted. If the user answers yes, the object is
  * undeleted, made active on the current panel and redrawn, and a change event is fired. Returns
  * the dialog answer, or CANCEL_OPTION when no question was asked.
  */
 private int reserectGraphicObject(GraphicObject o)
 {
   int n = JOptionPane.CANCEL_OPTION;

  // A null object, or one that is not deleted, leaves n at CANCEL_OPTION.
  if ((o != null) && o.isDeleted())
 {
   String q = "Объект " + o.getGraphId() + " был удален и находится в буфере редактора. Восстановить?";
    n = JOptionPane.showConfirmDialog(
                             me.frame,
                             q,
                             "Внимание!",
                             JOptionPane.YES_NO_OPTION,
                             JOptionPane.WARNING_MESSAGE,
                             null);

   // Only the yes answer changes anything; no, or closing the dialog, leaves the object deleted.
   if (n == JOptionPane.YES_OPTION)
   {
     // mark the object as existing
     gen.undoFuncs.undeleteObject(o);
     if (getCPane() != null)
     {
      getCPane().getMMap().setActiveObject(o);
      getCPane().draw(0);
     }
     // The event carries the object's map, reached as its parent's parent, along with the object
     // itself.
     pcs.firePropertyChange("6bb3ca2422bd1bf4", o.getParent().getParent(), o);
   }
 }
  return n;
 }


 /**
  * Stops at the first deleted object and shows one warning. Null entries are skipped.
  */
 private void showNoReserectMessage(List<GraphicObject> list)
 {
  boolean found = false;
  int i = 0;

  for (; i < list.size(); i++)
  {
  GraphicObject o = list.get(i);
  if ((o != null) && o.isDeleted())
  {
   found = true;
   break;
     }
   }

  // The message is shown only when at least one deleted object was found.
  if (found)
   JOptionPane.showMessageDialog(
     me.frame,
     "Часть объектов запрашиваемой выборки были\nудалены и находятся в буфере редактора. Они\nпоказаны не будут.",

     "Внимание!",
     JOptionPane.WARNING_MESSAGE);
 }

 /**
  * New windows start at 0,0 with gen's default size of 680x510. The flags 1|2|4|8 = 15 turn on all
  * four frame options. The title is the bank name and the map joined by " | ".
  */
 private WCInternalFrame createWCInternalFrame(MMap map, GraphicPanel pan)
 {
     WCInternalFrame wciFrame = new WCInternalFrame(map.getBankName() + " | " + map.toString(),
                       0, 0,
                       gen.widthMain, gen.heightMain,
                       Gen.CLOSABLE | Gen.ICONIFIABLE | Gen.MAXIMIZABLE | Gen.RESIZABLE,
                       "/pictures/GraphicTitle.gif",
                      pan);
 
  // Every internal frame gets the same window menu builder as its listener.
  wciFrame.addInternalFrameListener(menuBuilder);

  // doDefaultCloseAction in close() therefore does not close the frame by itself; close() checks
  // isClosed afterwards.
  wciFrame.setDefaultCloseOperation(WCInternalFrame.DO_NOTHING_ON_CLOSE);

  return wciFrame;
 }

 /**
  * Collects frames whose map has the same bank id, or lists it among its external bank ids. One
  * match is returned directly, several are offered in a modal list dialog with the first entry
  * preselected, and no match gives null.
  */
 private WCInternalFrame getWCIFrameInSameBank(MMap map)
 {
     List<WCInternalFrame> sameBanks = new ArrayList<WCInternalFrame>();
     Vector<String> titles = new Vector<String>();

     JInternalFrame[] tmpFrames = gen.desktopPane.getAllFrames();

     if(tmpFrames.length > 0)
     {
     for(int i = 0; i < tmpFrames.length; i++)
     {
         final WCInternalFrame frame = (WCInternalFrame) tmpFrames[i];
            final MMap frameMap = frame.getGraphicPanel().getMMap();
            final List externalBankIds = frameMap.getExternalBankIds();
            // The bank ids are compared with ==, that is by reference; the external bank list is
            // searched with contains.
            if ((frameMap.getBankId() == map.getBankId()) || ((externalBankIds != null) && (externalBankIds.contains(map.getBankId())))) {
                sameBanks.add(frame);
                titles.add(frame.getTitle());
            }
        }
    }

    if (sameBanks.size() > 0) {
        if (sameBanks.size() == 1) {
            return sameBanks.get(0);
        }
        else
        {
            // The selection is read after work() returns, so whatever is selected in the list at
            // that point picks the frame.
            EscapeDialogExt dialog = new EscapeDialogExt(this.frame, true, 1);
            dialog.setTitle("Выбор окна");
            dialog.setSize(240, 320);
            dialog.setLocationRelativeTo(this.frame);
            JList l = new JList(titles);
            l.setSelectedIndex(0);
            dialog.add(new JScrollPane(l), BorderLayout.CENTER);
            dialog.add(new JLabel("<html>Укажите окно в котором следует открыть текущий объект.</html>"), BorderLayout.NORTH);
            dialog.work();
            return sameBanks.get(l.getSelectedIndex());
        }
    }

    return null;
 }

 /**
  * If the current system does not print as "Default CRS", every system whose id is marked default
  * is set in turn. The loop does not stop at the first match, so the last default one wins.
  */
 private void switchToDefaultCRS(MMap map)
 {
     if (!map.getCurrentCRS().toString().equals("Default CRS"))
     {
         // A map with no default system in its list keeps its current one.
         for (SC_CRS c : map.getCRSList())
         {
             if (c.getId().isDefault())
             {
                 map.setCurrentCRS((SC_SingleCRS)c);
         }
         }
     }
 }

 /**
  * The main frame is brought out of the iconified state before the window is added. For uzr =
  * "Pro" a beep follows.
  */
 private void addWindowToDP(MMap map, boolean inNewWindow, int layerId, List<Object> GOsToShow) throws Exception
 {
  raiseUpGraph();
  inner_addWindowToDP(map, inNewWindow, layerId, GOsToShow);
  // The check runs after the window is in place, so the beep marks a finished add.
  if ("Pro".equals(System.getProperty("uzr")))
  {
      Toolkit.getDefaultToolkit().beep();
  }
 }

 /**
  * Reuses a window of the same bank unless a new one was requested; the old map is announced in an
  * event and the panel is given the new map. Otherwise a new frame and GraphicPanel are built,
  * added hidden and sized. Either way the frame is then laid out, the map gets the panel's pixel
  * size, the view is chosen, and the frame becomes the active window.
  */
 private void inner_addWindowToDP(MMap map, boolean inNewWindow, int layerId, List<Object> GOsToShow) throws Exception
 {
  WCInternalFrame wciFrame = null;
  // Because of the short-circuit, getWCIFrameInSameBank, and so its selection dialog, runs only
  // when no new window was requested.
  if (!inNewWindow && (wciFrame = getWCIFrameInSameBank(map)) != null)
  {
   deiconifyFrame(wciFrame);
   pcs.firePropertyChange("5ee29288a0ac189e", wciFrame.getGraphicPanel().getMMap(), wciFrame.getGraphicPanel());
   wciFrame.getGraphicPanel().setMMap(map);
  }
  else
  {
      
  // A failure while building the frame is reported, and the method goes on with the value wciFrame
  // has at that point.
  try
  {
   wciFrame =
    createWCInternalFrame(map, new GraphicPanel(map));


   // Before setup has finished, the toolbar is added later by finishIniterRun, and then only to
   // the active panel.
   if (!optionsValue.getIsHideEditToolbar() &&
       wasAlreadyShownInitDia)
   {
    GraphicPanel.addEditToolBar((wciFrame).getGraphicPanel());
   }

   //add window to the desktop pane
   gen.desktopPane.add(wciFrame, JDesktopPane.DEFAULT_LAYER);
   // New frames stay hidden here; finishIniterRun shows the first frame on the event thread.
   wciFrame.setVisible(false);

      // The frame count includes this frame, so the first window sees 1 and is maximised, and any
      // later window cascades all of them.
      setProperSize(wciFrame);
   } catch (Exception ex)
   {
       me.errorMe(ex, "2f02ea72988a212", null);
  }
  }
  // The title is reset on every path, because a reused window now shows a different map.
  wciFrame.setTitle(map.getBankName() + " | " + map.toString());
  // The frame was maximized or cascaded while the desktop could still be unlaid, so it is laid out
  // at its shown size on the event thread before its panel's size is read.
  final WCInternalFrame shownFrame = wciFrame;
  Runnable layOut = new Runnable() {
      public void run() {
          frame.validate();
          if (shownFrame.isMaximum())
              shownFrame.setBounds(0, 0, gen.desktopPane.getWidth(), gen.desktopPane.getHeight());
          shownFrame.validate();
      }
  };
  // invokeAndWait blocks until the layout is done, so the panel size read next is up to date. On
  // the event thread it would throw an Error, so there the layout runs directly.
  if (SwingUtilities.isEventDispatchThread())
      layOut.run();
  else
      SwingUtilities.invokeAndWait(layOut);
  // The map takes the panel's pixel size before validateArguments fits the centre and scale to
  // objects.
  map.setWidth(wciFrame.getGraphicPanel().getWidth());
  map.setHeight(wciFrame.getGraphicPanel().getHeight());

  // assign objects and center to map

  validateArguments(wciFrame, layerId, GOsToShow);

  //display the actual scale

  displayStatusInfo(wciFrame);

  // Any open main popup is closed so that it does not stay over the new window.
  mainPopupMenu.setVisible(false);

  // The legend is opened by calling the action with a null event, then marked pressed so that its
  // button matches.
  if (!optionsValue.getIsHideLegendPanel())
  {
      getShowLegendAction().actionPerformed(null);
   getShowLegendAction().setPressed(true);
  }

  // bring window to front
  wciFrame.moveToFront();

  // A vetoed selection is ignored; the frame still becomes the active window below.
  try
  {
   wciFrame.setSelected(true);
  }
  catch (PropertyVetoException e)
  {
  }

  // getCPane reads activeWindow, so this must be set before drawing and before anything asks for
  // the current panel.
  gen.activeWindow = wciFrame;
  wciFrame.getGraphicPanel().draw(0);
  wciFrame.addListeners();
  wasAlreadyShownGraph = true;
  
  // Undo and redo start disabled for each window that is shown.
  getUndoPlainAction().setEnabled(false);
  getRedoPlainAction().setEnabled(false);

  wciFrame.getGraphicPanel().requestFocus();
 }

 /**
  * Shows each pending warning once and clears its flag, so the same warning is not repeated for
  * the next map.
  */
 private void showInitialDialogs(MMap map)
 {      
  if (isMetamodelChanged)
  {
      JOptionPane.showMessageDialog(getContentPane(),
                                  "Метамодель изменилась, сохраненные настройки слоев сброшены!",
                                  "Внимание!", JOptionPane.ERROR_MESSAGE);
      isMetamodelChanged = false;
  }
  
  // Entry 0 of getChangedCRS is named as the system the object cannot be shown in, and entry 1 as
  // the system it is shown in.
  if (isInOwnSystem)
  {
         JOptionPane.showMessageDialog(getContentPane(), "<html>Объект не может быть показан в системе координат <b>" +
                                 map.getChangedCRS().get(0) + "</b>," +
                                 "<br>" +
                                 "поэтому будет показан в своей системе координат - <b>" +
                                 map.getChangedCRS().get(1) + "</b></html>",
                              "Внимание!",
                              JOptionPane.ERROR_MESSAGE);
         isInOwnSystem = false;
  }
  
  frame.requestFocus();
 }

 /**
  * A vetoed de-iconify is ignored, and the frame stays minimized.
  */
 private void deiconifyFrame(WCInternalFrame wiFrame)
 {
  //deiconify internal frame if it is an icon
  if (wiFrame.isIcon())
  {
   try
   {
    wiFrame.setIcon(false);
   }
   catch (PropertyVetoException e)
   {
   }
  }
 }

 /**
  * With one frame on the desktop, it is maximised; with more, the window menu builder cascades
  * them all; with zero, nothing happens.
  */
 private void setProperSize(WCInternalFrame wciFrame)
 {

      //set proper size for the WCInternalFrame

      int frameNumbers = gen.desktopPane.getAllFrames().length;

      if (frameNumbers == 1)
      {
       try
       {
        wciFrame.setMaximum(true);
       }
       catch (PropertyVetoException e)
       {
       }
      }
      else if (frameNumbers > 1)
      {
          // The cascade covers every frame on the desktop, including the one just added.
          menuBuilder.arrangeCascade();
      }
     }

 /**
  * Fills the new window's status bar with three things: the real scale rounded by Math.rint, for
  * example 2499.6 shown as "1:2500"; the active object as "graphId, name, parent"; and the
  * selection position.
  */
 private void displayStatusInfo(WCInternalFrame wciFrame)
 {
      // The panel's image scale is turned into a real scale at its centre before rounding.
      wciFrame.statusComponents.getZoomMenu().setValue(String.valueOf((int)Math.rint(ProjectionTransform.imageScaleToReal(wciFrame.getGraphicPanel().getMMap().getCurrentCRS(),
              wciFrame.getGraphicPanel().getScale(), wciFrame.getGraphicPanel().getCenter()))));
      wciFrame.statusComponents.getLblZoom().setText("1:" + wciFrame.statusComponents.getZoomMenu().getValue());

      //display active object

      if (wciFrame.getGraphicPanel().getMMap().getActiveObject() != null)
      {
       wciFrame.statusComponents.getLblActiveObj().setText(wciFrame.getGraphicPanel().getMMap().getActiveObject().getGraphId() + ", " + it().getGen().gimmeActiveObjectName(wciFrame.getGraphicPanel().getMMap().getActiveObject()) + ", " + (wciFrame.getGraphicPanel().getMMap().getActiveObject()).getParent());
       wciFrame.statusComponents.getLblActiveObj().setToolTipText(wciFrame.statusComponents.getLblActiveObj().getText());

       wciFrame.statusComponents.getLblActiveObjStatusComponent().setVisible(true);
      }

      // getSelectedObjects(true) is walked in order to build the selection position text.
      List l = wciFrame.getGraphicPanel().getMMap().getSelectedObjects(true);
      if (l.size() == 0)
       wciFrame.statusComponents.getLblSelectedObjs().setText(" ");
      else
      {
       // i is the 1-based position of the active object in the selection, or 0 if it is not
       // selected. lrs counts layer changes while walking the list, and orderObj is lrs at the
       // active object.
       int i = 0, objs = l.size(), lrs = 0, orderObj = 0;
       int lastLayerId = 0;

       for(int j = 0; j < l.size(); j++)
       {
        GraphicObject obj = (GraphicObject)l.get(j);
        ClientLayerValue lr = (ClientLayerValue)obj.getParent();

        // Layers are counted on each change of id, so objects of one layer count once only when
        // they sit next to each other. Because lastLayerId starts at 0, a first layer with id 0 is
        // not counted.
        if(lr.getId() != lastLayerId)
        {
         lastLayerId = lr.getId();
         lrs++;
        }

        if (wciFrame.getGraphicPanel().getMMap().getActiveObject() == obj)
        {
         i = j+1;
         orderObj = lrs;
        }
       }

       // Example: selection A and B in layer 5, then C in layer 7, with C active, gives "3 из 3 /
       // 2 из 2".
       wciFrame.statusComponents.getLblSelectedObjs().setText(i + " из " + objs + " / " + orderObj + " из " + lrs);
      }
      wciFrame.statusComponents.getLblSelectedObjsStatusComponent().setVisible(true);

 }

 /**
  * Clears only the ICONIFIED bit and keeps the other state bits. For example, 7 (ICONIFIED plus
  * MAXIMIZED_BOTH) becomes 6, so the frame comes back maximised.
  */
 private void raiseUpGraph()
 {
  // restore the main frame if it is iconified
  int state = frame.getExtendedState();
  if ((state & JFrame.ICONIFIED) != 0)
  {
   frame.setExtendedState(state & ~JFrame.ICONIFIED);
  }
 }

 /**
  * Chooses the starting view in one of three ways. If the first requested object exists, centre
  * and scale are fitted to the object or objects and copied to the panel. If ids were given but
  * the first object is missing, a message is shown and the saved view is restored. If no ids were
  * given and layerId <= 0, the view goes to 0,0 at real scale 1000. In every other case the view
  * is left as it is.
  */
 private void validateArguments(WCInternalFrame wciFrame, int layerId, List<Object> GOsToShow)
 {
     MMap map = wciFrame.getGraphicPanel().getMMap();
  // Only the first id decides which branch runs; the other ids are not checked here.
  if (GOsToShow != null && map.getGraphicObject(layerId, ((Integer)GOsToShow.get(0)).intValue()) != null)
  {
     // Any changed-coordinate-system note on the map triggers the warning in showInitialDialogs.
     if (map.getChangedCRS() != null)
     {
      isInOwnSystem = true;
     }
     
      // With several ids, objects are looked up by id and passed on as found, including nulls for
      // ids without an object.
      if (GOsToShow.size() > 1)
      {
        List ol = new ArrayList(GOsToShow.size());
        // form a list of selected objects and calculate their center and scale
        for (int i = 0; i < GOsToShow.size(); i++)
        {
            GraphicObject ago = map.getGraphicObject(layerId, ((Integer)GOsToShow.get(i)).intValue());
            ol.add(ago);
        }
        map.calculateCenterForObjects(ol);
    }
     else
     {
      // With one id, the map fits the view to that object itself.
      map.calculateCenterForObject(layerId, ((Integer)GOsToShow.get(0)).intValue());
     }
      wciFrame.getGraphicPanel().setCenter(
       map.getCenter());
      wciFrame.getGraphicPanel().setScale(map.getScale());
  }
  else if (GOsToShow != null)
  {
  //notify user that there's no image of this object
   JOptionPane.showMessageDialog(getContentPane(), "Нет графического представления данного объекта",
    "Нет графического представления данного объекта",
    JOptionPane.ERROR_MESSAGE);
       // Falls back to the centre and scale last saved for this map, which loadPreviousCenterScale
       // restores only for a map that is not yet initialised.
       loadPreviousCenterScale(map);
  }
  else 
  {
      // A positive layerId with no objects leaves the view that createMMap or
      // loadPreviousCenterScale set up.
      if (layerId <= 0) {
          map.setCenter(CoordinateFactory.newAdvancedCoordinate(0.0, 0.0));
          map.setScale(ProjectionTransform.realScaleToImage(map.getCurrentCRS(), 1000.0, map.getCenter()));
      }
  }
 }

 public boolean isCPane(GraphicPanel graphicPanel)
 {
  return getCPane() == graphicPanel;
 }

 /**
  * Null when no window is active yet, and many callers use the result without a check.
  */
 public GraphicPanel getCPane()
 {
  return gen.activeWindow != null ? gen.activeWindow.getGraphicPanel() : null;
 }

 /**
  * Applet lifecycle hook; it only flushes the user properties and does not run saveParameters.
  */
 public void destroy()
{
     saveParams();
}

 /**
  * Reads the pcs bit found at GraphConsts.id[bit]; an index outside that array throws.
  */
 public boolean id(int bit)
 {
  return pcs.get(GraphConsts.id[bit]);
 }

  /**
   * Delegates entirely to UserInfo.saveUserProperties.
   */
  private void saveParams() {
      UserInfo.saveUserProperties();
  }

 public void addSelectGOListener(SelectGOListener sgl)
 {
  graphListener.addSelectGOListener(sgl);
 }

 public void addGraphicChangeListener(GraphicInterfaceListener gcl)
 {
  graphListener.addGraphicChangeListener(gcl);
 }

 /**
  * Does anything only while the applet is visible. The active object is fetched again from the map
  * by layer id and graph id, so the panel holds the map's current instance, and the panel is
  * redrawn even when no object is active.
  */
 public void refresh()
 {
  if (it().isVisible())
  {
   GraphicPanel graphicPanel = getCPane();
   if (graphicPanel != null)
   {
    GraphicObject o = graphicPanel.getMMap().getActiveObject();
    if (o != null)
    {
     // If the object is no longer in the map, the lookup gives whatever getGraphicObject returns
     // for a missing id, and that becomes the active object.
     graphicPanel.getMMap().setActiveObject(graphicPanel.getMMap().getGraphicObject(((ClientLayerValue)o.getParent()).getId(), o.getGraphId()));
    }
     graphicPanel.draw(0);
    }
  }
 }

 /**
  * Searches NewObjKeeper's cache of objects grouped by map. A match needs the same model id, an
  * equal bank id, the same layer id and the same graph id.
  */
 public boolean isObjectEditing(int modelId, Object bankId, int layerId, int graphId)
 {
  HashMap<MMap, List<GraphicObject>>  objectsInCache = NewObjKeeper.getObjectsInCacheByMMaps();
  for (MMap mm: objectsInCache.keySet())
  {
      if ((mm.getModelId() == modelId) && mm.getBankId().equals(bankId))
      {
          for (GraphicObject obj: objectsInCache.get(mm))
          {
              if ((((ClientLayerValue)obj.getParent()).getId() == layerId) && (obj.getGraphId() == graphId))
              {
                  return true;
              }
           }
      }
   }
   return false;
 }


 /**
  * Метод закрытия Graphics.
  *
  * @param disposeGraph если нужно замочить MMap'ы и проч., false если модальный диалог.
  * @return true чтобы обозначить окончание процесса очистки, false если необходимо ждать
  */
 
 public boolean close(boolean disposeGraph) throws InteractionException
 {
     // Runs the default close action on each internal frame in turn. If one stays open, false is
     // returned at once: the frames before it are closed, and the ones after it are left
     // untouched.
     JInternalFrame[] frames = gen.desktopPane.getAllFrames();
     for (int i = 0; i < frames.length; i++)
     {
         frames[i].doDefaultCloseAction();
         // The frames are set to do nothing on close, so only their registered listeners decide
         // whether a frame actually closes.
         if (!frames[i].isClosed())
         {
             return false;
         }
     }
     
     // With disposeGraph, the listeners are removed and the graph is shut down; without it, the
     // frame is only hidden, and view can show it again.
     if (disposeGraph)
     {
         graphListener.removeAllListeners();         
         graphCloser.closeGraph();
     }
     else
     {
         frame.setVisible(false);
     }
     // Reset on both paths, and only after every frame has closed.
     wasAlreadyShownActiveGP = false;
     return true;
}

 /**
  * Gets the map for this model and bank and attaches pcs. It captures whether the map was already
  * initialised before calling init, so the stored layer tree is loaded only for a map that is
  * initialised here for the first time.
  */
 private MMap createMMap(List<Object> graphIds, Object bankId, int modelId, int layerId, int graphId) throws Exception
 {
     MMap ret = MMap.getInstance(LayerSourceType.MetaModel, sessionInstance, cmf, cgsf, modelId, bankId, true);
     // When unsaved created objects are cached, the map is told about them.
     if (cacheObjsList != null && cacheObjsList.size() > 0)
     {
        ret.changeActiveBankForUnsavedObjects(cacheObjsList);
     }

     // By default we don't wanna see selecion point
     ((MapSettings) ret.getSettings(false)).setViewSelPoint(Boolean.FALSE);

    ret.setPcs(pcs.getPropertyChangeSupport());
    
    // Must be read before init, which initialises the map.
    boolean flag = ret.isInit();
    
    ret.init(layerId, graphId,  this.initer.processListener);
    
    // mean, object is deleted, but appears in undo buffer. Reserection should be made later
    
    if ((ret.getActiveObject() != null) && ret.getActiveObject().isDeleted()) {
        // A deleted active object is cleared here; viewGOImpl asks the user about restoring it
        // afterwards.
        ret.setActiveObject(null);
    }
    
    // Only ids whose objects exist and are not deleted end up selected.
    if (graphIds != null) {
        List select = new ArrayList(graphIds.size());
        for (int i = 0; i < graphIds.size(); i++) {
            GraphicObject o = ret.getGraphicObject(layerId, ((Integer)graphIds.get(i)).intValue());
            // Deleted objects are left out of the selection; viewSeveralGOImpl warns about them
            // instead.
            if ((o != null) && !o.isDeleted()) {
                select.add(o);
            }
        }
        ret.selectObjects(select);
    }

     // The layer tree key matches the one saveParameters writes.
     if (!flag)
     {
         String mapa = UserInfo.loadProperty("gr_layers&m=" + modelId + "&b=" + ret.getBankUnionString(), "");
         if (mapa == null)
             mapa = "";
         // An empty value means first use and is accepted. A stored tree that loadTree refuses
         // sets isMetamodelChanged, so the user is warned that the layer settings were reset.
         if ((mapa.length() == 0) || // first initialisation
              ret.loadTree(mapa)) // stored tree is loaded
         {
          ; // ok
         }
         else
          // metamodel is changed
         {
          //notify user that tree can't be loaded from a properties file of class
          isMetamodelChanged = true;
         }
     }
     return ret;
 }

 /**
  * Fits the whole map into the panel. The bound is cloned before expand(0.1), so the map's own
  * bound is not changed. The zoom menu and label are updated the same way displayStatusInfo does
  * it. A null bound leaves the view as it is.
  */
 public void zoomAll(GraphicPanel graphicPanel)
 {
     //restore the map to its centre

     int w = graphicPanel.getWidth();
     int h = graphicPanel.getHeight();
     BoundRect br = graphicPanel.getMMap().getBound();
     if(br != null)
     {
      // The map's bound object must not be changed in place, so the expansion works on the copy.
      br = br.clone();
      br.expand(0.1);
      graphicPanel.setCenter(br.getCenter());
      EditableMenu zoom = graphicPanel.getMyWCInternalFrame().statusComponents.getZoomMenu();
      // The scale comes from the expanded bound and the panel's width and height in pixels.
      graphicPanel.setScale(ProjectionTransform.getScale(graphicPanel.getMMap().getCurrentCRS(), br, w, h));
      zoom.setValue(
       String.valueOf((int)Math.rint(ProjectionTransform.imageScaleToReal(graphicPanel.getMMap().getCurrentCRS(),
              graphicPanel.getScale(), graphicPanel.getCenter()))));
      graphicPanel.getMyWCInternalFrame().statusComponents.getLblZoom().setText("1:" + graphicPanel.getMyWCInternalFrame().statusComponents.getZoomMenu().getValue());
     }
 }
 
 /**
  * Built on first use with frame as owner.
  */
 public LayerManager getLayerManager()
 {
     if (layerManager == null)
     {
         layerManager = new LayerManager(frame);
     }
     return layerManager;
 }
 
 /**
  * The name is a class path resource; a missing resource is reported through errorMe instead of
  * being thrown.
  */
 public void setFrameIcon (String name)
 {
     try {
         frame.setIconImage(new ImageIcon(getClass().getResource(name)).getImage());
     } catch (Exception ex)
        {
            me.errorMe(ex, "d9d333f83880ed0", null);
        }
 }
 
 /**
  * Wraps the frame's current icon image in a new ImageIcon on each call.
  */
 public Icon getFrameIcon () 
 {
     return new ImageIcon(frame.getIconImage());
 }
 
 /**
  * Uses the cached dialog if the soft reference still holds it; otherwise a new one is built and
  * cached.
  */
 public ExceptionDialog getExceptionDialog(){
    ExceptionDialog ed = null;
    if(exceptionDialog!=null){
      ed = exceptionDialog.get();
    }
    // Reached on the first call, and again after the JVM has cleared the reference.
    if(ed==null){
      ed = new ExceptionDialog(frame);
      exceptionDialog = new SoftReference<ExceptionDialog>(ed);
    }
    return ed;
}

/**
 * A non-null message selects the work overload that shows it; ref is passed on unchanged. The
 * frame is repainted after the dialog call.
 */
public void errorMe(Throwable ex, String ref, String message) {
  if (message != null) {
    getExceptionDialog().work(message, ex, ref);
    } else {
      getExceptionDialog().work(ex, ref);
    }
    frame.repaint();
}

/**
 * Предназначен для того чтобы сделать еще одну точку входа для обработки исключений.
 * @param ex
 */
 public void showError(@NotNull Throwable ex) {
  // Reports with no reference and no message.
  errorMe(ex, null, null);
}

/**
 * Предназначен для того чтобы сделать еще одну точку входа для обработки исключений.
 * @param ex
 * @param message
 */
 public void showError(@NotNull Throwable ex, @NotNull final String message) {
  errorMe(ex, null, message);
}

 public Dispatcher getDispatcher() {
     return dispatcher;
 }

 public WindowContext getWindowContext() {
     return windowContext;
 }

 public GraphicObject abrisObject = null;

 /**
  * The dialog and its listener are built once. The listener is attached when the dialog is shown
  * and removed when it is hidden, so the callbacks only act while it is visible. Every call
  * disables the main edit and create-new-object actions, even when the dialog already exists.
  */
 public AbrisDialog getAbris()
 {
     // Only the first call builds the dialog and its listener wiring; later calls reuse them.
     if (abris == null)
     {
             abris = new AbrisDialog(JOptionPane.getFrameForComponent(frame), sessionInstance, cmf, getCacheGraphicSourceFactory());
             final AbrisListener abrisListener = new AbrisListener() {
                 public void findObject(Object o, int m, int l) {
                 }

                 public GraphicObject createGraphicObject(GraphicObject object, SC_SingleCRS changedCRS){
                     if (object != null)
                     {
                         // The counter is decremented first, so the first object created here gets
                         // id -1.
                         object.setGraphId(--Graph.it().newObjIdx);
                         // The map is the one for the abris model and bank. The layer's parent is
                         // set to the map and the object's parent to the layer, so
                         // getParent().getParent() below yields that map.
                         MMap mm = MMap.getInstance(LayerSourceType.MetaModel, sessionInstance, cmf, cgsf,
                                 abris.getModelId(), abris.getBankId(),
                                 true);
                         ClientLayerValue lv = mm.getLayer(abris.getLayerId());
                         lv.setParent(mm);
                         object.setParent(lv);
                         // The object is initialised, then added to NewObjKeeper's cache and the
                         // map's cache, made active, and marked as edited.
                         NewObjKeeper.initializeObject(object, (MMap)object.getParent().getParent(), ((ClientLayerValue)object.getParent()).getId());

                         NewObjKeeper.addNewObjectToCache(object, (MMap)object.getParent().getParent(), ((ClientLayerValue)object.getParent()).getId());
   ((MMap)object.getParent().getParent()).addObjectToCache(object, ((ClientLayerValue)object.getParent()).getId(), true);
   ((MMap)object.getParent().getParent()).setActiveObject(object);
   object.setEdited(true);

         // Hiding the dialog triggers componentHidden, which removes this listener.
         abris.setVisible(false);

   // Both events carry the map and the new object.
   Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", object.getParent().getParent(), object);
   Graph.it().getPCS().firePropertyChange("6bb3ca2422bd1bf4", object.getParent().getParent(), object);

   Graph.it().getCPane().draw(0);
                     }
                     return object;
                 }

                 // Finds the stored object by graph id, swaps in the new contents, and saves it.
                 // The target system id is passed only when the two systems differ, and null
                 // otherwise. A failed save is shown, but the object is still made active and the
                 // panel redrawn.
                 public GraphicObject changeGraphicObject(GraphicObject object, SC_SingleCRS crsFrom, SC_SingleCRS crsTo)
                 {
                     MMap mm = MMap.getInstance(LayerSourceType.MetaModel, sessionInstance, cmf, cgsf,
                              abris.getModelId(), abris.getBankId(),
                              true);
                     ClientLayerValue lv = mm.getLayer(abris.getLayerId());
                     // The object must already exist in the abris layer; its contents are replaced
                     // in place.
                     GraphicObject updatingObject = lv.getGraphicObject(object.getGraphId());
                     updatingObject.swapTheGuts(object, null);
                     updatingObject.setParent(lv);
                     try {
                         // crsFrom.equals(crsTo) decides whether the save gets a target system id.
                         mm.saveObject(lv.getId(), updatingObject, !crsFrom.equals(crsTo)?crsTo.getId():null);
                     } catch (Exception ex) {
                         me.showError(ex);
                     }
                     mm.setActiveObject(lv.getGraphicObject(object.getGraphId()));
                     Graph.it().getCPane().draw(7);
                            // Returns the object that was passed in, not the updated stored one.
                            return object;
                 }
                 };
             // componentShown adds the listener and componentHidden removes it, so it is attached
             // at most while the dialog is visible.
             abris.addComponentListener(abrisComponentAdapter = new ComponentAdapter(){
                 @Override
                 public void componentHidden(ComponentEvent e)
                 {
                     abris.removeAbrisListener(abrisListener);
                 }

                 @Override
                 public void componentShown(ComponentEvent e) {
                         abris.addAbrisListener(abrisListener);
                     }
                                                                             }
             );
             }

    // Runs on every call, not only when the dialog is first built.
    getMainEditAction().setEnabled(false);
    getCreateNewObjectAction().setEnabled(false);
    return abris;
 }

 /**
  * The raster dialog is built once with frame as owner and reused for each image.
  */
 public void openRasterCompDialog (GraphicPanel gp, RenderedImage image, String imageName, 
         ArrayList<RasterPoint> pointsList, ArrayList<RasterPoint> referencePointsList)
 {
    // The dialog keeps its state between calls; only work() receives the new image and point
    // lists.
    if (rasterDialog == null)
    {
     rasterDialog = new RasterDialog(frame);
    }
     rasterDialog.work(gp, image, imageName, pointsList, referencePointsList);
    
 }

 /**
  * Returns true after warning the user while the raster compositor is visible; callers should then
  * stop the mode change.
  */
 public boolean showChangeModeWarning()
 {
    if ((rasterDialog != null) && rasterDialog.isVisible())
    {
     JOptionPane.showMessageDialog(frame,
                                   "Невозможно выполнить операцию. Сначала " +
                                   "завершите работу с компоновщиком растров",
                                   "Предупреждение",
                                   JOptionPane.WARNING_MESSAGE);
     return true;
    }
    return false;
 }
 /** Ряд методов для возвращения интегрированных Actions'ов в компоненты.
 **/
  public AbstractAction getChangeInsertStatusAction() {return gen.allActions.getСhangeInsertStatusAction();}
  /**
   * Like the preceding accessor, this and all the following ones read gen.allActions, so they only
   * work after runApplication has built it. The AllActions method called by the accessor just
   * above starts with a Cyrillic letter С, so searching for it with a Latin C finds nothing.
   */
  public AbstractAction getPlusMinusAction() {return gen.allActions.getPlusMinusAction();}
  public AbstractAction getEditingObjectSettingsAction() {return gen.allActions.getEditingObjectSettingsAction();}
  public AbstractAction getSetZoomAction() {return gen.allActions.getSetZoomAction();}
  public AbstractAction getAboutProgramAction() {return gen.allActions.getAboutProgramAction();}
  public AbstractAction getSemanticsOfSelObjsInActiveLayerAction() {return gen.allActions.getSemanticsOfSelObjsInActiveLayerAction();}
  public AbstractAction getSemanticsOfSelObjsInAllLayersAction() {return gen.allActions.getSemanticsOfSelObjsInAllLayersAction();}
  public AbstractAction getSemanticsOfSelObjAction() {return gen.allActions.getSemanticsOfSelObjAction();}
  public AbstractAction getDoPrintObjectAction() {return gen.allActions.getDoPrintObjectAction();}
  public AbstractAction getChangeObjectNameAction() {return gen.allActions.getChangeObjectNameAction();}
  public AbstractAction getFinishUpCancelAction() {return gen.allActions.getFinishUpCancelAction();}
  public AbstractAction getFinishUpCompleteAction() {return gen.allActions.getFinishUpCompleteAction();}
  public AbstractAction getFinishBranchCopyAction() {return gen.allActions.getFinishBranchCopyAction();}
  public AbstractAction getInvertBranchDirectionAction() {return gen.allActions.getInvertBranchDirectionAction();}
  public AbstractAction getCreateRectangleAction() {return gen.allActions.getCreateRectangleAction();}
  public AbstractAction getRefreshPlainAction() {return gen.allActions.getRefreshPlainAction();}
  public AbstractAction getZoomInSpecificObjectAction() {return gen.allActions.getZoomInSpecificObjectAction();}
  public AbstractAction getZoomInSelectedObjectsAction() {return gen.allActions.getZoomInSelectedObjectsAction();}
  public AbstractAction getScrollUpAction() {return gen.allActions.getScrollUpAction();}
  public AbstractAction getCopyPlainAction() {return gen.allActions.getCopyPlainAction();}
  public AbstractAction getProcedureAction() {return gen.allActions.getProcedureAction();}
  public AbstractAction getPrintSettingsAction() {return gen.allActions.getPrintSettingsAction();}
  public AbstractAction getZoomAllAction() {return gen.allActions.getZoomAllAction();}
  public PressedAction getZoomInPlainAction() {return gen.allActions.getZoomInPlainAction();}
  public AbstractAction getZoomInKeyboardAction() {return gen.allActions.getZoomInKeyboardAction();}
  public AbstractAction getZoomOutKeyboardAction() {return gen.allActions.getZoomOutKeyboardAction();}
  public PressedAction getZoomOutPlainAction() {return gen.allActions.getZoomOutPlainAction();}
  public AbstractAction getFinishEditingObjectAction() {return gen.allActions.getFinishEditingObjectAction();}
  public PressedAction getCreateGPPointsAction() {return gen.allActions.getCreateGPPointsAction();}
  public PressedAction getCreateGPLineStringAction() {return gen.allActions.getCreateGPLineStringAction();}
  public PressedAction getCreateGPTextAction() {return gen.allActions.getCreateGPTextAction();}
  public AbstractAction getCancelEditingObjectAction() {return gen.allActions.getCancelEditingObjectAction();}
  public PressedAction getCreateGPPolygonAction() {return gen.allActions.getCreateGPPolygonAction();}
  public PressedAction getCreateGPImageAction() {return gen.allActions.getCreateGPImageAction();}
  public AbstractAction getCompleteContourAction() {return gen.allActions.getCompleteContourAction();}
  public AbstractAction getEndWorkAction() {return gen.allActions.getEndWorkAction();}
  public AbstractAction getMakeObjectsSnapshotAction() {return gen.allActions.getMakeObjectsSnapshotAction();}
  public AbstractAction getShowReportsAction() {return gen.allActions.getShowReportsAction();}
  public AbstractAction getDeletePlainAction() {return gen.allActions.getDeletePlainAction();}
  public AbstractAction getUndoPlainAction() {return gen.allActions.getUndoPlainAction();}
  public AbstractAction getRedoPlainAction() {return gen.allActions.getRedoPlainAction();}
  public AbstractAction getPrintSelectedAreaAction() {return gen.allActions.getPrintSelectedAreaAction();}
  public AbstractAction getPrintParametersAction() {return gen.allActions.getPrintParametersAction();}
  public AbstractAction getChoosePrintAreaAction() {return gen.allActions.getChoosePrintAreaAction();}
  public AbstractAction getParametersAction() {return gen.allActions.getParametersAction();}
  public AbstractAction getBackgroundColorAction() {return gen.allActions.getBackgroundColorAction();}
  public AbstractAction getOpenCloneWindowAction() {return gen.allActions.getOpenCloneWindowAction();}
  public AbstractAction getSaveAllPlainAction() {return gen.allActions.getSaveAllPlainAction();}
  public AbstractAction getSavePlainAction() {return gen.allActions.getSavePlainAction();}
  public AbstractAction getShowPaintSettingsViewerAction() {return gen.allActions.getShowPaintSettingsViewerAction();}
  public AbstractAction getShowGeneralOptionsDialogAction() {return gen.allActions.getShowGeneralOptionsDialogAction();}
  public AbstractAction getChooseLaFAction() {return gen.allActions.getChooseLaFAction();}
  public AbstractAction getSpecialTestAction() {return gen.allActions.getSpecialTestAction();}
  public PressedAction getShowCreatingPanelAction() {return gen.allActions.getShowCreatingPanelAction();}
  public PressedAction getShowHistoryPanelAction() {return gen.allActions.getShowHistoryPanelAction();}
  public AbstractAction getOverlayCompilationAction() {return gen.allActions.getOverlayCompilationAction();}
  public AbstractAction getShowGridAction() {return gen.allActions.getShowGridAction();}
  public AbstractAction getTransformCoordinatesAction() {return gen.allActions.getTransformCoordinatesAction();}
  public AbstractAction getShowNextObjectAction() {return gen.allActions.getShowNextObjectAction();}
  public AbstractAction getShowPreviousObjectAction() {return gen.allActions.getShowPreviousObjectAction();}
  public PressedAction getShowDetailedSpecialInfoAction() {return gen.allActions.getShowDetailedSpecialInfoAction();}
  public PressedAction getShowInfoPanelAction() {return gen.allActions.getShowInfoPanelAction();}
  public PressedAction getShowObjectsPanelAction() {return gen.allActions.getShowObjectsPanelAction();}
  public PressedAction getShowDebugPanelAction() {return gen.allActions.getShowDebugPanelAction();}
  public PressedAction getCutObjectAction() {return gen.allActions.getCutObjectAction();}
  public PressedAction getSplitObjectAction() {return gen.allActions.getSplitObjectAction();}
  public PressedAction getCreateNewObjectAction() {return gen.allActions.getCreateNewObjectAction();}
  public PressedAction getMainEditAction() {return gen.allActions.getMainEditAction();}
  public AbstractAction getDeselectPlainAction() {return gen.allActions.getDeselectPlainAction();}
  public AbstractAction getMinimizeWindowAction() {return gen.allActions.getMinimizeWindowAction();}
  public AbstractAction getNewWindowAction() {return gen.allActions.getNewWindowAction();}
  public AbstractAction getRestoreWindowAction() {return gen.allActions.getRestoreWindowAction();}
  public AbstractAction getCascadeWindowsAction() {return gen.allActions.getCascadeWindowsAction();}
  public AbstractAction getSetLeftRightWindowsAction() {return gen.allActions.getSetLeftRightWindowsAction();}
  public AbstractAction getSetTopBottomWindowsAction() {return gen.allActions.getSetTopBottomWindowsAction();}
  public AbstractAction getResetBufferAction() {return gen.allActions.getResetBufferAction();}
  public AbstractAction getDrawPodpisAction() {return gen.allActions.getDrawPodpisAction();}
  public AbstractAction getPropertiesAction() {return gen.allActions.getPropertiesAction();}
  public AbstractAction getShowAbrisAction() {return gen.allActions.getShowAbrisAction();}
  public AbstractAction getPasteAction() {return gen.allActions.getPasteAction();}
  public AbstractAction getServiceOperationsAction() {return gen.allActions.getServiceOperationsAction();}
  public AbstractAction getExitApplicationAction() {return gen.allActions.getExitApplicationAction();}
  public AbstractAction getCancelAllPurposeAction() {return gen.allActions.getCancelAllPurposeAction();}
  public AbstractAction getRefreshAllLayersAction() {return gen.allActions.getRefreshAllLayersAction();}
  public AbstractAction getRefreshSpecificLayerAction() {return gen.allActions.getRefreshSpecificLayerAction();}
  public AbstractAction getRefreshActiveLayerAction() {return gen.allActions.getRefreshActiveLayerAction();}
  public AbstractAction getCloseActiveWindowAction() {return gen.allActions.getCloseActiveWindowAction();}
  public AbstractAction getSelectAllAction() {return gen.allActions.getSelectAllAction();}
  public AbstractAction getHelpAction() {return gen.allActions.getHelpAction();}
  public AbstractAction getLayerNavigatorFrameAction() {return gen.allActions.getLayerNavigatorFrameAction();}
  public AbstractAction getAddLayerAction() {return gen.allActions.getAddLayerAction();}
  public PressedAction getSetStickToPointsAction() {return gen.allActions.getSetStickToPointsAction();}
  public PressedAction getDoubleClickEditAction() {return gen.allActions.getDoubleClickEditAction();}
  public PressedAction getDinamicMeasureAction() {return gen.allActions.getDinamicMeasureAction();}
  public PressedAction getSetRefreshByLayersAction() {return gen.allActions.getSetRefreshByLayersAction();}
  public PressedAction getAntiAliasingAction() {return gen.allActions.getAntiAliasingAction();}
  public AbstractAction getSwitchLegendTypeAction() {return gen.allActions.getSwitchLegendTypeAction();}
  public AbstractAction getSetBookmarkAction() {return gen.allActions.getSetBookmarkAction();}
  public AbstractAction getGetBookmarkAction() {return gen.allActions.getGetBookmarkAction();}
  public PressedAction getObjectsChoiceAction() {return gen.allActions.getObjectsChoiceAction();}
  public PressedAction getContoursChoiceAction() {return gen.allActions.getContoursChoiceAction();}
  public PressedAction getScalingChoiceAction() {return gen.allActions.getScalingChoiceAction();}
  public PressedAction getRotationChoiceAction() {return gen.allActions.getRotationChoiceAction();}
  public PressedAction getPointsChoiceAction() {return gen.allActions.getPointsChoiceAction();}
  public AbstractAction getShowPlacePointDialogAction() {return gen.allActions.getShowPlacePointDialogAction();}
  public AbstractAction getDeleteCoordinateAction() {return gen.allActions.getDeleteCoordinateAction();}
  public AbstractAction getCutCoordinateAction() {return gen.allActions.getCutCoordinateAction();}
  public AbstractAction getReplaceCoordinateAction() {return gen.allActions.getReplaceCoordinateAction();}
  public AbstractAction getJoinPointsAction() {return gen.allActions.getJoinPointsAction();}
  public AbstractAction getMakeCircleAction() {return gen.allActions.getMakeCircleAction();}
  public AbstractAction getCreateParallelogramAction() {return gen.allActions.getCreateParallelogramAction();}
  public AbstractAction getShowEditorBufferAction() {return gen.allActions.getShowEditorBufferAction();}
  public AbstractAction getDivideGPLineStringAction() {return gen.allActions.getDivideGPLineStringAction();}
  public AbstractAction getCoordSystemChoiceAction() {return gen.allActions.getCoordSystemChoiceAction();}
  public AbstractAction getActivateActiveObjsBankAction() {return gen.allActions.getActivateActiveObjsBankAction();}
  public AbstractAction getChooseActiveBankAction() {return gen.allActions.getChooseActiveBankAction();}
  public AbstractAction getPrintScreenAction() {return gen.allActions.getPrintScreenAction();}
  public PressedAction getSelectPlainAction() {return gen.allActions.getSelectPlainAction();}
  public PressedAction getSelectByAreaAction() {return gen.allActions.getSelectByAreaAction();}
  public PressedAction getSelectByCircleAction() {return gen.allActions.getSelectByCircleAction();}
  public PressedAction getSelectByDialogAction() {return gen.allActions.getSelectByDialogAction();}
  public PressedAction getJoinObjectsAction() {return gen.allActions.getJoinObjectsAction();}
  public PressedAction getCopyBranchAction() {return gen.allActions.getCopyBranchAction();}
  public PressedAction getNavigatePlainAction() {return gen.allActions.getNavigatePlainAction();}
  public PressedAction getShowLegendAction() {return gen.allActions.getShowLegendAction();}
  public PressedAction getPlainMeasureAction() {return gen.allActions.getPlainMeasureAction();}
  public PressedAction getSwitchToNavigationModeAction() {return gen.allActions.getSwitchToNavigationModeAction();}
  public PressedAction getSetGlobalSearchAction() {return gen.allActions.getSetGlobalSearchAction();}
  public PressedAction getShowScaleRulerAction() {return gen.allActions.getShowScaleRulerAction();}
  public PressedAction getOpenRasterAction() {return gen.allActions.getOpenRasterAction();}
 /*** inner classes ***/
 public class Gen
 {

  /**
   * The public tuning fields below are read and changed directly by other code while the
   * application runs.
   */
  public boolean isDebug = true;

  /**
   * Bit flags for internal frames, combined with |. createWCInternalFrame passes CLOSABLE |
   * ICONIFIABLE | MAXIMIZABLE | RESIZABLE = 15.
   */
  public static final int REGULAR      = 0;
  public static final int CLOSABLE     = 1;
  public static final int ICONIFIABLE  = 2;
  public static final int MAXIMIZABLE  = 4;
  public static final int RESIZABLE    = 8;

  public static final int APPLET_MODE = 0;
  public static final int MAIN_MODE = 1;
  public static final int GUI_MODE = 2;
  public static final int REPORT_MODE = 3;

  public static final int ALL        = 0;
  public static final int SINGLE     = 1;
  public static final int WITH_CONTACTING = 2;

  /**
   * Title of the main frame, passed by GraphFrame's constructor.
   */
  public static final String GRAPH_MNGR_FRM_TITLE = "Galsavex Maps Pro";
  public static final String GRAPH_MNGR_FRM_ICON = "/pictures/GraphicTitle.gif";

  // a dock layout for using at desktop
  public AKDockLayout dockLayout;

  public AllActions allActions;
  /**
   * getDesktopProperty returns null when the toolkit does not provide this property, so the field
   * can be null.
   */
  public Integer clickInterval = (Integer)Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");

  //some important settings for drawing - may change at runtime

  public int overlayCompilation = 4;

  // max scroll value (may be changed at runtime)
  public int scrollSensitivity = 6;
  /**
   * scrollSensitivity and scrollSensitivityBig are plain public values that other code may change
   * at runtime.
   */
  public int scrollSensitivityBig = 100;
  public double stickPointsSensitivity = 12.;
  

  //Edit/Cr. toolbar

    public CustomToolBar edCrToolBar = null;

  //Cr. restr. toolbar
    public CustomToolBar crRstrToolBar = null;

  //Last opened file
  public File lastOpenedDir = new File("");

  // insert state
  public boolean isInsert = true;

  /**
   * Holds no value until other code assigns one.
   */
  public EdCrStat edCrStat;

  // active window field
  public WCInternalFrame activeWindow;

  // undoManager
  public UndoManager undoManager;

  // max undo number (may be changed at runtime)
  public int maxUndoNumber = 4;

  // image visualizing panel size
  public Dimension rasterPointDim = new Dimension(17, 17);

  //Custom BasicStroke for graphics purposes
  public final BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 4 },0 );

  /**
   * Null until setDecimalSeparator runs, which runApplication and setCurrentLocale call;
   * getDecimalSeparator needs that first.
   */
  private DecimalFormatSymbols formatSymbols;

  // desktop background color
  public Color backgroundColor;

  public void setDecimalSeparator(Locale location) {
      formatSymbols = new DecimalFormatSymbols(location);
  }
  /**
   * Returns the separator as a one-character string, for example "," for a Russian locale and "."
   * for an English one.
   */
  public String getDecimalSeparator() {
      return "" + formatSymbols.getDecimalSeparator();
  } 
  
  //Main Graph menu
  public GraphMngrMenu graphMngrMenu;
  //Main Graph tool bar
  public GraphMngrToolBar graphMngrToolBar;
  //Graphic actions
  public GraphicActions graphicActions;
  //Undo functions
  public UndoFuncs undoFuncs;
  //desktop pane
  public JDesktopPane desktopPane;
  /**
   * The default size of a new internal frame, used before setProperSize maximises or cascades it.
   */
  public int widthMain = 680;
  public int heightMain = 510;
  /**
   * A plain public tuning value; no code shown here reads it.
   */
  public double selectingRadius = 10.0;

  //Measuring display flag

  public boolean isToPaintMeasure = false;
  //Cache all objects for each bank
  public boolean cacheAll = true;
  
  //Draw objects by layer for each modification
  public boolean drawByLayer = true;

   /**
    * Turns the dock positions of both toolbars into pcs bits. Edit toolbar: dock 3 gives 350, dock
    * 1 gives 350 and 351, dock 2 gives none, dock 4 gives 352. General toolbar: the same pattern
    * on 360-362. A toolbar found at none of these positions leaves its bits unchanged.
    */
   public void storeToolbarDockBits()
   {
    // The edit toolbar's bits feed the CustomToolBar constructor argument in runApplication.
    if(dockLayout.containsImbeddedComp(edCrToolBar, 3))
    {
     pcs.set(350, true);
     pcs.set(351, false);
     pcs.set(352, false);
    }
    else
    if(dockLayout.containsImbeddedComp(edCrToolBar, 1))
    {
     pcs.set(350, true);
     pcs.set(351, true);
     pcs.set(352, false);
    }
    else
    if(dockLayout.containsImbeddedComp(edCrToolBar, 2))
    {
     pcs.set(350, false);
     pcs.set(351, false);
     pcs.set(352, false);
    }
    else
    if(dockLayout.containsImbeddedComp(edCrToolBar, 4))
    {
     pcs.set(350, false);
     pcs.set(351, false);
     pcs.set(352, true);
    }

   // The general toolbar's bits feed the side chosen in addGenToolBar.
   if(dockLayout.containsImbeddedComp(gen.graphMngrToolBar, 3))
    {
     pcs.set(360, true);
     pcs.set(361, false);
     pcs.set(362, false);
    }
    else
    if(dockLayout.containsImbeddedComp(gen.graphMngrToolBar, 1))
    {
     pcs.set(360, true);
     pcs.set(361, true);
     pcs.set(362, false);
    }
    else
    if(dockLayout.containsImbeddedComp(gen.graphMngrToolBar, 2))
    {
     pcs.set(360, false);
     pcs.set(361, false);
     pcs.set(362, false);
    }
    else
    if(dockLayout.containsImbeddedComp(gen.graphMngrToolBar, 4))
    {
     pcs.set(360, false);
     pcs.set(361, false);
     pcs.set(362, true);
    }
   }

   /**
    * Returns "не доступно" for a null object. An object being edited takes its state's default
    * name; any other object takes the name produced by its layer's script, if there is one. An
    * empty or missing result becomes "объект без названия".
    */
   public String gimmeActiveObjectName(GraphicObject ago)
   {
    String name = null;
    if(ago == null)
     name = "не доступно";
    else
    {
     // Objects in editing take their name from the editing state, not from the layer script.
     if(ago.isEditingNow())
      name = ago.getGOState().getDefaultName();
     else
     {
        // The object's parent must carry LayerSettings, or the cast fails.
        LayerSettings lSettings = (LayerSettings)ago.getParent().getSettings(false);
        ScriptValue sv = lSettings.getScriptSettings(true).scriptValue;
     if(sv != null)
      name = sv.getNameScript(ago);
     }
    }

    // Both null and empty names get the fallback text.
    if(name == null || name.length() < 1)
      name = "объект без названия";

    return name;
   }

   /**
    * Builds a default object name from the user name and the current date.
    * @param obj GraphicObject
    * @return String
    */

     public String getDefaultObjectName(GraphicObject obj)
     {
      // The object argument is not used. The result is the user name, an underscore, then the
      // current time formatted as day-of-week, day, month abbreviation, four-digit year and
      // HH:mm:ss, joined with underscores, in the applet's locale.
      StringBuffer sb = new StringBuffer();

      sb.append(UserInfo.getUserName()).append('_');
      // The outer currentLocale decides the language of the day and month abbreviations.
      sb.append(new SimpleDateFormat("EEE_dMMMyyyy_HH:mm:ss", Graph.this.currentLocale).format(new Date()).toString());

      return new String(sb);
     }

  /**
   * Private, so only Graph builds it; the desktop background colour starts as white.
   */
  private Gen()
  {
   backgroundColor = new Color(255, 255, 255);
  }
 }

}
