/*
 * Buffers record and object change events for one session and bank, then writes them to a
 * statistics store in one DAO transaction on commit. Each change method queues an action, and
 * commit opens a DAO transaction, replays the queue in call order and commits, rolling the DAO
 * back if an action throws. Each public operation except create, remove, pre, getRemoteObject and
 * getLocalObject first calls isLock, which reads the bank journal parameter once and caches the
 * result; while locked, those operations do nothing and isTransaction reports false. The DAO and
 * the bank parameters are both built lazily from the session instance and bank id given to create.
 */
package com.galsavex.wc.kernel.statistic;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.statisticdao.StatisticDAO;
import com.galsavex.wc.statisticdao.StatisticDb;
import com.galsavex.wc.statisticmodel.StatisticException;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.id.ProcessId;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.PrePassivate;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;

import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.security.SecurityDomain;
import org.jetbrains.annotations.Nullable;

@Stateful
@Remote({StatisticEjbRemoteInterface.class})
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/Statistic/remote", clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local(StatisticEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/Statistic/local")
@SecurityDomain(value = "galsavex")
@RolesAllowed("geeuser")
@AspectDomain("LongPassivation Stateful Bean")
public class StatisticBean implements StatisticEjbInterface {

    @Resource
    private SessionContext sessionContext;
    // Set by create, then used to build the DAO and to load the bank parameters.
    private SessionInstanceInterface sessionInstance;
    private Object bankId;
    private BankParamsInterface bankParams;
    // Null means the journal parameter has not been read yet; once set, it keeps its value for the
    // life of the bean.
    private Boolean lock = null;
    // Queued actions in call order, emptied by beginTransaction, rollback and after every commit
    // attempt that reaches its try block.
    private List<AbstractAction> actions = new ArrayList<AbstractAction>();
    private StatisticDAO statistic;
    // Set only by beginTransaction and cleared by a successful commit or by rollback; the change
    // methods queue actions whether or not it is true.
    private boolean transaction = false;

    public StatisticBean() {
    }

    public void create(final SessionInstanceInterface instance, final Object bankId) throws CreateException {
        Log.getLogger(this).log(Level.FINER, "ENTRY");
        sessionInstance = instance;
        this.bankId = bankId;
        Log.getLogger(this).log(Level.FINER, "RETURN");
    }

