/*
 * Stateful EJB that answers statistics queries for one client session: users, banks, applications,
 * procedures, reports, login counts and full records. Each query builds a metamodel filter from a
 * StatisticFilter and the bean's date window, loads the matching MODELSTATISTIC objects, turns
 * them into StatisticRecord values, and for some queries adds records from per-bank StatisticDb
 * journals. Journals are opened on first use, cached in dbs across calls and closed only by
 * remove(). create must run before any query, since every query reaches the metamodel through si.
 */
package com.galsavex.wc.kernel.statistic.view;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.managemodel.SessionInfo.SessionId;
import com.galsavex.wc.metamodel.manager.FilterElement;
import com.galsavex.wc.metamodel.manager.FilterGenerator;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.ModelStatisticValue;
import com.galsavex.wc.metamodel.valueobject.StatisticOperation;
import com.galsavex.wc.statisticdao.StatisticDb;
import com.galsavex.wc.statisticdao.XmlProperty;
import com.galsavex.wc.statisticmodel.StatisticException;
import com.galsavex.wc.statisticmodel.StatisticFilter;
import com.galsavex.wc.statisticmodel.StatisticRecord;
import com.galsavex.wc.statisticmodel.StatisticRecordField;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.StringUtil;
import com.galsavex.wc.util.id.ProcessId;
import com.galsavex.wc.util.id.StringObjectId;

import com.galsavex.wc.wcexception.CommonErrors;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;

import org.apache.commons.collections4.map.Flat3Map;
import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.ejb.SerializedConcurrentAccess;
import org.jboss.annotation.security.SecurityDomain;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.Instant;
import org.threeten.bp.ZonedDateTime;

/**
 * Being stateful, one instance keeps the date window and the open journals between a client's
 * calls.
 */
