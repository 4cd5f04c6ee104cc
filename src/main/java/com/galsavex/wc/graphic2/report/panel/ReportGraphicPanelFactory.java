package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.report.element.ReportGraphicPanel;

public class ReportGraphicPanelFactory
{

	public ReportGraphicPanel getReportGraphicPanel(int id)
	{
		ReportGraphicPanel rgp;
		// Only id 3 yields an AbrisRGP; ids 1 and 4 and any unknown id yield a UGP.
		switch (id)
		{
		case
			1:
			rgp = new UGP();
			break;
		case
			3:
			rgp = new AbrisRGP();
			break;
		case
			4:
			rgp = new UGP();
			break;
		default:
			rgp = new UGP();
		}
		return rgp;
	}

}
