/*
 * Models a text primitive whose content, font, alignment and angle live in a TextSettings object
 * attached in the constructor. The first two points span the text's box. getJavaPrimitive caches a
 * rectangle spanning those points for one scale, and getBound uses a transient border path when it
 * has segments. move and moveAffine shift both points and the border together. updatePointByAngle
 * and updateAngle convert between point 1's position and the settings angle. Boolean operations
 * are not supported: subtract returns the text itself and intersect returns null.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.editor.GPTextEditor;
import com.galsavex.wc.graphicmodel.editor.GraphicFeatureEditor;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.graphicrender.objectrenderer.GPTextRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;
import com.galsavex.wc.util.Math2;

import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class GPText extends GraphicPrimitive {

	private static final long serialVersionUID = 792579301807962693L;

	/**
	 * This field is transient, so it is not serialized. getBorder sets it to null whenever the
	 * point count is not two.
	 */
	private transient GeneralPathDouble border;
	
	public GPText() {
		setSettings( new TextSettings() );
		getSettings( false ).setOwner( this );
	}
	
	public TextSettings getTextSettings() {
		return (TextSettings)getSettings( true );
	}

	public String getText() {
		return getTextSettings().getText( true );
	}
	
	public void setText( String text ) {
		getTextSettings().setText( text );
	}
	
	public String getPaintedText() {
		return getTextSettings().getPaintedText();
	}	
	
	public void setFont( Font font, boolean bold, boolean italic, int align ) {
		getTextSettings().setTextFont( font );
		getTextSettings().setTextAligment( new Integer(align) );
	}

	public Shape getJavaPrimitive( double scale ) {
		// A cached shape is reused only for the scale it was built with. For example, points (5,1)
		// and (2,4) give x 2, y 1, width 3, height 3; one point gives a zero-size rectangle, and
		// no points give an empty rectangle at the origin.
		if( scale != getCacheDist() ) {
			resetJavaPrimitive();
		}
		if( getJavaPrimitive() != null ) {
			return getJavaPrimitive();
		} 
		Rectangle2D.Double result = 
			numPoints() == 0 ? new Rectangle2D.Double() : 
				( numPoints() == 1 ? new Rectangle2D.Double( getPoint( 0 ).getX(), getPoint( 0 ).getY(), 0, 0 ) : 
			new Rectangle2D.Double( 
					Math.min( getPoint(0).getX(), getPoint( 1 ).getX() ), 
					Math.min( getPoint(0).getY(), getPoint( 1 ).getY() ), 
					Math.abs( getPoint(0).getX() - getPoint(1).getX() ), 
					Math.abs( getPoint(0).getY() - getPoint(1).getY() ) 
			) );
		setJavaPrimitive( result, scale );
		return result;
	} 

	/**
	 * Text has no buffer outline, so callers get null and must handle it.
	 */
	public Shape getBufferJavaPrimitive( double dist, double scale ) {
		return null;
	}

	public GraphicPrimitive[] getBufferPrimitive( double scale ) {
		return null;
	}

	public String toString() {
		return "Текст: " + getTextSettings().getPaintedText();
	}

	public boolean intersects( BoundRect rect ) throws GraphicException {
		return getBound().intersects( rect ); 
	}

	public List<GraphicPrimitive> subtract( GraphicPrimitive subtracter ) throws GraphicException {
		List<GraphicPrimitive> l = new ArrayList<GraphicPrimitive>();
		l.add( this );
		return l;
	}

	/**
	 * Unlike subtract, this returns null rather than a list.
	 */
	public List<GraphicPrimitive> intersect( GraphicPrimitive subtracter ) throws GraphicException {
		return null;
	}
	
	public Object clone() {
		GPText text = (GPText)super.clone();
		if( text.border != null ) {
			text.border = (GeneralPathDouble)text.border.clone();
		}
		return text;
	}

	/**
	 * A border with segments gives its bounds, widened to include every point. Otherwise the bound
	 * comes from the first two points, one point, or a zero rectangle when there are none.
	 */
	public BoundRect getBound() {
		GeneralPathDouble bord = getBorder();
		if( bord != null && bord.getPathIterator( null ).isDone() == false ) {
			Rectangle2D rect = bord.getBounds2D();
			BoundRect result = new BoundRect( rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMaxY() );
			for( int i = 0; i < numPoints(); i++ ) {
				result.add( getPoint( i ) );
			}
			return result;
		} else if( numPoints() > 1 ) {
			return new BoundRect( getPoint( 0 ).getX(), getPoint( 0 ).getY(), getPoint( 1 ).getX(), getPoint( 1 ).getY() );
		} else if( numPoints() > 0 ) {
			return new BoundRect( getPoint( 0 ).getX(), getPoint( 0 ).getY(), getPoint( 0 ).getX(), getPoint( 0 ).getY() );
		}
		return new BoundRect( 0, 0, 0, 0 );
	}
	
	public void setBorder( GeneralPathDouble border ) {
		this.border = border;
	}

	/**
	 * Any point count other than two also clears the stored border. With two points and no border
	 * it returns a new empty path without storing it.
	 */
	public GeneralPathDouble getBorder() {
		if( numPoints() != 2 ) {
			return ( border = null );
		}
		return border != null ? border : new GeneralPathDouble();
	}

	public GraphicFeatureRenderer getRenderer( int flags ) {
		return GPTextRenderer.getInstance( this );
	}

	public GraphicFeatureEditor getEditor() {
		return GPTextEditor.getInstance( this );
	}	

	/**
	 * Needs two points. The equality test runs after pt1 has moved, so pt2 is skipped when it is
	 * the same object as pt1 or already equals pt1's new position.
	 */
	public void move( double dx, double dy ) {
		resetJavaPrimitive();
		Coordinate pt1 = getPoint( 0 );
		Coordinate pt2 = getPoint( 1 );
		pt1.move( dx, dy );
		if( pt2.equals( pt1 ) == false ) {
			pt2.move( dx, dy );
		}
		getBound().move( dx, dy );
		setBorder( (GeneralPathDouble)getBorder().createTransformedShape( AffineTransform.getTranslateInstance( dx, dy ) ) );
	}
	
	public long getV() {
		return 32;
	}

	/**
	 * Follows the same order and equality rule as move, with the affine transform applied instead
	 * of a translation.
	 */
	public void moveAffine( AffineTransform affine ) {
		resetJavaPrimitive();
		Coordinate pt1 = getPoint( 0 );
		Coordinate pt2 = getPoint( 1 );
		pt1.moveAffine( affine );
		if( pt2.equals( pt1 ) == false ) {
			pt2.moveAffine( affine );
		}
		getBound().moveAffine( affine );
		// The border is transformed with the points so it stays aligned with the text.
		setBorder( (GeneralPathDouble)getBorder().createTransformedShape( affine ) );
	}

	/**
	 * Rotates point 1 around point 0 by the requested angle minus the current settings angle, in
	 * degrees; for example, 30 to 90 rotates by 60 degrees (pi/3 radians). The settings angle
	 * itself is not changed here.
	 */
	public void updatePointByAngle( double angle ) {
		double cangle = getTextSettings().getAngle( true );

		double dangle = Math.toRadians( angle - cangle );

		Point2D.Double pt1 = new Point2D.Double( getPoint( 1 ).getX(), getPoint( 1 ).getY() );

		AffineTransform at = AffineTransform.getRotateInstance( dangle, getPoint( 0 ).getX(), getPoint( 0 ).getY() );
		Point2D rotated = at.transform( pt1, null );

		getPoint( 1 ).setXY( rotated.getX(), rotated.getY() );
	}

	/**
	 * Only when the font is resizable, this stores the angle from point 0 to point 1, converted to
	 * degrees, in the settings.
	 */
	public void updateAngle() {
		if( getTextSettings().getResizableFont( true ) ) {
			getTextSettings().setAngle( Math.toDegrees( Math2.getAngle( getPoint( 0 ), getPoint( 1 ) ) ) );
		}
	}

	/**
	 * Writes the same layout as GP_POLYGON but has no hole attribute.
	 */
	public void toXML( TransformerHandler transformerHandler ) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		flagsToXML( atts );
		
		transformerHandler.startElement("", "", "GP_TEXT", atts);
		Iterator<Coordinate> iter = getPoints();
		while( iter.hasNext() ) {
			iter.next().toXML( transformerHandler );
		}
		if( getSettings( false ) != null ) {
			transformerHandler.startElement( "", "", "SETTINGS", new AttributesImpl() );
			getSettings( false ).toXML( transformerHandler );
			transformerHandler.endElement( "", "", "SETTINGS" );
		}
		transformerHandler.endElement("", "", "GP_TEXT");
	}

	public void newSettings() {
		setSettings( new TextSettings() );
	}
	
}
