package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.report.element.ReportGraphicPanel;

public class ReportGraphicPanelFactory
{

	public ReportGraphicPanel getReportGraphicPanel(int id)
	{
		ReportGraphicPanel rgp;
		// Only ABRIS_MODE yields an AbrisRGP; SITE_MODE, STANDART_MODE and any unknown id yield a UGP.
		switch (id)
		{
		case
			ReportGraphicPanel.SITE_MODE:
			rgp = new UGP();
			break;
		case
			ReportGraphicPanel.ABRIS_MODE:
			rgp = new AbrisRGP();
			break;
		case
			ReportGraphicPanel.STANDART_MODE:
			rgp = new UGP();
			break;
		default:
			rgp = new UGP();
		}
		return rgp;
	}

}
