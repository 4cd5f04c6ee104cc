package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.model.ClientGroupLayerValue;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.script.ScriptValueFactory;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.graphic.StrongCacheGraphicSource;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A new polygon drawn in a map window: the window opened as Graph opens it, the menu's actions,
 * and mouse clicks given to the map panel; the object being edited handed over to another one (a
 * display is needed: Graph is an applet in a frame).
 */
class GraphicPanelTest
{
	private GraphicPanel gp;

	private void click(int x, int y, int modifiers)
	{
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
			gp.dispatchEvent(new MouseEvent(gp, id, System.currentTimeMillis(), modifiers | InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * Opens a window of a map with one layer of objects held in memory, as Graph opens it; the map
	 * is kept in the list of maps, as Graph makes them: the editor's cache is kept by map.
	 */
	private WCInternalFrame openRoadsWindow() throws Exception
	{
		// the bank's parameters: a bank with the default CRS only
		BankParamsInterface bank = (BankParamsInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BankParamsInterface.class}, (p, m, args) -> m.getName().startsWith("getCrsList")
						? Collections.singletonList(SC_CRS.DEFAULT_CRS) : null);
		// the session keeps no user properties: each is its default
		SessionInstanceInterface si = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SessionInstanceInterface.class}, (p, m, args) -> {
					switch (m.getName())
					{
						case "getUserProperty": return args[1];
						case "getUserName": return "tester";
						case "getBankParamsRemote": return bank;
						default: return null;
					}
				});
		Graph g = Graph.getInstance(si, null, null, Locale.ENGLISH, null, null);
		g.runApplication();
		MMap map = MMap.getInstance(LayerSourceType.Standalone, si, null, null, 0, 1, true);
		map.initCRS(null, null);
		ClientGroupLayerValue group = new ClientGroupLayerValue(0, "Map", map);
		ClientLayerValue layer = new ClientLayerValue(1, "Roads");
		// as StandaloneLayerFactory makes a layer of objects held in memory
		layer.setGraphicSource(new StrongCacheGraphicSource(1));
		((LayerSettings) layer.getSettings(false)).getScriptSettings(true).scriptValue =
				ScriptValueFactory.createScriptValue(null, null, 0, 1, 1, null, LayerSourceType.Standalone);
		group.addClientLayer(layer);
		map.getLayersTree().addGroupLayer(group);
		map.getLayersTree().setActiveLayer(1, true);
		map.setScale(10);
		gp = new GraphicPanel(map);
		WCInternalFrame frame = new WCInternalFrame("Roads", 0, 0, 600, 400, 15, null, gp);
		g.getGen().desktopPane.add(frame);
		frame.setVisible(true);
		g.getGen().activeWindow = frame;
		frame.validate();
		return frame;
	}

	@Test
	void verticesAreAddedToANewPolygonThroughThePanel() throws Exception
	{
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				openRoadsWindow();
				Graph g = Graph.it();

				g.getCreateNewObjectAction().actionPerformed(null);
				g.getCreateGPPolygonAction().setPressed(true);
				g.getCreateGPPolygonAction().actionPerformed(null);
				// shift and click starts the object with its first vertex
				click(100, 100, InputEvent.SHIFT_MASK);
				assertSame(NewObjKeeper.getActiveObject(), gp.getCurGraphObj());
				// fast point creation: each click adds a vertex
				g.getPlusMinusAction().actionPerformed(null);
				click(200, 100, 0);
				click(200, 200, 0);
				g.getPlusMinusAction().actionPerformed(null);
				g.getCreateGPPolygonAction().actionPerformed(null);

				GraphicObject go = gp.getCurGraphObj();
				GraphicPrimitive c = go.getContour(0);
				assertTrue(c instanceof GPPolygon, c.getClass().getName());
				assertEquals(3, c.numPoints());
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	void thePrintFrameDraggedOutAndBackLooksAsBefore() throws Exception
	{
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				WCInternalFrame frame = openRoadsWindow();
				try
				{
					// pressed at (100, 100): the frame is made there and its corner is taken
					gp.gPt.setPressPoint(new Point(100, 100), null);
					gp.printArea.theMousePressed(new MouseEvent(gp, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false));
					int[][] seen = new int[3][];
					int[] to = {200, 300, 200};
					for (int i = 0; i < to.length; i++)
					{
						gp.gPt.setCurrPoint(new Point(to[i], to[i]), null);
						gp.printArea.theMouseDragged(new MouseEvent(gp, MouseEvent.MOUSE_DRAGGED, 0, 0, to[i], to[i], 0, false));
						BufferedImage shown = new BufferedImage(gp.getWidth(), gp.getHeight(), BufferedImage.TYPE_INT_RGB);
						gp.printArea.draw(shown.createGraphics());
						seen[i] = shown.getRGB(0, 0, shown.getWidth(), shown.getHeight(), null, 0, shown.getWidth());
					}
					assertFalse(Arrays.equals(seen[0], seen[1]));
					assertArrayEquals(seen[0], seen[2]);
				}
				finally
				{
					frame.closeTheWindow();
				}
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	void theEditedObjectGivesWayToAnotherWithOrWithoutChanges() throws Exception
	{
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				WCInternalFrame frame = openRoadsWindow();
				Graph g = Graph.it();
				MMap map = gp.getMMap();
				GraphicObject a = new GraphicObject(), b = new GraphicObject();
				g.getGen().undoFuncs.createObject(a, gp);
				g.getGen().undoFuncs.createObject(b, gp);
				try
				{
					// a, left unchanged, gives way to b
					NewObjKeeper.setActiveObject(a, map, 1);
					NewObjKeeper.setActiveObject(b, map, 1);
					// b, changed, gives way to a: b waits in the cache and a is edited
					NewObjKeeper.setActiveObject(b, map, 1);
					GPPoints point = new GPPoints();
					point.addPoint(CoordinateFactory.newAdvancedCoordinate(1, 2));
					g.getGen().undoFuncs.addContour(b, point);
					NewObjKeeper.setActiveObject(a, map, 1);
					assertSame(a, NewObjKeeper.getActiveObject());
					assertTrue(NewObjKeeper.getObjectsInCache().contains(b));
				}
				finally
				{
					// the next test of this Graph finds nothing being edited and no window
					NewObjKeeper.clearObjInCacheByMMap(map);
					frame.closeTheWindow();
				}
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
	}
}
