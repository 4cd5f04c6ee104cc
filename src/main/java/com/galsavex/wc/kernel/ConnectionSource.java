/*
 * Gives a session's data access one JDBC connection, dbms and function set per datasource of a
 * bank: the bank's main datasource, plus one for each fact cartridge that has its own connection
 * string. Each public lookup takes an optional table, resolves it to a datasource key through the
 * metadata model, and reads the maps filled by the constructor. Shared connections and function
 * objects are created on first use and cached until close(). The transaction calls switch every
 * cached connection together. A single table lock at a time is held on a shared or dedicated
 * connection.
 */
package com.galsavex.wc.kernel;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.jdbc.DBFunctions;
import com.galsavex.wc.jdbc.WcDbms;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.jdbc.exceptions.DbmsException;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.MetaErrors;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.elements.SQLField;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections4.map.Flat3Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"MapReplaceableByEnumMap"})
public class ConnectionSource {
  // Bank whose fact cartridges and table-to-cartridge mapping decide which datasource serves a
  // table.
  private final BankValue bank;
  private final SessionInstanceInterface si;
  // Connection string per key; its size decides whether the other maps start as Flat3Map or
  // HashMap, and both of these accept the null key.
  private final Map<Object, String> datasources;
  private final Map<Object, WcDbms> dbmss;
  private final Map<Object, Properties> props;
  private final Map<Object, Connection> conns;
  private final Map<Object, DBFunctions> funcs;
  // Connection used by the current table lock, or null when no lock is held; together with
  // lockDbFunctions it marks a held lock.
  private Connection lockConnection;
  private DBFunctions lockDbFunctions;
  // True between beginTransaction and a successful commit or rollback; shared connections opened
  // meanwhile start with autocommit off.
  private boolean transaction;

  // Uses the bank's own connection string and properties
  public ConnectionSource(@NotNull BankValue ib, @NotNull SessionInstanceInterface si) throws DDAException {
    this(ib, si, ib.getConnectionString(), ib.getConnectionProperties(), false);
  }

  // Uses the given datasource instead of the bank's; a null p becomes an empty Properties for the
  // main datasource.
  public ConnectionSource(@NotNull BankValue ib, @NotNull SessionInstanceInterface si, @NotNull String ds, @Nullable Properties p) throws DDAException {
    this(ib, si, ds, p, false);
  }

  // The null key stands for the bank's main datasource. Each fact cartridge with its own
  // connection string gets an entry under its object id. The dbms, property, connection and
  // function maps use the same keys. A null ds is rejected with CANT_GET_DATASOURCE.
  private ConnectionSource(@NotNull BankValue bank, @NotNull SessionInstanceInterface si, @Nullable String ds, @Nullable Properties p, boolean is) throws DDAException {
    if (ds == null) {
      throw new DDAException("Datasource = null", DDAErrors.CANT_GET_DATASOURCE);
    }
    this.bank = bank;
    this.si = si;
    datasources = new Flat3Map<>();
    datasources.put(null, ds);
    List<FactCartridgeValue> carts = bank.getFactCartridges();
    for (FactCartridgeValue cart : carts) {
      String ds2 = cart.getConnectionString();
      if (ds2 != null) {
        datasources.put(cart.getObjectId(), ds2);
      }
    }
    // Flat3Map stores up to three entries in fields. For example, main plus two cartridges gives
    // size 3 and a Flat3Map; a fourth key switches to HashMap.
    dbmss = datasources.size() <= 3 ? new Flat3Map<Object, WcDbms>() : new HashMap<Object, WcDbms>();
    try {
      dbmss.put(null, WcDbmsFactory.getInstance().getDbms(bank.getDbmsType()));
    } catch (DbmsException e) {
      throw new DDAException("Bank: " + bank, DDAErrors.CANT_GET_DATASOURCE, e);
    }
    for (FactCartridgeValue cart : carts) {
      if (datasources.containsKey(cart.getObjectId())) {
        String dbmsName = cart.getDbmsType();
        if (dbmsName == null) {
          // A cartridge that has its own connection string must also name its dbms type, or
          // construction fails.
          throw new DDAException("Bank=" + bank + ", cart=" + cart + ", dbms=null", DDAErrors.CANT_GET_DATASOURCE);
        }
        try {
          dbmss.put(cart.getObjectId(), WcDbmsFactory.getInstance().getDbms(dbmsName));
        } catch (DbmsException e) {
          throw new DDAException("Bank=" + bank + ", cart=" + cart, DDAErrors.CANT_GET_DATASOURCE, e);
        }
      }
    }
    props = datasources.size() <= 3 ? new Flat3Map<Object, Properties>() : new HashMap<Object, Properties>();
    props.put(null, p == null ? new Properties() : p);
    for (FactCartridgeValue cart : carts) {
      if (datasources.containsKey(cart.getObjectId())) {
        // Cartridge properties are stored as returned, without the empty default used for the main
        // datasource.
        props.put(cart.getObjectId(), cart.getConnectionProperties());
      }
    }
    conns = datasources.size() <= 3 ? new Flat3Map<Object, Connection>() : new HashMap<Object, Connection>();
    funcs = datasources.size() <= 3 ? new Flat3Map<Object, DBFunctions>() : new HashMap<Object, DBFunctions>();
  }

