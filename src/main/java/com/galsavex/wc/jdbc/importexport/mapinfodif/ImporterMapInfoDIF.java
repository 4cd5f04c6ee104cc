/*
 * Parses two text streams into graphic objects and their column values: one stream holds a header
 * and one geometry record per row, the other holds the matching attribute row. The header of the
 * geometry stream is parsed lazily by init, which runs from getFields or getTypes, and it records
 * the column names, the type codes and an optional delimiter. That call must come before next,
 * because the attribute reader walks the type list. Each next call reads one attribute row through
 * readSemantic and one geometry record through readGraphicObject. readGraphicObject dispatches on
 * a keyword to per-shape readers, which add primitives to a shared list and then consume trailing
 * style clauses through readAppendix. Style values from pen, brush and symbol clauses land in
 * shared fields that each clause overwrites.
 */
package com.galsavex.wc.jdbc.importexport.mapinfodif;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicMath;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.SimpleCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.Vector;
import com.galsavex.wc.graphicmodel.math.MathOperations;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.jdbc.importexport.ImportCursorException;
import com.galsavex.wc.jdbc.importexport.ImportException;
import com.galsavex.wc.jdbc.importexport.ImportExportErrors;
import com.galsavex.wc.jdbc.importexport.Importer;
import com.galsavex.wc.util.CursorReader;
import com.galsavex.wc.util.DataReader;
import com.galsavex.wc.util.FieldTypes;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds two cursors, the parsed header and the current row, and reads each stream strictly
 * forward, so one instance serves one pass over the data.
 */
public class ImporterMapInfoDIF implements Importer, MapInfoConsts {

  /**
   * Matches a literal backslash followed by n, either after any character other than a backslash
   * (captured as group 1) or at the very start. With the replacement "$1\n", the text a\nb
   * (backslash, n) becomes a, a line break, then b, while a doubled backslash before n is left as
   * it is.
   */
  public static final Pattern REPLACE_SLASH_N = Pattern.compile("([^\\\\])\\\\n|^\\\\n");

  /**
   * Cursors under the two data readers; only their column and row are read here, to locate errors
   * in exceptions.
   */
  private CursorReader crMid;
  private CursorReader crMif;
  /**
   * Reader for the attribute rows; close sets it to null, and next treats a null reader as the
   * end.
   */
  private DataReader mid;
  private DataReader mif;
  /**
   * Column names and type codes, parallel lists filled together by init; both stay null until the
   * header is parsed.
   */
  private List<String> fields;
  private List<Integer> types;
  private String version;
  /**
   * Delimiter string from the header, or null when the header declares none, in which case a comma
   * ends values.
   */
  private String delimeter;
  /**
   * Values and object from the last successful next call, returned by getValues and getObject.
   */
  private List<Object> fieldValues;
  private GraphicObject go;
  /**
   * Style values from the latest pen, brush or symbol clause. Each clause overwrites them, and
   * pattern is shared by pen and brush, so after a pen and then a brush it holds the brush
   * pattern.
   */
  private int shape;
  private double width;
  private int pattern;
  private Color color;
  private Color backColor;
  private int size;
  /**
   * Set by a SMOOTH clause and cleared at the start of every readAppendix call.
   */
  private boolean smooth;

  /**
   * Ends an unquoted value at a comma or at the line end; used when the header declares no
   * delimiter.
   */
  private static final DataReader.CharTest TEST_END_VALUE = DataReader.getOrCompositionTest(new DataReader.CharTest[]{DataReader.getCharTest(","), DataReader.EOL});

  /**
   * Matches a string opened and closed by a double quote.
   */
  private static final DataReader.CharTest STRING_VALUE_TEST = DataReader.getQuoteStringTest('"', '"');
  private GraphicMath gm;
  /**
   * Length handed to the round-rectangle, ellipse and arc approximations; 0.01 by default.
   */
  private double aproximateLen = 0.01;

  /**
   * Wraps each Reader in a cursor and a data reader. No input is read here; the header is parsed
   * on the first getFields or getTypes call.
   */
  public ImporterMapInfoDIF(@NotNull Reader mid, @NotNull Reader mif) {
    this.crMid = new CursorReader(mid);
    this.crMif = new CursorReader(mif);
    this.mid = new DataReader(crMid);
    this.mif = new DataReader(crMif);
    this.fields = null;
    this.types = null;
  }

  /**
   * Parses the header on the first call while no column list exists, then returns the cached
   * names.
   */
  public List<String> getFields() throws ImportException {
    if (fields == null) init();
    return fields;
  }

  public List<Integer> getTypes() throws ImportException {
    if (types == null) init();
    return types;
  }

