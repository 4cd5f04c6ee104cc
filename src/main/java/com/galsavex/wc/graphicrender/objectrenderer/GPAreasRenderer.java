/*
 * Renders a group of area primitives that share one style, read from the first primitive, onto a
 * Graphics2D in either a fill pass or an outline pass, chosen by parameters.fill. getInstance
 * builds the renderer and stores the polygons and hash. draw resolves the style values and applies
 * selection overrides. It then projects a screen-sized clip back into model space, cuts each
 * visible primitive to it in draw-index order (adding outer parts and subtracting holes), and
 * transforms the merged area to screen. The fill pass paints hatching or a layer paint inside that
 * area, while the outline pass strokes it, can highlight the active primitive, and draws points
 * and lines. drawSquare labels a polygon with its computed area.
 */
package com.galsavex.wc.graphicrender.objectrenderer;

import com.galsavex.wc.graphicmodel.AreaPrimitive;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicMath;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.AreaSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.linefill.LineFillManager;
import com.galsavex.wc.graphicrender.linefill.WCStroke;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import sun.java2d.SunGraphics2D;

/**
 * getInstance assigns polygons and hash directly on the constructed subclass instance, so draw
 * relies on those two assignments having been made.
 */
public class GPAreasRenderer extends GraphicFeatureRenderer {
	/**
	 * draw reads every style value from element 0. When there are several elements, it places each
	 * one by its getDrawIndex, so those indices must be distinct values in 0..length-1.
	 */
	protected GraphicPrimitive[] polygons;
	protected int hash;

	/**
	 * Static and public, so one map is shared by every renderer instance and by any caller.
	 */
	public static HashMap areasCache = new HashMap();
	
	/**
	 * The switch has only a default branch, so every type value yields a UniGPAreasRenderer. A
	 * one-element array goes to the single-polygon constructor and any other length, empty
	 * included, to the array constructor; with an empty array, draw returns at once.
	 */
	public static GPAreasRenderer getInstance(GPPolygon[] pol,int hash, int type) {
		GPAreasRenderer g = null;
		switch (type) {
		default:
			if (pol.length == 1) {
				g = new UniGPAreasRenderer(pol[0]);
			} else {
				g = new UniGPAreasRenderer(pol);
			}
			g.polygons = pol;
			g.hash = hash;
			return g;
		}
	}

