/*
 * Stand-in for a page of the PDF writer that no registry serves (see PDF): a PDFBox page of the
 * given width and height in points, added to the document.
 */
package com.pdfjet;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class Page
{
	final PDF pdf;
	final PDPage page;

	public Page(final PDF pdf, final double[] size)
	{
		this.pdf = pdf;
		this.page = new PDPage(new PDRectangle((float) size[0], (float) size[1]));
		pdf.document.addPage(page);
	}
}
