/*
 * Draws a centimetre ruler for the edge of a scrolled view and turns mouse drags on it into
 * selection ranges. A horizontal ruler paints ticks along its bottom edge, and a vertical one
 * paints them along its right edge with rotated labels. Tick positions come from the screen
 * resolution converted to dots per centimetre, shifted by offset. While a RuleInterface is set,
 * press, drag and release report the start and current pixel positions to it, and the dragged
 * range is shaded until release clears it.
 */
package com.galsavex.wc.swing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * <strong>Ruler</strong> is a component that can be placed on the top or left of
 * a <strong>Scrollable</strong> container to make a <strong>RowHeader</strong>
 * for it in order to indicate the current location of the display area of the
 * <strong>Scrollable</strong>.
 */
public class Rule extends JComponent {

    /**
     * Horizontal rulers use DOWN and vertical rulers use RIGHT; both are built from classpath
     * images when the class loads.
     */
    private static final Cursor DOWN = Toolkit.getDefaultToolkit().createCustomCursor(new
            ImageIcon(Rule.class.getResource("/pictures/cursor/down.gif")). getImage(), new Point(15, 0), "DOWN");
    private static final Cursor RIGHT = Toolkit.getDefaultToolkit().createCustomCursor(new
            ImageIcon(Rule.class.getResource("/pictures/cursor/right.gif")). getImage(), new Point(0, 16), "RIGHT");
    /**
     * Horizontal orientation.
     */
    public static final int HORIZONTAL = 0;

    /**
     * Vertical orientation.
     */
    public static final int VERTICAL = 1;

    /*
     * The orientation of the ruler.
     */
    private int orientation = HORIZONTAL;

    /*
     * The dots per centimeter of the display.
     */
    private double dpc;

    /*
     * The width of the ruler. For HORIZONTAL ruler it is the height, and for
     * VERTICAL ruler it is the width.
     */
    private int width = 0;

    /**
     * Tick lengths in pixels: labelled whole-centimetre ticks are 5 long and half-centimetre ticks
     * are 2.
     */
    private int bigTick = 5;

    private int smallTick = 2;

    /*
     * The amount of offset to become "0" of the measurement.
     */
    private int offset = 0;

    /*
     * The value that sets the step between two labelled ticks.
     */
    private double tick = 20.0;

    /**
     * Only x and width (horizontal) or y and height (vertical) are read; paintComponent stretches
     * the other axis to the clip.
     */
    private Rectangle selection;

    /**
     * Lets the anonymous listeners pass this ruler to RuleInterface.
     */
    private Rule it;

    /**
     * Holds -1 while no drag is in progress; it is set on press and reset on release.
     */
    private int startPos = -1;

    /**
     * While this is null, mouse presses, drags and releases are ignored.
     */
    private RuleInterface ruleComp;

