package com.galsavex.wc.jdbc;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.jms.messages.MessagesServer;
import com.galsavex.wc.kernel.bankparams.BankParamsEjbInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import java.util.List;
import java.util.Map;

/**
 * Computes, for the layers of one DBMS, the bounds of their graphics in each of the given CRSs.
 */
public interface CrsCalculator {

    /**
     * @return bounds by CRS, or null when the process was stopped through ms.
     */
    Map<SC_CrsId, BoundRect> recalculateCrsBound(SessionInstanceInterface si, DataAccessInterface dai,
                                                 MetaModelManager mmm, MessagesServer ms,
                                                 BankParamsEjbInterface bankParams, List<SC_CrsId> crsIds,
                                                 Object bankId, List<Integer> layerIds) throws Exception;
}
