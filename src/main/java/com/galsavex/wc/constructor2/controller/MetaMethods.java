/*
 * Creates and deletes meta objects for the constructor's tree and table views, using the Kernel
 * singleton's super meta model manager as the shared store. Deletion removes the object from the
 * store and then, if asked, removes its node from the tree. Creation reads the type of the
 * selected tree group and picks a route: the fact description dialog, the bank wizard, the SQL
 * editor, attaching fields to an index, or a generic create. In each route the object is stored
 * first, then linked to its parent, and only then appended to the table's array and added to the
 * tree.
 */
package com.galsavex.wc.constructor2.controller;

import com.galsavex.wc.constructor2.converter.ConvertMetaDataMasterDialog;
import com.galsavex.wc.constructor2.converter.CreateBankStep;
import com.galsavex.wc.constructor2.converter.CreateCartridgesStep;
import com.galsavex.wc.constructor2.converter.FinishStep;
import com.galsavex.wc.constructor2.converter.SelectBankStep;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.constructor2.view.CreateFactDscrDialog;
import com.galsavex.wc.constructor2.view.MetaObjectTable;
import com.galsavex.wc.constructor2.view.MetaTree;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectCreator;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.GraphicParamValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.LinkFDtoRepValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableIndexValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqleditor.SqlEditor;
import com.galsavex.wc.sqleditor.SqlEditorListener;
import com.galsavex.wc.sqleditor.view.SqlResultDialog;
import com.galsavex.wc.swing.component.table.container.CLOBContainer;
import com.galsavex.wc.swing.component.table.container.LinkContainer;
import com.galsavex.wc.util.ParamsObject;
import com.galsavex.wc.wcexception.WCException;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Keeps no state between calls except the fixed list of object types that canDelete refuses; every
 * other method reads the current frame, tree and manager from Kernel at call time.
 */
public class MetaMethods {
	//	Различные методы необходимые для работы денного прилодения

	//	Типы объектов, которые нельзя удалять
	private final int[] not_deleted = new int[]{
			26
	};

	/**
	 * Removes the object from the store and, when updateTree is set, removes the matching node
	 * from the tree. The tree node is found relative to the current selection, so the caller is
	 * expected to have selected the node being deleted.
	 */
	public void deleteMetaObject(MetaTree tree, MetaObject object, boolean updateTree) {
		try {
			Kernel.getInstance().getSuperMetaModelManager().remove(object);
		} catch (MetaException e) {
			// A failed removal is only reported here; the tree update below still runs when
			// updateTree is true.
			Kernel.getInstance().showError(e);
		}
		if (updateTree) {
			// With no selection the tree is left unchanged.
			TreePath tp = tree.getSelectionPath();
			if (tp != null) {
				TreePath parentPath = tp.getParentPath();
				DefaultMutableTreeNode node = null;
				if (parentPath != null) {
					node = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
				}
				// Selects the node for this object under the parent of the current selection, so
				// delSelectedNode removes that node. When the selection is a root node, the search
				// node passed in is null.
				tree.selectMetaObject(object, node);
				tree.delSelectedNode();
			}
		}
	}

