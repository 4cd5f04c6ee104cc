/*
 * A Swing property grid that shows one metadata object as rows of localized field label and value,
 * and sends edits of special cells to dialogs. setTableObject fills the rows through initTable,
 * wrapping each value as a link, id, CLOB or decryption container depending on linkage, position
 * and object type. Key presses on the selected cell, or direct calls to linkEdit, clobEdit and
 * decryptionEdit, open a picker or editor. Chosen values are not written into the model here but
 * sent as an "editMetaField" change carrying the object, row and new value through the Kernel
 * change center. Column widths are remembered per metaobject type across object switches.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.controller.listeners.FormTableMouseListener;
import com.galsavex.wc.constructor2.model.ServiceBankValue;
import com.galsavex.wc.constructor2.model.table.FormTableModel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.SettingsXmlRW;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UserClobValue;
import com.galsavex.wc.metamodel.valueobject.XmlValue;
import com.galsavex.wc.report.element.parser.RGPWriter;
import com.galsavex.wc.sqleditor.SqlEditor;
import com.galsavex.wc.sqleditor.SqlEditorListener;
import com.galsavex.wc.sqleditor.view.SqlResultDialog;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.container.CLOBContainer;
import com.galsavex.wc.swing.component.table.container.DecryptionContainer;
import com.galsavex.wc.swing.component.table.container.IdContainer;
import com.galsavex.wc.swing.component.table.container.LinkContainer;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.wcexception.WCException;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class FormTable extends CustomCellTable
{
	/**
	 * Self-reference so the anonymous key listener can reach this table.
	 */
	private FormTable table;
	/**
	 * The metaobject being shown, or null for an empty grid; setTableObject compares it with
	 * equals, so setting an equal object again does not rebuild the rows.
	 */
	private MetaObject tableObject;
	/**
	 * One model instance is reused for every object shown.
	 */
	private FormTableModel model;
	private FormTableMouseListener mouseListener;
	/**
	 * Created on the first plain CLOB edit and reused after that.
	 */
	private EditCLOBDialog editCLOBDialog;
        /**
         * Сохранение ширины колонок по типу метаобъекта
         */
	private HashMap columnWidthsMap = new HashMap();
	
	public FormTable()
	{
		super();
		table = this;
		
		model = new FormTableModel();
		// Column 0 holds the read-only field labels; initTable marks it again after loading data.
		model.setColumnEditable(0, false);
                
		mouseListener = new FormTableMouseListener();
		addMouseListener(mouseListener);
		
		addFocusListener(Kernel.getInstance().getFocusListener());
		
		addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent event)
			{
				// Edits are driven by the current selection, so nothing happens unless both a row
				// and a column are selected.
				int column = table.getSelectedColumn();
				int row = table.getSelectedRow();
				if (row > -1 && column > -1)
				{
					// Accepts characters from '0' to 'z', Cyrillic from U+0410 to U+044F, or F2.
					// For link and decryption cells the typed character becomes the start text of
					// the dialog, and F2 passes an empty string; for example, typing 'a' on a link
					// cell calls linkEdit("a"). CLOB cells ignore the character. Cells of any
					// other kind are not handled here.
					if ((event.getKeyChar() >= '0' && event.getKeyChar() <= 'z')
					|| (event.getKeyChar() >= '\u0410' && event.getKeyChar() <= '\u044f')
					|| event.getKeyCode() == KeyEvent.VK_F2)
					{
						if (table.getValueAt(row, column) instanceof LinkContainer)
						{
							linkEdit(event.getKeyCode() == KeyEvent.VK_F2 ? "" : "" + event.getKeyChar());
						}
						else if (table.getValueAt(row, column) instanceof CLOBContainer)
						{
							clobEdit();
						} else if (table.getValueAt(row, column) instanceof DecryptionContainer) {
							decryptionEdit(event.getKeyCode() == KeyEvent.VK_F2 ? "" : "" + event.getKeyChar());
						}
					}
				}
			}
		});
		
		// Each container class gets its own renderer and editor, and the two flags below switch on
		// lookup by the cell value's class.
		setSpecRenderer(LinkContainer.class, new LinkCellRenderer());
		setSpecEditor(LinkContainer.class, new LinkCellEditor(new JTextField()));

		setSpecRenderer(CLOBContainer.class, new CLOBCellRenderer());
		setSpecEditor(CLOBContainer.class, new CLOBCellEditor(new JTextField()));
		setSpecRenderer(DecryptionContainer.class, new DecryptionCellRenderer());
		setSpecEditor(DecryptionContainer.class, new DecryptionCellEditor(new JTextField()));
		useSpecRenderers(true);
		useSpecEditors(true);
		
		// Single selection, so getSelectedRow in the edit methods points to exactly one field.
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	/**
	 * Widths are saved under the outgoing object's type before anything changes, even when the
	 * same object is set again. A different non-null object is rebuilt by initTable and then gets
	 * the widths saved for its type. Null clears the grid.
	 */
	public void setTableObject(MetaObject tableObject)
	{
            if (this.tableObject != null) saveColumnWidths();
		if (tableObject != null)
		{
			if (!tableObject.equals(this.tableObject))
			{
				this.tableObject = tableObject;
				initTable();
                                loadColumnWidths();
			}
		} else
		{
			this.tableObject = tableObject;
			// No rows and no header columns.
			model.setDataVector(new Vector(), new Vector());
			setModel(model);
		}
	}
        /**
         * Сохраняем ширину колонок
         */
        private void saveColumnWidths() {
                        // One width per column in column-model order, boxed as Integer. A later
                        // save for the same type overwrites this list.
                        ArrayList currentArrList = new ArrayList(getColumnCount());
                        for (int i = 0; i < getColumnCount(); i++) {
                                int columnWidth = getColumnModel().getColumn(i).getWidth();
                                currentArrList.add(new Integer(columnWidth));
                        }
                        columnWidthsMap.put(new Integer(tableObject.getMetaObjectType()), currentArrList);
        }
        /**
         * Подгружаем ширину стобцов
         */
        private void loadColumnWidths() {
            // Only preferred widths are set, index by index from the list saved for this type; a
            // type with no saved list keeps the default widths.
            Object objCurrentWidth = columnWidthsMap.get(new Integer(tableObject.getMetaObjectType()));
            if (objCurrentWidth != null) for(int currentColumnCount = 0; currentColumnCount < getColumnCount(); currentColumnCount++) {
                int currentColumnWidth = ((Integer)((ArrayList)objCurrentWidth).get(currentColumnCount)).intValue();
                getColumnModel().getColumn(currentColumnCount).setPreferredWidth(currentColumnWidth);
            }
        }
        
	/**
	 * Builds one row per field, in field order, so a row index equals a field index; the edit
	 * methods rely on this.
	 */
	private void initTable()
	{
		if (tableObject != null)
		{
			String[] fieldNames = tableObject.getMetaObjectFieldNames();
			Object[] fieldValues = tableObject.getMetaObjectFieldValues();
			Vector vector = new Vector(fieldNames.length);
			
			// Each entry pairs the linked object type at [0] with the field index at [1];
			// isLinkedField matches on [1].
			int[][] linkedTypes = tableObject.getLinkedObjectTypes();
			int l;
			for (int i = 0; i < fieldNames.length; i ++)
			{
				Vector rowVector = new Vector(2);
				rowVector.add(LocaleResources.getString("tablehead." + fieldNames[i].toLowerCase()));
				l = isLinkedField(linkedTypes, i);
				// The linkage test comes before every other branch, so a linked field is always
				// shown as a link. The value is cast to Integer; 0 means no link and shows as an
				// empty string, and a link that cannot be resolved is also shown empty.
				if (l > -1)
				{
					Object mo;
					if (((Integer)fieldValues[i]).intValue() == 0)
					{
						mo = "";
					} else
					{
						mo = tableObject.getLinkedById(linkedTypes[l][0], linkedTypes[l][1]);
						if (mo == null) mo = "";
					}
					rowVector.add(new LinkContainer(mo, linkedTypes[l][0]));
				} else if (i == 0)			// id row
				{
					rowVector.add(new IdContainer(fieldValues[i]));
				} else if (tableObject.getMetaObjectFieldTypes()[i] == FieldTypes.CLOB)
				{
					// CLOB fields get a CLOB container, so clobEdit handles them.
					rowVector.add(new CLOBContainer((String)fieldValues[i]));
				}
				else if (tableObject instanceof TableFieldValue && i==TableFieldValue.LOGICALTYPE) {
					// Decryption cells keep the integer code together with text looked up by a key
					// prefix plus the code. For example, a TableFieldValue type of 3 is shown
					// using "fieldtype_decryption.3". decryptionEdit builds its choice lists from
					// the same prefixes.
					rowVector.add(new DecryptionContainer(((Integer)fieldValues[i]).intValue(), 
							LocaleResources.getString("logicalfieldtype_decryption." +((Integer)fieldValues[i]).intValue())));
				}
				else if (tableObject instanceof TableFieldValue && i==TableFieldValue.TYPE) {
					rowVector.add(new DecryptionContainer(((Integer)fieldValues[i]).intValue(), 
							LocaleResources.getString("fieldtype_decryption." +((Integer)fieldValues[i]).intValue())));
				}
				else if (tableObject instanceof SQLValue && i==SQLValue.TYPE) {
					rowVector.add(new DecryptionContainer(((Integer)fieldValues[i]).intValue(), 
							 LocaleResources.getString("sqltype_decryption." +((Integer)fieldValues[i]).intValue())));
				}
				else if (tableObject instanceof ReportValue && i == ReportValue.EXECTYPE) {
					rowVector.add(new DecryptionContainer(((Integer)fieldValues[i]).intValue(), 
							 LocaleResources.getString("rep_exec_type_decryption." +((Integer)fieldValues[i]).intValue())));
				}
				else if (tableObject instanceof ReportValue && i == ReportValue.LOGICALTYPE) {
					rowVector.add(new DecryptionContainer(((Integer)fieldValues[i]).intValue(), 
							 LocaleResources.getString("rep_logic_type_decryption." +((Integer)fieldValues[i]).intValue())));
				}
				else if(tableObject instanceof XmlValue && i == XmlValue.TYPE || tableObject instanceof UserClobValue && i == UserClobValue.TYPE) {						
					rowVector.add(new DecryptionContainer(((Integer)fieldValues[i]).intValue(), 
							 LocaleResources.getString("xml_type_decryption." +((Integer)fieldValues[i]).intValue())));
				}
				else if(tableObject instanceof TableValue && i == TableValue.LOGICALTYPE) {
					rowVector.add(new DecryptionContainer(((Integer)fieldValues[i]).intValue(), 
							 LocaleResources.getString("table_logic_type_decryption." +((Integer)fieldValues[i]).intValue())));
				}
				else if(tableObject instanceof FactDscrValue && i == FactDscrValue.LOGICALTYPE) {
					rowVector.add(new DecryptionContainer(((Integer)fieldValues[i]).intValue(), 
							 LocaleResources.getString("factdscr_logicalype_decryption." +((Integer)fieldValues[i]).intValue())));
				}
				else {
					// Any other field is shown as its raw value.
					rowVector.add(fieldValues[i]);
				}
				vector.add(rowVector);
			}
			
			// Two header columns: label and value.
			Vector headVector = new Vector(2);
			headVector.add(LocaleResources.getString("tablehead.name"));
			headVector.add(LocaleResources.getString("tablehead.value"));
			
			model.setDataVector(vector, headVector);
			model.setColumnEditable(0, false);
			setModel(model);
			
		} else
		{
			model.setDataVector(new Vector(), new Vector());
		}
		setModel(model);
		int selRow = Kernel.getInstance().getCurrentFrame().getMetaTable().getSelectedColumn();
		if (selRow > -1) setRowSelectionInterval(selRow, selRow);
	}
	
	/**
	 * Returns the position in linkedTypes of the first entry whose field index equals field, or -1
	 * when linkedTypes is null or no entry matches; for example, {{5,2},{7,4}} with field 4 gives
	 * 1.
	 */
	private int isLinkedField(int[][] linkedTypes, int field)
	{
		if (linkedTypes != null)
			for (int i = 0; i < linkedTypes.length; i ++) if (linkedTypes[i][1] == field)
			{
				return i;
			}
		return -1;
	}

	public void sort(int column, boolean dir)
	{
	}
	
	public MetaObject getTableObject()
	{
		return tableObject;
	}

	/**
	 * Only acts when mo is the very instance on display (reference comparison). It marks mo as the
	 * Kernel's edit object, writes the value into column 1 at row field, and returns the model's
	 * changed flag; any other object leaves the grid alone and returns false.
	 */
	public boolean updateObject(MetaObject mo, int field, Object value)
	{
		boolean changeMade = false; 
		if (tableObject == mo)
		{
			Kernel.getInstance().setEditObject(mo);
			model.setValueAt(value, field, 1);
			changeMade = model.isChanged();
		}
		return changeMade;
	}

	public MouseListener getMouseListener()
	{
		return mouseListener;
	}

	/**
	 * Three paths depending on the object: an SQLValue opens an SQL editor whose results arrive
	 * later through its listener; an XmlValue of LayerSettings type opens the paint settings
	 * viewer; every other object opens the text dialog. An XmlValue of any other type gets no
	 * editor.
	 */
	public void clobEdit()
	{
		int row = getSelectedRow();
		if (row > -1)
		{
			Object ob = getValueAt(row, getSelectedColumn()); 
			if (ob instanceof CLOBContainer)
			{
				String resultStr = null;
				SQLValue someSQLValue = null;
				if (tableObject instanceof SQLValue)
				{
					SqlEditor sqlEditor;
					// With no model selected in the tree (-1), model id 0 is used.
					int modelId     = Kernel.getInstance().getCurrentFrame().getTree().getSelectedModelId();
					if( modelId == -1 ) modelId = 0;
					try {
						sqlEditor = new SqlEditor(Kernel.getInstance().getSessionInstance(), Kernel.getInstance().getSuperMetaModelManager()
							   , (SQLValue) tableObject, modelId);
					} catch (WCException we) {
						Kernel.getInstance().showError(we);
						return;
					}
                    // The editor is added to the desktop and this method returns at once; saved
                    // SQL comes back through saveSql, which passes the query text, name and
                    // description on through doChanges.
                    sqlEditor.setListener(new SqlEditorListener() {
                        public void saveSql(SQLValue sqlValue) {
                            if ( sqlValue != null ) {
                            	doChanges(sqlValue, sqlValue.getQuery() );
                            }
                        }

                        public void showResultTable(SqlResultDialog sqlResultDialog) {
							sqlResultDialog.setVisible(true);
							Kernel.getInstance().getDesktopPane().add(sqlResultDialog);
                            try {
                                    sqlResultDialog.setSelected(true);
                            } catch (Exception e) {}
                        }
                    });	
					
					sqlEditor.setVisible(true);
					
					Kernel.getInstance().getDesktopPane().add(sqlEditor);
					try {
						sqlEditor.setSelected(true);
					} catch(Exception e) {}
					
				} else if (tableObject instanceof XmlValue)
				{
					XmlValue xmlValue = (XmlValue) tableObject;
					// Only LayerSettings-typed XML is edited; for other types nothing happens.
					if (xmlValue.getType().equals(ClobType.LayerSettings))
					{
						final LayerSettings ls = new LayerSettings();
						String xml = xmlValue.getXmlData();
						// Empty stored XML leaves the default LayerSettings in ls.
						if (xml.length() > 0)
						{
							InputSource is = new InputSource(new StringReader(xml));
							try
							{
								javax.xml.parsers.SAXParserFactory f = javax.xml.parsers.SAXParserFactory.newInstance();
								// External general and parameter entities are not resolved while
								// parsing the stored XML.
								f.setFeature("http://xml.org/sax/features/external-general-entities", false);
								f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								javax.xml.parsers.SAXParser p = f.newSAXParser();
								p.parse(is, new DefaultHandler()
								{
 									public void startElement(String ns, String ln, String qname, Attributes attrs)
 									{
 										// Only ATTRIBUTES elements are read, matched
 										// case-insensitively, and each one fills ls. On a parse
 										// error the error is shown and the viewer still opens with
 										// whatever was read.
 										if (qname.equalsIgnoreCase("ATTRIBUTES"))
										{
 											SettingsXmlRW.parseLayerAttributes(attrs, ls);
 										}
 									}
								});
							} catch (Exception e)
							{
								Kernel.getInstance().showError(e);
							}
						}
						// The viewer gets a GraphicObject whose own settings are ls and whose
						// parent carries a default MapSettings.
						GraphicObject go = new GraphicObject();
						GraphicObject parent = new GraphicObject();
						parent.setSettings(new MapSettings());
						go.setParent(parent);
						go.setSettings(ls);
						// When work returns 0, resultStr stays null and the doChanges call below
						// sends nothing.
						if (Kernel.getInstance().getPaintSettingsViewer().work("Настройки слоя", go) != 0)
						{
							StringWriter sw = new StringWriter();
							javax.xml.transform.sax.SAXTransformerFactory f = (javax.xml.transform.sax.SAXTransformerFactory)  
								javax.xml.transform.sax.SAXTransformerFactory.newInstance();
							try
							{
								javax.xml.transform.sax.TransformerHandler h = f.newTransformerHandler();
								// The settings are written back as a UTF-16 XML document into a
								// StringWriter. If writing fails, the error is shown and the
								// partial text is still used.
								h.getTransformer().setOutputProperty("encoding", "UTF-16");
								h.setResult(new StreamResult(sw));
								h.startDocument();
								new RGPWriter(null).writeLayerAttributes(h, go.getSettings(false), null);
								h.endDocument();
							} catch (Exception e)
							{
								Kernel.getInstance().showError(e);
							}
							resultStr = sw.toString();
						}		
						
						// someSQLValue is null here; doChanges reads it only for SQLValue objects,
						// and those take the first path.
						doChanges(someSQLValue, resultStr);
					}
				} else
				{
                    if (editCLOBDialog == null)
                    {
                        editCLOBDialog = new EditCLOBDialog(Kernel.getInstance().getMainFrame());
                    }
                    // The dialog returns the edited text, or null, which doChanges treats as no
                    // change.
                    resultStr = editCLOBDialog.work(((CLOBContainer)ob).getData());                        
					doChanges(someSQLValue, resultStr);
				}
			}
		}
	}
	
	/**
	 * Nothing is sent for a null result. Otherwise it fires [object of the current frame's form
	 * table, selected row, new CLOBContainer]. For an SQLValue two more events follow: row 1 gets
	 * the name and row 3 the description, both read from sqlValue, which must then be non-null.
	 * The same list is cleared and refilled between events, so listeners should not keep a
	 * reference to it.
	 */
	private void doChanges(SQLValue sqlValue, String resultStr) {
		if ( resultStr != null )
		{
			ArrayList v = new ArrayList(3);
			MetaObject mo = Kernel.getInstance().getCurrentFrame().getFormTable().getTableObject(); 
			v.add(mo);
			v.add(new Integer(getSelectedRow()));
			v.add(new CLOBContainer(resultStr));
			Kernel.getInstance().getChangeCenter().firePropertyChange("editMetaField", "formtable", v);
			if ( tableObject instanceof SQLValue ) {
				//изменеие имени
				v.clear();
				v.add(mo);
				v.add(new Integer(1));
				v.add(sqlValue.getName());
				Kernel.getInstance().getChangeCenter().firePropertyChange("editMetaField", "formtable", v);
				//изменение описания
				v.clear();
				v.add(mo);
				v.add(new Integer(3));
				v.add(sqlValue.getDescription() );
				Kernel.getInstance().getChangeCenter().firePropertyChange("editMetaField", "formtable", v);
				
			}
		}
	}
	
