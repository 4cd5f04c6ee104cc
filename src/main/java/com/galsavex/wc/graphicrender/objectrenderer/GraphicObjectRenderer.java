/*
 * Draws one graphic object onto the Graphics2D held in DrawParameters, either as a symbol at its
 * centre or contour by contour, with selection and then active settings overriding the object's
 * own colours, fill type and symbol settings. getInstance picks the renderer class and sets the
 * object that draw, drawAsSymbol and drawText all read. In the contour path, non-polygon contours
 * are drawn first, then polygon fills, then polygon special symbols, and text last. The non-fill
 * pass replaces the object's script-anchor list, which drawAsSymbol then appends to. inversePaint
 * is a standalone helper that flips colours.
 */
package com.galsavex.wc.graphicrender.objectrenderer;

import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.math.caption.PointInfo;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SymbolContainer;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.simple.SimpleGraphicObjectRenderer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Renderer for graphic object rendering
 */
public class GraphicObjectRenderer extends GraphicFeatureRenderer
{
    /**
     * Set only by getInstance; draw and its helpers dereference it without a null check.
     */
    protected GraphicObject object;
    
    /**
     * Codes matched against the settings' symbol type in drawAsSymbol; any other value falls to
     * the default branch, which draws the same outlined square as RECT_SYMBOL.
     */
    public static final int EMPTY_SYMBOL = 0;
    public static final int RECT_SYMBOL = 1;
    public static final int FILL_RECT_SYMBOL = 2;
    public static final int CIRCLE_SYMBOL = 3;
    public static final int FILL_CIRCLE_SYMBOL = 4;
    public static final int ADVANCED_SYMBOL = 5;
    
    /**
     * Create renderer for graphic object
     * @param object graphic object
     * @param renderType render type
     * @return renderer
     */
    public static GraphicObjectRenderer getInstance(GraphicObject object, int renderType)
    {
        GraphicObjectRenderer renderer;
        
        // Render type 0 selects the simple subclass; every other value, negative ones included,
        // gets this class.
        switch (renderType)
        {
            case 0:
                renderer = new SimpleGraphicObjectRenderer();
                break;
            default:
                renderer = new GraphicObjectRenderer();
        }
        
        renderer.object = object;
        return renderer;
    }
    
    @Override
    public void draw(DrawParameters param) 
    {
        // Nothing is drawn for a hidden object or one with zero contours.
        if (!object.isVisible() || object.numContours() < 1) return;
        
        // Fill type code 1 is treated as solid; the line colour is a packed RGB int.
        boolean fillSolid = object.getSettings(true).getFillType(true) == 1;
        int lineColor = object.getSettings(true).getLineColor(true);
        
        //выделение
        if(object.isSelected(false))
        {
            // A null from the selection settings means the value is unset, so the object's own
            // value is kept; the active block runs second, so its non-null values win when an
            // object is both selected and active.
            Integer selFillType = PaintSettings.getSelectionSettings().getFillType(false);
            if(selFillType != null) fillSolid = selFillType == 1;
            Integer selColor = PaintSettings.getSelectionSettings().getLineColor(false);
            if(selColor != null) lineColor = selColor;
        }
        
        //активность
        if (object.isActive(false))
        {
            Integer actFillType = PaintSettings.getActiveSettings().getFillType(false);
            if(actFillType != null) fillSolid = actFillType == 1;
            Integer actColor = PaintSettings.getActiveSettings().getLineColor(false);
            if(actColor != null) lineColor = actColor;
        }
        
        // A fill pass draws nothing for a solidly filled object. Because of this return, fillSolid
        // is always false further down in a fill pass.
        if (param.fill && fillSolid) return;
        // Only the non-fill pass starts a fresh list of script anchors, which drawAsSymbol appends
        // to.
        if (!param.fill) object.setScriptCoords(new ArrayList<PointInfo>());
        
        if (param.drawMode == DrawParameters.SYMBOL_MODE)
        {            
            // Symbols are drawn only in the non-fill pass.
            if (!param.fill) drawAsSymbol(param);//отрисовка в виде символа
        }
        else
        {
            double distAngle = object.getSettings(true).getMinPointDist(true);
            // The minimum point distance is divided by scale, e.g. 2 at scale 0.5 gives 4. When
            // this differs exactly from the cached value, the object's render primitives are reset
            // and the new distance is cached.
            double dist = distAngle/param.scale;            
            
            if (dist != object.getCacheDist())
            {
                object.resetJavaPrimitive();//перестраиваем обобщённые примитивы на более подходящие для отрисовки
                object.setCacheDist(dist);
            }
            
            // Kept so the caller's colour can be restored after contours and text change it.
            Color oldColor = param.g.getColor();
            ArrayList<GraphicPrimitive> conturs = new ArrayList<GraphicPrimitive>();
            boolean preparedForAreas = false;
            
            //цвет кистей равен цвету контуров
            param.g.setColor(new Color(lineColor));
            
            //отрисовать все контуры, кроме полигонов
            for (int i = 0; i < object.numContours(); i++)
            {
                GraphicPrimitive contur = object.getContour(i);
                
                // Polygons are held back so that fills are drawn after every other contour.
                if (contur instanceof GPPolygon)
                {
                    conturs.add(contur);
                    
                    // Given the early return above, this holds whenever a fill pass meets a hole
                    // polygon.
                    if (((GPPolygon)contur).isHole() && param.fill && !fillSolid)
                        preparedForAreas = true;
                }
                else
                {
                    contur.getRenderer(1).draw(param);
                }
            }
            
            if (preparedForAreas)
            {
                // With a hole present, all polygons go to one areas renderer together, keyed by
                // the object's hash code.
                GPPolygon[] polygonsArr = conturs.toArray(new GPPolygon[conturs.size()]);
                GPAreasRenderer.getInstance(polygonsArr, object.hashCode(), 1).draw(param);
            }
            else
            {
                // Otherwise each polygon is drawn alone, reusing one single-slot array for each
                // call.
                GPPolygon[] polygonsArr = new GPPolygon[1];
                
                for (GraphicPrimitive polygon : conturs)
                {
                    polygonsArr[0] = (GPPolygon)polygon;
                    GPAreasRenderer.getInstance(polygonsArr, object.hashCode(), 1).draw(param);
                }
            }
            
            //спецсимволы полигонов отрисовываются отдельным циклом после заливки
            for (GraphicPrimitive polygon : conturs)
            {
                // Runs in both passes, after the fills have been drawn.
                SpecSymbolRenderer.getInstance(polygon).draw(param);
            }
            
            if (!param.fill) drawText(param);//отрисовка текста
            param.g.setColor(oldColor);
        }
    }
    
