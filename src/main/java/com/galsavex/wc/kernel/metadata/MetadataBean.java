/*
 * Stores XML metadata documents as rows of a bank's metadata table and ties them to fact rows or
 * whole tables through a link table whose rows hold a TABLE_ID, an OBJECT_ID and a reference to
 * the metadata row. Each public operation first resolves the metadata and link tables from the
 * meta model (ensureInit), then checks the caller's right on the metadata table. It then builds an
 * SQL model query, runs it through a data access object from getDDA and executeIntern, and closes
 * that object in a finally block. Link rows with OBJECT_ID set tie a document to single fact rows;
 * rows with a null OBJECT_ID tie it to a table as a whole. Configuration files (config, schema,
 * translation) are read from a zip archive or a directory named by a bank parameter.
 */
package com.galsavex.wc.kernel.metadata;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.dda.StandardQueryGenerator;
import com.galsavex.wc.filtermodel.AddSqlProcessor;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.meta2.common.MetadataException;
import com.galsavex.wc.meta2.common.MetadataId;
import com.galsavex.wc.meta2.common.XPathFinder;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.securitymodel.RightCheckerDumb;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalIn;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalNULL;
import com.galsavex.wc.sqlmodel.querys.SQLAbstractSelect;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleUpdate;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.SemanticAnalyzer;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.constants.CalcRecordsCount;
import com.galsavex.wc.wcexception.CommonErrors;
import com.galsavex.wc.wcexception.WCException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.ejb.SerializedConcurrentAccess;
import org.jboss.annotation.security.SecurityDomain;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Stateful session bean, so the resolved table metadata, the cached XPath finder and the
 * AddSqlProcessor live as long as one client's session; concurrent calls on it are serialized by
 * the container.
 */
