/*
 * Keyword strings of the MapInfo raster table format, used by the exporter when it writes the
 * Definition section, its control-point labels and the coordinate system line.
 */
package com.galsavex.wc.jdbc.importexport.mapinforaster;

public interface MapInfoRasterConsts {

  public static final String TABLE = "!Table";
  public static final String VERSION = "!Version";
  public static final String CHARSET = "!Charset";
  public static final String DEFINITION = "Definition";
  public static final String FILE = "File";
  public static final String TYPE = "Type";
  public static final String LABEL = "Label";
  public static final String COMMA = ",";
  public static final String COORD_SYS = "CoordSys";
  public static final String UNITS = "Units";

}
