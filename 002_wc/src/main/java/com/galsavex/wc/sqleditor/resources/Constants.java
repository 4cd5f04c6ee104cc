package com.galsavex.wc.sqleditor.resources;

import java.util.ListResourceBundle;

/**
 * Base bundle of the SQL editor, used for locales without their own Constants class. It holds
 * the comparison names every filter condition reads; other keys come from the locale classes.
 */
public class Constants extends ListResourceBundle
{    
    @Override
    protected Object[][] getContents()
    {
        return new Object[][] {
            {"dialog.filter.equal", "= equal"},
            {"dialog.filter.notEqual", "≠ not equal"},
            {"dialog.filter.less", "< less"},
            {"dialog.filter.lessEqual", "≤ less/equal"},
            {"dialog.filter.greater", "> greater"},
            {"dialog.filter.greaterEqual", "≥ greater/equal"},
            {"dialog.filter.allStringEqual", "whole string equals"},
            {"dialog.filter.allStringNotEqual", "whole string differs"},
            {"dialog.filter.beginning", "begins with"},
            {"dialog.filter.notBeginning", "does not begin with"},
            {"dialog.filter.contains", "contains"},
            {"dialog.filter.notContains", "does not contain"},
        };
    }
}
