/*
 * Serves one layer's graphic data to one client session as a stateful EJB. It lazily obtains a
 * graphic DAO, an image reader, a semantic graph bean and bank parameters through the session
 * instance, and wraps the inherited read methods with layer access-right checks. When a semantic
 * filter is given, it is applied in the DAO if the DAO reports supportSemanticFilter. Otherwise
 * the bean applies it by running the layer's fact-description SQL restricted to batches of graph
 * ids. The sets checkedIds and filteredOutIds remember those outcomes across calls until
 * recheckFilterForObject clears them. create must run first, because every lazy getter relies on
 * the session, bank, layer and CRS it stores; remove closes the DAO.
 */
package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.metamodel.MetaErrors;
import com.healthmarketscience.rmiio.SimpleRemoteInputStream;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.graphicdao.ArchInfo;
import com.galsavex.wc.graphicdao.FeatureGraphicDAO;
import com.galsavex.wc.graphicdao.GraphicDAO;
import com.galsavex.wc.graphicdao.MapGraphicDAO;
import com.galsavex.wc.graphicmodel.AreaPrimitive;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicObjectHandler;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.graphicmodel.ImageReader;
import com.galsavex.wc.graphicmodel.SurfaceData3D;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicrender.JaiUtil;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.jdbc.georaster.BlobImageReader;
import com.galsavex.wc.jdbc.oraclespatial.OracleGeorasterImageReader;
import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.semgraph.GraphicCorrectType;
import com.galsavex.wc.kernel.semgraph.SemGraphInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.id.ProcessId;
import com.healthmarketscience.rmiio.SerializableInputStream;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.ejb.RemoveException;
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
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringUtils;
import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.ejb.SerializedConcurrentAccess;
import org.jboss.annotation.security.SecurityDomain;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.InputSource;

import static java.util.logging.Level.FINER;
import static java.util.logging.Level.SEVERE;

/**
 * The container keeps one instance per client and serializes calls on it, so the lazy fields and
 * the filter caches below are touched by one call at a time.
 */
@Stateful
@SerializedConcurrentAccess
@Remote(GraphicSourceEjbRemoteInterface.class)
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/GraphicSource/remote", clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local(GraphicSourceEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/GraphicSource/local")
@SecurityDomain(value = "galsavex")
@RolesAllowed(value = "geeuser")
@AspectDomain(value = "LongPassivation Stateful Bean")
public class GraphicSourceBean extends AbstractGraphicSource implements GraphicSourceEjbInterface
{
   /**
    * Injected by the container and used only to look up this instance's own remote and local
    * business proxies.
    */
   @Resource
   private SessionContext sessionContext;
   /**
    * Assigned by create; every lazily obtained collaborator comes from it: meta model manager,
    * semantic graph, bank parameters, data access and DBMS client.
    */
   protected SessionInstanceInterface sessionInstance;

   protected boolean local;

   /**
    * Passed on only to getSemGraphLocal when the semantic graph bean is first created.
    */
   private int modelId;

   /**
    * Kept as Object for the meta model lookups, but getSemGraph casts it to Integer, so it must
    * hold an Integer by the time that method runs.
    */
   private Object layerId;

   private Object bankId;

   /**
    * Stays null when create received null or a default CRS, so a default target CRS is handled the
    * same as no target CRS.
    */
   private SC_CrsId crsToId;

   /**
    * Null until ensureDaoCreated succeeds, and set back to null by remove; most filtering and read
    * paths create it on demand.
    */
   private GraphicDAO dao;

   /**
    * Cached semantic graph bean; getUsedBeans reports it alongside the DAO's beans.
    */
   private SemGraphInterface sg;

   /**
    * This field and the next two are lazy caches, each rebuilt by its getter on first use after
    * being null.
    */
   private transient BankParamsInterface bp;

   private transient MetaModelClientManager mmm;

   private transient ImageReader imageReader;

   /**
    * Handed to the semantic graph bean only when that bean is first created, so a later
    * setParentProcessId does not reach a bean that already exists.
    */
   private ProcessId processId = MessageConsts.USER_PROCESS;

   /**
    * Semantic filter from the extended create; null means no filtering, and hasFilter tests
    * exactly that.
    */
   private AddSqlValue filter;
   /**
    * Which graphic data the source reads for its objects; the common cache keeps objects of any.
    */
   protected GraphicDataType graphicDataType;

   public GraphicSourceBean()
   {
      super(true);
   }

   /**
    * Stores the identity of the source; it opens no DAO or bean, so errors in the layer or bank
    * only surface on first use. Any exception is rethrown as a CreateException that keeps the
    * original as its cause.
    */
   public void create(SessionInstanceInterface sessionInstance, int modelId, Object bankId, Object layerId, SC_CrsId crsToId, boolean local) throws CreateException
   {
      this.local = local;
      this.sessionInstance = sessionInstance;
      Logger logger = Log.getLogger(this);
      logger.log(FINER, "ENTRY, bankId=" + bankId + ", layerId=" + layerId + ", crsToId=" + crsToId);// NON-NLS
      try
      {
         this.layerId = layerId;
         this.modelId = modelId;
         this.bankId = bankId;

         // Example: a non-default CRS is kept as the conversion target, while a default one leaves
         // crsToId null.
         if (crsToId != null && !crsToId.isDefault())
            this.crsToId = crsToId;
      }
      catch (Exception e)
      {
         CreateException ce = new CreateException(e.getMessage());
         ce.initCause(e);
         throw ce;
      }
      logger.log(FINER, "RETURN");
   }

