/*
 * Pairs a script's coordinate object with its text primitive, either of which may be null; Script
 * builds lists of these and skips null primitives.
 */
package com.galsavex.wc.graphicmodel;

public class ScriptContour {
    private Object scriptCoord;
    private GPText scriptPrimitive;

    public ScriptContour(Object scriptCoord, GPText scriptPrimitive) {
        setScriptCoord(scriptCoord);
        setScriptPrimitive(scriptPrimitive);
    }

    public Object getScriptCoord() {
        return scriptCoord;
    }

    public void setScriptCoord(Object scriptCoord) {
        this.scriptCoord = scriptCoord;
    }

    public GPText getScriptPrimitive() {
        return scriptPrimitive;
    }

    public void setScriptPrimitive(GPText scriptPrimitive) {
        this.scriptPrimitive = scriptPrimitive;
    }
}
