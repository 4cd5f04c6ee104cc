/*
 * Wraps one string for a table cell; getValue returns it unchanged.
 */
package com.galsavex.wc.swing.component.table.container;

public class TextAreaContainer
{
    String text;

    public TextAreaContainer(String text)
    {
        this.text = text;
    }

    public String getValue()
    {
        return text;
    }
}
