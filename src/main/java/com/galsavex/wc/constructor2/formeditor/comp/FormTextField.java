package com.galsavex.wc.constructor2.formeditor.comp;

import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JTextField;

/**
 * Используется как платформа для создания текстовых полей.
 */
public class FormTextField extends JTextField implements FormInterface {

    private FormComponent form;

    /**
     * Конструктор.
     *
     * @param text начальный текст.
     */
    public FormTextField(String text) {
        super(text);
        createGui();
    }

    private void createGui() {
        form = new FormComponent(this);
        // The same type number as FormTextArea.
        form.setCompType(FormInterface.VALUE);
        // The field is read-only in the editor. Its text changes only through setValue.
        setEditable(false);
    }

    /**
     * Окрашивает текстовое поле и границу выбора в редакторе.
     *
     * @param g объект графики для рисования.
     */
    @Override
    public void paint(Graphics g) {
        // The invisible border goes under the field and the selection border goes over it.
        form.paintInvisibleBorder(g);
        super.paint(g);
        form.paint(g);
    }

    /**
     * Возвращает объект FormComponent для данного экземпляра FormTextField.
     *
     * @return объект FormComponent
     */
    @Override
    public FormComponent getFormComponent() {
        return form;
    }

    /**
     * Возвращает свойства для данного экземпляра FormInterface.
     *
     * @return вектор всех свойств
     */
    @Override
    public Vector getProperies() {
        return form.getProperties();
    }

    /**
     * Задает значения свойств.
     *
     * @param name  название свойства
     * @param value значение свойства
     */
    @Override
    public void setProperty(Object name, Object value) {
        form.setProperty(name, value);
    }

    /**
     * Задает значение для элемента формы.
     *
     * @param value значение
     */
    @Override
    public void setValue(String value) {
        setText(value);
    }

    /**
     * Возвращает строковый дескриптор элемента формы.
     *
     * @return строковый дескриптор элемента формы
     */
    @Override
    public String toString() {
        // The label is the field text, so compareTo sorts text fields by their current contents.
        // An empty field returns "".
        return getText();
    }

    /**
     * Сравнивает текущий данный с указанным объектом.
     * Вернет отрицательное целое число, нуль или положительное целое число
     * в зависимости от того, меньше ли данный объект, равен или больше данного.
     *
     * @param comparativeObj объект для сравнения
     * @return отрицательное целое число, ноль или положительное целое число,
     *         в зависимости от того, меньше данный объект, равен или больше
     *         данного.
     */
    @Override
    public int compareTo(Object comparativeObj) {
        // The comparison ignores case. A null argument throws NullPointerException.
        return this.toString().toLowerCase().compareTo(comparativeObj.toString().toLowerCase());
    }
}