  // Returns null, meaning the main datasource, when tab is null, when only the main datasource
  // exists, or when the table's cartridge has no connection string of its own. Throws CANT_GET_DATASOURCE when
  // the table is unknown or has no cartridge.
  private Object getFactCartridgeIdForTable(@Nullable final SQLField tab) throws DDAException {
    // A size of 1 means no cartridge has its own connection string, so the metadata lookup is
    // skipped.
    if (tab == null || datasources.size() == 1) {
      return null;
    }
    final String tableName = tab.getTable();
    List<Object> ids;
    try {
      // The model lookup runs as a privileged action; any checked exception it throws arrives
      // wrapped and is unwrapped to its cause below.
      ids = AccessController.doPrivileged(new PrivilegedExceptionAction<List<Object>>() {
        @Override
        public List<Object> run() throws Exception {
          return ServerManagerFactory.getInstance().getManager(si.getModel()).findIdsByFieldValues(
          MetaObjectTypes.TABLE, TableValue.NAME, tableName);
        }
      });
    } catch (PrivilegedActionException e) {
      throw new DDAException(DDAErrors.CANT_GET_DATASOURCE, e.getCause());
    }
    if (ids.isEmpty()) {
      throw new DDAException(DDAErrors.CANT_GET_DATASOURCE, new MetaException(1261, new Object[]{tableName}));
    }
    // If several tables share the name, the first id returned is used.
    Object tableId = ids.get(0);
    // The archive flag is passed along, so a table and its archive can map to different
    // cartridges.
    Object cartId = bank.getTableCartridgeId(tableId, tab.isArchive());
    if (cartId == null) {
      throw new DDAException(DDAErrors.CANT_GET_DATASOURCE, new MetaException("Fact cartridge for table " + tableName + " in bank " + bank, MetaErrors.META_MODEL_OBJECT_NOT_FOUND));
    }
    if (datasources.containsKey(cartId)) {
      return cartId;
    }
    // Example: cartridges A with a connection string and B without; a table in B yields B, which
    // is absent from datasources, so the main datasource serves it.
    return null;
  }

  @NotNull
  public WcDbms getDbms(@Nullable SQLField tab) throws DDAException {
    Object cartId = getFactCartridgeIdForTable(tab);
    // The key is always present: null is put first, and every cartridge key in datasources also
    // gets a dbms.
    return dbmss.get(cartId);
  }

