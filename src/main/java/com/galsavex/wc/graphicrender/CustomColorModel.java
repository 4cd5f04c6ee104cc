/*
 * Presents an indexed palette through a ColorModel whose colour and alpha lookups can be
 * overridden per palette colour. Each pixel is first resolved to its RGB in the wrapped
 * IndexColorModel. That RGB is then looked up in one of two independent lists, filled by
 * addReplaceColor and addAlphaColor. The first entry whose source RGB matches decides the result;
 * otherwise the wrapped model's value is returned. Raster and sample-model compatibility checks
 * are delegated to the wrapped model.
 */
package com.galsavex.wc.graphicrender;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.ArrayList;

public class CustomColorModel extends ColorModel {
		/**
		 * The palette every lookup starts from; set once in the constructor and never reassigned.
		 */
		IndexColorModel originalModel;
	  
	// entries are [source Color, replacement Color]
	private ArrayList   replaceBank;
	
	// entries are [source Color, alpha Integer]
	private ArrayList alphaBank;
    public CustomColorModel(IndexColorModel model) {
        super(model.getPixelSize());
        originalModel=model;
    }

    public int getRed(int pixel) { 
        int r = originalModel.getRed(pixel);
        int g = originalModel.getGreen(pixel);
        int b = originalModel.getBlue(pixel);

        // Matching uses the unmodified palette RGB and ignores the source Color's alpha. If
        // (255,0,0)->(0,0,255) is added before (255,0,0)->(0,255,0), a red palette pixel yields
        // red 0 here and blue 255 in getBlue, because the earlier entry wins. Before anything is
        // added the bank is null and the loop is skipped.
        for (int i=0; replaceBank != null && i < replaceBank.size(); i++) {
          ArrayList replace = (ArrayList) replaceBank.get(i);
          Color source = (Color)replace.get(0);
          if (source.getRed() == r &&
              source.getGreen() == g &&
              source.getBlue() == b) {
            return ((Color)replace.get(1)).getRed();  
          }
        }
        return originalModel.getRed(pixel);
    }


    public int getGreen(int pixel) 
    {
        int r = originalModel.getRed(pixel);
        int g = originalModel.getGreen(pixel);
        int b = originalModel.getBlue(pixel);

        for (int i=0; replaceBank != null && i < replaceBank.size(); i++) {
          ArrayList replace = (ArrayList) replaceBank.get(i);
          Color source = (Color)replace.get(0);
          if (source.getRed() == r &&
              source.getGreen() == g &&
              source.getBlue() == b) {
            return ((Color)replace.get(1)).getGreen();  
          }
        }
        return originalModel.getGreen(pixel);
    }

    public int getBlue(int pixel) {
    	      int r = originalModel.getRed(pixel);
              int g = originalModel.getGreen(pixel);
              int b = originalModel.getBlue(pixel);

              for (int i=0; replaceBank != null && i < replaceBank.size(); i++) {
                ArrayList replace = (ArrayList) replaceBank.get(i);
                Color source = (Color)replace.get(0);
                if (source.getRed() == r &&
                    source.getGreen() == g &&
                    source.getBlue() == b) {
                  return ((Color)replace.get(1)).getBlue();  
                }
              }
              return originalModel.getBlue(pixel);
    }

    public int getAlpha(int pixel) 
    {
    	
    	  int r = originalModel.getRed(pixel);
          int g = originalModel.getGreen(pixel);
          int b = originalModel.getBlue(pixel);

          // Alpha entries are keyed on the original palette RGB, not on any replacement colour, so
          // an alpha rule still applies after that colour has been replaced. The stored integer is
          // returned as given, with no clamping to 0..255.
          for (int i=0; alphaBank != null && i < alphaBank.size(); i++) {
            ArrayList replace = (ArrayList) alphaBank.get(i);
            Color source = (Color)replace.get(0);
            if (source.getRed() == r &&
                source.getGreen() == g &&
                source.getBlue() == b) {
              return ((Integer)replace.get(1)).intValue();  
            }
          }
          return originalModel.getAlpha(pixel); 
    }

    public boolean isCompatibleRaster(Raster raster){
        return originalModel.isCompatibleRaster(raster);
    }

    public boolean isCompatibleSampleModel(SampleModel sm){
        return originalModel.isCompatibleSampleModel(sm);
    }
    public ColorModel coerceData(WritableRaster raster,
                    				boolean isAlphaPreMultiplied)
      {
      	// Returns the wrapped model itself and leaves the raster untouched, so a caller using the
      	// result no longer sees either bank.
      	return originalModel;
      }

    
      public void addAlphaColor(Color source, int alpha) 
      {
      	// Banks are created lazily and only appended to, so a later entry with a duplicate source
      	// never takes effect over an earlier one.
      	if (alphaBank == null) alphaBank = new ArrayList();
      	ArrayList alphaEntry = new ArrayList(2);
      	alphaEntry.add(source);
      	alphaEntry.add(new Integer(alpha));
      	alphaBank.add(alphaEntry);
      }
      
      public void addReplaceColor(Color source, Color dest) 
      {
      	if (replaceBank == null) replaceBank = new ArrayList();
      	ArrayList replace = new ArrayList(2);
      	replace.add(source);
      	replace.add(dest);
      	replaceBank.add(replace);
      }
      
}
