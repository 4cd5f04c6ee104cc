/*
 * Loads one shared resource bundle for the Russian locale when the class initializes, and serves
 * string and object lookups by key from it.
 */
package com.galsavex.wc.graphic2.resource;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocaleResources {

	private static ResourceBundle resourceBundle = null;
	private static Locale locale = null;


	// initialization

	 static
	{
		initialize();
	}

	//constructor

	private LocaleResources()
	{


	}

	//methods

	// return string by key name
	public static String getString(String key)
	{
		// An unknown key throws MissingResourceException; if loading failed, resourceBundle is
		// null and this throws NullPointerException.
		return resourceBundle.getString(key);
	}

	// return object by key name
	public static Object getObject(String key)
	{
		return resourceBundle.getObject(key);
	}

	// return locale
	public static Locale getLocale()
	{
		return locale;
	}

	//initialize resources
	public static void initialize()
	{
		try{

			if(false)
		 	{
				locale = Locale.getDefault();
		 	}
		 	else
		 	{
				locale = new Locale("ru");
			}

			resourceBundle =  ResourceBundle.getBundle("com.galsavex.wc.graphic2.resource.Constants", locale);

		}
		catch (Exception ex) {
			// Errors are only printed, so resourceBundle keeps its earlier value.
			ex.printStackTrace();
		}


	}

}