    /**
     * Отрисовать объект в виде символа
     */
    public void drawAsSymbol(DrawParameters param)
    {
        Color oldColor = param.g.getColor();
        
        //цвет символа
        int symColor = object.getSettings(true).getSymbolColor(true);
        param.g.setColor(new Color(symColor));
        
        //выделение
        if(object.isSelected(false))
        {
            Integer selColor = PaintSettings.getSelectionSettings().getLineColor(false);
            if(selColor != null) param.g.setColor(new Color(selColor));
        }
        
        //активность
        if (object.isActive(false))
        {
            Integer actColor = PaintSettings.getActiveSettings().getLineColor(false);
            if(actColor != null) param.g.setColor(new Color(actColor));
        }
        
        //координаты центра
        Coordinate center = object.getBoundWithoutTexts().getCenter();
        // The object's bounds without texts give a centre coordinate, which is projected to a
        // screen point using the view size, centre and scale.
        Point centerPnt = ProjectionTransform.convertCoordToPoint(param.crs, center, param.width, param.height, param.center, param.scale);
        double centerX = centerPnt.getX();
        double centerY = centerPnt.getY();
        
        //точка привязки динамической подписи
        if (object.getScript() != null && 
            object.getScript().isDinamic() && 
        (param.settings == null || param.settings.getShowText(true)))
        {
            // A NaN second value goes with the anchor. When reached from draw, the list was just
            // replaced with an empty one.
            object.getScriptCoords().add(new PointInfo(CoordinateFactory.newAdvancedCoordinate(centerX, centerY), Double.NaN));
        }
        
        //размер символа
        double symSize = object.getSettings(true).getSymbolSize(true);
        int symType = object.getSettings(true).getSymbolType(true);
        
        //выделение
        if(object.isSelected(false))
        {
            Double selSymSize = PaintSettings.getSelectionSettings().getSymbolSize(false);
            if(selSymSize != null) symSize = selSymSize;
            Integer selSymType = PaintSettings.getSelectionSettings().getSymbolType(false);
            if(selSymType != null) symType = selSymType;
        }
        
        //активность
        if (object.isActive(false))
        {
            Double actSymSize = PaintSettings.getActiveSettings().getSymbolSize(false);
            if(actSymSize != null) symSize = actSymSize;
            Integer actSymType = PaintSettings.getActiveSettings().getSymbolType(false);
            if(actSymType != null) symType = actSymType;
        }
        
        // Multiplies by 72/25.4, about 2.835, so a size of 5 becomes about 14.17 and the square or
        // circle spans centre ± 7.09.
        symSize = (72/25.4)*symSize;//перевод в пикселы
        
        switch (symType)
        {
            case EMPTY_SYMBOL:
                break;
            case RECT_SYMBOL:
                Rectangle2D.Double rect = new Rectangle2D.Double(centerX - symSize/2, centerY - symSize/2, symSize, symSize);
                param.g.draw(rect);
                break;
            case FILL_RECT_SYMBOL:
                rect = new Rectangle2D.Double(centerX - symSize/2, centerY - symSize/2, symSize, symSize);
                param.g.fill(rect);
                break;
            case CIRCLE_SYMBOL:
                Ellipse2D.Double ellipse = new Ellipse2D.Double(centerX - symSize/2, centerY - symSize/2, symSize, symSize);
                param.g.draw(ellipse);
                break;
            case FILL_CIRCLE_SYMBOL:
                ellipse = new Ellipse2D.Double(centerX - symSize/2, centerY - symSize/2, symSize, symSize);
                param.g.fill(ellipse);
                break;
            case ADVANCED_SYMBOL:
                FontRenderContext frc = param.g.getFontRenderContext();

                SymbolContainer sc = object.getSettings(true).getAdvSymbol(true);

                // The glyph is scaled so that its visual width equals symSize, e.g. a 20-wide
                // glyph with symSize 10 is scaled by 0.5. It is drawn from the left edge of the
                // symbol box with its baseline at the bottom edge.
                int[] codes = {sc.getCode()};
                GlyphVector gv = sc.getFont().createGlyphVector(frc, codes);
                
                double imageSize = gv.getVisualBounds().getWidth();
                double mult = symSize/imageSize;
                gv.setGlyphTransform(0, AffineTransform.getScaleInstance(mult, mult));

                param.g.drawGlyphVector(gv, (float)(centerX - symSize/2), (float)(centerY + symSize/2));
                break;
            default:
                rect = new Rectangle2D.Double(centerX - symSize/2, centerY - symSize/2, symSize, symSize);
                param.g.draw(rect);
        }
        
        // Text is drawn after the symbol in this path, whatever the pass.
        drawText(param);
        param.g.setColor(oldColor);
    }
    