   /**
    * graphicDataType is set before delegating and falls back to GRAPHIC_2D when null. The filter
    * is stored after the shorter create returns.
    */
   @Override
   public void create(SessionInstanceInterface sessionInstance, int modelId, Object bankId, Object layerId,
                      @Nullable SC_CrsId crsToId, boolean local, AddSqlValue filter, GraphicDataType graphicDataType) throws CreateException
   {
      this.graphicDataType = graphicDataType != null ? graphicDataType : GraphicDataType.GRAPHIC_2D;
      create(sessionInstance, modelId, bankId, layerId, crsToId, local);
      this.filter = filter;
   }

   /**
    * Closes the DAO if one exists. Any failure is logged and swallowed, so remove never throws a
    * GraphicException. The finally block leaves dao null even when closing fails.
    */
   @Override
   @Remove
   @RolesAllowed(value = {"geeuser", "geeanonymous"})
   public void remove()
   {
      Log.getLogger(this).log(FINER, "ENTRY");// NON-NLS
      try
      {
         if (dao != null)
         {
            try
            {
               dao.closeDAO();
            }
            catch (Throwable e)
            {
               // Any Throwable that is not already a GraphicException is wrapped with code 0, so
               // the outer catch below sees one type.
               GraphicException ge = (e instanceof GraphicException) ? (GraphicException) e : new GraphicException(0, e);
               Log.getLogger(this).log(SEVERE, ge.getMessage(), ge);
               throw ge;
            }
            finally
            {
               dao = null;
            }
         }
      }
      catch (GraphicException e)
      {
         Log.getLogger(this).log(SEVERE, "this.close()", e);// NON-NLS
      }
      Log.getLogger(this).log(FINER, "RETURN");// NON-NLS
   }

   /**
    * Passivation is not supported: the bean holds references to other beans.
    */
   @PrePassivate
   public void pre()
   {
      throw new EJBException("Unable to passivate GraphicSourceBean");// NON-NLS
   }

   @Override
   public GraphicSourceEjbInterface getRemoteObject()
   {
      // Returns the container's remote proxy for this instance rather than this, so calls through
      // it keep the container's security and concurrency handling.
      return (GraphicSourceEjbInterface) sessionContext.getBusinessObject(GraphicSourceEjbRemoteInterface.class);
   }

   @Override
   public GraphicSourceEjbInterface getLocalObject()
   {
      return (GraphicSourceEjbInterface) sessionContext.getBusinessObject(GraphicSourceEjbLocalInterface.class);
   }

   /**
    * Merges the DAO's used beans with the semantic graph bean. It returns null when neither
    * exists. When the DAO list has entries, it is copied before sg is appended, so the DAO's own
    * list is not changed. When that list is empty or null, the result is an immutable
    * single-element list.
    */
   public List getUsedBeans()
   {
      List result = null;
      if (dao != null) {
         result = dao.getUsedBeans();
      }
      if (sg != null)
         if (result != null && !result.isEmpty()) {
            result = new ArrayList(result);
            result.add(sg);
         } else {
            result = Collections.singletonList(sg);
         }

      return result;
   }

   @Override
   public void setParentProcessId(ProcessId parentProcessId)
   {
      this.processId = parentProcessId;
   }

   /**
    * The manager is cached after the first success. On failure mmm stays null, so the next call
    * tries again; every failure is reported as CANT_GET_METASOURCE.
    */
   private MetaModelClientManager getMetaModelManager() throws GraphicException {
      if (mmm == null)
      {
         try
         {
            mmm = sessionInstance.getMetaModelManager(bankId);
         }
         catch (Throwable e)
         {
            throw new GraphicException(GraphicErrors.CANT_GET_METASOURCE, e);
         }
      }
      return mmm;
   }

   protected SemGraphInterface getSemGraph() throws GraphicException
   {
      if (sg == null)
      {
         try
         {
            // The cast of layerId to Integer happens inside the try, so a ClassCastException is
            // wrapped with code 0 like any other failure.
            sg = sessionInstance.getSemGraphLocal((Integer) layerId, modelId, bankId, crsToId);
            sg.setParentProcessId(processId);
         }
         catch (Throwable e)
         {
            throw new GraphicException(0, e);
         }
      }
      return sg;
   }

   protected BankParamsInterface getBankParams() throws GraphicException
   {
      // Only CreateException is wrapped here; any other exception from the session instance
      // propagates unchanged.
      if (bp == null) {
         try {
            bp = sessionInstance.getBankParamsLocal(bankId);
         } catch (CreateException e) {
            throw new GraphicException(0, e);
         }
      }
      return bp;
   }

   @NotNull
   protected BankParamsInterface getCrsConvertor() throws GraphicException {
      // The bank parameters bean itself acts as the CRS convertor.
      return getBankParams();
   }

   /**
    * Creates the DAO from the layer's graphic cartridge the first time it is needed. dao is
    * assigned only after initialize succeeds, so a failed attempt is retried on the next call.
    * Errors that are not GraphicException are wrapped with DAO_INIT_ERROR and the original message.
    */
   protected GraphicDAO ensureDaoCreated() throws GraphicException
   {
      if (dao == null) {
         try {
            final MetaModelClientManager mmCli = getMetaModelManager();
            final BankValue bank = MetaUtil.getBank(bankId, mmCli);
            LayerValue layer = MetaUtil.getLayerById(layerId, mmCli);

            // The cartridge is looked up on the bank by layer id. A missing cartridge becomes a
            // MetaException, which the catch below turns into a GraphicException with
            // DAO_INIT_ERROR.
            final GraphicCartridgeValue cartr = bank.getLayerCartridge(layerId);
            if (cartr == null) {
               throw new MetaException("Graphic cartridge for layer " + layer + " of bank " + bank, MetaErrors.META_MODEL_OBJECT_NOT_FOUND);// NON-NLS
            }
            // The DBMS type of the cartridge selects the DAO implementation through the factory
            // singleton.
            GraphicDAO newDao = WcDbmsFactory.getInstance().getDbms(cartr.getDbmsType()).getGraphicDao();
            newDao.initialize(sessionInstance, null, cartr, layer, graphicDataType);
            dao = newDao;
         }
         catch (Throwable e) {
            GraphicException ge = (e instanceof GraphicException) ? (GraphicException) e :
                                                                    new GraphicException(GraphicErrors.DAO_INIT_ERROR, e, new Object[]{e.getMessage()});
            Log.getLogger(this).log(SEVERE, ge.getMessage(), ge);
            throw ge;
         }
      }
      return dao;
   }

