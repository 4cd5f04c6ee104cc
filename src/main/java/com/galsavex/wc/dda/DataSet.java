package com.galsavex.wc.dda;

import java.util.List;

/**
 * DataSet represents the data got as the result of executing of a query.
 * It contains the data received from database.
 * If the query is select usually it contains all the records which matched 
 * the criteria in the query. Since the interface implies to have an access to
 * particular values only it is possible to have a compact representation of it
 * or converting it into some other format (e.g. as a set of SCAN facts).
 */
public interface DataSet
{
  /**
   * Changes the current record to the next one.
   *
   * @return true if there is a next record, false - if no
   */
  boolean next() throws DDAException;

  /**
   * Returns the number of the current record. This is a record number
   * in the original dataset, not in this dataset, i.e. if this dataset represents
   * the subset of original dataset0 then the number of records returned by this method
   * is in fact should be greater than the number of rows in this dataset.
   *
   * @return the number of current row in this dataset (taking into account the offset from
   * which this dataset is taken).
   */
  int getCurrentRowNumber();

    /**
   * Returns true or false depending on whether the field with name
   * specified is present in the dataset or not. Note: currently DataSet
   * contains all the fields so if hasField returns false that means
   * there's essentially no possibility to make getField to succeed.
   *
   * @param name is the case-insensitive name of the field to be checked
   * @return true if there is a field with the specified name, false if not.
   */
  boolean hasField(String name);

  /**
   * Gets the value of the field with the specified name
   * in the <b>current</b> row.
   * The name of the column specified can be a various case (e.g. CamelCase, lowercase etc).
   *
   * @param name the name of the column for which a value should be got
   * @return the value of the field with specified name in current row
   * @throws NullPointerException if there is no field with specified name
   */
  Object getField(String name) throws DDAException;

  /**
   * Gets the value of the field with the name specified
   * in the <b>current</b> row.
   *
   * @param columnIndex is the index of the column in the current row,
   * the valid indexes are from [0...] (ZERO-based numbering).
   * @return the value of the field
   * @throws IndexOutOfBoundsException if the specified columnIndex is below 0
   * or greater than the number of columns in the dataset.
   */
  Object getField(int columnIndex) throws DDAException;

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
  Object getField(String name, Object defaultValue) throws DDAException;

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
   * @throws IndexOutOfBoundsException if the specified columnIndex is below 0 or greater than
   *  the number of columns in the dataset
   */
  Object getField(int columnIndex, Object defaultValue) throws DDAException;

  
  
  
  
  /**
   * Retrieves the values for current row as the collection (List).
   * This can be useful as a conversion from DataSet to the collection of values.
   *
   * @return the List of values for current row
   */
  public List getRow() throws DDAException;

  
  /**
   * Returns the array of column names (in the case the names as they were set in the query)
   *
   * @return the array of string representing the columns in the dataset, null if
   * there are undefined columns.
   */
  public String[] getColumnNames();

  /**
   * Retrieves the array of columnTypes (one for ColumnName). The only valid types can be: VarChar, Long, Double.
   * The types for VarChar means it always a string, Long - a number, Double - a floating-point value.
   *
   * @return the array of column types.
   */
  public int[] getColumnTypes();

  /**
   * Returns the type of the column with the specified (case-insensitive) name.
   *
   * @throws java.lang.NullPointerException if there is no field with specified name.
   */
  public int getFieldType(String name);
}
