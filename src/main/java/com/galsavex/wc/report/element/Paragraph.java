package com.galsavex.wc.report.element;

import bsh.Interpreter;

import com.galsavex.wc.util.BshUtil;
import com.galsavex.wc.util.FontManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pragraf bloku teaksta. Bloks satur elementu tekstu vajadzigaja
 */
public class Paragraph extends AbstractElement {
	private static final long serialVersionUID = 6046034357574220384L;

	/** pseidoburts, kas glaba paragrafa noklusejuma fonta stilu */
	private Letter fakeLetter;

	/** vai ir jaatjauno vai nav */
	private boolean invalid = true;
	
	/** Dialoga stilu saraksts */
	private static final List<DialogStyle> ppds;
	
	static {
		// Shared by all instances and returned directly by getDialogStyles.
		ppds = new ArrayList<DialogStyle>(7);
		
		ppds.add(new DialogStyle(Style.ParaIndentLeft, false, false, true, true));
		ppds.add(new DialogStyle(Style.ParaIndentRight, false, false, true, true));
		ppds.add(new DialogStyle(Style.ParaIndentFirst, false, false, true, true));
		ppds.add(new DialogStyle(Style.ParaSpaceAbove, false, false, true, true));
		ppds.add(new DialogStyle(Style.ParaSpaceBelow, false, false, true, true));
		ppds.add(new DialogStyle(Style.ParaSpaceLine, false, false, true, true));
		ppds.add(new DialogStyle(Style.ParaAlign, false, false, true, true));
	}
	
	@Override
	public List<DialogStyle> getDialogStyles() {
		return ppds;
	}

	/** XML stilu saraksts */
	private static final Map<String,Style> xmls;
	
	static {
		xmls = new HashMap<String,Style>(1);
		xmls.put(Style.ParaAlign.getXmlName(), Style.ParaAlign);
	}
	
	@Override
	public Map<String, Style> getXMLStyles() {
		return xmls;
	}

	/** Konstruktors */
	public Paragraph() {
		fakeLetter = new Letter('x');
		fakeLetter.setParent(this);
		fakeLetter.setStyles(StyleMap.defaultFontStyleMap);
	}
	
	/**
	 * Uzstada parakomenta noklusejuma fonta stilu
	 * @param styles
	 */
	public void setDefFontStyle(StyleMap styles) {
		fakeLetter.setStyles(styles);
	}
	
	/**
	 * Iegust parakomenta noklusejuma fonta stilu
	 * @return {@link StyleMap}
	 */
	public StyleMap getDefFontStyle() {
		return fakeLetter.getStyles();
	}

	/**
	 * Iegust parakomentam pievienoto pseidoburtu
	 * @return {@link Element}
	 */
	Element getFakeLetter() {
		return fakeLetter;
	}

	/**
	 * Vai ir nepieciesams atjauninat paragrafu
	 * @return
	 */
	public boolean isInvalid() {
		return invalid;
	}

	/**
	 * Uzstada stavokli kuru pareiza darbosanai pie nakoteja izsaukuma ir japaraksta atjauninajums
	 */
	public void invalidate() {
		this.invalid = true;
	}

	@Override
	public int removeElement(Element element) {
		int ind = super.removeElement(element);

		// parliecinamies par to ka pseidoburts ir vienmer
		if (getElementCount() == 0) {
			setDefFontStyle(getFontStyles(element));
		}
		
		return ind;
	}

	@Override
	public Element removeElement(int i) {
		Element e = super.removeElement(i);
		
		// parliecinamies par to ka pseidoburts ir vienmer
		if (getElementCount() == 0) {
			setDefFontStyle(getFontStyles(e));
		}
		 
		return e;
	}
	
	/**
	 * Atgrien viena noteikta fonta stilu saraksts.
	 * @param element {@link Element}
	 * @return {@link StyleMap}
	 */
	public static StyleMap getFontStyles(Element element) {
		StyleMap fstyles;
		
		// A Letter's own map is returned as is. Other elements get a new map with only the five
		// font entries.
		if (element instanceof Letter) {
			fstyles = element.getStyles();
		} else {
			Map<Style,Object> map = new EnumMap<Style,Object>(Style.class);
			map.put(Style.FontName, element.getStyle(Style.FontName));
			map.put(Style.FontSize, element.getStyle(Style.FontSize));
			map.put(Style.FontBold, element.getStyle(Style.FontBold));
			map.put(Style.FontItalic, element.getStyle(Style.FontItalic));
			map.put(Style.FontUnderline, element.getStyle(Style.FontUnderline));
			
			fstyles = StyleMap.define(map);
		}
		
		return fstyles;
	}
	
