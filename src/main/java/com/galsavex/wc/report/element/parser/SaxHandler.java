/*
 * Builds a tree of report elements from SAX events by keeping a stack of the elements still open.
 * Each start tag is checked against the type on top of the stack, parsed into a new model,
 * attached to that parent and pushed. Each end tag pops the top and finishes it. Table rows leave
 * a Double height and a cell list on the stack, and image data leaves the tag name as a marker, so
 * that character data can be gathered in one shared buffer. A graphic pane's SOURCE tag that has a
 * type attribute starts an RGPHandler sub-handler, which the ensureSubHandler methods and the
 * pass-through callbacks feed until that SOURCE closes. startDocument must run before any element,
 * because it creates the stack that endDocument drops.
 */
package com.galsavex.wc.report.element.parser;

import com.galsavex.wc.graphicmodel.Bookmark;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.BookmarkPaneModel;
import com.galsavex.wc.report.element.Control;
import com.galsavex.wc.report.element.DocumentDescriptor;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.ImagePaneModel;
import com.galsavex.wc.report.element.Letter;
import com.galsavex.wc.report.element.PageBreakModel;
import com.galsavex.wc.report.element.Paragraph;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.RTableModel;
import com.galsavex.wc.report.element.RectangleModel;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.RootModel;
import com.galsavex.wc.report.element.SectionModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.StyleMap;
import com.galsavex.wc.report.element.SubReportModel;
import com.galsavex.wc.report.element.LinkedTextPaneModel;
import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.TextPaneModel;
import com.galsavex.wc.report.element.table.RTablePaneModel;
import com.galsavex.wc.report.element.table.RTableTextPaneModel;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.WCStack;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler whose dispatch depends entirely on the runtime type of the object on top of the
 * stack, so every pushed object must match one of the branches in startElement, endElement and
 * characters.
 */
class SaxHandler extends DefaultHandler {
	
	/**
	 * The flag is stored and handed to every RGPHandler that this handler creates.
	 */
	protected SaxHandler(boolean common) {
		this.grIsCommon = common;
	}
	
	private boolean grIsCommon;
	/**
	 * Holds the open elements plus marker objects: a Double row height, the List of a row's cells,
	 * and the "SER" tag name.
	 */
	private WCStack stack;
	protected WCStack getStack() {
		return stack;
	}
	
	@Override
	public final void startDocument() {
		stack = new WCStack();
	}
	
	@Override
	public final void endDocument() {
		stack = null;
	}
	
	/**
	 * Set when a SOURCE tag with a type attribute opens, and cleared only by
	 * ensureSubHandlerEndElement when that SOURCE closes.
	 */
	private DefaultHandler subHandler;
	/**
	 * Returns true after forwarding the tag to an active sub-handler, and false when there is
	 * none, so the caller must handle the tag itself.
	 */
	protected final boolean ensureSubHandlerStartElement(String uri, String lName, 
			String qName, Attributes atts) throws SAXException {
		if (subHandler == null)
			return false;
		else {
			subHandler.startElement(uri, lName, qName, atts);
			return true;
		}
	}
	
