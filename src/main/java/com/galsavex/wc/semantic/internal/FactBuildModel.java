package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.FactErrors;
import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.swing.kernelgui.GuiSourceFactory;
import com.galsavex.wc.util.collections.DataIterator;
import com.galsavex.wc.util.constants.CalcRecordsCount;

import java.util.LinkedList;
import java.util.List;

import javax.ejb.EJBException;
import javax.swing.SwingUtilities;

/**
 * Класс моделирует сущность, предоставляющую модели {@link FactModel}
 * данные об объектах. <br>
 * Состояние {@link FactBuildModel.currentState FactBuildModel.currentState}
 * определяет сколько данных было считано.
 * <p>
 * Данный класс обеспечивает работу с источником данных, предоставляющему
 * данные об объектах (фактах).
 * Свойства отдельной модели полностью зависят от объекта
 * {@link FactInternalFacade FactInternalFacade}, который и определяет
 * конфигурацию модели данных.
 * </p>
 */
public class FactBuildModel {

    /**
     * ReadedNone means nothing loaded or the model was just cleared, ReadedSome means more rows
     * may remain, and ReadedAll means the source is exhausted. Entering ReadedAll also ends the
     * read session.
     */
    public enum State {
        ReadedNone, ReadedSome, ReadedAll
    }

    /** Состояние. */
    private State currentState = State.ReadedNone;
    /** Модель данных. */
    private FactModel factModel;
    /** Признак работы с архивом. */
    private boolean archive;
    /** Фасад. */
    private FactInternalFacade facade;

    /**
     * Интерфейс источника данных, предоставляющего данные об объектах (фактах).
     */
    private FactSourceInterface fsi;
    /** Проксированный интерфейс источника данных */
    private FactSourceInterface gfsi;

    /**
     * Позиция чтения по фактам.
     */
    private DataIterator<Fact> factIterator;
    /** Общее количество объектов (фактов) в источнике. */
    private int totalFacts = CalcRecordsCount.None.getResultConstant();

    /** Интерфейс параметров банка */
    private BankParamsInterface bankParams;

    /**
     * Конструктор.
     *
     * @param facade Фасад.
     * @param factModel Модель данных.
     * @param archive Признак архивности данных.
     * @throws FactException Ошибка работы с объектами (фактами).
     */
    public FactBuildModel(final FactInternalFacade facade, final FactModel factModel,
            final boolean archive)
                    throws FactException {

        this.facade = facade;
        this.factModel = factModel;
        this.archive = archive;

        // The source is opened in the constructor, so a failed lookup aborts construction with
        // FactException code 12.
        initFactSource();
    }

    /**
     * Инициализация чтения объектов (фактов) из источника.
     *
     * @throws FactException Ошибка работы с объектами (фактами).
     */
    public void initReading() throws FactException {

        // Cleared first so that readMoreFacts and readAllFacts do nothing until readFirstFacts
        // builds a new iterator.
        factIterator = null;

        FactSourceInterface factSourceInterface = getFactSourceInterface();

        if (factSourceInterface == null) {
            return;
        }

        try {

            // The count is requested as Delayed, so getFactsCount may return the Delayed constant
            // instead of a number; waitFactsCount then polls for it.
            factSourceInterface.
                    readFacts(facade.getFilter().getAddSql(), CalcRecordsCount.Delayed, this.archive);
            totalFacts = factSourceInterface.getFactsCount();
            waitFactsCount();

        } catch (FactException fe) {
            // After a failure the source is closed, so later calls see a null proxy and return
            // early.
            closeFactSource();
            throw fe;
        } catch (EJBException ee) {
            closeFactSource();
            throw ee;
        }
    }

    /**
     * В зависимости от установленных параметров будет ожидаться
     * количество объектов.
     */
    private void waitFactsCount() {

        // Polling runs only while the count is still the Delayed constant.
        if (totalFacts != CalcRecordsCount.Delayed.getResultConstant()) {
            return;
        }

        // The thread is started from the event queue and sleeps off it. Each round waits 1000 ms
        // and then calls waitFactsCount again, so the count is checked about once a second.
        // Polling stops when the count arrives, all facts are read, the source is closed, the
        // thread is interrupted or getFactsCount fails.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                Thread thread = new Thread() {

                    @Override
                    public void run() {

                        try {
                            sleep(1000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                            return;
                        }

                        // Проверим, может уже все считали и нет
                        // смысла ждать количество...
                        if (getCurrentState() == FactBuildModel.State.ReadedAll) {
                            return;
                        }

                        FactSourceInterface factSourceInterface = getFactSourceInterface();

                        // The source may have been closed while this thread slept.
                        if (factSourceInterface == null) {
                            return;
                        }

                        final int count;
                        try {
                            count = factSourceInterface.getFactsCount();
                        } catch (FactException e) {
                            e.printStackTrace();
                            return;
                        }

                        if (count != CalcRecordsCount.Delayed.getResultConstant()) {
                            // ReadedSome passes the now known total to the mediator through
                            // setFromRowCount.
                            SwingUtilities.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    totalFacts = count;
                                    if (getCurrentState() != FactBuildModel.State.ReadedAll) {
                                        setCurrentState(FactBuildModel.State.ReadedSome);
                                    }
                                }
                            });
                            return;
                        }

