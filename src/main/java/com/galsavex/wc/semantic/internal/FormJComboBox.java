/*
 * A form combo box that shows one field of the current row as a choice from a list of facts, each
 * holding a key attribute and a display attribute. In METAMODEL mode the constructor builds the
 * list once, either from table definitions or from all metaobjects of a named type. In VALUE mode
 * the list starts empty, reinit loads it from the classifier cache, and releaselinks drops it
 * again. refreshData selects the fact whose key equals the row's value, setEditMode decides
 * whether changes are allowed, and commitChanges writes the selected key back to the fact model.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaObjectCreator;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.swing.component.FixWidthComboBoxUI;
import com.galsavex.wc.util.format.NullFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class FormJComboBox extends JComboBox implements EditableFormComponent{
    /**
     * Either FormComponent.VALUE or FormComponent.METAMODEL; with any other value the constructor
     * throws.
     */
    private int type;
    /**
     * In METAMODEL mode "tablekey" (any case) selects the table list; anything else is looked up
     * as a type name. In VALUE mode reinit uses it as the alias of the display attribute.
     */
    private String value; //алиас атрибута или имя типа метаобъекта
    private FactDscrAttrValue factDscrAttrValue;//атрибут, для которого создается combobox 
    /**
     * Set only by setEditMode; while false the action listener reverts every selection.
     */
    private boolean canEdit = false;
    /**
     * Index restored outside edit mode, where -1 means no selection; it is updated by refreshData
     * and on leaving edit mode.
     */
    private int selectedIndex = -1;
    /**
     * pkFda names the attribute whose value in each fact is compared with and written to the row;
     * valueFda names the attribute the renderer shows.
     */
    private FactDscrAttrValue pkFda,valueFda;
    private FactMediator factMediator = null;
    private Locale locale;
    /**
     * Backs the model; in VALUE mode it is null until reinit finds readable attributes, and null
     * again after releaselinks.
     */
    private List facts = null;
    /**
     * Formats the display value; while null, every cell renders blank.
     */
    private Format format;
    /**
     * Snapshots of colours, font, alignment and border, taken in the constructor after each style
     * is applied.
     */
    private LookData noEditLook,editLook;
    /**
     * Shared by all instances and holds no items.
     */
    private static final ComboBoxModel emptyModel = new ImmutableListModel(new Object[0]);
    
    public FormJComboBox(int type,String value,FactDscrAttrValue factDscrAttr,FactMediator factMediator,String cssClass,Locale locale) {
        this.type = type; this.value = value; this.factDscrAttrValue = factDscrAttr; 
        this.factMediator = factMediator; this.locale = locale;
        // Selects which metamodel manager is queried.
        Object bankId = this.factMediator.getInternalFacade().getBankId();
        switch(this.type) {
            case FormComponent.VALUE:     
                // Items arrive only when reinit is called.
                setModel(emptyModel);    
                break;
            case FormComponent.METAMODEL:
                if (factDscrAttr!=null && value!=null) {
                    this.factDscrAttrValue = factDscrAttr;
                    // These two attributes exist only to give the key and the name distinct
                    // attribute ids inside each fact built below.
                    pkFda = new FactDscrAttrValue(null,"pk",true,false,"pk",null,false); //$NON-NLS-1$ //$NON-NLS-2$
                    pkFda.setMetaObjectFieldValue(FactDscrAttrValue.ID,1);
                    valueFda = new FactDscrAttrValue(null,"value",true,false,"value",null,false); //$NON-NLS-1$ //$NON-NLS-2$
                    valueFda.setMetaObjectFieldValue(FactDscrAttrValue.ID,2);
                    if (value.equalsIgnoreCase("tablekey")) { //$NON-NLS-1$
                        // One fact per table that has a primary-key field: the key is that field's
                        // name and the display is the table name. Tables without one are skipped,
                        // so the list can be shorter than the table list.
                        List tables = MetaObject.getAllObjects(MetaObjectTypes.TABLE,Kernel.getInstance().getMetaModelManager(bankId));
                        this.facts = new ArrayList(tables.size());
                        for(int i = 0; i<tables.size(); i++) {
                            TableValue table = (TableValue)tables.get(i);
                            TableFieldValue tableFieldValue = table.getPkTableField();
                            if (tableFieldValue!=null) {
                                Fact fact = new Fact(this.factMediator.getInternalFacade().getFactDscr().getObjectId());                        
                                fact.addFactAttr(pkFda.getObjectId(),tableFieldValue.getName(),false);
                                fact.addFactAttr(valueFda.getObjectId(),table.getName(),false);
                                facts.add(fact);
                            }
                        }
                    } else { 
                        Integer objTypeId = MetaObjectCreator.getTypeByName(value);//по имени объекта (справочника) получить его тип
                        List objIds = Kernel.getInstance().getMetaModelManager(bankId).findAllMetaObjectIDs(objTypeId.intValue());//Получить все объекты типа objTypeId
                        List metaobjects = MetaObject.getMetaObjects(objTypeId.intValue(),objIds,Kernel.getInstance().getMetaModelManager(bankId));//Получить mObjects указанного типа objTypeId
                        this.facts = new ArrayList(metaobjects.size());
                        //Получаем всю необходимую информацию из MetaObject'ов
                        for(int i = 0; i<metaobjects.size(); i++) {
                             // Each metaobject becomes a fact keyed by its object id and displayed
                             // by its name.
                             MetaObject mo = (MetaObject)metaobjects.get(i);
                             Fact fact = new Fact(this.factMediator.getInternalFacade().getFactDscr().getObjectId());
                             fact.addFactAttr(pkFda.getObjectId(),mo.getObjectId(),false);
                             fact.addFactAttr(valueFda.getObjectId(),mo.getName(),false);    
                             facts.add(fact);
                        }
                    }
                    this.format = new NullFormat();
                } else throw new IllegalArgumentException("fda==null || value==null"); //$NON-NLS-1$
                break;
            default: throw new IllegalArgumentException("type="+this.type); //$NON-NLS-1$
        }
        // Only METAMODEL mode has a list at this point; VALUE mode keeps the empty model.
        if (facts!=null) setModel(new ImmutableListModel(this.facts));
        setUI(new FixWidthComboBoxUI(super.getBounds().width));
        setRenderer(new FactRenderer());
        Kernel.getInstance().getCssHelper().initComboBoxStyle(this,cssClass, factDscrAttr);
        noEditLook = new LookData();
        // A null, non-editable or relation attribute gets only the non-edit look, and editLook
        // stays null.
        if (factDscrAttr==null || !factDscrAttr.isEditable() || factDscrAttr.isRelation()) ;
        else {
            // With cssClass "field" this gives "field dedit", and with null just "dedit". The edit
            // style is applied and captured, then the non-edit look is reapplied, so the box
            // starts out looking read-only.
            String dedit = cssClass==null?"dedit":cssClass+" dedit"; //$NON-NLS-1$ //$NON-NLS-2$
            Kernel.getInstance().getCssHelper().initComboBoxStyle(this,dedit, factDscrAttr);
            editLook = new LookData();
            noEditLook.setUp();
        }
        addActionListener(
                new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                      // For example, with selectedIndex 2, picking item 5 outside edit mode sets
                      // index 2 again.
                      if (!canEdit)
                        setSelectedIndex(selectedIndex);//вне режима редактирования выбор откатывается
                    }
                }
        );
        addFocusListener(new FocusAdapter(){
          public void focusGained(FocusEvent e) {
              // The cast assumes the editor component is a text component. The viewer is then
              // moved to this attribute's column, so the table and the form stay on the same
              // field.
              if (FormJComboBox.this.type==FormComponent.VALUE && FormJComboBox.this.factDscrAttrValue!=null 
                  && FormJComboBox.this.factMediator!=null) {  
                  JTextComponent tc = (JTextComponent)((JComboBox)e.getComponent()).getEditor().getEditorComponent();
                  tc.getCaret().setVisible(true);//без этого не было бы видно курсора ввода текста
                  FormJComboBox.this.factMediator.getCurrentFactViewer().fireChangeCurrentColumn(new ChangeViewEvent(FormJComboBox.this,FormJComboBox.this.factMediator.getCurrentFactViewer().getColumnIndexByFactDscrAttr(getFactDscrAttrId())));
              }
          }
        }); 
        // Archive facades get no cursor, double-click or clearing keys.
        if (this.type==FormComponent.VALUE && this.factDscrAttrValue!=null && !this.factMediator.getInternalFacade().isArchive())
        {
            addMouseListener(new MouseAdapter() {
               public void mouseEntered(MouseEvent e) { FormJComboBox.this.setCursor(new Cursor(Cursor.HAND_CURSOR)); }
               public void mouseExited(MouseEvent e) { FormJComboBox.this.setCursor(Cursor.getDefaultCursor()); }
               public void mousePressed(MouseEvent e) { 
                   // A double press runs the relation-up action, passing the mouse source and
                   // modifiers.
                   if (e.getClickCount()==2) Kernel.getInstance().getActionController().getRelationUpAction().actionPerformed(new ActionEvent(e.getSource(),0,null,e.getModifiers()));
               }   
            });
            addKeyListener(new KeyAdapter() {
                // Delete or Backspace clears the selection; in edit mode commitChanges then writes
                // null.
                public void keyPressed(KeyEvent e) { if (e.getKeyCode()==KeyEvent.VK_DELETE || e.getKeyCode()==KeyEvent.VK_BACK_SPACE) setSelectedIndex(-1); }
            }); 
        }
    }
    public FactDscrAttrValue getFactDscrAttr() {
        return this.factDscrAttrValue;
    }
    public int getFactDscrAttrId() {
        if (this.factDscrAttrValue != null) return this.factDscrAttrValue.getId();
        else return -1;
    }
    public String getFactDscrAttrAlias() {
        // The alias is always returned in lower case.
        if (this.factDscrAttrValue != null) return this.factDscrAttrValue.getAlias().toLowerCase();
        else return null;
    }
    public int getType() {
        return this.type;
    }
    /**
     * After this call, items appear again only once reinit has run.
     */
    public void releaselinks() {
        if (this.type==FormComponent.VALUE && this.factDscrAttrValue!=null) {
            setModel(emptyModel); facts = null; //facts loading on request
        } 
    }
    /**
     * Uses the first foreign-key descriptor of the attribute for the current model: its primary
     * key becomes the key and its attribute aliased by value becomes the display. The list is
     * loaded only if both attributes are readable, and a failed rights check is rethrown as
     * IllegalArgumentException with its cause. With no descriptor or no access, facts keeps its
     * earlier value, which after releaselinks is null, so the model stays empty.
     */
    public void reinit() {
        if (this.type==FormComponent.VALUE && this.factDscrAttrValue!=null) {
            Object bankId = this.factMediator.getInternalFacade().getBankId();
            int modelId = this.factMediator.getInternalFacade().getModelId();
            List factDscrs = this.factDscrAttrValue.getFkFactDscrs(modelId);
            if (!factDscrs.isEmpty()) {
                FactDscrValue factDscr = (FactDscrValue)factDscrs.get(0);
                this.pkFda = factDscr.getPkFactDscrAttr(); 
                this.valueFda = factDscr.getFactDscrAttrByAlias(this.value);
                MetaModelClientManager metaManager= Kernel.getInstance().getMetaModelManager(bankId);
                if (this.pkFda!=null && this.valueFda!=null)  {
                        boolean hasAccess = 
                            false;
                        try {
                            hasAccess=metaManager.hasAccessOnFactDscrAttr(Rights.READ,this.pkFda.getObjectId()) && metaManager.hasAccessOnFactDscrAttr(Rights.READ,this.valueFda.getObjectId());
                        } catch (MetaException e) {
                            IllegalArgumentException res=new IllegalArgumentException("Can't test rights");
                            res.initCause(e);
                            throw res;
                            
                        }
                    if (hasAccess) {
                        this.facts = Kernel.getInstance().getClssCache().getComboClss(factDscr.getObjectId(),this.valueFda.getObjectId(),bankId);
                        this.format = FormatFactory.getFormatForRenderer(this.valueFda.getType(),this.valueFda.getLogicalType(),this.factMediator.getInternalFacade().getBuildModel(),this.locale);
                    }
                }
            }
            if (this.facts!=null) setModel(new ImmutableListModel(this.facts)); 
        }
    }
    public void setEditMode(boolean canEdit) throws MetaException {
        // Editing needs VALUE mode, an attribute and at least one item. The fact model then
        // decides, by creation rights while an object is being created and by change rights
        // otherwise.
        boolean enabled = canEdit && this.type==FormComponent.VALUE && this.factDscrAttrValue!=null && super.getItemCount()>0;
        if (enabled) {
            FactModel factModel = this.factMediator.getInternalFacade().getFactModel();
            if (this.factMediator.getInternalFacade().isCreatingObject())
                enabled = factModel.canCreateAttr(this.factDscrAttrValue.getObjectId());
            else enabled = factModel.canChangeAttr(this.factDscrAttrValue.getObjectId());
        }
        this.canEdit = enabled;
        // Entering edit mode registers the box as the form's editing component if it has focus.
        // Leaving edit mode stores the current index as the target that later selections revert
        // to.
        if (enabled) { editLook.setUp(); if (super.isFocusOwner()) this.factMediator.getFactForm().setEditingComponent(this); }    
        else { noEditLook.setUp(); selectedIndex=super.getSelectedIndex();}
    }
    public boolean isEditMode() {
        return this.canEdit;
    }
    public void refreshData() {
        Object value = this.factMediator.getCurrentFactViewer().getValueAtCurrentRow(getFactDscrAttr());
        // A null row value, or no loaded list, means no selection.
        if (value==null || this.facts==null) {
            this.selectedIndex = -1;
            super.setSelectedIndex(-1);
            return;
        }
        // Searches the loaded list for the non-null row value.
        for(int i=0; i<this.facts.size(); i++) {
            // equals is called on the fact's key, and the first match wins. For example, row value
            // 42 with keys [7, 42] selects index 1.
            if (((Fact)this.facts.get(i)).getFactAttrValue(this.pkFda.getObjectId()).equals(value)) {
                this.selectedIndex = i;
                super.setSelectedIndex(i); 
                return;
            }
        } 
        // A value absent from the list clears the selection instead of keeping the old one.
        this.selectedIndex = -1;
        super.setSelectedIndex(-1);
    }
    public void commitChanges() {
        // Outside edit mode nothing is written.
        if (this.isEditMode()) {
            int selectedIndex = super.getSelectedIndex();
            Object value = null;
            // With no selection, null is written to the current row for this attribute.
            if (selectedIndex!=-1) value = ((Fact)this.facts.get(selectedIndex)).getFactAttrValue(this.pkFda.getObjectId());
            this.factMediator.getInternalFacade().getFactModel().setFactAttrValue(value,this.factMediator.getCurrentFactViewer().getCurrentRow(),this.factDscrAttrValue);
            }
    }
    public void setCurrentComponent() {
        // Gaining focus triggers the focus listener, which moves the viewer's current column here.
        super.requestFocus();
    }
    /**
     * Captures the box's appearance when built; setUp reapplies it and also gives disabled editor
     * text the captured foreground. Both casts assume the editor component is a JTextField.
     */
    private class LookData {
        private Color foreground, background;
        private boolean opaque; private Font font; 
        private int align; private Border border; 
        private LookData() {
            JTextField tc = (JTextField)FormJComboBox.this.getEditor().getEditorComponent();
            this.foreground = FormJComboBox.this.getForeground(); 
            this.background = FormJComboBox.this.getBackground();
            this.opaque = FormJComboBox.this.isOpaque(); 
            this.font = FormJComboBox.this.getFont();
            this.align = tc.getHorizontalAlignment(); 
            this.border = FormJComboBox.this.getBorder();
        }
        public void setUp() {
            JTextField tc = (JTextField)FormJComboBox.this.getEditor().getEditorComponent();
            FormJComboBox.this.setForeground(this.foreground); 
            tc.setDisabledTextColor(this.foreground);
            FormJComboBox.this.setBackground(this.background);
            FormJComboBox.this.setOpaque(this.opaque); 
            FormJComboBox.this.setFont(this.font);
            tc.setHorizontalAlignment(this.align); 
            FormJComboBox.this.setBorder(this.border);
        }
    }
    /**
     * Shows each fact's display attribute through format, with a null value or format rendered as
     * an empty string.
     */
    private class FactRenderer extends DefaultListCellRenderer {
        private JTextArea area = new JTextArea();
        private FactRenderer() {
            this.area.setLineWrap(true); this.area.setWrapStyleWord(true);
        }
        public Component getListCellRendererComponent(
            JList lst,Object value,int index,
            boolean isSelected,boolean cellHasFocus){
                value = ((value==null || FormJComboBox.this.format==null)?"": //$NON-NLS-1$ 
                          FormJComboBox.this.format.format(((Fact)value).getFactAttrValue(FormJComboBox.this.valueFda.getObjectId())));
                // Index -1 is the closed box's own display, drawn with a word-wrapping text area;
                // list rows use the default label rendering.
                if (index==-1) { this.area.setText(value.toString());return this.area; }
                else return super.getListCellRendererComponent(lst,value,index,isSelected,cellHasFocus);
        }
    }
 }
