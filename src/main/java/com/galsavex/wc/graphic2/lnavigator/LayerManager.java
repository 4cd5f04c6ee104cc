/*
 * Keeps a map's layer views (a navigator window, a legend panel and a layers combo) in step with
 * the map's layer tree. It tracks the tree object the user has selected and the one marked active,
 * and caches one TreeObject per layer. setMap binds every view that already exists to a map, and
 * the getters create each view on first use from the current map. Each layer operation reads
 * currentObject, so setCurrentObject must be called first. The operation then edits the map's
 * layer tree, re-initialises each view that exists, records a change level on the navigator, and
 * may trigger a redraw.
 */
package com.galsavex.wc.graphic2.lnavigator;

import com.galsavex.wc.factmodel.Filter;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.PHTabbedPane;
import com.galsavex.wc.graphic2.model.ClientGroupLayerValue;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.FilterClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphic2.model.StandaloneClientLayerValue;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ScriptSettings;
import com.galsavex.wc.graphicmodel.script.StrongScriptValue;
import com.galsavex.wc.jdbc.importexport.FileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.dxf.AutoCadDxfFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.geocadtxt.GalsavexTxtFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.mapinfodif.MapInfoMifFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.mapinforaster.MapInfoRasterFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.shapefile.ArcInfoShapeFileGraphicDAO;
import com.galsavex.wc.kernel.graphic.StandaloneStrongCacheGraphicSource;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.swing.action.PressedAction;
import com.galsavex.wc.swing.dialog.GalsavexTxtParamDialog;
import com.galsavex.wc.swing.dialog.OpenGraphicDialog;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;

public class LayerManager implements LayerPopupMenuInterface{    
  
  /**
   * Change levels produced by layer edits. RESULT_NO_CHANGE suppresses any redraw. When no current
   * graph object exists, the other two levels select different draw codes.
   */
  public static final int RESULT_NO_CHANGE = 0;
  public static final int RESULT_NO_REPAINT_CHANGE = 1;
  public static final int RESULT_REPAINT_CHANGE = 2;
  
  private Frame owner;
  /**
   * Holds one TreeObject per layer, so the views and the equals check in activateLayer all see the
   * same object for a layer. setMap clears it.
   */
  private Map<ClientLayerValue, TreeObject> layersMap = new HashMap<ClientLayerValue, TreeObject>();
  private MMap map;
  private LayersCombo layersCombo;
  /**
   * The tree object that the popup-menu operations act on. It is set through setCurrentObject by
   * the views.
   */
  private TreeObject currentObject;
  /**
   * The tree object currently flagged active. activateLayer clears its flag before it moves the
   * flag to a new object.
   */
  private TreeObject lastActiveObject;
  private LayerNavigator layerNavigator;
  private LegendPanel legendPanel;
  /**
   * These stay null until setMap(null) runs while the matching view exists. They then record
   * whether that view was showing, so it can be shown again when a map returns.
   */
  private Boolean navigatorVisible = null;
  private Boolean legendVisible = null; 
  private OpenGraphicDialog openDialog;
  private GalsavexTxtParamDialog txtDialog;  
  
  public LayerManager(Frame owner){
    this.owner = owner;
  }

