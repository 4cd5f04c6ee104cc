/*
 * Holds the keywords of the MIF interchange format, grouped as header clauses, column types, the
 * Bounds clause, object kinds and drawing parameters. ExporterMapInfoDIF implements the interface
 * and writes these names unqualified while building the header and object sections.
 */
package com.galsavex.wc.jdbc.importexport.mapinfodif;

@SuppressWarnings("SpellCheckingInspection")
public interface MapInfoConsts
{
    // header
    String VERSION = "VERSION";
    String DELIMITER = "DELIMITER";
    String COLUMNS = "COLUMNS";
    String UNIQUE = "UNIQUE";
    String INDEX = "INDEX";
    String COORDSYS = "COORDSYS";
    String TRANSFORM = "TRANSFORM";
    String CHARSET = "CHARSET";
    
    // types
    String INTEGER = "INTEGER";
    String FLOAT = "FLOAT";
    String DECIMAL = "DECIMAL";
    String DATE = "DATE";
    String LOGICAL = "LOGICAL";
    String SMALLINT = "SMALLINT";
    String CHAR = "CHAR";

    String DATA = "DATA";

    // coordinate system
    String BOUNDS = "Bounds";

    // objects
    String NONE = "NONE";
    String COLLECTION = "COLLECTION";
    String REGION = "REGION";
    String MULTIPOINT = "MULTIPOINT";
    String LINE = "LINE";
    String PLINE = "PLINE";
    String MULTIPLE = "MULTIPLE";
    String TEXT = "TEXT";
    String POINT = "POINT";
    String ARC = "ARC";
    String ELLIPSE = "ELLIPSE";
    String RECT = "RECT";
    String ROUNDRECT = "ROUNDRECT";

    // parameters
    String PEN = "PEN";
    String SYMBOL = "SYMBOL";
    String BRUSH = "BRUSH";
    String CENTER = "CENTER";
    String SMOOTH = "SMOOTH";
    String FONT = "FONT";
    String ANGLE = "ANGLE";
    String SPACING = "SPACING";
    String JUSTIFY = "JUSTIFY";
    String LABEL = "LABEL";
}
