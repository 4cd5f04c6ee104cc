/*
 * Implements a report element whose ControlValue style holds a script expression. estimate picks a
 * font from the control's font styles, measures the value text and either places the element or
 * signals the end of the line; paint then draws that text, clipped, using the font and layout
 * state estimate left behind. cloneForPrint evaluates the expression once through resolve and
 * returns a copy carrying the result, with numbers summed across calls when Accumulation is not
 * None. unresolve drops the cached copy, and depending on the accumulation mode the running value,
 * before the next pass.
 */
package com.galsavex.wc.report.element;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.galsavex.wc.procedure.ProcedureErrors;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.util.FontManager;
import com.galsavex.wc.util.Log;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class Control extends AbstractElement implements Estimable
{
  private static final long serialVersionUID = -1526065931807313043L;

  /**
   * Last result, the running total when accumulating, or the Throwable caught during evaluation;
   * it survives across resolve calls and is reset only by unresolve.
   */
  private Object resolvedValue;
  /**
   * Cached print copy built by resolve; while it is non-null, cloneForPrint returns it without
   * evaluating again.
   */
  private Control clon;

  //these member vars are used only in estimate() and paint()
  private transient Font font;
  /**
   * Distance from the top of the text bounds down to the baseline, the negated Y of the string
   * bounds measured in estimate.
   */
  private transient double myBaseline;

  /**
   * Name, value and accumulation are read-only and hidden in report mode; the font styles are
   * editable and visible in both modes.
   */
  private static final List<DialogStyle> cpds = new ArrayList<DialogStyle>(8);
  private static final Map<String, Style> xmls;

  static
  {
    cpds.add(new DialogStyle(Style.Name, false, true, true, false));
    cpds.add(new DialogStyle(Style.ControlValue, false, true, true, false));
    cpds.add(new DialogStyle(Style.Accumulation, false, true, true, false));

    cpds.add(new DialogStyle(Style.FontName, false, false, true, true));
    cpds.add(new DialogStyle(Style.FontSize, false, false, true, true));
    cpds.add(new DialogStyle(Style.FontBold, false, false, true, true));
    cpds.add(new DialogStyle(Style.FontItalic, false, false, true, true));
    cpds.add(new DialogStyle(Style.FontUnderline, false, false, true, true));

    xmls = new HashMap<String, Style>(2);
    xmls.put(Style.ControlValue.getXmlName(), Style.ControlValue);
    xmls.put(Style.Accumulation.getXmlName(), Style.Accumulation);
  }

  public List<DialogStyle> getDialogStyles()
  {
    return cpds;
  }

  public Map<String, Style> getXMLStyles()
  {
    return xmls;
  }

  public Control(String name)
  {
    setName(name);
  }

  public Object getValue()
  {
    return getStyle(Style.ControlValue);
  }

  public Object setValue(Object newVal)
  {
    return setStyle(Style.ControlValue, newVal);
  }

  /**
   * The font is rebuilt only when this control's style map is not, by reference, the one the
   * parent last applied, and the parent is then updated so a sibling with the same map skips the
   * rebuild; otherwise font stays null and paint keeps the Graphics font.
   */
  public int estimate(Graphics2D g2d, double x, double y, double width, double maxWidth, double scale, boolean forceEstimate)
  {
    font = null;
    if (getStyles() != getParent().getCurrStyles())
    {
      font = g2d.getFont();
      int style = 0;
      String fontName = font.getName();

      getParent().setCurrStyles(getStyles());

      if (getStyle(Style.FontBold).equals(Boolean.TRUE))
      {
        style |= Font.BOLD;
      }
      if (getStyle(Style.FontItalic).equals(Boolean.TRUE))
      {
        style |= Font.ITALIC;
      }
      // The scaled size is truncated, e.g. size 10 at scale 1.25 gives 12.5 and a font of size 12.
      int size = (int) (((Integer) getStyle(Style.FontSize)).intValue() * scale);

      if (getStyle(Style.FontName) != null)
      {
        fontName = (String) getStyle(Style.FontName);
      }
      font = FontManager.getFont(fontName, style, size);
      g2d.setFont(font);
    }

    FontMetrics fm = g2d.getFontMetrics();
    String textToPaint = (String) getStyle(Style.ControlValue);
    // An unset value shows the name in angle brackets, e.g. a control named Total displays
    // <Total>.
    if (textToPaint == null)
    {
      textToPaint = "<" + getName() + ">";
    }
    Rectangle2D fRect = fm.getStringBounds(textToPaint, g2d);
    // Short text still gets a minimum box, e.g. 50 units at scale 1 and 100 at scale 2.
    double w = Math.max(50 * scale, fRect.getWidth());
    double h = fRect.getHeight();
    myBaseline = -fRect.getY();

    // On overflow a normal estimate asks for a new line, while a forced one shrinks the box to the
    // space left, e.g. x 480 in width 500 gives width 20.
    if (x + w > width)
    {
      if (!forceEstimate)
      {
        // paint checks for this X value and returns OutOfSpace instead of drawing.
        setX(Double.MIN_VALUE);
        return ESTIMATE_END_OF_LINE;
      }
      else
      {
        w = width - x;
      }
    }

    setRect(x, y, w, h);
    return ESTIMATE_OK;
  }

  public double getBaseline()
  {
    return myBaseline;
  }

  public boolean canWrap()
  {
    return false;
  }

  /**
   * In printing mode the rectangle is filled with the foreground color and the text is drawn in
   * the background color, white when none is set, giving inverted text; otherwise the text uses
   * the foreground color on whatever is underneath.
   */
  public PaintResult paint(Graphics2D g2d, double baseline, boolean paintBordersInRed, boolean printing)
  {
    if (getX() == Double.MIN_VALUE)
    {
      return PaintResult.OutOfSpace;
    }
    if (font != null)
    {
      g2d.setFont(font);
    }

    // The old clip is put back before the frame is drawn, so the caller's later drawing is not
    // left clipped to this rectangle.
    Shape oldClip = g2d.getClip();
    g2d.clip(getRect());

    if (printing)
    {
      g2d.setColor((Color) getStyle(Style.ForegroundColor));
      g2d.fill(getRect());

      Color backg = (Color) getStyle(Style.BackgroundColor);
      if (backg == null)
      {
        backg = new Color(255, 255, 255, 255);
      }
      g2d.setColor(backg);
    }
    else
    {
      g2d.setColor((Color) getStyle(Style.ForegroundColor));
    }

    String textToPaint = (String) getStyle(Style.ControlValue);
    if (textToPaint == null)
    {
      textToPaint = "<" + getName() + ">";
    }
    // The text is inset by one unit from the left edge, with the baseline offset measured from the
    // top of the element.
    g2d.drawString(textToPaint, (float) (getX() + 1), (float) (getY() + baseline));

    g2d.setClip(oldClip);
    g2d.setColor(paintBordersInRed ? Color.darkGray : Color.lightGray);
    g2d.draw(getRect());
    if (getStyle(Style.FontUnderline).equals(Boolean.TRUE))
    {
      if (printing)
      {
        g2d.setColor((Color) getStyle(Style.BackgroundColor));
      }
      else
      {
        g2d.setColor((Color) getStyle(Style.ForegroundColor));
      }
      // The underline runs along the bottom edge of the rectangle, not at the text baseline, in
      // the same color as the text.
      g2d.drawLine((int) getX(), (int) (getY() + getHeight()), (int) (getX() + getWidth()), (int) (getY() + getHeight()));
    }
    return PaintResult.PaintOk;
  }

  /**
   * None always clears the value, Group clears it only when lastGroupPrinted is true, and any
   * other mode keeps the total across calls; the cached copy is always dropped so the next
   * cloneForPrint evaluates again.
   */
  public void unresolve(boolean lastGroupPrinted)
  {
    if (getStyle(Style.Accumulation).equals(Style.AccumulationList.None)
        || (getStyle(Style.Accumulation).equals(Style.AccumulationList.Group) && lastGroupPrinted))
    {
      resolvedValue = null;
    }
    clon = null;
  }

  /**
   * A null or blank expression gives the copy a null value without touching the interpreter.
   */
  private void resolve(Interpreter interpreter) throws ReportException
  {
    try
    {
      clon = (Control) clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
    }
    String ce = (String) getStyle(Style.ControlValue);
    if ((ce != null) && (ce.trim().length() > 0))
    {
      try
      {
        // The control name is placed between quotes inside the script text; the matching
        // popFactsInterval runs in the finally block further down.
        interpreter.eval("pushFactsInterval(Control.class,\"" + getName() + "\");");
      }
      catch (EvalError e)
      {
        // A failed push makes the error itself the value and returns before the finally block is
        // reached, so no pop is issued.
        resolvedValue = e;
        Log.getLogger().log(Level.FINEST, "Can't do pushFactsInterval()", e);
        clon.setStyle(Style.ControlValue, resolvedValue);
        return;
      }

      // The caller's currentObject is saved so the finally block can restore it; if the lookup
      // fails the saved value stays null.
      Object currObjInt = null;

      try
      {
        currObjInt = interpreter.get("currentObject");
      }
      catch (EvalError e)
      {
        ;
      }
      try
      {
        interpreter.set("currentObject", clon);
        Object o = interpreter.eval(ce);

        if (getStyle(Style.Accumulation).equals(Style.AccumulationList.None))
        {
          resolvedValue = o;
        }
        else if (!(resolvedValue instanceof Throwable))
        {
          if (o instanceof Number)
          {
            if (resolvedValue == null)
            {
              // The first numeric result is added to Integer 0.
              resolvedValue = new Integer(0);
            }

            // Integral values are summed as Long while the total is integral, for example 2 + 3
            // gives 5. Otherwise the sum is a Double, for example 2 + 1.5 or 1.5 + 2 gives 3.5.
            if ((o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) && !(resolvedValue instanceof Double))
            {
              resolvedValue = new Long(((Number) o).longValue() + ((Number) resolvedValue).longValue());
            }
            else
            {
              resolvedValue = new Double(((Number) o).doubleValue() + ((Number) resolvedValue).doubleValue());
            }
          }
          else
          {
            if (o != null)
            {
              // This exception is caught by the Throwable handler below and stored as the value; a
              // null result is skipped and leaves the total as it was.
              throw new IllegalArgumentException("Field with accumulation must always return Number (" + o + ")");
            }
          }
        }
      }
      catch (EvalError e)
      {
        // Only an ABORT ProcedureException thrown from the script stops the print; any other
        // script error becomes the control's value.
        if (e instanceof TargetError && ((TargetError) e).getTarget() instanceof ProcedureException)
        {
          ProcedureException pe = (ProcedureException) ((TargetError) e).getTarget();
          if (pe.getErrorCode() == ProcedureErrors.ABORT)
          {
            //the detail message is propagated as is
            throw new ReportException(ReportErrors.PRINT_ABORT, pe.getDetailMessage(), pe);
          }
        }
        resolvedValue = e;
        Log.getLogger().log(Level.FINEST, "Can't do pushFactsInterval()", e);
      }
      catch (Throwable t)
      {
        resolvedValue = t;
        Log.getLogger().log(Level.FINEST, "Can't do pushFactsInterval()", t);
      }
      finally
      {
        try
        {
          interpreter.set("currentObject", currObjInt);
        }
        catch (EvalError e)
        {
          Log.getLogger().log(Level.FINEST, "Can't do pushFactsInterval()", e);
        }
        try
        {
          interpreter.eval("popFactsInterval();");
        }
        catch (EvalError e)
        {
          Log.getLogger().log(Level.FINEST, "Can't do pushFactsInterval()", e);
        }
      }

      clon.setStyle(Style.ControlValue, resolvedValue);
    }
    else
    {
      clon.setStyle(Style.ControlValue, null);
    }
  }

  /**
   * A copy drops the cached print copy, the result and the layout state, so it starts unresolved
   * and has to be estimated again before painting.
   */
  public Object clone() throws CloneNotSupportedException
  {
    Control rc = (Control) super.clone();
    rc.clon = null;
    rc.resolvedValue = null;
    rc.font = null;
    rc.myBaseline = 0;
    return rc;
  }

  /**
   * Evaluates at most once until unresolve is called; repeated calls in one pass return the same
   * copy.
   */
  public Element cloneForPrint(Interpreter i) throws ReportException
  {
    if (clon == null)
    {
      resolve(i);
    }
    return clon;
  }

  public String toString()
  {
    return "Control: name=" + getName() + ", value=" + getStyle(Style.ControlValue);
  }
}
