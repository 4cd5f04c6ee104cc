package com.galsavex.wc.kernel.fact;

import org.threeten.bp.LocalDate;
import org.jetbrains.annotations.Nullable;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ClssLayerSettings;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.util.collections.DataProvider;
import com.galsavex.wc.util.constants.CalcRecordsCount;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Интерфейс удалённого ejb компонента для работы с дескриптивными данными.
 */
public interface FactSourceInterface
extends DataProvider<Fact>
{    
    /**
     * Three readFacts overloads differ only in the optional calcCount and topLevelOnly arguments.
     */
    public void    readFacts(AddSqlValue ass) throws FactException;
    public void    readFacts(AddSqlValue ass, CalcRecordsCount calcCount) throws FactException;
    public void    readFacts(AddSqlValue ass, CalcRecordsCount calcCount, boolean topLevelOnly) throws FactException;
    /**
     * Reads the classifier values of the attribute for the key value (the short form of the
     * four-argument readClss, without graphics).
     */
    public default void  readClss(Object graphId, Object clss) throws FactException {
        readClss(graphId, clss, null, false);
    }
    public void readClss(@NotNull Object clssType, @Nullable Object clsSkId, @Nullable Object grfSkId, boolean readGraphic) throws FactException;
    public void readClss(@NotNull Object clssType, @Nullable Object clsSkId, @Nullable Object grfSkId, boolean readGraphic, Object... factDscrIds) throws FactException;
    public Object[]  getReadedFactDscrAttrIds() throws FactException;
    public int   getFactsCount() throws FactException;
    public @NotNull List<Fact>   next(int maxRecords) throws FactException;
    public void  closeRead() throws FactException;
    /**
     * The overload that takes changeValue and send returns a Fact; the one-argument overload
     * returns nothing.
     */
    public Fact changeFact(Fact fact, Object changeValue, boolean send) throws	FactException;
    public void  changeFact(Fact fact) throws FactException;
    public Fact  createFact(Fact fact, List<Object> graphIds) throws FactException;
    /**
     * deleteFact removes either the facts matching a condition or a single fact by id.
     */
    public default void  deleteFact(AddSqlValue ass) throws FactException {
        deleteFacts(ass);
    }
    public default void  deleteFact(Object factId) throws FactException {
        deleteFacts(new Object[]{factId});
    }
    public Fact  deleteGraphic(Object factId, boolean send) throws FactException;
    /**
     * Annuls the facts today.
     */
    public default List<Fact> annulFacts(AddSqlValue condFacts, boolean send) throws FactException {
        return annulFacts(condFacts, null, send);
    }
    public List<Fact> annulFacts(AddSqlValue condFacts, @Nullable LocalDate annulDate, boolean readAfterChange) throws FactException;
    /**
     * Restores the fact of the key, with its graphic, from its archive version; the fact is
     * returned when send is set.
     */
    public default Fact repairFact(Object factId, Object value, boolean send) throws FactException {
        return repairFact(factId, value, true, send);
    }
    public Fact repairFact(Object factId, Object zipVersion, boolean withGraphic, boolean returnFact) throws FactException;
    public Fact setZipMark(Object id, boolean set) throws FactException;
    public default int   findRealFactDscrId(List<Object> factIds, int dscrAttrId)throws FactException {
        return ((Number) findRealFactDscrId(factIds, (Object) dscrAttrId)).intValue();
    }
    public Object findRealFactDscrId(List<Object> factDscrIds, Object pk) throws FactException;
    /**
     * The descriptors of the list (the first one gives the table and query) whose facts the
     * condition selects; dscrAttrId is that first one.
     */
    public default List<Object> findMatchedFactDscrIds(List<Object> factIds, Object dscrAttrId, AddSqlValue condFacts)	throws FactException {
        return findMatchedFactDscrIds(factIds, condFacts);
    }
    public List<Object> findMatchedFactDscrIds(List<Object> factDscrIds, AddSqlValue condFacts) throws FactException;
    public Map<Object,ClssLayerSettings> getClsLayerSettings() throws FactException;
    public DataAccessInterface getInitedDai() throws FactException;

    /**
     * Deletes the facts the condition selects.
     */
    public void deleteFacts(AddSqlValue condFacts) throws FactException;

    /**
     * Deletes the facts of these keys.
     */
    public void deleteFacts(Object[] factIds) throws FactException;
}
