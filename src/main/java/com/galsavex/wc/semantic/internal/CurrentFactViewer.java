/*
 * Holds the current row and column of a fact table and tells registered listeners when either
 * changes. Moving to another row while the internal facade is in edit mode first saves the record
 * through saveAction; if the save throws, the row stays where it was. After listeners hear of a
 * row change, the mediator's record editor is activated if edit mode is on. The editor reads the
 * current row from here, so currentRow must already hold the new value.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.FactAttr;
import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.semantic.desktop.Kernel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Класс организует просмотр текущей записи.
 */
public class CurrentFactViewer {
  private FactModel factModel=null;
  private FactMediator factMediator=null;
  // текущая строка
  private int currentRow=-1;
  // текущая колонка
  private int currentColumn = -1;
  // список лисенеров
  private List<ChangeCurrentViewListener> changeCurrentViewListeners=new ArrayList<ChangeCurrentViewListener>();
  public CurrentFactViewer( FactModel factModel,FactMediator factMediator ) {
    this.factModel=factModel;
    this.factMediator=factMediator;
  }

  public void addChangeCurrentViewListener(ChangeCurrentViewListener changeCurrentViewListener) {
    changeCurrentViewListeners.add(changeCurrentViewListener);
  }

  public void removeChangeCurrentViewListener(ChangeCurrentViewListener changeCurrentViewListener) {
    changeCurrentViewListeners.remove(changeCurrentViewListener);
  }

  // возбуждение события о сохранении текущей записи перед смещением.
  // возбуждается оно, если в режиме редактирования меняется строка,
  // при этом идёт процесс сохранения записи посредством saveAction
  public void fireChangeCurrentRow(ChangeViewEvent changeViewEvent) {
    FactInternalFacade factInternalFacade = factMediator.getInternalFacade();
    // если изменяем, но в прежнем состоянии были на другой строке, то
    // сохранение записи
    if( currentRow!=changeViewEvent.getNewCurrentIndex() && factInternalFacade.isEditMode()) {
      try{
        // When saveAction returns false, the editor is deactivated, so the activation step below
        // starts editing the new row afresh.
        if( !factInternalFacade.saveAction(true)) {
          factMediator.getCurrentFactEditor().deActivate();
        };
      } catch(FactException e ) {
        Kernel.getInstance().showError(e);
        // On a save error, the event is replaced by one for the current row, so listeners are told
        // the row did not move.
        changeViewEvent=new ChangeViewEvent( this,currentRow);
      }
    }
    currentRow=changeViewEvent.getNewCurrentIndex();
    // No row means no column either.
    if( currentRow==-1 ) {
      currentColumn = -1;
    }
    for( int i=0;i<changeCurrentViewListeners.size();i++ ) {
      changeCurrentViewListeners.get(i).changeCurrentRow(changeViewEvent);
    }
    if( factInternalFacade.isEditMode() && !factMediator.getCurrentFactEditor().isActive()) {
      // activation of current editor
      factMediator.getCurrentFactEditor().activate();
    }
  }
  public void fireChangeCurrentColumn(ChangeViewEvent changeViewEvent) {
    // Asks any cell editor in progress to stop and accept its value before the column changes.
    TableCellEditor tableCellEditor=factMediator.getFactTable().getCellEditor();
    if( tableCellEditor!=null) {
      tableCellEditor.stopCellEditing();
    }
    currentColumn=changeViewEvent.getNewCurrentIndex();
    for( int i=0;i<changeCurrentViewListeners.size();i++ ) {
      changeCurrentViewListeners.get(i).changeCurrentColumn(changeViewEvent);
    }
  }
  public int getCurrentRow() {
    return currentRow;
  }
  public int getCurrentColumn() {
    return currentColumn;
  }
  @Nullable
  public FactDscrAttrValue getCurrentFactDscrAttr() {
    return factModel.getFactDscrAttrByColumn( getCurrentColumn());
  }
  @NotNull
  public List<FactDscrAttrValue> getSelectedFactDscrAttrs() {
    FactTable factTable = factMediator.getFactTable();
    int[] selectedColumns = factTable.getSelectedColumns();
    List<FactDscrAttrValue> factDscrAttrs = new ArrayList<FactDscrAttrValue>(selectedColumns.length);
    for( int columnIndex : selectedColumns  ) {
      // Selected indexes are view positions; they are mapped to model indexes because columns can
      // be moved in the table.
      int colModelIndex = factTable.convertColumnIndexToModel(columnIndex);
      factDscrAttrs.add(factModel.getFactDscrAttrByColumn( colModelIndex ));
    }
    return factDscrAttrs;
  }
  public int getColumnIndexByFactDscrAttr(int factDscrAttrId) {
    return factModel.getColumnIndexByFactDscrAttrId(factDscrAttrId);
  }
  @Nullable
  public Fact getCurrentFact() {
    return currentRow<0?null:factModel.getFact(currentRow);
  }
  @Nullable
  public Object getValueAtCurrentRow(FactDscrAttrValue factDscrAttr) {
    if( factDscrAttr==null) {
      return null;
    }
    Fact fact=getCurrentFact();
    if( fact==null) {
      return null;
    }
    return fact.getFactAttrValue( factDscrAttr.getObjectId());
  }
  @Nullable
  public Object getValueAtCurrentRowAndColumn() {
    FactDscrAttrValue factDscrAttr=factModel.getFactDscrAttrByColumn( getCurrentColumn());
    return getValueAtCurrentRow(factDscrAttr);
  }
  @Nullable
  public FactAttr getFactAttrByFactDscrAttrId(Object factDscrAttrId) {
    Fact fact=getCurrentFact();
    if( fact==null) {
      return null;
    }
    return fact.getFactAttr(factDscrAttrId);
  }

  @Nullable
  public FactAttr getCurrentFactAttr() {
    // Expects a current column that maps to an attribute.
    return getFactAttrByFactDscrAttrId(getCurrentFactDscrAttr().getObjectId());
  }
}
