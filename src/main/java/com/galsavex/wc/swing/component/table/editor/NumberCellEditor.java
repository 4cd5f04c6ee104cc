/*
 * Edits a numeric cell through a text field. The typed text is parsed with an English-locale
 * NumberFormat, clamped to a min and max if they are set, and turned into the Number type chosen
 * by the type code. A parse error shows a warning dialog and gives zero of that type. If p is set,
 * the number is stored in it and the Parameter is returned. Only the text field constructor
 * creates nf, so with the other two, setNumberFormat must be called before getCellEditorValue.
 */
package com.galsavex.wc.swing.component.table.editor;

import com.galsavex.wc.util.Parameter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Редактор для ввода чисел. Отлавливает нажатие ентера и вставляет указанное
 * значение, если выходит за пределы min и max. Работает с вложенный TextField'ом
 */
public class NumberCellEditor extends DefaultCellEditor {
    private JTextField tf;

    /**
     * Parameter that receives the edited value
     */

    public Parameter p=null;

    /**
     * Type codes passed to the constructors. numberType picks the Number subclass that
     * getCellEditorValue builds, and any other code makes it return null.
     */
    public final static int INTEGER = 0;
    public final static int DOUBLE = 1;
    public final static int FLOAT = 2;
    public final static int LONG = 3;

    private int numberType;

    private NumberFormat nf;
    private boolean useMinMax;
    private Number min;
    private Number max;

    public NumberCellEditor(JTextField tf, int type) {
        super(tf);

        this.tf=tf;

        tf.setBorder(new EmptyBorder(0,0,0,0));

        this.numberType = type;

        // The English locale makes '.' the decimal separator. With grouping off, 1000 is written
        // as "1000", not "1,000". INTEGER parsing stops at the point, so "12.7" reads as 12.
        nf = NumberFormat.getInstance(new Locale("en"));
        nf.setGroupingUsed(false);
        if(type == INTEGER) nf.setParseIntegerOnly(true);

    }
    public NumberCellEditor(JCheckBox cb, int type) {
        super(cb);
        this.numberType = type;
    }
    public NumberCellEditor(JComboBox cb, int type) {
        super(cb);
        this.numberType = type;
    }

    public Object getCellEditorValue() {
        Object value;
        Number cellValue=null;
        try
        {
            value = super.getCellEditorValue();
            // Parse, format, parse again: the middle format applies nf's fraction digit limit, so
            // with the default instance "3.14159" becomes 3.142.
            cellValue = nf.parse(nf.format(nf.parse(value.toString())));
        }
        catch(ParseException e)
        {
            JOptionPane.showMessageDialog(tf, "Введено неверное значение!", "Внимание!",JOptionPane.ERROR_MESSAGE);
        }


        // Clamping runs only after setMinMax and only on a value that parsed. With min 0 and max
        // 10, 15 becomes 10 and -2 becomes 0, and the bound object itself is then converted below.
        if(useMinMax && cellValue != null) {
            if(cellValue.doubleValue() < min.doubleValue()) cellValue = min;
            if(cellValue.doubleValue() > max.doubleValue()) cellValue = max;
        }

        Number number = null;

        // A null cellValue means parsing failed, so each branch falls back to zero of its type.
        switch(numberType) {
            case INTEGER: {
                if(cellValue == null) {
                    number = new Integer(0);
                } else {
                    number = new Integer(cellValue.intValue());
                }
                break;
            }
            case DOUBLE: {
                if(cellValue == null) {
                    number = new Double(0);
                } else {
                    number = new Double(cellValue.doubleValue());
                }
                break;
            }
            case FLOAT: {
                if(cellValue == null) {
                    number = new Float(0);
                } else {
                    number = new Float(cellValue.doubleValue());
                }
                break;
            }
            case LONG: {
                if(cellValue == null) {
                    number = new Long(0);
                } else {
                    number = new Long(cellValue.longValue());
                }
                break;
            }
            default: return null;
        }

        // Writes the normalised number back to the field, so "007" is shown as "7".
        if (super.getComponent() instanceof JTextField) {
            ((JTextField)(super.getComponent())).setText(number.toString());
        }

        // With a Parameter, the number is stored in it and the Parameter becomes the cell value.
        // The field text, in the text field variant, has already been rewritten to the cleaned number.
        if (p!=null)
        {
            p.setValue(number);
            return p;
        }

        return number;
    }

    public void setNumberFormat(NumberFormat nf) {
        this.nf = nf;
    }

    /**
     * Sets both bounds and turns clamping on for the rest of the editor's life.
     */
    public void setMinMax(Number min, Number max) {
        this.min = min;
        this.max = max;
        useMinMax = true;
    }

    public void useEditorAdditions() {
        // Enter, or the Right arrow with the caret at the end, posts the field's action event,
        // which DefaultCellEditor takes as a request to stop editing. Consuming the key keeps the
        // field from handling it as well.
        tf.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                JTextField tField = (JTextField)e.getSource();
                if (e.getKeyCode() == KeyEvent.VK_ENTER || (tField.getCaretPosition()==tField.getText().length() && e.getKeyCode()==KeyEvent.VK_RIGHT)) {
                    tField.postActionEvent();
                    e.consume();
                }
            }
        });
    }

    public JTextField getEditorComponent() {
        return tf;
    }
}
