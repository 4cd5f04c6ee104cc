/*
 * Builds a lazily expanded Swing tree over the metamodel: models, a bank group, banks, fact and
 * graphic cartridge groups, cartridges, then tables with their fields and layers. Each call to
 * expandTreeNode discards a node's children and rebuilds them from the type stored in the node's
 * MetaTreeObject. Value nodes get fixed, localized group nodes, and group nodes load the real
 * objects held by an ancestor node. Every node that can have children gets one placeholder child
 * of type -1, so it shows as expandable until it is expanded; table fields and layers get none and
 * stay leaves. The Component constructor builds and expands the root at once, while the TreeNode
 * constructor keeps the given root and leaves owner null.
 */
package com.galsavex.wc.constructor2.model.tree;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;

import java.awt.Component;
import java.awt.Cursor;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * TreeModel for range securitydomain tree.
 */
public class SecurityTreeModel extends DefaultTreeModel {
    /**
     * Receives the wait cursor during expansion when set; only the Component constructor sets
     * it.
     */
    private Component owner;

    /**
     * Creates a new SecurityTreeModel object.
     */
    public SecurityTreeModel(TreeNode root) {
        // Keeps the given root as is: nothing is loaded or expanded here, and with owner left null
        // no cursor changes happen later.
        super(root);
    }

    /**
     * Creates a new SecurityTreeModel object.
     */
    public SecurityTreeModel(Component owner) {
        super(new DefaultMutableTreeNode());
        this.owner = owner;
        reinit();
    }

    //initialize root node
    public void reinit() {
        // DefaultTreeModel.setRoot swaps the whole tree and notifies listeners, so calling this
        // again reloads the model list from the manager.
        setRoot(createTreeModel());
    }

    //initialize root node
    private DefaultMutableTreeNode createTreeModel() {
        // Only the root is expanded eagerly. Its GROUP_MODEL type makes expandTreeNode list every
        // model at once, while deeper levels wait until they are expanded.
        MetaTreeObject metanode = new MetaTreeObject(LocaleResources.getString("metamodel.gismodels"),
                                        MetaTreeObject.GROUP_MODEL);
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(metanode);
        expandTreeNode(rootNode);
        return rootNode;
    }

