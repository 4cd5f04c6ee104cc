package com.galsavex.wc.constructor2.formeditor.comp;

import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JTabbedPane;

/**
 * Используется как платформа для создания форм табуляции.
 */
public class FormTabbedPane extends JTabbedPane implements FormInterface {

    /**
     * All FormInterface methods here delegate to this FormComponent, which holds the component's
     * properties and draws its selection border.
     */
    private FormComponent form;

    public FormTabbedPane(int tabPlacement) {
        super(tabPlacement);
        createGui();
    }

    private void createGui() {
        form = new FormComponent(this);
        // The text area and text field pass 2 here, and this pane passes 1.
        form.setCompType(FormInterface.TEXT);
    }

    /**
     * Окрашивает панель вкладок и выбранную границу в редакторе.
     *
     * @param g объект графики для рисования.
     */
    @Override
    public void paint(Graphics g) {
        // The tabs are painted first, so the selection border from the form component is drawn
        // over them.
        super.paint(g);
        form.paint(g);
    }

    /**
     * Возвращает объект FormComponent для данного экземпляра
     * FormTabbedPane.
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
        // Заглушка
    }

    /**
     * Возвращает строковый дескриптор элемента формы.
     *
     * @return строковый дескриптор элемента формы
     */
    @Override
    public String toString() {
        // This is a fixed label, so compareTo ranks every tabbed pane as equal to every other one.
        return "Закладки";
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
        // The comparison ignores case because both sides are lowercased. A null argument throws
        // NullPointerException.
        return this.toString().toLowerCase().compareTo(comparativeObj.toString().toLowerCase());
    }
}
