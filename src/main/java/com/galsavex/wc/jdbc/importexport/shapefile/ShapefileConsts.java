/*
 * Holds the fixed sizes and defaults for reading and writing shapefiles. It defines the header
 * length, the byte widths of ints and doubles, the zero Z and M ranges, and the DBF field widths
 * and name length. The PrimitiveType enum maps each numeric shape type code to a constant, and
 * typeByNumber does the reverse lookup.
 */
package com.galsavex.wc.jdbc.importexport.shapefile;

import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * константы для шейпа
 * </p>
 */
public interface ShapefileConsts {
    // The file code is always equal to 9994.
    int FILE_CODE = 0x270a;

    int FILE_VERSION = 1000;
    double Z_MIN = 0;
    double Z_MAX = 0;
    double M_MIN = 0;
    double M_MAX = 0;
    /**
     * Matches the header reads: 9 ints (36 bytes) plus 8 doubles (64 bytes).
     */
    int DOCUMENT_HEADER_BYTE = 100;
    int DOUBLE_BYTE = 8;
    int INTEGER_BYTE = 4;
    int DOUBLE_LEN = 10;
    int DOUBLE_DECIMAL = 5;
    int INTEGER_LEN = 10;
    int STRING_LEN = 200;
    int MAX_LEN_FIELD_NAME = 10;

    /**
     * Each constant keeps its numeric code as written in shape and record headers.
     */
    enum PrimitiveType {
        NULL_SHAPE(0),
        POINT(1),
        POLYLINE(3),
        POLYGON(5),
        MULTIPOINT(8),
        POINT_Z(11),
        POLYLINE_Z(13),
        POLYGON_Z(15),
        MULTIPOINT_Z(18),
        POINT_M(21),
        POLYLINE_M(23),
        POLYGON_M(25),
        MULTIPOINT_M(28),
        MULTIPATCH(31);

        private int number;

        private PrimitiveType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        /**
         * Linear scan over all constants; returns null for a code with no match, such as 2, which
         * callers turn into UNKNOWN_PRIMITIVE_TYPE.
         */
        @Nullable
        public static PrimitiveType typeByNumber(int number) {
            for (PrimitiveType type : values()) {
                if (type.getNumber() == number) {
                    return type;
                }
            }
            return null;
        }
    }
}