  /**
   * Null before the first next call, and for a record whose keyword is NONE or that yields no
   * primitive.
   */
  public GraphicObject getObject() throws ImportException {
    return go;
  }

  /**
   * Null before the first next call; otherwise one entry per column, in header order.
   */
  public List<Object> getValues() throws ImportException {
    return fieldValues;
  }

  /**
   * Creates the math helper on first use and caches it for later shape approximations.
   */
  private GraphicMath getGraphicMath() {
    GraphicMath gm = this.gm;
    if (gm == null) {
      gm = GraphicMath.newInstance();
      this.gm = gm;
    }
    return gm;
  }

  /**
   * Parses a clause of the form (width, pattern, color) into the width, pattern and color fields,
   * skipping space around each token. Each expected symbol checks for end of input first, so a
   * truncated clause reports missing data rather than a wrong symbol. The integer color goes
   * through java.awt.Color(int), which keeps its low 24 bits as RGB with full opacity, so 255
   * gives pure blue.
   */
  private boolean readPen() throws IOException, ImportException {

    // pen description
    mif.readSpace();

    char res = mif.readChar();
    if (mif.isEof())
      throw new ImportException(ImportExportErrors.UNEXPECTED_END_DATA);
    if (res != '(')
      throw new ImportException(ImportExportErrors.EXPECTED_SYMBOL, "'('");

    mif.readSpace();
    Double widthd = mif.readDouble();
    if (widthd != null)
      width = widthd;
    else
      throw new ImportException(ImportExportErrors.EXPECTED_DOUBLE);

    mif.readSpace();
    res = mif.readChar();
    if (mif.isEof())
      throw new ImportException(ImportExportErrors.UNEXPECTED_END_DATA, "','");
    if (res != ',')
      throw new ImportException(ImportExportErrors.EXPECTED_SYMBOL, "','");

    mif.readSpace();
    Integer patternn = mif.readInteger();
    if (patternn != null)
      pattern = patternn;
    else
      throw new ImportException(ImportExportErrors.EXPECTED_INTEGER);
    mif.readSpace();

    res = mif.readChar();
    if (mif.isEof())
      throw new ImportException(ImportExportErrors.UNEXPECTED_END_DATA, "','");
    if (res != ',')
      throw new ImportException(ImportExportErrors.EXPECTED_SYMBOL, "','");

    mif.readSpace();
    Integer coli = mif.readInteger();
    if (coli != null)
      color = new Color(coli);
    else
      throw new ImportException(ImportExportErrors.EXPECTED_COLOR);

    mif.readSpace();
    res = mif.readChar();
    if (mif.isEof())
      throw new ImportException(ImportExportErrors.UNEXPECTED_END_DATA);
    if (res != ')')
      throw new ImportException(ImportExportErrors.EXPECTED_SYMBOL, "')'");

    return true;
  }

  /**
   * Parses either (pattern, color) or (pattern, color, backColor). After the color, a comma
   * selects the three-value form, and anything else must be the closing parenthesis. The pattern
   * overwrites the same field the pen uses.
   */
  private boolean readBrush() throws IOException, ImportException {
    // brush description
    mif.readSpace();

    char res = mif.readChar();
    if (mif.isEof())
      throw new ImportException(ImportExportErrors.UNEXPECTED_END_DATA);
    if (res != '(')
      throw new ImportException(ImportExportErrors.EXPECTED_SYMBOL, "'('");

    mif.readSpace();
    Integer patternn = mif.readInteger();
    if (patternn != null)
      pattern = patternn;
    else
      throw new ImportException(ImportExportErrors.EXPECTED_INTEGER);
    mif.readSpace();

    res = mif.readChar();
    if (mif.isEof())
      throw new ImportException(ImportExportErrors.UNEXPECTED_END_DATA, "','");
    if (res != ',')
      throw new ImportException(ImportExportErrors.EXPECTED_SYMBOL, "','");

    mif.readSpace();
    Integer coli = mif.readInteger();
    if (coli != null)
      color = new Color(coli);
    else
      throw new ImportException(ImportExportErrors.EXPECTED_COLOR);

    mif.readSpace();
    res = mif.readChar();
    if (mif.isEof())
      throw new ImportException(ImportExportErrors.UNEXPECTED_END_DATA, "','");
    if (res == ',') {
      mif.readSpace();
      coli = mif.readInteger();
      if (coli != null)
        backColor = new Color(coli);
      else
        throw new ImportException(ImportExportErrors.EXPECTED_COLOR);

      mif.readSpace();
      res = mif.readChar();
    }

    // Both forms reach this check: res holds either the character after the color or the one after
    // the background color.
    if (mif.isEof())
      throw new ImportException(ImportExportErrors.UNEXPECTED_END_DATA);
    if (res != ')')
      throw new ImportException(ImportExportErrors.EXPECTED_SYMBOL, "')'");

    return true;
  }