   /**
    * Casts the shared DAO to the feature kind, so a DAO of another kind fails here with a
    * ClassCastException. On every call the filter is pushed into the DAO if it can evaluate it
    * itself; otherwise the DAO reads unfiltered and the bean filters.
    */
   protected FeatureGraphicDAO ensureFeatureDaoCreated() throws GraphicException
   {
      final FeatureGraphicDAO fdao = (FeatureGraphicDAO) ensureDaoCreated();
      if (hasFilter() && dao.getAbilities().supportSemanticFilter) {
         fdao.setSemanticFilter(filter);
      }
      return fdao;
   }

   protected MapGraphicDAO ensureWmsDaoCreated() throws GraphicException {
      // Casts the same shared DAO to the map kind.
      return (MapGraphicDAO) ensureDaoCreated();
   }

   /**
    * Does nothing before the DAO exists. Any failure is logged and rethrown as a GraphicException,
    * with code 0 when wrapping is needed.
    */
   public void closeRead() throws GraphicException
   {
      if (dao != null) {
         try
         {
            ((FeatureGraphicDAO) dao).closeRead();
         }
         catch (Throwable e) {
            GraphicException ge = (e instanceof GraphicException) ? (GraphicException) e : new GraphicException(0, e);
            Log.getLogger(this).log(SEVERE, ge.getMessage(), ge);
            throw ge;
         }
      }
   }

   @Nullable
   protected SC_CrsId getCrsToId() {
      return crsToId;
   }

   protected Object getBankId() {
      return bankId;
   }

   protected String getModel() {
      return sessionInstance.getModel();
   }

   public Object getLayerId() {
      return layerId;
   }

   /**
    * A MetaException from the rights check is wrapped with code 1. A GraphicException from
    * obtaining the manager passes through unchanged.
    */
   public boolean hasAccess(int rights) throws GraphicException {
      try {
         return getMetaModelManager().hasAccessOnLayer(rights, layerId);
      }
      catch (MetaException e) {
         throw new GraphicException(1, e);
      }
   }

   /**
    * Returns null when the layer has no restrictions; the polygons of all restrictions make one
    * object. If the restrictions cannot be read or parsed, it returns one empty object with time
    * stamp 1 instead, so a failure never looks like the unrestricted null result.
    */
   protected GraphicObject getSpatialRestriction() throws GraphicException
   {
      final String[] rest;
      try {
         rest = getMetaModelManager().getLayerRestrictions(layerId);
      }
      catch (MetaException e) {
         e.printStackTrace();
         GraphicObject dummyObject = new GraphicObject();
         dummyObject.setTimeStamp(new Date(1));
         return dummyObject;
      }

      // A null or empty restriction array means the layer is unrestricted.
      if (rest == null || rest.length == 0)
         return null;

      final List<GraphicObject> objects = new ArrayList<GraphicObject>(rest.length);
      // Null entries are skipped. Each remaining string is parsed as XML into graphic objects, and
      // one parse failure makes the whole result the stamped empty object.
      for (String s : rest) {
         if (s != null) {
            try {
               GraphicObjectHandler handler = new GraphicObjectHandler();
               SAXParserFactory factory = SAXParserFactory.newInstance();
               // External general and parameter entities are switched off, so parsing the
               // restriction text never loads external content.
               factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
               factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               factory.newSAXParser().parse(new InputSource(new StringReader(s)), handler);
               objects.addAll(handler.getGraphicObjects());
            }
            catch (Exception e) {
               e.printStackTrace();
               GraphicObject dummyObject = new GraphicObject();
               dummyObject.setTimeStamp(new Date(1));
               return dummyObject;
            }
         }
      }

      // оставляем в объектах только полигоны
      for (GraphicObject object : objects) {
         // The iterator's remove is used so primitives can be dropped while walking the object.
         for (Iterator<GraphicPrimitive> primIt = object.iterator(); primIt.hasNext();) {
            final GraphicPrimitive primitive = primIt.next();
            if (!(primitive instanceof AreaPrimitive)) {
               primIt.remove();
            }

            object.resetBound();
         }
      }

      // All remaining contours are merged into one object. Because setCrsId runs for each object,
      // the result takes the CRS of the last object. Example: objects in CRS A then CRS B give a
      // result in CRS B.
      final GraphicObject restriction = new GraphicObject();
      for (GraphicObject object : objects) {
         restriction.setCrsId(object.getCrsId());
         restriction.addContours(object);
      }
      restriction.resetBound();
      return restriction;
   }

   protected boolean hasFilter() {
      return filter != null;
   }

   protected boolean useFilteringInBean() throws GraphicException {
      // Needs the DAO, so it creates it, and pushes the filter into it, as a side effect. It is
      // true only when a filter exists and the DAO cannot apply it.
      return hasFilter() && !ensureFeatureDaoCreated().getAbilities().supportSemanticFilter;
   }

