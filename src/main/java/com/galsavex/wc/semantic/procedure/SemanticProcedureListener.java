/*
 * Handles JMS messages that carry a list of post-processing steps after a procedure runs, and
 * passes every other message down a chain of listeners. onMessage first checks the TYPE_PARAM
 * property, and messages of any other type go straight to the next listener. For matching
 * messages, each entry is dispatched by its type. Opening a fact description or a graphic-object
 * selection happens within this call, while fact and layer refreshes are queued on the Swing event
 * thread. Entries of unrecognised types cause the whole message to be forwarded once after the
 * loop.
 */
package com.galsavex.wc.semantic.procedure;

import com.galsavex.wc.factmodel.Condition;
import com.galsavex.wc.factmodel.Filter;
import com.galsavex.wc.jms.AbstractClientMessageListener;
import com.galsavex.wc.jms.ClientMessageListener;
import com.galsavex.wc.jms.PostProcess;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.procedure.ProcedureListenerErrors;
import com.galsavex.wc.procedure.ProcedureListenerException;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;

import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

/**
 * Семантический слушатель результатов выполнения процедуры
 *
 */
public class SemanticProcedureListener extends AbstractClientMessageListener {
    /**
     * next may be null, and then messages this listener does not handle are dropped.
     */
    public SemanticProcedureListener(@Nullable ClientMessageListener next) {
        super(next);
    }

