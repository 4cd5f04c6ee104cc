/*
 * Rebuilds the caption scripts of map objects when the "update_scripts" or "remove_old_scripts"
 * property is fired through a PropertyChangeCenter. Each getter creates its listener action once
 * and registers it with whatever changeCenter holds at that moment, so init must run before any
 * getter is first used. The update listener gives each object without a script a Script built from
 * caption points, pairing each point with a GFReference whose label point is offset according to
 * the draw mode. The remove listener moves an object's plain GPText contours into a Script and
 * refreshes that object in the map cache.
 */
package com.galsavex.wc.graphic2.model.change.actions;

import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphic2.model.change.PropertyAction;
import com.galsavex.wc.graphic2.model.change.PropertyChangeCenter;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.Script;
import com.galsavex.wc.graphicmodel.ScriptContour;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.caption.Caption;
import com.galsavex.wc.graphicmodel.math.caption.CaptionFactory;
import com.galsavex.wc.graphicmodel.math.caption.PointInfo;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Действия обновления подписей (Script) объектов карты:
 * создание подписей по настройкам слоя и перенос старых текстовых контуров в Script.
 */
public class MMapUpdateActions extends ActionSet {

	/**
	 * Each action is created lazily by its getter and reused afterwards.
	 */
	private AbstractAction updateScriptsAction;
	private AbstractAction removeOldScriptsAction;
	
	/**
	 * changeCenter is read only when an action is created; mmap is read each time a listener
	 * handles an event.
	 */
	private PropertyChangeCenter changeCenter;
	private MMap mmap;

	//вспомогательное изображение для получения FontRenderContext
	private BufferedImage bim;

	public MMapUpdateActions (){
		// A 1x1 image is enough because only its Graphics2D is used, to get a FontRenderContext
		// for measuring caption text.
		bim = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
	}
	
	/**
	 * The fields must be stored before the getters run. A getter called earlier would cache an
	 * action built with a null center, and that action would never be registered.
	 */
	public void init(PropertyChangeCenter changeCenter, MMap mmap){
		this.changeCenter = changeCenter;
		this.mmap = mmap; 

		getUpdateScriptAction();
		getRemoveOldScriptsAction();
	}	
	
