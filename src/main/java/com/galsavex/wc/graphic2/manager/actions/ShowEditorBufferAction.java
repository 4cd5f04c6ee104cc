/*
 * Shows a modal dialog listing the objects held in the NewObjKeeper cache. Each run copies the
 * cached objects and builds one table row per object: the object itself, a layer/bank/map path,
 * its timestamp as a short time in the current locale, and a state label. The rows are handed to
 * the dialog's table model, and the row buttons are enabled only when there is at least one row.
 * The dialog is created once and sized only the first time it is shown.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.EditorBufferDialog;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.swing.WCSwingUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class ShowEditorBufferAction extends GraphAbstractAction {
    /**
     * Built lazily on the first action and then reused, so later calls replace its table contents
     * instead of making a new dialog.
     */
    private EditorBufferDialog dia = null;
    
    /**
     * Guards the one-time sizing below, so the dialog keeps its packed size across later calls.
     */
    boolean isShownBefore = false;

    @Override
    public void action(ActionEvent e) {
        if (dia == null) { 
            dia = new EditorBufferDialog(JOptionPane.getFrameForComponent(Graph.it().frame), "Буфер редактора", true);
            dia.setLocationRelativeTo(Graph.it().getCPane());
        }
        
        // Get object list
        ArrayList<GraphicObject> res = NewObjKeeper.getObjectsInCache();
        // Rows are built from this copy rather than from the list returned by the cache.
        ArrayList<GraphicObject> resNoDelOne = new ArrayList<GraphicObject>();
        for (GraphicObject cached : res) {
            resNoDelOne.add(cached);
        }
        
        // Fill data array
        Object[][] objData = new Object[resNoDelOne.size()][];
        
        for (int f=0; f < resNoDelOne.size(); f++) {
            GraphicObject obj = resNoDelOne.get(f);
            // Assumes an object's parent is a ClientLayerValue and its grandparent an MMap; any
            // other tree shape throws ClassCastException here.
            MMap map = (MMap) obj.getParent().getParent();
            ClientLayerValue layer = (ClientLayerValue) obj.getParent();
            
            String state = "";
            
            // Later checks override earlier ones: a negative graph id gives the new label and any
            // other id the changed label, a deleted flag replaces either, and isWithSemantics
            // replaces all three.
            if (obj.getGraphId() < 0) {
                state = "новый";
            } else {
                state = "изменён";
            }
            if (obj.isDeleted()) {
                state = "удалена графика";
            }
            
            if (obj.isWithSemantics()) {
                state = "удалены семантика и графика";
            }
                
            objData[f] = new Object[] {
                obj, 
                layer.getName() + "/" + map.getBankName() + "/" + map.toString(), 
                DateFormat.getTimeInstance(DateFormat.SHORT, Graph.it().getCurrentLocale()).format(obj.getTimeStamp()),
                state};
        }
        
        // With an empty cache all four row buttons are disabled, so the dialog can only be closed.
        dia.getShowSelObsBtn().setEnabled(resNoDelOne.size() != 0);
        dia.getEditSelObjBtn().setEnabled(resNoDelOne.size() != 0);
        dia.getClearHystoryBtn().setEnabled(resNoDelOne.size() != 0);
        dia.getCancelObjEditBtn().setEnabled(resNoDelOne.size() != 0);
        
        dia.objData = objData;
        dia.tableModel.fireTableDataChanged();
        
        // Fixes the scroll pane at the current width and a height of 200 and packs. It then pins
        // each button to its packed size, so the layout stays the same on later calls.
        if (!isShownBefore) {
            WCSwingUtils.setCommonSize(dia.jScrollPane, new Dimension(dia.getWidth(), 200));
            dia.pack();
            
            WCSwingUtils.setCommonSize(dia.showSelObsBtn, dia.showSelObsBtn.getSize());
            WCSwingUtils.setCommonSize(dia.editSelObjBtn, dia.editSelObjBtn.getSize());
            WCSwingUtils.setCommonSize(dia.clearHystoryBtn, dia.clearHystoryBtn.getSize());
            WCSwingUtils.setCommonSize(dia.cancelObjEditBtn, dia.cancelObjEditBtn.getSize());
            WCSwingUtils.setCommonSize(dia.closeBtn, dia.closeBtn.getSize());
            
            isShownBefore = true;
        }
        
        dia.setVisible(true);
    }
    
    @Override
    public void change(GraphEvent event) {
        // The enabled state is recomputed on either of the two event signatures.
        if (event.getSig("1b58a790adb61816") || event.getSig("67fd15e994f49883"))
            this.setIsOn(Graph.it().is(false) && !Graph.it().is(true));
    }
}
