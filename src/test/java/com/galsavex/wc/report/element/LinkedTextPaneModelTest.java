/*
 * Parses a report in which pane B links to pane A, then fires B's LinkPaneName change under two
 * draw modes. In Constructor mode A keeps all its paragraphs. In Preview mode the paragraphs A
 * can't hold move to B ahead of B's own text, and the link is still written out.
 */
package com.galsavex.wc.report.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Before printing, a linked text pane takes over the paragraphs its source pane can't hold; a
 * report being designed keeps its text where it is.
 */
class LinkedTextPaneModelTest {

    /**
     * Pane A is only 30 units high but holds four paragraphs. Pane B points at it through
     * link-pane and has one paragraph of its own.
     */
    private static final String DOC = "<REPORT name=\"R\" margins=\"56.69 56.69 56.69 56.69\"><DATA height=\"300\">"
            + "<PANE name=\"A\" rect=\"0 0 100 30\"><P>one</P><P>two</P><P>three</P><P>four</P></PANE>"
            + "<PANE name=\"B\" rect=\"0 100 100 100\" link-pane=\"A\"><P>own</P></PANE>"
            + "</DATA></REPORT>";

    private static TextPaneModel pane(ReportModel m, String name) {
        SectionModel d = m.getDetail();
        for (int i = 0; i < d.getElementCount(); i++) {
            if (name.equals(d.getElement(i).getName()))
                return (TextPaneModel) d.getElement(i);
        }
        throw new AssertionError(name);
    }

    /**
     * Fires the property change as if the link had just been set, which makes the linked pane take
     * over A's overflow.
     */
    private static void announce(TextPaneModel linked) {
        linked.firePropertyChange(Style.LinkPaneName.getName(), null, linked.getStyle(Style.LinkPaneName));
    }

    @Test
    void overflowingParagraphsMoveToTheLinkedPaneBeforeItsOwnText() throws Exception {
        ReportModel m = new XMLParser().readDocument(DOC);
        TextPaneModel a = pane(m, "A");
        TextPaneModel b = pane(m, "B");
        assertTrue(b instanceof LinkedTextPaneModel);

        m.setStyle(Style.DrawMode, Style.DrawModeList.Constructor);
        announce(b);
        // In Constructor mode A still holds all four paragraphs.
        assertEquals(4, a.getElementCount(), "a designed report is not changed");

        m.setStyle(Style.DrawMode, Style.DrawModeList.Preview);
        announce(b);
        // A keeps at least one and fewer than four paragraphs, and none are lost: A and B hold
        // five in total.
        assertTrue(a.getElementCount() >= 1 && a.getElementCount() < 4);
        assertEquals(5, a.getElementCount() + b.getElementCount());
        // The last of A's paragraphs comes right before B's own "own".
        assertTrue(b.getText(" ", "").endsWith("four own"));
        assertTrue(new XMLParser().writeDocument(m).contains("link-pane=\"A\""));
    }
}