	@Override
	void addToElementManager(Element element) {
		// burtus nevajag registret
		if (element instanceof Letter) {
			return;
		}
		
		super.addToElementManager(element);
	}
	
	@Override
	void removeFromElementManager(Element element) {
		if (element instanceof Letter) {
			return;
		}
		
		super.removeFromElementManager(element);
	}
	
	public PaintResult paint(Graphics2D g, double x, double y, double w, double h, double k, int cur, int selX1, int selX2) {
		PaintResult rv;		// atgriezamais rezultats
		// The flag is cleared even on the early returns below, so a paragraph with no room for a
		// line is not laid out again until invalidated.
		invalid = false;	// parakoments ir noformets un nav vairs nepieciesams noformesanas atjauninajums
		
		/* parakomenta vizualizacijas parametri */
		double pil = (Double)getStyle(Style.ParaIndentLeft) * k;		// paragrafa lauka parbide no kreisas puses
		double pir = (Double)getStyle(Style.ParaIndentRight) * k;	// paragrafa lauka parbide no labas puses
		double pif = (Double)getStyle(Style.ParaIndentFirst) * k;	// paragrafa pirmas rindas parbide
		double psa = (Double)getStyle(Style.ParaSpaceAbove) * k;		// paragrafa telpa pirms paragrafa			
		double psb = (Double)getStyle(Style.ParaSpaceBelow) * k;		// paragrafa telpa pec paragrafa
		double psl = (Double)getStyle(Style.ParaSpaceLine) * k;		// telpa starp rindkopam
		
		// aprekina paragrafa noformetas noformojuma laukumu
		setRect(x, y, w - x, psa + psb + psl);
		
		if (x + pil > w - pir) {	// pec atkapem nepaliek vietas rindai
			return PaintResult.PaintOk;
		}
		
		Object align = getStyle(Style.ParaAlign);
		double xpos = x + pil; // pirma elementa x pozicija rindas sakuma
		
		if (align.equals(Style.ParaAlignList.Right)) {	// jabida ka vajag pa labi
			xpos = w - pir;	// pirma elementa x pozicija rindas sakuma
		} else if (align.equals(Style.ParaAlignList.Center)) { // jabida ka vajag centrejot	
			xpos = x + pil + (w - x - pil - pir) / 2; // pirma elementa x pozicija rindas sakuma;
		}

		int size = getElementCount();
		
		// parakomets ir tukss
		if (size == 0) {
			double mheight = 0; // burta augstums
			int style = 0;  // paragrafa pseidoburta stils
			
			if (Boolean.TRUE.equals(fakeLetter.getStyle(Style.FontBold))) {
				style |= Font.BOLD;
			}
			
			if (Boolean.TRUE.equals(fakeLetter.getStyle(Style.FontItalic))) {
				style |= Font.ITALIC;
			}
			
			// The font size is scaled by k, then truncated to whole points.
			int fsize = (int)((Integer)fakeLetter.getStyle(Style.FontSize) * k);
			Font font = FontManager.getFont((String)fakeLetter.getStyle(Style.FontName), style, fsize);
			
			// iegumst burta augstumu
			LineMetrics metric = font.getLineMetrics(" ", g.getFontRenderContext());
			mheight = metric.getHeight();
			setRect(x, y, w - x, mheight + psa + psb + psl);	// jauno paragrafu parmeti nosaka atkariba no burta augstuma
			
			// uzzime tukso rindkopas kursoru
			if (cur == -1) {
				g.setColor((Color)getStyle(Style.ForegroundColor));
				g.drawLine((int)(xpos + pif),(int)(y + psa), (int)(xpos + pif), (int)(y + psa + mheight));
			}
			
			// vai ir vieta kur uzzimet paragrafu
			if (y + psa + mheight > h - psb) {
				rv = PaintResult.OutOfSpace;
			} else {
				rv = PaintResult.PaintOk;
			}
			
			return rv;
		} 
		
		double ypos = y + psa; // pirma rinda elementa y pozicija
		
		int beg, end, ibreak, wraps;
		end = 0; 			// rindas beigu noradne
		int e = 8;				// metodu atgrieztais analizes kods
		boolean firstLine = true;	// vai ir paragrafa pirma rinda
		boolean first;	// vai ir rindas sakums
		
		// paragrafa noformesanas cikls
		do {
			setCurrStyles(null);	// noplests objekta izvelesu saraksts
			beg = end;				// iesakam meklet rindas saturu ar ana atgriezto elementu
			ibreak = end - 2;
			wraps = 0;
			double wr = x + pil + (firstLine ? pif : 0);	// nakama elementa x pozicija
			// nosaka rindas elementu skaitu
			first = true;	// rindas pirmais elements
			do {
				// Every child must be Estimable, or this cast throws.
				Estimable element = (Estimable)getElement(end);
				// salidzina garumu
				e = element.estimate(g, wr, ypos, w - pir, h - psb, k, first);
				first = false;
				// A 16 or 17 from estimate ends the measuring of this line; the element that
				// returned it is not counted in the width.
				if (e == Estimable.ESTIMATE_END_OF_LINE || e == Estimable.ESTIMATE_LINE_BREAK) {
					break;
				}
				// vieta, kur rindu var parnest
				if (e == Estimable.ESTIMATE_CAN_WRAP) {
					ibreak = end + 1;
					wraps++;
				}
				wr += element.getWidth();
			} while (++end < size);
			
			// jaatrod maksimalais elementa augstums
			int mbase = end;
			double height = 0;
			double baseline = 0;
			
			// On 17 the stopping element still belongs to this line, so end moves past it and it
			// is measured and laid out here.
			if (e == 17) {
				mbase += 1;	// jaapstrada viens objekts
				end ++;
				// jegust maksimalas burtu vertibas
				for (int i = beg; i < mbase; i++) {
					Estimable element = (Estimable)getElement(i);
					if (element.getHeight() > height) {
						height = element.getHeight();
					}
					if (element.getBaseline() > baseline) {
						baseline = element.getBaseline();
						
					}
				}
			} else {
				// rinda beidzas pedeja parnesuma vieta
				if (end != size && wraps > 0) {
					mbase = ibreak;
					end = ibreak;
				}

				for (int i = beg; i < mbase; i++) {
					Estimable element = (Estimable)getElement(i);
					if (element.getHeight() > height) {
						height = element.getHeight();
					}
					if (element.getBaseline() > baseline) {
						baseline = element.getBaseline();
						
					}
				}
			}
			
			// rindas augstumam pieskaita atstarpi starp rindam
			height += psl;
			
			// rinda neaizpilditais platums
			double wlen = w - pir;
			if (mbase != 0) {
				// Leftover width is measured from the right edge of the last laid-out element, so
				// estimate must already have set its x.
				wlen -= getElement(mbase - 1).getX() + getElement(mbase - 1).getWidth();
			} 
			double extr = 0;
			// noformesanas distances izpildijums
			if (align != null && !align.equals(Style.ParaAlignList.Left)) {
				if (align.equals(Style.ParaAlignList.Justify)) {	// izlidzinat paragrafa izeju?
					// Justify spreads the leftover width only on lines that are not the last and
					// have at least two wrap points. For example, 30 left over with 4 wrap points
					// gives 10 extra to each wrappable element except the line's last.
					if (mbase != size && wraps > 1) {
						extr = wlen / (wraps - 1);
					}
					wlen = 0;					
				} else if (align.equals(Style.ParaAlignList.Center)) {	// velamies centrejam
					// Center shifts the line by half the leftover width. Right shifts it by all of
					// it, and Left by none.
					wlen /= 2;
				}
			} else {
				wlen = 0;
			}
			
			int i = beg;
			double xpos2 = x + pil + wlen + (firstLine ? pif : 0);
			for (; i < mbase; i++) {
				Estimable element = (Estimable)getElement(i);
				// izlidzinot, parnesamiem elementiem pieskaita papildu platumu
				element.setRect(xpos2, element.getY(), element.getWidth() + (element.canWrap() && i != mbase - 1 ? extr : 0), height);
				// The selection covers indices above selX1 up to and including selX2.
				element.paint(g, baseline, cur == i, i > selX1 && i <= selX2); // uzzime burtu
				xpos2 += element.getWidth();
			}
			
			ypos += height;	// aprekina nakamas rindas sakuma pozicija
			firstLine = false;
		} while (end < size);
		// paragrafs ir pievieno vel vienu rindu telpas ko aizems paragrafs
		if (e == 17) {
			ypos += getElement(getElementCount()-1).getHeight();
		}

		// nosaka paragrafa apmeru
		setRect(x, y, w - x, ypos - psl + psb - y);
		
		// aprekina jaunattelotas rindas kursora parbides, ja vajag uzzime
		if (cur == -1) { // paragrafa sakumpunkta elements
			Element letter = getElement(0);
			g.drawLine((int)letter.getX(), (int)(letter.getY()), (int)(letter.getX()), (int)(letter.getY()+letter.getHeight()));
		} else if (cur >= 0 && getElement(cur) instanceof Letter && ((Letter)getElement(cur)).isLineBreak()) {
			// After a line-break letter the cursor goes at the next element. If the break is last,
			// it goes one line height below it.
			if (cur < getElementCount() - 1) {
				Element letter = getElement(cur+1);
				g.drawLine((int)letter.getX(), (int)(letter.getY()), (int)(letter.getX()), (int)(letter.getY()+letter.getHeight()));
			} else {
				Element letter = getElement(cur);
				// kursors zem paragrafa pedeja elementa
				g.drawLine((int)xpos, (int)(letter.getY()+letter.getHeight()), (int)(xpos), (int)(letter.getY()+letter.getHeight()*2));
			}
		}

		// vai paradija paragrafu arpus kanvas robezhu
		if (ypos > h - psb) {
			rv = PaintResult.OutOfSpace;
		} else {
			rv = PaintResult.PaintOk;
		}
		
		return rv;
	}
	
