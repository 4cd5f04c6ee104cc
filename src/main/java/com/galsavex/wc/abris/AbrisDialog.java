/*
 * A Swing dialog that shows one graphic object of a layer as a drawing, next to two editable
 * tables: one row per contour, and one row per point of the selected contour. work loads the
 * object for a model, bank, layer and graphic id, checks the read, change and create rights,
 * chooses the coordinate system, and fills the panel and both tables. After that, table edits,
 * spinner bar buttons, clipboard keys, inversion and import all change the working copy go, while
 * initGO keeps the state that was read. The isChange flag is cleared around programmatic table
 * rewrites so that the model listeners react only to user edits. Closing the dialog, or switching
 * to another object in watch mode, runs saveChanges: it compares go with initGO and passes an
 * accepted result to the registered AbrisListener objects.
 */
package com.galsavex.wc.abris;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.WherePartCondition;
import com.galsavex.wc.factmodel.WherePartTypes;
import com.galsavex.wc.graphicdao.Corrector;
import com.galsavex.wc.graphicmodel.AreaPrimitive;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicMath;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerHandler;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.SettingsXmlRW;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;
import com.galsavex.wc.graphicmodel.script.ScriptValue;
import com.galsavex.wc.graphicmodel.script.ScriptValueFactory;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.GPTextRenderer;
import com.galsavex.wc.interaction.listener.AbrisListener;
import com.galsavex.wc.jdbc.importexport.FileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.dxf.AutoCadDxfFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.geocadtxt.GalsavexTxtFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.mapinfodif.MapInfoMifFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.mapinforaster.MapInfoRasterFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.shapefile.ArcInfoShapeFileGraphicDAO;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.swing.action.PressedAction;
import com.galsavex.wc.swing.component.SpinnerBar;
import com.galsavex.wc.swing.component.event.SpinnerBarEvent;
import com.galsavex.wc.swing.component.listener.SpinnerBarListener;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.DeleteRowsListener;
import com.galsavex.wc.swing.component.table.editor.NumberCellEditor;
import com.galsavex.wc.swing.component.table.editor.StringCellEditor;
import com.galsavex.wc.swing.component.table.renderer.NumberCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.StringCellRenderer;
import com.galsavex.wc.swing.customtoolbar.CustomToolBar;
import com.galsavex.wc.swing.dialog.ExceptionDialog;
import com.galsavex.wc.swing.dialog.GalsavexTxtParamDialog;
import com.galsavex.wc.swing.dialog.OpenGraphicDialog;
import com.galsavex.wc.util.Config;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.MathDegrees;
import com.galsavex.wc.wcexception.WCException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.StringReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.xml.parsers.SAXParserFactory;

import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The dialog receives callbacks from its own drawing panel (selectPoint, changeScale), from both
 * spinner bars (stateChanged) and from the tables' row deletion (deleteRows), and routes each of
 * them to the same add, remove and select helpers that the table listeners use.
 */
public class AbrisDialog extends EscapeDialog implements AbrisPanelListener, SpinnerBarListener, DeleteRowsListener {
	/**
	 * The order of the entries matters. contourToString maps GPPolygon, GPLineString, GPPoints,
	 * GPText and GPImage to indexes 0 to 4, and stringToContour maps back. Any string that matches
	 * none of entries 1 to 4, including entry 0 and the empty type cell, becomes a polygon.
	 */
	public static final String[] contourTypes = new String[] {
		"Полигон", "Линия", "Точки", "Текст", "Растр",
	};

	/**
	 * These are the vertex marker size and color for unselected points, applied to the object's
	 * settings in prepareGo. selectPoints overrides them per coordinate with the SELECTED_ values.
	 */
	public static final double COORD_SIZE = 1.5;
	public static final double SELECTED_COORD_SIZE = 2.0;
	public static final int    COORD_COLOR    = Color.BLUE.getRGB();
	public static final int    SELECTED_COORD_COLOR    =  Color.RED.getRGB();
	/**
	 * This value is passed unchanged to setCoordType, both for the whole object and for each
	 * highlighted coordinate.
	 */
	public static final int    COORD_TYPE     = 2;

	/**
	 * FONT is used for point number labels and for restoring a label after its point is
	 * deselected. SELECTED_FONT is the bold variant given to labels of selected points.
	 */
	public static final Font FONT = new Font( "Serif",Font.PLAIN,12 );
	public static final Font SELECTED_FONT = new Font( "Serif",Font.BOLD,12 );

	/**
	 * These fields identify the displayed object and are set by work. A graphId of 0 means a new
	 * object that is created on save rather than changed.
	 */
	protected int modelId;
	protected int layerId;
	protected int graphId;
	/**
	 * work compares this with equals to detect a bank change, and saveChanges casts it to Integer.
	 */
	protected Object bankId;

	private SessionInstanceInterface sessionInstance;

	/**
	 * Used for role-right checks on a bank change and for loading the layer value.
	 */
	protected ClientManagerFactory cmf;

	// контейнер для графических объектов
	protected CacheGraphicSourceFactory cgsf;
	/**
	 * A cache of fact sources keyed by a two-element list [bankId, factDscrId]. ArrayList compares
	 * by content, so a freshly built key list finds the same entry. Every cached source is closed
	 * in clearResources when the window is closed.
	 */
	private HashMap fsMap;



	/**
	 * карта для кэширования объектов Layer
	 * ключи - спиоки [bankId, Integer[layerId]]
	 */
	private HashMap layers;

	/**
	 * go is the edited working copy, cloned from initGO by getGO. initGO stays as read, and
	 * wasChanged and saveChanges use it as the baseline and as the source of the parent.
	 */
	protected GraphicObject go;		// объект, обрабатываемый окном
	protected GraphicObject initGO;	// исходное состояние объекта

	/** настройки карты */
	private MapSettings ms;

	/**
	 * panel3D is created lazily by DimAction or by work, and is swapped with abrisPanel in the
	 * center of graphPanel.
	 */
	protected AbrisPanel  abrisPanel;
	protected Component panel3D;


	/** панель с панелью инструментов, рисунком объекта и флажками */
	protected JPanel graphPanel;

	/** таблица, отображающая список контуров объекта */
	private CustomCellTable contoursTable;
	/** таблица, отображающая список точек выбранного контура */
	private CustomCellTable pointsTable;

	/** выделенные точки */
	private List<Coordinate> selectedCoords;

	/** объект для управления числом контуров */
	protected SpinnerBar contoursBar;
	/** объект для управления числом точек выбранного контура */
	protected SpinnerBar pointsBar;

	/** поле для указания масштаба отображения картинки */
	protected JTextField scaleField;
	/** признак слежения за переходом на другой графический объект */
	protected JCheckBox watchBox;
	/** чек-бокс для индикации режима рисования номеров точек */
	private JCheckBox pointsBox;
	/** чек-бокс для отображения смежников графического объекта */
	private JCheckBox contactsBox;
	/** чек-бокс для отображения текста */
	protected JCheckBox scriptBox;
	/**
	 * work hides this split, which holds both tables, when the role lacks the real-coordinates
	 * right.
	 */
	protected JSplitPane dataSplit;
	/** сплит между графической панелью и панелью данных */
	protected JSplitPane split;
	/** формат чисел для таблиц */
	protected NumberFormat nf;
	// ширина колонок в таблице
	private List<Integer> contoursWds, pointsWds;
	// копия последнего отрисованного графического объекта,
	// предназначена для того, чтобы понять, изменился ли графический объект
	private GraphicObject lastPaintedGO; 

	/** признак, доступен ли графический объект для редактирования */
	protected boolean canEdit;
	/** список зарегистрированных на сохранение результатов операций редактирования слушателей */
	private List<AbrisListener> abrisListeners;
	/**
	 * This bundle supplies the eight direction names used in column 6 of the points table.
	 */
	private ResourceBundle rBundle;
	/** признак обработки изменений таблиц (сбрасывается при программной модификации таблиц) */
	private boolean isChange = true;
	/**
	 * When false, setPointsTable does not store the current column widths before rewriting the
	 * table. work and addContour clear it around rewrites whose intermediate widths should not be
	 * remembered.
	 */
	protected boolean resize = true;
	/** признак, что выполняется сохранение результатов редактирования объекта */
	private boolean isNowSavingResult = false;
	/** Предыдущее положение разделителя. */
	protected int splitLocation = 400;
	/** значение поля, отображающего текущий масштаб, перед тем,
	 * как это поле получило фокус */
	private String scaleValueBeforeFocusLost;
	/**
	 * Fetched lazily by getBankParamsInterface, and set back to null on a bank change so that the
	 * next call fetches it for the new bank.
	 */
	protected BankParamsInterface bpi;
	private Abris3DPanel abris3D;
	protected JComboBox csBox;
	/**
	 * initCRS is the system the object was read in. currentCrs is the system go's coordinates are
	 * currently in. csBoxInit, while true, makes the csBox listener ignore selections made by
	 * code.
	 */
	private SC_SingleCRS initCRS;
	private boolean csBoxInit;
	private SC_SingleCRS currentCrs;
	/*
     * Коэффициент для пересчета площадей из единиц банка
     */
	private double squareCoef=1d;

	// диалог ошибок
	private ExceptionDialog exDialog;
	/**
	 * These are created in getToolbarActions during initGui. Listeners still check invertAction
	 * and importAction for null, so a subclass that builds other toolbar actions keeps working.
	 */
	protected DimAction dimAction;
	protected InvertAction invertAction;
	protected ImportAction importAction;

	/**
	 * The full component tree is built here. No object is loaded until work is called.
	 */
	public AbrisDialog(Frame owner, SessionInstanceInterface sessionInstance, ClientManagerFactory cmf, CacheGraphicSourceFactory cgsf) {
		super(owner);
		this.sessionInstance = sessionInstance;
		this.cmf = cmf;
		this.cgsf = cgsf;
		initGui();

		setLocationRelativeTo( owner );
	}

	public int getModelId() {
		return modelId;
	}


	public Object getBankId() {
		return bankId;
	}


	public int getLayerId() {
		return layerId;
	}


	public int getGraphId() {
		return graphId;
	}


