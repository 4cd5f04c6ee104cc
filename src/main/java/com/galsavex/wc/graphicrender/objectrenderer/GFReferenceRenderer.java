/*
 * Draws a reference: a text label shifted away from its anchor point, an optional leader line, and
 * the reference's contours. draw skips invisible references and fill passes. It then resolves the
 * orientation and refreshes the stored border through calculateBound, and it stops if the editor's
 * intersection test fails. Next it moves the reference by an orientation-dependent screen offset,
 * lets the text renderer draw it with style-specific border and underline flags, moves it back and
 * keeps the shifted border. The leader line and the contours are built from that border and the
 * reference's line settings. The reference's position and text settings, and the Graphics2D
 * stroke, color and font, are changed temporarily and put back afterwards. calculateBound repeats
 * the offset logic to store the border without the painting Graphics2D, using a static one-pixel
 * image for font metrics.
 */
package com.galsavex.wc.graphicrender.objectrenderer;

import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ReferenceSettings;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Отрисовщик для <code>GFReference</code>
 * 
 */
public class GFReferenceRenderer extends GraphicFeatureRenderer { 
    /** Примитив для которого отрисовщик */
    private GFReference reference = null; 
    
    /**
     * Получить отрисовщик
     * @param reference Примитив для которого отрисовщик
     * @return Отрисовщик
     */
    public static GFReferenceRenderer getInstance(GFReference reference) {
        // Instances come from this factory, which sets the reference; draw and calculateBound both
        // dereference it, so a renderer without a reference cannot be used.
        GFReferenceRenderer result = new GFReferenceRenderer(); 
        result.reference = reference;
        
        return result;      
    }    
    