    /**
     * Requires dmtn's user object to be a MetaTreeObject, and for group nodes the ancestors must
     * be the nodes this method built, at the depths used below, or the casts fail. A type that
     * matches no branch, such as -1, adds no children but is still marked full.
     */
    public void expandTreeNode(DefaultMutableTreeNode dmtn) {
        MetaModelClientManager mgmtr = Kernel.getInstance().getSuperMetaModelManager();
        //resetting childs
        if (owner != null) {
            owner.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
        // Clearing first removes the placeholder and stops a second expansion from adding
        // duplicates, since every branch only appends.
        dmtn.removeAllChildren();
        MetaTreeObject mto = (MetaTreeObject) dmtn.getUserObject();
        if (mto.getObjectType() == MetaTreeObject.GROUP_MODEL) {
            // Every element of the returned list is cast to ModelValue, so the list must hold only
            // models.
            List mdllist = MetaObject.getAllObjects(MetaObjectTypes.MODEL,
                        mgmtr);
            for (int i = 0; i < mdllist.size(); i++) {
                ModelValue mdl = (ModelValue) mdllist.get(i);
                MetaTreeObject fmdl = new MetaTreeObject(mdl, MetaTreeObject.VALUE_MODEL);
                DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(fmdl);
                // Placeholder with an empty label and type -1: it makes the model node expandable
                // and is dropped by removeAllChildren when that node is expanded.
                MetaTreeObject tmtn = new MetaTreeObject("",-1);
                dmtn2.add(new DefaultMutableTreeNode(tmtn));
                dmtn.add(dmtn2);
            }

        } else if (mto.getObjectType() == MetaTreeObject.VALUE_MODEL) {
            // A model does not list its banks directly; it gets a single bank group node, and that
            // group loads the banks on its own expansion.
            MetaTreeObject mtoj = new MetaTreeObject(LocaleResources.getString("metamodel.21"),
                    MetaTreeObject.GROUP_BANK);
            DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(mtoj);
            //dummy
            MetaTreeObject tmtn = new MetaTreeObject("",-1);
            dmtn2.add(new DefaultMutableTreeNode(tmtn));
            dmtn.add(dmtn2);
        } else if (mto.getObjectType() == MetaTreeObject.GROUP_BANK) {
            // The parent of a GROUP_BANK node is always the VALUE_MODEL node created in the branch above.
            ModelValue mdl=(ModelValue)((MetaTreeObject) ((DefaultMutableTreeNode) dmtn.getParent()).getUserObject()).
                getObject();
            // The parent model selects its banks through the BankValue.MODELID field.
            List bnklist = mdl.getChildsById(MetaObjectTypes.BANK, BankValue.MODELID);
            for (int i = 0; i < bnklist.size(); i++) {
                BankValue bnk = (BankValue) bnklist.get(i);
                MetaTreeObject fbnk = new MetaTreeObject(bnk, MetaTreeObject.VALUE_BANK);
                DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(fbnk);
                MetaTreeObject tmtn = new MetaTreeObject("",-1);
                dmtn2.add(new DefaultMutableTreeNode(tmtn));
                dmtn.add(dmtn2);
            }
        } else if (mto.getObjectType() == MetaTreeObject.VALUE_BANK) {
            //appending kind bank
            MetaTreeObject mtoj = new MetaTreeObject(LocaleResources.getString("metamodel.23"),
                    MetaTreeObject.GROUP_FACTCARTRIDGE);
            // A bank always gets two group nodes, fact cartridges first and then graphic
            // cartridges, each with its own placeholder.
            MetaTreeObject mtoj2 = new MetaTreeObject(LocaleResources.getString("metamodel.25"),
                    MetaTreeObject.GROUP_GRAPHICCARTRIDGE);
            DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(mtoj);
            //dummy
            MetaTreeObject tmtn = new MetaTreeObject("",-1);
            dmtn2.add(new DefaultMutableTreeNode(tmtn));
            dmtn.add(dmtn2);
            dmtn2 = new DefaultMutableTreeNode(mtoj2);
            //dummy
            tmtn = new MetaTreeObject("",-1);
            dmtn2.add(new DefaultMutableTreeNode(tmtn));
            dmtn.add(dmtn2);
        } else if (mto.getObjectType() == MetaTreeObject.GROUP_FACTCARTRIDGE) {
            // The parent of a GROUP_FACTCARTRIDGE node is the VALUE_BANK node that created it.
            BankValue bnk = (BankValue)((MetaTreeObject) ((DefaultMutableTreeNode) dmtn.getParent()).getUserObject()).
                getObject();
            List slist = bnk.getChildsById(MetaObjectTypes.FACTCARTRIDGE, FactCartridgeValue.BANKID);
            DefaultMutableTreeNode dmtn2;
            for (int i = 0; i < slist.size(); i++) {
                FactCartridgeValue sca = (FactCartridgeValue) slist.get(i);
                // Archived fact cartridges get no node, so the group can end up with no children
                // even when the bank has cartridges.
                if (!sca.isArchive()) {
                    MetaTreeObject mtl = new MetaTreeObject(sca, MetaTreeObject.VALUE_FACTCARTRIDGE);
                    dmtn2 = new DefaultMutableTreeNode(mtl);
                    //dummy
                    MetaTreeObject tmtn = new MetaTreeObject("",-1);
                    dmtn2.add(new DefaultMutableTreeNode(tmtn));
                    dmtn.add(dmtn2);
                }
            }
        } else if (mto.getObjectType() == MetaTreeObject.VALUE_FACTCARTRIDGE) {
             MetaTreeObject mtoj = new MetaTreeObject(LocaleResources.getString(
                            "metamodel.11"), MetaTreeObject.GROUP_TABLE);
            DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(mtoj);
            //dummy
            MetaTreeObject tmtn = new MetaTreeObject("",-1);
            dmtn2.add(new DefaultMutableTreeNode(tmtn));
            dmtn.add(dmtn2);
        } else if (mto.getObjectType() == MetaTreeObject.GROUP_TABLE) {

            // Three steps up lead from GROUP_TABLE to VALUE_FACTCARTRIDGE, then
            // GROUP_FACTCARTRIDGE, then VALUE_BANK. Adding or removing a level in the tree shifts
            // this count.
            BankValue bnk =(BankValue)((MetaTreeObject) ((DefaultMutableTreeNode) dmtn.getParent().getParent().getParent()).getUserObject()).
                    getObject();
            FactCartridgeValue factCartridge = (FactCartridgeValue)((MetaTreeObject) ((DefaultMutableTreeNode) dmtn.getParent()).getUserObject()).
                    getObject();
            // Tables come from the cartridge's getChilds by type, not through an id field as banks
            // and cartridges do.
            List tlist = factCartridge.getChilds(MetaObjectTypes.TABLE);
            //appending table collection
            for (int i = 0; i < tlist.size(); i++) {
                TableValue tbl = (TableValue) tlist.get(i);
                MetaTreeObject tbl2 = new MetaTreeObject(tbl, MetaTreeObject.VALUE_TABLE);
                DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(tbl2);
                MetaTreeObject tmtn = new MetaTreeObject("",-1);
                dmtn2.add(new DefaultMutableTreeNode(tmtn));
                dmtn.add(dmtn2);
            }
        } else if (mto.getObjectType() == MetaTreeObject.VALUE_TABLE) {
            MetaTreeObject mtoj = new MetaTreeObject(LocaleResources.getString(
                            "metamodel.12"), MetaTreeObject.GROUP_TABLEFIELD);
            DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(mtoj);
            //dummy
            MetaTreeObject tmtn = new MetaTreeObject("",-1);
            dmtn2.add(new DefaultMutableTreeNode(tmtn));
            dmtn.add(dmtn2);
        } else if (mto.getObjectType() == MetaTreeObject.GROUP_TABLEFIELD) {
            // Five steps up lead from GROUP_TABLEFIELD to VALUE_TABLE, GROUP_TABLE,
            // VALUE_FACTCARTRIDGE, GROUP_FACTCARTRIDGE, and then VALUE_BANK.
            BankValue bnk =(BankValue)((MetaTreeObject) ((DefaultMutableTreeNode) dmtn.getParent().getParent().getParent().getParent().getParent()).getUserObject()).
                    getObject();
            TableValue stable = (TableValue)((MetaTreeObject) ((DefaultMutableTreeNode) dmtn.getParent()).getUserObject()).
                    getObject();
            List flist = stable.getChildsById(MetaObjectTypes.TABLEFIELD, TableFieldValue.TABLEID);
            //appending semantic field collection
            for (int i = 0; i < flist.size(); i++) {
                TableFieldValue sfield = (TableFieldValue) flist.get(i);
                MetaTreeObject sfield2 = new MetaTreeObject(sfield, MetaTreeObject.VALUE_TABLEFIELD);
                DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(sfield2);
                // Field nodes get no placeholder, so they show as leaves and are never expanded.
                dmtn.add(dmtn2);
            }
        } else if (mto.getObjectType() == MetaTreeObject.GROUP_GRAPHICCARTRIDGE) {
            BankValue bnk = (BankValue)((MetaTreeObject) ((DefaultMutableTreeNode) dmtn.getParent()).getUserObject()).
                getObject();
            List lrlist = bnk.getChildsById(MetaObjectTypes.GRAPHICCARTRIDGE, GraphicCartridgeValue.BANKID);
            DefaultMutableTreeNode dmtn2;
            for (int i = 0; i < lrlist.size(); i++) {
                GraphicCartridgeValue lr = (GraphicCartridgeValue) lrlist.get(i);
                MetaTreeObject mtl = new MetaTreeObject(lr, MetaTreeObject.VALUE_GRAPHICCARTRIDGE);
                dmtn2 = new DefaultMutableTreeNode(mtl);
                //dummy
                MetaTreeObject tmtn = new MetaTreeObject("",-1);
                dmtn2.add(new DefaultMutableTreeNode(tmtn));
                dmtn.add(dmtn2);
            }
        } else if (mto.getObjectType() == MetaTreeObject.VALUE_GRAPHICCARTRIDGE) {
            MetaTreeObject mtoj = new MetaTreeObject(LocaleResources.getString(
                            "metamodel.17"), MetaTreeObject.GROUP_LAYER);
            DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(mtoj);
            //dummy
            MetaTreeObject tmtn = new MetaTreeObject("",-1);
            dmtn2.add(new DefaultMutableTreeNode(tmtn));
            dmtn.add(dmtn2);
        } else if (mto.getObjectType() == MetaTreeObject.GROUP_LAYER) {
            // Three steps up lead from GROUP_LAYER to VALUE_GRAPHICCARTRIDGE, then
            // GROUP_GRAPHICCARTRIDGE, then VALUE_BANK.
            BankValue bnk = (BankValue)((MetaTreeObject) ((DefaultMutableTreeNode) dmtn.getParent().getParent().getParent()).getUserObject()).
                getObject();
            GraphicCartridgeValue listlayer = (GraphicCartridgeValue)((MetaTreeObject) ((DefaultMutableTreeNode) dmtn.getParent()).getUserObject()).
                getObject();
            List llist = listlayer.getLayers();
            for (int i = 0; i < llist.size(); i++) {
                LayerValue layer = (LayerValue) llist.get(i);
                MetaTreeObject lyr = new MetaTreeObject(layer, MetaTreeObject.VALUE_LAYER);
                DefaultMutableTreeNode newlayer=new DefaultMutableTreeNode(lyr);
                // Layers are added without a placeholder, so they end the graphic branch as
                // leaves.
                dmtn.add(newlayer);
            }
        }
        // This runs after whichever branch matched, including none, so a node with no loadable
        // children is still flagged as loaded.
        mto.setFull(true); //symbolizes that children are already loaded
        if (owner != null) {
            // Undoes the wait cursor set at the start, for the same owner.
            owner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

    }
}
