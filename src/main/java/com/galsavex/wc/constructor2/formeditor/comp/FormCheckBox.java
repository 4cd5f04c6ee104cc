/*
 * A borderless checkbox placed on the edited form. It pairs with a FormComponent of type VALUE,
 * and its text serves as both its value and its toString.
 */
package com.galsavex.wc.constructor2.formeditor.comp;

import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JCheckBox;

public class FormCheckBox
    extends JCheckBox
    implements FormInterface
{

  private FormComponent form;

  public FormCheckBox()
  {
    createGui();
  }

  private void createGui(){
    form = new FormComponent(this);
    form.setCompType(FormInterface.VALUE);

    setBorder(null);
  }


  /**
   * Same painting order as the other form components: invisible border, the checkbox, then the
   * overlay on top.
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
    form.setProperty(key,value);
  }

  /**
   * Writes the checkbox text, which toString then returns, so sorting and label binding use the
   * current text.
   */
  public void setValue(String value){
    this.setText(value);
  }

  public String toString(){
    return getText();
  }


    public int compareTo(Object o){
        return toString().toLowerCase().compareTo(o.toString().toLowerCase());
     }

}
