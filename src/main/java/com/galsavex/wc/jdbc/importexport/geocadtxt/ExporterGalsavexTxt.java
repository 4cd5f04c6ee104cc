/*
 * Writes graphic objects and their field values as Galsavex TXT text through a buffered writer.
 * Call init(Writer) or init(Writer, boolean, boolean) first to set the writer, then init(List) to
 * write the "!" header that describes each block structure. Call nextBlock(id) before export: it
 * sets the name that each record's "#" line carries. Each export call writes one record: the block
 * line, the field lines, and then a type line and coordinate lines for each primitive.
 * nextIteration allows one pass, and close flushes the buffered output.
 */
package com.galsavex.wc.jdbc.importexport.geocadtxt;

import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.jdbc.importexport.AbstractExporter;
import com.galsavex.wc.jdbc.importexport.BlockStructure;
import com.galsavex.wc.jdbc.importexport.ExportException;
import com.galsavex.wc.jdbc.importexport.ImportExportErrors;
import com.galsavex.wc.util.FieldTypes;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes Galsavex TXT. init(List) writes a header of "!" comment lines. Each record then gets a "#"
 * block line, one "$" line per field value, and a type line plus coordinates for each primitive.
 */
public class ExporterGalsavexTxt extends AbstractExporter implements GalsavexTxtConsts {

	/**
	 * Constant results of isSupportSemantic and isSupportGraphic.
	 */
	public static final boolean SUPPORT_SEMANTIC = true;
	public static final boolean SUPPORT_GRAPHIC = true;

	/**
	 * Null until an init(Writer...) call, and every write goes through it, so one of those calls
	 * must come first.
	 */
	private BufferedWriter writer;
	/**
	 * Set only by nextBlock, and written after "#" by export, so nextBlock must run before the
	 * first export.
	 */
	private String blockName;
	/**
	 * Read and cleared by nextIteration, so the export pass runs only once.
	 */
	private boolean first = true;

	/**
	 * Defaults come from the format constants: points numbered and no Z ordinate, unless a
	 * constructor or init overrides them.
	 */
	private boolean hasZ = APPEND_Z_COORD;
	private boolean hasNumber = NUMERATION;

	/**
	 * Shared by the header line "!#BLOCK<index>=<name>" and by nextBlock. For example,
	 * nextBlock(3) makes each following record start with "#BLOCK3".
	 */
	private final static String BLOCK_ID_PREFIX = "BLOCK";

	public ExporterGalsavexTxt() {
	}

	/**
	 * Only the Z flag is set here; numbering keeps its default.
	 */
	public ExporterGalsavexTxt(boolean hasZ) {
		this.hasZ = hasZ;
	}

	/**
	 * Output collects in the buffer and reaches the target only when flushed, which close does.
	 */
	public void init(Writer writer) {
		this.writer = new BufferedWriter(writer);
	}

	/**
	 * Wraps the writer first and then overrides both flags.
	 */
	public void init(Writer w, boolean hasN, boolean hasZ) {
		init(w);
		this.hasZ = hasZ;
		this.hasNumber = hasN;
	}

	@Override
	public String getName() {
		return "Galsavex TXT";
	}

	/**
	 * Writes a type line for the primitive and then its points. A primitive of any class not
	 * tested here writes nothing.
	 */
	private void writeContour(GraphicPrimitive pr) throws ExportException {		
		try {
			if (pr instanceof GPPolygon) {
				// An inner ring is written as "-0" and an outer contour as "+0".
				if (((GPPolygon) pr).isHole()) {
					writer.write(TYPE_POLYGON_HOLE);
				}
				else {
					writer.write(TYPE_POLYGON);
				}

				writer.newLine();
				writeCoords(pr);
			}
			else if (pr instanceof GPLineString) {
				writer.write(GalsavexTxtConsts.TYPE_LINE);
				writer.newLine();
				writeCoords(pr);
			}
			else if (pr instanceof GPPoints) {
				writer.write(GalsavexTxtConsts.TYPE_POINTS);
				writer.newLine();
				writeCoords(pr);
			}
			else if (pr instanceof GPImage) {
				writer.write(GalsavexTxtConsts.TYPE_IMAGE);
				writer.write(',');
				// The image type line carries its URL after a comma, e.g. "+4,<url>".
				writer.write(((GPImage)pr).getURL());
				writer.newLine();
				writeCoords(pr);
			}
			else if (pr instanceof GPText) {
				// Both the font name and the shown text come from the primitive's TextSettings.
				String fontName = ((TextSettings)pr.getSettings(true)).getTextFont(true).getName();
				String text = ((TextSettings)pr.getSettings(true)).getPaintedText();		

				writer.write(GalsavexTxtConsts.TYPE_TEXT);
				writer.write(',');
				writer.write(fontName);
				writer.write(',');
				// Line breaks become spaces so the text stays on the type line; "A\nB" is written
				// as "A B".
				text = text.replace('\n', ' ').replace('\r', ' ');
				writer.write(text);
				writer.newLine();

				writeCoords(pr);
			}
		}
		catch (IOException e) {
			throw new ExportException(ImportExportErrors.EXPORT_ERROR, e); 
		}
	}

