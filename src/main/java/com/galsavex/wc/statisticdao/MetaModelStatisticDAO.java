/*
 * Turns each statistic event into one MODELSTATISTIC object, created through the model's metamodel
 * manager. initialize must come first: it looks up the manager and keeps the user and session that
 * every later record carries. userConnect and userDisconnect also remember the resource, which the
 * later records then carry too. All writing goes through write, which fills the fields and creates
 * the object. getUserActivity reads back the objects of this user and one resource.
 */
package com.galsavex.wc.statisticdao;

import com.galsavex.wc.managemodel.SessionInfo.SessionId;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.ModelStatisticValue;
import com.galsavex.wc.metamodel.valueobject.StatisticOperation;
import com.galsavex.wc.statisticmodel.StatisticException;
import com.galsavex.wc.util.id.ProcessId;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the model statistics as MODELSTATISTIC objects of the model's own metamodel, where the
 * statistic view reads them: the operation, its name (application, bank, report or procedure),
 * the application of the session (resource), user, time, session, process, and for connects the
 * addresses in the description.
 */
public class MetaModelStatisticDAO implements ModelStatisticDAO {
    /**
     * Code of the error: the metamodel can't be read or written.
     */
    private static final int ERROR_METAMODEL = 10;

    /**
     * manager, userName and sessionId are set by initialize. resource stays null until userConnect
     * or userDisconnect is called, so bank, report and procedure records written before then carry
     * no resource.
     */
    private MetaModelManager manager;
    private String userName;
    private SessionId sessionId;
    private String resource;

    @Override
    public void initialize(String model, String userName, SessionId sessionId) throws StatisticException {
        // If the manager can't be got, the error becomes StatisticException code 10 and userName
        // and sessionId are left unset.
        try {
            this.manager = ServerManagerFactory.getInstance().getManager(model);
        } catch (MetaException e) {
            throw new StatisticException(ERROR_METAMODEL, e);
        }
        this.userName = userName;
        this.sessionId = sessionId;
    }

    /**
     * Builds one record and creates it, taking the time at the moment of writing. Session and
     * process ids are stored as decimal strings: for example a session whose int value is 17 is
     * stored as "17". A null id stores null.
     */
    private void write(StatisticOperation oper, String name, @Nullable ProcessId pid, @Nullable String description) throws StatisticException {
        final ModelStatisticValue v = new ModelStatisticValue();
        v.setMetaObjectFieldValue(ModelStatisticValue.NAME, name);
        v.setMetaObjectFieldValue(ModelStatisticValue.OPER, oper.getMetaModelId());
        v.setMetaObjectFieldValue(ModelStatisticValue.RESOURCE, resource);
        v.setMetaObjectFieldValue(ModelStatisticValue.USERNAME, userName);
        v.setMetaObjectFieldValue(ModelStatisticValue.TIME, new Date());
        v.setMetaObjectFieldValue(ModelStatisticValue.SESSIONID, sessionId == null ? null : String.valueOf(sessionId.getIntValue()));
        v.setMetaObjectFieldValue(ModelStatisticValue.PROCESSID, pid == null ? null : String.valueOf(pid.getValue()));
        v.setMetaObjectFieldValue(ModelStatisticValue.DESCRIPTION, description);
        // A failed create becomes StatisticException code 10, the same code as a failed lookup in
        // initialize.
        try {
            manager.create(v);
        } catch (MetaException e) {
            throw new StatisticException(ERROR_METAMODEL, e);
        }
    }

    /**
     * Packs the two host addresses into XmlProperty's XML text. A null address leaves its key out,
     * because setValue removes a name on null. With both addresses null, the XML holds no entries
     * at all.
     */
    private static String addresses(InetAddress remoteAddress, InetAddress localAddress) {
        final XmlProperty p = new XmlProperty();
        p.setValue("userAddress", remoteAddress == null ? null : remoteAddress.getHostAddress()); // NON-NLS
        p.setValue("realAddress", localAddress == null ? null : localAddress.getHostAddress()); // NON-NLS
        return p.toXml();
    }

    /**
     * Remembers the resource before writing, so this login record and the events after it carry
     * it. The record's name is the resource as well.
     */
    @Override
    public void userConnect(InetAddress remoteAddress, InetAddress localAddress, String resource) throws StatisticException {
        this.resource = resource;
        write(StatisticOperation.USER_LOGIN, resource, null, addresses(remoteAddress, localAddress));
    }

    /**
     * Works like userConnect but writes a logout record; it also replaces the remembered resource.
     */
    @Override
    public void userDisconnect(InetAddress remoteAddress, InetAddress localAddress, String resource) throws StatisticException {
        this.resource = resource;
        write(StatisticOperation.USER_LOGOUT, resource, null, addresses(remoteAddress, localAddress));
    }

    /**
     * Writes one USED_BANK record per bank name, in iteration order. An empty collection writes
     * nothing. A failure stops the loop, and the records written before it stay created.
     */
    @Override
    public void usedBanks(Collection<String> banks) throws StatisticException {
        for (String bank : banks) {
            write(StatisticOperation.USED_BANK, bank, null, null);
        }
    }

    /**
     * A start and its finish are separate records; only the pid passed by the caller relates them.
     */
    @Override
    public void reportStart(ProcessId pid, String report) throws StatisticException {
        write(StatisticOperation.REPORT_START, report, pid, null);
    }

    @Override
    public void reportFinish(ProcessId pid, String report) throws StatisticException {
        write(StatisticOperation.REPORT_FINISH, report, pid, null);
    }

    @Override
    public void procedureStart(ProcessId pid, String procedure) throws StatisticException {
        write(StatisticOperation.PROCEDURE_START, procedure, pid, null);
    }

    @Override
    public void procedureFinish(ProcessId pid, String procedure) throws StatisticException {
        write(StatisticOperation.PROCEDURE_FINISH, procedure, pid, null);
    }

    /**
     * Finds the ids of MODELSTATISTIC objects whose USERNAME is this DAO's user and whose RESOURCE
     * equals the argument, then loads those objects through the same manager.
     */
    @Override
    @NotNull
    public List<ModelStatisticValue> getUserActivity(String resource) {
        final List<Object> ids = manager.findIdsByFieldValues(MetaObjectTypes.MODELSTATISTIC,
                new int[]{ModelStatisticValue.USERNAME, ModelStatisticValue.RESOURCE}, new Object[]{userName, resource});
        return ModelStatisticValue.getMetaObjects(MetaObjectTypes.MODELSTATISTIC, ids, manager);
    }

    /**
     * The metamodel manager is shared by the server and stays open.
     */
    @Override
    public void close() {
        // Only drops the reference held here. After close this DAO has no manager until initialize
        // is called again.
        manager = null;
    }
}
