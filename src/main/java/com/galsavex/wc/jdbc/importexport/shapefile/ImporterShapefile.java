/*
 * Reads an ESRI shapefile set (a .shp geometry stream, a .shx index stream and a .dbf attribute
 * table) and exposes it record by record through the Importer interface. The header pass runs
 * lazily, triggered by the first call to getFields or getTypes. It opens the DBF first, then the
 * index, then the geometry stream, and checks that the index and geometry agree on shape type.
 * After that, each next() takes one index entry, makes ShpReader skip forward to that record's
 * byte offset and decode it into a GraphicObject, and reads the matching DBF row, so the three
 * streams advance in lockstep. Because next() uses the readers without a null check, getFields or
 * getTypes must be called before it.
 */
package com.galsavex.wc.jdbc.importexport.shapefile;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.jdbc.importexport.ImportException;
import com.galsavex.wc.jdbc.importexport.ImportExportErrors;
import com.galsavex.wc.jdbc.importexport.Importer;
import com.galsavex.wc.util.io.BiEndianDataInput;
import com.galsavex.wc.util.io.OffsetInputStream;
import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Импортер шейп файлов
 * </p>
 */
public class ImporterShapefile implements Importer, ShapefileConsts {
    /**
     * Raw input streams, held only until readHeader passes each one to its reader and sets the
     * field to null.
     */
    private InputStream ishx;
    private InputStream ishp;
    private InputStream idbf;
    /**
     * Readers built by readHeader; next, getObject and getValues all depend on them, so they must
     * exist before iteration starts.
     */
    private ShxReader shx;
    private ShpReader shp;
    private DBFReader dbf;
    /**
     * Parallel lists indexed by DBF column: fields.get(i) is the column name and types.get(i) is
     * its numeric value type code.
     */
    private List<String> fields;
    private List<Integer> types;
    /**
     * Attribute row of the current record, replaced on each successful next().
     */
    private List<Object> values;

    /**
     * Only stores the streams; no bytes are read until the header is requested.
     */
    public ImporterShapefile(@NotNull InputStream ishp, @NotNull InputStream ishx, @NotNull InputStream idbf) {
        this.ishx = ishx;
        this.ishp = ishp;
        this.idbf = idbf;
    }

    /**
     * Returns the DBF column names, running the whole header pass (DBF, shx and shp) on the first
     * call.
     */
    @Override
    public List<String> getFields() throws ImportException {
        if (this.fields == null) {
            readHeader();
        }
        return this.fields;
    }

    /**
     * Same lazy trigger as getFields; either call prepares the importer for next().
     */
    @Override
    public List<Integer> getTypes() throws ImportException {
        if (this.types == null) {
            readHeader();
        }
        return this.types;
    }

