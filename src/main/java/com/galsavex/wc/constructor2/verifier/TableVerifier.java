/*
 * Compares each selected bank with a reference bank and records, per bank, the fact cartridges
 * with their tables and the graphic cartridges with their layers that would have to be added to or
 * deleted from that bank to match the reference. Verifier.run calls verify once per bank id on a
 * worker thread. verify writes VerifierTreeObject entries into the per-bank map from getBankHash,
 * and TableVerifierResultDialog later applies them. Cartridges are paired by name through findFC
 * and findGC, while tables and layers are paired by list equality.
 */
package com.galsavex.wc.constructor2.verifier;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.ServiceBankValue;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.swing.ProcessListener;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class TableVerifier extends Verifier {
    /**
     * The values follow the item order of the mode combo box in TableVerifierDialog, whose
     * selected index is passed straight to init as type: 0 compares both kinds, 1 only fact
     * cartridges and tables, 2 only graphic cartridges and layers.
     */
    public static final int TYPE_TABLES_AND_LAYERS = 0;

    public static final int TYPE_TABLES = 1;

    public static final int TYPE_LAYERS = 2;

    private Integer etalonBankId;
    private int type;

    public void init(Integer etalonBankId, List<Integer> bankIds, ProcessListener listener, int type) {
        this.etalonBankId = etalonBankId;
        this.bankIds = bankIds;
        this.listener = listener;
        this.type = type;
    }


    /**
     * Returns -1 as soon as the stop flag is seen, which makes Verifier.run end the whole pass
     * with endProcess(-1). Otherwise it returns 1, including when either bank cannot be loaded; in
     * that case nothing is recorded for this bank and the pass moves on. The flag is polled here
     * and inside every loop, so a cancel takes effect between items.
     */
    @Override
    protected int verify(Object bankIdObject) {
        if(stop) {
            return -1;
        }
        MetaModelClientManager mm = Kernel.getInstance().getSuperMetaModelManager();

        BankValue bank = BankValue.getBank(bankIdObject, mm);
        BankValue etalon;

        // id 0 stands for the service bank, which is built locally
        if(etalonBankId == 0) {
            etalon = new ServiceBankValue("Служебный Банк", -1, "Oracle");
            ((ServiceBankValue) etalon).setMetaModelManager(mm);
            etalon.setMetaObjectFieldValue(0, 0);
        }
        else {
            etalon = BankValue.getBank(etalonBankId, mm);
        }

        if(bank == null || etalon == null) {
            return 1;
        }

        if(type == TYPE_TABLES_AND_LAYERS || type == TYPE_TABLES) {
            List<FactCartridgeValue> bfcs = bank.getFactCartridges();
            List<FactCartridgeValue> efcs = etalon.getFactCartridges();

            for (FactCartridgeValue bfc : bfcs) {
                if(stop) {
                    return -1;
                }
                // When the bank has a cartridge whose name the reference lacks, the whole
                // cartridge is marked for deletion and its tables are not listed separately.
                FactCartridgeValue efc = findFC(efcs, bfc);
                if(efc == null) {
                    VerifierTreeObject vto = new VerifierTreeObject(VerifierTreeObject.DELETE_FROM_BANK, VerifierTreeObject.OBJECT_TYPE_FACTCARTRIGHE, bfc);
                    // Entries are keyed by hashCode, so two items with the same hash code in one
                    // bank share a single entry and the later one replaces the earlier.
                    getBankHash(bankIdObject).put(bfc.hashCode(), vto);
                }
                else {
                    List<TableValue> tbfc = bfc.getTables();
                    List<TableValue> tefc = efc.getTables();

                    // Example: bank cartridge A holds tables t1 and t2, and reference A holds t2
                    // and t3. t1 is marked for deletion, t2 is removed from the reference list as
                    // matched, and t3 is left for the next loop to mark for adding.
                    for (TableValue t : tbfc) {
                    if(stop) {
                        return -1;
                    }
                        if (tefc.contains(t)) {
                            tefc.remove(t);
                            continue;
                        }
                        TableToFactCartridgePair tfcp = new TableToFactCartridgePair(t, bfc);
                        VerifierTreeObject vto = new VerifierTreeObject(VerifierTreeObject.DELETE_FROM_BANK, VerifierTreeObject.OBJECT_TYPE_TABLE, tfcp);
                        getBankHash(bankIdObject).put(tfcp.hashCode(), vto);
                    }

                    for (TableValue t : tefc) {
                    if(stop) {
                        return -1;
                    }
                        // Missing tables are paired with the bank's cartridge bfc, so applying the
                        // addition links them to the existing bank cartridge.
                        TableToFactCartridgePair tfcp = new TableToFactCartridgePair(t, bfc);
                        VerifierTreeObject vto = new VerifierTreeObject(VerifierTreeObject.ADD_TO_BANK, VerifierTreeObject.OBJECT_TYPE_TABLE, tfcp);
                        getBankHash(bankIdObject).put(tfcp.hashCode(), vto);
                    }

                    // Removing the matched reference cartridge leaves in efcs only reference
                    // cartridges with no namesake in the bank, which the loop below treats as new.
                    efcs.remove(efc);
                }
            }

            // Each unmatched reference cartridge is recorded for adding, and each of its tables is
            // paired with that reference cartridge. TableVerifierResultDialog substitutes the
            // cartridge it creates when it applies these table entries.
            for (FactCartridgeValue efc : efcs) {
                if(stop) {
                    return -1;
                }
                VerifierTreeObject vto = new VerifierTreeObject(VerifierTreeObject.ADD_TO_BANK, VerifierTreeObject.OBJECT_TYPE_FACTCARTRIGHE, efc);
                getBankHash(bankIdObject).put(efc.hashCode(), vto);

                List<TableValue> tefc = efc.getTables();
                for (TableValue t : tefc) {
                    if(stop) {
                        return -1;
                    }
                    TableToFactCartridgePair tfcp = new TableToFactCartridgePair(t, efc);
                    VerifierTreeObject vto1 = new VerifierTreeObject(VerifierTreeObject.ADD_TO_BANK, VerifierTreeObject.OBJECT_TYPE_TABLE, tfcp);
                    getBankHash(bankIdObject).put(tfcp.hashCode(), vto1);
                }
            }
        }

        // Same comparison for graphic cartridges and their layers, with findGC matching by name
        // and layers matched by list equality.
        if(type == TYPE_TABLES_AND_LAYERS || type == TYPE_LAYERS) {
            List<GraphicCartridgeValue> bfcs = bank.getGraphicCartridges();
            List<GraphicCartridgeValue> efcs = etalon.getGraphicCartridges();

            for (GraphicCartridgeValue bfc : bfcs) {
                if(stop) {
                    return -1;
                }
                GraphicCartridgeValue efc = findGC(efcs, bfc);
                if(efc == null) {
                    VerifierTreeObject vto = new VerifierTreeObject(VerifierTreeObject.DELETE_FROM_BANK, VerifierTreeObject.OBJECT_TYPE_GRAPHICCARTRIGHE, bfc);
                    getBankHash(bankIdObject).put(bfc.hashCode(), vto);
                }
                else {
                    List<LayerValue> tbfc = bfc.getLayers();
                    List<LayerValue> tefc = efc.getLayers();

                    for (LayerValue t : tbfc) {
                        if(stop) {
                            return -1;
                        }
                        if (tefc.contains(t)) {
                            tefc.remove(t);
                            continue;
                        }
                        LayerToGraphicCartridgePair tfcp = new LayerToGraphicCartridgePair(t, bfc);
                        VerifierTreeObject vto = new VerifierTreeObject(VerifierTreeObject.DELETE_FROM_BANK, VerifierTreeObject.OBJECT_TYPE_LAYER, tfcp);
                        getBankHash(bankIdObject).put(tfcp.hashCode(), vto);
                    }

                    for (LayerValue t : tefc) {
                        if(stop) {
                            return -1;
                        }
                        LayerToGraphicCartridgePair tfcp = new LayerToGraphicCartridgePair(t, bfc);
                        VerifierTreeObject vto = new VerifierTreeObject(VerifierTreeObject.ADD_TO_BANK, VerifierTreeObject.OBJECT_TYPE_LAYER, tfcp);
                        getBankHash(bankIdObject).put(tfcp.hashCode(), vto);
                    }

                    efcs.remove(efc);
                }
            }

            for (GraphicCartridgeValue efc : efcs) {
                if(stop) {
                    return -1;
                }
                VerifierTreeObject vto = new VerifierTreeObject(VerifierTreeObject.ADD_TO_BANK, VerifierTreeObject.OBJECT_TYPE_GRAPHICCARTRIGHE, efc);
                getBankHash(bankIdObject).put(efc.hashCode(), vto);

                List<LayerValue> tefc = efc.getLayers();
                for (LayerValue t : tefc) {
                    if(stop) {
                        return -1;
                    }
                    LayerToGraphicCartridgePair tfcp = new LayerToGraphicCartridgePair(t, efc);
                    VerifierTreeObject vto1 = new VerifierTreeObject(VerifierTreeObject.ADD_TO_BANK, VerifierTreeObject.OBJECT_TYPE_LAYER, tfcp);
                    getBankHash(bankIdObject).put(tfcp.hashCode(), vto1);
                }
            }
        }
        return 1;
    }

    @Nullable
    private FactCartridgeValue findFC(List<FactCartridgeValue> cartridges, FactCartridgeValue fc) {
        for (FactCartridgeValue cartridge : cartridges) {
            if(cartridge.getName().equals(fc.getName())) {
                return cartridge;
            }
        }
        return null;
    }

    @Nullable
    private GraphicCartridgeValue findGC(List<GraphicCartridgeValue> cartridges, GraphicCartridgeValue fc) {
        for (GraphicCartridgeValue cartridge : cartridges) {
            if(cartridge.getName().equals(fc.getName())) {
                return cartridge;
            }
        }
        return null;
    }
}