    /**
     * Constructs a new Ruler with specified orientation.
     * <p/>
     * The width of the ruler is specified as well.
     *
     * @param or    The orientation (HORIZONTAL or VERTICAL).
     * @param width The width of the ruler.
     */
    public Rule(int or, int width) {
        super();
        it = this;
        orientation = or;

        // Starts from the screen resolution; for example, 96 dpi gives about 37.8 dots per
        // centimetre.
        setDPI(Toolkit.getDefaultToolkit().getScreenResolution());
        setWidth(width);
        setBackground(Color.WHITE);
        if (orientation == HORIZONTAL) {
            // The 3-pixel grey bands run across the tick direction; paintComponent subtracts the
            // bottom or right inset so ticks start inside the band.
            Border matte = BorderFactory.createMatteBorder(3, 0, 3, 0, Color.GRAY);

            setBorder(matte);
            setCursor(DOWN);
        } else {
            Border matte = BorderFactory.createMatteBorder(0, 3, 0, 3, Color.GRAY);

            setBorder(matte);
            setCursor(RIGHT);
        }

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (ruleComp != null) {
                    if (orientation == HORIZONTAL) {
                        startPos = e.getX();
                        // A press reports a zero-length range, with start equal to finish, and
                        // sets an empty selection at that point.
                        ruleComp.dragSelection(it, startPos, startPos, orientation);
                        setSelection(new Rectangle(startPos, 0, 0, 0));
                    } else {
                        startPos = e.getY();
                        ruleComp.dragSelection(it, startPos, startPos, orientation);
                        setSelection(new Rectangle(0, startPos, 0, 0));
                    }

                    repaint();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (ruleComp != null) {
                    if (orientation == HORIZONTAL) {
                        ruleComp.stopSelection(it, startPos, e.getX(), orientation);
                    } else {
                        ruleComp.stopSelection(it, startPos, e.getY(), orientation);
                    }
                    // Release reports the final range, then clears the drag state, so the shading
                    // disappears on the repaint.
                    startPos = -1;
                    selection = null;

                    repaint();
                }
            }

        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                if (ruleComp != null) {
                    if (orientation == HORIZONTAL) {
                        ruleComp.dragSelection(it, startPos, e.getX(), orientation);

                        // The shaded selection is normalised so its width stays non-negative,
                        // while the callback gets the raw start and current positions in either
                        // order. For example, pressing at 120 and dragging to 80 reports (120, 80)
                        // and shades 80 to 120.
                        int s = Math.min(startPos, e.getX());
                        int f = Math.max(startPos, e.getX());

                        setSelection(new Rectangle(s, 0, f - s, 0));
                    } else {
                        ruleComp.dragSelection(it, startPos, e.getY(), orientation);

                        int s = Math.min(startPos, e.getY());
                        int f = Math.max(startPos, e.getY());

                        setSelection(new Rectangle(0, s, 0, f - s));
                    }
                    repaint();
                }
            }
        });
    }

    /**
     * Sets the DPI of the ruler.
     *
     * @param dpi The DPI of the ruler.
     */
    public void setDPI(double dpi) {
        // For example, 300 dpi gives about 118.1 dots per centimetre.
        dpc = dpi / 2.54;

        repaint();
    }

    /**
     * Sets the unit measurement between two TICK marks.
     *
     * @param tick The measurement value between two TICK marks.
     */
    public void setTick(double tick) {
        // No repaint happens here; the new step appears at the next paint.
        this.tick = tick;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSelection(Rectangle selection) {
        this.selection = selection;
    }

    /**
     * Sets the thickness of the ruler (in pixels).
     *
     * @param width The thickness of the ruler.
     */
    private void setWidth(int width) {
        this.width = width;

        if (orientation == HORIZONTAL) {
            // A fixed preferred length of 100000 pixels; paintComponent draws only the clip area,
            // so only the visible stretch is painted.
            setPreferredSize(new Dimension(100000, this.width));
        } else {
            setPreferredSize(new Dimension(this.width, 100000));
        }
    }

    public void setRuleComponent(RuleInterface ruleComp) {
        this.ruleComp = ruleComp;
    }

    /**
     * Shows the ruler.
     */
    @Override
    public void paintComponent(Graphics g) {
        // Paints only the clip area: first the background, then ticks from the first visible
        // centimetre until past the clip end, then the selection shading.
        Rectangle r = g.getClipBounds();
        g.setColor(getBackground());
        g.fillRect(r.x, r.y, r.width, r.height);
        g.setColor(getForeground());

        // The step between labels in centimetres is tick/dpc truncated, plus one. With the default
        // tick of 20 at 96 dpi, 20/37.8 is 0.53, so every centimetre is labelled; at 12 dpi (dpc
        // 4.7) the step is 5.
        int pixelsPerTick = (int) (tick / dpc) + 1;

        Border b = getBorder();
        Insets borderInsets = b != null ? b.getBorderInsets(this) : new Insets(0, 0, 0, 0);

        int descent = g.getFontMetrics().getDescent();

        int startPos;

        // calculate the first visible value.
        if (orientation == HORIZONTAL) {
            // Finds the first centimetre at or before the clip start; for example, clip x 400,
            // offset 0 and dpc 37.8 give 10.
            startPos = (int) ((r.x - offset) / dpc);
        } else {
            startPos = (int) ((r.y - offset) / dpc);
        }

        // A clip starting before the offset gives a negative value, which is clamped so labels
        // start at 0.
        if (startPos < 0) {
            startPos = 0;
        }

        String numberStr;
        double virtualPos;
        int realPos;
        int realPos2;
        int labelWidth;

        // The loop has no bound of its own and ends at the break once a tick lies past the clip
        // end, so one tick beyond the clip is still drawn.
        for (int i = startPos; true; i += pixelsPerTick) {
            virtualPos = i * dpc + offset;
            realPos = (int) (virtualPos);
            // Position of the half-centimetre mark drawn after each labelled tick.
            realPos2 = (int) (virtualPos + dpc / 2);

            numberStr = Integer.toString(i);

            labelWidth = g.getFontMetrics().stringWidth(numberStr);

            if (orientation == HORIZONTAL) {
                g.drawLine(realPos, width - 1 - borderInsets.bottom, realPos, width - bigTick - 1 - borderInsets.bottom);
                // The label is centred on the tick and sits above it, its descent plus 2 pixels
                // clear of the tick top.
                g.drawString(numberStr, realPos - labelWidth / 2, width - bigTick - descent - 2 - borderInsets.bottom);

                g.drawLine(realPos2, width - 1 - borderInsets.bottom, realPos2, width -
                        smallTick - 1 - borderInsets.bottom);

                if (virtualPos > r.x + r.width) {
                    break;
                }
            } else {
                g.drawLine(width - 1 - borderInsets.right, realPos, width - bigTick - 1 - borderInsets.right, realPos);

                // Rotated text runs upward from its start point, so moving the start down by half
                // the label width centres it on the tick; realPos2 was computed before this shift.
                realPos = realPos + labelWidth / 2;
                Font txt = g.getFont();
                AffineTransform aft = AffineTransform.getRotateInstance(-Math.PI / 2);
                Font rotFont = txt.deriveFont(aft);
                g.setFont(rotFont);
                g.drawString(numberStr, width - bigTick - descent - 2 - borderInsets.right, realPos);
                // The font is restored after each label, so the next getFontMetrics call measures
                // unrotated text.
                g.setFont(txt);

                g.drawLine(width - 1 - borderInsets.right, realPos2, width - smallTick - 1 - borderInsets.right, realPos2);

                if (virtualPos > r.y + r.height) {
                    break;
                }
            }
        }

        // The selection is shaded at 30% opacity across the full clip extent on the other axis,
        // then outlined.
        if (selection != null) {
            Color c = g.getColor();
            Composite old = ((Graphics2D) g).getComposite();

            g.setColor(new Color(72, 75, 79));
            ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
            {
                Rectangle rec;
                if (orientation == HORIZONTAL) {
                    rec = new Rectangle(selection.x, r.y, selection.width, r.height);
                } else {
                    rec = new Rectangle(r.x, selection.y, r.width, selection.height);
                }

                ((Graphics2D) g).fill(rec);
                g.setColor(new Color(7, 9, 10));
                ((Graphics2D) g).draw(rec);
            }
            ((Graphics2D) g).setComposite(old);
            // The saved composite and colour are restored, so later painting on this Graphics is
            // unaffected.
            g.setColor(c);
        }
    }

}
