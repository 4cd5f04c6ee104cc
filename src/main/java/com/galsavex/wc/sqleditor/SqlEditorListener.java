/*
 * Callback contract through which the editor hands on a query to save and a result dialog to show.
 */
package com.galsavex.wc.sqleditor;

import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.sqleditor.view.SqlResultDialog;

public interface SqlEditorListener
{
	
	public void saveSql(SQLValue sqlValue);
    public void showResultTable(SqlResultDialog dialog);

}
