package com.galsavex.wc.semantic.finder;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.semantic.internal.ChangeViewEvent;
import com.galsavex.wc.semantic.internal.CurrentFactViewer;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.internal.FactMediator;
import com.galsavex.wc.semantic.internal.FactModel;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.util.find.FindException;
import com.galsavex.wc.util.find.FindObject;
import com.galsavex.wc.util.find.MatchType;

/**
 * Обеспечение поиска.
 */
public class Finder {

    /** Учитывать ли регистр. */
    private boolean caseSensitive = false;
   
    /** Направление поиска. */
    private boolean forward = true;

    /** Тип поиска. */
    private MatchType matchType = MatchType.Any;

    /** Объект сравнения. */
    private FindObject findObject = null;

    /** Атрибут, в котором осуществляется поиск. */
    private FactDscrAttrValue attr; 

    /**
     * Поиск.
     *
     * @param fif фасад
     * @param attrp атрибут значений для поиска
     * @param findObjectp объект для сравнения
     * @param matchTypep {@link #setMatchType(MatchType)} 
     * @param caseSensitivep {@link #setCaseSensitive(boolean)} 
     * @param forwardp {@link #setForward(boolean)} 
     * @param ff {@link FindFrom}
     * @return {@link FindReturns}
     */
    public FindReturns find(FactInternalFacade fif, FactDscrAttrValue attrp, 
            FindObject findObjectp, MatchType matchTypep, 
            boolean caseSensitivep, boolean forwardp, FindFrom ff) {
        // These values stay in the fields after the call; replace and a later two-argument find
        // reuse them, so a find must come before replace.
        setFindObject(findObjectp);
        setMatchType(matchTypep);
        setCaseSensitive(caseSensitivep);
        setForward(forwardp);
        setAttr(attrp);
        return find(fif, ff);
    }

    /**
     * Поиск. 
     *
     * @param fif фасад
     * @param ff начальные условия поиска
     * @return {@link FindReturns}
     */
    public FindReturns find(FactInternalFacade fif, FindFrom ff) {
        CurrentFactViewer cfv = fif.getFactMediator().getCurrentFactViewer();
        // Values are read by the attribute's object id; the column index is needed only to move
        // the cursor onto the match.
        int columnToFind = cfv.getColumnIndexByFactDscrAttr(attr.getId());
        FactModel fm = fif.getFactModel();
        Integer objectIdAttr = attr.getObjectId(); 
        
        int i;
        if (ff == FindFrom.Begin) {
            if (isForward()) {
                i = 0;
            } else {           
                // A backward search from the beginning loads every fact first, so the start row is
                // the true last row, not just the last loaded one.
                fif.getBuildModel().readAllFacts();
                i = fm.getRowCount() - 1;
            }
        } else {
            // Current and Next both start at the cursor row; they differ only in whether that row
            // is compared.
            i = cfv.getCurrentRow();
        }
        
        if (isForward()) {
            for (int row = i; row < fm.getRowCount(); row++) {
                if (row == fm.getRowCount()  - 1) {
                    // The loop bound is re-read on every pass, so rows loaded here while on the
                    // last row extend the forward scan.
                    fif.getBuildModel().readMoreFacts();
                }
                // With Next the start row itself is skipped, so repeating a search moves past the
                // current match instead of finding it again.
                if (row != i 
                        || ff != FindFrom.Next) {
                    Object value = fm.getFact(row).getFactAttrValue(objectIdAttr);
                    if (findObject.find(value, attr.getType(), matchType, 
                            caseSensitive, LocaleResource.getLocale())) {
                        return haveBeenFind(fif, row, columnToFind);
                    }
                }
            }
        } else {
            for (int row = i; row >= 0; row--) {
                if (row != i 
                        || ff != FindFrom.Next) {
                    Object value = fm.getFact(row).getFactAttrValue(objectIdAttr);
                    if (findObject.find(value, attr.getType(), matchType, 
                            caseSensitive, LocaleResource.getLocale())) {
                        return haveBeenFind(fif, row, columnToFind);
                    }
                }
            }
        }
        // Also returned when the model has no rows: forward from 0 never enters the loop, and
        // backward starts at -1.
        return FindReturns.NotFind;
    }

