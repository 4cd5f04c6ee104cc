/*
 * An abstract Swing panel that shows one PaintSettings object as a two-column property table and
 * writes edits back to it. setSettings copies the caller's settings into a fresh local object,
 * whose class is chosen by settingsType, turns it into rows and loads them into the table model.
 * tableChanged records the index of each edited row. submit passes only the recorded rows' values
 * back into the local settings and then copies those into the caller's object. createGUI must run
 * before setSettings, because setSettings uses the table and scroll pane that createGUI builds,
 * and setNames supplies the column headers used when the rows are loaded.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.AreaSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ReferenceSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ScriptSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.AlphaColorContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;
import com.galsavex.wc.swing.component.HideContainer;
import com.galsavex.wc.swing.component.HidePanel;
import com.galsavex.wc.swing.component.ValueTextField;
import com.galsavex.wc.swing.component.listener.ValueChangeListener;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.editor.ColorCellEditor;
import com.galsavex.wc.swing.component.table.editor.FontCellEditor;
import com.galsavex.wc.swing.component.table.editor.NumberCellEditor;
import com.galsavex.wc.swing.component.table.editor.StringCellEditor;
import com.galsavex.wc.swing.component.table.editor.SymbolCellEditor;
import com.galsavex.wc.swing.component.table.editor.TextAreaCellEditor;
import com.galsavex.wc.swing.component.table.renderer.BooleanCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;

/**
 * Панель настроек
 * 
 *
 */
public abstract class PaintSettingsPanel extends JPanel {
	
	/** Идентификатор класса для сообщений об ошибках */
	public static final String className = "PaintSettingsPanel";	

	/**
	 * Selects the concrete settings class that setSettings creates: 1 coordinate, 2 line, 3 area,
	 * 5 object, 6 layer, 7 map, 8 script, 9 text, 10 reference, 11 image; any other value leaves
	 * localSettings as it was. submit also checks 11 and also checks 5 and 6.
	 */
	private int													settingsType = 0;
    
    /** Слушатель изменения значения */
    protected ValueChangeListener						valueChangeListener = null;

    /** Инфа по раскрывающейся панели */
    protected HidePanel									exampleHP = new HidePanel();
    
    /** Настройки */
    protected PaintSettings                             localSettings;
    
    /** Сами настройки */
    protected PaintSettings                             externSettings;
    
    /** Слушатель изменений таблицы настроек */
    protected SettingsTableChangeAdapter				tableChangeAdapter = null;
    
    /** Модель таблицы настроек */
    protected CustomCellTableModel		                settingsTableModel;    
    
    /** Таблица настроек */
    protected CustomCellTable		                settingsTable;
    
    /** Заголовки таблицы настроек */
    protected Vector									columnNames = new Vector(2);
    
    /** Скроллированная таблица */
    protected JScrollPane                               scroll;
    
    /** Контейнер для настроек */
    protected HideContainer								settingsContainer = null;
    
    /** Панель инфы по разворачиваемой панели */
    protected HidePanel									shp = new HidePanel();

    /** Заголовок панели */    
    protected String									title = new String();

	/**
	 * Owner dialog passed to the font, text-area and symbol editors when createGUI builds them.
	 */
	private JDialog										parentDialog;

	/** Редактор для цвета */
    protected ColorCellEditor							colorEditor = new ColorCellEditor(this);

    /** Редактор для Boolean */
    protected DefaultCellEditor							booleanEditor = new DefaultCellEditor(new BooleanCellRenderer());

	/** Редактор шрифтов */
    protected FontCellEditor							fontEditor;
    
    /** Редактор текста */
    protected TextAreaCellEditor						textAreaEditor;
    
    /**
     * Symbol editor, built in createGUI from the parent dialog like the font and text-area
     * editors.
     */
    protected SymbolCellEditor							advSymbolEditor;
    
    /** Редактор текста */
    protected ValueTextField							textEditor = new ValueTextField();
    /**
     * Table editor that wraps the textEditor field above.
     */
    protected StringCellEditor							stringEditor = new StringCellEditor(textEditor);

    /** Редактор double */
    protected ValueTextField							dEditor = new ValueTextField();
    /**
     * The double, int and float editors share the single dEditor field and differ only in their
     * second constructor argument.
     */
    protected NumberCellEditor							doubleEditor = new NumberCellEditor(dEditor, 1);
    protected NumberCellEditor							intEditor = new NumberCellEditor(dEditor, 0);
    protected NumberCellEditor							floatEditor = new NumberCellEditor(dEditor, 2);

