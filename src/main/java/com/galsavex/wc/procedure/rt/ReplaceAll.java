/*
 * Replaces matching values of one attribute across all records of the window's filter. execute
 * reads the records in batches and asks FindObject whether each value matches and what it becomes.
 * For each matched record it collects a change holding only the new value and the record key. Only
 * after the read is closed are the changes written one by one through the same fact source, and
 * then a refresh of the window is queued.
 */
package com.galsavex.wc.procedure.rt;

import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.procedure.context.ProcedureContext;
import com.galsavex.wc.procedure.context.common.DataContextSemantic;
import com.galsavex.wc.util.find.FindException;
import com.galsavex.wc.util.find.FindObject;
import com.galsavex.wc.util.find.MatchType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Найти и заменить все: аргументы {что искать, чем заменить, тип совпадения, учитывать регистр,
 * локаль}, как их передает окно поиска. Во всех записях фильтра окна значение текущего атрибута
 * окна, которое находится, заменяется по тем же правилам, что и замена в окне; значение, для
 * которого замена не получается, остается. Записи пишутся через источник фактов, окно обновляется.
 */
public class ReplaceAll {
    private static final int FETCH_SIZE = 500;

    public Object execute(ProcedureContext ctx, Object[] args) throws Exception {
        FindObject find = (FindObject) args[0];
        FindObject replace = (FindObject) args[1];
        MatchType matchType = (MatchType) args[2];
        boolean caseSensitive = (Boolean) args[3];
        Locale locale = (Locale) args[4];
        Object factDscrId = ctx.getFactDscrId();
        // Окно передает свой текущий атрибут на месте атрибута данных процедуры.
        Object attrId = ((DataContextSemantic) ctx.getDataContext()).getPkFactDscrAttrId();
        // The attribute's type is passed to every find and replace call, so matching follows that
        // type.
        int type = FactDscrAttrValue.getFactDscrAttr(attrId, ctx.getMmm()).getType();
        Object pkAttrId = ctx.getFactDscr().getPkFactDscrAttrId();

        FactSourceInterface fs = ctx.getSessionInstance().getFactSourceLocal(ctx.getBankId(), factDscrId);
        try {
            List<Fact> changed = new ArrayList<Fact>();
            fs.readFacts(ctx.getFilter());
            // Batches of FETCH_SIZE are read until an empty one comes back; all changes are kept
            // in memory until the read ends.
            for (List<Fact> facts = fs.next(FETCH_SIZE); !facts.isEmpty(); facts = fs.next(FETCH_SIZE)) {
                for (Fact fact : facts) {
                    Object value = fact.getFactAttrValue(attrId);
                    if (!find.find(value, type, matchType, caseSensitive, locale)) {
                        continue;
                    }
                    Fact change = new Fact(factDscrId);
                    try {
                        change.addFactAttr(attrId, find.replace(value, type, matchType, caseSensitive, replace, locale), true);
                    } catch (FindException e) {
                        // FindException skips only this record; the loop continues with the next.
                        continue;
                    }
                    // The key is what changeFact uses to address the record, so every change
                    // carries it.
                    change.addFactAttr(pkAttrId, fact.getFactAttrValue(pkAttrId), false);
                    changed.add(change);
                }
            }
            // The read is closed before writing, so no record is changed while the filtered read
            // is still open.
            fs.closeRead();
            for (Fact change : changed) {
                fs.changeFact(change, change.getFactAttrValue(pkAttrId), false);
            }
        } finally {
            ctx.getSessionInstance().closeFactSource(fs);
        }
        ctx.getMessages().addPostProcessRefresh(factDscrId, ctx.getBankId());
        return null;
    }
}
