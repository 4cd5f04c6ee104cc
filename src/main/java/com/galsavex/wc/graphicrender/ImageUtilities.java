/*
 * Rebuilds indexed images with an altered palette. The setCustomRenderedColorMode overloads
 * recolour the first two entries of very small palettes and can make one colour transparent;
 * setAlphaColor only makes one colour transparent; getColors lists a palette as Color objects.
 * Both rebuild paths copy the red, green and blue tables, start every alpha at 255, and mark at
 * most one entry transparent by exact RGB match through findColor. They then wrap the image's
 * pixel data in a new BufferedImage whose IndexColorModel keeps the same pixel size and map size.
 */
package com.galsavex.wc.graphicrender;

import com.galsavex.wc.graphicmodel.ImageContainer;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;

import javax.media.jai.PlanarImage;

public class ImageUtilities
{
    public static RenderedImage setCustomRenderedColorMode(RenderedImage im,boolean transparent,Color transparentColor, Color firstColor,Color secondColor)
    {
        // Only indexed images with three colour components are rebuilt; anything else is returned
        // unchanged. The rebuilt image is wrapped as a PlanarImage so the caller still receives a
        // RenderedImage.
        if (im.getColorModel() instanceof IndexColorModel && im.getColorModel().getNumColorComponents()==3)
        {
            return PlanarImage.wrapRenderedImage
            (
                setCustomBufferedColorMode(im,transparent,transparentColor,firstColor,secondColor)
            );
        }
        else
        {
            return im;
        }
    }
    
    /**
     * Same test as the RenderedImage overload, but the rebuilt BufferedImage is returned directly.
     */
    public static BufferedImage setCustomRenderedColorMode(BufferedImage im,boolean transparent,Color transparentColor, Color firstColor,Color secondColor)
    {
        if (im.getColorModel() instanceof IndexColorModel && im.getColorModel().getNumColorComponents()==3)
        {
            return setCustomBufferedColorMode(im,transparent,transparentColor,firstColor,secondColor);
        }
        else
        {
            return im;
        }
    }
    
    
    private static BufferedImage setCustomBufferedColorMode(
        RenderedImage im,
        boolean transparent,
        Color transparentColor,
        Color firstColor, 
        Color secondColor)
    {
        IndexColorModel cm=(IndexColorModel)im.getColorModel();
        
        int colors=cm.getMapSize();
        byte bred[]=new byte[colors];
        byte bgreen[]=new byte[colors];
        byte bblue[]=new byte[colors];
        byte alpha[]=new byte[colors];
                    
        for (int i=0;i<colors;i++)
        {
            alpha[i]=(byte)255;
        }
     

        
        cm.getReds(bred);
        cm.getGreens(bgreen);
        cm.getBlues(bblue);
        
        // For an ImageContainer the two colours are swapped, so firstColor goes to entry 1 and
        // secondColor to entry 0.
        if (im instanceof ImageContainer)
        {
            Color temp;
            temp=firstColor;
            firstColor=secondColor;
            secondColor=temp;
            
        }
        
        
        // Palettes of at most three entries have entries 0 and 1 overwritten; larger palettes keep
        // their colours and only the transparency step applies.
        if (colors<=3)
        {
            bred[0]=intToSignedByte(firstColor.getRed());
            bgreen[0]=intToSignedByte(firstColor.getGreen());
            bblue[0]=intToSignedByte(firstColor.getBlue());
            bred[1]=intToSignedByte(secondColor.getRed());
            bgreen[1]=intToSignedByte(secondColor.getGreen());
            bblue[1]=intToSignedByte(secondColor.getBlue());
     
        }
          
        
            // The search runs after the overwrite, so transparentColor is matched against the new
            // palette; if it equals the colour written to entry 0, entry 0 becomes transparent.
            int transparentIndex=findColor(transparentColor,
            bred,
            bgreen,
            bblue);
            
        // Only the first matching entry gets alpha 0; if no entry matches, the image stays fully
        // opaque.
        if (transparent && transparentIndex>-1)
        {
            alpha[transparentIndex]=(byte)(0);
        }
        

        IndexColorModel newCM=new IndexColorModel(cm.getPixelSize(),cm.getMapSize(),bred,bgreen,bblue,alpha);

        // The raster reuses the source's data buffer with a compatible sample model of the same
        // size, so pixel indices are unchanged and only their palette meaning differs.
        WritableRaster wr=Raster.createWritableRaster(im.getSampleModel().createCompatibleSampleModel(im.getWidth(),im.getHeight()),im.getData().getDataBuffer(),new Point(0,0));
        return new BufferedImage(newCM,wr,false,null);
    }
    
