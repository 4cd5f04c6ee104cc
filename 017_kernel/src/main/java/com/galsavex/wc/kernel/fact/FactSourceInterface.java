package com.galsavex.wc.kernel.fact;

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
    public void  readClss(Object graphId, Object clss) throws FactException;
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
    public void  deleteFact(AddSqlValue ass) throws FactException;
    public void  deleteFact(Object factId) throws FactException;
    public Fact  deleteGraphic(Object factId, boolean send) throws FactException;
    public List<Fact> annulFacts(AddSqlValue condFacts, boolean send) throws FactException;
    public Fact repairFact(Object factId, Object value, boolean send) throws FactException;
    public Fact setZipMark(Object id, boolean set) throws FactException;
    public int   findRealFactDscrId(List<Object> factIds, int dscrAttrId)throws FactException;
    public List<Object> findMatchedFactDscrIds(List<Object> factIds, Object dscrAttrId, AddSqlValue condFacts)	throws FactException;
    public Map<Object,ClssLayerSettings> getClsLayerSettings() throws FactException;
    public DataAccessInterface getInitedDai() throws FactException;


}
