/*
 * Horizontal box with a bevel border that holds an optional text label, plus a helper that fixes
 * button sizes for it.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.swing.CustomBevelBorder;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class StatusLine extends Box
{
	JLabel label = new JLabel("Original");

	public StatusLine()
	{
		super(BoxLayout.X_AXIS);
		setBorder(new CustomBevelBorder(1, 1));
	}
	
	public void setLabel(String text)
	{
		if(text == null)
		{
			try
			{
				remove(label);
			}
			catch (Exception ex)
			{}
		}
		else
		{
			// The label is added only while it is detached, so repeated calls keep its position
			// and change only the text; a null text removes it instead.
			if(label.getParent() == null)
				add(label);
			label.setText(text);
		}
	}

	/**
	 * @param abtn - кнопка для изменения размеров
	 * @param awidth - ширина
	 * @param aheight - высота
	 */
	public static void resizeButton(AbstractButton abtn, int awidth, int aheight)
	{
		// Equal minimum, preferred and maximum sizes stop BoxLayout from stretching or shrinking
		// the button.
		Dimension theDimension = new Dimension(awidth, aheight);
		abtn.setMinimumSize(theDimension);
		abtn.setPreferredSize(theDimension);
		abtn.setMaximumSize(theDimension);
		abtn.setText("");
		abtn.setRolloverEnabled(true);
		abtn.setFocusable(false);
		abtn.setBorder(null);
	}
}