  @NotNull
  public Connection getSharedConnection(@Nullable SQLField tab) throws DDAException {
    Object cartId = getFactCartridgeIdForTable(tab);
    Connection c = conns.get(cartId);
    if (c == null) {
      try {
        c = dbmss.get(cartId).getConnection(datasources.get(cartId), props.get(cartId), si.getSessionId());
        // A connection opened while a transaction is open joins it by starting with autocommit
        // off.
        c.setAutoCommit(!transaction);
        conns.put(cartId, c);
      } catch (SQLException e) {
        throw new DDAException(DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
      }
    }
    return c;
  }

  @NotNull
  public Connection getNonSharedConnection(@Nullable SQLField tab) throws DDAException {
    Object cartId = getFactCartridgeIdForTable(tab);
    try {
      // This connection is not cached, so neither close() nor the transaction calls touch it; the
      // caller must close it.
      return dbmss.get(cartId).getConnection(datasources.get(cartId), props.get(cartId), si.getSessionId());
    } catch (Exception e) {
      throw new DDAException(DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
    }
  }

  public DBFunctions getDbFunctions(@Nullable SQLField tab) throws DDAException {
    Object cartId = getFactCartridgeIdForTable(tab);
    // Cached per key until close() clears the map, after which it is fetched again.
    DBFunctions f = funcs.get(cartId);
    if (f == null) {
      f = dbmss.get(cartId).getDbFunctions();
      funcs.put(cartId, f);
    }
    return f;
  }

  public void close() {
    if (transaction) {
      try {
        // A failed rollback is only printed, and the flag is still cleared in finally, so the
        // connections below are closed anyway.
        rollback();
      } catch (DDAException e) {
        e.printStackTrace();
      } finally {
        transaction = false;
      }
    }
    for (Map.Entry<Object, Connection> entry : conns.entrySet()) {
      try {
        entry.getValue().close();
      } catch (SQLException e) {
        e.printStackTrace();  // Ignore
      }
    }
    // Clearing both caches lets this object hand out fresh connections and functions after close.
    conns.clear();
    funcs.clear();
  }

  // Throws PREVIOUS_TRANSACTION_NOT_FINISHED if a transaction is already open. Connections cached so far are switched here;
  // getSharedConnection handles the rest.
  public void beginTransaction() throws DDAException {
    if (transaction) {
      throw new DDAException(DDAErrors.PREVIOUS_TRANSACTION_NOT_FINISHED);
    }
    // The flag is set before the loop, so if a setAutoCommit fails it stays set and connections
    // not yet switched keep autocommit on.
    transaction = true;
    for (Map.Entry<Object, Connection> entry : conns.entrySet()) {
      try {
        entry.getValue().setAutoCommit(false);
      } catch (SQLException e) {
        throw new DDAException(DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
      }
    }
  }

  // Each connection is committed, then set back to autocommit. If one fails, CANT_COMMIT is thrown with
  // the flag still set, and connections already committed stay committed.
  public void commit() throws DDAException {
    if (!transaction) {
      throw new DDAException(DDAErrors.TRANSACTION_NOT_CREATED);
    }
    for (Map.Entry<Object, Connection> entry : conns.entrySet()) {
      try {
        Connection conn = entry.getValue();
        conn.commit();
        conn.setAutoCommit(true);
      } catch (SQLException e) {
        throw new DDAException(DDAErrors.CANT_COMMIT, e);
      }
    }
    transaction = false;
  }

  // Same order as commit. A failure throws CANT_ROLLBACK with the flag still set.
  public void rollback() throws DDAException {
    if (!transaction) {
      throw new DDAException(DDAErrors.TRANSACTION_NOT_CREATED);
    }
    for (Map.Entry<Object, Connection> entry : conns.entrySet()) {
      try {
        Connection conn = entry.getValue();
        conn.rollback();
        conn.setAutoCommit(true);
      } catch (SQLException e) {
        throw new DDAException(DDAErrors.CANT_ROLLBACK, e);
      }
    }
    transaction = false;
  }

  public boolean isTransaction() {
    return transaction;
  }

  public Object lockTable(String table, boolean write, int ntenths, int log) throws DDAException {
    // Only one table lock may be held at a time, whichever table it is on.
    if (lockConnection != null || lockDbFunctions != null) {
      throw new DDAException("Some table already locked", DDAErrors.SYSTEM_AGREEMENTS);
    }
    SQLField tab = new SQLField(table, false);
    DBFunctions functions = getDbFunctions(tab);
    // When the dbms asks for it, the lock gets a dedicated connection that is not cached and so
    // takes no part in commit or rollback; otherwise the shared connection is used and may be
    // inside a transaction.
    if (functions.isLockNeedNewConnection()) {
      try {
        Object cartId = getFactCartridgeIdForTable(tab);
        lockConnection = dbmss.get(cartId).getConnection(datasources.get(cartId), props.get(cartId), si.getSessionId());
      } catch (Exception e) {
        throw new DDAException(DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
      }
    } else {
      lockConnection = getSharedConnection(tab);
    }
    // The functions mark the lock as taken only once its connection is open.
    lockDbFunctions = functions;
    try {
      return lockDbFunctions.lockTable(lockConnection, bank, table, write, ntenths, log);
    } catch (DDAException e) {
      // A failed lock holds nothing, so its state is cleared as unlockTable does and a later lock
      // can be taken.
      if (lockDbFunctions.isLockNeedNewConnection()) {
        try {
          lockConnection.close();
        } catch (SQLException ex) {
          // A failure to close is attached to the lock error instead of replacing it.
          e.addSuppressed(ex);
        }
      }
      lockConnection = null;
      lockDbFunctions = null;
      // Any lock failure reaches the caller as UNKNOWN_DATA_BASE_ERROR.
      throw new DDAException(DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
    }
  }

  public void unlockTable(Object lockId) throws DDAException {
    if (lockConnection == null || lockDbFunctions == null) {
      throw new DDAException("No table is locked", DDAErrors.SYSTEM_AGREEMENTS);
    }
    try {
      lockDbFunctions.unlockTable(lockConnection, lockId);
    } catch (DDAException e) {
      throw new DDAException(DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
    } finally {
      // Runs whether or not the unlock succeeds, so the lock state is always cleared and a
      // dedicated connection is closed; a shared one stays open in the cache.
      if (lockDbFunctions.isLockNeedNewConnection()) {
        try {
          lockConnection.close();
        } catch (SQLException e) {
          e.printStackTrace();  // Ignore
        }
      }
      lockConnection = null;
      lockDbFunctions = null;
    }
  }
}
