/*
 * Shows the archived versions of one or more graphic objects of a layer in a read-only abris
 * window, with the inherited drawing view above a table of archive records. work checks that the
 * layer keeps an archive, collects the records for each given id into archInfos, installs them as
 * the table model and selects the first row. The selection listener then loads that archived
 * version as the current graphic object and refreshes the drawing, contour and point tables,
 * scale, title and 3D view. Double-clicking a row or using the repair action asks the graphic
 * source to restore the selected version.
 */
package com.galsavex.wc.semantic.abris;

import com.galsavex.wc.abris.AbrisDialog;
import com.galsavex.wc.graphicdao.ArchInfo;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.JTableModified;
import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.util.Math2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class AbrisArchiveDialog extends AbrisDialog {
  /**
   * One entry per archive record, in the order work collected them; table row indices are used
   * directly as indexes into this list, which stays null until work first builds it.
   */
  private List<MyArchInfo> archInfos;
  private JTableModified archTable;
  /**
   * Vertical split with the inherited content on top and the archive table below; work sets its
   * divider to 70% after showing the dialog.
   */
  private JSplitPane vsplit;

  public AbrisArchiveDialog(Frame owner, SessionInstanceInterface session,
                            ClientManagerFactory cmf, CacheGraphicSourceFactory cgsf) {
    super(owner, session, cmf, cgsf);

    // Archived versions are shown read-only, so the coordinate-system box and the add/remove
    // buttons of the contour and point bars are switched off.
    csBox.setEnabled(false);
    contoursBar.setAddRemoveEnabled(false);
    pointsBar.setAddRemoveEnabled(false);

    {
      archTable = new JTableModified();
      archTable.setColumnSelectionAllowed(false);
      archTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      archTable.getSelectionModel().addListSelectionListener(
          new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
              // Intermediate events are skipped while the selection is still moving, so each final
              // selection loads an object once.
              if (e.getValueIsAdjusting()) {
                return;
              }
              // archInfos is null until work has built the list; repair uses the same two guards.
              if (archInfos == null) {
                return;
              }
              if (archTable.getSelectedRow() < 0) {
                return;
              }

              // The row index maps straight onto archInfos, and graphId is set to the object id of
              // the selected record.
              MyArchInfo ai = archInfos.get(archTable.getSelectedRow());
              graphId = ai.graphId;

              try {
                // Loads the object as it was at the selected record's version rather than its
                // current state; on failure the error is shown and the dialog hidden.
                go = cgsf.getGraphicSource(modelId, bankId, layerId, null).
                         getArchObject(ai.graphId, ai.ai.getVersion());
              }
              catch (GraphicException e1) {
                getExceptionDialog().work(e1);
                AbrisArchiveDialog.this.setVisible(false);
                return;
              }
              go.toAdvanced();
              prepareGo(go);

              try {
                // Coordinate formatting follows the layer's precision: if precisionToDecimalDigits
                // returns 2, every value shows exactly two fraction digits. A failure here is only
                // printed, and the previous format stays.
                int digits = Math2.precisionToDecimalDigits(
                    cgsf.getGraphicSource(modelId, bankId, layerId, null).
                    getPrecision());
                nf.setMaximumFractionDigits(digits);
                nf.setMinimumFractionDigits(digits);
              }
              catch (Exception ex) {
                ex.printStackTrace();
              }
              // resize is cleared while the panel and tables are refilled and set again at the end
              // of this handler.
              resize = false;
              abrisPanel.setGO(go);
              try {
                abrisPanel.setGsi(cgsf.getGraphicSource(modelId, bankId,
                                                        layerId, null));
              }
              catch (GraphicException e2) {
                getExceptionDialog().work(e2);
                return;
              }
              repaintAbrisPanel();
              setContoursTable(go);
              // The points table shows the first contour; an object with no contours leaves it
              // empty and its bar disabled.
              if (go.numContours() > 0) {
                setPointsTable(go.getContour(0));
              } else {
                  setPointsTable(null);
                  pointsBar.setEnabled(false);
              }
              scaleField.setText(String.valueOf(imageScaleToReal(abrisPanel.
                  getScale())));
              switchScript();
              switchPoints();
              split.setDividerLocation(splitLocation);
              // The title joins the layer name with the object id of the selected record.
              setTitle(getLayerValue().getName() +
                       " - Графический объект " + ai.graphId);
              loadWidths();
              resize = true;

              // The 3D view is rebuilt only when one already exists; in 3D mode the old panel in
              // graphPanel is swapped for the new one, otherwise the new panel is built but not
              // added.
              if (panel3D != null) {
                  if (dimAction.isMode3d()) {
                    graphPanel.remove(panel3D);
                    panel3D = getAbris3D().init3D(go);
                    graphPanel.add(panel3D, BorderLayout.CENTER);
                  }
                  else
                      panel3D = getAbris3D().init3D(go);
                  AbrisArchiveDialog.this.repaint();

                  graphPanel.revalidate();
                  graphPanel.validate();
                  graphPanel.repaint();
                  graphPanel.updateUI();
              }
            }
          });
      // A double click asks for confirmation and then restores the selected version through
      // repair.
      archTable.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          if (e.getClickCount() == 2) {
            if (JOptionPane.showConfirmDialog(AbrisArchiveDialog.this,
                    "Восстановить указанный объект?", "Внимание",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
              repair();
            }
          }
        }
      });
    }

    // перестраиваем основное окно: добавляем нижнюю панель с таблицей архива
    Component comp = getContentPane().getComponent(0);
    getContentPane().remove(0);
    // The former first content component moves into the top of the split so the archive table can
    // sit below it.
    vsplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, comp,
                            new JScrollPane(archTable));
    getContentPane().add(vsplit, BorderLayout.CENTER);

  }

  /**
   * Restores the object to the selected archive version through the graphic source; does nothing
   * without a list or a selection, and shows a failure in the exception dialog.
   */
  private void repair() {
    if (archInfos == null) {
      return;
    }
    if (archTable.getSelectedRow() < 0) {
      return;
    }

    MyArchInfo ai = archInfos.get(archTable.getSelectedRow());
    try {
      cgsf.getGraphicSource(modelId, bankId, layerId, null).repairGraphicObject(ai.graphId,
          ai.ai.getVersion());
    } catch (GraphicException ex) {
      getExceptionDialog().work(ex);
    }
  }

  // оставляем только действия, нужные для работы с архивом
  protected ActionPackCluster getToolbarActions() {
    // dimAction is created here because the selection listener asks it whether 3D mode is active.
    dimAction = new DimAction();
    setupAction(getEscapeAction(), "Выход",
                "/pictures/exit.gif", true);

    // The first pack holds the four view modes: select, move, scale in and scale out.
    ActionPack mode = new ActionPack(new Action[] {
                                     new SelectModeAction(),
                                     new MoveModeAction(),
                                     new ScaleInModeAction(),
                                     new ScaleOutModeAction()
    }, true, "Mode", null, "Abris_Mode");

    // The second pack adds scale-all, the dimension switch, repair and exit.
    ActionPack mode2 = new ActionPack(new Action[] {
                                      new ScaleAllAction(),
                                      dimAction,
                                      new RepairAction(),
                                      getEscapeAction()
    }, false, "Mode2", new int[] {1, 2, 3, 4}, "Abris_Mode2");

    return new ActionPackCluster("Abris", (Object[][]) null, new ActionPack[] {mode, mode2});
  }

  /**
   * The single-object entry point is not supported here; callers must pass archive ids through the
   * other work overload.
   */
  @Override
  public boolean work(int modelId, Object bankId, int layerId, int graphId,
                      boolean select) {
    throw new UnsupportedOperationException();
  }

  /**
   * Fills the dialog with the archive records of the given object ids and shows it, returning true
   * only when at least one record was loaded. If the dialog is already visible and watchBox is
   * unchecked, the call returns false and the shown content stays. Each failure path shows a
   * message or error and hides the dialog.
   */
  public boolean work(int modelId, Object bankId, int layerId, int[] archIds) {
    if (isVisible() && !watchBox.isSelected()) {
      return false;
    }
    try {
      if (!cgsf.getGraphicSource(modelId, bankId, layerId, null).hasArchive()) {
        JOptionPane.showMessageDialog(AbrisArchiveDialog.this,
                                      "Для данного слоя архив не ведется.",
                                      "Внимание!", JOptionPane.ERROR_MESSAGE);
        setVisible(false);
        return false;
      }
    } catch (GraphicException ex) {
      getExceptionDialog().work(ex);
      setVisible(false);
      return false;
    }

    // The current object is cleared and the panel reset for a first paint before new data arrives.
    go = null;
    this.modelId = modelId;
    this.layerId = layerId;
    abrisPanel.setObjectScript(null);
    abrisPanel.firstPaint = true;
    // bankId must not be null. Only a bank change resets bpi and re-checks the RIGHT_REAL_COORDS
    // role right, which decides whether dataSplit is visible.
    if (!bankId.equals(this.bankId)) {
      this.bankId = bankId;
      bpi = null;
      boolean bankForce = false;
      try {
        bankForce = cmf.getManager(bankId).hasAccessOnRoleRight("RIGHT_REAL_COORDS");
        dataSplit.setVisible(bankForce);
      }
      catch (Exception ex2) {
        getExceptionDialog().work(ex2);
        setVisible(false);
        return false;
      }
    }
    // Archived versions are never editable in this dialog.
    canEdit = false;

    // An empty id array hides the dialog, although modelId, layerId and bankId have already been
    // updated by this point.
    if (archIds == null || archIds.length == 0) {
      setVisible(false);
      return false;
    }

    try {
      // Each id can add several records, one per archived version; ids {12, 40} with three and two
      // records give five rows, the first three for 12.
      archInfos = new ArrayList<MyArchInfo> ();
      for (int n = 0; n < archIds.length; n++) {
        int archId = archIds[n];
        List<ArchInfo> ais = cgsf.getGraphicSource(modelId, bankId, layerId, null).getArchInfos(archId);
        if (ais != null) {
          for (ArchInfo ai : ais) {
            archInfos.add(new MyArchInfo(archId, ai));
          }
        }
      }
    }
    catch (GraphicException e) {
      getExceptionDialog().work(e);
      setVisible(false);
      return false;
    }
    if (archInfos.isEmpty()) {
      JOptionPane.showMessageDialog(AbrisArchiveDialog.this,
                                    "Для данного объекта нет архивных записей.",
                                    "Внимание!", JOptionPane.ERROR_MESSAGE);
      setVisible(false);
      return false;
    }
    // Selecting row 0 fires the selection listener, which loads and draws that version before the
    // dialog is shown.
    archTable.setModel(new ArchTableModel(archInfos));
    archTable.getSelectionModel().setSelectionInterval(0, 0);

    setVisible(true);
    // The proportional divider location is set after showing because JSplitPane ignores it until
    // the split is on screen and sized.
    vsplit.setDividerLocation(0.7);
    return true;
  }

  /**
   * Pairs one archive record with the object id it was requested for, so each row can show and
   * restore that id.
   */
  private static class MyArchInfo {
    private MyArchInfo(int graphId, ArchInfo ai) {
      this.graphId = graphId;
      this.ai = ai;
    }

    private int graphId;
    private ArchInfo ai;
  }

  /**
   * Read-only model with seven columns: object id, version, operation, change date and user,
   * archive date and user. A null list yields an empty table.
   */
  private static class ArchTableModel extends AbstractTableModel {
    private ArchTableModel(List<MyArchInfo> archInfos) {
      if (archInfos == null) {
        this.archInfos = Collections.emptyList();
      }
      else {
        this.archInfos = archInfos;
      }
      // Dates use the default locale's date-time format.
      dateFormat = DateFormat.getDateTimeInstance();
    }

    public int getRowCount() {
      return archInfos.size();
    }

    public int getColumnCount() {
      return 7;
    }

    public Object getValueAt(int row, int column) {
      MyArchInfo ai = archInfos.get(row);
      switch (column) {
        case 0:
          return ai.graphId;
        case 1:
          return ai.ai.getVersion();
        case 2:
          // Known operations map to localized text; any other value falls through to the arch.none
          // text.
          switch (ai.ai.getOperation()) {
            case Create:
              return LocaleResource.getString("arch.create");
            case Change:
              return LocaleResource.getString("arch.change");
            case Delete:
              return LocaleResource.getString("arch.delete");
            case Repair:
              return LocaleResource.getString("arch.repair");
          }
          return LocaleResource.getString("arch.none");
        case 3:
          return dateFormat.format(ai.ai.getDate());
        case 4:
          return ai.ai.getUser();
        case 5:
          return dateFormat.format(ai.ai.getLastDate());
        case 6:
          return ai.ai.getLastUser();
      }
      return null;
    }

    /**
     * The first two columns are typed Integer so the table renders them as numbers; the rest are
     * text.
     */
    public Class<?> getColumnClass(int column) {
      switch (column) {
        case 0:
          return Integer.class;
        case 1:
          return Integer.class;
        case 2:
          return String.class;
        case 3:
          return String.class;
        case 4:
          return String.class;
        case 5:
          return String.class;
        case 6:
          return String.class;
      }
      return super.getColumnClass(column);
    }

    public String getColumnName(int column) {
      switch (column) {
        case 0: return "Идентификатор";
        case 1: return "Версия";
        case 2: return "Операция";
        case 3: return "Дата изменения";
        case 4: return "Оператор изменения";
        case 5: return "Дата архивации";
        case 6: return "Оператор архивации";
      }
      return super.getColumnName(column);
    }

    private List<MyArchInfo> archInfos;
    private Format dateFormat;
  }

  /**
   * Toolbar counterpart of the double click; it calls repair without asking for confirmation.
   */
  private class RepairAction extends AbstractAction {
      private RepairAction() {
        setupAction(this, "Восстановить", "/pictures/zip.gif", true);
      }
      public void actionPerformed(ActionEvent evt) {
        repair();
      }
  }

}