    public AbstractAction getUpdateScriptAction() {
	 if (updateScriptsAction == null) {
         updateScriptsAction = new PropertyAction(new String[]{"update_scripts"}, changeCenter) {  
        	 
             private Coordinate getScriptCoord(GraphicObject go,BoundRect bound){
            	 if(bound==null){
            		 return go.getBoundWithoutTexts().getCenter().clone();
            	 }
            	 else{
            		 BoundRect intersect_bound=go.getBoundWithoutTexts().intersect(bound);
            		 if(intersect_bound.isEmpty()){
            			 return go.getBoundWithoutTexts().getCenter().clone();
            		 }
            		 else{
            			 return intersect_bound.getCenter().clone();
            		 }
            	 }
             }

             // Invoking the action does nothing; all work happens in propertyChange.
             public void actionPerformed(ActionEvent e) {                    
             }
             
             public void propertyChange(PropertyChangeEvent evt) {
                 if (evt.getPropertyName().equals("update_scripts")) {
                	 BoundRect bound=(BoundRect)evt.getNewValue();
                 	//обновляем все объекты с помощью CaptionFactory
                	 List<ClientLayerValue> layers=mmap.getLayers();
                	 for (int i = 0; i < layers.size(); i++) {
                		 ClientLayerValue layer=layers.get(i);
                		 List<GraphicObject> gos=layer.getAllGraphicObjects();
                		 //обновляем подписи в настройках отрисовки слоя
                		 ((LayerSettings)layer.getSettings(false)).getScriptSettings(true).scriptValue.readScripts(gos, -1);
                		 for (int j = 0; j < gos.size(); j++) {
                			 GraphicObject go = gos.get(j);
                			 // Only objects without a script get one; existing scripts are left
                			 // untouched.
                			 if(go.getScript()==null){
                				 //пытаемся создать Script
                				 String script_text=((LayerSettings)layer.getSettings(false)).getScriptSettings(true).scriptValue.getGoScript(go);
                				 
                				 // A null text means the layer settings give no caption for this
                				 // object, so it is skipped.
                				 if(script_text!=null){
                					 Script script=new Script(false);
     								 // The script is attached before the caption runs. If execute
     								 // throws MathException, the object keeps an empty script and
     								 // resetBound still runs.
     								 go.setScript(script);
     								
     								 Caption caption = CaptionFactory.getGraphicObject();
     								 
     								 //Объекту назначаем caption
   									try {
   										caption.setGO(go);
   										caption.execute();

   										List<PointInfo> points_info=caption.getPointsInfo();

   										// One GFReference is made per caption point, and each
   										// holds the same text.
   										for (Iterator pi_iterator = points_info.iterator(); pi_iterator.hasNext();) {
   											PointInfo pi = (PointInfo) pi_iterator.next();
   											GFReference gfr=new GFReference();
   											gfr.setText(script_text);
   											
   											//Создаем точку подписи
   											Coordinate coord1=pi.getDot().toAdvanced();
											// The symbol size widens the label offset only in
											// symbol mode.
											double size=go.getSettings(true).getSymbolSize(true);
											
											// The text width from these font bounds is used only
											// for the offset outside symbol mode.
											Graphics2D g2d = (Graphics2D) bim.getGraphics();
											Font font= go.getSettings(true).getTextSettings(true).getTextFont(true);
											Rectangle2D r2d=font.getStringBounds(script_text, g2d.getFontRenderContext());
											
											//Рисуем в символьном режиме 
   											if(testDrawMode(go,mmap.getDrawParameters())==DrawParameters.SYMBOL_MODE){
   												// The offset is fixed in screen units and converted
   												// to map units. With symbol size 3 and scale 2, dx =
   												// (7+3)/2 = 5 and dy = (2+3)/2 = 2.5.
   												double dx=(7+size)/mmap.getScale();
   												double dy=(2+size)/mmap.getScale();
   												coord1.move(dx,dy);
   												 
   											}
											//Рисуем в остальных режимах
   											else{	 
   												
												double dx=0;
												// Outside symbol mode only dy changes, by minus half
												// the text width in screen units. Text 40 wide at
												// scale 4 gives dy = -5.
												double dy=-(r2d.getWidth()/2.0)/mmap.getScale();
   												coord1.move(dx,dy);
   											}
   											
   											// The first point is the movable label position; the
   											// second stays at the caption point.
   											coord1.setEditable(true);
   											gfr.addPoint(coord1);
   											//просто точка, соответсвующая месту отрисовки объекта
   											Coordinate coord2=pi.getDot().toAdvanced();
   											gfr.addPoint(coord2);
   											
   											coord2.setEditable(true);
   										
   											// The reference's first contour, taken as a
   											// GPLineString, is hidden while the reference itself
   											// stays visible and editable.
   											GPLineString lineString = gfr
   													.getContoursList().get(0);
   											
   											lineString.setVisible(false);
   											gfr.setEditable(true);
   											gfr.setVisible(true);
                        						
   											// Each caption point and its reference form one
   											// ScriptContour.
   											script.addScriptContour(new ScriptContour(pi,gfr));
   									}
   								
   								} catch (MathException e1) {
   									e1.printStackTrace();
   								}
   								go.resetBound();
                				 }
                			 }
                		 }
                	 }                	 
                 }
                 // This call sits outside the name check, so it runs for every event received,
                 // including ones with other property names.
                 mmap.updateAllTextsInActiveLayer();
             }
         };
     }         
     return updateScriptsAction;    	
    }
    
