/*
 * Shows the records of one classifier as a sorted list of names while keeping each row's key, and
 * chains such lists so that choosing a row in one reloads the list below it. The constructor reads
 * the metadata through the kernel's meta model manager and records which attributes hold the key,
 * the name and the optional link to a parent record; it refuses to build when read rights are
 * missing. Records come from the kernel's classifier cache, through setViewModelByPk or through
 * the parent list's selection listener. Wherever the model is set, data and the model are rebuilt
 * together, so row i of the model is record i of data.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.swing.ImmutableListModel;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Объект JList, реализующий некоторые дополнительные свойства,
 * в частности возврат не только имени категории, но и её кода
 * для выбранной записи (getSelectedIndexPkFactValue()).
 */
public class ClsJList extends JList {
    /**
     * Ссылка на нижний зависимый список
     */
    @Nullable
    private ClsJList bottomList ;
    /**
     * Код класса данных
     */
    @NotNull
    private Object factDscrId;
    /**
     * Коды свойств категории
     */
    private Object pkFactDscrAttrId; // код категории
    /**
     * Set from the attribute with logical type NAME; its values are what the list shows, and it is
     * the second sort order.
     */
    private Object clsNameFactDscrAttrId; // имя категории
    /**
     * Код внешней зависимости категории. Может принимать нулевое значение,
     * в случае, когда у класса данных нет свойств с типом данных классификатор.
     */
    private Object fkFactDscrAttrId;

    /**
     * порядок вывода по коду или имени
     */
    private Object[] fdaOrder = new Object[2];
    /**
     * текущий индекс порядка вывода
     */
    private int orderIndex;

    /**
     * Значение внешней зависимости для текущих данных
     */
    @Nullable
    private Object fkValue;

    /**
     * Код банка
     */
    private Object bankId;

    /**
     * Код модели данных
     */
    private int modelId;

    /**
     * Содержимое классификаторов (загруженные записи)
     */
    private List<Fact> data;