	@Override
	public void draw(DrawParameters parameters) {
		// With no primitives there is nothing to draw, and polygons[0] below would not exist.
		if(polygons.length == 0) return;
		// Each value is read with the true flag from the first primitive's settings, and that
		// applies to the whole group. lineSize1 and lineSize2 come through a LineSettings cast, so
		// the same settings object must be castable to both AreaSettings and LineSettings.
		int fillStyle = ((AreaSettings)polygons[0].getSettings(true)).getFillType(true);
		int lineStyle = ((AreaSettings)polygons[0].getSettings(true)).getLineType(true);
		int fillColor1 = ((AreaSettings)polygons[0].getSettings(true)).getFillColor1(true);
		int fillColor2 = ((AreaSettings)polygons[0].getSettings(true)).getFillColor2(true);
		int lineDraw = ((AreaSettings)polygons[0].getSettings(true)).getLineDrawType(true);
		float lineSize = ((AreaSettings)polygons[0].getSettings(true)).getLineSize(true);
		float lineSize1 = ((LineSettings)polygons[0].getSettings(true)).getLineSize1(true);
		float lineSize2 = ((LineSettings)polygons[0].getSettings(true)).getLineSize2(true);
		int lineColor = ((AreaSettings)polygons[0].getSettings(true)).getLineColor(true);
		double minPointDist = ((AreaSettings)polygons[0].getSettings(true)).getMinPointDist(true);
		// Only an alpha in 0..1 is applied as a composite in the fill pass; any other value leaves
		// the current composite in place.
		float alpha = ((AreaSettings)polygons[0].getSettings(true)).getAlpha(true).floatValue();
		
		// Selection settings are read with the false flag, so an unset value comes back null. Each
		// non-null value overrides the group's own, which lets selection change only the
		// properties it defines.
		if (polygons[0].isSelected(false)) {
			Integer lc = ((AreaSettings)PaintSettings.getSelectionSettings()).getLineColor(false);
			if (lc != null)
				lineColor = lc.intValue();
			Integer lt = ((AreaSettings)PaintSettings.getSelectionSettings()).getLineType(false);
			if (lt != null)
				lineStyle = lt.intValue();
			Float ls = ((AreaSettings)PaintSettings.getSelectionSettings()).getLineSize(false);
			if (ls != null)
				lineSize = ls.floatValue();
			
			Integer fillType = ((AreaSettings)PaintSettings.getSelectionSettings()).getFillType(false);
			if (fillType != null)
				fillStyle = fillType.intValue();
			Integer fillColor = ((AreaSettings)PaintSettings.getSelectionSettings()).getFillColor1(false);
			if (fillColor != null)
				fillColor1 = fillColor.intValue();
			fillColor = ((AreaSettings)PaintSettings.getSelectionSettings()).getFillColor2(false);
			if (fillColor != null)
				fillColor2 = fillColor.intValue();
		}
		
		// The colour is set before the branches because the empty-line path below draws points and
		// lines with it.
		parameters.g.setColor(new Color(lineColor));
		
		// Fill style 1 paints nothing in the fill pass, so no geometry is built for it.
		if (parameters.fill && fillStyle == 1) {
			return;
		} else if (!parameters.fill && lineStyle == LineFillManager.EMPTY_LINE) {
			for (int i = polygons.length - 1; i > -1; --i) {
				if (polygons[i].isSelected(false)) {
					Integer lc = ((AreaSettings)PaintSettings.getSelectionSettings()).getLineColor(false);
					if (lc != null)
						parameters.g.setColor(new Color(lc.intValue()));
				}
				if (polygons[i].isActive(false)) {
					Integer lc = ((AreaSettings)PaintSettings.getActiveSettings()).getLineColor(false);
					if (lc != null)
						parameters.g.setColor(new Color(lc.intValue()));
				}
				drawPointsAndLines(parameters, polygons[i]);
			}
			return;
		}

		// transform maps model coordinates to screen pixels for the crs, size, scale and centre;
		// its inverse carries the screen clip back into model space.
		AffineTransform transform = ProjectionTransform.getProjetionTransform(
				parameters.crs, parameters.width, parameters.height,
				parameters.scale, parameters.center);
        // The clip runs from (-2,-3) to (width+3, height+2), a few pixels beyond each edge of the
        // view.
        Rectangle clip = new Rectangle(-2, -3, parameters.width + 5, parameters.height + 5);

		Area viewRect = new Area(clip);
		Area viewArea = new Area();
		GraphicPrimitive[] primitives = new GraphicPrimitive[polygons.length];

		AffineTransform invers = null;
		try {
			invers = transform.createInverse();
		} catch (NoninvertibleTransformException nite) {
			nite.printStackTrace();
		}
		// viewInv is the clip in model coordinates; primitives are tested and cut against it
		// before projection, so only their visible parts are transformed.
		Area viewInv = new Area(clip);
		viewInv.transform(invers);

		
		//Отсортировать полигоны до нарезки их на экран
		GraphicPrimitive[] tempPolygons = new GraphicPrimitive[polygons.length];
		// A single primitive is put at slot 0 whatever its draw index. With several, each goes to
		// its draw index, so an index outside 0..length-1 throws ArrayIndexOutOfBoundsException,
		// and a gap leaves a null slot that the loop below dereferences.
		if (polygons.length == 1) {
			tempPolygons[0] = polygons[0];
		} else {
			for (int i = 0; i < polygons.length; i++) {
				tempPolygons[((AreaPrimitive)polygons[i]).getDrawIndex()] = polygons[i];
			}
		}
		
		//сортировка на область на экране и порядок отрисовки

		for (int i = 0; i < tempPolygons.length; i++) {
			if (!tempPolygons[i].isVisible())
				continue;
			// The bounding-rectangle test rejects cheaply before any Area geometry is built.
			if (viewInv.intersects(tempPolygons[i].getBound().getRect())) {
                double approx;
                // The tolerance is minPointDist for SunGraphics2D and the fixed 0.24 otherwise,
                // each divided by scale; at scale 2 the fixed case gives 0.12.
                if(parameters.g instanceof SunGraphics2D) {
                    approx = minPointDist / parameters.scale;
                } else {
                    approx = 0.24 / parameters.scale;
                }
				Object o = null;
                Shape shape = null;
				switch (lineDraw) {
				case LineSettings.IN_DRAW_TYPE:
                    // IN_DRAW_TYPE uses a negative buffer of the line size and OUT_DRAW_TYPE a
                    // positive one. Any other value takes the shape unbuffered.
                    shape = tempPolygons[i].getBufferJavaPrimitive(approx, -lineSize / parameters.scale);
					break;
				case LineSettings.OUT_DRAW_TYPE:
                    shape = tempPolygons[i].getBufferJavaPrimitive(approx, lineSize / parameters.scale);
					break;
				default:
					shape = tempPolygons[i].getJavaPrimitive(approx);
					break;
				}

                // The bounds may meet the clip while the shape itself does not; the Area
                // intersection catches that case as an empty result.
                Area intersectTerritory = new Area(shape);
				intersectTerritory.intersect(viewInv);

				if (!intersectTerritory.isEmpty()) {
					// A single primitive replaces viewArea outright. With several, holes are
					// subtracted and the rest added in draw order, so a hole removes only what
					// earlier primitives added.
					if (polygons.length == 1) {
						viewArea = intersectTerritory;
					} else {
						if (((AreaPrimitive)tempPolygons[i]).isHole())
							viewArea.subtract(intersectTerritory);
						else
							viewArea.add(intersectTerritory);
					}
				}
			}
		}
		
		// viewArea is turned into screen coordinates in place, and both passes below draw it.
		viewArea.transform(transform);

		if (parameters.fill) {
			if (fillStyle == LineFillManager.SERVITUDE_FILL) {	//диагональная штриховка
				// Lines run from (x+p, y) to (x, y+p), so each one lies on x+y = constant. Running
				// p to twice the larger side of the bounds reaches past the far corner, which
				// needs p = width+height. For 100 by 40 bounds, max is 200 and lines are drawn at
				// p = 0, 16.04, up to about 192.5: thirteen lines.
				Rectangle bound = viewArea.getBounds();		//строим прямоугольник, описанный вокруг нашего объекта
				// The clip and stroke are saved so they can be put back after hatching; otherwise
				// later drawing would stay confined to this area.
				Shape prevClip = parameters.g.getClip();
				parameters.g.setClip(viewArea); 			//задаем границы рисования - созданный объект
				parameters.g.setColor(new Color(fillColor1));
				Stroke prevStroke = parameters.g.getStroke();	//необходимо для последующего восстановления 
				parameters.g.setStroke(LineFillManager.getLayerStroke(LineFillManager.SOLID_LINE,0.8503937F));
				double max = Math.max(bound.getWidth(), bound.getHeight());
				max *= 2;
				double p = 0;
				double step = 16.04409448818898;
				while(p < max){
					Line2D line = new Line2D.Double(bound.getX()+p,bound.getY(), bound.getX(), bound.getY() + p);
					parameters.g.draw(line);
					p += step;
				}
				//восстанавливаем "кисть" и "границы рисования"
				parameters.g.setClip(prevClip);
				parameters.g.setStroke(prevStroke);
			} else if (fillStyle == LineFillManager.SERVITUDE_POINT_FILL) {	//сетка штрихпунктиром
				Rectangle bound = viewArea.getBounds();
				Shape prevClip = parameters.g.getClip();
				parameters.g.setClip(viewArea);
				parameters.g.setColor(new Color(fillColor1));
				Stroke prevStroke = parameters.g.getStroke();
				WCStroke fillStroke = LineFillManager.getLayerStroke(LineFillManager.SOLID_LINE,0.8503937F);
				WCStroke lineStroke = LineFillManager.getLayerStroke(LineFillManager.DASH_DOT_LINE,0.8503937F);
				double max = Math.max(bound.getWidth(), bound.getHeight());
				max *= 2;
				double p = 0;
				// 6 divided by sin 45° is about 8.485; multiplied by the constant, it gives a step
				// of about 24.05.
				double step = 6/Math.sin(Math.toRadians(45)) * 2.834645669291339;
				// Successive lines alternate between SOLID_LINE and DASH_DOT_LINE strokes.
				boolean fill = true;
				while(p < max){
					if(fill)
						parameters.g.setStroke(fillStroke);
					else
						parameters.g.setStroke(lineStroke);
					Line2D line = new Line2D.Double(bound.getX()+p,bound.getY(), bound.getX(), bound.getY() + p);
					parameters.g.draw(line);
					p += step;
					fill = (fill)? false : true;
				}
				parameters.g.setClip(prevClip);
				parameters.g.setStroke(prevStroke);				
			} else if (fillStyle == LineFillManager.SERVITUDE_GRID_FILL) {	//Х
				// Each step adds a second line from the bottom edge, (x+p, y+h) to (x, y+h-p),
				// which runs at a right angle to the first, so the two families form a crossed
				// grid.
				Rectangle bound = viewArea.getBounds();
				Shape prevClip = parameters.g.getClip();
				parameters.g.setClip(viewArea);
				parameters.g.setColor(new Color(fillColor1));
				Stroke prevStroke = parameters.g.getStroke();
				parameters.g.setStroke(LineFillManager.getLayerStroke(LineFillManager.SOLID_LINE,0.8503937F));
				double max = Math.max(bound.getWidth(), bound.getHeight());
				max *= 2;
				double p = 0;
				double step = 16.04409448818898;
				while(p < max){
					Line2D line = new Line2D.Double(bound.getX()+p,bound.getY(), bound.getX(), bound.getY() + p);
					parameters.g.draw(line);
					line = new Line2D.Double(bound.getX()+p,bound.getY()+bound.getHeight(), bound.getX(), bound.getY() + bound.getHeight() - p);
					parameters.g.draw(line);
					p += step;
				}				
				parameters.g.setClip(prevClip);
				parameters.g.setStroke(prevStroke);
			} else if (fillStyle != 1) {
				// Remaining styles are painted with a layer paint built from fillStyle and both
				// fill colours.
				parameters.g.setPaint(LineFillManager.getLayerPaint(fillStyle,0,0,100,100,fillColor1,fillColor2));
				// The composite is saved and restored so the alpha applies only to this fill.
				Composite c = parameters.g.getComposite();
				if (alpha >= 0 && alpha <= 1)
					parameters.g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha));
				parameters.g.fill(viewArea);
				parameters.g.setComposite(c);
			}
		} else {
			// Selection of the parent object changes only the outline colour, and only when the
			// selection settings define one; the parent must be a GraphicObject for the cast.
			if (polygons[0].getParent() != null && ((GraphicObject)polygons[0].getParent()).isSelected(false)) {
				Integer lc = ((AreaSettings)PaintSettings.getSelectionSettings()).getLineColor(false);
				if (lc != null)
					parameters.g.setColor(new Color(lc.intValue()));
			}						

			// DOUBLE_LINE is used only when lineSize exceeds lineSize1 + lineSize2 by more than 0.2.
			// A full-width stroke is drawn first, then a white stroke of the remaining width over
			// an offset outline. For example, sizes 3, 1 and 0.5 give an inner width of 1.5 and an
			// offset of 0.25/scale.
			if (lineStyle == LineFillManager.DOUBLE_LINE && lineSize > lineSize1 + lineSize2 + 0.2) {
                double offset = 0;
                double buff = 0;
                switch (lineDraw) {
                    case LineSettings.IN_DRAW_TYPE:
                        buff = -lineSize / parameters.scale;
                        break;
                    case LineSettings.OUT_DRAW_TYPE:
                        buff = lineSize / parameters.scale;
                        break;
                    default:
                        break;
                }
				// innerSize is the width left after removing both side widths; for sizes 3, 1 and
				// 0.5 it is 1.5.
				double innerSize = lineSize - (lineSize1 + lineSize2);
				// buff shifts the inner outline by half the difference of the side widths, on top
				// of the IN/OUT buffer. With OUT_DRAW_TYPE, sizes 3, 1 and 0.5, and scale 1, it
				// becomes 3 + 0.25 = 3.25.
				buff += (lineSize1 - lineSize2) / 2 / parameters.scale;
				
				Area a = new Area();
                
                
				// tempPolygons is filled again by draw index, this time for a single primitive
				// too, so that primitive's index must be 0.
				for (int i = 0; i < polygons.length; ++i) {
					tempPolygons[((AreaPrimitive)polygons[i]).getDrawIndex()] = polygons[i];
				}
				// Unlike the first pass, primitives are not tested against the clip here. The
				// whole buffered union is built in model space and cut to viewRect only after
				// projection.
				for (int i = 0; i < tempPolygons.length; i++) {
					if (!tempPolygons[i].isVisible())
						continue;
                    double approx;
                    if(parameters.g instanceof SunGraphics2D) {
                        approx = minPointDist / parameters.scale;
                    } else {
                        approx = 0.24 / parameters.scale;
                    }
                    Shape shape = tempPolygons[i].getBufferJavaPrimitive(approx, buff);
                    if (((AreaPrimitive)tempPolygons[i]).isHole())
                        a.subtract(new Area(shape));
                    else
                        a.add(new Area(shape));
				}					
				a.transform(transform);
				a.intersect(viewRect);
			
				// Stroke widths are the sizes multiplied by the constant 2.834645669291339. The
				// full-width coloured stroke must come first, because the narrower white stroke
				// drawn over it leaves coloured bands on either side.
				WCStroke l = LineFillManager.getLayerStroke(lineStyle,(float)(lineSize * 2.834645669291339));				
				parameters.g.setStroke(l);
				parameters.g.draw(viewArea);
				
				// The colour is saved before switching to white and restored afterwards, so later
				// drawing keeps the line colour.
				Color col = parameters.g.getColor();
				parameters.g.setColor(Color.white);				
		
				l = LineFillManager.getLayerStroke(lineStyle,(float)(innerSize * 2.834645669291339));				
				parameters.g.setStroke(l);
				
				parameters.g.draw(a);
				parameters.g.setColor(col);
			} else {
				WCStroke wl = LineFillManager.getLayerStroke(lineStyle,(float)(lineSize * 2.834645669291339));
				parameters.g.setStroke(wl);
				parameters.g.draw(viewArea);
			}

			// Outside SIMPLE_DRAW_STRATEGY, the first active primitive found from the end is
			// outlined again with active settings. The break stops the loop there, so at most one
			// primitive is highlighted.
			if(parameters.drawStrategy != GraphicFeatureRenderer.SIMPLE_DRAW_STRATEGY){
				for (int i = polygons.length - 1; i > -1; --i) {
					if (polygons[i].isActive(false)) {
                        double approx;
                        if(parameters.g instanceof SunGraphics2D) {
                            approx = minPointDist / parameters.scale;
                        } else {
                            approx = 0.5 / parameters.scale;
                        }
						Object o = null;
						Shape shape = null;
						double buff = 0;
						switch (lineDraw) {
						case LineSettings.IN_DRAW_TYPE:
                            shape = polygons[i].getBufferJavaPrimitive(approx, -lineSize / parameters.scale);
							buff = -lineSize / parameters.scale;
							break;
						case LineSettings.OUT_DRAW_TYPE:
                            shape = polygons[i].getBufferJavaPrimitive(approx, lineSize / parameters.scale);
							buff = lineSize / parameters.scale;
							break;
						default:
							shape = polygons[i].getJavaPrimitive(approx);
							buff = 0;
							break;
						}
			
						// This outline is built from the single primitive, projected, and clipped
						// to viewRect, and it is drawn over the group outline.
						Area intersectTerritory = new Area(shape);
						intersectTerritory.transform(transform);
						intersectTerritory.intersect(viewRect);

						Color col = parameters.g.getColor();

						// These overrides change the method's locals. The break below ends the
						// loop, so they affect only this highlight.
						Integer lc = ((AreaSettings)PaintSettings.getActiveSettings()).getLineColor(false);
						if (lc != null)
							lineColor = lc.intValue();
						Integer lt = ((AreaSettings)PaintSettings.getActiveSettings()).getLineType(false);
						if (lt != null)
							lineStyle = lt.intValue();
						Float ls = ((AreaSettings)PaintSettings.getActiveSettings()).getLineSize(false);
						if (ls != null)
							lineSize = ls.floatValue();
						
						parameters.g.setColor(new Color(lineColor));
						if (lineStyle == LineFillManager.DOUBLE_LINE && lineSize > lineSize1 + lineSize2 + 0.2) {
							WCStroke wl = LineFillManager.getLayerStroke(lineStyle,(float)(lineSize * 2.834645669291339));							
							parameters.g.setStroke(wl);
							parameters.g.draw(intersectTerritory);

							double innerSize = lineSize - (lineSize1 + lineSize2);
							// buff already holds the IN/OUT buffer set above; the half-difference
							// of the side widths is added to it, as in the group outline.
							buff += (lineSize1 - lineSize2) / 2 / parameters.scale;
							Shape shape2 = polygons[i].getBufferJavaPrimitive(approx, buff);
							
							Area a = new Area(shape2);					
							a.transform(transform);
							a.intersect(viewRect);
						
							Color col1 = parameters.g.getColor();
							parameters.g.setColor(Color.white);				
					
							wl = LineFillManager.getLayerStroke(lineStyle,(float)(innerSize * 2.834645669291339));				
							parameters.g.setStroke(wl);
							
							parameters.g.draw(a);
							parameters.g.setColor(col1);
						} else {
							WCStroke wl = LineFillManager.getLayerStroke(lineStyle,(float)(lineSize * 2.834645669291339));
							
							parameters.g.setStroke(wl);
							parameters.g.draw(intersectTerritory);
						}
						// The colour saved before the highlight is put back so the points and
						// lines below use it.
						parameters.g.setColor(col);
						break;
					}
				}

				// Points and lines are drawn last, from the last primitive to the first, so they
				// sit on top of every outline.
				for (int i = polygons.length - 1; i > -1; i--) {
					drawPointsAndLines(parameters, polygons[i]);
				}
			}else{
				// With SIMPLE_DRAW_STRATEGY, points and lines are drawn only when the coordinate type
				// is nonzero.
				if (((AreaSettings)polygons[0].getSettings(true)).getCoordType(true).intValue() != 0) {
					for (int i = polygons.length - 1; i > -1; i--) {
						drawPointsAndLines(parameters, polygons[i]);
					}
				}
			}
		}
	}
	
	/**
	 * The area is formatted with exactly getLenghtAccuracy fraction digits and drawn centred on
	 * the projected centre of the polygon's bounds. With accuracy 2 and an area of 1234.5, the
	 * text is S=1234.50 followed by the unit suffix.
	 */
	private void drawSquare(DrawParameters parameters, GPPolygon polygon) {
		Point point = ProjectionTransform.convertCoordToPoint(parameters.crs,
				polygon.getBound().getCenter(), parameters.width, parameters.height,
				parameters.center, parameters.scale);

		double area = GraphicMath.getStaticInstance().areaOfPathIterator(
				polygon.getJavaPrimitive(-1).getPathIterator(null));
		// The English locale gives '.' as the decimal separator, and grouping is turned off so
		// large areas print without thousands separators.
		NumberFormat df = NumberFormat.getInstance(Locale.ENGLISH);
        df.setGroupingUsed(false);

		int accuracy = ((AreaSettings)polygon.getSettings(true))
				.getLenghtAccuracy(true);
		df.setMinimumFractionDigits(accuracy);
		df.setMaximumFractionDigits(accuracy);
		String squareText = "S=" + df.format(area) + " кв.м.";

		Font textFont = null;
		Color textColor = null;
		// A GraphicObject parent supplies the text font and colour. Otherwise a plain 10-point
		// serif font is used and the current colour is kept.
		Settingsable p = polygon.getParent();
		if (p instanceof GraphicObject) {
			textFont = ((ObjectSettings) p.getSettings(true))
					.getTextSettings(true).getTextFont(true);
			textColor = new Color(((ObjectSettings) p.getSettings(true))
					.getTextSettings(true).getTextColor(true).intValue());
		} else {
			textFont = new Font("Serif", Font.PLAIN, 10);
		}

		Rectangle2D rect = textFont.getStringBounds(squareText, parameters.g
				.getFontRenderContext());
		
		
		
		// drawString places the baseline at y, so moving left by half the width and down by half
		// the height roughly centres the text. A 60 by 12 box at (200,100) is drawn from
		// (170,106).
		point.x = (int) Math.rint(point.x - rect.getWidth()/2);
		point.y = (int) Math.rint(point.y + rect.getHeight()/2);

		// The previous font and colour are restored after drawing, so the label does not change
		// later text or line drawing.
		Font prevFont = parameters.g.getFont();
		Color prevColor = parameters.g.getColor();

		parameters.g.setFont(textFont);
		if (textColor != null)
			parameters.g.setColor(textColor);
		parameters.g.drawString(squareText, point.x, point.y);

		parameters.g.setColor(prevColor);
		parameters.g.setFont(prevFont);
	}

}
