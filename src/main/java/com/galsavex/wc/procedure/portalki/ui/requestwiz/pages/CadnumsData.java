/*
 * Holds the cadastral-number text from a wizard page and exchanges it with a ParamValues map. save
 * copies the CADNUMS value in and then fires the save event, while load writes the value back out
 * and fires the load event. The text is the primary value. The one-number-per-line list is parsed
 * from it on demand and cached until the text is replaced, and setCadnumList works in the other
 * direction by rebuilding the text from a list.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.util.ParamValues;
import com.galsavex.wc.util.collections.ArrayListString;
import com.galsavex.wc.util.swing.wizard.AbstractWizardDataPage;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.Nullable;

public class CadnumsData extends AbstractWizardDataPage<CadnumsParam> {
	private static final long serialVersionUID = -1183619192991151695L;

	/**
	 * Trimmed text with one number per line. It is never null, because the setters store an empty
	 * string instead.
	 */
	private String cadnums = "";

    private List<String> cadnumList = new ArrayListString();

    public CadnumsData() {
        super(CadnumsParam.class);
    }

    public void save(ParamValues<CadnumsParam> pdc) {
        setCadnumsPages((String) pdc.getValue(CadnumsParam.CADNUMS));

		fireSave();
    }

    @Override
	public void load(ParamValues<CadnumsParam> pdc) {
        pdc.setValue(CadnumsParam.CADNUMS, cadnums);

		fireLoad();
    }

    public void setCadnumsPages(@Nullable String cadnums) {
        this.cadnums = org.apache.commons.lang3.StringUtils.trimToEmpty(cadnums);
        // Clearing the cache makes the next getCadnumList parse the new text.
        this.cadnumList = null;
    }

    public String getCadnums() {
        return cadnums;
    }

    /**
     * Returns the cached list itself, not a copy. Each line is trimmed and blank lines are
     * dropped, so "a\n  \n b " yields [a, b].
     */
    public List<String> getCadnumList() {
        if (cadnumList != null) {
            return cadnumList;
        }

        cadnumList = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(cadnums, "\n");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            String cadnum = org.apache.commons.lang3.StringUtils.trimToNull(token);
            if (cadnum == null) {
                continue;
            }
            cadnumList.add(cadnum);
        }
        return cadnumList;
    }

    /**
     * For example, [a, b] becomes "a\nb" with no trailing newline. Null gives empty text, which
     * the next getCadnumList parses into an empty list.
     */
    public void setCadnumList(List<String> cadnumList) {
        this.cadnumList = cadnumList;

        if (cadnumList == null) {
            cadnums = org.apache.commons.lang3.StringUtils.EMPTY;
        } else {
            StringBuilder sb = new StringBuilder();
            String comma = org.apache.commons.lang3.StringUtils.EMPTY;
            for (String cadnum : cadnumList) {
                sb.append(comma);
                sb.append(cadnum);
                comma = "\n";
            }
            cadnums = sb.toString();
        }
    }

}
