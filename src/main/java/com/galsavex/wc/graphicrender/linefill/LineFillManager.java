package com.galsavex.wc.graphicrender.linefill;

import com.galsavex.wc.graphicrender.ImageUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

/**
 * Builds named paints and strokes from stored layer type codes, and converts codes between the old
 * menu order and the render-table order.
 */
public final class LineFillManager {
	
	// заливка
	public static final int PAINT_FILL = 0;
	public static final int EMPTY_FILL =1;
	
	/**
	 * Hatch codes run 10 to 15; codes 2 to 9 have no constant, and f2s sends them to the same
	 * index as PAINT_FILL.
	 */
	public static final int SHADE_3 =10;//горизонтальная
	public static final int SHADE_4 =11;//вертикальная
	public static final int SHADE_2 =12;//обратная диагональная
	public static final int SHADE_1 =13; //диагональная
	public static final int GRID_1 =14;   //сетка
	public static final int GRID_2 =15;   //диагональная сетка
    public static final int GRADIENT_FILL = 16;
    /**
     * These three codes have no case in getLayerPaint, so they get the transparent default.
     */
    public static final int SERVITUDE_FILL = 17;
    public static final int SERVITUDE_POINT_FILL = 18;
    public static final int SERVITUDE_GRID_FILL = 19;
    
    // линии
    public static final int EMPTY_LINE = 0;
    public static final int SOLID_LINE = 1;
    public static final int DASH_LINE = 11;
    public static final int DOT_LINE = 12;
    public static final int DASH_DOT_LINE = 13;
    public static final int DASH_DOT_DOT_LINE = 14;
    public static final int LONG_DASH_LINE = 15;
    public static final int DOUBLE_LINE = 16;
	
	/**
	 * Each hatch image is stretched to this 5x5 user-space tile and repeated from the origin,
	 * whatever its pixel size.
	 */
	public static final Rectangle2D lineAnchor = new Rectangle2D.Float(0, 0, 5, 5);
	/**
	 * Loaded once in the static block. An IOException stops loading at that file, so it and the
	 * later images stay null.
	 */
	public static BufferedImage im1=null;
	public static BufferedImage im2=null;
	public static BufferedImage im3=null;
	public static BufferedImage im4=null;
	public static BufferedImage im5=null;
	public static BufferedImage im6=null;
	
