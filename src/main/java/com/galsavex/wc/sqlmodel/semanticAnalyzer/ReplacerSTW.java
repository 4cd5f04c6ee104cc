/*
 * Tree walker that, on each SQLElementPattern it visits, looks the pattern up in the supplied map
 * and marks that node for replacement by the mapped node.
 */
package com.galsavex.wc.sqlmodel.semanticAnalyzer;

import com.galsavex.wc.sqlmodel.SQLNode;
import com.galsavex.wc.sqlmodel.elements.SQLElementPattern;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.util.STW.BaseModifySTW;

import java.util.Map;

class ReplacerSTW extends BaseModifySTW {
    protected Map patternElements;

    public ReplacerSTW(Map patternElements) {
        if (patternElements == null) {
            throw new NullPointerException("patternElements == null");
        }
        this.patternElements = patternElements;

    }

    public void ActiveSQLElementPattern(SQLElementPattern sqlPattern) throws STWException {
        super.ActiveSQLElementPattern(sqlPattern);

        // The pattern object itself is the key; a pattern missing from the map yields a null
        // replacement node.
        setReplaceNode((SQLNode) patternElements.get(sqlPattern));

        setModify(true);
    }
}
