package com.galsavex.wc.graphicmodel.script;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.jdbc.importexport.mapinfodif.MapInfoMifFileGraphicDAO;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Script value for MapInfo data. It keeps all scripts under bank key -1 and draws an object's
 * selected scripts as text lines at the center of its bound.
 */
public class MapInfoScriptValue extends AbstractScriptValue {

	private MapInfoMifFileGraphicDAO dao;

	public void initScriptValue() {
		// Registers bank -1 before making -1 the default bankId. The boxed Integer -1 then equals
		// the key that getGoScript uses for objects with bankId below 1.
		scriptObject = new ScriptObject(null, null);
		getBankScript(-1);
		bankId = -1;
	}

	public void setFactDscrAttrs(List fieldAttrs) {

	}

	public void readScripts(List graphObjects, Object bankId) {

		for(int i=0; i<graphObjects.size(); i++){
			GraphicObject go= (GraphicObject)graphObjects.get(i);
		}

	}

	public String getNameScript(GraphicObject go) {
		// Reads the common script stored under bank -1. On a miss it records that null result, so
		// a ScriptPair exists for the object afterwards.
		String nameScript=getCommonScript(-1, go.getGraphId());
		if(nameScript==null){
			putCommonScript(-1, go.getGraphId(), nameScript);
		}
		return nameScript;
	}

	public void setNameScript(GraphicObject go, String nameScript) {

	}

	public void setCommonScript(GraphicObject go, String commonScript) {

	}

	public List getSelectedScripts(GraphicObject go) {
		return new ArrayList();
	}

	public boolean drawScript(SC_SingleCRS crs, GraphicObject go, Graphics g, int outWidth, int outHeight, Coordinate outOriginCurr, 
			double zoom, boolean bound){

		// small objects get no label unless drawn next to their bound
		if((!bound)&&!((go.getBound().getWidth()*zoom>50.0)||(go.getBound().getHeight()*zoom>50.0))){
			return false;
		}

		List selectedScripts=getSelectedScripts(go);

		// The font and color are saved here and restored after drawing, so the caller's Graphics
		// state is left unchanged.
		Font oldFont=g.getFont();
		Font myFlag=go.getSettings(true).getTextSettings(true).getTextFont(true);
		g.setFont(myFlag);

		Color oldColor=g.getColor();
		// Selected or active objects keep the caller's current color, and the others take the text
		// color from their settings.
		if((!go.isSelected(false))&&(!go.isActive(false)))
			g.setColor(new Color(go.getSettings(true).getTextSettings(true).getTextColor(true).intValue()));

		for(int i=0; i<selectedScripts.size(); i++){		      
			// Requires g to be a Graphics2D to measure the text width used for centering.
			Rectangle2D rect=myFlag.getStringBounds((String)selectedScripts.get(i), ((Graphics2D)g).getFontRenderContext());
			// Each line is anchored at the pixel of the object's bound center, and each following
			// line moves 12 pixels lower.
			Point p1=ProjectionTransform.convertCoordToPoint(crs,
					go.getBoundWithoutTexts().getCenter(), outWidth, outHeight, outOriginCurr, zoom);
			if(bound){
				// Next to the bound, text starts 4 pixels right of the center and 2 pixels up.
				g.drawString((String)selectedScripts.get(i), (p1.x+4), (p1.y+12*i-2));
			}else{
				// Otherwise each line is centered horizontally on the point. For example, a
				// 40-pixel-wide string starts 20 pixels left of it.
				g.drawString((String)selectedScripts.get(i), (int)(p1.x-rect.getWidth()/2), (p1.y+12*i));
			}
		}
		g.setColor(oldColor);
		g.setFont(oldFont);
		// Returns true whenever the size check passed, even if the list had no lines.
		return true;
	}

	public MapInfoMifFileGraphicDAO getDao() {
		return dao;
	}

	public void setDao(MapInfoMifFileGraphicDAO dao) {
		this.dao = dao;
	}

}
