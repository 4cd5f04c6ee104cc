/*
 * Models a closed area primitive built from the ordered point list kept by GraphicPrimitive, with
 * three fields of its own: a hole flag, a draw index and a root flag. getJavaPrimitiveInternal
 * turns the points into a java.awt Shape. intersects, area, subtract and intersect all work from
 * that shape. subtract and intersect run java.awt.geom.Area boolean operations and turn the
 * resulting outline back into primitives through getFromArea. The buffer methods offset each
 * vertex through GraphicFeatureRenderer.bufferCoord using its two neighbours, wrapping at the
 * ends. The three fields are serialized after the superclass state, and hole also takes part in
 * equals and hashCode.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.CubicCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.QuadCoordinate;
import com.galsavex.wc.graphicmodel.editor.GPPolygonsEditor;
import com.galsavex.wc.graphicmodel.editor.GraphicFeatureEditor;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.AreaSettings;
import com.galsavex.wc.graphicrender.objectrenderer.GPAreasRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class GPPolygon extends GraphicPrimitive implements AreaPrimitive {

	private static final long serialVersionUID = 6340960593266375216L;

	/**
	 * area() makes the result negative when this is set, and getFromArea sets it from the
	 * orientation of each closed subpath.
	 */
	private boolean hole;
	private int drawIndex = 0;
	private boolean root = false;

	public GPPolygon() {
	}

	public GPPolygon(boolean root) {
		this.root = root;
	}

	public void setHole( boolean hole ) {
		this.hole = hole;
	}

	public boolean isHole() {
		return hole;
	}

	public int getDrawIndex() {
		return drawIndex;
	}

	public void setDrawIndex( int drawIndex ) {
		this.drawIndex = drawIndex;
	}

	@Override
	public String toString() {
		return "Полигон, точек: " + numPoints() + (isHole() ? ", дырка" : "");
	}


	@Override
	public boolean intersects( BoundRect rect ) throws GraphicException {
		// dist -1 turns off point thinning in getJavaPrimitiveInternal, so the test uses every
		// vertex of the closed outline.
		return getJavaPrimitive( -1 ).intersects( rect.getRect() );
	}

	public long getV() {
		return 4;
	}

	// Converts the outline of an area into primitives: closed subpaths become polygons,
	// an unclosed subpath followed by a new one becomes a line string.
	private static List<GraphicPrimitive> getFromArea( Area area ) {
		List<GraphicPrimitive> result = new ArrayList<GraphicPrimitive>();
		double[] crd = new double[6];
		List<Coordinate> pts = new ArrayList<Coordinate>();
		for( PathIterator pi = area.getPathIterator( null ); !pi.isDone(); pi.next() ) {
			switch( pi.currentSegment( crd ) ) {
				case PathIterator.SEG_MOVETO:
					// Clearing pts here makes the new subpath start with only its own move point.
					if( pts.size() != 0 ) {
						GraphicPrimitive rv = new GPLineString();
						rv.addPoints( pts );
						result.add( rv );
						pts.clear();
					}
					pts.add( CoordinateFactory.newAdvancedCoordinate( crd[0], crd[1] ) );
					break;
				case PathIterator.SEG_LINETO:
					pts.add( CoordinateFactory.newAdvancedCoordinate( crd[0], crd[1] ) );
					break;
				case PathIterator.SEG_QUADTO:
					// PathIterator puts the control point in crd[0..1] and the end point in
					// crd[2..3], while the factory takes the end point first.
					pts.add( CoordinateFactory.newQuadCoordinate( crd[2], crd[3], crd[0], crd[1] ) );
					break;
				case PathIterator.SEG_CUBICTO:
					// For a cubic segment the end point is in crd[4..5] and the two control points
					// are in crd[0..3]; CubicCoordinate takes the end point first.
					pts.add( new CubicCoordinate( crd[4], crd[5], crd[0], crd[1], crd[2], crd[3] ) );
					break;
				case PathIterator.SEG_CLOSE:
					GraphicPrimitive rv = new GPPolygon();
					rv.addPoints( pts );
					// A positive signed area of the rebuilt ring marks it as a hole; zero or a
					// negative value leaves it an outer ring.
					if( GraphicMath.newInstance().signedAreaOfPathIterator( rv.getJavaPrimitive( -1 ).getPathIterator( null ) ) > 0.0 ) {
						((GPPolygon)rv).setHole( true );
					}
					result.add( rv );
					pts.clear();
					break;
			}
		}
		return result;
	}
	
	/**
	 * Returns a list holding only this polygon, unchanged, when the subtracter is not a GPPolygon
	 * or either side has fewer than three points. Otherwise it returns the pieces left after the
	 * subtraction, which may be none or several, holes included.
	 */
	public List<GraphicPrimitive> subtract( GraphicPrimitive subtracter ) throws GraphicException {
		List<GraphicPrimitive> r = new ArrayList<GraphicPrimitive>();
		r.add( this );
		if (subtracter instanceof GPImage) {
			return r;
		} else if (subtracter instanceof GPPolygon) {
		} else {
			return r;
		}
		if( numPoints() < 3 || subtracter.numPoints() < 3 ) return r;
		Area gx1 = new Area( getJavaPrimitive( -1 ) );
		Area gx2 = new Area( subtracter.getJavaPrimitive( -1 ) );
		gx1.subtract( gx2 );
		// The unchanged polygon is removed so that only the computed pieces are returned.
		r.clear();
		r.addAll( getFromArea( gx1 ) );
		return r;
	}

	/**
	 * Uses the same guards as subtract. Disjoint polygons give an empty list, not the original.
	 */
	public List<GraphicPrimitive> intersect( GraphicPrimitive intersecter ) throws GraphicException {
		List<GraphicPrimitive> r = new ArrayList<GraphicPrimitive>();
		r.add( this );
		if (intersecter instanceof GPImage) {
			return r;
		} else if (intersecter instanceof GPPolygon) {
		} else {
			return r;
		}
		if( numPoints() < 3 || intersecter.numPoints() < 3 ) return r;
		Area gx1 = new Area( getJavaPrimitive( -1 ) );
		Area gx2 = new Area( intersecter.getJavaPrimitive( -1 ) );
		gx1.intersect( gx2 );
		r.clear();
		r.addAll( getFromArea( gx1 ) );
		return r;
	}

	public double area() {
		// The cached shape is dropped first, so the area reflects the current points.
		resetJavaPrimitive();
		double val = GraphicMath.newInstance().areaOfPathIterator( getJavaPrimitive( -1 ).getPathIterator( null ) );
		
		// The sign follows the hole flag, not the ring orientation: a raw value of -12.5 becomes
		// 12.5 for an outer ring and -12.5 for a hole.
		if( hole ) {
			return -Math.abs( val );
		}

		return Math.abs( val );
	}

	/**
	 * Adds getLineLength(crs, i) for every point index i from 0 to numPoints()-1, and gives 0.0
	 * when there are no points.
	 */
	public double perimeter( SC_SingleCRS crs ) {
		double result = 0.0;
		for( int i = 0; i < numPoints(); i++ ) {
			result += getLineLength( crs, i );
		}
		return result;
	}

	/**
	 * Ends with an explicit line back to the first point instead of a SEG_CLOSE.
	 */
	public Shape getJavaPrimitiveNotClose( double dist ) {
		return getJavaPrimitiveInternal( dist, false );
	} 

	public Shape getJavaPrimitive( double dist ) {
		return getJavaPrimitiveInternal( dist, true );
	}

	/**
	 * With fewer than two points this returns an empty path. A negative dist keeps every point.
	 */
	private Shape getJavaPrimitiveInternal( double dist, boolean closed ) {
		GeneralPathDouble gp = new GeneralPathDouble();
		
		if( numPoints() > 1 ) {
			// count starts at 1 for the move point, so the first three points are always drawn.
			// For example, with dist 0.5 and the last drawn point at (0,0), a fourth point at
			// (0.3,0.2) is skipped, while (0.6,0) is drawn because dx > 0.5.
			int count = 1;
			Iterator<Coordinate> i = getPoints();
			Coordinate avgPrevPt = i.next();
			gp.moveTo( avgPrevPt.getX(), avgPrevPt.getY() );
			Coordinate prev_point = avgPrevPt;
			
			while( i.hasNext() ) {
				Coordinate currAvgPt = i.next();
				// from the fourth point on, points within dist of the last drawn point are skipped
				if( ++count < 4 || dist < 0 ||
						Math.abs( currAvgPt.getX() - prev_point.getX() ) > dist ||
						Math.abs( currAvgPt.getY() - prev_point.getY() ) > dist ) {
					if( currAvgPt instanceof QuadCoordinate ) {
						QuadCoordinate qc = (QuadCoordinate)currAvgPt;
						gp.quadTo( qc.getCtrlX(), qc.getCtrlY(), qc.getX(), qc.getY() );
					} else if( currAvgPt instanceof CubicCoordinate ) {
						CubicCoordinate cc = (CubicCoordinate)currAvgPt;
						gp.curveTo( cc.getCtrlX1(), cc.getCtrlY1(), cc.getCtrlX2(), cc.getCtrlY2(), cc.getX(), cc.getY() );
					} else {
						gp.lineTo( currAvgPt.getX(), currAvgPt.getY() );
					} 
					// prev_point moves only when a point is drawn, so skipped points are measured
					// from the last drawn point and not from each other.
					prev_point = currAvgPt;
				}
			}
			if( closed ) {
				gp.closePath();
			} else {
				gp.lineTo( getPoint( 0 ).getX(), getPoint( 0 ).getY() );
			}
		}
		return gp;
	}

	public Shape getBufferJavaPrimitive( double dist, double scale ) {
		return getBufferJavaPrimitiveInternal( dist, scale, true );
	}

	public Shape getBufferJavaPrimitiveNotClose( double dist, double scale ) {
		return getBufferJavaPrimitiveInternal( dist, scale, false );
	}

	/**
	 * Needs more than two points, otherwise it returns an empty path. Each vertex is offset by
	 * bufferCoord from its previous and next neighbours, wrapping at both ends. The previously
	 * drawn offset point is passed as the last argument, null for the first vertex.
	 */
	private Shape getBufferJavaPrimitiveInternal( double dist, double scale, boolean closed ) {
		Coordinate cur = null;
		GeneralPathDouble gp = new GeneralPathDouble();
		if( numPoints() > 2 ) {

			for( int i = 0; i < numPoints(); i++ ) {
				if( i == 0 ) {
					Coordinate tmp = getPoint( numPoints()-1 );
					// When the ring repeats its first point at the end, the second-to-last point
					// is used as the predecessor, so the neighbour is not the vertex itself. For
					// example, with four points where p3 equals p0, the predecessor is p2.
					if (tmp.equals( getPoint( i ) )) {
						tmp = getPoint( numPoints()-2 );
					}
					cur = GraphicFeatureRenderer.bufferCoord( getPoint( i ), tmp, getPoint( i+1 ), null, scale );
					gp.moveTo( cur.getX(), cur.getY() );
				} else {
					Coordinate tmp = null;
					if( i == numPoints()-1 ) {
						tmp = GraphicFeatureRenderer.bufferCoord( getPoint( i ), getPoint( i-1 ), getPoint( 0 ), cur, scale );
					} else {
						tmp = GraphicFeatureRenderer.bufferCoord( getPoint( i ), getPoint( i-1 ), getPoint( i+1 ), cur, scale );
					}
					// Offset points within Euclidean distance dist of the last drawn point are
					// dropped. cur stays on the last drawn point, so both the next comparison and
					// the next bufferCoord call use it.
					if( Point2D.distance( tmp.getX(), tmp.getY(), cur.getX(), cur.getY() ) > dist ) {
						if( tmp instanceof QuadCoordinate ) {
							QuadCoordinate qc = (QuadCoordinate)tmp;
							gp.quadTo( qc.getCtrlX(), qc.getCtrlY(), qc.getX(), qc.getY() );
						} else if( tmp instanceof CubicCoordinate ) {
							CubicCoordinate cc = (CubicCoordinate)tmp;
							gp.curveTo( cc.getCtrlX1(), cc.getCtrlY1(), cc.getCtrlX2(), cc.getCtrlY2(), cc.getX(), cc.getY() );
						} else {
							gp.lineTo( tmp.getX(), tmp.getY() );
						}
						cur = tmp;
					}
				}
			}
			if( closed ) {
				gp.closePath();
			} else {
				gp.lineTo( getPoint( 0 ).getX(), getPoint( 0 ).getY() );
			}
		}
		return gp;
	}

	/**
	 * Offsets every vertex like the buffer path above but keeps all of them, with point 0's
	 * predecessor always the last point. The single-element array holds an empty polygon when
	 * there are fewer than three points.
	 */
	public GraphicPrimitive[] getBufferPrimitive( double scale ) {
		Coordinate cur = null;
		GPPolygon gp = new GPPolygon();
		if( numPoints() > 2 ) {

			for( int i = 0; i < numPoints(); i++ ) {
				if( i == 0 ) {
					cur = GraphicFeatureRenderer.bufferCoord( getPoint( i ), getPoint( numPoints()-1 ), getPoint( i+1 ), null, scale );
					gp.addPoint( cur );
				} else {
					Coordinate tmp = null;
					if( i == numPoints()-1 ) {
						tmp = GraphicFeatureRenderer.bufferCoord( getPoint( i ), getPoint( i-1 ), getPoint( 0 ), cur, scale );
					} else {
						tmp = GraphicFeatureRenderer.bufferCoord( getPoint( i ), getPoint( i-1 ), getPoint( i+1 ), cur, scale );
					}
					gp.addPoint( tmp );
					cur = tmp;
				}
			}
		}
		return new GraphicPrimitive[] {gp};
	}
	
	public GraphicFeatureRenderer getRenderer( int flags ) {
		// The renderer is keyed by hashCode, which changes with hole and with the superclass
		// state.
		return GPAreasRenderer.getInstance( new GPPolygon[] { this }, hashCode(), flags );
	}

	public GraphicFeatureEditor getEditor() {
		return GPPolygonsEditor.getInstance( new GPPolygon[] { this }, hashCode() );
	}

	/**
	 * Writes a GP_POLYGON element carrying hole and the flags, then each coordinate in order, then
	 * SETTINGS only if settings exist. drawIndex and root are not written.
	 */
	public void toXML( TransformerHandler transformerHandler ) throws SAXException {

		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute( "", "", "hole", "CDATA", Boolean.toString( hole ) );
		
		flagsToXML( atts );
		
		transformerHandler.startElement("", "", "GP_POLYGON", atts);
		Iterator<Coordinate> iter = getPoints();
		while( iter.hasNext() ) {
			iter.next().toXML( transformerHandler );
		}
		if( getSettings( false ) != null ) {
			transformerHandler.startElement( "", "", "SETTINGS", new AttributesImpl() );
			getSettings( false ).toXML( transformerHandler );
			transformerHandler.endElement( "", "", "SETTINGS" );
		}
		transformerHandler.endElement("", "", "GP_POLYGON");
	}

	public void writeExternal( ObjectOutput output ) throws IOException {
		// The write order (superclass, hole, drawIndex, root) must match readExternal exactly.
		super.writeExternal( output );
		output.writeBoolean( hole );
		output.writeInt( drawIndex );
		output.writeBoolean( root );
	}

	public void readExternal( ObjectInput input ) throws IOException, ClassNotFoundException {
		super.readExternal( input );
		hole = input.readBoolean();
		drawIndex = input.readInt();
		root = input.readBoolean();
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}
	
	public void newSettings() {
		setSettings( new AreaSettings() );
	}


	/**
	 * Only hole and the superclass state are compared; drawIndex and root do not affect equality.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GPPolygon)) {
			return false;
		}
		GPPolygon other = (GPPolygon) obj;
		if (hole != other.hole) {
			return false;
		}
		return super.equals( other );
	}

	public int hashCode() {
		// Mixes in hole so that polygons equal by equals hash alike.
		return 31 * super.hashCode() + (hole ? 1 : 0);
	}


	
}
