/*
 * Keeps one cached list per model and bank of the bank's coordinate reference systems, read from
 * the bank's CRS table, and writes CRS changes back to that table. getInstance hands out a shared
 * instance from a static two-level registry. getCrsListAll(dda) loads the list on demand: it
 * selects all rows ordered by Ord and parses each row's XML Definition through CrsHandlerDDA,
 * which appends parsed CRSs and records the default id. createCrs, updateCrs and deleteCrs run
 * their SQL through ddaExecute, then patch the cached list and the default id in place; readers
 * always receive clones.
 */
package com.galsavex.wc.kernel.bankparams;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsHandlerImpl;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsWriter;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.partquerys.SQLFrom;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleUpdate;
import com.galsavex.wc.util.constants.CalcRecordsCount;
import com.galsavex.wc.wcexception.WCException;

import java.io.StringReader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Фабрика для создания и хранения crs банка
 *
 */
public class CrsFactory {
	/**
	 * Registry keyed first by model name, then by bank id, guarded by the class lock that
	 * getInstance and reset take.
	 */
	private static final Map<String, Map<Object, CrsFactory>> instances = new HashMap<String, Map<Object, CrsFactory>>();
	private @NotNull String model;
	private @NotNull Object bankId;
	/**
	 * Cached CRSs; null until the first load, and replaced by a fresh list on each reload.
	 */
	private @Nullable List<SC_CRS> listAll;
	/**
	 * Id of the bank's default CRS; null until a load or a write sets it.
	 */
	private SC_CrsId defaultCrsId;
	/**
	 * True once a load has started and did not end with an outer failure; false makes
	 * getCrsListAll(dda) load again.
	 */
	private boolean listLoaded;

	/**
	 * Meta-model manager for model, looked up lazily by getMetaModelManager.
	 */
	private MetaModelManager mmm;

	private CrsFactory(String model, Object bankId) {
		this.model = model;
		this.bankId = bankId;
	}

	/**
	 * Creates the model's map and the instance when they are missing. For example, two calls with
	 * the same model and bank id return one object, while another bank id under that model gets
	 * its own.
	 */
	static synchronized @NotNull CrsFactory getInstance(String model,
			Object bankId) {
		CrsFactory instance = null;
		Map<Object, CrsFactory> map = instances.get(model);
		if (map == null) {
			map = new HashMap<Object, CrsFactory>();
			instances.put(model, map);
		} else {
			instance = map.get(bankId);
		}
		if (instance == null) {
			instance = new CrsFactory(model, bankId);
			map.put(bankId, instance);
		}
		return instance;
	}

	/**
	 * Drops every registered factory, so the next getInstance starts with an empty cache, and
	 * resets CoordinateOperationFactory as well; callers still holding an old instance keep its
	 * state.
	 */
	public static synchronized void reset() {
		instances.clear();

		CoordinateOperationFactory.reset();
	}

	private @NotNull MetaModelManager getMetaModelManager() {
		if (mmm == null) {
			// Looked up inside doPrivileged. A WCException yields null, so mmm stays null and the
			// lookup runs again on the next call.
			mmm = AccessController
					.doPrivileged(new PrivilegedAction<MetaModelManager>() {
						public MetaModelManager run() {
							try {
								return ServerManagerFactory.getInstance()
										.getManager(model);
							} catch (WCException wce) {
								return null;
							}
						}
					});

		}
		return mmm;
	}

	synchronized @NotNull SC_CrsId getDefaultCrsId() {
		return defaultCrsId;
	}

	/**
	 * Returns clones of the cache without loading, so it gives null before the first
	 * getCrsListAll(dda).
	 */
	synchronized @Nullable List<SC_CRS> getCrsListAll() {
		return cloneList(listAll);
	}

	synchronized @Nullable List<SC_CRS> getCrsListAll(
			@NotNull DataAccessInterface dda) {
		// Loads on first use, and again after a load whose outer step failed.
		if (listAll == null || !listLoaded) {
			initCrsList(dda);
		}
		return cloneList(listAll);
	}

