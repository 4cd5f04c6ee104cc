/*
 * Builds a toolbar with one LegendButton per switched-on layer of the map held by an
 * AbstractSpecificRGP. Button clicks and popup menu commands become changes of the active or
 * included layer. init rebuilds the button list from the map and update re-adds the buttons to the
 * bar. Layer changes are copied into the RGPParams sets by updateRGPParams and then repainted
 * through rgp, with currentObject naming the layer acted on.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.lnavigator.LayerPopupMenu;
import com.galsavex.wc.graphic2.lnavigator.LayerPopupMenuInterface;
import com.galsavex.wc.graphic2.lnavigator.LegendButton;
import com.galsavex.wc.graphic2.lnavigator.TreeObject;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.swing.customtoolbar.CustomToolBar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Панель легенды - тулбар
 */
public class LegendBar extends CustomToolBar implements LayerPopupMenuInterface {
  public boolean added = false;
  private List<LegendButton> buttons = new ArrayList<LegendButton>();
  /**
   * Pool of every button ever created, reused by position in init so listeners are attached only
   * once; the pool never shrinks.
   */
  private List<LegendButton> tempButtons = new ArrayList<LegendButton>();
  /**
   * TreeObject cache keyed by layer id; init clears it so each rebuild takes fresh state from the
   * layers.
   */
  private Map<Integer, TreeObject> layersMap = new HashMap<Integer, TreeObject>();
  
  private TreeObject currentObject;
  private LayerPopupMenu layerMenu;
  
  
  private AbstractSpecificRGP rgp;
  
  public LegendBar(boolean orientation) {
    super(new ActionPackCluster("Легенда", (Object[][]) null, null), "LegendBar", orientation ? JToolBar.VERTICAL
        : JToolBar.HORIZONTAL);
    setAutoscrolls(true);
    setOrientation(JToolBar.VERTICAL);
  }
  
  /**
   * Первоначальное заполнение тулбара
   * 
   * @param rgp
   */
  public void init(AbstractSpecificRGP rgp) {
    this.rgp = rgp;
    layersMap.clear();
    currentObject = null;
    buttons.clear();
    List lrs = rgp.getMap().getLayers();
    for (int i = 0; i < lrs.size(); i++) {
      ClientLayerValue layer = (ClientLayerValue) lrs.get(i);
      if (layer.isOn()) {
        LegendButton lb;
        // Example: a first init with five layers on creates five pooled buttons; a later init with
        // three layers on reuses the first three and creates none.
        if (buttons.size() < tempButtons.size()) {
          lb = tempButtons.get(buttons.size());
          lb.setLayerObject(getLayerTreeObject(layer));
        } else {
          lb = new LegendButton(getLayerTreeObject(layer));
          lb.addMouseListener(new MouseAdapter() {
            // Every release selects the button's layer; the popup shows only on the platform's
            // popup trigger, after its state is set from that layer.
            public void mouseReleased(MouseEvent e) {
              setCurrentObject(((LegendButton) e.getSource()).getLayerObject());
              if (e.isPopupTrigger()) {
                getLayerMenu().setState(getCurrentObject());
                getLayerMenu().show(e.getComponent(), e.getX(), e.getY());
              }
            }
          });
          
          lb.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
              // A plain click both selects and activates the layer.
              setCurrentObject(((LegendButton) e.getSource()).getLayerObject());
              activateLayer();
              repaint();
            }
          });
          tempButtons.add(lb);
        }
        buttons.add(lb);
      }
    }
    update();
    repaint();
  }
  
  private LayerPopupMenu getLayerMenu() {
    // Created on first use, with this bar as its handler.
    if (layerMenu == null) layerMenu = new LayerPopupMenu(this, 1);
    return layerMenu;
  }
  
  private void update() {
    Component c = null;
    // A JButton in the first slot survives removeAll and stays first; any other first child is
    // dropped along with the rest.
    if (getComponentCount() > 0) c = getComponent(0);
    removeAll();
    if (c != null && c instanceof JButton) add(c);
    for (int i = 0; i < buttons.size(); i++)
      add(buttons.get(i));
  }
  
  private void updateRGPParams() {
    RGPParams rep = rgp.getRGPParams();
    for (int i = 0; i < rep.sets.size(); i++) {
      RGPParams.GOSet set = rep.sets.get(i);
      // Frame sets are skipped; each other set copies settings from the map layer with the same
      // id, with hidden set from !isOn() and the active flag from isActive().
      if (set.dataType != RGPParams.GOSet.LayerDataType.Frame) {
        ClientLayerValue v = rgp.mmap.getLayer(set.layerId);
        set.getSettings(false).copySettings(v.getSettings(false));
        set.getSettings(false).setHid(!v.isOn());
        set.getSettings(false).setAct(v.isActive());
      }
    }
  }
  
  public TreeObject getLayerTreeObject(ClientLayerValue layer) {
    TreeObject to = layersMap.get(layer.getId());
    if (to == null) {
      to = new TreeObject(layer, 2);
      to.setActive(layer.isActive());
      to.setInclude(layer.isOn());
      to.setPoisk(layer.isSearch());
      layersMap.put(layer.getId(), to);
    }
    return to;
  }
  
  public TreeObject getCurrentObject() {
    return currentObject;
  }
  
  public void setCurrentObject(TreeObject o) {
    currentObject = o;
  }
  
  /**
   * Включение/отключение слоя
   * 
   * @param layerId
   * @param onOff
   */
  public void onLayer(int layerId, boolean onOff) {
    // Requires currentObject, which a button listener sets. The steps copy layer state into the
    // params, rebuild the buttons, clear the selection and repaint.
    getCurrentObject().setInclude(false);
    updateRGPParams();
    init(rgp);
    rgp.getSelectionCenter().listener.unSelectObjects(rgp.getSelectionCenter().stm);
    rgp.paint(3);
  }
  
  public void layerProperty(int layerId) {
    // Applies the settings and repaints only when the settings viewer returns nonzero.
    if (rgp.getPaintSettingsViewer().work(null, ((ClientLayerValue) getCurrentObject().getObjectValue())) != 0) {
      updateRGPParams();
      rgp.paint(3);
      repaint();
    }
  }
  
  public void activateLayer() {
    ClientLayerValue oldLayer = rgp.getMap().getActiveLayer();
    // Nothing happens when the chosen layer is already active; otherwise the old and new
    // TreeObjects swap active flags before the params are copied.
    if (!oldLayer.equals(((ClientLayerValue) getCurrentObject().getObjectValue()))) {
      getLayerTreeObject(oldLayer).setActive(false);
      getCurrentObject().setActive(true);
      updateRGPParams();
      rgp.getSelectionCenter().listener.unSelectObjects(rgp.getSelectionCenter().stm);
      rgp.paint(3);
    }
  }

  @Override
  public void addLayer() {
  }

  @Override
  public void addLayerByFilter() {
  }

  @Override
  public void deleteLayer() {
  }

  @Override
  public void renameLayer() {
  }

  
  
}
