/*
 * Stores and reads the graphic objects of one layer in SQL tables, through a connection from
 * ConnectionSource. initialize must run first: it fixes the table names, the archive switch, the
 * layer id and the precision used to turn objects into their stored binary form and back. Reads
 * either fetch one object, or queue ids with getGraphicObjects and fetch them in packets through
 * repeated next calls. Writes keep VERSION in step with the archive and, when archive is on, copy
 * the stored row into the archive table after each create, change, delete or repair. Every
 * statement filters on LAYERID, so one table can hold many layers.
 */
package com.galsavex.wc.jdbc.standard;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.graphicdao.ArchInfo;
import com.galsavex.wc.graphicdao.CpsBinaryFileSource;
import com.galsavex.wc.graphicdao.FeatureGraphicDAO;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicAbilities;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.kernel.ConnectionSource;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.util.ArchOper;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.ejb.CreateException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Graphic DAO of the standard DBMS: the objects of a layer in a table of the bank's own database
 * (schema graphic.sql beside this class), each row holding an object in the binary form of
 * CpsBinaryFileSource with its bound, CRS id and version. Settings, a layer parameter of the
 * cartridge before the cartridge's property: "table" (WC_GRAPHIC when unset; the archive is that
 * name with _ARCH) and "archive" (true keeps every version). Coordinates are stored in steps of the
 * precision, the bank's ModelScale parameter in thousandths.
 */
public class StandardGraphicDAO implements FeatureGraphicDAO {

    private static final String DEFAULT_TABLE = "WC_GRAPHIC";

    /** Ids read by next() per query. */
    private static final int PACKET = 500;

    private SessionInstanceInterface session;
    private ConnectionSource cs;
    private String table;
    private String archTable;
    private boolean archive;
    private int layerId;
    /**
     * Set by initialize to the bank's CpsBankUnits parameter divided by 1000, so a parameter of 1
     * gives 0.001. It is passed to every parse and unparse of object data.
     */
    private double precision;
    /** Ids pending for next(), null when no read is open. */
    private Queue<Object> readIds;

    /**
     * Must run before any other method, because every query uses the table, layer id and
     * ConnectionSource set here; until then cs is null.
     */
    public void initialize(SessionInstanceInterface session, GraphicCartridgeValue cartridge, LayerValue layer) throws GraphicException {
        this.session = session;
        try {
            BankValue bank = cartridge.getBank();
            table = getSetting(cartridge, layer, "table", DEFAULT_TABLE);
            // The archive table's name is always derived from the main one, so a table setting of
            // ROADS gives ROADS_ARCH.
            archTable = table + "_ARCH";
            archive = Boolean.parseBoolean(getSetting(cartridge, layer, "archive", "false"));
            layerId = layer.getObjectId();
            // parseDouble throws NullPointerException for a missing parameter and
            // NumberFormatException for text that is not a number; both are RuntimeExceptions and
            // are caught below.
            precision = Double.parseDouble(session.getBankParamsLocal(bank.getObjectId())
                    .getBankParam(BankParamConstant.CpsBankUnits)) / 1000;
            cs = new ConnectionSource(bank, session);
        } catch (DDAException | CreateException | RuntimeException e) {
            throw new GraphicException(GraphicErrors.DAO_INIT_ERROR, e, new Object[]{e.getMessage()});
        }
    }

    /**
     * The layer parameter comes first, the cartridge property second and the default last. Blank
     * values count as unset and found values are trimmed, so a blank layer parameter with a
     * cartridge property of " ROADS " gives ROADS.
     */
    private static String getSetting(GraphicCartridgeValue cartridge, LayerValue layer, String name, String def) {
        String value = layer.getParameterForCartridge(cartridge, name);
        if (value == null || value.trim().isEmpty()) {
            value = cartridge.getProperty(name);
        }
        return value == null || value.trim().isEmpty() ? def : value.trim();
    }

    /**
     * Builds a new object on each call, so a caller may change it freely. supportedContours is one
     * list entry: a set holding every Contour value.
     */
    public GraphicAbilities getAbilities() {
        GraphicAbilities abilities = new GraphicAbilities();
        abilities.canWrite = true;
        abilities.canWorkAtClient = false;
        abilities.allowObjectAttributes = false;
        abilities.supportedContours = Collections.singletonList(EnumSet.allOf(GraphicAbilities.Contour.class));
        return abilities;
    }