  /**
   * Reads the center coordinate and discards it, so it only moves the stream past the clause.
   */
  private Coordinate readCenter() throws IOException, ImportException {
    return readCoord();
  }

  /**
   * Parses (shape, color, size into the shape, color and size fields, then skips the rest of the
   * line. The closing parenthesis and anything after the size are therefore not checked.
   */
  private void readSymbol() throws IOException, ImportException {
    // symbol description
    mif.readSpace();

    char res = mif.readChar();
    if (mif.isEof())
      throw new ImportException(ImportExportErrors.UNEXPECTED_END_DATA);
    if (res != '(')
      throw new ImportException(ImportExportErrors.EXPECTED_SYMBOL, "'('");

    mif.readSpace();
    Integer shapei = mif.readInteger();
    if (shapei != null)
      shape = shapei;
    else
      throw new ImportException(ImportExportErrors.EXPECTED_INTEGER);

    mif.readSpace();
    res = mif.readChar();
    if (mif.isEof())
      throw new ImportException(ImportExportErrors.UNEXPECTED_END_DATA, "','");
    if (res != ',')
      throw new ImportException(ImportExportErrors.EXPECTED_SYMBOL, "','");

    mif.readSpace();
    Integer coli = mif.readInteger();
    if (coli != null)
      color = new Color(coli);
    else
      throw new ImportException(ImportExportErrors.EXPECTED_COLOR);

    mif.readSpace();
    res = mif.readChar();
    if (mif.isEof())
      throw new ImportException(ImportExportErrors.UNEXPECTED_END_DATA, "','");
    if (res != ',')
      throw new ImportException(ImportExportErrors.EXPECTED_SYMBOL, "','");

    // size
    mif.readSpace();
    Integer sizei = mif.readInteger();
    if (sizei != null)
      size = sizei;
    else
      throw new ImportException(ImportExportErrors.EXPECTED_INTEGER);

    // skip the rest of the line
    mif.readLine();
  }

  /**
   * Records a SMOOTH clause; readAppendix clears the flag first, so it reflects only the latest
   * appendix.
   */
  private void readSmooth() {
    smooth = true;
  }

  /**
   * Returns false once close has run or the geometry stream has no more records. The end of the
   * attribute stream alone does not stop reading, because readSemantic then yields nulls. It needs
   * the header parsed first through getFields or getTypes, because readSemantic iterates types.
   * Failures are wrapped with the position in the stream being read, so an attribute error reports
   * the attribute cursor and a geometry error reports the geometry cursor.
   */
  public boolean next() throws ImportException {
    if (mid != null && mif != null) {
      try {
        mid.readSpace();
      } catch (IOException e) {
        throw new ImportCursorException(e, "*.mid", crMid.getCol(), crMid.getRow());
      }
      try {
        mif.readSpace();
      } catch (IOException e) {
        throw new ImportCursorException(e, "*.mif", crMif.getCol(), crMif.getRow());
      }
      // The end of the geometry stream ends the iteration and drops both readers, so later calls
      // return false at the null check.
      if (mif.isEof()) {
        close();
        return false;
      } else {
        if (mif.isEof()) {
          throw new ImportCursorException(new ImportException(ImportExportErrors.EXPECTED_EOF, "*.mid"), "*.mid", crMid.getCol(), crMid.getRow());
        }
        try {
          fieldValues = readSemantic();
        } catch (Exception e) {
          throw new ImportCursorException(e, "*.mid", crMid.getCol(), crMid.getRow());
        }
        try {
          // go may be null here; a NONE record still counts as a row, and the call still returns
          // true.
          go = readGraphicObject();
          return true;
        } catch (Exception e) {
          throw new ImportCursorException(e, "*.mif", crMif.getCol(), crMif.getRow());
        }
      }
    } else
      return false;
  }

