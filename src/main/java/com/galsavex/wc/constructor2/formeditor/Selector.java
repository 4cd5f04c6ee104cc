/*
 * Holds the editor's list of selected form elements and a second list of elements linked to them.
 * Each change is pushed out: flags on each element's form component, the structure panel via
 * setSelection, the property panel and the dialog's rulers. The property panel shows properties
 * only when exactly one element is selected. The structure panel calls clearSelection followed by
 * select or selectAll, and FormEditorDialog.updateRulers reads getSelection back. The dialog and
 * the property panel are reached through the FEKernel singleton.
 */
package com.galsavex.wc.constructor2.formeditor;

import com.galsavex.wc.constructor2.formeditor.comp.FormInterface;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

/**
 * Description: Класс выделения элементов.
 *
 */
public class Selector {
  /** Массив выделенных элементов. */
  private ArrayList selectedObjects = new ArrayList();
  /** Массив выделенных связанных элементов. */
  private ArrayList linkedSelection = new ArrayList();
  /** Панель со структурой формы. */
  private FormStructurePanel structurePanel;
  
  /**
   * @param structurePanel Панель со структурой формы.
   */
  public Selector(FormStructurePanel structurePanel) {
    super();
    this.structurePanel = structurePanel;
  }

  /**
   * Выделение отдельного элемента.
   * 
   * @param object Выделяемый объект.
   * @param selection <b>true</b> - выделить; <b>false <b>- снять выделение.
   */
  public void select(FormInterface object, boolean selection) {
    // The element's own flag is updated before the list changes. The list then drives the linked
    // selection, the tree mirror, the property panel and the rulers, in that order.
    object.getFormComponent().setSelected(selection);
    if (selection) {
      selectedObjects.add(object);
    } else {
      selectedObjects.remove(object);
    }
    linkedSelection(selectedObjects);
    structurePanel.setSelection(selectedObjects);
    // Properties are shown only for exactly one selected element. With zero or several, the
    // property panel receives null.
    if (selectedObjects.size() == 1) {
      FormInterface fi = (FormInterface) selectedObjects.get(0);
      FEKernel.getInstance().getFEDialog().getPropertyPanel().
          setProperties(fi.getProperies());
    } else {
      FEKernel.getInstance().getFEDialog().getPropertyPanel().
          setProperties(null);
    }

    /* Обновляем рамку линейки */
    FEKernel.getInstance().getFEDialog().updateRulers();
  }
  
  /**
   * Выделение нескольких элементов.
   * 
   * @param objects Выделяеаемы элеменьы.
   * @param selection <b>true</b> - выделить; <b>false<b> - снять выделение.
   */
  public void selectAll(ArrayList objects, boolean selection) {
    // Works like select, but the linked selection, tree, property and ruler updates run once after
    // the whole list has been processed.
    for (int i = 0; i < objects.size(); i++) {
      FormInterface fi = (FormInterface) objects.get(i);
      fi.getFormComponent().setSelected(selection);
      if (selection) {
        selectedObjects.add(fi);
      } else {
        selectedObjects.remove(fi);
      }
    }
    linkedSelection(selectedObjects);
    structurePanel.setSelection(selectedObjects);
    if (selectedObjects.size() == 1) {
      FormInterface fi = (FormInterface) selectedObjects.get(0);
      FEKernel.getInstance().getFEDialog().getPropertyPanel().
        setProperties(fi.getProperies());
    } else {
      FEKernel.getInstance().getFEDialog().getPropertyPanel().
      setProperties(null);
    }
    
    /* Обновляем рамку линейки */
    FEKernel.getInstance().getFEDialog().updateRulers();
  }
  
  /**
   * Снятие выделения со всех элементов.
   */
  public void clearSelection() {
    // Both flags and both lists are cleared, and the property panel is emptied, but the tree and
    // rulers are left as they are. The structure panel's listeners follow this call with select or
    // selectAll, which update them.
    for (int i = 0; i < selectedObjects.size(); i++) {
      FormInterface fi = (FormInterface) selectedObjects.get(i);
      fi.getFormComponent().setSelected(false);
    }
    selectedObjects.clear();
    for (int i = 0; i < linkedSelection.size(); i++) {
      FormInterface fi = (FormInterface) linkedSelection.get(i);
      fi.getFormComponent().setLinkedSelected(false);
    }
    linkedSelection.clear();

    FEKernel.getInstance().getFEDialog().getPropertyPanel().
      setProperties(null);
  }
  
  /**
   * @return список выделенных объектов.
   */
  public ArrayList getSelection() {
    return selectedObjects;
  }

  /**
   * @return список выделенных связанных объектов.
   */
  public ArrayList getLinkedSelection() {
    return linkedSelection;
  }

  /**
   * Выделение элементов, связанных с выделенными объектами через поле.
   * 
   * @param objList Выделенные объекты.
   */
  private void linkedSelection(ArrayList objList) {
    // The linked flags of previously linked elements are reset first.
    for (int i = 0; i < linkedSelection.size(); i++) {
      FormInterface fi = (FormInterface) linkedSelection.get(i);
      fi.getFormComponent().setLinkedSelected(false);
    }
    
    // Linking works in both directions among the siblings in each selected element's parent. A
    // sibling is linked if its field equals the selected element's text, or if the selected
    // element's field equals the sibling's text. For example, a label whose field is "name1" and a
    // text field whose text is "name1" mark each other.
    for (int i = 0; i < objList.size(); i++) {
      FormInterface fi1 = (FormInterface) objList.get(i);
      Container parent = ((Component)fi1).getParent();
      for (int j = 0; j < parent.getComponentCount(); j++) {
        // Each sibling is cast to FormInterface, so the parent must contain only form elements.
        FormInterface fi2 = (FormInterface) parent.getComponent(j);
        if (fi2.getFormComponent().getField() != null) {
          if (fi2.getFormComponent().getField().equals(fi1.toString())) {
            linkedSelection.add(fi2);
            fi2.getFormComponent().setLinkedSelected(true);
          }
        }
        
        if (fi1.getFormComponent().getField() != null) {
          if (fi1.getFormComponent().getField().equals(fi2.toString())) {
            linkedSelection.add(fi2);
            fi2.getFormComponent().setLinkedSelected(true);
          }
        }
      }
    }
  }

}