   /**
    * Ids known to pass the filter. The next set holds ids known to fail. Both are filled by the
    * SQL check and by reads the DAO already filtered, and both persist until
    * recheckFilterForObject.
    */
   private final Set<Object> checkedIds = new HashSet<Object>();
   private final Set<Object> filteredOutIds = new HashSet<Object>();

   protected Collection<Object> filterGraphIds(@NotNull Collection<Object> graphIds) throws GraphicException {
      // Copies into a HashSet so the implementation can remove ids without touching the caller's
      // collection; duplicate ids collapse into one.
      return filterGraphIdsImpl(new HashSet<Object>(graphIds));
   }

   /**
    * Removes from its argument and may return that same collection. Example: ids {1,2,3},
    * checkedIds {1,2}, filteredOutIds {3}: removeAll leaves {1,2}, both are already checked, so it
    * returns {1,2} without any SQL.
    */
   protected Collection<Object> filterGraphIdsImpl(@NotNull Collection<Object> graphIds) throws GraphicException {
      if (graphIds.isEmpty())
         return graphIds;

      if (checkedIds.containsAll(graphIds)) {
         return graphIds;
      }

      if (!filteredOutIds.isEmpty()) {
         graphIds.removeAll(filteredOutIds);
         if (graphIds.isEmpty())
            return graphIds;
         if (checkedIds.containsAll(graphIds)) {
            return graphIds;
         }
      }

      // Only when some id is still unknown does it query. Passing true makes the SQL step pass
      // already-checked ids straight through without querying them again.
      return filterGraphIdsSql(graphIds, true);
   }

   // Возвращает не отфильтрованные ids
   private SQLSelect formSql;
   /**
    * formSql is the parsed SELECT of the layer's first fact description, built once and cloned for
    * each batch; graphIdAlias names its graph-id column.
    */
   private String graphIdAlias;

   /**
    * Returns a new list of the ids that pass. Each id the query returns is added to checkedIds;
    * every other id in its batch is added to filteredOutIds.
    */
   protected Collection<Object> filterGraphIdsSql(@NotNull Collection<Object> graphIds, boolean tryToSkipChecked) throws GraphicException {
      if (formSql == null) {
         try {
            final MetaModelClientManager metaModelManager = getMetaModelManager();
            final BankValue bank = MetaUtil.getBank(bankId, metaModelManager);
            final LayerValue layer = MetaUtil.getLayerById(layerId, metaModelManager);
            final List<FactDscrValue> factDscrs = layer.getFactDscrs(bank.getModelId());
            // With no fact description there is nothing to query, so all ids pass unchecked.
            // formSql stays null, so the lookup repeats on the next call.
            if (factDscrs.isEmpty())
               return graphIds;
            final FactDscrValue factDscr = factDscrs.get(0);

            final Object xml = sessionInstance.getDbmsClientLocal().parseXml(factDscr.getSQL().getQuery());
            formSql = (SQLSelect) xml;
            graphIdAlias = factDscr.getGraphIdAttr().getAlias();
         }
         catch (Exception e) {
            // Every failure while preparing the query is reported as ERROR_XML_PARSE, including a
            // failed meta model lookup.
            throw new GraphicException(GraphicErrors.ERROR_XML_PARSE, e);
         }
      }

      final Collection<Object> result = new ArrayList<Object>();

      final DataAccessInterface dataAccess;
      try {
         dataAccess = sessionInstance.getDataAccessLocal(bankId);
      }
      catch (CreateException e) {
         throw new GraphicException(GraphicErrors.CANT_GET_DATAACCESS, e);
      }

      try {
         // Caps the length of the id list in each query. Example: 120 unchecked ids run as batches
         // of 50, 50 and 20, which is three queries.
         final int maxPackageSize = 50;

         Iterator<Object> iter = graphIds.iterator();
         while (iter.hasNext()) {
            Collection<Object> packageIds = new HashSet<Object>(maxPackageSize);
            while (iter.hasNext() && packageIds.size() < maxPackageSize) {
               Object graphId = iter.next();
               // Checked ids go straight to the result and do not count toward the batch size, so
               // a batch keeps filling from later ids.
               if (tryToSkipChecked && checkedIds.contains(graphId)) {
                  result.add(graphId);
                  continue;
               }
               packageIds.add(graphId);
            }

            // Happens when every id read in this pass was already checked, so no query is needed.
            if (packageIds.isEmpty())
               continue;

            // A fresh clone for each batch keeps earlier batches' WHERE conditions out of the
            // shared form.
            SQLSelect query = formSql.clone();
            // A single id is matched by equality; larger batches use an IN list of constants.
            if (packageIds.size() == 1) {
               ExtraFunc.addWhere(query, SQLOperator.AND, GenerateNodes.genFieldEqualConst(null, graphIdAlias, packageIds.iterator().next()));
            }
            else {
               ExtraFunc.addWhere(query, SQLOperator.AND, GenerateNodes.genFieldInConsts(null, graphIdAlias, packageIds));
            }

            dataAccess.setQueryIntern(query, SqlLogicalType.FactDscr);
            if (filter != null) {
               dataAccess.setQueryRestrictions(filter);
            }

            // Only the graph-id column is selected, which is why getField(0) below reads the id.
            dataAccess.setSelectList(Collections.singletonList(graphIdAlias));
            dataAccess.execute();
            DataSet data = dataAccess.getCursor();
            while (data.next()) {
               Object graphId = data.getField(0);
               result.add(graphId);
               checkedIds.add(graphId);
               // Removing each returned id leaves in packageIds exactly the ids the filter
               // rejected.
               packageIds.remove(graphId);
            }
            filteredOutIds.addAll(packageIds);

            // Each batch's cursor is closed before the next query on the same data access.
            dataAccess.closeRead();
         }
      }
      catch (Exception e) {
         // Any error during the batch queries is reported as ERROR_SQL_EXECUTE.
         throw new GraphicException(GraphicErrors.ERROR_SQL_EXECUTE, e);
      }
      finally {
         try {
            // The data access is released even after a failure. A failure to release it is only
            // logged, so it never hides the original exception.
            sessionInstance.closeDataAccess(dataAccess);
         } catch (RemoveException e) {
            Log.getLogger(this).log(SEVERE, "Can't close data access", e);
         }
      }
      return result;
   }

