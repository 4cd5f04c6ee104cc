package com.galsavex.wc.constructor2.model.tree;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.ServiceBankValue;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.LinkFDtoRepValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.sqleditor.filter.SqlFilter;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Класс для построения моделей деревьев метамодели.
 */
public class MetaTreeModel extends DefaultTreeModel {
  /**
   * User objects already returned by findInTree when uniqueSeach is true. The list is static, so
   * all models share it. Nothing here clears it, so a caller must empty it to start a new unique
   * search.
   */
  public static ArrayList finds = new ArrayList();
  /**
   * Root of the tree built by the last createTypeTree call. Each call replaces it.
   */
  public static DefaultMutableTreeNode typeTree;

  public MetaTreeModel(TreeNode root) {
    super(root);
  }

  public MetaTreeModel() {
    super(new DefaultMutableTreeNode());
  }

  /**
   * Создание модели дерева для заданного типа здания метамодели.
   *
   * @param objectType тип здания метамодели
   * @return модель дерева
   */
  public DefaultMutableTreeNode createTreeModel(int objectType) {
    //  коды значений отличаются от кодов групп на 63 + 1
    MetaTreeObject metaTreeObject = new MetaTreeObject(
        LocaleResources.getString("metamodel." + (objectType - 63 - 1)),
        objectType - 63 - 1);
    // objectType is a value code. For 67 the group code is 67 - 64 = 3, which selects the resource
    // key "metamodel.3" and the objects loaded below. The root is marked full so findInTree and
    // createTypeTree never re-expand it.
    metaTreeObject.setFull(true);
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(metaTreeObject);

    //  здания метамодели
    List objects = MetaObject.getAllObjects(objectType - 63 - 1, Kernel.getInstance().getSuperMetaModelManager());

    //  объекты метамодели
    MetaObject metaObject;
    MetaTreeObject metaValueTreeObject;
    DefaultMutableTreeNode metaValueRoot;
    for (int i = 0; i < objects.size(); i++) {
      metaObject = (MetaObject) objects.get(i);

      //  строим корень для объекта метамодели
      metaValueTreeObject = new MetaTreeObject(metaObject, metaObject.getMetaObjectType() + 63 + 1, metaObject.getId());
      // Each object node gets the value code again, e.g. type 3 + 64 = 67.
      metaValueRoot = new DefaultMutableTreeNode(metaValueTreeObject);
      // Non-recursive, so only a preview is built: the first child group and its first object.
      createChildNodes(metaValueRoot, false);
      root.add(metaValueRoot);
    }
    return root;
  }

  /**
   * Создание модели дерева.
   *
   * @param root входной обьект
   */
  public void createTreeModel(Object root) {
    // Only a String, a MetaObject or an Integer changes the model. Any other value, including
    // null, leaves the current root in place.
    MetaTreeObject metaTreeObject;
    DefaultMutableTreeNode treeNode = null;

    if (root instanceof String) {
      // The content of the String is ignored. The root always becomes the whole metamodel.
      metaTreeObject = new MetaTreeObject(LocaleResources.getString("metamodel"), MetaTreeObject.METAMODEL);
      metaTreeObject.setFull(true);
      treeNode = new DefaultMutableTreeNode(metaTreeObject);
      MetaModelManager mmm = Kernel.getInstance().getSuperMetaModelManager();

      //  группа гис-здания
      metaTreeObject = new MetaTreeObject(LocaleResources.getString("metamodel.gismodels"), MetaTreeObject.GROUP_MODEL);
      metaTreeObject.setFull(true);
      DefaultMutableTreeNode groupModels = new DefaultMutableTreeNode(metaTreeObject);
      treeNode.add(groupModels);

      //  гис-здания
      List objectIDs = mmm.findAllMetaObjectIDs(MetaTreeObject.GROUP_MODEL);
      MetaObject metaObject;
      MetaTreeObject metaModelTreeObject;
      DefaultMutableTreeNode metaModelRoot;
      for (int i = 0; i < objectIDs.size(); i++) {

        //  строим корень для гис-здания
        metaObject = MetaObject.getMetaObject(MetaTreeObject.GROUP_MODEL, objectIDs.get(i), mmm);
        // Model nodes use VALUE_MODEL (1 + 64 = 65), which is the type findModelId looks for.
        metaModelTreeObject = new MetaTreeObject(metaObject, MetaTreeObject.VALUE_MODEL);
        metaModelRoot = new DefaultMutableTreeNode(metaModelTreeObject);
        createChildNodes(metaModelRoot, false);
        groupModels.add(metaModelRoot);
      }
    } else if (root instanceof MetaObject) {
      // A single object root uses its own type + 64. Its children are group nodes with
      // placeholders, filled later by expandTreeNode.
      metaTreeObject = new MetaTreeObject(root, ((MetaObject) root).getMetaObjectType() + 63 + 1);
      treeNode = new DefaultMutableTreeNode(metaTreeObject);
      expandTreeNode(treeNode);
    } else if (root instanceof Integer) {
      treeNode = createTreeModel(((Integer) root).intValue());
    }
    if (treeNode != null) this.setRoot(treeNode);
  }