                        waitFactsCount();
                    }
                };

                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            }
        });
    }

    /**
     * Идентификаторы считанных атрибутов объектов.
     *
     * @return Массив идентификаторов.
     * @throws FactException Ошибка работы с объектами (фактами).
     */
    public Object[] getReadedFactDscrAttrIds() throws FactException {

        // Null when the source was never opened or has been closed after an error.
        if (getFactSourceInterface() == null) {
            return null;
        }

        try {
            return getFactSourceInterface().getReadedFactDscrAttrIds();
        } catch (FactException fe) {
            closeFactSource();
            throw fe;
        } catch (EJBException ee) {
            closeFactSource();
            throw ee;
        }
    }

    /**
     * Первая загрузка объектов в модель данных.
     */
    public void readFirstFacts() {

        if (getFactSourceInterface() == null) {
            return;
        }

        // Переинициализируем форму
        facade.getFactMediator().getFactForm().reinit();

        // Сохраним параметры настройки по колонкам
        FactTable factTable = facade.getFactMediator().getFactTable();
        // The column selection is saved so it can be restored after the reload. With nothing
        // selected, column 0 is restored.
        int[] selectedColumns = factTable.getSelectedColumns();

        if (selectedColumns.length == 0) {
            selectedColumns = new int[] {
                0
            };
        }

        try {

            // Each call starts a new iterator. removeFactsFromModel below resets the state to
            // ReadedNone before loading.
            factIterator = new DataIterator<Fact>(getFactSourceInterface());

            // Очистка данных
            removeFactsFromModel();

            // Загрузка данных
            if (addFactsToModel(factIterator, false)) {

                // Не весь
                setCurrentState(State.ReadedSome);

            } else {

                // Все считали
                setCurrentState(State.ReadedAll);
            }

            // Вызываем событие изменения текущей строки
            if (factModel.getRowCount() > 0) {
                // Row 0 becomes current when rows were loaded; -1 signals an empty model.
                facade.getFactMediator().
                        getCurrentFactViewer().
                        fireChangeCurrentRow(new ChangeViewEvent(this, 0));
            } else {
                facade.getFactMediator().
                        getCurrentFactViewer().
                        fireChangeCurrentRow(new ChangeViewEvent(this, -1));
            }

        } catch (Exception ex) {

            // Если возникла ошибка - закрываем так
            // как вряд ли что-то вытянем.
            closeFactSource();
            // The source is closed and the error shown, but the selection is still restored below.
            Kernel.getInstance().showError(ex);
        }

        // Изменение конфигурации может сбить выделение,
        // восстановим его
        factTable.getColumnModel().getSelectionModel().clearSelection();

        // Each saved column is re-added as a single-column interval.
        for (int i = 0; i < selectedColumns.length; i++) {
            factTable.getColumnModel().getSelectionModel().
                    addSelectionInterval(selectedColumns[i], selectedColumns[i]);
        }
    }

    /**
     * Подгружает в модель еще строк.
     * Если все данные уже считаны, то модель ничего не делает.
     */
    public void readMoreFacts() {

        if (getCurrentState() == State.ReadedAll) {
            return; // Все считали
        }

        if (factIterator == null) {
            return; // Итератор не создан
        }

        try {

            // One batch per call; a false result means the source is exhausted or loading failed.
            if (!addFactsToModel(factIterator, false)) {
                // Все считали
                setCurrentState(State.ReadedAll);
            }

        } catch (Exception e) {

            Kernel.getInstance().showError(e);
            closeFactSource();
        }
    }

    /**
     * Подгружает в модель все строки. Данный метод применяется либо для
     * загрузки всех строк сразу, либо для загрузки остатка.
     * Если все данные уже считаны, то модель ничего не делает.
     */
    public void readAllFacts() {

        if (getCurrentState() == State.ReadedAll)
            return; // Все считали

        if (factIterator == null)
            return; // Итератор не создан

        // Загрузка данных
        try {

            try {
                // The finally block drops the iterator and ends the read even if loading fails.
                addFactsToModel(factIterator, true);
            } finally {
                // Пытаемся завершить сеанс считывания
                factIterator = null;
                fsi.closeRead();
            }

            // Setting ReadedAll calls closeRead again, this time through the proxy.
            setCurrentState(State.ReadedAll);

        } catch (Exception e) {

            Kernel.getInstance().showError(e);
            closeFactSource();
        }
    }

    /**
     * Добавляет в модель объектов то, что можно из текущего адаптера.
     *
     * @param factIterator Итератор по объектам (фактам).
     * @param readAll Если <code>true</code>, данные будут читаться
     *        до полного исчерпания адаптера.
     * @return <code>true</code>, если данные считаны не полностью.
     */
    private boolean addFactsToModel(final DataIterator<Fact> factIterator,
            final boolean readAll) {

        try {

            // The whole iterator goes to the model, so the result is always "fully read".
            if (readAll) {
                factModel.addFacts(factIterator);
                return false;
            }

            // Nothing left locally or in the source means the read is complete.
            if (!factIterator.hasNextLocal() && !factIterator.hasNext()) {
                return false;
            }

            List<Fact> list = new LinkedList<Fact>();

            // Only elements that hasNextLocal reports are copied, so one call adds one batch.
            while (factIterator.hasNextLocal()) {
                list.add(factIterator.next());
            }

            factModel.addFacts(list.iterator());

            // True does not guarantee more data remains; the next call detects the end through the
            // check above and returns false.
            return true;

        } catch (Exception e) {

            // Errors are shown and reported as "fully read", so readMoreFacts switches to
            // ReadedAll.
            Kernel.getInstance().showError(e);
            return false;

        } finally {

            // Status slot 2 shows the row count after success and after failure alike.
            Kernel.getInstance().setStatus(2,
                    "Выбрано объектов : " + factModel.getRowCount());
        }
    }

    /**
     * Очистка данных в таблице.
     */
    private void removeFactsFromModel() {

        // ReadedNone also resets the mediator row count to the None constant.
        factModel.clearData();
        setCurrentState(State.ReadedNone);
    }

    /**
     * Инициализация проводника.
     *
     * @throws FactException Ошибка работы с объектами (фактами).
     */
    public void initFactSource() throws FactException {

        try {

            fsi = Kernel.getInstance().getSessionInstance().getFactSourceRemote(
                    facade.getBankId(), facade.getFactDscr().getId());
            // gfsi is the GUI proxy over fsi and is what getFactSourceInterface returns.
            // readAllFacts calls closeRead on fsi directly.
            gfsi = (FactSourceInterface) GuiSourceFactory.getProxy(fsi);

        } catch (Throwable t) {
            // Any Throwable from the session lookup is wrapped as FactException code 12.
            throw new FactException(FactErrors.CANT_GET_FACTSOURCE, t);
        }
    }

    /**
     * Закрыть проводник.
     */
    public void closeFactSource() {

        // A second close does nothing.
        if (fsi == null) {
            return;
        }

        try {
            Kernel.getInstance().getSessionInstance().closeFactSource(fsi);
        } catch (Throwable t) {
            Kernel.getInstance().showError(t);
        } finally {
            // The references are cleared even when closing fails, so the source always counts as
            // closed afterwards.
            fsi = null;
            gfsi = null;
            factIterator = null;
        }
    }

    /**
     * @return Проксированный интерфейс источника данных
     *         {@link FactSourceInterface FactSourceInterface}.
     */
    public FactSourceInterface getFactSourceInterface() {
        return gfsi;
    }

    /**
     * @return Состояние.
     */
    public State getCurrentState() {
        return currentState;
    }

    /**
     * Устанавливает текущее состояние.
     *
     * @param state Состояние.
     */
    private void setCurrentState(final State state) {

        this.currentState = state;

        // Each state pushes a row-count marker to the mediator. For ReadedAll a failed closeRead
        // is shown, not thrown.
        switch (state) {

            case ReadedNone:
                facade.getFactMediator().setFromRowCount(CalcRecordsCount.None.getResultConstant());
                break;

            case ReadedSome:
                facade.getFactMediator().setFromRowCount(totalFacts);
                break;

            case ReadedAll:
                facade.getFactMediator().setFromRowCount(FactMediator.COUNT_FROM_MODEL);
                try {
                    // Пытаемся завершить сеанс считывания
                    getFactSourceInterface().closeRead();
                } catch (Exception e) {
                    Kernel.getInstance().showError(e);
                }
                break;
        }
    }

    /**
     * @return Всего объектов (фактов).
     */
    public int getTotalFactsCount() {
        return totalFacts;
    }

    /**
     * Возвращает значение банкового параметра.
     *
     * @param constant Константа.
     * @return Значение банкового параметра.
     */
    public String getBankParam(BankParamConstant constant) {

        // Bank params are fetched once and cached. If the fetch fails the field stays null, the
        // call below fails, the error is shown, null is returned, and the next call tries to fetch
        // again.
        if (this.bankParams == null) {

            try {
                this.bankParams = Kernel.getInstance().getSessionInstance().
                        getBankParamsRemote(facade.getBankId());
            } catch (Exception e) {
                Kernel.getInstance().showError(e);
            }
        }

        try {
            return this.bankParams.getBankParam(constant);
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
        }

        return null;
    }
}
