package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.model.ClientGroupLayerValue;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphicmodel.LayerSourceType;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * The legend toolbar of a report map: one button per layer that is on (a display is needed: the
 * report panel's actions make cursors).
 */
class LegendBarTest
{
	@Test
	void theResizerStaysAheadOfTheLegendButtonsEachTimeTheBarIsFilled()
	{
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		MMap map = MMap.getInstance(LayerSourceType.Standalone, null, null, null, 0, 1, false);
		ClientGroupLayerValue group = new ClientGroupLayerValue(0, "Map", map);
		ClientLayerValue layer = new ClientLayerValue(1, "Parcels");
		group.addClientLayer(layer);
		map.getLayersTree().addGroupLayer(group);
		layer.setOn(true);
		AbstractSpecificRGP rgp = new AbstractSpecificRGP();
		rgp.mmap = map;
		LegendBar bar = new LegendBar(true);
		// filled when the legend is first shown, and again after a layer is switched
		for (int init = 1; init <= 2; init++)
		{
			bar.init(rgp);
			assertEquals(2, bar.getComponentCount(), "init " + init);
			assertSame(bar.getMagicResizer(), bar.getComponent(0), "init " + init);
		}
	}
}
