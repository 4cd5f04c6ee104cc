/*
 * Draws a scale bar in a fixed box at the bottom-right of the given area. The bar has four
 * alternating filled and outlined segments, three numeric labels and a unit label. The label
 * values come from the fixed constant divided by mScale, rescaled to a unit chosen by the CRS's
 * coordinate system type. The caller's stroke and colour are left changed; only the font is
 * restored.
 */
package com.galsavex.wc.graphicrender;

import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CartesianCS;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_EllipsoidalCS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.text.NumberFormat;
import java.util.Locale;

public class MeassureRenderer
{
    public MeassureRenderer()
    {
        
    }

    public void drawMeassure(Graphics2D g,Dimension d,double mScale,SC_SingleCRS crs)
    {
        
        // A NaN scale draws nothing.
        if (Double.isNaN(mScale))
        {
            return;
        }
        
        Font f=new Font("Serif",Font.PLAIN,10);

        BasicStroke bs = new BasicStroke(1.0f);
        g.setStroke(bs);

        g.setColor(Color.white);
        g.fillRect((int)d.getWidth()-150,(int)d.getHeight()-30,145,25);
        g.setColor(Color.black);

        g.drawRect((int)d.getWidth()-150,(int)d.getHeight()-30,145,25);
        
        // rint makes each segment 28 pixels wide; the four segments start 28 pixels apart, so
        // filled and outlined ones alternate without gaps.
        int scaledPixelsPerUnit=(int)Math.rint(28.34645669291339);
        
        g.fillRect((int)d.getWidth()-140,(int)d.getHeight()-15,scaledPixelsPerUnit,5);
        g.drawRect((int)d.getWidth()-112,(int)d.getHeight()-15,scaledPixelsPerUnit,4);
        g.fillRect((int)d.getWidth()-84,(int)d.getHeight()-15,scaledPixelsPerUnit,5);
        g.drawRect((int)d.getWidth()-56,(int)d.getHeight()-15,scaledPixelsPerUnit,4);

        String scaleUnit=new String("м");
        // With mScale 0.01 this is about 2834.6, which the Cartesian branch divides to 2.8346 with
        // the kilometre label, giving printed labels 5.669 and 11.339.
        double modelDistPer100PixelEng=28.34645669291339/mScale;
        
        if (crs.getCoordinateSystem() instanceof CS_CartesianCS)
        {
            // Above 500 the value is divided by 1000; a value of 0.05 is instead multiplied by 100
            // and labelled in centimetres. Coordinate systems that are neither Cartesian nor
            // ellipsoidal keep the raw value and the metre label.
            if (modelDistPer100PixelEng>500)
            {
                modelDistPer100PixelEng/=1000D;
                scaleUnit=new String("км");
            }
            else
            {
                if (modelDistPer100PixelEng<0.01)
                {
                    modelDistPer100PixelEng*=1000D;
                    scaleUnit=new String("мм");
                }
                if (modelDistPer100PixelEng<0.1)
                {
                    modelDistPer100PixelEng*=100D;
                    scaleUnit=new String("см");
                }

            }
        }
        else
        if (crs.getCoordinateSystem() instanceof CS_EllipsoidalCS)
        {
            // For ellipsoidal systems the value is multiplied by 3600 and compared with 900 and
            // 15. Thus 0.5 gives 1800, shown via 0.5 with the degree sign, and 0.01 gives 36,
            // shown via 0.6 with the prime sign; smaller values keep the double-prime sign.
            modelDistPer100PixelEng*=3600D;
            
            if (modelDistPer100PixelEng>60*15)
            {
                modelDistPer100PixelEng/=3600D;
                scaleUnit=new String("   °");
            }
            else if (modelDistPer100PixelEng>15)
            {
                modelDistPer100PixelEng/=60D;
                scaleUnit=new String("   ′");
            }
            else
            {
                scaleUnit=new String("   ″");
            }
        }
        
        
        
        // The English locale with grouping off keeps a dot as the decimal separator; one to three
        // fraction digits are printed, so 2.0 shows as "2.0" and 5.66929 as "5.669".
        NumberFormat nf=NumberFormat.getInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(3);
        nf.setMinimumFractionDigits(1);
        nf.setGroupingUsed(false);


        Font savef=g.getFont();
        g.setFont(f);

        g.drawString("0.0",(int)d.getWidth()-148,(int)d.getHeight()-17);
        // The labels show twice and four times the computed value, placed near the middle and the
        // end of the bar; the start label is always "0.0".
        g.drawString(nf.format(2*(modelDistPer100PixelEng )),(int)d.getWidth()-92,(int)d.getHeight()-17);
        g.drawString(nf.format(4*(modelDistPer100PixelEng )),(int)d.getWidth()-38,(int)d.getHeight()-17);
        g.drawString(scaleUnit,(int)d.getWidth()-23,(int)d.getHeight()-8);

        g.setFont(savef);
        
    }
}
