package com.galsavex.wc.graphic2.model.datareader;

import com.galsavex.wc.graphic2.model.ClientLayerValue;

import java.io.Serializable;
import java.util.List;

/**
 * Класс для хранения порций данных одного слоя.
 */
public class ObjectsPortion implements Serializable {
	/**
	 * Слой, данные которого хранятся в объекте класса
	 */
	public ClientLayerValue layer;
	/**
	 * Сами данные
	 */
	public List objects;
	/**
	 * Признак того, что данные только что прочитаны, а не взяты из буфера
	 */
	public boolean freshData;

	public ObjectsPortion(ClientLayerValue layer, List objects) {
		this.layer = layer;
		this.objects = objects;
		// Every new portion starts as fresh; getFreshElements and hasFreshElements select portions
		// by this flag.
		this.freshData = true;
	}
}
