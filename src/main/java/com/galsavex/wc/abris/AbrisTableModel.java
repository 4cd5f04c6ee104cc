/*
 * Presents one contour of a graphic object as a read-only Swing table whose rows alternate between
 * vertices and the segments joining them. Even rows show a 1-based point number and the point's
 * coordinates. Odd rows show a segment's direction, as degrees, minutes and seconds plus a
 * localized compass label from the resource bundle. `setContourIndex` picks the contour that the
 * row count and cells read. The `dir` field is shared state: column 6 reads the value that the
 * last column-5 lookup stored, so a segment label matches its row only after column 5 of that row
 * has been read.
 */
package com.galsavex.wc.abris;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.util.MathDegrees;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class AbrisTableModel extends AbstractTableModel
{
  /**
   * Filled once in the constructor from bundle keys `abris.column_name_1` to `_7`.
   */
  private String     columnName[]  = new String[7];
  private GraphicObject go;
  private int        contourIndex  = 0;
  /**
   * Scratch output of `MathDegrees.toRhumb`, read back as degrees, minutes and seconds.
   */
  private double[]   res           = new double[3];
  private int        dir = 0;

  /** Resource bundle */
  private ResourceBundle rBundle;

  public AbrisTableModel(GraphicObject object, Locale locale)
  {
    go = object;
    rBundle = ResourceBundle.getBundle("com.galsavex.wc.graphic2.resource.Constants", locale);

    columnName[0] = rBundle.getString("abris.column_name_1");
    columnName[1] = rBundle.getString("abris.column_name_2");
    columnName[2] = rBundle.getString("abris.column_name_3");
    columnName[3] = rBundle.getString("abris.column_name_4");
    columnName[4] = rBundle.getString("abris.column_name_5");
    columnName[5] = rBundle.getString("abris.column_name_6");
    columnName[6] = rBundle.getString("abris.column_name_7");
  }

  public void setContourIndex(int index)
  {
    contourIndex = index;
  }

  @Override
  public String getColumnName(int col)
  {
    return(columnName[col]);
  }

  @Override
  public Class getColumnClass(int col)
  {
    switch(col)
    {
      // Column 0 is the point number, columns 5 and 6 are the segment texts, and every other
      // column is a coordinate.
      case 0: return Integer.class;
      case 5: return String.class;
      case 6: return String.class;
      default: return Double.class;
    }
  }

  @Override
  public Object getValueAt(int row, int col)
  {
    try
    {
      // even rows hold points, odd rows hold the segments between them
      if(row % 2 == 0)
      {
        switch(col)
        {
          case 0:
            // Row 4 gives point number 3, so numbering starts at 1.
            return(new Integer(row / 2 + 1));
          case 5: return(null);
          case 6: return(null);
          default:
            // Column c shows coordinate c-1 of the point, so coordinates fill columns 1 up to the
            // point's size.
            return(new Double(go.getContour(contourIndex).getPoint(row / 2).get(col - 1)));
        }
      }
      else
      {
        if(col == 5)
        {
          // A contour of n points has 2n-1 rows, so rows at or past that index have no segment.
          if(row >= (go.getContour(contourIndex).numPoints() * 2 - 1)) return(null);
          dir = MathDegrees.toRhumb(go.getContour(contourIndex).getDirAngle(row / 2), res);
          // Codes 0, 2, 4 and 6 map to N, E, S and W in getDirectionString, and for these the
          // angle text is left empty.
          if(dir == 0 || dir == 2 || dir == 4 || dir == 6) return(null);

          return(new StringBuilder().append(String.valueOf((int)res[0])).append('°').append(' ')
                                    .append((int)res[1]).append('′').append(' ')
                                    .append((int)res[2]).append('″').toString());
        }
        else if(col == 6)
        {
          if(row >= (go.getContour(contourIndex).numPoints() * 2 - 1)) return(null);
          // Uses `dir` as the last column-5 call left it and does not recompute it.
          return(getDirectionString(dir));
        }
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    // Reached for point rows in columns 5 and 6, for segment rows in other columns, and after any
    // caught exception.
    return(null);
  }

  @Override
  public int getColumnCount()
  {
    try
    {
      // The column count comes from the first point of contour 0, whatever contour is selected.
      // For example, 4 coordinates give 7 columns.
      return(3 + go.getContour(0).getPoint(0).size());
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return(0);
  }

  @Override
  public int getRowCount()
  {
    try
    {
      // For example, 3 points give rows 0, 2 and 4 as points and rows 1 and 3 as segments.
      return(go.getContour(contourIndex).numPoints() * 2 - 1);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return(contourIndex);
  }

  @Override
  public boolean isCellEditable(int row, int col)
  {
    return(false);
  }

  @Override
  public void setValueAt(Object obj, int row, int col)
  {
    try
    {
      if(obj instanceof Double)
      {
        // Writes the value into coordinate col-1 of the point behind the row. An odd row maps to
        // the point before it, and any value that is not a Double is ignored.
        go.getContour(contourIndex).getPoint(row / 2).set(col - 1, (Double)obj);
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private String getDirectionString(int value)
  {
    switch(value)
    {
      case 0: return(rBundle.getString("abris.dir_n"));
      case 1: return(rBundle.getString("abris.dir_ne"));
      case 2: return(rBundle.getString("abris.dir_e"));
      case 3: return(rBundle.getString("abris.dir_se"));
      case 4: return(rBundle.getString("abris.dir_s"));
      case 5: return(rBundle.getString("abris.dir_sw"));
      case 6: return(rBundle.getString("abris.dir_w"));
      case 7: return(rBundle.getString("abris.dir_nw"));
      // Any code outside 0 to 7 gives an empty label.
      default: return("");
    }
  }

}
