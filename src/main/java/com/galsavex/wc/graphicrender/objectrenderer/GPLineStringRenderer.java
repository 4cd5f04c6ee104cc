/*
 * Renders a polyline feature onto the graphics context in DrawParameters, and clips screen paths
 * to the visible area. getInstance picks SimpleGPLineStringRenderer for draw type 0 and this class
 * otherwise, then binds the feature, which draw needs. draw takes the line style from the
 * feature's settings and lets selection and then active-state settings override it. It then builds
 * the path in model units, offset when the draw type asks for it, projects it to the screen, clips
 * it with intersect and strokes it. It also feeds caption points to scripted parents, draws the
 * inner white band of double lines, special symbols and point/line info, and at the end restores
 * the colour it found.
 */
package com.galsavex.wc.graphicrender.objectrenderer;

import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.GraphicMath;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.math.caption.Caption;
import com.galsavex.wc.graphicmodel.math.caption.CaptionFactory;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.linefill.LineFillManager;
import com.galsavex.wc.graphicrender.linefill.WCStroke;
import com.galsavex.wc.graphicrender.objectrenderer.simple.SimpleGPLineStringRenderer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

public class GPLineStringRenderer extends GraphicFeatureRenderer {
    /**
     * Ссылка на фигуру
     */
    protected GPLineString line;

    /**
     * Фабрика рендереров фигур
     *
     * @param gpl Фигура, для которой создаем
     * @param drawType Тип отрисовки
     *
     * @return Рендерер фигур
     */
    public static GPLineStringRenderer getInstance(GPLineString gpl, int drawType) {
        GPLineStringRenderer gpls = null;

        // Any draw type other than 0, negative values included, gets this class.
        switch (drawType) {
            case 0:
                gpls = new SimpleGPLineStringRenderer();
                break;
            default:
                gpls = new GPLineStringRenderer();
                break;
        }
        gpls.line = gpl;

        return gpls;
    }