	/**
	 * Objekta noformesanas pardevejs, vajadzigs paragrafa klonesanas pievienotajam datu pardalam.
	 * Tiek izmantota parobezu apkalpotaja {@link Control} objektu druvei.
	 * Izdruka zime objekta avotvertibu, kas lasita no uzpildisanas spraudna ko ir nodrosinases ar
	 * vajadzigu informaciju ielade
	 * @param interpreter {@link Interpreter}
	 * @return {@link Paragraph}
	 * @throws ReportException
	 */
	public Element cloneForPrint(Interpreter interpreter) throws ReportException {
		Paragraph newParagraph;
		
		try {
			newParagraph = (Paragraph)clone();
		} catch (CloneNotSupportedException e) {
			throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
		}
		
		// klonesim visus paragrafa elementu
		cloneChildren(newParagraph, interpreter);

		newParagraph.setDefFontStyle(getDefFontStyle());
		
		// kontroles aizvieto ar to formatetas vertibas burtiem
		for (int i = 0; i < newParagraph.getElementCount(); i++) {
			Element ele = newParagraph.getElement(i);
			
			if (ele instanceof Control) {
				Object controlValue = ele.getStyle(Style.ControlValue);
				String formatted;
				if (null == controlValue) {
					formatted = "";
				} else {
					try {
						formatted = BshUtil.callFormat(interpreter, controlValue);
					} catch (Exception e) {
						formatted = e.getMessage() != null ? e.getMessage() : e.toString();
					}
				}
				
				newParagraph.removeElement(i);
				
				StyleMap styles = ele.getStyles();
				
				for (int j = 0; j < formatted.length(); j++) {
					char ch = formatted.charAt(j);
					
					Letter letter = new Letter(ch);
					
					// Every letter shares the control's StyleMap instance.
					letter.setStyles(styles);
					
					newParagraph.insertElement(i + j, letter);					

					if (ch == '\n' || ch == '\r') {
						newParagraph.setStyle(Style.ParaHasLineBreaks, Boolean.TRUE);
					}
				}
				
				// This moves i to the last inserted letter. An empty value moves it back one, so
				// the element that slid into place i is checked next.
				i += formatted.length() - 1;
			}
		}
		
		return newParagraph;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		Paragraph newParagraph = (Paragraph)super.clone();
		// The clone gets its own pseudo-letter parented to itself, so default-font changes do not
		// reach the original. invalid forces a new layout.
		newParagraph.fakeLetter = new Letter('x');
		newParagraph.fakeLetter.setParent(newParagraph);
		newParagraph.setDefFontStyle(getDefFontStyle());
		newParagraph.invalid = true;
		
		return newParagraph;
	}

