/*
 * Contract for objects that own PaintSettings and sit in a parent tree; ReferenceSettings walks
 * getParent and getSettings(true) to inherit values.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

public interface Settingsable {
    public abstract void resetChildSettings(boolean useDefault);
    public abstract PaintSettings getSettings(boolean useDefault);
    public abstract void setSettings(PaintSettings settings);
    public abstract void updateBySettings(PaintSettings settings);
    public abstract void newSettings(); 
    public abstract void setParent(Settingsable parent);
    public abstract Settingsable getParent();
}
