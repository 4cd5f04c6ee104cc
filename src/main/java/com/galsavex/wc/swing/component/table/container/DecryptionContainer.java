/*
 * Pairs an integer type code with a display string for a table object such as a column or table,
 * and offers a fixed color of (10,119,0). toString returns the string, so default Swing renderers
 * and combo boxes show the text.
 */
package com.galsavex.wc.swing.component.table.container;

import java.awt.Color;
import java.util.Comparator;

/**
 * Контейнер используемый для хранения и отображения объекта (колонки, таблицы
 *и т.д.)
 */
@SuppressWarnings("rawtypes")
public class DecryptionContainer implements Comparator{

    private String decryption;
    private int type;
    private Color decryptionColor = new Color(10,119,0);


    public DecryptionContainer(int type, String decryption)
    {
        this.decryption = decryption;
        this.type = type;
    }

    public Color getDecryptionColor()
    {
        return this.decryptionColor;
    }

    public String getDecryption()
    {
        return this.decryption;
    }

    public int getType()
    {
        return this.type;
    }

    public String toString()
    {
        return this.decryption;
    }

    /**
     * Orders two containers by their strings only; the type code plays no part, so two containers
     * with equal text and different types compare as equal.
     */
    public int compare(Object obj1, Object obj2)
    {
        DecryptionContainer thisData = (DecryptionContainer)obj1;
        DecryptionContainer otherData = (DecryptionContainer)obj2;
        return thisData.getDecryption().compareTo(otherData.getDecryption());
    }
}