/**
 * Редактирование полей, значения которых выбираются из списка расшифровок
 */	
	public void decryptionEdit(String s) {
		int row = getSelectedRow();
		if (row > -1)
		{
			Object ob = getValueAt(row, getSelectedColumn());
			if (ob instanceof DecryptionContainer)
			{
				EditLinkDialog deld = null;
				Vector value = new Vector();
				if (tableObject instanceof TableFieldValue && row==TableFieldValue.LOGICALTYPE) {
					value.add(new DecryptionContainer(0, LocaleResources.getString("logicalfieldtype_decryption." +0)));
					value.add(new DecryptionContainer(2, LocaleResources.getString("logicalfieldtype_decryption." +2)));
					value.add(new DecryptionContainer(3, LocaleResources.getString("logicalfieldtype_decryption." +3)));
					value.add(new DecryptionContainer(4, LocaleResources.getString("logicalfieldtype_decryption." +4)));
					value.add(new DecryptionContainer(5, LocaleResources.getString("logicalfieldtype_decryption." +5)));
					value.add(new DecryptionContainer(6, LocaleResources.getString("logicalfieldtype_decryption." +6)));
					value.add(new DecryptionContainer(7, LocaleResources.getString("logicalfieldtype_decryption." +7)));
					value.add(new DecryptionContainer(8, LocaleResources.getString("logicalfieldtype_decryption." +8)));
					value.add(new DecryptionContainer(9, LocaleResources.getString("logicalfieldtype_decryption." +9)));
					value.add(new DecryptionContainer(10, LocaleResources.getString("logicalfieldtype_decryption." +10)));
					value.add(new DecryptionContainer(11, LocaleResources.getString("logicalfieldtype_decryption." +11)));
					value.add(new DecryptionContainer(12, LocaleResources.getString("logicalfieldtype_decryption." +12)));
					value.add(new DecryptionContainer(13, LocaleResources.getString("logicalfieldtype_decryption." +13)));
					value.add(new DecryptionContainer(14, LocaleResources.getString("logicalfieldtype_decryption." +14)));
					value.add(new DecryptionContainer(15, LocaleResources.getString("logicalfieldtype_decryption." +15)));
					value.add(new DecryptionContainer(16, LocaleResources.getString("logicalfieldtype_decryption." +16)));
					value.add(new DecryptionContainer(17, LocaleResources.getString("logicalfieldtype_decryption." +17)));
					value.add(new DecryptionContainer(18, LocaleResources.getString("logicalfieldtype_decryption." +18)));
					value.add(new DecryptionContainer(19, LocaleResources.getString("logicalfieldtype_decryption." +19)));
					value.add(new DecryptionContainer(20, LocaleResources.getString("logicalfieldtype_decryption." +20)));
				}
				if (tableObject instanceof TableFieldValue && row==TableFieldValue.TYPE) {
					value.add(new DecryptionContainer(-1, LocaleResources.getString("fieldtype_decryption." +-1)));
					value.add(new DecryptionContainer(0, LocaleResources.getString("fieldtype_decryption." +0)));
					value.add(new DecryptionContainer(1, LocaleResources.getString("fieldtype_decryption." +1)));
					value.add(new DecryptionContainer(2, LocaleResources.getString("fieldtype_decryption." +2)));
					value.add(new DecryptionContainer(3, LocaleResources.getString("fieldtype_decryption." +3)));
					value.add(new DecryptionContainer(4, LocaleResources.getString("fieldtype_decryption." +4)));
					value.add(new DecryptionContainer(5, LocaleResources.getString("fieldtype_decryption." +5)));
					value.add(new DecryptionContainer(6, LocaleResources.getString("fieldtype_decryption." +6)));
					value.add(new DecryptionContainer(7, LocaleResources.getString("fieldtype_decryption." +7)));
					value.add(new DecryptionContainer(8, LocaleResources.getString("fieldtype_decryption." +8)));
				}
				if (tableObject instanceof SQLValue && row==SQLValue.TYPE) {
					value.add(new DecryptionContainer(0, LocaleResources.getString("sqltype_decryption." +0)));
					value.add(new DecryptionContainer(1, LocaleResources.getString("sqltype_decryption." +1)));
					value.add(new DecryptionContainer(2, LocaleResources.getString("sqltype_decryption." +2)));
				}
				if (tableObject instanceof ReportValue && row==ReportValue.EXECTYPE) {
					value.add(new DecryptionContainer(0, LocaleResources.getString("rep_exec_type_decryption." +0)));
					value.add(new DecryptionContainer(3, LocaleResources.getString("rep_exec_type_decryption." +3)));
					value.add(new DecryptionContainer(1, LocaleResources.getString("rep_exec_type_decryption." +1)));
					value.add(new DecryptionContainer(2, LocaleResources.getString("rep_exec_type_decryption." +2)));
				}
				if (tableObject instanceof ReportValue && row==ReportValue.LOGICALTYPE) {
					value.add(new DecryptionContainer(0, LocaleResources.getString("rep_logic_type_decryption." +0)));
					value.add(new DecryptionContainer(3, LocaleResources.getString("rep_logic_type_decryption." +3)));	
					value.add(new DecryptionContainer(1, LocaleResources.getString("rep_logic_type_decryption." +1)));
					value.add(new DecryptionContainer(2, LocaleResources.getString("rep_logic_type_decryption." +2)));
				}
				if((tableObject instanceof XmlValue && row==XmlValue.TYPE) || (tableObject instanceof UserClobValue && row==UserClobValue.TYPE)) {
					value.add(new DecryptionContainer(1, LocaleResources.getString("xml_type_decryption." +1)));
					value.add(new DecryptionContainer(2, LocaleResources.getString("xml_type_decryption." +2)));
					value.add(new DecryptionContainer(3, LocaleResources.getString("xml_type_decryption." +3)));
					value.add(new DecryptionContainer(4, LocaleResources.getString("xml_type_decryption." +4)));
					value.add(new DecryptionContainer(5, LocaleResources.getString("xml_type_decryption." +5)));
					value.add(new DecryptionContainer(6, LocaleResources.getString("xml_type_decryption." +6)));
				}
				if(tableObject instanceof TableValue && row==TableValue.LOGICALTYPE) {
					value.add(new DecryptionContainer(0, LocaleResources.getString("table_logic_type_decryption." +0)));
					value.add(new DecryptionContainer(1, LocaleResources.getString("table_logic_type_decryption." +1)));
					value.add(new DecryptionContainer(2, LocaleResources.getString("table_logic_type_decryption." +2)));
					value.add(new DecryptionContainer(3, LocaleResources.getString("table_logic_type_decryption." +3)));
					value.add(new DecryptionContainer(4, LocaleResources.getString("table_logic_type_decryption." +4)));
					value.add(new DecryptionContainer(5, LocaleResources.getString("table_logic_type_decryption." +5)));
					value.add(new DecryptionContainer(6, LocaleResources.getString("table_logic_type_decryption." +6)));
					value.add(new DecryptionContainer(7, LocaleResources.getString("table_logic_type_decryption." +7)));
				}
				if(tableObject instanceof UserClobValue && row==UserClobValue.TYPE) {
					value.add(new DecryptionContainer(1, LocaleResources.getString("userclob_type_decryption." +1)));
					value.add(new DecryptionContainer(2, LocaleResources.getString("userclob_type_decryption." +2)));
					value.add(new DecryptionContainer(3, LocaleResources.getString("userclob_type_decryption." +3)));
				}
				if (tableObject instanceof FactDscrValue && row==FactDscrValue.LOGICALTYPE) {
					value.add(new DecryptionContainer(0, LocaleResources.getString("factdscr_logicalype_decryption." +0)));
					value.add(new DecryptionContainer(1, LocaleResources.getString("factdscr_logicalype_decryption." +1)));
				}
				// A fresh dialog each time, placed over the main frame and 200 pixels wide.
				deld = new EditLinkDialog(Kernel.getInstance().getMainFrame());
				

				deld.setLocationRelativeTo(Kernel.getInstance().getMainFrame());
	    		deld.setSize(200, deld.getHeight());
	    		
				// The start text is the cell's string form followed by the typed character. A
				// result of 0 or more is an index into value; a negative result commits nothing.
				int result = deld.work(ob + s, value, LocaleResources.getString("label.new_value"));
				
				if ( result > -1 )
				{
					// The event carries the chosen DecryptionContainer itself.
					ArrayList v = new ArrayList(3);
					v.add(Kernel.getInstance().getCurrentFrame().getFormTable().getTableObject());
					v.add(new Integer(row));
					v.add(value.get(result));
					Kernel.getInstance().getChangeCenter().firePropertyChange("editMetaField", "formtable", v);
				}
			} 
		}
	
	}

	/**
	 * Lets the user pick a new target for a link field. Service banks are refused outright, and a
	 * fact description may only link to a layer when it has a graphic-id attribute. Display names
	 * in v are kept index-aligned with the objects in vl, so the dialog's index maps straight back
	 * to an object.
	 */
	public void linkEdit(String s)
	{
		int row = getSelectedRow();
		if (row > -1)
		{
			Object ob = getValueAt(row, getSelectedColumn());
			if (ob instanceof LinkContainer)
			{
				MetaObject mo = tableObject;
				int type = ((LinkContainer)ob).getType();
				if ( mo instanceof ServiceBankValue ) {
					JOptionPane.showMessageDialog(Kernel.getInstance().getMainFrame(),
							 "Служебный банк не может входить в какую либо группу."
						 	,"Редактирование аттрибутов банка"
						 	,JOptionPane.INFORMATION_MESSAGE
						 	);
					return;
				} else if (mo instanceof FactDscrValue && type == MetaObjectTypes.LAYER) {
						FactDscrValue factDscrValue = (FactDscrValue)mo;
						
						Object graphicFactDscr = factDscrValue.getFactDscrAttrIdByLogicalType(FieldLogicalType.GRAPHIC_ID);
						if (graphicFactDscr == null) {
							JOptionPane.showMessageDialog(Kernel.getInstance().getMainFrame(),
									 "Выбранный факт не может содержать графику."
								 	,"Редактирование аттрибутов факта"
								 	,JOptionPane.INFORMATION_MESSAGE
								 	);
							return;
						}
				}
				
				EditLinkDialog deld = null;
				Vector v = new Vector();
				
				List vl;
				// Table-field names get their table's name as a prefix; for example, field NAME in
				// a table named CLIENT is shown as "CLIENT.NAME". Fields whose table id has no
				// match are removed from vl, so v and vl stay aligned.
				if (type == MetaObjectTypes.TABLEFIELD) {
					List vTableValue = MetaObject.getAllObjects(MetaObjectTypes.TABLE, mo.getMetaModelManager());
					// ключ: id таблицы, значение: имя таблицы с точкой
					Map prefixesMap = new HashMap(vTableValue.size());
					for ( Iterator i = vTableValue.iterator(); i.hasNext(); )
					{
						TableValue tableValue = (TableValue)i.next();
						prefixesMap.put( tableValue.getObjectId(), tableValue.getName() +'.' );
					}
					
					// Copied into an ArrayList whose iterator supports the remove used below.
					vl = new ArrayList(MetaObject.getAllObjects(type, mo.getMetaModelManager()));
					
					for (Iterator i = vl.iterator(); i.hasNext();) {
						MetaObject mob = (MetaObject)i.next();
						String prefix = (String)prefixesMap.get(mob.getMetaObjectFieldValue(TableFieldValue.TABLEID));
						if (prefix != null) {
							v.add(prefix + mob.getName());
						} else {
							i.remove();
						}
					}
					
				}
				else {
					vl = MetaObject.getAllObjects(type, mo.getMetaModelManager());
					for (Iterator i = vl.iterator(); i.hasNext();) {
						MetaObject mob = (MetaObject)i.next();
						v.add(mob.getName());
					}
				}
				
				deld = new EditLinkDialog(Kernel.getInstance().getMainFrame());
								

				deld.setLocationRelativeTo(Kernel.getInstance().getMainFrame());
	    		deld.setSize(200, deld.getHeight());
	    		
				int result = deld.work(((LinkContainer)ob).getLinkName() + s, v, LocaleResources.getString("label.new_value"));
				
				// An index of 0 or more picks vl[index]. A result of -2 clears the link by sending
				// a new object of the same class as the first candidate, with id 0, which
				// initTable shows as an empty link; this needs at least one candidate in vl.
				if (result > -1 || result == -2)
				{
					ArrayList va = new ArrayList(3);
					va.add(Kernel.getInstance().getCurrentFrame().getFormTable().getTableObject());
					va.add(new Integer(row));
					MetaObject lmo = null;
					if (result > -1) lmo = (MetaObject)vl.get(result);
					else
					{
						try
						{
							// Needs a public no-argument constructor; if creating the object
							// fails, the error is shown and nothing is sent.
							lmo = (MetaObject)((MetaObject)vl.get(0)).getClass().newInstance();
						} catch (Exception ex)
						{
							Kernel.getInstance().showError(ex);
							return;
						}
						lmo.setMetaObjectFieldValue(0, new Integer(0));
					}
					// The link container is typed by the chosen object's own metaobject type.
					va.add(new LinkContainer(lmo, lmo.getMetaObjectType()));
					Kernel.getInstance().getChangeCenter().firePropertyChange("editMetaField", "formtable", va);
				}
			}
		}
	}

}