    /**
     * Builds the column name and type lists from the DBF header, then reads and cross-checks the
     * shx and shp headers. DBF failures clear fields and types and are wrapped as IMPORT_ERROR,
     * and so are shapefile failures.
     */
    private void readHeader() throws ImportException {
        // Читаем шапку ДБФ. Шапка нужна для определения таблицы, которая
        // используется как дополнительное хранилище данных шейпов
        try {
            // Field names in the header are read in the same charset as the text.
            dbf = new DBFReader(idbf, Charset.forName("cp1251"));
            // DBFReader now owns the stream.
            idbf = null;
            int fieldCount = dbf.getFieldCount();
            fields = new ArrayList<String>(fieldCount);
            types = new ArrayList<Integer>(fieldCount);
            for (int i = 0; i < fieldCount; i++) {
                DBFField field = dbf.getField(i);
                byte dataType = field.getDataType();
                int valueType;
                // Maps DBF type letters C, N, L and D to this importer's type codes. For example,
                // a numeric column ('N') is recorded as 3.
                switch (dataType) {
                    case 'C':
                        valueType = 1;
                        break;
                    case 'N':
                        valueType = 3;
                        break;
                    case 'L':
                        valueType = 2;
                        break;
                    case 'D':
                        valueType = 6;
                        break;
                    default:
                        // Any other DBF type letter, such as 'M' or 'F', aborts the import with
                        // UNSUPPORT_DATA_TYPE.
                        throw new ImportException("dataType = " + dataType, ImportExportErrors.UNSUPPORT_DATA_TYPE);
                }
                // Добавляем соответствие полей ДБФ и типов ввода.
                types.add(valueType);
                fields.add(field.getName());
            }
        } catch (DBFException e) {
            // Cleared so the lazy getters do not return half-filled lists after a DBF read
            // failure.
            fields = null;
            types = null;
            throw new ImportException(ImportExportErrors.IMPORT_ERROR, e);
        }

        // Читаем индекс записей (смещения записей в shp).
        try {
            // The index header must be read before the shp header, because shx.getPrimitiveType()
            // is used in the comparison below.
            shx = new ShxReader(ishx);
            ishx = null;
            shx.readHeader();
        } catch (ShapefileException e) {
            throw new ImportException(ImportExportErrors.IMPORT_ERROR, e);
        }
        // Теперь читаем хранилище шейпов и сверяем тип шейпов с индексом
        try {
            // ShpReader.readHeader throws UNKNOWN_PRIMITIVE_TYPE for an unrecognised type number,
            // so both types are non-null when compared.
            shp = new ShpReader(ishp);
            ishp = null;
            shp.readHeader();
            PrimitiveType primitiveTypeFromShx = shx.getPrimitiveType();
            PrimitiveType primitiveType = shp.getPrimitiveType();
            // A mismatch, for example shx POLYGON against shp POLYLINE, is reported with both
            // names in the message.
            if (primitiveTypeFromShx != primitiveType) {
                throw new ShapefileException(ShapefileErrors.EXPECTED_PRIMITIVE_TYPE, "shx:" + primitiveTypeFromShx.name() + " shp:" + primitiveType.name());
            }
        } catch (ShapefileException e) {
            throw new ImportException(ImportExportErrors.IMPORT_ERROR, e);
        }
    }

    /**
     * Advances all three sources together. It returns false when the index has no more entries,
     * and otherwise decodes the geometry and the attribute row for the same record.
     */
    @Override
    public boolean next() throws ImportException {
        try {
            // End of data is decided only by the index; the shp and DBF streams are not checked
            // for their own end.
            if (!shx.readRecord()) {
                return false;
            }
            // The byte offset from the index entry makes ShpReader skip any bytes left over from
            // the previous record.
            shp.readNextRecord(shx.getRecordOffset());
            Object[] rec = dbf.nextRecord();
            // Text cells are trimmed in place so the padding of fixed-width DBF character fields
            // does not reach callers.
            for (int i = 0; i < rec.length; i++) {
                Object field = rec[i];
                if (field instanceof String) {
                    rec[i] = ((String) field).trim();
                }
            }
            // The list is backed by the record array and has a fixed size.
            values = Arrays.asList(rec);
        } catch (ShapefileException e) {
            throw new ImportException(ImportExportErrors.IMPORT_ERROR, e);
        } catch (DBFException e) {
            throw new ImportException(ImportExportErrors.IMPORT_ERROR, e);
        }
        return true;
    }

    /**
     * Geometry of the record last read by next(); it is null when that record produced no
     * primitives, such as a null shape.
     */
    @Override
    public GraphicObject getObject() throws ImportException {
        return shp.getGo();
    }

    /**
     * Null until the first successful next().
     */
    @Override
    public List<Object> getValues() throws ImportException {
        return values;
    }

    @Override
    public void close() throws ImportException {
    }

    /**
     * @param dataInput BiEndianDataInput
     * @return Coordinate
     * @throws IOException
     */
    private Coordinate readCoordinate(DataInput dataInput) throws IOException {
        // Reads two doubles in the stream's current byte order and passes them to the factory as a
        // two-element array in reverse order of reading.
        double y = dataInput.readDouble();
        double x = dataInput.readDouble();
        return CoordinateFactory.newSimpleCoordinate(new double[]{x, y});
    }

    /**
     * @param dataInput BiEndianDataInput
     * @return BoundRect
     * @throws IOException
     */
    private BoundRect readBound(DataInput dataInput) throws IOException {
        // A bounding box is four doubles, read as two coordinates: min first, then max.
        Coordinate min = readCoordinate(dataInput);
        Coordinate max = readCoordinate(dataInput);
        return new BoundRect(min, max);
    }