  /**
   * Построение дерева здания метамодели.
   *
   * @param metaModel   здание метамодели
   * @param recursive рекурсивное построение
   */
  public static void createChildNodes(DefaultMutableTreeNode metaModel, boolean recursive) {
    // Precondition: the node's user object is a MetaTreeObject wrapping a MetaObject. Anything
    // else throws ClassCastException.
    MetaObject metaObject = (MetaObject) ((MetaTreeObject) metaModel.getUserObject()).getObject();

    //  типы дочерних объектов по номеру ссылочного поля
    int[] typesNumber = metaObject.getChildObjectTypes();

    //  типы дочерних объектов по идентификатору ссылочного поля
    int[][] types = metaObject.getChildObjectByIdTypes();

    // обрабатываем дочерние объекты по номеру ссылочного поля
    if (typesNumber != null && typesNumber.length > 0) {
      int l = typesNumber.length;
      // With recursive false, only the first type group is built, and below it only its first
      // object, without recursion. With true, the whole subtree is built, as deep as the data
      // goes.
      if (!recursive) l = 1;

      //  групповые объекты
      MetaTreeObject childMetaObject;
      DefaultMutableTreeNode childMetaObjectRoot;
      // Row types[i] is paired with typesNumber[i] by position, so a non-null types needs at least
      // l rows. Its objects are merged into this same group.
      for (int i = 0; i < l; i++) {
        childMetaObject = new MetaTreeObject(LocaleResources.getString("metamodel." + typesNumber[i]), typesNumber[i]);
        childMetaObject.setFull(true);
        childMetaObjectRoot = new DefaultMutableTreeNode(childMetaObject);
        metaModel.add(childMetaObjectRoot);

        //  получаем дочерние объекты
        List objects = metaObject.getChilds(typesNumber[i]);
        //  добавляем данные по дочерним объектам по идентификатору ссылочного поля
        if (types != null && types[i][1] > -1)
          objects.addAll(metaObject.getChildsById(types[i][0], types[i][1]));
        if (objects != null && objects.size() > 0) {
          int ll = objects.size();
          if (!recursive) ll = 1;

          //  объекты метамодели
          MetaTreeObject metaValueTreeObject;
          DefaultMutableTreeNode metaValueRoot;
          for (int j = 0; j < ll; j++) {

            //  строим корень для объекта метамодели
            metaValueTreeObject = new MetaTreeObject(objects.get(j), typesNumber[i] + 63 + 1);
            // Value code = group code + 64, e.g. bank 21 becomes 85.
            metaValueRoot = new DefaultMutableTreeNode(metaValueTreeObject);
            if (recursive) createChildNodes(metaValueRoot, true);
            childMetaObjectRoot.add(metaValueRoot);
          }
        }
      }
    }
    //  обрабатываем дочерние объекты по идентификатору ссылочного поля
    if (types != null && types.length > 0) {
      int l = types.length;
      if (!recursive) l = 1;
      MetaTreeObject childMetaObject;
      DefaultMutableTreeNode childMetaObjectRoot;
      for (int i = 0; i < l; i++) {
        // The by-id group keeps the reference-field id as objectId, so expandTreeNode can match
        // both the type and the id.
        childMetaObject = new MetaTreeObject(LocaleResources.getString("metamodel." + types[i][0]), types[i][0], types[i][1]);
        childMetaObject.setFull(true);
        childMetaObjectRoot = new DefaultMutableTreeNode(childMetaObject);
        metaModel.add(childMetaObjectRoot);

        //  получаем дочерние объекты
        List objects = metaObject.getChildsById(types[i][0], types[i][1]);
        if (objects != null && objects.size() > 0) {
          int ll = objects.size();
          if (!recursive) ll = 1;

          //  объекты метамодели
          MetaTreeObject metaValueTreeObject;
          DefaultMutableTreeNode metaValueRoot;
          for (int j = 0; j < ll; j++) {

            //  строим корень для объекта метамодели
            metaValueTreeObject = new MetaTreeObject(objects.get(j), types[i][0] + 63 + 1, types[i][1]);
            metaValueRoot = new DefaultMutableTreeNode(metaValueTreeObject);
            if (recursive) createChildNodes(metaValueRoot, true);
            childMetaObjectRoot.add(metaValueRoot);
          }
        }
      }
    }
    //  в узле клетки показываем дочерние отчеты
    if (metaObject.getMetaObjectType() == MetaTreeObject.GROUP_FACTDSCR) {
      // Report links are read again on every call. No node is cached.
      List links = LinkFDtoRepValue.getLinksFDtoReportByFactDscrId(metaObject.getObjectId(), metaObject.getMetaModelManager());

      //  групповой объект для отчетов
      MetaTreeObject childMetaObject = new MetaTreeObject(LocaleResources.getString("metamodel.46"), MetaTreeObject.GROUP_REPORT, MetaTreeObject.GROUP_REPORT);
      childMetaObject.setFull(true);
      DefaultMutableTreeNode childMetaObjectRoot = new DefaultMutableTreeNode(childMetaObject);
      metaModel.add(childMetaObjectRoot);
      MetaObject report;
      MetaTreeObject metaValueTreeObject;
      DefaultMutableTreeNode metaValueRoot;
      for (int i = 0; i < links.size(); i++) {
        report = ((LinkFDtoRepValue) links.get(i)).getReport();
        // строим корень для отчета
        metaValueTreeObject = new MetaTreeObject(report, report.getMetaObjectType() + 63 + 1, report.getId());
        metaValueRoot = new DefaultMutableTreeNode(metaValueTreeObject);
        if (recursive) createChildNodes(metaValueRoot, true);
        childMetaObjectRoot.add(metaValueRoot);
      }

    }
  }

