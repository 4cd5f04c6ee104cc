/*
 * Serializable bean of boolean map display flags, each read and written through a plain getter and
 * setter pair. Every flag defaults to false.
 */
package com.galsavex.wc.graphic2.model;

import java.io.Serializable;

public class MMapPropertiesValue implements Serializable {

        /**
         * A fixed serialVersionUID keeps instances that were serialized earlier readable as long
         * as the fields stay compatible.
         */
        static final long serialVersionUID = -2800973667903159061L;

    public MMapPropertiesValue(){
    }

    private boolean globalSearch;

    public void setGlobalSearch(boolean globalSearch){
        this.globalSearch = globalSearch;
    }

    public boolean getGlobalSearch(){
        return globalSearch;
    }

    private boolean drawPoints;

    public void setDrawPoints(boolean drawPoints) {
        this.drawPoints = drawPoints;
    }

    public boolean getDrawPoints() {
        return drawPoints;
    }

    private boolean drawLineLenght;

    public void setDrawLineLenght(boolean drawLineLenght){
        this.drawLineLenght = drawLineLenght;
    }

    public boolean getDrawLineLenght(){
        return drawLineLenght;
    }

    private boolean stickPoints;

    public void setStickPoints(boolean stickPoints){
        this.stickPoints = stickPoints;
    }

    public boolean getStickPoints(){
        return stickPoints;
    }

    private boolean drawAsSymbol;

    public void setDrawAsSymbol(boolean drawAsSymbol){
        this.drawAsSymbol = drawAsSymbol;
    }

    public boolean getDrawAsSymbol() {
        return drawAsSymbol;
    }

    private boolean drawScript;
}
