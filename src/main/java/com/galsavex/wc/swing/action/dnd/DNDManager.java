/*
 * Relays AWT drag-and-drop events to DNDListener objects. Every component passed to the
 * constructor or to addDNDComponent becomes both a drop target and a source of move-drag gestures,
 * and this object handles both. A recognized gesture calls dragStart on each listener with the
 * component the gesture began on. A drop calls dragStop with the component dropped on and the drop
 * point. Listeners are kept in registration order in a list created on the first add, and until
 * then both events are ignored; the remaining drag source and drop target callbacks do nothing.
 */
package com.galsavex.wc.swing.action.dnd;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;

/**
 * Напрямую можно не использовать.
 */
public class DNDManager implements DropTargetListener, DragSourceListener, DragGestureListener
{
  private DragSource dragSource = null;
  private ArrayList dndComponents;
  private ArrayList listeners;

  /**
   * Конструктор.
   * @param dndComponent - основной компонент, который следует "перетаскивать".
   */
  public DNDManager( Component dndComponent )
  {
    // The DropTarget constructor attaches itself to the component, so no field is needed to keep
    // it in effect.
    new DropTarget( dndComponent, this );

    dragSource = new DragSource();
    // Gestures are recognized for ACTION_MOVE only and are reported to dragGestureRecognized.
    dragSource.createDefaultDragGestureRecognizer( dndComponent,
                                                   DnDConstants.ACTION_MOVE,
                                                   this );
    dndComponents = new ArrayList();
    dndComponents.add( dndComponent );
  }

  /**
   * Добавляет компонент, элементы которого следует "перетаскивать".
   */
  public void addDNDComponent( Component dndComponent )
  {
    new DropTarget( dndComponent, this );

    dragSource = new DragSource();
    dragSource.createDefaultDragGestureRecognizer( dndComponent,
                                                   DnDConstants.ACTION_MOVE,
                                                   this );
    dndComponents.add( dndComponent );

  }

  /**
   * Добавляет listener, слушающий DND.
   * @param listener - обрабатывает DND события
   */
  public void addDNDListener( DNDListener listener )
  {
    // A listener added twice is notified twice, and each removeDNDListener call takes out only one
    // occurrence.
    if ( listeners == null )
      listeners = new ArrayList();

    listeners.add( listener );
  }

  /**
   * Удаляет listener, перестав слушать DND.
   * @param listener - отключаемый listener
   */
  public void removeDNDListener( DNDListener listener )
  {
    if ( listeners == null )
      listeners = new ArrayList();

    listeners.remove( listener );
  }

  public void dragEnter( DropTargetDragEvent e )
  {
    // Every drag entering a registered component is accepted as a move, whatever data it carries.
    e.acceptDrag( DnDConstants.ACTION_MOVE );
  }

  public void dragOver( DropTargetDragEvent e )
  {
  }

  public void dropActionChanged( DropTargetDragEvent e )
  {
  }

  public void drop( DropTargetDropEvent e )
  {
    if ( listeners == null )
      return;

    // The event source is the DropTarget built for the component, so listeners receive that
    // component; the point comes from the drop event, which AWT gives relative to that component.
    for ( int i = 0; i < listeners.size(); i++ )
      ( ( DNDListener ) listeners.get( i ) ).dragStop(
        ( ( DropTarget ) e.getSource() ).getComponent(),
        e.getLocation() );
  }

  public void dragExit( DropTargetEvent tde )
  {
  }

  public void dragEnter( DragSourceDragEvent e )
  {
  }

  public void dragOver( DragSourceDragEvent e )
  {
  }

  public void dropActionChanged( DragSourceDragEvent e )
  {
  }

  public void dragDropEnd( DragSourceDropEvent dsde )
  {
  }

  public void dragExit( DragSourceEvent dse )
  {
  }

  public void dragGestureRecognized( DragGestureEvent dge )
  {
    if ( listeners == null )
      return;

    // getComponent returns the registered component itself, not an item inside it.
    for ( int i = 0; i < listeners.size(); i++ )
      ( ( DNDListener ) listeners.get( i ) ).dragStart( dge.getComponent() );
  }
}
