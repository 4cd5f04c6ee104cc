/*
 * Exports graphic objects and their attribute rows as two text streams: mif gets a header and one
 * geometry section per object, and mid gets one delimited row per object in the same order.
 * nextIteration must be called before each pass, because the writing pass emits the header there.
 * When init is called with minVersion true, a first pass only scans the records. It picks the file
 * version (300 unless point sets or mixed polygon and line kinds force 650) and, when no
 * coordinate system is set, the union of object bounds. The second pass writes the header from
 * those results and then the data. Polygons, line strings, point sets and texts go out as REGION,
 * PLINE, MULTIPOINT and TEXT sections, with PEN, BRUSH, SYMBOL and FONT clauses taken from the
 * object's settings.
 */
package com.galsavex.wc.jdbc.importexport.mapinfodif;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;
import com.galsavex.wc.graphicmodel.math.MathOperations;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.GPTextRenderer;
import com.galsavex.wc.jdbc.importexport.AbstractExporter;
import com.galsavex.wc.jdbc.importexport.BlockStructure;
import com.galsavex.wc.jdbc.importexport.ExportException;
import com.galsavex.wc.jdbc.importexport.ImportExportErrors;
import com.galsavex.wc.util.FieldTypes;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ExporterMapInfoDIF extends AbstractExporter implements MapInfoConsts
{
    public final static boolean SUPPORT_SEMANTIC = true;
    public final static boolean SUPPORT_GRAPHIC = true;
    /**
     * Written after COORDSYS when setCoordSys was never called; DEFAULT_BOUNDS follows it only
     * when the pre-scan collected no bound.
     */
    private static final String DEFAULT_COORD_SYS = "NonEarth Units \"m\"";
    private static final String DEFAULT_BOUNDS = "Bounds (0, 0) (10, 10)";
    /**
     * Indent for lines inside a section: column declarations, vertex counts, PEN, BRUSH, SYMBOL,
     * FONT and ANGLE clauses.
     */
    private static final String TAB_SPACE = "    ";
    /**
     * Lookup tables filled in the static block at the end; a code with no entry makes the writer
     * fall back to a fixed default style.
     */
    private final static Map<Integer, Integer> TO_PEN_STYLES;
    private final static Map<Integer, Integer> TO_BRUSH_STYLES;
    private final static Map<Integer, Integer> TO_POINT_STYLES;
    /**
     * Written into the DELIMITER header clause and also placed between values in each mid row, so
     * both files use the same separator.
     */
    private String delimiter = ",";
    private String charset = "WindowsCyrillic";
    /**
     * Pass state: true while the pre-scan only gathers version and bounds, FALSE during the
     * writing pass, and null after close runs while it is FALSE.
     */
    private Boolean minVersion;
    private BufferedWriter mid;
    /**
     * Receives the header and geometry; mid receives the attribute rows, one per exported object,
     * in the same order.
     */
    private BufferedWriter mif;

    /**
     * names and types are parallel lists; both stay null until init(List) runs, which makes the
     * header declare a single index column and makes each row hold the object counter instead.
     */
    private List<String> names; // наименование колонок в таблице базы
    private List<Integer> types; // типы колонок в таблице базы
    /**
     * Stays 650 for a single-pass export; init with minVersion sets 300, and testVersion raises it
     * back to 650 when an object needs it.
     */
    private String version = "650"; // версия файла
    private String coordSys; // системы координат
    /**
     * Counted in the pre-scan for objects with graphics, reset to 0 when the writing pass starts,
     * and then used as the row value in mid when there are no columns.
     */
    private int objects; // количество объектов
    /**
     * Union of object bounds, collected only in the pre-scan when coordSys is null, and written as
     * the Bounds clause of the header.
     */
    private BoundRect bound; // охват изображения
    /**
     * Passes still to run: init sets 2 with minVersion (pre-scan plus writing) or 1 (writing
     * only), and nextIteration counts it down.
     */
    private int iterats;
    /**
     * Object currently being exported; writePen, writeSymbol and writeBrush read its settings, so
     * export sets it before any geometry is written.
     */
    private GraphicObject go;
    /**
     * Set by testVersion once version is 650; perExport clears it again while bounds are still
     * needed, and isStopIteration reports it.
     */
    private boolean stopIteration;

    /**
     * Must precede nextIteration, since the pass count and starting version are chosen here; it
     * clears names and types, so init(List) has to come after it for columns to be declared.
     */
    public void init( Writer mid, Writer mif, boolean minVersion )
    {
        this.mid = new BufferedWriter( mid );
        this.mif = new BufferedWriter( mif );
        names = null;
        types = null;
        this.minVersion = minVersion;
        if ( minVersion )
        {
            iterats = 2;
            version = "300";
        }
        else
        {
            iterats = 1;
        }
    }

    public String getName()
    {
        return "Map Info DIF";
    }

    /**
     * Accepts exactly one block; any other count throws UnsupportedOperationException. The block's
     * field names and type codes become the columns, paired by index, so both lists need the same
     * length.
     */
    @Override
    public void init( @NotNull List<BlockStructure> structure )
            throws ExportException
    {
        if (structure.size() != 1)
            throw new UnsupportedOperationException("blocks.size() = " + structure.size());
        super.init(structure);
        BlockStructure s = structure.get(0);
        names = s.getFields();
        types = s.getTypes();
    }

    public void nextBlock( int next )
    {
        // используется только один блок
    }

    /**
     * When set, the string goes into the header verbatim and the pre-scan skips collecting bounds.
     */
    public void setCoordSys( String coordSys )
    {
        this.coordSys = coordSys;
    }

    /**
     * Case 2 starts the pre-scan with version 300. Case 1 starts the writing pass: it switches
     * minVersion to FALSE so that export writes, emits the header with the version and bound found
     * so far, and resets the counter. With minVersion true the calls return true, true, false.
     */
    public boolean nextIteration() throws ExportException
    {
        switch ( iterats )
        {
            case 0:
                return false;
            case 1:
                minVersion = Boolean.FALSE;
                try
                {
                    writeHeader();
                }
                catch ( IOException e )
                {
                    throw new ExportException( ImportExportErrors.EXPORT_ERROR, e );
                }
                objects = 0;
                break;
            case 2:
                version = "300";
                break;
        }
        // Post-decrement tests the old count, so case 1 still returns true and leaves iterats at 0
        // for the final false.
        return iterats-- > 0;
    }

    /**
     * Writes the VERSION, CHARSET and DELIMITER clauses, the coordinate system, the column list
     * and the DATA marker that opens the object sections.
     */
    private void writeHeader() throws IOException
    {
        mif.write( VERSION );
        mif.write( ' ' );
        mif.write( version );
        mif.newLine();
        if ( charset != null )
        {
            mif.write( CHARSET );
            mif.write( ' ' );
            mif.write( '"' );
            mif.write( charset );
            mif.write( '"' );
            mif.newLine();
        }
        if ( delimiter != null )
        {
            mif.write( DELIMITER );
            mif.write( ' ' );
            mif.write( '"' );
            mif.write( delimiter );
            mif.write( '"' );
            mif.newLine();
        }
        mif.write(COORDSYS);
        mif.write( ' ' );
        // A coordinate system supplied by the caller is written verbatim; otherwise the default
        // non-earth metre system and its bounds are built here.
        if ( coordSys != null )
        {
            mif.write( coordSys );
        }
        else
        {
            mif.write( DEFAULT_COORD_SYS );
            mif.write( ' ' );
            if ( bound == null )
            {
                mif.write( DEFAULT_BOUNDS );
            }
            else
            {
                // Bound corners go out Y before X, the same order writePoint uses for vertices.
                mif.write(BOUNDS);
                mif.write( " (" );
                mif.write( String.valueOf( bound.getMinY() ) );
                mif.write( ", " );
                mif.write( String.valueOf( bound.getMinX() ) );
                mif.write( ") (" );
                mif.write( String.valueOf( bound.getMaxY()) );
                mif.write( delimiter );
                mif.write( " " );
                mif.write( String.valueOf(bound.getMaxX() ) );
                mif.write( ')' );
            }
            mif.newLine();
        }
        mif.write( COLUMNS );
        mif.write(' ');
        if ( names != null )
        {
            mif.write( String.valueOf( names.size() ) );
            for ( int i = 0, cols = names.size(); i < cols; i++ )
            {
                // Punctuation, blanks and the numero sign become underscores, and a leading digit
                // gets the gee prefix: "2 Area" becomes "2_Area" and then "gee2_Area".
                String name = names.get(i).replaceAll("[\\p{Punct}\\p{Blank}№]", "_");
                // имя колонки не может начинаться с цифры
                if ( name.matches("\\p{Digit}.*") )
                {
                    name = "gee" + name;
                }
                int type = types.get( i );
                mif.newLine();
                mif.write( TAB_SPACE );
                mif.write(name);
                mif.write(' ');
                // Type codes 0, 1, 2, 3 and 6 map to INTEGER, CHAR(100), LOGICAL, FLOAT and DATE;
                // any other code aborts the header with IllegalArgumentException.
                switch ( type )
                {
                    case 0:
                        mif.write( INTEGER );
                        break;
                    case 1:
                        mif.write( CHAR );
                        mif.write( "(100)" );
                        break;
                    case 2:
                        mif.write( LOGICAL );
                        break;
                    case 3:
                        mif.write( FLOAT );
                        break;
                    case 6:
                        mif.write( DATE );
                        break;
                    default:
                        throw new IllegalArgumentException(
                                "unsupport type column '" + name + "' типа " + FieldTypes.getTypeName( type ) );
                }
            }
        }
        else
        {
            // With no columns the table gets one integer index column, which exportFact fills with
            // the object counter.
            mif.write( String.valueOf( 1 ) );
            mif.write( " index " );
            mif.write( INTEGER );
        }
        mif.newLine();
        mif.write(DATA);
        mif.newLine();
    }

    /**
     * Returns false without writing for records that isCorrectRecord rejects. In the pre-scan it
     * only feeds perExport. In the writing pass it appends the geometry to mif, then the row to
     * mid, then counts the object, wrapping any IOException in ExportException.
     */
    public boolean export(GraphicObject go, List<Object> facts )
            throws ExportException
    {
        if (!isCorrectRecord(go, facts))
        {
            return false;
        }

        this.go = go;
        if ( minVersion )
        {
            perExport(go, facts);
            return true;
        }

        try
        {
            exportGraphicObject( go );
            exportFact( facts );
            // Incremented after exportFact, so the index column numbers the rows from 0.
            ++objects;
            return true;
        }
        catch ( IOException e )
        {
            throw new ExportException(ImportExportErrors.EXPORT_ERROR, e);
        }
    }

    /**
     * Accepts a record with no graphic object, or an object holding at least one polygon, line
     * string or point set. Objects made only of texts or other primitives are rejected, and so are
     * objects with no primitives.
     */
    private boolean isCorrectRecord(GraphicObject go, List<Object> facts)
    {
        if (go == null) // семантика без графики
        {
            return true;
        }
        for (Iterator<?> it = go.iterator(); it.hasNext(); ) // семантика с примитивами
        {
            GraphicPrimitive prim = (GraphicPrimitive) it.next();
            if (prim instanceof GPPolygon)
            {
                return true;
            }
            if (prim instanceof GPLineString)
            {
                return true;
            }
            if (prim instanceof GPPoints)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * testVersion runs on every record. Bounds are collected only when no coordinate system is
     * set: the first through clone() and later ones merged with add. Clearing stopIteration here
     * keeps the pre-scan running until every bound has been seen.
     */
    private void perExport( GraphicObject go, List<Object> facts )
    {
        testVersion( go );
        if ( coordSys == null )
        {
            stopIteration = false;
            if ( go != null )
            {
                objects++;
                if ( bound == null )
                {
                    bound = go.getBound().clone();
                }
                else
                {
                    bound.add( go.getBound() );
                }
            }
        }
    }

    /**
     * Raises version to 650 when an object has a point set, or has a polygon or line string whose
     * class differs from the first primitive's class. For example, [polygon, line] or [text,
     * polygon] raise it, while [polygon, polygon] leaves it unchanged. stopIteration ends up true
     * whenever version is 650, whether this record raised it or an earlier one did.
     */
    private void testVersion( GraphicObject go )
    {
        if ( go == null )
            return;

        stopIteration = false;
        if ( "650".equalsIgnoreCase( version ) )
        {
            stopIteration = true;
        }

        Class<? extends GraphicPrimitive> front = null;
        for ( Iterator<?> it = go.iterator(); it.hasNext(); )
        {
            GraphicPrimitive prim = (GraphicPrimitive) it.next();
            if ( prim instanceof GPPoints )
            {
                version = "650";
                break;
            }
            if ( front == null )
            {
                front = prim.getClass();
            }
            if ( ( prim instanceof GPPolygon || prim instanceof GPLineString ) &&
                    !front.equals( prim.getClass() ) )
            {
                version = "650";
                break;
            }
        }
        if ( "650".equalsIgnoreCase( version ) )
        {
            stopIteration = true;
        }
    }

    @Override
    public boolean isStopIteration()
    {
        return stopIteration;
    }

    /**
     * Экспорт данных.
     *
     * @param facts множество данных об объекте.
     * @throws IOException при ошибках экспорта.
     */
    private void exportFact( List<Object> facts ) throws IOException
    {
        // set record in table
        if ( types != null )
        {
            // Each value is converted for its column type with FieldTypes.conformTypeNotNull and
            // separated by the delimiter, so facts needs at least as many entries as there are
            // columns.
            String sep = "";
            for ( int i = 0; i < types.size(); i++ )
            {
                mid.write( sep );
                int type = types.get( i );
                Object value = FieldTypes.conformTypeNotNull( facts.get( i ), type );
                // Only string columns are quoted, but double quotes are doubled in every value: He
                // said "hi" becomes "He said ""hi""" in a string column.
                if ( type == FieldTypes.STRING )
                {
                    mid.write('\"');
                }
                String str = value.toString().replace( "\"", "\"\"" );
                mid.write( str );
                if ( type == FieldTypes.STRING )
                {
                    mid.write('\"');
                }
                sep = delimiter;
            }
        }
        else // если нет семантики, то пишем номер объекта (как в tab)
        {
            // Writes the current counter, which export increments only after this call.
            mid.write( String.valueOf( objects ) );
        }
        mid.newLine();
    }

    /**
     * Sorts primitives into four kind lists, ignoring other kinds, and writes them in the fixed
     * order regions, polylines, multipoint, texts. A null object is written as NONE, so mif still
     * has one entry for each mid row.
     */
    private void exportGraphicObject(GraphicObject go) throws IOException
    {
        if (go == null) // если нет графики, только семантика
        {
            mif.write(NONE);
            mif.newLine();
            return;
        }
        List<GPPolygon> polygones = new ArrayList<>();
        List<GPLineString> lines = new ArrayList<>();
        List<GPPoints> points = new ArrayList<>();
        List<GPText> texts = new ArrayList<>();
        for (Iterator<?> it = go.iterator(); it.hasNext(); ) // выборка примитивов по их типу
        {
            GraphicPrimitive prim = (GraphicPrimitive) it.next();
            if (prim instanceof GPPolygon)
            {
                polygones.add((GPPolygon) prim);
                continue;
            }
            if (prim instanceof GPLineString)
            {
                lines.add((GPLineString) prim);
                continue;
            }
            if (prim instanceof GPPoints)
            {
                points.add((GPPoints) prim);
                continue;
            }
            if (prim instanceof GPText)
            {
                texts.add((GPText) prim);
            }
        }

        // Each flag is true when its kind is the only one present.
        boolean sigPolygons = !polygones.isEmpty() && lines.isEmpty() && points.isEmpty() && texts.isEmpty();
        boolean sigLines = polygones.isEmpty() && !lines.isEmpty() && points.isEmpty() && texts.isEmpty();
        boolean sigPoints = polygones.isEmpty() && lines.isEmpty() && !points.isEmpty() && texts.isEmpty();
        boolean sigTexts = polygones.isEmpty() && lines.isEmpty() && points.isEmpty() && !texts.isEmpty();

        // A COLLECTION header precedes the sections only when several kinds are present and the
        // object has more than one contour. The count is the number of non-empty kinds: polygons
        // plus texts gives COLLECTION 2.
        if (!sigPolygons && !sigLines && !sigPoints && !sigTexts && go.numContours() > 1) // смешанные типы примитивов пишутся коллекцией, считаем число непустых групп
        {
            int count = 0;
            count += polygones.isEmpty() ? 0 : 1;
            count += lines.isEmpty() ? 0 : 1;
            count += points.isEmpty() ? 0 : 1;
            count += texts.isEmpty() ? 0 : 1;
            mif.write(COLLECTION);
            mif.write(' ');
            mif.write(String.valueOf(count));
            mif.newLine();
        }

        writePolygons(polygones);
        writeLines(lines);
        writePointsList(points);
        writeTexts(texts);
    }

    /**
     * Each vertex is written Y then X through doubleToStr, one pair per line.
     */
    private void writePoint(Vector xy) throws IOException
    {
        mif.write(doubleToStr(xy.getY()));
        mif.write(' ');
        mif.write(doubleToStr(xy.getX()));
        mif.newLine();
    }

    /**
     * REGION and PLINE parts pass true because each part needs its own vertex total; MULTIPOINT
     * passes false and lists vertices without it.
     */
    private void writePoints(List<? extends Vector> points, boolean count) throws IOException
    {
        if (count)
        {
            mif.write(TAB_SPACE);
            mif.write(String.valueOf(points.size()));
            mif.newLine();
        }

        for (Vector point : points)
        {
            writePoint(point);
        }
    }

    /**
     * All point sets are merged into one MULTIPOINT whose count is the sum of their vertices: sets
     * of 3 and 2 points give MULTIPOINT 5. With zero vertices nothing is written, not even the
     * symbol.
     */
    private void writePointsList(List<? extends GraphicPrimitive> points) throws IOException
    {
        if (points.isEmpty())
            return;
        int cols = 0;
        for (GraphicPrimitive point : points)
        {
            cols += point.numPoints();
        }
        if (cols == 0)
            return;

        mif.newLine();
        mif.write(MULTIPOINT);
        mif.write(' ');
        mif.write(String.valueOf(cols));
        mif.newLine();

        for (GraphicPrimitive point : points)
        {
            writePoints(point.getPointsList(), false);
        }

        writeSymbol();
    }

    /**
     * One PLINE holds every line string of the object. With more than one, the MULTIPLE form is
     * used and each part gets its own vertex count, so two lines give PLINE MULTIPLE 2, and the
     * pen follows them all.
     */
    private void writeLines(List<? extends GraphicPrimitive> lines) throws IOException
    {
        if (lines.isEmpty())
            return;

        mif.newLine();
        mif.write(PLINE);
        if (lines.size() > 1)
        {
            mif.write(' ');
            mif.write(MULTIPLE);
            mif.write(' ');
            mif.write(String.valueOf(lines.size()));
        }
        mif.newLine();

        for (GraphicPrimitive line : lines)
        {
            writePoints(line.getPointsList(), true);
        }
        writePen();
    }

    private void writePen() throws IOException
    {
        // Styles come from the current object's settings, not from the individual primitive;
        // without settings no PEN clause is written.
        ObjectSettings settings = this.go.getSettings(true);
        if (settings == null)
            return;
        // A line type with no table entry falls back to 2.
        Integer type = TO_PEN_STYLES.get(settings.getLineType(true));
        Color color = new Color(settings.getLineColor(true));
        // Width in millimetres becomes points by the factor 72/25.4 and is clamped to 1..7. For
        // example, 2 mm gives 5.67, rounded to 6, and 3 mm gives 8.5, rounded to 9 and capped at
        // 7.
        int mmSize = Math.min(7, (int) Math.round(settings.getLineSize(true).floatValue() * 2.834645669291339));// *72/25.4 - перевод в пункты
        Integer size = Math.max(1, mmSize);

        if (size == null)
            size = 1;
        if (type == null)
            type = 2;
        if (color == null)
            color = Color.BLACK;

        mif.write(TAB_SPACE);
        mif.write(PEN);
        mif.write('(');
        mif.write(String.valueOf(size));
        mif.write(',');
        mif.write(String.valueOf(type));
        mif.write(',');
        // The mask drops the alpha byte and leaves a 24-bit RGB integer, so opaque red is written
        // as 16711680.
        mif.write(String.valueOf(color.getRGB() & 0xFFFFFF));
        mif.write(')');
        mif.newLine();
    }

    private void writeSymbol() throws IOException
    {
        // Uses the same settings source as writePen. A point type with no table entry falls back
        // to 32, and the size is clamped to 1..48 points, so 5 mm gives 14.17, rounded to 14.
        ObjectSettings settings = this.go.getSettings(true);
        if (settings == null)
            return;
        Integer type = TO_POINT_STYLES.get(settings.getCoordType(true));
        Color color = new Color(settings.getCoordColor(true));
        int mmSize = Math.min(48, (int) Math.round(settings.getCoordSize(true).doubleValue() * 2.834645669291339));// *72/25.4 - перевод в пункты
        Integer size = Math.max(1, mmSize);

        if (type == null)
            type = 32;
        if (color == null)
            color = Color.BLACK;
        if (size == null)
            size = 1;

        // Written as shape, color, size, which differs from the PEN order of width, pattern,
        // color.
        mif.write(TAB_SPACE);
        mif.write(SYMBOL);
        mif.write('(');
        mif.write(String.valueOf(type));
        mif.write(',');
        mif.write(String.valueOf(color.getRGB() & 0xFFFFFF));
        mif.write(',');
        mif.write(String.valueOf(size));
        mif.write(')');
        mif.newLine();
    }

    /**
     * Fill type maps through TO_BRUSH_STYLES with 2 as the fallback, and the first fill color is
     * written as 24-bit RGB; only regions call it, right after their pen.
     */
    private void writeBrush() throws IOException
    {
        ObjectSettings settings = this.go.getSettings(true);
        if (settings == null)
            return;
        Integer type = TO_BRUSH_STYLES.get(settings.getFillType(true));
        Color color = new Color(settings.getFillColor1(true));

        if (type == null)
            type = 2;
        if (color == null)
            color = Color.BLACK;

        mif.write(TAB_SPACE);
        mif.write(BRUSH);
        mif.write('(');
        mif.write(String.valueOf(type));
        mif.write(',');
        mif.write(String.valueOf(color.getRGB() & 0xFFFFFF));
        mif.write(')');
        mif.newLine();
    }

    /**
     * All polygons of an object form one REGION whose count is the number of polygons, each
     * followed by its vertex count and vertices, then PEN and BRUSH.
     */
    private void writePolygons(List<? extends GraphicPrimitive> polygones) throws IOException
    {
        if (polygones.isEmpty())
            return;

        mif.newLine();
        mif.write(REGION);
        mif.write(' ');
        mif.write(String.valueOf(polygones.size()));
        mif.newLine();

        for (GraphicPrimitive polygon : polygones)
        {
            writePoints(polygon.getPointsList(), true);
        }
        writePen();
        writeBrush();
    }

    /**
     * Unlike the other kinds, each text becomes its own TEXT object, so several texts in one
     * object produce several sections.
     */
    private void writeTexts(List<GPText> texts) throws IOException
    {
        if (texts.isEmpty())
            return;

        for (GPText text : texts)
        {
            TextSettings settings = text.getTextSettings();
            mif.newLine();
            mif.write(TEXT);
            mif.write(" \"");
            // Line breaks become a backslash followed by n, and quotes are doubled, so the string
            // stays on one quoted line.
            String myText = text.getPaintedText().replace("\n", "\\n").replace( "\"", "\"\"" );
            mif.write(myText);
            mif.write('\"');
            mif.newLine();

            Double angle = settings.getAngle(true);

            // охват текста считается без поворота
            settings.setAngle(0d);
            // calculateBound fills the border that is read just below, so it has to run while the
            // angle is zeroed; the saved angle is put back before any ANGLE clause is decided.
            GPTextRenderer renderer = (GPTextRenderer) text.getRenderer(1);
            renderer.calculateBound(new DrawParameters(null, 100, 100,
                    CoordinateFactory.newSimpleCoordinate(2), 1.0, false));
            Rectangle2D border = text.getBorder().getBounds2D();
            BoundRect bound = new BoundRect(border.getMinX(), border.getMinY(), border.getMaxX(), border.getMaxY());
            Font font = settings.getTextFont(true);
            settings.setAngle(angle);
            // The corner pair is written Y before X like the vertices: minY minX maxY maxX.
            mif.write(TAB_SPACE);
            mif.write(doubleToStr(bound.getMinY()));
            mif.write(' ');
            mif.write(doubleToStr(bound.getMinX()));
            mif.write(' ');
            mif.write(doubleToStr(bound.getMaxY()));
            mif.write(' ');
            mif.write(doubleToStr(bound.getMaxX()));
            mif.newLine();

            if (font != null)
            {
                String name = font.getFamily(); // логические шрифты Java не пишутся
                if (!("Serif".equalsIgnoreCase(name) || "SansSerif".equalsIgnoreCase(name)
                        || "Monospaced".equalsIgnoreCase(name) || "Dialog".equalsIgnoreCase(name)
                        || "DialogInput".equalsIgnoreCase(name)))
                {
                    mif.write(TAB_SPACE);
                    mif.write(FONT);
                    mif.write('(');
                    mif.write('\"');
                    mif.write(font.getName());
                    mif.write('\"');
                    mif.write(',');
                    int style = 0;
                    // Plain, bold, italic and bold italic map to 0, 1, 2 and 3; any other style
                    // value stays 0.
                    switch (font.getStyle())
                    {
                        case Font.PLAIN:
                            style = 0;
                            break;
                        case Font.BOLD:
                            style = 1;
                            break;
                        case Font.ITALIC:
                            style = 2;
                            break;
                        case Font.BOLD | Font.ITALIC:
                            style = 3;
                            break;
                    }

                    mif.write(String.valueOf(style));
                    mif.write(',');
                    mif.write('0');
                    mif.write(',');
                    mif.write(String.valueOf(settings.getTextColor(true) & 0xFFFFFF));
                    mif.write(')');
                    mif.newLine();
                }
            }
            // Non-linear text uses its stored angle, if any. Linear text takes the direction from
            // its first to its second point, converted to degrees, and gets no ANGLE clause when
            // it has fewer than two points.
            Double info = null;
            if (settings.getLinear(true) == null)
            {
                if (angle != null)
                    info = angle;
            }
            else
            {
                if (text.numPoints() >= 2)
                {
                    Coordinate p1 = text.getPoint(0);
                    Coordinate p2 = text.getPoint(1);
                    Vector main = CoordinateFactory.newVector(2);
                    main.sub(p2, p1);
                    info = Math.toDegrees(MathOperations.getInstance().mathAngle(main));
                }
            }
            if (info != null)
            {
                mif.write(TAB_SPACE);
                mif.write(ANGLE);
                mif.write(' ');
                mif.write(doubleToStr(info));
                mif.newLine();
            }
        }
    }

    /**
     * Завершение экспорта данных.
     */
    public void close() throws ExportException
    {
        // Flushing happens only after the full pass. A flush failure is thrown, so the export fails.
        if (minVersion == Boolean.FALSE)
        {
            try
            {
                mid.flush();
                mif.flush();
            } catch (IOException e)
            {
                // The base close still runs before the failure is reported.
                super.close();
                throw new ExportException(ImportExportErrors.EXPORT_ERROR, e);
            }
        }
        // Advances the pass state: true becomes FALSE and FALSE becomes null, so a further close
        // after the writing pass neither flushes nor changes the state.
        if(minVersion != null)
        {
            if (minVersion)
            {
                minVersion = Boolean.FALSE;
            }
            else
            {
                minVersion = null;
            }
        }
        super.close();
    }

    public boolean isSupportSemantic()
    {
        return SUPPORT_SEMANTIC;
    }

    public boolean isSupportGraphic()
    {
        return SUPPORT_GRAPHIC;
    }

    /**
     * Fills the three style tables used by writePen, writeBrush and writeSymbol; codes absent from
     * them fall back to 2, 2 and 32 respectively.
     */
    static
    {
        // типы линий -> стили пера MapInfo
        TO_PEN_STYLES = new HashMap<Integer, Integer>(8);
        TO_PEN_STYLES.put(0, 1);
        TO_PEN_STYLES.put(1, 2);
        TO_PEN_STYLES.put(11, 12);
        TO_PEN_STYLES.put(12, 10);
        TO_PEN_STYLES.put(13, 14);
        TO_PEN_STYLES.put(14, 20);
        TO_PEN_STYLES.put(15, 8);
        TO_PEN_STYLES.put(16, 63);
        // типы заливки -> стили кисти MapInfo
        TO_BRUSH_STYLES = new HashMap<Integer, Integer>(8);
        TO_BRUSH_STYLES.put(0, 2);
        TO_BRUSH_STYLES.put(1, 1);
        TO_BRUSH_STYLES.put(10, 19);
        TO_BRUSH_STYLES.put(11, 24);
        TO_BRUSH_STYLES.put(12, 6);
        TO_BRUSH_STYLES.put(13, 5);
        TO_BRUSH_STYLES.put(14, 39);
        TO_BRUSH_STYLES.put(15, 46);
        // типы точек -> символы MapInfo
        TO_POINT_STYLES = new HashMap<Integer, Integer>(15);
        TO_POINT_STYLES.put(0, 31);
        TO_POINT_STYLES.put(1, 40);
        TO_POINT_STYLES.put(2, 34);
        TO_POINT_STYLES.put(3, 38);
        TO_POINT_STYLES.put(4, 32);
        TO_POINT_STYLES.put(22, 42);
        TO_POINT_STYLES.put(23, 36);
    }
}
