/*
 * Builds a Graph and a map window by hand on the event thread, then fires the read-progress event
 * through Graph's PCS twice, first with 5 of 10 objects read and then with 10 of 10, as a draw
 * does. After each event the frame is laid out again. The map panel's height must still equal its
 * height before the draw, so the status bar's progress display never takes room from the map.
 */
package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.graphic2.model.ClientGroupLayerValue;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A map window's status bar while its layers are read (a display is needed: Graph is an
 * applet in a frame).
 */
class WCInternalFrameTest
{
	@Test
	void theMapKeepsItsHeightWhileADrawReadsItsLayers() throws Exception
	{
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				// the session keeps no user properties: each is its default
				SessionInstanceInterface si = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] {SessionInstanceInterface.class}, (p, m, args) -> m.getName().equals("getUserProperty") ? args[1] : null);
				Graph g = Graph.getInstance(si, null, null, Locale.ENGLISH, null, null);
				g.runApplication();
				MMap map = MMap.getInstance(LayerSourceType.Standalone, si, null, null, 0, 1, false);
				ClientGroupLayerValue group = new ClientGroupLayerValue(0, "Map", map);
				group.addClientLayer(new ClientLayerValue(1, "Parcels"));
				map.getLayersTree().addGroupLayer(group);
				map.getLayersTree().setActiveLayer(1, true);
				GraphicPanel gp = new GraphicPanel(map);
				WCInternalFrame frame = new WCInternalFrame("Parcels", 0, 0, 600, 400, 15, null, gp);
				g.getGen().desktopPane.add(frame);
				frame.setVisible(true);
				frame.validate();
				// The panel's height after the first layout, before any progress event.
				int height = gp.getHeight();
				// a draw starts: 5 of 10 objects read; then it ends: 10 of 10
				for (int read : new int[] {5, 10})
				{
					// The new value is an int pair holding the total of 10 and the number read so
					// far; the map is passed as the old value.
					g.getPCS().firePropertyChange("5972885f85ad1c0e", map, new int[] {10, read});
					// Laid out again, so any size change caused by the status bar shows up in the
					// panel's height.
					frame.validate();
					assertEquals(height, gp.getHeight(), read + " of 10 read");
				}
			}
			catch (Exception e)
			{
				// Turns a checked exception into an unchecked one; invokeAndWait rethrows it
				// wrapped, so the test fails.
				throw new RuntimeException(e);
			}
		});
	}
}
