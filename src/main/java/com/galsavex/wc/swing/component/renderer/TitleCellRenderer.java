/*
 * Adds nothing to EnumTitledCellRenderer but a second name; the enum class is passed straight
 * through.
 */
package com.galsavex.wc.swing.component.renderer;

/**
 * Shows constants of an enum by their @Title; the same renderer as EnumTitledCellRenderer.
 */
public class TitleCellRenderer<E extends Enum<E>> extends EnumTitledCellRenderer<E> {

    public TitleCellRenderer(Class<E> enumClass) {
        super(enumClass);
    }
}
