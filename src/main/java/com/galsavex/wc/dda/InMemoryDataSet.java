package com.galsavex.wc.dda;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default realization of DataSet which simply stores the data
 * in the collection in memory. Direct access to the data as to the collection,
 * correspondingly returned data can be fetched as a collection, too.
 */

public final class InMemoryDataSet implements DataSet, Serializable
{
  /**
   * Names keep the case they were given. Name lookups go through colNameToColNum, which holds
   * lower-cased keys.
   */
  private String[] colNames; // contains the names of the columns
  private int[] colTypes; // contains the (JDBC's) types the columns

  // keys are the column names in lower case,
  // values are Integer objects pointing to number of the column (0...)
  private Map colNameToColNum = new HashMap();

  /**
   * Each element is a List of column values in colNames order. Rows can be replaced but are never
   * removed.
   */
  private ArrayList rows = new ArrayList(); // contains one row per each element

  /**
   * -1 until the first next(). next() never moves past rows.size() - 1, so the cursor stays on the
   * last row once it reaches the end.
   */
  private int curPosition = -1; // to position before the first row
  /**
   * Row numbers seen by callers are offset + index into rows; with offset 100, row number 105 is
   * rows.get(5).
   */
  private int offset = 0; ///< offset from the first row of original dataset.

/**
   * Constructs a DataSet using column names, types and specified offset
   * showing from which row this DataSet has started (e.g. from which row in
   * the original DataSet)
   *
   */
  public InMemoryDataSet(String[] colNames, int[] colTypes, int offset)
  {
    this.colNames = colNames;
    this.colTypes = colTypes;
    this.offset = offset;
    // The name map must be rebuilt whenever colNames changes, or lookups by name would miss or
    // resolve to the wrong column.
    recalculateHashes();
  }

  /**
   * An empty data set without columns; addColumn adds them.
   */
  public InMemoryDataSet()
  {
    this(new String[0], new int[0]);
  }

  /**
   * offset stays 0 here, so row numbers equal indexes into rows.
   */
  public InMemoryDataSet(String[] colNames, int[] colTypes)
  {
    this.colNames = colNames;
    this.colTypes = colTypes;
    recalculateHashes();
}

  /**
   * Adds another column to this InMemoryDataSet.
   * Since we created the collection with columns we can only add another
   * column after collection creation.
   * @see InMemoryDataSet#InMemoryDataSet(String[],int[])
   */
  public void addColumn(String colName, int colType)
  {
    // The arrays grow by one and are replaced, so arrays obtained earlier from getColumnNames or
    // getColumnTypes keep the old length. Only the column arrays and the name map change; rows
    // added before keep their lists as they are.
    String[] colNames = new String[this.colNames.length + 1];
    System.arraycopy(this.colNames, 0, colNames, 0, this.colNames.length);
    colNames[colNames.length - 1] = colName;
    this.colNames = colNames;

    int[] colTypes = new int[this.colTypes.length + 1];
    System.arraycopy(this.colTypes, 0, colTypes, 0, this.colTypes.length);
    colTypes[colTypes.length - 1] = colType;
    this.colTypes = colTypes;

    recalculateHashes();
  }

  private void recalculateHashes()
  {
    // Cleared first so that names from a previous array do not linger. Names that differ only in
    // case share one key and the later column wins: "Code" at 0 and "CODE" at 3 both resolve to 3.
    colNameToColNum.clear();

    for (int i = 0; i < colNames.length; i++)
    {
      colNameToColNum.put(colNames[i].toLowerCase(), Integer.valueOf(i));
    }
  }

