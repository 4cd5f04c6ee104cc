/*
 * Caches compiled regex patterns that ignore case, including Unicode case, in two map levels:
 * first by clobName, then by template text, so each pair is compiled once.
 */
package com.galsavex.wc.procedure.kumi.ui.payment;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PatternCache {

	private Map<String, Map<String, Pattern>> patterns = new HashMap<String, Map<String, Pattern>>();

	public Pattern getPattern(String clobName, String template){
		Map<String, Pattern> map = patterns.get(clobName);

		if (map == null) {
			map = new HashMap<String, Pattern>();
			patterns.put(clobName, map);
		}

		Pattern pattern = map.get(template);
		if (pattern == null){
			// A template that fails to compile throws here, and nothing is cached for it.
			pattern = Pattern.compile(template, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			map.put(template, pattern);
		}

		return pattern;
	}

}
