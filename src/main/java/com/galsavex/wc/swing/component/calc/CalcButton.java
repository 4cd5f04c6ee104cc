/*
 * Adds a calculator to a text field: the button opens an input dialog seeded with the field's
 * text, a recursive-descent parser evaluates the typed expression in BigDecimal, and the rounded
 * result replaces the field's text. Parsing runs sum over product over factor, which share one
 * cursor into the cleaned string, so * and / bind tighter than + and -. A parse or arithmetic
 * error leaves the field unchanged and shows a message instead.
 */
package com.galsavex.wc.swing.component.calc;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * A button beside a sum field: it asks for an arithmetic expression (+ - * / and brackets,
 * starting from the field's text), works it out and writes the result, rounded to two decimal
 * places, into the field.
 */
public class CalcButton extends JButton {

    private final JTextComponent field;

    public CalcButton(JTextComponent field) {
        super("=");
        this.field = field;
        setMargin(new Insets(0, 4, 0, 4));
        setToolTipText("Калькулятор");
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                calculate();
            }
        });
    }

    /**
     * Runs on each click; the dialog's initial text is the field's current content, so an existing
     * sum can be extended, for example "100" to "100*3".
     */
    private void calculate() {
        Object input = JOptionPane.showInputDialog(this, "Выражение", "Калькулятор",
                JOptionPane.PLAIN_MESSAGE, null, null, field.getText());
        // A null input means the dialog was cancelled, and the field is then left as it was.
        if (input == null)
            return;
        try {
            BigDecimal result = evaluate(input.toString());
            // Rounds half up to two places, so 1/3 gives 0.3333333333333333 and then "0.33";
            // toPlainString keeps large results out of exponent notation.
            field.setText(result.setScale(2, RoundingMode.HALF_UP).toPlainString());
        } catch (ArithmeticException | IllegalArgumentException ex) {
            JOptionPane.showMessageDialog(this, "Ошибка в выражении: " + ex.getMessage(), "Калькулятор",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The value of the expression; a comma is a decimal point, spaces are ignored.
     */
    public static BigDecimal evaluate(String expression) {
        // All whitespace is removed before parsing, so "1 2" reads as 12, and "1,5" becomes "1.5".
        Parser p = new Parser(expression.replace(',', '.').replaceAll("\\s", ""));
        BigDecimal value = p.sum();
        // sum stops at the first character it cannot use, so for "2)" the cursor sits at 1 of 2
        // and the stray ')' is reported.
        if (p.pos != p.s.length())
            throw new IllegalArgumentException("лишний символ '" + p.s.charAt(p.pos) + "'");
        return value;
    }

    private static class Parser {
        private final String s;
        private int pos;

        private Parser(String s) {
            this.s = s;
        }

        /**
         * Folds left to right, so "10-3-2" gives (10-3)-2 = 5, not 10-(3-2).
         */
        private BigDecimal sum() {
            BigDecimal v = product();
            while (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) {
                char op = s.charAt(pos++);
                BigDecimal r = product();
                v = op == '+' ? v.add(r) : v.subtract(r);
            }
            return v;
        }

        private BigDecimal product() {
            BigDecimal v = factor();
            while (pos < s.length() && (s.charAt(pos) == '*' || s.charAt(pos) == '/')) {
                char op = s.charAt(pos++);
                BigDecimal r = factor();
                // Division keeps 16 significant digits (MathContext.DECIMAL64) so that
                // non-terminating quotients such as 1/3 do not throw.
                v = op == '*' ? v.multiply(r) : v.divide(r, MathContext.DECIMAL64);
            }
            return v;
        }

        /**
         * Handles one number, a bracketed sum or a unary minus; reaching the end here, as with ""
         * or "2+", is an error.
         */
        private BigDecimal factor() {
            if (pos >= s.length())
                throw new IllegalArgumentException("нет числа в конце");
            char c = s.charAt(pos);
            // Unary minus recurses on factor, so "--5" gives 5 and "-2*3" negates only the 2
            // before multiplying, giving -6.
            if (c == '-') {
                pos++;
                return factor().negate();
            }
            if (c == '(') {
                pos++;
                BigDecimal v = sum();
                if (pos >= s.length() || s.charAt(pos) != ')')
                    throw new IllegalArgumentException("нет ')'");
                pos++;
                return v;
            }
            int start = pos;
            // Takes the longest run of digits and dots, so a second dot is only caught later by
            // the BigDecimal constructor.
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.'))
                pos++;
            if (start == pos)
                throw new IllegalArgumentException("лишний символ '" + c + "'");
            return new BigDecimal(s.substring(start, pos));
        }
    }
}
