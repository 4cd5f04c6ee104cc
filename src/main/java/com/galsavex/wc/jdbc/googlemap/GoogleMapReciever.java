/*
 * Downloads one map image for a request URL string.
 */
package com.galsavex.wc.jdbc.googlemap;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;

public class GoogleMapReciever {
	public GoogleMapReciever() {}

	public static Image doGetGoogleMap(String httpRequest) 
	{ 
	      URL url;
	      Image img = null;
		  try {
			  url = new URL(httpRequest);
	    	  // ImageIcon loads the image before returning; a malformed URL is printed and null is
	    	  // returned instead.
	    	  img = new ImageIcon(url).getImage();
			  } catch (IOException e) {
				  System.out.println(e);
			  }       
	      return img; 
	}     
}
