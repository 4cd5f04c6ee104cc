package com.galsavex.wc.sqleditor.resources;

import java.util.ListResourceBundle;

/**
 * Empty fallback bundle: any key looked up through it throws MissingResourceException.
 */
public class Constants extends ListResourceBundle
{    
    @Override
    protected Object[][] getContents()
    {
        return new Object[0][0];
    }
}
