/*
 * Writes a raster table for one image object into a folder and reads it back, first by the folder
 * and then by the table's own path. The image file must exist beside the table before saving. The
 * object's corners are expected back within 1e-3, and reading one table by path must give the
 * folder as the image file's location.
 */
package com.galsavex.wc.jdbc.mapinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A raster table written beside its image and read back, as the map's export/import dialog saves
 * into and loads from a folder.
 */
class MapInfoRasterGraphicDAOTest
{
	@TempDir
	Path dir;

	@Test
	void rasterTableWrittenIntoAFolderComesBackWithTheSameCorners() throws Exception
	{
		// A 5 by 4 PNG that the image object's relative URL names.
		ImageIO.write(new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB), "png", new File(dir.toFile(), "img.png"));
		GPImage image = new GPImage();
		image.setURL("img.png");
		// Four corners as x, y pairs: (10, 100), (10, 200), (50, 200), (50, 100).
		double[] corners = {10, 100, 10, 200, 50, 200, 50, 100};
		for (int i = 0; i < corners.length; i += 2)
			image.addPoint(CoordinateFactory.newAdvancedCoordinate(corners[i], corners[i + 1]));
		GraphicObject go = new GraphicObject();
		go.addContour(image);
		MapInfoRasterGraphicDAO out = new MapInfoRasterGraphicDAO();
		// A folder path, so the table is written into it.
		out.setPath(dir.toString());
		out.saveObjects(Collections.singletonList(go));

		MapInfoRasterGraphicDAO in = new MapInfoRasterGraphicDAO();
		in.setPath(dir.toString());
		List<GraphicObject> read = in.getAllObjects();
		GPImage back = (GPImage) read.get(0).getContour(0);
		assertEquals("img.png", back.getURL());
		for (int i = 0; i < corners.length; i += 2)
		{
			// Pair i of the array is point i / 2.
			assertEquals(corners[i], back.getPoint(i / 2).getX(), 1e-3);
			assertEquals(corners[i + 1], back.getPoint(i / 2).getY(), 1e-3);
		}

		// one table named by its path: the image folder is the table's folder
		in.setPath(new File(dir.toFile(), "img.tab").getPath());
		// The first object read from that single table.
		GPImage one = (GPImage) in.getGraphicObject(0).getContour(0);
		assertEquals(dir.toString(), ((ImageSettings) one.getSettings(true)).getImageFilePath(true));
	}
}
