/*
 * Base for conditions picked from a list. initData runs a query through the data access object,
 * turns each row into a Choice and hands the list to the subclass's setChoices. The subclass later
 * reports the picked codes through getSelectedCodes, which both its own condition and a query
 * group read.
 */
package com.galsavex.wc.swing.filter;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.util.DataSetUtil;
import com.galsavex.wc.dda.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition choosing among the values of a field: the choices (a code and the text shown for
 * it) are read from the data by initData.
 */
public abstract class AbstractFilterListComponent extends AbstractFieldFilter {

    /**
     * A choice: the code stored in the field and its text.
     */
    public static class Choice {
        private final Object code;
        private final String text;

        public Choice(Object code, String text) {
            this.code = code;
            this.text = text;
        }

        public Object getCode() {
            return code;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    protected AbstractFilterListComponent(String name, String title, MetaObject field) {
        super(name, title, field);
    }

    /**
     * Runs the select and offers its rows: codeName is the column of the codes, names the columns
     * whose values, joined by spaces, are shown.
     */
    public void initData(DataAccessInterface dai, SQLSelect select, String codeName, List<String> names) throws DDAException {
        // The query must be set before execute, and the cursor is read only after execute.
        dai.setQuery(new SQLRoot(select));
        dai.execute();
        DataSet cursor = dai.getCursor();
        List<Choice> choices = new ArrayList<Choice>();
        while (cursor.next()) {
            StringBuilder text = new StringBuilder();
            for (String name : names) {
                Object v = DataSetUtil.getValue(cursor, name, Object.class);
                // Null columns are skipped without leaving a gap, so the values A, null, B give
                // the text "A B".
                if (v == null)
                    continue;
                if (text.length() > 0)
                    text.append(' ');
                text.append(v);
            }
            // The code is read after the texts and may be null when its column is null; Choice
            // keeps it as is.
            choices.add(new Choice(DataSetUtil.getValue(cursor, codeName, Object.class), text.toString()));
        }
        // Each call replaces the whole set of choices.
        setChoices(choices);
    }

    protected abstract void setChoices(List<Choice> choices);

    /**
     * The codes of the choices made.
     */
    public abstract List<Object> getSelectedCodes();
}
