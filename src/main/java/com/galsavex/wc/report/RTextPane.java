/*
 * Paints a text model and edits it from the keyboard and mouse. Key presses, mouse presses and
 * mouse drags become caret, insert, remove and paragraph calls on the model, each followed by a
 * repaint and a caretUpdate on the applet's edit actions. Editing input is acted on only while the
 * pane has focus and the model is in edit mode. Painting scales by the report view scale times the
 * screen DPI factor, clips to the model's scaled size, and skips panes not marked printable in
 * print mode.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.Letter;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.TextPaneModel;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.Math2;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RTextPane extends RPane {
    private TextPaneModel model;
    private Logger log = Log.getLogger();

    public RTextPane(TextPaneModel el) {
        super(el);

        log.log(Level.FINER, "ENTRY, model=" + el);

        setDoubleBuffered(true);

        model = el;

        addKeyListener(new TextPaneKeyListener());
        addMouseListener(new TextPaneMouseListener());
        // Two separate listener instances serve press and motion events; they hold no fields of
        // their own, so nothing is shared between them.
        addMouseMotionListener(new TextPaneMouseListener());

        log.log(Level.FINER, "RETURN");
    }


    public void releaseLinks() {
        log.log(Level.FINER, "ENTRY");
        super.releaseLinks();
        // model is cleared after the base release; the key handler checks for a null model before
        // acting.
        model = null;
        log.log(Level.FINER, "RETURN");
        log = null;
    }

    protected void paintComponent(Graphics g) {
        log.log(Level.FINEST, "ENTRY, g=" + g + ", needBufferRepaint=" + needBufferRepaint);

        super.paintComponent(g);

        // In print draw mode, a pane whose Printable style is not exactly Boolean.TRUE (false or
        // unset) shows only what super.paintComponent drew.
        if (model.getStyle(Style.DrawMode).equals(Style.DrawModeList.Print)) {
            if (!Boolean.TRUE.equals(model.getStyle(Style.Printable))) {
                log.log(Level.FINEST, "RETURN, non-printable");
                return;
            }
        }

        // Works on a copy of the Graphics, so the translate and clip do not carry over to later
        // painting of other components.
        Graphics2D g2d = (Graphics2D) g.create();

        // Example: a view scale of 1.5 with a screen DPI factor of 1.0 gives 1.5, so a model 100
        // wide is clipped to 150 pixels.
        double scale = ((Double) model.getStyle(Style.ReportViewScale)).doubleValue() * Math2.screenDpiScale();

        Point2D ofs = getModelOffset(null);
        g2d.translate(ofs.getX(), ofs.getY());
        g2d.clip(new Rectangle2D.Double(0, 0, model.getWidth() * scale, model.getHeight() * scale));

        // The second argument is true only in edit mode outside print mode; the third is always
        // false here.
        model.paint(g2d, model.isEditMode() && (!model.getStyle(Style.DrawMode).equals(Style.DrawModeList.Print)), false);

        log.log(Level.FINEST, "RETURN");
    }

    public TextPaneModel getModel() {
        return model;
    }

    private class TextPaneKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {

            // Keys are ignored unless this pane has focus and the model is still attached and in
            // edit mode; ignored events are not consumed and pass on.
            if (!hasFocus() || (model == null) || !model.isEditMode()) return;

            switch (e.getKeyCode()) {
                case KeyEvent.VK_BACK_SPACE:
                    // The boolean picks the side of the caret: false here for Backspace, true for
                    // Delete below.
                    model.removeAtCurrentPosition(false);
                    repaint();
                    ReportApplet.getInstance().getEditActions().caretUpdate();
                    e.consume();
                    break; // del before
                case KeyEvent.VK_ENTER:
                    // Alt+Enter opens the element properties action instead of inserting a
                    // paragraph; the event is consumed either way.
                    if (e.isAltDown()) {
                        ReportApplet.getInstance().getEditActions().getElementPropertiesAction().actionPerformed(null);
                    } else {
                        model.paraAtCurrentPosition();
                        repaint();
                        ReportApplet.getInstance().getEditActions().caretUpdate();
                    }
                    e.consume();
                    break; // par
                case KeyEvent.VK_DELETE:
                    model.removeAtCurrentPosition(true);
                    repaint();
                    ReportApplet.getInstance().getEditActions().caretUpdate();
                    e.consume();
                    break; // del after
                case KeyEvent.VK_LEFT:
                    // The Shift state is passed to each caret move so the model can tell a plain
                    // move from a shifted one.
                    model.caretLeft(e.isShiftDown());
                    repaint();
                    ReportApplet.getInstance().getEditActions().caretUpdate();
                    e.consume();
                    break; // caret left
                case KeyEvent.VK_RIGHT:
                    model.caretRight(e.isShiftDown());
                    repaint();
                    ReportApplet.getInstance().getEditActions().caretUpdate();
                    e.consume();
                    break; // caret right
                case KeyEvent.VK_UP:
                    model.caretUp(e.isShiftDown());
                    repaint();
                    ReportApplet.getInstance().getEditActions().caretUpdate();
                    e.consume();
                    break; // caret up
                case KeyEvent.VK_DOWN:
                    model.caretDown(e.isShiftDown());
                    repaint();
                    ReportApplet.getInstance().getEditActions().caretUpdate();
                    e.consume();
                    break; // caret down
                case KeyEvent.VK_HOME:
                    model.caretHome(e.isShiftDown());
                    repaint();
                    ReportApplet.getInstance().getEditActions().caretUpdate();
                    e.consume();
                    break; // line home
                case KeyEvent.VK_END:
                    model.caretEnd(e.isShiftDown());
                    repaint();
                    ReportApplet.getInstance().getEditActions().caretUpdate();
                    e.consume();
                    break; // line end

                default:
                    char c = e.getKeyChar();
                    // Only printable characters are inserted; control characters and keys with no
                    // character are left unconsumed for other listeners.
                    if ((c != KeyEvent.CHAR_UNDEFINED) && !Character.isISOControl(c)) {
                        model.insertAtCurrentPosition(new Letter(c));
                        repaint();
                        ReportApplet.getInstance().getEditActions().caretUpdate();
                        e.consume();
                    }
            }
        }
    }

    private class TextPaneMouseListener extends MouseAdapter implements MouseMotionListener {

        public void mousePressed(MouseEvent evt) {

            // Mouse input is gated on focus and edit mode, like keys.
            if (!hasFocus() || !model.isEditMode()) return;

            // Passing false on press and true on drag lets the model tell a new caret placement
            // from a drag that continues it.
            model.setCaretPosition(evt.getPoint(), false);
            repaint(); // model has changed selection
            ReportApplet.getInstance().getEditActions().caretUpdate();
        }

        public void mouseDragged(MouseEvent evt) {

            if (!hasFocus() || !model.isEditMode()) return;

            model.setCaretPosition(evt.getPoint(), true);
            repaint();
            ReportApplet.getInstance().getEditActions().caretUpdate();
        }

        public void mouseMoved(MouseEvent evt) {
        }
    }

    protected void setCursorByPoint(Point pos) {
        Cursor c = getCursor();
        int ct = c.getType();
        // Shows the text cursor while editing with focus, setting it only when the current cursor
        // differs; otherwise the base class picks the cursor from the point.
        if (hasFocus() && model.isEditMode()) {
            if (ct != Cursor.TEXT_CURSOR) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            }
        } else {
            super.setCursorByPoint(pos);
        }
    }
}
