package com.galsavex.wc.graphicrender.objectrenderer.simple;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.filter.GraphIdsFilter;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.linefill.LineFillManager;
import com.galsavex.wc.graphicrender.linefill.WCPaint;
import com.galsavex.wc.graphicrender.linefill.WCStroke;
import com.galsavex.wc.graphicrender.objectrenderer.GPTextRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;
import com.galsavex.wc.kernel.graphic.CacheGraphicSource;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class SimpleLayerRenderer {
	/**
	 * Отрисовка слоя
	 * @param objects Объекты слоя для отрисовки
	 * @param filter Фильтр отображаемых объектов слоя
	 * @param dp Параметры отрисовки
	 * @param source Источник графических данных
	 * @throws Exception
	 */
	public void draw(List<GraphicObject> objects, GraphIdsFilter filter, DrawParameters dp, CacheGraphicSource source) throws Exception {
		// Drawing mode starts at 0 for every layer. Objects only change it when symbol mode is
		// enabled, so a mode left by an earlier call never leaks into this one.
		dp.drawMode = DrawParameters.NORMAL_MODE;
		
		dp.g.setFont(dp.settings.getTextSettings(true).getTextFont(true));
				
		if (filter != null) {
			// A null filter draws every object. Otherwise only the filtered list is used by both
			// passes below.
			objects = filter.filter(objects);
		}
		Color c = new Color(dp.settings.getLineColor(true));
		WCStroke stroke = LineFillManager.getLayerStroke(dp.settings.getLineType(true),
										                 dp.settings.getLineSize(true));
	
		// Получаем стиль заполнения слоя //
		WCPaint fill = LineFillManager.getLayerPaint(dp.settings.getFillType(true),
                                                     0,0, 100, 100,
										             dp.settings.getFillColor1(true),
                                                     dp.settings.getFillColor2(true));
		
		// Формируем трансформацию из мировой системы координат для отрисовки //
		dp.transform = ProjectionTransform.getProjetionTransform(dp.crs, dp.width, dp.height, dp.scale, dp.center);
		
		// Рассчитываем границы видимой области //
		Rectangle2D.Double rect2 = new Rectangle2D.Double(-5, -5, dp.width+10, dp.height+10);
		// The visible area is padded by 5 pixels on each side. For an 800x600 panel it spans from
		// (-5,-5) with size 810x610.
		Area scrn  = new Area(rect2);
		dp.panelArea = scrn;
		
		// Рассчитываем границы видимой области системы координат //
		Area mapScrn  = new Area(ProjectionTransform.calculateScreenBound(dp.crs, dp.width + 10, dp.height + 10, dp.center, dp.scale).getRect());
		dp.mapPanelArea = mapScrn;
		
		
		// 1. Отрисовка заполнения // 
		if ((dp.settings.getDrawMethod(true) == LayerSettings.FILL_METHOD) || 
			(dp.settings.getDrawMethod(true) == LayerSettings.FULL_DF_METHOD)) {
			// FILL_METHOD or FULL_DF_METHOD runs this fill pass, and DRAW_METHOD or FULL_DF_METHOD
			// runs the contour pass. Fills of all objects finish before any contour, so contours
			// lie on top.
			for (int i = 0; i < objects.size(); i++) {
				GraphicObject obj = objects.get(i);
				if (obj.isVisible()) {
					if (dp.settings.getEnableSymbolMode(true)) {
						// The mode is recomputed per object because dp is shared by every renderer
						// call.
						dp.drawMode = testDrawMode(obj, dp);
					}
					dp.g.setPaint(fill);
					dp.fill = true;
					obj.getRenderer(dp.drawStrategy).draw(dp);
				}
			}
		}
		// 2. Отрисовка контуров //
		if ((dp.settings.getDrawMethod(true) == LayerSettings.DRAW_METHOD) || 
			(dp.settings.getDrawMethod(true) == LayerSettings.FULL_DF_METHOD)) {
			for (int j = 0; j < objects.size(); j++) {
				GraphicObject obj = objects.get(j);
				if (obj.isVisible()) {
					if (dp.settings.getEnableSymbolMode(true)) {
						dp.drawMode = testDrawMode(obj, dp);
	                }
					// Point labels are only created for FULL_DRAW_STRATEGY, and only when a cache source
					// is given to store them.
					if ((dp.drawStrategy == GraphicFeatureRenderer.FULL_DRAW_STRATEGY)&&(source != null)) {
						addPointsScriptContours(obj, dp, source);
					}
					dp.fill = false;
					dp.g.setColor(c);
					dp.g.setStroke(stroke);
					obj.getRenderer(dp.drawStrategy).draw(dp);
				}
			}
		}
	}
	
	/**
	 * Опрделяет режим отрисовки объекта в зависимости от размеров объекта и параметров отрисовки
	 */
	public int testDrawMode(GraphicFeature obj, DrawParameters dm) {
		// The argument must be a GraphicObject, or this cast throws.
		GraphicObject object = (GraphicObject)obj;
		// An object made of a single text contour is always drawn in NORMAL_MODE.
		if ((object.numContours() == 1)&&(object.getContour(0) instanceof GPText)) {
			return DrawParameters.NORMAL_MODE;
		}
		BoundRect bound = object.getBoundWithoutTexts();
		double max = Math.max(bound.getWidth(), bound.getHeight());
		int gen = object.getSettings(true).getGeneralizationLimit(true);
		boolean enabled = object.getSettings(true).getEnableSymbolMode(true);
		// SYMBOL_MODE needs both the object's own symbol flag and a size under the limit. For example,
		// a 2x5 bound at scale 3 gives 15, which is below a limit of 20.
		if ((max * dm.scale < gen)&&(enabled)) {
			return DrawParameters.SYMBOL_MODE;
		} else {
			return DrawParameters.NORMAL_MODE;
		}
	}
	
	public void addPointsScriptContours(GraphicObject obj, DrawParameters dp, CacheGraphicSource source) {
		// This runs at most once per object, because the created-texts flag set at the end makes
		// later calls skip it.
		if ((!obj.isCreateCoordsTexts())&&(obj.getSettings(true).getDrawNum(true))) {
			// Numbers run on across all contours of the object. Text contours are skipped and use
			// no number.
			int postfix = 1;
			GPText pScript;
			for (int i = 0; i < obj.numContours(); i++) {
				GraphicPrimitive cnt = obj.getContour(i);
				if (!(cnt instanceof GPText)) {
					for (int j = 0; j < cnt.numPoints(); j++) {
						pScript = cnt.getPoint(j).getPointScript();
						// A label that already has points is kept, and only its text and state are
						// refreshed.
						if ((pScript == null)||(pScript.numPoints() == 0)) {
		    			    pScript = new GPText();
		    			    // Добавляем первую точку текста, смещённую относительно точки контура
		    			    Coordinate p0 = cnt.getPoint(j).clone();
		    			    // The offset is divided by scale, so it is smaller in world units as
		    			    // scale grows. At scale 2 it is 5 and 2.
		    			    p0.move(10 / dp.scale, 4 / dp.scale);
		    			    p0.setVisible(false);
		    			    p0.setEditable(true);
		    			    pScript.addPoint(p0);
		    			    // Добавляем вторую точку (направление текста)
		    			    Coordinate p2 = CoordinateFactory.newAdvancedCoordinate(p0.getX(), p0.getY() + 2);
		    			    p2.setEditable(true);
		    			    p2.setVisible(false);
		    			    pScript.addPoint(p2);
		    			}
						pScript.setText(obj.getSettings(true).getPrefix(true)+postfix);
					    pScript.setEditable(true);
					    pScript.setParent(cnt);
					    if (dp != null) {
					    	((GPTextRenderer)pScript.getRenderer(1)).calculateBound(dp);
					    }
					    cnt.getPoint(j).setPointScript(pScript);
					    pScript.setSelected(obj.isSelected(false), true);
					    pScript.setActive(obj.isActive(false), true);
					    postfix++;
					}
				}
			}
		    // The bound is reset because the added labels change it.
		    obj.resetBound();
		    // Сохранение исправлений в кэш
		    boolean isEditable = obj.isEditable();
		    // A cache failure is only printed. The flags below are still set, so the labels are
		    // not rebuilt on the next draw.
		    try {
		    	source.putToCache(obj);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		    // The editable state read before caching is written back to the object and its
		    // children.
		    obj.setEditableWithChilds(isEditable);
		    obj.setCalculatedCoordsNum(true);
		    obj.setCreateCoordsTexts(true);
		}
	}

}