  /**
   * Построение дочерней ветки для текущего узла дерева.
   *
   * @param node текущий узел дерева
   */
  public static void expandTreeNode(DefaultMutableTreeNode node) {
    // The wait cursor covers the loading below and is reset at the end.
    Kernel.getInstance().getCurrentFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
    // The node is rebuilt from scratch, which drops the placeholder and any earlier children, so
    // expanding twice never duplicates nodes. At the end the node is marked full so findInTree and
    // TcreateTypeTree skip it afterwards.
    node.removeAllChildren();
    MetaTreeObject metaTreeObject = (MetaTreeObject) node.getUserObject();
    if (metaTreeObject.getObject() instanceof MetaObject) {
      MetaObject metaObject = (MetaObject) ((MetaTreeObject) node.getUserObject()).getObject();

      //  типы дочерних объектов по номеру ссылочного поля
      int[] typesNumber = metaObject.getChildObjectTypes();
      if (typesNumber != null) {

        //  групповые объекты
        MetaTreeObject childMetaObject;
        DefaultMutableTreeNode childMetaObjectRoot;
        for (int i = 0; i < typesNumber.length; i++) {
          childMetaObject = new MetaTreeObject(LocaleResources.getString("metamodel." + typesNumber[i]), typesNumber[i]);
          childMetaObjectRoot = new DefaultMutableTreeNode(childMetaObject);
          // The empty placeholder of type -1 gives the group an expand handle. It is removed when
          // the group itself is passed to this method.
          MetaTreeObject nullTreeObject = new MetaTreeObject("", -1);
          DefaultMutableTreeNode nullRoot = new DefaultMutableTreeNode(nullTreeObject);
          childMetaObjectRoot.add(nullRoot);
          node.add(childMetaObjectRoot);
        }
      }
      //  типы дочерних объектов и id по идентификатору ссылочного поля
      int[][] typesId = metaObject.getChildObjectByIdTypes();
      if (typesId != null) {
        //  групповые объекты
        MetaTreeObject childMetaObject;
        DefaultMutableTreeNode childMetaObjectRoot;
        for (int i = 0; i < typesId.length; i++) {
          childMetaObject = new MetaTreeObject(LocaleResources.getString("metamodel." + typesId[i][0]), typesId[i][0], typesId[i][1]);
          childMetaObjectRoot = new DefaultMutableTreeNode(childMetaObject);
          MetaTreeObject nullTreeObject = new MetaTreeObject("", -1);
          DefaultMutableTreeNode nullRoot = new DefaultMutableTreeNode(nullTreeObject);
          childMetaObjectRoot.add(nullRoot);
          node.add(childMetaObjectRoot);
        }
      }
      //  в узле клетки показываем дочерние отчеты
      if (metaObject.getMetaObjectType() == MetaTreeObject.GROUP_FACTDSCR) {
        List links = LinkFDtoRepValue.getLinksFDtoReportByFactDscrId(metaObject.getObjectId(), metaObject.getMetaModelManager());

        //  групповой объект для отчетов
        MetaTreeObject childMetaObject = new MetaTreeObject(LocaleResources.getString("metamodel.46"), MetaTreeObject.GROUP_REPORT, MetaTreeObject.GROUP_REPORT);
        childMetaObject.setFull(true);
        DefaultMutableTreeNode childMetaObjectRoot = new DefaultMutableTreeNode(childMetaObject);
        node.add(childMetaObjectRoot);
        MetaObject report;
        MetaTreeObject metaValueTreeObject;
        DefaultMutableTreeNode metaValueRoot;
        for (int i = 0; i < links.size(); i++) {
          report = ((LinkFDtoRepValue) links.get(i)).getReport();
          // строим корень для отчета
          metaValueTreeObject = new MetaTreeObject(report, report.getMetaObjectType() + 63 + 1, report.getId());
          metaValueRoot = new DefaultMutableTreeNode(metaValueTreeObject);
          // Only a non-recursive preview is built for each report.
          createChildNodes(metaValueRoot, false);
          childMetaObjectRoot.add(metaValueRoot);
        }
      }
    }
    // A group node (String object) is filled according to the node directly above it.
    if (metaTreeObject.getObject() instanceof String) {
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
      int objectType = ((MetaTreeObject) node.getUserObject()).getObjectType();
      int objectId = ((MetaTreeObject) node.getUserObject()).getObjectId();
      List objects = null;
      if (parent != null) {
        MetaTreeObject higherObject = (MetaTreeObject) parent.getUserObject();
        if (higherObject.getObject() instanceof MetaObject) {
          MetaObject metaObject = (MetaObject) higherObject.getObject();
          //  для узла служебного банка
          if (metaObject.getMetaObjectType() == MetaTreeObject.GROUP_MODEL
              && objectType == MetaTreeObject.GROUP_BANK) {
            // A bank group under a model gets one in-memory bank value for that model's id instead
            // of loaded children. Its field 0 is set to 0.
            ServiceBankValue bank = new ServiceBankValue("\u0421\u043b\u0443\u0436\u0435\u0431\u043d\u044b\u0439 \u0411\u0430\u043d\u043a", new Integer(metaObject.getId()), "Oracle");
            bank.setMetaModelManager(metaObject.getMetaModelManager());
            bank.setMetaObjectFieldValue(0, new Integer(0));
            objects = new ArrayList();
            objects.add(bank);
          } else
          //  для узла отчётов клетки
          if (metaObject.getMetaObjectType() == MetaTreeObject.GROUP_FACTDSCR
              && objectType == MetaTreeObject.GROUP_REPORT) {
            // A report group under a cell lists the reports of its link records, in link order.
            List links = LinkFDtoRepValue.getLinksFDtoReportByFactDscrId(metaObject.getObjectId(), metaObject.getMetaModelManager());
            objects = new ArrayList(links.size());
            for (int i = 0; i < links.size(); i++)
              objects.add(((LinkFDtoRepValue) links.get(i)).getReport());
          } else {
            //  типы дочерних объектов по номеру ссылочного поля
            int[] typesNumber = metaObject.getChildObjectTypes();
            //  типы дочерних объектов по идентификатору ссылочного поля
            int[][] typesId = metaObject.getChildObjectByIdTypes();
            if (typesNumber != null) {
              for (int i = 0; i < typesNumber.length; i++) {
                // getChilds is called only when the parent declares this group type.
                if (typesNumber[i] == objectType) {
                  objects = metaObject.getChilds(objectType);
                  break;
                }
              }
            }
            if (typesId != null) {
              for (int i = 0; i < typesId.length; i++) {
                // Both the type and the reference-field id must match. Results are appended to
                // those found by field number.
                if (typesId[i][0] == objectType && typesId[i][1] == objectId) {
                  if (objects == null)
                    objects = metaObject.getChildsById(objectType, objectId);
                  else objects.addAll(metaObject.getChildsById(objectType, objectId));
                  break;
                }
              }
            }
          }
        } else {
          //  дополнительно строим группу гис-здания
          MetaModelManager mmm = Kernel.getInstance().getSuperMetaModelManager();
          // A parent that is not a MetaObject, such as the metamodel root, makes this group list
          // every model. With no parent at all, every object of the group's own type is listed.
          List objectIDs = mmm.findAllMetaObjectIDs(MetaTreeObject.GROUP_MODEL);
          if (objectIDs != null && objectIDs.size() > 0) {
            objects = new ArrayList(objectIDs.size());
            for (int i = 0; i < objectIDs.size(); i++)
              objects.add(MetaObject.getMetaObject(MetaTreeObject.GROUP_MODEL, objectIDs.get(i), mmm));
          }
        }
      } else objects = MetaObject.getAllObjects(objectType, Kernel.getInstance().getSuperMetaModelManager());

      //  объекты метамодели
      if (objects != null) {
        // objects stays null when no branch applied. The group then has no children but is still
        // marked full.
        for (int i = 0; i < objects.size(); i++) {
          MetaObject metaObject = (MetaObject) objects.get(i);
          // The filter is the group node's. Null accepts every object. An exception for one object
          // is shown and skipped, so the remaining objects still load.
          SqlFilter filter = metaTreeObject.getFilter();
          try {
            if (filter == null || filter.filter(metaObject, Kernel.getInstance().getDbmsClient())) {
              //  строим дочерний узел для объекта метамодели
              MetaTreeObject metaValueTreeObject = new MetaTreeObject(metaObject, objectType + 63 + 1);
              DefaultMutableTreeNode metaValueRoot = new DefaultMutableTreeNode(metaValueTreeObject);
              // A placeholder is added only when the object declares child types, so leaf objects
              // show no expand handle.
              if ((metaObject.getChildObjectTypes() != null) || (metaObject.getChildObjectByIdTypes() != null)) {
                MetaTreeObject nullTreeObject = new MetaTreeObject("", -1);
                DefaultMutableTreeNode nullRoot = new DefaultMutableTreeNode(nullTreeObject);
                metaValueRoot.add(nullRoot);
              }
              node.add(metaValueRoot);
            }
          } catch (Exception e) {
            Kernel.getInstance().showError(e);
          }
        }
      }
    }
    ((MetaTreeObject) node.getUserObject()).setFull(true);
    Kernel.getInstance().getCurrentFrame().setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Поиск идентификатора гис-здания.
   *
   * @param node текущий узел дерева
   * @return идентификатор здания
   */
  public static int findModelId(DefaultMutableTreeNode node) {
    // Walks up from the node itself until it finds VALUE_MODEL (65). Returns -1 when the root is
    // passed without finding one. Every user object on the way must be a MetaTreeObject.
    while (((MetaTreeObject) node.getUserObject()).getObjectType() != MetaTreeObject.VALUE_MODEL) {
      node = (DefaultMutableTreeNode) node.getParent();
      if (node == null) return -1;
    }
    return ((MetaObject) ((MetaTreeObject) node.getUserObject()).getObject()).getId();
  }

  /**
   * Поиск элемента в дереве.
   *
   * @param node         узел дерева, с которого ведется поиск
   * @param filter       фильтр
   * @param uniqueSeach  если true, то найденный путь уникальный и не будет совпадать ни с одним ранее найденным
   * @param relationSqlF если true, то фильтр работает с любыми потомками объекта заданного типа, иначе дополнительные потомки данного типа игнорируются
   * @return путь
   */
  public static TreePath findInTree(DefaultMutableTreeNode node, SqlFilter filter, boolean uniqueSeach, boolean relationSqlF) {
    // Depth-first, pre-order search that returns the path of the first match, or null. As side
    // effects it expands unfilled nodes and records matches in finds. With relationSqlF false it
    // does not descend below a node whose type is the filter's type + 64.
    boolean find = false;
    TreePath result = null;
    MetaTreeObject metaTreeObject = (MetaTreeObject) node.getUserObject();

    //  проходим фильтром элемент дерева
    if (metaTreeObject.getObject() instanceof MetaObject) find = filter.find((MetaObject) metaTreeObject.getObject());

    //  если нашли путь, то запоминаем
    if (find) {
      result = new TreePath(node.getPath());
      // contains compares MetaTreeObject by identity, because equals is not overridden. A unique
      // search therefore skips the same node instance, but an equal object in another node still
      // counts as new. Non-unique searches record their matches too.
      if (!uniqueSeach || (uniqueSeach && !finds.contains(((DefaultMutableTreeNode) result.getLastPathComponent()).getUserObject()))) {
        finds.add(((DefaultMutableTreeNode) result.getLastPathComponent()).getUserObject());
      } else {
        result = null;
        find = false;
      }
    }
    //  если не нашли путь
    if (!find) {
      //  если не работаем с любыми потомками, возвращаемся. например, GROUP_FACTDSCR = 3
      if (!relationSqlF && ((filter.getMetaObjectTypeForFind() + 63 + 1) == ((MetaTreeObject) node.getUserObject()).getObjectType()))
        return null;

      //  чтобы просеивать все потомки текущего элемента, добавляем их, а вдруг они еще не добавлены
      if (!((MetaTreeObject) node.getUserObject()).isFull()) expandTreeNode(node);

      //  проходим такой-же фильтр с дочерними объектами
      for (int i = 0; i < node.getChildCount(); i++) {
        // The first non-null result stops the loop. Later siblings are not searched.
        result = findInTree((DefaultMutableTreeNode) node.getChildAt(i), filter, uniqueSeach, relationSqlF);
        if (result != null) break;
      }
    }
    return result;
  }

  /**
   * Создание дерева типов вершин.
   * Дерево может содержать дублирующие типы.
   *
   * @param root Запускающий узел.
   */
  public static void createTypeTree(DefaultMutableTreeNode root) {
    // Expands every unfilled node below root, which may load the whole subtree.
    TcreateTypeTree(root, null);
  }

  /**
   * Mirrors the structure of root, with each node holding the Integer objectType of its
   * counterpart. A null parent starts a new tree.
   */
  public static void TcreateTypeTree(DefaultMutableTreeNode root, DefaultMutableTreeNode parent) {
    Integer type = new Integer(((MetaTreeObject) root.getUserObject()).getObjectType());
    DefaultMutableTreeNode typeNode;

    if (parent == null) {
      // The new top node replaces typeTree.
      parent = typeNode = typeTree = new DefaultMutableTreeNode(type);
    }

    //  чтобы просеивать все потомки текущего элемента, добавляем их, а вдруг они еще не добавлены
    if (!((MetaTreeObject) root.getUserObject()).isFull()) expandTreeNode(root);

    for (int i = 0; i < root.getChildCount(); i++) {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
      // The type node is attached before recursing, so sibling order matches root.
      parent.add(typeNode = new DefaultMutableTreeNode(new Integer(((MetaTreeObject) child.getUserObject()).getObjectType())));
      TcreateTypeTree(child, typeNode);
    }
  }
}