@Stateful
@SerializedConcurrentAccess
@Remote(value = StatisticViewEjbRemoteInterface.class)
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/StatisticView/remote",
    clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local(value = StatisticViewEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/StatisticView/local")
@SecurityDomain(value = "galsavex")
@RolesAllowed(value = {"geeuser"})
@AspectDomain(value = "LongPassivation Stateful Bean")
public class StatisticViewBean implements StatisticViewEjbInterface {

  // Container-injected context, used only to look up this bean's own business proxies.
  @Resource private SessionContext sessionContext;

  // Assigned only in create; until then every query that reaches the metamodel fails on a null si.
  private SessionInstanceInterface si;

  // Evaluated when the instance is constructed, so the default window starts one month before that
  // moment in the system default zone.
  private Instant fromDate = ZonedDateTime.now().minusMonths(1).toInstant();
  // Null means the filters get no upper date bound. The interval form of getLoginCount rejects
  // null here.
  @Nullable private Instant toDate;

  // Shared default-constructed properties, used for any record whose description is missing or
  // cannot be parsed.
  private static final XmlProperty XML_PROPERTY = new XmlProperty();

  // Keyed by bank object id. A null value records that the bank has no journal, so later calls
  // skip it without trying to open it again. Flat3Map keeps up to three entries in fields before
  // switching to a hash map.
  private final Map<Object, StatisticDb> dbs = new Flat3Map<>();

  @Override
  public void create(SessionInstanceInterface si) throws CreateException {
    this.si = si;
  }

  /**
   * The statistics databases opened by the bean's calls stay open for its later calls and are
   * closed here.
   */
  @Override
  public void remove() {
    // Null entries are the cached no-journal markers and have nothing to close.
    for (StatisticDb statisticDb : dbs.values()) {
      if (statisticDb != null) {
        statisticDb.close();
      }
    }
    // After clearing, a later query on the same instance would open journals afresh.
    dbs.clear();
  }

  @Override
  public StatisticViewEjbInterface getRemoteObject() {
    // Returns the container's remote proxy for this same stateful instance, not the bean object
    // itself.
    return sessionContext.getBusinessObject(StatisticViewEjbRemoteInterface.class);
  }

  public StatisticViewEjbInterface getLocalObject() {
    return sessionContext.getBusinessObject(StatisticViewEjbLocalInterface.class);
  }

  public void setFromDate(@NotNull Instant fromDate) {
    this.fromDate = fromDate;
  }

  @NotNull
  public Instant getFromDate() {
    // The field can still become null, through setFromDate or passivation, so the getter restores
    // the one-month default. Methods that read the field directly treat null as no lower bound
    // instead.
    if (fromDate == null) {
      fromDate = ZonedDateTime.now().minusMonths(1).toInstant();
    }
    return fromDate;
  }

  public void setToDate(@Nullable Instant toDate) {
    this.toDate = toDate;
  }

  @Nullable
  public Instant getToDate() {
    return toDate;
  }

  private Collection<BankValue> getAllMmBanks() throws StatisticException {
    final MetaModelClientManager metaModelManager;
    try {
      // Any CreateException here becomes a StatisticException with CANT_GET_METASOURCE, the same
      // mapping used by every other metamodel lookup in this class.
      metaModelManager = si.getMetaModelManager(null);
    } catch (CreateException e) {
      // Failure to obtain the metamodel manager is reported as CANT_GET_METASOURCE.
      throw new StatisticException(CommonErrors.CANT_GET_METASOURCE, e);
    }
    return BankValue.getAllBanks(metaModelManager);
  }

  @Nullable
  private StatisticDb getDb(Object bankId) throws StatisticException {
    StatisticDb statisticDb;
    // containsKey is checked rather than get() != null, so a cached null is returned as is and the
    // journal is not reopened.
    if (dbs.containsKey(bankId)) {
      statisticDb = dbs.get(bankId);
    } else {
      try {
        statisticDb = new StatisticDb(si, bankId);
      } catch (StatisticException e) {
        // Only ERROR_NO_JOURNAL is turned into a cached null. Any other error is rethrown before
        // put, so nothing is cached and the next call tries to open that bank again.
        if (e.getErrorCode() != StatisticDb.ERROR_NO_JOURNAL) {
          throw e;
        }
        // статистика не может быть открыта для данного банка
        statisticDb = null;
      }
      dbs.put(bankId, statisticDb);
    }
    return statisticDb;
  }

  @NotNull
  public Collection<String> getAllUsers() throws StatisticException {
    final StatisticFilter filter = new StatisticFilter();
    filter.addOper(StatisticOperation.USER_LOGIN);
    filter.addOper(StatisticOperation.USER_LOGOUT);

    // Starts from USER values of login and logout records in the metamodel. The HashSet removes a
    // name that appears in several sources.
    final Set<String> ret = new HashSet<>(getMetaModelDataValues(filter, StatisticRecordField.USER));
    for (BankValue bankValue : getAllMmBanks()) {
      final StatisticDb statisticDb = getDb(bankValue.getObjectId());
      if (statisticDb == null) {
        continue;
      }
      // Each journal receives the same result set together with the getter-based date window.
      statisticDb.getUsers(ret, null, getFromDate(), getToDate());
    }
    return ret;
  }

  @SuppressWarnings("UnusedDeclaration")
  public int getLoginCount(@Nullable String bankId) throws StatisticException {
    final StatisticFilter filter = new StatisticFilter();
    if (bankId == null) {
      filter.addOper(StatisticOperation.USER_LOGIN);
    } else {
      filter.addOper(StatisticOperation.USED_BANK, bankId);
    }
    final FilterElement mmFilter = getMetaModelFilter(filter, fromDate, toDate);
    final MetaModelManager metaModelManager;
    try {
      metaModelManager = si.getMetaModelManager(null);
    } catch (CreateException e) {
      throw new StatisticException(CommonErrors.CANT_GET_METASOURCE, e);
    }
    // Only ids are fetched; the records themselves are never loaded.
    return metaModelManager.findIdsByFilter(MetaObjectTypes.MODELSTATISTIC, mmFilter).size();
  }

  /**
   * Counts logins in consecutive intervals of {@code mSec} milliseconds between the from and to dates.
   */
  @SuppressWarnings("UnusedDeclaration")
  public int[] getLoginCount(@Nullable String bankId, long mSec) throws StatisticException {
    if (mSec <= 0) {
      throw new StatisticException("interval=" + mSec, CommonErrors.INVALID_PARAMETER_VALUE);
    }
    if (fromDate == null || toDate == null) {
      throw new StatisticException("from/to is not set", CommonErrors.INVALID_PARAMETER_VALUE);
    }
    // Number of slots is the ceiling of the window length over mSec. Example: from 0 ms to 2500 ms
    // with mSec 1000 gives 2 plus 1 for the 500 ms remainder, so 3 slots.
    long longCount = (toDate.toEpochMilli() - fromDate.toEpochMilli()) / mSec;
    // the last interval may be shorter than mSec
    if ((toDate.toEpochMilli() - fromDate.toEpochMilli()) % mSec > 0) {
      longCount++;
    }
    // The count must fit an int because it becomes the array length.
    if (longCount > Integer.MAX_VALUE) {
      throw new StatisticException("Too many results: " + longCount, CommonErrors.INVALID_PARAMETER_VALUE);
    }

    final StatisticFilter filter = new StatisticFilter();
    if (bankId == null) {
      filter.addOper(StatisticOperation.USER_LOGIN);
    } else {
      filter.addOper(StatisticOperation.USED_BANK, bankId);
    }
    // When the window has zero length, the array is empty and the loop below never runs.
    final int length = (int) longCount;
    final int[] ret = new int[length];
    int i = 0;

    Instant curFrom = fromDate;
    final MetaModelManager metaModelManager;
    try {
      metaModelManager = si.getMetaModelManager(null);
    } catch (CreateException e) {
      throw new StatisticException(CommonErrors.CANT_GET_METASOURCE, e);
    }
    // Walks the window in mSec steps. For the example above, curFrom takes the values 0, 1000 and
    // 2000, filling exactly the 3 slots. The last slot's upper bound is curFrom plus mSec, which
    // is 3000, not toDate.
    while (curFrom.isBefore(toDate)) {
      final Instant curTo = curFrom.plusMillis(mSec);
      // Each slot reuses the same operation filter with its own date bounds, so every slot costs
      // one metamodel query.
      final FilterElement mmFilter = getMetaModelFilter(filter, curFrom, curTo);
      ret[i++] = metaModelManager.findIdsByFilter(MetaObjectTypes.MODELSTATISTIC, mmFilter).size();
      curFrom = curTo;
    }
    return ret;
  }

  // Lists the names of banks whose journal opens. As a side effect, it opens and caches a journal
  // for every bank.
  public Collection<String> getAllBanks() throws StatisticException {
    final Collection<String> ret = new ArrayList<>();
    for (BankValue bankValue : getAllMmBanks()) {
      final StatisticDb statisticDb = getDb(bankValue.getObjectId());
      if (statisticDb == null) {
        continue;
      }
      ret.add(bankValue.getName());
    }
    return ret;
  }

  public Collection<String> getAllUsedBanks() throws StatisticException {
    final StatisticFilter filter = new StatisticFilter();
    filter.addOper(StatisticOperation.USED_BANK);
    // Bank names come from the NAME field of USED_BANK records, so only banks recorded as used
    // within the window appear.
    return getMetaModelDataValues(filter, StatisticRecordField.NAME);
  }

  public Collection<String> getAllApplications() throws StatisticException {
    final StatisticFilter filter = new StatisticFilter();
    filter.addOper(StatisticOperation.USER_LOGIN);
    filter.addOper(StatisticOperation.USER_LOGOUT);
    // Application names are the NAME field of login and logout records.
    return getMetaModelDataValues(filter, StatisticRecordField.NAME);
  }

  public Collection<String> getAllProcedures() throws StatisticException {
    final StatisticFilter filter = new StatisticFilter();
    filter.addOper(StatisticOperation.PROCEDURE_START);
    filter.addOper(StatisticOperation.PROCEDURE_FINISH);
    return getMetaModelDataValues(filter, StatisticRecordField.NAME);
  }

  public Collection<String> getAllReports() throws StatisticException {
    final StatisticFilter filter = new StatisticFilter();
    filter.addOper(StatisticOperation.REPORT_START);
    filter.addOper(StatisticOperation.REPORT_FINISH);
    return getMetaModelDataValues(filter, StatisticRecordField.NAME);
  }

  // A null filter yields an empty list without touching the metamodel or any journal.
  public List<StatisticRecord> getRecords(@Nullable StatisticFilter filter) throws StatisticException {
    if (filter == null) {
      return Collections.emptyList();
    }
    final ArrayList<StatisticRecord> ret = new ArrayList<>();
    // Metamodel records come first in the result, then each journal's records follow in bank
    // order.
    getMetaModelData(filter, ret);

    for (BankValue bankValue : getAllMmBanks()) {
      // An empty bank list means every bank. Otherwise banks are matched by name, not by object
      // id.
      if (!filter.getBanks().isEmpty() && !filter.getBanks().contains(bankValue.getName())) {
        continue;
      }
      final StatisticDb statisticDb = getDb(bankValue.getObjectId());
      if (statisticDb == null) {
        continue;
      }
      // Journals receive the getter-based window, while the metamodel query above uses the raw
      // fields.
      statisticDb.getRecords(ret, filter, getFromDate(), getToDate());
    }

    return ret;
  }

  // Collects the distinct values of one field across the matching records. T is unchecked, so
  // callers must request the field's actual value type.
  @NotNull
  private <T> Collection<T> getMetaModelDataValues(StatisticFilter filter,
                                                   StatisticRecordField recordField) throws StatisticException {
    final List<StatisticRecord> records = new ArrayList<>();
    getMetaModelData(filter, records);

    final Set<T> ret = new HashSet<>();
    for (StatisticRecord record : records) {
      //noinspection unchecked
      final T e = (T) record.getValue(recordField);
      ret.add(e);
    }
    return ret;
  }

  @SuppressWarnings("unchecked")
  private void getMetaModelData(StatisticFilter filter, Collection<StatisticRecord> dest) throws
      StatisticException {
    final FilterElement mmFilter = getMetaModelFilter(filter, fromDate, toDate);
    final MetaModelManager metaModelManager;
    try {
      metaModelManager = si.getMetaModelManager(null);
    } catch (CreateException e) {
      throw new StatisticException(CommonErrors.CANT_GET_METASOURCE, e);
    }

    // The cast through a raw List converts the returned list to ModelStatisticValue without a
    // per-element check.
    for (ModelStatisticValue modelStatisticValue : (List<ModelStatisticValue>) (List) ModelStatisticValue.getMetaObjects(
        MetaObjectTypes.MODELSTATISTIC, metaModelManager.findIdsByFilter(MetaObjectTypes.MODELSTATISTIC, mmFilter), metaModelManager)) {
      final StatisticOperation oper = modelStatisticValue.getOper();
      final String name = modelStatisticValue.getName();
      final String user = modelStatisticValue.getUser();
      final Instant time = modelStatisticValue.getTime();
      final SessionId sessionId = modelStatisticValue.getSessionId();
      final ProcessId processId = modelStatisticValue.getProcessId();
      final String rawDescription = StringUtil.getNotEmptyString(modelStatisticValue.getDescription());
      final XmlProperty description;
      // Only when getNotEmptyString returns null is the shared default used without attempting a
      // parse.
      if (rawDescription != null) {
        XmlProperty properties;
        try {
          // A parse failure is logged, and the record is still built with the default properties,
          // so one bad description does not abort the query.
          properties = XmlProperty.fromXml(rawDescription);
        } catch (Exception e) {
          Log.getLogger(this).log(Level.WARNING, "error parse xml", e);
          properties = XML_PROPERTY;
        }
        description = properties;
      } else {
        description = XML_PROPERTY;
      }

      final StatisticRecord statisticRecord;
      //noinspection EnumSwitchStatementWhichMissesCases
      switch (oper) {
        case USER_LOGIN:
          // Only login and logout records carry the userAddress and realAddress values taken from
          // the description.
          statisticRecord = StatisticRecord.getLogin(sessionId, user, time, name,
              description.getValue("userAddress"),
              description.getValue("realAddress"));
          break;
        case USER_LOGOUT:
          statisticRecord = StatisticRecord.getLogout(sessionId, user, time, name,
              description.getValue("userAddress"),
              description.getValue("realAddress"));
          break;
        case USED_BANK:
          statisticRecord = StatisticRecord.getUsedBank(sessionId, user, time, name);
          break;
        case PROCEDURE_START:
          statisticRecord = StatisticRecord.getStartProcedure(sessionId, processId, user, time, name);
          break;
        case PROCEDURE_FINISH:
          statisticRecord = StatisticRecord.getFinishProcedure(sessionId, processId, user, time, name);
          break;
        case REPORT_START:
          statisticRecord = StatisticRecord.getStartReport(sessionId, processId, user, time, name);
          break;
        case REPORT_FINISH:
          statisticRecord = StatisticRecord.getFinishReport(sessionId, processId, user, time, name);
          break;
        default:
          statisticRecord = null;
      }
      if (statisticRecord != null) {
        dest.add(statisticRecord);
      }
    }
  }

  // Each part is combined with AND, starting from null: the optional date bounds, an OR over
  // users, an OR over session ids, an OR over operations and a bank condition. Example: USER_LOGIN
  // with no names plus USED_BANK with name A gives OPER equal to the login id, OR (OPER equal to
  // the used-bank id AND NAME equal to A).
  @Nullable
  private FilterElement getMetaModelFilter(StatisticFilter filter, @Nullable Instant fromDate, @Nullable Instant toDate) {
    final FilterGenerator generator = FilterGenerator.getInstance(MetaObjectTypes.MODELSTATISTIC);
    FilterElement ret = null;
    if (fromDate != null) {
      ret = generator.genFieldAfterDate(ModelStatisticValue.TIME, fromDate);
    }
    if (toDate != null) {
      ret = generator.and(ret, generator.genFieldBeforeDate(ModelStatisticValue.TIME, toDate));
    }
    ret = generator.and(ret, getOrMFilter(ModelStatisticValue.USERNAME, filter.getUsers()));
    ret = generator.and(ret, getOrIdMFilter(ModelStatisticValue.SESSIONID, filter.getSessionIds()));
    FilterElement operatorsFilter = null;
    final Map<StatisticOperation, List<String>> opers = filter.getOpers();
    for (Map.Entry<StatisticOperation, List<String>> entry : opers.entrySet()) {
      final StatisticOperation oper = entry.getKey();
      final List<String> names = entry.getValue();
      // Null operation keys contribute nothing.
      if (oper == null) {
        continue;
      }
      // An operation with no names matches on operation id alone. With names, it also requires
      // the NAME field to equal one of them.
      if (names.isEmpty()) {
        operatorsFilter = generator.or(operatorsFilter, generator.genFieldEqualsConst(ModelStatisticValue.OPER,
            oper.getMetaModelId()));
      } else {
        FilterElement namesFilter = null;
        for (String name : names) {
          namesFilter = generator.or(namesFilter, generator.genFieldEqualsString(
              ModelStatisticValue.NAME, name));
        }
        operatorsFilter = generator.or(operatorsFilter, generator.and(generator.genFieldEqualsConst
            (ModelStatisticValue.OPER, oper.getMetaModelId()), namesFilter));
      }
    }
    // If operations were given but every key was null, the method returns null at once, and the
    // bank condition is never applied.
    if (operatorsFilter == null && !opers.isEmpty()) {
      return null;
    }
    ret = generator.and(ret, operatorsFilter);
    final List<String> banks = filter.getBanks();
    if (!banks.isEmpty()) {
      FilterElement banksFilter = null;
      for (String bankId : banks) {
        // The loop variable is compared with the NAME field, so entries in the bank list are
        // matched as names.
        banksFilter = generator.or(banksFilter, generator.genFieldEqualsString(ModelStatisticValue.NAME,
            bankId));
      }
      // A bank restriction matches the NAME field only on USED_BANK records. Combined with other
      // operations, it narrows the result to USED_BANK records whose name is one of the banks.
      ret = generator.and(ret, generator.and(banksFilter,
          generator.genFieldEqualsConst(ModelStatisticValue.OPER, StatisticOperation.USED_BANK.getMetaModelId())));
    }
    return ret;
  }

  @Nullable
  private FilterElement getOrIdMFilter(int field, List<? extends StringObjectId> values) {
    // Converts session ids to strings with toString, so they can be compared as strings.
    final List<String> list = new ArrayList<>(values.size());
    for (StringObjectId value : values) {
      list.add(value.toString());
    }
    return getOrMFilter(field, list);
  }

  @Nullable
  private FilterElement getOrMFilter(int field, List<String> values) {
    final FilterGenerator generator = FilterGenerator.getInstance(MetaObjectTypes.MODELSTATISTIC);
    FilterElement filterElement = null;
    for (String value : values) {
      filterElement = generator.or(filterElement, generator.genFieldEqualsString(field, value));
    }
    return filterElement;
  }
}