    public void setSpatialRestrictions(Map<SC_CrsId, GraphicObject> objs) {
        throw new UnsupportedOperationException("setSpatialRestrictions");
    }

    /**
     * Connections come from cs.getSharedConnection; statements here are closed, but the connection
     * is left to cs. DDAException is rewrapped so that the helpers and their callers deal with
     * SQLException alone.
     */
    private Connection getConnection() throws SQLException {
        try {
            return cs.getSharedConnection(null);
        } catch (DDAException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * Binds params in order to placeholders 1 to n with setObject. The caller closes the returned
     * statement, and every caller here does so with try-with-resources.
     */
    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = getConnection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /**
     * Returns the affected row count, which change uses to detect a missing object.
     */
    private int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        }
    }

    /**
     * The condition on the rows of the bounds: a CRS given in the map reads its own objects, the
     * default CRS alone all of them; a length keeps objects wider or higher than it, and points when
     * zeroBound. Both maps null read the whole layer; a map without a key reads nothing.
     */
    private String boundCondition(Map<SC_CrsId, BoundRect> bounds, Map<SC_CrsId, Double> lengths,
                                  boolean zeroBound, List<Object> params) {
        // When bounds is given it alone decides which CRSs are tested, so a length applies only to
        // a CRS that also appears in bounds.
        Map<SC_CrsId, ?> keys = bounds != null ? bounds : lengths;
        if (keys == null) {
            return "";
        }
        StringBuilder where = new StringBuilder();
        // For bounds on CRS 5 alone, with no lengths, this builds " AND ((CRSID=? AND MINX<=? AND
        // MAXX>=? AND MINY<=? AND MAXY>=?))" with params 5 followed by the query box's maxX, minX,
        // maxY and minY.
        for (SC_CrsId crsId : keys.keySet()) {
            where.append(where.length() == 0 ? " AND ((" : " OR (");
            // The default CRS matches every CRS only when it is the map's sole key; among other
            // keys it is tested as an ordinary CRSID.
            if (crsId.isDefault() && keys.size() == 1) {
                where.append("1=1");
            } else {
                where.append("CRSID=?");
                params.add(crsId.getIntValue());
            }
            BoundRect r = bounds == null ? null : bounds.get(crsId);
            // An object passes when its box overlaps the query box: on each axis its minimum is at
            // most the query maximum and its maximum at least the query minimum, so boxes that
            // only touch at an edge also pass.
            if (r != null) {
                where.append(" AND MINX<=? AND MAXX>=? AND MINY<=? AND MAXY>=?");
                Collections.addAll(params, r.getMaxX(), r.getMinX(), r.getMaxY(), r.getMinY());
            }
            Double len = lengths == null ? null : lengths.get(crsId);
            // A null, zero or negative length adds no size test. A length of 10 keeps a 12-wide
            // object and drops a 5 by 5 one; with zeroBound it also keeps a point, whose MINX
            // equals MAXX and MINY equals MAXY.
            if (len != null && len > 0) {
                where.append(" AND ((MAXX-MINX)>? OR (MAXY-MINY)>?");
                Collections.addAll(params, len, len);
                if (zeroBound) {
                    where.append(" OR (MAXX=MINX AND MAXY=MINY)");
                }
                where.append(')');
            }
            where.append(')');
        }
        // An empty map appends nothing, and 1=0 then matches no row; otherwise the last
        // parenthesis closes the group that the first CRS opened.
        return where.length() == 0 ? " AND 1=0" : where.append(')').toString();
    }

    @NotNull
    public List<Object> getGraphIdsByBound(Map<SC_CrsId, BoundRect> bounds, Map<SC_CrsId, Double> scales,
                                           boolean limitDone) throws GraphicException {
        List<Object> params = new ArrayList<Object>();
        // The layer id goes first because LAYERID=? precedes the condition, whose placeholders
        // boundCondition appends to params in the same order as its text.
        params.add(layerId);
        String sql = "SELECT GRAPHID FROM " + table + " WHERE LAYERID=?"
                + boundCondition(bounds, scales, limitDone, params) + " ORDER BY GRAPHID";
        try (PreparedStatement ps = prepare(sql, params.toArray()); ResultSet rs = ps.executeQuery()) {
            List<Object> ids = new ArrayList<Object>();
            while (rs.next()) {
                // The ids are Integers in GRAPHID order, and next casts each one to Number.
                ids.add(rs.getInt(1));
            }
            return ids;
        } catch (SQLException e) {
            throw new GraphicException(GraphicErrors.CANT_GET_GRAPHIDS, e);
        }
    }

