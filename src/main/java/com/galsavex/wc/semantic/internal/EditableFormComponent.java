package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.metamodel.MetaException;

/**
 * Интерфейс компонента, который может находиться в режиме редактирования
 * То есть это не просто поле таблицы, но и к примеру мини ГИС картинка
 * с возможностью рисования линии или места расположения объекта в пространстве
 * либо к примеру поле для ввода текста с возможностью проверки орфографии
 */
public interface EditableFormComponent extends FormComponent {
    /**
     * Включение редактирования компонента на форме
     * @param editable true, если нужно включить
     */
    public void setEditMode (boolean editable) throws MetaException;
    /**
     * Если редактирование включено, то true
     */
    public boolean isEditMode();
    /**
     * Реконциляция - сохранение изменения в этом компоненте
     */
    public void commitChanges();
    /**
     * Если необходимость, то загрузка данных в компонент
     */
    public void refreshData();
    /**
     * Если фокус ввода на этом элементе, то true
     */
    public boolean isFocusOwner();
    /**
     * Делает этот компонент текущим
     */
    public void setCurrentComponent();
}