  /**
   * Builds one value per column type, in header order. At the end of the attribute stream it
   * returns all nulls, for example three nulls for three columns, so geometry records without
   * attribute rows still get a value list.
   */
  @NotNull
  private List<Object> readSemantic() throws IOException, ImportException {
    List<Object> values = new ArrayList<Object>(types.size());
    if (mid.isEof()) {
      for (Integer type : types) {
        values.add(null);
      }
      return values;
    } else {
      char cs = ' ';
      // A value ends at the delimiter the header declares, a comma without one, and a delimiter
      // that is a blank, such as a tab, is not skipped as space.
      DataReader.CharTest endValue = delimeter == null ? TEST_END_VALUE
          : DataReader.getOrCompositionTest(DataReader.getCharTest(delimeter), DataReader.EOL);
      // Whitespace is skippable only when it is not part of the delimiter.
      DataReader.CharTest space = DataReader.getAndCompositionTest(DataReader.SPACE, new DataReader.CharTest() {
        public boolean test(char ch) {
          return delimeter == null || delimeter.indexOf(ch) < 0;
        }

        public void clear() {
        }
      });
      for (Integer type : types) {
        int typeCode = type.intValue();
        // Skips leading blanks; reaching the end here means the row has fewer values than the
        // header declares.
        mid.readString(space);
        if (mid.isEof()) {
          throw new ImportException(ImportExportErrors.EXPECTED_COLUMN_VALUE, "type:" + FieldTypes.getTypeName(typeCode));
        }

        Object value = null;
        // Type code 1 (CHAR columns) is quoted text. Every other type is read up to the delimiter
        // or the end of the line and then cast.
        if (typeCode == 1) {
          value = readQuoteString(mid);
          mid.readString(space);
        } else {
          // Takes every character up to the delimiter or line end, then converts the text by the
          // column's type code, for example code 3 for FLOAT and DECIMAL columns.
          String str = mid.readString(DataReader.TRUE_TEST, endValue);
          value = FieldTypes.castToTypeNullable(str, typeCode);
        }

        values.add(value);
        // Consumes the character that ended the value, normally the delimiter, so the next column
        // starts after it.
        cs = mid.readChar();
      }
      // Pushes back the character read after the last value, leaving the row end for the next
      // readSpace instead of consuming it here.
      mid.unreadChar(cs);
    }

    return values;
  }

  /**
   * Reads one record: NONE gives null, COLLECTION n reads n sub-records, and any other word is
   * pushed back and read as a single record. Each shape reader appends its primitives to gpp. The
   * result holds them all as contours of one object, or is null if none were added.
   */
  @Nullable
  private GraphicObject readGraphicObject() throws IOException, ImportException, MathException {
    mif.readSpace();
    String keyword = mif.readWord();

    if (keyword == null) {
      throw new ImportException(ImportExportErrors.EXPECTED_GRAPHIC_OBJECT);
    } else if ("NONE".equalsIgnoreCase(keyword)) {
      return null;
    } else {
      List<GraphicPrimitive> gpp = new ArrayList<GraphicPrimitive>();

      int countRegion = 1;
      if ("COLLECTION".equalsIgnoreCase(keyword)) {
        mif.readSpace();
        Integer countRegioni = mif.readInteger();
        if (countRegioni != null)
          countRegion = countRegioni;
        else
          throw new ImportException(ImportExportErrors.EXPECTED_PRIMITIVE_COUNT);
      } else mif.unreadString(keyword);

      // For COLLECTION 2 the loop runs twice, once per sub-record; a word that matches none of the
      // branches is consumed and adds nothing.
      while (countRegion-- > 0) {
        mif.readSpace();
        keyword = mif.readWord();

        if ("MULTIPOINT".equalsIgnoreCase(keyword)) {
          readMultiPoints(gpp);

        } else if ("REGION".equalsIgnoreCase(keyword)) {
          readRegions(gpp);

        } else if ("PLINE".equalsIgnoreCase(keyword)) {
          readPLines(gpp);

        } else if ("LINE".equalsIgnoreCase(keyword)) {
          readLine(gpp);

        } else if ("TEXT".equalsIgnoreCase(keyword)) {
          readText(gpp);

        } else if ("POINT".equalsIgnoreCase(keyword)) {
          readPoint(gpp);

        } else if ("ARC".equalsIgnoreCase(keyword)) {
          readArc(gpp);

        } else if ("ELLIPSE".equalsIgnoreCase(keyword)) {
          readEllipse(gpp);

        } else if ("RECT".equalsIgnoreCase(keyword)) {
          readRect(gpp);

        } else if ("ROUNDRECT".equalsIgnoreCase(keyword)) {
          readRoundRect(gpp);
        }
      }

      if (gpp.isEmpty())
        return null;
      else {
        GraphicObject go = new GraphicObject();
        for (GraphicPrimitive gp : gpp)
          go.addContour(gp);
        return go;
      }
    }
  }

  /**
   * Reads two corners and a corner radius, then builds a polygon approximation at aproximateLen.
   * Pen and brush clauses may follow, in that order.
   */
  private void readRoundRect(Collection<GraphicPrimitive> graphicPrimitives) throws IOException, ImportException {
    SimpleCoordinate min = readCoord();
    SimpleCoordinate max = readCoord();
    mif.readSpace();
    Double dr = mif.readDouble();
    if (dr == null) {
      throw new ImportException(ImportExportErrors.EXPECTED_DOUBLE);
    }
    BoundRect rect = new BoundRect(min, max);
    GPPolygon round = getGraphicMath().approximateRoundRect(rect, dr, aproximateLen);
    graphicPrimitives.add(round);
    readAppendix("PEN", "BRUSH");
  }