@Stateful
@SerializedConcurrentAccess
@Remote(MetadataEjbRemoteInterface.class)
@RemoteBinding(
	jndiBinding = "GEE_EJB3Beans/Metadata/remote",
	clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3"
)
@Local(MetadataEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/Metadata/local")
@SecurityDomain(value="galsavex")
@RolesAllowed("geeuser")
@AspectDomain("LongPassivation Stateful Bean")
public class MetadataBean implements MetadataEjbInterface 
{

	@Resource
	private SessionContext sessionContext;

	/**
	 * Set only by create; every other method reaches the meta model, bank parameters and data
	 * access through this session and bankId, so create must be called first.
	 */
	private SessionInstanceInterface sessionInstance;
	private Object bankId;
	/**
	 * Created on first use by createPkSelect and reused; being transient it is null again after
	 * passivation and is then rebuilt.
	 */
	private transient AddSqlProcessor asp;

	/**
	 * The transient table and field handles below are filled together by ensureInit and are null
	 * after passivation, which is why every public operation calls ensureInit before using them.
	 */
	private transient TableValue linkTable;
	private transient TableFieldValue linkPk;
	private transient TableFieldValue linkTableId;
	private transient TableFieldValue linkObjectId;
	private transient TableFieldValue linkDataId;
	private transient TableValue dataTable;
	private transient TableFieldValue dataId;
	private transient TableFieldValue xmlField;
	/**
	 * Built once from the parsed config by ensureXPathInit; maps a metadata column name to the
	 * value extracted from an XML document.
	 */
	private transient XPathFinder xpathFinder;

	private final static String CONFIG_XML = "config.xml";
	private final static String SCHEMA_XSD = "schema.xsd";
	private final static String TRANSL_TXT = "transl.txt";
	/**
	 * Replaced on every ensureConfig call, so it holds the most recently parsed config.xml.
	 */
	private ConfigHandler config;
	
	@Override
	public void create(SessionInstanceInterface sessionInstance, Object bankId) throws CreateException
	{
		// Only stores the references; table resolution is deferred to ensureInit so that creating
		// the bean does not touch the meta model.
		this.sessionInstance = sessionInstance;
		this.bankId = bankId;
	}

	private void ensureInit() throws MetadataException
	{
		// A non-null linkTable is taken to mean resolution has already run, since it is assigned
		// only after the metadata table, its PK, its MXML column and the single FK have been
		// found.
		if( linkTable != null )
			return;

		MetaModelClientManager mcm;
		try
		{
			mcm = sessionInstance.getMetaModelManager(bankId);
		}
		catch( CreateException e )
		{
			throw new MetadataException(CommonErrors.CANT_GET_METASOURCE, e);
		}

		//находим 1) таблицу с сериализованными метаданными и соответствующие поля
		dataTable = BankValue.getBank(bankId, mcm).getTableByLogicalType(TableLogicalType.Metadata);
		// The metadata table is the one table whose logical type is Metadata; without it, or
		// without its PK and MXML column, no operation can build a query.
		if( dataTable == null )
			throw new MetadataException("Metadata table", 13000);
		dataId = dataTable.getPkTableField();
		xmlField = dataTable.getTableFieldByName("MXML");
		if( dataId == null || xmlField == null )
			throw new MetadataException("Metadata fields", 13000);

		//2) находим FK от этой таблицы на таблицу связок и соответствующие поля
		List fkFields = dataTable.getChildFkTableFields();
		if( fkFields.isEmpty() )
			throw new MetadataException("MetadataLink table", 13000);
		if( fkFields.size() > 1 )
			throw new MetadataException("More than one MetadataLink table", 13000);
		linkDataId = (TableFieldValue) fkFields.get(0);
		linkTable = linkDataId.getTable();
		if( linkTable == null )
			throw new MetadataException("MetadataLink table", 13000);

		linkPk = linkTable.getPkTableField();
		// The link table is expected to carry TABLE_ID and OBJECT_ID columns by those exact names,
		// in addition to its own PK.
		linkTableId = linkTable.getTableFieldByName("TABLE_ID");
		linkObjectId = linkTable.getTableFieldByName("OBJECT_ID");
		if( linkPk == null || linkTableId == null || linkObjectId == null )
			throw new MetadataException("MetadataLink fields", 13000);
	}

	/**
	 * The config is parsed anew on every call, and any parser or I/O failure becomes ERROR_XML_PARSE.
	 */
	private void ensureConfig() throws MetadataException
	{
		try
		{
			// A fresh handler per parse keeps maps from an earlier parse out of the new result.
			config = new ConfigHandler();
			SAXParserFactory.newInstance()
				.newSAXParser()
				.parse(getConfigStream(CONFIG_XML), config);
		} 
		catch (Throwable e)
		{
			throw new MetadataException(CommonErrors.ERROR_XML_PARSE, e);
		}
	}

	private void ensureXPathInit() throws MetadataException
	{
		// The finder is cached, so config.xml is parsed here only on the first call after creation
		// or passivation.
		if( xpathFinder != null )
			return;

		ensureConfig();
		xpathFinder = new XPathFinder(config.getXpathMap(),
			config.getTypeMap(),
			config.getDelimMap());
	}

	private InputStream getConfigStream(String fileName) throws MetadataException
	{
		String configURI;
		try
		{
			// The bank parameter holds the path to the configuration; any failure reading it, or a
			// null value, is reported with code 13001.
			configURI = sessionInstance.getBankParamsLocal(bankId).getBankParam(BankParamConstant.GeeMetadataConfig);
		} catch (Exception e)
		{
			throw new MetadataException(13001, e);
		}
		if( configURI == null )
			throw new MetadataException(13001);

		File config = new File(configURI);

		if( !config.exists() )
			throw new MetadataException(13002, new Object[]{configURI});

		// A regular file is opened as a zip archive and the name is looked up as an entry;
		// anything else that exists is treated as a directory. For example, a parameter "meta.zip"
		// serves "config.xml" from inside the archive, while a directory "meta" serves the file
		// "meta/config.xml".
		if( config.isFile() )
		{
			try (ZipFile zipFile = new ZipFile(config))
			{
				ZipEntry entry = zipFile.getEntry(fileName);
				if( entry == null )
					throw new MetadataException(13002, new Object[]{fileName});
				// The entry is read whole, so the archive is closed before the stream is returned.
				return new ByteArrayInputStream(zipFile.getInputStream(entry).readAllBytes());
			} 
			catch (IOException e)
			{
				// A read failure on the archive, including a file that is not a valid zip, is
				// reported with code 13003 and the requested name.
				throw new MetadataException(13003, new Object[]{fileName});
			}
		}
		else
		{
			// конфигурация задана каталогом - читаем файл из него
			File file = new File(config, fileName);
			try
			{
				return new FileInputStream(file);
			} catch (FileNotFoundException e)
			{
				throw new MetadataException(13002, new Object[]{file.toString()});
			}
		}
	}

	@Override
	@Remove
	@RolesAllowed(value={"geeuser","geeanonymous"})
	public void remove()
	{
		// Removal only logs; the container discards the stateful instance once this @Remove method
		// returns, and anonymous callers are also allowed to call it.
		Log.getLogger(this).log(Level.FINER, "ENTRY-RETURN");
	}

	@Override
	public MetadataEjbInterface getRemoteObject()
	{
		// Returns the container's business reference for this bean instead of this, so calls made
		// through it pass through the container's remote interface.
		return (MetadataEjbInterface) sessionContext.getBusinessObject(MetadataEjbRemoteInterface.class);
	}

	public MetadataEjbInterface getLocalObject()
	{
		return (MetadataEjbInterface) sessionContext.getBusinessObject(MetadataEjbLocalInterface.class);
	}

	private DataAccessInterface getDDA() throws MetadataException
	{
		try	{
			// Any failure, including runtime ones, is turned into CANT_GET_DATAACCESS so callers
			// only see MetadataException.
			return sessionInstance.getDataAccessLocal(bankId);
		}
		catch( Throwable e )
		{
			throw new MetadataException(CommonErrors.CANT_GET_DATAACCESS, e);
		}
	}

	private void closeDDA(DataAccessInterface dai)
	{
		try {
			// Called from finally blocks; a close failure is only printed, so it never replaces
			// the result or exception of the operation that used the connection.
			sessionInstance.closeDataAccess(dai);
		}
		catch( Throwable e )
		{
			e.printStackTrace();	// не страшно
		}
	}

	private SQLConst getMetadataIdConst(MetadataId id)
	{
		// The constant carries the id's own internal type, so the comparison with the PK column is
		// built with a matching SQL type.
		return new SQLConst(id.getInternalType(), id.getValue());
	}

	private String getTextFile(String file) throws MetadataException
	{
		// The stream is opened before the try, so a missing file surfaces as the MetadataException
		// from getConfigStream, and the finally only closes a stream that exists.
		InputStream is = getConfigStream(file);
		try
		{
			Reader reader = new InputStreamReader(is, "UTF-8");
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[512];
			int len;
			// read returns -1 only at end of stream, so the loop collects the whole file decoded
			// as UTF-8 in chunks of up to 512 characters.
			while( (len = reader.read(buf)) >= 0 )
				sb.append(buf, 0, len);
			return sb.toString();
		}
		catch (IOException e)
		{
			throw new MetadataException(13003, new Object[]{file});
		}
		finally
		{
			try
			{
				is.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public String getXSD() throws MetadataException
	{
		return getTextFile(SCHEMA_XSD);
	}

	public String getRootTag() throws MetadataException
	{
		// Reparses config.xml on every call rather than reusing the cached finder's data.
		ensureConfig();
		return config.getRoot();
	}

	public String getTranslation() throws MetadataException
	{
		return getTextFile(TRANSL_TXT);
	}

	/**
	 * Builds a query returning only the metadata PK of the rows selected by asv, for use as an IN
	 * subquery; asv may be null.
	 */
	private SQLSelect createPkSelect(@Nullable AddSqlValue asv) throws MetadataException
	{
		try
		{
			SQLSelect select = new SQLSelect();
			select.addTable(dataTable.getName());
			select.addSelectField("*");

			if( asp == null )
				asp = new AddSqlProcessor(sessionInstance, bankId);
			// AddSqlProcessor adds the caller's conditions to the query; those may refer to
			// computed fields that are not plain columns.
			asp.process(select, asv);

			//чтобы не заниматься ручным разбором всяческих выражений из фиктивных полей,
			//прогоняем полученный запрос через SemanticAnalyzer
			SemanticAnalyzer sa = new SemanticAnalyzer();
			// The analyzer expands the * and resolves aliases in WHERE and ORDER BY, so that the
			// select list can afterwards be trimmed by column name.
			sa.setReplaceAsterisk(true);
			sa.setReplaceWhereAndOrderAliases(true);
			// RightCheckerDumb is passed as the semantic callback, so the analyzer itself applies
			// no per-field rights; access is checked separately by checkRight.
			sa.setCallbackSemanticParams(new RightCheckerDumb(sessionInstance.getModel()));
			sa.execute(new SQLRoot(select));

			// Leaves only the PK column in the select list, giving the single-column result an IN
			// subquery needs.
			ExtraFunc.cleanSelectList(select, new String[]{ dataId.getName() } );

			return select;
		}
		catch (Throwable e)
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_GENERATE, e);
		}
	}

	private void checkRight(int rightCode) throws MetadataException
	{
		try
		{
			// Rights are checked against the metadata table's meta model object, so the same
			// table-level right governs every row.
			if( ! sessionInstance.getMetaModelManager(bankId).hasAccessOnTable(rightCode, dataTable.getObjectId()) )
				throw new MetadataException(CommonErrors.NO_ENOUGH_RIGHTS);
		}
		catch (Exception e)
		{
			throw new MetadataException(CommonErrors.UNHANDLED_EXCEPTION, e);
		}
	}

	public String getMetadata(MetadataId id) throws MetadataException
	{
		ensureInit();
		checkRight(Rights.READ);

		SQLSelect select;
		try
		{
			// SELECT MXML FROM metadata WHERE pk = id; the query is built outside the data access
			// try so generation and execution errors get different codes.
			select = new SQLSelect();
			select.addTable(dataTable.getName());
			select.addSelectField(xmlField.getName());
			select.setWhere(
				GenerateNodes.genFieldEqualConst(null,
					dataId.getName(),
					getMetadataIdConst(id) 
				)
			);
		}
		catch (Throwable e)
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_GENERATE, e);
		}
		DataAccessInterface dda = getDDA();
		try
		{
			dda.setQuery(select);
			executeIntern(dda);
			DataSet ds = dda.next(1);
			// Only the first row is read; a missing row yields null rather than an exception.
			if( !ds.next() )
				return null;
			return (String) ds.getField(0);
		} 
		catch (Throwable e)
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_EXECUTE, e);
		}
		finally
		{
			closeDDA(dda);
		}
	}

	public MetadataId createMetadata(String data) throws MetadataException
	{
		ensureInit();
		checkRight(Rights.CREATE);

		// TODO: проверять на соответствие XSD

		// список полей, в которые надо будет записать метаданные

		@SuppressWarnings("unchecked")
		List<TableFieldValue> fields = dataTable.getTableFieldsByLogicalType(FieldLogicalType.ORDINARY);
		ArrayList<String> names = new ArrayList<String>(fields.size());
		ArrayList values = new ArrayList(fields.size());
		// Removing the XML column keeps it from being processed again in the XPath loop; if MXML
		// is not ORDINARY, the call removes nothing.
		fields.remove(xmlField);
		names.add(xmlField.getName());
		values.add(data);

		if( !fields.isEmpty() )
		{
			// если есть другие конфигурируемые логические поля - получаем из данных соответствующие значения

			ensureXPathInit();
			Document doc;
			try
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// External general and parameter entities are switched off and entity references
				// are not expanded, so parsing uses only the content of the string itself.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setExpandEntityReferences(false);
				doc = factory.newDocumentBuilder()
					.parse(new InputSource(new StringReader(data)));
			} catch( Exception e )
			{
				throw new MetadataException(CommonErrors.ERROR_XML_PARSE, e);
			}
			for( TableFieldValue tfv : fields )
			{
				String value;
				try
				{
					value = xpathFinder.getFieldValue(doc, tfv.getName());
				} catch( MetadataException e )
				{
					// Error code 13010 from the finder skips just that column; any other finder
					// error aborts the create.
					if( e.getErrorCode() == 13010 )
						continue;
					throw e;
				}
				// A null extracted value leaves the column out of the INSERT entirely. For
				// example, with columns MXML, A and B where B yields null, the insert writes only
				// MXML and A.
				if( value != null )
				{
					names.add(tfv.getName());
					values.add(value);
				}
			}
		}

		//построены параллельные списки полей таблицы для записи и значений для записи, создадим запрос
		SQLSimpleInsert insert;
		try
		{
			// The last argument names the PK column, which the insert relies on for
			// getLastInsertedPK below.
			insert = new SQLSimpleInsert(dataTable.getName(), names, values, dataId.getName());
		}
		catch( Throwable e )
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_GENERATE, e);
		}
		// сгенерировали - теперь выполняем
		DataAccessInterface dda = getDDA();
		try {
			dda.setQuery(insert);
			executeIntern(dda);
			// The new row's generated PK is wrapped as the id returned to the caller.
			return new MetadataId(dda.getLastInsertedPK());
		}
		catch( Throwable e )
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_EXECUTE, e);
		}
		finally
		{
			closeDDA(dda);
		}
	}

	public void updateMetadata(MetadataId id, String data) throws MetadataException
	{
		ensureInit();
		checkRight(Rights.CHANGE);
		
		// TODO: проверять на соответствие XSD
		
		// список полей, в которые надо будет записать метаданные

		@SuppressWarnings("unchecked")
		List<TableFieldValue> fields = dataTable.getTableFieldsByLogicalType(FieldLogicalType.ORDINARY);
		ArrayList<String> names = new ArrayList<String>(fields.size());
		ArrayList values = new ArrayList(fields.size());
		// Same column handling as createMetadata, so both methods fill columns alike except for
		// null values.
		fields.remove(xmlField);
		names.add(xmlField.getName());
		values.add(data);

		if( !fields.isEmpty() )
		{
			// если есть другие конфигурируемые логические поля - получаем из данных соответствующие значения

			ensureXPathInit();
			Document doc;
			try
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setExpandEntityReferences(false);
				doc = factory.newDocumentBuilder()
					.parse(new InputSource(new StringReader(data)));
			} catch( Exception e )
			{
				throw new MetadataException(CommonErrors.ERROR_XML_PARSE, e);
			}
			for( TableFieldValue tfv : fields )
			{
				String value;
				try
				{
					value = xpathFinder.getFieldValue(doc, tfv.getName());
				} catch( MetadataException e )
				{
					if( e.getErrorCode() == 13010 )
						continue;
					throw e;
				}
				// Unlike createMetadata, a null extracted value is still added here, so the update
				// writes null into that column.
				names.add(tfv.getName());
				values.add(value);
			}
		}

		//построены параллельные списки полей таблицы для записи и значений для записи, создадим запрос
		SQLSimpleUpdate update;
		try
		{
			// The update is restricted to the row whose PK equals id's value; no transaction is
			// opened, as it is a single statement.
			update = new SQLSimpleUpdate(dataTable.getName(), names, values, dataId.getName(), id.getValue());
		}
		catch( Throwable e )
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_GENERATE, e);
		}
		// сгенерировали - теперь выполняем
		DataAccessInterface dda = getDDA();
		try {
			dda.setQuery(update);
			executeIntern(dda);
		}
		catch( Throwable e )
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_EXECUTE, e);
		}
		finally
		{
			closeDDA(dda);
		}
	}

	public void deleteMetadata(MetadataId id) throws MetadataException
	{
		ensureInit();
		checkRight(Rights.DELETE);
		SQLDelete delDatas;
		SQLDelete delLinks;
		try
		{
			// Both deletes are keyed by the same id: the metadata row by its PK and link rows by
			// their reference to it.
			delDatas = new SQLDelete();
			delDatas.setTable(dataTable.getName());
			delDatas.setWhere(
				GenerateNodes.genFieldEqualConst(null,
					dataId.getName(),
					getMetadataIdConst(id)
				)
			);

			// также удаляем и связки, чтобы
			// обеспечить ссылочную целостность

			delLinks = new SQLDelete();
			delLinks.setTable(linkTable.getName());
			delLinks.setWhere(
				GenerateNodes.genFieldEqualConst(null,
					linkDataId.getName(),
					getMetadataIdConst(id)
				)
			);
		}
		catch( Throwable e )
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_GENERATE, e);
		}
		DataAccessInterface dda = getDDA();
		try {
			// Links are removed before the metadata row inside one transaction, so no link row is
			// left pointing at a deleted row once the transaction commits.
			dda.beginTransaction();
			dda.setQuery(delLinks);
			executeIntern(dda);
			dda.setQuery(delDatas);
			executeIntern(dda);
			dda.commit();
		}
		catch( Throwable e )
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_EXECUTE, e);
		}
		finally
		{
			closeDDA(dda);
		}
	}

	public void deleteMetadata(AddSqlValue asv) throws MetadataException
	{
		ensureInit();
		checkRight(Rights.DELETE);
		DataAccessInterface dda = getDDA();
		// сначала удаляем связки, затем сами метаданные - в одной транзакции
		try {
			// Link rows are deleted first because they are selected through the metadata PKs;
			// deleting the metadata first would leave the link subquery matching nothing.
			dda.beginTransaction();
			SQLDelete delLinks = new SQLDelete();
			delLinks.setTable(linkTable.getName());
			delLinks.addWhereAnd(new SQLConditionalIn(false,
				new SQLField(linkDataId.getName()),
				new SQLSubQuery(
					createPkSelect(asv)
				)
			));
			dda.setQuery(delLinks);
			executeIntern(dda);

			// удаляем собственно метаданные
			SQLDelete delete = new SQLDelete();
			delete.setTable(dataTable.getName());

			// When asv's conditions reach beyond the main fact descriptions, they cannot be
			// applied to a plain DELETE on the metadata table, so the PK subquery from
			// createPkSelect selects the rows instead.
			if( asv != null && !AddSqlProcessor.checkForMainFdasOnly(asv.getWherePart(), sessionInstance.getMetaModelManager(bankId)) )
			{
				// если есть условие на таблицы кроме метаданных (например, поиск по ключу),
				// используем в условии сам запрос на выборку pk

				delete.addWhereAnd(new SQLConditionalIn(false,
					new SQLField(dataId.getName()),
					new SQLSubQuery(
						createPkSelect(asv)
					)
				));
				dda.setQuery(delete);
			}
			else
			{
				// Otherwise the restrictions are handed to the data access object and applied to
				// the DELETE directly; this branch is also taken when asv is null.
				dda.setQuery(delete);
				// условие только на главные фдас-ы - накладываем его напрямую
				dda.setQueryRestrictions(asv);
			}
			executeIntern(dda);
			dda.commit();
		}
		catch( Throwable e )
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_EXECUTE, e);
		}
		finally
		{
			closeDDA(dda);
		}
	}

	public Collection<String> getTableIds(AddSqlValue asv, boolean justNulls) throws MetadataException
	{
		ensureInit();
		checkRight(Rights.READ);

		// SELECT DISTINCT TABLE_ID FROM link WHERE data reference IN (matching metadata PKs), so
		// each table id is listed once however many links it has.
		SQLSelect select = new SQLSelect();
		select.addTable(linkTable.getName());
		select.addSelectField(linkTableId.getName());
		select.setDistinct(true);

		select.addWhereAnd(new SQLConditionalIn(false,
			new SQLField(linkDataId.getName()),
			new SQLSubQuery(
				createPkSelect(asv)
			)
		));
		// justNulls true keeps only links with a null OBJECT_ID, so one flag selects between
		// object-level and table-level links.
		select.addWhereAnd(new SQLConditionalNULL(!justNulls, new SQLField(linkObjectId.getName())));

		DataAccessInterface dda = getDDA();

		try {
			dda.setQuery(select);
			executeIntern(dda);
			List<String> coll = new ArrayList<String>();
			// All rows of the cursor are read and each TABLE_ID is cast to String.
			DataSet ds = dda.getCursor();
			while( ds.next() )
				coll.add((String) ds.getField(0));
			return coll;
		}
		catch( Throwable e )
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_EXECUTE, e);
		}
		finally
		{
			closeDDA(dda);
		}
	}

	public void link(Object factDscrValue, AddSqlValue factDscrSelect, AddSqlValue metadataSelect) throws MetadataException
	{
		ensureInit();
		checkRight(Rights.CHANGE);
		MetaModelClientManager mcm;
		try {
			mcm = sessionInstance.getMetaModelManager(bankId);
		}
		catch( CreateException e )
		{
			throw new MetadataException(CommonErrors.UNHANDLED_EXCEPTION, e);
		}
		// The fact description is looked up in the meta model; a null result means factDscrValue
		// names no known object.
		FactDscrValue fdv = FactDscrValue.getFactDscr(factDscrValue, mcm);
		if( fdv == null )
			throw new MetadataException("factDscr", CommonErrors.META_MODEL_OBJECT_NOT_FOUND);
		// The name of the fact table's PK column is used both as the TABLE_ID value of
		// object-level links and as the column read from the fact select.
		String fdcPk = fdv.getTable().getPkTableField().getName();
		SQLAbstractSelect fdcSelect;
		try
		{
			fdcSelect = StandardQueryGenerator.getSelectForFactDscrPk(fdv, factDscrSelect, sessionInstance, bankId);
		} catch (WCException e)
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_GENERATE, e);
		}

		// Built before getDDA, so a generation error here does not leave a data access object
		// open.
		SQLSelect metadataPkSelect = createPkSelect(metadataSelect);

		DataAccessInterface dda = getDDA();
		try {
			SQLSelect select = new SQLSelect();
			// FROM (fact PK select) T, (metadata PK select) M has no join condition, so every fact
			// row pairs with every metadata row. For example, 2 fact rows and 3 documents give 6
			// link rows.
			select.addSelectToFrom(fdcSelect, "T");
			select.addSelectToFrom(metadataPkSelect, "M");
			// The select columns are, in order, the constant PK name, T's PK and M's PK, matching
			// TABLE_ID, OBJECT_ID and the data reference in targetFields.
			select.addSelectExpressions(new SQLElement[]{ new SQLConst(fdcPk) }); //TABLE_ID
			select.addSelectField("T", fdcPk);	//OBJECT_ID
			select.addSelectField("M", dataId.getName()); // ссылка на метаданные

			List targetFields = new ArrayList();
			targetFields.add(new SQLField(linkTableId.getName()));
			targetFields.add(new SQLField(linkObjectId.getName()));
			targetFields.add(new SQLField(linkDataId.getName()));

			SQLInsert insert = new SQLInsert(new SQLField(linkTable.getName(), false), targetFields, select);
			dda.beginTransaction();
			// Existing links for the same pairs are removed first in the same transaction, so
			// re-linking does not duplicate rows; clones are passed because the originals are
			// already part of the insert's select.
			unlinkImpl(fdcSelect.clone(), metadataPkSelect.clone(), fdcPk, dda);
			dda.setQuery(insert);
			executeIntern(dda);
			dda.commit();
		}
		catch( Throwable e )
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_EXECUTE, e);
		}
		finally
		{
			closeDDA(dda);
		}
	}

	public void unlink(Object factDscrValue, AddSqlValue factDscrSelect, AddSqlValue metadataSelect) throws MetadataException
	{
		ensureInit();
		checkRight(Rights.CHANGE);
		MetaModelClientManager mcm;
		try {
			mcm = sessionInstance.getMetaModelManager(bankId);
		}
		catch( CreateException e )
		{
			throw new MetadataException(CommonErrors.UNHANDLED_EXCEPTION, e);
		}
		FactDscrValue fdv = FactDscrValue.getFactDscr(factDscrValue, mcm);
		if( fdv == null )
			throw new MetadataException("factDscr", CommonErrors.META_MODEL_OBJECT_NOT_FOUND);
		String fdcPk = fdv.getTable().getPkTableField().getName();
		SQLAbstractSelect fdcSelect;
		try
		{
			fdcSelect = StandardQueryGenerator.getSelectForFactDscrPk(fdv, factDscrSelect, sessionInstance, bankId);
		} catch (WCException e)
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_GENERATE, e);
		}

		SQLSelect metadataPkSelect = createPkSelect(metadataSelect);

		DataAccessInterface dda = getDDA();
		try {
			// A single DELETE, so no explicit transaction is opened here.
			unlinkImpl(fdcSelect, metadataPkSelect, fdcPk, dda);
		}
		catch( Throwable e )
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_EXECUTE, e);
		}
		finally
		{
			closeDDA(dda);
		}
	}

	private void unlinkImpl(SQLAbstractSelect fdcSelect, SQLAbstractSelect pkSelect, String fdcPk, DataAccessInterface dda) throws DDAException
	{
		// Removes object-level links only: TABLE_ID must equal the fact PK name, OBJECT_ID must be
		// in the fact select and the data reference must be in the metadata select.
		SQLDelete delete = new SQLDelete();
		delete.setTable(linkTable.getName());
		delete.addWhereAnd(GenerateNodes.genStringEquals(
			new SQLField(linkTable.getName(), linkTableId.getName()),
			new SQLConst(fdcPk)
		));
		delete.addWhereAnd(
			new SQLConditionalIn(false,
				new SQLField(linkObjectId.getName()),
				new SQLSubQuery(
					fdcSelect
				)
			)
		);
		delete.addWhereAnd(
			new SQLConditionalIn(false,
				new SQLField(linkDataId.getName()),
				new SQLSubQuery(
					pkSelect
				)
			)
		);
		dda.setQuery(delete);
		executeIntern(dda);
	}

	public void linkTable(String tableId, AddSqlValue metadataSelect) throws MetadataException
	{
		ensureInit();
		checkRight(Rights.CHANGE);

		// Table-level links store the table id with a null OBJECT_ID, so one link row per matching
		// metadata row ties that document to the whole table.
		SQLSelect metadataPkSelect = createPkSelect(metadataSelect);

		DataAccessInterface dda = getDDA();
		try {
			dda.beginTransaction();
			// The clone is used for the unlink because the original is about to gain two more
			// columns and become the insert's source.
			unlinkTableImpl(metadataPkSelect.clone(), tableId, dda);

			List targetFields = new ArrayList();
			targetFields.add(new SQLField(linkDataId.getName()));
			targetFields.add(new SQLField(linkTableId.getName()));
			targetFields.add(new SQLField(linkObjectId.getName()));

			// Appending the two constants turns the one-column PK select into rows of (metadata
			// PK, tableId, null), in the order of targetFields. For example, 3 matching documents
			// insert 3 link rows.
			metadataPkSelect.addSelectExpressions(
				new SQLElement[]{
					new SQLConst(tableId, linkTableId.getType())
				}
			);
			metadataPkSelect.addSelectExpressions(
				new SQLElement[]{
					new SQLConst(null, linkObjectId.getType())
				}
			);

			SQLInsert insert = new SQLInsert(new SQLField(linkTable.getName(), false), targetFields, metadataPkSelect);

			dda.setQuery(insert);
			executeIntern(dda);
			dda.commit();
		}
		catch( Throwable e )
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_EXECUTE, e);
		}
		finally
		{
			closeDDA(dda);
		}
	}

	public void unlinkTable(String tableId, AddSqlValue metadataSelect) throws MetadataException
	{
		ensureInit();
		checkRight(Rights.CHANGE);

		SQLSelect metadataPkSelect = createPkSelect(metadataSelect);
		DataAccessInterface dda = getDDA();
		try {
			unlinkTableImpl(metadataPkSelect, tableId, dda);
		}
		catch( Throwable e )
		{
			throw new MetadataException(CommonErrors.ERROR_SQL_EXECUTE, e);
		}
		finally
		{
			closeDDA(dda);
		}
	}

	private void unlinkTableImpl(SQLSelect metadataPkSelect, String tableId, DataAccessInterface dda) throws DDAException
	{
		SQLDelete delete = new SQLDelete();
		delete.setTable(linkTable.getName());
		// A null tableId matches link rows whose TABLE_ID is null, since an equality test would
		// match none of them.
		if( tableId == null )
			delete.addWhereAnd(GenerateNodes.genIsNull(new SQLField(linkTableId.getName())));
		else
			delete.addWhereAnd(GenerateNodes.genStringEquals(
				new SQLField(linkTable.getName(), linkTableId.getName()),
				new SQLConst(tableId)
			));
		// Restricting to a null OBJECT_ID leaves object-level links made by link untouched.
		delete.addWhereAnd(
			new SQLConditionalNULL
				(false, new SQLField(linkObjectId.getName()))
			);
		delete.addWhereAnd(
			new SQLConditionalIn(false,
				new SQLField(linkDataId.getName()),
				new SQLSubQuery(
					metadataPkSelect
				)
			)
		);
		dda.setQuery(delete);
		executeIntern(dda);
	}

	/**
	 * The call runs in a privileged block. A DDAException thrown inside is rethrown unchanged, and
	 * any other checked exception is wrapped with UNHANDLED_EXCEPTION.
	 */
	private void executeIntern(final DataAccessInterface dda) throws DDAException
	{
		try {
			AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {

				@Override
				public Object run() throws DDAException
				{
					// The statement is run without computing a record count, as none of the
					// callers use one.
					dda.executeIntern(false, CalcRecordsCount.None);
					return null;
				}
			});
		} 
		catch (PrivilegedActionException e)
		{
			Exception exc = e.getException();
			if( exc instanceof DDAException )
				throw (DDAException) exc;
			// The PrivilegedActionException itself is wrapped, so its cause chain still holds the
			// original exception.
			throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e);
		}
	}
}
