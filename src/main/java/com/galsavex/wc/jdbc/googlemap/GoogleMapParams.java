/*
 * Holds the parameters of one static map request: center, zoom, pixel size, map type and optional
 * markers. Every setter, including the calls from the constructors, clamps zoom and size to the
 * service limits. The static helpers convert between zoom and map scale. getPxPerMetr gives screen
 * pixels per metre at a latitude, getScale turns that into a scale denominator for a dpi, and
 * getOptimalZoomForScale searches for the zoom whose scale is closest to a target.
 */
package com.galsavex.wc.jdbc.googlemap;

import java.util.Vector;

public class GoogleMapParams {
	private double centerX;
	private double centerY;
	private int zoom;
	private int width;
	private int height;
	
	/**
	 * Created by the first addMarker call; until then getMarkersCount returns 0 and
	 * getMarkersVector returns null.
	 */
	private Vector<GoogleMapMarker> markers = null;
	private String mapType;
	
	public  static String MapType_satellite = "satellite";
	public  static String MapType_terrain   = "terrain";
	public  static String MapType_hybrid    = "hybrid";
	public  static String MapType_mobile    = "mobile";	
	
	public  static String DefaultMapType    = MapType_hybrid; 
	public  static int    max_Zoom          = 19;
	public  static int    max_Width         = 640;
	public  static int    max_Height        = 640;		

	/**
	 * The golden ratio, about 1.618, sets the switch point between two neighbouring zoom levels.
	 */
	public static double goldCenterKoef = (Math.sqrt(5)+1)/2; // "золотое" среднее 
	

	public GoogleMapParams(double centerX, double centerY, int zoom, int width, int height, String mapType) {
		super();
		this.centerX = centerX;
		this.centerY = centerY;
		setZoom(zoom);
		setWidth(width);
		setHeight(height);
		this.mapType = mapType;
	}

	public GoogleMapParams(double centerX, double centerY, int zoom, int width, int height) {
		super();
		this.centerX = centerX;
		this.centerY = centerY;
		setZoom(zoom);
		setWidth(width);
		setHeight(height);
		this.mapType = DefaultMapType;
	}

	public double getCenterX() {
		return centerX;
	}

	public void setCenterX(double centerX) {
		this.centerX = centerX;
	}

	public double getCenterY() {
		return centerY;
	}

	public void setCenterY(double centerY) {
		this.centerY = centerY;
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		// Only the upper limit is enforced, here and in setWidth and setHeight; zero or negative
		// values are stored unchanged.
		if(zoom>max_Zoom) this.zoom = max_Zoom;
		else this.zoom = zoom;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		if(width>max_Width) this.width = max_Width;
		else this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		if(height>max_Height) this.height = max_Height;
		else this.height = height;
	}

	public String getMapType() {
		return mapType;
	}

	public void setMapType(String mapType) {
		this.mapType = mapType;
	}
	

	public void addMarker(GoogleMapMarker gmm) {
		if(this.markers==null) this.markers = new Vector<GoogleMapMarker>();
		markers.addElement(gmm);
	}

	public void addMarker(double x, double y, String color) {
		if(this.markers==null) this.markers = new Vector<GoogleMapMarker>();
		GoogleMapMarker gmm = new GoogleMapMarker(x, y, color);
		markers.addElement(gmm);
	}

	public GoogleMapMarker[] getMarkersArray() {
		return this.markers.toArray(new GoogleMapMarker[this.markers.size()]);
	}
	
	public Vector<GoogleMapMarker> getMarkersVector() {
		return this.markers;
	}
	
	public GoogleMapMarker getMarkerByIndex(int indx) {
		return this.markers.get(indx);
	}

	public int getMarkersCount() {
		if(this.markers!=null) return this.markers.size();
		else                   return 0;
	}
	

	public double getPxPerMetr(double lat) {
		// At the equator and zoom 0 this is 256/(2π·6371032), about 6.4e-6 pixels per metre; each
		// zoom step doubles it, and the cosine term raises it toward the poles.
		double metersPerPixel = 256 / (2 * Math.PI) / (6371032 * Math.cos(lat * (Math.PI / 180))); // пикселов на метр при zoom = 0
		return metersPerPixel * Math.pow(2,this.zoom);
	}

	public static double getPxPerMetr(double lat, int zoom) {
		double metersPerPixel = 256 / (2 * Math.PI) / (6371032 * Math.cos(lat * (Math.PI / 180))); // пикселов на метр при zoom = 0
		return metersPerPixel * Math.pow(2,zoom);
	}
	
	public static long getScale(double dpi, double lat, int zoom) {
		// 25.4/dpi/1000 is metres per screen pixel (3.53e-4 at 72 dpi), so the result is ground
		// length per screen length: at latitude 0 and zoom 10 it is about 433,000.
		return Math.round( 1.0 / ( getPxPerMetr(lat, zoom) * (25.4/dpi/1000) ) ); 
	} 

	public long getScale(double dpi) {
		// Same formula with this request's zoom, taking centerX as the latitude.
		return Math.round( 1.0 / ( getPxPerMetr(centerX) * (25.4/dpi/1000) ) ); 
	}

	public static int getOptimalZoomForScale(double dpi, double lat, long scale) { 
        // Bisection over zooms 0..19, using the fact that scale falls as zoom rises. A target
        // below the midpoint's scale moves the lower bound up, otherwise the upper bound comes
        // down, until the bounds are adjacent; an exact match returns at once.
        int i1=0, i2=max_Zoom;
        int tmp = max_Zoom / 2;

        while ( (i2-i1) > 1 ) {
        	long tmpScale = getScale(dpi, lat, tmp );
        	if (scale == tmpScale ) return tmp; 
        	
        	if ( scale < tmpScale ) {
        		i1 = tmp;
        		tmp = i1 + (i2-i1) / 2;
        	}else  {
        		i2 = tmp;
        		tmp = i1 + (i2-i1) / 2;
        	}
        } 
        
        // The switch point is scale(i2) plus the scale gap divided by the golden ratio. For zooms
        // 9 and 10 at latitude 0 that is about 433,000 + 267,500 ≈ 700,000, so a target of 600,000
        // returns 10 and 800,000 returns 9.
        long scale2 = getScale(dpi, lat, i2);
        long mid = Math.round((float)(getScale(dpi, lat, i1)-scale2)/goldCenterKoef);
        if (scale<(scale2+mid)) return i2;
        		
		return i1;
	}
}
