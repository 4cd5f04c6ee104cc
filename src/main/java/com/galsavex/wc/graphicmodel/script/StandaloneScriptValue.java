/*
 * Script handling for standalone layers. It keeps scripts only in bank 1, preloaded from the
 * graphic-id and description pairs in infos, and getNameScript and setNameScript read and write
 * that one entry per graphic id. readScripts and setCommonScript do nothing. drawScript decides
 * label visibility from the object's scaled width against its widest text line.
 */
package com.galsavex.wc.graphicmodel.script;

import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GPair;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;
import java.util.StringTokenizer;

public class StandaloneScriptValue extends AbstractScriptValue {

	public StandaloneScriptValue(int layerId, RGPParams.GOSet infos) {
		// для Standalone всегда используется банк скриптов 1
		this.bankId = 1;
		this.layerId = layerId;
		// Its result is not used; the call runs before cacheAllScripts fills bank 1.
		getBankScript(1);
		cacheAllScripts(infos);
	}

	private void cacheAllScripts(RGPParams.GOSet infos) {
		// A null infos or objects array leaves the cache empty.
		if(infos != null && infos.objects != null){
			for(int i = 0; i < infos.objects.length; i++){
                GPair param = infos.objects[i];
				putCommonScript(bankId, param.graphId, param.description);
            }
		}
	}

	@Override
	public void readScripts(List<GraphicObject> goList, Object ignored) {

	}

	@Override
	public boolean drawScript(SC_SingleCRS crs, GraphicObject go, Graphics graphics, int index, int layerIndex, Coordinate layerOffset, double setScale, boolean geByLog) {
		// Objects with no script are never labelled.
		if(go.getScript() != null){
            String temp = "";
            List<?> primitives = go.getScript().getPrimitives();
            // Only the first primitive is read, and it must be a GPText.
            if(primitives.size() > 0){
                temp = ((GPText)primitives.get(0)).getTextSettings().getPaintedText();
            }
            StringTokenizer st = new StringTokenizer(temp);
            String stringWithMaxLength = "";
            // The first hasMoreTokens still uses whitespace delimiters, so whitespace-only text
            // skips the loop; after that, tokens are lines, and the longest by character count is
            // kept.
            while (st.hasMoreTokens()){
                String temp1 = st.nextToken("\n");
                if (temp1.length()>stringWithMaxLength.length()){
                    stringWithMaxLength = temp1;
                }
            }
            double setWidthOfText = go.getSettings(true).getTextSettings(true).getTextFont(true).getStringBounds(stringWithMaxLength, ((Graphics2D)graphics).getFontRenderContext()).getWidth();
            double currGen = go.getSettings(true).getTextSettings(true).getTextGeneralization(true); 
        	// Bound width 50 at scale 2 against text width 40 gives 2.5, shown when the
        	// generalization is below 2.5. Empty text has width 0, which gives Infinity (true) for
        	// a positive bound width and NaN (false) for zero.
        	if ((go.getBoundWithoutTexts().getWidth()*setScale)/setWidthOfText > currGen)
        		return true;
        }
        return false;
	}

	@Override
	public void initScriptValue() {
        StandaloneFactDscrValue attr = new StandaloneFactDscrValue();
        // The only attribute, with alias "name".
        attr.addFactDscrAttr(new FactDscrAttrValue(-1,"Наименование",false,false,"name",-1, false));
        try {
            scriptObject = new ScriptObject(attr, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    @Override
    public String getNameScript(GraphicObject go) {
        // Name and common scripts share the bank 1 entry per graphic id, so setNameScript
        // overwrites the description loaded by cacheAllScripts.
        return getCommonScript(1, go.getGraphId());
    }

    @Override
    public void setNameScript(GraphicObject go, String scriptStr) {
        this.putCommonScript(1, go.getGraphId(), scriptStr);
    }

    @Override
    public void setCommonScript(GraphicObject go, String scriptStr) {
    }
}
