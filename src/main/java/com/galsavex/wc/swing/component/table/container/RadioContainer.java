package com.galsavex.wc.swing.component.table.container;

/**
 * Контейнер для хранения значений радиокнопки в таблице
 */
public class RadioContainer {
    /**
     * Never null; it wraps the boolean passed to the constructor.
     */
    Boolean value;

    public RadioContainer(boolean value){
        this.value=new Boolean(value);
    }

    public Boolean getValue(){
        return this.value;
    }
}