    /**
     * Only queues the matching ids; the objects are fetched by later next calls.
     */
    public void getGraphicObjects(Map<SC_CrsId, BoundRect> bounds, Map<SC_CrsId, Double> scales) throws GraphicException {
        // Points are read whatever the length, as a map shows them at any scale.
        getGraphicObjects(getGraphIdsByBound(bounds, scales, true));
    }

    public void getGraphicObjects(List<Object> ids) throws GraphicException {
        // Any earlier read is dropped first. The ids are copied into a queue, so the caller's list
        // is left untouched. A null or empty list leaves no read open, and next then returns null.
        closeRead();
        if (ids != null && !ids.isEmpty()) {
            readIds = new LinkedList<Object>(ids);
        }
    }

    @Nullable
    public List<GraphicObject> next(int num) throws GraphicException {
        if (num <= 0) {
            throw new GraphicException(GraphicErrors.INVALID_PARAMETER_VALUE, "num");
        }
        if (readIds == null) {
            return null;
        }
        List<GraphicObject> res = new ArrayList<GraphicObject>();
        // When some queued ids have no stored row, res grows by less than the packet, and the loop
        // takes more ids until num objects are found or the queue runs dry.
        while (res.size() < num && !readIds.isEmpty()) {
            List<Object> params = new ArrayList<Object>();
            params.add(layerId);
            StringBuilder in = new StringBuilder();
            // params holds the layer id plus the ids taken, so each packet takes min(num -
            // res.size(), PACKET) ids. With num 3 it stops when params reaches 4, that is three
            // ids. With num 1200 and every id found, the packets are 500, 500 and 200.
            while (params.size() <= Math.min(num - res.size(), PACKET) && !readIds.isEmpty()) {
                in.append(in.length() == 0 ? "?" : ",?");
                params.add(((Number) readIds.poll()).intValue());
            }
            res.addAll(readObjects("SELECT GRAPHID, CRSID, CHANGED, DATA FROM " + table
                    + " WHERE LAYERID=? AND GRAPHID IN (" + in + ") ORDER BY GRAPHID", params.toArray()));
        }
        // A drained queue closes the read, so the next call returns null without a query. res is
        // empty only when the queue ran out, so null always means the read has ended.
        if (readIds.isEmpty()) {
            readIds = null;
        }
        return res.isEmpty() ? null : res;
    }

