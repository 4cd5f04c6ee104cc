package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.graphicmodel.GraphicObject;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Базовый класс для импортеров
 */
public abstract class AbstractImporter implements Importer {

	protected List<String> fields;
	protected List<Integer> types;
	protected GraphicObject go;
	protected List<Object> values;
	
	/** Возвращает список полей, используемых в импортируемом объекте */
	@Override
	@Nullable
	public final List<String> getFields() throws ImportException {
		// The header is read lazily, and only while both lists are null. readHeader must set at
		// least one of them, or it runs again on every call.
		if (fields==null && types==null) {
			readHeader();
		}
		return fields;
	}
	
	/** Возвращает список типов полей, используемых в импортируемом объекте */
	@Override
	public final List<Integer> getTypes() throws ImportException {
		if (fields==null && types==null) {
			readHeader();
		}
		return types;
	}

	/**
	 * Returns the current object without reading anything. Subclasses set go and values as they
	 * advance.
	 */
	@Nullable
	@Override
	public final GraphicObject getObject() throws ImportException {
		return go;
	}

	@Nullable
	@Override
	public final List<Object> getValues() throws ImportException {
		return values;
	}

	/** Выполняет чтение заголовочной информации импортируемого объекта */
	protected abstract void readHeader();
	
}
