/*
 * PlusButton created with false passed to its superclass constructor.
 */
package com.galsavex.wc.swing.component;

public class MinusButton extends PlusButton {

    public MinusButton() {
        super(false);
    }

}
