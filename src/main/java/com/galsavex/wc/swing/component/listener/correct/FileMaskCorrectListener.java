/*
 * Turns a file mask into a regular expression once, then tests the last part of a path against it.
 */
package com.galsavex.wc.swing.component.listener.correct;

import java.io.File;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * The name of a chosen file must fit the mask, where * stands for any characters and ? for one
 * ("GKUZU_*.zip"); letter case is ignored. No file passes.
 */
public class FileMaskCorrectListener extends AbstractCorrectListener {

    private final Pattern pattern;

    public FileMaskCorrectListener(String mask, String incorrectMessage) {
        super(incorrectMessage);
        StringBuilder regex = new StringBuilder();
        // Each character other than * and ? is quoted, so a dot in the mask matches only a dot and
        // brackets stand for themselves.
        for (char c : mask.toCharArray()) {
            if (c == '*')
                regex.append(".*");
            else if (c == '?')
                regex.append('.');
            else
                regex.append(Pattern.quote(String.valueOf(c)));
        }
        pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    @Override
    public boolean isCorrect(@Nullable Object value) {
        // No value or an empty string passes; a required file needs NullCorrectListener as well.
        if (value == null || value.toString().isEmpty())
            return true;
        // Only the name counts: /data/gkuzu_01.ZIP is tested as gkuzu_01.ZIP, which fits
        // GKUZU_*.zip since case is ignored.
        String name = value instanceof File ? ((File) value).getName() : new File(value.toString()).getName();
        return pattern.matcher(name).matches();
    }
}