	/**
	 * The first branch whose type test matches the top of the stack wins, so the order of these
	 * checks decides how a parent that matches several types is handled; a tag that its parent
	 * does not allow throws a SAXException that wraps INVALID_TAG.
	 */
	public void startElement(String uri, String lName, String qName, Attributes atts)
			throws SAXException {
		
		if (getStack().peek() instanceof SectionModel) {
			AbstractPaneModel pane = null;
			if (qName.equalsIgnoreCase("PANE"))
				pane = parseTextPane(atts);
			else if (qName.equalsIgnoreCase("BOOKMARKS"))
				pane = parseBookmarkPane(atts);
			else if (qName.equalsIgnoreCase("GRPANE"))
				pane = parseGraphicPane(atts);
			else if (qName.equalsIgnoreCase("SUBREPORT"))
				pane = parseSubReport(atts);
			else if (qName.equalsIgnoreCase("PAGEBREAK"))
				pane = parsePageBreak(atts);
			else if (qName.equalsIgnoreCase("RECTANGLE"))
				pane = parseRectangle(atts);
			else if (qName.equalsIgnoreCase("IMAGE"))
				pane = parseImagePane(atts);
			else if (qName.equalsIgnoreCase("TABLE"))
				pane = parseTable(atts);
			else
				throw new SAXException(new ReportException(ReportErrors.INVALID_TAG, qName + ", while must be one of pane tags"));
			((SectionModel) getStack().peek()).addElement(pane);
			// Pushed so that its child tags and its own end tag find it on top.
			getStack().push(pane);
		} else if (getStack().peek() instanceof BookmarkPaneModel) {
			BookmarkPaneModel pane = (BookmarkPaneModel)getStack().peek();
			if (qName.equalsIgnoreCase("P")) {
				Paragraph para = parseParagraph(atts);
				pane.addElement(para);
				getStack().push(para);
			} else if (qName.equalsIgnoreCase("BOOKMARK")) {
				// The bookmark list is created on the first BOOKMARK tag only, so a pane with no
				// bookmarks keeps a null list.
				if (pane.bookmarks == null)
					pane.bookmarks = new ArrayList<Bookmark>();
				Bookmark bm = parseBookmark(atts);
				pane.bookmarks.add(bm);
				// Pushed only so that the matching end tag has something to pop; endElement has no
				// branch for Bookmark.
				getStack().push(bm);
			} else
				throw new SAXException(new ReportException(ReportErrors.INVALID_TAG, qName + ", while must be <P>aragraph or <Bookmark>"));
		} else if (getStack().peek() instanceof TextPaneModel) {
			TextPaneModel pane = (TextPaneModel)getStack().peek();
			if (qName.equalsIgnoreCase("P")) {
				Paragraph para = parseParagraph(atts);
				pane.addElement(para);
				getStack().push(para);
			} else
				throw new SAXException(new ReportException(ReportErrors.INVALID_TAG, qName + ", while must be <P>aragraph"));
		} else if (getStack().peek() instanceof ImagePaneModel) {
			if (qName.equalsIgnoreCase("SER")) {
				// The tag name itself is the marker: while it is on top, characters appends the
				// text to stringBuffer, and the SER end tag decodes it.
				getStack().push(qName);
			} else
				throw new SAXException(new ReportException(ReportErrors.INVALID_TAG, qName +  ", while must be <SER>"));
		} else if (getStack().peek() instanceof GraphicPaneModel) {
			GraphicPaneModel pane = (GraphicPaneModel)getStack().peek();
			if (qName.equalsIgnoreCase("SOURCE")) {
				// The params are pushed and attached before the sub-handler starts. With a type
				// attribute, the sub-handler gets startDocument and this same SOURCE tag, so it
				// sees SOURCE as its root. Without one, the text is gathered in stringBuffer and
				// parsed when endElement runs.
				RGPParams rgpParams = new RGPParams();
				getStack().push(rgpParams);
				pane.setSourceFromXml(rgpParams);
				String type = atts.getValue("type");
				if (type != null) {
					subHandler = new RGPHandler(rgpParams, grIsCommon);
					subHandler.startDocument();
					subHandler.startElement(uri, lName, qName, atts);
				}
			} else
				throw new SAXException(new ReportException(ReportErrors.INVALID_TAG, qName + ", while must be <SOURCE>"));
		} else if (getStack().peek() instanceof SubReportModel) {
			SubReportModel sr = (SubReportModel)getStack().peek();
			if (qName.equalsIgnoreCase("SECTION")) {
				SectionModel section = parseSection(atts);
				sr.addElement(section);
				getStack().push(section);
			} else
				throw new SAXException(new ReportException(ReportErrors.INVALID_TAG, qName + ", while must be <SECTION>"));
		} else if (getStack().peek() instanceof RTableModel) {
			RTableModel table = (RTableModel)getStack().peek();
			if (qName.equalsIgnoreCase("ROW")) {
				// the row height, then the list collecting the row's cells
				getStack().push(new Double(atts.getValue("height")));
				// The column count is only a capacity hint; the list collects the cell panes that
				// follow until the ROW end tag.
				getStack().push(new ArrayList<RTablePaneModel>(table.getColumnCount()));
			} else
				throw new SAXException(new ReportException(ReportErrors.INVALID_TAG, qName + ", while must be <ROW>"));
		} else if (getStack().peek(0) instanceof List &&
				getStack().peek(1) instanceof Double &&
				getStack().peek(2) instanceof RTableModel) {
			AbstractPaneModel pane = null;
			//в списке ячеек
			if (qName.equalsIgnoreCase("PANE"))
				pane = parseTextPane(atts);
			else if (qName.equalsIgnoreCase("BOOKMARKS"))
				pane = parseBookmarkPane(atts);
			else if (qName.equalsIgnoreCase("GRPANE"))
				pane = parseGraphicPane(atts);
			else if (qName.equalsIgnoreCase("SUBREPORT"))
				pane = parseSubReport(atts);
			else if (qName.equalsIgnoreCase("PAGEBREAK"))
				pane = parsePageBreak(atts);
			else if (qName.equalsIgnoreCase("RECTANGLE"))
				pane = parseRectangle(atts);
			else if (qName.equalsIgnoreCase("IMAGE"))
				pane = parseImagePane(atts);
			else
				throw new SAXException(new ReportException(ReportErrors.INVALID_TAG, qName + ", while must be one of pane tags"));
			((List) getStack().peek()).add(pane);
			// Pushed above the cell list, so the cell's own children are parsed with the pane on
			// top.
			getStack().push(pane);
		} else if (getStack().peek() instanceof Paragraph) {
			Paragraph para = (Paragraph)getStack().peek();
			if (qName.equalsIgnoreCase("STYLE")) {
				StyleMap styles = parseStyle(atts);
				// A STYLE tag with default="true" sets the paragraph's default font style. Any
				// other STYLE becomes the current styles used by the text and CONTROL tags that
				// follow it.
				if ("true".equals(atts.getValue("default")))
					para.setDefFontStyle(styles);
				else
					para.setCurrStyles(styles);
				getStack().push(styles);
			} else if (qName.equalsIgnoreCase("CONTROL")) {
				// The control starts from the paragraph's current styles, and parseControl then
				// applies its own attributes over them.
				Control control = parseControl(atts, para.getCurrStyles());
				para.addElement(control);
				getStack().push(control);
			} else
				throw new SAXException(new ReportException(ReportErrors.INVALID_TAG, qName +", while must be only <CONTROL> or <STYLE>"));
		} else
			throw new SAXException(new ReportException(ReportErrors.INVALID_TAG, "class=" + getStack().peek().getClass().getName()));
	}
	
