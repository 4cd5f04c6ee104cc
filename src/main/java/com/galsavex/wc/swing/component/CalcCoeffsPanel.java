/*
 * Shows two matched point sequences, out in red and res in blue, each as a single contour of its
 * own GraphicObject, scaled together to fit the panel. setData builds the objects, and
 * paintComponent fits the view to their joint bounds and draws them. setSelectedCoord marks the
 * same index in both with larger points. init drops the data, after which only the white
 * background is painted.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.JPanel;

public class CalcCoeffsPanel extends JPanel
{
  private GraphicObject goOut, goRes;
  private MapSettings ms = new MapSettings();
  private Coordinate center;
  private double scale;

  /**
   * This is the index highlighted in both contours, or -1 when none is; setData resets it because
   * its objects are new.
   */
  private int lastSelectedPoint = -1;

  public CalcCoeffsPanel()
  {
  }

  public void paintComponent( Graphics g )
  {
    // The panel paints its own white background and does not call super.paintComponent.
    g.setColor( Color.WHITE );
    g.fillRect( 0, 0, getWidth(), getHeight() );

    Graphics2D g2d = ( Graphics2D ) g;
    // Включаем сглаживание. Пока так.
    g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                          RenderingHints.VALUE_ANTIALIAS_ON );
    g2d.setRenderingHint( RenderingHints.KEY_RENDERING,
                          RenderingHints.VALUE_RENDER_QUALITY );

    if ( goOut == null || goRes == null )
      return;

    // The union of both bounds, passed through expand(0.2), is what calculateScreen fits into the
    // panel.
    BoundRect b = goOut.getBound().clone();
    b.add( goRes.getBound().clone() );
    b.expand( 0.2 );
    calculateScreen( b );

    DrawParameters imc = new DrawParameters( g2d,
                                             getWidth(),
                                             getHeight(),
                                             center,
                                             scale,
                                             false );

    goOut.setSettings( ms );
    ( ( MapSettings ) goOut.getSettings( false ) ).setLineType( 0 );
    ( ( MapSettings ) goOut.getSettings( false ) ).setCoordType( 2 );
    ( ( MapSettings ) goOut.getSettings( false ) ).setCoordColor(
        Color.RED.getRGB() );
    goOut.getRenderer( 1 ).draw( imc );

    goRes.setSettings( ms );
    ( ( MapSettings ) goRes.getSettings( false ) ).setLineType( 0 );
    ( ( MapSettings ) goRes.getSettings( false ) ).setCoordType( 2 );
    ( ( MapSettings ) goRes.getSettings( false ) ).setCoordColor(
        Color.BLUE.getRGB() );
    goRes.getRenderer( 1 ).draw( imc );
  }

  public void setData( List<Coordinate> out, List<Coordinate> res )
  {
    GPLineString lsOut = new GPLineString();
    GPLineString lsRes = new GPLineString();

    // Points are paired by index, so res needs at least out.size() entries or List.get throws; any
    // extra res points are dropped.
    for ( int i = 0; i < out.size(); i++ )
    {
      lsOut.addPoint( out.get( i ) );
      lsRes.addPoint( res.get( i ) );
    }

    goOut = new GraphicObject();
    goOut.addContour( lsOut, true );

    goRes = new GraphicObject();
    goRes.addContour( lsRes, true );

    lastSelectedPoint = -1;
  }

  private void calculateScreen( BoundRect b )
  {
    center = b.getCenter();

    // The smaller ratio wins: a 400x300 panel over bounds 100 wide and 50 high compares 300/100 =
    // 3 with 400/50 = 8 and uses a scale of 3.
    if ( ( getHeight() / b.getWidth() ) < ( getWidth() / b.getHeight() ) )
    {
      scale = getHeight() / b.getWidth();
    }
    else
    {
      scale = getWidth() / b.getHeight();
    }
  }

  public void setSelectedCoord( int coordN )
  {
    // A negative index, missing data or an index that is already selected changes nothing.
    if ( coordN > -1 && goOut != null && goRes != null && ( lastSelectedPoint != coordN ) )
    {
      // Убираем предыдущую настройку координаты
      if ( lastSelectedPoint > -1 )
      {
        // The previous highlight is cleared before the range check, so an index past the last
        // point removes it and only repaints.
        goOut.getContour( 0 ).getPoint( lastSelectedPoint ).setSettings( null );
        goRes.getContour( 0 ).getPoint( lastSelectedPoint ).setSettings( null );
      }

      if ( coordN > ( ( goOut.getContour( 0 ).numPoints() - 1 ) ) )
      {
        repaint();
        return;
      }

      // Набор настроек для выделяемой точки.
      CoordinateSettings sSelect = new CoordinateSettings();
      sSelect.setCoordSize( 3.0 );

      // Each contour's point gets its own settings object, both with size 3.
      CoordinateSettings sSelectR = new CoordinateSettings();
      sSelectR.setCoordSize( 3.0 );

      goOut.getContour( 0 ).getPoint( coordN ).setSettings( sSelect );
      goRes.getContour( 0 ).getPoint( coordN ).setSettings( sSelectR );

      lastSelectedPoint = coordN;
      repaint();
    }
  }

  public void init()
  {
    goOut = null;
    goRes = null;
  }
}