    /**
     * Any SQLException, including one thrown while rows are being parsed, becomes CANT_READ; ids
     * with no row add nothing.
     */
    private List<GraphicObject> readObjects(String sql, Object... params) throws GraphicException {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            List<GraphicObject> res = new ArrayList<GraphicObject>();
            while (rs.next()) {
                res.add(readObject(rs));
            }
            return res;
        } catch (SQLException e) {
            throw new GraphicException(GraphicErrors.CANT_READ, e);
        }
    }

    /** The object of a row of GRAPHID, CRSID, a date and DATA. */
    private GraphicObject readObject(ResultSet rs) throws SQLException, GraphicException {
        // Column 3 is CHANGED for stored rows and SAVED for archived ones, so an object read from
        // the archive carries its save time.
        GraphicObject go = CpsBinaryFileSource.parse(rs.getInt(1), new ByteArrayInputStream(rs.getBytes(4)), precision, true);
        go.setCrsId(new SC_CrsId(rs.getInt(2)));
        go.setTimeStamp(rs.getTimestamp(3));
        return go;
    }

    /**
     * Only the queued ids are dropped; no statement stays open between next calls.
     */
    public void closeRead() throws GraphicException {
        readIds = null;
    }

    @Nullable
    public GraphicObject getGraphicObject(int id) throws GraphicException {
        List<GraphicObject> res = readObjects("SELECT GRAPHID, CRSID, CHANGED, DATA FROM " + table
                + " WHERE LAYERID=? AND GRAPHID=?", layerId, id);
        return res.isEmpty() ? null : res.get(0);
    }

    /**
     * Stores a new object under a new id; with copyRef under its own id when that is not in use,
     * as when a deleted object comes back from the archive. The name goes with the object.
     */
    public GraphicObject createGraphicObject(GraphicObject obj, boolean copyRef, String user) throws GraphicException {
        try {
            // With copyRef and id 42, where no stored row 42 exists, 42 is reused even if the
            // archive holds versions of 42. With id 0, a stored row 42, or copyRef false, a new id
            // is drawn. obj takes the id before the insert runs.
            int id = copyRef && obj.getGraphId() > 0 && getVersion(obj.getGraphId()) == null ? obj.getGraphId() : newGraphId();
            obj.setGraphId(id);
            Timestamp now = new Timestamp(System.currentTimeMillis());
            BoundRect b = obj.getBound();
            // VERSION is computed before the insert, so a reused id continues after its archived
            // versions; NAME receives the user argument.
            update("INSERT INTO " + table + " (LAYERID, GRAPHID, CRSID, MINX, MINY, MAXX, MAXY, VERSION, NAME, CHANGED, DATA)"
                            + " VALUES (?,?,?,?,?,?,?,?,?,?,?)", layerId, id, getCrsId(obj), b.getMinX(), b.getMinY(),
                    b.getMaxX(), b.getMaxY(), nextArchVersion(id), user, now, CpsBinaryFileSource.unparse(obj, precision));
            // archive copies the stored row by INSERT ... SELECT, so it must follow the insert;
            // before it there would be no row to copy.
            archive(id, ArchOper.Create, now);
            obj.setTimeStamp(now);
            return obj;
        } catch (SQLException e) {
            throw new GraphicException(GraphicErrors.CANT_CREATE, e);
        }
    }

    private static int getCrsId(GraphicObject obj) {
        // An object without a CRS is stored with CRSID 0.
        return obj.getCrsId() == null ? 0 : obj.getCrsId().getIntValue();
    }

    /** One more than the greatest id that the layer has used, the archive included. */
    private int newGraphId() throws SQLException {
        String sql = "SELECT MAX(GRAPHID) FROM " + table + " WHERE LAYERID=?";
        Object[] params = {layerId};
        if (archive) {
            sql = "SELECT MAX(GRAPHID) FROM (SELECT GRAPHID FROM " + table + " WHERE LAYERID=? UNION ALL SELECT GRAPHID FROM "
                    + archTable + " WHERE LAYERID=?) G";
            params = new Object[]{layerId, layerId};
        }
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            rs.next();
            // MAX over no rows is NULL, which getInt reads as 0, so an empty layer's first id is
            // 1. With stored ids up to 7 and archived ones up to 9, archive on gives 10 and
            // archive off gives 8.
            return rs.getInt(1) + 1;
        }
    }

    @Nullable
    private Integer getVersion(int id) throws SQLException {
        try (PreparedStatement ps = prepare("SELECT VERSION FROM " + table + " WHERE LAYERID=? AND GRAPHID=?", layerId, id);
             ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getInt(1) : null;
        }
    }

    /** The version an object's next change gets: after its last archived one, after its stored one. */
    private int nextArchVersion(int id) throws SQLException {
        // A stored version of 3 with archived versions up to 5 gives 6, and no row anywhere gives
        // 1. With archive off only the stored version counts, so an object stored at 3 gets 4.
        Integer current = getVersion(id);
        int version = current == null ? 0 : current;
        if (archive) {
            try (PreparedStatement ps = prepare("SELECT MAX(VERSION) FROM " + archTable + " WHERE LAYERID=? AND GRAPHID=?", layerId, id);
                 ResultSet rs = ps.executeQuery()) {
                rs.next();
                version = Math.max(version, rs.getInt(1));
            }
        }
        return version + 1;
    }

    /** Copies the stored object, as it now is, into the archive as a version made by oper. */
    private void archive(int id, ArchOper oper, Timestamp when) throws SQLException {
        if (archive) {
            // VERSION, CRSID and DATA are copied from the stored row, so the archived version
            // equals the row's VERSION. The operation is stored as its ordinal and read back
            // through ArchOper.values(), so the order of ArchOper's constants fixes the meaning of
            // stored rows.
            update("INSERT INTO " + archTable + " (LAYERID, GRAPHID, VERSION, OPERATION, CRSID, USERNAME, SAVED, DATA)"
                    + " SELECT LAYERID, GRAPHID, VERSION, ?, CRSID, ?, ?, DATA FROM " + table + " WHERE LAYERID=? AND GRAPHID=?",
                    oper.ordinal(), session.getUserName(), when, layerId, id);
        }
    }

    public GraphicObject changeGraphicObject(GraphicObject obj) throws GraphicException {
        try {
            return change(obj, ArchOper.Change);
        } catch (SQLException e) {
            throw new GraphicException(6700, e);
        }
    }

    private GraphicObject change(GraphicObject obj, ArchOper oper) throws SQLException, GraphicException {
        int id = obj.getGraphId();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        BoundRect b = obj.getBound();
        // The new version is computed as an argument before the update runs. A count of 0 means
        // there is no stored row, and then nothing is archived and obj keeps its old timestamp.
        if (update("UPDATE " + table + " SET CRSID=?, MINX=?, MINY=?, MAXX=?, MAXY=?, VERSION=?, CHANGED=?, DATA=?"
                        + " WHERE LAYERID=? AND GRAPHID=?", getCrsId(obj), b.getMinX(), b.getMinY(), b.getMaxX(), b.getMaxY(),
                nextArchVersion(id), now, CpsBinaryFileSource.unparse(obj, precision), layerId, id) == 0) {
            throw new GraphicException(GraphicErrors.DOESNT_EXISTS, String.valueOf(id));
        }
        archive(id, oper, now);
        obj.setTimeStamp(now);
        return obj;
    }

    /** The archive keeps the deleted object as a version of its own. */
    public void deleteGraphicObject(int id) throws GraphicException {
        try {
            // The version is raised before archiving because archive copies the stored VERSION;
            // this gives the delete a version of its own above the last change's, where it would
            // otherwise repeat that version.
            if (archive && getVersion(id) != null) {
                update("UPDATE " + table + " SET VERSION=? WHERE LAYERID=? AND GRAPHID=?", nextArchVersion(id), layerId, id);
                archive(id, ArchOper.Delete, new Timestamp(System.currentTimeMillis()));
            }
            // Runs whether or not the object is stored; a missing id deletes nothing and raises no
            // error.
            update("DELETE FROM " + table + " WHERE LAYERID=? AND GRAPHID=?", layerId, id);
        } catch (SQLException e) {
            throw new GraphicException(6700, e);
        }
    }

    @Nullable
    public SC_CrsId getObjectCrsId(int id) throws GraphicException {
        try (PreparedStatement ps = prepare("SELECT CRSID FROM " + table + " WHERE LAYERID=? AND GRAPHID=?", layerId, id);
             ResultSet rs = ps.executeQuery()) {
            return rs.next() ? new SC_CrsId(rs.getInt(1)) : null;
        } catch (SQLException e) {
            throw new GraphicException(GraphicErrors.CANT_READ, e);
        }
    }

    public void setObjectCrsId(int id, SC_CrsId crsId) throws GraphicException {
        try {
            // The row count is not checked, so an unknown id changes nothing without an error.
            update("UPDATE " + table + " SET CRSID=? WHERE LAYERID=? AND GRAPHID=?", crsId.getIntValue(), layerId, id);
        } catch (SQLException e) {
            throw new GraphicException(6700, e);
        }
    }

    /** The bound of the layer's objects in each CRS they have. */
    public Map<SC_CrsId, BoundRect> getLayerBound() throws GraphicException {
        Map<SC_CrsId, BoundRect> res = new HashMap<SC_CrsId, BoundRect>();
        try (PreparedStatement ps = prepare("SELECT CRSID, MIN(MINX), MIN(MINY), MAX(MAXX), MAX(MAXY) FROM " + table
                + " WHERE LAYERID=? GROUP BY CRSID", layerId); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Grouping by CRSID gives one rectangle per CRS, from the least minimums and the
                // greatest maximums; a layer with no objects gives an empty map.
                res.put(new SC_CrsId(rs.getInt(1)), new BoundRect(rs.getDouble(2), rs.getDouble(3), rs.getDouble(4), rs.getDouble(5)));
            }
            return res;
        } catch (SQLException e) {
            throw new GraphicException(6600, e);
        }
    }

    /** @return the bound of the objects in the CRS, null when it has none. */
    public BoundRect getCrsBound(SC_CrsId id) throws GraphicException {
        // Runs the whole grouped query and keeps only the entry for the given CRS.
        return getLayerBound().get(id);
    }

    /** The greatest width and height of the objects in each CRS. */
    public Map<SC_CrsId, double[]> getMaximumObjectsSize() throws GraphicException {
        Map<SC_CrsId, double[]> res = new HashMap<SC_CrsId, double[]>();
        try (PreparedStatement ps = prepare("SELECT CRSID, MAX(MAXX-MINX), MAX(MAXY-MINY) FROM " + table
                + " WHERE LAYERID=? GROUP BY CRSID", layerId); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Each array holds the width first, then the height.
                res.put(new SC_CrsId(rs.getInt(1)), new double[]{rs.getDouble(2), rs.getDouble(3)});
            }
            return res;
        } catch (SQLException e) {
            throw new GraphicException(6600, e);
        }
    }

    public boolean hasArchive() {
        return archive;
    }

    @Nullable
    public GraphicObject getArchGraphicObject(int id, int ver) throws GraphicException {
        // Returns null when that version is not archived; the object's timestamp is the version's
        // SAVED time.
        List<GraphicObject> res = readObjects("SELECT GRAPHID, CRSID, SAVED, DATA FROM " + archTable
                + " WHERE LAYERID=? AND GRAPHID=? AND VERSION=?", layerId, id, ver);
        return res.isEmpty() ? null : res.get(0);
    }

    /**
     * The versions of the object, oldest first: each with the date and user that made it, and the
     * date and user of the version after it (its own for the last).
     */
    public List<ArchInfo> getArchInfos(int id) throws GraphicException {
        List<Object[]> rows = new ArrayList<Object[]>();
        try (PreparedStatement ps = prepare("SELECT VERSION, OPERATION, SAVED, USERNAME FROM " + archTable
                + " WHERE LAYERID=? AND GRAPHID=? ORDER BY VERSION", layerId, id); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                rows.add(new Object[]{rs.getInt(1), rs.getInt(2), rs.getTimestamp(3), rs.getString(4)});
            }
        } catch (SQLException e) {
            throw new GraphicException(GraphicErrors.CANT_READ, e);
        }
        List<ArchInfo> res = new ArrayList<ArchInfo>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = rows.get(i);
            // Versions 1, 2 and 3 pair as 1 with 2, 2 with 3 and 3 with itself. An object with no
            // archive rows gives an empty list.
            Object[] last = rows.get(Math.min(i + 1, rows.size() - 1));
            res.add(new ArchInfo((Integer) row[0], ArchOper.values()[(Integer) row[1]], (Timestamp) row[2], (String) row[3],
                    (Timestamp) last[2], (String) last[3]));
        }
        return res;
    }

    /** Makes the archived version the object's current one, bringing a deleted object back. */
    @Nullable
    public GraphicObject repairArchGraphicObject(int id, int ver) throws GraphicException {
        // A missing version returns null before the table is touched; the archived object's
        // timestamp is replaced below.
        GraphicObject go = getArchGraphicObject(id, ver);
        if (go == null) {
            return null;
        }
        try {
            // A deleted object is inserted again under its own id with the next version and no
            // NAME; a stored one is overwritten through change. Both are archived as Repair.
            if (getVersion(id) == null) {
                Timestamp now = new Timestamp(System.currentTimeMillis());
                BoundRect b = go.getBound();
                update("INSERT INTO " + table + " (LAYERID, GRAPHID, CRSID, MINX, MINY, MAXX, MAXY, VERSION, CHANGED, DATA)"
                                + " VALUES (?,?,?,?,?,?,?,?,?,?)", layerId, id, getCrsId(go), b.getMinX(), b.getMinY(),
                        b.getMaxX(), b.getMaxY(), nextArchVersion(id), now, CpsBinaryFileSource.unparse(go, precision));
                archive(id, ArchOper.Repair, now);
                go.setTimeStamp(now);
                return go;
            }
            return change(go, ArchOper.Repair);
        } catch (SQLException e) {
            throw new GraphicException(6700, e);
        }
    }

    /**
     * beginTransaction, commit and rollback only delegate to the ConnectionSource and wrap its
     * DDAException in GraphicException.
     */
    public void beginTransaction() throws GraphicException {
        try {
            cs.beginTransaction();
        } catch (DDAException e) {
            throw new GraphicException(GraphicErrors.CANT_BEGIN_TRANSACTION, e);
        }
    }

    public void commit() throws GraphicException {
        try {
            cs.commit();
        } catch (DDAException e) {
            throw new GraphicException(6520, e);
        }
    }

    public void rollback() throws GraphicException {
        try {
            cs.rollback();
        } catch (DDAException e) {
            throw new GraphicException(6520, e);
        }
    }

    /** Closes the connection; a transaction still open is rolled back. */
    public void closeDAO() {
        // Clears the read queue. It also works before initialize, since cs is then null and
        // skipped.
        readIds = null;
        if (cs != null) {
            cs.close();
        }
    }

    public List<Object> getUsedBeans() {
        // Always an empty list.
        return Collections.emptyList();
    }

    public double getPrecision() {
        return precision;
    }
}
