/*
 * Base Swing component for report panes: it mirrors an AbstractPaneModel on screen, subscribes to
 * ten of its properties and turns each change into new bounds, location, background, layer or a
 * repaint. Model coordinates times zoom (view scale × screen DPI factor), widened by half the
 * border width on each side, give the component bounds; getModelOffset then gives where the model
 * rectangle starts inside the component, and the border, its insets and the background fill all
 * draw from that point. Subclasses may replace the mouse and key listeners through factory methods
 * called from the constructor. releaseLinks detaches everything and nulls the model and logger.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.Math2;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.AbstractBorder;

/** Родительский класс для графических образов панелей.
 */
public abstract class RPane extends JComponent implements PropertyChangeListener {

    /**
     * Set in the constructor before any other use and nulled by releaseLinks.
     */
    private AbstractPaneModel model;
    private Logger log = Log.getLogger();
    /** Признак необходимости перерисовки буфера.
     * Устанавливается в true при изменениях, требующих перерисовки панели.
     */
    protected boolean needBufferRepaint = true;
    // Слушатель мыши
    private RPaneMouseListener pml;

    // Минимальный размер маркера выделения и зоны захвата границы мышью
    public static final int MOUSE_SENSE = 5;
    // Курсор перемещения
    private static final Cursor HAND_MOVE_CURSOR =
        Toolkit.getDefaultToolkit().createCustomCursor(
            Toolkit.getDefaultToolkit().createImage(RPane.class.getResource("/pictures/cur_hand.gif")),
            new Point(10, 9), "Hand move");


//=================================================================
//= Построение
//=================================================================

    protected RPane(AbstractPaneModel model) {
        log.log(Level.FINEST, "ENTRY");
        // The model must be stored before the border is set and the first propertyChange runs,
        // since both read it.
        this.model = model;
        // Not opaque, so Swing paints what lies beneath; paintComponent fills only the model
        // rectangle and leaves the border padding transparent.
        setOpaque(false);
        setBorder(new PaneBorder());
        // Initial full refresh; it dispatches to a subclass override before that subclass's own
        // fields are initialised, and it runs before the pane has a parent, so no container offset
        // or layer is applied until a later event.
        propertyChange(new PropertyChangeEvent(this, "sch", null, null));
        // Подписка на изменения модели
        model.addPropertyChangeListener("sch", this);
        model.addPropertyChangeListener("bounds", this);
        model.addPropertyChangeListener("resize", this);
        model.addPropertyChangeListener("move", this);
        model.addPropertyChangeListener("repaint", this);
        model.addPropertyChangeListener(Style.ReportViewScale.getName(), this);
        model.addPropertyChangeListener(Style.BackgroundColor.getName(), this);
        model.addPropertyChangeListener(Style.PaneLayer.getName(), this);
        model.addPropertyChangeListener("edit-mode", this);
        model.addPropertyChangeListener("sel", this);
        // Насаживаем события мыши
        pml = createMouseListener();
        if (pml!=null) {
            addMouseListener(pml);
            addMouseMotionListener(pml);
        }
        // Насаживаем события клавы
        pkl = createKeyListener();
        // Same rule for the key listener: null means no key handling.
        if (pkl!=null) {
            addKeyListener(pkl);
        }
        // Смена фокуса
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // Temporary focus changes, such as those caused by window deactivation, do not
                // trigger the focus hooks.
                if (!e.isTemporary()) {
                    onFocus();
                }
            }
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary()) {
                    onDefocus();
                }
            }
        });
        log.log(Level.FINEST, "RETURN");
    }

    /**
     * Default mouse listener; subclasses override this to supply their own or return null.
     */
    protected RPaneMouseListener createMouseListener() {
        return new RPaneMouseListener(this);
    }
    
    /**
     * Default key listener; subclasses override this to supply their own or return null.
     */
    protected RPaneKeyListener createKeyListener() {
        return new RPaneKeyListener(this);
    }

//=================================================================
//= Утилизация
//=================================================================

    /** Освобождение слушателей, чистка ссылок
     */
    public void releaseLinks() {
        log.log(Level.FINER, "ENTRY");
        // Listeners are removed before the model is nulled, and the logger is nulled last because
        // it still logs RETURN.
        if (pml!=null) {
            removeMouseListener(pml);
            removeMouseMotionListener(pml);
        }
        if (pkl!=null) {
            removeKeyListener(pkl);
        }
        model.removePropertyChangeListener("sch", this);
        model.removePropertyChangeListener("bounds", this);
        model.removePropertyChangeListener("resize", this);
        model.removePropertyChangeListener("move", this);
        model.removePropertyChangeListener("repaint", this);
        model.removePropertyChangeListener(Style.ReportViewScale.getName(), this);
        model.removePropertyChangeListener(Style.BackgroundColor.getName(), this);
        model.removePropertyChangeListener(Style.PaneLayer.getName(), this);
        model.removePropertyChangeListener("edit-mode", this);
        model.removePropertyChangeListener("sel", this);
        // After this, any method that reads the model cannot be used on this pane.
        model = null;
        log.log(Level.FINER, "RETURN");
        log = null;
    }