	/**
	 * Creates a new object of the selected group's type. Special group types are handed to their
	 * own dialogs and return early. Any other type is stored, linked to the parent object shown in
	 * the tree, and appended to both the table and the tree.
	 */
	public void createMetaObject(final MetaTree tree, final MetaObjectTable table) {

		MetaModelManager metaModelManager = Kernel.getInstance().getSuperMetaModelManager();
		// When an object node is selected instead of a group, the selection moves up to its parent
		// so the group type can be read.
		if (tree.getSelectedGroupObject() == null) {
			final TreePath treePath = tree.getSelectionPath();
			tree.setSelectionPath(treePath.getParentPath());
		}
		int metaObjectType = tree.getSelectedGroupObject().getObjectType();

		if (metaObjectType == MetaTreeObject.GROUP_FACTDSCR) {
			createFactDscr(tree, metaModelManager, table);
			return;
		} else if (metaObjectType == MetaTreeObject.GROUP_BANK) {
			createBank();
			return;
		} else if (metaObjectType == MetaTreeObject.GROUP_SQL) {
			createSQL(tree, table);
			return;
		} else if ((metaObjectType == MetaTreeObject.GROUP_TABLEFIELD)
				&& (tree.getParentGroupObject().getMetaObjectType() == MetaObjectTypes.INDEX)) {
			// A field group under an index does not create a new field. The selection moves up to
			// the index node and the attach-objects action runs, so existing table fields are
			// attached to the index instead.
			final TreePath treePathNow = Kernel.getInstance().getCurrentFrame().getTree().getSelectionPath();
			final TreePath treePathBefore = treePathNow.getParentPath();
			Kernel.getInstance().getCurrentFrame().getTree().setSelectionPath(treePathBefore);
			Kernel.getInstance().getActionController().getAttachObjectsAction().actionPerformed(null);
			return;
		}

		MetaObject parentObject;
		MetaObject metaObject;
		Object objectId = null;
		parentObject = null;
		metaObject = null;

		try {
			parentObject = tree.getParentGroupObject();

			// Builds an empty prototype of the group's type and stores it. The object is then
			// reloaded by the returned id, so later updates work on the stored instance.
			MetaObject typeObject = MetaObjectCreator.getMetaObjectByType(metaObjectType);
			objectId = metaModelManager.create(typeObject);
			metaObject = MetaObject.getMetaObject(typeObject.getMetaObjectType(), objectId, metaModelManager);
			// A new graphic cartridge gets one parameter with an empty value for each graphic
			// property name that the DBMS client reports for "Oracle". If that call fails, props
			// keeps its empty array and no parameters are created.
			if (metaObject instanceof GraphicCartridgeValue) {
				String[] props = new String[0];
				try {
					props = Kernel.getInstance().getDbmsClient().getGraphicPropertyNames("Oracle");
				} catch (Exception e) {
					Kernel.getInstance().showError(e);
				}
				if (props != null) {
					for (int i = 0; i < props.length; i++) {
						metaModelManager.create(new GraphicParamValue(props[i], "", metaObject.getObjectId()));
					}
				}
			}
		} catch (MetaException e) {
			Kernel.getInstance().showError(e);
		}

		if (parentObject != null && metaObject != null) {
			// Each row of getLinkedObjectTypes pairs a parent type with a field index. The first
			// row whose type equals the parent's type gets the parent id written into that field,
			// and then the object is updated. For example, rows {{A,2},{B,5}} with a parent of
			// type B and id 17 set field 5 to 17.
			int[][] parentIDFields = metaObject.getLinkedObjectTypes();
			int parentMetaObjectId = parentObject.getId();
			int parentMetaObjectType = parentObject.getMetaObjectType();
			boolean isParent = false;
			if (parentIDFields != null) {
				for (int i = 0; i < parentIDFields.length; i++) {
					if (parentIDFields[i][0] == parentMetaObjectType) {
						metaObject.setMetaObjectFieldValue(parentIDFields[i][1], new Integer(parentMetaObjectId));
						try {
							metaObject.getMetaModelManager().update(metaObject);
						} catch (MetaException e) {
							Kernel.getInstance().showError(e);
						}
						isParent = true;
						break;
					}
				}
			}
			// With no matching field, the parent relation is kept outside the object. A report
			// gets a LinkFDtoRepValue record flagged TRUE; any other type goes through the
			// manager's generic link.
			if (!isParent) {
				try {
					if (metaObject instanceof ReportValue) {
						metaModelManager.create(new LinkFDtoRepValue(metaObject.getObjectId(), parentObject.getObjectId(), Boolean.TRUE));
					} else
						metaModelManager.link(metaObject, parentObject);
				} catch (MetaException e) {
					Kernel.getInstance().showError(e);
				}
			}
		}

		// If creation failed, metaObject is still null and the views are left as they were.
		if (metaObject == null) {
			return;
		}
		// The table holds a plain array, so a copy one element longer is built. For example, 3
		// shown objects become a 4-element array with the new object at index 3; a null array
		// becomes a 1-element array.
		MetaObject[] objects = table.getTableObject();
		if (objects != null) {
			MetaObject[] objects2 = new MetaObject[objects.length + 1];
			System.arraycopy(objects, 0, objects2, 0, objects.length);
			objects2[objects.length] = metaObject;
			objects = objects2;

		} else {
			objects = new MetaObject[1];
			objects[0] = metaObject;
		}
		table.setTableObject(objects);
		tree.addMetaObject(metaObject);
	}


