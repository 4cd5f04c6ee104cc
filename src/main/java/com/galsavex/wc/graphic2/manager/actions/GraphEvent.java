package com.galsavex.wc.graphic2.manager.actions;

import java.beans.PropertyChangeEvent;
import java.util.EventObject;

/**
 * <p>
 * Оболочка к <span class=errorChapter>Property change event</span>, которая призвана
 * только изменить методы доступа к его методам.
 */
public class GraphEvent extends EventObject {

	private String id; // событие
	private Object neo; // новое состояние
	private Object old; // старое состояние

	/**
	 * Создает <b>GraphEvent</b> на основе <b>PropertyChangeEvent</b>.
	 * 
	 * @param ev
	 *            обернутый <span class=errorChapter>Property change
	 *            event</span>
	 */
	public GraphEvent(final PropertyChangeEvent ev) {
		// Source, name and values are copied once, when the event is built.
		super(ev.getSource());
		id = ev.getPropertyName();
		neo = ev.getNewValue();
		old = ev.getOldValue();
	}

	/**
	 * Отдает строковой номер события. Для целей поиска в списке событий.
	 * 
	 * @return PropertyChange.getPropertyName()
	 */
	public String getId() {
		return id;
	}

	/**
	 * Отдает значение в событии после генерации.
	 * 
	 * @return PropertyChange.getNewValue()
	 */
	public Object getNew() {
		return neo;
	}

	/**
	 * Отдает значение в событии до генерации.
	 * 
	 * @return PropertyChange.getOldValue()
	 */
	public Object getOld() {
		return old;
	}

	/**
	 * Возвращает целочисленное значение, характеризирующее событие. Это
	 * значение производится от кода hash для сообщения события.
	 * 
	 * @return хэш-код от <b>id</b> с остатком от деления на 100'000
	 */
	public int getSig() {
		// Java's % keeps the sign of the dividend, so the result is in -99999..99999. For example,
		// 1234567 gives 34567 and -1234567 gives -34567.
		return id.hashCode() % 100000;
	}

	/**
	 * Определяет, соответствует ли строке сообщения событие.
	 * 
	 * @param sig
	 *            строка, присланная как предоставляющая идентификатор того,
	 *            какой тип события должен производиться
	 * @return соответствует ли событие
	 */
	public boolean getSig(final String sig) {
		// Both hash codes are reduced the same way, so a match depends only on their values modulo
		// 100000. Needs non-null id and sig.
		return (id.hashCode() % 100000 == sig.hashCode() % 100000);
	}
}
