/*
 * Builds one map image of a requested pixel size by stitching static map tiles. It picks the
 * service zoom whose scale best matches the view and resizes the canvas to that zoom's resolution.
 * It then splits the canvas into full blocks plus a remainder row and column and fetches each
 * block through GoogleMapRequestFactory and GoogleMapReciever. Each tile's logo strips are cropped
 * before it is pasted, and the mosaic is finally rescaled to the requested size.
 */
package com.galsavex.wc.jdbc.googlemap;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;

public class GoogleMapImageFactory {
    /**
     * Each tile is requested with this many extra rows above and below, which are cropped away
     * before pasting.
     */
    private int googleMapLogoHeight = 29; // Высота GoogleMap-вской водяной марки в пикселах
    private int googleMapBlockWidth = GoogleMapParams.max_Width; // ширина блока googlemap в пикселах
    /**
     * 640 minus 2×29 leaves 582 usable rows per block; adding the 58 back for the request gives
     * exactly the 640 height limit.
     */
    private int googleMapBlockHeight = GoogleMapParams.max_Height - (googleMapLogoHeight*2); // высота одного блока googlemap в пикселах    
	
	public GoogleMapImageFactory() {}
	
	public BufferedImage createGoogleMapImage(BoundRect br, SC_SingleCRS crs, int xPix, int yPix, String mapType) {
		int zoom;
		Coordinate ct = br.getCenter();
	
		long realScale = Math.round(ProjectionTransform.imageScaleToReal(crs, 
				ProjectionTransform.calculateScaleForBound(crs, br, xPix, yPix), ct)); // реальный знаменатель масштаба
		// The center's X coordinate is passed as the latitude, at an assumed 72 dpi.
		zoom = GoogleMapParams.getOptimalZoomForScale(72., ct.getX(), realScale);
		
		long googleAnswerScale = GoogleMapParams.getScale(72., ct.getX(), zoom); // знаменатель масштаба изображения
		double googleAnswerScaleImg = ProjectionTransform.realScaleToImage(crs, googleAnswerScale, ct);
		
		// For example, realScale 10000 and a service scale of 8000 give koef 0.8, so an
		// 800-pixel-wide request becomes a 1000-pixel canvas at the service's own resolution.
		float koef = (float)googleAnswerScale/(float)realScale;
		int xGMPix = Math.round(xPix / koef);
		int yGMPix = Math.round(yPix / koef);

		// Integer division already floors: a 1000-pixel canvas gives 1000/640 = 1 full column with
		// 360 pixels left, and 700 rows give 700/582 = 1 full row with 118 left.
		int totalXcount = new Long(Math.round(Math.floor(xGMPix/googleMapBlockWidth))).intValue(); // Коичество полных изображений по абсциссе
		int toatalYCount = new Long(Math.round(Math.floor(yGMPix/googleMapBlockHeight))).intValue(); // Коичество полных изображений по ординате

		// The extra row and column hold the remainder blocks, so the grid is at least 1×1 even
		// when the canvas is smaller than one block.
		GoogleMapParams[][] imageRef = new GoogleMapParams[toatalYCount+1][totalXcount+1];
		
		for (int i=0;i<toatalYCount;i++)
			for (int j=0;j<totalXcount;j++) {
				// A tile's center is the pixel center of its block on the canvas, converted to a
				// coordinate around ct at the service scale.
				Coordinate c = ProjectionTransform.convertPointToCoord(crs, new Point(googleMapBlockWidth/2+j*googleMapBlockWidth, googleMapBlockHeight/2+i*googleMapBlockHeight), 
											xGMPix, yGMPix, ct, googleAnswerScaleImg);
				imageRef[i][j] = new GoogleMapParams(c.getX(), c.getY(), zoom,
						                             googleMapBlockWidth, googleMapBlockHeight+googleMapLogoHeight*2, mapType);
			}
		// Bottom row: full-width blocks whose height is the leftover rows plus the 58-row margin,
		// centred in the leftover strip.
		for (int i=0;i<totalXcount;i++) {
			Coordinate c = ProjectionTransform.convertPointToCoord(crs, new Point(googleMapBlockWidth/2+i*googleMapBlockWidth, toatalYCount*googleMapBlockHeight+(yGMPix-toatalYCount*googleMapBlockHeight)/2), 
									xGMPix, yGMPix, ct, googleAnswerScaleImg);
			imageRef[toatalYCount][i] = new GoogleMapParams(c.getX(), c.getY(), zoom,
					googleMapBlockWidth, yGMPix-toatalYCount*googleMapBlockHeight+(googleMapLogoHeight*2), mapType);
		}		
		// Right column: leftover width with full block height, centred in the leftover strip.
		for (int i=0;i<toatalYCount;i++) {
				Coordinate c = ProjectionTransform.convertPointToCoord(crs, new Point(totalXcount*googleMapBlockWidth+(xGMPix-totalXcount*googleMapBlockWidth)/2, googleMapBlockHeight/2+i*googleMapBlockHeight), 
						xGMPix, yGMPix, ct, googleAnswerScaleImg);
					imageRef[i][totalXcount] = new GoogleMapParams(c.getX(), c.getY(), zoom,
							xGMPix-totalXcount*googleMapBlockWidth, googleMapBlockHeight+(googleMapLogoHeight*2), mapType);
		}
		// The corner takes both leftovers; in the example above it shows 360×118 pixels and is
		// requested as 360×176.
		Coordinate c = ProjectionTransform.convertPointToCoord(crs, new Point(totalXcount*googleMapBlockWidth+(xGMPix-totalXcount*googleMapBlockWidth)/2, toatalYCount*googleMapBlockHeight+(yGMPix-toatalYCount*googleMapBlockHeight)/2), 
								xGMPix, yGMPix, ct, googleAnswerScaleImg);
			imageRef[toatalYCount][totalXcount] = new GoogleMapParams(c.getX(), c.getY(), zoom,
					xGMPix-totalXcount*googleMapBlockWidth, yGMPix-toatalYCount*googleMapBlockHeight+(googleMapLogoHeight*2), mapType);
		
		BufferedImage buffImg = new BufferedImage(xGMPix, yGMPix, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gr2d = buffImg.createGraphics();
		gr2d.setColor(Color.WHITE);
		gr2d.fillRect(0, 0, xGMPix, yGMPix);
        
		for (int i=0;i<toatalYCount+1;i++)
			for (int j=0;j<totalXcount+1;j++) {
				GoogleMapParams gmp = imageRef[i][j];
				// Empty remainders are skipped: a 1280-pixel canvas leaves width 0 in the last
				// column, and a leftover height of zero shows up as exactly 58.
				if (gmp.getWidth() == 0 || gmp.getHeight() == googleMapLogoHeight*2) continue;
				String req = new GoogleMapRequestFactory().getHttpRequest(gmp);
				Image img = GoogleMapReciever.doGetGoogleMap(req);
				// Drawing the tile into a buffer of the requested size gives getSubimage known
				// bounds for cutting 29 rows off the top and bottom.
				BufferedImage buffI = new BufferedImage(gmp.getWidth(), gmp.getHeight(), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2D = buffI.createGraphics();
				g2D.drawImage(img, 0,0, null);
				// Every block is placed on the fixed 640×582 grid, so remainder blocks land just
				// after the last full block.
				gr2d.drawImage(buffI.getSubimage(0, googleMapLogoHeight, buffI.getWidth(), buffI.getHeight()-(googleMapLogoHeight*2)), 
						                            j*googleMapBlockWidth, i*googleMapBlockHeight, null);
			}

        // Rescaling to xPix×yPix undoes the koef resize, so the caller gets the size it asked for.
        Image scalInst = buffImg.getScaledInstance(xPix, yPix, Image.SCALE_SMOOTH);
		BufferedImage resImg = new BufferedImage(xPix, yPix, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = resImg.createGraphics();
		g.drawImage(scalInst, 0, 0, null);
		return resImg;
	}
	
	/**
	 * Standalone check: fetches a 2×2 tile centred at 0,0 at zoom 2 with the default map type,
	 * then prints the request string.
	 */
	public static void main(String[] args) {
		GoogleMapParams gmParams = new GoogleMapParams(0.0D, 0.0D, 2, 2, 2);
		GoogleMapReciever.doGetGoogleMap(new GoogleMapRequestFactory().getHttpRequest(gmParams));
		String req = new GoogleMapRequestFactory().getHttpRequest(gmParams);
		System.out.println(req);
	}
}
