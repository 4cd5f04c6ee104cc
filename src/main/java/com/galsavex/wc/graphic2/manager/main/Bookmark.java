package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.interaction.listener.GraphicInterfaceListener;
import com.galsavex.wc.util.Math2;

import java.beans.PropertyVetoException;
import java.nio.charset.StandardCharsets;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * A remembered view of a map window: bank, model, centre and scale under a name. Stored as the
 * hex form of "model|bank kind|bank|x|y|scale|name".
 */
public class Bookmark
{
	private int modelId;
	private Object bankId;
	private double x;
	private double y;
	private double scale;
	private String name = "";

	/** The view the panel shows now. */
	public Bookmark(Object bankId, int modelId, GraphicPanel gp)
	{
		this.bankId = bankId;
		this.modelId = modelId;
		this.x = gp.getCenter().getX();
		this.y = gp.getCenter().getY();
		this.scale = gp.getScale();
	}

	/**
	 * @param text the text form, as buryBookmark stores it before hex encoding
	 */
	public Bookmark(String text)
	{
		String[] f = text.split("\\|", 7);
		if (f.length < 7) throw new IllegalArgumentException("bookmark: " + text);
		modelId = Integer.parseInt(f[0]);
		if ("I".equals(f[1])) bankId = Integer.valueOf(f[2]);
		else if ("L".equals(f[1])) bankId = Long.valueOf(f[2]);
		else bankId = f[2];
		x = Double.parseDouble(f[3]);
		y = Double.parseDouble(f[4]);
		scale = Double.parseDouble(f[5]);
		name = f[6];
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name != null ? name : "";
	}

	/** The hex form of the text form, for the user properties. */
	public String buryBookmark()
	{
		String kind = bankId instanceof Integer ? "I" : bankId instanceof Long ? "L" : "S";
		String text = modelId + "|" + kind + "|" + bankId + "|" + x + "|" + y + "|" + scale + "|" + name;
		return Math2.bytesToHexString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Shows the view: in the open window of the same bank and model, or in a new one when none
	 * is open, once that window is made.
	 */
	public void execute()
	{
		if (show()) return;
		Graph.it().addGraphicChangeListener(new GraphicInterfaceListener()
		{
			public void graphicWindowInited()
			{
				// the listeners are being called: this one is taken out and the view set afterwards
				SwingUtilities.invokeLater(() -> {
					Graph.it().graphListener.changeListeners.remove(this);
					show();
				});
			}

			public void graphicWindowClosed()
			{
			}
		});
		Graph.it().view(modelId, bankId, 0, false);
	}

	/** Sets the view in the open window of the same bank and model; false when none is open. */
	private boolean show()
	{
		JInternalFrame[] frames = Graph.it().getGen().desktopPane.getAllFrames();
		for (int i = 0; i < frames.length; i++)
		{
			if (!(frames[i] instanceof WCInternalFrame)) continue;
			GraphicPanel gp = ((WCInternalFrame) frames[i]).getGraphicPanel();
			MMap map = gp.getMMap();
			if (map != null && map.getModelId() == modelId && bankId != null && bankId.equals(map.getBankId()))
			{
				try
				{
					frames[i].setIcon(false);
					frames[i].setSelected(true);
				}
				catch (PropertyVetoException e)
				{
					// the frame keeps its state
				}
				gp.setCenter(CoordinateFactory.newAdvancedCoordinate(x, y));
				gp.setScale(scale);
				gp.draw(0);
				return true;
			}
		}
		return false;
	}
}