    @Remove
    @RolesAllowed({"geeuser", "geeanonymous"})
    public void remove() {
        try {
            if (statistic != null)
                statistic.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @PrePassivate
    public void pre() {
        throw new EJBException("Unable to passivate StatisticBean");
    }

    public StatisticEjbInterface getRemoteObject() {
        return (StatisticEjbInterface) sessionContext.getBusinessObject(StatisticEjbRemoteInterface.class);
    }

    public StatisticEjbInterface getLocalObject() {
        return (StatisticEjbInterface) sessionContext.getBusinessObject(StatisticEjbLocalInterface.class);
    }

    private StatisticDAO getStatistic() throws StatisticException {
        // The StatisticDb constructor may throw StatisticException, which leaves the field null so
        // the next commit tries again.
        if (statistic == null)
            statistic = new StatisticDb(sessionInstance, bankId);
        return statistic;
    }

    private @Nullable
    String getBankParam(final BankParamConstant bpc) throws DDAException {
        // Parameters are loaded once; any Throwable is wrapped as DDAException with
        // UNHANDLED_EXCEPTION and the field stays null, so the next call retries the load.
        if (bankParams == null)
            try {
                bankParams = sessionInstance.getBankParamsLocal(bankId);
            } catch (Throwable e) {
                throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e);
            }
        return bankParams.getBankParam(bpc);
    }

    // Statistics are disabled when the bank journal parameter is missing or "0"
    public boolean isLock() {
        if (lock == null) {
            try {
                final String jmb = getBankParam(BankParamConstant.CpsBankJournal);
                // A missing parameter gives true (locked), "0" gives true, and "1" gives false
                // (statistics on).
                lock = jmb == null || (jmb.length() > 0 && jmb.equals("0"));
            } catch (Throwable e) {
                e.printStackTrace();
                // A failed read locks only this call and is not cached, so the next call reads the
                // parameter again.
                return true;
            }
        }
        return lock;
    }

    public void beginTransaction() throws StatisticException {
        if (isLock())
            return;
        // Anything queued before the transaction began is discarded.
        actions.clear();
        transaction = true;
    }

    public boolean isTransaction() throws StatisticException {
        if (isLock())
            return false;
        return transaction;
    }

    public void commit() throws StatisticException {
        if (isLock())
            return;
        // Building the DAO and opening its transaction happen before the try, so if either throws,
        // the exception propagates and both the queue and the transaction flag are kept.
        final StatisticDAO sd = getStatistic();
        sd.beginTransaction();
        try {
            // Actions reach the DAO in the order they were queued, so a createRecord followed by a
            // deleteRecord for the same id is replayed as create, then delete.
            for (AbstractAction aa : actions)
                aa.run(sd);
            sd.commit();
        } catch (StatisticException e) {
            e.printStackTrace();
            sd.rollback();
            return;
        } finally {
            actions.clear();
        }
        // Reached only when every action and the DAO commit succeeded.
        transaction = false;
    }

    public void rollback() throws StatisticException {
        if (isLock())
            return;
        // Nothing has been sent to the DAO yet, so dropping the queue is enough.
        actions.clear();
        transaction = false;
    }

    public void createRecord(final String table, final Object id, final ProcessId pid) throws StatisticException {
        if (isLock())
            return;
        // Only queues the change; nothing is written until commit replays it.
        actions.add(new CreateRecord(table, id, pid));
    }

    public void updateRecord(final String table, final Object id, final ProcessId pid) throws StatisticException {
        if (isLock())
            return;
        actions.add(new UpdateRecord(table, id, pid));
    }

    public void deleteRecord(final String table, final Object id, final ProcessId pid) throws StatisticException {
        if (isLock())
            return;
        actions.add(new DeleteRecord(table, id, pid));
    }

    public void createObject(final String table, final Object id, final ProcessId pid) throws StatisticException {
        if (isLock())
            return;
        actions.add(new CreateObject(table, id, pid));
    }

    public void updateObject(final String table, final Object id, final ProcessId pid) throws StatisticException {
        if (isLock())
            return;
        actions.add(new UpdateObject(table, id, pid));
    }

    public void deleteObject(final String table, final Object id, final ProcessId pid) throws StatisticException {
        if (isLock())
            return;
        actions.add(new DeleteObject(table, id, pid));
    }

    // Each implementation stores a table, id and process id and, in run, calls the DAO method of
    // the same name with them.
    private interface AbstractAction {
        void run(StatisticDAO statistic) throws StatisticException;
    }

    // Replays a queued createRecord call against the DAO given to run.
    private static class CreateRecord implements AbstractAction {

        private String table;
        private Object id;
        private ProcessId pid;

        private CreateRecord(final String table, final Object id, final ProcessId pid) {
            this.table = table;
            this.id = id;
            this.pid = pid;
        }

        public void run(final StatisticDAO statistic) throws StatisticException {
            statistic.createRecord(table, id, pid);
        }
    }

    // Replays a queued updateRecord call.
    private static class UpdateRecord implements AbstractAction {

        private String table;
        private Object id;
        private ProcessId pid;

        private UpdateRecord(final String table, final Object id, final ProcessId pid) {
            this.table = table;
            this.id = id;
            this.pid = pid;
        }

        public void run(final StatisticDAO statistic) throws StatisticException {
            statistic.updateRecord(table, id, pid);
        }
    }

    // Replays a queued deleteRecord call.
    private static class DeleteRecord implements AbstractAction {

        private String table;
        private Object id;
        private ProcessId pid;

        private DeleteRecord(final String table, final Object id, final ProcessId pid) {
            this.table = table;
            this.id = id;
            this.pid = pid;
        }

        public void run(final StatisticDAO statistic) throws StatisticException {
            statistic.deleteRecord(table, id, pid);
        }
    }

    // Replays a queued createObject call.
    private static class CreateObject implements AbstractAction {

        private String table;
        private Object id;
        private ProcessId pid;

        private CreateObject(final String table, final Object id, final ProcessId pid) {
            this.table = table;
            this.id = id;
            this.pid = pid;
        }

        public void run(final StatisticDAO statistic) throws StatisticException {
            statistic.createObject(table, id, pid);
        }
    }

    // Replays a queued updateObject call.
    private static class UpdateObject implements AbstractAction {

        private String table;
        private Object id;
        private ProcessId pid;

        private UpdateObject(final String table, final Object id, final ProcessId pid) {
            this.table = table;
            this.id = id;
            this.pid = pid;
        }

        public void run(final StatisticDAO statistic) throws StatisticException {
            statistic.updateObject(table, id, pid);
        }
    }

    // Replays a queued deleteObject call.
    private static class DeleteObject implements AbstractAction {

        private String table;
        private Object id;
        private ProcessId pid;

        private DeleteObject(final String table, final Object id, final ProcessId pid) {
            this.table = table;
            this.id = id;
            this.pid = pid;
        }

        public void run(final StatisticDAO statistic) throws StatisticException {
            statistic.deleteObject(table, id, pid);
        }
    }
}
