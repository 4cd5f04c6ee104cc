/*
 * Holds buttons in an inner panel that the outer FlowLayout places by the given alignment. After
 * every add or remove, the inner panel gets a fresh one-row GridLayout with one column per button
 * and 5-pixel gaps, so all buttons share the width of the widest.
 */
package com.galsavex.wc.swing.component;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Панель с кнопками
 */
public class ButtonsPanel extends JPanel
{
  private JPanel innerBtnPnl;

  public ButtonsPanel()
  {
    this( FlowLayout.CENTER );
  }

  public ButtonsPanel( int aligment )
  {
    super( new FlowLayout( aligment ) );

    createGui();
  }

  private void createGui()
  {
    innerBtnPnl = new JPanel();
    this.add( innerBtnPnl );
  }

  public void addButton( AbstractButton btn )
  {
    addButton( btn, innerBtnPnl.getComponentCount() );
  }

  public JButton addButton( Action action )
  {
    JButton btn = new JButton( action );
    addButton( btn );
    return btn;
  }

  public void addButton( AbstractButton btn, int idx )
  {
    btn.setMargin( new Insets( 2, 5, 2, 5 ) );
    btn.setFocusPainted( false );
    
    // An index outside 0 to count makes Container.add throw IllegalArgumentException, before the
    // layout is replaced.
    innerBtnPnl.add( btn, idx );
    innerBtnPnl.setLayout( new GridLayout( 1, innerBtnPnl.getComponentCount(), 5, 5 ) );
  }
  
  public void delButton( AbstractButton btn )
  {
    innerBtnPnl.remove( btn );
    // With no buttons left the column count is 0, which GridLayout accepts because rows stays 1.
    innerBtnPnl.setLayout( new GridLayout( 1, innerBtnPnl.getComponentCount(), 5, 5 ) );
  }

  public JComponent getInnerButtonsPanel()
  {
    return innerBtnPnl;
  }
}
