/*
 * Reads and writes metaobjects as table rows through a single JDBC connection that opens lazily
 * and is shared by every call. Each statement runs under the instance's monitor, so only one
 * thread at a time uses that connection. Values are bound and read by field type through setValue
 * and getValue, and filters become SQL through FilterElement.appendSql and setParams. Lookups
 * return lists of ids, and get turns those into objects. Every change increments resetCount, which
 * getReset hands to clients as a cache mark. Rights come from the user's roles, found as link
 * parents, and are checked against LINKROLETOTABLE or LINKROLETOLAYER.
 */
package com.galsavex.wc.metamodel.manager;

import com.galsavex.wc.jdbc.WcDbms;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.jdbc.exceptions.DbmsException;
import com.galsavex.wc.managemodel.MetaModelVersion;
import com.galsavex.wc.managemodel.MetamodelDatabaseConnectionInfo;
import com.galsavex.wc.metamodel.MetaErrors;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.RuntimeMetaException;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LinkValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.securitymodel.RightPair;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server-side metamodel manager: reads and writes the metamodel of one model over JDBC.
 * <p>
 * Each metaobject type is stored in the table named by its getMetaObjectName(), one column per
 * field named as in getMetaObjectFieldNames(), the first field being the identity key. Links that
 * have a link type (LinkValue) are rows of that type; all other links are rows of the table
 * LINK (PARENTTYPE, PARENTID, CHILDTYPE, CHILDID, POS), ordered by POS. The table MMVERSION holds
 * the version of the structures. The schema ships as metamodel.sql beside this class and
 * createStructures runs it. Identifiers are quoted, as the type names include SQL words (TABLE,
 * USER, INDEX). Objects with a VALID field that is not true are hidden unless showAll is set.
 */
public class MetaModelServerManager implements MetaModelManager {

  /**
   * getResourceAsStream resolves this name against the package of this class.
   */
  static final String SCHEMA_RESOURCE = "metamodel.sql";

  private static final String LINK = "\"LINK\"";

  /**
   * The largest number of ids in one IN list in get: 1200 ids are read in three queries, of 500,
   * 500 and 200.
   */
  private static final int IN_CHUNK = 500;

  private final String model;
  private final String url;
  private final Properties properties;
  @Nullable
  private final String schema;
  @Nullable
  private final String dbmsName;

  /**
   * Opened when first needed and opened again after it has been closed; guarded by the instance's
   * monitor together with resetCount.
   */
  private Connection connection;
  /**
   * Goes up on every change and on reset; getReset reads it.
   */
  private long resetCount;

  public MetaModelServerManager(String model, String url, Properties properties, @Nullable String schema,
                                @Nullable String dbmsName) {
    this.model = model;
    this.url = url;
    this.properties = properties;
    this.schema = schema;
    this.dbmsName = dbmsName;
  }

  public String getModel() {
    return model;
  }

  // ---------------------------------------------------------------- connection and values

  private synchronized Connection getConnection() throws SQLException {
    // Opens again when close() or the driver has closed the connection; the schema is set only
    // when it is non-empty.
    if (connection == null || connection.isClosed()) {
      connection = DriverManager.getConnection(url, properties);
      if (schema != null && schema.length() > 0) {
        connection.setSchema(schema);
      }
    }
    return connection;
  }

  /**
   * Closes the database connection; a later call opens a new one.
   */
  public synchronized void close() {
    if (connection != null) {
      try {
        connection.close();
      } catch (SQLException e) {
        Log.getLogger(this).log(Level.WARNING, "close metamodel connection", e);
      }
      connection = null;
    }
  }

  /**
   * Double quotes keep the exact case and allow reserved words, so q("USER") gives "\"USER\"".
   */
  static String q(String name) {
    return '"' + name + '"';
  }

  private static String table(int type) {
    return q(MetaObjectCreator.getMetaObjectName(type));
  }

  private static String idColumn(int type) {
    return q(MetaObjectCreator.getIdName(type));
  }

  /**
   * Lists the columns in field order, because read takes field i from column i+1, and puts the
   * prefix, such as "o.", before each one.
   */
  private static String columns(int type, String prefix) {
    StringBuilder sb = new StringBuilder();
    for (String name : MetaObjectCreator.getFieldNames(type)) {
      if (sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(prefix).append(q(name));
    }
    return sb.toString();
  }

  /**
   * This is the SQL type setNull uses. OBJECT and SPATIAL fields are stored as bytes, and field
   * types not listed here count as VARCHAR.
   */
  private static int sqlType(int fieldType) {
    switch (fieldType) {
      case FieldTypes.INTEGER: return Types.INTEGER;
      case FieldTypes.BOOLEAN: return Types.BOOLEAN;
      case FieldTypes.DOUBLE: return Types.DOUBLE;
      case FieldTypes.DATETIME: return Types.TIMESTAMP;
      case FieldTypes.BLOB:
      case FieldTypes.OBJECT:
      case FieldTypes.SPATIAL: return Types.BINARY;
      default: return Types.VARCHAR;
    }
  }

  private static void setValue(PreparedStatement ps, int index, @Nullable Object value, int fieldType)
      throws SQLException {
    // A null is bound with the column's SQL type and not through setObject.
    if (value == null) {
      ps.setNull(index, sqlType(fieldType));
      return;
    }
    switch (fieldType) {
      case FieldTypes.INTEGER: ps.setInt(index, ((Number) value).intValue()); break;
      case FieldTypes.BOOLEAN: ps.setBoolean(index, (Boolean) value); break;
      case FieldTypes.DOUBLE: ps.setDouble(index, ((Number) value).doubleValue()); break;
      case FieldTypes.BLOB: ps.setBytes(index, (byte[]) value); break;
      case FieldTypes.DATETIME: ps.setTimestamp(index, new Timestamp(((Date) value).getTime())); break;
      case FieldTypes.OBJECT:
      // These values are stored in Java serialized form, and getValue reverses it through
      // deserialize.
      case FieldTypes.SPATIAL: ps.setBytes(index, serialize(value)); break;
      // Any other field type is stored as text through toString.
      default: ps.setString(index, value.toString());
    }
  }

  @Nullable
  private static Object getValue(ResultSet rs, int column, int fieldType) throws SQLException {
    Object value;
    switch (fieldType) {
      case FieldTypes.INTEGER: value = rs.getInt(column); break;
      case FieldTypes.BOOLEAN: value = rs.getBoolean(column); break;
      case FieldTypes.DOUBLE: value = rs.getDouble(column); break;
      case FieldTypes.BLOB: value = rs.getBytes(column); break;
      case FieldTypes.DATETIME:
        Timestamp ts = rs.getTimestamp(column);
        value = ts == null ? null : new Date(ts.getTime());
        break;
      case FieldTypes.OBJECT:
      case FieldTypes.SPATIAL: value = deserialize(rs.getBytes(column)); break;
      default: value = rs.getString(column);
    }
    // getInt, getBoolean and getDouble return 0 or false for a SQL NULL, so wasNull turns that
    // back into null.
    return rs.wasNull() ? null : value;
  }

  private static byte[] serialize(Object value) throws SQLException {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(value);
      out.close();
      return bytes.toByteArray();
    } catch (IOException e) {
      // Wrapping the IOException in an SQLException lets callers handle one kind of failure.
      throw new SQLException("can't serialize " + value.getClass().getName(), e);
    }
  }