    @Override
    public void onMessage(
            final Message m,
            MessagesInterface mi,
            WindowContext context) {
        // Every message reaching this listener must be an ObjectMessage, because this cast comes
        // before the type check.
        ObjectMessage message = (ObjectMessage) m;
        try {
            if (message.getIntProperty("TYPE_PARAM") != MessageConsts.POST_PROCESSES) {
                final ClientMessageListener next = getNext();
                if (next != null) {
                    next.onMessage(m, mi, context);
                }
                return;
            }
        } catch (JMSException e) {
            // If reading the property fails, the error is reported and the message is neither
            // handled nor forwarded.
            context.getErrors().showError(e);
            return;
        }

        List<PostProcess> list;
        try {
            //noinspection unchecked
            list = (List<PostProcess>) message.getObject();
        } catch (JMSException e) {
            // The payload is taken to be a List of PostProcess entries; if it cannot be read, a
            // listener error is shown and no entry is processed.
            context.getErrors().showError(new ProcedureListenerException(ProcedureListenerErrors.GET_MESSAGE_OBJECT, e));
            return;
        }

        boolean passOn = false;
        for (final PostProcess postProcess : list) {
            PostProcess.PostProcessType type = postProcess.getType();
            switch (type) {
                case OPEN_FACTDSCR:
                    final Object bankId = ((PostProcess.OpenFactDscr) postProcess).getBankId();
                    final Object factDscrId = ((PostProcess.OpenFactDscr) postProcess).getFactDscrId();
                    final MetaModelClientManager mmm = Kernel.getInstance().getMetaModelManager(bankId);
                    FactDscrValue fact = FactDscrValue.getFactDscr(factDscrId, mmm);
                    try {
                        // Without READ rights the fact description is quietly not opened; a
                        // MetaException from the check or the open is shown and the loop goes on
                        // with the next entry.
                        if (mmm.hasAccessOnFactDscr(Rights.READ, factDscrId)) {
                            Kernel.getInstance().addFactInternal(BankValue.getBank(bankId,mmm), fact, false, null, null);
                        }
                    } catch (MetaException e) {
                        context.getErrors().showError(e);
                    }
                    break;
                case SHOW_GRAPHIC_OBJECTS:
                    // The model id may arrive as any Number and is narrowed to int for the layer
                    // lookup.
                    int modelId = ((Number) ((PostProcess.ShowGraphicObjects) postProcess).getModelId()).intValue();
                    final Object bankId3 = ((PostProcess.ShowGraphicObjects) postProcess).getBankId();
                    final MetaModelClientManager mmm3 = Kernel.getInstance().getMetaModelManager(bankId3);
                    Object layerId3 = ((PostProcess.ShowGraphicObjects) postProcess).getLayerId();
                    List<Object> graphIds = ((PostProcess.ShowGraphicObjects) postProcess).getGraphIds();
                    
                    LayerValue layer = LayerValue.getLayer(layerId3, mmm3);
                    //TODO если фактов несколько???
                    List<Object> factIds = layer.getFactDscrIds(modelId);
                    // Only the first fact description bound to the layer for this model is used;
                    // if there is none, the entry is skipped without any message.
                    if (factIds.isEmpty()) break;
                    Object factId = factIds.get(0);
                    FactDscrValue bf = FactDscrValue.getFactDscr(factId, mmm3);
                    FactDscrAttrValue bfa =
                            bf.getFactDscrAttrByLogicalType(FieldLogicalType.GRAPHIC_ID);
                    // The filter needs the attribute whose logical type is GRAPHIC_ID; if the fact
                    // description has none, the entry is skipped.
                    if (bfa == null) break;
                    try {
                        if (mmm3.hasAccessOnFactDscr(Rights.READ, factId)) {
                            Filter filter = new Filter();
                            // The filter keeps only records whose graphic id is in graphIds, so
                            // ids [5, 9] open the fact with just those two objects.
                            filter.addCondition(new Condition(bfa, Condition.Oper.IN_LIST, graphIds));
                            Kernel.getInstance().addFactInternal(BankValue.getBank(bankId3,mmm3), bf, false, filter, null);
                        }
                    } catch (MetaException e) {
                        context.getErrors().showError(e);
                        // This break and the one below both leave the switch, so after an error
                        // the remaining entries are still processed.
                        break;
                    }
                    break;
                case REFRESH_FACTDSCR:
                    // The refresh runs later on the Swing event dispatch thread; the Runnable
                    // captures postProcess, which is final for each loop iteration.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            Object bankId = ((PostProcess.RefreshFactDscr) postProcess).getBankId();
                            Object factDscrId = ((PostProcess.RefreshFactDscr) postProcess).getFactDscrId();
                            FactInternalFacade fif = Kernel.getInstance().getFactInternalFacade(
                                    ((Number) factDscrId).intValue(), bankId, false);
                            // A null facade is skipped, so the refresh has no effect for that fact
                            // description.
                            if (fif != null) {
                                fif.reload();
                            }
                        }
                    });
                    break;

                case REFRESH_LAYER:
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            PostProcess.RefreshLayer refreshLayer = (PostProcess.RefreshLayer) postProcess;
                            int modelId = ((Number) refreshLayer.getModelId()).intValue();
                            int bankId = ((Number) refreshLayer.getBankId()).intValue();
                            LayerValue layer = LayerValue.getLayer(refreshLayer.getLayerId(),
                                    Kernel.getInstance().getMetaModelManager(bankId));
                            // Every fact description bound to the layer for this model is
                            // reloaded, whereas SHOW_GRAPHIC_OBJECTS uses only the first one.
                            List<Object> factIds = layer.getFactDscrIds(modelId);
                            for (Object factId : factIds) {
                                FactInternalFacade fif = Kernel.getInstance().
                                        getFactInternalFacade(
                                                ((Number) factId).intValue(),
                                                bankId,
                                                false
                                        );
                                if (fif != null) {
                                    fif.reload();
                                }
                            }
                        }
                    });
                    break;
                default:
                    // One flag covers the whole list, and the next listener receives the full
                    // message, including entries already handled above.
                    passOn = true;
                    break;
            }
        }
        // The next listener gets the whole message once when some entry is not handled here.
        final ClientMessageListener next = getNext();
        if (passOn && next != null) {
            next.onMessage(m, mi, context);
        }
    }
}