	static {
		try {
			im1 = ImageIO.read(LineFillManager.class.getResource("/pictures/fill/fill1.gif"));
			im2 = ImageIO.read(LineFillManager.class.getResource("/pictures/fill/fill2.gif"));
			im3 = ImageIO.read(LineFillManager.class.getResource("/pictures/fill/fill3.gif"));
			im4 = ImageIO.read(LineFillManager.class.getResource("/pictures/fill/fill4.gif"));			
			im5 = ImageIO.read(LineFillManager.class.getResource("/pictures/fill/fill5.gif"));
			im6 = ImageIO.read(LineFillManager.class.getResource("/pictures/fill/fill6.gif"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Возвращает штриховку или заливку для слоя
	 * 
	 * @param fillType - тип штриховки слоя
	 * @param x1 - координата x начальной точки градиентной заливки
	 * @param y1 - координата y начальной точки градиентной заливки
	 * @param x2 - координата x конечной точки градиентной заливки
	 * @param y2 - координата y конечной точки градиентной заливки
	 * @param color1 - цвет градиента в начальной точке
	 * @param color2 - цвет градиента в конечной точке
	 * 
	 * @return штриховка или заливка для слоя
	 */
	public static WCPaint getLayerPaint(int fillType, float x1, float y1, float x2, float y2, int color1, int color2) {
		// color1 and color2 are packed RGB; Color(int) ignores the alpha byte. The image number
		// does not follow the constant name, e.g. SHADE_3 uses im3 but SHADE_1 uses im1.
		switch (fillType) {
		case PAINT_FILL:
			return new WCColorPaint("paint.color", 
					color1);
		
		case SHADE_3:{
			BufferedImage image = 
				ImageUtilities.setCustomRenderedColorMode(im3,true,Color.white, 
						new Color(color1), Color.white);
			return new WCTexturePaint("paint.line.horz", image,lineAnchor);
		}
	
		case SHADE_4:{
			BufferedImage image = 
				ImageUtilities.setCustomRenderedColorMode(im4,true,Color.white, 
						new Color(color1), Color.white);
			return new WCTexturePaint("paint.line.vert", image,lineAnchor);
		}
		
		case SHADE_2:{
			BufferedImage image = 
				ImageUtilities.setCustomRenderedColorMode(im2,true,Color.white, 
						new Color(color1), Color.white);
			return new WCTexturePaint("paint.line.bslash", image,lineAnchor);
		}

		case SHADE_1:{
			BufferedImage image = 
				ImageUtilities.setCustomRenderedColorMode(im1,true,Color.white, 
						new Color(color1), Color.white);
			return new WCTexturePaint("paint.line.slash", image,lineAnchor);
		}
	
		case GRID_1:{
			BufferedImage image = 
				ImageUtilities.setCustomRenderedColorMode(im5,true,Color.white, 
						new Color(color1), Color.white);
			return new WCTexturePaint("paint.line.cross", image,lineAnchor);
		}	
	
		case GRID_2:{
			BufferedImage image = 
				ImageUtilities.setCustomRenderedColorMode(im6,true,Color.white, 
						new Color(color1), Color.white);
			return new WCTexturePaint("paint.line.crossd", image,lineAnchor);
		}	
		
		// Cyclic, so the colours repeat past both end points instead of staying at the end
		// colours.
		case GRADIENT_FILL:
			return new WCGradientPaint("paint.grad", x1, y1, new Color(color1), 
					x2, y2, new Color(color2), true);
		
		
		// EMPTY_FILL and every code without a case give white with alpha 0, which draws nothing
		// visible.
		default:
			return new WCColorPaint("paint.empty", 255, 255, 255, 0);
		}	
	}
	
	/**
	 * Возвращает тип линий для слоя
	 * 
	 * @param lineType - тип линий слоя
	 * @param width - ширина линии
	 * 
	 * @return тип линий для слоя
	 */
	public static WCStroke getLayerStroke(int lineType, float width) {
		// Dash lengths are in user-space units and do not scale with width. CAP_BUTT keeps each
		// dash at its exact length; round or square caps would add width/2 at each end.
		switch (lineType) {
        	case EMPTY_LINE:
        		// Ignores width. Java 2D draws a zero-width stroke as the thinnest line the device
        		// can show.
        		return new WCBasicStroke("stroke.empty",0.0f);
        	
        	case DASH_LINE:
        		return new WCBasicStroke("stroke.dash",width,
        				BasicStroke.CAP_BUTT,
        				BasicStroke.JOIN_BEVEL,
        				0.0f,
        				new float[]{4.0f,4.0f},
        				0.0f);
        	
        	case DOT_LINE:     		
        		return new WCBasicStroke("stroke.dot",width,
        				BasicStroke.CAP_BUTT,
        				BasicStroke.JOIN_BEVEL,
        				0.0f,
        				new float[]{1.0f,1.0f},
        				0.0f);
        	
        	// Pattern 4 on, 4 off, 1 on, 4 off gives a 13-unit period.
        	case DASH_DOT_LINE:
        		return new WCBasicStroke("stroke.dashdot",width,
        				BasicStroke.CAP_BUTT,
        				BasicStroke.JOIN_BEVEL,
        				0.0f,
        				new float[]{4.0f,4.0f,1.0f,4.0f},
        				0.0f);
        	
        	// Pattern of one dash and two dots gives a 21-unit period.
        	case DASH_DOT_DOT_LINE:
        		return new WCBasicStroke("stroke.dash2dot",width,
        				BasicStroke.CAP_BUTT,
        				BasicStroke.JOIN_BEVEL,
        				0.0f,
        				new float[]{4.0f,4.0f,1.0f,4.0f,1.0f,4.0f},
        				0.0f);
        	
        	// 16 on, 4 off gives a 20-unit period.
        	case LONG_DASH_LINE:
        		return new WCBasicStroke("stroke.dashlong",width,
        				BasicStroke.CAP_BUTT,
        				BasicStroke.JOIN_BEVEL,
        				0.0f,
        				new float[]{16.0f,4.0f},
        				0.0f);
        	
        	// Same plain stroke as a solid line; only the name differs.
        	case DOUBLE_LINE:
        		return new WCBasicStroke("stroke.double",width);
        	
        	// Any unknown code also falls back to a solid stroke.
        	case SOLID_LINE:default:
        		return new WCBasicStroke("stroke.solid",width);
		}		
	}
	
	/**
	 * Преобразует ключ или псевдоним для заливки или линии в явную строку
	 * 
	 * @param key - ключ для заливки или линии или явная строка
	 * @param locale - текущий язык интерфейса
	 * 
	 * @return строка, соответствующая линии или настоящее имя, если ключ не был найден
	 */
	public static String getLayerPaintOrStrokeName(String key, Locale locale) {
		// Only getString is guarded. A key that is not in the bundle, or a null key, comes back
		// unchanged, so plain text can be passed through.
		ResourceBundle rb = ResourceBundle.getBundle("com.galsavex.wc.graphicrender.linefill.Constants", locale);
		try {
			return rb.getString(key);
		} catch (RuntimeException e){
			return key;
		}		
	}
	
	/**
	 * Конвертирует тип заливки из старого формата в формат
	 * Savaje RenderLayerTable
	 * 
	 * @param fillType - тип штриховки слоя в старом формате
	 * 
	 * @return тип заливки, используемый в рендере
	 */
	public static int fromFillToStandardOrder(int fillType) {
		// fillType must be 0 to 16, or the array access throws. Example: SHADE_3 (10) gives 3.
		return f2s[fillType];
	}
	
	/**
	 * Конвертирует тип заливки в формат RenderLayerTable
	 * в старый формат (по порядку в меню)
	 * 
	 * @param fillType - тип штриховки слоя из рендера
	 * 
	 * @return тип штриховки в старом формате
	 */
	public static int fromStandardOrderToFill(int fillType) {
		// fillType must be 0 to 8. Example: 3 gives SHADE_3 (10).
		return s2f[fillType];
	}
	
	/**
	 * Конвертирует тип линии из старого формата в формат
	 * Savaje RenderLayerTable
	 * 
	 * @param lineType - тип линии слоя в старом формате
	 * 
	 * @return тип линии, используемый в рендере
	 */
	public static int fromLineToStandardOrder(int lineType) {
		// lineType must be 0 to 16. Codes 2 to 10 all map to 1, the solid line.
		return l2s[lineType];
	}
	
	/**
	 * Конвертирует тип линии в формат RenderLayerTable
	 * в старый формат (по порядку в меню)
	 * 
	 * @param lineType - тип линии слоя из рендера
	 * 
	 * @return тип линии в старом формате
	 */
	public static int fromStandardOrderToLine(int lineType) {
		// lineType must be 0 to 7. Example: 2 gives DASH_LINE (11).
		return s2l[lineType];
	}
	
	/**
	 * Возвращает массив типов штриховки в порядке
	 * RenderLayerTable, но с порядкой старой таблицы
	 * 
	 * @return массив типов штриховки в порядке 
	 *         RenderLayerTable, но с порядкой старой таблицы
	 */
	public static int[] getStandardPaintList() {
		// Returns a copy, so callers cannot change the mapping. Position i holds the old code for
		// render index i.
		return s2f.clone();
	}
	
	/**
	 * Возвращает массив типов линий в порядке
	 * RenderLayerTable, но с порядкой старой таблицы
	 * 
	 * @return массив типов линий в порядке 
	 *         RenderLayerTable, но с порядкой старой таблицы
	 */
	public static int[] getStandardStrokeList() {
		return s2l.clone();
	}
	
	private LineFillManager() {}

	/**
	 * Each pair is inverse on its listed codes: s2f[f2s[c]] == c and f2s[s2f[i]] == i. Changing
	 * one table means changing its partner.
	 */
	private static final int [] f2s = {7,0,7,7,7,7,7,7,7,7,3,4,2,1,5,6,8};
	private static final int [] s2f = {1,13,12,10,11,14,15,0,16};
	private static final int [] l2s = {0,1,1,1,1,1,1,1,1,1,1,2,3,4,5,6,7};
	private static final int [] s2l = {0,1,11,12,13,14,15,16};
}
