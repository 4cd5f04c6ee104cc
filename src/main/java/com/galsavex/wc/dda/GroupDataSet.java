/*
 * Presents a source that is read in groups of FETCH_SIZE rows as one DataSet. Every cursor move
 * and row access first calls ensureRow, which pulls groups from source.next and appends their rows
 * to a single InMemoryDataSet until the requested row exists or the source runs out. The column
 * methods cannot throw DDAException, so they go through columns, which loads the first group and
 * rethrows a failure as IllegalStateException. The shared state is rows (built from the first
 * group's columns), finished (set once the source is exhausted) and curPosition, which starts at
 * -1 so that the first next moves to row 0.
 */
package com.galsavex.wc.dda;

import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;

import java.io.Serializable;
import java.util.List;

/**
 * DataSet over a remote data access: rows are fetched from it in groups of FETCH_SIZE as the cursor
 * or a row number reaches past the rows read so far. Rows already read stay available.
 */
public final class GroupDataSet implements DataSet, Serializable
{
  private static final long serialVersionUID = -1953290137750447290L;

  private static final int FETCH_SIZE = 500;

  private final DataAccessInterface source;
  private InMemoryDataSet rows;
  private boolean finished;
  private int curPosition = -1;

  public GroupDataSet(DataAccessInterface source)
  {
    this.source = source;
  }

  /**
   * Reads groups until row rowNumber is loaded or the source has no more rows.
   */
  private void ensureRow(int rowNumber) throws DDAException
  {
    // rows == null means nothing has been read yet, so the loop always fetches at least once until
    // finished is set.
    while (!finished && (rows == null || rows.getRowCount() <= rowNumber))
    {
      DataSet group = source.next(FETCH_SIZE);
      if (group == null)
      {
        finished = true;
        break;
      }
      if (rows == null)
      {
        // The column names and types are taken from the first group; rows of later groups are
        // appended under these columns.
        rows = new InMemoryDataSet(group.getColumnNames(), group.getColumnTypes());
      }
      int read = 0;
      while (group.next())
      {
        rows.addRow(group.getRow());
        read++;
      }
      // A group shorter than FETCH_SIZE ends loading. For example, 320 rows read with FETCH_SIZE
      // 500 stops further calls. Exactly 500 rows causes one more call, which then returns null or
      // a short or empty group.
      if (read < FETCH_SIZE)
      {
        finished = true;
      }
    }
  }

  private InMemoryDataSet loaded() throws DDAException
  {
    ensureRow(0);
    if (rows == null)
    {
      // When the source returned no group at all, a set with no columns is created so callers
      // never receive null.
      rows = new InMemoryDataSet(new String[0], new int[0]);
    }
    return rows;
  }

  /**
   * The rows read so far, for the column methods that DataSet declares without DDAException; a
   * failure of the first read surfaces as IllegalStateException.
   */
  private InMemoryDataSet columns()
  {
    try
    {
      return loaded();
    }
    catch (DDAException e)
    {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  public boolean next() throws DDAException
  {
    // The cursor advances only when the next row was actually loaded. At the end, next returns
    // false and curPosition stays on the last row.
    ensureRow(curPosition + 1);
    if (rows != null && curPosition + 1 < rows.getRowCount())
    {
      curPosition++;
      return true;
    }
    return false;
  }

  public int getCurrentRowNumber()
  {
    return curPosition;
  }

  public void setCurrentRowNumber(int rowNum) throws DDAException
  {
    // Rows up to rowNum are loaded before the position is stored, so field reads at that position
    // find the row when the source has it.
    ensureRow(rowNum);
    curPosition = rowNum;
  }

  public boolean hasField(String name)
  {
    return columns().hasField(name);
  }

  public Object getField(String name) throws DDAException
  {
    return getField(curPosition, name);
  }

  public Object getField(int columnIndex) throws DDAException
  {
    return getField(curPosition, columnIndex);
  }

  public Object getField(String name, Object defaultValue) throws DDAException
  {
    return getField(curPosition, name, defaultValue);
  }

  public Object getField(int columnIndex, Object defaultValue) throws DDAException
  {
    return getField(curPosition, columnIndex, defaultValue);
  }

  public Object getField(int rowNumber, String name) throws DDAException
  {
    // ensureRow loads up to the row; loaded then covers the case where the source delivered
    // nothing.
    ensureRow(rowNumber);
    return loaded().getField(rowNumber, name);
  }

  public Object getField(int rowNumber, String name, Object defaultValue) throws DDAException
  {
    ensureRow(rowNumber);
    return loaded().getField(rowNumber, name, defaultValue);
  }

  public Object getField(int rowNumber, int columnIndex) throws DDAException
  {
    ensureRow(rowNumber);
    return loaded().getField(rowNumber, columnIndex);
  }

  public Object getField(int rowNumber, int columnIndex, Object defaultValue) throws DDAException
  {
    ensureRow(rowNumber);
    return loaded().getField(rowNumber, columnIndex, defaultValue);
  }

  public List getRow() throws DDAException
  {
    return getRow(curPosition);
  }

  public List getRow(int rownum) throws DDAException
  {
    ensureRow(rownum);
    return loaded().getRow(rownum);
  }

  public String[] getColumnNames()
  {
    return columns().getColumnNames();
  }

  public int[] getColumnTypes()
  {
    return columns().getColumnTypes();
  }

  public int getFieldType(String name)
  {
    return columns().getFieldType(name);
  }
}
