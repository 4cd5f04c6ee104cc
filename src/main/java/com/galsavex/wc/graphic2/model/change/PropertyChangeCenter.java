package com.galsavex.wc.graphic2.model.change;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Хранилище слушателей изменений свойств.
 * Любой класс может иметь такое хранилище и передавать его тем, кто в нём нуждается;
 * подписчики следят за изменением свойств по их имени.
 */
public class PropertyChangeCenter {

    ///Компонента, управляющая списком PropertyChangeListener'ов
    ///и уведомляющая их в случае изменения какого-нибудь свойства.
    protected PropertyChangeSupport changeSupport = null;

    /**
     * Конструктор - ему передается источник всех событий,
     * для которого мы храним/обслуживаем все эти наблюдатели
     * @param source
     */
    public PropertyChangeCenter(Object source) {
        // PropertyChangeSupport rejects a null source, and every event it sends carries this
        // source as getSource().
        changeSupport = new PropertyChangeSupport(source);
    }

    /**
     * Рассылает событие об изменении свойства подписанным слушателям.
     * @param name
     * @param oldValue
     * @param newValue
     */
    synchronized public void firePropertyChange( String name,
            Object oldValue, Object newValue) {
        // No event is sent when the old and new values are equal and non-null. Listeners run while
        // this center's lock is held.
        changeSupport.firePropertyChange(name, oldValue, newValue);
    }

    /**
     * A null listener is silently ignored. Adding the same listener twice makes it notified twice
     * per event.
     */
    synchronized public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        if (l == null) {
            return;
        } else {
            changeSupport.addPropertyChangeListener(name, l);
        }
    }

    /**
     * Removes one registration only, so a listener added twice needs two removals.
     */
    synchronized public void removePropertyChangeListener(String name, PropertyChangeListener l) {
        if (l == null) {
            return;
        } else {
            changeSupport.removePropertyChangeListener(name, l);
        }
    }

    synchronized public PropertyChangeListener[] getPropertyChangeListeners() {
        return changeSupport.getPropertyChangeListeners();
    }

    synchronized public PropertyChangeListener[] getPropertyChangeListeners(String name) {
        return changeSupport.getPropertyChangeListeners(name);
    }

    /**
     * Calls made directly on the returned support skip this center's synchronization.
     */
    public PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }
    
    /**
     * Освобождает ресурсы хранилища, т.е. удаляет всех слушателей
     */
    public void clearResources() {
    	// Named subscriptions come back wrapped as PropertyChangeListenerProxy, which
    	// removePropertyChangeListener unwraps, so named listeners are removed as well.
    	PropertyChangeListener [] ls = changeSupport.getPropertyChangeListeners();
    	for (int i=0;i<ls.length;i++){
    		changeSupport.removePropertyChangeListener(ls[i]);
    	}
    }
}
