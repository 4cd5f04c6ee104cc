/*
 * Carries XML text, named file contents and a test-message flag between a dialog and its caller.
 * getType names the UI class that edits it; EiszsUI reads this object in initData and builds a new
 * one in getAdditionData.
 */
package com.galsavex.wc.procedure.smev.ui.eiszhs;

import java.io.Serializable;
import java.util.HashMap;

public class EiszsData implements Serializable {
    /**
     * Stores the map reference as given, so changes the UI makes to that map, such as clearing it
     * after signing, show through this object.
     */
    public EiszsData(String content, HashMap<String, byte[]> map, boolean testMessage) {
	this.content = content;
	this.map = map;
	this.testMessage = testMessage;
    }

    public String getContent() {
	return content;
    }

    public void setContent(String content) {
	this.content = content;
    }

    public HashMap<String, byte[]> getMap() {
	return map;
    }

    public void setMap(HashMap<String, byte[]> map) {
	this.map = map;
    }

    public boolean isTestMessage() {
	return testMessage;
    }

    public void setTestMessage(boolean testMessage) {
	this.testMessage = testMessage;
    }

    /**
     * Тип UI формы дополнительных данных для диалога задания
     */
    private final String type = "com.galsavex.wc.procedure.smev.ui.eiszhs.EiszsUI";

    public String getType() {
	return type;
    }

    /**
     * Текстовые данные
     */
    private String content;
    /**
     * Приложенные файлы
     */
    private HashMap<String,byte[]> map;

    private boolean testMessage = false;
}
