/*
 * Draws SQLEField entries in a JList as text with key markers. One instance serves every cell.
 * Each call to getListCellRendererComponent loads a field's PK and FK flags, text and selection
 * into this component and returns it. paintComponent then draws the background, the icon and the
 * text from that state instead of relying on the normal text-field painting.
 */
package com.galsavex.wc.sqleditor;

import com.galsavex.wc.sqleditor.sqle.SQLEField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.LineBorder;

public class FieldRenderer extends JTextField implements ListCellRenderer {

    private LineBorder focusBorder = new LineBorder(Color.yellow);
    private LineBorder unfocusBorder = new LineBorder(Color.white);
    private boolean isSelected, isPK, isFK, isMain, isSeparator;
    private static final Color selectionColor = new Color(154, 189, 230);
	private static final Color focusColor = new Color(39, 67, 131);
    private Image keyIcon,arrowIcon;

    public FieldRenderer() {
        super();
        setBorder(BorderFactory.createEmptyBorder());
        try {
        	// Both icons are read once per renderer. If reading fails, the stack trace is printed
        	// and that icon stays null.
        	keyIcon = ImageIO.read(getClass().getResource("/pictures/se/key.gif"));
        	arrowIcon = ImageIO.read(getClass().getResource("/pictures/se/arrow.gif"));
        } catch (IOException e) {
			e.printStackTrace();
		}
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
    	// For any other value the flags and text are kept from the previous cell.
    	if (value instanceof SQLEField) {
    		isFK = ((SQLEField)value).isFK;
    		isPK = ((SQLEField)value).isPK;
    		setText(((SQLEField)value).toString());
    	}
        this.isSelected = isSelected;
        return this; 
    }
    
    @Override
    public void paintComponent(Graphics g) {
        int w = getWidth();
        int h = getHeight();

        // A selected cell gets a dark fill and a yellow outline, and its text stays yellow.
        // Otherwise the text is green for FK and red for PK, with FK winning when both are set.
        if (isSelected) g.setColor(focusColor); else g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        if (isSelected)
        {
        	g.setColor(Color.YELLOW);
            g.drawRect(0, 0, w - 1, h - 1);
        }
        else{
        	if(isFK) g.setColor(new Color(0,128,0));
        	else
        		if(isPK) g.setColor(new Color(128,0,0));
        		else g.setColor(Color.BLACK);
        }
        if (isSeparator) {
            g.drawLine(1, h / 2, w - 1, h / 2);
        } else {
        	// Both icons go into the same 10x10 square at (2,2), so when both flags are set the
        	// arrow covers the key.
        	if (isPK) g.drawImage(keyIcon, 2, 2,10,10, null);
        	if (isFK) g.drawImage(arrowIcon, 2, 2, 10, 10, null);        	
        	// The text starts at x = h + 2, leaving a square of the cell's height for the icon.
        	// For example, with h = 16 the text is drawn at x 18 on baseline 13.
        	g.drawString(getText(), h+2, h - 3);
        }
    }
}