    /**
     * Row indices reported by tableChanged, possibly repeated; null means no row has been edited
     * since the last setSettings or reset, and submit keeps values only for rows listed here.
     */
    private ArrayList									editedRows;

	/**
	 * Built on first use by getTablePopupMenu.
	 */
	private JPopupMenu	tablePopupMenu;

	/** Флаг иниацилизации данных */
	protected boolean									initedData = false;    
	
    /**
     * Конструктор
     */
    public PaintSettingsPanel( JDialog parentDialog ) {
		super();
		// The table is not built here; createGUI has to run before setSettings or submit.
		this.parentDialog = parentDialog;
    }

	/**
	 * Метод заполения исходными/дефолтными значениями
	 * 
	 */
	protected abstract void initData();    

    /**
     * Метод создания GUI
     * 
     */
    protected void createGUI() {
    	
    	// These editors are created here rather than in field initializers because field
    	// initializers run before the constructor body has stored parentDialog.
    	fontEditor          = new FontCellEditor(parentDialog);
    	textAreaEditor      = new TextAreaCellEditor(parentDialog);
    	advSymbolEditor		= new SymbolCellEditor(parentDialog);
        
        settingsTable               = new CustomCellTable();
        
        settingsTable.addMouseListener(new MouseAdapter() {
        	public void mousePressed(MouseEvent e) {
        		// Exact equality means only a right-button press with no modifier keys opens the
        		// menu; the row under the pointer is selected first so the reset item acts on that
        		// row.
        		if ( e.getModifiers() == InputEvent.BUTTON3_MASK ) {
        			int row = settingsTable.rowAtPoint( e.getPoint() );
        			settingsTable.getSelectionModel().setSelectionInterval( row, row );
                    getTablePopupMenu().show( settingsTable, e.getX(), e.getY() );
        		}
        	}
        });
        
        // убираем вход в режим редактирования при нажатии клавиши "Enter" (перекрытие исходного метода)
        // редактирование теперь начинается только двойным щелчком мыши, as in exel ...
        settingsTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).getParent().remove( KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0 ) );
        
        // The table is only reachable through this scroll pane, and setSettings resizes the scroll
        // pane to fit the table.
        scroll = new JScrollPane( settingsTable );
        
        setLayout(new BorderLayout());
        
        add(scroll, BorderLayout.CENTER);        
    }

    /**
     * Метод установки настроек
     * 
     * @param settings настройки
     * @param isSpecificSettings специфические или нет
     */
    public void setSettings(final PaintSettings settings, final boolean isSpecificSettings) {
    	// With null settings, as resetSpecificSettings passes, no new local object is made: the
    	// current localSettings is redisplayed and externSettings keeps its old target.
    	if(settings != null) {
    		switch(this.settingsType) {
			case 1:
				this.localSettings = new CoordinateSettings();
				break;
			case 2:
				this.localSettings = new LineSettings();
				break;
			case 3:
				this.localSettings = new AreaSettings();
				break;
			case 5:
				this.localSettings = new ObjectSettings();
				break;
			case 6:
				this.localSettings = new LayerSettings();
				break;
			case 7:
				this.localSettings = new MapSettings();
				break;
			case 8:
				this.localSettings = new ScriptSettings();
				break;
			case 9:
				this.localSettings = new TextSettings();
				break;
			case 10:
				this.localSettings = new ReferenceSettings();
				break;
			case 11:
				this.localSettings = new ImageSettings();
				break;				
    		default:
    			break;
    		}
	        
	        // копируем внешние настройки в локальные
	        	localSettings.copySettings(settings);
	        	// The owner is set explicitly from the source object, separately from
	        	// copySettings.
	        	localSettings.setOwner(settings.getOwner());
	        	// For object settings the text settings are also carried over; the source is cast
	        	// as well, so it must be an ObjectSettings too.
	        	if(this.localSettings instanceof ObjectSettings) {
	        		((ObjectSettings)this.localSettings).setTextSettings(
	        				((ObjectSettings)settings).getTextSettings(true));
	        	}
				// The caller's object is kept so that submit can write the accepted edits back
				// into it.
				this.externSettings = settings;
    	}
        
        // A script panel stops after copying the settings and does not fill the table here.
        if(this instanceof ScriptSettingsPanel){
        	return;
        }        

        // One row Vector per setting, with a StringContainer label in column 0 and the value in
        // column 1.
        Vector settingsVector = localSettings.toVector(false);
        
        // For specific settings every label background is set to white; otherwise the colours from
        // toVector are kept.
        if(isSpecificSettings) {
        	for(int i=0; i<settingsVector.size(); i++) {
        		((StringContainer)((Vector)settingsVector.get(i)).get(0)).setBColor( Color.WHITE.getRGB() );
        	}
        }
        
        // The model and its adapter are created once and reused on later calls.
        if(settingsTableModel==null) {
             settingsTableModel        = new CustomCellTableModel();
             tableChangeAdapter        = new SettingsTableChangeAdapter(this);
        }
        
        // The listener is detached while the data is replaced, so that loading rows is not
        // recorded as edits in editedRows.
        settingsTableModel.removeTableModelListener( tableChangeAdapter );
        settingsTableModel.setDataVector(settingsVector, columnNames);
        settingsTableModel.addTableModelListener( tableChangeAdapter );
        // Labels in column 0 stay read-only; only values can be edited.
        settingsTableModel.setColumnEditable(0, false);
        settingsTable.setModel( settingsTableModel );
        settingsTable.useSpecRenderers( true );
        
        // Twenty extra pixels of height are added to the table's preferred height.
        scroll.setPreferredSize( new Dimension(settingsTable.getPreferredSize().width, 
        		settingsTable.getPreferredSize().height + 20) );
        scroll.setSize( new Dimension(settingsTable.getPreferredSize().width, 
        		settingsTable.getPreferredSize().height + 20) );
        
        // The edit history is cleared because the rows now show the newly loaded settings.
        editedRows = null;
    }
    
    /**
     * Метод для подтверждения изменений в настройках
     * 
     * @return всегда false
     */
    public boolean submit() {
        
        // переносим изменения таблицы в настройки

    	Vector sVector = settingsTableModel.getDataVector();
        
        // submit works on copies of the rows, so nulling values below does not change the cells
        // the table shows; each row copy is shallow.
        Vector tVector = new Vector();
        for(int i=0; i<sVector.size(); i++) {
        	// копируем строки таблицы
        	tVector.add( ((Vector)sVector.get(i)).clone() );
        }
        
        // Example: with 7 rows and editedRows [2, 2, 5], rows 2 and 5 keep their values and get
        // SPECIFIC_COLOR labels, while rows 0, 1, 3, 4 and 6 are passed with null values and white
        // labels.
        for(int i=0; i<tVector.size(); i++) {
        	// 1. обнуляем поле настройки
        	if( editedRows==null 
        		|| !editedRows.contains(new Integer(i)))
        		((Vector)tVector.get(i)).set(1, null);
        	
        	// 2. выставляем при необходимости цвет фона
        	if( editedRows!=null 
        		&& editedRows.contains(new Integer(i)) ) {
        		((StringContainer)((Vector)sVector.get(i)).get(0)).setBColor( 
        				PaintSettings.SPECIFIC_COLOR );
        	} else {
        		((StringContainer)((Vector)sVector.get(i)).get(0)).setBColor( Color.WHITE.getRGB() );
        	}
        }
        
        // Only the copied rows, with unedited values nulled, reach the local settings.
        this.localSettings.fromVector(tVector, false);
        
        // Type 11 assumes this panel is an ImageSettingsPanel. The alpha combo is rebuilt from
        // color1 and color2 and selects whichever equals the alpha colour; for example, an alpha
        // equal to color2 gives index 1.
        if(this.settingsType == 11){
        	int tmpindex = ((ImageSettingsPanel)this).alphaColors.getSelectedIndex();
        	((ImageSettingsPanel)this).alphaColors.removeAllItems();
        	((ImageSettingsPanel)this).alphaColors.addItem(new AlphaColorContainer(((ImageSettings)localSettings).getColor1(true)));
    		((ImageSettingsPanel)this).alphaColors.addItem(new AlphaColorContainer(((ImageSettings)localSettings).getColor2(true)));
    		if(((ImageSettings)localSettings).getAlphaColor(true).intValue()==((ImageSettings)localSettings).getColor1(true).intValue()){
    			((ImageSettingsPanel)this).alphaColors.setSelectedIndex(0);
    		}else if(((ImageSettings)localSettings).getAlphaColor(true).intValue()==((ImageSettings)localSettings).getColor2(true).intValue()){
    			((ImageSettingsPanel)this).alphaColors.setSelectedIndex(1);
    		}else{
    			((ImageSettingsPanel)this).alphaColors.setSelectedIndex(tmpindex);
    			// If the alpha matches neither colour, the previous selection is kept and the
    			// alpha is set from it: 0 takes color1, and any other index takes color2.
    			if(tmpindex==0){
    				((ImageSettings)localSettings).setAlphaColor(new Integer(((ImageSettings)localSettings).getColor1(true).intValue()));
    			}else{
    				((ImageSettings)localSettings).setAlphaColor(new Integer(((ImageSettings)localSettings).getColor2(true).intValue()));
    			}
    		}        	
        }

        // The local result is copied into the caller's object; for types 5 and 6 the text settings
        // are transferred separately.
        this.externSettings.copySettings( localSettings );
        if(this.settingsType == 5
        		|| this.settingsType == 6){
        	((ObjectSettings)this.externSettings).setTextSettings(
        			((ObjectSettings)localSettings).getTextSettings(true));
        }
        
        // The result is always false.
        return false;
    }
    
    /**
     * Метод установки слушателя изменений таблицы настроек
     * 
     * @param l слушатель
     */
    public void addValueChangeListener(ValueChangeListener l) {
    	// Only one listener is held, so a second add is ignored while one is set.
    	if(valueChangeListener==null)
    		valueChangeListener=l;
    }

    /**
     * Метод сброса слушателя изменений таблицы настроек
     * 
     * @param l слушатель
     */
    public void removeValueChangeListener(ValueChangeListener l) {
    	// The argument is ignored, and any current listener is cleared.
    	if(valueChangeListener!=null)
    		valueChangeListener=null;
    }
    
    public String getTitle() {
    	return title;
    }

	public int getSettingsType() {
		return settingsType;
	}
    
	public void setSettingsType(int settingsType) {
		this.settingsType = settingsType;
	}
	
    public Dimension getPreferredSize() {
    	Dimension dim = super.getPreferredSize();
    	// Thirty pixels are added to the layout's preferred height.
    	dim.setSize(dim.width, dim.height + 30);
        return dim;
    }

	protected abstract int getPanelHeight();
	
	/**
	 * A row is recorded only while a listener is set; without one, edits are not tracked, and
	 * submit nulls every row's value.
	 */
	void tableChanged( TableModelEvent e ) {
		if( valueChangeListener != null ) {
			if( editedRows == null )
				editedRows = new ArrayList();
			// Only the first row of the event is stored, so a row edited twice appears twice.
			editedRows.add( new Integer( e.getFirstRow() ) );
			valueChangeListener.valueChanged(this);
		}
	}
	
	/**
	 * The given panel's local settings are reset, but it is this panel's editedRows that is
	 * cleared; the given panel then redisplays its rows with white labels through
	 * setSettings(null, true).
	 */
	public void resetSpecificSettings(PaintSettingsPanel settingsPanel) {
		
		editedRows = null;
		settingsPanel.localSettings.resetAllSettings();

        settingsPanel.setSettings(null, true);
	}
	
	
	public JPopupMenu getTablePopupMenu() {
        // The menu is built once and reused.
        if (tablePopupMenu == null) {
        	tablePopupMenu = new JPopupMenu();
            JMenuItem item = new JMenuItem(LocaleResources.getString("report.reset_spec_s")); //$NON-NLS-1$
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // This is the row that the right-click handler selected.
                    int row = settingsTable.getSelectedRow();

                    // строка могла редактироваться несколько раз - убираем все её вхождения
                    while(editedRows!=null && editedRows.contains(new Integer(row)))
                    	editedRows.remove(new Integer(row));
                    
                    // Writing into the model's own row vectors bypasses setValueAt, so no table
                    // event fires and tableChanged does not mark the row as edited again.
                    Vector dataVector = settingsTableModel.getDataVector();
            		((StringContainer)((Vector)dataVector.get(row)).get(0)).setBColor( Color.WHITE.getRGB() );
                    
                    // The row index is used as the setting's index, which relies on toVector
                    // listing settings in table order.
                    localSettings.resetByNum(row);
                    
                    // The whole vector is rebuilt, but only this row's value is copied into the
                    // table.
                    Vector settingsVector = localSettings.toVector(false);
                    ((Vector)dataVector.get(row)).set(1, ((Vector)settingsVector.get(row)).get(1));

                }
            });
            tablePopupMenu.add(item);
        }
        return tablePopupMenu;
    }

	protected void setNames() {
        // Clearing first keeps exactly two headers when setNames is called more than once.
        columnNames.clear();
        columnNames.add( LocaleResources.getString( "settings" ) );
        columnNames.add( LocaleResources.getString( "settings.value" ) );
	}
}
