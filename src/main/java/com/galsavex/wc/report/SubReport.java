/*
 * Placeholder view for a sub-report element that fills itself with one FakeSubReport label. The
 * label shows the model's name followed by its Identificator style in parentheses. Every property
 * change asks the label to refresh. After releaseLinks the model and label are dropped, so
 * propertyChange skips the refresh.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.SubReportModel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;

public class SubReport extends RPane {

	private SubReportModel model;
	private FakeSubReport insider;

	public SubReport(SubReportModel m) {
		super(m);
		model = m;

		setLayout(new BorderLayout());
		insider = new FakeSubReport();
		add(insider);
		validate();
	}

	@Override
	public void releaseLinks(){
		super.releaseLinks();
		model = null;
		insider = null;
	}

	private class FakeSubReport extends RPane.FakePanel {

		private Object oldId;

		FakeSubReport() {
			super("");
			modelChanged();
		}

		void modelChanged() {
			// The text is rebuilt only when the identificator changes; for example name "Orders"
			// with id 7 gives "Orders (7)".
			if (oldId != null && oldId.equals(model.getStyle(Style.Identificator))) {
				return;
			}
			oldId = model.getStyle(Style.Identificator);
			setText(model.getName() + " ("+oldId+")");
		}

	}

	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		// insider is null after releaseLinks.
		if (insider != null) {
			insider.modelChanged();
		}
	}

}
