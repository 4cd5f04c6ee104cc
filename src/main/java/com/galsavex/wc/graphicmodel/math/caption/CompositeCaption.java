/*
 * Combines several Caption objects: setGO and setPrimitive pass the same input to every child, and
 * execute runs each child in the order added, appending its points and lines to this caption's
 * results. AbstractCaption children hand over their stored PointInfo and LineInfo objects; others
 * are rebuilt from getPoint and getLen, or getStartPoint and getEndPoint.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CompositeCaption extends AbstractCaption {
    private List<Caption> captions;

    public CompositeCaption() {
	super();
	captions = new ArrayList<Caption>();
    }

    public void addCaption(Caption caption) {
	captions.add(caption);
    }

    /**
     * A child that throws stops the loop, leaving earlier children set and later ones untouched.
     */
    public void setGO(@NotNull GraphicObject go) throws MathException {
	for (Caption caption : captions) {
	    caption.setGO(go);
	}
    }

    public void setPrimitive(@NotNull GraphicPrimitive p) throws MathException {
	for (Caption caption : captions) {
	    caption.setPrimitive(p);
	}
    }

    @Override
    public void execute() throws MathException {
	super.execute();
	for (Caption caption : captions) {
	    caption.execute();
	    for (int i = 0; i < caption.sizePoints(); i++) {
		PointInfo pointInfo;
		if (caption instanceof AbstractCaption) {
		    pointInfo = ((AbstractCaption) caption).getPointInfo(i);
		} else {
		    pointInfo = new PointInfo(caption.getPoint(i), caption.getLen(i));
		}
		addPoint(pointInfo);
	    }
	    for (int i = 0; i < caption.sizeLines(); i++) {
		LineInfo lineInfo;
		if (caption instanceof AbstractCaption) {
		    lineInfo = ((AbstractCaption) caption).getLineInfo(i);
		} else {
		    lineInfo = new LineInfo(caption.getStartPoint(i), caption.getEndPoint(i));
		}
		lines.add(lineInfo);
	    }
	}

    }

}