	/**
	 * Opens the SQL editor on a blank SQL object. Nothing is stored when the editor opens; the
	 * object is created only when the editor calls saveSql through the listener.
	 */
	public void createSQL(final MetaTree tree, final MetaObjectTable table) {

		int currentModelId = Kernel.getInstance().getCurrentFrame().getTree().getSelectedModelId();
		// -1 from the tree means no model is selected, and the editor then receives 0.
		if (currentModelId == -1) {
			currentModelId = 0;
		}
		SqlEditor editor = null;

		try {
			editor = new SqlEditor(Kernel.getInstance().getSessionInstance(), Kernel.getInstance().getSuperMetaModelManager(),
					new SQLValue("SQL", "SQL", "", new Integer(0)), currentModelId);
		} catch (WCException e) {
			Kernel.getInstance().showError(e);
			return;
		}

		editor.setListener(new SqlEditorListener() {
			// A null argument does nothing. Otherwise the SQL object is stored, reloaded by id,
			// and appended to the table and the tree in the same way as in createMetaObject. A
			// failed create leaves objectId null, so the views do not change.
			public void saveSql(SQLValue sql) {
				SQLValue newSQl = null;
				if (sql != null) {
					Object objectId = null;
					try {
						objectId = Kernel.getInstance().getSuperMetaModelManager().create(sql);
					} catch (MetaException e) {
						Kernel.getInstance().showError(e);
					}
					if (objectId != null) {
						newSQl = SQLValue.getSql(objectId, Kernel.getInstance().getSuperMetaModelManager());

						if (newSQl != null) {
							MetaObject[] objects = table.getTableObject();
							if (objects != null) {
								MetaObject[] objects2 = new MetaObject[objects.length + 1];
								System.arraycopy(objects, 0, objects2, 0, objects.length);
								objects2[objects.length] = newSQl;
								objects = objects2;
							} else {
								objects = new MetaObject[1];
								objects[0] = newSQl;
							}
							table.setTableObject(objects);
							tree.addMetaObject(newSQl);
						}
					}
				}

			}

			// Shows a query result dialog on the desktop pane. If the dialog cannot be selected,
			// the exception is ignored and the dialog stays open.
			public void showResultTable(SqlResultDialog dialog) {
				dialog.setVisible(true);
				Kernel.getInstance().getDesktopPane().add(dialog);
				try {
					dialog.setSelected(true);
				} catch (Exception e) {

				}
			}
		});

		// The editor is made visible and added to the desktop before it is selected; a refused
		// selection is ignored.
		editor.setVisible(true);
		Kernel.getInstance().getDesktopPane().add(editor);
		try {
			editor.setSelected(true);
		} catch (Exception e) {

		}
	}