   // Возвращает объекты, прошедшие фильтр
   protected List<GraphicObject> filterObjects(@NotNull List<GraphicObject> objects) throws GraphicException {
      // An empty list is returned as it is, without creating the DAO or running a query.
      if (objects.isEmpty())
         return objects;

      final Collection<Object> objectIds = new ArrayList<Object>(objects.size());
      for (GraphicObject object : objects) {
         objectIds.add(object.getGraphId());
      }

      final Collection<Object> filteredIds = filterGraphIds(objectIds);
      // Equal counts mean nothing was filtered, so the input is returned unchanged. Duplicate ids
      // collapse in filterGraphIds. Example: three objects with ids 1, 1 and 2 that all pass give
      // two ids, so the per-object pass below runs and keeps all three.
      if (filteredIds.size() == objects.size())
         return objects;

      // More than 10 ids held in a non-set collection are copied into a HashSet, so each contains
      // check below is a hash lookup instead of a scan.
      Collection<Object> ids = filteredIds.size() > 10 && !(filteredIds instanceof Set) ?
                               new HashSet<Object>(filteredIds) : filteredIds;

      // An ArrayList or LinkedList is edited in place through its iterator. Any other List gets a
      // new ArrayList, so that input is not modified.
      if (objects instanceof ArrayList || objects instanceof LinkedList) {
         Iterator<GraphicObject> iter = objects.iterator();
         while (iter.hasNext()) {
            GraphicObject obj = iter.next();
            if (!ids.contains(obj.getGraphId()))
               iter.remove();
         }
         return objects;
      }
      else {
         final List<GraphicObject> result = new ArrayList<GraphicObject>(ids.size());
         for (GraphicObject object : objects) {
            if (ids.contains(object.getGraphId()))
               result.add(object);
         }
         return result;
      }
   }

   // true - объект отфильтрован
   protected boolean filterGraphId(int graphId) throws GraphicException {
      // The int is boxed to an Integer before checking, and the cached sets only match equal
      // Integer ids.
      return filterGraphIds(Collections.<Object>singletonList(graphId)).isEmpty();
   }

   /**
    * Null forgets every cached outcome; a given id forgets only that one. Either way, the next
    * access queries or records that id again.
    */
   public void recheckFilterForObject(@Nullable Object graphId) throws GraphicException {
      if (graphId == null) {
         checkedIds.clear();
         filteredOutIds.clear();
      }
      else {
         checkedIds.remove(graphId);
         filteredOutIds.remove(graphId);
      }
   }

   @NotNull
   @Override
   public List<Object> getGraphIdsByBound(BoundRect boundRect, double minSize, boolean minSizeLogic)
         throws GraphicException
   {
      Logger logger = Log.getLogger(this);
      if (logger.isLoggable(FINER))
         logger.finer("ENTRY bound=" + boundRect + ", minSize=" + minSize + ", zeroBound=" + minSizeLogic);// NON-NLS

      // Without READ on the layer the caller gets an empty list rather than an exception.
      if (!hasAccess(Rights.READ)) {
         logger.finer("RETURN. Access denied for READ, layerId=" + layerId);// NON-NLS
         return Collections.emptyList();
      }

      Collection<Object> result = super.getGraphIdsByBound(boundRect, minSize, minSizeLogic);
      if (useFilteringInBean()) {
         result = filterGraphIds(result);
      }
      else if (hasFilter()) {
         // When the DAO applied the filter, every id it returned has passed, so all of them are
         // recorded as checked for later single-id calls.
         checkedIds.addAll(result);
      }

      // Always returns a fresh ArrayList, whatever collection the filtering produced.
      return new ArrayList<Object>(result);
   }

   @Override
   @NotNull
   public Map<Object, Coordinate> getCentroidsByBound(BoundRect boundRect, double minSize, boolean minSizeLogic) throws GraphicException {
      Logger logger = Log.getLogger(this);
      if (logger.isLoggable(FINER))
         logger.finer("ENTRY bound=" + boundRect + ", minSize=" + minSize + ", zeroBound=" + minSizeLogic);// NON-NLS

      if (!hasAccess(Rights.READ)) {
         logger.finer("RETURN. Access denied for READ, layerId=" + layerId);// NON-NLS
         return Collections.emptyMap();
      }

      Map<Object, Coordinate> map = super.getCentroidsByBound(boundRect, minSize, minSizeLogic);
      // Copied into a HashMap so removing entries through keySet().retainAll below leaves the
      // superclass's map untouched.
      map = new HashMap<Object, Coordinate>(map);

      if (useFilteringInBean()) {
         // The key set is copied because filterGraphIds may edit its argument. Retaining on keySet
         // removes the map entries of rejected ids.
         Collection<Object> resultIds = filterGraphIds(new HashSet<Object>(map.keySet()));
         map.keySet().retainAll(resultIds);
         return map;
      }

      if (hasFilter()) {
         checkedIds.addAll(map.keySet());
      }

      return map;
   }