    /**
     * Отрисовка текста для графического объекта
     */
    private void drawText(DrawParameters param)
    {
        // All three flags come from the object's effective settings.
        boolean isShowText = object.getSettings(true).getShowText(true);
        boolean isShowScript = object.getSettings(true).getLinkScriptToObject(true);
        boolean isFixScript = object.getSettings(true).getFixObjectScript(true);

        if (isShowText)
        {
            boolean scriptExecuted = true;
            ObjectSettings settings = object.getSettings(true);

            // When layer settings carry a script value, that script draws first, and its boolean
            // result decides whether the object's own script primitives are drawn. The last
            // argument is true when the object has a GPPoints contour.
            if (settings instanceof LayerSettings && ((LayerSettings)settings).getScriptSettings(true).scriptValue != null)
            {
                scriptExecuted = ((LayerSettings)settings).getScriptSettings(true).scriptValue.drawScript(param.crs, object, param.g, param.width, param.height, param.center, param.scale, this.object.containsContour(GPPoints.class) != null);
            }

            if (object.getScript() != null && scriptExecuted)
            {
                for (GPText text : object.getScript().getPrimitives())
                {
                    // A reference text's first contour is shown or hidden by the link-script
                    // setting.
                    if (text instanceof GFReference && ((GFReference)text).getContoursList().size() > 0)
                    {
                        ((GFReference) text).getContoursList().get(0).setVisible(isShowScript);

                        // With fixing on, point 1 of that contour is set to a clone of the
                        // object's centre rather than the centre instance itself.
                        if (isFixScript)
                            ((GFReference) text).getContoursList().get(0).setPoint(1, this.object.getBoundWithoutTexts().getCenter().clone());
                    }
                    
                    // Each text primitive is drawn with render type 1, the same type used for
                    // contours.
                    text.getRenderer(1).draw(param);
                }
            }
        }
    }
    
    /**
     * Обратить цвет отрисовки (для выделения, активации)
     * @param p цвет
     * @return обращённый цвет
     */
    public static Paint inversePaint(Paint p)
    {
        // Black maps to gray instead of white.
        if (p instanceof Color)
        {
            if (p.equals(Color.black))
                return Color.gray;
            
            // XOR with 0xFFFFFF flips the RGB bits, e.g. red 0xFF0000 becomes cyan 0x00FFFF; new
            // Color(int) drops alpha, so the result is opaque.
            return new Color(((Color)p).getRGB()^0xFFFFFF);
        }
        else if (p instanceof GradientPaint)
        {
            GradientPaint gp = (GradientPaint)p;
            // Both end colours are flipped the same way, and both points are kept.
            return new GradientPaint(gp.getPoint1(), 
                                     new Color(gp.getColor1().getRGB()^0xFFFFFF), 
                                     gp.getPoint2(), 
                                     new Color(gp.getColor2().getRGB()^0xFFFFFF));
        }
        
        // Paint types other than Color and GradientPaint come back unchanged.
        return p;
    }
}