	/**
	 * Ieladesv valsts datos kloneta paragrafa saturu pardeveja noradito asa intervala
	 * @param newParagraph {@link Paragraph} klonets paragrafs
	 * @param start - intervala apakssakuma numurs
	 * @param end - intervala apakssverta numurs
	 * @throws CloneNotSupportedException
	 */
	public void cloneChildren(Paragraph newParagraph, int start, int end) throws CloneNotSupportedException {
		// end is inclusive.
		for (int i = start; i <= end; i++) {
			Element elt = getElement(i);
			
			newParagraph.addElement((Element)elt.clone());
		}
	}
	
	/**
	 * Sadala paragrafu pa jaunas rindas burtiem jaunos paragrafos.
	 * @return {@link List} {@link Paragraph}
	 */
	public List<Paragraph> dissectOnNewLines() {
		List<Paragraph> pl = null;
		
		// ja paragrafa nav atstarpu burtiem sadalisna nav izdariga
		if (getStyle(Style.ParaHasLineBreaks).equals(Boolean.FALSE)) {
			return null;
		}

		// paragrafs ir tukss, tapat neko nav sanaksia no sadalisanas
		if (getElementCount() == 0) {
			return null;
		}
		
		pl = new ArrayList<Paragraph>();
		Paragraph p2 = new Paragraph();
		p2.setDefFontStyle(getElement(0).getStyles());
		
		for (int i = 0; i < getElementCount(); i++) {
			Element ele = getElement(i);
			
			if (ele instanceof Letter) {
				char ch = ((Letter)ele).getChar();
				
				// Break letters are dropped. Each following paragraph takes its default font from
				// the break, so it keeps that font even if empty. A "\r\n" pair gives an empty
				// paragraph between.
				if (ch == '\n' || ch == '\r') {
					// fiksejam paragrafu
					pl.add(p2);
					
					p2 = new Paragraph();
					p2.setDefFontStyle(getFontStyles(ele));
				} else {
					// Elements are moved without cloning.
					p2.addElement(ele);
				}
			} else {
				p2.addElement(ele);
			}
		}
		
		// ja jaunu rindu nebija, nav ko sadalit
		if (pl.isEmpty()) {
			return null;
		}
		
		pl.add(p2);

		for (int i = 0; i < pl.size(); i++) {
			pl.get(i).setStyles(getStyles());
		}
		
		// Only the first piece keeps the first-line indent and space above.
		for (int i = 1; i < pl.size(); i++) {
			Paragraph p = pl.get(i);
			
			p.setStyle(Style.ParaIndentFirst, new Double(0));
			p.setStyle(Style.ParaSpaceAbove, new Double(0));
			p.setStyle(Style.ParaSpaceBelow, new Double(0));
		}
		
		// atstarpi pec paragrafa parnes uz pedejo paragrafu
		Object spaceBelow = pl.get(0).getStyle(Style.ParaSpaceBelow);
		pl.get(0).setStyle(Style.ParaSpaceBelow, new Double(0));
		
		pl.get(pl.size()-1).setStyle(Style.ParaSpaceBelow, spaceBelow);
		
		return pl;
	}
	
	@Override
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (getParent() != null) {
			// Any non-repaint change reaches the parent as a repaint. Without a parent the event
			// is dropped.
			if (propertyName.equals("repaint")) {
				getParent().firePropertyChange(propertyName, oldValue, newValue);
			} else {
				getParent().firePropertyChange("repaint", null, null);
			}
		}
	}
	
	@Override
	public void firePropertyChange(PropertyChangeEvent e) {
		if (getParent() != null) {
			if (e.getPropertyName().equals("repaint")) {
				getParent().firePropertyChange(e);
			} else {
				getParent().firePropertyChange(new PropertyChangeEvent(this, "repaint", null, null));
			}
		}
	}
	
}
