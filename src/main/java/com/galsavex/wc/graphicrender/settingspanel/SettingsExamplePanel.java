/*
 * Renders a preview of how a settings object will look: a small sample graphic object is drawn
 * with those settings into a 160 by 80 off-screen buffer, and the buffer is then painted centred
 * in the panel. setExample takes a settings-type code and calls the matching draw method. Each
 * rendering draw method clears the buffer to white, sets up the shared DrawParameters, builds the
 * sample and draws it. setExample then asks for a repaint so paint copies the buffer to the
 * screen. All previews share the one buffer and the one DrawParameters instance, and each call
 * overwrites its graphics, settings and fill flag.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.AreaSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ReferenceSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ScriptSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.ImageUtilities;
import com.galsavex.wc.graphicrender.objectrenderer.GPTextRenderer;
import com.galsavex.wc.swing.component.HidePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

public class SettingsExamplePanel extends HidePanel {
    /**
     * Codes passed as settingsType to setExample. PRIMITIVE_SETTINGS has no case there, so that
     * code, like any unknown value, draws nothing and the previous preview stays in the buffer.
     */
    public static final int PAINT_SETTINGS = 0;
    public static final int COORDINATE_SETTINGS = 1;
    public static final int LINE_SETTINGS = 2;
    public static final int AREA_SETTINGS = 3;
    public static final int PRIMITIVE_SETTINGS = 4;
    public static final int OBJECT_SETTINGS = 5;
    public static final int LAYER_SETTINGS = 6;
    public static final int MAP_SETTINGS = 7;
    public static final int SCRIPT_SETTINGS = 8;
    public static final int TEXT_SETTINGS = 9;
    public static final int REFERENCE_SETTINGS = 10;
    public static final int IMAGE_SETTINGS = 11;

    /**
     * Target of every preview; the fixed 160 and 80 used by the fillRect calls below must match
     * these dimensions.
     */
    private BufferedImage exampleImage = new BufferedImage(160,80,BufferedImage.TYPE_INT_RGB);
    /**
     * Shared by all previews and sized like the buffer; each draw method replaces its g, settings
     * and fill fields before rendering.
     */
    private DrawParameters params = new DrawParameters( null, 160, 80, CoordinateFactory.newAdvancedCoordinate(0,0), 1, false);
    /**
     * Raster used by the image preview, read from a classpath resource in the constructor and left
     * null if the read throws IOException; drawImageExample stores its converted result back here,
     * so the next call starts from the already converted image.
     */
    private RenderedImage im = null;
    /**
     * Freshly constructed map settings whose values are copied into the layer settings of params
     * and into the host object's settings in each preview, so samples inherit these defaults.
     */
    private MapSettings ms = new MapSettings();

    /**
     * At the 200 by 130 preferred size the 160 by 80 buffer sits with a 20 pixel margin left and
     * right and 25 pixels top and bottom.
     */
    public SettingsExamplePanel() {
        super();
        setPreferredSize(new Dimension(200,130));
        setMinimumSize(new Dimension(200,130));
        try {
            im = ImageIO.read(this.getClass().getResource("/pictures/rastr.gif"));
        } catch (IOException ex) {
          ex.printStackTrace();
        }
    }
    /**
     * Calls super.paint first so the background is drawn, then, only while the inherited hide flag
     * is false, centres the buffer with integer division; for a 200 by 130 panel that is
     * (200-160)/2 = 20 and (130-80)/2 = 25, and a panel smaller than the buffer gives negative
     * offsets that clip it evenly on both sides.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (g != null) {
            if (!hide) {
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
                Dimension d = getSize();
                int setX = (d.width-exampleImage.getWidth())/2;
                int setY = (d.height-exampleImage.getHeight())/2;
                g.drawImage(exampleImage,setX,setY,null);
            }
        }
    }

    public void drawMapExample(MapSettings ms) {
    }

    /**
     * Layer and object previews both reuse the polygon sample; the cast requires the passed
     * settings to be AreaSettings instances, otherwise it throws ClassCastException.
     */
    public void drawLayerExample(LayerSettings ms) {
        drawAreaExample((AreaSettings)ms);
    }

    public void drawObjectExample(ObjectSettings ms) {
        drawAreaExample((AreaSettings)ms);
    }

    /**
     * Builds a four-vertex polyline that carries a clone of the given line settings and sits
     * inside a host GraphicObject. Each vertex gets a numbered label (prefix plus 1 to 4) attached
     * as its point script. The polyline is then drawn as an outline with the layer's show-text
     * flag turned off for the duration of the draw.
     */
    public void drawLineExample(LineSettings ms) {
        Graphics2D g = (Graphics2D)exampleImage.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0,0,160,80);
        g.setColor(Color.black);
        // The local name only aliases the shared field, so every change below persists in
        // this.params for later previews.
        DrawParameters params = this.params;
        params.g = g;
        params.settings = new LayerSettings();
        params.settings.copySettings(this.ms);
        GraphicObject go = new GraphicObject();
        go.setSettings(new ObjectSettings());
        go.getSettings(false).copySettings(this.ms);
        GPLineString gl = new GPLineString();
        try {
            // If cloning throws, the stack trace is printed and setSettings is skipped, so the
            // polyline is drawn with whatever settings it already holds.
            gl.setSettings((com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings)ms.clone());
        } catch (CloneNotSupportedException ce)
        {
            ce.printStackTrace();
        }
        // The sample's first components run from -30 to 20 and its second from -60 to 60, placed
        // around the origin coordinate given to params.
        gl.addPoint(CoordinateFactory.newAdvancedCoordinate(-30,-60));
        gl.addPoint(CoordinateFactory.newAdvancedCoordinate(20,-30));
        gl.addPoint(CoordinateFactory.newAdvancedCoordinate(10,20));
        gl.addPoint(CoordinateFactory.newAdvancedCoordinate(-20,60));
        // For each vertex, i+1 gives both its coordinate number and the label suffix, so the
        // labels read prefix1 to prefix4.
        for (int i=0;i<gl.numPoints();i++) {
            Coordinate cd = gl.getPoint(i);
            cd.setSettings(new CoordinateSettings());
            // создаем текст подписи
            Coordinate textCoord = cd.clone();
            // отступим на 8 и 3 пикселя
            textCoord.move(8/params.scale,3/params.scale);
            GPText gt = new GPText();
            gt.setParent(gl);
            cd.setCoordNum(i+1);
            gt.setText(ms.getPrefix(true)+(i+1));
            gt.getTextSettings().setDrawTextBorder(Boolean.FALSE);
            gt.addPoint(textCoord);
            cd.setParent(gl);
            // Each label needs two points: the offset anchor and a point 2 units further along the
            // second component.
            gt.addPoint(CoordinateFactory.newAdvancedCoordinate(textCoord.getX(),textCoord.getY()+2));
            gt.setEditable(true);
            go.addContour(gl,false);
            ((GPTextRenderer)gt.getRenderer(1)).calculateBound(params);
            cd.setPointScript(gt);
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
        // The flag is read before it is switched off and written back after drawing, so
        // params.settings ends the call with its original show-text value.
        boolean view = params.settings.getShowText(true);
        params.settings.setShowText(false);
        // With fill off, the renderer draws only the polyline's stroke.
        params.fill = false;
        gl.getRenderer(1).draw(params);
        params.settings.setShowText(view);
    }

    /**
     * Same sample as the line preview but as a polygon carrying a clone of the area settings. It
     * differs in that labels get no parent and the point script is set before the contour is
     * added. The polygon is drawn twice, fill first and outline second.
     */
    public void drawAreaExample(AreaSettings ms) {
        Graphics2D g = (Graphics2D)exampleImage.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0,0,160,80);
        g.setColor(Color.black);
        DrawParameters params = this.params;
        params.g = g;
        params.settings = new LayerSettings();
        params.settings.copySettings(this.ms);
        GraphicObject go = new GraphicObject();
        go.setSettings(new ObjectSettings());
        go.getSettings(false).copySettings(this.ms);
        GPPolygon gp = new GPPolygon();
        try {
            gp.setSettings((com.galsavex.wc.graphicmodel.renderer.paintsettings.AreaSettings)ms.clone());
        } catch (CloneNotSupportedException ce)
        {
            ce.printStackTrace();
        }
        gp.addPoint(CoordinateFactory.newAdvancedCoordinate(-30,-60));
        gp.addPoint(CoordinateFactory.newAdvancedCoordinate(20,-30));
        gp.addPoint(CoordinateFactory.newAdvancedCoordinate(10,20));
        gp.addPoint(CoordinateFactory.newAdvancedCoordinate(-20,60));
        for (int i=0;i<gp.numPoints();i++) {
            Coordinate cd = gp.getPoint(i);
            cd.setSettings(new CoordinateSettings());
            // создаем текст подписи
            Coordinate textCoord = cd.clone();
            // отступим на 8 и 3 пикселя
            textCoord.move(8/params.scale,3/params.scale);
            GPText gt = new GPText();
            cd.setCoordNum(i+1);
            gt.setText(ms.getPrefix(true)+(i+1));
            gt.getTextSettings().setDrawTextBorder(Boolean.FALSE);
            gt.addPoint(textCoord);
            cd.setParent(gp);
            gt.addPoint(CoordinateFactory.newAdvancedCoordinate(textCoord.getX(),textCoord.getY()+2));
            gt.setEditable(true);
            cd.setPointScript(gt);
            go.addContour(gp,false);
            ((GPTextRenderer)gt.getRenderer(1)).calculateBound(params);
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
        boolean view = params.settings.getShowText(true);
        params.settings.setShowText(false);
        // The fill pass must run before the outline pass; in the reverse order the fill would be
        // painted over the border.
        params.fill = true;
        gp.getRenderer(1).draw(params);
        params.fill = false;
        gp.getRenderer(1).draw(params);
        params.settings.setShowText(view);
    }

    /**
     * Draws a single text object with a clone of the given text settings, falling back to a fixed
     * default label when the painted text is empty. The text's lines are measured with the
     * configured font and the anchor is placed so the block is centred on the origin.
     */
    public void drawTextExample(TextSettings ms) {
        Graphics2D g = (Graphics2D)exampleImage.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0,0,160,80);
        g.setColor(Color.black);
        DrawParameters params = this.params;
        params.g = g;
        params.settings = new LayerSettings();
        params.settings.copySettings(this.ms);
        GraphicObject go = new GraphicObject();
        go.setSettings(new ObjectSettings());
        go.getSettings(false).copySettings(this.ms);
        GPText gt = new GPText();
        gt.setEditable(true);
        try {
            gt.setSettings((com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings)ms.clone());
        } catch (CloneNotSupportedException ce)
        {
            ce.printStackTrace();
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
        go.addContour(gt, false);
        if (gt.getTextSettings().getPaintedText().length() == 0)
            gt.getTextSettings().setText("Текст");
        // устанавливаем требуемый шрифт и получаем по нему габариты
        Font f = ((TextSettings)gt.getSettings(false)).getTextFont(true);
        params.g.setFont(f);
        // StringTokenizer skips empty tokens, so blank lines are not counted; text with no
        // non-empty line leaves linesnum at 0 and maxText empty.
        StringTokenizer st = new StringTokenizer(gt.getText(),"\n");
        ArrayList<String> al = new ArrayList<String>();
        while (st.hasMoreTokens())
            al.add(st.nextToken("\n"));
        int linesnum = al.size();
        String maxText = "";
        // The longest line is chosen by character count, not measured width, and only that line's
        // bounds are measured.
        for (int i=0;i<al.size();i++)
            if (al.get(i).length() > maxText.length())
                maxText = al.get(i);
        Rectangle2D r2d = f.getStringBounds(maxText, params.g.getFontRenderContext() );
        // создаем текст
        Coordinate textCoord = CoordinateFactory.newAdvancedCoordinate(r2d.getHeight()*linesnum/2.0, -r2d.getWidth()/2.0);
        gt.addPoint(textCoord);
        // The second point lies 50 units from the anchor along the second component.
        gt.addPoint(CoordinateFactory.newAdvancedCoordinate(textCoord.getX(),textCoord.getY()+50));
        params.fill = false;
        gt.getRenderer(1).draw(params);
    }

    /**
     * Draws a reference object parented to a fresh ClientLayerValue, whose settings take the map
     * defaults. The anchor is offset by the measured text width and the second point is placed 20
     * units back in both components. For a text 40 wide the anchor is (0, -20+20) = (0, 0) and the
     * second point is (-20, -20).
     */
    public void drawReferenceExample(TextSettings ms) {
        Graphics2D g = (Graphics2D)exampleImage.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0,0,160,80);
        g.setColor(Color.black);
        DrawParameters params = this.params;
        params.g = g;
        params.settings = new LayerSettings();
        params.settings.copySettings(this.ms);
        ClientLayerValue clv = new ClientLayerValue();
        clv.getSettings(false).copySettings(this.ms);
        GFReference gf = new GFReference();
        gf.setEditable(true);
        try {
            gf.setSettings((com.galsavex.wc.graphicmodel.renderer.paintsettings.ReferenceSettings)ms.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
        gf.setParent(clv);
        if (gf.getTextSettings().getPaintedText().length() == 0)
            gf.getTextSettings().setText("Текст");
        // устанавливаем требуемый шрифт и получаем по нему габариты
        Font f = ((ReferenceSettings)gf.getSettings(false)).getTextFont(true);
        params.g.setFont(f);
        // создаем текст
        Coordinate textCoord = CoordinateFactory.newAdvancedCoordinate(0,-f.getStringBounds(gf.getText(), params.g.getFontRenderContext() ).getWidth()/2.0+20);
        gf.addPoint(textCoord);
        gf.addPoint(CoordinateFactory.newAdvancedCoordinate(textCoord.getX()-20,textCoord.getY()-20));
        params.fill = false;

        gf.getRenderer(1).draw(params);
    }

    /**
     * The raster is converted through ImageUtilities using the alpha flag, the alpha colour and
     * two colours from the settings, then drawn at (5,5) inside a 150 by 70 frame, which leaves a
     * 5 pixel white margin on every side of the buffer; new Color(int) uses only the RGB bits and
     * sets alpha to opaque.
     */
    public void drawImageExample(ImageSettings ms) {
        Graphics2D g = (Graphics2D)exampleImage.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0,0,160,80);
        g.setColor(Color.black);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
        im = ImageUtilities.setCustomRenderedColorMode(im,ms.getAlpha(true).booleanValue(), new Color(ms.getAlphaColor(true).intValue()), new Color(ms.getColor1(true).intValue()), new Color(ms.getColor2(true).intValue()));
        g.drawRenderedImage(im, AffineTransform.getTranslateInstance(5,5));
        g.drawRect(5,5,150,70);
    }

    /**
     * The script preview only clears the buffer to white, so the panel shows an empty white area.
     */
    public void drawScriptExample(ScriptSettings ms) {
        // очищаем изображение примера
        Graphics2D g = (Graphics2D)exampleImage.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0,0,160,80);
    }

    /**
     * Renders a single coordinate at the origin with a clone of the given coordinate settings,
     * labelled with the prefix and 1. The coordinate belongs to a line string whose settings copy
     * the map defaults, and only the coordinate's own renderer is invoked.
     */
    public void drawCoordinateExample(CoordinateSettings ms) {
        Graphics2D g = (Graphics2D)exampleImage.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0,0,160,80);
        g.setColor(Color.black);
        DrawParameters params = this.params;
        params.g = g;
        params.settings = new LayerSettings();
        params.settings.copySettings(this.ms);
        GPLineString gl = new GPLineString();
        gl.setSettings(new LineSettings());
        gl.getSettings(false).copySettings(this.ms);
        Coordinate cd = CoordinateFactory.newAdvancedCoordinate(0,0);
        try {
            cd.setSettings((com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings)ms.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // создаем текст подписи
        Coordinate textCoord = cd.clone();
        // отступим на 8 и 3 пикселя
        textCoord.move(8/params.scale,3/params.scale);
        GPText gt = new GPText();
        // Here the label's parent is the coordinate itself, whereas the line preview parents
        // labels to the polyline.
        gt.setParent(cd);
        cd.setCoordNum(1);
        gt.setText(ms.getPrefix(true)+'1');
        gt.getTextSettings().setDrawTextBorder(Boolean.FALSE);
        gt.addPoint(textCoord);
        gt.addPoint(CoordinateFactory.newAdvancedCoordinate(textCoord.getX(),textCoord.getY()+2));
        gt.setEditable(true);
        gl.addPoint(cd);
        ((GPTextRenderer)gt.getRenderer(1)).calculateBound(params);
        cd.setPointScript(gt);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
        params.fill = false;
        cd.getRenderer(1).draw(params);
    }

    public void drawPaintExample(PaintSettings ms) {
    }

    /**
     * Text, reference and image codes accept either the specific settings class or a container:
     * text falls back to the text settings of a CoordinateSettings, while reference and image fall
     * back to the LayerSettings getters. The script code always expects LayerSettings, and a
     * mismatched type throws ClassCastException.
     */
    public void setExample(PaintSettings ps, int settingsType) {
        switch (settingsType) {
            case PAINT_SETTINGS:drawPaintExample(ps);break;
            case COORDINATE_SETTINGS: drawCoordinateExample((CoordinateSettings)ps);break;
            case LINE_SETTINGS:drawLineExample((LineSettings)ps);break;
            case AREA_SETTINGS:drawAreaExample((AreaSettings)ps);break;
            case OBJECT_SETTINGS:drawObjectExample((ObjectSettings)ps);break;
            case LAYER_SETTINGS:drawLayerExample((LayerSettings)ps);break;
            case MAP_SETTINGS:drawMapExample((MapSettings)ps);break;
            case SCRIPT_SETTINGS:drawScriptExample(((LayerSettings)ps).getScriptSettings(true));break;
            case TEXT_SETTINGS:if (ps instanceof TextSettings) drawTextExample((TextSettings)ps); else drawTextExample(((CoordinateSettings)ps).getTextSettings(true));break;
            case REFERENCE_SETTINGS: if (ps instanceof ReferenceSettings) drawReferenceExample((ReferenceSettings)ps); else drawReferenceExample(((LayerSettings)ps).getReferenceSettings(true));break;
            case IMAGE_SETTINGS: if (ps instanceof ImageSettings) drawImageExample((ImageSettings)ps); else drawImageExample(((LayerSettings)ps).getImageSettings(true));break;
        }
        // репэинтим панельку
        repaint();
    }
}