    /**
     * Метод для отрисовки фигуры на объекте DrawParameters.g
     *
     * @param param параметры отрисовки
     */
    public void draw( DrawParameters param ) {
    	
    	// Nothing is drawn during a fill pass or for a hidden feature.
    	if (line.isVisible() && !param.fill) {
	    	// Each value is read through getSettings(true) and cast, so the feature's settings
	    	// must be LineSettings or the draw ends with a ClassCastException.
	    	int lineColor = ((LineSettings)line.getSettings(true)).getLineColor(true);
	    	int lineType = ((LineSettings)line.getSettings(true)).getLineType(true);
	    	int lDrawType = ((LineSettings)line.getSettings(true)).getLineDrawType(true);
	        float size = ((LineSettings)line.getSettings(true)).getLineSize(true);
	        float size1 = ((LineSettings)line.getSettings(true)).getLineSize1(true);
	        float size2 = ((LineSettings)line.getSettings(true)).getLineSize2(true);
	        double minPointDist = ((LineSettings)line.getSettings(true)).getMinPointDist(true);
	
	        // Selection overrides apply first and active overrides second, so a feature that is
	        // both selected and active gets the active colour, type and size wherever both define
	        // one; a null override keeps the earlier value, and size1, size2 and the draw type are
	        // never overridden.
	        if (line.isSelected(false)) {
		        Integer ilc = PaintSettings.getSelectionSettings().getLineColor(false);
		        if (ilc != null) lineColor = ilc;
		        Integer ilt = PaintSettings.getSelectionSettings().getLineType(false);
		        if (ilt != null) lineType = ilt;
		        Float iLineSize = PaintSettings.getSelectionSettings().getLineSize(false);
		        if (iLineSize != null) size = iLineSize;
	        }
	        if (line.isActive(false) ) {
		        Integer ilc = PaintSettings.getActiveSettings().getLineColor(false);
		        if (ilc != null) lineColor = ilc;
		        Integer ilt = PaintSettings.getActiveSettings().getLineType(false);
		        if (ilt != null) lineType = ilt;
		        Float iLineSize = PaintSettings.getActiveSettings().getLineSize(false);
		        if (iLineSize != null) size = iLineSize;
	        }
	
	        // The stroke width is the resolved size times a fixed factor; the white inner band
	        // below is scaled by the same factor.
	        WCStroke stroke = LineFillManager.getLayerStroke(lineType, (float) (2.834645669291339 * size));
	
	        param.g.setStroke(stroke);
	        Color oldColor = param.g.getColor();
	        // Определяем расстояние между точками, при котором точку отрезка можно не выводить
	        double dr = 0;
	        // dr is the simplification tolerance given to the path builders: the setting divided
	        // by the scale, so minPointDist 2 at scale 0.5 gives dr 4.
	        if (!param.print) {
	            dr = (minPointDist / param.scale);
	        } else {
	            // Печатаем с точностью 0.5 мм
	            dr = (0.5 / param.scale);
	        }
	
	        // Трансформ для привязки к экрану
	        AffineTransform transform = ProjectionTransform.getProjetionTransform(param.crs, param.width, param.height, param.scale, param.center);
	
	
	        // The clip area is the viewport grown by 5 pixels on each side, so an 800x600 view
	        // clips to x from -5 to 805 and y from -5 to 605.
	        Rectangle rect = new Rectangle(-5, -5, param.width + 10, param.height + 10);
	        Shape jp;
	        // new Color(int) reads the setting as packed RGB and ignores any alpha bits.
	        param.g.setColor(new Color(lineColor));

            //Вычисляем смещение для правильной координаты отрезка (с учетом направления смещения - вправо или влево)
            double dx = 0;
            // IN_DRAW_TYPE and OUT_DRAW_TYPE shift the line to opposite sides by the line size. dx keeps the
            // matching shift, which the double-line inner band reuses.
            switch (lDrawType) {
                case LineSettings.IN_DRAW_TYPE:
                    jp = line.getBufferJavaPrimitive(dr, - size / param.scale);
                    dx = -size / param.scale;
                    break;
                case LineSettings.OUT_DRAW_TYPE:
                    jp = line.getBufferJavaPrimitive(dr, size / param.scale); //Смещаем на толщину линии
                    dx = size / param.scale;
                    break;
                default: jp = line.getJavaPrimitive(dr);
            }
	        ((GeneralPathDouble)jp).transform(transform);
	        // The clipped path out feeds both the caption and the main stroke.
	        Shape out = GPLineStringRenderer.intersect(jp, rect);
            boolean isDynamic = false;
            // A caption is computed only when the parent is a GraphicObject whose script exists
            // and reports isDinamic().
            if (line.getParent() != null) {
                if (line.getParent() instanceof GraphicObject)
                    if (((GraphicObject)line.getParent()).getScript() != null)
                        isDynamic = ((GraphicObject)line.getParent()).getScript().isDinamic();
            }
            // A null param.settings counts as showing text.
            if (isDynamic &&(param.settings == null || param.settings.getShowText(true))) {
                // Вычисляем координаты центра отрезка и его контуры для далее отрисовки
                Caption caption = CaptionFactory.getGraphicObject();
                try {
                    // The caption is built from the clipped screen path, and its points and lines
                    // are appended to the parent's script coordinates on each draw that gets here;
                    // a MathException is printed and drawing goes on.
                    GraphicObject graphicObject = GraphicMath.getStaticInstance().getGraphicObjectFromShape(out);
                    if (graphicObject != null) {
                        caption.setGO(graphicObject);
                        caption.execute();
                        ((GraphicObject)line.getParent()).getScriptCoords().addAll(caption.getPointsInfo());
                        ((GraphicObject)line.getParent()).getScriptCoords().addAll(caption.getLinesInfo());
                    }
                } catch (MathException e) {
                    e.printStackTrace();
                }
            }        	
	        // EMPTY_LINE skips the main stroke. Symbols and point/line info are still drawn.
	        if (lineType != LineFillManager.EMPTY_LINE) {
		        param.g.draw(out);
	        }
	        // Если тип отрисовки двойная линия - отрисовываем, когда реально двойная можем нарисовать. т.е. где толсщина контура >= толщинам двух линий + расстояние между ними
	        if (lineType == LineFillManager.DOUBLE_LINE && (size > (size1 + size2 + 0.2)) ) {
	        	double ls = size - (size1 + size2);
	        	double off2 = dx + ( (size1- size2) / 2f ) / param.scale;
		    	Shape jp2;
		        // Добавляем тип отрисовки линии
		    	jp2 = line.getBufferJavaPrimitive(dr, off2 );
		        ((GeneralPathDouble)jp2).transform(transform);
		        GPLineStringRenderer.intersect(jp2,rect);
		        
		        /*
		         * Рисуем двойную линию как одну, а затем ее частью белую.
		         */
		        //Старый цвет
		        Color col = param.g.getColor();
		        //Ппределяем цвет отрисовки
		        param.g.setColor(java.awt.Color.white);
	
		        //Определяем стиль линии
		        WCStroke strokeW = LineFillManager.getLayerStroke(lineType, (float) (2.834645669291339 * ls));
		        //Отрисовываем серединную контурную, меняя цвет
		        param.g.setStroke(strokeW);           
		        // The band is stroked in white over the main line with the same line type; the
		        // stroke is not reset afterwards, so the rest of this call keeps strokeW.
		        param.g.draw(jp2);  
		        //Устанавливаем прежний цвет
		        param.g.setColor(col);  
	        }	       
	        // Special symbols are drawn for every visible line outside fill passes, whatever its
	        // line type.
	        SpecSymbolRenderer.getInstance(line).draw(param);
	
	        //Общая часть!
	        if (param.drawStrategy == GraphicFeatureRenderer.SIMPLE_DRAW_STRATEGY) {
	        	// With SIMPLE_DRAW_STRATEGY, points and lines are drawn only for a non-zero coordinate
	        	// type. Any other strategy always draws them.
	        	if (((LineSettings)line.getSettings(true)).getCoordType(true).intValue() != 0) {
	        		drawPointsAndLines(param, line);
	        	}
	        } else {
	        	drawPointsAndLines(param, line);
	        }
	        // Восстанавливаем прежний цвет
	        param.g.setColor(oldColor);
    	}        
    }