  /**
   * Emits the rectangle as a four-point polygon, starting at the lower corner, going up, across
   * and down. For a rectangle with x from 0 to 2 and y from 0 to 1, the points are (0,0), (0,1),
   * (2,1), (2,0).
   */
  private void readRect(Collection<GraphicPrimitive> graphicPrimitives) throws IOException, ImportException {
    SimpleCoordinate min = readCoord();
    SimpleCoordinate max = readCoord();
    BoundRect rect = new BoundRect(min, max);
    GPPolygon rectPolygon = new GPPolygon();
    rectPolygon.addPoint(CoordinateFactory.newSimpleCoordinate(new double[]{rect.getMinX(), rect.getMinY()}));
    rectPolygon.addPoint(CoordinateFactory.newSimpleCoordinate(new double[]{rect.getMinX(), rect.getMaxY()}));
    rectPolygon.addPoint(CoordinateFactory.newSimpleCoordinate(new double[]{rect.getMaxX(), rect.getMaxY()}));
    rectPolygon.addPoint(CoordinateFactory.newSimpleCoordinate(new double[]{rect.getMaxX(), rect.getMinY()}));
    graphicPrimitives.add(rectPolygon);
    readAppendix("PEN", "BRUSH");
  }

  /**
   * Approximates the ellipse bounded by the two corners. It passes null for both angles, where
   * readArc passes its start and end angles.
   */
  private void readEllipse(Collection<GraphicPrimitive> graphicPrimitives) throws IOException, ImportException {
    SimpleCoordinate min = readCoord();
    SimpleCoordinate max = readCoord();
    BoundRect rect = new BoundRect(min, max);
    GraphicPrimitive ellipse = getGraphicMath().approximateEllipse(rect, aproximateLen, null, null);
    graphicPrimitives.add(ellipse);
    readAppendix("PEN", "BRUSH");
  }

  /**
   * Reads the bounding rectangle and the start and end angles in degrees, converting them to
   * radians before approximation, so 90 becomes about 1.5708. Only a pen clause may follow.
   */
  private void readArc(Collection<GraphicPrimitive> graphicPrimitives) throws IOException, ImportException {
    SimpleCoordinate boundRectMin = readCoord();
    SimpleCoordinate boundRectMax = readCoord();
    BoundRect rect = new BoundRect(boundRectMin, boundRectMax);
    mif.readSpace();
    Double startAngle = mif.readDouble();
    if (startAngle == null) {
      throw new ImportException(ImportExportErrors.EXPECTED_DOUBLE);
    }
    startAngle = Math.toRadians(startAngle);
    mif.readSpace();
    Double endAngle = mif.readDouble();
    if (endAngle == null) {
      throw new ImportException(ImportExportErrors.EXPECTED_DOUBLE);
    }

    endAngle = Math.toRadians(endAngle);
    GraphicPrimitive arc = getGraphicMath().approximateEllipse(rect, aproximateLen, startAngle, endAngle);
    graphicPrimitives.add(arc);
    readAppendix("PEN");
  }

  /**
   * Wraps a single coordinate in a point primitive; a SYMBOL clause may follow.
   */
  private void readPoint(Collection<GraphicPrimitive> graphicPrimitives) throws IOException, ImportException {
    GPPoints gps = new GPPoints();
    mif.readSpace();
    gps.addPoint(readCoord());
    graphicPrimitives.add(gps);
    readAppendix("SYMBOL");
  }

  /**
   * Reads a point count and then that many coordinates into one point primitive; a count of 0
   * gives an empty primitive.
   */
  private void readMultiPoints(Collection<GraphicPrimitive> graphicPrimitives) throws IOException, ImportException {
    GPPoints gpp = new GPPoints();
    mif.readSpace();
    Integer countOfPoint = mif.readInteger();
    if (countOfPoint != null)
      readPoints(gpp, countOfPoint);
    else
      throw new ImportException(ImportExportErrors.EXPECTED_POINTS_COUNT);
    graphicPrimitives.add(gpp);
    readAppendix("SYMBOL");
  }

