package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.factform.facade.BasicFactForm;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.semantic.desktop.Kernel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jetbrains.annotations.NotNull;

/**
 * Класс моделирует форму объекта (факта) с редактируемыми компонентами.
 * Класс управляет синхронизацией с {@link FactTable}.
 * Синхронизации подлежат:
 * <ul>
 * <li>
 * Выбор колонки в таблице {@link FactTable} синхронизируется с данными на форме:
 * активируется компонента, которая представляет данные указанные в колонке таблицы,
 * где находится курсор пользователя.
 * </li>
 * <li>
 * Разбиение формы на страницы синхронизируется возможностью
 * прокрутки страниц в случае показа соответствующего
 * атрибута в таблице.
 * </li>
 * </ul>
 */
public class FactForm extends JPanel implements BasicFactForm {

    /** Цвет боковой панели. */
    private Color sideBarColor = Color.gray;
    /** Компонента, работающая в режиме редактирования. */
    private EditableFormComponent editingComponent = null;

    /** Медиатор. */
    private FactMediator factMediator;

    // Размер формы
    private Dimension size = new Dimension(0, 0);
    // * * Компоненты значений формы.
    private List<FormComponent> valueComponents = new ArrayList<FormComponent>();
    // * * Прочие компоненты формы.
    private List<FormComponent> nonValueComponents = new ArrayList<FormComponent>();

    /**
     * Конструктор.
     *
     * @param name Имя стиля.
     */
    public FactForm(final String name) {

        super();

        // A null layout means components keep their own bounds; the add methods grow the preferred
        // size from those bounds.
        setLayout(null);
        // Keyboard focus traversal cycles within the form.
        setFocusCycleRoot(true);

        Kernel.getInstance().getCssHelper().initFormStyle(this, name);
    }