//=================================================================
//= Работа со слушателями
//=================================================================

    public void propertyChange(PropertyChangeEvent evt) {
        log.log(Level.FINEST, "ENTRY evt="+evt);
        // A null event is treated as a full refresh ("sch").
        String pn = "sch";
        if (evt!=null) {
            pn = evt.getPropertyName();
        }

        // При изменении размеров, переупорядочивании контейнеров
        // пересчитываем размеры
        if (pn.equals("sch") || pn.equals("bounds") || pn.equals("resize")
                || pn.equals(Style.ReportViewScale.getName())) {
            // Bounds snap outward: left/top use floor and right/bottom use ceil, and the size is
            // the difference of the snapped edges. Example, x=10, width=100, BorderWidth=2 (half
            // is 1 in model units), zoom 1.5, no container offset: left = floor(9×1.5)=13, right =
            // ceil(111×1.5)=167, width = 154.
            needBufferRepaint = true;
            double zoom = (Double) model.getStyle(Style.ReportViewScale)*Math2.screenDpiScale();
            double borderWidth = (Double) model.getStyle(Style.BorderWidth)/2;
            Rectangle2D vr = model.getRect(); // видимый прямоугольник (в модел-координатах)
            log.log(Level.FINEST, "scale="+zoom+", rect="+vr);

            // Смещение, задаваемое контейнером
            double xOffset = 0;
            double yOffset = 0;
            // A parent implementing RContainer shifts the pane by its offset in model units;
            // getModelOffset(null) returns a new point.
            if (getParent() instanceof RContainer) {
                Point2D po = ((RContainer)getParent()).getModelOffset(null);
                xOffset = po.getX();
                yOffset = po.getY();
            }

            // Calling super.setBounds means an override of setBounds in a subclass is not invoked
            // here.
            super.setBounds(
                (int)(Math.floor((vr.getX()+xOffset-borderWidth)*zoom)),
                (int)(Math.floor((vr.getY()+yOffset-borderWidth)*zoom)),
                (int)(Math.ceil((vr.getX()+xOffset+vr.getWidth()+borderWidth)*zoom)) -
                    (int)(Math.floor((vr.getX()+xOffset-borderWidth)*zoom)),
                (int)(Math.ceil((vr.getY()+yOffset+vr.getHeight()+borderWidth)*zoom)) -
                    (int)(Math.floor((vr.getY()+yOffset-borderWidth)*zoom))
            );
        }
        // A move only relocates the component with the same left/top formula; the size is left as
        // it was.
        if (pn.equals("move")) {
            // При перемещении панели пересчитываем положение
            double zoom = (Double) model.getStyle(Style.ReportViewScale)*Math2.screenDpiScale();
            double borderWidth = (Double) model.getStyle(Style.BorderWidth)/2;
            Rectangle2D vr = model.getRect(); // видимый прямоугольник (в модел-координатах)

            // Смещение, задаваемое контейнером
            double xOffset = 0;
            double yOffset = 0;
            if (getParent() instanceof RContainer) {
                Point2D po = ((RContainer)getParent()).getModelOffset(null);
                xOffset = po.getX();
                yOffset = po.getY();
            }

            super.setLocation(
                (int)(Math.floor((vr.getX()+xOffset-borderWidth)*zoom)),
                (int)(Math.floor((vr.getY()+yOffset-borderWidth)*zoom))
            );
        }
        if (pn.equals("sch") || pn.equals(Style.BackgroundColor.getName())) {
            needBufferRepaint = true;
            // The background colour comes from the style and may be null, in which case
            // paintComponent fills nothing.
            setBackground((Color) model.getStyle(Style.BackgroundColor));
            repaint();
        }
        if (pn.equals("sch") || pn.equals(Style.PaneLayer.getName())) {
            // При изменении слоя переносим панель на другой слой
            if (getParent() instanceof JLayeredPane) {
                ((JLayeredPane)getParent()).setLayer(
                        this, (Integer) model.getStyle(Style.PaneLayer));
            }
        }

        // Full refresh, explicit repaint requests and edit-mode changes all force a buffer
        // repaint.
        if (pn.equals("sch") || pn.equals("repaint") || pn.equals("edit-mode")) {
            needBufferRepaint = true;
            repaint();
        }
        if (pn.equals("sel")) {
            // Маркеры выделения перерисуются в paintChildren
            if (evt!=null && evt.getNewValue().equals(Boolean.TRUE)) {
                requestFocus();
            }
            repaint();
        }
        log.log(Level.FINEST, "RETURN");
    }