    /**
     * Decodes the .shp stream. It reads the 100-byte file header once, then for each call to
     * readNextRecord it reads one record header and its content into a list of primitives and
     * wraps them in a GraphicObject. Integer fields switch between big and little endian as the
     * format requires.
     */
    private class ShpReader implements ShapefileConsts {
        private BiEndianDataInput shp;
        private OffsetInputStream ois;

        private int fileCode;
        private int fileBytes;

        private int version;
        private PrimitiveType primitiveType;

        /**
         * Makes readHeader idempotent.
         */
        private boolean deliveredHeader = false;

        private BoundRect rect;

        /**
         * Taken from the current record header; recordBytes is the content length converted from
         * 16-bit words to bytes and is the limit used by checkCounts.
         */
        private int recordIndex;
        private int recordBytes;

        private BoundRect primitiveRect;

        /**
         * Reused for every record and cleared at the start of readNextRecord.
         */
        private List<GraphicPrimitive> primitives = new ArrayList<GraphicPrimitive>();
        private GraphicObject go;

        /**
         * Reuses an existing OffsetInputStream so the offset it reports stays the one that
         * readNextRecord compares against index offsets.
         */
        private ShpReader(InputStream is) {
            if (is instanceof OffsetInputStream) {
                ois = (OffsetInputStream) is;
            } else {
                ois = new OffsetInputStream(is);
            }
            shp = new BiEndianDataInput(ois);
        }

        /**
         * Reads the 100-byte header: 7 big-endian ints (4+24 bytes), 2 little-endian ints (8), a
         * 32-byte bounding box and 4 trailing doubles (32). The file code is stored but not
         * checked here.
         */
        public void readHeader() throws ShapefileException {
            if (deliveredHeader) {
                return;
            }
            int typeNumber;
            try {
                // Big-endian part: file code, five ints that are skipped, then the file length.
                shp.setBigEndian();
                fileCode = shp.readInt();
                shp.readInt();
                shp.readInt();
                shp.readInt();
                shp.readInt();
                shp.readInt();
                // Длина файла задана в 16-битных словах
                fileBytes = shp.readInt() * 2;
                // Version, shape type and bounding box are little-endian.
                shp.setLittleEndian();
                version = shp.readInt();
                typeNumber = shp.readInt();
                primitiveType = PrimitiveType.typeByNumber(typeNumber);
                rect = readBound(shp);
                // These four doubles are discarded, so the byte order chosen here has no effect on
                // the result.
                shp.setBigEndian();
                shp.readDouble();
                shp.readDouble();
                shp.readDouble();
                shp.readDouble();
            } catch (IOException e) {
                throw new ShapefileException(ShapefileErrors.IMPORT_SHAPEFILE, e);
            }
            // Set before the type check, so a repeated call returns early instead of throwing
            // again.
            deliveredHeader = true;
            if (primitiveType == null) {
                throw new ShapefileException(ShapefileErrors.UNKNOWN_PRIMITIVE_TYPE, String.valueOf(typeNumber));
            }
        }

        /**
         * Positions the stream at seekTo when seekTo is ahead and then decodes one record by the
         * file's shape type. Seeking only moves forward: if seekTo is at or behind the current
         * offset, reading starts where the stream already is. For example, just after the header
         * the offset is 100, and an index offset of 100 gives diff 0, so nothing is skipped.
         */
        public void readNextRecord(int seekTo) throws ShapefileException {
            // Перед чтением записи доходим до её смещения из индекса
            if (seekTo > 0) {
                // Positive when the previous record left unread bytes, for example Z or M data
                // that is not decoded, or gaps between records.
                int diff = seekTo - ois.offset();
                if (diff > 0) {
                    try {
                        shp.skipBytes(diff);
                    } catch (IOException e) {
                        throw new ShapefileException(ShapefileErrors.IMPORT_SHAPEFILE, e);
                    }
                }
            }
            readRecordHeader();
            // Cleared so that point and null-shape records, which never set a bounding box, do not
            // expose the previous record's box.
            primitiveRect = null;
            primitives.clear();
            switch (primitiveType) {
                case POLYLINE:
                    readLines(primitives);
                    break;
                case POLYGON:
                    readPolygons(primitives);
                    break;
                case MULTIPOINT:
                    readPoints(primitives);
                    break;
                case POINT:
                    readPoint(primitives);
                    break;
                case NULL_SHAPE:
                    readNullShape(primitives);
                    break;
                default:
                    throw new ShapefileException(ShapefileErrors.UNSUPPORTED_PRIMITIVE_TYPE, primitiveType.name());
            }
            // No primitives (null shape) makes go null, so getObject returns null for this record.
            if (primitives.isEmpty()) {
                go = null;
                return;
            }
            go = new GraphicObject();
            for (GraphicPrimitive primitive : primitives) {
                go.addContour(primitive);
            }
        }