	/**
	 * Writes one line per point. Each line holds the 1-based index when numbering is on, then x
	 * and y, and z when enabled, all separated by tabs. The second point with numbering on and no
	 * Z gives "2", tab, x, tab, y.
	 */
	private void writeCoords(GraphicPrimitive pr) throws ExportException {
		try {
			for (int j = 0; j < pr.numPoints(); j++) {
				final Coordinate c = pr.getPoint(j);

				if (hasNumber) {
					writer.write(String.valueOf(j + 1));
					writer.write('\t');
				}

				double x = c.getX();

				writer.write(doubleToStr(x));
				writer.write('\t');

				writer.write(doubleToStr(c.getY()));
				if (hasZ) {
					writer.write('\t');
					// Ordinate index 2 is the third one, z.
					writer.write(doubleToStr(c.get(2)));
				}

				writer.newLine();
			}
		}
		catch (IOException e) {
			throw new ExportException(ImportExportErrors.EXPORT_ERROR, e); 
		}
	}

	/**
	 * Returns true on the first call only. The finally block clears the flag after the return
	 * value is taken.
	 */
	@Override
	public boolean nextIteration() throws ExportException {
		try {
			return first;
		}
		finally {
			first = false;
		}
	}	

	@Override
	public boolean export(@Nullable GraphicObject object, @Nullable List<Object> values) throws ExportException {
		try {
			// Field values are required even when no graphic object is given.
			if (values == null) {
				throw new ExportException(ImportExportErrors.EXPECTED_FIELD_VALUES, "В исходном варианте подразумевалось наличее значений полей");				
			}

			// Record header, e.g. "#BLOCK0".
			writer.write(BLOCK_PREFIX);
			writer.write(blockName);
			writer.newLine();

			for (Object value : values) {				
				writer.write(FIELD_PREFIX);

				// A null value is written as an empty string, so it still gets its own "$" line
				// and the position of each later field stays the same.
				if (value == null) {
					value = "";
				}

				int id = FieldTypes.getTypeByClass(value.getClass());
				writer.write(FieldTypes.getStringValue(value, id));

				writer.newLine();
			}

			// With no object, the record has only field lines.
			if (object != null) {
				for (Iterator<GraphicPrimitive> it = object.iterator(); it.hasNext();) {
					GraphicPrimitive pr = it.next();
					writeContour(pr);
				}
			}
		}
		catch (IOException e) {
			throw new ExportException(ImportExportErrors.EXPORT_ERROR, e);
		}			
		return true;
	}	

	@Override
	public void init(@NotNull List<BlockStructure> structures) throws ExportException {
		// The base class is set up before any header lines are written.
		super.init(structures);

		try {
			writer.write(LINE_COMMENT);
			writer.write("Galsavex Enterprise Edition");

			writer.newLine();

			// For each structure, in list order: bank, user and date, coordinate system and layer
			// lines, then the block definition and one line per field name. Optional lines are
			// left out when their text is null or empty.
			for (int struct_id = 0; struct_id < structures.size(); struct_id++) {

				final BlockStructure struct = structures.get(struct_id);	        
				String banckSt = struct.getBankName();
				if (banckSt != null && banckSt.length()!= 0) {
					writer.write(LINE_COMMENT);
					writer.write("Банк: ");
					writer.write(banckSt);
					writer.newLine();
				}			

				// Write date and user name
				writer.write(LINE_COMMENT);

				final String userName = struct.getUserName();
				if (userName != null && userName.length() != 0) {
					writer.write(userName);
					writer.write(',');
				}

				// The date line is always written, using the current time in the default locale
				// format and preceded by the user name and a comma when present.
				writer.write(DateFormat.getInstance().format(new Date(System.currentTimeMillis())));
				writer.newLine();

				String wkt = struct.getCrsName();
				if (wkt != null && wkt.length() != 0) {
					writer.write(LINE_COMMENT);
					writer.write("Система координат: ");
					writer.write(wkt);
					writer.newLine();
				}

				String l = struct.getLayerName();
				if (l != null && l.length()!= 0) {
					writer.write(LINE_COMMENT);
					writer.write("Слой: ");                 
					writer.write(l);
					writer.newLine();
				}			

				// Links the index of the structure in the list to its block name, in the same
				// BLOCK<n> form that nextBlock produces.
				writer.write(LINE_COMMENT);
				writer.write(BLOCK_PREFIX);                             
				writer.write(BLOCK_ID_PREFIX);              
				writer.write(String.valueOf(struct_id));
				writer.write("=");
				writer.write(struct.getBlockName());
				writer.newLine();

				// One "!$<name>" line per field, in the order the structure lists them.
				for (String item : struct.getFields()) {
					writer.write(LINE_COMMENT);
					writer.write(FIELD_PREFIX);
					writer.write(item);                    
					writer.newLine();
				}                
			}
		}
		catch (IOException e) {
			throw new ExportException(ImportExportErrors.EXPORT_ERROR, e); 
		}		
	}

	@Override
	public void nextBlock(int id) {
		// Sets the name used by every following export call until the next call.
		blockName = BLOCK_ID_PREFIX + id;
	}

	@Override
	public void close() throws ExportException {
		try {
			// Only flushes; the wrapped writer is left open for its owner to close. The base close
			// runs even when the flush fails.
			writer.flush();
		}
		catch (IOException e){
			throw new ExportException(ImportExportErrors.EXPORT_ERROR, e);
		}
		finally {
			super.close();
		}
	}

	@Override
	public boolean isSupportSemantic() {
		return SUPPORT_SEMANTIC;
	}

	@Override
	public boolean isSupportGraphic() {
		return SUPPORT_GRAPHIC;
	}
}
