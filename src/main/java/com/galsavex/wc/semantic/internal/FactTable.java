/*
 * Shows the rows of a fact model as an editable grid and keeps its selection in step with the
 * mediator's current fact viewer. Selecting a cell fires current-row and current-column events to
 * that viewer. The viewer's events move the table's selection and scroll back, and events whose
 * source is this table are ignored so the two never loop. Each column gets a format, renderer and
 * editor from its attribute type, and setValueAt parses typed text with that format. A changed
 * column order is saved as a user property by releaseLinks.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.JTableModified;
import com.galsavex.wc.util.FieldTypes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Format;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableCellEditor;

/**
 * Таблица с фактом
 */
public class FactTable extends JTableModified {
    /**
     * Model taken from the mediator's facade; it is also queried directly for attributes and types
     * by column.
     */
    private FactModel factModel;
    private FactMediator factMediator = null;
    /**
     * One format per column, built in the constructor; setValueAt reads it with a model column
     * index.
     */
    private Format[] formats;
    private ChangeCurrentViewListener ccvListener;
    /**
     * Set only by a real column move; releaseLinks checks it first and then recomputes it from the
     * final order.
     */
    private boolean columnsMoved=false;

    public FactTable(FactMediator factMediator) {
        this.factMediator = factMediator;
        factModel = this.factMediator.getInternalFacade().getFactModel();
        setModel(factModel);
        // Column widths are measured with the main form's graphics context, so the main form must
        // be available when a table is built.
        setColumnsWidth((Graphics2D) Kernel.getInstance().getMainForm().getGraphics());
        setTableHeader(new TableHeader(getColumnModel()));
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setSelectionBackground(Color.BLACK);
        setSelectionForeground(Color.WHITE);
        setCellSelectionEnabled(true);
        setAutoResizeMode(AUTO_RESIZE_OFF);
        // Listener for current-row and current-column changes made by other views of the same
        // fact; it is registered with the current viewer below.
        ccvListener = new ChangeCurrentViewListener() {
            @Override
            public void changeCurrentRow(ChangeViewEvent event) {
                // Events this table fired itself are skipped, otherwise selecting a row here would
                // come back and reselect it.
                if (event.getSource().equals(FactTable.this))
                    return;
//-1 означает, что текущей строки нет
                if (event.getNewCurrentIndex()==-1) {
                    revalidate();
                    return ;
                }
                // Selects the whole new current row, then scrolls to the viewer's current cell.
                setRowSelectionInterval(event.getNewCurrentIndex(),
                        event.getNewCurrentIndex());
                setViewPosition();
            }

            @Override
            public void changeCurrentColumn(ChangeViewEvent event) {
                // For its own column events the table only revalidates; prepareEditor and the
                // column selection listener fire these.
                if (event.getSource().equals(FactTable.this)) {
                    FactTable.this.revalidate();
                    return ;
                }

                // The event carries a model column index; a conversion result of -1 means the
                // column is not in the view, and then nothing changes.
                int columnIndex = convertColumnIndexToView(event
                        .getNewCurrentIndex());
                if (columnIndex==-1) {
                    return;
                }
                        setColumnSelectionInterval(columnIndex,
                                columnIndex);
                setViewPosition();
            }
        };
        this.factMediator.getCurrentFactViewer().addChangeCurrentViewListener(ccvListener);


        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Only the final event of a mouse drag or keyboard extension is forwarded.
                if (e.getValueIsAdjusting())
                    return;

                ListSelectionModel rowSM = FactTable.this.getSelectionModel();
                // The anchor is clamped into the selected range, e.g. anchor 7 with rows 2 to 5
                // selected reports row 5.
                int rowNo = rowSM.getAnchorSelectionIndex();
                int minIndex = rowSM.getMinSelectionIndex();
                int maxIndex = rowSM.getMaxSelectionIndex();
                if (rowNo < minIndex)
                    rowNo = minIndex;
                else if (rowNo > maxIndex)
                    rowNo = maxIndex;
                // Rows at or past the model's row count are not reported.
                if (rowNo < FactTable.this.factModel.getRowCount()) {
                    FactTable.this.factMediator.getCurrentFactViewer().fireChangeCurrentRow(new ChangeViewEvent(FactTable.this,rowNo));
                }
            }
        });

        getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting())
                    return;
                // The anchor column is a view index; listeners receive the model index.
                int colNo = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
                colNo = convertColumnIndexToModel(colNo);
                FactTable.this.factMediator.getCurrentFactViewer().fireChangeCurrentColumn(new ChangeViewEvent(FactTable.this,colNo));

            }
        });

        // Archived facts get no double-click navigation.
        if (!this.factMediator.getInternalFacade().isArchive()) {
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // The column type is looked up on every press, before the button and click
                    // count are checked.
                    int colNo = columnAtPoint(e.getPoint());
                    colNo = convertColumnIndexToModel(colNo);
                    FieldLogicalType type = FactTable.this.factMediator.getInternalFacade().getFactModel().getLogicalTypeByColumn(colNo);
                    // A left double-click on a foreign-key column runs the relation-up action with
                    // the click's modifiers; on a graphic-id column it shows the current graphic
                    // object.
                    if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                        if (type.isFk()) {
                            Kernel.getInstance().getActionController().getRelationUpAction().actionPerformed(new ActionEvent(e.getSource(), 0, null, e.getModifiers()));
                        }else if (type==FieldLogicalType.GRAPHIC_ID) {
                            FactTable.this.factMediator.getInternalFacade().showCurrentGraphicObject(false);
                        }
                    }
                }
            });
        }

        Locale locale = LocaleResource.getLocale();
        formats = new Format[getColumnCount()];

        for (int col = 0; col < getColumnCount(); col++) {
            // Each column's attribute decides its format, renderer and editor.
            FactDscrAttrValue fda = factModel.getFactDscrAttrByColumn(convertColumnIndexToModel(col));
            formats[col] = FormatFactory.getFormatForRenderer(fda, this.factMediator.getInternalFacade().getBuildModel(), locale);
            MyCellRenderer myCellRenderer;
            MyCellEditor myCellEditor;
            switch (fda.getType()) {
                // Boolean columns keep the table's default renderer and editor.
                case FieldTypes.BOOLEAN: // логический
                    break;
                case FieldTypes.DATETIME: // дата/время
                    MyDateCellRenderer myDCR = new MyDateCellRenderer();
                    getColumnModel().getColumn(col).setCellRenderer(myDCR);

                    MyDateCellEditor myDCE = new MyDateCellEditor();
                    // Border removed so the editor sits flush inside the cell.
                    myDCE.setBorder(null);
                    getColumnModel().getColumn(col).setCellEditor(myDCE);
                    break;


                // All other types are rendered and edited as text through the column's format.
                default:
                    myCellRenderer = new MyCellRenderer(fda, formats[col]);
                    getColumnModel().getColumn(col).setCellRenderer(myCellRenderer);

                    JTextField textField = new JTextField();
                    textField.setBorder(null);
                    myCellEditor = new MyCellEditor(textField, fda, formats[col]);
                    getColumnModel().getColumn(col).setCellEditor(myCellEditor);
                    break;
            }
        }

    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
        // Moves whose from and to indexes are equal do not set the flag.
        super.columnMoved(e);
        //проверим смысл события двигания столбца.
        if (e.getFromIndex()!=e.getToIndex())
            columnsMoved=true;
    }

    /**
     * Saves the column order only when it differs from the model order: the flag is cleared and
     * set again if any view column maps to another model index, so columns dragged back into place
     * save nothing. The value lists attribute object ids in view order, each followed by a space,
     * e.g. "12 7 9 ", under the key "fdaord_" plus the fact descriptor's object id. A failure is
     * shown through the kernel, not thrown.
     */
    public void releaseLinks() {
        if (!columnsMoved) return;

        StringBuilder sb=new StringBuilder();
        columnsMoved=false;
        int size=getColumnCount();
        for(int i=0;i<size;i++) {
            int fdaId=convertColumnIndexToModel(i);
            if (i!=fdaId) columnsMoved=true;
            sb.append(factModel.getFactDscrAttrByColumn(fdaId).getObjectId()).append(' ');
        }
        if (columnsMoved) {
            try {
                Kernel.getInstance().getSessionInstance().setUserProperty("fdaord_"+factMediator.getInternalFacade().getFactDscr().getObjectId(),sb.toString());
            }
            catch (Exception e) {
                Kernel.getInstance().showError(e);
            }
        }

    }

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int col) {
        // Announces the edited column before the editor opens so other views follow; the event's
        // source is this table, so its own listener only revalidates.
        factMediator.getCurrentFactViewer().fireChangeCurrentColumn(new ChangeViewEvent(this,convertColumnIndexToModel(col)));
        return super.prepareEditor(editor, row, col);
    }

    /**
     * Date and boolean values come from their editors as objects and are stored unchanged. For
     * other types null or blank text stores null, e.g. "  " clears the cell, and other text is
     * parsed with the column's format. If parsing yields null the edit is dropped and the model is
     * not touched.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        Object newValue;
        int modelCol=convertColumnIndexToModel(col);
        int type=factModel.getTypeByColumn(modelCol);
        switch (type) {
            case FieldTypes.DATETIME:
            case FieldTypes.BOOLEAN:
                newValue=value;
                break;
            default:
                if (value==null) newValue=null;
                else {
                    String s = value.toString().trim();
                    if (s.length() == 0)
                        newValue = null;
                    else {
                        newValue = FormatFactory.parseObject(s, type, formats[modelCol]);
                        if (newValue==null) return;
                    }
                }
        }
        super.setValueAt(newValue, row, col);
    }

    public void setViewPosition() {
        // The viewer's current column is a model index and is converted to the view index
        // getCellRect needs; true includes the cell spacing.
        scrollRectToVisible(getCellRect(factMediator.getCurrentFactViewer().getCurrentRow(), convertColumnIndexToView(factMediator.getCurrentFactViewer().getCurrentColumn()), true));
    }

}
