package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.model.ClientGroupLayerValue;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.script.ScriptValueFactory;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.graphic.StrongCacheGraphicSource;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The object being edited in a map window handed over to another one (a display is needed: Graph
 * is an applet in a frame).
 */
class NewObjKeeperTest
{
	@Test
	void theEditedObjectGivesWayToAnotherWithOrWithoutChanges() throws Exception
	{
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				BankParamsInterface bank = (BankParamsInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] {BankParamsInterface.class}, (p, m, args) -> m.getName().startsWith("getCrsList")
								? Collections.singletonList(SC_CRS.DEFAULT_CRS) : null);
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
				// a map kept in the list of maps, as Graph makes them: the editor's cache is kept by map
				MMap map = MMap.getInstance(LayerSourceType.Standalone, si, null, null, 0, 1, true);
				map.initCRS(null, null);
				ClientGroupLayerValue group = new ClientGroupLayerValue(0, "Map", map);
				ClientLayerValue layer = new ClientLayerValue(1, "Roads");
				layer.setGraphicSource(new StrongCacheGraphicSource(1));
				((LayerSettings) layer.getSettings(false)).getScriptSettings(true).scriptValue =
						ScriptValueFactory.createScriptValue(null, null, 0, 1, 1, null, LayerSourceType.Standalone);
				group.addClientLayer(layer);
				map.getLayersTree().addGroupLayer(group);
				map.getLayersTree().setActiveLayer(1, true);
				GraphicPanel gp = new GraphicPanel(map);
				WCInternalFrame frame = new WCInternalFrame("Roads", 0, 0, 600, 400, 15, null, gp);
				g.getGen().desktopPane.add(frame);
				frame.setVisible(true);
				g.getGen().activeWindow = frame;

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
