/*
 * Binds the abris dialog to one fact record and its layer, then writes the graphic objects the
 * dialog creates or changes back into that record. work() builds the dialog on first use and
 * refuses to open it while the graph view is editing the same object. It remembers the model,
 * bank, descriptor, layer and primary key only after the dialog accepts the job. The dialog calls
 * back through the listener methods, which use those values to pick the cached graphic source.
 * updateView then copies the object's id, area and perimeter into the record and refreshes the
 * form and the graph.
 */
package com.galsavex.wc.semantic.abris;

import com.galsavex.wc.abris.AbrisDialog;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.interaction.listener.AbrisListener;
import com.galsavex.wc.kernel.graphic.CacheGraphicSource;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.internal.FactModel;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.util.List;

import javax.swing.JOptionPane;

class AbrisWorker implements AbrisListener {
    private AbrisDialog dialog;
    /**
     * These fields name the target of the current abris session. They are written together in
     * work() only when the dialog accepts, and read by the callbacks and updateView, so they keep
     * their defaults until the first successful work() call.
     */
    private int modelId;
    private int factDscrId;
    private int layerId;
    private Object bankId;
    private Object pkId;

    /**
     *
     * метод проверяет находится ли вспомогательный модуль абрис в рабочем состоянии,
     * если окно открыто и видимо значить находится в рабочем состоянии
     *
     * @return true - находится в рабочем состоянии, false - не находится в рабочем состоянии
     */
    public boolean isWorking() {
        return dialog != null && dialog.isVisible();
    }

    /**
     * запускает модуль абрис; если объект редактируется в графике, не отображает диалог, а отображает сообщение
     * об этом
     */
    public void work(int modelId, Object bankId, FactDscrValue f, int layerId, Object pkId, boolean edit) {
        // The dialog is built once and registers this worker as its listener once; dispose() sets
        // it back to null, so the next work() builds and registers a fresh one.
        if (dialog == null) {
            dialog = new AbrisDialog(Kernel.getInstance().getMainForm(),
                    Kernel.getInstance().getSessionInstance(),
                    Kernel.getInstance().getClientManagerFactory(),
                    Kernel.getInstance().getCacheGraphicSourceFactory());
            dialog.addAbrisListener(this);
        }
        // When the graph view is open and already editing this object, only a message is shown:
        // the dialog is not started and the stored target is left unchanged.
        if (Kernel.getInstance().isGraphOpen() && Kernel.getInstance().getGraphicInterface().isObjectEditing(modelId, bankId, f.getLayerId(), layerId)) {
            JOptionPane.showMessageDialog(Kernel.getInstance().getMainForm(), LocaleResource.getString("dialogText.objectIsEditing"));
            return;
        }
        // The stored target is replaced only if the dialog reports success; on false the callbacks
        // keep working on the previous record.
        boolean result = dialog.work(modelId, bankId, f.getLayerId(), layerId, edit);
        if (result) {
            this.modelId = modelId;
            this.bankId = bankId;
            this.factDscrId = f.getId();
            // The layer field takes the descriptor's layer id, the same value passed to
            // dialog.work as its third argument, not the layerId parameter.
            this.layerId = f.getLayerId();
            this.pkId = pkId;
        }
    }

