package com.galsavex.wc.constructor2.formeditor.comp;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Используется как платформа для создания форм текстовой области.
 */
public class FormTextArea extends JScrollPane implements FormInterface {

    private FormComponent form;

    /**
     * The scroll pane only shows this area. Mouse events reach the area, not the pane.
     */
    private JTextArea area;

    /**
     * Inside the anonymous listeners "this" is the listener, so they use this field to refer to
     * the scroll pane.
     */
    FormTextArea it = this;

    /**
     * Конструктор.
     *
     * @param text содержимое текстовой области.
     */
    public FormTextArea(String text) {
        area = new JTextArea(text);
        this.getViewport().setView(area);
        // This must run after area is assigned, because createGui and addChildListeners both use
        // it.
        createGui();
    }

    private void createGui() {
        form = new FormComponent(this);
        form.setCompType(FormInterface.VALUE);
        area.setEditable(false);
        // The area is read-only and neither component takes focus, so the editor cannot type into
        // it. Mouse events still reach the area and are forwarded by the listeners.
        this.setEnabled(false);
        this.setFocusable(false);
        area.setFocusable(false);
        addChildListeners();
    }

    /**
     * Окрашивает область текста и выбранную границу в редакторе.
     *
     * @param g объект графики для рисования.
     */
    @Override
    public void paint(Graphics g) {
        // The invisible border goes under the content and the selection border goes over it.
        form.paintInvisibleBorder(g);
        super.paint(g);
        form.paint(g);
    }

    /**
     * Возвращает объект FormComponent для данного экземпляра FormTextArea.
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
        // The value is the area text, so after setValue both toString and compareTo use the new
        // text.
        area.setText(value);
    }

    /**
     * Возвращает строковый дескриптор элемента формы.
     *
     * @return строковый дескриптор элемента формы
     */
    @Override
    public String toString() {
        return area.getText();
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
        return this.toString().toLowerCase().compareTo(comparativeObj.toString().toLowerCase());
    }

    private void addChildListeners() {
        // The area covers the scroll pane, so clicks and drags land on it. Each event's source is
        // set to the outer component before it is passed on. The x and y stay relative to the
        // area.
        area.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
                e.setSource(it);
                form.getComponentListeners().mouseClicked(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                e.setSource(it);
                form.getComponentListeners().mousePressed(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                e.setSource(it);
                form.getComponentListeners().mouseReleased(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                e.setSource(it);
                form.getComponentListeners().mouseEntered(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                e.setSource(it);
                form.getComponentListeners().mouseExited(e);
            }
        });

        area.addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
                e.setSource(it);
                form.getComponentListeners().mouseDragged(e);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                e.setSource(it);
                form.getComponentListeners().mouseMoved(e);
            }
        });
    }

    /**
     * Задает курсор также и для текстовой области.
     */
    @Override
    public void setCursor(Cursor cursor) {
        // The area covers the pane, so it needs the same cursor for that cursor to show over the
        // text.
        super.setCursor(cursor);
        area.setCursor(cursor);
    }

    /**
     * Задает размер также и для текстовой области.
     */
    @Override
    public void setSize(Dimension dim) {
        // The area gets the same size as the pane in both setSize overloads.
        super.setSize(dim);
        area.setSize(dim);
    }

    /**
     * Задает размер также и для текстовой области.
     */
    @Override
    public void setSize(int x, int y) {
        super.setSize(x, y);
        area.setSize(x, y);
    }
}