    public static BufferedImage setAlphaColor(BufferedImage im,Color c)
    {
        // The image must use an IndexColorModel; any other model makes this cast throw
        // ClassCastException. Unlike the other path, palette colours are never changed here.
        IndexColorModel cm=(IndexColorModel)im.getColorModel();
        int colors=cm.getMapSize();
        byte bred[]=new byte[colors];
        byte bgreen[]=new byte[colors];
        byte bblue[]=new byte[colors];
        byte alpha[]=new byte[colors];
        
      
        for (int i=0;i<colors;i++)
        {
            alpha[i]=(byte)255;
        }
        
        
        cm.getReds(bred);
        cm.getGreens(bgreen);
        cm.getBlues(bblue);

        int transparentIndex=findColor(c,
                                        bred,
                                        bgreen,
                                        bblue);
        if (transparentIndex>-1)
        {
            alpha[transparentIndex]=(byte)(0);
        }
        

        IndexColorModel newCM=new IndexColorModel(cm.getPixelSize(),cm.getMapSize(),bred,bgreen,bblue,alpha);
        
        WritableRaster wr=Raster.createWritableRaster(im.getSampleModel().createCompatibleSampleModel(im.getWidth(),im.getHeight()),im.getData().getDataBuffer(),new Point(0,0));
        return new BufferedImage(newCM,wr,false,null);
    }
    
    /**
     * Maps 0..255 onto Java's signed byte range the way the palette arrays store values, so 200
     * becomes -56 and 100 stays 100.
     */
    private static byte intToSignedByte(int value)
    {
        if (value<128)
        {
            return (byte)value;
        }
        else
        {
            return (byte)(value-256);
        }
    }
    
    
    /**
     * Inverse of intToSignedByte: -56 becomes 200.
     */
    private static int signedByteToInt(byte value)
    {
        if (value>=0)
        {
            return (int)value;
        }
        else
        {
            return (int)value+256;
        }
    }
    
    
    
    
    /**
     * Compares in signed-byte form and returns the first index whose three components all match,
     * or -1. The alpha of comp is ignored, and the other two arrays must be at least as long as
     * colors.
     */
    private static int findColor(Color comp, byte colors[], byte colors2[], byte colors3[])
    {
        for (int i=0;i<colors.length;i++)
        {
            if (intToSignedByte(comp.getRed())==colors[i] &&
                intToSignedByte(comp.getGreen())==colors2[i] &&
                intToSignedByte(comp.getBlue())==colors3[i] )
            {
                return i;
            }
        }
        return -1;
    }
    
    
    /**
     * Returns one opaque Color per palette entry in index order, converting each stored byte back
     * to 0..255.
     */
    public static ArrayList getColors(IndexColorModel cm)
    {
        ArrayList al=new ArrayList();
        
        int len=cm.getMapSize();
        
        byte reds[]=new byte[len];
        byte greens[]=new byte[len];
        byte blues[]=new byte[len];
        
        cm.getReds(reds);
        cm.getGreens(greens);
        cm.getBlues(blues);
        
        for (int i=0;i<len;i++)
        {
            al.add(new Color(signedByteToInt(reds[i]),
                             signedByteToInt(greens[i]),
                             signedByteToInt(blues[i])));
            
        }
        
        return al;
    }
}