    /**
     * Clips a polyline to r and returns a new path holding only the parts inside, or the shape
     * itself when r already contains its bounds. Segments are read in pairs: each pass takes a
     * start point c, advances, then reads the end point c2 without advancing, so each vertex ends
     * one pair and starts the next. Only a segment's first coordinate pair is used, so a curve
     * counts as a straight line to its first control point. An exception is printed and the
     * unclipped shape is returned.
     */
    public static Shape intersect(Shape shape, Rectangle r) {
        try {
            double x1 = r.getMinX();
            double y1 = r.getMinY();
            double x2 = r.getMaxX();
            double y2 = r.getMaxY();

            GeneralPathDouble gp = new GeneralPathDouble();

            // Nothing is copied when the integer bounds of the shape lie wholly inside r.
            if (r.contains(shape.getBounds()))
                return shape;
            PathIterator pi = shape.getPathIterator(null);

            // state stays true until the first output point, so the opening moveTo happens only
            // for a start vertex inside r.
            boolean state = true;
            int stage = 0;
            
            while (!pi.isDone()) {
                // Coordinates are read as float, so clipping works at float precision even for
                // double paths.
                float[] c = new float[6];
                int type = pi.currentSegment(c);
                pi.next();
                boolean cont1 = r.contains((double) c[0], (double) c[1]);

                // Первая точка линии внутри области
                if (state && cont1) {
                    gp.moveTo(c[0], c[1]);
                    state = false;
                }

                // Once the last vertex has been consumed there is no end point left, so the path
                // built so far is returned.
                if (pi.isDone())
                    return gp;

                float[] c2 = new float[6];
                type = pi.currentSegment(c2);
                boolean cont2 = r.contains((double) c2[0], (double) c2[1]);

                // Type 0 is PathIterator.SEG_MOVETO: c2 opens a new subpath, so nothing joins c to
                // it, and it is emitted as a moveTo only when inside r.
                if (type == 0) {
                    if (cont2) {
                        gp.moveTo(c2[0], c2[1]);
                        state = false;
                    }

                    continue;
                }

                boolean add = false;
                boolean addEnd = false;

                // Each edge test checks whether the segment strictly crosses one edge line,
                // interpolates the crossing and accepts it only strictly inside that edge's span;
                // edges are tested top, bottom, left, right.
                if ((c[1] < y1 && c2[1] > y1) || (c[1] > y1 && c2[1] < y1)) {
                    double xx = c[0] + ((y1 - c[1]) * (c2[0] - c[0]) / (c2[1] - c[1]));

                    if ((xx > x1) && (xx < x2)) {
                        // Starting outside makes the crossing an entry, which opens a subpath;
                        // starting inside makes it an exit, drawn as a lineTo to the edge point.
                        if (!cont1) {
                            gp.moveTo((float)xx, (float)y1);
                            if (cont2) {
                                gp.lineTo(c2[0], c2[1]);
                            } else {
                                // addEnd marks a segment that enters and must leave again, so its
                                // next edge hit is joined with lineTo instead of opening a new
                                // subpath.
                                addEnd = true;
                            }
                            state = false;
                        } else 
                        	gp.lineTo((float)xx, (float)y1);
                       
                        add = true;
                    }
                }

                if ((c[1] < y2 && c2[1] > y2) || (c[1] > y2 && c2[1] < y2)) {
                    double xx = c[0] + ((y2 - c[1]) * (c2[0] - c[0]) / (c2[1] - c[1]));

                    if ((xx > x1) && (xx < x2)) {
                        if (!cont1) {
                            if (!addEnd) {
                                gp.moveTo((float)xx, (float)y2);
                                if (cont2) {
                                    gp.lineTo(c2[0], c2[1]);
                                } else {
                                    addEnd = true;
                                }
                            } else 
                            	gp.lineTo((float)xx, (float)y2);
                            
                            state = false;
                        } else 
                        	gp.lineTo((float)xx, (float)y2);
                       
                        add = true;
                    }
                }

                // With r from (-5,-5) to (805,605), the segment (-50,100) to (900,100) hits the
                // left edge at yy 100, giving moveTo(-5,100) with addEnd set; the right-edge test
                // then adds lineTo(805,100).
                if (((c[0] < x1) && (c2[0] > x1)) || ((c[0] > x1) && (c2[0] < x1))) {
                    double yy = c[1] + ((x1 - c[0]) * (c2[1] - c[1]) / (c2[0] - c[0]));

                    if ((yy > y1) && (yy < y2)) {
                        if (!cont1) {
                            if (!addEnd) {
                                gp.moveTo((float)x1, (float)yy);
                                if (cont2) {
                                    gp.lineTo(c2[0], c2[1]);
                                } else {
                                    addEnd = true;
                                }
                            } else 
                            	gp.lineTo((float)x1, (float)yy);
                            
                            state = false;
                        } else 
                        	gp.lineTo((float)x1, (float)yy);
                        
                        add = true;
                    }
                }

                if ((c[0] < x2 && c2[0] > x2) || (c[0] > x2 && c2[0] < x2)) {
                    double yy = c[1] + ((x2 - c[0]) * (c2[1] - c[1]) / (c2[0] - c[0]));

                    if ((yy > y1) && (yy < y2)) {
                        if (!cont1) {
                            if (!addEnd) {
                                gp.moveTo((float)x2, (float)yy);
                                // The right edge is tested last, so an entry found here with c2
                                // outside has no later hit to join and sets no addEnd.
                                if (cont2)
                                    gp.lineTo(c2[0], c2[1]);
                            } else 
                            	gp.lineTo((float)x2, (float)yy);
                            
                            state = false;
                        } else 
                        	gp.lineTo((float)x2, (float)yy);
                        
                        add = true;
                    }
                }

                // A segment with any edge hit is fully handled above; otherwise it is kept only
                // when both ends are inside, and one with both ends outside is dropped.
                if (add)
                    continue;
                
                if (cont1 && cont2) 
                	gp.lineTo(c2[0], c2[1]);
            }
            return gp;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Ошибка при отсечении линий экранной областью! Обратитесь к разработчикам!");
            
            // The caller then gets the unclipped shape, so drawing still goes ahead.
            return shape;
        }        
    }
}