        public GraphicObject getGo() {
            return go;
        }

        /**
         * Record number and content length are big-endian; the length is given in 16-bit words, so
         * 64 becomes 128 bytes.
         */
        private void readRecordHeader() throws ShapefileException {
            try {
                shp.setBigEndian();
                recordIndex = shp.readInt();
                recordBytes = shp.readInt() * 2;
            } catch (IOException e) {
                throw new ShapefileException(ShapefileErrors.IMPORT_SHAPEFILE, e);
            }
        }

        private void readPolygons(Collection<GraphicPrimitive> primitives) throws ShapefileException {
            readPolygonLineList(primitives, true);
        }

        private void readLines(Collection<GraphicPrimitive> primitives) throws ShapefileException {
            readPolygonLineList(primitives, false);
        }

        /**
         * Shared decoder for polyline and polygon records: type, bounding box, part and point
         * counts, part start indexes, then all points. Each part becomes one GPPolygon or
         * GPLineString made from points parts[i] up to parts[i+1]-1.
         */
        private void readPolygonLineList(Collection<GraphicPrimitive> primitives, boolean isPolygon) throws ShapefileException {
            try {
                int typeNumber;
                shp.setLittleEndian();
                typeNumber = shp.readInt();
                // Every record must repeat the file-level shape type; a different type in a record
                // is rejected.
                PrimitiveType type = PrimitiveType.typeByNumber(typeNumber);
                if (type == null) {
                    throw new ShapefileException(ShapefileErrors.UNKNOWN_PRIMITIVE_TYPE, String.valueOf(typeNumber));
                }
                if (type != primitiveType) {
                    throw new ShapefileException(ShapefileErrors.EXPECTED_PRIMITIVE_TYPE, "expected: " + primitiveType.name() + " actual:" + type.name());
                }
                primitiveRect = readBound(shp);
                int numParts = shp.readInt();//numParts: NumParts
                int numPoints = shp.readInt();//numPoints: NumPoints
                // The fixed content is 44 bytes: 3 ints (type, numParts, numPoints) plus 4
                // bounding-box doubles. For 1 part and 5 points, 44 + 4 + 80 = 128 bytes must fit
                // in recordBytes.
                checkCounts(numParts, numPoints, INTEGER_BYTE * 3 + DOUBLE_BYTE * 4);
                // One extra slot holds numPoints as an end marker, so each part's end is the next
                // entry. With numPoints 7 and part starts {0, 3}, parts is {0, 3, 7}, giving parts
                // of 3 and 4 points.
                int[] parts = new int[numParts + 1];
                parts[parts.length - 1] = numPoints;
                for (int i = 0; i < parts.length - 1; i++) {
                    parts[i] = shp.readInt();
                    // Start indexes must lie in [0, numPoints] and never decrease, so every
                    // pointsInPart computed below is zero or more.
                    if (parts[i] < 0 || parts[i] > numPoints || (i > 0 && parts[i] < parts[i - 1])) {
                        throw new ShapefileException(ShapefileErrors.IMPORT_SHAPEFILE, "part:" + i + " index:" + parts[i] + " numPoints:" + numPoints);
                    }
                }
                // Points are read in stream order, so the parts must come in the same order as the
                // points they index.
                for (int i = 0; i < parts.length - 1; i++) {
                    int startPos = parts[i];
                    int endPos = parts[i + 1];
                    int pointsInPart = endPos - startPos;
                    List<Coordinate> values = new ArrayList<Coordinate>(pointsInPart);
                    for (int j = 0; j < pointsInPart; j++) {
                        values.add(readCoordinate(shp));
                    }
                    GraphicPrimitive gpo;
                    if (isPolygon) {
                        gpo = new GPPolygon();
                        // Последняя точка кольца совпадает с первой
                        values.remove(values.size() - 1);
                    } else {
                        gpo = new GPLineString();
                    }
                    gpo.addPoints(values);
                    primitives.add(gpo);
                }
            } catch (IOException e) {
                throw new ShapefileException(ShapefileErrors.IMPORT_SHAPEFILE, e);
            }
        }