    /**
     * {@inheritDoc}
     */      
    public void draw(DrawParameters params) {
        // Invisible references draw nothing, and the fill pass is skipped too, so text, leader and
        // contours are all painted in the non-fill pass only.
        if (!reference.isVisible()) {
            return;
        }

        if (params.fill) {
            return;
        }        
        
        // Coordinate type and size come from the parent's settings, not the reference's, and serve
        // only the screen intersection test below.
        int coordType = ((CoordinateSettings)(reference.getParent().getSettings(true))).getCoordType(true);
        double coordSize = ((CoordinateSettings)(reference.getParent().getSettings(true))).getCoordSize(true);
        
        // Effective settings (argument true) are read here; refStyle later picks the border and
        // underline flags and whether a leader line is drawn, and refOrientation picks the offset
        // direction.
        Font refFont = ((ReferenceSettings)(reference.getSettings(true))).getTextFont(true);
        int textAlign = ((ReferenceSettings)(reference.getSettings(true))).getTextAligment(true);
        boolean drawBorder = ((ReferenceSettings)(reference.getSettings(true))).getDrawTextBorder(true);
        boolean drawUC = ((ReferenceSettings)(reference.getSettings(true))).getDrawUnderline(true);
        int refStyle = ((ReferenceSettings)(reference.getSettings(true))).getRefStyle(true);
        int refOrientation = ((ReferenceSettings)(reference.getSettings(true))).getRefOrientation(true);
        
        // Автоматическая ориентация: выбирается по первому контуру выноски
        if(refOrientation == ReferenceSettings.AUTO_ORIENTATION)
        {
            // The second point of the first contour is read, so that contour needs at least two
            // points. If the reference point lies below it in Y, LEFT_UP_ORIENTATION is used,
            // otherwise RIGHT_UP_ORIENTATION. With no contours, RIGHT_UP_ORIENTATION is used.
            if(reference.getContoursList().size() > 0)
            {
                Coordinate point1 = reference.getPoint(0);
                Coordinate point2 = reference.getContoursList().get(0).getPoint(1);
                // The comparison is strict, so equal Y values fall to RIGHT_UP_ORIENTATION.
                if(point1.getY() < point2.getY())
                    refOrientation = ReferenceSettings.LEFT_UP_ORIENTATION;
                else
                    refOrientation = ReferenceSettings.RIGHT_UP_ORIENTATION;                    
            }
            else
                refOrientation = ReferenceSettings.RIGHT_UP_ORIENTATION;
        }
        
        try {
            // calculateBound is run first so the reference's stored border sits at its offset
            // position before the visibility test; the cast assumes getRenderer(1) returns a
            // renderer of this class.
            GFReferenceRenderer renderer = (GFReferenceRenderer)reference.getRenderer(1);
            renderer.calculateBound(params);
            
            // If the test fails, draw returns before any Graphics2D state has been touched, so
            // nothing needs putting back.
            if (!(reference.getEditor().intersects(calculateScreenBound(params), params.scale, coordType, coordSize, false))) {
                return;
            }  
        } catch (GraphicException e) {
            // A GraphicException from the bound or intersection step is only printed; drawing then
            // goes on as if the reference were on screen.
            e.printStackTrace();
        }
        
        // Stroke, color and font are saved here and set back at the end of draw, so the shared
        // Graphics2D keeps the state it came in with.
        Stroke oldStroke = params.g.getStroke();
        Color oldColor = params.g.getColor();
        Font oldFont = params.g.getFont();
                
        // Order matters: black first, then the selection line color, then the active line color,
        // so a reference that is both selected and active takes the active color; a null setting
        // keeps the color already set.
        params.g.setColor(Color.black);
        params.g.setFont(((ReferenceSettings)(reference.getSettings(true))).getTextFont(true));
        if (reference.isSelected(false)) {
            Integer color = PaintSettings.getSelectionSettings().getLineColor(false);
            if (color != null) {
                params.g.setColor(new Color(color.intValue()));
            }
        }
        if (reference.isActive(false)) {
            Integer color = PaintSettings.getActiveSettings().getLineColor(false);
            if (color != null) {
                params.g.setColor(new Color(color.intValue()));
            }
        }
        params.g.setStroke(new BasicStroke(0.5f));
        
        List contours = reference.getContoursList();
        
        String text = reference.getText(); 
        // The first hasMoreTokens uses the default whitespace delimiters, and nextToken("\n") then
        // switches the tokenizer to newline only, so the text is split on newlines and empty lines
        // vanish: "ab\n\ncd" gives lines [ab, cd] and lineCount 2.
        StringTokenizer lineTokenizer = new StringTokenizer(text);
        List lines = new ArrayList();
        while (lineTokenizer.hasMoreTokens()) {
            lines.add(lineTokenizer.nextToken("\n"));
        } 
        
        int lineCount = lines.size();
        String testLine = "";
        // Keeps the longest line by character count, the first one on ties; its pixel width sizes
        // the LEFT_ offsets below.
        for(int i = 0; i < lines.size(); i++)
        {
            String oneLine = (String)lines.get(i);
            if(oneLine.length() > testLine.length())
                testLine = (String)lines.get(i);
        }
        
        if (testLine != null) 
        {
            // With no non-empty line nothing is painted at all: no text, no leader line and no
            // contours.
            if (testLine.equalsIgnoreCase("")) 
            {
                return;
            } else 
            {
                // The measuring font is the reference text font set above, so the width matches
                // refFont.
                Rectangle2D testStringBound = params.g.getFontMetrics(params.g.getFont()).getStringBounds(testLine, params.g);
                // The anchor point is taken before the offset move; the leader line starts from it
                // once the reference has been moved back.
                Coordinate firstCoord = reference.getPoint(0);
                
                double dx = 0;
                double dy = 0;
                // AUTO_ORIENTATION was resolved above; a value that matches no case leaves dx and
                // dy at 0, so the text is drawn on the anchor.
                switch(refOrientation) {
                    case ReferenceSettings.RIGHT_UP_ORIENTATION:
                        // getSize() is an int, so these are integer divisions. For size 12, dx =
                        // 12/10 = 1 and dy = 12/3 = 4. For LEFT_UP_ORIENTATION, dy = -(width + 4),
                        // and for RIGHT_DOWN_ORIENTATION, dx = -12.0.
                        dx = refFont.getSize()/10;
                        dy = refFont.getSize()/3;
                        break;
                    case ReferenceSettings.LEFT_UP_ORIENTATION:
                        dx = refFont.getSize()/10;
                        dy = -(testStringBound.getWidth() + refFont.getSize()/3);
                        break;  
                    case ReferenceSettings.RIGHT_DOWN_ORIENTATION:
                        dx = -refFont.getSize()*1.0;
                        dy = refFont.getSize()/3;
                        break;
                    case ReferenceSettings.LEFT_DOWN_ORIENTATION:
                        dx = -refFont.getSize()*1.0;
                        dy = -(testStringBound.getWidth() + refFont.getSize()/3);
                        break;                         
                }                
                
                /** Эти параметры далжны всегда передаваться отрнсовщику текстового 
                 *  элемента как значения по умолчанию
                 */
                Integer saveTextAlign = reference.getTextSettings().getTextAligment(false);
                // The boxed own values (argument false) are kept, so the restore after drawing
                // brings back exactly what the text settings held, not the effective values.
                Boolean saveDrawUC = reference.getTextSettings().getDrawUnderline(false) ;
                Boolean saveDrawBorder = reference.getTextSettings().getDrawTextBorder(false);
                
                boolean wantDrawLine = false;
                
                // Both border styles turn the text border on, and every listed style turns the
                // text's own underline off; wantDrawLine alone decides whether a leader line joins
                // the anchor to the text, and an unlisted style leaves the settings unchanged with
                // no line.
                switch(refStyle) {
                    case ReferenceSettings.BORDER_UNDERLINE_STYLE:
                        reference.getTextSettings().setDrawTextBorder(Boolean.TRUE);
                        reference.getTextSettings().setDrawUnderline(Boolean.FALSE);
                        wantDrawLine = true;
                        break;
                    case ReferenceSettings.BORDER_STYLE:
                        reference.getTextSettings().setDrawTextBorder(Boolean.TRUE);
                        reference.getTextSettings().setDrawUnderline(Boolean.FALSE);
                        wantDrawLine = false;
                        break;
                    case ReferenceSettings.UNDERLINE_STYLE:
                        reference.getTextSettings().setDrawTextBorder(Boolean.FALSE);
                        reference.getTextSettings().setDrawUnderline(Boolean.FALSE);
                        wantDrawLine = true;
                        break;
                    case ReferenceSettings.NONE_STYLE:
                        reference.getTextSettings().setDrawTextBorder(Boolean.FALSE);
                        reference.getTextSettings().setDrawUnderline(Boolean.FALSE);
                        wantDrawLine = false;
                        break;                        
                }
                
                // The offset is in screen pixels and is divided by scale to get model units: with
                // scale 2 and dy 4 the reference moves 2 units. The text is drawn at the shifted
                // place and its border captured before the reverse move, and setBorder then puts
                // that shifted border back, so the leader code below reads where the text really
                // went.
                reference.move(dx/params.scale, dy/params.scale);
                // As the cast in calculateBound shows, getRenderer(true) yields the text renderer,
                // which paints with the style flags just set.
                reference.getRenderer(true).draw(params);
                GeneralPathDouble renderBorder = reference.getBorder();
                reference.move(-dx/params.scale, -dy/params.scale);
                reference.setBorder(renderBorder);
                
                if(wantDrawLine == true) {
                    // One line takes the leader end from the rendered border's vertices; two or
                    // more lines use a straight segment as long as the border is high.
                    if(lineCount < 2)
                    {
                        double secondX = 0;
                        double secondY = 0;                        
                    
                        double[] segmCoord = new double[2];
                        PathIterator pi = renderBorder.getPathIterator(null);
                        // For a single line, the leader ends at a vertex of the rendered border.
                        // It is the third path point for the RIGHT_ orientations and the fourth for
                        // the LEFT_ ones. An empty border path leaves the end at (0, 0).
                        if(!pi.isDone()) 
                        {   
                            pi.next();
                            pi.next();
                            pi.currentSegment(segmCoord);
                            secondX = segmCoord[0];
                            secondY = segmCoord[1];
                            switch(refOrientation) {
                                case ReferenceSettings.RIGHT_UP_ORIENTATION:                                
                                    break;
                                case ReferenceSettings.RIGHT_DOWN_ORIENTATION:                                                                     
                                    break;
                                case ReferenceSettings.LEFT_UP_ORIENTATION:
                                    pi.next();
                                    pi.currentSegment(segmCoord);
                                    secondX = segmCoord[0];
                                    secondY = segmCoord[1];
                                    break;
                                case ReferenceSettings.LEFT_DOWN_ORIENTATION:
                                    pi.next();
                                    pi.currentSegment(segmCoord);
                                    secondX = segmCoord[0];
                                    secondY = segmCoord[1];
                                    break;                                    
                            }
                        } 
                        // The leader is a temporary two-point line string: type, size and color
                        // come from the reference's ref-line settings, coordinate type is 0,
                        // numbering, length labels and special symbols are off, and it shares the
                        // reference's parent, selection and active state so it is highlighted
                        // along with the text.
                        GPLineString arrow = new GPLineString();
                        LineSettings ls = new LineSettings();
                        ls.setLineType(((ReferenceSettings)(reference.getSettings(true))).getRefLineType(true));
                        ls.setLineSize(((ReferenceSettings)(reference.getSettings(true))).getRefLineSize(true));
                        ls.setLineColor(((ReferenceSettings)(reference.getSettings(true))).getRefLineColor(true));
                        ls.setCoordType(0);
                        ls.setDrawNum(false);
                        ls.setDrawLenght(false);
                        ls.setSpecSymbolType(SpecSymbolRenderer.NONE);
                        arrow.setSettings(ls);
                        // Points go in as anchor then end, so the line runs from the reference
                        // point to the text border.
                        arrow.addPoint(CoordinateFactory.newAdvancedCoordinate(firstCoord.getX(), firstCoord.getY()));
                        arrow.setParent(reference.getParent());
                        arrow.setSelected(reference.isSelected(false), false);
                        arrow.setActive(reference.isActive(false), false);
                        arrow.addPoint(CoordinateFactory.newAdvancedCoordinate(secondX, secondY));
                        arrow.getRenderer(1).draw(params);   
                    } else 
                    {
                        // With several lines, the leader runs straight from the first point by the
                        // border height. It goes toward +Y for the RIGHT_ orientations and toward -Y
                        // for the LEFT_ ones. Any other orientation leaves the line with a single point.
                        double y_pos = reference.getBorder().getBounds2D().getHeight();
                        // Same temporary leader setup as in the single-line branch; only the end
                        // point differs.
                        GPLineString arrow = new GPLineString();
                        LineSettings ls = new LineSettings();
                        ls.setLineType(((ReferenceSettings)(reference.getSettings(true))).getRefLineType(true));
                        ls.setLineSize(((ReferenceSettings)(reference.getSettings(true))).getRefLineSize(true));
                        ls.setLineColor(((ReferenceSettings)(reference.getSettings(true))).getRefLineColor(true));
                        ls.setCoordType(0);
                        ls.setDrawNum(false);
                        ls.setDrawLenght(false);
                        ls.setSpecSymbolType(SpecSymbolRenderer.NONE);
                        arrow.setSettings(ls);
                        arrow.addPoint(CoordinateFactory.newAdvancedCoordinate(firstCoord.getX(), firstCoord.getY()));
                        arrow.setParent(reference.getParent());
                        arrow.setSelected(reference.isSelected(false), false);
                        arrow.setActive(reference.isActive(false), false);
                        
                        switch(refOrientation) {
                            case ReferenceSettings.RIGHT_UP_ORIENTATION:
                                arrow.addPoint(CoordinateFactory.newAdvancedCoordinate(firstCoord.getX(), firstCoord.getY() + y_pos));
                                break;
                            case ReferenceSettings.RIGHT_DOWN_ORIENTATION: 
                                arrow.addPoint(CoordinateFactory.newAdvancedCoordinate(firstCoord.getX(), firstCoord.getY() + y_pos));                    
                                break;
                            case ReferenceSettings.LEFT_UP_ORIENTATION:
                                arrow.addPoint(CoordinateFactory.newAdvancedCoordinate(firstCoord.getX(), firstCoord.getY() - y_pos));                                                       
                                break;
                            case ReferenceSettings.LEFT_DOWN_ORIENTATION:
                                arrow.addPoint(CoordinateFactory.newAdvancedCoordinate(firstCoord.getX(), firstCoord.getY() - y_pos));                                                       
                                break;                                    
                        } 
                        arrow.getRenderer(1).draw(params);
                    }
                }
                
                // Puts back the text settings read before the style switch, so the style flags
                // don't stay in the reference's own settings; alignment is put back as well.
                reference.getTextSettings().setDrawUnderline(saveDrawUC) ;
                reference.getTextSettings().setDrawTextBorder(saveDrawBorder);
                reference.getTextSettings().setTextAligment(saveTextAlign);
                
                // Контуры выноски рисуются с настройками линии выноски, дополненными собственными настройками контура
                for(int i = 0; i < contours.size(); i++) {
                    // The cast assumes every contour is a GPLineString.
                    GPLineString contour = (GPLineString)contours.get(i);
                    // Own settings only (argument false); the fresh LineSettings starts from the
                    // reference line defaults, and copySettings lays the contour's own values over
                    // them when it has any.
                    LineSettings relatedLS = (LineSettings)contour.getSettings(false);
                    LineSettings ls = new LineSettings();
                    
                    ls.setLineType(((ReferenceSettings)(reference.getSettings(true))).getRefLineType(true));
                    ls.setLineSize(((ReferenceSettings)(reference.getSettings(true))).getRefLineSize(true));
                    ls.setLineColor(((ReferenceSettings)(reference.getSettings(true))).getRefLineColor(true));
                    if(relatedLS != null)
                        ls.copySettings(relatedLS);
                    contour.setSettings(ls);
                    contour.getRenderer(1).draw(params);
                    
                    // Setting relatedLS back, null included, leaves the contour's stored settings
                    // as they were before this draw.
                    contour.setSettings(relatedLS);
                }                
            }
        }
        
        params.g.setColor(oldColor);
        params.g.setStroke(oldStroke);
        params.g.setFont(oldFont);
    }    
   
