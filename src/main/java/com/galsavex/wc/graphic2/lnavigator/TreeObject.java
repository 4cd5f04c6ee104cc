/*
 * Wraps a group layer, a layer or a map together with a type code and display flags. The active,
 * include and poisk setters pass their values on to the ClientLayerValue, and ordering and text
 * follow the wrapped value's toString.
 */
package com.galsavex.wc.graphic2.lnavigator;

import com.galsavex.wc.graphic2.model.ClientGroupLayerValue;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;

public class TreeObject implements Comparable{

	public static final int GLAYER = 1;
	public static final int LAYER = 2;
	public static final int MAP = 3;
	private boolean active; 
	private boolean include;
	private boolean nadpis;
	private boolean srazu;
	private boolean poisk;
	private Object value; 
	private int type;
	
	public TreeObject(Object value, int type){
		this.type =  type;
		// The casts make a value of the wrong class fail with ClassCastException, and a code other
		// than 1 to 3 leaves value null.
		switch (type) {
			case 1 : this.value = (ClientGroupLayerValue) value;
			break;
			case 2 : this.value = (ClientLayerValue) value;
			break;
			case 3 : this.value = (MMap) value;
			break;
		}
		active = false;
	}
	
	public void setActive(boolean value){
		this.active = value;
		if (type == LAYER) ((ClientLayerValue)this.value).setActive(active);
	}
	
	public void setInclude(boolean value){
		// A layer cannot be switched off while active: with active true, setInclude(false) returns
		// and leaves include and the layer's on state unchanged.
		if (!value && active) return;
		this.include = value;
		if (type == LAYER) ((ClientLayerValue)this.value).setOn(value);
	}
	
	public void setNadpis(boolean value){
		this.nadpis = value;
	}

	public void setSrazu(boolean value){
		this.srazu = value;
	}

	public void setPoisk(boolean value){
		this.poisk = value;
		if (this.value instanceof ClientLayerValue)
			((ClientLayerValue)this.value).setSearch(value);
	}
	
		
	public void setObjectType(int value){
		// The setters cast the value according to this code, so it must keep matching the wrapped
		// value's class.
		type = value;
	}
	
	public boolean isActive(){
		return active;
	}
	
	public boolean isInclude(){
		return include;
	}
	
	public boolean isNadpis(){
		return nadpis;
	}

	public boolean isSrazu(){
		return srazu;
	}

	public boolean isPoisk(){
		return poisk;
	}
	
	public int getObjectType(){
		return type;
	}

	public Object getObjectValue(){
		return value;
	}
	
	public String toString(){
		return value.toString();
	}

	public int compareTo(Object o) {
		return value.toString().compareTo(((TreeObject)o).value.toString());
	}

}
