/*
 * Abstract wrapper that places a single component in the center of a BorderLayout for a status
 * panel. When the current look and feel's toString contains WCLookAndFeel, both the wrapper and
 * the held component are made non-opaque so the background shows through.
 */
package com.galsavex.wc.graphic2.manager.visual;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.UIManager;

abstract public class StatusComponent extends JComponent
{
	private final CustomPropsStatusPanel cpStatusPanel;
	private JComponent componentBeingHeld = null;

	public StatusComponent(CustomPropsStatusPanel cpsp, JComponent toHold)
	{
		cpStatusPanel = cpsp;
		componentBeingHeld = toHold;

		setLayout(new BorderLayout());
		add(componentBeingHeld, BorderLayout.CENTER);

		String lafName = UIManager.getLookAndFeel().toString();
		if (lafName.indexOf("WCLookAndFeel") != -1)
		{
			this.setOpaque(false);
			componentBeingHeld.setOpaque(false);
		}
	}

	private Dimension theDimension = new Dimension(0, 18);
	private Dimension minDimension = null;
	private Dimension maxDimension = null;
	private Dimension prefDimension = null;

}
