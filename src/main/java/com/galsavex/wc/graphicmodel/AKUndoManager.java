package com.galsavex.wc.graphicmodel;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Менеджер шагов отмены выполнения операций для объектов, реализующих интерфейс AKUndo.
 * <br>Применение:
 * <br> - после выполнения операции с объектом вызвать метод AKUndoManager#addOp(AKUndoOp), параметры
 *        операции - объект, код операции и строка описания операции.
 * <br> - определить методы undo(AKUndoOp) и redo(AKUndoOp), а в них - реализацию выполнения шагов отмены.
 * <br> - инициализировать экземпляр класса, вызвав конструктор и передав в качестве параметра объект,
 *        реализующий интерфейс AKUndo
 * <br> - для выполнения группы операций, рассматриваемых как одна, нужно их ограничить методами
 *        {@link #blockStart()} {@link #blockStop(String)}
 * <br> - задать размер рабочего списка с помощью метода {@link #setMaxUndoNumber(int)}
 *
 * @see AKUndoOp
 * @see AKUndo
 */
public class AKUndoManager {

    /**
     * Receives a property-change event on each state change; the value is a six-element boolean
     * array: hasUndo, hasRedo, isModified, then the rebuild, add-first and remove-last flags.
     */
    PropertyChangeSupport propChngSupport = null;

	/**
	 * The owner is only stored and used as the source object of property-change events.
	 */
	AKUndoManager(AKUndo owner){
		this.owner = owner;
	}
	/* Рабочий список */
    private LinkedList list = new LinkedList();

    /**
     * Cursor into list, which holds the newest operation at index 0. Null means nothing is undone;
     * otherwise nextIndex() is the number of undone operations, which sit in front of the cursor
     * and can be redone. Example: five ops and two undos give nextIndex 2, and ops 0 and 1 are
     * redoable.
     */
    private transient ListIterator divisionIterator;

    /*
     * List of listeners for to send receive events .
     */
    private transient ArrayList listeners;

    //Режим блокировки (начатые блок операций)
    private ArrayList block;
    //Блокировка группирования операций
    private int blockCount = 0;

    //Блокировка регистрации шагов отмены.
    private int active = 0;
    /**
     * While true, fireEvent does nothing, so undoRedoJumbo sends a single event at the end.
     */
    private boolean holdYourFire = false;

    //записей удалено из рабочего списка
    private boolean isRebuild = false;
    //Добавлена запись
    private boolean isAddFirst = false;
    //удалена запись
    private boolean isRemoveLast = false;

    //своп слоев: при следующей записи рабочий список сбрасывается
    private boolean isSnapshotSwapped = false;
    //своп слоев начало операций записи итемов
    public void setIsSnapshotSwappedTrue()
    {
        this.isSnapshotSwapped = true;
    }

    /**
     * Static, so one limit applies to every manager; the instance getter returns the same value.
     */
    private static int maxUndoNumber = -1;
	public static void setMaxUndoNumber(int maxUndoNumber){
        AKUndoManager.maxUndoNumber = maxUndoNumber;
	}
    public int getMaxUndoNumber(){
		return maxUndoNumber;
	}

	/* Признак изменения (требуется сохранение) */
	private int saveMode = 0;
    private AKUndo owner;
    /**
     * replaces owner
     * @param owner AKUndo
     */
    public void setOwner(AKUndo owner){
		this.owner = owner;
	}

    /**
     * add a listener for an notification of any modification
     * @param listener UndoListener
     */
    public void addUndoListener(AKUndoListener listener){
        if(listeners == null) listeners = new ArrayList();
        listeners.add(listener);
    }

    /**
     * remove a listener for an notification of any modification
     * @param listener UndoListener
     */
    public void removeUndoListener(AKUndoListener listener) {
        listeners.remove(listener);
        // Dropping the last listener sets the field back to null.
        if(listeners.size() == 0) listeners = null;
    }

    /**
     * установить автомат событий
     * @param propChngSupport PropertyChangeSupport
     */
    public void setPropertyChangeSupport(PropertyChangeSupport propChngSupport)
    {
        this.propChngSupport = propChngSupport;
    }

    /**
     * fire a modification to all listeners
     */
    private void fireEvent() {
        if(holdYourFire) return;
        boolean undo = hasUndo(), redo = hasRedo(), modified = isModified();

        if(propChngSupport!=null)
        {

            propChngSupport.firePropertyChange("68d96505fdc09916",owner,
                    new boolean[]{undo, redo, modified, this.isRebuild, this.isAddFirst, this.isRemoveLast});
        }

        // The three flags are cleared after each event, so every change is reported once.
        this.isRebuild = false;
        this.isAddFirst = false;
        this.isRemoveLast = false;

        if(listeners!=null)
        {
            Iterator i = listeners.iterator();
            AKUndoListener listener;
            while(i.hasNext()) {
                listener = (AKUndoListener) i.next();
                listener.stateChanged(undo, redo, modified);
            }
        }
        
    }

    public void removeLastAddedAKUndoOp()
    {
    	// Removes the newest operation without an event or change to the edit counter; resetting
    	// the cursor makes all remaining operations count as not undone.
    	list.remove(getFirst());
        divisionIterator = null;
    }

    /**
     *
     * @return Iterator
     */
    public Iterator iterator() {
        return list.iterator();
    }

    /**
     * Начало блока операций отмены.
     */
    public void blockStart(){
        blockCount++;
        // Only the outermost blockStart opens a collection list; nested calls just deepen the
        // count.
        if(blockCount == 1){
            block = new ArrayList();
        }
    }

    /**
     * Завершение блока операций отмены.
     * @param description описание блока операций отмены.
     */
    public void blockStop(String description){
        // An unmatched blockStop is ignored.
        if( blockCount == 0 || block == null ) return;
        blockCount--;
        // Inner stops only decrement; the block is committed when the outermost one closes.
        if(blockCount > 0) return;

        ArrayList ops = block;
        block = null;

        // An empty block registers nothing. The block op has no delegate and carries the same list
        // as undo and redo data.
        if(ops.size() == 0) return;
        addOp(new AKUndoOp(null, AKUndoOp.BLOCK, description, ops, ops));
    }

    /**
     * Приостановить регистрацию операций отмены.
     */
    public void stop(){
        // Each stop is paired with start; while the counter is non-zero addOp registers nothing.
        active--;
    }

    /**
     * Возобновить регистрацию операций отмены.
     */
    public void start(){
        // start only moves a non-zero counter toward zero, so an extra start cannot push it past
        // zero.
        if(active != 0)
            active++;
    }

    /**
     * Зарегистрировать операцию отмены.
     * @param op AKUndoOp
     */
    public void addOp(AKUndoOp op){

        // свопнулся слой установить записи для операции отмены в список
        if (isSnapshotSwapped)
        {
            //сбросить флаг
            isSnapshotSwapped = false;
            //сбросить список всех записей
            this.list.clear();
            //сбросить итератор списка
            this.divisionIterator = null;
            //сбросить счетчик изменений
            setSaveMode(0);
            // The swap reset runs before the suspension check, so even an op that is not
            // registered clears the history.
            this.isRebuild = true;
        }

        if(active != 0)
        {
            return;
        }

        if(divisionIterator!=null)
        {
        	// A new operation drops the undone operations at the front of the list, so redo
        	// history is lost.
        	int i = divisionIterator.nextIndex();
            while( i != 0 ) { 
            	list.removeFirst();
                i--;
                this.isRebuild = true;
            }

            this.divisionIterator = null;
        }

        // Trimming runs before the new op is added, so the list may end up one entry over the
        // limit.
        int max = getMaxUndoNumber();
        while(list.size() > max) {
        	list.removeLast();
            this.isRemoveLast = true;
        }

        // Inside a block the op is only collected: no event and no change to the edit counter
        // until blockStop.
        if( block != null ) {
            block.add(op);
            return;
        }

        list.addFirst(op);
        this.isAddFirst = true;

        // Edit counter: add and redo increment, undo decrements; zero means the saved state.
        // Example: save, add two ops, undo twice, and the counter is back to 0.
        setSaveMode(getSaveMode()+1);
        fireEvent();
    }
	
    /**
     * if list is empty return null
     *
     * @return AKUndoOp
     */
    public AKUndoOp getFirst() {
        if(list==null || list.size()==0) return null;
        return (AKUndoOp)list.getFirst();
    }
        
    /**
     * undoRedo Jumbo
     * @param index int
     */
    public void undoRedoJumbo(int index)
    {
        holdYourFire = true;
        // Redoes while index <= previousIndex, otherwise undoes until previousIndex reaches index.
        // Example: with nextIndex 3 and index 1, two redos leave nextIndex 1; with nothing undone
        // and index 1, two undos leave nextIndex 2.
        if(divisionIterator!=null && (index <= divisionIterator.previousIndex()))
        {
            do
        	redo();
            while(index <= divisionIterator.previousIndex());
        }
        else
        {
            do
                undo();
            while(index > divisionIterator.previousIndex());
        }
        holdYourFire = false;
        fireEvent();
    }


    /**
     * ListIterator(divisionIterator) - это ЧАСТЬ списка (list) которая сейчас будет отображаться на карте,
     * остальная часть списка (находится после divisionIterator до LAST) когда-то была отображена на карте,
     * но сейчас это "удалилось" с карты, т.к. был сделан UNDO, а это всё может воскреснуть
     * (пояления уже на карте), если будет REDO.
     *
     */
    public void undo(){
        if(divisionIterator == null)
        {
        	if(list.size() == 0)
        	{
        	    return;
        	}
        	// The cursor is created at the start of the list on the first undo.
        	divisionIterator = list.listIterator();
        }
        if(!divisionIterator.hasNext())
        {
        	return;
        }
        AKUndoOp op = (AKUndoOp)divisionIterator.next();
        int i;

        // After next(), i-1 is the list index of the op being undone; that index goes into the
        // property event.
        i = divisionIterator.nextIndex();

        // Suspends registration so delegates changing the model during undo do not add new ops.
        stop();
        if( op.getCode() == AKUndoOp.BLOCK )
        {
            ArrayList ops = (ArrayList)op.undoData;
            AKUndoOp subOp;
        	// Block members are undone in reverse of their registration order; redo replays them
        	// in order.
        	for(int j = ops.size()-1; j >= 0 ; j--)
        	{
        	    subOp = (AKUndoOp)ops.get(j);
                // The block op has no delegate; each member is dispatched to its own.
                subOp.getAKUndo().undo(subOp);
                
                if (propChngSupport !=null)
                {  
                    propChngSupport.firePropertyChange("22e085926cd8634",new Integer(i-1),new Boolean(false));
                }
        	}
        }
        else
        {
            op.getAKUndo().undo(op);
            
            if (propChngSupport !=null)
            {
            propChngSupport.firePropertyChange("6c920cd9c6099bdf",new Integer(i-1),new Boolean(false));            
            }
        }
        start();
        setSaveMode(getSaveMode()-1);
        fireEvent();
    }

    public void redo(){
    	
        if(divisionIterator == null)
        {
            return;
        }

        if(!divisionIterator.hasPrevious())
        {
            return;
        }

        AKUndoOp op = (AKUndoOp)divisionIterator.previous();
        // i+1 is the list index of the op just redone.
        int i = divisionIterator.previousIndex();

        stop();
        if( op.getCode() == AKUndoOp.BLOCK )
        {
            ArrayList ops = (ArrayList)op.redoData;
            AKUndoOp subOp;
            for(int j = 0; j < ops.size(); j++)
            {
                subOp = (AKUndoOp)ops.get(j);
                subOp.getAKUndo().redo(subOp);
                if (propChngSupport !=null)
                {   
                    propChngSupport.firePropertyChange("f7eb631dc71aaa7",new Integer(i+1),new Boolean(true));
                }
            }
        }
        else
        {
            op.getAKUndo().redo(op);
            if (propChngSupport !=null)
            {
                propChngSupport.firePropertyChange("c60aec6cff3124d",new Integer(i+1),new Boolean(true));
            }
        }
        start();

        setSaveMode(getSaveMode()+1);
        fireEvent();
    }

    public void clear(boolean isSaved)
    {
        list.clear();
        divisionIterator = null;
        
        // An unsaved clear leaves the counter at 1 so the model still reports modified; any open
        // block is discarded.
        this.saveMode = isSaved ? 0 : 1;
        block = null;
    	blockCount = 0;

        fireEvent();
    }
    
    /**
     * счетчик редактирования
     * @param saveMode int
     */
    private void setSaveMode(int saveMode)
    {
        this.saveMode = saveMode;
    }

    /**
     * счетчик редактирования
     * @return int
     */
    private int getSaveMode()
    {
        return saveMode;
    }
    
    public void saved(){
        setSaveMode(0);
        fireEvent();
    }

    /**
     * isModified
     * @return boolean
     */
    public boolean isModified()
    {
        return getSaveMode() != 0;
    }

    /**
     * hasUndo
     * @return boolean
     */
    public boolean hasUndo() {
        if(divisionIterator == null){
            // With no cursor every stored op is undoable.
            return (list.size() != 0);
        }
        return divisionIterator.hasNext();
    }

    /**
     * hasRedo
     * @return boolean
     */
    public boolean hasRedo() {
        if(divisionIterator == null){
            return false;
        }
        return divisionIterator.hasPrevious();
    }


    /**
     * размер рабочего списка
     * @return int
     */
    public int size()
    {
        return list.size();
    }
    
    public int[] getOperCodes()
    {
        // Returns null, not an empty array, for an empty list; codes are ordered newest first.
        int[] codes = null;
        int size;
        
        if( (size = list.size()) > 0 )
        {
            codes = new int[size];
            for(int i=0; i<size; i++)
            {
                codes[i] = ((AKUndoOp)list.get(i)).getCode();
            }
        }
        
        return codes;
    }
    
    /**
     * The live cursor; moving it changes what undo and redo act on.
     */
    public ListIterator getDivisionIterator() 
    {
        return divisionIterator;
    }
}
