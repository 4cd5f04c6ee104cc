/*
 * Builds a PrintPageModel from a PRINT document, using the type on top of SaxHandler's stack to
 * decide which child tags count at each level. PRINT pushes the model, and PAGES, HEADER and
 * FOOTER turn header and footer pairs into pages. GRSOURCES pushes the element manager's source
 * map, SET pushes a set id, and GS pushes a cache and sends everything inside it to a
 * GraphicObjectHandler. When GS ends, that handler's objects fill the cache. When PRINT ends, a
 * pending header is flushed, placeholder pages may be added and undo recording starts.
 */
package com.galsavex.wc.report.element.parser;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicObjectHandler;
import com.galsavex.wc.kernel.graphic.CacheGraphicSource;
import com.galsavex.wc.kernel.graphic.StrongCacheGraphicSource;
import com.galsavex.wc.report.element.ElementManager;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.SectionModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.UndoManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PrintPageHandler extends SaxHandler {
	private PrintPageModel ppm;
	/**
	 * Holds a header that has not yet been paired with a FOOTER; it is cleared whenever its page
	 * is added.
	 */
	private SectionModel header;
	/**
	 * Holds the PAGES "heights" attribute until PRINT ends, where it is used only to count
	 * placeholder pages.
	 */
	private String heights;
	/**
	 * Is set only between a GS start and the matching GS end, and while set it receives every
	 * element inside GS.
	 */
	private GraphicObjectHandler subHandler;

	public PrintPageHandler() {
		super(true);
	}

	public PrintPageModel getPrintPage(){
		return ppm;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		if (ensureSubHandlerStartElement(uri, localName, qName, attributes))
			return;

		if (subHandler != null)
			subHandler.startElement(uri, localName, qName, attributes);
		else if (getStack().isEmpty()) {
			if (!qName.equalsIgnoreCase("PRINT"))
				throw new SAXException(new ReportException(ReportErrors.NOT_REPORT_DOCUMENT, qName));

			ppm = parsePrintPage(attributes);
			getStack().push(ppm);
		}
		else if (getStack().peek() instanceof PrintPageModel) {

			PrintPageModel ppm = (PrintPageModel) getStack().peek();

			if (qName.equalsIgnoreCase("PAGES")) {
				parsePages(ppm.getPages(), attributes);
				getStack().push(ppm.getPages());

			} else if (qName.equalsIgnoreCase("HEADER")) {
				// A HEADER that follows another HEADER without a FOOTER in between flushes the
				// earlier one as a header-only page; HEADER h1, HEADER h2, FOOTER f gives the
				// pages [h1, null] and [h2, f].
				if (header != null)
					ppm.addPage(new SectionModel[] { header, null });
				header = parseHeader(attributes);
				getStack().push(header);

			} else if (qName.equalsIgnoreCase("FOOTER")) {
				// The footer closes the page together with the pending header, which is null when
				// no HEADER came before it.
				SectionModel footer = parseHeader(attributes);
				getStack().push(footer);
				ppm.addPage(new SectionModel[] { header, footer });
				header = null;

			} else if (qName.equalsIgnoreCase("GRSOURCES")) {
				Map gsMap = ppm.getElementManager().getGsMap();
				getStack().push(gsMap);

				// Before any sources are read, each graphic pane with a non-null getSourceFromXml
				// has its state set to Data.
				Map idObject = ppm.getElementManager().getAll(GraphicPaneModel.class);
				if (idObject != null)
					for (Iterator it = idObject.entrySet().iterator(); it.hasNext();) {
						Map.Entry entry = (Map.Entry) it.next();
						GraphicPaneModel graphicpanemodel = ((GraphicPaneModel) entry.getValue());
						RGPParams rgpparams = graphicpanemodel.getSourceFromXml();
						if (rgpparams != null)
							rgpparams.state = RGPParams.State.Data;
					}
			}

		} else if (getStack().peek() instanceof Map) {

			if (qName.equalsIgnoreCase("SET")) {
				// The layerName attribute is preferred, and tableid is used only when layerName is
				// absent.
				String setId = attributes.getValue("layerName");

				if (setId == null) {
					setId = attributes.getValue("tableid");
					// cut the table id at the first ';'
					int i = setId.indexOf(59);
					if (i >= 0)
						setId = setId.substring(0, i);
				}

				getStack().push(setId);
			}

		} else if (getStack().peek() instanceof String) {
			if (qName.equalsIgnoreCase("GS")) {
				StrongCacheGraphicSource cache = new StrongCacheGraphicSource(0);
				getStack().push(cache);

				// At this point the stack holds the map, the set id and the cache at depths 2, 1
				// and 0, so the cache is registered in the map under the set id.
				Map gsMap = (Map) getStack().peek(2);
				gsMap.put(getStack().peek(1), cache);

				subHandler = new GraphicObjectHandler();
				// The new handler gets startDocument and the GS start itself, so it sees a
				// complete document rooted at GS.
				subHandler.startDocument();
				subHandler.startElement(uri, localName, qName, attributes);
			}

		} else
			super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (ensureSubHandlerEndElement(uri, localName, qName))
			return;

		if (subHandler != null){
			subHandler.endElement(uri, localName, qName);

			// The first GS end closes the sub-document: the cache is popped, filled with the
			// parsed graphic objects, and subHandler is cleared so that parsing goes back to the
			// stack dispatch.
			if (qName.equalsIgnoreCase("GS")){
				CacheGraphicSource cache = (CacheGraphicSource) getStack().pop();

				subHandler.endDocument();

				List go = subHandler.getGraphicObjects();
				for (Iterator modelIt = go.iterator(); modelIt.hasNext();)
					cache.putToCache((GraphicObject) modelIt.next());

				subHandler = null;
			}
		}else if (qName.equalsIgnoreCase("PRINT")){
			if (header != null){
				ppm.addPage(new SectionModel[] { header, null });
				header = null;
			}
			getStack().pop();

			// Pages are added only when none were built. With heights "100 200 300", the split
			// gives 3 entries and the loop adds 2 null pages.
			if (ppm.getPages().getPageCount() == 0 && heights != null) {
				int pages = heights.split(" ").length;
				for (int p = 1; p < pages; p++)
					ppm.addPage(null);
			}

			// The UndoManager was stopped in parsePrintPage and is started only here, once the
			// whole model has been built.
			ppm.getUndoManager().start();

		}else if (!qName.equalsIgnoreCase("SET") && !qName.equalsIgnoreCase("GRSOURCES")){
			super.endElement(uri, localName, qName);

		}else
			getStack().pop();
	}

	@Override
	public void characters(char ach[], int start, int length) throws SAXException {
		if (ensureSubHandlerCharacters(ach, start, length))
			return;
		super.characters(ach, start, length);
	}

	private PrintPageModel parsePrintPage(Attributes attributes) {

		UndoManager um = new UndoManager();
		// Recording stays off for the whole parse; endElement turns it on when PRINT closes.
		um.stop();
        ppm = new PrintPageModel(new ElementManager(), um);
		// A page loaded this way is always put in Preview draw mode.
		ppm.setStyle(Style.DrawMode, Style.DrawModeList.Preview);
		ppm.setPageFormat(parsePageFormat(attributes));

		String value = attributes.getValue("title");

		if (value != null)
			ppm.setName(value);

		ppm.setDescriptor(parseDocumentDescription(attributes));

		return ppm;
	}

	private void parsePages(PrintPageModel.PagesModel model,
		Attributes attributes) {

	    heights = attributes.getValue("heights");
	    parseStyles(model, attributes);
	}

	private SectionModel parseHeader(Attributes attributes) {

	    // Any "empty" attribute, whatever its value, gives a null section instead of a parsed one.
	    if (attributes.getValue("empty") != null)
		    return null;
	    return parseSection(attributes);
	}
}