//=================================================================
//= Работа с аттрибутами
//=================================================================

    /** Получить модель, связанную с отображением.
     * @return Модель
     */
    public AbstractPaneModel getBaseModel() {
        // Returns null after releaseLinks.
        return model;
    }

//=================================================================
//= Работа с фокусом
//=================================================================

    /** Происходит, когда ПД принимает фокус.
     * Здесь можно произвести какие-либо действия.
     */
    protected void onFocus() {
        // Focus changes repaint the pane so subclasses can draw focus-dependent state.
        needBufferRepaint = true;
        repaint();
    }

    /** Происходит, когда ПД теряет фокус
     * Здесь можно произвести какие-либо действия.
     */
    protected void onDefocus() {
        needBufferRepaint = true;
        repaint();
    }

//=================================================================
//= Отрисовка
//=================================================================

    private class PaneBorder extends AbstractBorder {

        /**
         * The lines, point and stroke are kept as fields and reused across calls instead of being
         * allocated on each paint.
         */
        private Line2D.Float left = new Line2D.Float();
        private Line2D.Float right = new Line2D.Float();
        private Line2D.Float top = new Line2D.Float();
        private Line2D.Float bottom = new Line2D.Float();
        private Point2D pt = new Point2D.Double();
        private BasicStroke ss = new BasicStroke(1);

        public Insets getBorderInsets(Component comp) {
            // Fills a new Insets object through the two-argument form.
            return getBorderInsets(comp, new Insets(0, 0, 0, 0));
        }

        public Insets getBorderInsets(Component comp, Insets borderInsets) {
            // Insets put children inside the inner edge of the border line. With the bounds
            // example (component x 13, width 154), the offset is 2 and half the scaled border is
            // 1.5, so left = ceil(3.5) = 4 and right = 154 − floor(2 + 150 − 1.5) = 4.
            double zoom = (Double)model.getStyle(Style.ReportViewScale)*Math2.screenDpiScale();
            double borderWidth = (Double) model.getStyle(Style.BorderWidth) * zoom/2;
            // The enclosing pane's model and offset are used, not the comp argument.
            pt = getModelOffset(pt);
            borderInsets.left = (int)Math.ceil(pt.getX()+borderWidth);
            borderInsets.top = (int)Math.ceil(pt.getY()+borderWidth);
            borderInsets.right = RPane.this.getWidth() - (int)Math.floor(pt.getX()+model.getWidth()*zoom-borderWidth);
            borderInsets.bottom = RPane.this.getHeight() - (int)Math.floor(pt.getY()+model.getHeight()*zoom-borderWidth);
            return borderInsets;
        }

        public boolean isBorderOpaque() {
            // The border does not fill its whole area, so what lies behind it shows through.
            return false;
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            RPane pane = (RPane)c;
            Color currentColor = g.getColor();
            Color borderColor = (Color) pane.model.getStyle(Style.BorderColor);
            // With no border colour: nothing is drawn in Print mode or when the showBorders option
            // is off; otherwise a light gray border is drawn.
            if (borderColor==null) {
                // Без цвета границы рисуем светло-серую, если включен показ границ и это не печать
                if (pane.model.getStyle(Style.DrawMode).equals(Style.DrawModeList.Print)) {
                    return;
                } else if (!ReportApplet.getInstance().options.showBorders) {
                    return;
                } else {
                    borderColor = Color.lightGray;
                }
            }
            double zoom = (Double)model.getStyle(Style.ReportViewScale)*Math2.screenDpiScale();
            double wd = (Double) model.getStyle(Style.BorderWidth)*zoom;
            // A zero width follows the same rules but is drawn as a 0.25-pixel hairline.
            if (wd==0) {
                // Нулевые границы рисуем тонкой линией, если включен показ границ и это не печать
                if (pane.model.getStyle(Style.DrawMode).equals(Style.DrawModeList.Print)) {
                    return;
                } else if (!ReportApplet.getInstance().options.showBorders) {
                    return;
                } else {
                    wd = 0.25;
                }
            }
            g.setColor(borderColor);
            Graphics2D g2 = (Graphics2D) g;
            Stroke s = g2.getStroke();
            // The stroke is rebuilt only when the needed width changes.
            if (ss.getLineWidth()!=(float)wd) ss = new BasicStroke((float)wd);
            g2.setStroke(ss);
            pt = getModelOffset(pt);
            double x0 = pt.getX();
            double y0 = pt.getY();
            double listW = model.getWidth()*zoom;
            double listH = model.getHeight()*zoom;
            // The four edges lie exactly on the scaled model rectangle, so half the stroke falls
            // outside it; this is the outer half-border padding the bounds calculation reserves.
            left.setLine(x0, y0+listH, x0, y0);
            bottom.setLine(x0, y0+listH, x0+listW, y0+listH);
            right.setLine(x0+listW, y0+listH, x0+listW, y0);
            top.setLine(x0+listW, y0, x0, y0);
            // The antialiasing hint, stroke and colour are each restored afterwards so later
            // painting is unaffected.
            Object saved = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.draw(left);
            g2.draw(bottom);
            g2.draw(right);
            g2.draw(top);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, saved);
            g2.setStroke(s);
            g.setColor(currentColor);
        }
    }

    /**
     * Placeholder panel: the String constructor shows a centred label, the Throwable constructor a
     * wrapping text area holding the stack trace. Exactly one of the two fields is set, and
     * setText updates whichever one exists.
     */
    protected static class FakePanel extends JPanel {
        private JLabel label;
        private JTextArea area;

        FakePanel(String text) {
            super(new BorderLayout());
            label = new JLabel(text, JLabel.CENTER);
            add(label, BorderLayout.CENTER);
        }

        FakePanel(Throwable e) {
            super(new BorderLayout());
            // The stack trace is printed into an in-memory writer so it can be shown as text.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            area = new JTextArea(sw.toString());
            area.setLineWrap(true);
            add(area, BorderLayout.CENTER);
        }

        void setText(String s) {
            if (label!=null) {
                label.setText(s);
            } else if (area!=null) {
                area.setText(s);
            }
        }
    }

    /** Отрисовать фон панели
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // In Print mode, only panes whose Printable style is exactly TRUE paint a background; a
        // null Printable counts as not printable.
        if (model.getStyle(Style.DrawMode).equals(Style.DrawModeList.Print)
                && !Boolean.TRUE.equals(model.getStyle(Style.Printable))) {
            return;
        }
        Color c = (Color) model.getStyle(Style.BackgroundColor);
        if (c==null) {
            return;
        }
        double scale = (Double) model.getStyle(Style.ReportViewScale)*Math2.screenDpiScale();
        // The fill covers only the scaled model rectangle at the model offset, not the whole
        // component.
        Point2D pt = getModelOffset(null);
        double x0 = pt.getX();
        double y0 = pt.getY();
        double w = model.getWidth()*scale;
        double h = model.getHeight()*scale;
        Rectangle2D.Float r = new Rectangle2D.Float((float)x0, (float)y0, (float)w, (float)h);
        g.setColor(c);
        ((Graphics2D)g).fill(r);
    }
    
    /** Отрисовать дочерние компоненты и, если панель выделена, маркеры выделения.
     */
    protected void paintChildren(Graphics g) {
        log.log(Level.FINEST, "ENTRY, g=" + g);
        // Markers are drawn after the children so they appear on top of them.
        super.paintChildren(g);
        // На время редактирования или на время печати выделение не показываем
        if (getBaseModel().isSelected() && !getBaseModel().isEditMode() && !model.getStyle(Style.DrawMode).equals(Style.DrawModeList.Print)) {
            Color saved = g.getColor();
            Color selCol = (Color)model.getStyle(Style.BorderColor);
            if (selCol==null) {
                selCol = Color.BLACK;
            }
            g.setColor(selCol);
            // With XOR colour c^0xffffff, drawing in colour c flips every bit of each covered
            // pixel, so the markers invert whatever lies beneath (white becomes black) and stay
            // visible on any background.
            g.setXORMode(new Color(selCol.getRGB() ^ 0xffffff));
            double scale = (Double) model.getStyle(Style.ReportViewScale)*Math2.screenDpiScale();

            // Marker side is max(5, ceil(scale × BorderWidth)); at scale 1.5 and BorderWidth 2
            // that is max(5, 3) = 5.
            int sw = Math.max(MOUSE_SENSE, (int)Math.ceil(scale*((Double)model.getStyle(Style.BorderWidth)).doubleValue()));
            // Средние маркеры рисуем, только если сторона больше трех размеров маркера
            boolean showWMiddle = getWidth()>3*sw;
            boolean showHMiddle = getHeight()>3*sw;
            g.fillRect(0, 0, sw, sw);
            g.fillRect(getWidth()-sw, 0, sw, sw);
            g.fillRect(getWidth()-sw, getHeight()-sw, sw, sw);
            g.fillRect(0, getHeight()-sw, sw, sw);
            if (showWMiddle) {
                g.fillRect((getWidth()-sw)/2, 0, sw, sw);
                g.fillRect((getWidth()-sw)/2, getHeight()-sw, sw, sw);
            }
            if (showHMiddle) {
                g.fillRect(getWidth()-sw, (getHeight()-sw)/2, sw, sw);
                g.fillRect(0, (getHeight()-sw)/2, sw, sw);
            }
            // Back to normal paint mode and the saved colour before returning.
            g.setPaintMode();
            g.setColor(saved);
            log.log(Level.FINEST, "RETURN");
        }
    }

