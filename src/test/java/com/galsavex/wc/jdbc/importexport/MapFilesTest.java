/*
 * Round-trips map objects through the MapInfo MIF/MID, MapInfo raster table and shapefile DAOs in
 * a JUnit temporary folder, and parses hand-written MIF/MID text. Each DAO gets its path before
 * saveObjects or getAllObjects is called. The helper object builds a GraphicObject with one
 * contour and default MapSettings from flat x, y pairs. The helper contours flattens objects into
 * strings of class name and points, so lists written and read back can be compared with
 * assertEquals.
 */
package com.galsavex.wc.jdbc.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.jdbc.importexport.mapinfodif.MapInfoMifFileGraphicDAO;

import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.graphicmodel.image.LocalImage;
import com.galsavex.wc.jdbc.importexport.mapinforaster.MapInfoRasterFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.shapefile.ArcInfoShapeFileGraphicDAO;
import com.galsavex.wc.kernel.graphic.StandaloneGraphicSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Map files written and read back through the file graphic DAOs of the map window's export and
 * import.
 */
class MapFilesTest
{
	/**
	 * JUnit gives each test a fresh folder and removes it afterwards, so file names can repeat
	 * from test to test.
	 */
	@TempDir
	Path dir;

	/**
	 * The pairs are appended after any points p already has, and xy must have an even length.
	 */
	private static GraphicObject object(GraphicPrimitive p, double... xy)
	{
		for (int i = 0; i < xy.length; i += 2)
			p.addPoint(CoordinateFactory.newAdvancedCoordinate(xy[i], xy[i + 1]));
		GraphicObject go = new GraphicObject();
		go.setSettings(new MapSettings());
		go.addContour(p);
		return go;
	}

	/** Each contour as its class and points, so that objects written and read back compare. */
	private static List<String> contours(List<GraphicObject> objects)
	{
		List<String> res = new ArrayList<String>();
		for (GraphicObject go : objects)
			for (int i = 0; i < go.numContours(); i++)
			{
				GraphicPrimitive p = go.getContour(i);
				// Each string starts with the primitive's simple class name, followed by a space
				// and an x,y pair for each point, so both the class and the point order must
				// match.
				StringBuilder sb = new StringBuilder(p.getClass().getSimpleName());
				for (int j = 0; j < p.numPoints(); j++)
					sb.append(' ').append(p.getPoint(j).getX()).append(',').append(p.getPoint(j).getY());
				res.add(sb.toString());
			}
		return res;
	}

	@Test
	void mifRoundTripKeepsPointsLinesRegionsAndText() throws Exception
	{
		// Four objects: a point, a three-point line, a closed square region, and a two-point line
		// that gets the text as its second contour below.
		List<GraphicObject> objects = Arrays.asList(object(new GPPoints(), 1, 2),
				object(new GPLineString(), 0, 0, 10, 5, 20, 0),
				object(new GPPolygon(), 10, 0, 10, 10, 0, 10, 0, 0),
				object(new GPLineString(), 3, 3, 4, 4));
		GPText text = new GPText();
		text.setText("Дом");
		text.addPoint(CoordinateFactory.newAdvancedCoordinate(3, 4));
		text.addPoint(CoordinateFactory.newAdvancedCoordinate(3, 6));
		objects.get(3).addContour(text);
		String path = new File(dir.toFile(), "m.mif").getPath();
		MapInfoMifFileGraphicDAO out = new MapInfoMifFileGraphicDAO();
		out.setPath(path);
		out.saveObjects(objects);

		MapInfoMifFileGraphicDAO in = new MapInfoMifFileGraphicDAO();
		in.setPath(path);
		List<GraphicObject> read = in.getAllObjects();
		// Only the first four strings are compared, which leaves out the fifth, the text's; the
		// text's content is checked on the next line.
		assertEquals(contours(objects).subList(0, 4), contours(read).subList(0, 4));
		// The Cyrillic text comes back as the second contour of the fourth object.
		assertEquals("Дом", ((GPText) read.get(3).getContour(1)).getText());
	}