  /**
   * Switching straight from one map to another leaves the views' visibility as it is. Hiding
   * happens only when the map becomes null, and restoring happens only on the step from null back
   * to a map.
   */
  public void setMap(MMap map) {
    // Cleared first, so TreeObjects from the previous map are dropped and later lookups build
    // fresh ones from the new map's layers.
    layersMap.clear();
    if(map == null){
      currentObject = null; 
      lastActiveObject = null;   
      Graph.it().getLayerNavigatorFrameAction().setEnabled(false);
      if(layerNavigator != null){        
        layerNavigator.resetTree();
        // Recorded before hiding the window, so the later restore knows whether the window was
        // open.
        navigatorVisible = layerNavigator.isVisible();  
        if(navigatorVisible){
          layerNavigator.setVisible(false);
          ((PressedAction)Graph.it().getLayerNavigatorFrameAction()).setPressed(false); 
        }        
      }
      if(legendPanel != null){        
        legendPanel.init(null);
        legendVisible = Graph.it().getShowLegendAction().isPressed();
        if(legendVisible)
          Graph.it().getShowLegendAction().setPressed(false);
      }
      if(layersCombo != null)
        layersCombo.init(new ArrayList<ClientLayerValue>());      
    }
    else{            
      // Compares against the previous map, which is why the field is assigned only at the end of
      // this method.
      if(this.map == null){
        Graph.it().getLayerNavigatorFrameAction().setEnabled(true);      
        // navigatorVisible is set only when layerNavigator existed, and that field is never reset
        // to null, so the dereference below cannot hit a null navigator.
        if(navigatorVisible != null && navigatorVisible){            
          layerNavigator.setVisible(true);
          ((PressedAction)Graph.it().getLayerNavigatorFrameAction()).setPressed(true);            
        }
        if(legendVisible != null && legendVisible){
          Graph.it().getShowLegendAction().setPressed(true);
        }
      }
      // Resolved before the views are initialised, so the combo below selects the same cached
      // object that the tree uses.
      lastActiveObject = getLayerTreeObject(map.getActiveLayer());      
      if(layerNavigator != null)
        layerNavigator.initTree(map);
      if(legendPanel != null)
        legendPanel.init(map);
      if(layersCombo != null){
        layersCombo.init(map.getLayers());      
        layersCombo.setSelectedItem(lastActiveObject);
      }     
    }
    this.map = map;
  }     

  /**
   * Created lazily. The panel is registered in Graph's panelsBases under its own type and is given
   * its tabbed pane before it is filled from the current map.
   */
  public LegendPanel getLegendPanel(){
    if(legendPanel == null){    
      legendPanel = new LegendPanel(this);  
      Graph.it().panelsBases.put(legendPanel.getType(), legendPanel);
      PHTabbedPane pane = PHTabbedPane.getInstance(legendPanel);
      legendPanel.setPHTabbedPane(pane);
      legendPanel.init(map);
    }    
    return legendPanel;
  }
  
  /**
   * Created lazily and filled from map.getLayers(), so a map must already be set the first time
   * this runs.
   */
  public LayersCombo getLayersCombo(){
    if(layersCombo == null){    
      layersCombo = new LayersCombo(this);  
      layersCombo.init(map.getLayers());      
      layersCombo.setSelectedItem(lastActiveObject);
    }    
    return layersCombo;
  } 
  
