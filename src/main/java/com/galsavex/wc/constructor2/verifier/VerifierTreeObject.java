package com.galsavex.wc.constructor2.verifier;

import java.awt.Color;
import java.util.HashMap;

/**
 * Класс, хранящий в дереве все необходимые данные (посторонние данные, 
 * позволяющие определить метод отрисовки дерева уже не будут учтены)
 */
public class VerifierTreeObject {

	/*Шкала изменений объекта и соответствующие цвета*/
	public static final int CHANGE_TYPE_CHANGE = 0;
	/**
	 * The change type constants are indexes into changeColor. Their order must match that array: 0
	 * changed, 1 added, 2 removed, 3 none.
	 */
	public static final int CHANGE_TYPE_ADD = 1;
	public static final int CHANGE_TYPE_REMOVE = 2;
	public static final int CHANGE_TYPE_NONE = 3;

	/* The same change types as the verifiers name them: what the bank needs to match the etalon. */
	public static final int UPDATE_IN_BANK = CHANGE_TYPE_CHANGE;
	public static final int ADD_TO_BANK = CHANGE_TYPE_ADD;
	public static final int DELETE_FROM_BANK = CHANGE_TYPE_REMOVE;
	
	public static final int OBJECT_TYPE_CRS = 0;
	/**
	 * These values are the case labels in VerifierTreeCellRenderer's icon switch.
	 */
	public static final int OBJECT_TYPE_BANK = 1;
	public static final int OBJECT_TYPE_TABLE = 2;
	public static final int OBJECT_TYPE_FACTCARTRIGHE = 3;
	public static final int OBJECT_TYPE_LAYER = 4;
	public static final int OBJECT_TYPE_GRAPHICCARTRIGHE = 5;
	
	/**
	 * There is one colour per change type, in the order of the CHANGE_TYPE constants.
	 */
	public final static Color[] changeColor = {
		Color.BLUE.darker(), // Изменен
		Color.GREEN.darker().darker(), // Добавлен
		Color.RED.darker(), // Удален
		Color.BLACK // Нет изменений
	};

	/*Тип изменения (согласно константам этого класса)*/
	private int changeType;
	
	/*Тип объекта (согласно константам этого класса)*/
	private int objectType;
	
	/*Отображаемый объект*/
	private Object object;
	
	/*Объект, хранящий изменения*/
	private HashMap<Object, Object> changes = new HashMap<Object, Object>();
	
	/**
	 *  Конструктор
	 * @param changeType тип изменения
	 * @param objectType тип объекта
	 * @param object объект
	 */
	public VerifierTreeObject(int changeType, int objectType, Object object){
		this.changeType = changeType;
		this.objectType = objectType;
		this.object = object;
	}

	/**
	 * Возвращает тип изменения
	 * @return тип изменения
	 */
	public int getChangeType() {
		return changeType;
	}

	/**
	 * Возвращает тип объекта
	 * @return тип объекта
	 */
	public int getObjectType() {
		return objectType;
	}

	/** Возвращает данный объект
	 * @return объект
	 */
	public Object getObject() {
		return object;
	}	

	/** Возвращает строковое представление объекта
	 * @see java.lang.Object#toString()
	 * @return строковое представление
	 */
	public String toString(){
		// This text becomes the tree label, since the node renders its user object's toString. A
		// null object throws NullPointerException here.
		return object.toString();
	}

	/** Возвращает изменения
	 * @return HashMap изменений
	 */
	public HashMap<Object, Object> getChanges() {
		// Returns the live map, so changes made by the caller are seen by this object.
		return changes;
	}

	/** Устанавливает изменения
	 * @param changes экземпляр класса HashMap
	 */
	public void setChanges(HashMap<Object, Object> changes) {
		this.changes = changes;
	}
	
	
}