    /**
     * закрывает окно абрис, если оно открыто
     */
    public void close() {
        if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    /**
     * освобождает диалог абрис
     */
    public void dispose() {
        if (dialog != null) {
            dialog.dispose();
        }
        dialog = null;
    }

    /**
     * изменяет графический объект
     *
     * @param graphicObject объект
     * @param currentSc     текущая система координат
     * @param targetSc      система координат
     * @return изменённый графический объект
     */
    public GraphicObject changeGraphicObject(GraphicObject graphicObject, SC_SingleCRS currentSc, SC_SingleCRS targetSc) {
        GraphicObject result;
        try {
            // When the object moves to another coordinate system, its CRS is first set to the
            // target in the source for the current system, and the object is evicted from that
            // cache so the old source no longer serves the previous copy. The change itself is
            // then made through the target system's source.
            if (!currentSc.equals(targetSc)) {
                CacheGraphicSource currentSource = Kernel.getInstance().getCacheGraphicSourceFactory().
                        getGraphicSource(modelId, bankId, layerId, currentSc.getId());
                currentSource.setObjectCrsId(graphicObject.getGraphId(), targetSc.getId(), false);
                currentSource.removeFromCache(graphicObject.getGraphId());
            }
            CacheGraphicSource graphicSource = Kernel.getInstance().getCacheGraphicSourceFactory().getGraphicSource(modelId,
                    bankId, layerId, targetSc.getId());
            result = graphicSource.changeGraphicObject(graphicObject);
        } catch (Throwable th) {
            Kernel.getInstance().showError(th);
            return null;
        }
        // Area and perimeter are written in targetSc, the system the object now lives in.
        updateView(result, targetSc);
        return result;
    }

    public void findObject(Object graphId, int columnAttrType, int columnAttrScale) {
    }

    /**
     * создаёт графический объект
     *
     * @param graphicObject объект
     * @param currentSc     текущая система координат
     * @return созданный графический объект
     */
    public GraphicObject createGraphicObject(GraphicObject graphicObject, SC_SingleCRS currentSc) {
        GraphicObject result;
        try {
            CacheGraphicSource graphicSource = Kernel.getInstance().getCacheGraphicSourceFactory().getGraphicSource(modelId,
                    bankId, layerId, currentSc.getId());
            result = graphicSource.createGraphicObjectAndAttach(graphicObject, false, currentSc.getId(), pkId);
        } catch (Throwable th) {
            Kernel.getInstance().showError(th);
            return null;
        }
        updateView(result, currentSc);
        return result;
    }

    /**
     * записывает атрибуты графического объекта в запись и обновляет вид
     *
     * @param graphicObject графический объект
     * @param currentSc     текущая система координат
     */
    private void updateView(GraphicObject graphicObject, SC_SingleCRS currentSc) {
        // Nothing is written when the record's facade or the row with the stored primary key can't
        // be found; the graphic change itself stays in place.
        FactInternalFacade factInternal = Kernel.getInstance().getFactInternalFacade(factDscrId, bankId, false);
        if (factInternal == null) {
            return;
        }
        FactModel factModel = factInternal.getFactModel();
        int row = factModel.getRowByPkValue(pkId);
        if (row < 0) {
            return;
        }
        Fact fact = factModel.getFact(row);
        List<FactDscrAttrValue> list = factModel.getFactDscrAttrs();
        for (int i = 0; i < list.size(); i++) {
            FactDscrAttrValue view = list.get(i);
            // Each descriptor attribute is matched by logical type: the graphic id, area and
            // perimeter columns are filled and every other column is left as is; if several
            // columns share a type, each gets the value.
            switch (view.getLogicalType()) {
                case GRAPHIC_ID:
                    fact.setFactAttr(view.getObjectId(), graphicObject.getGraphId(), false);
                    break;
                case SQUARE:
                    // Area comes from the object itself, while the perimeter is computed through
                    // ProjectionTransform with the given coordinate system.
                    double s = graphicObject.area();
                    fact.setFactAttr(view.getObjectId(), s, false);
                    break;
                case BORDER:
                    s = ProjectionTransform.getPerimeter(currentSc, graphicObject);
                    fact.setFactAttr(view.getObjectId(), s, false);
                    break;
                default:
                    break;
            }
        }
        // The edited fact is written back to its row before the form view and, when open, the
        // graph view are refreshed, so both show the new values.
        factModel.setFactAt(row, fact);
        factInternal.getFactMediator().getFactForm().updateFormView();
        if (Kernel.getInstance().isGraphOpen()) {
            Kernel.getInstance().getGraphicInterface().refresh();
        }
    }
}
