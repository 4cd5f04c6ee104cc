/*
 * Connects a file path to the Galsavex TXT importer and exporter, and owns the file reader and
 * writer it opens. Two flags, point numbering and a Z coordinate, are saved to XML attributes and
 * loaded from them. The flags set up the importer. Export always uses numbered points without Z.
 * Opening for import also reads the file header, chooses a block and sets the field count before
 * the base class runs. Closing lets the base class finish first and then closes the file.
 */
package com.galsavex.wc.jdbc.importexport.geocadtxt;

import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.jdbc.importexport.FileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.ImportException;
import com.galsavex.wc.jdbc.importexport.ImportExportFactory;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Imports and exports Galsavex TXT files. numPoints and zCoord are stored in and restored from XML
 * attributes.
 */
public class GalsavexTxtFileGraphicDAO extends FileGraphicDAO {

	/**
	 * Opened in openImportFile and closed in closeImportFile.
	 */
	private FileReader reader;
	/**
	 * Opened in openExportFile and closed in closeExportFile.
	 */
	private Writer writer;

	private boolean numPoints;
	private boolean zCoord;

	public GalsavexTxtFileGraphicDAO() {
	}

	@Override
	protected void openImportFile() throws GraphicException {        
		try {
			reader = new FileReader(path);
		} 
		catch (FileNotFoundException e) {
			throw new GraphicException(2056, e); 
		}

		// The stored flags decide how the importer reads coordinate lines.
		importer = ImportExportFactory.newImporterGalsavexTxt(reader, isNumPoints(), isZCooAnInt());

		try {
			((ImporterGalsavexTxt) importer).init();
			((ImporterGalsavexTxt) importer).selectBlockId(null);
			// A null field list counts as zero fields.
			List<String> fields = importer.getFields();
			int size = fields==null ? 0 : fields.size();
			((ImporterGalsavexTxt) importer).setFieldNumber(size);
		}
		catch (ImportException e) {
			throw new GraphicException(GraphicErrors.CANT_READ, e); 
		}

		// The base class runs only after the importer is fully set up.
		super.openImportFile();
	}

	@Override
	protected void closeImportFile() {
		// The base class closes first, then the reader. Errors from closing the reader are
		// printed, not thrown.
		super.closeImportFile();
		try {
			if (reader != null) {
				reader.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void openExportFile() throws GraphicException {
		// The exporter writes numbered points without Z, whatever the stored flags are.
		exporter = new ExporterGalsavexTxt(false);
		try {
			writer = new FileWriter(path);
		} 
		catch (IOException e) {
			throw new GraphicException(5404, e); 
		}
		((ExporterGalsavexTxt)exporter).init(writer, true, false);
	}

	@Override
	protected void closeExportFile() throws GraphicException {
		// The file writer is closed after the base class finishes, also when the exporter's close
		// fails. The writer's own close errors are only printed.
		try {
			super.closeExportFile();
		}
		finally {
			if (writer != null) {
				try {
					writer.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void writeAttrs(AttributesImpl attrs) {
		// Flags are stored as the strings "true" or "false".
		attrs.addAttribute("", "", "numPoints", "CDATA", Boolean.toString(numPoints));
		attrs.addAttribute("", "", "zCoord", "CDATA", Boolean.toString(zCoord));
	}

	@Override
	public void readAttrs(Attributes attrs) {
		// Boolean.parseBoolean gives false for a missing attribute, so an absent flag reads as
		// false.
		numPoints = Boolean.parseBoolean(attrs.getValue("numPoints"));
		zCoord = Boolean.parseBoolean(attrs.getValue("zCoord"));
	}

	public boolean isNumPoints() {
		return numPoints;
	}

	public void setNumPoints(boolean numPoints) {
		this.numPoints = numPoints;
	}

	public boolean isZCooAnInt() {
		return zCoord;
	}

	public void setZCoord(boolean hasZCoord) {
		this.zCoord = hasZCoord;
	}
}
