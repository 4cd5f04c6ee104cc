/*
 * Builds the static map request URL from query parameters: center, zoom, size and map type, then
 * any markers, with the key last. The overload taking plain numbers always uses the default map
 * type and adds no markers. The GoogleMapParams overload takes the map type and markers from the
 * params.
 */
package com.galsavex.wc.jdbc.googlemap;

public class GoogleMapRequestFactory {
	/**
	 * Base address and key shared by both overloads.
	 */
	private String Host         = "http://maps.google.com/staticmap";
	private String GoogleMapKey = "YOUR_GOOGLE_MAPS_API_KEY";
	
	public String getHttpRequest(double centerX, double centerY, int zoom, int width, int height) 
	{ 
	    StringBuilder httpRequest = new StringBuilder(Host); 
	    // Numbers are appended in Java's default text form without URL encoding, so very small
	    // coordinates appear in exponent form such as 1.0E-5.
	    httpRequest.append("?center=");
	    httpRequest.append(centerX);
	    httpRequest.append(",");
	    httpRequest.append(centerY);
	    httpRequest.append("&zoom=");
	    httpRequest.append(zoom);
	    httpRequest.append("&size=");
	    httpRequest.append(width);
	    httpRequest.append("x");
	    httpRequest.append(height);
	    httpRequest.append("&maptype=");
	    httpRequest.append(GoogleMapParams.DefaultMapType);
	    httpRequest.append("&key=");
	    httpRequest.append(this.GoogleMapKey);
		
	    return httpRequest.toString();
	}   
	  
	public String getHttpRequest(GoogleMapParams gmParams)
	{ 
	    StringBuilder httpRequest = new StringBuilder(Host); 
	    httpRequest.append("?center=");
	    httpRequest.append(gmParams.getCenterX());
	    httpRequest.append(",");
	    httpRequest.append(gmParams.getCenterY());
	    httpRequest.append("&zoom=");
	    httpRequest.append(gmParams.getZoom());
	    httpRequest.append("&size=");
	    httpRequest.append(gmParams.getWidth());
	    httpRequest.append("x");
	    httpRequest.append(gmParams.getHeight());
	    httpRequest.append("&maptype=");
	    httpRequest.append(gmParams.getMapType());
	    
	    int mcount = gmParams.getMarkersCount();
	    if(mcount>0)
	    {
	    	httpRequest.append("&markers=");
	    	// %7C is the URL-encoded '|', placed after every marker but the last, which is
	    	// appended without a separator.
	    	for (int i=0; i<mcount-1;i++) {
	    		httpRequest.append(gmParams.getMarkerByIndex(i).toString());
	    		httpRequest.append("%7C");
	    	}
	    	httpRequest.append(gmParams.getMarkerByIndex(mcount-1));
	    }
	    
	    httpRequest.append("&key=");
	    httpRequest.append(this.GoogleMapKey);

	    return httpRequest.toString();
	}   
  
}