  /**
   * Reads a polygon count, then for each polygon its point count and coordinates, adding every
   * polygon as its own primitive; REGION 2 with 4 and 3 points gives two polygons. Pen, brush and
   * center clauses may follow, in that order.
   */
  private void readRegions(Collection<GraphicPrimitive> graphicPrimitives) throws IOException, ImportException {
    mif.readSpace();
    Integer countOfGPLine = mif.readInteger();
    if (countOfGPLine == null) {
      throw new ImportException(ImportExportErrors.EXPECTED_PRIMITIVE_COUNT);
    }

    int count = countOfGPLine;
    while (count-- > 0) {
      mif.readSpace();
      Integer countOfPoint = mif.readInteger();
      if (countOfPoint != null) {
        GPPolygon gpPolygon = new GPPolygon();
        readPoints(gpPolygon, countOfPoint);
        graphicPrimitives.add(gpPolygon);
      } else
        throw new ImportException(ImportExportErrors.EXPECTED_POINTS_COUNT);
    }
    readAppendix("PEN", "BRUSH", "CENTER");
  }

  /**
   * Reads one line string, or n line strings after MULTIPLE n, each given as a point count
   * followed by coordinates. The word read here is only checked for MULTIPLE; without it the count
   * stays 1. Pen and smooth clauses may follow.
   */
  private void readPLines(Collection<GraphicPrimitive> graphicPrimitives) throws IOException, ImportException {
    mif.readSpace();
    int countOfGPLine = 1;
    String token = mif.readWord();
    if ("MULTIPLE".equalsIgnoreCase(token)) {
      mif.readSpace();
      Integer countOfGPLinei = mif.readInteger();
      if (countOfGPLinei != null)
        countOfGPLine = countOfGPLinei;
      else
        throw new ImportException(ImportExportErrors.EXPECTED_PRIMITIVE_COUNT);
    }
    while (countOfGPLine-- > 0) {
      mif.readSpace();
      Integer countOfPoint = mif.readInteger();
      if (countOfPoint != null) {
        GPLineString gpl = new GPLineString();
        readPoints(gpl, countOfPoint);
        graphicPrimitives.add(gpl);
      } else
        throw new ImportException(ImportExportErrors.EXPECTED_POINTS_COUNT);
    }
    readAppendix("PEN", "SMOOTH");
  }

  /**
   * Reads the two end points of a straight segment into a two-point line string; only a pen clause
   * may follow.
   */
  private void readLine(Collection<GraphicPrimitive> graphicPrimitives) throws IOException, ImportException {
    GPLineString gpl = new GPLineString();
    mif.readSpace();
    gpl.addPoint(readCoord());
    gpl.addPoint(readCoord());
    graphicPrimitives.add(gpl);
    readAppendix("PEN");
  }

  /**
   * Reads a quoted text, its two bounding corners and the optional FONT, SPACING, JUSTIFY, ANGLE
   * and LABEL clauses, which are accepted only in that order. The first word that does not fit the
   * sequence is pushed back for the caller. The primitive gets two points: the lower corner, and a
   * second point placed from the corners and the angle.
   */
  private void readText(Collection<GraphicPrimitive> graphicPrimitives) throws IOException, ImportException, MathException {
    GPText text = new GPText();
    TextSettings textSettings = text.getTextSettings();
    textSettings.setTextColor(Color.BLACK.getRGB());
    textSettings.setTextPrefix("");

    // text description
    mif.readSpace();

    String txt = readQuoteString(mif);
    if (txt != null)
      text.setText(REPLACE_SLASH_N.matcher(txt).replaceAll("$1\n"));
    else
      throw new ImportException(ImportExportErrors.EXPECTED_QUOTE_STRING);

    // text settings emulation
    textSettings.setLinear(true);
    textSettings.setTextAligment(0);

    // text bound rect
    Coordinate textMinBound = readCoord();
    Coordinate textMaxBound = readCoord();

    // Orders the corners component by component, then moves the second point directly above the
    // first. Corners (4,1) and (2,3) become (2,1) and (4,3), and then the second point's x is set
    // to 2, giving (2,3).
    double tmp = Math.max(textMinBound.getX(), textMaxBound.getX());
    textMinBound.setX(Math.min(textMinBound.getX(), textMaxBound.getX()));
    textMaxBound.setX(tmp);

    tmp = Math.max(textMinBound.getY(), textMaxBound.getY());
    textMinBound.setY(Math.min(textMinBound.getY(), textMaxBound.getY()));
    textMaxBound.setY(tmp);
    textMaxBound.setX(textMinBound.getX());

    mif.readSpace();
    String keyword = mif.readWord();

    // font description
    if (keyword != null && "FONT".equalsIgnoreCase(keyword)) {
      // Only the presence of the font, spacing and justify clauses is checked; their parameters
      // are skipped to the end of the line.
      mif.readLine();
      mif.readSpace();
      keyword = mif.readWord();
    }

    // spacing description
    if (keyword != null && "SPACING".equalsIgnoreCase(keyword)) {
      mif.readLine();
      mif.readSpace();
      keyword = mif.readWord();
    }

    // justify description
    if (keyword != null && "JUSTIFY".equalsIgnoreCase(keyword)) {
      mif.readLine();
      mif.readSpace();
      keyword = mif.readWord();
    }

    // angle description
    if (keyword != null && "ANGLE".equalsIgnoreCase(keyword)) {
      mif.readSpace();
      Double angle = mif.readDouble();
      if (angle == null) {
        throw new ImportException(ImportExportErrors.EXPECTED_DOUBLE);
      }

      // Rotates the vector from the first point to the second by the angle in radians, then places
      // the second point at the first plus that vector. With points (2,1) and (2,3), the vector
      // (0,2) keeps its length 2 and only changes direction.
      Vector v = CoordinateFactory.newVector(2);
      v.sub(textMaxBound, textMinBound);
      MathOperations.getInstance().rotateVector(v, Math.toRadians(angle), v);
      textMaxBound.sum(textMinBound, v);

      mif.readSpace();
      keyword = mif.readWord();
    }

    // text label
    if (keyword != null && "LABEL".equalsIgnoreCase(keyword)) {
      // A label clause is skipped to the end of the line.
      mif.readLine();
      mif.readSpace();
    } else if (keyword != null) {
      // A word that starts the next record or clause goes back to the stream.
      mif.unreadString(keyword);
    }

    text.addPoint(textMinBound);
    text.addPoint(textMaxBound);


    graphicPrimitives.add(text);
  }

