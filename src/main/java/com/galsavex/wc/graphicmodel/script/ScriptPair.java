/*
 * Plain serializable holder for a graphic object's common script and name script, both null until
 * set.
 */
package com.galsavex.wc.graphicmodel.script;

import java.io.Serializable;

/**
 * Пара скриптов (общий и скрипт наименования) для графического объекта
 *
 */
public class ScriptPair implements Serializable {

	private String commonScript;
	private String nameScript;
	
	public String getCommonScript() {
		return commonScript;
	}
	public void setCommonScript(String commonScript) {
		this.commonScript = commonScript;
	}
	public String getNameScript() {
		return nameScript;
	}
	public void setNameScript(String nameScript) {
		this.nameScript = nameScript;
	}
	
	
}