    public AbstractAction getRemoveOldScriptsAction() {
         if (removeOldScriptsAction == null) {
        	 removeOldScriptsAction = new PropertyAction(new String[]{"remove_old_scripts"}, changeCenter) {        	 
             public void actionPerformed(ActionEvent e) {                    
             }
             
             public void propertyChange(PropertyChangeEvent evt) {
                 // With the constant first, a null property name simply fails the check.
                 if ("remove_old_scripts".equals(evt.getPropertyName())) {
                 	//переносим старые текстовые контуры объектов в Script
                	 List<ClientLayerValue> layers=mmap.getLayers();
                	 for (int i = 0; i < layers.size(); i++) {
                		 ClientLayerValue layer=layers.get(i);
                		 List<GraphicObject> gos=layer.getAllGraphicObjects();
                		 for (int j = 0; j < gos.size(); j++) {
                			 GraphicObject go = gos.get(j);
                			 // Records whether this object already got a script during this pass.
                			 boolean script_removed=false;
                			 // The contour count is reread on each round because removals shrink
                			 // the list.
                			 for (int a = 0; a < go.numAllContours(); a++) {
                				 GraphicPrimitive gp = go.getAllContour(a);
                				 if(gp!=null){
                    				 if(gp instanceof GPText){
                    					 // GFReference is itself a GPText, so it is excluded here;
                    					 // only plain texts are moved.
                    					 if(!(gp instanceof GFReference)){
                    						 //удаляем gp из go, если это не единственный контур
                    						 if(go.numAllContours() > 1){
                        						 // The check above keeps an object's sole contour in
                        						 // place.
                        						 go.remove(gp);
                        						 // gp stays in place when it matches a text of the script already set
                        						 if(a < go.numAllContours() && go.getAllContour(a) == gp)
                        						 	 continue;
                        						 // After a real removal the index steps back, so the
                        						 // contour that shifted into position a is not
                        						 // skipped.
                        						 a--;
                        						 // further texts of the object join the script made for the first one
                        						 if(script_removed){
                        						 	 // Each later text gets a PointInfo at its first
                        						 	 // point, with NaN as the second argument.
                        						 	 go.getScript().addScriptContour(new ScriptContour(new PointInfo(gp.getPoint(0), Double.NaN), (GPText) gp));
                        						 	 continue;
                        						 }
                        						 // The first text removed becomes the primitive of a
                        						 // new script.
                        						 Script script = new Script(false);
                        						 script.setPrimitive((GPText) gp);
                        						 go.setScript(script);
                        						
                        						 script_removed=true;
                    						 }
                    					 }
                    				 }
                				 }
                			 }
                			 // The cache is refreshed once per changed object, after all its
                			 // contours have been scanned.
                			 if(script_removed){
                				 //обновляем объект в кэше
                				 go.resetBound();
                		         mmap.changeObjectInCache(go, layer.getId(), false);
                			 }
                		 }
                	 }                	 
                 }
             }
         };
     }         
     return removeOldScriptsAction;    	
    }
    
    
	/**
	 * Определяет режим отрисовки объекта: 1 - символьный режим, 0 - остальные
	 */
	private int testDrawMode(GraphicFeature go, DrawParameters param){
		// Returns 1 for symbol mode, 0 otherwise.
		int mode=0;
		// The cast requires a GraphicObject; any other GraphicFeature throws ClassCastException.
		GraphicObject obj = (GraphicObject) go;
		// An object made of one text contour always yields 0.
		if(obj.numContours()==1){
			if(obj.getContour(0) instanceof GPText){
				//если объект - просто текст
				return mode;
			}
		}
		BoundRect bound=obj.getBoundWithoutTexts();
		// Example: a bound 10 by 4 gives d = 10. At scale 0.5 this is 5 screen units, so with a
		// generalization limit of 8 and symbol mode enabled the result is 1.
		double d=Math.max(bound.getWidth(),bound.getHeight());
		int generalize_limit=obj.getSettings(true).getGeneralizationLimit(true);
		boolean enable_circle_mode=obj.getSettings(true).getEnableSymbolMode(true);
		//если меньше границы генерализации и символьный режим разрешен
		if(d*param.scale<generalize_limit&&enable_circle_mode){
			mode=1;
		}
		return mode;
	}
	
}
