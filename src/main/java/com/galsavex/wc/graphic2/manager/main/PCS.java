package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.graphic2.manager.actions.Decipel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description:
 *
 * Class which is used for getting/setting GO(graphic object) properties
 * </p>
 */
public class PCS extends Pinnable {

	private Map abstractProperties;        //the value of abstract property

	private PropertyChangeSupport propChngSupport;

	public PCS() {
		// The constant is passed to the super constructor and then set true; its meaning is
		// defined in Pinnable.
		super(2097088);
		set(2097088,true);
		// The map must exist before initializeAbstractProperties fills it on the next lines.
		abstractProperties = new HashMap();
		// Every event fired through this support first calls setValue with the property name, then
		// notifies listeners.
		propChngSupport = new GraphSupport(this);
        initializeAbstractProperties();
        int i;
        for (i = 0; i < strInitialPropsToListen.length; i++) {
        }
        setValue("7a83ec38b1453ab6");
       	setValue("5cc263851b86411c");
	}

	/**
	 * getPropertyChangeSupport
	 *
	 * @return PropertyChangeSupport
	 */
	public PropertyChangeSupport getPropertyChangeSupport() {
		return this.propChngSupport;
	}

	/**
	 * removeAllPropertyChangeListeners
	 */
	public void removeAllPropertyChangeListeners() {
		// getPropertyChangeListeners returns a separate array, so removing listeners while looping
		// over it is fine.
		PropertyChangeListener[] propertyChangeListeners = this.propChngSupport.getPropertyChangeListeners();
		for (int i = 0; i < propertyChangeListeners.length; i++) {
			this.propChngSupport.removePropertyChangeListener(propertyChangeListeners[i]);
		}
	}

	//**********************************************************************************************
	/* Метод: removeDecipel
	/* Задача: удаление слушателя. обработчика событий
	//**********************************************************************************************/
	synchronized public void removeDecipel(Decipel theDecipel) {
		// A null listener is ignored.
		if(theDecipel == null)
			return;

		this.propChngSupport.removePropertyChangeListener(theDecipel);
	}

	/**
	 * firePropertyChange
	 *
	 * @param string String
	 * @param object Object
	 * @param object1 Object
	 */
	synchronized public void firePropertyChange(String string, Object object, Object object1) {
		this.propChngSupport.firePropertyChange(string, object, object1);
	}

	private String[] strInitialPropsToListen = {
		"test"
	};

	/**
	 * initializeAbstractProperties
	 */
	private void initializeAbstractProperties() {
		Object[][] contents = {
			{"test",null}};
		for (int i = 0; i < contents.length; i++) abstractProperties.put(contents[i][0].toString(),contents[i][1]);
	}

	//**********************************************************************************************
	/* Класс: GraphSupport
	/* Задача: для событий
	//**********************************************************************************************/
	private class GraphSupport extends PropertyChangeSupport{
		GraphSupport(Object obj){
			super(obj);
		}
		/**
		 * setValue runs even when PropertyChangeSupport delivers nothing because old and new are
		 * equal and non-null.
		 */
		public void firePropertyChange(String string, Object object, Object object1){
			setValue(string);
			super.firePropertyChange(string,object,object1);
		}
	}//private class GraphSupport

	/**
	 * addDecipel
	 *
	 * @param theDecipel Decipel
	 */
	public void addDecipel(Decipel theDecipel) {
		// PropertyChangeSupport ignores a null listener, so there is no null check here.
		this.propChngSupport.addPropertyChangeListener(theDecipel);
	}

	/**
	 * The key is compared by value, so an equal string built at runtime also takes the uncached
	 * path. A key mapped to null looks the same as an absent
	 * key.
	 */
	public final synchronized Object getAbstractProperty(String key)
	{
		//если пустое - проинициализировать
		if(abstractProperties.isEmpty())
			initializeAbstractProperties();

		//спец-свойство не кэшируется, берётся напрямую
		if("некэшируемаяПропертя".equals(key)) return getStableProperty(key);

		Object val = abstractProperties.get(key);
		//пытаться искать снова
		if(val == null)
			{
			val = getStableProperty(key);
			// Only non-null values are cached. Because this method holds the monitor, the change
			// event fires while the lock is held.
			if(val != null) setAbstractProperty(key, val);
			}

		return val;
	}


	/**
	 * The number held in bits from..to (inclusive) of value. For example getId(0b1100, 2, 3) is 3.
	 */
	public static long getId(long value, int from, int to)
	{
		int width = to - from + 1;
		long mask = width >= 64 ? -1L : (1L << width) - 1;
		return (value >>> from) & mask;
	}

	public String getPropById(int id)
		{
		return Integer.toString(id);
		}

	protected final void setAbstractProperty(String key, Object value) {
		setAbstractProperty(key, value, true);
		}

	protected final void setAbstractProperty(String key, Object value, boolean ff) {
		//опрашивать с блокировкой
		Object old;
		// Only the map update is locked. When the caller does not hold the monitor, listeners run
		// without it.
		synchronized(this) {
			old = abstractProperties.get(key);
			abstractProperties.put(key, value);
			}

		// With ff false the value is stored silently and setValue is not called.
		if(ff) this.propChngSupport.firePropertyChange(key, old, value);
	}

	/**
	 * getPropertyChangeListeners
	 *
	 * @return PropertyChangeListener[]
	 */
	public PropertyChangeListener[] getPropertyChangeListeners() {
		return this.propChngSupport.getPropertyChangeListeners();
	}

	/**
	 * getPropertyChangeListeners
	 *
	 * @param string String
	 * @return PropertyChangeListener[]
	 */
	synchronized public PropertyChangeListener[] getPropertyChangeListeners(String string) {
		return this.propChngSupport.getPropertyChangeListeners(string);
	}

	/**
	 * getStableProperty
	 *
	 * @param string String
	 * @return Object - стандартное
	 */
	protected Object getStableProperty(String string) {
		// This base version returns null for every key, so nothing gets cached until a subclass
		// overrides it.
		return null;
	}

}//public class PCS
