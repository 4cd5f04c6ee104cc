/*
 * Stand-in for the PDF writer of a library that no registry serves; it hands on to Apache PDFBox.
 * A document is kept in memory and written to the stream by flush().
 */
package com.pdfjet;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

public class PDF
{
	final PDDocument document = new PDDocument();
	private final OutputStream out;

	public PDF(final OutputStream out)
	{
		this.out = out;
	}

	public void setAuthor(final String author)
	{
		final PDDocumentInformation info = document.getDocumentInformation();
		info.setAuthor(author);
	}

	public void flush() throws IOException
	{
		document.save(out);
		document.close();
		out.flush();
	}
}
