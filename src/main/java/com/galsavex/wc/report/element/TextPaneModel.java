/*
 * Holds an editable rich-text pane as a list of Paragraph children, each holding Letter and
 * Control elements, and tracks a caret and a selection over them. A position is a pair of
 * paragraph index and the index of the element it follows, where -1 means the start of the
 * paragraph. The caret movement methods compute a new caret and pass it to changeSelection, which
 * keeps selection begin before end and asks for a repaint. Insert, remove, split and paste work at
 * the caret and mark touched paragraphs invalid so that paint lays them out again; when not quiet
 * they record UndoOps, which undo and redo replay in quiet mode. Vertical moves, hit testing and
 * the search rectangle use element coordinates set during painting. Search maps positions through
 * a flat string in which each element and each paragraph break takes exactly one character.
 */
package com.galsavex.wc.report.element;

import bsh.Interpreter;

import com.galsavex.wc.report.element.snr.SearchInfo;
import com.galsavex.wc.report.element.snr.TextPaneSearchInfo;
import com.galsavex.wc.util.Math2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextPaneModel extends AbstractPaneModel {

	private static final long serialVersionUID = 4186196730157524953L;

	// Отступ текста от рамки
	public static double globalIndent = 1;

	/**
	 * Caret position: caretElement is the index of the element the caret stands after inside
	 * paragraph caretParagraph, or -1 when it stands before the first element.
	 */
	private int caretParagraph; 
	private int caretElement;
	/**
	 * Selection ends in the same encoding as the caret; the selected elements run from
	 * selElementBegin + 1 of selParaBegin to selElementEnd of selParaEnd. When both ends are
	 * equal, nothing is selected.
	 */
	private int selParaBegin;
	private int selElementBegin;
	private int selParaEnd; 
	private int selElementEnd;

	// Клон, при печати
	private TextPaneModel clon;

	// Фиктивная буква, хранящая стиль курсора при пустом выделении
	private Letter fakeLetter;

	// Флаг: paint еще не выполнялся. getSelectionRect в этом случае сначала вызывает paint,
	// чтобы были рассчитаны позиции элементов
	private transient boolean firstPaint;

	/**
	 * Style lists shared by every instance; getDialogStyles and getXMLStyles hand out these same
	 * objects, so changing them changes them for all text panes.
	 */
	private static final List<Element.DialogStyle> tpds = new ArrayList<Element.DialogStyle>(16);
	private static final Map<String, Style> xmls = new HashMap<String, Style>(10);

	static {
		// The boolean flags are passed through unchanged to Element.DialogStyle.
		tpds.add(new Element.DialogStyle(Style.Name, false, true, true, false));
		tpds.add(new Element.DialogStyle(Style.TextData, false, false, true, true));
		tpds.add(new Element.DialogStyle(Style.Visible, false, true, true, false));
		tpds.add(new Element.DialogStyle(Style.Printable, false, false, true, true));
		tpds.add(new Element.DialogStyle(Style.PaneReadOnly, false, true, true, false));
		tpds.add(new Element.DialogStyle(Style.Resize, false, false, true, false));
		tpds.add(new Element.DialogStyle(Style.BackgroundColor, false, false, true, true));
		tpds.add(new Element.DialogStyle(Style.ForegroundColor, false, false, true, true));
		tpds.add(new Element.DialogStyle(Style.BorderColor, false, false, true, true));
		tpds.add(new Element.DialogStyle(Style.BorderWidth, false, false, true, true));
		tpds.add(new Element.DialogStyle(Style.CoordinateX, false, false, true, true));
		tpds.add(new Element.DialogStyle(Style.CoordinateY, false, false, true, true));
		tpds.add(new Element.DialogStyle(Style.Width, false, false, true, true));
		tpds.add(new Element.DialogStyle(Style.Height, false, false, true, true));
		tpds.add(new Element.DialogStyle(Style.PaneFixedBound, false, false, true, true));
		tpds.add(new Element.DialogStyle(Style.PaneLayer, false, false, true, true));

		// Keys are the XML names of the pane-level styles that can be read and written for this
		// pane.
		xmls.put(Style.Visible.getXmlName(), Style.Visible);
		xmls.put(Style.Printable.getXmlName(), Style.Printable);
		xmls.put(Style.PaneReadOnly.getXmlName(), Style.PaneReadOnly);
		xmls.put(Style.Resize.getXmlName(), Style.Resize);
		xmls.put(Style.BorderColor.getXmlName(), Style.BorderColor);
		xmls.put(Style.BorderWidth.getXmlName(), Style.BorderWidth);
		xmls.put(Style.BackgroundColor.getXmlName(), Style.BackgroundColor);
		xmls.put(Style.ForegroundColor.getXmlName(), Style.ForegroundColor);
		xmls.put(Style.PaneFixedBound.getXmlName(), Style.PaneFixedBound);
		xmls.put(Style.PaneLayer.getXmlName(), Style.PaneLayer);
	}

	/**
	 * Caret starts before the first element of paragraph 0, and firstPaint forces a layout before
	 * the first getSelectionRect.
	 */
	public TextPaneModel() {
		firstPaint = true;
		caretParagraph = 0;
		caretElement = -1; 
	}

	public TextPaneModel(String name) {
		this();
		setName(name);
	}

	/**
	 * Returns the shared static list itself, not a copy.
	 */
	public List<DialogStyle> getDialogStyles() {
		return tpds;
	}

	@Override
	public Map<String, Style> getXMLStyles() {
		return xmls;
	}

	@Override
	public boolean canEnterEditMode() {
		return true;
	}

	public int getSelParaBegin() { return selParaBegin; }

	public int getSelElementBegin() { return selElementBegin; }

	public int getSelParaEnd() { return selParaEnd; }

	public int getSelElementEnd() { return selElementEnd; }

	/**
	 * Chooses the style for new text in this order: the fake letter made by getSelectedLetters or
	 * getAllLetters, then the element the caret follows, then the first element of an empty-caret
	 * paragraph, then the paragraph default font style when the paragraph is empty.
	 */
	private StyleMap getCaretStyle() {
		if (fakeLetter != null) return fakeLetter.getStyles();
		Paragraph para = (Paragraph)getElement(caretParagraph);
		StyleMap sm;
		if (caretElement != -1)
			sm = Paragraph.getFontStyles(para.getElement(caretElement));
		else
			if (para.getElementCount() != 0)
				sm = Paragraph.getFontStyles(para.getElement(0));
			else
				sm = para.getDefFontStyle();
		return sm;
	}

	/** Возвращает расстояние между двумя позициями курсора; положительное, если вторая позиция дальше первой */
	private int difference(int p1, int e1, int p2, int e2) {
		// Counts caret steps, where a paragraph break is one step. Example: paragraph 0 has 3
		// elements, from (0,1) to (1,0) gives 3 - 1 + 0 + 1 = 3, the steps (0,2), (1,-1), (1,0).
		// Callers test only the sign or whether the result is zero.
		if (p1 == p2) return e2 - e1;
		int ret = getElement(p1).getElementCount() - e1 + e2 + 1;
		for (int i = p1 + 1; i < p2; i++) ret += getElement(i).getElementCount() + 1;
		return p2 > p1 ? ret : -ret;
	}

	/**
	 * Positions are compared field by field, so begin and end must already be in the normalized
	 * form changeSelection produces.
	 */
	public boolean selectionPresent() { return (selParaBegin != selParaEnd || selElementBegin != selElementEnd); }

	private void changeSelection(boolean extend, boolean bigger) { changeSelection(extend, bigger, false); }
	/** Меняет текущее состояние выделения
	 * @param extend единственная точка либо выделение
	 * @param bigger сдвиг либо вперед, либо назад
	 * @param quiet не используется
	 */
	private void changeSelection(boolean extend, boolean bigger, boolean quiet) {
		// An empty pane gets one empty paragraph here, so later getElement(caretParagraph) calls
		// have a paragraph to read.
		if (getElementCount() == 0) {
			addElement(new Paragraph());
			System.out.println("BU-GA-GA");
		}

		// Any pending caret style from an empty-selection style change is dropped once the
		// selection changes.
		fakeLetter = null;
		// Without extend the selection collapses onto the caret. With extend, bigger tells which
		// selection end the caret was sitting on before it moved. If the caret crossed the
		// opposite end, the ends swap so that begin stays before end.
		if (!extend) {
			selParaBegin = selParaEnd = caretParagraph;
			selElementBegin = selElementEnd = caretElement;
		} else
			if (bigger)
				if (difference(selParaEnd, selElementEnd, caretParagraph, caretElement) > 0) {
					selParaEnd = caretParagraph;
					selElementEnd = caretElement;
				} else if (difference(selParaBegin, selElementBegin, caretParagraph, caretElement) > 0) {
					selParaEnd = caretParagraph;
					selElementEnd = caretElement;
				} else {
					selParaEnd = selParaBegin; selElementEnd = selElementBegin;
					selParaBegin = caretParagraph; selElementBegin = caretElement;
				}
			else
				if (difference(selParaBegin, selElementBegin, caretParagraph, caretElement) < 0) {
					selParaBegin = caretParagraph; selElementBegin = caretElement;
				} else if (difference(selParaEnd, selElementEnd, caretParagraph, caretElement) < 0) {
					selParaBegin = caretParagraph; selElementBegin = caretElement;
				} else {
					selParaBegin = selParaEnd; selElementBegin = selElementEnd;
					selParaEnd = caretParagraph; selElementEnd = caretElement;
				}
		// Listeners repaint on this event; the property values are unused.
		firePropertyChange("repaint", null, null);
	}

	/** Помечает абзацы, начиная с first, как требующие пересчета */
	private void invalidateParaToEnd(int first) {
		// Later paragraphs are laid out from the bottom of the earlier ones, so everything from
		// first on is recalculated on the next paint.
		for (int i = first; i < getElementCount(); i++) {
			Paragraph p = (Paragraph)getElement(i);
			p.invalidate();
		}
	}

	/** Передвинуть курсор вправо
	 * @param extend включить режим выделения
	 */
	public void caretRight(boolean extend){
		// With extend, bigger tells changeSelection which end moves: if the caret sits on the
		// selection begin, moving right shrinks the selection from the begin side.
		boolean bigger = true;
		if (extend && caretParagraph == selParaBegin && caretElement == selElementBegin) bigger = false; 

		// В конце абзаца переходим в начало следующего, в конце текста ничего не делаем
		if (getElement(caretParagraph).getElementCount() - 1 == caretElement) {
			// At the last position of the last paragraph the method returns without touching the
			// selection.
			if (getElementCount() - 1 == caretParagraph) return;
			caretParagraph++;
			caretElement = -1;
		} else 
			caretElement++;
		changeSelection(extend, bigger);
	}

	/** Передвинуть курсор влево*/
	public void caretLeft(boolean extend) { 
		// Moving left normally moves the begin end; if the caret sits on the selection end, the
		// end moves instead.
		boolean bigger = false;
		if (extend && caretParagraph == selParaEnd && caretElement == selElementEnd) bigger = true; 
		// В начале абзаца переходим в конец предыдущего, в начале текста ничего не делаем
		if (caretElement == -1) {
			if (caretParagraph == 0) return;
			caretParagraph--;
			caretElement = getElement(caretParagraph).getElementCount() - 1;
		} else 
			caretElement--;
		changeSelection(extend, bigger);
	}

	/** Передвинуть курсор вверх */
	public void caretUp(boolean extend) {
		// Same begin/end rule as caretLeft. Lines are recognised only by element Y values, so the
		// coordinates from the last paint must be current.
		boolean bigger = false;
		double y, x;
		Element elem;
		Element tmp;
		if (extend && caretParagraph == selParaEnd && caretElement == selElementEnd) bigger = true;
		// An empty paragraph has no line to search in, so its own X is used as the target column
		// for the previous paragraph.
		tmp = getElement(caretParagraph);
		if (tmp.getElementCount() != 0) {
			// Запоминаем координаты текущей позиции курсора
			if (caretElement == -1) {
				// Caret at paragraph start: the target column is the left edge of the first
				// element, and the search starts from that element.
				elem = tmp.getElement(0);
				x = elem.getX();
				caretElement = 0;
			} else {
				// After a line-break letter the caret visually sits at the start of the next line,
				// so the target column is the left edge of the element after the break.
				if (tmp.getElement(caretElement) instanceof Letter && ((Letter)tmp.getElement(caretElement)).isLineBreak()
						&& caretElement + 1 < tmp.getElementCount()) {
					elem = tmp.getElement(caretElement + 1);
					x = elem.getX();
				} else {
					elem = tmp.getElement(caretElement);
					x = elem.getX() + elem.getWidth();
				}		
			}
			// y is the line the caret is on; the walk below goes back until an element on a higher
			// line appears.
			y = elem.getY();

			// Ищем конец предыдущей строки в этом же абзаце
			while (true) {
				// Stops on the last element of the previous line in this paragraph, or reaches -1
				// when the caret was already on the first line.
				if (tmp.getElement(caretElement).getY() < y) break;
				caretElement--;
				if (caretElement == -1) break;
			}
			// The previous line exists in this paragraph; tmpy identifies it, and the walk moves
			// left until the element's right edge is not past x.
			if (caretElement != -1) {
				double tmpy = tmp.getElement(caretElement).getY();
				// Идем влево по предыдущей строке до элемента, заканчивающегося не правее x
				while (true) {
					elem = tmp.getElement(caretElement);
					// Passing onto an even higher line means no element of the target line ends
					// left of x, so the caret goes before that line's first element.
					if (elem.getY() < tmpy) {
						caretElement++;
						changeSelection(extend, bigger);
						return;
					}
					// Elements whose right edge lies right of the column are passed over
					// leftwards.
					if (elem.getX() + elem.getWidth() > x) {
						caretElement--;
					} else {
						// The caret must not be placed after a line-break letter, since that
						// position shows on the following line.
						if (tmp.getElement(caretElement) instanceof Letter && ((Letter)tmp.getElement(caretElement)).isLineBreak()) 
							caretElement--;
						changeSelection(extend, bigger);
						return;
					}
					if (caretElement == -1) {changeSelection(extend, bigger); return;}
				}
			}
		} else {
			// Empty paragraph: take its own X as the column.
			x = tmp.getX();
		}

		// Предыдущей строки в абзаце нет -- переходим на последнюю строку предыдущего абзаца
		if (caretParagraph == 0) { caretElement = -1; changeSelection(extend, bigger); return; }
		// From here the target is the last line of the previous paragraph, found the same way from
		// its last element backwards.
		caretParagraph--; tmp = getElement(caretParagraph);
		int kol = tmp.getElementCount();
		// An empty previous paragraph has only one caret position, its start.
		if (kol == 0) { caretElement = -1; changeSelection(extend, bigger); return; }
		caretElement = kol - 1;
		y = tmp.getElement(caretElement).getY();

		// Walk left along the last line; the caret stops after the first element ending left of x,
		// or before the line if none does.
		while (true) {
			elem = tmp.getElement(caretElement);
			// Crossing into the line above means the whole last line lies right of x, so the caret
			// goes before its first element, stepping back once more if that element is a line
			// break.
			if (elem.getY() < y) {
				caretElement++;
				if (tmp.getElement(caretElement) instanceof Letter && ((Letter)tmp.getElement(caretElement)).isLineBreak()) 
					caretElement--;
				changeSelection(extend, bigger);
				return;
			}
			// The element ends left of x, so the caret stays after it, unless it is a line-break
			// letter.
			if (elem.getX() + elem.getWidth() < x) {
				if (tmp.getElement(caretElement) instanceof Letter && ((Letter)tmp.getElement(caretElement)).isLineBreak()) 
					caretElement--;
				changeSelection(extend, bigger);
				return;
			}
			caretElement--;
			if (caretElement == -1) {changeSelection(extend, bigger); return;}
		}
	}

	/** Передвинуть курсор вниз */
	public void caretDown(boolean extend) {
		// With extend, moving down moves the selection end unless the caret sits on the begin.
		boolean bigger = true;
		double x, y;
		Element elem;
		Element tmp, np;
		int nc, novc;
		// x is the right edge minus 1 of the caret element, so an element of the next line that
		// reaches exactly this column counts as under the caret.
		if (extend && caretParagraph == selParaBegin && caretElement == selElementBegin) bigger = false;

		tmp = getElement(caretParagraph);
		nc = tmp.getElementCount();
		// Empty paragraph: only its X is used, and the move goes on to the next paragraph.
		if (nc != 0) {
			// Запоминаем координаты текущей позиции курсора
			if (caretElement == -1) {
				elem = tmp.getElement(0);
				x = elem.getX();
				caretElement = 0;
			} else {
				elem = tmp.getElement(caretElement);
				x = elem.getX() + elem.getWidth() - 1;
			}
			// y is the current line; the first loop looks for the first element with a larger Y,
			// the start of the next line in this paragraph.
			y = elem.getY();

			// Ищем начало следующей строки в этом же абзаце
			while (true) {
				if (tmp.getElement(caretElement).getY() > y) break;
				caretElement++;
				if (caretElement >= nc) break;
			}
			// A next line exists in this paragraph; the caret goes after the first of its elements
			// whose right edge passes x.
			if (caretElement < nc) {
				double tmpy = tmp.getElement(caretElement).getY();
				while (true) {
					elem = tmp.getElement(caretElement);
					// Reaching a third line means the whole next line lies left of x, so the caret
					// goes after its last element.
					if (elem.getY() > tmpy) {
						caretElement--;
						changeSelection(extend, bigger);
						return;
					}
					if (elem.getX() + elem.getWidth() > x) {
						changeSelection(extend, bigger);
						return;
					} else
						caretElement++;
					if (caretElement >= nc) break;
				}
				// The next line is the last one and lies entirely left of x, so the caret goes to
				// the end of the paragraph.
				caretElement = nc - 1;
				changeSelection(extend, bigger);
				return;
			}
		
		} else {
			x = tmp.getX();
		}

		// Следующей строки в абзаце нет -- переходим на первую строку следующего абзаца
		if (caretParagraph == getElementCount() - 1) {caretElement = nc - 1; changeSelection(extend, bigger); return;}
		// From the last paragraph the caret instead goes to the end of the text. Otherwise the
		// target is the first line of the next paragraph.
		caretParagraph++; np = getElement(caretParagraph);
		novc = np.getElementCount();
		if (novc == 0) {caretElement = -1; changeSelection(extend, bigger); return;}
		// If the next paragraph starts right of the column, the caret goes before its first
		// element.
		if (np.getElement(0).getX() > x) {caretElement = -1; changeSelection(extend, bigger); return;}
		caretElement = 0;
		y = np.getElement(0).getY();

		// Walks right along the first line of the next paragraph with the same rule as inside one
		// paragraph.
		while (true) {
			elem = np.getElement(caretElement);
			if (elem.getY() > y) {
				caretElement--;
				changeSelection(extend, bigger);
				return;
			}
			if (elem.getX() + elem.getWidth() > x) {
				changeSelection(extend, bigger);
				return;
			} else
				caretElement++;
			if (caretElement >= novc) break;
		}
		// The whole paragraph lies left of x; the caret goes after its last element.
		if (caretElement == novc) caretElement = novc - 1;
		changeSelection(extend, bigger);
	}

	/** Передвинуть курсор в начало строки */
	public void caretHome(boolean extend) {
		// With extend, Home moves the selection begin unless the caret sits on the selection
		// end... rather, bigger stays true, moving the end, unless the caret sits on the begin.
		boolean bigger = true;
		if (extend && caretParagraph == selParaBegin && caretElement == selElementBegin) bigger = false;
		Element para = getElement(caretParagraph);
		// At paragraph start or in an empty paragraph the caret is already at the line start.
		if (caretElement != -1 && para.getElementCount() != 0) {
			// Walks back while the previous element is on the same line, then steps once more.
			// Example: the line starts at element 5 and the caret is after 7, the loop stops at 5
			// and the caret ends at 4, before element 5.
			double y = para.getElement(caretElement).getY();
			while (true) {
				if (caretElement <= 0) break;
				if (para.getElement(caretElement - 1).getY() < y) break;
				caretElement--;
			}
			caretElement--;
		}
		changeSelection(extend, bigger);
	}

	/** Передвинуть курсор в конец строки */
	public void caretEnd(boolean extend) {
		// End moves the selection begin unless the caret sits on the selection end.
		boolean bigger = false;
		if (extend && caretParagraph == selParaEnd && caretElement == selElementEnd) bigger = true;
		Element para = getElement(caretParagraph);
		// Nothing to do in an empty paragraph or when the caret is already after the last element.
		if (para.getElementCount() != 0 && caretElement != para.getElementCount() - 1) {
			if (caretElement == -1) {
				caretElement = 0;
				// A paragraph with a single element: the caret goes after it, or stays at the
				// start if that element is a line break.
				if (para.getElementCount() == 1) {
					if (para.getElement(caretElement) instanceof Letter 
							&& ((Letter)para.getElement(caretElement)).isLineBreak()) caretElement = -1;
					changeSelection(extend, bigger);
					return;
				}
			}
			// Walks forward while the next element is on the same line, so the caret ends after
			// the last element of the current line.
			double y = para.getElement(caretElement).getY();
			while (true) {
				if (caretElement >= para.getElementCount() - 1) break;
				if (para.getElement(caretElement + 1).getY() > y) break;
				caretElement++;
			}
			Element tmp = para.getElement(caretElement);
			// Ending after a line-break letter would show the caret on the next line, so it stops
			// before the break.
			if (tmp instanceof Letter && ((Letter)tmp).isLineBreak()) caretElement--;
		}
		changeSelection(extend, bigger);
	}

	/** Установить курсор в позицию, соответствующую точке */
	public void setCaretPosition(Point point, boolean extend) {
		// Same begin/end rule as caretRight.
		boolean bigger = true;
		if (extend && caretParagraph == selParaBegin && caretElement == selElementBegin) bigger = false;

		Paragraph tmp;
		double x, y;
		// The point is in the same coordinate space as the paragraph and element positions set by
		// paint.
		x = point.getX(); y = point.getY();
		// caretParagraph becomes the last paragraph whose top is above the point; if the point is
		// above every paragraph, caretParagraph keeps its old value.
		for (int i = 0; i < getElementCount(); i++) {
			tmp = (Paragraph)getElement(i);
			if (tmp.getY() < y) caretParagraph = i;
			else break;
		}
		// The paragraph is read again, since the loop variable may point past the chosen paragraph
		// after the break.
		tmp = (Paragraph)getElement(caretParagraph);
		if (tmp.getElementCount() == 0) {
			caretElement = -1;
			changeSelection(extend, bigger);
			return;
		}
		else
			for (int k = 0; k < tmp.getElementCount(); k++) {
				// Hit test on each element rectangle; the first one containing the point wins.
				Rectangle2D.Double recta = tmp.getElement(k).getRect();
				if (recta.contains(x, y)) {
					// Clicking within 2 units of an element's left edge puts the caret before that
					// element. Example: an element at k = 3 starting at x 50, a click at x 51
					// gives caretElement 2.
					if (x < recta.getX() + 2)
						caretElement = k - 1;
					else caretElement = k;
					changeSelection(extend, bigger);
					return;
				}
			}
		// No element contains the point, so the caret goes after the last element of the chosen
		// paragraph.
		caretElement= tmp.getElementCount() - 1;
		changeSelection(extend, bigger);
	}

	/**
	 * For a caret at paragraph start this is the first element's rectangle; for an empty
	 * paragraph, the paragraph's own.
	 */
	public Rectangle2D.Double getCaretRect() {
			return getElementRect(caretParagraph, caretElement);
	}

	/** Вставить элемент в позицию курсора */
	public void insertAtCurrentPosition(Element elem) {
		// Public entry: styles the element from the caret and records undo.
		insertAtCurrentPosition(elem, false);
	}

	/**
	 * Quiet mode, used by undo, redo and paste, keeps the element's own styles and records
	 * nothing.
	 */
	private void insertAtCurrentPosition(Element elem, boolean quiet) {
		// The block groups the selection removal and the insert so that undo reverts them
		// together.
		if (!quiet && getUndoManager() != null) getUndoManager().blockStart();
		if (selectionPresent()) 
			removeAtCurrentPosition(false, quiet);

		// New elements take the five font styles of the text at the caret, or of the fake letter
		// after an empty-selection style change.
		if (!quiet) {
			StyleMap sm = getCaretStyle();
			elem.setStyle(Style.FontName, sm.get(Style.FontName));
			elem.setStyle(Style.FontSize, sm.get(Style.FontSize));
			elem.setStyle(Style.FontBold, sm.get(Style.FontBold));
			elem.setStyle(Style.FontItalic, sm.get(Style.FontItalic));
			elem.setStyle(Style.FontUnderline, sm.get(Style.FontUnderline));
		}

		// The paragraph is invalidated so that paint lays it out again before positions are read.
		Paragraph para = (Paragraph)getElement(caretParagraph);
		para.invalidate();
		// Inserting at caretElement + 1 puts the element right after the caret; the caret then
		// moves past it.
		para.insertElement(caretElement + 1, elem);
		caretElement++;
		// Collapses the selection onto the new caret after the inserted element.
		changeSelection(false, true, quiet);
		// The recorded position is the caret before the inserted element; undo puts the caret
		// there and deletes forward.
		if (!quiet && getUndoManager() != null) 
			getUndoManager().addOp(new UndoOp(this, UndoOp.Code.TextPaneInsertElement,
				new int[] {caretParagraph, caretElement - 1}, elem));
		if (!quiet && getUndoManager() != null) getUndoManager().blockStop();
	}

	/** Удалить выделение либо элемент у курсора
	 * @param forward удалять элемент справа от курсора, а не слева
	 */
	public void removeAtCurrentPosition(boolean forward) {
		// forward false acts as Backspace, true as Delete; a selection is always removed whole.
		removeAtCurrentPosition(forward, false);
	}

	/**
	 * Quiet mode records no undo, as used when replaying undo and redo.
	 */
	private void removeAtCurrentPosition(boolean forward, boolean quiet) {
		if (!quiet && getUndoManager() != null) getUndoManager().blockStart();
		UndoOp uo = null;
		// The removed block is copied as a text pane before deletion so that undo can paste it
		// back.
		if (selectionPresent()) {
			if (!quiet && getUndoManager() != null)
				uo = new UndoOp(this, UndoOp.Code.TextPaneRemoveBlock, getTextSelectionAsTextPane(),
						new int[] {selParaBegin, selElementBegin, selParaEnd, selElementEnd});
			// Removing index selElementBegin + 1 repeatedly deletes the whole range. Example:
			// begin 1, end 4, three removals of index 2 drop elements 2, 3 and 4.
			if (selParaBegin == selParaEnd) {
				Paragraph tmp = (Paragraph)getElement(selParaBegin);
				tmp.invalidate();
				for (int i = selElementBegin + 1; i <= selElementEnd; i++) tmp.removeElement(selElementBegin + 1);
			} else {
				// Multi-paragraph block: the first paragraph keeps only its elements up to
				// selElementBegin.
				Paragraph one = (Paragraph)getElement(selParaBegin); one.invalidate();
				while (one.getElementCount() > selElementBegin + 1)
					one.removeElement(selElementBegin + 1);
				// Остаток последнего абзаца переносим в первый
				Paragraph last = (Paragraph)getElement(selParaEnd); last.invalidate();
				// Elements of the last paragraph after selElementEnd are moved in order onto the
				// end of the first paragraph.
				while (last.getElementCount() > selElementEnd + 1)
					one.addElement(last.removeElementTemp(selElementEnd + 1));
				// The paragraphs after the first up to the last are then removed, each shifting
				// into index selParaBegin + 1.
				for (int i = selParaBegin + 1; i <= selParaEnd; i++) removeElement(selParaBegin + 1);
			}
			// The caret ends where the selection began.
			caretParagraph = selParaBegin;
			caretElement = selElementBegin;
		} else {
			// Delete is done as a right move followed by the Backspace logic below, so it removes
			// the element right of the caret.
			if (forward) {
				int caretParaWas = caretParagraph;
				int caretElemWas = caretElement;
				caretRight(false);
				// The caret did not move, so it was at the end of the text and there is nothing to
				// delete.
				if (caretParaWas == caretParagraph && caretElemWas == caretElement) {
					if (!quiet && getUndoManager() != null) getUndoManager().blockStop();
					return;
				}
			}
			// Backspace at paragraph start merges with the previous paragraph, except in a
			// single-paragraph text or in the first paragraph.
			if (caretElement == -1) {
				if (getElementCount() == 1) {
					if (!quiet && getUndoManager() != null) getUndoManager().blockStop();
					return;
				}
				if (caretParagraph == 0) {
					if (!quiet && getUndoManager() != null) getUndoManager().blockStop();
					return;
				}
				// Слияние абзаца с предыдущим
				Element para = getElement(caretParagraph);
				Paragraph prev = (Paragraph)getElement(caretParagraph - 1);
				prev.invalidate();
				// The caret goes after the last old element of the previous paragraph, which is
				// the join point.
				caretElement = prev.getElementCount() - 1;
				while (para.getElementCount() > 0) prev.addElement(para.removeElementTemp(0));
				// The emptied paragraph is removed before caretParagraph is decremented, so the
				// undo record uses caretParagraph - 1.
				removeElement(caretParagraph);
				if (!quiet && getUndoManager() != null) uo = new UndoOp(this, UndoOp.Code.TextPaneConcatPara, null,
						new int[] {caretParagraph - 1, caretElement});
				caretParagraph--;
			} else {
				// Plain Backspace: remove the element the caret follows and step back by one.
				Paragraph para = (Paragraph)getElement(caretParagraph); 
				para.invalidate();
				Element deleted = para.removeElement(caretElement);
				// The recorded position is the caret before the removed element, where undo
				// reinserts it.
				if (!quiet && getUndoManager() != null) uo = new UndoOp(this, UndoOp.Code.TextPaneRemoveElement, deleted,
						new int[] {caretParagraph, caretElement - 1});
				caretElement--;
			}
		}
		// Whatever branch ran, the selection collapses onto the new caret.
		changeSelection(false, true, quiet);
		if (!quiet && getUndoManager() != null) 	getUndoManager().addOp(uo);
		if (!quiet && getUndoManager() != null) getUndoManager().blockStop();
	}

	/** Возвращает элемент, на котором стоит курсор*/ 
	public Element getElementAtCaret() {
		// Returns null in an empty paragraph and when the caret is at paragraph start.
		Element p = getElement(caretParagraph);
		if (p.getElementCount() == 0) return null;
		if (caretElement == -1) return null;
		return p.getElement(caretElement);
	}

	public List<Paragraph> getSelectedParagraphs() {
		// Both ends are included, so a caret-only selection returns its one paragraph.
		List<Paragraph> result = new ArrayList<Paragraph>(selParaEnd - selParaBegin + 1);
		for (int i = selParaBegin; i <= selParaEnd; i++)
			result.add((Paragraph)getElement(i));
		return result;
	}

	/**
	 * Returns the selected elements in order; an empty paragraph inside the range adds the
	 * paragraph's own fake letter.
	 */
	public List<Element> getSelectedLetters() {
		List<Element> result = new ArrayList<Element>();
		Paragraph tmp;
		for (int i = selParaBegin; i <= selParaEnd; i++) {
			tmp = (Paragraph)getElement(i);
			if (tmp.getElementCount() == 0) result.add(tmp.getFakeLetter());
			else
			for (int k = (i == selParaBegin)?(selElementBegin + 1):0; 
					k < ((i == selParaEnd)?selElementEnd + 1:tmp.getElementCount()); k++) {
				// The first paragraph starts after selElementBegin, the last ends at
				// selElementEnd, and middle paragraphs are taken whole.
				result.add(tmp.getElement(k));
			}
		}
		// Empty selection: a fake letter carrying the caret style stands in, so a style change
		// applied to it becomes the style getCaretStyle hands to the next typed element until the
		// selection changes.
		if (result.isEmpty()) {
			StyleMap sm = getCaretStyle();
			fakeLetter = new Letter('x');
			fakeLetter.setParent(this);
			fakeLetter.setStyles(sm);
			result.add(fakeLetter);
		}
		return result;
	}

	/** Все элементы текста */
	public List<Element> getAllLetters() {
		// Same as getSelectedLetters but over the whole text, with the same fake-letter rule for
		// an empty paragraph and an empty result.
		List<Element> result = new ArrayList<Element>();
		Paragraph tmp;
		for (int i = 0; i < getElementCount(); i++) {
			tmp = (Paragraph)getElement(i);
			if (tmp.getElementCount() == 0) result.add(tmp.getFakeLetter());
			else
				for (int k = 0; k < tmp.getElementCount(); k++)
					result.add(tmp.getElement(k));
		}
		if (result.isEmpty()) {
			StyleMap sm = getCaretStyle();
			fakeLetter = new Letter('x');
			fakeLetter.setParent(this);
			fakeLetter.setStyles(sm);
			result.add(fakeLetter);
		}
		return result;
	}

	/** Разделить абзац */
	public void paraAtCurrentPosition() {
		// Splits the current paragraph at the caret and records undo.
		paraAtCurrentPosition(false);
	}

	/**
	 * Quiet mode is used by undo, redo and multi-paragraph paste.
	 */
	private void paraAtCurrentPosition(boolean quiet) {
		if (!quiet && getUndoManager() != null) getUndoManager().blockStart();
		Paragraph para = (Paragraph)getElement(caretParagraph);
		para.invalidate();
		// The new paragraph gets the caret style as its default font, so it keeps that font even
		// when it is left empty.
		Paragraph np = new Paragraph();
		np.invalidate();
		np.setDefFontStyle(getCaretStyle());
		while (caretElement + 1 < para.getElementCount()) 
			np.addElement(para.removeElementTemp(caretElement + 1));
		// Elements after the caret have already moved into np, so it is inserted right after the
		// current paragraph and the caret goes to its start.
		insertElement(caretParagraph + 1, np);
		caretParagraph++;
		// The split position is kept for the undo record; undo puts the caret there and deletes
		// forward, which merges the paragraphs again.
		int carWas = caretElement;
		caretElement = -1;
		// Новый абзац наследует стили текущего
		np.setStyles(para.getStyles());
		// The selection collapses onto the start of the new paragraph.
		changeSelection(false, true, quiet);
		if (!quiet && getUndoManager() != null)	getUndoManager().addOp(new UndoOp(this, UndoOp.Code.TextPaneNewPara,
			new int[] {caretParagraph - 1, carWas}, null));
		if (!quiet && getUndoManager() != null) getUndoManager().blockStop();
	}

	/**
	 * Rectangles are in pane coordinates as set by the last paint.
	 */
	private Rectangle2D.Double getElementRect(int par, int elem) {
		Element para = getElement(par);
		Rectangle2D.Double rect;
		if (para.getElementCount() == 0) rect = para.getRect();
		else if (elem == -1) rect = para.getElement(0).getRect();
		else rect = para.getElement(elem).getRect();
		return rect;
	}

	/** Перед установкой стиля панели снимает его с выделенных (или всех) букв либо абзацев */
	@Override
	public Object setStyle(Style style, Object val) {
		// Font styles are removed from the letters in the selection in edit mode, or from all
		// letters otherwise, before the value is stored on the pane.
		switch (style) {
		case FontBold :
		case FontItalic :
		case FontName :
		case FontSize :
		case FontUnderline :
			if (isEditMode())
				for (Element e1 : getSelectedLetters()) {
					e1.removeStyle(style);
				}
			else
				for (Element e1 : getAllLetters()) {
					e1.removeStyle(style);
				}
			break;
		case ParaAlign :
		case ParaHasLineBreaks :
		case ParaIndentFirst :
		case ParaIndentLeft :
		case ParaIndentRight :
		case ParaSpaceAbove :
		case ParaSpaceBelow :
		case ParaSpaceLine :
			// Paragraph styles follow the same rule: selected paragraphs in edit mode, every
			// paragraph otherwise.
			if (isEditMode())
				for (Paragraph p1 : getSelectedParagraphs())
					p1.removeStyle(style);
			else
				for (Element e1 : this)
					e1.removeStyle(style);
			break;
		default : break;
		}
		// The pane-level value is stored last by the superclass.
		return super.setStyle(style, val);
	}
	
	/**
	 * Lays out and draws paragraphs inside the frame and returns the bottom of the painted
	 * content. edit adds caret and selection; forceAll paints every paragraph instead of only the
	 * visible ones.
	 */
	public double paint(Graphics2D g, boolean edit, boolean forceAll) {
		firstPaint = false;
		Paragraph p;
		// Example: view scale 1.0, screen factor 1.5 and border width 2 give scale 1.5 and
		// bordWidth 3, so x = y = 2.5 and, for width 100, dx = 150 - 3 - 2 = 145.
		double scale = ((Double)getStyle(Style.ReportViewScale)).doubleValue() * Math2.screenDpiScale();
		double bordWidth = ((Double)getStyle(Style.BorderWidth)).doubleValue() * scale;
		double x = bordWidth/2 + globalIndent;
		double y = bordWidth/2 + globalIndent;
		double dx = scale * getWidth() - bordWidth - globalIndent * 2;
		double dy = scale * getHeight()- bordWidth - globalIndent * 2;
		
		// Отрисовка только внутри рамки
		g.clip(new Rectangle2D.Double(x, y, dx, dy));
		// Text is drawn in the pane foreground color with fractional metrics and antialiasing.
		g.setColor((Color)getStyle(Style.ForegroundColor));
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// lastPaintedMaxY is the top of the next paragraph; it grows by each paragraph height,
		// including skipped ones.
		int kp = getElementCount();
		double lastPaintedMaxY = y;
		Element.PaintResult result = Element.PaintResult.PaintOk;

		int selPS, selPE;
		// After clip() the clip covers at most the frame; y and dy are narrowed to the clip so
		// that only paragraphs inside it need painting.
		Shape clip = g.getClip();
		if (clip != null) {
			// Видимая область сужается до области отсечения
			Rectangle2D gClipBounds = clip.getBounds2D();
			// yMax keeps the frame bottom so that the narrowed area never reaches below it.
			double yMax = y + dy;
			y = Math.max(y, gClipBounds.getY());
			dy = gClipBounds.getHeight();
			if (y + dy > yMax) dy = yMax - y;
		}
		// Paragraphs that are laid out and lie fully above the visible top are skipped but still
		// counted in the running height.
		for (int paraCounter = 0; paraCounter < kp; paraCounter++) {
			p = (Paragraph)getElement(paraCounter);
			// Рассчитанные абзацы выше видимой области пропускаем
			if (!forceAll && 
					!p.isInvalid() &&
					p.getY() + p.getHeight() < y) {
				// The height is reused from the previous layout, since the paragraph is not
				// invalid.
				lastPaintedMaxY += p.getHeight();
				continue;
			}

			// Границы выделения внутри абзаца
			selPS = selPE = -2;
			// selPS and selPE are -2 when this paragraph has no selection; otherwise they are the
			// selection bounds in the same after-element encoding, with -1 meaning from paragraph
			// start.
			if (edit && difference(selParaBegin, selElementBegin, selParaEnd, selElementEnd) != 0) {
				if (paraCounter == selParaBegin) {
					selPS = selElementBegin;
					if (paraCounter == selParaEnd) selPE = selElementEnd;
					else selPE = p.getElementCount() - 1;
				} else
				if (paraCounter > selParaBegin && paraCounter < selParaEnd) {
					// A paragraph inside the selection is selected whole.
					selPS = -1;
					selPE = p.getElementCount() - 1;
				} else
				if (paraCounter == selParaEnd) {
					selPS = -1;
					selPE = selElementEnd;
				}
			}

			// The bottom before painting is kept to detect a change in height.
			double oldParaMaxY = p.getY() + p.getHeight();
			// The paragraph gets its top, its right and bottom limits, and the caret index only in
			// edit mode on the caret paragraph, otherwise -2.
			if (p.paint(g, x, lastPaintedMaxY, x + dx, y + dy, scale, 
					(edit && paraCounter == caretParagraph) ? caretElement : -2, 
						selPS, selPE) == Element.PaintResult.OutOfSpace) {
				result = Element.PaintResult.OutOfSpace;
			}
			// Если высота абзаца изменилась, последующие абзацы нужно пересчитать
			if (oldParaMaxY != p.getY() + p.getHeight()) invalidateParaToEnd(paraCounter + 1);
			// The next paragraph starts below this one.
			lastPaintedMaxY += p.getHeight();
			// Unless forceAll, painting stops once the visible bottom is reached, leaving later
			// paragraphs with their old layout.
			if (!forceAll && lastPaintedMaxY >= y + dy)
				break;
		}

		// Adds the bottom border and indent to the content bottom.
		return lastPaintedMaxY + bordWidth + globalIndent;
	}

	@Override
	protected void printContent(Graphics2D g, com.galsavex.wc.kernel.session.SessionInstanceInterface si) {
		// Printing paints every paragraph, without caret or selection.
		paint(g, false, true);
	}

	/**
	 * The print copy is built once and reused until unresolve clears it.
	 */
	public Element cloneForPrint(Interpreter i) throws ReportException {
		// clone does not carry children; cloneChildren fills the copy with the interpreter passed
		// in.
		if (clon == null) {
			try { clon = (TextPaneModel)clone(); } catch (CloneNotSupportedException e) { throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);}
			cloneChildren(clon, i);
			List<?> ret;
			// Абзацы с переводами строк разбиваются на несколько абзацев
			for (int i1 = 0; i1 < clon.getElementCount(); i1++) { 
				// dissectOnNewLines returns null when the paragraph needs no split; otherwise its
				// result replaces the paragraph at the same index.
				ret = ((Paragraph)clon.getElement(i1)).dissectOnNewLines();
				if (ret != null) {
					clon.removeElement(i1); 
					for (int i2 = 0; i2 < ret.size(); i2++)
						clon.insertElement(i1 + i2, (Paragraph)ret.get(i2));
				}
			}
		}
		return clon;
	}

	public void unresolve(boolean printing) {
		super.unresolve(printing);
		// Clearing the cached copy makes the next cloneForPrint rebuild it from the current text.
		clon = null;
	}

	/**
	 * A clone starts with no cached print copy, no fake letter, caret at the start of the first
	 * paragraph and a fresh layout on first paint.
	 */
	public Object clone() throws CloneNotSupportedException {
		TextPaneModel p = (TextPaneModel)super.clone();
		p.clon = null;
		p.fakeLetter = null;
		p.firstPaint = true;
		p.caretParagraph = 0;
		p.caretElement = -1;
		p.selParaBegin = 0;
		p.selElementBegin = 0;
		p.selParaEnd = 0;
		p.selElementEnd = 0;
		return p;
	}

	/** Common kind of replace
	 * @param replace map from the text to replace to its replacement
	 */
	public void replace(Map<String, String> replace) {
		// Scans every position of every paragraph; at each position the keys are tried in map
		// iteration order.
		for (int i = 0; i < getElementCount(); i++) {
			Element p = getElement(i);
			for (int j = 0; j < p.getElementCount(); j++)
				for (String from : replace.keySet()) {
					// At each position the first matching key wins. Only Letters can match, so a
					// Control inside the text ends the match.
					if (j + from.length() > p.getElementCount()) continue;
					// ok stays true only if every character of the key matches a Letter at the
					// following positions.
					boolean ok = true;
					for (int k = 0; k < from.length(); k++) {
						Element letter = p.getElement(j + k);
						if (!(letter instanceof Letter) || from.charAt(k) != ((Letter)letter).getChar()) {
							ok = false;
							break;
						}
					}
					if (ok) {
						// The replacement letters all take the style of the first replaced letter.
						StyleMap sm = p.getElement(j).getStyles();
						// Removing at j repeatedly drops the matched letters, which shift into j
						// one after another.
						for (int k = 0; k < from.length(); k++) p.removeElement(j);
						String to = replace.get(from);
						for (int k = 0; k < to.length(); k++) {
							Letter letter = new Letter(to.charAt(k));
							letter.setStyles(sm);
							p.insertElement(j + k, letter);
						}
						// Skips over the inserted text so it is not matched again. Example: in
						// "abc" replacing "b" by "XY" at j 1, j becomes 2 and the loop increment
						// moves it to 3, just past Y.
						j += to.length() - 1;
						break;
					}
				}
		}
	}

	/**
	 * flavors null means every supported flavor; a non-null set without either the pane flavor or
	 * plain text gets null.
	 */
	public ReportSelection copyForClipboard(Set<DataFlavor> flavors) {
		if (flavors != null && 
				!flavors.contains(ReportSelection.paneSelectionFlavor) && !flavors.contains(DataFlavor.stringFlavor))
			return null;

		// In edit mode only the selection is copied, and an empty selection copies nothing.
		if (isEditMode()) {
			if (!selectionPresent()) return null;
			ReportSelection cc = new ReportSelection();
			if (flavors == null || flavors.contains(ReportSelection.paneSelectionFlavor))
				cc.addData(ReportSelection.paneSelectionFlavor, getTextSelectionAsTextPane());
			if (flavors == null || flavors.contains(DataFlavor.stringFlavor))
				cc.addData(DataFlavor.stringFlavor, getTextSelectionAsPlainText());
			return cc;
		} else {
			// Outside edit mode the whole pane is copied: a clone with its children for the pane
			// flavor and the full text for plain text.
			ReportSelection cc = new ReportSelection();
			if (flavors == null || flavors.contains(ReportSelection.paneSelectionFlavor))
				try {
					// A failed clone is printed and the pane flavor is left out of the result.
					Element el = (Element)clone();
					cloneChildren(el);
					cc.addData(ReportSelection.paneSelectionFlavor, el);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			if (flavors == null || flavors.contains(DataFlavor.stringFlavor))
				cc.addData(DataFlavor.stringFlavor, getText(null, null));
			return cc;
		}
	}

	/** Returns the whole text.
	 * @param spaceIntro if not null, replaces spaces and paragraph breaks
	 * @param controlIntro if not null, replaces controls
	 */
	public String getText(String spaceIntro, String controlIntro) {
		// Letters and controls are written in order and paragraphs are joined by a separator.
		// Example: paragraphs "ab" and "c" followed by a control with value v give "ab\nc[v]" when
		// both arguments are null.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < getElementCount(); i++) {
			Element p = getElement(i);
			for (int j = 0; j < p.getElementCount(); j++) {
				Element elem = p.getElement(j);
				if (elem instanceof Letter) {
					char ch = ((Letter)elem).getChar();
					// Only space characters as Character.isSpaceChar defines them are replaced;
					// other letters are written as they are.
					if (spaceIntro != null && Character.isSpaceChar(ch)) b.append(spaceIntro);
					else b.append(ch);
				} else if (elem instanceof Control) {
					if (controlIntro != null) b.append(controlIntro);
					else {
						// Without controlIntro a control is written as its value in brackets, with
						// null shown as "[]".
						Object param = elem.getStyle(Style.ControlValue);
						if (param == null) param = "";
						b.append('[').append(param).append(']');
					} 
				}
			}
			// Paragraph separator
			if (i != getElementCount() - 1)
				b.append(spaceIntro != null ? spaceIntro : "\n");
		}
		return b.toString();
	}

	private String getTextSelectionAsPlainText() {
		// Returns null for an empty selection; copyForClipboard checks selectionPresent before
		// calling.
		if (!selectionPresent()) return null;
		StringBuilder b = new StringBuilder();
		// Same range rule as getSelectedLetters, with controls written as bracketed values and
		// paragraphs joined by '\n'.
		for (int i = selParaBegin; i <= selParaEnd; i++) {
			Element tmp = getElement(i);
			for (int k = (i == selParaBegin) ? selElementBegin + 1 : 0; 
					k < ((i == selParaEnd) ? selElementEnd + 1 : tmp.getElementCount()); k++) {
				Element elem = tmp.getElement(k);
				if (elem instanceof Letter)
					b.append(((Letter)elem).getChar());
				else if (elem instanceof Control) {
					Object param = elem.getStyle(Style.ControlValue);
					if (param == null) param = "";
					b.append('[').append(param).append(']');
				}
			}
			if (i != selParaEnd) b.append('\n');
		}
		return b.toString();
	}

	/**
	 * Builds a standalone pane from the selection: a clone of this pane, with caret reset, holding
	 * copies of the selected parts of each paragraph.
	 */
	private TextPaneModel getTextSelectionAsTextPane() {
		if (!selectionPresent()) return null;
		try {
			// The clone keeps this pane's own styles, so pasting keeps the paragraph and font
			// settings that come with it.
			TextPaneModel doc = (TextPaneModel)clone();
			// First paragraph
			Paragraph fromp = (Paragraph)getElement(selParaBegin);
			Paragraph ret = (Paragraph)fromp.clone();
			// The first paragraph is cloned with only its elements from selElementBegin + 1 up to
			// selElementEnd, or to its end if the selection goes on.
			fromp.cloneChildren(
					ret,
					selElementBegin + 1,
					selParaBegin == selParaEnd ? selElementEnd : fromp.getElementCount() - 1);
			doc.addElement(ret);
			// Middle paragraphs
			for (int i = selParaBegin + 1; i < selParaEnd; i++) {
				Paragraph p = (Paragraph)getElement(i);
				ret = (Paragraph)p.clone();
				p.cloneChildren(ret);
				doc.addElement(ret);
			}
			// Last paragraph
			if (selParaBegin != selParaEnd) { 
				Paragraph s = (Paragraph)getElement(selParaEnd);
				ret = (Paragraph)s.clone();
				s.cloneChildren(ret, 0, selElementEnd);
				doc.addElement(ret);
			}
			return doc;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Вставка из буфера обмена
	 * @return TRUE if pasted
	 */
	public boolean pasteFromClipboard(Transferable t)
	throws UnsupportedFlavorException, IOException {

		// Outside edit mode, paste is handled by the superclass as a whole-element paste.
		if (!isEditMode()) return super.pasteFromClipboard(t);
		// A copied text pane is preferred over plain text so that styles and paragraphs survive.
		if (t.isDataFlavorSupported(ReportSelection.paneSelectionFlavor) &&
				t.getTransferData(ReportSelection.paneSelectionFlavor) instanceof TextPaneModel) {
			pasteTextSelection((TextPaneModel)t.getTransferData(ReportSelection.paneSelectionFlavor), false);
			return true;
		} else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			pasteTextSelection((String)t.getTransferData(DataFlavor.stringFlavor), false);
			return true;
		} else
			return false;
	}

	/**
	 * Replaces the whole text: selects from the start of the first paragraph to the end of the
	 * last, then pastes over it.
	 */
	public void setText(String text) {
		if (getElementCount() == 0) addElement(new Paragraph());
		// An empty or null text still removes the selected text, since the paste removes the
		// selection before checking the length.
		selParaBegin = 0; selParaEnd = getElementCount() - 1;
		selElementBegin = -1; selElementEnd = getElement(selParaEnd).getElementCount() - 1;
		pasteTextSelection(text, false);
	}

	/**
	 * Pastes the paragraphs of doc at the caret, recording the whole paste as one undo step.
	 */
	private void pasteTextSelection(TextPaneModel doc, boolean quiet) {
		try {
			if (!quiet && getUndoManager() != null) getUndoManager().blockStart();
			// A selection is removed first, with its own undo record inside the open block.
			if (selectionPresent()) removeAtCurrentPosition(false);

			if (doc.getElementCount() == 0) {
				if (!quiet && getUndoManager() != null) getUndoManager().blockStop();
				return;	
			}
			// The starting caret is kept so that undo can select and delete exactly the pasted
			// range.
			int cpwere = caretParagraph, cewere = caretElement;
			// Controls are pasted only in constructor draw mode; elsewhere they are dropped.
			boolean constrMode = getStyle(Style.DrawMode).equals(Style.DrawModeList.Constructor);

			Element body = doc.getElement(0);
			Paragraph to = (Paragraph)getElement(caretParagraph);
			to.invalidate();

			// Вне режима конструктора элементы управления не вставляются
			int added = 0;
			// The first paragraph of doc goes in right after the caret, in order, as clones so doc
			// stays unchanged for redo.
			if (constrMode)
				for (int i = 0; i < body.getElementCount(); i++)
					to.insertElement(caretElement + ++added, (Element)body.getElement(i).clone());
			else
				for (int i = 0; i < body.getElementCount(); i++)
					if (!(body.getElement(i) instanceof Control))
						to.insertElement(caretElement + ++added, (Element)body.getElement(i).clone());

			// The caret moves past the inserted elements.
			caretElement += added;
			// Multiparagraph
			if (doc.getElementCount() > 1) {
				// With several paragraphs the current one is split at the caret, and the last
				// paragraph of doc is prepended to the new second half.
				paraAtCurrentPosition(true);
				body = doc.getElement(doc.getElementCount() - 1);
				to = (Paragraph)getElement(caretParagraph);
				to.invalidate();
				added = 0;
				if (constrMode)
					for (int i = 0; i < body.getElementCount(); i++)
						to.insertElement(added++, (Element)body.getElement(i).clone());
				else
					for (int i = 0; i < body.getElementCount(); i++)
						if (!(body.getElement(i) instanceof Control))
							to.insertElement(added++, (Element)body.getElement(i).clone());
				// The caret ends after the last pasted element of that paragraph, or at its start
				// if nothing was pasted.
				caretElement = added - 1;
			}
			Paragraph el;
			// Middle paragraphs are inserted before the caret paragraph, pushing it down. Example:
			// doc A, B, C with the caret in paragraph 2 gives paragraph 2 ending in A, paragraph 3
			// holding B and paragraph 4 starting with C.
			for (int i = 1; i < doc.getElementCount() - 1; i++) {
				el = (Paragraph)doc.getElement(i).clone();
				doc.getElement(i).cloneChildren(el);
				// Вне режима конструктора элементы управления удаляются
				if (!constrMode)
					for (int k = 0; k < el.getElementCount(); k++) 
						if (el.getElement(k) instanceof Control) {
							el.removeElement(k);
							k--;
						}
				// caretParagraph is advanced so it keeps pointing at the paragraph that holds the
				// tail.
				insertElement(caretParagraph, el); caretParagraph++;
			}

			// Records the range from the old caret to the new caret together with doc, so undo
			// deletes that range and redo pastes doc again.
			if (!quiet && getUndoManager() != null) getUndoManager().addOp(new UndoOp(this, UndoOp.Code.TextPanePastePane,
				new int[] {cpwere, cewere, caretParagraph, caretElement}, doc));
			changeSelection(false, true, quiet);
			if (!quiet && getUndoManager() != null) getUndoManager().blockStop();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts text one character at a time through the public edit methods, all wrapped in one
	 * outer undo block.
	 */
	private void pasteTextSelection(String text, boolean quiet) {
		if (!quiet && getUndoManager() != null) getUndoManager().blockStart();
		// The selected text is replaced by the pasted text.
		if (selectionPresent()) removeAtCurrentPosition(false, quiet);
		// A null text counts as empty.
		int kol = text == null ? 0 : text.length();
		if (kol == 0) {
			if (!quiet && getUndoManager() != null) getUndoManager().blockStop();
			return;
		}
		// In constructor draw mode a bracketed piece becomes a Control element.
		boolean processControls = getStyle(Style.DrawMode).equals(Style.DrawModeList.Constructor);
		char ch;
		// lastn is true right after a line break, so "\r\n" gives one new paragraph.
		boolean lastn = false;
		for (int i = 0; i < kol; i++) 			
			if ((ch = text.charAt(i)) == '\n' || ch == '\r') {
				// Подряд идущие переводы строк дают один новый абзац
				if (!lastn)
					paraAtCurrentPosition(quiet);
				lastn = true;
			} else
			{
				lastn = false;
				// Example: "[a]" becomes a control with value "a" and i jumps to the closing
				// bracket; a '[' with no ']' after it is pasted as a plain letter.
				if (processControls && ch == '[') {
					int next = text.indexOf(']', i);
					if (next > i) {
						Control control = new Control(getElementManager().generateName(Control.class));
						control.setValue(text.substring(i + 1, next));
						insertAtCurrentPosition(control, quiet);
						i = next;
						continue;
					}
				}
				// Tabs become single spaces.
				if (ch == '\t') ch = ' ';
				insertAtCurrentPosition(new Letter(ch), quiet);
			}
		if (!quiet && getUndoManager() != null) getUndoManager().blockStop();
	}

	/**
	 * Keeps only Letter elements in every paragraph.
	 */
	public void removeAllConstructorElements() {
		Element para;
		for (int i = 0; i < getElementCount(); i++) {
			para = getElement(i);
			for (int k = 0; k < para.getElementCount(); k++) 
				if (!(para.getElement(k) instanceof Letter)) {
					// k is stepped back so that the element shifted into k is checked too.
					para.removeElement(k); k--;
				}
		}
	}

	/** Поиск текста в панели, начиная с конца предыдущего найденного фрагмента */
	public SearchInfo search(SearchInfo startHere, String what, boolean caseSens, boolean regexp) {
		// With " " as spaceIntro and "@" as controlIntro, every element and every paragraph break
		// is exactly one character; with regexp, spaces stay and breaks are "\n", still one
		// character. So string offsets map straight onto positions.
		String sample = getText(regexp ? null : " ", "@");
		int beginOff = 0;
		// A previous match restarts the search just after its last element.
		if (startHere instanceof TextPaneSearchInfo) {
			TextPaneSearchInfo tpsi = (TextPaneSearchInfo)startHere;
			// Each earlier paragraph adds its element count plus one for its break. Example:
			// paragraphs of 3 and 4 elements, previous end (1,1), give beginOff 4 + 2 = 6.
			for (int i = 0; i < tpsi.getParaEnd(); i++) {
				beginOff += getElement(i).getElementCount();
				beginOff++;
			}
			beginOff += tpsi.getElementEnd() + 1;
			sample = sample.substring(beginOff);
		}
		// A plain case-insensitive search upper-cases both sides; regexp search uses pattern flags
		// instead.
		if (!caseSens && !regexp) {
			sample = sample.toUpperCase(); what = what.toUpperCase();
		}
		int beginIndex = -1, lastIndex = -1;
		if (regexp) {
			// Case-insensitive regexp matching uses Unicode case folding.
			Pattern pat = Pattern.compile(what, caseSens ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			Matcher mat = pat.matcher(sample);
			if (mat.find()) {
				beginIndex = mat.start();
				lastIndex = mat.end();
			}
		} else {
			// lastIndex is the offset just past the match, and is used only when beginIndex is not
			// negative.
			beginIndex = sample.indexOf(what);
			lastIndex = beginIndex + what.length();
		}
		// Offsets are turned back into whole-text offsets before mapping them to positions.
		if (beginIndex >= 0) {
		beginIndex += beginOff;
		lastIndex += beginOff;
		// The begin is the position before the first matched character. Example: text "abc" then
		// "defg", a match at offsets 4 to 6 gives begin getPosition(3) = (1,-1) and end
		// getPosition(5) = (1,1).
		int[] begin = getPosition(beginIndex - 1, true);
		int[] last = getPosition(lastIndex - 1, true);
		selParaBegin = begin[0];
		selElementBegin = begin[1];
		caretParagraph = last[0];
		caretElement = last[1];
		// The selection is set by placing the begin and then extending to the caret at the match
		// end.
		changeSelection(true, true, true);
		setSelected();
		setEditMode(true);
		return new TextPaneSearchInfo(this, begin[0], begin[1], last[0], last[1]);} 
		else {
			// No match: the selection collapses and the pane leaves edit mode.
			changeSelection(false, true, true);
			setEditMode(false);
			return null;
		}
	}

	/**
	 * Selects the found fragment, pastes the replacement over it, and returns the span from the
	 * old begin to the caret after the paste.
	 */
	public SearchInfo replace(SearchInfo what, String to) {
		if (!(what instanceof TextPaneSearchInfo)) throw new IllegalArgumentException("si is not instance of TextPaneSearchInfo");
		TextPaneSearchInfo tpsi = (TextPaneSearchInfo)what;
		// The begin is set directly and the caret at the match end, so extending the selection
		// covers the match.
		selParaBegin = tpsi.getParaBegin();
		selElementBegin = tpsi.getElementBegin();
		caretParagraph = tpsi.getParaEnd();
		caretElement = tpsi.getElementEnd();
		changeSelection(true, true, true);
		// A typed backslash-n becomes a real line break, which the string paste turns into a new
		// paragraph.
		if (to != null) to = to.replaceAll("\\\\n", "\n");
		// A null replacement only deletes the match.
		pasteTextSelection(to, false);
		return new TextPaneSearchInfo(this, tpsi.getParaBegin(), tpsi.getElementBegin(), caretParagraph, caretElement);
	}

	/**
	 * @param number counted as output of getText
	 */
	private int[] getPosition(int number, boolean appendNewLineSymbol) {
		// Returns {paragraph, element} for an offset; with appendNewLineSymbol each paragraph
		// break takes one offset.
		int[] ret = new int[2];
		Paragraph p;
		for (int i = 0; i < getElementCount(); i++) {
			p = (Paragraph)getElement(i);
			// An offset of -1 inside a paragraph lands on (i, -1), the paragraph start.
			if (number < p.getElementCount()) {ret[0] = i; ret[1] = number; return ret;}
			number -= p.getElementCount();
			// Subtracts the break character after each paragraph.
			if (appendNewLineSymbol) number--;
		}
		// Offsets past the end map to the last element of the last paragraph.
		ret[0] = getElementCount() - 1;
		ret[1] = getElement(ret[0]).getElementCount() - 1;
		return ret;
	}

		
	/** Returns the rectangle of the found fragment. Positions are valid only after painting,
	 * so paint is called first if it has not been done yet */
	public Rectangle2D getSelectionRect(SearchInfo si, Graphics2D g) {
		if (!(si instanceof TextPaneSearchInfo)) throw new IllegalArgumentException("si is not instance of TextPaneSearchInfo");
		// Layout positions exist only after a paint, so a full paint is done first when none has
		// happened.
		if (firstPaint) paint(g, false, true);
		TextPaneSearchInfo tpsi = (TextPaneSearchInfo)si;
			// Element rectangles are pane-relative, so the pane position is added to give report
			// coordinates.
			Rectangle2D.Double minRect = getElementRect(tpsi.getParaBegin(), tpsi.getElementBegin());
			Rectangle2D.Double maxRect = getElementRect(tpsi.getParaEnd(), tpsi.getElementEnd());
			// The rectangle spans from the begin element's top-left corner to the end element's
			// bottom-right corner.
			return new Rectangle2D.Double(minRect.getMinX() + getX(), minRect.getMinY() + getY(), 
					maxRect.getMaxX() - minRect.getMinX(), maxRect.getMaxY() - minRect.getMinY());
	}

	public String toString() {
		return "TextPaneModel: name=" + getName() + ", elementCount=" + getElementCount();
	}

	public boolean undo(UndoOp uo) {
		// Operations the superclass knows are handled there; text operations are replayed here in
		// quiet mode, so nothing new is recorded.
		boolean done = super.undo(uo);
		if (!done) {
			switch (uo.getCode()) { 
			// As undo reads them, the third UndoOp constructor argument comes back from
			// getUndoData and the fourth from getRedoData. Here the caret goes before the inserted
			// element, and a forward delete removes it.
			case TextPaneInsertElement :
				caretParagraph = ((int[])uo.getUndoData())[0];
				caretElement = ((int[])uo.getUndoData())[1];
				changeSelection(false, false, true);		
				removeAtCurrentPosition(true, true);
				done = true;
				break;
			// The caret goes before where the removed element was, and the saved element is
			// inserted again.
			case TextPaneRemoveElement :
				caretParagraph = ((int[])uo.getRedoData())[0];
				caretElement = ((int[])uo.getRedoData())[1];
				changeSelection(false, false, true);		
				insertAtCurrentPosition((Element)uo.getUndoData(), true);
				done = true;
				break;
			// The caret goes to the split point, and a forward delete at the end of the first half
			// merges the paragraphs.
			case TextPaneNewPara :
				caretParagraph = ((int[])uo.getUndoData())[0];
				caretElement = ((int[])uo.getUndoData())[1];
				changeSelection(false, false, true);		
				removeAtCurrentPosition(true, true);
				done = true;
				break;
			// The caret goes to the join point, and a quiet split restores both paragraphs.
			case TextPaneConcatPara :
				caretParagraph = ((int[])uo.getRedoData())[0];
				caretElement = ((int[])uo.getRedoData())[1];
				changeSelection(false, false, true);		
				paraAtCurrentPosition(true);
				done = true;
				break;
			// The caret goes to the old selection begin, and the saved copy of the block is pasted
			// back.
			case TextPaneRemoveBlock :
				caretParagraph = ((int[])uo.getRedoData())[0];
				caretElement = ((int[])uo.getRedoData())[1];
				changeSelection(false, false, true);		
				pasteTextSelection((TextPaneModel)uo.getUndoData(), true);
				done = true;
				break;
			// The pasted range from the old caret to the caret after the paste is selected and
			// deleted.
			case TextPanePastePane :
				caretParagraph = ((int[])uo.getUndoData())[0];
				caretElement = ((int[])uo.getUndoData())[1];
				changeSelection(false, false, true);
				selParaBegin = ((int[])uo.getUndoData())[0];
				selElementBegin = ((int[])uo.getUndoData())[1];
				selParaEnd = ((int[])uo.getUndoData())[2];
				selElementEnd = ((int[])uo.getUndoData())[3];
				removeAtCurrentPosition(true, true);
				done = true;
				break;
			}
			// After a text undo the pane is put in edit mode so that the caret is shown.
			if (done) setEditMode(true);
		}
		return done;
	}

	/**
	 * Mirrors undo: each case restores the caret from the same recorded data and repeats the
	 * original edit quietly.
	 */
	public boolean redo(UndoOp uo) {
		boolean done = super.redo(uo);
		if (!done) {
			switch (uo.getCode()) { 
			// The caret goes back before the insert point, and the recorded element is inserted
			// again.
			case TextPaneInsertElement :
				caretParagraph = ((int[])uo.getUndoData())[0];
				caretElement = ((int[])uo.getUndoData())[1];
				changeSelection(false, false, true);		
				insertAtCurrentPosition((Element)uo.getRedoData(), true);
				done = true;
				break;
			// The caret goes before the element and a forward delete removes it again.
			case TextPaneRemoveElement :
				caretParagraph = ((int[])uo.getRedoData())[0];
				caretElement = ((int[])uo.getRedoData())[1];
				changeSelection(false, false, true);		
				removeAtCurrentPosition(true, true);
				done = true;
				break;
			// The caret goes to the recorded split point and the paragraph is split again.
			case TextPaneNewPara :
				caretParagraph = ((int[])uo.getUndoData())[0];
				caretElement = ((int[])uo.getUndoData())[1];
				changeSelection(false, false, true);		
				paraAtCurrentPosition(true);
				done = true;
				break;
			// The caret goes to the join point, where a forward delete at the end of the paragraph
			// merges the next paragraph into it.
			case TextPaneConcatPara :
				caretParagraph = ((int[])uo.getRedoData())[0];
				caretElement = ((int[])uo.getRedoData())[1];
				changeSelection(false, false, true);		
				removeAtCurrentPosition(true, true);
				done = true;
				break;
			// The recorded selection is restored and deleted again.
			case TextPaneRemoveBlock :
				caretParagraph = ((int[])uo.getRedoData())[0];
				caretElement = ((int[])uo.getRedoData())[1];
				changeSelection(false, false, true);
				selParaBegin = ((int[])uo.getRedoData())[0];
				selElementBegin = ((int[])uo.getRedoData())[1];
				selParaEnd = ((int[])uo.getRedoData())[2];
				selElementEnd = ((int[])uo.getRedoData())[3];
				removeAtCurrentPosition(true, true);
				done = true;
				break;
			// The caret goes back to where the paste started and doc is pasted again.
			case TextPanePastePane :
				caretParagraph = ((int[])uo.getUndoData())[0];
				caretElement = ((int[])uo.getUndoData())[1];
				changeSelection(false, false, true);		
				pasteTextSelection((TextPaneModel)uo.getRedoData(), true);
				done = true;
				break;
			}
			if (done) setEditMode(true);
		}
		return done;
	}
}
