/*
 * Converts report, print-page and section models to and from XML through SAX. Each read method
 * wraps its input in an InputSource and parses it with a handler from the parser package, then
 * takes the finished model from that handler. A SAXException that carries a ReportException is
 * unwrapped so the handler's specific error reaches the caller. File formats are chosen by name:
 * names ending in ".xml" are plain UTF-16 text, and any other name is a zip whose first entry
 * holds the XML. Each write method sets up a UTF-16 TransformerHandler that a writer class feeds
 * with SAX events, and file writes go to a temporary file that is then copied over the target.
 */
package com.galsavex.wc.report.element;

import com.galsavex.wc.report.element.parser.FinalHeadersHandler;
import com.galsavex.wc.report.element.parser.FinalHeadersWriter;
import com.galsavex.wc.report.element.parser.FinalSectionHandler;
import com.galsavex.wc.report.element.parser.FinalSectionWriter;
import com.galsavex.wc.report.element.parser.PrintPageHandler;
import com.galsavex.wc.report.element.parser.PrintPageWriter;
import com.galsavex.wc.report.element.parser.ReportHandler;
import com.galsavex.wc.report.element.parser.ReportWriter;
import com.galsavex.wc.util.FileUtil;
import com.galsavex.wc.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser {
	/**
	 * Used only by readTemplate and readPrintPage, to record a file-open failure before it is
	 * rethrown.
	 */
	private Logger log = Log.getLogger();

	public XMLParser() {
	}

	/**
	 * Creates a parser factory that does not resolve external entities.
	 */
	private static SAXParserFactory newParserFactory() throws ParserConfigurationException, SAXException {
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		// Every parsing method in this class gets its factory here, so with both external-entity
		// features off, no parse fetches outside entity content.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory;
	}

	/**
	 * common reading of a report from any input source
	 */
	private ReportModel readDocumentImpl(InputSource input) throws ReportException {
		final ReportHandler parser = new ReportHandler();

		try {
			final SAXParserFactory factory = newParserFactory();
			// getReport is read only after parse returns normally, so a model is never returned
			// from a parse that stopped partway.
			factory.newSAXParser().parse(input, parser);

		} catch (final SAXException e) {
			// Handlers report model errors as new SAXException(new ReportException(...));
			// unwrapping keeps their error code instead of the generic CANT_PARSE_XML.
			if (e.getException() instanceof ReportException)
				throw (ReportException) e.getException();
			throw new ReportException(ReportErrors.CANT_PARSE_XML, e);

		} catch (final Exception e) {
			// Parser configuration and I/O failures end up here and are all reported as
			// CANT_PARSE_XML.
			throw new ReportException(ReportErrors.CANT_PARSE_XML, e);
		}

		return parser.getReport();
	}
	/**
	 * read report from stream
	 */
	public ReportModel readDocument(InputStream inputstream) throws ReportException {
		// With a byte stream and no reader, the parser works out the text encoding from the bytes
		// themselves.
		InputSource inputsource = new InputSource(inputstream);
		return readDocumentImpl(inputsource);
	}

	/**
	 * read report from string
	 */
	public ReportModel readDocument(String s) throws ReportException {
		final InputSource input = new InputSource(new StringReader(s));
		return readDocumentImpl(input);
	}

	/**
	 * read report from file
	 *
	 * @param file report
	 * @return report model
	 * @throws ReportException
	 */
	public ReportModel readTemplate(File file) throws ReportException {

		InputSource inputSource;
		try {
			// The suffix test is case-sensitive, so "a.xml" is read as UTF-16 text while "a.XML"
			// takes the zip route.
			if (file.getName().endsWith(".xml")) {
				inputSource = new InputSource(new InputStreamReader(new FileInputStream(file), "UTF-16"));

			} else {
				ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
				// This moves the zip stream to its first entry, and only that entry is parsed;
				// writeTemplate writes exactly one entry.
				zip.getNextEntry();
				inputSource = new InputSource(zip);
			}
		} catch (final Exception e) {
			final ReportException exception = new ReportException(ReportErrors.CANT_READ_FILE, e);
			log.log(Level.SEVERE, exception.getMessage(), e);
			throw exception;
		}

		return readDocumentImpl(inputSource);
	}

	/**
	 * Reads only as far as the first REPORT element and returns its name attribute, without
	 * building a model; the result is null if that attribute is missing.
	 */
	public String getReportName(InputStream is) throws ReportException{
		NameHandler handler = new NameHandler();

		try {
			final SAXParserFactory factory = newParserFactory();

			factory.newSAXParser().parse(is, handler);

		} catch (final SAXException e) {
			// NameHandler ends the parse early by throwing a SAXException with the message
			// "Enough", so that message marks a successful stop and the captured name is returned.
			if (e.getMessage().equals("Enough"))
				return handler.name;
			if (e.getCause() instanceof ReportException)
				throw (ReportException) e.getCause();
			throw new ReportException(ReportErrors.CANT_PARSE_XML, e);

		} catch (final Exception e) {
			if (e.getCause() instanceof ReportException)
				throw (ReportException) e.getCause();
			throw new ReportException(ReportErrors.CANT_PARSE_XML, e);
		}

		// This is reached only when the document ends without any REPORT element, because such an
		// element always stops the parse, so the result here is null.
		return handler.name;
	}

	/**
	 * The tag match ignores case, so "report" or "Report" also stops the parse and supplies the
	 * name.
	 */
	private static class NameHandler extends DefaultHandler{
		private String name;

		NameHandler() {
		}

		@Override
		public void startElement(String uri, String localName, String qName,
		        Attributes attributes) throws SAXException {
	        if (qName.equalsIgnoreCase("REPORT")) {
	            this.name = attributes.getValue("name");
	            // stops parsing once the name is known
	            throw new SAXException("Enough");
	        }
		}
	}

	/**
     * read print page from file
     *
     * @param file report
     * @return print page model
     * @throws ReportException
     */
	public PrintPageModel readPrintPage(File file) throws ReportException {

		InputSource inputSource;
		try {
			if (file.getName().endsWith(".xml"))
				inputSource = new InputSource(new InputStreamReader(new FileInputStream(file), "UTF-16"));
			else {
				ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
				zip.getNextEntry();
				inputSource = new InputSource(zip);
			}
		}
		catch (final Exception e) {
			final ReportException exception = new ReportException(ReportErrors.CANT_READ_FILE, e);
			log.log(Level.SEVERE, exception.getMessage(), e);
			throw exception;
		}

		// The file was opened above in the same way as readTemplate; from here the parse and error
		// mapping follow readDocumentImpl, but use PrintPageHandler.
		final PrintPageHandler parser = new PrintPageHandler();
		try {
			final SAXParserFactory factory = newParserFactory();
			SAXParser saxParser = factory.newSAXParser();
	        saxParser.parse(inputSource, parser);
		}
		catch (final SAXException e) {
			if (e.getException() instanceof ReportException)
				throw (ReportException) e.getException();
			throw new ReportException(ReportErrors.CANT_PARSE_XML, e);
		}
		catch (final Exception e) {
			throw new ReportException(ReportErrors.CANT_PARSE_XML, e);
		}

		return parser.getPrintPage();
	}

	/**
	 * read report section
	 */
	public SectionModel readFinalSection(String xml, boolean grSourceAsLink) throws ReportException {
		final InputSource input = new InputSource(new StringReader(xml));

		// The grSourceAsLink flag is passed to the handler unchanged; this method does not read
		// it.
		final FinalSectionHandler parser = new FinalSectionHandler(grSourceAsLink);
		try {
			final SAXParserFactory factory = newParserFactory();
			factory.newSAXParser().parse(input, parser);
		}
		catch (final SAXException e) {
			if (e.getException() instanceof ReportException)
				throw (ReportException) e.getException();
			throw new ReportException(ReportErrors.CANT_PARSE_XML, e);
		}
		catch (final Exception e) {
			throw new ReportException(ReportErrors.CANT_PARSE_XML, e);
		}

		return parser.getSection();
	}

	/**
	 * Parses a PAGEHEADERS document and returns a two-slot array, header first and footer second;
	 * a slot stays null when its element is absent.
	 */
	public SectionModel[] readFinalHeaders(String xml, boolean grSourceAsLink) throws ReportException {
		final InputSource input = new InputSource(new StringReader(xml));

		final FinalHeadersHandler parser = new FinalHeadersHandler(grSourceAsLink);
		try {
			final SAXParserFactory factory = newParserFactory();
			factory.newSAXParser().parse(input, parser);
		}
		catch (final SAXException e) {
			if (e.getException() instanceof ReportException)
				throw (ReportException) e.getException();
			throw new ReportException(ReportErrors.CANT_PARSE_XML, e);
		}
		catch (final Exception e) {
			throw new ReportException(ReportErrors.CANT_PARSE_XML, e);
		}

		return parser.getHeaders();
	}

	/**
	 * write report to string
	 */
	public String writeDocument(ReportModel model) throws ReportException {

		String s = null;
		try {
			StringWriter string = new StringWriter();
			final SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
			final TransformerHandler handler = factory.newTransformerHandler();
			// The string is later read back by readDocument(String), which parses characters
			// through a StringReader.
			handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-16");
			handler.setResult(new StreamResult(string));
			// ReportWriter emits the SAX events, and the transformer serializes them into the
			// StringWriter as they arrive.
			new ReportWriter().writeReport(model, handler);
			s = string.toString();
		}
		catch (final Exception e) {
			throw new ReportException(ReportErrors.CANT_CREATE_XML, e);
		}

		return s;
	}

	/**
	 * write report to file, through a temporary file
	 */
	public void writeTemplate(ReportModel model, File file) throws ReportException {

		File temp = null;
		OutputStream outputstream;

		try {
			// File.createTempFile needs a prefix of at least three characters, which the
			// eight-character "~report_" start always meets. The temp file is tried first in the
			// target's directory, and if that throws IOException the system temp directory is
			// used.
			String name = "~report_" + FileUtil.extractFileName(file.getCanonicalPath());
			try {
				temp = File.createTempFile(name, ".tmp", file.getParentFile());
			}
			catch (IOException x) {
				// second chance
				temp = File.createTempFile(name, ".tmp", null);
			}

			FileOutputStream fos = new FileOutputStream(temp);
			// This is the same suffix rule as readTemplate: a name not ending in ".xml" gets a zip
			// with one entry, "lrt_data.xml", which readTemplate reads as its first entry.
			if (file.getName().endsWith(".xml"))
				outputstream = fos;
			else {
				ZipOutputStream zipoutputstream = new ZipOutputStream(fos);
				zipoutputstream.putNextEntry(new ZipEntry("lrt_data.xml"));
				zipoutputstream.setLevel(Deflater.BEST_COMPRESSION);
				outputstream = zipoutputstream;
			}
		} catch (IOException x) {
			throw new ReportException(ReportErrors.CANT_CREATE_XML, "Can't create temp file", x);
		}

		try {
			final SAXTransformerFactory saxtfactory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
			final TransformerHandler handler = saxtfactory.newTransformerHandler();
			handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-16");
			handler.setResult(new StreamResult(outputstream));
			new ReportWriter().writeReport(model, handler);
		}
		catch (final Exception e) {
			throw new ReportException(ReportErrors.CANT_CREATE_XML, "Can't transform XML", e);
		}

		try {
			// Closing the ZipOutputStream finishes the archive and closes the underlying file
			// stream, so the temp file is complete only after this call.
			outputstream.close();
		}
		catch (IOException x) {
			throw new ReportException(ReportErrors.CANT_CREATE_XML, "Can't close temp file", x);
		}

		// The target is opened only after the temp file is fully written, so a failure in any
		// earlier step throws before the target file is touched.
		try {
			FileInputStream fileinputstream = new FileInputStream(temp);
			FileOutputStream fileoutputstream = new FileOutputStream(file);
			byte readdata[] = new byte[512];
			for (;;) {
				int len;
				if ((len = fileinputstream.read(readdata)) == -1)
					break;
				fileoutputstream.write(readdata, 0, len);
			}
			fileoutputstream.close();
			fileinputstream.close();
		}
		catch (IOException x) {
			// The error carries the temp file's path, and the temp file is not deleted on this
			// path because the delete below is skipped.
			throw new ReportException(ReportErrors.CANT_CREATE_XML_FINAL, temp.getPath(), x);
		}

		temp.delete();
	}

	/**
	 * write report section to string
	 */
	public String writeFinalSection(SectionModel section)
					throws ReportException
	{
		// Produces the SECTION document that FinalSectionWriter writes, as a string with no file
		// or zip step.
		String s = null;
		try
		{
			StringWriter stringwriter = new StringWriter();
			final SAXTransformerFactory saxtfactory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
			final TransformerHandler transformerhandler = saxtfactory.newTransformerHandler();
			transformerhandler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-16");
			transformerhandler.setResult(new StreamResult(stringwriter));
			new FinalSectionWriter().writeFinalSection(section, transformerhandler);
			s = stringwriter.toString();
		}
		catch (final Exception e) {
			throw new ReportException(ReportErrors.CANT_CREATE_XML, e);
		}

		return s;
	}

	/**
	 * A null header or footer is left out, so PAGEHEADERS may have zero, one or two children, and
	 * readFinalHeaders then leaves the matching slot null.
	 */
	public String writeFinalHeaders(SectionModel header, SectionModel footer)
					throws ReportException
	{
		String s = null;

		try
		{
			StringWriter stringwriter = new StringWriter();
			final SAXTransformerFactory saxtfactory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
			final TransformerHandler transformerhandler = saxtfactory.newTransformerHandler();
			transformerhandler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-16");
			transformerhandler.setResult(new StreamResult(stringwriter));
			new FinalHeadersWriter().writeFinalHeaders(header, footer, transformerhandler);
			s = stringwriter.toString();
		}
		catch (final Exception e) {
			throw new ReportException(ReportErrors.CANT_CREATE_XML, e);
		}

		return s;
	}

	/**
     * write print page to file, through a temporary file
     */
    public void writePrintPage(PrintPageModel printPageModel, File file) throws ReportException {

        File temp = null;

        try {
            String s = "~report_" + FileUtil.extractFileName(file.getCanonicalPath());
            // Unlike writeTemplate, this temp file is always created in the system temp directory.
            temp = File.createTempFile(s, ".tmp", null);
            // The four-argument overload zips when the target does not end with ".xml", and
            // closeStream true makes it close the stream and return null.
            writePrintPage(printPageModel, temp, !file.getName().endsWith(".xml"), true);
        }
        catch (IOException x) {
            throw new ReportException(ReportErrors.CANT_CREATE_XML, "Can't create temp file", x);
        }
        catch (final Exception e) {
            throw new ReportException(ReportErrors.CANT_CREATE_XML, "Can't transform XML", e);
        }

        // The copy starts only after the temp file was closed by the overload, and copies 512
        // bytes per read until read returns -1.
        try {
            FileInputStream fileinputstream = new FileInputStream(temp);
            FileOutputStream fileoutputstream = new FileOutputStream(file);
            byte readdata[] = new byte[512];
            for (;;) {
                int len;
                if ((len = fileinputstream.read(readdata)) == -1)
                    break;
                fileoutputstream.write(readdata, 0, len);
            }
            fileoutputstream.close();
            fileinputstream.close();
        }
        catch (IOException x) {
            throw new ReportException(ReportErrors.CANT_CREATE_XML_FINAL, temp.getPath(), x);
        }

        temp.delete();
	}

	/**
	 * When closeStream is false, the stream is flushed and left open, and the raw FileOutputStream
	 * is returned for the caller to own; in the zipped case that is the stream under the zip
	 * wrapper, not the wrapper itself.
	 */
	public FileOutputStream writePrintPage(PrintPageModel printPageModel, File file,
                                    boolean zipped, boolean closeStream) throws IOException, TransformerConfigurationException, SAXException {

        FileOutputStream fileoutputstream = new FileOutputStream(file);
        OutputStream os;
        if (zipped) {
            ZipOutputStream zipoutputstream = new ZipOutputStream(fileoutputstream);
            // A print page's zip entry is named "lrp_data.xml"; the readers use whatever entry
            // comes first, whatever its name.
            zipoutputstream.putNextEntry(new ZipEntry("lrp_data.xml"));
            zipoutputstream.setLevel(Deflater.BEST_COMPRESSION);
            os = zipoutputstream;
        }
        else
            os = fileoutputstream;

        final SAXTransformerFactory saxtfactory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
        final TransformerHandler transformerhandler = saxtfactory.newTransformerHandler();
        transformerhandler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-16");
        transformerhandler.setResult(new StreamResult(os));
        new PrintPageWriter().writePrintPage(printPageModel, transformerhandler);
        if(closeStream){
        	os.close();
        	return null;
        }
        os.flush();
        return fileoutputstream;
	}
}
