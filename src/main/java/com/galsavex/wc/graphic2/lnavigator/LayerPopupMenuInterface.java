/*
 * Callbacks that a layer popup menu invokes, plus access to the current tree object and to the
 * TreeObject for a layer; mode is the menu's source code.
 */
package com.galsavex.wc.graphic2.lnavigator;

import com.galsavex.wc.graphic2.model.ClientLayerValue;

/**
 * Интерфейс всплывающего меню.
 *
 */
public interface LayerPopupMenuInterface {

    public void onLayer(int mode, boolean included);
    public void layerProperty(int mode);
    public void activateLayer();
    public void addLayer();
    public void addLayerByFilter();
    public void deleteLayer();
    public void renameLayer();
    public TreeObject getLayerTreeObject(ClientLayerValue clientLayerValue);
    public TreeObject getCurrentObject();
    public void setCurrentObject(TreeObject treeObject);
}
