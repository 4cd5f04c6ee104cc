package com.galsavex.wc.abris;

import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.util.Collection;

/**
 * Модель и интерфейс для работы с UI
 */
public interface AbrisModel {

    /** @return допустимые примитивы в слое */
    Collection<Class<? extends GraphicPrimitive>> getContourTypes() throws GraphicException;
    
    /** @return СК слоя */
    SC_SingleCRS getObjectCrs();
    
    /**
     * @return графический объект, который нужно отрисовывать
     * @throws GraphicException
     */
    GraphicObject getGraphicObject() throws GraphicException;
    
    // <---------------------- обработка команд ----------------------------->
    
    /**
     * Сохранить объект
     * @param newObject - новый графический объект для сохранения
     * @throws GraphicException
     */
    void saveGraphicObject(GraphicObject newObject) throws GraphicException;

    /**
     * @return true, если объект можно читать
     * @throws GraphicException
     */
    boolean isCanRead() throws GraphicException;    

    /**
     * @return true, если объект можно редактировать
     * @throws GraphicException
     */
    boolean isCanEdit() throws GraphicException;
 
    /**
     * @return true, если в слое можно создавать объекты
     * @throws GraphicException
     */
    boolean isCanCreate() throws GraphicException;
    
}
