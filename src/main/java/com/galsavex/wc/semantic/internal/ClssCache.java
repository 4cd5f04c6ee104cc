package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.WherePartCondition;
import com.galsavex.wc.factmodel.WherePartTypes;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.util.collections.DataIterator;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Класс содержит загруженные из базы данные по классификаторам
 */
public class ClssCache {

    /**
     * Ссылка на ядро
     */
    private Kernel kernel;

    /**
     * Кэш для многоуровневого классификатора
     * Используется только через getMuliLevelClss(..)
     */
    private Map<Object /* bankId */, Map<Object /* factDscrId */, Map<Object /* fkFactValue */, List<Fact>>>> multiLevelClss;
    /**
     * Кэш для выпадающих списков
     * Использует SoftReference чтобы в случае недостачи места память очищалась.
     */
    private Map<Object /* bankId */, Map<Object /* factDscrId */, Reference<List<Fact>> >> comboClss;

    public ClssCache(Kernel kernel) {
        this.kernel = kernel;
    }

    /**
     * Возврат кэша в изначальное состояние - освобождение всей памяти
     */
    public void reset() {
        // Dropping both maps releases every cached list; the next request rereads from the source
        // and recreates the maps.
        comboClss = null;
        multiLevelClss = null;
    }

    /**
     * Получение списка записей для свойств с типом классификатор
     * Не путать с Категория-классификатор.
     */
    @NotNull
    public List<Fact> getComboClss(Object factDscrId, Object clsNameFactDscrAttrId, Object bankId) {
        // получение банка
        if (comboClss == null) {
            comboClss = new HashMap<Object, Map<Object, Reference<List<Fact>>>>();
        }
        Map<Object, Reference<List<Fact>>> bank = comboClss.get(bankId);
        if (bank == null) {
            bank = new HashMap<Object, Reference<List<Fact>>>();
            comboClss.put(bankId, bank);
        }
        // получение его классификатора
        Reference<List<Fact>> classiftRef = bank.get(factDscrId);
        // The soft reference may have been cleared by the garbage collector; the list is then read
        // again and cached anew.
        List<Fact> classift = classiftRef == null ? null : classiftRef.get();
        if (classift == null) {
            classift = readFactList ( factDscrId, clsNameFactDscrAttrId, null, bankId);
            // Whatever readFactList returns is cached, including an empty list after a read error.
            bank.put(factDscrId, new SoftReference<List<Fact>>(classift));
        }
        return classift;
    }

    /**
     * Never returns null. On any error it shows the error and returns an empty list. The source is
     * closed in every case, and errors while closing are only printed.
     */
    private List<Fact> readFactList(Object factDscrId, Object clsNameFactDscrAttrId, @Nullable Object fkFactValue, Object bankId) {
        FactSourceInterface remote = null;
        List<Fact> facts = new ArrayList<Fact>();
        try {
            // factDscrId must be a Number.
            remote = kernel.getSessionInstance().getFactSourceRemote(bankId, ((Number)factDscrId).intValue());
            // getComboClss passes a null fkFactValue here.
            remote.readClss(clsNameFactDscrAttrId, fkFactValue);
            DataIterator iterator = new DataIterator(remote);
            while (iterator.hasNext()) {
                facts.add((Fact)iterator.next());
            }
        } catch(Exception e) {
            kernel.showError(e);
            // Rows read before the failure are dropped, so callers never get a partial list.
            facts.clear();
        } finally {
            // закрытие remote интерфейса
            if (remote != null) {
                try { kernel.getSessionInstance().closeFactSource(remote);
                } catch(Throwable e2) { e2.printStackTrace(); }
            }
        }
        return facts;
    }

    /**
     * Получение списка записей многоуровневого классификатора
     * по значению внешней зависимости
     * @see #getFkValueForCls
     */
    @NotNull
    public List<Fact> getMuliLevelClss(final Object factDscrId, final Object clsNameFactDscrAttrId, final Object fkFactValue, Object bankId) {
        // получение банка
        if ( multiLevelClss == null ) {
            multiLevelClss = new HashMap<Object /* bankId */, Map<Object /* factDscrId */, Map<Object/* fkFactValue */, List<Fact>>>>();
        }
        // Keyed by bank, descriptor and link value. These lists are held strongly until reset.
        // clsNameFactDscrAttrId is not part of the key, so the first caller's name attribute
        // decides what gets cached.
        Map<Object, Map<Object, List<Fact>>> bank = multiLevelClss.get(bankId);
        if ( bank == null ) {
            bank = new HashMap<Object, Map<Object, List<Fact>>>();
            multiLevelClss.put ( bankId, bank );
        }
        // получение его классификатора
        Map<Object, List<Fact>> classift = bank.get(factDscrId);
        if ( classift == null ) {
            classift = new HashMap<Object, List<Fact>>();
            bank.put ( factDscrId, classift );
        }
        // получение его значения категории
        List<Fact> value = classift.get(fkFactValue);
        if ( value == null ) {
            // An empty list from a failed read is cached too, and is not retried until reset.
            value = readFactList(factDscrId, clsNameFactDscrAttrId, fkFactValue, bankId);
            classift.put(fkFactValue, value);
        }
        return value;
    }

    /**
     * Получение значения внешнего классификатора по РЕАЛЬНОМУ ЗНАЧЕНИЮ загруженной категории
     * Т.е., данному коду из главного классификатора будет соответсовать данный код подкатегории
     */
    @Nullable
    public Object getFkValueForCls(Object factDscrId, Object fkFactDscrAttrId, Object pkFactDscrAttrId, Object pkFactValue, Object bankId) {
        FactSourceInterface remote = null;
        try {
            remote = kernel.getSessionInstance().getFactSourceRemote(bankId, ((Number)factDscrId).intValue());
            // формирование уcловия
            AddSqlValue a = new AddSqlValue();
            a.addFactDscrAttrId(fkFactDscrAttrId);
            if (pkFactValue != null) {
                // pkFactDscrAttrId must be an Integer. With a null pkFactValue no condition is
                // added, so the first row of the whole descriptor supplies the value.
                a.addWherePartAnd(new WherePartCondition((Integer)pkFactDscrAttrId, WherePartTypes.EQUAL, pkFactValue));
            }
            // открытие набора данных
            remote.readFacts(a);
            // проверка на результат
            List list = remote.next(1);
            return list.isEmpty() ? null : ((Fact)list.get(0)).getFactAttrValue(fkFactDscrAttrId);
        } catch(Exception e) {
            // After the error is shown, null is returned, the same as when no row matches.
            kernel.showError(e);
        } finally {
            // закрытие remote интерфейса
            if (remote != null) {
                try { kernel.getSessionInstance().closeFactSource(remote);
                } catch(Throwable e2) { e2.printStackTrace(); }
            }
        }
        return null;
    }
}