	/**
	 * Runs the bank creation wizard for the model selected in the tree. It offers the table and
	 * graphic cartridges that are reachable from that model's fact descriptions and do not yet
	 * belong to a bank.
	 */
	public void createBank() {
		Kernel.getInstance().getCurrentFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		ConvertMetaDataMasterDialog dialog = new ConvertMetaDataMasterDialog(Kernel.getInstance().getMainFrame());
		dialog.setSize(500, 450);
		dialog.setTitle(LocaleResources.getString("converter.bank"));
		dialog.setTitleText(LocaleResources.getString("converter.bank"));
		dialog.setEscapeMessage(LocaleResources.getString("message.cancelsCreateBank"));
		int model_id =
				Kernel.getInstance().getCurrentFrame().getTree().getSelectedModelId();
		// The wizard is built and shown only for a positive model id.
		if (model_id > 0) {
			ModelValue mv = ModelValue.getModel(model_id, Kernel.getInstance().getSuperMetaModelManager());
			List allFactDscrs = mv.getFactDscrs();
			//создаем список картриджей таблиц
			List tables = new ArrayList();
			//создаем список графических картриджей
			List rasters = new ArrayList();
			int size = allFactDscrs.size();

			//находим картриджи для каждого факторийного описания
			for (int i = 0; i < size; i++) {
				FactDscrValue factDscrValue = (FactDscrValue) allFactDscrs.get(i);
				TableValue table = factDscrValue.getTable();
				//Если есть таблица, то поиск картриджей (картридж - родитель таблицы)
				if (table != null) {
					//получаем список картриджей
					List cartridges = table.getParents(MetaObjectTypes.FACTCARTRIDGE);
					int size2 = cartridges.size();
					//перебираем, ищем еще не добавленные в список картриджи без банка
					for (int j = 0; j < size2; j++) {
						FactCartridgeValue cartridgeValue = (FactCartridgeValue) cartridges.get(j);
						//Если id банка равен 0, то добавляем к списку
						if (cartridgeValue.getBankId() == 0) {
							// contains relies on the value objects' equals. A cartridge reached
							// through several fact descriptions is therefore listed once, in the
							// order it was first found.
							if (!tables.contains(cartridgeValue)) {
								tables.add(cartridgeValue);
							}
						}
					}
				}
				//Если есть слой, то поиск графических картриджей (картридж - родитель слоя)
				LayerValue graphicValue = factDscrValue.getLayer();
				if (graphicValue != null) {
					//получаем список картриджей
					List graphics = graphicValue.getParents(MetaObjectTypes.GRAPHICCARTRIDGE);
					int size2 = graphics.size();
					//перебираем, ищем еще не добавленные в список картриджи без банка
					for (int j = 0; j < size2; j++) {
						GraphicCartridgeValue cartridgeValue = (GraphicCartridgeValue) graphics.get(j);
						//Если id банка равен 0, то добавляем к списку графических
						if (cartridgeValue.getBankId() == 0) {
							if (!rasters.contains(cartridgeValue)) {
								rasters.add(cartridgeValue);
							}
						}
					}
				}
			}
			//создаем список для создания таблиц
			List tableData = new ArrayList(tables.size());
			//заносим туда найденные картриджи в виде Vector(картридж, "")
			size = tables.size();
			for (int i = 0; i < size; i++) {
				Vector t = new Vector(2);
				t.add(tables.get(i));
				t.add("");
				tableData.add(t);
			}
			//создаем список для создания графических картриджей
			List rasterData = new ArrayList(rasters.size());
			//заносим туда найденные картриджи в виде Vector(картридж, тип СУБД, параметры)
			size = rasters.size();
			for (int i = 0; i < size; i++) {
				Vector v = new Vector(3);
				v.add(rasters.get(i));
				v.add(((GraphicCartridgeValue) rasters.get(i)).getDbmsType());
				ParamsObject po = new ParamsObject();
				v.add(po);
				rasterData.add(v);
			}
			//создаем лист шагов для диалогового окна
			List steps = new ArrayList();
			// Step order sets the wizard sequence: pick a bank, create cartridges from the
			// collected rows, create the bank, then finish. The steps read the model id from the
			// shared step data under the key "modelId".
			steps.add(new SelectBankStep(dialog));
			steps.add(new CreateCartridgesStep(dialog, tableData, rasterData));
			steps.add(new CreateBankStep(dialog));
			steps.add(new FinishStep(dialog));
			dialog.setStepList(steps);
			//сохраняем в map id учета проекта
			dialog.getStepsData().put("modelId", new Integer(model_id));
			//показываем диалоговое окно
			Kernel.getInstance().getCurrentFrame().setCursor(Cursor.getDefaultCursor());
			// The wait cursor is restored before work() runs, so it is not shown while the wizard
			// is open.
			dialog.work();
		}
	}