    /**
     * One 1x1 image shared by all instances and made on first use; it supplies a Graphics2D for
     * font metrics, so bounds can be measured without the painting Graphics2D in params.
     */
    private static BufferedImage sharedImage = null;
    /**
     * Рассчитать границы надписи выноски с учётом её смещения
     */      
    public void calculateBound(DrawParameters params) {
        if (sharedImage == null) {
            sharedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D g = (sharedImage.createGraphics());
                
        // Same settings and AUTO_ORIENTATION rule as in draw, so the stored bound lines up with
        // where draw puts the text.
        Font refFont = ((ReferenceSettings)(reference.getSettings(true))).getTextFont(true);
        int textAlign = ((ReferenceSettings)(reference.getSettings(true))).getTextAligment(true);
        boolean drawBorder = ((ReferenceSettings)(reference.getSettings(true))).getDrawTextBorder(true);
        boolean drawUC = ((ReferenceSettings)(reference.getSettings(true))).getDrawUnderline(true);
        int refStyle = ((ReferenceSettings)(reference.getSettings(true))).getRefStyle(true);
        int refOrientation = ((ReferenceSettings)(reference.getSettings(true))).getRefOrientation(true);
        
        // Автоматическая ориентация: выбирается по первому контуру выноски
        if(refOrientation == ReferenceSettings.AUTO_ORIENTATION)
        {
            if(reference.getContoursList().size() > 0)
            {
                Coordinate point1 = reference.getPoint(0);
                Coordinate point2 = reference.getContoursList().get(0).getPoint(1);
                if(point1.getY() < point2.getY())
                    refOrientation = ReferenceSettings.LEFT_UP_ORIENTATION;
                else
                    refOrientation = ReferenceSettings.RIGHT_UP_ORIENTATION;                    
            }
            else
                refOrientation = ReferenceSettings.RIGHT_UP_ORIENTATION;
        }        
        
        g.setFont(refFont);   
        
        String text = reference.getText();
        // Here the width is measured on the whole text string, newlines included, rather than on
        // its longest line.
        Rectangle2D stringBound = g.getFontMetrics(g.getFont()).getStringBounds(text, g);
        
        double dx = 0;
        double dy = 0;
        // Same offset table as in draw; the two must stay in step, or the stored border would sit
        // somewhere other than the painted text.
        switch(refOrientation) {
            case ReferenceSettings.RIGHT_UP_ORIENTATION:
                dx = refFont.getSize()/10;
                dy = refFont.getSize()/3;
                break;
            case ReferenceSettings.LEFT_UP_ORIENTATION:
                dx = refFont.getSize()/10;
                dy = -(stringBound.getWidth() + refFont.getSize()/3);
                break;  
            case ReferenceSettings.RIGHT_DOWN_ORIENTATION:
                dx = -refFont.getSize()*1.0;
                dy = refFont.getSize()/3;
                break;
            case ReferenceSettings.LEFT_DOWN_ORIENTATION:
                dx = -refFont.getSize()*1.0;
                dy = -(stringBound.getWidth() + refFont.getSize()/3);
                break;  
        }                
        
        /** Эти параметры далжны всегда передаваться отрнсовщику текстового 
         *  элемента как значения по умолчанию
         */
        Integer saveTextAlign = reference.getTextSettings().getTextAligment(false);
        // Saved as in draw, so the temporary style flags set below are undone once the bound is
        // taken.
        Boolean saveDrawUC = reference.getTextSettings().getDrawUnderline(false) ;
        Boolean saveDrawBorder = reference.getTextSettings().getDrawTextBorder(false);
        
        // NONE_STYLE is not listed here, so for it border and underline keep the reference's own text
        // settings while the bound is computed.
        switch(refStyle) {
            case ReferenceSettings.BORDER_UNDERLINE_STYLE:
                reference.getTextSettings().setDrawTextBorder(Boolean.TRUE);
                reference.getTextSettings().setDrawUnderline(Boolean.FALSE);
                break;
            case ReferenceSettings.BORDER_STYLE:
                reference.getTextSettings().setDrawTextBorder(Boolean.TRUE);
                reference.getTextSettings().setDrawUnderline(Boolean.FALSE);
                break;
            case ReferenceSettings.UNDERLINE_STYLE:
                reference.getTextSettings().setDrawTextBorder(Boolean.FALSE);
                reference.getTextSettings().setDrawUnderline(Boolean.FALSE);
                break;
        }
        
        // Same move, measure, move back and setBorder sequence as in draw, but the text renderer's
        // calculateBound is called instead of draw; afterwards the reference holds the shifted
        // border that draw's visibility test follows.
        reference.move(dx/params.scale, dy/params.scale);
        GPTextRenderer textRenderer = (GPTextRenderer)reference.getRenderer(true);
        textRenderer.calculateBound(params);
        GeneralPathDouble renderBorder = reference.getBorder();
        reference.move(-dx/params.scale, -dy/params.scale);
        reference.setBorder(renderBorder);
        
        // Restores the text settings read before the style switch, leaving them as they were for
        // the next draw or bound calculation.
        reference.getTextSettings().setDrawUnderline(saveDrawUC) ;
        reference.getTextSettings().setDrawTextBorder(saveDrawBorder);
        reference.getTextSettings().setTextAligment(saveTextAlign);   
    }
}
