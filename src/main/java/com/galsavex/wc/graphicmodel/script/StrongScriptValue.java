/*
 * Builds text labels for graphic objects from per-object field values, then either draws them
 * straight onto a Graphics context or wraps them in editable reference primitives attached to the
 * objects. The constructor receives the field names and a map from graph id to that object's value
 * list. getScriptObject lazily builds one ScriptObject template over those fields. readScripts
 * fills the template per object and stores the result keyed by bank id and graph id. drawScript
 * later reads that stored text back and places it along line segments (rotated) or at points, so
 * readScripts must run first or nothing is drawn.
 */
package com.galsavex.wc.graphicmodel.script;

import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.Script;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.math.caption.LineInfo;
import com.galsavex.wc.graphicmodel.math.caption.PointInfo;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class StrongScriptValue extends AbstractScriptValue {

	/**
	 * Field names in order; a name's position becomes the index used to look its value up in each
	 * object's value list.
	 */
	private List<String> fields = new ArrayList<String>();
	/**
	 * Graph id to that object's field values, positionally matching fields.
	 */
	private HashMap<Integer, List<Object>> scripts = new HashMap<Integer, List<Object>>();

	public StrongScriptValue(List<String> fields, HashMap<Integer, List<Object>> scripts){
		super();
		this.fields = fields;
		this.scripts = scripts;	
	}

	/**
	 * Forces the lazy template build in getScriptObject without using the result.
	 */
	public void initScriptValue(){
		getScriptObject();
	}
	
	/**
	 * Builds the template only on first call; later calls return the cached scriptObject.
	 */
	public ScriptObject getScriptObject() {
		if (scriptObject == null) {
			StandaloneFactDscrValue value = new StandaloneFactDscrValue();
			int i = 0;
			for (String s : fields) {
				FactDscrAttrValue factDscrAttrValue = new FactDscrAttrValue(
						value.getId(), s, false, false, "name", -1, false);
				// Each attribute is tagged with its position in fields, counting up from 0 in
				// iteration order.
				factDscrAttrValue.setMetaObjectFieldValue(0, i++);
				value.addFactDscrAttr(factDscrAttrValue);
			}
			try {
				scriptObject = new ScriptObject(value, null);
			} catch (Exception e) {e.printStackTrace();}
			// A non-empty selectionTemp replaces the default template text with a previously saved
			// one.
			if (selectionTemp != null && selectionTemp.length() != 0)
				scriptObject.scriptFromString(selectionTemp);
			getBankScript(-1);
			// Set after getBankScript(-1), so this value's own scripts live under bank -1;
			// drawScript falls back to it when an object's bankId is below 1.
			bankId = -1;
		}
		return scriptObject;
	}

	public void readScripts(List<GraphicObject> graphObjs, Object bankId_){
		ScriptObject scriptObject = getScriptObject();
		for (GraphicObject graphObj: graphObjs){
			// Starts from the shared template unless an earlier script is already stored for this
			// bank and object, in which case substitution continues on that text.
			String script = scriptObject.template;
			String mapGraphIdInScript = getCommonScript(bankId_, graphObj.getGraphId());
			if (mapGraphIdInScript != null)
				script = mapGraphIdInScript;
			for (int i = 0; i < scriptObject.scriptElements.size(); i++) {
				ScriptElement scriptElement = scriptObject.scriptElements.get(i);
				// Every placeholder of an element is replaced with the object's value at that
				// element's attribute id; a missing value list gives "".
				script = script.replace(scriptElement.getReplaceString(),
						getObjScript(graphObj.getGraphId(),scriptElement.getFactDescrAttrId()));
			}
			putCommonScript(bankId_, graphObj.getGraphId(), script);
			// The name script is always the value at index 0, the first field.
			putNameScript(bankId_, graphObj.getGraphId(), getObjScript(graphObj.getGraphId(), 0));
		}
	}
	
	/**
	 * Returns "" when the object has no values, an empty list or a null at fieldId; fieldId must
	 * be below the list size.
	 */
	private String getObjScript(int graphObjId, int fieldId){
		List<Object> field = scripts.get(graphObjId);
		if (field != null && field.size()>0){
			Object fieldValue = field.get(fieldId);
			if (fieldValue != null)
			return fieldValue.toString();
		}
		return "";
	}
	
	public String getNameScript(GraphicObject graphObj){
		return getNameScript(bankId, graphObj.getGraphId());
	}
	
	public void setNameScript(GraphicObject graphObj, String nameScript){
		putNameScript(bankId, graphObj.getGraphId(), nameScript);
	}
	
	public void setCommonScript(GraphicObject graphObj, String script) {
	}
	
	public boolean drawScript(SC_SingleCRS crs, GraphicObject graphObj, java.awt.Graphics g, int xshift ,int yshift, Coordinate leftAngle, double zoom, boolean screenTextLabelStatus) { 
		String script;
		boolean drawed = false;
		// Objects with bankId below 1 read from this value's bankId, the others from their own
		// bank.
		script = graphObj.bankId < 1?getCommonScript(bankId, graphObj.getGraphId()):getCommonScript(graphObj.bankId, graphObj.getGraphId());
		
		if (script != null)
		if (createScriptObject){
			// With a script already attached nothing is rebuilt; the result only says whether the
			// label fits, e.g. bound width 50 at zoom 2 over text width 40 gives 2.5, true for a
			// generalization of 2.
			if (graphObj.getScript() != null){
				StringTokenizer st = new StringTokenizer(script);
				String maxStr = "";
				while (st.hasMoreTokens()) {
					// The first nextToken("\n") switches the delimiter to newline, so tokens are
					// lines; empty lines collapse away, and the longest line is picked by
					// character count, not pixel width.
					String str = st.nextToken("\n");
					if (str.length() > maxStr.length())
						maxStr = str;
				}
				double textWidth = graphObj.getSettings(true).getTextSettings(true).getTextFont(true).getStringBounds(maxStr,((Graphics2D) g).getFontRenderContext()).getWidth();
				double textGeneralization = graphObj.getSettings(true).getTextSettings(true).getTextGeneralization(true);
				return (graphObj.getBoundWithoutTexts().getWidth()*zoom / textWidth > textGeneralization);
			}
			
			GFReference reference = new GFReference();
			reference.setText(script);
			
			if (graphObj.getScriptCoords() != null && graphObj.getScriptCoords().size() > 0){
				// Only the first script coordinate is turned into a reference.
				for (int i=0; i < 1; i++){
					StringTokenizer st = new StringTokenizer(script);
					
					List<String> sList = new ArrayList<String>();
					String maxStr = "";
					while (st.hasMoreTokens()) {
						String str = st.nextToken("\n");
						if (str.length() > maxStr.length())
							maxStr = str;
						sList.add(str);
					}
					
					Object scriptObj = graphObj.getScriptCoords().get(i);
					
					Rectangle2D textBound = graphObj.getSettings(true).getTextSettings(true).getTextFont(true).getStringBounds(maxStr,((Graphics2D) g).getFontRenderContext());
					double textGeneralization = graphObj.getSettings(true).getTextSettings(true).getTextGeneralization(true);
					double textWidth = textBound.getWidth();
					double textHeight = textBound.getHeight()*sList.size();
					double mLineInterval = textBound.getHeight();
					
					if( scriptObj instanceof LineInfo){
						double x0 = ((LineInfo)scriptObj).getStart().getX();
						double y0 = ((LineInfo)scriptObj).getStart().getY();
						double x1 = ((LineInfo)scriptObj).getEnd().getX();
						double y1 = ((LineInfo)scriptObj).getEnd().getY();
						// Screen labels are always placed; otherwise the segment must be longer
						// than textGeneralization times the text width.
						if (screenTextLabelStatus || (((LineInfo)scriptObj).getLen() / textWidth > textGeneralization)){
							drawed = true;
							double delX = x1-x0;	
							double delY = y1-y0;							
							double l = Math.sqrt(delX*delX+delY*delY);
							// angle of the line segment, text is rotated along it
							double dAngle =  Math.acos( delX  / l );
							if (delY<0)
								dAngle = -dAngle;
							
							if (delX < 0)
								dAngle = Math.PI + dAngle;
							
							double alpha = dAngle; 
							
							// Rotates the vector (textWidth, 8) by alpha; halving it below centres
							// the text on the segment midpoint and lifts it across the line by 4.
							double xCorrect = textWidth*Math.cos(alpha)-8*Math.sin(alpha); 
							double yCorrect = textWidth*Math.sin(alpha)+8*Math.cos(alpha);
							
							double newXpoint;
							double newYpoint;
							// Example: segment (0,0)-(100,0), textWidth 40, alpha 0 gives xCorrect
							// 40, yCorrect 8, so the anchor is (30,-4).
							newXpoint = x0 + (x1-xCorrect-x0)/2;
							newYpoint = y0 + (y1-yCorrect-y0)/2;						
						
							// Truncates toward zero to integer screen pixels before converting
							// back to map coordinates.
							Point screenPoint = new Point((int)(float)newXpoint, (int)(float)newYpoint);
							Coordinate crdPoint = ProjectionTransform.convertPointToCoord(crs, screenPoint,xshift,yshift,leftAngle, zoom);
							crdPoint.setEditable(true);
							// The reference gets two points: the computed label anchor first, then
							// the coordinate from getScriptCoord; the first contour is hidden.
							reference.addPoint(crdPoint);
							crdPoint = getScriptCoord(graphObj, null);
							reference.addPoint(crdPoint);
							crdPoint.setEditable(true);
							reference.getContoursList().get(0).setVisible(false);
							reference.setEditable(true);
							reference.setVisible(true);
							
							reference.getTextSettings().setAngle(Math.toDegrees(dAngle));
							
							Script script1 = new Script(false);
							script1.setPrimitive(reference);
							graphObj.setScript(script1);
							graphObj.resetBound();
						}
					}else{
						double len = ((PointInfo)scriptObj).getLen();
						double alignX = ((PointInfo)scriptObj).getDot().getX();
						double alignY = ((PointInfo)scriptObj).getDot().getY();
						double lineOffset = sList.size() == 1 ? textHeight/2 : (sList.size() == 2 ? 0 : -(textHeight - 2*mLineInterval)/2);
						// Screen labels or a NaN length put the text just right of the dot, raised
						// by half a line plus 2 pixels.
						if (screenTextLabelStatus || Double.isNaN(len)){
							alignY += lineOffset;
							alignY -= (mLineInterval/2 + 2);
							alignX += 2;
						}else
						if (len / textWidth > textGeneralization){
							alignX -= (textWidth / 2);
							alignY += lineOffset;
						}else
							return false;
						
						drawed = true;
						Point screenPoint = new Point((int)alignX, (int)alignY);
						Coordinate crdPoint = ProjectionTransform.convertPointToCoord(crs, screenPoint,xshift,yshift,leftAngle, zoom);
						crdPoint.setEditable(true);
						reference.addPoint(crdPoint);
						crdPoint = getScriptCoord(graphObj, null);
						reference.addPoint(crdPoint);
						crdPoint.setEditable(true);
						reference.getContoursList().get(0).setVisible(false);
						reference.setEditable(true);
						reference.setVisible(true);
						
						Script script2 = new Script(false);
						script2.setPrimitive(reference);
						graphObj.setScript(script2);
						graphObj.resetBound();
					}
					
				}
			}
		} else {
			// Drawing mode: the current font and colour are saved here and restored after the
			// loop.
			java.awt.Font curFont = g.getFont();
			java.awt.Font textFont = graphObj.getSettings(true).getTextSettings(true).getTextFont(true);
			g.setFont(textFont);
			java.awt.Color color = g.getColor();
			// Selected or active objects keep the caller's colour; only other objects get the
			// configured text colour.
			if (!graphObj.isSelected(false)&&!graphObj.isActive(false))
				g.setColor(new java.awt.Color(graphObj.getSettings(true).getTextSettings(true).getTextColor(true)));
			java.util.StringTokenizer st = new StringTokenizer(script);
			
			List<String> sList = new ArrayList<String>();
			String maxStr = "";
			while (st.hasMoreTokens()) {
				String str = st.nextToken("\n");
				if (str.length() > maxStr.length())
					maxStr = str;
				sList.add(str);
			}
			
			Rectangle2D textBound = textFont.getStringBounds(maxStr,((Graphics2D) g).getFontRenderContext());
			double textWidth = textBound.getWidth();
			double textHeight = textBound.getHeight()*sList.size();
			double mLineInterval = textBound.getHeight();
			double alignX, alignY;

			double textGeneralization = graphObj.getSettings(true).getTextSettings(true).getTextGeneralization(true);
			
			if (graphObj.getScriptCoords() != null)
			for (int i=0; i < graphObj.getScriptCoords().size(); i++){
				Object scriptObj = graphObj.getScriptCoords().get(i);
				if( scriptObj instanceof LineInfo){
					double x0 = ((LineInfo)scriptObj).getStart().getX(); 
					double y0 = ((LineInfo)scriptObj).getStart().getY();
					double x1 = ((LineInfo)scriptObj).getEnd().getX();
					double y1 = ((LineInfo)scriptObj).getEnd().getY();
					
					if (screenTextLabelStatus || (((LineInfo)scriptObj).getLen() / textWidth > textGeneralization))
					{
						double delX = x1-x0;	
						double delY = y1-y0;							
						double l = Math.sqrt(delX*delX+delY*delY);
						// angle of the line segment, text is rotated along it
						double dAngle =  Math.acos( delX  / l );
						if (delY<0)
							dAngle = -dAngle;
						
						if (delX < 0)
							dAngle = Math.PI + dAngle;
						
						double alpha = dAngle; 
						
						double xCorrect = textWidth*Math.cos(alpha)-8*Math.sin(alpha); 
						double yCorrect = textWidth*Math.sin(alpha)+8*Math.cos(alpha);
						
						double newXpoint;
						double newYpoint;
						newXpoint = x0 + (x1-xCorrect-x0)/2;
						newYpoint = y0 + (y1-yCorrect-y0)/2;						
					
						// Glyphs are rotated by alpha, while each extra line is still stepped down
						// by mLineInterval in unrotated screen y.
						java.awt.Font newTextFont = textFont.deriveFont(AffineTransform.getRotateInstance(alpha));
						
						java.awt.Font oldTextFont = g.getFont();
						
						g.setFont(newTextFont);
						for (int j=0; j < sList.size(); j++){
							// Screen labels are nudged 4 pixels right and 2 up.
							if (screenTextLabelStatus) 	
								g.drawString(sList.get(j), (int)(float)newXpoint + 4, (int)(float)newYpoint + (int)mLineInterval*j - 2);
							else							
								g.drawString(sList.get(j), (int)(float)newXpoint, (int)(float)newYpoint + (int)mLineInterval*j);
						}	
						g.setFont(oldTextFont);
						drawed = true;
					}
				}else{
					double len = ((PointInfo)scriptObj).getLen();
					// Skips a point whose length is too short for the text unless screen labels
					// are on or the length is NaN.
					if (!(screenTextLabelStatus || Double.isNaN(len)) && !(len/ textWidth > textGeneralization)){
						System.out.print("");	
						continue;	
					}
					
					alignX = ((PointInfo)scriptObj).getDot().getX();
					alignY = ((PointInfo)scriptObj).getDot().getY();
					
					double lineOffset = sList.size() == 1 ? textHeight/2 : (sList.size() == 2 ? 0 : -(textHeight - 2*mLineInterval)/2);
					if (screenTextLabelStatus || Double.isNaN(len)){
						alignY += lineOffset;
						// Screen or NaN-length labels sit to the right of the dot; the other
						// branch centres the text horizontally on it.
						alignY -= (mLineInterval/2);
						for (int k=0; k < sList.size(); k++){
							g.drawString(sList.get(k), (int)alignX + 4, (int)alignY+(int)mLineInterval*k - 2);
						}
					}else{
						alignX -= (textWidth / 2);
						alignY += lineOffset;
						for (int k=0; k < sList.size(); k++){
							g.drawString(sList.get(k),(int)alignX, (int)alignY+(int)mLineInterval*k);
						}	
					}
					drawed = true;
				}
			}
			g.setColor(color);
			g.setFont(curFont);
		}
		return drawed;
	}

}
