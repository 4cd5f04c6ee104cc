package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.graphicmodel.GraphicObject;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Описывает класс, позволяющий считывать GraphicObject из какого-либо
 * источника
 * 
 */
public interface Importer {

	/** список атрибутов, считанных с объекта */
    @Nullable
	List<String> getFields()
    			throws ImportException;
	
	/** типы атрибутов, считанных с объекта */	
	List<Integer> getTypes() throws ImportException;

	/** возвращает текущий графический объект */
	@Nullable
	GraphicObject getObject() throws ImportException;

	/** возвращает значения полей семантического объекта */
	@Nullable
	List<Object> getValues() throws ImportException;

	/** переходит к следующему объекту, если он есть */
	boolean next() throws ImportException;

	/** закрывает источник */
	void close() throws ImportException;

}