    /**
     * Найдено. Перейти на найденную ячейку. 
     *
     * @param fif фасад
     * @param i строка
     * @param column столбец
     * @return {@link FindReturns}
     */
    private FindReturns haveBeenFind(FactInternalFacade fif, int i, int column) {
        CurrentFactViewer cfv = fif.getFactMediator().getCurrentFactViewer();
        FindReturns result = FindReturns.FindAndMoved;
        // FindInPlace only when both row and column already match; the change events are fired in
        // either case.
        if (cfv.getCurrentRow() == i && cfv.getCurrentColumn() == column) {
            result = FindReturns.FindInPlace;
        }
        cfv.fireChangeCurrentRow(new ChangeViewEvent(this, i));
        cfv.fireChangeCurrentColumn(
                new ChangeViewEvent(this, column));
        return result;
    }

    /**
     * Обеспечение замены.
     *
     * @param replaceObj данные для замены  
     * @param fif фасад
     * @return {@link ReplaceReturns}
     */
    public ReplaceReturns replace(FindObject replaceObj, FactInternalFacade fif) {
        FactMediator fm = fif.getFactMediator();
        // Replace works on the attribute of the cursor cell, not on the stored search attribute,
        // while the matching rules come from the last search.
        FactDscrAttrValue cfdav = fm.getCurrentFactViewer().getCurrentFactDscrAttr();
        if (cfdav == null) {
            return ReplaceReturns.Exception;
        }
        if (!fm.getInternalFacade().getFactModel().canChangeAttr(
                cfdav.getObjectId())) {
            return ReplaceReturns.NoEnoughRights;
        }
        Object oldValue = fm.getCurrentFactViewer().getValueAtCurrentRowAndColumn();
        
        Object newValue;
        try {            
            newValue = findObject.replace(oldValue, cfdav.getType(), 
                    matchType, caseSensitive, replaceObj, LocaleResource.getLocale());
        } catch (FindException e) {
            // When the replacement cannot be produced, the cell is left untouched.
            return ReplaceReturns.ParseError;
        }
        fm.getInternalFacade().getFactModel().setFactAttrValue(newValue, 
                fm.getCurrentFactViewer().getCurrentRow(), cfdav);
        return ReplaceReturns.NoError;
    }

    /**
     * Устанавливает режим поиска с учетом или без учета регистра. 
     *
     * @param caseSensitivep режим
     */
    public void setCaseSensitive(boolean caseSensitivep) {
        caseSensitive = caseSensitivep;
    }

    /**
     * Получить режим поиска с учетом регистра.
     *
     * @return режим поиска
     */
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * Установить режим поиска вперед или назад.
     *
     * @param forwardp режим поиска 
     */
    public void setForward(boolean forwardp) {
        forward = forwardp;
    }

    /**
     * Искать вперед ли.
     *
     * @return режим поиска
     */
    public boolean isForward() {
        return forward;
    }

    /**
     * Установить метод поиска сравнения.  
     *
     * @param matchTypep метод сравнения 
     */
    public void setMatchType(MatchType matchTypep) {
        matchType = matchTypep;
    }

   /**
    * Получить метод поиска сравнения.
    *
    * @return метод сравнения
    */
    public MatchType getMatchType() {
        return matchType;
    }

    /**
     * Установить объект сравнения.
     *
     * @param findObject1 объект
     */
    public void setFindObject(FindObject findObject1) {
        this.findObject = findObject1;
    }

    /**
     * Получить объект сравнения.
     *
     * @return объект сравнения
     */
    public FindObject getFindObject() {
        return findObject;
    }

    /**
     * Получить атрибут, в котором осуществляется поиск. 
     *
     * @return атрибут
     */
    public FactDscrAttrValue getAttr() {
        return attr;
    }

    /**
     * Установить атрибут для поиска.
     *
     * @param attr1 атрибут
     */
    public void setAttr(FactDscrAttrValue attr1) {
        this.attr = attr1;
    }
}
