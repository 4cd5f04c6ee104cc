/*
 * Lines up buttons with fixed gaps against a glue added at construction. LEFT_TO_RIGHT inserts
 * each button, followed by a strut, at the front, so the newest button comes first and the group
 * packs at the start. RIGHT_TO_LEFT appends a strut and then the button after the glue, so the
 * buttons pack at the end in the order they were added.
 */
package com.galsavex.wc.swing.component;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class ButtonsBox extends Box
{
   public static final int LEFT_TO_RIGHT = 0;
   public static final int RIGHT_TO_LEFT = 1;

   private int axis;
   private int direction;
   private int strutSize = 5;

   public ButtonsBox( int axis, int direction )
   {
      super( axis );

      // LINE_AXIS and PAGE_AXIS are resolved once, from the orientation the box has while it is
      // being built; axis only decides which kind of strut addButton makes.
      if (axis == BoxLayout.LINE_AXIS) {
	      this.axis = ( this.getComponentOrientation().isHorizontal() ) ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS;
      }
      else if (axis == BoxLayout.PAGE_AXIS) {
	      this.axis = ( this.getComponentOrientation().isHorizontal() ) ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS; }
      else
	    this.axis = axis;

      this.direction = direction;

      add( Box.createGlue() );
   }

   public void addButton( Component c )
   {
      Component strut;

      if( axis == BoxLayout.X_AXIS )
         strut = Box.createHorizontalStrut( this.strutSize );
      else
         strut = Box.createVerticalStrut( this.strutSize );

      if( direction == LEFT_TO_RIGHT )
      {
         add( strut, 0 );
         add( c, 0 );
      }
      else
      {
         add( strut );
         add( c );
      }
   }

   public int getStrutSize()
   {
      return strutSize;
   }

   public void setStrutSize( int strutSize )
   {
      this.strutSize = strutSize;
   }
}