  /**
   * Returns null when no quoted string starts at the cursor. Otherwise it joins consecutive quoted
   * pieces, drops the outer quotes and turns each doubled quote into one, so the input "a""b"
   * yields a"b.
   */
  @Nullable
  private String readQuoteString(DataReader mif) throws IOException {
    String txt = mif.readString(STRING_VALUE_TEST);
    if (txt != null) {
      StringBuilder sb = new StringBuilder(30);
      do {
        sb.append(txt);
        txt = mif.readString(STRING_VALUE_TEST);
      } while (txt != null);
      String s = sb.toString();
      txt = s.substring(1, s.length() - 1).replace("\"\"", "\"");
    }
    return txt;
  }

  /**
   * Consumes optional trailing clauses whose keywords must appear in the given order; listed
   * keywords may be absent. A keyword can repeat, because index only moves past entries that do
   * not match. With PEN, BRUSH, CENTER and the input BRUSH then PEN, the brush is read, then the
   * search for PEN starts at BRUSH and runs off the end, and PEN is pushed back for the caller.
   */
  private void readAppendix(String... tokens) throws IOException, ImportException {
    smooth = false;
    int index = 0;
    while (index < tokens.length) {
      mif.readSpace();
      String keyword = mif.readWord();
      // No further word, such as a number or the end of input, ends the appendix.
      if (keyword == null) {
        break;
      }

      // tokens are accepted only in the given order
      while (index < tokens.length && !keyword.equalsIgnoreCase(tokens[index])) {
        index++;
      }


      if (index == tokens.length) {
        mif.unreadString(keyword);
        break;
      }

      if ("PEN".equalsIgnoreCase(keyword)) {
        readPen();
      } else if ("BRUSH".equalsIgnoreCase(keyword)) {
        readBrush();
      } else if ("CENTER".equalsIgnoreCase(keyword)) {
        readCenter();
      } else if ("SYMBOL".equalsIgnoreCase(keyword)) {
        readSymbol();
      } else if ("SMOOTH".equalsIgnoreCase(keyword)) {
        readSmooth();
      } else {
        index = tokens.length;
        mif.unreadString(keyword);
      }
    }
  }

  /**
   * Appends countOfPoint coordinates read in sequence; a zero or negative count reads nothing.
   */
  private void readPoints(GraphicPrimitive source, int countOfPoint) throws IOException, ImportException {
    while (countOfPoint-- > 0) {
      source.addPoint(readCoord());
    }
  }

  /**
   * Reads two numbers separated by space and stores them swapped, so the text 10 20 becomes the
   * coordinate array {20, 10}. A missing first number reports an expected point, and a missing
   * second one puts the first into the message.
   */
  private SimpleCoordinate readCoord() throws IOException, ImportException {
    SimpleCoordinate coord = null;

    mif.readSpace();
    Double x = mif.readDouble();
    mif.readSpace();
    Double y = mif.readDouble();

    if (x == null)
      throw new ImportException(ImportExportErrors.EXPECTED_POINT);
    else if (y == null)
      throw new ImportException(ImportExportErrors.EXPECTED_POINT, "(" + x + " ," + "...)");
    else
      coord = CoordinateFactory.newSimpleCoordinate(new double[]{y, x});

    return coord;
  }

