/*
 * Rewrites a parsed SQL tree using paired pattern lists, which must be the same size so they pair
 * up by position. A MatcherSTW holds the two lists and an STW walker drives it over the root.
 * replace runs that walk once and reports how many substitutions the matcher counted.
 */
package com.galsavex.wc.sqlmodel.semanticAnalyzer;

import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.errors.SQLMatcherException;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.util.STW.STW;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQLMatcher {
    protected STW stw;
    protected MatcherSTW mSTW;
    protected HashMap patternElements;
    public int countReplace = 0;

    public SQLMatcher(List initialPattern, List resultPattern, SQLRoot root) {
        if (initialPattern == null || resultPattern == null || initialPattern.size() != resultPattern.size()) {
            throw new IllegalArgumentException("Error: initialPattern.size() != resultPattern.size() or == null");
        }

        mSTW = new MatcherSTW(initialPattern, resultPattern);
        stw = new STW(mSTW, root, true);
    }

    /**
     * Single-pair form. It skips the null and size checks, since each list holds exactly one
     * element, which may itself be null.
     */
    public SQLMatcher(SQLElement initialElement, SQLElement resultElement, SQLRoot root) {
        ArrayList initialPattern = new ArrayList(1);
        initialPattern.add(initialElement);

        ArrayList resultPattern = new ArrayList(1);
        resultPattern.add(resultElement);

        mSTW = new MatcherSTW(initialPattern, resultPattern);
        stw = new STW(mSTW, root, true);
    }

    /**
     * Empty pattern lists return 0 without walking the tree. Walker failures are wrapped in
     * SQLMatcherException. The returned count is also kept in countReplace.
     */
    public int replace() throws SQLMatcherException {
        if (mSTW.initialPattern.size() == 0 || mSTW.resultPattern.size() == 0) {
            return 0;
        }

        try {
            stw.execute();
        } catch (STWException e) {
            throw new SQLMatcherException(e);
        }
        countReplace = mSTW.getCountReplace();
        return countReplace;
    }
}