    /**
     * Throws FactException with code 1 when the descriptor is unknown or unreadable, or when a
     * key, link or name attribute is unreadable. Throws IllegalArgumentException when no key or
     * name attribute is found. The list starts empty until setViewModelByPk or a parent list fills
     * it.
     */
    public ClsJList(@NotNull Object factDscrId, Object bankId, int modelId) throws MetaException, FactException {
        super();
        this.factDscrId = factDscrId;
        this.bankId = bankId;
        this.modelId = modelId;
        MetaModelClientManager mmm = Kernel.getInstance().getMetaModelManager(bankId);
        FactDscrValue fdv = FactDscrValue.getFactDscr(factDscrId, mmm);
        if (fdv != null && mmm.hasAccessOnFactDscr (Rights.READ, factDscrId)) {
            List list = fdv.getMainFactDscrAttrs();
            // The scan runs from the last attribute to the first, so when two attributes share a
            // logical type the one earliest in the list is kept.
            for (int i = list.size() - 1; i >= 0; i--) {
                FactDscrAttrValue fdav = (FactDscrAttrValue) list.get(i);
                switch (fdav.getLogicalType()) {
                    case PK_AUTO:
                    case PK_NOAUTO:
                        if (mmm.hasAccessOnFactDscrAttr(Rights.READ, fdav.getObjectId())) {
                            pkFactDscrAttrId = fdav.getObjectId();
                        } else {
                            throw new FactException (
                                    1,
                                    "pkFactDscrAttr READ"
                            );
                        }
                        break;
                    case FK:
                    case CLS_FK:
                        if (mmm.hasAccessOnFactDscrAttr(Rights.READ, fdav.getObjectId())) {
                            fkFactDscrAttrId = fdav.getObjectId();
                        } else {
                            throw new FactException (
                                    1,
                                    "fkFactDscrAttrId READ"
                            );
                        }
                        break;
                    case NAME:
                        if (mmm.hasAccessOnFactDscrAttr(Rights.READ, fdav.getObjectId())) {
                            clsNameFactDscrAttrId = fdav.getObjectId();
                        } else {
                            throw new FactException (
                                    1,
                                    "clsNameFactDscrAttrId READ"
                            );
                        }
                        break;
                }
            }
            // The link attribute may stay null; only the key and name are needed to fill and sort
            // the list.
            if (pkFactDscrAttrId == null || clsNameFactDscrAttrId == null) {
                throw new IllegalArgumentException ((
                    "Some FDAs not found")
                );
            }
        } else {
            throw new FactException (1, "Fact descriptor READ");
        }

        //========= формирование массива для сортировки по коду или имени ===========
        fdaOrder[0] = pkFactDscrAttrId;
        fdaOrder[1] = clsNameFactDscrAttrId;
        orderIndex  = 0; // начальный индекс
        //
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            // Only the final event of a selection change reaches the bottom list, which then gets
            // the records whose link value equals this row's key. Selecting its first row fires
            // its own listener, so a chain of lists refreshes down to the last one.
            public void valueChanged(ListSelectionEvent e) {
                ClsJList bl = getBottomList();
                if (e.getValueIsAdjusting() == false && bl != null) {
                    Object currentFactValue = getSelectedIndexPkFactValue();
                    if (currentFactValue  != null) {
                        bl.setViewModelByFkFactValue ( currentFactValue );
                        if (bl.getModel().getSize() > 0) {
                            // выбрать первую запись
                            bl.setSelectedIndex(0);
                        }
                    }
                }
            }
        });
        // Enter moves focus down the chain and is consumed so that no other handler acts on it.
        addKeyListener ( new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER && bottomList != null) {
                    bottomList.requestFocus();
                    e.consume();
                }
            }
        });
        setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Paints the selected row with the look and feel's inactive caption colour so it
                // stays visible when the list has lost focus.
                if (isSelected && !list.hasFocus()) {
                    component.setBackground(UIManager.getColor("inactiveCaption"));
                }
                return component;
            }
        });
    }

    public void setBottomList ( @Nullable ClsJList bottomList ) {
        this.bottomList = bottomList;
    }

    @Nullable
    public ClsJList getBottomList() {
        return bottomList;
    }

    /**
     * Выбор значения из списка по значению главной категории
     */
    public void setViewModelByPk(@Nullable Object pkFactValue) {
        // Without a link attribute, the whole classifier is shown and the key only picks the row.
        // With one, the key's own record is looked up first to get its link value, and the list
        // shows each record sharing that value. If no link value is found, data, the model and the
        // selection stay as they were.
        if (fkFactDscrAttrId == null) {
            // данные класса не имеют связи с другими классами
            data = Kernel.getInstance().getClssCache().getComboClss(
                factDscrId, clsNameFactDscrAttrId, bankId
            );
            setData(data);
            fkValue = null;
            setSelectIndexByPkFactValue(pkFactValue);

        } else {
            // данные класса СВЯЗАНЫ с данными других классов по колонке fkFactDscrAttrId
            fkValue = Kernel.getInstance().getClssCache().getFkValueForCls(
                factDscrId, fkFactDscrAttrId, pkFactDscrAttrId, pkFactValue, bankId
            );
            if (fkValue != null) {
                // загрузить значения из нижнего классификатора по этой категории
                setViewModelByFkFactValue(fkValue);
                setSelectIndexByPkFactValue(pkFactValue);
            }
        }
    }

    private void setViewModelByFkFactValue(@NotNull Object fkFactValue) {
        data = Kernel.getInstance().getClssCache().getMuliLevelClss(
            factDscrId, clsNameFactDscrAttrId, fkFactValue, bankId
        );
        setData(data);
    }

    /**
     * установка модели вывода
     */
    private void setData(@Nullable final List<Fact> dta ) {
        // This local array shadows the field: it holds the names handed to the model, not the
        // record list.
        Object[] data = null;
        if (dta == null) {
            data = new Object[0];
        } else {
            // сортировка данных по порядку
            Collections.sort(dta, new Comparator<Fact>(){
                // Compares by the attribute at fdaOrder[orderIndex], so each value must be
                // non-null and Comparable. The list passed in is sorted in place, so a list held
                // by the classifier cache takes the new order too.
                public int compare(Fact fa1, Fact fa2) {
                    return ((Comparable) fa1.getFactAttrValue(fdaOrder[orderIndex])).compareTo(fa2.getFactAttrValue(fdaOrder[orderIndex]));
                }
            });
            // перенос этих данных
            data = new Object[dta.size()];
            // Copies names in sorted order, which keeps model row i matched to record i for
            // getSelectedIndexPkFactValue.
            for (int i = 0; i < dta.size(); i++) {
                data[i] = dta.get(i).getFactAttrValue(clsNameFactDscrAttrId);
            }
        }
        super.setModel(new ImmutableListModel(data));
    }

    /**
     * A null key, or a key that is not found by the linear equals search, selects the first row.
     */
    private void setSelectIndexByPkFactValue(@Nullable Object pkFactValue) {
        if (pkFactValue == null) {
            setSelectedIndex(0);
        } else {
            // поиск и выделение значения
            for ( int i = 0; i < data.size(); i++ ) {
                if (data.get(i).getFactAttrValue(pkFactDscrAttrId).equals(pkFactValue) ) {
                    setSelectedIndex(i);
                    return;
                }
            }
            setSelectedIndex (0);
        }
    }
    @Nullable
    public Object getSelectedIndexPkFactValue() {
        // Relies on row i of the model being record i of data; -1 means nothing is selected.
        int index = getSelectedIndex();
        if (index < 0) return null;
        return data.get(index).getFactAttrValue(pkFactDscrAttrId);
    }

    @Nullable
    public Object getSelectedIndexFkFactValue() {
        return fkValue;
    }

    /**
     Получение кода внешнего классификатора
     */
    @Nullable
    public Object getFkFactDscrId() {
        if (fkFactDscrAttrId != null) {
            // Looks up the link attribute's metadata for this bank and returns the first
            // descriptor it points to within this data model, or null when there is none.
            FactDscrAttrValue fdav = FactDscrAttrValue.getFactDscrAttr(fkFactDscrAttrId,
                    Kernel.getInstance().getMetaModelManager(bankId));
            if (fdav == null) return null;
            List list = fdav.getFkFactDscrIds(modelId);
            return  list.isEmpty() ? null : list.get(0);
        }
        return null;
    }

    /**
     * получение кода банка
     */
    public Object getBankId() {
        return bankId;
    }

    /**
     * получение кода модели данных
     */
    public int getModelId() {
        return modelId;
    }

    /**
     * Получение кода класса данных
     */
    @NotNull
    public Object getFactDscrId() {
        return factDscrId;
    }

    /**
     * Изменение порядка вывода (код или имя).
     * параметр index задаёт явно порядок на который нужно переключиться
     * Если он вне допустимого диапазона, то переключаемся на следующий порядок
     */
    public void reorder ( int index ) {
        // An index in 0..1 picks that order; any other value steps to the next order and wraps.
        // For example, with orderIndex 1, reorder(-1) goes to 2, which equals the length, so it
        // becomes 0.
        if (index >= 0 && index < fdaOrder.length) {
            orderIndex = index;
        } else {
            orderIndex++;
            if (orderIndex == fdaOrder.length) {
                orderIndex = 0;
            }
        }
        // The selected key is read before re-sorting, because rows move. After the model is
        // rebuilt, the same record is selected again and scrolled into view.
        Object oldPk = getSelectedIndexPkFactValue();
        setData(data);
        setSelectIndexByPkFactValue(oldPk);
        ensureIndexIsVisible(getSelectedIndex());
    }
    /**
     * Возвращает выбранный порядок
     */
    public int getOrderIndex() {
        return orderIndex;
    }
}
