/*
 * Applies the changes recorded by TableVerifier to the meta model, one tree node at a time. change
 * reads the node's VerifierTreeObject. For one change type it creates missing cartridges and links
 * tables or layers; for the other it removes cartridges or unlinks tables or layers. Either way it
 * then hands the node to completeChangeStep. The two maps remember which new cartridge was created
 * for each reference cartridge, so a cartridge node must be applied before the table or layer
 * nodes that belong to it.
 */
package com.galsavex.wc.constructor2.verifier;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.FactParamValue;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public class TableVerifierResultDialog extends VerifierResultDialog {
    /**
     * Keyed by the reference cartridge object held in the tree entry, with the cartridge re-read
     * after creation as the value; entries are kept for the dialog's lifetime.
     */
    private HashMap<FactCartridgeValue, FactCartridgeValue> newFactCartrighes = new HashMap();
    private HashMap<GraphicCartridgeValue, GraphicCartridgeValue> newGraphicCartrighes = new HashMap();

    public TableVerifierResultDialog(Dialog parent) {
        super(parent);
    }

    @Override
    protected void createSpecificGui(JPanel panel) {
    }

    public TableVerifierResultDialog(Frame parent) {
        super(parent);
    }


    /**
     * A change of -1 accepts either change type; any other value must equal the node's change
     * type, or the method returns 0 without touching the meta model. A failed meta-model call
     * shows the error, and the node still goes through completeChangeStep.
     */
    @Override
    protected int change(DefaultMutableTreeNode node, int change, int postFix, int type) {
        MetaModelManager mm = Kernel.getInstance().getSuperMetaModelManager();

        VerifierTreeObject vto = (VerifierTreeObject) node.getUserObject();
        int changeType = vto.getChangeType();
        switch(changeType) {
            case 1:
                if(change == -1 || change == 1) {
                    if(vto.getObjectType() == VerifierTreeObject.OBJECT_TYPE_FACTCARTRIGHE) {
                        FactCartridgeValue fc = (FactCartridgeValue) vto.getObject();
                        // The new cartridge copies only the name from the reference one; postFix
                        // is passed in as the second constructor argument.
                        FactCartridgeValue newFC = new FactCartridgeValue(fc.getName(), postFix, false);
                        try {
                            Object cartrId = mm.create(newFC);
                            // Re-reads the cartridge by the id that create returned, so the map
                            // holds the stored object rather than the local one.
                            newFC = FactCartridgeValue.getFactCartridge(cartrId, mm);
                            newFactCartrighes.put(fc, newFC);
                            String path = fc.getProperty("path");
                            // The user is asked for the path property, with the reference
                            // cartridge's value offered as the default. The answer is stored as a
                            // separate parameter object tied to the new cartridge id.
                            path = JOptionPane.showInputDialog("Укажите значение параметра path для картриджа " + newFC.getName(), path);
                            FactParamValue fpv = new FactParamValue("path", path, (Integer) cartrId);
                            mm.create(fpv);
                        } catch (MetaException e) {
                            Kernel.getInstance().showError(e);
                        }
                    } else
                    if(vto.getObjectType() == VerifierTreeObject.OBJECT_TYPE_TABLE) {
                        TableToFactCartridgePair tfcp = (TableToFactCartridgePair) vto.getObject();
                        TableValue t = tfcp.getTable();
                        FactCartridgeValue fc = tfcp.getCartridge();
                        // For a table of a reference-only cartridge, the pair holds the reference
                        // cartridge, so this lookup redirects the link to the cartridge created
                        // earlier. Tables of a matched cartridge are paired with the bank's own
                        // cartridge and are linked to it unchanged.
                        FactCartridgeValue newFC = newFactCartrighes.get(fc);
                        if(newFC != null) {
                            fc = newFC;
                        }
                        try {
                            mm.link(t, fc);
                        } catch (MetaException e) {
                            Kernel.getInstance().showError(e);
                        }
                    } else
                    if(vto.getObjectType() == VerifierTreeObject.OBJECT_TYPE_GRAPHICCARTRIGHE) {
                        GraphicCartridgeValue gc = (GraphicCartridgeValue) vto.getObject();
                        // Unlike fact cartridges, the DBMS type is copied and no path is asked
                        // for.
                        GraphicCartridgeValue newGC = new GraphicCartridgeValue(gc.getName(), postFix, gc.getDbmsType());
                        try {
                            Object gcId = mm.create(newGC);
                            newGC = GraphicCartridgeValue.getGraphicCartridge(gcId, mm);
                            newGraphicCartrighes.put(gc, newGC);
                        } catch (MetaException e) {
                            Kernel.getInstance().showError(e);
                        }
                    } else
                    if(vto.getObjectType() == VerifierTreeObject.OBJECT_TYPE_LAYER) {
                        LayerToGraphicCartridgePair lgcp = (LayerToGraphicCartridgePair) vto.getObject();
                        LayerValue l = lgcp.getLayer();
                        GraphicCartridgeValue gc = lgcp.getCartridge();
                        GraphicCartridgeValue newFC = newGraphicCartrighes.get(gc);
                        if(newFC != null) {
                            gc = newFC;
                        }
                        try {
                            mm.link(l, gc);
                        } catch (MetaException e) {
                            Kernel.getInstance().showError(e);
                        }
                    }
                    return completeChangeStep(node, type, 1);
                }
                break;
            // Whole cartridges are removed, while table and layer entries only break their link to
            // the cartridge.
            case 2:
                if(change == -1 || change == 2) {
                    if(vto.getObjectType() == VerifierTreeObject.OBJECT_TYPE_FACTCARTRIGHE) {
                        FactCartridgeValue fc = (FactCartridgeValue) vto.getObject();
                        try {
                            mm.remove(fc);
                        } catch (MetaException e) {
                            Kernel.getInstance().showError(e);
                        }
                    } else
                    if(vto.getObjectType() == VerifierTreeObject.OBJECT_TYPE_TABLE) {
                        TableToFactCartridgePair tfcp = (TableToFactCartridgePair) vto.getObject();
                        TableValue t = tfcp.getTable();
                        FactCartridgeValue fc = tfcp.getCartridge();
                        try {
                            mm.unlink(t, fc);
                        } catch (MetaException e) {
                            Kernel.getInstance().showError(e);
                        }
                    } else
                    if(vto.getObjectType() == VerifierTreeObject.OBJECT_TYPE_GRAPHICCARTRIGHE) {
                        GraphicCartridgeValue gc = (GraphicCartridgeValue) vto.getObject();
                        try {
                            mm.remove(gc);
                        } catch (MetaException e) {
                            Kernel.getInstance().showError(e);
                        }
                    } else
                    if(vto.getObjectType() == VerifierTreeObject.OBJECT_TYPE_LAYER) {
                        LayerToGraphicCartridgePair lgcp = (LayerToGraphicCartridgePair) vto.getObject();
                        LayerValue l = lgcp.getLayer();
                        GraphicCartridgeValue gc = lgcp.getCartridge();
                        try {
                            mm.unlink(l, gc);
                        } catch (MetaException e) {
                            Kernel.getInstance().showError(e);
                        }
                    }
                    return completeChangeStep(node, type, 2);
                }
                break;
            default:
                break;
        }

        return 0;
    }

}