	@Test
	void mifWithARoundRectAndARotatedLabelledTextKeepsItsRecordsInStep() throws Exception
	{
		File mif = new File(dir.toFile(), "r.mif");
		// One column and three objects: a round rectangle, a text whose record carries Angle and
		// Label lines, and a point. The objects stay paired with the three MID rows only if the
		// text's option lines are read as part of the text.
		Files.write(mif.toPath(), ("Version 300\nColumns 1\n  Name Char(10)\nData\n\nRoundrect 0 0 10 10 2\n"
				+ "Text \"A\"\n  0 0 2 2\n  Angle 30\n  Label Line Simple 1 1\nPoint 5 5\n").getBytes());
		Files.write(new File(dir.toFile(), "r.mid").toPath(), "\"a\"\n\"b\"\n\"c\"\n".getBytes());
		MapInfoMifFileGraphicDAO in = new MapInfoMifFileGraphicDAO();
		in.setPath(mif.getPath());
		List<GraphicObject> read = in.getAllObjects();
		assertEquals(3, read.size());
		// Roundrect comes back as a polygon. With a corner radius of 2, each corner loses 4 - pi,
		// about 0.86, which gives about 96.57 for the area checked next; the 0.5 tolerance allows
		// for the curves being made of segments.
		assertEquals(Arrays.asList(GPPolygon.class, GPText.class, GPPoints.class), Arrays.asList(
				read.get(0).getContour(0).getClass(), read.get(1).getContour(0).getClass(), read.get(2).getContour(0).getClass()));
		// the rectangle less its four rounded corners, outlined without crossing itself
		assertEquals(100 - (4 - Math.PI) * 4, ((GPPolygon) read.get(0).getContour(0)).area(), 0.5);
	}

	@Test
	void midValuesAreSplitAtTheDelimiterTheMifDeclares() throws Exception
	{
		File mif = new File(dir.toFile(), "t.mif");
		// The header declares a tab as the delimiter and three columns: char, integer, char.
		Files.write(mif.toPath(), ("Version 300\nDelimiter \"\t\"\nColumns 3\n  A Char(5)\n  N Integer\n  B Char(5)\nData\n"
				+ "Point 1 1\n").getBytes());
		// One MID row split at tabs into three values.
		Files.write(new File(dir.toFile(), "t.mid").toPath(), "\"a\"\t5\t\"b\"\n".getBytes());
		MapInfoMifFileGraphicDAO in = new MapInfoMifFileGraphicDAO();
		in.setPath(mif.getPath());
		in.getAllObjects();
		// The row's values are held under the key -1 once getAllObjects has run, with the quotes
		// dropped and N read as an Integer.
		assertEquals(Arrays.asList("a", 5, "b"), in.getScripts().get(-1));
	}

	@Test
	void rasterTableIsWrittenIntoAFolderAndReadFromIt() throws Exception
	{
		GPImage image = new GPImage();
		image.setURL("img.png");
		// The image is placed by four corners spanning x 10 to 50 and y 100 to 200.
		List<GraphicObject> objects = Collections.singletonList(object(image, 10, 100, 10, 200, 50, 200, 50, 100));
		MapInfoRasterFileGraphicDAO out = new MapInfoRasterFileGraphicDAO();
		out.setPath(dir.toString());
		// The overridden getImageInterface answers any path with a blank 4 by 3 RGB image, so no
		// image file has to exist.
		out.setGsi(new StandaloneGraphicSource()
		{
			@Override
			public ImageInterface getImageInterface(String imageFilePath, String fields)
			{
				LocalImage li = new LocalImage();
				li.setImage(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB));
				return li;
			}
		});
		out.saveObjects(objects);
		// The folder ends up holding only img.tab, named from the image URL's base name; no PNG is
		// written into it.
		assertEquals(Arrays.asList("img.tab"), Arrays.asList(dir.toFile().list()));

		MapInfoRasterFileGraphicDAO in = new MapInfoRasterFileGraphicDAO();
		in.setPath(dir.toString());
		// The reader is given the folder, not the table file.
		List<GraphicObject> read = in.getAllObjects();
		assertEquals("img.png", ((GPImage) read.get(0).getContour(0)).getURL());
		assertEquals(contours(objects), contours(read));
	}

	@Test
	void shapefileKeepsCyrillicFieldNames() throws Exception
	{
		// Two line objects, so both contours have the same primitive class.
		List<GraphicObject> objects = Arrays.asList(object(new GPLineString(), 0, 0, 10, 5),
				object(new GPLineString(), 1, 1, 2, 2, 3, 1));
		ArcInfoShapeFileGraphicDAO out = new ArcInfoShapeFileGraphicDAO();
		out.setPath(new File(dir.toFile(), "roads.shp").getPath());
		out.saveObjects(objects);

		// one file triple a primitive class
		ArcInfoShapeFileGraphicDAO in = new ArcInfoShapeFileGraphicDAO();
		// Saving roads.shp with line objects produced roads_gplinestring.shp: the base name, an
		// underscore, and the lowercased class name.
		in.setPath(new File(dir.toFile(), "roads_gplinestring.shp").getPath());
		List<GraphicObject> read = in.getAllObjects();
		// The field names come back in Cyrillic; the first has ten letters, the most a dBase field
		// name can hold.
		assertEquals(Arrays.asList("Наименован", "Код"), in.getFields());
		assertEquals(contours(objects), contours(read));
	}
}
