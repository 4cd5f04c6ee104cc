package com.galsavex.wc.graphic2.model.datareader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**Класс для хранения порций объектов для отрисовки переданных от потока чтения к потоку 
 * отрисовки.
 */
public class Conveyor implements Serializable {
	/**
	 * Holds the portions the reading thread passes to the drawing thread; the list and the
	 * progress and read-end fields are guarded by this object's lock.
	 */
	private static final long serialVersionUID = -9039551134384108263L;
	/**Признак окончания приема данных потоком чтения*/
    private boolean readEnd=false;
    /**Сами данные для отрисовки*/
    private List<ObjectsPortion> conveyor=new ArrayList<ObjectsPortion>();
    /**Прошлый процесс чтения был прерван*/
    private boolean terminated=false;
    /**Состояние процесса отрисовки - максимум*/
    private int progressMax;
    /**Состояние процесса отрисовки - текущее*/
    private int currentProgress;
    /**Исключение в процессе чтения данных. Если данные не удалось прочитать, то сюда помещается 
     * исключение, ошибки отрисовки возникающие при прочтении данных */
    public transient Exception ex;


    public synchronized  void add(ObjectsPortion object){
      conveyor.add(object);
    }


    public synchronized Object get(int i){
      return conveyor.get(i);
    }

    public synchronized void clear(){
      conveyor.clear();
    }

    public synchronized int size(){
      return conveyor.size();
    }

    public synchronized void remove(int i){
      conveyor.remove(i);
    }
    /**Получить список только тех слоев для которых получены "свежие" данные*/
    public synchronized List<ObjectsPortion> getFreshElements(){
      // Returns a new list, so the caller can iterate it while the reading thread keeps adding;
      // the portions inside are shared, not copied.
      List<ObjectsPortion> list=new ArrayList<ObjectsPortion>();
      for (int i=0;i<conveyor.size();i++) {
    	  ObjectsPortion p=conveyor.get(i);
        if (p.freshData) list.add(p);
      }
      return list;
    }
    
   
    public synchronized boolean hasFreshElements(){
        // Stops at the first fresh portion found from the end; an empty conveyor gives false.
        for (int i=conveyor.size()-1;i>-1;i--){
          ObjectsPortion p=conveyor.get(i);
          if (p.freshData) return true;
        }
        return false;
      }


    public synchronized List<ObjectsPortion>  getAllElements(){
      // Returns the backing list itself, so later add, remove and clear calls are visible through
      // it.
      return conveyor;
    }

    public synchronized int getProgressMax() {
      return progressMax;
    }
    public synchronized void setProgressMax(int progressMax) {
      this.progressMax = progressMax;
    }


    public synchronized int getCurrentProgress() {
      return currentProgress;
    }
    public synchronized void setCurrentProgress(int currentProgress) {
      this.currentProgress = currentProgress;
    }


    public synchronized boolean isReadEnd() {
      return readEnd;
    }
    public synchronized void setReadEnd(boolean readEnd) {
      this.readEnd = readEnd;
    }


	public boolean isTerminated() {
		return terminated;
	}


	public void setTerminated(boolean terminated) {
		this.terminated = terminated;
	}
}
