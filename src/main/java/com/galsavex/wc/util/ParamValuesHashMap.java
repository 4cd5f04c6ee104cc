/*
 * Keeps the values in one HashMap that the instance owns, and getValues exposes that same map.
 * getValue casts without a check to the type the caller asks for, so a wrong type fails only where
 * the result is assigned.
 */
package com.galsavex.wc.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Значения параметров в хэш-таблице.
 */
public class ParamValuesHashMap<P> implements ParamValues<P> {
	private final Map<P, Object> values;

	public ParamValuesHashMap() {
		values = new HashMap<P, Object>();
	}

	/** Значения копируются */
	public ParamValuesHashMap(Map<P, ?> values) {
		this.values = new HashMap<P, Object>(values);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue(P param) {
		return (T) values.get(param);
	}

	@Override
	public void setValue(P param, Object value) {
		values.put(param, value);
	}

	@Override
	public void clearValues(P... params) {
		// A parameter that has no value is skipped without error.
		for (P param : params)
			values.remove(param);
	}

	/** Сами значения (не копия) */
	public Map<P, Object> getValues() {
		return values;
	}
}
