package com.galsavex.wc.graphicmodel;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.Nullable;

/**
 * Декорирующий итератор по GraphicObject, исключающий те объекты, идентификаторы которых
 * содержатся в коллекции идентификаторов для исключения
 */
public class ExcludeGraphicObjectsIterator implements Iterator<GraphicObject>{

    /** Исходный итератор */
    private Iterator<GraphicObject> it;

    /** Коллекция идентификаторов для исключения */
    private Collection<Object> grIds;

    /** Следующий неисключенный объект, ещё не возвращённый методом next */
    private GraphicObject next;

    public ExcludeGraphicObjectsIterator(Iterator<GraphicObject> it, Collection<Object> grIds)
    {
        this.it = it;
        this.grIds = grIds;
    }

    /**{@inheritDoc}*/
    @Override
    public boolean hasNext() {
        // it is set to null once the source runs out, so an exhausted iterator answers false
        // without touching the source again.
        if(it == null)
            return false;
        
        // An object already looked ahead is kept until next() hands it out, so repeated hasNext
        // calls do not skip elements.
        if(next != null)
            return true;
        
        this.next = getNext();

        return next != null;
    }
    
    /**
     * @return Следующий неисключенный объект или <code>null</code>, если больше не существует 
     */
    @Nullable
    private GraphicObject getNext(){
        while(it.hasNext()){
            GraphicObject go = it.next();
            // Objects whose getGraphId is in grIds are skipped.
            if(grIds.contains(go.getGraphId()))
                continue;
            return go;
        }
        it = null;
        return null;
    }

    /**{@inheritDoc}*/
    @Override
    public GraphicObject next() {
        if(!this.hasNext())
            throw new NoSuchElementException();

        try{
            return next;
        }
        finally {
            // The buffer is cleared after the value is taken, so the next call fetches a fresh
            // element.
            next = null;
        }
    }

    /**{@inheritDoc}*/
    public void remove() {
         throw new UnsupportedOperationException();
    }
}