  @Nullable
  private static Object deserialize(@Nullable byte[] data) throws SQLException {
    // A NULL column gives a null value, without going through deserialization.
    if (data == null) {
      return null;
    }
    try {
      return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
    } catch (IOException | ClassNotFoundException e) {
      throw new SQLException("can't deserialize a field value", e);
    }
  }

  /**
   * Binds each entry with setObject at indexes starting from 1, in list order. Entries must
   * already be JDBC-friendly values such as Integer, Boolean or Timestamp.
   */
  private static void setParams(PreparedStatement ps, List<Object> params) throws SQLException {
    for (int i = 0; i < params.size(); i++) {
      ps.setObject(i + 1, params.get(i));
    }
  }

  /**
   * Fills a fresh object of the type from columns 1 to n. The SELECT must list the columns the way
   * columns() does.
   */
  private MetaObject read(int type, ResultSet rs) throws SQLException {
    MetaObject mo = MetaObjectCreator.getMetaObjectByType(type);
    int[] types = mo.getMetaObjectFieldTypes();
    Object[] values = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      values[i] = getValue(rs, i + 1, types[i]);
    }
    mo.setMetaObjectFieldValues(values);
    return mo;
  }

  private static boolean noId(@Nullable Object id) {
    // A null, zero or negative id counts as no id, so get returns null without a query and create
    // lets the database assign an id.
    return id == null || (id instanceof Number && ((Number) id).intValue() <= 0);
  }

  /**
   * Wraps a lookup failure in an unchecked exception, so the lookup methods don't have to declare
   * MetaException.
   */
  private static RuntimeMetaException lookupError(String what, Exception e) {
    return new RuntimeMetaException(new MetaException(MetaErrors.CANT_GET_OBJECTS_IDS, what, e));
  }

  // ---------------------------------------------------------------- conditions

  /**
   * Adds "AND VALID = TRUE" for validatable types unless showAll, and the filter if any.
   */
  private static void appendConditions(StringBuilder sql, int type, String prefix, boolean showAll,
                                       @Nullable FilterElement filter, List<Object> params) {
    // The VALID condition is added only when the type is validatable and also has a field named
    // VALID.
    if (!showAll && MetaObjectCreator.isValidatable(type)) {
      int valid = Arrays.asList(MetaObjectCreator.getFieldNames(type)).indexOf("VALID");
      if (valid >= 0) {
        // Every part begins with " AND ", so the caller's SQL must already have a WHERE clause;
        // findIdsByFieldValues starts with "WHERE 1 = 1".
        sql.append(" AND ").append(prefix).append("\"VALID\" = TRUE");
      }
    }
    if (filter != null) {
      sql.append(" AND ");
      filter.appendSql(sql, prefix, MetaObjectCreator.getFieldNames(type), params);
    }
  }

  private static void appendOrder(StringBuilder sql, int type, String prefix) {
    sql.append(" ORDER BY ");
    // Sort fields come from a fresh instance of the type and may be null.
    int[] sort = MetaObjectCreator.getMetaObjectByType(type).getSortFields();
    String[] names = MetaObjectCreator.getFieldNames(type);
    if (sort != null) {
      for (int field : sort) {
        sql.append(prefix).append(q(names[field])).append(", ");
      }
    }
    // The id column always sorts last, which makes the order fixed: sort fields {3, 1} give ORDER
    // BY f3, f1, f0.
    sql.append(prefix).append(q(names[0]));
  }

  /**
   * Reads column 1 of every row as an int, so id lists hold Integers. It also serves single-value
   * queries such as MAX(...) + 1.
   */
  private List<Object> queryIds(String sql, List<Object> params) throws SQLException {
    synchronized (this) {
      PreparedStatement ps = getConnection().prepareStatement(sql);
      try {
        setParams(ps, params);
        ResultSet rs = ps.executeQuery();
        List<Object> ids = new ArrayList<Object>();
        while (rs.next()) {
          ids.add(rs.getInt(1));
        }
        rs.close();
        return ids;
      } finally {
        ps.close();
      }
    }
  }

  private int execute(String sql, List<Object> params) throws SQLException {
    synchronized (this) {
      PreparedStatement ps = getConnection().prepareStatement(sql);
      try {
        setParams(ps, params);
        // Returns the number of rows affected.
        return ps.executeUpdate();
      } finally {
        ps.close();
      }
    }
  }

  // ---------------------------------------------------------------- reading

  @Nullable
  public MetaObject get(int type, Object id, boolean showAll) {
    if (noId(id)) {
      return null;
    }
    List<MetaObject> list = get(type, Arrays.asList(id), showAll);
    return list.isEmpty() ? null : list.get(0);
  }

  /**
   * The objects found, in the order of ids; ids with no (visible) object are left out.
   */
  public <T extends MetaObject> List<T> get(int type, List<Object> ids, boolean showAll) {
    // Results are keyed by id, which lets them follow the order of ids afterwards; an id given
    // twice yields the same object twice.
    Map<Object, MetaObject> found = new HashMap<Object, MetaObject>();
    try {
      for (int from = 0; from < ids.size(); from += IN_CHUNK) {
        List<Object> part = ids.subList(from, Math.min(ids.size(), from + IN_CHUNK));
        List<Object> params = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("SELECT ").append(columns(type, "")).append(" FROM ")
            .append(table(type)).append(" WHERE ").append(idColumn(type)).append(" IN (");
        for (int i = 0; i < part.size(); i++) {
          sql.append(i == 0 ? "?" : ", ?");
          // Ids must be Numbers, and they are bound as int.
          params.add(((Number) part.get(i)).intValue());
        }
        sql.append(')');
        // Only the VALID condition is added here, because there is no filter.
        appendConditions(sql, type, "", showAll, null, params);
        synchronized (this) {
          PreparedStatement ps = getConnection().prepareStatement(sql.toString());
          try {
            setParams(ps, params);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
              MetaObject mo = read(type, rs);
              found.put(mo.getObjectId(), mo);
            }
            rs.close();
          } finally {
            ps.close();
          }
        }
      }
    } catch (SQLException e) {
      throw lookupError("type=" + type, e);
    }
    List<T> result = new ArrayList<T>(ids.size());
    for (Object id : ids) {
      // Numeric ids are turned into Integer, the form getValue returns for INTEGER fields, so that
      // a Long id still finds its row.
      MetaObject mo = found.get(id instanceof Number ? Integer.valueOf(((Number) id).intValue()) : id);
      if (mo != null) {
        result.add((T) mo);
      }
    }
    return result;
  }

  public List<Object> findAllMetaObjectIDs(int type, boolean showAll, @Nullable FilterElement filter) {
    // With empty field arrays the query is "WHERE 1 = 1" plus the VALID condition and the filter.
    return findIdsByFieldValues(type, new int[0], new Object[0], showAll, filter);
  }

  public List<Object> findIdsByFilter(int type, boolean showAll, @Nullable FilterElement filter) {
    return findAllMetaObjectIDs(type, showAll, filter);
  }

  public List<Object> findIdsByFieldValues(int type, int[] fields, Object[] values, boolean showAll,
                                           @Nullable FilterElement filter) {
    // fields and values are parallel arrays, and fields[i] indexes both names and types.
    String[] names = MetaObjectCreator.getFieldNames(type);
    int[] types = MetaObjectCreator.getFieldTypes(type);
    List<Object> params = new ArrayList<Object>();
    StringBuilder sql = new StringBuilder("SELECT ").append(idColumn(type)).append(" FROM ")
        .append(table(type)).append(" WHERE 1 = 1");
    for (int i = 0; i < fields.length; i++) {
      sql.append(" AND ").append(q(names[fields[i]]));
      // A null value is written as IS NULL because "= NULL" matches no row in SQL.
      if (values[i] == null) {
        sql.append(" IS NULL");
      } else {
        sql.append(" = ?");
        params.add(types[fields[i]] == 6 ? new Timestamp(((Date) values[i]).getTime()) : values[i]);
      }
    }
    appendConditions(sql, type, "", showAll, filter, params);
    // Rows come back ordered by the type's sort fields, then by id.
    appendOrder(sql, type, "");
    try {
      return queryIds(sql.toString(), params);
    } catch (SQLException e) {
      throw lookupError("type=" + type, e);
    }
  }

  public List<Object> findIdsByFieldValues(int type, int field, Object value, boolean showAll,
                                           @Nullable FilterElement filter) {
    return findIdsByFieldValues(type, new int[]{field}, new Object[]{value}, showAll, filter);
  }

  public List<Object> getChildIDsByLink(int type, Object id, int childType, boolean showAll,
                                        @Nullable FilterElement filter) {
    // Here type and id are the parent, and the result is its children of childType.
    return linked(childType, type, id, true, showAll, filter);
  }

  public List<Object> getParentIDsByLink(int type, Object id, int parentType, boolean showAll,
                                         @Nullable FilterElement filter) {
    // Here type and id are the child, and the result is its parents of parentType.
    return linked(type, parentType, id, false, showAll, filter);
  }

  /**
   * Ids of the children of parent (byParent) or of the parents of child, in link order.
   */
  private List<Object> linked(int childType, int parentType, Object id, boolean byParent, boolean showAll,
                              @Nullable FilterElement filter) {
    // Selects children when byParent is set and parents otherwise, and joins their table as alias
    // o to the link rows aliased l.
    int resultType = byParent ? childType : parentType;
    List<Object> params = new ArrayList<Object>();
    StringBuilder sql = new StringBuilder("SELECT o.").append(idColumn(resultType)).append(" FROM ")
        .append(table(resultType)).append(" o JOIN ");
    // A negative link type means the pair has no link type of its own, so the plain LINK table is
    // used.
    int linkType = MetaObjectCreator.getLinkType(childType, parentType);
    String order;
    if (linkType >= 0) {
      LinkValue link = (LinkValue) MetaObjectCreator.getMetaObjectByType(linkType);
      String[] names = MetaObjectCreator.getFieldNames(linkType);
      String childField = "l." + q(names[link.getChildIdField()]);
      String parentField = "l." + q(names[link.getParentIdField()]);
      // For children, the link's child field joins to o and its parent field is compared with id;
      // for parents it is the other way round.
      sql.append(table(linkType)).append(" l ON ").append(byParent ? childField : parentField)
          .append(" = o.").append(idColumn(resultType)).append(" WHERE ")
          .append(byParent ? parentField : childField).append(" = ?");
      params.add(((Number) id).intValue());
      // Link objects are put in order by their own ids, which move swaps to reorder them.
      order = " ORDER BY l." + idColumn(linkType);
    } else {
      sql.append(LINK).append(" l ON l.").append(byParent ? "\"CHILDID\"" : "\"PARENTID\"")
          .append(" = o.").append(idColumn(resultType))
          .append(" WHERE l.\"CHILDTYPE\" = ? AND l.\"PARENTTYPE\" = ? AND l.")
          .append(byParent ? "\"PARENTID\"" : "\"CHILDID\"").append(" = ?");
      // These are bound in the order of the '?' marks: CHILDTYPE, PARENTTYPE, then the given id.
      params.add(childType);
      params.add(parentType);
      params.add(((Number) id).intValue());
      // POS gives the order, and LINKID breaks ties between rows that share a POS.
      order = " ORDER BY l.\"POS\", l.\"LINKID\"";
    }
    // The VALID check and the filter apply to the result type through the prefix "o.".
    appendConditions(sql, resultType, "o.", showAll, filter, params);
    sql.append(order);
    try {
      return queryIds(sql.toString(), params);
    } catch (SQLException e) {
      throw lookupError("link " + childType + " -> " + parentType, e);
    }
  }

  // MetaModelManager lookups hide invalid objects; MetaModelShowAllManager shows them.

  public MetaObject get(int type, Object id) {
    return get(type, id, false);
  }

  public <T extends MetaObject> List<T> get(int type, List<Object> ids) {
    return get(type, ids, false);
  }

  public List<Object> findAllMetaObjectIDs(int type) {
    return findAllMetaObjectIDs(type, false, null);
  }

  public List<Object> findIdsByFilter(int type, @Nullable FilterElement filter) {
    return findIdsByFilter(type, false, filter);
  }

  public List<Object> findIdsByFieldValues(int type, int[] fields, Object[] values) {
    return findIdsByFieldValues(type, fields, values, false, null);
  }

  public List<Object> findIdsByFieldValues(int type, int field, Object value) {
    return findIdsByFieldValues(type, new int[]{field}, new Object[]{value}, false, null);
  }

  public List<Object> findIdsByFieldValues(int type, int field1, Object value1, int field2, Object value2) {
    return findIdsByFieldValues(type, new int[]{field1, field2}, new Object[]{value1, value2}, false, null);
  }

  public List<Object> getChildIDsByLink(int type, Object id, int childType) {
    return getChildIDsByLink(type, id, childType, false, null);
  }

  public List<Object> getParentIDsByLink(int type, Object id, int parentType) {
    return getParentIDsByLink(type, id, parentType, false, null);
  }

  // ---------------------------------------------------------------- changing

  private synchronized void changed(String what, @Nullable String userName) {
    // Clients whose cache mark is older than the new count reset their caches.
    resetCount++;
    Log.getLogger(this).log(Level.FINE, "metamodel " + model + ": " + what + " by " + userName);
  }

  private static MetaException changeError(String what, SQLException e) {
    return new MetaException(MetaErrors.ERROR_WHILE_EXECUTING_QUERY, what, e);
  }

  /**
   * Throws UNIQUE_VIOLATION when another object of the type has the same values in one of the
   * type's unique field sets.
   */
  private void checkUnique(MetaObject mo) throws MetaException {
    // A null means the type has no unique field sets.
    int[][] unique = mo.getUniqueFields();
    if (unique == null) {
      return;
    }
    int type = mo.getMetaObjectType();
    for (int[] fields : unique) {
      Object[] values = new Object[fields.length];
      for (int i = 0; i < fields.length; i++) {
        values[i] = mo.getMetaObjectFieldValue(fields[i]);
      }
      // showAll is true, so hidden objects also block a duplicate. Field 0 is the object's own id,
      // and any other id that matches throws. A new object with no id throws on every match,
      // because id.equals(null) is false.
      for (Object id : findIdsByFieldValues(type, fields, values, true, null)) {
        if (!id.equals(mo.getMetaObjectFieldValue(0))) {
          StringBuilder names = new StringBuilder(MetaObjectCreator.getMetaObjectName(type));
          for (int field : fields) {
            names.append(' ').append(mo.getMetaObjectFieldNames()[field]).append('=')
                .append(mo.getMetaObjectFieldValue(field));
          }
          throw new MetaException(MetaErrors.UNIQUE_VIOLATION, names.toString());
        }
      }
    }
  }

  /**
   * Stores a new object. Without an id (null or not positive) the database gives one; the id is
   * set into the object and returned.
   */
  public Object create(MetaObject mo, @Nullable String userName) throws MetaException {
    checkUnique(mo);
    int type = mo.getMetaObjectType();
    String[] names = mo.getMetaObjectFieldNames();
    int[] types = mo.getMetaObjectFieldTypes();
    boolean withId = !noId(mo.getMetaObjectFieldValue(0));
    // With no id, column 0 is left out of the INSERT, so values start at field 1 and are bound
    // from index 1.
    int first = withId ? 0 : 1;
    StringBuilder sql = new StringBuilder("INSERT INTO ").append(table(type)).append(" (");
    StringBuilder marks = new StringBuilder();
    for (int i = first; i < names.length; i++) {
      sql.append(i == first ? "" : ", ").append(q(names[i]));
      marks.append(i == first ? "?" : ", ?");
    }
    sql.append(") VALUES (").append(marks).append(')');
    Object id;
    try {
      synchronized (this) {
        // With no id, the driver is asked to return the generated id column.
        PreparedStatement ps = withId
            ? getConnection().prepareStatement(sql.toString())
            : getConnection().prepareStatement(sql.toString(), new String[]{names[0]});
        try {
          for (int i = first; i < names.length; i++) {
            setValue(ps, i - first + 1, mo.getMetaObjectFieldValue(i), types[i]);
          }
          ps.executeUpdate();
          if (withId) {
            id = mo.getMetaObjectFieldValue(0);
            // The identity column must not hand out an id taken by an explicit one (imports).
            int next = ((Number) queryIds("SELECT COALESCE(MAX(" + q(names[0]) + "), 0) + 1 FROM " + table(type),
                new ArrayList<Object>()).get(0)).intValue();
            // next is one more than the largest id, or 1 for an empty table, so an explicit id 50
            // in a table whose largest id is 50 restarts the identity at 51.
            Statement st = getConnection().createStatement();
            try {
              st.execute("ALTER TABLE " + table(type) + " ALTER COLUMN " + q(names[0]) + " RESTART WITH " + next);
            } finally {
              st.close();
            }
          } else {
            // The generated id is read from the first key column as an int.
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            id = keys.getInt(1);
            keys.close();
          }
        } finally {
          ps.close();
        }
      }
    } catch (SQLException e) {
      throw changeError("create " + mo.toFullString(), e);
    }
    // The id is written into the object only after the statement has succeeded.
    mo.setMetaObjectFieldValue(0, id);
    changed("create " + mo.toFullString(), userName);
    return id;
  }

  public Object create(MetaObject mo) throws MetaException {
    return create(mo, null);
  }

  public void update(MetaObject mo, @Nullable String userName) throws MetaException {
    // Uniqueness is checked before the write, and the object's own row doesn't count against it.
    checkUnique(mo);
    writeRow(mo);
    changed("update " + mo.toFullString(), userName);
  }

  /**
   * Writes all fields of the object into its row, found by the id.
   */
  private void writeRow(MetaObject mo) throws MetaException {
    int type = mo.getMetaObjectType();
    String[] names = mo.getMetaObjectFieldNames();
    int[] types = mo.getMetaObjectFieldTypes();
    StringBuilder sql = new StringBuilder("UPDATE ").append(table(type)).append(" SET ");
    for (int i = 1; i < names.length; i++) {
      sql.append(i == 1 ? "" : ", ").append(q(names[i])).append(" = ?");
    }
    sql.append(" WHERE ").append(q(names[0])).append(" = ?");
    int count;
    try {
      synchronized (this) {
        PreparedStatement ps = getConnection().prepareStatement(sql.toString());
        try {
          for (int i = 1; i < names.length; i++) {
            setValue(ps, i, mo.getMetaObjectFieldValue(i), types[i]);
          }
          setValue(ps, names.length, mo.getMetaObjectFieldValue(0), types[0]);
          count = ps.executeUpdate();
        } finally {
          ps.close();
        }
      }
    } catch (SQLException e) {
      throw changeError("update " + mo.toFullString(), e);
    }
    // When no row was updated the id has no row, which is reported as not found.
    if (count == 0) {
      throw new MetaException(MetaErrors.META_MODEL_OBJECT_NOT_FOUND, mo.toFullString());
    }
  }

  public void update(MetaObject mo) throws MetaException {
    update(mo, null);
  }

  /**
   * Deletes the object and every plain link to or from it.
   */
  public void remove(int type, Object id, @Nullable String userName) throws MetaException {
    // id must be a Number.
    int key = ((Number) id).intValue();
    try {
      // The object's row is deleted first, then the LINK rows where it is the child or the parent;
      // objects of a link type that point to it are left as they are.
      execute("DELETE FROM " + table(type) + " WHERE " + idColumn(type) + " = ?", Arrays.<Object>asList(key));
      execute("DELETE FROM " + LINK + " WHERE (\"CHILDTYPE\" = ? AND \"CHILDID\" = ?)"
          + " OR (\"PARENTTYPE\" = ? AND \"PARENTID\" = ?)", Arrays.<Object>asList(type, key, type, key));
    } catch (SQLException e) {
      throw changeError("remove type=" + type + ", id=" + id, e);
    }
    changed("remove type=" + type + ", id=" + id, userName);
  }

  public void remove(int type, Object id) throws MetaException {
    remove(type, id, null);
  }

  public void remove(MetaObject mo) throws MetaException {
    remove(mo.getMetaObjectType(), mo.getObjectId(), null);
  }

  // ---------------------------------------------------------------- links

  /**
   * Links child to parent: a new object of the link type when the pair has one, otherwise a LINK
   * row placed after the parent's other children of that type. Returns the id of the link.
   */
  public int link(int childType, Object childId, int parentType, Object parentId, @Nullable String userName)
      throws MetaException {
    int linkType = MetaObjectCreator.getLinkType(childType, parentType);
    if (linkType >= 0) {
      // A fresh link object gets the child id and the parent id in its own fields, and create
      // stores it and returns its id.
      MetaObject link = MetaObjectCreator.getMetaObjectByType(linkType);
      link.setMetaObjectFieldValue(((LinkValue) link).getChildIdField(), childId);
      link.setMetaObjectFieldValue(((LinkValue) link).getParentIdField(), parentId);
      return ((Number) create(link, userName)).intValue();
    }
    int id;
    try {
      synchronized (this) {
        // The new link's POS is one more than the largest POS among the parent's children of
        // childType, so a first child gets POS 1.
        List<Object> pos = queryIds("SELECT COALESCE(MAX(\"POS\"), 0) + 1 FROM " + LINK
            + " WHERE \"PARENTTYPE\" = ? AND \"PARENTID\" = ? AND \"CHILDTYPE\" = ?",
            Arrays.<Object>asList(parentType, ((Number) parentId).intValue(), childType));
        // LINKID is the generated key, and it is what this method returns.
        PreparedStatement ps = getConnection().prepareStatement("INSERT INTO " + LINK
            + " (\"PARENTTYPE\", \"PARENTID\", \"CHILDTYPE\", \"CHILDID\", \"POS\") VALUES (?, ?, ?, ?, ?)",
            new String[]{"LINKID"});
        try {
          setParams(ps, Arrays.<Object>asList(parentType, ((Number) parentId).intValue(), childType,
              ((Number) childId).intValue(), pos.get(0)));
          ps.executeUpdate();
          ResultSet keys = ps.getGeneratedKeys();
          keys.next();
          id = keys.getInt(1);
          keys.close();
        } finally {
          ps.close();
        }
      }
    } catch (SQLException e) {
      throw changeError("link " + childType + ":" + childId + " -> " + parentType + ":" + parentId, e);
    }
    changed("link " + childType + ":" + childId + " -> " + parentType + ":" + parentId, userName);
    return id;
  }

  public int link(MetaObject child, MetaObject parent, @Nullable String userName) throws MetaException {
    return link(child.getMetaObjectType(), child.getObjectId(), parent.getMetaObjectType(), parent.getObjectId(),
        userName);
  }

  public int link(int childType, Object childId, int parentType, Object parentId) throws MetaException {
    return link(childType, childId, parentType, parentId, null);
  }

  public int link(MetaObject child, MetaObject parent) throws MetaException {
    return link(child, parent, null);
  }

  public void unlink(int childType, Object childId, int parentType, Object parentId, @Nullable String userName)
      throws MetaException {
    // Every row that matches the pair is deleted, so a pair that was linked twice loses both rows.
    int linkType = MetaObjectCreator.getLinkType(childType, parentType);
    try {
      if (linkType >= 0) {
        LinkValue link = (LinkValue) MetaObjectCreator.getMetaObjectByType(linkType);
        String[] names = MetaObjectCreator.getFieldNames(linkType);
        execute("DELETE FROM " + table(linkType) + " WHERE " + q(names[link.getChildIdField()]) + " = ? AND "
            + q(names[link.getParentIdField()]) + " = ?",
            Arrays.<Object>asList(((Number) childId).intValue(), ((Number) parentId).intValue()));
      } else {
        execute("DELETE FROM " + LINK + " WHERE \"CHILDTYPE\" = ? AND \"CHILDID\" = ? AND \"PARENTTYPE\" = ?"
            + " AND \"PARENTID\" = ?", Arrays.<Object>asList(childType, ((Number) childId).intValue(), parentType,
            ((Number) parentId).intValue()));
      }
    } catch (SQLException e) {
      throw changeError("unlink " + childType + ":" + childId + " -> " + parentType + ":" + parentId, e);
    }
    changed("unlink " + childType + ":" + childId + " -> " + parentType + ":" + parentId, userName);
  }

  public void unlink(int childType, Object childId, int parentType, Object parentId) throws MetaException {
    unlink(childType, childId, parentType, parentId, null);
  }

  public void unlink(MetaObject child, MetaObject parent, @Nullable String userName) throws MetaException {
    unlink(child.getMetaObjectType(), child.getObjectId(), parent.getMetaObjectType(), parent.getObjectId(),
        userName);
  }

  public void unlink(MetaObject child, MetaObject parent) throws MetaException {
    unlink(child, parent, null);
  }

  /**
   * Moves child one place up (towards the first) among the parent's children of its type.
   */
  public void linkUp(MetaObject child, MetaObject parent, @Nullable String userName) throws MetaException {
    move(child, parent, -1, userName);
  }

  public void linkUp(MetaObject child, MetaObject parent) throws MetaException {
    linkUp(child, parent, null);
  }

  /**
   * Moves child one place down among the parent's children of its type.
   */
  public void linkDown(MetaObject child, MetaObject parent, @Nullable String userName) throws MetaException {
    move(child, parent, 1, userName);
  }

  public void linkDown(MetaObject child, MetaObject parent) throws MetaException {
    linkDown(child, parent, null);
  }

  /**
   * step is -1 for up and +1 for down. The list of children is read again on each call and runs
   * under the monitor, so the read and the rewrite happen in one step.
   */
  private void move(MetaObject child, MetaObject parent, int step, @Nullable String userName) throws MetaException {
    int childType = child.getMetaObjectType();
    int parentType = parent.getMetaObjectType();
    int parentId = parent.getId();
    int linkType = MetaObjectCreator.getLinkType(childType, parentType);
    try {
      synchronized (this) {
        if (linkType >= 0) {
          // Link objects are ordered by their ids, so the two neighbours exchange their contents.
          LinkValue link = (LinkValue) MetaObjectCreator.getMetaObjectByType(linkType);
          // Takes all of the parent's link objects, hidden ones included, in the order
          // findIdsByFieldValues returns them.
          List<Object> linkIds = findIdsByFieldValues(linkType, link.getParentIdField(), parentId, true, null);
          List<MetaObject> links = get(linkType, linkIds, true);
          int index = -1;
          for (int i = 0; i < links.size(); i++) {
            // When the child is linked more than once, its last match is the one moved.
            if (child.getObjectId().equals(links.get(i).getMetaObjectFieldValue(link.getChildIdField()))) {
              index = i;
            }
          }
          // Nothing happens, and no change is counted, when the child isn't found or is already
          // first or last.
          if (index < 0 || index + step < 0 || index + step >= links.size()) {
            return;
          }
          MetaObject a = links.get(index);
          MetaObject b = links.get(index + step);
          Object aId = a.getObjectId();
          // The two rows trade ids: if a has id 7 and b has id 9, writeRow stores a's content
          // under 9 and b's under 7, so ordering by id swaps them.
          a.setMetaObjectFieldValue(0, b.getObjectId());
          b.setMetaObjectFieldValue(0, aId);
          writeRow(a);
          writeRow(b);
          changed("move " + child + " in " + parent, userName);
        } else {
          List<Object> params = Arrays.<Object>asList(parentType, parentId, childType);
          List<int[]> rows = new ArrayList<int[]>();
          PreparedStatement ps = getConnection().prepareStatement("SELECT \"LINKID\", \"CHILDID\" FROM " + LINK
              + " WHERE \"PARENTTYPE\" = ? AND \"PARENTID\" = ? AND \"CHILDTYPE\" = ? ORDER BY \"POS\", \"LINKID\"");
          try {
            setParams(ps, params);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
              rows.add(new int[]{rs.getInt(1), rs.getInt(2)});
            }
            rs.close();
          } finally {
            ps.close();
          }
          int index = -1;
          for (int i = 0; i < rows.size(); i++) {
            // The child is found by comparing the CHILDID column with child.getId().
            if (rows.get(i)[1] == child.getId()) {
              index = i;
            }
          }
          if (index < 0 || index + step < 0 || index + step >= rows.size()) {
            return;
          }
          // Takes the row out and puts it back one place away: for [A, B, C], moving B up gives
          // [B, A, C].
          rows.add(index + step, rows.remove(index));
          // Every row's POS is written again as 1 to n, which also removes any gaps or ties left
          // by earlier changes.
          for (int i = 0; i < rows.size(); i++) {
            execute("UPDATE " + LINK + " SET \"POS\" = ? WHERE \"LINKID\" = ?",
                Arrays.<Object>asList(i + 1, rows.get(i)[0]));
          }
          changed("move " + child + " in " + parent, userName);
        }
      }
    } catch (SQLException e) {
      throw changeError("move " + child + " in " + parent, e);
    }
  }

  // ---------------------------------------------------------------- cache marks

  /**
   * The server reads the database on every call and keeps no cache, so a reset only starts a new
   * reset group: clients holding an older mark reset their caches.
   */
  public synchronized void reset() {
    // Clients that compare their mark with getReset find it older, and they reset.
    resetCount++;
  }

  @NotNull
  public synchronized ResetCacheGroup getReset() {
    // The mark is a snapshot of the model and the count at this moment.
    return new ResetCacheGroup(model, resetCount);
  }

  // ---------------------------------------------------------------- rights

  /**
   * Ids of the roles linked to the user.
   */
  private List<Object> getRoleIds(Object userId) {
    // The user is the child and the roles are the parents; showAll includes hidden roles.
    return getParentIDsByLink(MetaObjectTypes.USER, userId, MetaObjectTypes.ROLE, true, null);
  }

  /**
   * Callers pass a non-empty list and check this themselves, since "IN ()" is not valid SQL.
   */
  private static void appendIn(StringBuilder sql, List<Object> values, List<Object> params) {
    sql.append(" IN (");
    for (int i = 0; i < values.size(); i++) {
      sql.append(i == 0 ? "?" : ", ?");
      params.add(((Number) values.get(i)).intValue());
    }
    sql.append(')');
  }

  /**
   * Rights the user's roles hold on the table in the bank, limited to the bits of mask; each pair
   * is a right and whether it is granted (RIGHTVAL).
   */
  @NotNull
  public RightPair[] getTableRights(Object bankId, Object tableId, Object userId, int mask) {
    List<Object> roles = getRoleIds(userId);
    // A user with no roles has no rights, and returning early also avoids an empty IN list.
    if (roles.isEmpty()) {
      return new RightPair[0];
    }
    List<Object> params = new ArrayList<Object>();
    params.add(((Number) tableId).intValue());
    params.add(((Number) bankId).intValue());
    StringBuilder sql = new StringBuilder("SELECT \"RIGHTID\", \"RIGHTVAL\" FROM \"LINKROLETOTABLE\""
        + " WHERE \"TABLEID\" = ? AND \"BANKID\" = ? AND \"ROLEID\"");
    appendIn(sql, roles, params);
    List<RightPair> result = new ArrayList<RightPair>();
    for (RightPair pair : queryRights(sql.toString(), params)) {
      // Keeps rights that share a bit with mask: mask 5 keeps rights 1 and 4 and drops right 2.
      if ((pair.right & mask) != 0) {
        result.add(pair);
      }
    }
    return result.toArray(new RightPair[0]);
  }

  /**
   * Rights the user's roles hold on any table of the bank, each right once; with onlyGranted
   * the rights switched off (RIGHTVAL false) are left out.
   */
  @NotNull
  public RightPair[] getBankRightsForUser(Object bankId, Object userId, boolean onlyGranted) {
    List<Object> roles = getRoleIds(userId);
    if (roles.isEmpty()) {
      return new RightPair[0];
    }
    List<Object> params = new ArrayList<Object>();
    params.add(((Number) bankId).intValue());
    StringBuilder sql = new StringBuilder("SELECT \"RIGHTID\", \"RIGHTVAL\" FROM \"LINKROLETOTABLE\""
        + " WHERE \"BANKID\" = ? AND \"ROLEID\"");
    appendIn(sql, roles, params);
    Map<Integer, RightPair> result = new HashMap<Integer, RightPair>();
    for (RightPair pair : queryRights(sql.toString(), params)) {
      if (onlyGranted && !pair.state) {
        continue;
      }
      // One entry per right, granted if any role grants it: false from one role and true from
      // another gives true. The stored pair is changed in place.
      RightPair known = result.get(pair.right);
      if (known == null) {
        result.put(pair.right, pair);
      } else {
        known.state |= pair.state;
      }
    }
    return result.values().toArray(new RightPair[0]);
  }

  private List<RightPair> queryRights(String sql, List<Object> params) {
    List<RightPair> result = new ArrayList<RightPair>();
    try {
      synchronized (this) {
        PreparedStatement ps = getConnection().prepareStatement(sql);
        try {
          setParams(ps, params);
          ResultSet rs = ps.executeQuery();
          while (rs.next()) {
            result.add(new RightPair(rs.getInt(1), rs.getBoolean(2)));
          }
          rs.close();
        } finally {
          ps.close();
        }
      }
    } catch (SQLException e) {
      throw lookupError("rights", e);
    }
    return result;
  }

  /**
   * For each layer, the ids of the banks in which the roles of the user (currentUserId when userId
   * is null) may read it (right 1 in LINKROLETOLAYER).
   */
  @NotNull
  public Object[][] getBankIdsForReadLayers(Object[] layerIds, @Nullable Object userId, Object currentUserId) {
    // A null userId falls back to currentUserId.
    List<Object> roles = getRoleIds(userId != null ? userId : currentUserId);
    Object[][] result = new Object[layerIds.length][];
    for (int i = 0; i < layerIds.length; i++) {
      // A user with no roles gets an empty bank list for every layer.
      if (roles.isEmpty()) {
        result[i] = new Object[0];
        continue;
      }
      List<Object> params = new ArrayList<Object>();
      params.add(((Number) layerIds[i]).intValue());
      StringBuilder sql = new StringBuilder("SELECT DISTINCT \"BANKID\" FROM \"LINKROLETOLAYER\""
          + " WHERE \"LAYERID\" = ? AND \"RIGHTID\" = 1 AND \"ROLEID\"");
      appendIn(sql, roles, params);
      sql.append(" ORDER BY \"BANKID\"");
      try {
        // The LinkedHashSet keeps the order from ORDER BY.
        Set<Object> banks = new LinkedHashSet<Object>(queryIds(sql.toString(), params));
        result[i] = banks.toArray();
      } catch (SQLException e) {
        throw lookupError("layer rights", e);
      }
    }
    return result;
  }

  /**
   * For each right the role holds on the objects (tables with RIGHTVAL true in LINKROLETOTABLE, or
   * layers in LINKROLETOLAYER) in the bank: the right, and whether it holds on all of them (else
   * on some). Null when there are no objects, so the caller works the rights out itself.
   */
  @Nullable
  private RightPair[] rightsOver(boolean tables, List<Object> objectIds, Object roleId, int bankId) {
    // Counts, for each right, how many of the given objects the role holds it on in this bank.
    if (objectIds.isEmpty()) {
      return null;
    }
    String link = tables ? "\"LINKROLETOTABLE\"" : "\"LINKROLETOLAYER\"";
    String object = tables ? "\"TABLEID\"" : "\"LAYERID\"";
    List<Object> params = new ArrayList<Object>();
    params.add(((Number) roleId).intValue());
    params.add(bankId);
    StringBuilder sql = new StringBuilder("SELECT \"RIGHTID\", COUNT(DISTINCT ").append(object).append(") FROM ")
        .append(link).append(" WHERE \"ROLEID\" = ? AND \"BANKID\" = ?")
        .append(tables ? " AND \"RIGHTVAL\" = TRUE" : "").append(" AND ").append(object);
    // Duplicate ids are removed before both the IN list and the count. For ids [5, 5, 6], all is
    // 2: a right held on both objects gives true and one held on only one gives false.
    appendIn(sql, new ArrayList<Object>(new LinkedHashSet<Object>(objectIds)), params);
    sql.append(" GROUP BY \"RIGHTID\"");
    int all = new LinkedHashSet<Object>(objectIds).size();
    List<RightPair> result = new ArrayList<RightPair>();
    try {
      synchronized (this) {
        PreparedStatement ps = getConnection().prepareStatement(sql.toString());
        try {
          setParams(ps, params);
          ResultSet rs = ps.executeQuery();
          while (rs.next()) {
            result.add(new RightPair(rs.getInt(1), rs.getInt(2) == all));
          }
          rs.close();
        } finally {
          ps.close();
        }
      }
    } catch (SQLException e) {
      throw lookupError("rights of role " + roleId, e);
    }
    return result.toArray(new RightPair[0]);
  }

  @Nullable
  public RightPair[] getFactCartridgeRights(Object factCartridgeId, int roleId, int bankId) {
    // Tables are linked as children of the fact cartridge, hidden ones included.
    return rightsOver(true, getChildIDsByLink(MetaObjectTypes.FACTCARTRIDGE, factCartridgeId, MetaObjectTypes.TABLE,
        true, null), roleId, bankId);
  }

  @Nullable
  public RightPair[] getGraphicCartridgeRights(Object graphicCartridgeId, int roleId, int bankId) {
    return rightsOver(false, getChildIDsByLink(MetaObjectTypes.GRAPHICCARTRIDGE, graphicCartridgeId,
        MetaObjectTypes.LAYER, true, null), roleId, bankId);
  }

  /**
   * The role's rights on the tables of the bank's fact cartridges (archive ones too unless
   * withoutArchive).
   */
  @Nullable
  public RightPair[] getBankRightsForRole(Object bankId, int roleId, boolean withoutArchive) {
    return rightsOver(true, getBankTableIds(bankId, withoutArchive), roleId, ((Number) bankId).intValue());
  }

  /**
   * The role's rights on the tables of the model's banks; null when the banks differ (or there is
   * none), so the caller combines the banks itself.
   */
  @Nullable
  public RightPair[] getModelRightsForRole(Object modelId, int roleId, boolean withoutArchive) {
    RightPair[] result = null;
    // The first bank sets the result, and any later bank with different rights gives null. A bank
    // whose rights are null also gives null, and so does a model with no banks.
    for (Object bankId : findIdsByFieldValues(MetaObjectTypes.BANK, BankValue.MODELID, modelId, true, null)) {
      RightPair[] bank = getBankRightsForRole(bankId, roleId, withoutArchive);
      if (bank == null || (result != null && !sameRights(result, bank))) {
        return null;
      }
      result = bank;
    }
    return result;
  }

  private List<Object> getBankTableIds(Object bankId, boolean withoutArchive) {
    List<Object> tables = new ArrayList<Object>();
    for (Object cartId : findIdsByFieldValues(MetaObjectTypes.FACTCARTRIDGE, FactCartridgeValue.BANKID, bankId, true, null)) {
      MetaObject cart = get(MetaObjectTypes.FACTCARTRIDGE, cartId, true);
      // Archive cartridges are skipped only when withoutArchive is set and ARCHIVE is exactly
      // Boolean.TRUE.
      if (cart != null && !(withoutArchive && Boolean.TRUE.equals(cart.getMetaObjectFieldValue(FactCartridgeValue.ARCHIVE)))) {
        tables.addAll(getChildIDsByLink(MetaObjectTypes.FACTCARTRIDGE, cartId, MetaObjectTypes.TABLE, true, null));
      }
    }
    return tables;
  }

  /**
   * Compares the two arrays as maps from right to state, so order doesn't matter and, when a right
   * appears twice, the later pair wins.
   */
  private static boolean sameRights(RightPair[] a, RightPair[] b) {
    Map<Integer, Boolean> left = new HashMap<Integer, Boolean>();
    for (RightPair p : a) {
      left.put(p.right, p.state);
    }
    Map<Integer, Boolean> right = new HashMap<Integer, Boolean>();
    for (RightPair p : b) {
      right.put(p.right, p.state);
    }
    return left.equals(right);
  }

  // ---------------------------------------------------------------- structures and version

  /**
   * Creates the metamodel tables by running metamodel.sql (statements end with ';').
   */
  public void createStructures() throws MetaException {
    try {
      InputStream in = MetaModelServerManager.class.getResourceAsStream(SCHEMA_RESOURCE);
      if (in == null) {
        throw new MetaException(MetaErrors.CANT_CREATE_STRUCTURES, SCHEMA_RESOURCE);
      }
      String script;
      try {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
          bytes.write(buffer, 0, n);
        }
        script = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
      } finally {
        in.close();
      }
      synchronized (this) {
        Statement st = getConnection().createStatement();
        try {
          // Statements run in script order on one Statement, and a failure stops the run and is
          // reported as CANT_CREATE_STRUCTURES.
          for (String statement : splitScript(script)) {
            st.execute(statement);
          }
        } finally {
          st.close();
        }
      }
    } catch (IOException | SQLException e) {
      throw new MetaException(MetaErrors.CANT_CREATE_STRUCTURES, model, e);
    }
    // Counts as a change, so clients reset their caches.
    changed("create structures", null);
  }

  /**
   * The statements of an SQL script: "--" comments dropped, split at ';'.
   */
  static List<String> splitScript(String script) {
    StringBuilder text = new StringBuilder();
    for (String line : script.split("\r?\n")) {
      int comment = line.indexOf("--");
      // Cuts each line at its first "--"; a line that is only a comment becomes empty.
      text.append(comment >= 0 ? line.substring(0, comment) : line).append('\n');
    }
    List<String> result = new ArrayList<String>();
    // Splitting "CREATE A;\nCREATE B;\n" gives "CREATE A" and "CREATE B", and the empty piece
    // after the last ';' is dropped.
    for (String statement : text.toString().split(";")) {
      if (statement.trim().length() > 0) {
        result.add(statement.trim());
      }
    }
    return result;
  }

  public MetaModelVersion getMetaModelVersion() throws MetaException {
    try {
      synchronized (this) {
        Statement st = getConnection().createStatement();
        try {
          ResultSet rs = st.executeQuery("SELECT \"VERSION\", \"CREATIONDATE\" FROM \"MMVERSION\"");
          // Only the first row is read, and a table with no rows gives a version whose fields are
          // null.
          MetaModelVersion version = rs.next() ? new MetaModelVersion(rs.getString(1), rs.getString(2))
              : new MetaModelVersion(null, null);
          rs.close();
          return version;
        } finally {
          st.close();
        }
      }
    } catch (SQLException e) {
      throw new MetaException(MetaErrors.CANT_GET_METADB, model, e);
    }
  }

  public MetamodelDatabaseConnectionInfo getMetamodelDatabaseConnectionInfo() throws MetaException {
    try {
      // Opens the connection if needed and reads the driver and database details from its
      // metadata.
      DatabaseMetaData md = getConnection().getMetaData();
      MetamodelDatabaseConnectionInfo info = new MetamodelDatabaseConnectionInfo();
      info.userName = md.getUserName();
      info.url = md.getURL();
      info.driverName = md.getDriverName();
      info.driverVersion = md.getDriverVersion();
      info.databaseProductName = md.getDatabaseProductName();
      info.databaseProductVersion = md.getDatabaseProductVersion();
      return info;
    } catch (SQLException e) {
      throw new MetaException(MetaErrors.CANT_GET_METADB, model, e);
    }
  }

  /**
   * The DBMS of the metamodel database, by the dbms name of the model's settings; null when not
   * set.
   */
  @Nullable
  public WcDbms getDbms() throws DbmsException {
    // Looked up by name through WcDbmsFactory; a null dbmsName gives null without a lookup.
    return dbmsName == null ? null : WcDbmsFactory.getInstance().getDbms(dbmsName);
  }
}
