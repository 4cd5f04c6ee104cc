/*
 * Places one caption point at the middle of each image primitive. setGO and setPrimitive collect
 * the GPImage primitives and drop every other kind. execute turns each collected image into the
 * midpoint of its first two points and stores it with a NaN length.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CaptionImage extends AbstractCaption {
	// fields
	private List<GPImage> images = new ArrayList<>();

	@Override
	public void setGO(@NotNull GraphicObject go) throws MathException {
		// Clearing first keeps images from a previous source out of the next execute.
		images.clear();
		for (int n = 0; n < go.numContours(); n++) {
			addPrimitive(go.getContour(n));
		}
	}

	private void addPrimitive(@NotNull GraphicPrimitive gp) throws MathException {
		if (!(gp instanceof GPImage))
			return;
		GPImage gpImage = (GPImage) gp;
		images.add(gpImage);
	}

	@Override
	public void setPrimitive(@NotNull GraphicPrimitive gp) throws MathException {
		images.clear();
		addPrimitive(gp);
	}

	@Override
	public void execute() throws MathException {
		super.execute();

		for(GPImage im : images) {
			Coordinate p1 = im.getPoint(0);
			Coordinate p2 = im.getPoint(1);

			// Midpoint of the first two points: (0,0) and (4,2) give (2,1).
			addPoint(p1.getX() + (p2.getX() - p1.getX()) / 2,
					p1.getY() + (p2.getY() - p1.getY()) / 2);
		}
	}
}
