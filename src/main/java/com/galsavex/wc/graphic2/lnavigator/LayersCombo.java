/*
 * A fixed-size drop-down of layers that makes the chosen layer the current one. init fills it with
 * TreeObjects for the layers in sorted order. Choosing an item hands it to layerManager, activates
 * it and returns focus to the active window's graphic panel, redrawing that panel when needed.
 */
package com.galsavex.wc.graphic2.lnavigator;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.ClientLayerValue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.border.LineBorder;

@SuppressWarnings("serial")
public class LayersCombo extends JComboBox
{
	private final LayerManager layerManager;
    
    LayersCombo(final LayerManager layerManager)
    {
        this.layerManager = layerManager;
        
        setBorder(new LineBorder(Color.gray, 1));
        setMaximumRowCount(30);
        
        Dimension dim = new Dimension(200, 19);
        setMinimumSize(dim);
        setMaximumSize(dim);
        setPreferredSize(dim);
        
        this.addItemListener(new ItemListener() 
        { 
            public void itemStateChanged(ItemEvent event)
            { 
                // Changing the selection also fires a DESELECTED event for the old item; that
                // event is ignored so the work runs once per choice.
                if (event.getStateChange() != ItemEvent.SELECTED)
                    return;
                
                TreeObject item = (TreeObject)getSelectedItem();
                
                //если в данный момент слой не доступен для редактирования - нужна перерисовка                
                boolean repaint = !item.isInclude();
                
                layerManager.setCurrentObject(item);
                layerManager.activateLayer();
                
                //возвращаем фокус графической панели и при необходимости перерисовываем
                Graph.it().getGen().activeWindow.getGraphicPanel().requestFocus();
                if (repaint)
                	Graph.it().getGen().activeWindow.getGraphicPanel().draw(5);
            } 
        });
    }

    public void init(List<ClientLayerValue> layers)
    {
        //очищаем шаблон и всплывающий список
        this.removeAllItems();
        // The caller's list is sorted in place by ClientLayerValue's natural order, and each item
        // is inserted at its matching index so the combo shows that order.
        Collections.sort(layers);
        for (int i = 0; i < layers.size(); i++)
            this.insertItemAt(layerManager.getLayerTreeObject(layers.get(i)), i);
    }

    public void uninstallUI()
    { 
		ui.uninstallUI(this);
    }
}
