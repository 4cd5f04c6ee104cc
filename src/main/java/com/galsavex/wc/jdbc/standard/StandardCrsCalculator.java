/*
 * Computes, for each asked CRS, the union of the layers' stored bounds converted into it. For each
 * layer it opens a StandardGraphicDAO on the layer's cartridge, reads one bound per stored CRS and
 * closes the DAO. It then converts every stored bound into every asked CRS through the bank's
 * coordinate operations and adds each result to that CRS's bound. A stop request seen between
 * layers abandons the whole calculation.
 */
package com.galsavex.wc.jdbc.standard;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.jdbc.CrsCalculator;
import com.galsavex.wc.jms.messages.MessagesServer;
import com.galsavex.wc.kernel.bankparams.BankParamsEjbInterface;
import com.galsavex.wc.kernel.bankparams.CoordinateOperationFactory;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bounds of the layers of the standard DBMS in a bank's CRSs: the bound of each layer's objects
 * in each CRS they are stored in (StandardGraphicDAO), converted into each CRS asked. A CRS that
 * no stored CRS converts into gets an empty bound.
 */
public class StandardCrsCalculator implements CrsCalculator {

    public Map<SC_CrsId, BoundRect> recalculateCrsBound(SessionInstanceInterface si, DataAccessInterface dai,
                                                        MetaModelManager mmm, MessagesServer ms,
                                                        BankParamsEjbInterface bankParams, List<SC_CrsId> crsIds,
                                                        Object bankId, List<Integer> layerIds) throws Exception {
        Map<SC_CrsId, BoundRect> res = new HashMap<SC_CrsId, BoundRect>();
        // Every asked CRS gets a bound up front, so res.get below never returns null, and a CRS
        // that nothing converts into keeps its initial BoundRect(2).
        for (SC_CrsId crsId : crsIds) {
            res.put(crsId, new BoundRect(2));
        }
        BankValue bank = BankValue.getBank(bankId, mmm);
        CoordinateOperationFactory operations = CoordinateOperationFactory.getInstance(si.getModel(), bankId);
        for (Integer layerId : layerIds) {
            // The check runs before each layer, so after a stop the caller gets null rather than a
            // map of the layers done so far.
            if (ms.isStopProcess()) {
                return null;
            }
            StandardGraphicDAO dao = new StandardGraphicDAO();
            dao.initialize(si, bank.getLayerCartridge(layerId), LayerValue.getLayer(layerId, mmm));
            Map<SC_CrsId, BoundRect> layerBounds;
            // closeDAO sits in finally, so the layer's DAO is closed even when reading its bound
            // fails; the exception still propagates and ends the calculation.
            try {
                layerBounds = dao.getLayerBound();
            } finally {
                dao.closeDAO();
            }
            for (Map.Entry<SC_CrsId, BoundRect> e : layerBounds.entrySet()) {
                for (SC_CrsId crsId : crsIds) {
                    // With a layer stored in CRSs 1 and 2 and CRSs 3 and 4 asked, this makes four
                    // lookups. A pair with no operation, or whose conversion yields null, adds
                    // nothing.
                    CC_CoordinateOperation op = operations.getCoordinateOperation(bankParams, e.getKey(), crsId);
                    BoundRect b = op == null ? null : op.executeToNew(e.getValue());
                    if (b != null) {
                        res.get(crsId).add(b);
                    }
                }
            }
        }
        return res;
    }
}