	/**
	 * Builds the toolbar, drawing panel, check panel, both tables with their listeners and key
	 * bindings, the spinner bars and the coordinate system box, then splits the window into a
	 * graphic side and a data side.
	 */
	protected void initGui() {

		// windowClosed fires after the dialog is disposed, and clearResources then closes every
		// fact source cached in fsMap.
		addWindowListener( new WindowAdapter() {
			public void windowClosed( WindowEvent e ) {
				clearResources();
			}
		} );

		rBundle = ResourceBundle.getBundle(
				"com.galsavex.wc.graphic2.resource.Constants",
				Locale.getDefault()
		);

		// An English locale gives a dot as the decimal separator whatever the default locale is.
		// With grouping off, a formatted number is a plain digit string that both nf.parse and the
		// Double constructor in setPointsTable accept.
		nf = NumberFormat.getInstance( new Locale( "en" ));
		nf.setGroupingUsed( false );


		// The frame's close button does nothing by itself. The dialog hides only in escapeAction,
		// after saveChanges returns something other than Cancel.
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

		Container contentPane = getContentPane();
		contentPane.setLayout( new BorderLayout() );

		abrisPanel = new AbrisPanel();
		abrisPanel.setMinimumSize( new Dimension( 360, 20 ) );
		abrisPanel.addAbrisPanelListener(this);

		// The toolbar is built before the tables because getToolbarActions creates invertAction,
		// which the contour selection listener enables and disables.
		ActionPackCluster toolbarActions = getToolbarActions();
		CustomToolBar bar = new CustomToolBar(toolbarActions, "Abris", 0);
		bar.setFloatable(false);
		bar.setRollover(true);

		JPanel checkPanel = initCheckPanel();
		graphPanel = new JPanel( new BorderLayout() );
		graphPanel.add(bar,BorderLayout.NORTH);
		graphPanel.add(abrisPanel, BorderLayout.CENTER);
		graphPanel.add(checkPanel, BorderLayout.SOUTH);

		contoursTable = new CustomCellTable();
		contoursTable.setModel( new CustomCellTableModel() );
		contoursTable.useSpecEditors( true );
		contoursTable.useSpecRenderers( true );
		CopyAction copyAction = new CopyAction();
		CutAction  cutAction = new CutAction();
		PasteAction pasteAction = new PasteAction();
		// The copy, cut and paste keystrokes are put in the parent input map, and the actions in
		// the parent action map. Both tables share the same three action instances, and each
		// instance finds the target table through the event source.
		InputMap parentMap = contoursTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).getParent();
		parentMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK), "copy-to-clipboard");
		parentMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK), "copy-to-clipboard");
		parentMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK), "cut-to-clipboard");
		parentMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK), "cut-to-clipboard");
		parentMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK), "paste-from-clipboard");
		parentMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK), "paste-from-clipboard");
		ActionMap parentActionMap = contoursTable.getActionMap().getParent();
		parentActionMap.put("copy-to-clipboard", copyAction);
		parentActionMap.put("cut-to-clipboard", cutAction);
		parentActionMap.put("paste-from-clipboard", pasteAction);

		// The renderer shares the field nf, so when work later changes its fraction digits the
		// displayed precision changes with it.
		NumberCellRenderer ncr = (NumberCellRenderer)contoursTable.getSpecRenderer( Double.class );
		ncr.setNumberFormat( nf );

		// Automatic resizing is off so that the widths restored by loadWidths stay as they are.
		contoursTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

		// редактор типа контура
		JComboBox box = new JComboBox( getContourTypes() );
		// This editor applies to every String-class cell. In data rows only column 1, the contour
		// type, holds a String, so editing a type means choosing one of getContourTypes.
		contoursTable.setSpecEditor( String.class, new DefaultCellEditor( box ) );

		// спецредактор для ячейки Текст
		contoursTable.setSpecEditor( StringContainer.class, new StringCellEditor(new JTextField()) );

		// Selecting a real contour row rebuilds the points table with isChange cleared, so its row
		// inserts are not taken for user edits. It also moves the contour spinner to the 1-based
		// row and enables inversion only for polygons. Selecting the trailing blank row, whose
		// index equals numContours, only disables inversion.
		contoursTable.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if(e.getValueIsAdjusting())
					return;

				// The table has numContours plus one rows, so an index equal to numContours is the
				// blank row used to add a contour.
				if ( contoursTable.getSelectedRow() < 0 || contoursTable.getSelectedRow() >= getGO().numContours() ) {
					if ( invertAction != null) {
						invertAction.setEnabled(false);
					}
				} else {
					isChange = false;
					setPointsTable( getGO().getContour( contoursTable.getSelectedRow() ) );
					contoursBar.setCurrent( contoursTable.getSelectedRow() + 1 );
					isChange = true;

					if ( invertAction != null) {
						invertAction.setEnabled( getGO().getContour(contoursTable.getSelectedRow()) instanceof GPPolygon);
					}
				}
                // After the last contour is removed, the points table is cleared to headers only.
                if (go.numContours() == 0) {
                        setPointsTable(null);
                }
			}
		} );

		// Reacts to user edits of the contours table. An edit in the trailing blank row creates a
		// contour through addContour. A change in column 1 replaces the contour at that index with
		// a new primitive of the chosen class, copies the old points in order, and takes an image
		// URL from column 4. A change in column 4 sets the URL of an image or the text of a text
		// contour. Other contour types ignore column 4.
		contoursTable.getModel().addTableModelListener( new TableModelListener() {
			public void tableChanged( TableModelEvent e ) {
				int changedRow = e.getFirstRow();
				// A negative first row means a header or structure event, not a cell edit.
				if( changedRow <= -1  )
					return;

				if( isChange ) {
					if( changedRow == contoursTable.getRowCount() - 1 ) {
						addContour();
					} else
						// изменяется тип контура
						if( e.getColumn() == 1 ) {
							GraphicPrimitive oldContour = getGO().getContour( changedRow );
							GraphicPrimitive newContour = stringToContour( (String)contoursTable.getValueAt( changedRow, 1 ) );
							// Picking the same type again leaves the contour and its points
							// untouched.
							if( !newContour.getClass().equals( oldContour.getClass() ) ) {
								if (newContour instanceof GPImage) {
									((GPImage)newContour).setURL(contoursTable.getValueAt( changedRow, 4 ).toString());
								}
								if ( invertAction != null) {
									invertAction.setEnabled( newContour instanceof GPPolygon );
								}
								// сохранение координат
								for( int i = 0;i < oldContour.numPoints();i++ )
									newContour.addPoint( oldContour.getPoint( i ) );
								// The new primitive takes the old one's index, so contour
								// numbering and the table rows stay aligned.
								getGO().setContour( changedRow,newContour );

								// необходимо, так как изменена структура
								getGO().resetJavaPrimitive();
							}
						} else if( e.getColumn() == 4 ) {
							GraphicPrimitive editContour = getGO().getContour( changedRow );
							if (editContour instanceof GPImage) {
								((GPImage)editContour).setURL(contoursTable.getValueAt( changedRow, 4 ).toString());
							} else if (editContour instanceof GPText) {
								((TextSettings)editContour.getSettings(true)).setText(contoursTable.getValueAt( changedRow, 4 ).toString());
							}
						}

					// Reselecting the row makes the selection listener rebuild the points table
					// for the possibly replaced contour.
					contoursTable.getSelectionModel().setSelectionInterval( changedRow, changedRow );
					repaintAbrisPanel();
				}
			}
		} );

		contoursTable.addDeleteRowsListener( this );

		pointsTable = new CustomCellTable();
		pointsTable.setModel( new CustomCellTableModel() );
		pointsTable.useSpecEditors( true );
		pointsTable.useSpecRenderers( true );
		InputMap parentPointMap = pointsTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).getParent();
		parentPointMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK), "copy-to-clipboard");
		parentPointMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK), "copy-to-clipboard");
		parentPointMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK), "cut-to-clipboard");
		parentPointMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK), "cut-to-clipboard");
		parentPointMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK), "paste-from-clipboard");
		parentPointMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK), "paste-from-clipboard");
		ActionMap parentPointActionMap = pointsTable.getActionMap().getParent();
		parentPointActionMap.put("copy-to-clipboard", copyAction);
		parentPointActionMap.put("cut-to-clipboard", cutAction);
		parentPointActionMap.put("paste-from-clipboard", pasteAction);


		// Right alignment applies to the StringContainer cells, which in data rows is the angle
		// column 5.
		StringCellRenderer scr = (StringCellRenderer)pointsTable.getSpecRenderer( StringContainer.class );
		scr.setHorizontalAlignment( JTextField.RIGHT );

		ncr = (NumberCellRenderer)pointsTable.getSpecRenderer( Double.class );
		ncr.setNumberFormat( nf );

		// The editor parses with the same nf as the renderer, so typed values use a dot separator
		// and the current precision.
		NumberCellEditor nce = (NumberCellEditor)pointsTable.getSpecEditor( Double.class );
		nce.setNumberFormat( nf );
		nce.useEditorAdditions();

		pointsTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

		// If the contour selection sits on the blank last row, the selection moves to contour 0,
		// which rebuilds this table. Otherwise the coordinates highlighted last time lose their
		// per-point settings and their labels get default text settings, and then selectPoints
		// highlights the new selection.
		pointsTable.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if(e.getValueIsAdjusting())
					return;

				if( contoursTable.getSelectedRow() >= contoursTable.getRowCount() - 1)
				{
					contoursTable.getSelectionModel().setSelectionInterval( 0, 0 );
				} else {
					// selectedCoords is null when no point was highlighted by the previous call to
					// selectPoints.
					if( selectedCoords != null ) {
						for( int i = 0, size = selectedCoords.size();i < size;i++ ) {
							Coordinate coord = selectedCoords.get( i );
							coord.setSettings( null );
							// вернем старый текст
							if (coord.getPointScript() != null) {
								// The label text is read before the new TextSettings replace the
								// old ones and is written back afterwards, so only the style is
								// reset.
								String s = coord.getPointScript().getText();
								coord.getPointScript().setSettings(new TextSettings());
								((TextSettings)coord.getPointScript().getSettings(false)).setTextFont(AbrisDialog.FONT);
								((TextSettings)coord.getPointScript().getSettings(false)).setResizableFont(false);
								coord.getPointScript().setText(s);
							}
						}
                    }
					selectPoints( getGO() );               
                }
			}
		} );

		// Reacts to user edits of columns 0 to 4 of the points table. Writing the derived columns
		// 5 to 7 in updatePointsRow fires this listener again while isChange is true, and the
		// column check stops that from recursing. An edit in the blank last row appends a point.
		// Any other edit copies X, Y, Z and H back into the coordinate and refreshes the derived
		// values.
		pointsTable.getModel().addTableModelListener( new TableModelListener() {
			public void tableChanged( TableModelEvent e ) {
            
                boolean isNewPointAdded = false;
               
				int changedRow = e.getFirstRow();
				int changedColumn = e.getColumn();
            
				if( changedRow <= -1 )
					return;

				// только в случае, если программной модификации таблиц нет, реагируем на нее
				if( isChange && changedColumn < 5 ) {
					// The last row is the blank row added by setPointsTable, so typing there means
					// adding a point.
					if( changedRow == pointsTable.getRowCount() - 1 )
					{
						addPoint();                          
						isNewPointAdded = true;
                    }
					else {
						GraphicPrimitive contour = getGO().getContour( contoursTable.getSelectedRow() );
						Coordinate coord = contour.getPoint( changedRow );

						// Each value is formatted and parsed again with nf, which rounds it to the
						// displayed precision. For example, with two decimals, 12.3456 is stored
						// as 12.35.
						try {
							coord.setXY(
							nf.parse( nf.format( pointsTable.getValueAt( changedRow, 1 ) ) ).doubleValue(),
							nf.parse( nf.format( pointsTable.getValueAt( changedRow, 2 ) ) ).doubleValue() );
							coord.set( 2, nf.parse( nf.format( pointsTable.getValueAt( changedRow, 3 ) ) ).doubleValue() );
							coord.set( 3, nf.parse( nf.format( pointsTable.getValueAt( changedRow, 4 ) ) ).doubleValue() );
						} catch (ParseException ex) {
							ex.printStackTrace();
						}

						// A point's angle and length depend on its neighbours, so updatePoint
						// refreshes the neighbouring rows as well.
						updatePoint( contour, changedRow );
					}
                
					// The bounds and the cached shape are rebuilt before the contour's area and
					// perimeter are recomputed from that shape.
					getGO().recalculateBound();
					getGO().resetJavaPrimitive();


					updateContourRow();
                
					// addPoint has already repainted through setPointsTable.
					if( !isNewPointAdded ) {
						repaintAbrisPanel();
                    }
    
					scaleField.setText( String.valueOf( imageScaleToReal( abrisPanel.getScale() ) ) );
                
					// This reselects the edited row and selects the next column to the right.
					pointsTable.getSelectionModel().setSelectionInterval( changedRow, changedRow );
					pointsTable.getColumnModel().getSelectionModel().setSelectionInterval( changedColumn + 1, changedColumn + 1 );
				}
			}
		} );

		// When a cell is selected, a digit, minus sign or dot starts editing a numeric cell with
		// the editor text cleared. F2 starts editing and keeps the old value. Delete, Tab, Enter
		// and the keys from VK_PAGE_UP to VK_DOWN (page keys, End, Home, arrows) pass through, and
		// every other key is consumed.
		pointsTable.addKeyListener( new KeyAdapter() {
			public void keyPressed( KeyEvent e ) {
				int column = pointsTable.getSelectedColumn();
				int row = pointsTable.getSelectedRow();

				// F2 passes this test but is excluded by the inner test, so it keeps the table's
				// own behaviour.
				if( row > -1 && column > -1 && ((e.getKeyChar() >= '0' && e.getKeyChar() <= '9') || e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyChar() == '-' || e.getKeyChar() == '.') ) {
					if( pointsTable.isCellEditable( row,column ) && pointsTable.getValueAt( row,column ) instanceof Number && e.getKeyCode() != KeyEvent.VK_F2 ) {
						pointsTable.editCellAt( row,column );
						((NumberCellEditor)pointsTable.getCellEditor( row, column )).getEditorComponent().setText( "" );
					}
				} else {
					if( e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_ENTER ||
						(e.getKeyCode() >= KeyEvent.VK_PAGE_UP && e.getKeyCode() <= KeyEvent.VK_DOWN) ) {
						;
					} else
						e.consume();
				}
			}
		} );

		pointsTable.addDeleteRowsListener( this );

		pointsTable.setNextColumnByEnter( true );
		contoursTable.setNextColumnByEnter( true );
		pointsTable.setUseDeleteRow( true );
		contoursTable.setUseDeleteRow( true );

		// Each bar's add, remove and position events arrive in stateChanged, which tells the two
		// bars apart by the event source.
		contoursBar = new SpinnerBar( "Контур",Locale.getDefault() );
		contoursBar.setMinTextLen( 5 );
		contoursBar.setAddButton( true );
		contoursBar.setRemoveButton( true );
		contoursBar.addSpinnerBarListener( this );

		pointsBar = new SpinnerBar( "Точка",Locale.getDefault() );
		pointsBar.setMinTextLen( 5 );
		pointsBar.setAddButton( true );
		pointsBar.setRemoveButton( true );
		pointsBar.addSpinnerBarListener( this );

		// When the user selects another coordinate system, this listener offers to convert the
		// object. Yes replaces go with the converted object and refreshes the panel and tables. A
		// null result or Cancel restores the previous selection. No keeps the new selection
		// without converting, which wasChanged later reports as a change.
		csBox = new JComboBox();
		csBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Programmatic selections are ignored, and so is any change made while the current
				// system is the default one, in which case no conversion is offered.
				if (csBoxInit || currentCrs.getId().isDefault()) {
					return;
				}

				int ret = JOptionPane.showConfirmDialog(AbrisDialog.this,
				"Пересчитать координаты объекта?",
				"Смена системы координат",
				JOptionPane.YES_NO_CANCEL_OPTION);
				// Conversion runs from currentCrs to the newly selected system, and currentCrs
				// follows only on success.
				if (ret==JOptionPane.YES_OPTION) {
					try {
						GraphicObject newGo = getBankParamsInterface().convertGraphicObject(
						getGO(),
						currentCrs.getId(),
						((SC_SingleCRS)csBox.getSelectedItem()).getId());
						if (newGo != null) {
							go = newGo;
							currentCrs = (SC_SingleCRS)csBox.getSelectedItem();
							abrisPanel.setGO( go );
							setContoursTable( go );
							setPointsTable( go.numContours() > 0 ? go.getContour( 0 ) : null );
						} else {
							// Не удалось пересчитать координаты объекта
							JOptionPane.showMessageDialog(AbrisDialog.this,
							"Невозможно пересчитать координаты объекта.",
							"Смена системы координат",
							JOptionPane.ERROR_MESSAGE);
							// csBoxInit stays true around the restoring selection so that this
							// listener does not fire again for it.
							csBoxInit = true;
							csBox.setSelectedItem(currentCrs);
							csBoxInit=false;
						}
					} catch(Exception ex) {
						getExceptionDialog().work(ex);
					}
				} else if (ret == JOptionPane.CANCEL_OPTION) {
					// продолжаем работу в текущей системе координат
					csBoxInit = true;
					// Same guard as above when the user cancels.
					csBox.setSelectedItem(currentCrs);
					csBoxInit=false;
				}
			}
		});

		// The data panel is built after the tables, bars and csBox it contains have been created.
		JPanel dataPanel = initLayoutDataPanel();
		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, graphPanel, dataPanel );

		contentPane.add( split, BorderLayout.CENTER );

		setSize( 800,600 );
		split.setDividerLocation( splitLocation );
		split.setOneTouchExpandable( true );
	}

	/**
	 * Puts the points table in a scroll pane with the points spinner bar centered below it.
	 */
	protected JPanel initLayoutPointsPanel() {
		JPanel pointsPanel = new JPanel();
		pointsPanel.setLayout(new BorderLayout());
		pointsPanel.add(new JScrollPane(pointsTable), BorderLayout.CENTER);
		JPanel pointsPanel1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
		pointsPanel1.add(pointsBar);
		pointsPanel.add(pointsPanel1, BorderLayout.SOUTH);
		return pointsPanel;
	}

	protected JPanel initLayoutContoursPanel() {
		JPanel contoursPanel = new JPanel();
		contoursPanel.setLayout(new BorderLayout());
		contoursPanel.add(new JScrollPane(contoursTable), BorderLayout.CENTER);
		JPanel contoursPanel1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
		contoursPanel1.add(contoursBar);
		contoursPanel.add(contoursPanel1, BorderLayout.SOUTH);
		return contoursPanel;
	}

	/**
	 * Places contours above points in a vertical split starting at 150 pixels, with the coordinate
	 * system box in a titled panel on top.
	 */
	protected JPanel initLayoutDataPanel() {
		JPanel contoursPanel = initLayoutContoursPanel();
		JPanel pointsPanel = initLayoutPointsPanel();

		dataSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, contoursPanel, pointsPanel);
		dataSplit.setDividerLocation(150);
		dataSplit.setOneTouchExpandable(true);

		JPanel dataPanel = new JPanel(new BorderLayout());
		JPanel csPanel = new JPanel( new BorderLayout() );
		csPanel.add(csBox);
		csPanel.setBorder(
		BorderFactory.createTitledBorder("Система координат"));
		dataPanel.add(csPanel, BorderLayout.NORTH);
		dataPanel.add(dataSplit, BorderLayout.CENTER);
		return dataPanel;
	}

	/**
	 * Builds the row of check boxes and the scale field. The field applies a typed scale on Enter
	 * through ScaleActionListener, and ScaleFocusListener puts the last applied text back when
	 * focus leaves it.
	 */
	protected JPanel initCheckPanel() {

		scaleField = new JTextField();
		scaleField.addActionListener( new ScaleActionListener() );
		scaleField.addFocusListener( new ScaleFocusListener() );

		watchBox = new JCheckBox( "Следить" );
		pointsBox = new JCheckBox( "Точки" );
		pointsBox.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				switchPoints();
			}
		} );
        
		scriptBox = new JCheckBox( "Текст" );
		scriptBox.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				switchScript();
			}
		} );

		contactsBox = new JCheckBox( "Смежники" );
		contactsBox.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				readContacts();
			}
		} );
		contactsBox.setEnabled(false);

		watchBox.setMinimumSize( new Dimension( 50,watchBox.getMinimumSize().height ) );
		pointsBox.setMinimumSize( new Dimension( 50,pointsBox.getMinimumSize().height ) );
		scriptBox.setMinimumSize( new Dimension( 50,scriptBox.getMinimumSize().height ) );
		contactsBox.setMinimumSize( new Dimension( 50,contactsBox.getMinimumSize().height ) );
		scaleField.setMinimumSize( new Dimension( 40,scaleField.getMinimumSize().height ) );
		scaleField.setPreferredSize( new Dimension( 40,scaleField.getMinimumSize().height ) );

		JLabel scaleLabel = new JLabel( "масштаб 1:" );
		scaleLabel.setMinimumSize( new Dimension( 30,scaleLabel.getMinimumSize().height ) );

		JPanel checkPanel = new JPanel( new GridBagLayout() );
		// One constraints object is reused. A RELATIVE x places each component after the previous
		// one in row 0, and equal weights share the width.
		GridBagConstraints gbc = new GridBagConstraints( GridBagConstraints.RELATIVE,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets( 0,2,0,2 ),0,0 );

		JPanel scalePanel = new JPanel( new GridLayout( 1, 2 ) );
		scalePanel.add( scaleLabel );
		scalePanel.add( scaleField );

		// The wrapper keeps the label and field at the line start, and an empty filler panel takes
		// the rest of the width.
		JPanel scaleWrapPanel = new JPanel( new BorderLayout() );
		scaleWrapPanel.add( scalePanel, BorderLayout.LINE_START );
		scaleWrapPanel.add( new JPanel(), BorderLayout.CENTER );

		checkPanel.add( watchBox, gbc );
		checkPanel.add( pointsBox, gbc );
		checkPanel.add(scriptBox, gbc);
		checkPanel.add( contactsBox, gbc );
		checkPanel.add( scaleWrapPanel, gbc );
		return checkPanel;
	}


	/**
	 * Builds two packs. The first holds the four mode actions, which call abrisPanel.setMode with
	 * 0 to 3. The second holds the command actions, including the escape action.
	 */
	protected ActionPackCluster getToolbarActions() {
		dimAction = new DimAction();
		invertAction = new InvertAction();
		importAction = new ImportAction();

		// кнопка "Выход"
		setupAction(getEscapeAction(), "Выход", "/pictures/exit.gif", true);
		// The escape action is set up once with its name and icon here, and also appears as the
		// last entry of the second pack.
		ActionPack[] actPacks = new ActionPack[2];
        
		Action[] actions = new Action[4];
		actions[0] = new SelectModeAction();
		actions[1] = new MoveModeAction();
		actions[2] = new ScaleInModeAction();
		actions[3] = new ScaleOutModeAction();

        actPacks[0] = new ActionPack(actions,
                                       true,
                                       "Mode",
                                       (int[])null,
                                       "Abris_Mode");

		actions = new Action[7];
		actions[0] = new ScaleAllAction();
		actions[1] = invertAction;
		actions[2] = new FindAction();
		actions[3] = new ContactsAction();
		actions[4] = dimAction;
		actions[5] = importAction;
		actions[6] = getEscapeAction();

        actPacks[1] = new ActionPack(actions,
                                       false,
                                       "Mode2",
                                       new int[] {1, 4, 5, 6},
                                       "Abris_Mode2");
        return new ActionPackCluster("Abris", (Object[][])null, actPacks);
	}

	/**
	 * Отображает диалог.
	 * @param modelId модель
	 * @param bankId банк
	 * @param layerId слой
	 * @param graphId графический объект
	 * @param runtime признак запрета редактирования
	 * @return true если диалог отображен иначе false
	 */
	public boolean work(int modelId, Object bankId, int layerId, int graphId, boolean runtime) {
		// если идет сохранение результатов, то не обрабатываем
		if (isNowSavingResult) {
			// This refuses any call that arrives while escapeAction is running saveChanges.
			return false;
		}

		// While the dialog is shown, another object is loaded only in watch mode, and only after
		// pending edits pass saveChanges. Cancel keeps the current object.
		if (isVisible()) {
			// если сброшен признак слежения, то ничего не делаем при переходе на другой гео. об-т
			if (!watchBox.isSelected()) {
				return false;
			}

			// проверить изменения, в случае изменения предложить сохранить
			// при отмене ничего не делать
			if (saveChanges() == JOptionPane.CANCEL_OPTION) {
				return false;
			}
		}

		// Clearing both references makes getGO read the new object instead of reusing the old
		// working copy.
		initGO = null;
		go = null;

		this.modelId=modelId;
		this.layerId=layerId;
		this.graphId=graphId;

		// Clearing the object label makes switchScript read the label for the new object.
		abrisPanel.setObjectScript(null);
		// первая отрисовка нового объекта
		abrisPanel.firstPaint = true;
		// пришел другой банк
		if (!bankId.equals(this.bankId)) {
			// On a bank change, the cached bank interface is dropped, the coordinate system list
			// is rebuilt, table visibility follows the real-coordinates right, and the area
			// divisor comes from the bank's area unit parameter, with 1 as the default.
			this.bankId = bankId;
			bpi = null;
			boolean res = initCsBox();
			if(!res) {
				setVisible(false);
				return false;
			}

			// есть ли доступ к реальным координатам
			try {
				dataSplit.setVisible(
					cmf.getManager(bankId).hasAccessOnRoleRight("RIGHT_REAL_COORDS"));
			} catch (Exception ex) {
				getExceptionDialog().work(ex);
			}

			try {
				this.squareCoef=Integer.parseInt(getBankParamsInterface().getBankParam(BankParamConstant.CpsBankSqMeasure,"1"));
			} catch (DDAException ddae) {
				ddae.printStackTrace();
			}
		}

		// проверяем права
		boolean read, create;
		/* доступ на чтение, изменение и создание */
		try {
			// In runtime mode there is no change or create right.
			GraphicSourceInterface gs = cgsf.getGraphicSource(modelId, bankId, layerId, null);
			// In runtime mode, change and create are denied whatever rights the source grants.
			read = gs.hasAccess(Rights.READ);
			canEdit = !runtime && gs.hasAccess(Rights.CHANGE);
			create = !runtime && gs.hasAccess(Rights.CREATE);
		} catch (Exception ex) {
			getExceptionDialog().work(ex);
			return false;
		}
		if(!read) {
			JOptionPane.showMessageDialog(this,
				"У вас нет прав на просмотр координат!",
				"Внимание!",
				JOptionPane.ERROR_MESSAGE);
			setVisible(false);
			return false;
		}
		// A graphId of 0 asks for a new object, which needs the create right.
		if (graphId == 0) {
			if (!create) {
				JOptionPane.showMessageDialog(this,
					"У вас нет прав на создание объектов!",
					"Внимание!",
					JOptionPane.ERROR_MESSAGE);
				setVisible(false);
				return false;
			}
		}
        
		// csBoxInit stays set while the object's system is selected, so the csBox listener does
		// not offer a conversion. An object with no stored system, and any new object, uses the
		// default system.
		csBoxInit = true;
		SC_CrsId crsId;
		if (graphId > 0) {
			try {
				crsId = cgsf.getGraphicSource(modelId, bankId, layerId, null).
					getObjectCrsId(graphId);
			} catch (GraphicException ex) {
				getExceptionDialog().work(ex);
				return false;
			}
			if (crsId == null) {
				crsId = SC_CrsId.DEFAULT_CRS;
			}
		} else {
			crsId = SC_CrsId.DEFAULT_CRS;
		}

		// This must come before getGO, because readGO reads the object in initCRS, which
		// setInitCrsId has just set.
		setInitCrsId(crsId);
		csBoxInit = false;
		// Читаем готовый объект
		go = null;
		// готовим исходный объект
		go = getGO();
        
		// getGO returns null when reading the existing object failed.
		if (go == null) {
			JOptionPane.showMessageDialog(this,
				"У объекта сломанная графика!",
				"Внимание!",
				JOptionPane.ERROR_MESSAGE);
			setVisible(false);
			return false;
		}        
		// по умолчанию импорт доступен
		if (importAction != null) {
			importAction.setEnabled(true);
		}
           
		// блокировка компонент
		if (graphId > 0 && !canEdit) {
			// An existing object without the change right gets add, remove, coordinate system
			// change and import disabled. A new object stays editable, because the create right
			// was checked above.
			contoursBar.setAddRemoveEnabled(false);
			pointsBar.setAddRemoveEnabled(false);
			csBox.setEnabled(false);
			if (importAction != null) {
				importAction.setEnabled(false);
			}
		} else {
			contoursBar.setAddRemoveEnabled(true);
			pointsBar.setAddRemoveEnabled(true);
			csBox.setEnabled(true);
		}
       
		// The else branch below is unreachable after the null check above.
		if (go != null) {
            
			if(!go.isVisible()) {
				JOptionPane.showMessageDialog(this,
					"Объект удален в Графическом Редакторе!",
					"Внимание!",
					JOptionPane.ERROR_MESSAGE);
				setVisible(false);
				return false;
			}
        
			try {
				// The layer's precision sets both the minimum and the maximum fraction digits of
				// nf, so every coordinate shows the same number of decimals in renderers, editors
				// and the format-parse round trip.
				GraphicSourceInterface gs= cgsf.getGraphicSource(modelId, bankId, layerId, crsId);

				// отображаем с нужной точностью
				int decimals=Math2.precisionToDecimalDigits(gs.getPrecision());
				nf.setMaximumFractionDigits(decimals);
				nf.setMinimumFractionDigits(decimals);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
            
			// With resize off, rebuilding the points table does not overwrite the widths saved
			// when the dialog was last closed, and loadWidths reapplies them below.
			resize = false;
			setVisible(true);
			abrisPanel.setGO( go );
			try {
				// The panel's graphic source uses the system the object was read in.
				abrisPanel.setGsi(cgsf.getGraphicSource(modelId, bankId, layerId, initCRS.getId()));
			} catch(GraphicException fex) {
				getExceptionDialog().work(fex);
				return false;
			}
			setContoursTable( go );
			if ( go.numContours() > 0 ) {
				setPointsTable( go.getContour( 0 ) );
                    
			} else {
				// контуров нет, задаем пока 0 контуров
				setPointsTable( null );
				pointsBar.setEnabled( false );
			}

			scaleField.setText( String.valueOf( imageScaleToReal( abrisPanel.getScale() ) ) );
			// switchScript and then switchPoints apply the current check box states to the newly
			// loaded object.
			switchScript();
			switchPoints();
			split.setDividerLocation( splitLocation );
			setTitle(getLayerValue().getName() + " - Графический объект " + graphId);
			loadWidths();
			resize = true;
			// An existing 3D panel is rebuilt for the new object, and it replaces the old panel in
			// graphPanel only when 3D mode is on.
			if (panel3D != null) {
				if (dimAction.isMode3d()) {
					graphPanel.remove(panel3D);
					panel3D = getAbris3D().init3D(getGO());
					graphPanel.add(panel3D, BorderLayout.CENTER);
				} else {
					panel3D = getAbris3D().init3D(getGO());
				}
          
				repaint();
				graphPanel.revalidate();
				graphPanel.validate();
				graphPanel.repaint();
				graphPanel.updateUI();
			}
		} else {
			setVisible( true );
			split.setDividerLocation( 400 );
		}
		return true;
	}

	/**
	 * выбирает в списке систему координат с указанным идентификатором
	 */
	protected void setInitCrsId(SC_CrsId id) {
		// Items are matched by id equality. If nothing matches, initCRS and currentCrs keep their
		// previous values.
		ComboBoxModel cbm = csBox.getModel();
		SC_SingleCRS item;
		for(int i = 0;i < cbm.getSize();i++) {
			item = (SC_SingleCRS)cbm.getElementAt(i);
			if (item.getId().equals(id)) {
				cbm.setSelectedItem(item);
				initCRS=item;
				currentCrs = item;
				break;
			}
		}
	}

	/**
	 * Only SC_SingleCRS entries are listed, and an entry whose id is not set gets a fixed display
	 * name. A failure is shown in the exception dialog, and false makes work hide the dialog.
	 */
	protected boolean initCsBox() {
		csBoxInit = true;
		csBox.removeAllItems();
        
		// список всех доступных систем координат
		List crsList;
		try {
			crsList=getBankParamsInterface().getCrsListInput();
			for(int i = 0; i < crsList.size();i++) {
				if (crsList.get(i) instanceof SC_SingleCRS) {
					// The name change is made on the list object returned by the bank interface.
					if (!((SC_CRS)crsList.get(i)).getId().isSet() ) {
						((SC_CRS)crsList.get(i)).setName("Не указана");
					}
					csBox.addItem(crsList.get(i));
				}
			}
		} catch (Exception ex) {
			getExceptionDialog().work(ex);
			return false;
		}
		csBoxInit = false;
		return true;
	}

	protected void repaintAbrisPanel() {
		// если графический объект еще не модифицировался, то перерисовывать не надо
		if ( lastPaintedGO == null ) {
			// The first call after a new snapshot cycle always repaints. Later calls repaint only
			// when goChanged finds a difference, and each repaint takes a new clone of go as the
			// snapshot.
			abrisPanel.fullRepaint = true;
			abrisPanel.repaint();
			lastPaintedGO = go.clone();
		} else if ( goChanged() ) {
			abrisPanel.fullRepaint = true;
			abrisPanel.repaint();
			lastPaintedGO = go.clone();
		}
	}

	/** 
     * предназначен для сравнения графических объектов на предмет
     * возможных изменений и необходимости отрисовки
     */
	private boolean goChanged() {
		// отслеживает изменение координатных точек контура
		if ( go.numContours() != lastPaintedGO.numContours() )
			return true;

		// Contours are compared by class, point count, painted text for text contours, point
		// equality, and the presence and color of per-point settings. Color is compared because a
		// selection highlight, set by selectPoints, changes only that.
		for ( int contourNum = 0; contourNum < go.numContours(); contourNum++ ) {
			GraphicPrimitive contour = go.getContour( contourNum );
			GraphicPrimitive lastPaintedContour = lastPaintedGO.getContour( contourNum );

			// Any change of type or point count is enough to need a repaint, so the per-point
			// checks run only on contours with matching structure.
			if ( contour.getClass() != lastPaintedContour.getClass() ||
				contour.numPoints() != lastPaintedContour.numPoints() )
				return true;
            
			if ( contour instanceof GPText ) {
				if ( lastPaintedContour instanceof GPText &&
					!((TextSettings)contour.getSettings(false)).getPaintedText().equals(((TextSettings)lastPaintedContour.getSettings(false)).getPaintedText()) )
					return true;
			}

			for ( int pointNum = 0; pointNum < contour.numPoints(); pointNum++ ) {
				Coordinate coord = contour.getPoint( pointNum );
				Coordinate lastPaintedCoord = lastPaintedContour.getPoint( pointNum );
                
				if ( !coord.equals( lastPaintedCoord ) ) {
					return true;
                }
                
				// Settings are fetched with true here, while selectPoints sets them per coordinate
				// and the deselection code sets them to null.
				CoordinateSettings coordSettings = (CoordinateSettings)coord.getSettings( true );
				CoordinateSettings lastPaintedCoordSettings = (CoordinateSettings)lastPaintedCoord.getSettings( true );

				if ( ( coordSettings == null && lastPaintedCoordSettings != null ) ||
					( coordSettings != null && lastPaintedCoordSettings == null ) )
					return true;

				if ( coordSettings != null || lastPaintedCoordSettings != null )
					if ( !coordSettings.getCoordColor( true ).equals( lastPaintedCoordSettings.getCoordColor( true ) ) )
						return true;
			}
		}

		return false;
	}


	/**
	 * Refreshes the area and perimeter cells of the selected contour row. Area is computed only
	 * for an AreaPrimitive, from the path of its shape divided by squareCoef, and is 0 for other
	 * types. Perimeter is measured in the system currently selected in csBox.
	 */
	private void updateContourRow() {
		int row = contoursTable.getSelectedRow();

		if( getGO().getContour(row) instanceof AreaPrimitive )
			contoursTable.setValueAt(
				new Double( GraphicMath.getStaticInstance().signedAreaOfPathIterator(getGO().getContour(row).getJavaPrimitive( -1 ).getPathIterator( null) )/squareCoef),
				row, 2 );
        else
			contoursTable.setValueAt( new Double(0), row, 2);

		contoursTable.setValueAt( new Double( getGO().getContour(row).perimeter((SC_SingleCRS)csBox.getSelectedItem()) ), row, 3);
	}

	/**
	 * Refreshes the edited row and its neighbours. A polygon wraps around: with 5 points, editing
	 * row 0 also refreshes rows 4 and 1. On a line, row 0 has no previous row and the last row has
	 * no next row. With 2 polygon points, editing row 0 gives previous and next both equal to 1,
	 * and the nextRow != prevRow test updates row 1 only once.
	 */
	private void updatePoint( GraphicPrimitive pol, int row ) {
		updatePointsRow( pol, row );

		int prevRow = row - 1;
		int nextRow = row + 1;

		if( prevRow < 0 ) {
			if( pol.getClass() == GPPolygon.class )
				prevRow = pol.numPoints() - 1;
		}

		if( nextRow > pol.numPoints() - 1 ) {
			if( pol.getClass() == GPPolygon.class ) 
				nextRow = 0;
		}

		if( prevRow > -1 && prevRow != row ) {
			updatePointsRow( pol, prevRow );
        }

		if( nextRow < pol.numPoints() && nextRow != row && nextRow != prevRow ) {
			updatePointsRow( pol, nextRow );
		}
	}

	/**
     * Выставляет значения угла, направления и длины отрезка
     * для строки таблицы точек с номером row.
     */
	private void updatePointsRow( GraphicPrimitive pol, int row ) {
		// Writes the angle, direction and length cells of one row, in columns 5, 6 and 7.
		try {
			final double[] dms = new double[ 3 ];

			// This local format uses the default locale and shadows the field nf. With two minimum
			// integer digits, every degree, minute and second part is zero-padded.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setGroupingUsed( false );
			nf.setMinimumIntegerDigits( 2 );

			// toRhumb fills dms with degrees, minutes and seconds and returns a direction code
			// from 0 to 7. getDirectionString reads these codes clockwise from north.
			int dir = MathDegrees.toRhumb( pol.getDirAngle( row ),dms );

			// The even codes are the four pure directions, which leave the angle cell empty. The
			// odd codes show, for example, 5, 7 and 9 as "05° 07′ 09″".
			if( dir == 0 || dir == 2 || dir == 4 || dir == 6)
				pointsTable.setValueAt( "", row, 5 );
			else
				pointsTable.setValueAt( new StringContainer( nf.format( ( int )dms[ 0 ] ) + "° " + nf.format( ( int )dms[ 1 ] ) + "′ " + nf.format( ( int )dms[ 2 ] ) + '″' ), row, 5 );

			// The segment length of this row comes from getLineLength.
			pointsTable.setValueAt( getDirectionString( dir ), row, 6 );
			pointsTable.setValueAt( new Double( pol.getLineLength( null, row ) ), row, 7 );
		} catch( GraphicException e ) { 
			e.printStackTrace(); 
		}
	}


	/**
	 * Stores the current width of every column of both tables. loadWidths later indexes these
	 * lists by column number, so both tables must keep the column counts they had when the widths
	 * were saved.
	 */
	private void saveWidths() {
		if( contoursWds == null ) {
			contoursWds = new ArrayList<Integer>( contoursTable.getColumnCount() );
			pointsWds = new ArrayList<Integer>( pointsTable.getColumnCount() );
		} else {
			contoursWds.clear();
			pointsWds.clear();
		}

		for( int i = 0;i < contoursTable.getColumnCount();i++ ) {
			contoursWds.add( Integer.valueOf( contoursTable.getColumnModel().getColumn( i ).getWidth() ) );

		}

		for( int i = 0;i < pointsTable.getColumnCount();i++ ) {
			pointsWds.add( Integer.valueOf( pointsTable.getColumnModel().getColumn( i ).getWidth() ) );
		}
	}

	/**
	 * Applies the saved widths as preferred widths. It does nothing until saveWidths has run once.
	 */
	protected void loadWidths() {
		if ( contoursWds != null ) {
			for ( int i = 0; i < contoursTable.getColumnCount(); i++ ) {
				int wd = contoursWds.get( i ).intValue();
				contoursTable.getColumnModel().getColumn( i ).setPreferredWidth( wd );
			}

			for ( int i = 0; i < pointsTable.getColumnCount(); i++ ) {
				int wd = pointsWds.get( i ).intValue();
				pointsTable.getColumnModel().getColumn( i ).setPreferredWidth( wd );
			}
		}
	}

	/**
	 * Returns NO_OPTION when nothing changed, CANCEL_OPTION when the caller must keep the dialog
	 * and the edits, and YES_OPTION after the listeners received the object. An object left
	 * without contours cannot be saved: Yes leaves without saving, and No is turned into Cancel.
	 */
	private int saveChanges() {
		if ( wasChanged() ) {
			// проверка на то, что у объекта не остались контуры
			if (go.numContours() == 0) {
				// The message is HTML, so the label renders its line breaks.
				int resBtn = JOptionPane.showConfirmDialog(this, 
					"<html>Объект не содержит контуров.<br>Для удаления графики используйте команду 'Удалить графику'.<br>Выйти без сохранения изменений?<html>",
					"Сохранение результатов",
					JOptionPane.YES_NO_OPTION);
				return (resBtn == JOptionPane.NO_OPTION) ? JOptionPane.CANCEL_OPTION : resBtn;
			}

			// No returns NO_OPTION without saving, so the caller proceeds and the edits are
			// dropped.
			int resBtn = JOptionPane.showConfirmDialog( this,"Сохранить изменения?","Внимание!",JOptionPane.YES_NO_CANCEL_OPTION );

			if(resBtn == JOptionPane.YES_OPTION)
			{
				// A non-null bankId must be an Integer here.
				if(bankId != null)
					go.bankId = ((Integer)bankId).intValue();

				try {
					// If polygons have an inconsistent point direction, Yes corrects them with
					// setHoles, No saves them as they are, and Cancel aborts the save.
					if ( !go.isCorrectHoles() ) {
						int btn = JOptionPane.showConfirmDialog(
							this,
							"В объекте есть полигоны с некорректным направлением точек. Исправить?",
							"Внимание!",
							JOptionPane.YES_NO_CANCEL_OPTION);

						if ( btn == JOptionPane.YES_OPTION ) {
							GraphicObject.setHoles( go, true );
						} else {
							if ( btn == JOptionPane.CANCEL_OPTION)
							return btn;
						}
					}

					// isCorrect gives NO_OPTION to leave without saving and CANCEL_OPTION to keep
					// editing. Both are returned to the caller unchanged.
					int btn = isCorrect(go);
					switch(btn) {
						case JOptionPane.CANCEL_OPTION :
						case JOptionPane.NO_OPTION :
							return btn;
							
						case JOptionPane.YES_OPTION :
							// назначение ему родителя, поскольку родитель
							// объекта не сохраняется в БД, но необходим для перерисовки
							// рисунка, так как массив CoordinateSettings загружается
							// из родителя.
							go.setParent( initGO.getParent() );
							// A new object goes to createGraphicObject with the selected system.
							// An existing one goes to changeGraphicObject with both the initial
							// and the selected system.
							if(graphId==0) // новый объект
								for ( int i = 0; i < abrisListeners.size(); i++ ) {
									abrisListeners.get( i ).createGraphicObject(go, (SC_SingleCRS)csBox.getSelectedItem());
								}
							else
								for ( int i = 0; i < abrisListeners.size(); i++ ) {
									abrisListeners.get( i ).changeGraphicObject(go, initCRS, (SC_SingleCRS)csBox.getSelectedItem());
								}
							
							// After the listeners are done, child and object settings are reset.
							go.resetChildSettings(true);
							go.setSettings(null);
							return resBtn;

						default :
							break;
					}
					return JOptionPane.CANCEL_OPTION;
				} catch ( Exception ex2 ) {
					ex2.printStackTrace();
					getExceptionDialog().work(ex2);
					return JOptionPane.CANCEL_OPTION;
				}
			}
			return resBtn;
		}
		
		return JOptionPane.NO_OPTION;
	}

	/**
	 * Maps the user's answer to saveChanges codes: Yes, meaning leave without saving, becomes
	 * NO_OPTION, and No becomes CANCEL_OPTION. A correct object yields YES_OPTION without asking.
	 */
	protected int isCorrect(GraphicObject go) {
		// проверка на корректность
		if ( !Corrector.isObjectCorrect(go)) {
			int btn = JOptionPane.showConfirmDialog(this,
				"Некорректный объект. Есть контура с недостаточным количеством точек! Выйти без сохранения?",
				"Внимание!",
				JOptionPane.YES_NO_OPTION);
				
			// Only this answer lets the caller close the dialog without saving.
			if ( btn == JOptionPane.YES_OPTION) return JOptionPane.NO_OPTION;
			return JOptionPane.CANCEL_OPTION;
		}
		
		return JOptionPane.YES_OPTION;
	}

	/**
	 * Rebuilds the contours table: number, type name, area, perimeter, and text or URL. It adds a
	 * trailing blank row, so the row count is always numContours plus one, which the listeners
	 * rely on. Selecting row 0 at the end makes the selection listener fill the points table.
	 */
	protected void setContoursTable( GraphicObject go ) {
		Vector<Vector<Object>> data = new Vector<Vector<Object>>( go.numContours() );

		for( int i = 0;i < go.numContours();i++ ) {
			// The row is added to data before its fifth cell is appended. It is the same Vector,
			// so the cell still ends up in the table.
			Vector<Object> row = new Vector<Object>( 5 );
			row.add( Integer.valueOf( i + 1 ) );
			row.add( contourToString( go.getContour( i ) ) );
			if( go.getContour( i ) instanceof AreaPrimitive )
				row.add( new Double( GraphicMath.getInstance().signedAreaOfPathIterator(go.getContour(i).getJavaPrimitive( -1 ).getPathIterator( null) )/squareCoef ) );
			else
				row.add( new Double( 0 ) );
			row.add( new Double( go.getContour(i).perimeter((SC_SingleCRS)csBox.getSelectedItem())) );

			data.add( row );

			// Column 4 holds an image's URL or a text contour's text, and is empty for the other
			// types.
			if (go.getContour(i) instanceof GPImage) {
				row.add( new StringContainer(((GPImage)go.getContour( i )).getURL() ));
			} else if (go.getContour(i) instanceof GPText) {
				row.add( new StringContainer(((TextSettings)((GPText)go.getContour(i)).getSettings(true)).getText(true)) );
			} else {
				row.add( new StringContainer("") );
			}
		}

		// добавляем строку для добавления нового контура
		Vector<Object> newRow = new Vector<Object>( 5 );
		// White on white makes the blank row look empty. Typing a type into column 1 of this row
		// triggers addContour.
		StringContainer scc = new StringContainer( "" );
		scc.setBColor( Color.WHITE.getRGB() );
		scc.setFColor( Color.WHITE.getRGB() );

		newRow.add( scc );
		newRow.add( "" );
		newRow.add( scc );
		newRow.add( scc );

		newRow.add( new StringContainer( "" ) );
		data.add( newRow );

		Vector<String> labels = new Vector<String>( 5 );

		labels.add( "Номер контура" );
		labels.add( "Тип контура" );
		labels.add( "Площадь" );
		labels.add( "Периметр" );
		labels.add( "Текст" );

		( (CustomCellTableModel)contoursTable.getModel() ).setDataVector( data,labels );
		( (CustomCellTableModel)contoursTable.getModel() ).setColumnEditable( 0, false );
		( (CustomCellTableModel)contoursTable.getModel() ).setColumnEditable( 2, false );
		( (CustomCellTableModel)contoursTable.getModel() ).setColumnEditable( 3, false );
		// Columns 1 and 4 become read-only only for an existing object without the change right.
		// Columns 0, 2 and 3 are always read-only.
		if(graphId > 0 && !canEdit) {
			( (CustomCellTableModel)contoursTable.getModel() ).setColumnEditable( 1, false );
			( (CustomCellTableModel)contoursTable.getModel() ).setColumnEditable( 4, false );
		}
		if( contoursTable.getRowCount() > 0 )
			contoursTable.getSelectionModel().setSelectionInterval( 0, 0 );

		// The spinner counts only real contours, not the blank row.
		contoursBar.setMax( go.numContours() );
	}

	/**
	 * Rebuilds the points table for one contour, or leaves only the headers when the contour is
	 * null. Point numbers run on across contours: with contours of 4 and 3 points, the second
	 * one's points are numbered 5, 6 and 7.
	 */
	protected void setPointsTable( GraphicPrimitive contour ) {
		Vector<Vector<Object>> data;
		if( contour != null ) {
			// подсчитаем, сколько всего точек до этого контура
			// для добавления к номерам точек (чтоб сквозные номера были)
			GraphicObject go = getGO();
			// getContourIndex gives the contour's position, and the points of all earlier contours
			// are summed for the numbering offset.
			int count = 0;
			for(int i = 0; i < go.getContourIndex(contour); i++)
			{
				count += go.getContour(i).numPoints();
			}
			data = new Vector<Vector<Object>>( contour.numPoints() );

			for ( int i = 0; i < contour.numPoints(); i++ ) {
				Vector<Object> row = new Vector<Object>( 8 );

				// X, Y, Z and H are formatted with nf and parsed back by the Double constructor,
				// which needs the dot separator set in initGui. The table therefore holds values
				// rounded to the layer's precision.
				row.add( Integer.valueOf( count + i + 1 ));
				Coordinate coord = contour.getPoint( i );

				// координаты с заданной точностью
				row.add( new Double( nf.format( coord.get( 0 ) ) ) );
				// The second, third and fourth ordinates fill the Y, Z and H columns.
				row.add( new Double( nf.format( coord.get( 1 ) ) ) );
				row.add( new Double( nf.format( coord.get( 2 ) ) ) );
				row.add( new Double( nf.format( coord.get( 3 ) ) ) );

				try {
					final double[] dms = new double[ 3 ];

					NumberFormat nf = NumberFormat.getInstance();
					nf.setGroupingUsed( false );
					nf.setMinimumIntegerDigits( 2 );

					// The angle and direction are produced the same way as in updatePointsRow, so
					// a rebuilt row matches a refreshed one.
					int dir = MathDegrees.toRhumb( contour.getDirAngle( i ),dms );

					if( dir == 0 || dir == 2 || dir == 4 || dir == 6) {
						row.add( "" );
						}
					else {
						row.add( new StringContainer( nf.format( ( int )dms[ 0 ] ) + "° " + nf.format( ( int )dms[ 1 ] ) + "′ " + nf.format( ( int )dms[ 2 ] ) + '″' ) );
						}

					row.add( getDirectionString( dir ) );
					row.add( new Double( contour.getLineLength( null, i ) ) );

					data.add( row );
				} catch( GraphicException e ) { 
					e.printStackTrace(); 
				}
			}
			// добавляем строку для добавления новой точки
			Vector<Object> newRow = new Vector<Object>( 8 );

			// This blank row, like the one in the contours table, shows nothing. An edit in it
			// makes the model listener call addPoint.
			StringContainer scc = new StringContainer( "" );
			scc.setBColor( Color.WHITE.getRGB() );
			scc.setFColor( Color.WHITE.getRGB() );

			newRow.add( scc );
			newRow.add( scc );
			newRow.add( scc );
			newRow.add( scc );
			newRow.add( scc );
			newRow.add( scc );
			newRow.add( scc );
			newRow.add( scc );

			data.add( newRow );
		} else
			// контура нет
			data = new Vector<Vector<Object>>( 0 );

		// The same eight headers are always set, so the column indexes used by the listeners stay
		// fixed even when the table is empty.
		Vector<String> labels = new Vector<String>( 8 );

		labels.add( "Номер точки" );
		labels.add( "X" );
		labels.add( "Y" );
		labels.add( "Z" );
		labels.add( "H" );
		labels.add( "Угол" );
		labels.add( "Направление" );
		labels.add( "Длина" );

		// сохраняем ширину только когда программно перезаписываем ее
		// пользователь сам двигает (программно вызвать нельзя)
		if( pointsTable.getColumnCount() > 0 && resize )
			saveWidths();
       
		( (CustomCellTableModel)pointsTable.getModel() ).setDataVector( data,labels );

		// восстанавливаем сохраненную ширину
		loadWidths();

		( (CustomCellTableModel)pointsTable.getModel() ).setColumnEditable( 0, false );
		( (CustomCellTableModel)pointsTable.getModel() ).setColumnEditable( 5, false );
		( (CustomCellTableModel)pointsTable.getModel() ).setColumnEditable( 6, false );
		( (CustomCellTableModel)pointsTable.getModel() ).setColumnEditable( 7, false );

		// X, Y, Z and H become read-only only for an existing object without the change right.
		// Columns 0 and 5 to 7 are always read-only.
		if(graphId > 0 && !canEdit) {
			( (CustomCellTableModel)pointsTable.getModel()).setColumnEditable( 1, false );
			( (CustomCellTableModel)pointsTable.getModel()).setColumnEditable( 2, false );
			( (CustomCellTableModel)pointsTable.getModel()).setColumnEditable( 3, false );
			( (CustomCellTableModel)pointsTable.getModel()).setColumnEditable( 4, false );
		}
		// Selecting row 0 runs the points selection listener, which highlights that point in the
		// drawing.
		if( contour != null ) {
			if( contour.numPoints() > 0 )
				pointsTable.getSelectionModel().setSelectionInterval( 0, 0 );
			pointsBar.setMax( contour.numPoints() );
		} else {
			pointsBar.setMax( 0 );
			if ( invertAction != null) {
				invertAction.setEnabled(false);
			}
		}

		repaintAbrisPanel();
	}

	private List<GraphicObject> getContacts() {

		return java.util.Collections.<GraphicObject>emptyList();

	}

	/**
	 * For each fact description of the layer, builds a query for the contacts attribute, filtered
	 * to the rows whose graphic id attribute equals graphId, and runs it through a cached fact
	 * source. It stops with null at the first description that lacks either attribute.
	 */
	private ArrayList readContacts() {

		List fdList = getLayerValue().getFactDscrs(modelId);
		for(int i = 0;i < fdList.size();i++) {
			// читаем факт
			FactDscrValue fdv = (FactDscrValue)fdList.get(i);

			// получаем идентификаторы атрибута со "Смежники"
			Object[] attrIds = new Object[1];
			// The attribute is found by its logical type, not by name.
			attrIds[0] = fdv.getFactDscrAttrIdByLogicalType(FieldLogicalType.CONTACTS);
			if (attrIds[0] == null) {
				return null;
			}
			FactDscrAttrValue pgAttr = fdv.getFactDscrAttrByLogicalType(FieldLogicalType.GRAPHIC_ID);
			if (pgAttr == null) {
				return null;
			}
			// The query selects only the contacts attribute and adds an AND condition on the
			// graphic id.
			AddSqlValue usv = new AddSqlValue();
			usv.setFactDscrAttrIds(Arrays.asList(attrIds));
			// условие "НОМЕР_ГО" = graphId
			usv.addWherePartAnd(new WherePartCondition(pgAttr.getId(), WherePartTypes.EQUAL, graphId));

			// получаем факт
			FactSourceInterface fsi = getFactSource(fdv.getId());
			// readFacts runs the query and next(1) fetches one row. Errors are printed and the
			// loop goes on.
			try {
				fsi.readFacts(usv);
				fsi.next(1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Stores the point-number flag in the object's settings, creates the number labels if they are
	 * needed, reapplies the selection highlight and repaints the whole panel.
	 */
	protected void switchPoints() {
		boolean drawNum = pointsBox.isSelected();
		GraphicObject go = getGO();
		go.getSettings( false ).setDrawNum( drawNum );
		addPointsScriptContours( go, abrisPanel.getDrawParameters() );
		selectPoints( go );
		abrisPanel.fullRepaint = true;
		abrisPanel.repaint();
	}

	/**
	 * Turns drawing of the object label on or off and repaints the whole panel.
	 */
	protected void switchScript() {
		GraphicObject go = getGO();
		// подпись объекта читается при первом включении отображения текста
		if ( abrisPanel.getObjectScript() == null && scriptBox.isSelected() ) {
			// The label is read through a script value for this object only, and a missing label
			// becomes an empty string. work clears it, so each object reads its label again.
			ScriptValue sv = ScriptValueFactory.createScriptValue( sessionInstance, cmf, modelId, bankId, layerId,
				null, LayerSourceType.MetaModel );
			sv.initScriptValue();
			sv.readScripts( Collections.singletonList( go ), -1 );
			String script = sv.getNameScript( go );
			if ( script == null ) {
				script = "";
			}
			abrisPanel.setObjectScript( script );
		}
		abrisPanel.setDrawScript( scriptBox.isSelected() );
		abrisPanel.fullRepaint = true;
		abrisPanel.repaint();
	}

	/**
	 * Adds a contour whose type is read from column 1 of the selected row, or of the last row when
	 * nothing is selected. For example, when the blank row of an object with 3 contours is edited,
	 * row 3 is not below numContours, so the contour is appended and row 3 then selects it. With
	 * row 1 selected, the new contour is inserted at index 2.
	 */
	private void addContour() {
		isChange = false;
		int row = contoursTable.getSelectedRow();

		// With no selection the blank last row is used, and its type cell is normally empty, which
		// stringToContour turns into a polygon.
		if( row < 0 )
			row = contoursTable.getRowCount() - 1;

		GraphicObject go = getGO();

		GraphicPrimitive contour;
		contour =  stringToContour( (String)contoursTable.getValueAt( row, 1 ) );
		if (contour instanceof GPImage) {
			((GPImage)contour).setURL(contoursTable.getValueAt( row, 4 ).toString());
		}

		// Row is incremented so that the new contour goes after the selected one, and the same
		// index is then selected in the rebuilt table.
		if( row < go.numContours() ) {
			row++;
			go.addContour( contour, row, true );
        } else // вставили в конец
			go.addContour( contour, true );

		// заносим в табличку
		setContoursTable( go );

		// не сохраняем ширины колонок при обновлении таблицы точек
		resize = false;

		// оставляем выделенной новую строку
		contoursTable.getSelectionModel().setSelectionInterval( row, row );

		// обновляем таблицу точек нового контура
		removePoint();

		resize = true;
		// включаем кнопки добавления/удаления точек
		pointsBar.setAddRemoveEnabled( true );

		isChange = true;
	}

	/**
	 * Removes every selected contour and then rebuilds the contours table and the panel.
	 */
	private void removeContour() {
		isChange = false;

		GraphicObject go = getGO();

		// сначала получаем все контуры (иначе сдвигается список)
		final int[] rows = contoursTable.getSelectedRows();

		// The primitives are collected before any removal, because each removal shifts the later
		// indexes. The blank row is skipped because its index is not below numContours.
		java.util.List<GraphicPrimitive> contours = new ArrayList<GraphicPrimitive>(rows.length);
		for( int i = 0;i < rows.length;i++ )
			if( rows[ i ] < go.numContours() )
				contours.add( go.getContour( rows[ i ] ) );

		for( int i = 0;i < contours.size();i++ )
			go.remove( contours.get( i ) );

		setContoursTable( go );
		go.recalculateBound();
		abrisPanel.setGO( getGO() );

		isChange = true;
	}

	/**
	 * Adds a point to the selected contour, built from the X, Y, Z and H cells of the selected
	 * row, normally the blank row the user just typed in. It is inserted after the selected point
	 * when that row is a real point, and appended otherwise.
	 */
	private void addPoint() {
		isChange = false;

		int row = pointsTable.getSelectedRow();
		GraphicPrimitive contour = getGO().getContour(contoursTable.getSelectedRow());

		double
			x = 0,
			y = 0,
			z = 0,
			h = 0;

		// A cell whose text does not parse as a double leaves that ordinate at 0.
		try {
			x = Double.parseDouble( pointsTable.getValueAt( row, 1 ).toString() );
		} catch( NumberFormatException e ) {}

		try {
			y = Double.parseDouble( pointsTable.getValueAt( row, 2 ).toString() );
		} catch( NumberFormatException e ) {}

		try {
			z = Double.parseDouble( pointsTable.getValueAt( row, 3 ).toString() );
		} catch( NumberFormatException e ) {}

		try {
			h = Double.parseDouble( pointsTable.getValueAt( row, 4 ).toString() );
		} catch( NumberFormatException e ) {}

		// The point is created as an advanced coordinate with four ordinates set, which matches
		// the four editable columns.
		Coordinate coord = CoordinateFactory.newAdvancedCoordinate( x, y );
		coord.set( 2, z );
		coord.set( 3, h );

		// A row index equal to numPoints is the blank row, so the point is appended.
		if( row < contour.numPoints() ) {
			row++;
			contour.addPoint( coord, row );
        } else {
			contour.addPoint( coord );
        }
            
        // Points are renumbered across the whole object, and the label flag is cleared so that
        // addPointsScriptContours rebuilds the labels with the new numbers.
        recalculateCoordNums( go );
        go.setCreateCoordsTexts( false );
        addPointsScriptContours( go, abrisPanel.getDrawParameters() );
		setPointsTable( contour );
		pointsTable.getSelectionModel().setSelectionInterval( row, row );

		isChange = true;
	}

	/**
	 * Removes the selected points of the selected contour, then recomputes the bounds and
	 * refreshes the table and the panel.
	 */
	private void removePoint() {
		isChange = false;
        
		GraphicPrimitive contour = getGO().getContour(contoursTable.getSelectedRow());

		final int[] rows = pointsTable.getSelectedRows();

		// Coordinates are collected first, because each removal shifts the indexes. Rows at or
		// beyond numPoints, which includes the blank row, are skipped.
		java.util.List<Coordinate> points = new ArrayList<Coordinate>(rows.length);
		for( int i = 0;i < rows.length;i++ )
			if( rows[ i ] < contour.numPoints() )
				points.add( contour.getPoint( rows[ i ] ) );

		for( int i = 0;i < points.size();i++ )
			contour.remove( points.get( i ) );
        getGO().recalculateBound();
		setPointsTable( contour );
		abrisPanel.setGO( getGO() );

		isChange = true;
	}

	/**
	 * A position event holds a 1-based number, so it is converted to a row index and that row is
	 * selected, which triggers the matching selection listener.
	 */
	public void stateChanged( SpinnerBarEvent sbe ) {
		// 5 - кнопка добавления, 6 - кнопка удаления, иначе - смена позиции
		if( sbe.getMethod() == 5 ) {
			if(sbe.getSource() == contoursBar)
				addContour();
			else
				addPoint();
		} else if( sbe.getMethod() == 6 ) {
			if(sbe.getSource() == contoursBar)
				removeContour();
			else
				removePoint();
		} else {
            // For example, position 3 selects row 2.
            int i = sbe.getPosition() - 1;
			if (sbe.getSource() == contoursBar) {
				contoursTable.getSelectionModel().setSelectionInterval(i, i);
			} else {
				pointsTable.getSelectionModel().setSelectionInterval(i, i);                
            }
		}
	}


	/**
	 * Converts the panel's scale to the 1:N denominator shown in the field, rounded to the nearest
	 * integer. For example, a scale of 0.01 gives 7200 / 0.0254, about 283464.57, which is shown
	 * as 283465.
	 */
	protected int imageScaleToReal( double imageScale ) {
		return( int )( Math.rint( 7200d / ( imageScale * 2.54d) ) );
	}


	/**
	 * This is the inverse of imageScaleToReal without rounding. For example, 1000 gives 7200 /
	 * 1000 / 2.54, about 2.8346.
	 */
	private double realScaleToImage( int realScale ) {
		return 7200d / ( double )realScale / 2.54d;
	}

	/**
	 * Deletion is allowed only when canEdit is set. The rows argument is not read, because
	 * removeContour and removePoint use the table's own selection.
	 */
	public void deleteRows( CustomCellTable table, int[] rows ) {
		if ( canEdit ) {
			if ( table == contoursTable )
				removeContour();
			else
				removePoint();
		}
	}

	/**
	 * Any primitive outside the five listed types throws IllegalArgumentException, so each contour
	 * of a displayed object must be one of them.
	 */
	protected String contourToString( GraphicPrimitive contour ) {
		if( contour instanceof GPPolygon )
			return( contourTypes[ 0 ] );
		else if( contour instanceof GPLineString )
			return( contourTypes[ 1 ] );
		else if( contour instanceof GPPoints )
			return( contourTypes[ 2 ] );
		else if (contour instanceof GPText)
			return( contourTypes[ 3 ] );
		else if (contour instanceof GPImage)
			return( contourTypes[ 4 ] );
		else
			throw new IllegalArgumentException( String.valueOf( contour ) );
	}

	/**
	 * A text contour gets a clone of the map's text settings, so stringToContour must not be
	 * called before prepareGo has set ms through parseSettings. An image contour starts without a
	 * URL, and the callers set it from column 4.
	 */
	protected GraphicPrimitive stringToContour( String type ) {
		if( type.equals( contourTypes[ 1 ] ) )
			return new GPLineString();
		else if( type.equals( contourTypes[ 2 ] ) )
			return new GPPoints();
		else if( type.equals( contourTypes[ 3 ] ) ) {
			// Cloning keeps later edits of this contour's text style from changing the map
			// settings it was copied from.
			GPText txt =  new GPText();
			try {
				txt.setSettings((PaintSettings)ms.getTextSettings(false).clone());
			} catch (CloneNotSupportedException cnse) {
				cnse.printStackTrace();
			}
			return txt;
		} else if (type.equals(contourTypes[4])) {
			return new GPImage();
		} else
			return new GPPolygon();
	}

	/**
	 * Builds the working copy lazily. On the first call for an object, initGO is created empty for
	 * graphId 0 or read from the source, and is then cloned and prepared. Setting go to null makes
	 * the next call clone initGO again, which discards the edits. The result is null when the read
	 * failed.
	 */
	protected GraphicObject getGO() {
		// initGO is read at most once per object, because work clears it only when a new object is
		// loaded.
		if( go == null ) {
			if( initGO == null ) {
				if(graphId == 0) {
					initGO = new GraphicObject();
					initGO.setGraphId(0);
				} else {
					initGO = readGO(graphId);
				}
			}
			// A failed read leaves both references null, and every caller of getGO must cope with
			// that.
			if ( initGO != null ) {
				go = initGO.clone();
				prepareGo( go );
			}
		}
		return go;
	}

	/**
     * Выполняет подготовительные действия для графического объекта для рисования
     * его на панели abrisPanel.
     */
	protected void prepareGo( GraphicObject go ) {
		// Задаем данные, необходимые для рисования.
		AdvancedCoordinate layerWrapper = CoordinateFactory.newAdvancedCoordinate( 2 );

		( (Coordinate)layerWrapper ).setSettings( parseSettings( getLayerValue().getSettings() ) );
		// The object's parent is a two-ordinate coordinate that carries the layer settings, so the
		// object draws with the layer's style while its own marker and font settings are set just
		// after.
		go.setParent( layerWrapper );
		go.setSettings( new ObjectSettings() );
		go.getSettings( false ).setCoordType( AbrisDialog.COORD_TYPE );
		go.getSettings( false ).setCoordSize( AbrisDialog.COORD_SIZE );
		go.getSettings( false ).setCoordColor( AbrisDialog.COORD_COLOR );
		go.getSettings( false ).getTextSettings( true ).setResizableFont( false );
		go.getSettings( false ).getTextSettings( true ).setTextFont( AbrisDialog.FONT );

		// чтение классификаторов слоя для объекта
		if ( ( ( LayerSettings )( ( Coordinate )layerWrapper ).getSettings( false ) ).getClssSettings().currentIndex > 0 ) {
			// Classifiers are read for the object only when the layer settings have a classifier
			// index above 0.
			List list = new ArrayList();
			list.add( go );
			( ( LayerSettings )( ( Coordinate )layerWrapper ).getSettings( false ) ).getClssSettings().readClss( list, -1 );
		}
	}

	/*
	 * считывает графический объект из источника графики
	 */
	@Nullable
	protected GraphicObject readGO(int graphId) {
		// Reads the object in the initial coordinate system and converts it to advanced
		// coordinates. Errors are printed and give null.
		GraphicObject go = null;
		try {
			go = cgsf.getGraphicSource(modelId, bankId, layerId, initCRS.getId()).getGraphicObject(graphId);
			// toAdvanced is called only on a non-null object read from the source.
			if(go!=null)
				go.toAdvanced();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return go;
	}

	/**
	 * Returns the cached fact source for the bank and description, and opens and caches one on the
	 * first request. An open failure is printed and returns null without caching, so a later call
	 * tries again.
	 */
	private FactSourceInterface getFactSource(int factDscrId) {
		ArrayList<Object> bankIdfactDscrId = new ArrayList<Object>(2);
		bankIdfactDscrId.add(bankId);
		bankIdfactDscrId.add(Integer.valueOf(factDscrId));

		if (fsMap == null) {
			fsMap = new HashMap();
		}

		FactSourceInterface fact;
		// A freshly built key list matches a stored one by content, since ArrayList compares its
		// elements.
		if (!fsMap.containsKey(bankIdfactDscrId)) {
			try {
				fact = sessionInstance.getFactSourceRemote(bankId, factDscrId);
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			fsMap.put(bankIdfactDscrId, fact);
		} else {
			fact = (FactSourceInterface)fsMap.get(bankIdfactDscrId);
		}
		return fact;
	}

	/**
     *  Формирует и возвращает ссылку на интерфейс удаленного объекта доступа
     *  к параметрам БД.
     *  @return ссылка на интерфейс удаленного объекта доступа
     *  к параметрам БД
     */
	protected final BankParamsInterface getBankParamsInterface() {
		// A failure is printed and leaves bpi null, so the next call tries again. Callers must
		// handle a null result.
		if ( bpi == null )
			try {
				bpi = sessionInstance.getBankParamsRemote( bankId );
			} catch( Throwable e ) {
				e.printStackTrace();
			}

		return bpi;
	}


	/**
     *  Формирует и возвращает ссылку на бизнес-объект слоя с идентификатором
     *  <code>layerId</code>.
     *  @return ссылка на бизнес-объект слоя с идентификатором
     *  <code>layerId</code>
     */
	protected LayerValue getLayerValue() {
		// Caches layer values per [bankId, layerId]. A failed lookup stores null under the key, so
		// later calls return null without asking again.
		LayerValue lv = null;
		ArrayList<Object> bankIdlayerId = new ArrayList<Object>(2);
		bankIdlayerId.add(bankId);
		bankIdlayerId.add(Integer.valueOf(layerId));

		if (layers == null) {
			layers = new HashMap();
		}

		if (layers.containsKey(bankIdlayerId)) {
			lv = (LayerValue)layers.get(bankIdlayerId);
		} else {
			try {
				lv = LayerValue.getLayer(layerId, cmf.getManager(bankId));
			} catch (CreateException ce) {
				ce.printStackTrace();
			}
			// The value is stored even when the lookup failed, which is why the key check above
			// returns null for that pair afterwards.
			layers.put(bankIdlayerId, lv);
		}

		return lv;
	}

	/**
     * Вычисляет настройки для слоя. Сначала читаются настройки пользователя;
     * если их нет, разбираются переданные настройки слоя.
     */
	private LayerSettings parseSettings( final String settings ) {
		// ms is created once and reused. It is the base that every layer settings object copies,
		// and the source of text settings in stringToContour.
		if (ms == null) {
			ms = new MapSettings();
		}
		// The result starts as a copy of the map settings, and both parsing paths below write into
		// it.
		final LayerSettings brms = new LayerSettings();
		brms.copySettings( ms );

		// Читаем настройки пользователя. Если их нет, то читаем настройки слоя
		String userSetings = null;
		try {
			// User settings are stored per model and bank, and LayerHandler picks out this layer
			// from them.
			userSetings = sessionInstance.getUserProperty("gr_layers&m=" + modelId + "&b=" + bankId, null);
		} catch (WCException wce) {
			wce.printStackTrace();
		}
		// The user's settings win when the handler found this layer. Otherwise the layer's own XML
		// string is parsed, and only its ATTRIBUTES elements are read into brms.
		if (userSetings != null) {
			InputSource is = new InputSource(new StringReader(userSetings));
			LayerHandler sh = new LayerHandler(layerId, brms);

	        // разбираем свойства
			try {
				newParserFactory().newSAXParser().parse(is, sh);
			}
			catch (Exception x) {
				x.printStackTrace();
			}

			// If the handler did not find this layer, the code falls through to the layer's own
			// settings string.
			if (sh.isReaded()) {
				return sh.getSettings();
			}
		}

		// Parse errors are printed, and brms is returned with whatever was applied before the
		// error.
		if ((settings != null) && (settings.length() > 0)) {
	        // считываем последние установки для данного слоя
			try {
				InputSource is = new InputSource( new StringReader(settings));

				newParserFactory().newSAXParser().parse( is, new DefaultHandler() {
					public void startElement( String namespaceURI,
					String lName,
					String qName,
					Attributes attrs ){
						// The element name is compared without regard to case.
						if (qName.equalsIgnoreCase("ATTRIBUTES")) {
							SettingsXmlRW.parseLayerAttributes( attrs, brms );
						}
					}
				} );

			} catch( Exception e ) {
				e.printStackTrace();
			}
		}
		return brms;
	}

	/** фабрика SAX-парсеров без загрузки внешних сущностей */
	private static SAXParserFactory newParserFactory() throws Exception {
		// Each call gives a new factory, with external general and parameter entities and external
		// DTD loading turned off, so parsing a settings string does not fetch outside content.
		SAXParserFactory f = SAXParserFactory.newInstance();
		// setFeature throws for a feature the parser does not support, and parseSettings catches
		// that together with parse errors.
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return f;
	}

	protected void escapeAction() {
		// The flag stays set while saveChanges shows its dialogs and notifies listeners, so work
		// refuses to load another object meanwhile. Cancel leaves the dialog open with the edits
		// kept.
		isNowSavingResult = true;
        
		// при отмене окно не закрываем
		if( saveChanges() != JOptionPane.CANCEL_OPTION ) {
			// до setVisible(false) - чтобы не изменились сохраненные ранее ширины
			saveWidths();

			// запоминаем положение разделителя
			splitLocation = split.getDividerLocation();

			// The widths and the divider position are stored before hiding, and work restores them
			// on the next show.
			setVisible( false );
			isNowSavingResult = false;
		}

		isNowSavingResult = false;
	}


    /**
     * Codes run clockwise from north in steps of 45 degrees. Any other value gives an empty
     * string.
     */
    private String getDirectionString(int dir) {
        switch (dir) {
            case 0: return rBundle.getString("abris.dir_n");
            case 1: return rBundle.getString("abris.dir_ne");
            case 2: return rBundle.getString("abris.dir_e");
            case 3: return rBundle.getString("abris.dir_se");
            case 4: return rBundle.getString("abris.dir_s");
            case 5: return rBundle.getString("abris.dir_sw");
            case 6: return rBundle.getString("abris.dir_w");
            case 7: return rBundle.getString("abris.dir_nw");
        }

        return "";
    }

	/**
	 * Called by the drawing panel. Selecting the contour row rebuilds the points table first, so
	 * the point index then refers to the new contour, and each table scrolls to its row.
	 */
	public void selectPoint(int numContour, int numCoord) {
		// переместим выделение на требуемую точку
		contoursTable.getSelectionModel().setSelectionInterval(numContour, numContour);
		scrollToSelected(contoursTable,numContour);
		pointsTable.getSelectionModel().setSelectionInterval(numCoord, numCoord);
		scrollToSelected(pointsTable,numCoord);
	}

	/** Изменить масштаб отображения карты (см. AbrisPanelListener)*/
	public void changeScale(double newScale) {
		// обновить поле масштаба
		scaleField.setText(String.valueOf(imageScaleToReal(newScale)));
	}

	/**
	 * Highlights the selected points of the selected contour with per-coordinate settings (size,
	 * color) and a bold colored label, and keeps them in selectedCoords so that the points
	 * selection listener can reset them next time. The spinner shows the last selected row plus
	 * one.
	 */
	private void selectPoints( GraphicObject go ) {
		int[] rows = pointsTable.getSelectedRows();
		int currentCont =  contoursTable.getSelectedRow();

		List<Coordinate> list = new ArrayList<Coordinate>();
		int curRow = -1;
		for( int i = 0;i < rows.length;i++ )
			if( rows[ i ] >= 0 && currentCont >= 0 &&
				rows[ i ] < go.getContour( contoursTable.getSelectedRow() ).numPoints() ) {
				Coordinate coord = go.getContour(currentCont).getPoint(rows[i]);
				// The new per-point settings make goChanged see a color difference, so
				// repaintAbrisPanel redraws the highlight.
				coord.setSettings( new CoordinateSettings() );
				( ( CoordinateSettings )coord.getSettings( false ) ).setCoordType( AbrisDialog.COORD_TYPE );
					( ( CoordinateSettings )coord.getSettings( false ) ).setCoordSize( new Double( AbrisDialog.SELECTED_COORD_SIZE ) );
				( ( CoordinateSettings )coord.getSettings( false ) ).setCoordColor( AbrisDialog.SELECTED_COORD_COLOR );

				// As when the highlight is reset, the label text is kept across the replacement of
				// its settings.
				if (coord.getPointScript() != null) {
					String s = coord.getPointScript().getText();
					coord.getPointScript().setSettings(new TextSettings());
					((TextSettings)coord.getPointScript().getSettings(false)).setTextColor(AbrisDialog.SELECTED_COORD_COLOR);
					((TextSettings)coord.getPointScript().getSettings(false)).setTextFont(AbrisDialog.SELECTED_FONT);
					((TextSettings)coord.getPointScript().getSettings(false)).setResizableFont(false);
                    coord.getPointScript().setText(s);
				}
				list.add( coord );
				curRow = rows[ i ];
				repaintAbrisPanel();
			}

		// An empty selection clears selectedCoords, so the next reset has nothing to undo.
		if( list.size() > 0 ) {
			// запоминаем выделенные точки, чтобы потом сбросить их цвет
			selectedCoords = list;
			pointsBar.setCurrent( curRow + 1 );
        } else {
			selectedCoords = null;
        }
	}

	/**
	 * Copies the selected cell's text to the system clipboard and then clears the cell: numeric
	 * cells get 0, String cells get an empty string, and StringContainer cells get an empty
	 * container. The table model listeners then handle the change like a user edit.
	 */
	private class CutAction extends AbstractAction {

		public void actionPerformed( ActionEvent e ) {
			Object source = e.getSource();
			if( source.equals( pointsTable ) || source.equals( contoursTable ) ) {
				CustomCellTable table = ( CustomCellTable )source;
				int row = table.getSelectedRow();
				int column = table.getSelectedColumn();
				if( row > -1 && column > -1 ) {
					StringSelection data = new StringSelection( table.getValueAt( row, column ).toString() );
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, null );
					// The value is read again to choose how to clear it. Cells of other classes
					// keep their value.
					Object valueAt = table.getValueAt( row, column );
					try {
						// nf.parse of "0" returns a Number, so the cell gets a numeric zero.
						if ( valueAt instanceof Integer || valueAt instanceof Double || valueAt instanceof Float )
							table.setValueAt( nf.parse( "0" ), row, column );
					} catch ( ParseException pe ) {
					}
					if ( valueAt instanceof String )
						table.setValueAt( "", row, column );
					if ( valueAt instanceof StringContainer )
						table.setValueAt( new StringContainer( "" ), row, column );
				}
			}
		}
	}

	private class CopyAction extends AbstractAction {

	public void actionPerformed( ActionEvent e ) {

			Object source = e.getSource();
			if( source.equals( pointsTable ) || source.equals( contoursTable ) ) {
				CustomCellTable table = ( CustomCellTable )source;
				int row = table.getSelectedRow();
				int column = table.getSelectedColumn();
				if( row > -1 && column > -1 ) {
					StringSelection data = new StringSelection( table.getValueAt( row,  column ).toString() );
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents( data, null );
				}
			}
		}
	}

	/**
	 * Pastes the clipboard text into the selected cell, only if that cell is editable. Numeric
	 * cells take the text parsed with nf, and text that does not parse leaves them unchanged.
	 */
	private class PasteAction extends AbstractAction {

		public void actionPerformed( ActionEvent e ) {
			Object source = e.getSource();
			if( source.equals( pointsTable ) || source.equals( contoursTable ) ) {
				CustomCellTable table = ( CustomCellTable )source;
				int row = table.getSelectedRow();
				int column = table.getSelectedColumn();
				if( row > -1 && column > -1 && table.isCellEditable( row,column ) ) {
					String data = "";
					try {
						// A clipboard failure is printed and leaves data empty. String and
						// StringContainer cells then receive an empty value.
						data = ( String )Toolkit.getDefaultToolkit().getSystemClipboard().getContents( table ).getTransferData( DataFlavor.stringFlavor );
					}
					catch ( Exception ex ) {
						ex.printStackTrace();
					}
					Object valueAt = table.getValueAt( row,column );
					try {
						if ( valueAt instanceof Integer || valueAt instanceof Double || valueAt instanceof Float )
							table.setValueAt( nf.parse( data ), row, column );
					} catch ( ParseException pe ) {
					}
					if ( valueAt instanceof String )
						table.setValueAt( data, row, column );
					if ( valueAt instanceof StringContainer )
						table.setValueAt( new StringContainer( data ), row, column );
				}
			}
		}
	}



	/**
	 * Applies the scale typed in the field on Enter. A non-integer value or a value below 1
	 * restores the text for the panel's current scale.
	 */
	protected class ScaleActionListener extends AbstractAction {
		public void actionPerformed( ActionEvent e ) {
			double activeScale = abrisPanel.getScale();
			int realScale;

			try {
				// The field holds the denominator N of 1:N, which realScaleToImage converts to the
				// panel's scale.
				realScale = Integer.parseInt( scaleField.getText() );
			} catch ( NumberFormatException ex ) {
				// если поле ввода невалидно, отображается активный масштаб
				scaleField.setText( String.valueOf( imageScaleToReal( activeScale ) ) );
				return;
			}

			// масштаб должен быть не меньше 1
			if (realScale < 1) {
				scaleField.setText(String.valueOf(imageScaleToReal(activeScale)));
				return;
			}

			// The panel repaints only when the converted value differs from its current scale.
			double newImageScale = realScaleToImage(realScale);

			// The text is saved even when the scale is unchanged, so ScaleFocusListener keeps the
			// accepted value.
			if(activeScale != newImageScale) {
				// масштаб изменился - перерисовываем
				abrisPanel.setScale( newImageScale );
				abrisPanel.fullRepaint = true;
				abrisPanel.repaint();
			}
			
			// запоминаем значение масштаба, на которое будет ориентирован ScaleFocusListener
			scaleValueBeforeFocusLost = scaleField.getText();
		}
	}




	/**
	 * The four mode actions each call abrisPanel.setMode, with 1 for this one, 0 for select, 2 for
	 * zoom in and 3 for zoom out.
	 */
	protected class MoveModeAction extends PressedAction {

		public MoveModeAction() {
			setupAction(this, "Навигация", "/pictures/hand.gif", true);
		}
		public void actionPerformed( ActionEvent e ) {
			abrisPanel.setMode( 1 );
		}
	}

	protected class SelectModeAction extends PressedAction {
		public SelectModeAction() {
			setupAction(this, "Выбор", "/pictures/select.gif" , true);
		}

		public void actionPerformed(ActionEvent e) {
			abrisPanel.setMode(0);
		}
	}



	// GUI действия переключения режима

	protected class ScaleInModeAction extends PressedAction {
		public ScaleInModeAction() {
			setupAction(this, "Увеличение", "/pictures/zoom_in.gif", true);
		}

		public void actionPerformed(ActionEvent e) {
			abrisPanel.setMode(2);
		}
	}

	protected class ScaleOutModeAction extends PressedAction {
		public ScaleOutModeAction() {
			setupAction(this, "Уменьшение", "/pictures/zoom_out.gif", true);
		}

		public void actionPerformed(ActionEvent e) {
			abrisPanel.setMode(3);
		}
	}

	/**
	 * Fits the object in the panel and then shows the resulting scale in the field.
	 */
	protected class ScaleAllAction extends AbstractAction {
		public ScaleAllAction() {
			setupAction(this, "Все в окно", "/pictures/zoom_all.gif", true);
		}

		public void actionPerformed(ActionEvent e) {
			abrisPanel.scaleAll();
			scaleField.setText(String.valueOf(imageScaleToReal(abrisPanel.getScale())));
		}
	}



	/**
	 * Passes the object's bank, layer and graphic id to every registered listener. The action
	 * starts disabled.
	 */
	protected class FindAction extends AbstractAction {
		public FindAction() {
			setupAction(this, "Найти", "/pictures/find1.gif", false);
		}

		public void actionPerformed(ActionEvent e) {
			if (abrisListeners != null) {
				for (int i = 0; i < abrisListeners.size(); i++) {
					(abrisListeners.get(i)).findObject(bankId, layerId, graphId);
				}
			}
		}
	}

	/**
	 * Cancelling the Galsavex TXT parameters, or an unlisted file type, leaves dao null and ends in
	 * the load failure message.
	 */
	protected class ImportAction extends AbstractAction {
		/**
		 * Both dialogs are created on first use and reused, so the last chosen directory and text
		 * parameters carry over to later imports.
		 */
		private OpenGraphicDialog openDialog;
		private GalsavexTxtParamDialog txtDialog;

		public ImportAction() {
			setupAction(this, "Импорт", "/pictures/open_1.gif", true);
		}

		public void actionPerformed(ActionEvent e) {
			if (openDialog == null) {
				openDialog = new OpenGraphicDialog();
				// The filter with index 1 is removed from the open dialog the first time it is
				// built.
				openDialog.removeFilter(1);
			}
			// 0 - файл выбран
			if (openDialog.showOpenDialog(AbrisDialog.this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
            
			FileGraphicDAO dao = null;
			GraphicObject newGO = null;
			File inputFile = openDialog.getSelectedFile();
			String path = inputFile.getPath();

			try {
				// Each file type code from the open dialog picks a reader. For code 0, the text
				// parameters dialog must be confirmed before a reader is created.
				switch (openDialog.getFileType()) {
					case 6: // AutoCAD DXF
						dao = new AutoCadDxfFileGraphicDAO();
					break;
					case 5: // ArcInfo Shape
						dao = new ArcInfoShapeFileGraphicDAO();
					break;
					case 3: // MapInfo MIF
						dao = new MapInfoMifFileGraphicDAO();
					break;
					case 0: // Galsavex TXT
						if (txtDialog == null) {
							txtDialog = new GalsavexTxtParamDialog(AbrisDialog.this);
						}
						if(txtDialog.work()) {
							dao = new GalsavexTxtFileGraphicDAO();
							( (GalsavexTxtFileGraphicDAO) dao).setNumPoints(
								txtDialog.getNumPoints());
							( (GalsavexTxtFileGraphicDAO) dao).setZCoord(txtDialog.
								getZCoord());
						}
					break;
					case 4: // MapInfo растр
						dao = new MapInfoRasterFileGraphicDAO();
					break;
				}
				// The object is read with id -1 from the chosen path. A read error is shown and
				// ends the import without changing go.
				if (dao != null) {
					dao.setPath(path);
					newGO = dao.getGraphicObject(-1);
				}
			} catch (GraphicException ex) {
				getExceptionDialog().work(ex);
				return;
			}
            
			if (newGO != null) {
				newGO.toAdvanced();
				// так как импортированный объект имеет другие настройки
				newGO.setSettings(go.getSettings(true));
				// The imported object takes the current object's settings, parent and graphic id,
				// so it draws like the layer and is saved under the same id. initGO is kept, so
				// wasChanged compares the import with the stored state.
				newGO.setParent(go.getParent());
				newGO.setGraphId(go.getGraphId());
				go = newGO;
				// For a raster import, the file's directory is added to the layer's image path
				// list, separated by ';', unless the existing list already contains it as a
				// substring.
				if(openDialog.getFileType() == 4) {
					File directory = inputFile.getParentFile();
					ImageSettings is = ((LayerSettings) go.getParent().getSettings(true)).getImageSettings(true);
					is.setViewScaleType(1);
					String filePath = is.getImageFilePath(false);
					if (filePath == null) {
						is.setImageFilePath(directory.getAbsolutePath());
					} else {
						if (filePath.indexOf(directory.getAbsolutePath()) == -1) {
							is.setImageFilePath(filePath + ";" + directory.getAbsolutePath());
						}
					}
				}
                
				// An empty object label stops switchScript from reading a label for the imported
				// object.
				abrisPanel.setObjectScript("");
				abrisPanel.setGO( go );
				setContoursTable( go );
                if ( go.numContours() > 0 ) {
                        setPointsTable(go.getContour( 0 ));
                } else { // контуров нет, задаем пока 0 контуров
                        setPointsTable( null );
                        pointsBar.setEnabled( false );
                }
                
                scaleField.setText( String.valueOf( imageScaleToReal( abrisPanel.getScale() ) ) );
			} else {
				JOptionPane.showMessageDialog(AbrisDialog.this,
					"Не удалось закгрузить объект");
			}
		}
	}

	// Переключение между режимами 2D и 3D
	protected class DimAction extends AbstractAction {
		/**
		 * Both icons are loaded from the classpath when the action is created.
		 */
		private Icon icon3d = new ImageIcon(getClass().getResource(
			"/pictures/3d.gif"));
		private Icon icon2d = new ImageIcon(getClass().getResource(
			"/pictures/2d.gif"));
		private boolean mode3d = false;

		public DimAction() {
			super("Трехмерное изображение");
			putValue(SMALL_ICON, icon3d);
		}

		/**
		 * On the first use the 3D panel is built. If the 3D library is missing, the action shows a
		 * message and disables itself. Each click then toggles the mode and swaps the 2D and 3D
		 * panels in the center of graphPanel.
		 */
		public void actionPerformed(ActionEvent e) {
			if (panel3D == null) {
				if (!Config.isJ3DInstalled()) {
					JOptionPane.showMessageDialog(AbrisDialog.this,
						"На вашем компьютере не установлена Java3D.",
						"Внимание!",
						JOptionPane.ERROR_MESSAGE);
					// The action stays disabled for the rest of the dialog's life.
					setEnabled(false);
					return;
				}
				panel3D = getAbris3D().init3D(getGO());
			}
			// mode3d is read by work to decide whether a rebuilt 3D panel replaces the one on
			// screen.
			mode3d = !mode3d;
			if (mode3d) {
				putValue(SMALL_ICON, icon3d);
				graphPanel.remove(abrisPanel);
				graphPanel.add(panel3D, BorderLayout.CENTER);
			} else {
				putValue(SMALL_ICON, icon2d);
				graphPanel.remove(panel3D);
				graphPanel.add(abrisPanel, BorderLayout.CENTER);
			}

			repaint();
			graphPanel.revalidate();
			graphPanel.validate();
			graphPanel.repaint();
			graphPanel.updateUI();
		}

		public boolean isMode3d() {
			return mode3d;
		}
	}


	/**
	 * This action starts disabled, and its handler calls getContacts.
	 */
	protected class ContactsAction extends AbstractAction {
		public ContactsAction() {
			setupAction(this, "Смежники", "/pictures/contacts.gif", false);
		}

		public void actionPerformed(ActionEvent e) {
			getContacts();
		}
	}

	/** Действие инвертирования порядка точек выбранного контура. */
	protected class InvertAction extends AbstractAction {

		/**
		 * Reverses the point order of the selected contour, then recomputes the holes, the cached
		 * shape and the running point numbers, and rebuilds the points table.
		 */
		public InvertAction() {
			setupAction(this, "Инвертировать контур", "/pictures/invert.gif", true);
		}

		/**
		 * A selection on the blank last row would fail here, but the contour selection listener
		 * disables this action for that row.
		 */
		public void actionPerformed(ActionEvent e) {
			int row = contoursTable.getSelectedRow();
			if (row > -1) {
				getGO().getContour(row).reversePoints();
				// пересчитываем дыры объекта
				GraphicObject.setHoles( getGO(), false );
				// setHoles is called with false here, while saveChanges uses true when the user
				// accepts the correction.
				getGO().resetJavaPrimitive();
				recalculateCoordNums( getGO() );
				setPointsTable(getGO().getContour(contoursTable.getSelectedRow()));
			}
		}
	}


	/**
	 * Remembers the field text when it gains focus and restores it on focus loss unless Enter
	 * applied a new value. For example, typing 500 and tabbing away shows the old scale again.
	 */
	protected class ScaleFocusListener implements FocusListener {
		public void focusGained( FocusEvent e ) {
			scaleValueBeforeFocusLost = scaleField.getText();
		}

		/**
		 * ScaleActionListener updates the remembered text on Enter, so an applied value is not
		 * restored away.
		 */
		public void focusLost( FocusEvent e ) {
			if( !scaleField.getText().equals(scaleValueBeforeFocusLost) )
				scaleField.setText(scaleValueBeforeFocusLost);
		}
	}

    /** Возвращает список типов контуров
        @return список типов контуров*/
	protected String[] getContourTypes() {
		// The returned array fills the type combo editor in initGui, and its entries must match
		// what stringToContour recognises.
		return contourTypes;
	}

	/**
	 * The list is created on the first registration. saveChanges iterates it directly, so a
	 * listener must be registered before a save reaches it.
	 */
	public void addAbrisListener( AbrisListener listener ) {
		if( abrisListeners == null )
			abrisListeners = new ArrayList<AbrisListener>();
		abrisListeners.add( listener );
	}

	public void removeAbrisListener( AbrisListener listener ) {
		if( abrisListeners != null )
			abrisListeners.remove( listener );
	}

	/**
	 * Reports a change in the contour count, in the system selected in csBox, in any contour
	 * class, in an image URL (nulls compared explicitly), in any point count, or in any of the
	 * first four ordinates. Point settings, text contour text and point labels are not compared.
	 */
	protected boolean wasChanged() {
		if( initGO == null || go == null ) return( false );

		if( go.numContours() != initGO.numContours() )
			return( true );
        
		// Choosing another system counts as a change even when the coordinates were not converted.
		if (!csBox.getSelectedItem().equals(initCRS))
			return( true );

		for( int contourI = 0;contourI < go.numContours();contourI++ ) {
			GraphicPrimitive contour = go.getContour( contourI );
			GraphicPrimitive initContour = initGO.getContour( contourI );
            
			if( contour.getClass() != initContour.getClass() )
				return( true );

			// Two null URLs compare as equal. A null on one side only, or two different strings,
			// counts as a change.
			if (contour instanceof GPImage) {
				if ((((GPImage)contour).getURL() != null && ((GPImage)initContour).getURL() != null && !(((GPImage)contour).getURL().equals(((GPImage)initContour).getURL())))
					|| (((GPImage)contour).getURL() == null && ((GPImage)initContour).getURL() != null)
					|| (((GPImage)contour).getURL() != null && ((GPImage)initContour).getURL() == null)) {
					return true;
				}
			}

			if( contour.numPoints() != initContour.numPoints() )
				return( true );

			for( int pointI = 0;pointI < contour.numPoints();pointI++ ) {
				Coordinate coord = contour.getPoint( pointI );
				Coordinate initCoord = initContour.getPoint( pointI );
            
				// The ordinates are compared as exact doubles, so a value rounded by the table
				// edit counts as changed, while a value left at its stored value does not.
				for( int i = 0;i < 4;i++ ) {
					if( coord.get( i ) != initCoord.get( i ) )
						return( true );
				}
			}
		}

		return( false );
	}

	/**
     * Перенумеровывает точки объекта сквозной нумерацией.
     */
	private void recalculateCoordNums( GraphicObject go ) {
		// начнем с 1
		int pointCount = 1;
		// Numbers run from 1 over all contours in order. For example, contours of 3 and 2 points
		// get numbers 1 to 3 and 4 to 5.
		for ( int contourI = 0; contourI < go.numContours(); contourI++ ) {
			GraphicPrimitive contour = go.getContour( contourI );
			for ( int coordI = 0; coordI < contour.numPoints(); coordI++ ) {
				contour.getPoint(coordI).setCoordNum( pointCount++ );
			}
		}
	}

	/**
     * Проставляет точкам объекта тексты с их номерами, если
     * включено рисование номеров точек.
     *
     * @param go объект, для которого добавится отрисовка
     * номеров точек с помощью текста
     * @param dp параметры отрисовки
     */
	private void addPointsScriptContours( GraphicObject go, DrawParameters dp ) {
		// Labels are built only once per object while point numbers are shown, and addPoint clears
		// the flag so they are rebuilt. Text contours are skipped and do not use up numbers. Each
		// point of the other contours gets a text label with the prefix and a running number, and
		// its coordinate number is set to match.
		if ( !go.isCreateCoordsTexts() && go.getSettings( true ).getDrawNum( true ) ) {
			int coordNum = 1;
			for ( int gpsI = 0; gpsI < go.numContours(); gpsI++ ) {
				GraphicPrimitive contour = go.getContour( gpsI );
				if ( !( contour instanceof GPText ) ) {
					for ( int coordI = 0; coordI < contour.numPoints(); coordI++ ) {
						GPText objectScript;
						// A point without a label, or with an empty one, gets a new label. An
						// existing label is reused and only its text and flags are updated.
						if ( ( contour.getPoint( coordI ).getPointScript() == null ) ||
							contour.getPoint( coordI ).getPointScript().numPoints() == 0) {
							objectScript = new GPText();
							objectScript.getTextSettings().setResizableFont( false );
							objectScript.getTextSettings().setTextFont( FONT );

							Coordinate initCoord = contour.getPoint(coordI).clone();
							// The label is anchored off its point by 7 and 3 divided by dp.scale,
							// so the offset shrinks as the scale grows. Its second point lies 2
							// units above, and both points are invisible.
							initCoord.move( 7 / dp.scale,  3 / dp.scale);
                            initCoord.setVisible(false);
							objectScript.addPoint( initCoord );
                            
                            // This second point sets the label's base direction, straight up from
                            // the anchor.
                            Coordinate newCoord = CoordinateFactory.newAdvancedCoordinate( initCoord.getX(),
                                                                                       initCoord.getY() + 2 );
                            newCoord.setVisible(false);
 							objectScript.addPoint( newCoord );
						} else {
							objectScript = contour.getPoint( coordI ).getPointScript();
						}

						// The coordinate number and the label text use the same running counter.
						contour.getPoint( coordI ).setCoordNum( coordNum );
                        objectScript.setText( go.getSettings( true ).getPrefix( true ) + coordNum );
                        objectScript.setEditable( true );
                        objectScript.setParent(contour);
                        // The label's bound is computed with the dialog's current Graphics so that
                        // the text extent is known before drawing.
                        if ( dp != null ) {
                            dp.g = (Graphics2D)getGraphics();
                            ((GPTextRenderer)objectScript.getRenderer( 1 )).calculateBound( dp );
                        }
                        contour.getPoint( coordI ).setPointScript( objectScript );
						objectScript.setSelected( go.isSelected( false ), true );
						objectScript.setActive( go.isActive( false ), true );
						coordNum++;
					}
				}
			}
			// The bounds are recomputed to include the labels, and the flags mark both the numbers
			// and the labels as done.
			go.recalculateBound();
			go.setCalculatedCoordsNum( true );
			go.setCreateCoordsTexts( true );
		}
	}

	/**
	 * Created on first use and reused for every error of this dialog.
	 */
	protected ExceptionDialog getExceptionDialog() {
		if (exDialog == null) {
			exDialog = new ExceptionDialog(AbrisDialog.this);
		}
		return exDialog;
	}

	/**
	 * A single 3D panel is created on first use and reused, and init3D rebuilds its content for
	 * each object.
	 */
	protected Abris3DPanel getAbris3D() {
		if (abris3D == null) {
			abris3D = new Abris3DPanel();
		}
		return abris3D;
	}

	/**
	 * Closes every fact source cached in fsMap, and prints a failure without stopping the loop.
	 */
	private void clearResources() {
		if (fsMap != null) {
			Set keySet = fsMap.keySet();
			for (Object key : keySet) {
				try {
					sessionInstance.closeFactSource((FactSourceInterface)fsMap.get(key));
				} catch (Exception sde) {
					sde.printStackTrace();
				}
			}
		}
	}

	/**
	 * Прокручивает указанную таблицу до требуемой строки
	 *
	 * @param table таблица
	 * @param row Требуемая строка
	 */
	public void scrollToSelected(JTable table, int row) {
		// The rows are assumed to have one fixed height. For example, with a height of 16, row 10
		// spans 160 to 176. If 160 is above the visible top, the view scrolls up to 160. If 176 is
		// below the visible bottom, the view moves so that its bottom is at 176.
		int desiredRowBottom = table.getRowHeight() * (row + 1);

		Rectangle viewRect = table.getVisibleRect();

		// A row that is already fully visible causes no scrolling.
		if (desiredRowBottom - table.getRowHeight() < viewRect.y) {
			viewRect.setLocation(viewRect.x, desiredRowBottom - table.getRowHeight());
			table.scrollRectToVisible(viewRect);
		} else if (desiredRowBottom > viewRect.y + viewRect.height) {
			viewRect.setLocation(viewRect.x, desiredRowBottom - viewRect.height);
			table.scrollRectToVisible(viewRect);
		}
	}

	/**
	 * The icon is loaded as a classpath resource relative to this class, so iconPath must name an
	 * existing resource.
	 */
	protected void setupAction(Action action, String name, String iconPath,
			boolean enabled) {

		action.putValue(Action.NAME, name);
		action.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource(iconPath)));
		action.setEnabled(enabled);
	}

}