	/**
	 * Asks for a new fact description through a dialog. It then creates its storage table linked
	 * to the chosen fact cartridge, the service and key fields, a primary key index, an SQL
	 * object, and the fact description itself. One attribute is added per field. The ids returned
	 * for the fields are kept in locals so each attribute can point to its field.
	 */
	public void createFactDscr(final MetaTree tree, final MetaModelManager metaModelManager, final MetaObjectTable table) {
		MetaObject metaObject = null;
		FactDscrValue fdValue = null;

		CreateFactDscrDialog dialog = new CreateFactDscrDialog(Kernel.getInstance().getMainFrame());

		List dbList = FactCartridgeValue.getAllObjects(MetaObjectTypes.FACTCARTRIDGE, metaModelManager);
		dialog.init(dbList);

		// A cancelled dialog creates nothing.
		if (dialog.work()) {
			String tableName = dialog.getTableName();
			String tableDescr = dialog.getTableDescr();
			String pkName = dialog.getPk();
			String factDscrName = dialog.getFactName();
			// The dialog gives the query's SQL text; it is stored in the XML form that the SQL editor
			// and the fact reads parse.
			String bodySQL;
			try {
				DbmsClientInterface dbmsClient = Kernel.getInstance().getDbmsClient();
				// The SQL text is parsed and turned into XML before anything is stored. A parse or
				// generation error is shown and the method returns with nothing created.
				bodySQL = dbmsClient.generateXml(dbmsClient.parseSql(dialog.getSql()));
			} catch (WCException e) {
				Kernel.getInstance().showError(e);
				return;
			}
			boolean isClss = dialog.isClss();
			// The cartridge is taken by index from the same list passed to init, so the dialog's
			// index must follow that list's order.
			MetaObject o = (MetaObject) dbList.get(dialog.getSemCartIndex());

			try {
				TableValue tableValue = TableValue.getTable(metaModelManager.create(
						new TableValue(tableName, Boolean.valueOf(true), tableDescr, null, TableLogicalType.Oridinary)),
						metaModelManager);
				metaModelManager.link(tableValue, o);
				// Each service field is created in the new table, and its returned id is kept for
				// the attribute that points to it further down.
				Integer f = (Integer) metaModelManager.create(new TableFieldValue(tableValue.getObjectId(),
						"zipDATE", "", true, null, 6, 0, FieldLogicalType.ZIP_DATE, null));
				Integer flzd = (Integer) metaModelManager.create(new TableFieldValue(tableValue.getObjectId(),
						"ZipLastDate", "", true, null, 6, 0, FieldLogicalType.ZIP_LAST_DATE, null));
				Integer flzu = (Integer) metaModelManager.create(new TableFieldValue(tableValue.getObjectId(),
						"ZipLastUser", "", true, null, 1, 50, FieldLogicalType.ZIP_LAST_USER, null));
				Integer fzo = (Integer) metaModelManager.create(new TableFieldValue(tableValue.getObjectId(),
						"zipOPER", "", true, null, 0, 4, FieldLogicalType.ZIP_OPER, null));
				Integer fzu = (Integer) metaModelManager.create(new TableFieldValue(tableValue.getObjectId(),
						"zipUSER", "", true, null, 1, 50, FieldLogicalType.ZIP_USER, null));
				Integer fzv = (Integer) metaModelManager.create(new TableFieldValue(tableValue.getObjectId(),
						"zipVERS", "", true, null, 0, 4, FieldLogicalType.ZIP_VERSION, null));
				Integer fopk = (Integer) metaModelManager.create(new TableFieldValue(tableValue.getObjectId(),
						pkName, "", true, null, 0, 8, FieldLogicalType.PK_AUTO, null));
				TableFieldValue EntityID = TableFieldValue.getTableField(fopk, metaModelManager);
				Integer fcn = null;
				// The ClsName field exists only when the dialog's classifier option is set;
				// otherwise fcn stays null.
				if (isClss) {
					fcn = (Integer) metaModelManager.create(new TableFieldValue(tableValue.getObjectId(),
							"ClsName", "", true, null, 1, 100, FieldLogicalType.NAME, null));
				}
				// Creates an index named "PrimaryKey" on the new table and links the key field to
				// it.
				metaModelManager.link(EntityID, TableIndexValue.getIndex((Integer) metaModelManager
						.create(new TableIndexValue("PrimaryKey", true, tableValue.getId(), true)), metaModelManager));
				// The SQL object's name is the fact description name plus "_sql"; for example,
				// "Orders" gives "Orders_sql".
				Integer fopkSQL = (Integer) metaModelManager.create(new SQLValue(factDscrName + "_sql",
						factDscrName, bodySQL, 1));
				// The fact description refers to the new SQL object and table by their ids. It is
				// reloaded from the store and linked to the parent group selected in the tree.
				fdValue = FactDscrValue.getFactDscr(metaModelManager.create(new FactDscrValue(
						factDscrName, Boolean.valueOf(true), null, Integer.valueOf(0), fopkSQL,
						Integer.valueOf(tableValue.getId()), null)), metaModelManager);
				metaModelManager.link(fdValue, tree.getParentGroupObject());
				metaModelManager.create(new FactDscrAttrValue(fdValue.getObjectId(),
						"дата арх", Boolean.valueOf(true), Boolean.valueOf(false), "zipDate", f, Boolean.valueOf(false)));
				metaModelManager.create(new FactDscrAttrValue(fdValue.getObjectId(),
						"архив", Boolean.valueOf(true), Boolean.valueOf(false), "zipVers", fzv, Boolean.valueOf(false)));
				metaModelManager.create(new FactDscrAttrValue(fdValue.getObjectId(),
						"дата изм", Boolean.valueOf(true), Boolean.valueOf(false), "zipLastDate", flzd, Boolean.valueOf(false)));
				metaModelManager.create(new FactDscrAttrValue(fdValue.getObjectId(),
						"оператор арх", Boolean.valueOf(true), Boolean.valueOf(false), "zipUser", fzu,
						Boolean.valueOf(false)));
				metaModelManager.create(new FactDscrAttrValue(fdValue.getObjectId(),
						"оператор изм", Boolean.valueOf(true), Boolean.valueOf(false), "zipLastUser",
						flzu, Boolean.valueOf(false)));
				metaModelManager.create(new FactDscrAttrValue(fdValue.getObjectId(),
						"статус", Boolean.valueOf(true), Boolean.valueOf(false), "zipOper", fzo,
						Boolean.valueOf(false)));
				metaModelManager.create(new FactDscrAttrValue(fdValue.getObjectId(),
						"Код", Boolean.valueOf(true), Boolean.valueOf(false),
						pkName, fopk, Boolean.valueOf(false)));
				// The classifier attribute uses fcn, which is set only under the same condition.
				if (isClss) {
					metaModelManager.create(new FactDscrAttrValue(fdValue.getObjectId(),
							"Классификатор", Boolean.valueOf(true), Boolean.valueOf(true), "ClsName",
							fcn, Boolean.valueOf(true)));
				}
			} catch (MetaException e) {
				// When a step fails before the fact description is loaded, fdValue stays null and
				// the views below are not changed.
				Kernel.getInstance().showError(e);
			}
			metaObject = fdValue;
			if (metaObject != null) {
				MetaObject[] objects = table.getTableObject();
				if (objects != null) {
					MetaObject[] objects2 = new MetaObject[objects.length + 1];
					System.arraycopy(objects, 0, objects2, 0, objects.length);
					objects2[objects.length] = metaObject;
					objects = objects2;

				} else {
					objects = new MetaObject[1];
					objects[0] = metaObject;
				}
				table.setTableObject(objects);
				tree.addMetaObject(metaObject);
			}
		}
	}