  /**
   * Parses the header: VERSION and a number, then any of the skipped header keywords up to
   * COLUMNS, then exactly the word DATA. Any other keyword stops the parse. Because the loop ends
   * as soon as COLUMNS fills the lists, a header keyword placed after COLUMNS is rejected as a
   * missing DATA. Every failure carries the geometry cursor's column and row.
   */
  private void init() throws ImportException {
    try {
      mif.readSpace();
      String keyword = mif.readWord();
      if (!"VERSION".equalsIgnoreCase(keyword))
        throw new ImportException(ImportExportErrors.EXPECTED_WORD, "VERSION");

      mif.readSpace();
      Integer versi = mif.readInteger();
      if (versi != null)
        version = versi.toString();
      else
        throw new ImportException(ImportExportErrors.EXPECTED_WORD, "version number");

      do {
        mif.readSpace();
        keyword = mif.readWord();
        if (keyword == null) {
          throw new ImportException(ImportExportErrors.EXPECTED_WORD, "COLUMNS");
        }

        mif.readSpace();

        // A count of 0 still leaves both lists non-null, which ends the header loop.
        if ("COLUMNS".equalsIgnoreCase(keyword)) {
          Integer counti = mif.readInteger();
          int count;
          if (counti != null)
            count = counti.intValue();
          else
            throw new ImportException(ImportExportErrors.EXPECTED_WORD, "column counts");

          fields = new ArrayList<String>(counti);
          types = new ArrayList<Integer>(counti);
          while (count-- > 0) {
            mif.readSpace();
            String name = mif.readWord();
            if (name == null)
              throw new ImportException(ImportExportErrors.EXPECTED_COLUMN_NAME, mif.readChars(10));

            mif.readSpace();
            String ttype = mif.readWord();
            int ti;
            // Several declared types share a code, so INTEGER and SMALLINT are read alike, as are
            // FLOAT and DECIMAL.
            if ("INTEGER".equalsIgnoreCase(ttype)) {
              ti = 0;
            } else if ("SMALLINT".equalsIgnoreCase(ttype)) {
              ti = 0;
            } else if ("FLOAT".equalsIgnoreCase(ttype)) {
              ti = 3;
            } else if ("DECIMAL".equalsIgnoreCase(ttype)) {
              ti = 3;
              // The rest of the declaration line is skipped, so anything written after DECIMAL, or
              // after CHAR below, is ignored.
              mif.readLine();
            } else if ("DATE".equalsIgnoreCase(ttype)) {
              ti = 6;
            } else if ("LOGICAL".equalsIgnoreCase(ttype)) {
              ti = 2;
            } else if ("CHAR".equalsIgnoreCase(ttype)) {
              ti = 1;
              mif.readLine();
            } else
              throw new ImportException(ImportExportErrors.EXPECTED_COLUMN_TYPE, "ttype='" + ttype + '\'');

            fields.add(name);
            types.add(ti);
          }
        } else if ("CHARSET".equalsIgnoreCase(keyword)) {
          // The quoted charset name is read and dropped; it plays no part in reading the streams.
          mif.readString(STRING_VALUE_TEST);
          mif.readLine();
        } else if ("DELIMITER".equalsIgnoreCase(keyword)) {
          // A stored delimiter switches readSemantic from comma splitting to this string.
          delimeter = readQuoteString(mif);
        } else if ("UNIQUE".equalsIgnoreCase(keyword)) {
          mif.readLine();
        } else if ("INDEX".equalsIgnoreCase(keyword)) {
          mif.readLine();
        } else if ("COORDSYS".equalsIgnoreCase(keyword)) {
          mif.readLine();
        } else if ("TRANSFORM".equalsIgnoreCase(keyword)) {
          mif.readLine();
        } else
          throw new ImportException(ImportExportErrors.EXPECTED_WORD, "COLUMNS");

      } while (fields == null && types == null);

      if (fields == null || types == null) {
        throw new ImportException(ImportExportErrors.EXPECTED_WORD, "COLUMNS");
      }
      mif.readSpace();
      keyword = mif.readWord();
      if (!"DATA".equalsIgnoreCase(keyword))
        throw new ImportException(ImportExportErrors.EXPECTED_WORD, "DATA");

    } catch (Exception e) {
      throw new ImportCursorException(e, crMif.getCol(), crMif.getRow());
    }
  }

  /**
   * Drops all four reader references without closing the Readers passed to the constructor, which
   * stay with the caller; after this, next returns false.
   */
  public void close() {
    mid = null;
    mif = null;
    crMid = null;
    crMif = null;
  }


  public double getAproximateLen() {
    return aproximateLen;
  }

  /**
   * A new length affects only shapes read after the call.
   */
  public void setAproximateLen(double aproximateLen) {
    this.aproximateLen = aproximateLen;
  }
}
