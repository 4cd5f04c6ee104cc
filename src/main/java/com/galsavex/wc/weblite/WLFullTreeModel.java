package com.galsavex.wc.weblite;

import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree of a fact's parent and child facts, built lazily: a node gets its children on first
 * expansion and is then marked full.
 */
public class WLFullTreeModel extends DefaultTreeModel {

    public static final String childGroup = "Дочерние";
    public static final String parentGroup = "Родительские";

    private int _modelId;

    public WLFullTreeModel(TreeNode root) {
        super(root);
    }

    /**
     * Инициализация модели. Создание корня
     *
     * @param dscr - описание факта для которого создается дерево (корневой узел)
     */
    public void initTreeModel(FactDscrValue dscr, int modelId) {
        _modelId = modelId;
        MetaTreeObject mto = new MetaTreeObject(dscr, MetaTreeObject.VALUE_FACTDSCR);
        // The root's groups are built right away, so the root is full; the groups are not, and get
        // filled on first expansion.
        mto.setFull(true);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(mto);
        addGroups(root);//создание двух групп Родительские и Дочерние

        setRoot(root);
    }


    /**
     * Раскрытие узла дерева
     *
     * @param treeNode - раскрываемый узел
     */
    public void expandTreeNode(DefaultMutableTreeNode treeNode) {
        // Drops the placeholder child the node was created with, so the real children take its
        // place; a group with no parent is left with no children.
        treeNode.removeAllChildren();
        FactDscrValue dscr;
        List<FactDscrValue> lst;
        MetaTreeObject mto = (MetaTreeObject) treeNode.getUserObject();
        if (mto.getObject() instanceof String) {// узел - группа
            if (treeNode.getParent() != null) {
                dscr = (FactDscrValue) ((MetaTreeObject) ((DefaultMutableTreeNode) treeNode.getParent()).getUserObject()).getObject(); //нужен для формирования списка родителей или детей
                //Заполнение списка родительскими или дочерними объетками
                if (mto.getObject().equals(childGroup)) {
                    lst = dscr.getChildFactDscrs(_modelId);
                } else {
                    // CLS_FK parents follow FK parents; each call removes duplicates only within
                    // its own type.
                    lst = getParentFactsByType(dscr, FieldLogicalType.FK);
                    lst.addAll(getParentFactsByType(dscr, FieldLogicalType.CLS_FK));
                }
                //удаляем объект, с которым имеется связь
                if (treeNode.getParent().getParent() != null && treeNode.getParent().getParent().getParent() != null) {
                    FactDscrValue dscrRemove = (FactDscrValue) ((MetaTreeObject) ((DefaultMutableTreeNode) treeNode.getParent().getParent().getParent()).getUserObject()).getObject();
                    lst.remove(dscrRemove);
                }
                for (int i = 0; i < lst.size(); i++) {// Создание списка объектов, который станет списком потомков для узла-группы
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(new MetaTreeObject(lst.get(i), MetaTreeObject.VALUE_FACTDSCR));
                    // Each new fact node gets an empty placeholder child so the tree shows it as
                    // expandable before its groups are built.
                    MetaTreeObject m = new MetaTreeObject("", -1);
                    DefaultMutableTreeNode nd = new DefaultMutableTreeNode(m);
                    node.add(nd);
                    treeNode.add(node);
                }
            }
        } else {//для узла-факта строим подгруппы
            addGroups(treeNode);
        }
        // The will-expand listener skips full nodes, so later expansions keep the children built
        // here.
        mto.setFull(true);
    }

    /**
     * Создание двух групп (Родительские и Дочерние) в узле дерева
     */
    private void addGroups(DefaultMutableTreeNode root) {
        // The placeholder object m is shared by both groups, each holding it in its own node; the
        // parent group ends up first and the child group second.
        MetaTreeObject m = new MetaTreeObject("", -1);
        DefaultMutableTreeNode nd = new DefaultMutableTreeNode(m);
        DefaultMutableTreeNode gr1 = new DefaultMutableTreeNode(new MetaTreeObject(parentGroup, MetaTreeObject.GROUP_FACTDSCR));
        gr1.add(nd);

        root.add(gr1);
        DefaultMutableTreeNode gr2 = new DefaultMutableTreeNode(new MetaTreeObject(childGroup, MetaTreeObject.GROUP_FACTDSCR));
        gr2.add(new DefaultMutableTreeNode(m));

        root.add(gr1);
        root.add(gr2);

    }


    /**
     * Получение списка родительских фактов по типу атрибутов
     *
     * @param dscr - описание факта
     * @param t    - тип анализируемых атрибутов факта (FieldLogicalType.FK или FieldLogicalType.CLS_FK)
     * @return List - список родительских фактов
     */
    private List<FactDscrValue> getParentFactsByType(FactDscrValue dscr, FieldLogicalType t) {
        List<FactDscrValue> retLst = new ArrayList<FactDscrValue>();
        List<FactDscrAttrValue> lst = dscr.getFactDscrAttrsByLogicalType(t);
        for (int i = 0; i < lst.size(); i++) {
            List<FactDscrValue> fks = (lst.get(i)).getFkFactDscrs(_modelId);
            for (int j = 0; j < fks.size(); j++) {
                // Keeps each parent fact once, by equals, in the order first met across all
                // attributes of type t.
                if (!retLst.contains(fks.get(j))) {
                    retLst.add(fks.get(j));
                }
            }
        }
        return retLst;
    }
}
