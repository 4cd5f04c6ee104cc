/*
 * Keeps one symbol source per model name, built on first request and shared afterwards. Names that
 * differ only in letter case share one source, and reset drops every source so the next request
 * builds a new one.
 */
package com.galsavex.wc.kernel.symbol;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.collections4.map.CaseInsensitiveMap;

public class SymbolSourceServerFactory {

	private final static Map<String, SymbolSourceInterface> instances;

	static {
		Map<String, SymbolSourceInterface> container = new CaseInsensitiveMap<>();
		Transformer<String, SymbolSourceInterface> factory = new Transformer<String, SymbolSourceInterface>() {
			@Override
			public SymbolSourceInterface transform(String model) {
				return new SymbolSourceServerImpl(model);
			}
		};
		// The lazy map builds a missing source inside the synchronized get, so concurrent first
		// requests for one model create a single source.
		instances = MapUtils.synchronizedMap(MapUtils.lazyMap(container, factory));
	}

	public static SymbolSourceInterface getInstance(String model) {
		return instances.get(model);
	}

	public static void reset() {
		instances.clear();
	}

}
