/*
 * Table cell renderer that reuses one text field for every cell. It colors each cell by selection
 * and focus, and by the colors a StringContainer value carries.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Создаёт разукрашенные ячейки для таблицы
 */
public class LayerCellRenderer extends JTextField implements TableCellRenderer
{
  private static final Color selectionColor = new Color(154, 189, 230);

  private static final Color focusColor = new Color(39, 67, 131);
  
  private LineBorder focusBorder = new LineBorder(Color.yellow);
  
  private LineBorder unfocusBorder = new LineBorder(Color.white);
  
  public LayerCellRenderer()
  {  
    super();
    setBorder(unfocusBorder);
    setBackground(Color.white);
  }
  
  public Component getTableCellRendererComponent(JTable table,
                             Object value,
                             boolean isSelected,
                             boolean hasFocus,
                             int row,
                             int column)
  {
    this.setText(""+value.toString());
    // Border and colors are reset on each call because the same component renders every cell.
    setBorder(unfocusBorder);

    if (isSelected) 
    {
      setBackground(selectionColor);
      setForeground(Color.yellow);
    }
    else 
    {
        // Unselected StringContainer cells use its background and foreground ints as RGB colors;
        // any other value is drawn black on white.
        if (value instanceof StringContainer)
        {   
          setBackground(new Color(((StringContainer)value).getBColor()));
          setForeground(new Color(((StringContainer)value).getFColor()));
        }
        else
        {
          setBackground(Color.white);
          setForeground(Color.black);                 
        }
      }
      
      
      // Focus is checked last, so it overrides the background chosen above and switches to the
      // yellow border.
      if (hasFocus)
      {
          this.setBackground(focusColor);
          this.setBorder(focusBorder);
      }
      

    
    return this;
  }
}
