package com.galsavex.wc.util;

/** Содержит коды, ключей и клавиш комбинации кликов мыши */
public interface MSConsts {
    // Левая кнопка мыши
	/** Без клавиш-модификаторов */
	static public final int LEFTMS_NOMASK_MOD =  0x10;
	/** Клавиша Alt */
	static public final int LEFTMS_ALT_MASK_MOD =  0x18;
    /** Ctrl ключ*/
    static public final int LEFTMS_CTRL_MASK_MOD =  0x12; 
    /** Клавиша Shift*/
    static public final int LEFTMS_SHIFT_MASK_MOD =  0x11; 
    /** Ключ Ctrl + Alt*/
    static public final int LEFTMS_CTRL_ALT_MASK_MOD =  0x1A; 
    /** Клавиши Ctrl + Shift*/
    static public final int LEFTMS_CTRL_SHIFT_MASK_MOD =  0x13; 
    /** Ключ Ctrl + Alt + Shift*/
    static public final int LEFTMS_CTRL_ALT_SHIFT_MASK_MOD =  0x1B; 
    /** Клавиша Alt + Shift*/
    static public final int LEFTMS_ALT_SHIFT_MASK_MOD =  0x19; 
    // Правая кнопка мыши
    /** Без клавиш-модификаторов */
    static public final int RIGHTMS_NOMASK_MOD =  0x04;
    /** Клавиша Alt */
    static public final int RIGHTMS_ALT_MASK_MOD =  0x0C;
    /** Ctrl ключ*/
    static public final int RIGHTMS_CTRL_MASK_MOD =  0x06; 
    /** Клавиша Shift*/
    static public final int RIGHTMS_SHIFT_MASK_MOD =  0x05; 
    /** Ключ Ctrl + Alt*/
    static public final int RIGHTMS_CTRL_ALT_MASK_MOD =  0x0E; 
    /** Клавиши Ctrl + Shift*/
    static public final int RIGHTMS_CTRL_SHIFT_MASK_MOD =  0x07; 
    /** Ключ Ctrl + Alt + Shift*/
    static public final int RIGHTMS_CTRL_ALT_SHIFT_MASK_MOD =  0x0F; 
    /** Клавиша Alt + Shift*/
    static public final int RIGHTMS_ALT_SHIFT_MASK_MOD =  0x0D; 
    // Перемещение мыши
    /** Без клавиш-модификаторов */
    static public final int MOVE_NOMASK_MOD =  0x0; 
    /** Клавиша Alt */
    static public final int MOVE_ALT_MASK_MOD =  0x08;
    /** Ctrl ключ*/
    static public final int MOVE_CTRL_MASK_MOD =  0x2; 
    /** Клавиша Shift*/
    static public final int MOVE_SHIFT_MASK_MOD =  0x01; 
    /** Ключ Ctrl + Alt*/
    static public final int MOVE_CTRL_ALT_MASK_MOD =  0x0A; 
    /** Клавиши Ctrl + Shift*/
    static public final int MOVE_CTRL_SHIFT_MASK_MOD =  0x03; 
    /** Ключ Ctrl + Alt + Shift*/
    static public final int MOVE_CTRL_ALT_SHIFT_MASK_MOD =  0x0B; 
    /** Клавиша Alt + Shift*/
    static public final int MOVE_ALT_SHIFT_MASK_MOD =  0x09; 

}
