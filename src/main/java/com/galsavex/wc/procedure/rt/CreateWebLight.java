/*
 * Builds and stores the Web Light forms of every fact description in the current model. It loads
 * all fact descriptions, keeps those of the model, and for each one splits its attributes into the
 * full list, the search subset and a one-level tree. WLUtil renders each of these as XML, and
 * setLightForm stores the result under the fact's object id. A stop request is honored between
 * facts, and a count message closes the run.
 */
package com.galsavex.wc.procedure.rt;

import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.LightFormValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.procedure.StopProcedureException;
import com.galsavex.wc.procedure.context.ProcedureContext;
import com.galsavex.wc.util.WLUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Bank menu, "Web Light forms": for each fact description of the model, the short form (all
 * attributes), the full form (the fact with its attributes), the find form (the search
 * attributes) and, for a fact with a layer, the graphic form, stored as its light forms.
 */
public class CreateWebLight {
    public Object execute(ProcedureContext ctx, Object[] args) throws Exception {
        MetaModelClientManager mmm = ctx.getMmm();
        // The model id can arrive as any Number; intValue narrows it for the int-based filter and
        // writers.
        int modelId = ((Number) ctx.getModelId()).intValue();
        WLUtil util = new WLUtil();
        List<FactDscrValue> facts = FactDscrValue.filterFactDscrsByModelId(
                MetaObject.<FactDscrValue>getAllObjects(MetaObjectTypes.FACTDSCR, mmm), modelId);
        for (FactDscrValue fact : facts) {
            // Checked before each fact, so a stop leaves the forms of facts already done stored
            // and skips the final message.
            if (ctx.getMessages().isStopProcess()) {
                throw new StopProcedureException();
            }
            List<FactDscrAttrValue> attrs = fact.getFactDscrAttrs();
            List<FactDscrAttrValue> search = new ArrayList<FactDscrAttrValue>();
            // The tree is one level deep: the fact as root and its attributes as children in their
            // listed order.
            DefaultMutableTreeNode root = new DefaultMutableTreeNode(fact);
            for (FactDscrAttrValue attr : attrs) {
                root.add(new DefaultMutableTreeNode(attr));
                if (attr.isSearch()) {
                    search.add(attr);
                }
            }
            int id = fact.getObjectId();
            mmm.setLightForm(id, LightFormValue.SHORTFORMID, util.writeShortFindGraphicXml(mmm, attrs, modelId));
            mmm.setLightForm(id, LightFormValue.FULLFORMID, util.writeFullXml(new DefaultTreeModel(root), modelId));
            mmm.setLightForm(id, LightFormValue.FILTERID, util.writeShortFindGraphicXml(mmm, search, modelId));
            LayerValue layer = fact.getLayer();
            if (layer != null) {
                mmm.setLightForm(id, LightFormValue.GRAPHICID,
                        util.writeShortFindGraphicXml(mmm, Collections.singletonList(layer), modelId));
            }
        }
        // The count is of fact descriptions, not forms: 3 facts of which one has a layer store 10
        // forms but report 3.
        ctx.getMessages().showMessage("Сформировано форм Web Light: " + facts.size());
        return null;
    }
}
