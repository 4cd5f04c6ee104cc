/*
 * Input verifier for a form's text field that checks the text against the field's type and format
 * before Swing lets focus leave the field.
 */
package com.galsavex.wc.semantic.internal;

import java.text.Format;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Проверка ввода текстового поля формы: пустой текст допустим, иначе он должен
 * разбираться форматом поля (FormatFactory.parseObject сообщает об ошибке сам).
 */
public class MyTextFieldInputVerifier extends InputVerifier {
    private int fieldType;
    private Format format;

    public MyTextFieldInputVerifier(int fieldType, Format format) {
        this.fieldType = fieldType;
        this.format = format;
    }

    @Override
    public boolean verify(JComponent input) {
        String text = ((JTextComponent) input).getText();
        // Empty or whitespace-only text clears the value and is always accepted.
        if (text == null || text.trim().length() == 0)
            return true;
        // Returning false keeps focus in the field until the text parses.
        return FormatFactory.parseObject(text, fieldType, format) != null;
    }
}