//=================================================================
//= Вспомогательные функции
//=================================================================

    /** Получить смещение отрисовки панели внутри компонента с учетом
     * текущего масштаба; не меньше половины толщины границы.
     * @param retVal точка для заполнения результатом (может быть null)
     * @return смещение координат
     */
    public Point2D getModelOffset(Point2D retVal) {
        // The offset is the scaled model position minus the component position, clamped to at
        // least half the scaled border width. Example with x=10, BorderWidth=2, zoom 1.5: the
        // component x is 13, and the offset is max(15-13, 1.5) = 2.
        if (retVal==null) {
            // A null argument gets a fresh point; passing one in, as PaneBorder does with its pt,
            // avoids an allocation.
            retVal = new Point2D.Double();
        }
        double zoom = (Double)model.getStyle(Style.ReportViewScale)*Math2.screenDpiScale();
        double borderWidth = (double)(Double) model.getStyle(Style.BorderWidth) * zoom / 2;

        // Reads the component's current getX/getY, so the result matches the model only after
        // propertyChange has placed the component.
        retVal.setLocation(Math.max((model.getX())*zoom-getX(), borderWidth),
                           Math.max((model.getY())*zoom-getY(), borderWidth));
        return retVal;
    }

//=================================================================
//= Работа с курсорами
//=================================================================

    /** В зависимости от заданной точки задать курсор мыши.
     * @param pt точка в координатах панели
     */
    protected void setCursorByPoint(Point pt) {

        // Тип текущего курсора
        int curType = getCursor().getType();
        // Priority order: editing with focus gives the default cursor, unselected gives the
        // default cursor, selected and resizable picks a resize or move cursor by zone, and
        // selected but not resizable always gives the move cursor.
        if (hasFocus() && getBaseModel().isEditMode()) {
            // Пока редактируется, курсор обычный
            if (curType!=Cursor.DEFAULT_CURSOR) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } else if (!getBaseModel().isSelected()) {
            if (curType!=Cursor.DEFAULT_CURSOR) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } else if (getBaseModel().isResizable()) {
            int sense;
            // The grab zone scales with zoom and is truncated to an int, e.g. 5 × 1.5 gives 7.
            sense = (int)(MOUSE_SENSE*(Double) model.getStyle(Style.ReportViewScale)*Math2.screenDpiScale());
            // Для маленьких панелей зона захвата границы уменьшается
            int senseX = Math.min(sense, (getWidth()-3)/2);
            int senseY = Math.min(sense, (getHeight()-3)/2);
            if (senseX<=0) {
                senseX = 1;
            }
            if (senseY<=0) {
                senseY = 1;
            }
            // The x zone is tested first and then the y zone, so a point that is in both edge
            // zones gets a diagonal cursor.
            if (pt.getX()<senseX) {
                if (pt.getY()<senseY) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                } else if (pt.getY()>=(getHeight()-senseY)) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
                }
            } else if (pt.getX()>=(getWidth()-senseX)) {
                if (pt.getY()<senseY) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                } else if (pt.getY()>=(getHeight()-senseY)) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                }
            } else {
                if (pt.getY()<senseY) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
                } else if (pt.getY()>=(getHeight()-senseY)) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                } else {
                    setCursor(HAND_MOVE_CURSOR);
                }
            }
        } else {
            setCursor(HAND_MOVE_CURSOR);
        }
    }

    public void cancelMove() {
        // Does nothing when there is no mouse listener.
        if (pml!=null) {
            pml.cancel();
        }
    }

//=================================================================
//= Работа с клавиатурой
//=================================================================
    private RPaneKeyListener pkl;

}
