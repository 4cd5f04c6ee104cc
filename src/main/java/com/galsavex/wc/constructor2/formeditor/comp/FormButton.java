/*
 * A gray-bordered button with an icon, placed on the edited form. It pairs with a FormComponent of
 * type VALUE that holds its properties and paints the editor's overlay around it.
 */
package com.galsavex.wc.constructor2.formeditor.comp;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.LineBorder;

public class FormButton
    extends JButton
    implements FormInterface
{

  private FormComponent form;

  public FormButton()
  {
    createGui();
  }

  private void createGui(){
    form = new FormComponent(this);
    form.setCompType(FormInterface.VALUE);

    setBorder(new LineBorder(Color.GRAY,1));
    setIcon(new ImageIcon(getClass().getResource("/pictures/clssbtn.gif")));
  }

  /**
   * The invisible border is drawn first, then the button, then the form overlay, so the handles
   * sit on top.
   */
  public void paint(Graphics g)
  {
    form.paintInvisibleBorder(g);
    super.paint(g);
    form.paint(g);
  }

  public FormComponent getFormComponent()
  {
    return form;
  }

  public Vector getProperies()
  {
    return form.getProperties();
  }

  public void setProperty(Object key, Object value)
  {
    form.setProperty(key, value);
  }

  public void setValue(String value){

  }

  /**
   * A fixed text, which the companion label created with a button takes as its field.
   */
  public String toString(){
    return  "Кнопка";
  }

  /**
   * Compares toString values case-insensitively.
   */
  public int compareTo(Object o){
    return toString().toLowerCase().compareTo(o.toString().toLowerCase());
  }

}
