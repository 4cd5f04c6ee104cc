/*
 * Checks that AutoCadDxfFileGraphicDAO turns DXF text into graphic objects: an INSERT places a
 * block's line, and a SOLID comes back as a polygon. Each test passes its group-code text to read,
 * which writes it into the temporary folder and loads every object from that file.
 */
package com.galsavex.wc.jdbc.importexport.dxf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DxfBlocksTest
{
	/**
	 * JUnit makes a fresh empty folder for each test, so one test's files never meet another's.
	 */
	@TempDir
	Path dir;

	/** The objects that the DXF source gives for a file of this text. */
	private List<GraphicObject> read(String name, String dxf) throws Exception
	{
		File file = new File(dir.toFile(), name);
		// The DXF here holds only ASCII, so it is written byte for byte in that charset.
		Files.write(file.toPath(), dxf.getBytes("US-ASCII"));
		AutoCadDxfFileGraphicDAO dao = new AutoCadDxfFileGraphicDAO();
		dao.setPath(file.getPath());
		return dao.getAllObjects();
	}

	@Test
	void insertPlacesTheBlockAtInsertPointMinusBasePoint() throws Exception
	{
		// block B: a line from its base point (10, 10) to (11, 10); inserted at (100, 200)
		String dxf = String.join("\n", "0", "SECTION", "2", "BLOCKS",
				"0", "BLOCK", "2", "B", "10", "10.0", "20", "10.0", "1", "B",
				"0", "LINE", "10", "10.0", "20", "10.0", "11", "11.0", "21", "10.0",
				"0", "ENDBLK", "0", "ENDSEC",
				"0", "SECTION", "2", "ENTITIES",
				"0", "INSERT", "2", "B", "10", "100.0", "20", "200.0",
				"0", "ENDSEC", "0", "EOF", "");
		List<GraphicObject> read = read("b.dxf", dxf);
		assertEquals(1, read.size());
		// the map's coordinates are the file's y, x
		GraphicPrimitive line = read.get(0).getContour(0);
		// The offset is insert minus base, (100, 200) minus (10, 10) = (90, 190), so the block's
		// (10, 10) and (11, 10) land at (100, 200) and (101, 200), and in map order they read 200
		// 100 and 200 101.
		assertEquals("200.0 100.0, 200.0 101.0", line.getPoint(0).getX() + " " + line.getPoint(0).getY() + ", "
				+ line.getPoint(1).getX() + " " + line.getPoint(1).getY());
	}

	@Test
	void aSolidIsReadAsAPolygon() throws Exception
	{
		// One SOLID whose four corners come in group codes 10 to 13 for x and 20 to 23 for y; the
		// empty last element ends the text with a newline.
		String dxf = String.join("\n", "0", "SECTION", "2", "ENTITIES",
				"0", "SOLID", "10", "0.0", "20", "0.0", "11", "1.0", "21", "0.0", "12", "0.0", "22", "1.0", "13", "1.0", "23", "1.0",
				"0", "ENDSEC", "0", "EOF", "");
		List<GraphicObject> read = read("s.dxf", dxf);
		assertEquals(1, read.size());
		// Only the type of the first contour is checked, not its points.
		assertTrue(read.get(0).getContour(0) instanceof GPPolygon);
	}
}