        /**
         * Multipoint record: type, bounding box, point count, then the points, all collected into
         * one GPPoints primitive.
         */
        private void readPoints(Collection<GraphicPrimitive> primitives) throws ShapefileException {
            try {
                int typeNumber;
                shp.setLittleEndian();
                typeNumber = shp.readInt();
                PrimitiveType type = PrimitiveType.typeByNumber(typeNumber);
                if (type == null) {
                    throw new ShapefileException(ShapefileErrors.UNKNOWN_PRIMITIVE_TYPE, String.valueOf(typeNumber));
                }
                if (type != primitiveType) {
                    throw new ShapefileException(ShapefileErrors.EXPECTED_PRIMITIVE_TYPE, "expected: " + primitiveType.name() + " actual:" + type.name());
                }
                primitiveRect = readBound(shp);
                int numPoints = shp.readInt();
                // Fixed part here is 40 bytes (type and count ints plus the 32-byte box) and no
                // parts, so 3 points need 40 + 48 = 88 bytes.
                checkCounts(0, numPoints, INTEGER_BYTE * 2 + DOUBLE_BYTE * 4);
                List<Coordinate> values = new ArrayList<Coordinate>(numPoints);
                while (numPoints > 0) {
                    --numPoints;
                    values.add(readCoordinate(shp));
                }
                GPPoints go;
                go = new GPPoints();
                go.addPoints(values);
                primitives.add(go);
            } catch (IOException e) {
                throw new ShapefileException(ShapefileErrors.IMPORT_SHAPEFILE, e);
            }
        }

        /**
         * Rejects negative counts, and counts whose implied size exceeds the record's content
         * length, before any arrays are sized from them.
         */
        private void checkCounts(int numParts, int numPoints, int fixedBytes) throws ShapefileException {
            // Computed in long so that large counts from a damaged file cannot overflow int and
            // slip under the limit.
            long needed = fixedBytes + (long) INTEGER_BYTE * numParts + 2L * DOUBLE_BYTE * numPoints;
            if (numParts < 0 || numPoints < 0 || needed > recordBytes) {
                throw new ShapefileException(ShapefileErrors.IMPORT_SHAPEFILE, "numParts:" + numParts + " numPoints:" + numPoints + " recordBytes:" + recordBytes);
            }
        }

        /**
         * A point record has no bounding box or count: just the type followed by one coordinate.
         */
        private void readPoint(Collection<GraphicPrimitive> primitives) throws ShapefileException {
            try {
                int typeNumber;
                shp.setLittleEndian();
                typeNumber = shp.readInt();
                PrimitiveType type = PrimitiveType.typeByNumber(typeNumber);
                if (type == null) {
                    throw new ShapefileException(ShapefileErrors.UNKNOWN_PRIMITIVE_TYPE, String.valueOf(typeNumber));
                }
                if (type != primitiveType) {
                    throw new ShapefileException(ShapefileErrors.EXPECTED_PRIMITIVE_TYPE, "expected: " + primitiveType.name() + " actual:" + type.name());
                }
                Coordinate point = readCoordinate(shp);
                GPPoints go = new GPPoints();
                go.addPoint(point);
                primitives.add(go);
            } catch (IOException e) {
                throw new ShapefileException(ShapefileErrors.IMPORT_SHAPEFILE, e);
            }
        }

        /**
         * Consumes only the type field and adds nothing, so readNextRecord sets go to null.
         */
        private void readNullShape(Collection<GraphicPrimitive> primitives) throws ShapefileException {
            try {
                int typeNumber;
                shp.setLittleEndian();
                typeNumber = shp.readInt();
                PrimitiveType type = PrimitiveType.typeByNumber(typeNumber);
                if (type == null) {
                    throw new ShapefileException(ShapefileErrors.UNKNOWN_PRIMITIVE_TYPE, String.valueOf(typeNumber));
                }
                if (type != primitiveType) {
                    throw new ShapefileException(ShapefileErrors.EXPECTED_PRIMITIVE_TYPE, "expected: " + primitiveType.name() + " actual:" + type.name());
                }
            } catch (IOException e) {
                throw new ShapefileException(ShapefileErrors.IMPORT_SHAPEFILE, e);
            }
        }

