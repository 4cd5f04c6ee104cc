/*
 * Tracks which panes are selected in the designer, plus a separate list of panes waiting to be
 * added. Each selection change fires "sel" property events on panes whose state changes, then
 * tells the SelectionProcessor: setElement for a single pane, setElements for several, and both
 * with null when nothing is selected. Table panes and other panes are not mixed in one selection
 * by the addSelected methods. The pending list is created lazily and is unaffected by selection
 * changes.
 */
package com.galsavex.wc.report.element;

import com.galsavex.wc.report.element.table.RTablePaneModel;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PaneSelectionManager {
  /**
   * cписок выделенных на карте панелей
   */
  private List<AbstractPaneModel> selectedPanes = new ArrayList<AbstractPaneModel>();
  /**
   * список панелей для добавления
   */
  private List<AbstractPaneModel> panesForAddition;
  /**
   * callback-интерфейс для получения выделенных панелей
   */
  private SelectionProcessor selectionProcessor;

  public PaneSelectionManager(final SelectionProcessor selectionProcessor) {
    super();
    this.selectionProcessor = selectionProcessor;
  }

  /**
   * Очистка списка выделенных панелей
   */
  public void clearSelected() {
    for (AbstractPaneModel pane : selectedPanes) {
      pane.setEditMode(false);
      pane.firePropertyChange("sel", true, false);
    }
    selectedPanes.clear();

    // Both callbacks get null so the processor drops both its single and its multiple selection.
    selectionProcessor.setElement(null);
    selectionProcessor.setElements(null);
  }

  /**
   * добавить в список выделенных элементов объект
   */
  public void addSelected(final AbstractPaneModel pane) {
    // The pane is rejected when its table-ness differs from the first selected pane's. Example:
    // with a table pane selected, adding a text pane does nothing.
    if (selectedPanes.size() > 0 && selectedPanes.get(0) instanceof RTablePaneModel != pane instanceof RTablePaneModel) {
      return;
    }
    // An already selected pane is ignored, with no event and no callback.
    if (selectedPanes.contains(pane)) {
      return;
    }
    selectedPanes.add(pane);
    pane.firePropertyChange("sel", false, true);
    if (selectedPanes.size() == 1) {
      selectionProcessor.setElement(pane);
    } else {
      selectionProcessor.setElements(selectedPanes);
    }
  }

  /**
   * добавить содержимое секции в список выделенных объектов
   */
  public void addSelected(final SectionModel section) {
    // A section's content is skipped while table panes are selected. Every child of the section is
    // cast to AbstractPaneModel.
    if (selectedPanes.size() > 0 && selectedPanes.get(0) instanceof RTablePaneModel) {
      return;
    }
    for (int i = 0; i < section.getElementCount(); i++) {
      final AbstractPaneModel pane = (AbstractPaneModel) section.getElement(i);
      if (!selectedPanes.contains(pane)) {
        selectedPanes.add(pane);
        pane.firePropertyChange("repaint", false, true);
      }
    }
    if (selectedPanes.size() == 1) {
      selectionProcessor.setElement(selectedPanes.get(0));
    } else {
      selectionProcessor.setElements(selectedPanes);
    }
  }

  /**
   * выделить "курсором" панель, сбросив предыдущее выделение
   */
  public void setSelected(final AbstractPaneModel pane) {
    // The target pane gets no deselect event, so an edit mode already on for it is kept.
    for (final AbstractPaneModel candidate : selectedPanes) {
      if (candidate == pane) {
        continue;
      }
      candidate.setEditMode(false);
      candidate.firePropertyChange("sel", true, false);
    }
    selectedPanes.clear();
    selectedPanes.add(pane);
    pane.firePropertyChange("sel", false, true);
    selectionProcessor.setElement(pane);
  }

  /**
   * переключить выделение для "курсором" указанной панели
   */
  public void switchSelected(final AbstractPaneModel pane) {
    final boolean old = isSelected(pane);
    if (old) {
      selectedPanes.remove(pane);
      pane.setEditMode(false);
    } else {
      selectedPanes.add(pane);
    }
    // Exactly one event fires, from the old state to the new one, and then the processor is
    // refreshed.
    pane.firePropertyChange("sel", old, !old);
    renewEditActions();
  }

  /**
   * установить выделение "рамочкой" для переданных панелей, сбросив прежнее выделение
   */
  public void setSelected(final List<AbstractPaneModel> panes) {
    AbstractPaneModel pane;
    for (final Iterator<AbstractPaneModel> it = selectedPanes.iterator(); it.hasNext();) {
      pane = it.next();
      // The caller's list is modified: panes already selected are removed from it, so only new
      // ones remain for the loop below. Example: with A and B selected and panes [B, C], A is
      // deselected, B is kept, C is added, and the caller's list ends as [C].
      if (!panes.remove(pane)) {
        pane.setEditMode(false);
        pane.firePropertyChange("sel", true, false);
        it.remove();
      }
    }
    for (final AbstractPaneModel selected : panes) {
      selectedPanes.add(selected);
      selected.firePropertyChange("sel", false, true);
    }
    renewEditActions();
  }

  public void renewEditActions() {
    if (selectedPanes.isEmpty()) {
      selectionProcessor.setElement(null);
      selectionProcessor.setElements(null);
    } else {
      if (selectedPanes.size() == 1) {
        selectionProcessor.setElement(selectedPanes.get(0));
      } else {
        selectionProcessor.setElements(selectedPanes);
      }
      // The first pane always gets a sel true event, even if it was already selected.
      selectedPanes.get(0).firePropertyChange("sel", false, true);
    }
  }

  public boolean isSelected(final AbstractPaneModel pane) {
    return selectedPanes.contains(pane);
  }

  /**
   * получить количество выделенных на карте панелей
   */
  public int getSelectedCount() {
    return selectedPanes.size();
  }

  /**
   * получить выделенную карте панель по индексу
   */
  public AbstractPaneModel getSelected(final int index) {
    return selectedPanes.get(index);
  }

  /**
   * определить область выделенных панелей
   * @param section размерной секции для определения системы координат
   */
  public Rectangle2D getSelectedRect(final SectionModel section) {
    if (selectedPanes.size() == 0) {
      return null;
    }
    // The union covers only panes whose parent is the given section. The result is null if none
    // belong to it. The first rect is cloned so that adding others doesn't change a pane's own
    // rect.
    Rectangle2D.Double selectionRect = null;
    for (int i = 0; i < getSelectedCount(); i++) {
      final AbstractPaneModel pane = getSelected(i);
      if (pane.getParent() == section) {
        if (selectionRect == null) {
          selectionRect = (Rectangle2D.Double) pane.getRect().clone();
        } else {
          selectionRect.add(pane.getRect());
        }
      }
    }
    return selectionRect;
  }

  public void addPaneForAddition(AbstractPaneModel paneModel) {
    // The list is created on first use, so counts and getters treat null as empty.
    if (panesForAddition == null) {
      panesForAddition = new ArrayList<AbstractPaneModel>(1);
    }
    panesForAddition.add(paneModel);
  }

  public void addPanesForAddition(final Collection<AbstractPaneModel> panes) {
    if (panesForAddition == null) {
      panesForAddition = new ArrayList<AbstractPaneModel>(panes.size());
    }
    panesForAddition.addAll(panes);
  }

  public int getPanesForAdditionCount() {
    return panesForAddition == null ? 0 : panesForAddition.size();
  }

  public AbstractPaneModel getPaneForAddition(final int index) {
    if (panesForAddition == null) {
      // An empty, never-created list fails like an empty list index would.
      throw new ArrayIndexOutOfBoundsException("Index=" + index + ", size=0");
    }
    return panesForAddition.get(index);
  }

  /**
   * This clears the list but keeps it allocated.
   */
  public void clearPanesForAddition() {
    if (panesForAddition != null) {
      panesForAddition.clear();
    }
  }

  /**
   * Получить границы панелей для операции (например, добавления).
   */
  public Rectangle2D getPanesForAdditionRect() {
    // Unlike getSelectedRect, every pending pane counts, whatever its parent.
    if (panesForAddition == null || panesForAddition.size() == 0) {
      return null;
    }
    Rectangle2D.Double panesRect = null;
    for (int i = 0; i < getPanesForAdditionCount(); i++) {
      final AbstractPaneModel pane = getPaneForAddition(i);
      if (panesRect == null) {
        panesRect = (Rectangle2D.Double) pane.getRect().clone();
      } else {
        panesRect.add(pane.getRect());
      }
    }
    return panesRect;
  }

  public interface SelectionProcessor {

    public void setElement(final Element element);

    public void setElements(final List<? extends Element> elements);
  }
}
