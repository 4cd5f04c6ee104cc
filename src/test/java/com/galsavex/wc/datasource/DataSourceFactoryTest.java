/*
 * Checks DataSourceFactory's bookkeeping of open connections against in-memory H2 databases. A
 * connection opened through the "Standard" DBMS for session 7 must be listed under its URL with a
 * uid, report itself as active, and record the SQL it prepared. It must close only when its own
 * session ends, and after that closing it by uid returns false. A connection registered directly
 * and then closed through itself must disappear from the list.
 */
package com.galsavex.wc.datasource;

import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.kernel.session.SessionList;
import com.galsavex.wc.managemodel.ConnectionsInfo;
import com.galsavex.wc.managemodel.SessionInfo.SessionId;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DataSourceFactoryTest {
    /**
     * In-memory H2 URL. The second test appends "2", so the two tests use separate databases and
     * separate list entries.
     */
    private static final String URL = "jdbc:h2:mem:watched";

    @Test
    void aWatchedConnectionIsListedWithItsQueriesAndClosedWithItsSession() throws Exception {
        // a bank's connection of session 7, as its DBMS opens it
        Connection c = WcDbmsFactory.getInstance().getDbms("Standard").getConnection(URL, null, new SessionId(7));
        c.prepareStatement("SELECT 1").close();

        List<ConnectionsInfo> infos = DataSourceFactory.getConnectionsInfoList();
        // Picks this URL's entry; get() fails the test if the connection was never listed.
        ConnectionsInfo ci = infos.stream().filter(i -> URL.equals(i.getUrl())).findFirst().get();
        assertEquals(1, ci.getConnectionsInfo().size());
        String uid = ci.getConnectionsInfo().get(0).getUid();
        assertTrue(ci.getConnectionsInfo().get(0).isActive());
        assertEquals(List.of("SELECT 1"), DataSourceFactory.getConnectionQueries(URL, uid));

        // the end of another session leaves it open, the end of its own closes it
        SessionList.getInstance().removeSession(new SessionId(8), true);
        assertFalse(c.isClosed());
        SessionList.getInstance().removeSession(new SessionId(7), true);
        assertTrue(c.isClosed());
        // The session's end has already closed it, so closing it again under this uid returns
        // false.
        assertFalse(DataSourceFactory.closeConnection(URL, uid));
    }

    @Test
    void closingThroughTheConnectionDropsItFromTheList() throws Exception {
        // Registered with no session, wrapping a connection opened straight from DriverManager.
        Connection c = DataSourceFactory.register(URL + "2", DriverManager.getConnection(URL + "2"), null);
        c.close();
        assertTrue(DataSourceFactory.getConnectionsInfoList().stream().noneMatch(i -> (URL + "2").equals(i.getUrl())));
    }
}