   @NotNull
   @Override
   public Map<Object, Coordinate> getCentroidsByIds(List<Object> graphIds) throws GraphicException {
      Logger logger = Log.getLogger(this);
      if (logger.isLoggable(FINER))
         logger.finer("ENTRY graphIds=" + graphIds);// NON-NLS

      if (!hasAccess(Rights.READ)) {
         logger.finer("RETURN. Access denied for READ, layerId=" + layerId);// NON-NLS
         return Collections.emptyMap();
      }

      // Same flow as the bound variant: copy, then filter in the bean or record the returned ids
      // as checked.
      Map<Object, Coordinate> map = super.getCentroidsByIds(graphIds);
      map = new HashMap<Object, Coordinate>(map);

      if (useFilteringInBean()) {
         Collection<Object> resultIds = filterGraphIds(new HashSet<Object>(map.keySet()));
         map.keySet().retainAll(resultIds);
         return map;
      }

      if (hasFilter()) {
         checkedIds.addAll(map.keySet());
      }

      return map;
   }

   @Override
   public void getGraphicObjects(BoundRect boundRect, double minSize, boolean minSizeLogic) throws GraphicException {
      if (!hasAccess(Rights.READ)) {
         Log.getLogger(this).log(FINER, "RETURN. Access denied for READ, layerId=" + layerId);// NON-NLS
         return;
      }

      // A read by bound is not filtered in advance, so next filters each page it returns.
      idsPrefiltered = false;
      super.getGraphicObjects(boundRect, minSize, minSizeLogic);
   }

   @Override
   public void getGraphicObjects(Collection<Object> graphIds) throws GraphicException {
      if (!hasAccess(Rights.READ)) {
         Log.getLogger(this).log(FINER, "RETURN. Access denied for READ, layerId=" + layerId);// NON-NLS
         return;
      }

      // Ids are filtered before the read, so next skips filtering that read's pages a second time.
      idsPrefiltered = true;
      if (useFilteringInBean()) {
         graphIds = filterGraphIds(graphIds);
      }
      super.getGraphicObjects(graphIds);
   }

   /**
    * Set by the most recent getGraphicObjects call and read by next, so it describes only the
    * current read.
    */
   private boolean idsPrefiltered;

   @Override
   public List<GraphicObject> next(int limit) throws GraphicException {
      if (!hasAccess(Rights.READ)) {
         Log.getLogger(this).log(FINER, "RETURN. Access denied for READ, layerId=" + layerId);// NON-NLS
         // A denied read returns null, just as when the superclass has no more objects.
         return null;
      }
      List<GraphicObject> objects = super.next(limit);
      if (objects == null || idsPrefiltered)
         return objects;
      if (useFilteringInBean()) {
         objects = filterObjects(objects);
      }
      else if (hasFilter()) {
         // The DAO has already applied the filter, so every object it returned is recorded as
         // passing.
         for (GraphicObject object : objects) {
            checkedIds.add(object.getGraphId());
         }
      }
      return objects;
   }

   @Override
   public GraphicObject getGraphicObject(int graphId) throws GraphicException {
      Logger logger = Log.getLogger(this);
      if (!hasAccess(Rights.READ)) {
         logger.log(FINER, "RETURN null. Access denied for READ, layerId=" + layerId);// NON-NLS
         return null;
      }
      // With in-bean filtering, a rejected id returns null before any read.
      if (useFilteringInBean() && filterGraphId(graphId))
         return null;
      GraphicObject result = super.getGraphicObject(graphId);
      // With DAO filtering, a null result is recorded as filtered out, even if the object is
      // simply missing. A non-null result is recorded as passing.
      if (!useFilteringInBean() && hasFilter()) {
         if (result == null) {
            filteredOutIds.add(graphId);
         } else {
            checkedIds.add(graphId);
         }
      }
      return result;
   }

   @Override
   public BoundRect getObjectBound(int graphId) throws GraphicException {
      Logger logger = Log.getLogger(this);
      if (!hasAccess(Rights.READ)) {
         logger.log(FINER, "RETURN null. Access denied for READ, layerId=" + layerId);// NON-NLS
         return null;
      }
      if (useFilteringInBean() && filterGraphId(graphId))
         return null;
      BoundRect result = super.getObjectBound(graphId);
      // Same recording as getGraphicObject: a null bound counts as filtered out, otherwise the id
      // counts as checked.
      if (!useFilteringInBean() && hasFilter()) {
         if (result == null) {
            filteredOutIds.add(graphId);
         } else {
            checkedIds.add(graphId);
         }
      }
      return result;
   }

   @Override
   public SC_CrsId getObjectCrsId(int graphId) throws GraphicException {
      if (!hasAccess(Rights.READ)) {
         Log.getLogger(this).log(FINER, "RETURN null. Access denied for READ, layerId=" + layerId);// NON-NLS
         return null;
      }
      // Objects rejected by the in-bean filter report no CRS, the same as when access is denied.
      if (useFilteringInBean() && filterGraphId(graphId))
         return null;
      return super.getObjectCrsId(graphId);    
   }

   @Override
   public void setObjectCrsId(int graphId, SC_CrsId scCrsId, boolean dontTransform, GraphicCorrectType correctType) throws GraphicException {
      // Objects rejected by the in-bean filter are left unchanged and no error is raised.
      if (useFilteringInBean() && filterGraphId(graphId))
         return;
      super.setObjectCrsId(graphId, scCrsId, dontTransform, correctType);
   }
   