  public LayerNavigator getLayerNavigator(){
    if(layerNavigator == null){    
      layerNavigator = new LayerNavigator(owner, this);
      layerNavigator.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          // Pending edits are committed on close only if something changed and srazuBox is
          // unchecked. With srazuBox checked, layerProperty and onLayer have already redrawn after
          // each edit.
          layerNavigator.testResultOnRepaint();
          if(layerNavigator.getChange() != LayerManager.RESULT_NO_CHANGE &&
                !layerNavigator.srazuBox.isSelected()){
            layerNavigator.updateLayersModel();
            if(legendPanel != null){
              legendPanel.init(map);
            }
            
            // No redraw happens until the graph has been shown at least once.
            if(Graph.it().wasAlreadyShownGraph){
               
	            // A current graph object always gets draw(4). Otherwise the active window's panel
	            // gets draw(7) for RESULT_NO_REPAINT_CHANGE and draw(8) for RESULT_REPAINT_CHANGE.
	            if(Graph.it().getCPane().getCurGraphObj() != null){
	                Graph.it().getCPane().draw(4);
	                
	            }else{
	               
		            if(layerNavigator.getChange() == LayerManager.RESULT_NO_REPAINT_CHANGE){
		                      
		                    Graph.it().getGen().activeWindow.getGraphicPanel().draw(7);
		            }else{
		                      
		                    Graph.it().getGen().activeWindow.getGraphicPanel().draw(8);
		            }
	            }
            }
          }
          // Runs on every close, so the toggle action's pressed state always matches the hidden
          // window.
          layerNavigator.setVisible(false);
          ((PressedAction)Graph.it().getLayerNavigatorFrameAction()).setPressed(false);
        }
      });
      layerNavigator.initTree(map);  
      layerNavigator.validate();
      // Hiding rather than disposing keeps the cached instance reusable by the next
      // getLayerNavigator call.
      layerNavigator.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    }
    return layerNavigator;
  }
  
  /**
   * Opens the paint-settings viewer on the current object, which must hold a ClientLayerValue. The
   * resulting change level is passed to each existing view. Example: change 1, repaint 0, srazuBox
   * unchecked gives no redraw here.
   */
  public void layerProperty(int repaint) { 
    int change = Graph.it().getPaintSettingsViewer().work(null, (ClientLayerValue)getCurrentObject().getObjectValue());
    if(layerNavigator != null){
      layerNavigator.layerProperty(change);
    }
    if(legendPanel != null){
      legendPanel.layerProperty(change);
    }    
    // && binds tighter than ||. The test is therefore change != 0 and (repaint == 1, or the
    // navigator exists with srazuBox checked).
    if(change != RESULT_NO_CHANGE && (repaint == 1 || 
        layerNavigator != null && layerNavigator.srazuBox.isSelected())){
        
        if(Graph.it().getCPane().getCurGraphObj() != null){
            Graph.it().getCPane().draw(4);
            
    	}else{
    	
            if(change == RESULT_NO_REPAINT_CHANGE)
                Graph.it().getCPane().draw(7);
            else
                Graph.it().getCPane().draw(8);
    	}    
    }
  }
  
  /**
   * Returns at once if the selection is already active. currentObject must not be null, because
   * equals is called on it.
   */
  public void activateLayer() {
    if(currentObject.equals(lastActiveObject))
      return;
    
    if(lastActiveObject != null)
      lastActiveObject.setActive(false);
    
    currentObject.setActive(true);
    // The newly active layer is also switched on, so the active layer is always included.
    currentObject.setInclude(true);
    lastActiveObject = currentObject;    
    if(layerNavigator != null)
      layerNavigator.activeCBox.setSelectedItem(currentObject); 
    if(layersCombo != null)
      layersCombo.setSelectedItem(currentObject);
    if(legendPanel != null)
      legendPanel.init(map);
  }  
  
  /**
   * A repaint of 0 (RESULT_NO_CHANGE) updates only the navigator's entry. Any other value repaints
   * the whole navigator.
   */
  public void onLayer(int repaint, boolean included) {
    currentObject.setInclude(included);
    if(layerNavigator != null){
      if(repaint == RESULT_NO_CHANGE)
        layerNavigator.onLayer(included);
      else
        layerNavigator.repaint();
    }
    if(legendPanel != null)
      legendPanel.init(map);
    // Example: repaint 1, included false and no current graph object give draw(6). Setting
    // included to true instead gives draw(5).
    if(repaint == 1 || 
		 layerNavigator != null && layerNavigator.srazuBox.isSelected()){       
       
        if(Graph.it().getCPane().getCurGraphObj() != null){            
            Graph.it().getCPane().draw(4);
    	}else{    	
    		if (included) {
    			Graph.it().getCPane().draw(5);
    		} else {
    			Graph.it().getCPane().draw(6);
    		}
    	}    
    }
  }
  
  /**
   * The flow is: pick a file, name the layer, choose a reader by file type, load all objects into
   * a cache, build a standalone layer, insert it next to the selection, then refresh the views.
   */
  public void addLayer() {
     
    if (openDialog == null)
      openDialog = new OpenGraphicDialog();
    // Stops unless the dialog returned 0 and a file was chosen.
    if (openDialog.showOpenDialog(owner) != 0 || openDialog.getSelectedFile() == null)
      return;
    File file = openDialog.getSelectedFile();
    String layerName = file.getName();    
    int dot = layerName.lastIndexOf('.');
    // The suggested name is the file name cut at its last dot. For example, "roads.tab.mif"
    // becomes "roads.tab", and a name with no dot is kept whole.
    layerName = JOptionPane.showInputDialog("Укажите имя слоя.",
        dot < 0 ? layerName : layerName.substring(0, dot));    
    
    // A cancelled prompt (null) aborts the operation. An empty entry falls back to a fixed default
    // name.
    if (layerName == null)
      return;
    if (layerName.length() == 0)
       layerName = "Добавленный слой";
    SC_CrsId crsId = SC_CrsId.DEFAULT_CRS;
    FileGraphicDAO fgDAO = null;
    boolean raster = false;
    
    // Type 0 uses the text reader, but only if its parameter dialog is confirmed. Types 5, 3, 6
    // and 4 use the shape, MIF, DXF and raster readers. Any other type leaves fgDAO null, and
    // nothing is added.
    switch (openDialog.getFileType()) {
      case 0: 
        if (txtDialog == null)
          txtDialog = new GalsavexTxtParamDialog(owner);
        if (txtDialog.work()) {
          fgDAO = new GalsavexTxtFileGraphicDAO();          
          ((GalsavexTxtFileGraphicDAO) fgDAO).setNumPoints(txtDialog.getNumPoints());
          ((GalsavexTxtFileGraphicDAO) fgDAO).setZCoord(txtDialog.getZCoord());
        }
        break;
 
      case 5: 
        fgDAO = new ArcInfoShapeFileGraphicDAO();      
        break;

      case 3: 
        fgDAO = new MapInfoMifFileGraphicDAO();       
        break;

   
      case 6: 
        fgDAO = new AutoCadDxfFileGraphicDAO();        
        break;

      case 4: 
        fgDAO = new MapInfoRasterFileGraphicDAO(); 
        raster = true;
        break;

    }
    if (fgDAO != null) {
      fgDAO.setPath(openDialog.getSelectedFile().getPath());
      // Data is read in the default CRS and targeted at the map's current CRS.
      fgDAO.setCrsToId(map.getCurrentCRS().getId());
      fgDAO.setCrsId(crsId);
      StandaloneStrongCacheGraphicSource gs = new StandaloneStrongCacheGraphicSource(fgDAO, -1);
      ScriptSettings gss = new ScriptSettings();
      try {
        // If loading fails, the error is shown but the layer is still added. Its script settings
        // then carry no scriptValue.
        gs.readAllObjectsToCache();
        StrongScriptValue scriptValue = new StrongScriptValue(gs.getFields(), gs
            .getScripts());
        scriptValue.initScriptValue();
        gss.scriptValue = scriptValue;
      } catch (GraphicException e) {
        Graph.it().showError(e);
      }
      StandaloneClientLayerValue cLayer = new StandaloneClientLayerValue();
      cLayer.setSourceType(openDialog.getFileType());
      cLayer.setPath(openDialog.getSelectedFile().getPath());
      // One above the map's largest layer id, so the new id does not clash with an existing layer.
      cLayer.setId(map.getMaxLayerId() + 1);
      cLayer.setName(layerName);
      LayerSettings settings = new LayerSettings();
      settings.setScriptSettings(gss);      
      // Adds the file's directory to the image path list, separated by semicolons, unless the list
      // already contains it as a substring. Example: "C:\a" plus dir "C:\b" gives "C:\a;C:\b".
      if(raster){
        File dir = new File(openDialog.getSelectedFile().getPath()).getParentFile();
        ImageSettings imageSettings = settings.getImageSettings(true);
        String path = imageSettings.getImageFilePath(false);
        if(path == null)
          imageSettings.setImageFilePath(dir.getAbsolutePath());
        else if(path.indexOf(dir.getAbsolutePath()) == -1)
          imageSettings.setImageFilePath(path+";"+dir.getAbsolutePath());  
      }      
      cLayer.setSettings(settings);
      cLayer.setGraphicSource(gs);
      
      ClientGroupLayerValue groupLayer = null;      
      // Type 2 (a layer, as built by getLayerTreeObject) inserts into that layer's parent group.
      // Type 1 inserts into the selected group itself.
      if(currentObject.getObjectType() == 2){
        ClientLayerValue currentLayer = (ClientLayerValue)currentObject.getObjectValue();
        groupLayer = map.getParent(currentLayer);
      }else if(currentObject.getObjectType() == 1)
        groupLayer = (ClientGroupLayerValue)currentObject.getObjectValue();
      groupLayer.addClientLayer(cLayer);        
      // The navigator must be open with a selected node, because the new node is placed under that
      // node's parent.
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)layerNavigator.getLayerTree().
        getSelectionPath().getLastPathComponent();
      layerNavigator.addTreeObject((DefaultMutableTreeNode)node.getParent(),getLayerTreeObject(cLayer));
      // Recording the change level makes the navigator's close handler commit the new layer and
      // redraw.
      layerNavigator.change = LayerManager.RESULT_REPAINT_CHANGE;
      if(layersCombo != null){
        layersCombo.init(map.getLayers());      
        layersCombo.setSelectedItem(lastActiveObject);
      }   
      if(legendPanel != null){        
        legendPanel.init(map);      
      }
    }
  }
  
  /**
   * Works only when a layer (type 2) is selected. The new layer keeps the source layer's id and
   * bank id, and it starts with a new, default Filter.
   */
  public void addLayerByFilter() {
    if(currentObject.getObjectType() == 2){
      ClientLayerValue currentLayer = (ClientLayerValue)currentObject.getObjectValue();
      Filter filter = new Filter();      
      int layerId = map.getMaxLayerId()+1;      
      String layerName = JOptionPane.showInputDialog(layerNavigator, "Наименование", 
          currentLayer.getName()+" (Фильтр)");
      if(layerName != null){
        FilterClientLayerValue fLayer = new FilterClientLayerValue(map.getCacheGraphicSourceFactory(), 
            layerId, currentLayer.getId(), layerName, currentLayer.getBankId(), filter);
        LayerSettings settings = null;
        try {
          // The filter layer gets the result of cloning the source's settings rather than the
          // source's own settings object.
          settings = (LayerSettings)currentLayer.getSettings(true).clone();
        } catch (CloneNotSupportedException e) {
          e.printStackTrace();
        }
        fLayer.setSettings(settings);      
        ClientGroupLayerValue groupLayer = map.getLayersTree().getParent(currentLayer);
        groupLayer.addClientLayer(fLayer);        
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)layerNavigator.getLayerTree().
          getSelectionPath().getLastPathComponent();        
        layerNavigator.addTreeObject((DefaultMutableTreeNode)node.getParent(),getLayerTreeObject(fLayer));
        layerNavigator.change = LayerManager.RESULT_REPAINT_CHANGE;
        if(layersCombo != null){
          layersCombo.init(map.getLayers());          
          layersCombo.setSelectedItem(lastActiveObject);
        }  
        if(legendPanel != null){        
          legendPanel.init(map);
        }
      }
    }
  }

  /**
   * Cancelling leaves the name unchanged. An empty name is accepted as given.
   */
  public void renameLayer() {
    TreeObject curObj = getCurrentObject();
    ClientLayerValue currentLayer = (ClientLayerValue)curObj.getObjectValue();
    String layerName = JOptionPane.showInputDialog(layerNavigator, "Наименование", 
        currentLayer.getName());
    if(layerName != null){
      currentLayer.setName(layerName);
      layerNavigator.refreshTreeView();
      // A rename only needs the navigator tree refreshed, so the lighter change level is recorded.
      layerNavigator.change = LayerManager.RESULT_NO_REPAINT_CHANGE;
      if(layersCombo != null){
        layersCombo.init(map.getLayers());      
        layersCombo.setSelectedItem(lastActiveObject);
      }  
      if(legendPanel != null){        
        legendPanel.init(map);
      }
    }
  }
  
  /**
   * Removes the layer both from its parent group in the model and from the navigator's selected
   * node. That makes the navigator window with a selection a precondition.
   */
  public void deleteLayer() {
    TreeObject curObj = getCurrentObject();
    ClientLayerValue currentLayer = (ClientLayerValue)curObj.getObjectValue();
    ClientGroupLayerValue groupLayer = map.getParent(currentLayer);
    groupLayer.removeClientLayer(currentLayer);
    layerNavigator.delSelectedNode();  
    layerNavigator.change = LayerManager.RESULT_NO_REPAINT_CHANGE;
    if(layersCombo != null){
      layersCombo.init(map.getLayers());      
      layersCombo.setSelectedItem(lastActiveObject);
    }      
    if(legendPanel != null){        
      legendPanel.init(map);
    }
  }

  public TreeObject getCurrentObject() {
    return currentObject;
  }

  public void setCurrentObject(TreeObject currentObject) {
    this.currentObject = currentObject;
  }

  public TreeObject getLastActiveObject() {
    return lastActiveObject;
  }

  public void setLastActiveObject(TreeObject lastActiveObject) {
    this.lastActiveObject = lastActiveObject;
  }  
  
  /**
   * The lookup uses the layer's own equals and hashCode. On a miss, a type-2 object is created and
   * seeded from the layer's active, on and search flags at that moment. Later changes to those
   * flags reach a cached object only through its own setters.
   */
  public TreeObject getLayerTreeObject(ClientLayerValue layer){
    TreeObject tObject = layersMap.get(layer);
    if(tObject == null){     
      tObject = new TreeObject(layer, 2);
      tObject.setActive(layer.isActive());
      tObject.setInclude(layer.isOn());
      tObject.setPoisk(layer.isSearch());
      layersMap.put(layer, tObject);
    }
    return tObject;
  }
}