        public int getRecordIndex() {
            return recordIndex;
        }

        public int getRecordBytes() {
            return recordBytes;
        }

        /**
         * Null for point and null-shape records, which have no box.
         */
        public BoundRect getPrimitiveRect() {
            return primitiveRect;
        }

        public int getFileCode() {
            return fileCode;
        }

        public int getFileBytes() {
            return fileBytes;
        }

        public int getVersion() {
            return version;
        }

        public PrimitiveType getPrimitiveType() {
            return primitiveType;
        }

        public boolean isDeliveredHeader() {
            return deliveredHeader;
        }

        public BoundRect getRect() {
            return rect;
        }

    }

    /**
     * Reads the .shx index: the same 100-byte header layout as .shp, followed by 8-byte entries
     * giving each record's offset and length.
     */
    private class ShxReader implements ShapefileConsts {
        private BiEndianDataInput shx;
        private OffsetInputStream ois;
        private int fileCode;
        private int fileBytes;
        private int version;
        private PrimitiveType primitiveType;
        private boolean deliveredHeader = false;
        private BoundRect rect;
        private int recordOffset;
        private int recordBytes;

        /**
         * Always wraps the stream, so offset() counts from where the index stream began.
         */
        public ShxReader(InputStream is) {
            ois = new OffsetInputStream(is);
            shx = new BiEndianDataInput(ois);
        }

        /**
         * Unlike ShpReader, this rejects a header whose file code is not FILE_CODE.
         */
        public void readHeader() throws ShapefileException {
            if (deliveredHeader) {
                return;
            }
            int typeNumber;
            try {
                shx.setBigEndian();
                fileCode = shx.readInt();
                if (fileCode != FILE_CODE) {
                    throw new ShapefileException(ShapefileErrors.UNSUPPORTED_FILE_CODE, "expected:" + FILE_CODE + " actual:" + fileCode);
                }
                shx.readInt();
                shx.readInt();
                shx.readInt();
                shx.readInt();
                shx.readInt();
                // Длина файла задана в 16-битных словах
                fileBytes = shx.readInt() * 2;
                shx.setLittleEndian();
                version = shx.readInt();
                typeNumber = shx.readInt();
                primitiveType = PrimitiveType.typeByNumber(typeNumber);
                rect = readBound(shx);
                shx.setBigEndian();
                shx.readDouble();
                shx.readDouble();
                shx.readDouble();
                shx.readDouble();
            } catch (IOException e) {
                throw new ShapefileException(ShapefileErrors.IMPORT_SHAPEFILE, e);
            }
            deliveredHeader = true;
            if (primitiveType == null) {
                throw new ShapefileException(ShapefileErrors.UNKNOWN_PRIMITIVE_TYPE, String.valueOf(typeNumber));
            }
        }

        /**
         * Reads the next 8-byte index entry. It returns false once the offset reaches the file
         * length from the header; for example, a 100-byte header plus 3 entries gives fileBytes
         * 124, so the fourth call stops.
         */
        public boolean readRecord() throws ShapefileException {
            if (fileBytes <= ois.offset()) {
                return false;
            }
            try {
                shx.setBigEndian();
                // Both values are in 16-bit words; an offset of 50 becomes byte 100, the first
                // byte after the shp header.
                recordOffset = shx.readInt() * 2;
                recordBytes = shx.readInt() * 2;
                return true;
            } catch (IOException e) {
                throw new ShapefileException(ShapefileErrors.IMPORT_SHAPEFILE, e);
            }
        }

        public boolean isDeliveredHeader() {
            return deliveredHeader;
        }

        public int getFileCode() {
            return fileCode;
        }

        public int getFileBytes() {
            return fileBytes;
        }

        public int getVersion() {
            return version;
        }

        public PrimitiveType getPrimitiveType() {
            return primitiveType;
        }

        public BoundRect getRect() {
            return rect;
        }

        /**
         * Byte offset into the .shp stream, used by ShpReader.readNextRecord.
         */
        public int getRecordOffset() {
            return recordOffset;
        }

        public int getRecordBytes() {
            return recordBytes;
        }
    }
}