	/**
	 * Клонирует аналог списка {@link #listAll}
	 * 
	 * @param list
	 *            список, который нужно клонировать
	 * @return клонированный список
	 */
	private @Nullable List<SC_CRS> cloneList(@Nullable List<SC_CRS> list) {
		// Each element is replaced by its clone() result, so callers get objects distinct from the
		// cached ones. An element whose clone throws CloneNotSupportedException is printed and
		// left out of the result.
		if (list == null) {
			return null;
		}
		List<SC_CRS> crsList = new ArrayList<SC_CRS>(list.size());
		for (SC_CRS crs : list) {
			try {
				crsList.add((SC_CRS) crs.clone());
			} catch (CloneNotSupportedException cnse) {
				cnse.printStackTrace();
			}
		}
		return crsList;
	}

	/**
	 * Фабрика SAX-парсеров, не загружающих внешние сущности и DTD
	 * 
	 * @return фабрика парсеров
	 */
	private static SAXParserFactory newSafeParserFactory() {
		// Turns off the standard SAX features for external general and parameter entities and the
		// Xerces feature for loading external DTDs. An implementation that rejects a feature still
		// yields a factory.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// парсер не поддерживает эти настройки
		}
		return factory;
	}

	/**
	 * Заполнение списка систем координат
	 * 
	 * @param dda
	 *            исполнитель DDA запросов
	 */
	private void initCrsList(@NotNull DataAccessInterface dda) {
		// Starts from an empty list and marks the load as done up front; only an exception
		// escaping the outer try sets listLoaded back to false.
		listAll = new ArrayList<SC_CRS>();
		listLoaded = true;
		try {
			TableValue crsTable = BankValue.getBank(bankId,
					getMetaModelManager()).getTableByLogicalType(
					TableLogicalType.Crs);
			// A bank without a CRS table returns here, and the finally block still adds the
			// built-in default CRS.
			if (crsTable == null) {
				return;
			}
			TableFieldValue pkField = crsTable.getPkTableField();
			TableFieldValue nameField = crsTable
					.getTableFieldByLogicalType(FieldLogicalType.NAME);

			SQLSelect sql = new SQLSelect();
			sql.setSelectList(new SQLSelectList());
			sql.getSelectList().add(new SQLField("*"));
			sql.setFrom(new SQLFrom());
			sql.getFrom()
					.add(new SQLField(crsTable.getName(), false));
			List<SQLOrderElement> orderList = new ArrayList<SQLOrderElement>();
			// Rows are read ordered by the Ord column, which fixes the order of listAll.
			orderList.add(new SQLOrderElement(true, new SQLField("Ord")));
			sql.setOrder(new SQLOrder(orderList));
			dda.setQuery(sql);
			ddaExecute(dda);

			CrsHandlerDDA crsHandler = new CrsHandlerDDA();
			SAXParserFactory parserFactory = newSafeParserFactory();
			DataSet ds;
			// Fetches one row per call; the loop stops when the returned data set has no row.
			while ((ds = dda.next(1)).next()) {
				SC_CrsId crsId = new SC_CrsId(((Integer) ds.getField(pkField
						.getName())).intValue());
				String name = (String) ds.getField(nameField.getName());
				String crsDefinition = (String) ds
						.getField("Definition");
				String notes = (String) ds.getField("Notes");
				// Primes the shared handler with this row's id, name and notes; initCrs reads the
				// handler's id when the Definition is flagged as default.
				crsHandler.init(crsId, name, notes);
				try {
					InputSource is = new InputSource(new StringReader(
							crsDefinition));
					parserFactory.newSAXParser()
							.parse(is, crsHandler);
				} catch (Throwable t) {
					// A bad Definition skips only that row: the CRS name is printed with the stack
					// trace and the loop continues.
					System.out.println(name);
					t.printStackTrace();
				}
			}
		} catch (Throwable t) {
			listLoaded = false;
			t.printStackTrace();
		} finally {
			// When no loaded CRS has an id reporting isDefault(), SC_CRS.DEFAULT_CRS is appended.
			// defaultCrsId falls back to SC_CrsId.DEFAULT_CRS only if no Definition was flagged as
			// default.
			boolean hasDefaultCrs = false;
			for (SC_CRS crs : listAll) {
				if (crs.getId().isDefault()) {
					hasDefaultCrs = true;
					break;
				}
			}
			if (!hasDefaultCrs) {
				addCrs(SC_CRS.DEFAULT_CRS);
				if (defaultCrsId == null) {
					defaultCrsId = SC_CrsId.DEFAULT_CRS;
				}
			}
		}
	}

	/**
	 * Добавление новой системы координат в список
	 * 
	 * @param crs
	 *            система координат, которую надо добавить
	 */
	private void addCrs(@NotNull SC_CRS crs) {
		// Needs a list to append to; initCrsList assigns one before parsing, and the handler calls
		// this only during that parse.
		if (listAll == null)
			throw new NullPointerException("listAll");
		listAll.add(crs);
	}

	/**
	 * Создание новой системы координат
	 * 
	 * @param crs
	 *            система координат, которую надо создать
	 * @param newCrsId
	 *            идентификатор новой системы координат (устанавливается в
	 *            crs)
	 * @param isDefault
	 *            является ли новая система координат системой координат по
	 *            умолчанию
	 * @param notes
	 *            примечание к системе координат (одноименное поле в БД)
	 * @param dda
	 *            исполнитель DDA-запросов
	 * @throws DDAException
	 *             если не удалось создать систему координат
	 */
	synchronized void createCrs(@NotNull SC_CRS crs, @NotNull SC_CrsId newCrsId,
			boolean isDefault, @Nullable String notes,
			@NotNull DataAccessInterface dda) throws DDAException {

		// The id is set on the caller's object before the table is checked, so it stays set even
		// when the insert fails.
		crs.setId(newCrsId);
		TableValue crsTable = BankValue.getBank(bankId, getMetaModelManager())
				.getTableByLogicalType(TableLogicalType.Crs);
		if (crsTable == null)
			throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "CRS table");
		TableFieldValue pkField = crsTable.getPkTableField();
		if (pkField == null)
			throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "CRS table PK");
		TableFieldValue nameField = crsTable
				.getTableFieldByLogicalType(FieldLogicalType.NAME);
		if (nameField == null)
			throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND,
					"Name field in CRS table");

		// Stores the key, the name, the CRS serialised to XML with its input, show and default
		// flags, and the notes.
		dda.setQuery(new SQLSimpleInsert(crsTable.getName(), new String[] {
				pkField.getName(), nameField.getName(),
				"Definition", "Notes" }, new Object[] {
				newCrsId.getValue(), crs.getName(),
				new SQLConst(SC_CrsWriter.crsToXml(crs, crs.isInput(),
						crs.isShow(), isDefault), 5), notes }, pkField
				.getName()));

		ddaExecute(dda);
		// The cache is patched only if it is already loaded; otherwise the next load reads the new
		// row from the table.
		if (listAll != null) {
			listAll.add(crs);
		}
		if (isDefault) {
			defaultCrsId = crs.getId();
		}
	}

	/**
	 * Выполнение DDA-запроса с привилегиями запускающего
	 * 
	 * @param dda
	 *            исполнитель DDA-запросов
	 * @throws DDAException
	 *             если запрос не выполнился
	 */
	private void ddaExecute(DataAccessInterface dda) throws DDAException {
		try {
			// The anonymous action can capture only a final variable, hence the copy of the
			// parameter.
			final DataAccessInterface finalDda = dda;
			AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
				public Object run() throws DDAException {
					finalDda.executeIntern(false, CalcRecordsCount.None);
					return null;
				}
			});
		} catch (PrivilegedActionException pae) {
			// A DDAException from the query is rethrown unchanged, and any other checked exception
			// is wrapped as UNHANDLED_EXCEPTION. Unchecked exceptions are not wrapped by doPrivileged and
			// pass straight out.
			Throwable cause = pae.getCause();
			if (cause instanceof DDAException) {
				throw (DDAException) cause;
			} else {
				throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, pae);
			}
		}
	}

	/**
	 * Обновление системы координат
	 * 
	 * @param crs
	 *            система координат, которую необходимо обновить
	 * @param oldCrsId
	 *            предыдущий идентификатор системы координат
	 * @param newCrsId
	 *            новый идентификатор системы координат (могут и совпадать)
	 * @param isDefault
	 *            должна ли система координат стать по умолчанию
	 * @param notes
	 *            примечание к системе координат (одноименное поле в БД)
	 * @param dda
	 *            исполнитель DDA-запросов
	 * @throws DDAException
	 *             если обновить систему координат не удалось
	 */
	synchronized void updateCrs(@NotNull SC_CRS crs,
			@NotNull SC_CrsId oldCrsId, @NotNull SC_CrsId newCrsId,
			boolean isDefault, @Nullable String notes,
			@NotNull DataAccessInterface dda) throws DDAException {

		crs.setId(newCrsId);
		TableValue crsTable = BankValue.getBank(bankId, getMetaModelManager())
				.getTableByLogicalType(TableLogicalType.Crs);
		if (crsTable == null)
			throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "CRS table");
		TableFieldValue pkField = crsTable.getPkTableField();
		if (pkField == null)
			throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "CRS table PK");
		TableFieldValue nameField = crsTable
				.getTableFieldByLogicalType(FieldLogicalType.NAME);
		if (nameField == null)
			throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND,
					"Name field in CRS table");

		// Updates the row whose key equals oldCrsId and writes newCrsId as its key, so the primary
		// key can change.
		dda.setQuery(new SQLSimpleUpdate(crsTable.getName(), new String[] {
				pkField.getName(), nameField.getName(),
				"Definition", "Notes" }, new Object[] {
				newCrsId.getValue(), crs.getName(),
				new SQLConst(SC_CrsWriter.crsToXml(crs, crs.isInput(),
						crs.isShow(), isDefault), 5), notes }, pkField
				.getName(), oldCrsId.getValue()));

		ddaExecute(dda);
		// Replaces the first cached CRS whose id equals oldCrsId; if none matches, the cache is
		// left as it is and the new CRS is not added.
		if (listAll != null) {
			for (int i = 0, len = listAll.size(); i < len; i++) {
				SC_CRS currentCrs = listAll.get(i);
				if (currentCrs.getId().equals(oldCrsId)) {
					listAll.set(i, crs);
					break;
				}
			}
		}
		if (isDefault) {
			defaultCrsId = crs.getId();
		}
	}

	/**
	 * Удаление системы координат
	 * 
	 * @param crsId
	 *            идентификатор системы координат, которую необходимо удалить
	 * @param dda
	 *            исполнитель DDA-запросов
	 * @throws DDAException
	 *             если удалить систему координат не удалось
	 */
	synchronized void deleteCrs(@NotNull SC_CrsId crsId,
			@NotNull DataAccessInterface dda) throws DDAException {

		TableValue crsTable = BankValue.getBank(bankId, getMetaModelManager())
				.getTableByLogicalType(TableLogicalType.Crs);
		if (crsTable == null)
			throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "CRS table");
		TableFieldValue pkField = crsTable.getPkTableField();
		if (pkField == null)
			throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "CRS table PK");

		SQLDelete sql = new SQLDelete();
		sql.setTable(crsTable.getName());
		// Deletes the row whose primary key equals crsId.
		sql.setWhere(GenerateNodes.genFieldEqualConst(pkField.getName(),
				crsId.getValue()));
		dda.setQuery(sql);

		ddaExecute(dda);
		// Removes only the first cached CRS with that id.
		if (listAll != null) {
			for (Iterator<SC_CRS> it = listAll.iterator(); it.hasNext();) {
				if (it.next().getId().equals(crsId)) {
					it.remove();
					break;
				}
			}
		}
		// Deleting the current default makes SC_CrsId.DEFAULT_CRS the default; a null defaultCrsId
		// never matches here.
		if (crsId.equals(defaultCrsId)) {
			defaultCrsId = SC_CrsId.DEFAULT_CRS;
		}
	}

	/**
	 * Разбор системы координат из СУБД
	 * 
	 */
	private class CrsHandlerDDA extends SC_CrsHandlerImpl {
		/**
		 * Records the handler's inherited id as defaultCrsId when the default attribute parses as
		 * true through Boolean.valueOf. For example, default="TRUE" counts, while a missing
		 * attribute gives false and leaves defaultCrsId unchanged; a later flagged row overwrites
		 * an earlier one.
		 */
		protected void initCrs(@NotNull Attributes attrs) {
			if (Boolean.valueOf(attrs.getValue("default"))
					.equals(Boolean.TRUE)) {
				defaultCrsId = id;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Each CRS left in the inherited result is appended to listAll and then cleared, so
			// later element ends in the same Definition do not add it again.
			if (result != null) {
				addCrs(result);
				result = null;
			}
		}
	}

}