  /**
   * Changes the current record to the next one.
   * 
   *
   * @return true if there is a next record, false - if no
   */
  public boolean next()
  {
    // On an empty set the cursor stays at -1, so the current-row getters keep returning null.
    if (rows.isEmpty())
    {
      return false;
    }
    else if (curPosition < rows.size() - 1)
    {
      // Once on the last row, further calls return false without moving.
      curPosition++;
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns the number of the current record. This is a record number
   * in the original dataset, not in this dataset, i.e. if this dataset represents
   * the subset of original dataset0 then the number of records returned by this method
   * is in fact should be greater than the number of rows in this dataset.
   *
   *
   * @return the number of current row in this dataset (taking into account the offset from
   * which this dataset is taken).
   */
  public int getCurrentRowNumber()
  {
    // Before the first next() this is offset - 1, for example 99 when offset is 100.
    return offset + curPosition;
  }
  
  /**
   * Sets the current row number of this dataset.
   * @param rowNum is the row number to be set
   */
  
  public void setCurrentRowNumber(int rowNum)
  {
    // Not range-checked. The cursor is set to rowNum - offset as is, and later current-row calls
    // use that index.
    curPosition = rowNum - offset;
  }

  /**
   * Counts only the rows held here, not the rows of the original dataset.
   */
  public int getRowCount()
  {
    return rows.size();
  }

  /**
   *
   * @param name is the case-insensitive name of the field to be checked, e.g. "CLASS_CODE", "class_code", "Class_code"
   * etc. == class_code, CLASS_code etc.
   * @return true if there is a field with the specified name, false if not.
   */
  public boolean hasField(String name)
  {
    // A null name throws NullPointerException from toLowerCase.
    return colNameToColNum.containsKey(name.toLowerCase());
  }

  /**
   * Gets the value of the field with the specified name
   * in the <b>current</b> row.
   * The name of the column specified can be a various case (e.g. CamelCase, lowercase etc).
   * @param name the name of the column for which a value should be got
   * @return the value of the field with specified name in current row
   * @throws java.lang.NullPointerException if there is no field with specified name
   */
  public Object getField(String name)
  {
    Integer colNum = (Integer) colNameToColNum.get(name.toLowerCase());
    if (colNum == null)
    {
      // An unknown name is reported as a NullPointerException carrying the name, as the DataSet
      // contract states, not as a null return.
      throw new NullPointerException(name);
    }
    return getField(colNum.intValue());
  }


  /**
   * Gets the value of the field with the name specified
   * in the <b>current</b> row.
   *
   * @param columnIndex is the index of the column in the current row,
   * the valid indexes are from [0...] (ZERO-based numbering).
   * @return the value of the field
   * @throws java.lang.IndexOutOfBoundsException if the specified columnIndex is below 0
   * or greater than the number of columns in the dataset.
   */
  public Object getField(int columnIndex)
  {
    // Before the first row null is returned for any column index, even one out of range.
    if (curPosition < 0) // cursor is before the first row
    {
      return null;
    }
    else
    {
      List row = (List) rows.get(curPosition);
      return row.get(columnIndex);
    }
  }

  /**
   * Gets the value of the field with the name specified
   * from <b>current</b> row. If for that field value there is a null in the database
   * so the field value is null so instead of null this method returns the default value
   * specified in the method.
   *
   * @param name is the name of the field in current row
   * @param defaultValue is a default value to return if the value of the field in database
   * is null
   * @return the value of the field in current record. If it's null in the dataset then
   *  the default value passed will be returned instead.
   * @throws NullPointerException if there is no such field
   */
  public Object getField(String name, Object defaultValue)
  {
    Integer colNum = (Integer) colNameToColNum.get(name.toLowerCase());
    if (colNum == null)
    {
      throw new NullPointerException(name);
    }
    return getField(colNum.intValue(), defaultValue);
  }

  /**
   * Gets the value of the field with specified name in <b>current</b> row.
   * If the value of the field in database is NULL, and so, value in the dataset is NULL
   * then instead of returning null we return the defaultValue specified in the call.
   *
   * @param columnIndex is the index of the column we want to get in current row
   * (0-based indexing)
   * @param defaultValue is the value to be returned instead of NULL is the value in dataset
   * is NULL.
   * @return the value of the field with specified name. If the value of the field in dataset
   * is NULL then defaultValue is returned instead.
   * @throws java.lang.IndexOutOfBoundsException if the specified columnIndex is below 0
   * or greater than the number of columns in the dataset
   */
  public Object getField(int columnIndex, Object defaultValue)
  {
    // Before the first row the result is null, not defaultValue.
    if (curPosition < 0) // if before first row
    {
      return null;
    }
    else
    {
      List row = (List) rows.get(curPosition);
      // Only a stored null is replaced by defaultValue.
      if (row.get(columnIndex) == null)
      {
        return defaultValue;
      }
      return row.get(columnIndex);
    }
  }

  /**
   * Gets the value of the field with specified name in the specified row. The row
   * number indexing is the same as in original data set, i.e. may differ from
   * index of the rows in current dataset if current dataset is a subset of some
   * original dataset (i.e. you may not obtain value of a field from record whose
   * row number is less than (offset) of row number )
   *
   * @param rowNumber the number of the row in the original dataset (0-based indexing).
   * @param name is the name of the field to be got
   * @return the value of the field specified
   * @throws java.lang.NullPointerException if there is no field with specified name.
   */
  public Object getField(int rowNumber, String name)
  {
    Integer colNum = (Integer) colNameToColNum.get(name.toLowerCase());

    if (colNum == null)
    {
      throw new NullPointerException(name);
    }
    return getField(rowNumber, colNum.intValue());
  }

  /**
   * Gets the value of the field with the specified column index in the specified row. The row
   * number indexing is the same as in original data set, i.e. may differ from
   * index of the rows in current dataset if current dataset is a subset of some
   * original dataset (i.e. you may not obtain value of a field from record whose
   * row number is less than (offset) of row number).
   * If the row number specified is not in range from [offset, offset + number of rows specified]
   * then nothing is returned (null).
   *
   * @param rowNumber the number of the row in the original dataset (0-based indexing).
   * @param columnIndex the number of the column in the original row's set (0-based indexing).
   * @return the value of the field specified
   * @throws java.lang.IndexOutOfBoundsException if the index specified is out of bounds of the columns array,
   *  i.e. is less than 0 or greater than the number of columns in the row.
   */
  public Object getField(int rowNumber, int columnIndex)
  {
    // With offset 100, rowNumber 105 reads rows.get(5). Rows 99 and 100 + getRowCount() both give
    // null instead of throwing.
    int rowNum = rowNumber - this.offset; // calculate position

    if (rowNum < 0 || rowNum >= rows.size())
    {
      return null;
    }
    else
    {
      return ((List) rows.get(rowNum)).get(columnIndex);
    }
  }

  /**
   Gets the value of the field with specified name in the specified row. The row
   * number indexing is the same as in original data set, i.e. may differ from
   * index of the rows in current dataset if current dataset is a subset of some
   * original dataset (i.e. you may not obtain value of a field from record whose
   * row number is less than (offset) of row number ).
   * If the value of the specified field is NULL then this method returns defaultValue
   * passed into this function.
   *
   *
   * @param rowNumber the number of the row in the original dataset (0-based indexing).
   * @param name is the name of the field to be got.
   * @param defaultValue is the value which should be returned if the value in the dataset
   * is null.
   * @return the value of the field specified, if null in dataset then defaultValue is returned
   * @throws java.lang.NullPointerException if there is no field with specified name.
   */
  public Object getField(int rowNumber, String name, Object defaultValue)
  {
    Integer colNum = (Integer) colNameToColNum.get(name.toLowerCase());

    if (colNum == null)
    {
      throw new NullPointerException(name);
    }
    return getField(rowNumber, colNum.intValue(), defaultValue);
  }


  /**
   * Gets the value of the field with the name specified in the specified row.
   * The row number indexing is the same as in original data set, i.e. may differ from
   * index of the rows in current dataset if current dataset is a subset of some
   * original dataset (i.e. you may not obtain value of a field from record whose
   * row number is less than the offset of row number ).
   * If the row number specified is not in range from [offset, offset + number of rows specified]
   * then nothing is returned at all.
   * If the value of the specified field is NULL then this method returns defaultValue
   * passed into this function.
   *
   *
   * @param rowNumber the number of the row in the original dataset (0-based indexing).
   * @param columnIndex is the number of the column in the row
   * @param defaultValue is the value which should be returned if the value in the dataset is null
   * @return the value of the field with specified name. If value in the dataset is null then defaultValue is returned.
   * @throws java.lang.IndexOutOfBoundsException if the column index is out of range, i.e. is less than 0
   *  or is greater than the total number of columns in a row.
   */
  public Object getField(int rowNumber, int columnIndex, Object defaultValue)
  {
    int rowNum = rowNumber - this.offset; // rowNum is an shifted index

    // A row outside the held range yields null, not defaultValue.
    if (rowNum < 0 || rowNum >= rows.size())
    {
      return null;
    }
    else
    {
      List row = (List) rows.get(rowNum);
      if (row.get(columnIndex) == null)
      {
        return defaultValue;
      }
      else
      {
        return row.get(columnIndex);
      }
    }
  }

  /**
   * Adds a row to the collection.
   */
  public void addRow(List row)
  {
    // The row is stored by reference, without checking its length against the column count.
    rows.add(row);
  }

  /**
   * Retrieves the values for current row as the collection (List).
   * This can be useful as a conversion from DataSet to the collection of values.
   *
   * @return the List of values for current row
   */
  public List getRow()
  {
    // With the cursor before the first row there is no current row, so null is returned.
    if (curPosition == -1)
    {
      return null; // cursor is before the first row
    }
    return (List) rows.get(curPosition);
  }

  /**
   * Retrieves the row values for the row number specified as the collection (List)
   * This can be useful as a conversion from DataSet to the collection of values.
   *
   * @param rownum is the number of the row to be got.
   *  Warning: row nums may differ from the index in the current dataset if it is a subset
   * of the original one.
   * @return the List of values for specified row,
   */
  public List getRow(int rownum)
  {
    int rowpos = rownum - this.offset;

    if (rowpos < 0 || rowpos >= rows.size())
    {
      return null;
    }
    return (List) rows.get(rowpos);
  }

  /**
   * Puts the set (list) of the values into the dataset as a row's data.
   * @param row is a list representing the row of data
   */
  public void setRow(List row)
  {
    // Before the first next() this silently does nothing.
    if (curPosition == -1)
    {
      return;
    }
    rows.set(curPosition, row);
  }

  /**
   * Puts the set (list) of the values into the dataset as a row's data.
   *
   * @param rownum is the number of the row to be changed/set
   * @param row is the row to be changed
   */
  public void setRow(int rownum, List row)
  {
    int rowpos = rownum - this.offset;
    // No range check here. A row number outside [offset, offset + getRowCount()) throws
    // IndexOutOfBoundsException from ArrayList.set.
    rows.set(rowpos, row);
  }

  /**
   * Returns the array of column names (in the case the names as they were set in the query)
   *
   * @return the array of string representing the columns in the dataset, null if
   * there are undefined columns.
   */
  public String[] getColumnNames()
  {
    // The internal array itself is returned, not a copy.
    return colNames;
  }

  /**
   * Retrieves the array of columnTypes (one for ColumnName). The only valid types can be: VarChar, Long, Double.
   * The types for VarChar means it always a string, Long - a number, Double - a floating-point value.
   *
   * @return the array of column types.
   */
  public int[] getColumnTypes()
  {
    return colTypes;
  }

  public int getFieldType(String name)
  {
    Integer colNum = (Integer) colNameToColNum.get(name.toLowerCase());
    if (colNum == null)
    {
      throw new NullPointerException(name);
    }
    return colTypes[colNum.intValue()];
  }
}