	/**
	 * Forwards the end tag to an active sub-handler. When SOURCE closes with RGPParams on top, it
	 * also ends and clears the sub-handler and pops the params. An Undefined state is then
	 * resolved: Template, unless a set has a non-null gs, which makes it Data. For example, sets
	 * whose gs values are null and null give Template; any one non-null gs gives Data.
	 */
	protected final boolean ensureSubHandlerEndElement(String uri, String lName, 
			String qName) throws SAXException {
		if (subHandler == null)
			return false;
		else {
			subHandler.endElement(uri, lName, qName);
			if (qName.equalsIgnoreCase("SOURCE")) {
				if (getStack().peek() instanceof RGPParams) {
					subHandler.endDocument();
					subHandler = null;
					RGPParams rgpParams = (RGPParams)getStack().pop();
					if (rgpParams.state == RGPParams.State.Undefined) {
						rgpParams.state = RGPParams.State.Template;
						for (Iterator<RGPParams.GOSet> it = rgpParams.sets.iterator(); it.hasNext(); )
							if (it.next().gs != null) {
								rgpParams.state = RGPParams.State.Data;
								break;
							}
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * Shared buffer for SER hex text and for RGPParams text that has no sub-handler; it is emptied
	 * after each use so the next element starts clean.
	 */
	private StringBuffer stringBuffer = new StringBuffer();
	@Override
	public void endElement(String uri, String lName, String qName) throws SAXException {
		// The pop comes first, so each branch below acts on the element being closed. Types
		// without a branch, such as styles, controls, bookmarks and sections, are simply dropped
		// from the stack.
		Object o = getStack().pop();
		if (o instanceof TextPaneModel) {
			TextPaneModel textPane = (TextPaneModel)o;
			// A text pane closed without any paragraph gets one empty Paragraph.
			if (textPane.getElementCount() == 0) {
				textPane.addElement(new Paragraph());
				System.out.println("BU-GA-GA");
			}
		} else if (o instanceof Paragraph) {
			Paragraph para = (Paragraph)o;
			// The current styles matter only while text is being parsed, so they are cleared once
			// the paragraph closes.
			para.setCurrStyles(null);
			//разбить на множество параграфов по \n \r 
			List<Paragraph> list = para.dissectOnNewLines();
			// A non-null result replaces the paragraph in its parent with the pieces, each added
			// through addElement with its current styles cleared.
			if (list != null) {
				Element parent = para.getParent();
				parent.removeElement(para);
				for (int i = 0; i < list.size(); i++) {
					Paragraph npara = list.get(i);
					npara.setCurrStyles(null);
					parent.addElement(npara);
				}
			}
		} else if (o instanceof RGPParams && subHandler == null) {
			RGPParams rgpParams = (RGPParams)o;
			rgpParams.parseParams(stringBuffer.toString(), false);
			rgpParams.state = RGPParams.State.Template;
			stringBuffer.setLength(0);
		} else if (o instanceof List) {
			//должна быть ROW
			if (qName.equalsIgnoreCase("ROW")) {
				Double height = (Double)getStack().pop();
				((RTableModel)getStack().peek()).addRow(height.doubleValue(), (List<RTablePaneModel>)o);
			}
		} else if (o instanceof String && qName.equalsIgnoreCase("SER")) {
			ImagePaneModel image = (ImagePaneModel)getStack().peek(0);
			byte[] data = Math2.hexStringToBytes(stringBuffer.toString());
			image.setStyle(Style.Image, data);
			stringBuffer.setLength(0);
		}
	}
	
	/**
	 * Returns true after passing the text to an active sub-handler, and false when the caller must
	 * handle it.
	 */
	protected final boolean	ensureSubHandlerCharacters(char[] ch, int start, int length) 
			throws SAXException {
		if (subHandler == null)
			return false;
		else {
			subHandler.characters(ch, start, length);
			return true;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (getStack().peek() instanceof String) {
			if (((String)getStack().peek()).equalsIgnoreCase("SER")) {
				stringBuffer.append(ch, start, length);
			}
		} else if (getStack().peek() instanceof RGPParams) {
			stringBuffer.append(ch, start, length);
		} else if (getStack().peek() instanceof Paragraph) {
			Paragraph para = (Paragraph)getStack().peek();
			// Each chunk becomes letters that share the paragraph's current styles at this point.
			parseText(para, ch, start, length, para.getCurrStyles());
		}
	}

	/**
	 * These callbacks only forward to an active sub-handler and otherwise do nothing; being final,
	 * subclasses cannot change them.
	 */
	@Override
	public final void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		if (subHandler != null)
			subHandler.ignorableWhitespace(ch, start, length);
	}

	@Override
	public final void endPrefixMapping(String prefix) throws SAXException {
		if (subHandler != null)
			subHandler.endPrefixMapping(prefix);
	}

	@Override
	public final void skippedEntity(String name) throws SAXException {
		if (subHandler != null)
			subHandler.skippedEntity(name);
	}

	@Override
	public final void setDocumentLocator(Locator locator) {
		if (subHandler != null)
			subHandler.setDocumentLocator(locator);
	}

	@Override
	public final void processingInstruction(String target, String data)
			throws SAXException {
		if (subHandler != null)
			subHandler.processingInstruction(target, data);
	}

	@Override
	public final void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		if (subHandler != null)
			subHandler.startPrefixMapping(prefix, uri);
	}

	/**
	 * Height is optional, and a value that is not a number throws NumberFormatException.
	 */
	protected SectionModel parseSection(Attributes atts) {
		SectionModel model = new SectionModel();
		String h = atts.getValue("height");
		if (h != null)
			model.setHeight(Double.parseDouble(h));
		
		parseStyles(model, atts);
		return model;
	}
	
	/**
	 * Boolean.valueOf accepts only "true", in any case, so any other cell value gives an ordinary
	 * pane. Cells skip the rect attribute.
	 */
	protected TextPaneModel parseTextPane(Attributes atts) {
		// в таблице создаются ячейки с параметром cell
		boolean isCell = false;
		String sCell = atts.getValue("cell");
		if ((sCell != null) && Boolean.valueOf(sCell).equals(Boolean.TRUE))
			isCell = true;
			
		// A pane naming the pane it continues (link-pane) is a linked text pane.
		TextPaneModel tpNew = isCell ? new RTableTextPaneModel()
				: atts.getValue(Style.LinkPaneName.getXmlName()) != null ? new LinkedTextPaneModel() : new TextPaneModel();
		String name = atts.getValue("name");
		if (name != null)
			tpNew.setName(name);
		
		if (!isCell) {
			String rect = atts.getValue("rect");
			if (rect != null) {
				// Up to four whitespace-separated numbers are read, and missing trailing ones stay
				// 0: "10 20" gives {10, 20, 0, 0}.
				double[] dbl = new double[] {0, 0, 0, 0};
				parseCoordinates(rect, dbl);
				tpNew.setRect(dbl[0], dbl[1], dbl[2], dbl[3]);
			}
		}
		parseStyles(tpNew, atts);
		
		return tpNew;
	}
	
	/**
	 * Like parseTextPane, but it also reads the master sizes and the selected bookmark index. Each
	 * of these is optional, and a malformed number throws.
	 */
	protected BookmarkPaneModel parseBookmarkPane(Attributes atts) {
		BookmarkPaneModel model = new BookmarkPaneModel();
		String name = atts.getValue("name");
		if (name != null)
			model.setName(name);
		
		String rect = atts.getValue("rect");
		if (rect != null) {
			double[] dbl = new double[] {0, 0, 0, 0};
			parseCoordinates(rect, dbl);
			model.setRect(dbl[0], dbl[1], dbl[2], dbl[3]);
		}
		
		parseStyles(model, atts);
		
		String masterWidth = atts.getValue("master-width");
		if (masterWidth != null)
			model.masterPaneWidth = (Double.parseDouble(masterWidth));
		
		String masterHeight = atts.getValue("master-height");
		if (masterHeight != null)
			model.masterPaneHeight = (Double.parseDouble(masterHeight));
		
		String selected = atts.getValue("selected");
		if (selected != null)
			model.selectedMark = Integer.parseInt(selected);
		
		return model;
	}
	
	/**
	 * scale, x and y are required: a missing one reaches Double.parseDouble as null and throws.
	 * The name may be null.
	 */
	private Bookmark parseBookmark(Attributes atts) {
		String name = atts.getValue("name");
		double scale = Double.parseDouble(atts.getValue("scale"));
		double x = Double.parseDouble(atts.getValue("x"));
		double y = Double.parseDouble(atts.getValue("y"));
		
		return new Bookmark(CoordinateFactory.newAdvancedCoordinate(x, y), scale, name);
	}
	
	protected RectangleModel parseRectangle(Attributes atts) {
		RectangleModel model = new RectangleModel();
		String name = atts.getValue("name");
		if (name != null)
			model.setName(name);
		
		String rect = atts.getValue("rect");
		if (rect != null) {
			// Here the last two values default to 100, so "5 5" gives {5, 5, 100, 100}.
			double[] dbl = new double[] {0, 0, 100, 100};
			parseCoordinates(rect, dbl);
			model.setRect(dbl[0], dbl[1], dbl[2], dbl[3]);
		}
		
		parseStyles(model, atts);
		return model;
	}
	
	protected ImagePaneModel parseImagePane(Attributes atts) {
		ImagePaneModel model = new ImagePaneModel();
		String name = atts.getValue("name");
		if (name != null)
			model.setName(name);
		
		String rect = atts.getValue("rect");
		if (rect != null) {
			double[] dbl = new double[] {0, 0, 100, 100};
			parseCoordinates(rect, dbl);
			model.setRect(dbl[0], dbl[1], dbl[2], dbl[3]);
		}
		
		parseStyles(model, atts);
		return model;
	}
	
	/**
	 * The optional mode attribute must be an integer string.
	 */
	protected GraphicPaneModel parseGraphicPane(Attributes atts) {
		GraphicPaneModel model = new GraphicPaneModel();
		String name = atts.getValue("name");
		if (name != null)
			model.setName(name);
		
		String rect = atts.getValue("rect");
		if (rect != null) {
			double[] dbl = new double[] {0, 0, 0, 0};
			parseCoordinates(rect, dbl);
			model.setRect(dbl[0], dbl[1], dbl[2], dbl[3]);
		}
		
		String mode = atts.getValue("mode");
		if (mode != null)
			model.setMode(Integer.parseInt(mode));
		
		parseStyles(model, atts);
		return model;
	}
	
	
	protected PageBreakModel parsePageBreak(Attributes atts) {
		PageBreakModel model = new PageBreakModel();
		String name = atts.getValue("name");
		if (name != null)
			model.setName(name);
		
		String rect = atts.getValue("rect");
		if (rect != null) {
			double[] dbl = new double[] {0, 0, 0, 0};
			parseCoordinates(rect, dbl);
			model.setRect(dbl[0], dbl[1], dbl[2], dbl[3]);
		}
		
		parseStyles(model, atts);
		return model;
	}

	protected SubReportModel parseSubReport(Attributes atts) {
		SubReportModel model = new SubReportModel();
		String name = atts.getValue("name");
		if (name != null)
			model.setName(name);
		
		String rect = atts.getValue("rect");
		if (rect != null) {
			double[] dbl = new double[] {0, 0, 0, 0};
			parseCoordinates(rect, dbl);
			model.setRect(dbl[0], dbl[1], dbl[2], dbl[3]);
		}
		// links are numbered linkmaster0/linkchild0, linkmaster1/linkchild1, ...
		for (int i = 0; true; i++) {
			String master = atts.getValue("linkmaster" + i);
			if (master == null)
				break;
			String child = atts.getValue("linkchild" + i);
			if (child != null && master.trim().length() > 0 && child.trim().length() > 0)
				model.addLinks(master, child);
		}
		parseStyles(model, atts);
		return model;
	}
	
	/**
	 * columns is required and comma-separated: "50,100" gives [50.0, 100.0]. When column-offsets
	 * is absent, one zero offset is added per column; a given list is used as written.
	 */
	protected RTableModel parseTable(Attributes atts) {
		String sColumns = atts.getValue("columns");
		String[] sCells = sColumns.split(",");
		List<Double> columns = new ArrayList<Double>(sCells.length);
		for (String s : sCells)
			columns.add(new Double(s));
		
		String sOffsets = atts.getValue("column-offsets");
		List<Double> offsets = new ArrayList<Double>(columns.size());
		if (sOffsets == null)
			for(int i = 0; i < columns.size(); i++)
				offsets.add(0D);
		else {
			sCells = sOffsets.split(",");
			for (String s : sCells)
				offsets.add(new Double(s));
		}

		RTableModel model = new RTableModel(columns, offsets);
		String name = atts.getValue("name");
		if (name != null)
			model.setName(name);

		String rect = atts.getValue("rect");
		if (rect != null) {
			double[] dbl = new double[] {0, 0, 100, 100};
			parseCoordinates(rect, dbl);
			model.setRect(dbl[0], dbl[1], dbl[2], dbl[3]);
		}
		parseStyles(model, atts);
		
		return model;
	}
	
	/**
	 * indent is read as "first left right" and space as "line above below", both
	 * whitespace-separated. Missing values become 0, and the three styles are set whenever the
	 * attribute is present.
	 */
	protected Paragraph parseParagraph(Attributes atts) {
		Paragraph para = new Paragraph();
		String indent = atts.getValue("indent");
		if (indent != null) {
			double[] dbl = new double[] {0, 0, 0};
			parseCoordinates(indent, dbl);
			para.setStyle(Style.ParaIndentFirst, new Double(dbl[0]));
			para.setStyle(Style.ParaIndentLeft, new Double(dbl[1]));
			para.setStyle(Style.ParaIndentRight, new Double(dbl[2]));
		}
		
		String sep = atts.getValue("space"); //отступы между строками, выше и ниже
		if (sep != null) {
			double[] dbl = new double[] {0, 0, 0};
			parseCoordinates(sep, dbl);
			para.setStyle(Style.ParaSpaceLine, new Double(dbl[0]));
			para.setStyle(Style.ParaSpaceAbove, new Double(dbl[1]));
			para.setStyle(Style.ParaSpaceBelow, new Double(dbl[2]));
		}
		
		parseStyles(para, atts);
		
		return para;
	}
	
	/**
	 * One Letter is added per char, and all of them share the same StyleMap instance. With no
	 * current styles the default font map is used. A '\n' or '\r' marks the paragraph as having
	 * line breaks.
	 */
	protected void parseText(Paragraph para, char[] ch, int start, int length, StyleMap styles) {
		if (styles == null)
			styles = StyleMap.defaultFontStyleMap;
		int end = start + length;
		for (int i = start; i < end; i++) {
			Letter letter = new Letter(ch[i]);
			para.addElement(letter);
			letter.setStyles(styles);
			if (ch[i] == '\n' || ch[i] == '\r')
				para.setStyle(Style.ParaHasLineBreaks, Boolean.TRUE);
		}
	}

	private Control parseControl(Attributes atts, StyleMap curStyles) {
		String name = atts.getValue("name");
		Control control = new Control(name);
		control.setStyles(curStyles);
		parseStyles(control, atts);
		
		return control;
	}
	
	/**
	 * font-style is matched by substring, so "bold italic" sets both bold and italic. Flags that
	 * are absent are left out of the map, not set to false.
	 */
	private StyleMap parseStyle(Attributes atts) {
		Map<Style, Object> map = new EnumMap<Style, Object>(Style.class);
		String name = atts.getValue("font-name");
		if (name != null)
			map.put(Style.FontName, name);
		String size = atts.getValue("font-size");
		if (size != null)
			map.put(Style.FontSize, new Integer(size));
		name = atts.getValue("font-style");
		if (name != null) {
			if (name.contains("bold"))
				map.put(Style.FontBold, Boolean.TRUE);
			if (name.contains("italic"))
				map.put(Style.FontItalic, Boolean.TRUE);
			if (name.contains("underline"))
				map.put(Style.FontUnderline, Boolean.TRUE);
		}
		return StyleMap.define(map);
	}
	
	/**
	 * Only attributes whose qualified name appears in the element's XML style map are applied, and
	 * a null map applies nothing. Numbers that do not parse throw NumberFormatException out of the
	 * parse.
	 */
	protected void parseStyles(Element target, Attributes atts) {
		Map<String, Style> mapStyles = target.getXMLStyles();
		if (mapStyles == null)
			return;
		for (int i = 0; i < atts.getLength(); i++) {
			Style st = mapStyles.get(atts.getQName(i));
			if (st == null)
				continue;
			String val = atts.getValue(i);
			switch (st.getType()) {
			case BooleanYesNo:
				target.setStyle(st, Boolean.valueOf(val));
				break;
			case Text:
				target.setStyle(st, val);
				break;
			case Color:
				// A Color value is either the text "null", which clears the style, or a decimal
				// integer given to new Color(int).
				if (val.equalsIgnoreCase("null"))
					target.setStyle(st, null);
				else
					target.setStyle(st, new Color(Integer.parseInt(val)));
				break;
			case Double:
			case ChoiceDouble:
				target.setStyle(st, new Double(val));
				break;
			case Integer:
			case IntegerSpin:
			case ChoiceInteger:
				target.setStyle(st, new Integer(val));
				break;
			case ChoiceString:
				Object[] arr = null;
				// An editable choice keeps the raw value. Otherwise the value is compared,
				// ignoring case, with the text after the last dot of each choice: "left" matches
				// "x.y.Left", and the full choice string is stored. When nothing matches, the
				// style is left unchanged.
				if (Boolean.TRUE.equals(st.getConstraint(Style.Constraint.ChoiceEditable)))
					target.setStyle(st, val); //какое-то фантастическое значение, не из листа
				else {
					arr = (Object[]) st.getConstraint(Style.Constraint.ChoiceValues);
					for (int j = 0; j < arr.length; j++) {
						String choice = (String) arr[j];
						if (choice.substring(choice.lastIndexOf(".") + 1)
								.equalsIgnoreCase(val)) {
							target.setStyle(st, choice);
							break;
						}
					}
				}
				break;
			case ChoiceEnum:
				// Enum choices are matched by their toString, ignoring case; a value that matches
				// nothing is ignored.
				Object[] oarr = (Object[]) st.getConstraint(Style.Constraint.ChoiceValues);
				for (int j = 0; j < oarr.length; j++)
					if (oarr[j].toString().equalsIgnoreCase(val)) {
						target.setStyle(st, oarr[j]);
						break;
					}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Tokens are split on whitespace. Extra tokens are ignored, and slots with no token keep the
	 * values the caller filled in beforehand.
	 */
	protected void parseCoordinates(String s, double[] coords) {
		StringTokenizer st = new StringTokenizer(s);
		for (int i = 0; st.hasMoreTokens() && i < coords.length; i++)
			coords[i] = Double.parseDouble(st.nextToken());
	}

	protected void parseInts(String s, int[] coords) {
		StringTokenizer st = new StringTokenizer(s);
		for (int i = 0; st.hasMoreTokens() && i < coords.length; i++)
			coords[i] = Integer.parseInt(st.nextToken());
	}
	
	/**
	 * The paper size defaults to 595 by 842 unless size overrides it.
	 */
	protected PageFormat parsePageFormat(Attributes atts) {
		PageFormat pf = new PageFormat();
		Paper paper = new Paper();
		String size = atts.getValue("size");
		double zSize[] = new double[]{595, 842, 0, 0};
		if (size != null)
			parseCoordinates(size, zSize);
		paper.setSize(zSize[0], zSize[1]);
		
		// by default the imageable area covers the whole paper
		zSize[2] = zSize[0];
		// The array is reused as x, y, width and height for the imageable area: a size of "600
		// 800" makes it {0, 0, 600, 800}. An imageable attribute can override any of these values
		// in that order.
		zSize[0] = 0;
		zSize[3] = zSize[1];
		zSize[1] = 0;
		
		String imageableArea = atts.getValue("imageable");
		if (imageableArea != null)
			parseCoordinates(imageableArea, zSize);
		
		paper.setImageableArea(zSize[0], zSize[1], zSize[2], zSize[3]);
		pf.setPaper(paper);
		
		String orientation = atts.getValue("orientation");
		if (orientation != null) {
			// The index of the matching name in RootModel.ORIENTATION is passed to setOrientation.
			// An unknown name keeps the PageFormat's default orientation.
			for (int i = 0; i < RootModel.ORIENTATION.length; i++)
				if (orientation.equalsIgnoreCase(RootModel.ORIENTATION[i])) {
					pf.setOrientation(i);
					break;
				}
		}
		
		return pf;
	}
	
	/**
	 * Both dates use the yyyy/MM/dd HH:mm:ss pattern. A date that fails to parse is printed and
	 * left unset. A missing editor falls back to the user.name system property, and a missing
	 * edition date, read from editionTime, falls back to the current time.
	 */
	protected DocumentDescriptor parseDocumentDescription(Attributes atts) {
		DocumentDescriptor dd = new DocumentDescriptor();
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		dd.creator = atts.getValue("creator");
		String sCreationDate = atts.getValue("creationDate");
		if (sCreationDate != null)
			try {
				dd.creationDate = df.parse(sCreationDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		dd.editor = atts.getValue("editor");
		if (dd.editor == null)
			dd.editor = System.getProperty("user.name");
		String editionDate = atts.getValue("editionTime");
		if (editionDate != null)
			try {
				dd.editionDate = df.parse(editionDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		if (dd.editionDate == null)
			dd.editionDate = new Date();
		
		dd.software = atts.getValue("software");
		
		return dd;
	}
}