   @Override
   public BoundRect getLayerBound() throws GraphicException {
      if (!hasAccess(Rights.READ)) {
         Log.getLogger(this).log(FINER, "RETURN null. Access denied for READ, layerId=" + layerId);// NON-NLS
         return null;
      }
      // The bound is looked up in a shared cache keyed by model, bank, layer and target CRS. A
      // null bound is not stored, so it is computed again on the next call.
      BoundRect r = LayerBoundCache.getInstance().getLayerBound(sessionInstance.getModel(), bankId, layerId, getCrsToId());
      if (r == null) {
         r = super.getLayerBound();
         if (r != null)
            LayerBoundCache.getInstance().setLayerBound(sessionInstance.getModel(), bankId, layerId, getCrsToId(), r);
      }
      return r;
   }

   @Override
   public BoundRect getCrsBound(SC_CrsId scCrsId) throws GraphicException {
      if (!hasAccess(Rights.READ)) {
         Log.getLogger(this).log(FINER, "RETURN null. Access denied for READ, layerId=" + layerId);// NON-NLS
         return null;
      }
      return super.getCrsBound(scCrsId);
   }

   @Override
   public double[] getMaximumObjectsSize() throws GraphicException {
      if (!hasAccess(Rights.READ)) {
         Log.getLogger(this).log(FINER, "RETURN null. Access denied for READ, layerId=" + layerId);// NON-NLS
         return null;
      }
      return super.getMaximumObjectsSize();
   }

   @Override
   public GraphicObject getArchObject(int graphId, int timeStamp) throws GraphicException {
      // Archive reads require ARCH_READ rather than READ.
      if (!this.hasAccess(Rights.ARCH_READ)){
         Log.getLogger(this).log(FINER, "RETURN null. Access denied for ARCH_READ layerId=" + this.layerId);// NON-NLS
         return null;
      }
      if (useFilteringInBean() && filterGraphId(graphId))
         return null;
      return super.getArchObject(graphId, timeStamp);
   }

   @Override
   public List<ArchInfo> getArchInfos(int graphId) throws GraphicException {
      if (!this.hasAccess(Rights.ARCH_READ)){
         Log.getLogger(this).log(FINER, "RETURN null. Access denied for ARCH_READ layerId=" + this.layerId);// NON-NLS
         return null;
      }
      // Rejected objects return null, the same result as denied access.
      if (useFilteringInBean() && filterGraphId(graphId))
         return null;
      return super.getArchInfos(graphId);
   }

   @Override
   public ImageInterface getMap(BoundRect boundRect, double sizeX, double sizeY) throws GraphicException
   {
      // A denied map request returns null.
      if (!hasAccess(Rights.READ)) {
         Log.getLogger(this).log(FINER, "RETURN null. Access denied for READ, layerId=" + layerId);// NON-NLS
         return null;
      }
      return super.getMap(boundRect, sizeX, sizeY);
   }

   /**
    * The layerPath argument is replaced by the server image path for this bank and layer, so its
    * value only shows in the warning if that lookup fails. Any failure becomes IMAGE_NOT_FOUND,
    * which carries the image name.
    */
   public int[] getImageSize(String layerPath, String imgName) throws GraphicException
   {
      try
      {
         // Called for its side effect: it makes sure the imageReader field used two lines below is
         // set.
         getImageReader();
         layerPath = ImageReader.getServerImageFilePath(getMetaModelManager(), bankId, layerId);
         return imageReader.getImageSize(null, layerPath, imgName);
      }
      catch (Throwable e)
      {
         Log.getLogger(this).warning("Unable to get image size, path=" + layerPath + ", filename=" + imgName +// NON-NLS
                                                ", error=" + e);// NON-NLS
         throw new GraphicException(GraphicErrors.IMAGE_NOT_FOUND, e, new Object[]{imgName});
      }
   }

   /**
    * Same path handling and error mapping as getImageSize, returning the whole image as an
    * ImageInterface.
    */
   public ImageInterface getImageInterface(String layerPath, String imgName) throws GraphicException
   {
      try
      {
         getImageReader();
         layerPath = ImageReader.getServerImageFilePath(getMetaModelManager(), bankId, layerId);
         return imageReader.getImageInterface(layerPath, imgName);
      }
      catch (Throwable e)
      {
         Log.getLogger(this).warning("Unable to get image interface, path=" + layerPath + ", filename=" + imgName +// NON-NLS
                                                ", error=" + e);// NON-NLS
         throw new GraphicException(GraphicErrors.IMAGE_NOT_FOUND, e, new Object[]{imgName});
      }
   }

   /**
    * Passes the two coordinate collections, the two rectangles and the resolution scale straight
    * to the reader; the path handling is the same as in the other image methods.
    */
   public ImageInterface getImageInterface(String layerPath, @NotNull String imgName, Collection<Coordinate> coordinates,
                                           Collection<Coordinate> coordinates2, double resolutionScale, Rectangle2D boundDimension, Rectangle2D imgDimension) throws GraphicException
   {
      try
      {
         getImageReader();
         layerPath = ImageReader.getServerImageFilePath(getMetaModelManager(), bankId, layerId);
         return imageReader.getImageInterface(layerPath, imgName, coordinates, coordinates2,
                                              imgDimension, boundDimension, resolutionScale);
      }
      catch (Throwable e)
      {
         Log.getLogger(this).warning("Unable to get image interface, path=" + layerPath + ", filename=" + imgName +// NON-NLS
                                                ", error=" + e);// NON-NLS
         throw new GraphicException(GraphicErrors.IMAGE_NOT_FOUND, e, new Object[]{imgName});
      }
   }