	/**
	 * Возвращает возможно или нет удаление данного объекта
	 *
	 * @param objectType - тип объекта
	 * @return true - можно удалить, иначе нельзя
	 */
	public boolean canDelete(int objectType) {
		// Linear scan of not_deleted; returns false only for a type listed there, so every other
		// type may be deleted.
		boolean result = true;
		for (int i = 0; i < not_deleted.length; i++) {
			if (not_deleted[i] == objectType) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns an empty default value of the same kind as the argument, which must not be null.
	 * Class matching is exact, so subclasses and unlisted classes get the empty string.
	 */
	public Object getDefaultValue(Object object) {
		Object result = "";
		Class objectClass = object.getClass();

		if (objectClass == String.class) {
			result = "";
		} else if (objectClass == Boolean.class) {
			result = Boolean.FALSE;
		} else if (objectClass == Integer.class) {
			result = new Integer(0);
		} else if (objectClass == Double.class) {
			result = new Double(0);
		} else if (objectClass == Float.class) {
			result = new Float(0);
		} else if (objectClass == LinkContainer.class) {
			MetaObject link = null;
			try {
				// Builds a fresh object of the linked object's class by reflection, which needs an
				// accessible no-argument constructor. Field 0 is then set to 0, and the object is
				// wrapped in a new LinkContainer with its own type.
				link = (MetaObject) ((LinkContainer) object).getLink().getClass().newInstance();
			} catch (InstantiationException e) {
				Kernel.getInstance().showError(e);
			} catch (IllegalAccessException e) {
				Kernel.getInstance().showError(e);
			}
			link.setMetaObjectFieldValue(0, new Integer(0));
			result = new LinkContainer(link, link.getMetaObjectType());
		} else if (objectClass == CLOBContainer.class) {
			result = new CLOBContainer("");
		}

		return result;
	}
}