    /**
     * Инициализация формы данными объекта (факта).
     *
     * @param factMediator Медиатор.
     */
    public void init(final FactMediator factMediator) {

        this.factMediator = factMediator;

        // * * Синхронизация с таблицей.
        ChangeCurrentViewListener ccvl = new ChangeCurrentViewListener() {

            /** Слушатель изменения перемещения по строкам. */
            public void changeCurrentRow(final ChangeViewEvent event) {

                // The cast relies on addFormComponent putting only type 2 components, which are
                // editable, into valueComponents.
                for (FormComponent valueComponent : valueComponents) {
                    ((EditableFormComponent) valueComponent).refreshData();
                }
            }

            /** Слушатель изменения перемещения по колонкам. */
            public void changeCurrentColumn(final ChangeViewEvent event) {

                // Gives null for a table column with no attribute, and then nothing is
                // synchronized.
                FactDscrAttrValue factDscrAttr = factMediator.
                        getInternalFacade().getFactModel().
                        getFactDscrAttrByColumn(event.getNewCurrentIndex());

                if (factDscrAttr == null) {
                    return;
                }

                // * * Поищем компоненту с таким идентификатором
                int factDscrAttrId = factDscrAttr.getId();
                // Компонента значения
                EditableFormComponent evc = getEditableComponentByFactDscrAttrId(factDscrAttrId);

                if (evc == null) {
                    // Не найдено
                    return;
                }

                // * В tab-form активируем нужную страницу.
                Component c = (Component) evc;

                // Climbs the parents up to the form and selects the component in the nearest
                // enclosing tabbed pane, so its page becomes visible.
                while (c != null && !(c instanceof FactForm)) {

                    if (c.getParent() instanceof JTabbedPane) {
                        ((JTabbedPane) c.getParent()).setSelectedComponent(c);
                        break;
                    }
                    c = c.getParent();
                }

                // In view mode only the page switch is done.
                if (factMediator.getInternalFacade().isEditMode() == false) {
                    // * Режим просмотра.
                    return;
                }

                // * здесь все в редактировании
                if (evc.isFocusOwner() && evc.equals(editingComponent)) {
                    // Ничего не делаем - уже на ней и поймано...
                    return;
                }

                // The previous editor is committed before the editor changes, so its value is not
                // lost.
                if (editingComponent != null) {
                    // * Завершаем предыдущий редактор.
                    editingComponent.commitChanges();
                }

                // The component becomes the current editor only if it holds focus; otherwise no
                // editor is tracked.
                if (evc.isFocusOwner()) {
                    // * Устанавливаем текущий редактор.
                    editingComponent = evc;
                } else {
                    // * Компонента не владеет фокусом ввода.
                    editingComponent = null;
                }
            }
        };

        // Column moves in the table drive page switching and editor changes on the form.
        factMediator.getCurrentFactViewer().addChangeCurrentViewListener(ccvl);

        // * * Слушатель изменения модели данных.
        factMediator.getInternalFacade().getFactModel().addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent event) {

                // ALL_COLUMNS refreshes every value component; a single-column change refreshes
                // only the matching one.
                if (event.getColumn() == TableModelEvent.ALL_COLUMNS) {

                    // * Сохранять значения не надо, они уже установлены.
                    for (FormComponent valueComponent : valueComponents) {
                        ((EditableFormComponent) valueComponent).refreshData();
                    }
                } else {

                    FactDscrAttrValue factDscrAttr = factMediator.
                            getInternalFacade().getFactModel().
                            getFactDscrAttrByColumn(event.getColumn());

                    if (factDscrAttr == null) {
                        return;
                    }

                    // Достанем компоненту для изменения.
                    EditableFormComponent evc = getEditableComponentByFactDscrAttrId(
                            factDscrAttr.getId());

                    // Может не быть на форме...
                    if (evc != null) {
                        evc.refreshData();
                    }
                }
            }
        });
    }

    /**
     * Освобождение связей компонент формы.
     */
    public void releaseLinks() {

        for (FormComponent component : valueComponents) {
            component.releaselinks();
        }

        for (FormComponent component : nonValueComponents) {
            component.releaselinks();
        }
    }

    /**
     * Полная переинициализация формы, в случае если изменились данные
     * об объектах.
     */
    public void reinit() {

        for (FormComponent component : valueComponents) {
            component.reinit();
        }

        for (FormComponent component : nonValueComponents) {
            component.reinit();
        }
    }

    /**
     * @return Медиатор.
     */
    public FactFacade getFacade() {
        return factMediator.getInternalFacade();
    }

    public FactMediator getMediator() {
        return factMediator;
    }

    /**
     * Событие прекращения редактирования ячейки.
     */
    public void editingStopped() {

        if (editingComponent != null) {
            editingComponent.commitChanges();
        }
    }

    /**
     * Обновление представления формы.
     */
    public void updateFormView() {

        for (int i = 0; i < valueComponents.size(); i++) {
            ((EditableFormComponent) valueComponents.get(i)).refreshData();
        }
    }

    /**
     * Добавляет компонент к панели.
     *
     * @param component Компонент.
     */
    public void addComponent(final Component component) {

        super.add(component);

        // The size grows to the bounding extent of all added components and never shrinks. For
        // example, a component at x=100 with width 50 makes the width at least 150.
        if (component.getLocation().x + component.getWidth() > size.width) {
            size.width = component.getLocation().x + component.getWidth();
        }

        if (component.getLocation().y + component.getHeight() > size.height) {
            size.height = component.getLocation().y + component.getHeight();
        }

        // The same Dimension instance is passed on every call.
        setPreferredSize(size);
    }

    /**
     * Добавляет компонент в список значений.
     *
     * @param component Компонент.
     * @param addToPanel Компонент будет добавлен к панели.
     */
    public void addFormComponent(@NotNull final FormComponent component, final boolean addToPanel) {

        // With addToPanel false the component is not added to this panel but still counts toward
        // the form size and goes into the lists.
        if (addToPanel) {
            super.add((Component) component);
        }

        Dimension dimension = ((Component) component).getSize();
        Point location = ((Component) component).getLocation();

        if (location.x + dimension.width > size.width) {
            size.width = location.x + dimension.width;
        }

        if (location.y + dimension.height > size.height) {
            size.height = location.y + dimension.height;
        }

        setPreferredSize(size);

        // Type 2 marks value components. They must implement EditableFormComponent, because other
        // methods cast them.
        if (component.getType() == FormComponent.VALUE) {
            valueComponents.add(component);
        } else {
            nonValueComponents.add(component);
        }
    }

    /**
     * Включение/отключение режима редактирования.
     *
     * @param editMode Признак редактирования.
     * @throws MetaException Ошибка в методе.
     */
    public void setEditableValueComponents(final boolean editMode) throws MetaException {

        // If any component fails, all components are switched back to view mode and the original
        // exception is rethrown. Failures during the rollback are only printed.
        try {

            // * * Устанавливаем режим у всех компонент.
            for (int i = 0; i < valueComponents.size(); i++) {
                ((EditableFormComponent) valueComponents.get(i)).setEditMode(editMode);
            }
        } catch (MetaException nie) {

            // * * Не удалось.
            // * * Откатываем все.
            for (int i = 0; i < valueComponents.size(); i++) {

                EditableFormComponent evc = (EditableFormComponent) valueComponents.get(i);

                try {
                    evc.setEditMode(false);
                } catch (MetaException nie1) {
                    nie1.printStackTrace();
                }
            }

            throw nie;
        }
    }

    /**
     * @return Первое попавшееся, редактируемое свойство.
     */
    public EditableFormComponent getFirstEditableComponent() {
        // Throws IndexOutOfBoundsException when the form has no value components.
        return (EditableFormComponent) valueComponents.get(0);
    }

    /**
     * По идентификатору модели {@link FactDscrAttr FactDscrAttr}
     * ищет поддерживаемую далее компоненту.
     *
     * @param factDscrAttrId Уникальный идентификатор модели.
     * @return Найденная компонента или <code>null</code>
     */
    public EditableFormComponent getEditableComponentByFactDscrAttrId(final int factDscrAttrId) {

        for (int i = 0; i < valueComponents.size(); i++) {

            // With duplicate attribute ids the first component wins.
            if (valueComponents.get(i).getFactDscrAttrId() == factDscrAttrId) {
                return (EditableFormComponent) valueComponents.get(i);
            }
        }

        return null;
    }

    /**
     * По алиасу модели {@link FactDscrAttr FactDscrAttr}
     * ищет поддерживаемую далее компоненту.
     *
     * @param fda Алиас модели.
     * @return Найденная компонента или <code>null</code>
     */
    public EditableFormComponent getEditableComponentByFactDscrAttrAlias(final String fda) {

        // A null alias throws. Only the argument is lowercased, so a component matches only if its
        // stored alias is already lowercase.
        String fdaLow = fda.toLowerCase();

        for (int i = 0; i < valueComponents.size(); i++) {

            if (fdaLow.equals(valueComponents.get(i).getFactDscrAttrAlias())) {
                return (EditableFormComponent) valueComponents.get(i);
            }
        }

        return null;
    }

    /**
     * Рисует боковую панель.
     *
     * @param graphics Графика.
     */
    @Override
    public void paint(final Graphics graphics) {

        // The lines are drawn after super.paint so they appear over the children, 10 px beyond the
        // content. For a size of 200x100, the bottom line runs at y=110 from x=0 to 210, and the
        // side line runs at x=210 from y=108 up to 0.
        super.paint(graphics);

        graphics.setColor(sideBarColor);
        ((Graphics2D) graphics).setStroke(new BasicStroke(2f));

        graphics.drawLine(0, size.height + 10, size.width + 10, size.height + 10);
        graphics.drawLine(size.width + 10, size.height + 8, size.width + 10, 0);
    }

    /**
     * Устанавливает компоненту, работающую в режиме редактирования.
     *
     * @param component Редактируемая компонента.
     */
    public void setEditingComponent(final EditableFormComponent component) {
        editingComponent = component;
    }
}
