package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.graphic2.manager.painters.GraphicPanelPainter2;
import com.galsavex.wc.graphic2.manager.visual.DebugPanel;
import com.galsavex.wc.graphic2.model.ClientGroupLayerValue;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphObjState;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.script.ScriptValueFactory;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.graphic.StrongCacheGraphicSource;
import com.galsavex.wc.kernel.meta.MetaSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.metamodel.valueobject.BankValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A new Graph opens map windows as its view threads do, while the event thread may lay out the
 * desktop (a display is needed).
 */
class GraphTest
{
	private Graph g;
	private MMap map;
	private GraphicObject go;

	/** A Graph of its own, with a desktop no window has been laid out on, and a map of one object. */
	private void newGraphAndMap(boolean mayViewCoords) throws Exception
	{
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		BankParamsInterface bank = (BankParamsInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BankParamsInterface.class}, (p, m, args) -> m.getName().startsWith("getCrsList")
						? Collections.singletonList(SC_CRS.DEFAULT_CRS) : null);
		// the metamodel knows the bank by its name, which titles the window, and the user's right
		// to see real coordinates; no other rights
		MetaSourceInterface meta = (MetaSourceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {MetaSourceInterface.class}, (p, m, args) -> m.getName().equals("get") ? new BankValue("Parcels", 0, null, null)
						: m.getName().equals("hasAccessOnRoleRight") ? (Object) (mayViewCoords && "RIGHT_REAL_COORDS".equals(args[0]))
						: m.getReturnType() == int.class ? (Object) 0 : null);
		SessionInstanceInterface si = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SessionInstanceInterface.class}, (p, m, args) -> {
					switch (m.getName())
					{
						case "getUserProperty": return args[1];
						case "getUserName": return "tester";
						case "getBankParamsRemote": return bank;
						case "getMetaSourceLocal": return meta;
						default: return null;
					}
				});
		// an earlier Graph's windows are closed and their drawing threads, which ask Graph.it(),
		// ended first; the new one is made on the event thread, where those windows paint: none of
		// them finds no Graph and makes one of its own
		if (g != null)
			SwingUtilities.invokeAndWait(g.frame::dispose);
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (Arrays.stream(t.getValue()).anyMatch(e -> e.getClassName().startsWith(GraphicPanelPainter2.class.getName())))
				t.getKey().join(10000);
		SwingUtilities.invokeAndWait(() -> {
			Graph.me = null;
			g = Graph.getInstance(si, null, null, Locale.ENGLISH, null, null);
		});
		g.runApplication();
		map = MMap.getInstance(LayerSourceType.Standalone, si, new ClientManagerFactory(si, false, false), null, 0, 2, false);
		map.initCRS(null, null);
		ClientGroupLayerValue group = new ClientGroupLayerValue(0, "Map", map);
		ClientLayerValue layer = new ClientLayerValue(1, "Parcels");
		layer.setGraphicSource(new StrongCacheGraphicSource(1));
		((LayerSettings) layer.getSettings(false)).getScriptSettings(true).scriptValue =
				ScriptValueFactory.createScriptValue(null, null, 0, 1, 1, null, LayerSourceType.Standalone);
		group.addClientLayer(layer);
		map.getLayersTree().addGroupLayer(group);
		map.getLayersTree().setActiveLayer(1, true);
		GPPolygon parcel = new GPPolygon();
		for (double[] xy : new double[][] {{8, -17}, {8, -6}, {3, -17}})
			parcel.addPoint(CoordinateFactory.newAdvancedCoordinate(xy[0], xy[1]));
		go = new GraphicObject();
		go.addContour(parcel);
		go.setGraphId(7);
		go.recalculateBound();
		map.addObjectToCache(go, 1, false);
	}

	@AfterEach
	void closeTheMainFrame() throws Exception
	{
		if (g != null)
			SwingUtilities.invokeAndWait(g.frame::dispose);
	}

	/** Opens a window of the map for the object from this (view) thread, then shows it as finishIniterRun does. */
	private WCInternalFrame openWindow() throws Exception
	{
		Method addWindow = Graph.class.getDeclaredMethod("addWindowToDP", MMap.class, boolean.class, int.class, List.class);
		addWindow.setAccessible(true);
		addWindow.invoke(g, map, false, 1, Collections.singletonList(7));
		WCInternalFrame frame = (WCInternalFrame) g.getGen().desktopPane.getAllFrames()[0];
		SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
		return frame;
	}

	@Test
	void theViewedObjectIsFittedToTheShownWindowAtAPositiveScale() throws Exception
	{
		newGraphAndMap(true);
		WCInternalFrame frame = openWindow();
		SwingUtilities.invokeAndWait(() -> {
			GraphicPanel gp = frame.getGraphicPanel();
			BoundRect b = new BoundRect(go.getBound());
			b.expand(0.2);
			assertTrue(map.getScale() > 0, String.valueOf(map.getScale()));
			assertEquals(ProjectionTransform.getScale(map.getCurrentCRS(), b, gp.getWidth(), gp.getHeight()), map.getScale(), 1e-9);
		});
	}

	@Test
	void scaleInWorksInAWindowOpenedAfterTheLastOneWasClosed() throws Exception
	{
		newGraphAndMap(true);
		for (int open = 1; open <= 2; open++)
		{
			WCInternalFrame frame = openWindow();
			double scale = map.getScale();
			SwingUtilities.invokeAndWait(() -> g.getZoomInKeyboardAction().actionPerformed(null));
			assertEquals(2 * scale, map.getScale(), 1e-9, "open " + open);
			// closed with nothing unsaved, as WCInFrameCloser closes it
			SwingUtilities.invokeAndWait(frame::closeTheWindow);
		}
	}

	@Test
	void closingTheLastWindowByTheMenuLeavesNoActiveWindow() throws Exception
	{
		newGraphAndMap(true);
		openWindow();
		SwingUtilities.invokeAndWait(() -> g.getCloseActiveWindowAction().actionPerformed(null));
		assertEquals(0, g.getGen().desktopPane.getAllFrames().length);
		assertNull(g.getGen().activeWindow);
	}

	@Test
	void aCancelledColorDialogKeepsTheBackgroundColor() throws Exception
	{
		newGraphAndMap(true);
		openWindow();
		Color before = g.getGen().backgroundColor;
		SwingUtilities.invokeLater(() -> g.getBackgroundColorAction().actionPerformed(null));
		// the user closes the dialog without choosing
		Window dialog = null;
		while (dialog == null)
		{
			Thread.sleep(50);
			dialog = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing() && "Color Dialog".equals(((JDialog) w).getTitle())).findFirst().orElse(null);
		}
		SwingUtilities.invokeAndWait(dialog::dispose);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(before, g.getGen().backgroundColor);
	}

	/** The components of c and of all it holds, c's first. */
	private static Stream<Component> tree(Component c)
	{
		return Stream.concat(Stream.of(c), c instanceof Container
				? Arrays.stream(((Container) c).getComponents()).flatMap(GraphTest::tree) : Stream.empty());
	}

	@Test
	void theDebugTabRenamesTheActiveObject() throws Exception
	{
		newGraphAndMap(true);
		// the object is being edited, as NewObjKeeper gives it a state
		go.setGOState(GraphObjState.getInstance(go));
		map.setActiveObject(go);
		DebugPanel debug = new DebugPanel();
		debug.theComponentShown(null);
		openWindow();
		SwingUtilities.invokeAndWait(() -> {
			// the user unfolds the active object's row, types a name into its field and presses Enter
			Component row = tree(debug).filter(c -> c instanceof Box && ((Box) c).getComponentCount() > 0
					&& ((Box) c).getComponent(0) instanceof JLabel && "акт.объект в MMap".equals(((JLabel) ((Box) c).getComponent(0)).getText()))
					.findFirst().get();
			row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			JTextField name = (JTextField) tree(debug).filter(c -> c instanceof JTextField).findFirst().get();
			name.setText("Well");
			name.postActionEvent();
			assertEquals("Well", go.getGOState().getDefaultName());
			assertFalse(tree(debug).anyMatch(c -> c == name), "the row folds back");
		});
	}

	@Test
	void theStatusBarShowsTheCoordinatesUnderTheMouseToAUserWhoMayViewThem() throws Exception
	{
		for (boolean mayViewCoords : new boolean[] {true, false})
		{
			newGraphAndMap(mayViewCoords);
			WCInternalFrame frame = openWindow();
			SwingUtilities.invokeAndWait(() -> {
				GraphicPanel gp = frame.getGraphicPanel();
				// the mouse at the panel's centre stands over the map's centre
				Coordinate c = map.getCenter();
				gp.dispatchEvent(new MouseEvent(gp, MouseEvent.MOUSE_MOVED, 0, 0, gp.getWidth() / 2, gp.getHeight() / 2, 0, false));
				NumberFormat f = gp.getTheFormat(true);
				assertEquals(mayViewCoords ? "x: " + f.format(c.getX()) + " y: " + f.format(c.getY()) : "x: y: ",
						frame.statusComponents.getLblCurPos().getText());
			});
		}
	}
}