   /**
    * The cut rectangle and scale factors are forwarded to the reader along with the server path.
    */
   public ImageInterface getImageInterface(String layerPath, String imgName, double cutX, double cutY, double cutWidth,
                                           double cutHeight, double scaleX, double scaleY) throws GraphicException
   {
      try
      {
         getImageReader();
         layerPath = ImageReader.getServerImageFilePath(getMetaModelManager(), bankId, layerId);
         return imageReader.getImageInterface(null, layerPath, imgName, false, cutX, cutY, cutWidth, cutHeight, scaleX, scaleY);
      }
      catch (Throwable e)
      {
         Log.getLogger(this).warning("Unable to get image interface, path=" + layerPath + ", filename=" + imgName +// NON-NLS
                                                ", error=" + e);// NON-NLS
         throw new GraphicException(GraphicErrors.IMAGE_NOT_FOUND, e, new Object[]{imgName});
      }
   }

   /**
    * The image file of the layer on the server as a stream the client reads through RMI, null
    * when the server has no such file.
    */
   public java.rmi.Remote getImageInputStream(String layerPath, String imgName) throws GraphicException
   {
      try
      {
         // The server path replaces the argument here too; the reader is fetched directly through
         // getImageReader rather than from the field.
         layerPath = ImageReader.getServerImageFilePath(getMetaModelManager(), bankId, layerId);
         InputStream is = getImageReader().get3DFile(null, layerPath, imgName);
         return is == null ? null : new SimpleRemoteInputStream(is).export();
      }
      catch (Throwable e)
      {
         throw new GraphicException(GraphicErrors.IMAGE_NOT_FOUND, e, new Object[]{imgName});
      }
   }

   /**
    * Unlike the image methods, any failure here is reported as UNHANDLED_EXCEPTION without the
    * image name.
    */
   public SurfaceData3D getSurface(String layerPath, String imgName) throws GraphicException
   {
      try
      {
         getImageReader();
         layerPath = ImageReader.getServerImageFilePath(getMetaModelManager(), bankId, layerId);
         return getImageReader().getSurface(layerPath, imgName);
      }
      catch (Throwable e)
      {
         throw new GraphicException(GraphicErrors.UNHANDLED_EXCEPTION, e);
      }
   }

   public InputStream get3DFile(String layerPath, String imgName) throws GraphicException
   {
      try
      {
         getImageReader();
         layerPath = ImageReader.getServerImageFilePath(getMetaModelManager(), bankId, layerId);
         InputStream is = getImageReader().get3DFile(null, layerPath, imgName);
         // The stream is wrapped in SerializableInputStream so it can be returned from a remote
         // call; a missing file gives null.
         return is == null ? null : new SerializableInputStream(is);
      }
      catch (Throwable e)
      {
         throw new GraphicException(GraphicErrors.UNHANDLED_EXCEPTION, e);
      }
   }

   public String getImageFilePath() throws GraphicException
   {
      try
      {
         getImageReader();
         // Returns the user-side image path for the layer, not the server-side one used by the
         // other image methods.
         return ImageReader.getUserImageFilePath(getMetaModelManager(), bankId, layerId);
      }
      catch (Throwable e)
      {
         throw new GraphicException(GraphicErrors.UNHANDLED_EXCEPTION, e);
      }
   }

   /**
    * Builds the reader once and keeps it. Any failure is wrapped with DAO_INIT_ERROR and leaves
    * imageReader null, so the next call tries again.
    */
   private ImageReader getImageReader() throws GraphicException
   {
      if (imageReader == null) {
         try {
            mmm = getMetaModelManager();
            final BankValue bank = MetaUtil.getBank(bankId, mmm);
            final LayerValue layer = MetaUtil.getLayerById(layerId, mmm);

            final GraphicCartridgeValue cartr = bank.getLayerCartridge(layerId);
            if (cartr == null) {
               throw new MetaException("Graphic cartridge for layer " + layer + " of bank " + bank,
                                       MetaErrors.META_MODEL_OBJECT_NOT_FOUND);
            }

            // читаем тип ImageReader из параметров слоя, картриджа или банка
            String imageReaderName = StringUtils.trimToNull(layer.getParameterForCartridge(cartr, "imageReader"));
            if (imageReaderName == null) {
               imageReaderName = StringUtils.trimToNull(cartr.getProperty("imageReader"));
            }
            if (imageReaderName == null) {
               imageReaderName = StringUtils.trimToNull(bank.getProperty("imageReader", null));
            }

            // читаем режим интерполяции из параметров слоя, картриджа или банка
            String interpName = StringUtils.trimToNull(layer.getParameterForCartridge(cartr, "imageInterpolation"));
            if (interpName == null) {
               interpName = StringUtils.trimToNull(cartr.getProperty("imageInterpolation"));
            }
            if (interpName == null) {
               interpName = StringUtils.trimToNull(bank.getProperty("imageInterpolation", null));
            }
            // An interpolation name that is missing or not recognized yields null here, which
            // falls back to Bilinear.
            JaiUtil.InterpolationMode interpMode = JaiUtil.InterpolationMode.getByName(interpName);
            if (interpMode == null) {
               interpMode = JaiUtil.InterpolationMode.Bilinear;
            }

            /// -------- create your new ImageReader implementation here
            if ("oracle_georaster".equalsIgnoreCase(imageReaderName)) {// NON-NLS
               imageReader = new OracleGeorasterImageReader(sessionInstance, cartr, layer, interpMode);
            } else if ("galsavex_raster".equalsIgnoreCase(imageReaderName)) {// NON-NLS
               imageReader = new BlobImageReader(sessionInstance, bank, layer, true, interpMode);
            } else {
               imageReader = new ImageReader(null, interpMode, true);
            }
         }
         catch (Throwable e) {
            GraphicException ge = (e instanceof GraphicException) ? (GraphicException) e :
                                  new GraphicException(GraphicErrors.DAO_INIT_ERROR, e, new Object[]{e.getMessage()});
            Log.getLogger(this).log(SEVERE, ge.getMessage(), ge);
            throw ge;
         }
      }
      return imageReader;
   }

}
