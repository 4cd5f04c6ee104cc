package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;
import com.galsavex.wc.graphicmodel.math.exceptions.MathErrors;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;
import com.galsavex.wc.graphicmodel.math.exceptions.SlauNotResultException;

import java.awt.geom.Line2D;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class that provides different geometry operations.
 */
public final class MathOperations
{
    @Nullable
    private static MathOperations operations = null;

    public static final double EPS = 1e-2;//точность при вычислениях

    private Reference<Matrix> m22 = new SoftReference(null);

    private Reference<SegmentBoundRect> lastRect = new SoftReference(null);

    /**
     * Default tolerance for segmentContainPoint.
     */
    public static final double MATH_EPSILON = 1e-5;

    /**
     * Only the last rectangle is cached. A different bound (by equals) or a cleared soft reference
     * rebuilds the four sides.
     */
    @NotNull
    public SegmentBoundRect getSegmentRect(BoundRect rect)
    {
        SegmentBoundRect segmentBoundRect = lastRect.get();
        if(segmentBoundRect == null || !segmentBoundRect.getBound().equals(rect))
        {
            final Vector minminDot = CoordinateFactory.newVector(rect.getMinX(), rect.getMinY());
            final Vector minmaxDot = CoordinateFactory.newVector(rect.getMinX(), rect.getMaxY());
            final Vector maxminDot = CoordinateFactory.newVector(rect.getMaxX(), rect.getMinY());
            final Vector maxmaxDot = CoordinateFactory.newVector(rect.getMaxX(), rect.getMaxY());

            // the four sides of the rectangle, walked around its boundary
            final Segment seg1 = Line.newInstanceSegment(minminDot, minmaxDot);
            final Segment seg2 = Line.newInstanceSegment(minmaxDot, maxmaxDot);
            final Segment seg3 = Line.newInstanceSegment(maxmaxDot, maxminDot);
            final Segment seg4 = Line.newInstanceSegment(maxminDot, minminDot);
            
            segmentBoundRect = new SegmentBoundRect(rect, seg1, seg2, seg3, seg4);
            lastRect = new SoftReference<SegmentBoundRect>(segmentBoundRect);
        }
        return segmentBoundRect;
    }


    /**
     * Pairs a bound with its four sides so repeated tests against the same rectangle reuse the
     * segments.
     */
    private static class SegmentBoundRect
    {
        private BoundRect bound;

        private Segment seg1;
        private Segment seg2;
        private Segment seg3;
        private Segment seg4;

        public SegmentBoundRect(BoundRect bound, Segment seg1, Segment seg2, Segment seg3, Segment seg4)
        {
            this.bound = bound;
            this.seg1 = seg1;
            this.seg2 = seg2;
            this.seg3 = seg3;
            this.seg4 = seg4;
        }

        public BoundRect getBound()
        {
            return bound;
        }

        public Segment getSeg1()
        {
            return seg1;
        }

        public Segment getSeg2()
        {
            return seg2;
        }

        public Segment getSeg3()
        {
            return seg3;
        }

        public Segment getSeg4()
        {
            return seg4;
        }
    }

    /**
     * Get the instance of class
     * @return instance of MathOperations
     */
    @NotNull
    public static MathOperations getInstance()
    {
        // Created lazily; reading into a local means the returned value is never null.
        MathOperations tmp = operations;
        if(tmp == null) operations = tmp = new MathOperations();
        return tmp;
    }

    /**
     * Held softly, so the matrix may be dropped under memory pressure and is then rebuilt.
     */
    @NotNull
    private Matrix getMatrix22()
    {
        Matrix m22Loc = m22.get();
        if(m22Loc == null)
        {
            m22Loc = Matrix.newInstance(2,2);
            m22 = new SoftReference<Matrix>(m22Loc);
        }
        return m22Loc;
    }


    /**
     * Solves the system m * x = f by Gaussian elimination, the solution is written into r
     *
     * @param m matrix of the system
     * @param f right-hand side
     * @param r result vector (may be the same object as f)
     * @param inPlace if true, m itself is used as the work matrix and is changed
     */
    public void slauGauss(Matrix m, Vector f, Vector r, boolean inPlace) throws MathException, SlauNotResultException
    {
        // Pivots smaller than this after the row exchange mark the matrix as singular.
        final double EPSILON = 1e-10;
        if ( m.rows( ) != m.cols( ) )
        {
            throw new MathException(MathErrors.INCORRECT_SIZE_OPERAND, "slauGauss: m.rows()!=m.cols() : "+m.rows( ) +" != "+m.cols( ) );
        }
        if ( m.rows( ) != f.size( ) )
        {
            throw new MathException(MathErrors.INCORRECT_SIZE_OPERAND, "slauGauss: m.rows()!=f.size() : "+m.rows( ) +" != "+f.size( ) );
        }
        // When r and f are the same vector, f is overwritten with the solution.
        if ( r != f )
            r.assign( f );

        final int n = m.rows();
        Matrix _m;
        if (inPlace) _m = m;
        else _m = (Matrix)m.clone();
        final Matrix a = _m;
        // Forward pass with partial pivoting. The row with the largest absolute value in column i
        // is moved up, and r is swapped with it so each equation keeps its right-hand side.
        for ( int i = 0; i < n; i++ )
        {
            //  поиск ведущей строки
            double max = a.get( i, i );
            int maxi = i;
            for ( int k = i + 1; k < n; k++ )
                if ( Math.abs( max ) < Math.abs( a.get( k, i ) ) )
                {
                    maxi = k;
                    max = a.get( k, i );
                }
            if ( i != maxi )
            {
                a.swapRows( i, maxi );
                final double tmp = r.get( i );
                r.set( i, r.get( maxi ) );
                r.set( maxi, tmp );

            }
            // Tested after the swap, so it fails only when the whole remaining column is near
            // zero.
            if ( Math.abs( max ) < EPSILON )
            {
                // Вырожденная матрица
                throw new SlauNotResultException();

            }
            // The pivot row is divided by the pivot, leaving 1 on the diagonal, then the column
            // below it is cleared.
            a.set( i, i, 1 );
            for ( int j = i + 1; j < n; j++ )
                a.set( i, j, a.get( i, j ) / max );
            r.set( i, r.get( i ) / max );
            for ( int j = i + 1; j < n; j++ )
            {
                final double a_j_i = a.get( j, i );
                a.set( j, i, 0 );
                for ( int k = i + 1; k < n; k++ )
                {
                    final double a_i_k = a.get( i, k );
                    a.set( j, k, (a.get( j, k ) - a_j_i * a_i_k) );
                }
                final double r_i = r.get( i );
                r.set( j, (r.get( j ) - a_j_i * r_i) );
            }
        }

        // Back substitution. With a unit upper triangle, r[i] is already final when reached and is
        // subtracted from every row above.
        for ( int i = n - 1; i >= 0; i-- )
        {
            final double r_i = r.get( i );
            for ( int j = i - 1; j >= 0; j-- )
            {
                final double a_j_i = a.get( j, i );
                r.set( j, (r.get( j ) - a_j_i * r_i) );
                a.set( j, i, 0 );
            }

        }
        // A NaN pivot passes the test above, so the result is checked for NaN as well.
        if(r.hasNaN())throw new SlauNotResultException();
    }


    

    /**
     * Distance from specified point to the line laying on XY plane
     * @param line the line
     * @param point coordinates of the point
     * @return distance
     */
    public double distancePointLine( Line line, Vector point ) throws MathException
    {

        final Vector pointD = line.getDot( );
        final Vector gradV = line.getGrad( );
        final Vector np = point.clone();
        np.sub( point, pointD );
        // a*c - b*b is |np|^2|g|^2 - (np·g)^2, which equals the squared cross product; dividing by
        // c = |g|^2 gives the squared distance. Example: dot (0,0), grad (2,0), point (0,3): a =
        // 9, b = 0, c = 4, det 36, 36/4 = 9, distance 3. A zero grad makes c zero and the result
        // NaN.
        final double a = np.scale( np );
        final double b = np.scale( gradV );
        final double c = gradV.scale( gradV );
        final Matrix s = Matrix.newInstance( 2, 2 );
        s.set( 0, 0, a );
        s.set( 0, 1, b );
        s.set( 1, 0, b );
        s.set( 1, 1, c );
        return Math.sqrt( s.det( ) / c );
    }


     /**
     * Return a measure of acute angle between two lines
     * for algorithmic usage
     * @param line1
     * @param line2
     * @return double
     */
    public double angleLines(Line line1, Line line2)
    {
        Vector g1 = line1.getGrad();
        Vector g2 = line2.getGrad();
        // Returns the cosine, not the angle: 1 for parallel lines, 0 for perpendicular ones. The
        // absolute value makes it independent of grad direction. A larger value means a smaller
        // angle.
        return Math.abs(g1.scale(g2))/(g1.norm() * g2.norm());
    }

    /**
     * Работает только в двумерном пространстве
     */
    public double mathAngle( Vector v )
    {
        final double VFT = 1e-5;
        if ( v.size() != 2 )
            throw new IllegalArgumentException (  "v.size()!=2, (" + v.size() + ')' );
        final double len = v.norm();
        if ( len < VFT )
            throw new IllegalArgumentException ( "len==0" );

        // The angle runs clockwise from +Y in [0, 2π): (0,1) gives 0, (1,0) gives π/2, (0,-1)
        // gives π, (-1,0) gives 3π/2. asin of the x component gives the offset from the Y axis,
        // and the signs pick the quadrant. VFT lets near-zero components count as non-negative.
        final double cosx = v.get( 0 ) / len;
        final double siny = v.get( 1 ) / len;
        final double asinx = Math.abs(Math.asin( cosx ));
        double angle;
        if ( cosx > -VFT )
        {
            if ( siny > -VFT )
                angle = asinx;
            else
                angle = Math.PI - asinx;
        }
        else
        if ( siny > -VFT )
            angle = Math.PI * 2 - asinx;
        else
            angle = Math.PI + asinx;

        return angle;
    }


     /**
     * Работает только в двумерном пространстве
     */
    public double signedAngle(Vector v, double eps)
    {
        // Same clockwise-from-+Y angle as mathAngle, but in [-π, π], negative when x < -eps.
        // Example: (-1,-1) gives -3π/4. There is no size check, and a zero vector yields NaN.
        final double len = v.norm();
        final double cosx = v.get( 0 ) / len;
        final double siny = v.get( 1 ) / len;
        final double asinx = Math.abs(Math.asin( cosx ));
        double angle = asinx;
        if ( siny < -eps )
            angle = Math.PI - asinx;
        if ( cosx < -eps )
            angle = - angle;
        return angle;

    }
     /**
     * Работает только в двумерном пространстве
     */
    public double signedAngle(Vector v1, Vector v2, double eps)
    {
        final double a1 = signedAngle(v1, eps);
        final double a2 = signedAngle(v2, eps);
        double ra = (a2 - a1);
        if (Math.abs(ra) > (2*Math.PI)) ra -= (2*Math.PI)*(ra/(2*Math.PI));
        // Wraps the difference into [-π, π]. Example: a1 = -3π/4, a2 = 3π/4 gives 3π/2, wrapped to
        // -π/2.
        if (ra > Math.PI) ra -= 2*Math.PI;
        else
        if (ra < -Math.PI) ra += (2*Math.PI);
        return  ra;
    }

      /**
     * Работает только в двумерном пространстве
     */
    public double unsignedAngle(Vector v2, Vector v1, double eps)
    {
        // Arguments are passed on in the given order, so the turn is measured from v2 to v1.
        double ra = signedAngle(v2, v1, eps);
        if (ra < -eps) ra += 2*Math.PI;
        return ra;
    }


    /**
     * Returns a vector of the same length as v, turned 90 degrees. r is filled when given,
     * otherwise a new 2D vector is made. Example: (3,4): k = 4/3, rlen = 5/(5/3) = 3, result (-4,
     * 3).
     */
    public Vector perpendicularVector(Vector v, @Nullable Vector r)
    {
        final double VFT = 1e-5;
        if ( v.size() != 2 )
            throw new IllegalArgumentException (  "v.size()!=2, (" + v.size() + ')' );
        final double len = v.norm();
        if ( len < VFT )
            throw new IllegalArgumentException ( "len==0, epsilon = " + VFT );

        if ( r == null )
        {
          r = CoordinateFactory.newVector( 2 );
        }
        // Components are read before r is written, so r may be v itself.
        final double vx = v.get( 0 );
        final double vy = v.get( 1 );

        if ( Math.abs( vx ) < VFT )
        {
            r.set( 0, vy );
            r.set( 1, 0 );
        }
        else if ( Math.abs( vy ) < VFT )
        {
            r.set( 0, 0 );
            r.set( 1, vx );
        }
        else
        {
            // In this branch rlen equals |vx|, so the y component of the result is always
            // positive.
            final double k = vy / vx;
            final double rlen = len / Math.sqrt( k * k + 1 );
            r.set( 0, -k * rlen );
            r.set( 1, rlen );
        }
        return r;
    }


    /**
     * With out null, a new line through in's dot is built. Otherwise only out's grad is replaced
     * and its dot is kept.
     */
    public Line perpendicularLine(@NotNull Line in, Line out) throws NullPointerException
    {
        //\brief Вычисляет перпендикулярную прямую
        //\param in Входная прямая.
        Vector outg;
        
        if(out == null)
        {
            outg = in.getGrad().clone();
        }
        else
        {
            outg = out.getGrad();
        }
        // The grad chosen above serves as the result buffer for perpendicularVector.
        outg =  perpendicularVector(in.getGrad (), outg);
        if(out == null)
        {
            out = Line.newInstance(in.getDot().clone(), outg);
        }
        else
        {
            out.setGrad( outg);
        }

        return out;
    }

    /**
     * Rotate vector in 2d
     * @param vector original vector
     * @param angle angle (in radians)
     * @param result result vector
     * @return Rotated vector
     * @throws MathException
     */
    public Vector rotateVector(@NotNull Vector vector, double angle, @Nullable Vector result) throws MathException
    {
        if (vector.size() != 2) throw new MathException(MathErrors.INCORRECT_SIZE_VECTOR,"2");
        if (result == null) result = CoordinateFactory.newVector( vector.size() );
        // The angle is negated, so positive angles turn clockwise, matching mathAngle: (1,0)
        // rotated by π/2 becomes (0,-1).
        final double sinA = Math.sin(-angle);
        final double cosA = Math.cos(-angle);
        // x and y are read before writing, so result may be vector itself.
        final double x = vector.getX();
        final double y = vector.getY();
        final double nx = x*cosA - y*sinA;
        final double ny = y*cosA + x*sinA;
        result.setXY( nx, ny );

        return result;
    }
    
    /**
    * Intersect of a point and a line Returns coordinate parameter on the line
    * @param line line to operate
    * @param point Point to operate
    * @param eps epsilon for checking coincidence
    * @return coordinate parameter on the line
    */
    public double lineIntersectPoint( Line line, Vector point, double eps) throws MathException
    {
        if (point.size() != 2) throw new UnsupportedOperationException( "lineIntersectPoint вычисляется только для размерности равной 2: point.size()!=2" );
        if (line.size() != 2) throw new UnsupportedOperationException( "lineIntersectPoint вычисляется только для размерности равной 2: line.size()!=2" );
        final Vector dot = line.getDot( );
        final Vector grad = line.getGrad( );
        final Vector np = point.clone();
        np.sub( point, dot );
        // The parameter is taken from the grad component with the largest magnitude, avoiding
        // division by a near-zero component.
        int ind = 0;
        double max = grad.get( ind );
        for (int i = 1; i < grad.size( ); i++)
        {
             final double l = grad.get( i );
            if ( Math.abs(max)< Math.abs(l) )
            {
                max = l;
                ind = i;
            }
        }
        // k is the parameter of point along dot + k*grad. The residual distance to that point must
        // be under eps. Example: dot (0,0), grad (4,2), point (2,1) gives k = 0.5 and residual 0.
        // eps is a distance, while k is in grad units.
        final double k = np.get( ind )/max;
        final Vector nk = grad.clone();
        nk.mult( nk, k );
        np.sub( np, nk );
        if (np.norm()< eps)
        {
            return k;
        }else
            return Double.NaN;
    }

    /**
    * Оценка принадлежности точки сегменту
    * @param seg segment
    * @param point point
    * @return true if the point lies on the segment
    */
    public boolean segmentContainPoint(Segment seg, Vector point) throws MathException
    {
        return segmentContainPoint(seg, point, MATH_EPSILON, true);
    }

    /**
    * Оценка принадлежности точки сегменту
    * @param seg segment
    * @param point point
    * @param eps epsilon
    * @param exact if true, the distance from the point to the segment is compared with eps,
    *              otherwise the point has to lie strictly inside the segment
    * @return true if the point lies on the segment
    */
    public boolean segmentContainPoint(Segment seg, Vector point, double eps, boolean exact) throws MathException
    {
        if (exact)
        {
            final Vector pt0 = seg.getDot( );
            final Vector pt1 = seg.getMaxDot( );
            // The squared distance is compared with eps squared, so no square root is taken.
            final double d = Line2D.ptSegDistSq( pt0.getX( ), pt0.getY( ), pt1.getX( ), pt1.getY( ),
                                                               point.getX( ), point.getY( ) );
            return d < eps*eps;
        }
        else
        {
            // eps serves both as distance to the line and as margin in parameter units, so points
            // within that margin of either end give false.
            final double pt = lineIntersectPoint(seg, point, eps);
            if (Double.isNaN(pt)) return false;
            if (pt > 0+eps && pt <1-eps) return true;
        }
        return false;
    }

     /**
     * Returns if point lies on line
     * @param line line to operate
     * @param point point to operate
     * @param eps epsilon for checking coincidence
     * @return true if point lies on line
     */
    public boolean lineContainPoint(Line line, Vector point, double eps) throws MathException
    {
        final double pt = lineIntersectPoint(line, point, eps);
        return !Double.isNaN(pt);
    }


    
    /**
     * Проверяет перекрываются ли отрезки
     */
    public boolean overlapSegments(Segment iseg1, Segment iseg2, double eps, boolean countTouch) throws MathException
    {
        // Both endpoints of iseg1 must lie on iseg2's line; otherwise the segments are not
        // collinear and cannot overlap.
        final double ksi1                   = lineIntersectPoint( iseg2, iseg1.getDot( ), eps );
        if ( Double.isNaN( ksi1 ) )
            return false;
        final double ksi2                   = lineIntersectPoint( iseg2, iseg1.getMaxDot( ), eps );
        if ( Double.isNaN( ksi2 ) )
            return false;
        // Parameters are along iseg2, where 0 and 1 are its ends. Without countTouch, an endpoint
        // must lie strictly inside, or iseg1 must cover iseg2 entirely. Example: iseg2 (0,0)-(2,0)
        // with iseg1 (-1,0)-(3,0) gives -0.5 and 1.5.
        if ( !countTouch )
        {
          if ( ( ksi1  >  eps  )  &&  ( ksi1  <  ( 1 - eps ) ) )
          {
              return true;
          }
          if ( ( ksi2  >  eps  )  &&  ( ksi2  <  ( 1 - eps ) ) )
          {
              return true;
          }
          final double ksi1_l                 = Math.max( ksi1, ksi2 );
          final double ksi2_l                 = Math.min( ksi1, ksi2 );
          if ( ( ksi2_l  <  -eps )  &&  ( ksi1_l  >  ( 1 + eps ) ) )
          {
              return true;
          }
        }
        else
        {
          // Here sharing only an endpoint also counts.
          if ( ( ksi1  >  -eps  )  &&  ( ksi1  <  ( 1 + eps ) ) )
          {
              return true;
          }
          if ( ( ksi2  >  -eps  )  &&  ( ksi2  <  ( 1 + eps ) ) )
          {
              return true;
          }
          final double ksi1_l                 = Math.max( ksi1, ksi2 );
          final double ksi2_l                 = Math.min( ksi1, ksi2 );
          if ( ( ksi2_l  <  eps )  &&  ( ksi1_l  >  ( 1 - eps ) ) )
          {
              return true;
          }
        }
        return false;
    }


    
    /**
    * Рассчитывает точку пересечения двух линий
    * @param iline1 first line
    * @param iline2 second line
    * @param result coefficients of the intersection
    */
    public void intersectionLines(Line iline1, Line iline2, Vector result) throws MathException
    {
        intersectionLinesCoefficients (iline1, iline2, result);
    }

    /**
     * Solves t*g1 + u*g2 = p2 - p1 for two plane lines. t, the parameter on iline1, goes to
     * result[0] and u to result[1]. u is minus the parameter on iline2, so callers negate it.
     * Example: dot (0,0) grad (2,0) against dot (1,-1) grad (0,2) gives t = 0.5, u = -0.5, both
     * meeting at (1,0). Parallel lines throw SlauNotResultException.
     */
    void intersectionLinesCoefficients(Line iline1, Line iline2, Vector result) throws MathException
    {
        final int s1 = iline1.size();
        final int s2 = iline2.size();
        final int s = Math.max(s1,s2);
        if (s != 2)
                throw new UnsupportedOperationException("Данная функция не считает точку пересечения двух линий для пространст выше двух вследствии усложнения алгоритма.");

        final Vector p1 = iline1.getDot();
        final Vector p2 = iline2.getDot();
        final Vector g1 = iline1.getGrad();
        final Vector g2 = iline2.getGrad();

        // p1 + t*g1 = p2 + s*g2  ->  t*g1 + u*g2 = p2 - p1, где u = -s
        result.sub(p2,p1);
        Matrix A;
        // The cached 2x2 matrix is reused and fully overwritten on every call, and slauGauss
        // changes it in place, so its contents never carry over between calls.
        if (s == 2) A = getMatrix22();
        else
          A = Matrix.newInstance( s, 2 );

        for (int i = 0; i < g1.size( ); i++)
        {
            A.set( i, 0, g1.get( i ) );
            A.set( i, 1, g2.get( i ) );
        }
        // result serves as both right-hand side and solution, so slauGauss skips the copy.
        slauGauss(A, result, result, true);
    }



    /**
     * Рассчитывает точку пересечения двух линий
     * @return NaN если прямые параллельны (или не определены), коэфициент пересечения если нет.
     */
    public double intersectionLines( Line iline1, Line iline2 ) throws MathException
    {
        // Returns only the parameter on iline1. Parallel lines give NaN instead of an exception.
        final Vector result = CoordinateFactory.newVector( 2 );
        try {
          intersectionLinesCoefficients(iline1, iline2, result);
        } catch (SlauNotResultException e) {
            return Double.NaN;
        }
      return result.get( 0 );
    }


    /**
    * Рассчитывает точку пересечения линии и сегмента в плоскости
    * @param iseg1 segment
    * @param iline1 line
    * @param eps epsilon
    * @param inner point should be inside segment
    * @return coefficient of the intersection on the segment or NaN
    */
    public double intersectionSegmentLine(Segment iseg1, Line iline1, double eps, boolean inner) throws MathException
    {
        final Vector result = CoordinateFactory.newVector( 2 );
        try {
          intersectionLinesCoefficients (iseg1, iline1, result);
        } catch (SlauNotResultException e) {
            return Double.NaN;
        }

        double ksi = result.get(0);
        double pt =  -result.get(1);
        // eps is a distance, and dividing by the grad length turns it into segment parameter
        // units: eps 0.01 on a grad of length 10 gives 0.001. inner true widens the accepted range
        // past both ends, false narrows it.
        double dist = inner?eps:-eps;
        dist/= iseg1.getGrad().norm();
        if ((ksi<-dist)||(ksi> 1+dist)) return Double.NaN;
        return ksi;
    }


    /**
    * Рассчитывает точку пересечения линии и сегмента
    * @param iline1 line
    * @param iseg1 segment
    * @param eps epsilon
    * @param inner1 start of the segment is checked with inner tolerance
    * @param inner2 end of the segment is checked with inner tolerance
    * @return coefficient of the intersection on the line or NaN
    */
    public double intersectionLineSegment( Line iline1, Segment iseg1, double eps, boolean inner1, boolean inner2 ) throws MathException
    {
        final Vector result = CoordinateFactory.newVector( 2 );
        try {
          intersectionLinesCoefficients (iline1, iseg1, result);
        } catch (SlauNotResultException e) {
            return Double.NaN;
        }
        final double ksi = result.get( 0 );
        final double pt =  -result.get( 1 );
        final double modg = iseg1.getGrad().norm();
        // The segment tolerance is set per end, inner1 for the start and inner2 for the end, each
        // widening when true. The value returned is the parameter on the line.
        double dist = eps/modg * (inner1?1:-1);
        if ((pt< -dist)) return Double.NaN;
        dist = eps * (inner2?1:-1)/ modg;
        if ((pt> 1+dist)) return Double.NaN;
        return ksi;
    }


    /**
    * Рассчитывает точку пересечения линии и сегмента
    * @param iline line
    * @param iseg1 segment
    * @param eps epsilon
    * @param inner point should be inside segment
    * @return coefficient of the intersection on the line or NaN
    */
    public double intersectionLineSegment(Line iline, Segment iseg1, double eps, boolean inner) throws MathException
    {
        return intersectionLineSegment(iline, iseg1, eps, inner, inner);
    }


    /**
     * Рассчитывает точку пересечения двух сегментов
     * @return коэфициент пересечения или null, если точка пересечения не определена
     */
    @Nullable
    public Double intersectionSegments( Segment iseg1,  Segment iseg2, boolean inner1, boolean inner2, boolean inner3, boolean inner4) throws MathException
    {
        final Vector result = CoordinateFactory.newVector( 2 );

        try
        {
          intersectionLinesCoefficients( iseg1, iseg2, result );
        }

        catch ( final SlauNotResultException e )
        {
          return null;
        }
        final double ksi = result.get( 0 );
        double modg = iseg1.getGrad().norm();
        double t;
        final double pt = -result.get( 1 );
        // Fixed 1e-5 tolerance. inner1 and inner2 act on the start and end of iseg1, inner3 and
        // inner4 on those of iseg2, each widening when true.
        t = (inner1 ?-1e-5:1e-5)/ modg;
        if (((ksi< t)) || (( ksi> 1+(inner2 ?1e-5:-1e-5)/ modg) )) return null;
        modg = iseg2.getGrad().norm();
        t = (inner3 ?-1e-5:1e-5)/ modg;
        if (((pt< t)) || (( pt> 1+(inner4 ?1e-5:-1e-5)/ modg) )) return null;
        return ksi;
    }


    /**
     * Рассчитывает точку пересечения двух сегментов
     * @return коэфициент пересечения или null, если точка пересечения не определена
     */
    @Nullable
    public Double intersectionSegments( Segment iseg1,  Segment iseg2 ) throws MathException
    {
        // Defaults are tolerance 1e-5 with ends included.
        double ks = intersectionSegments( iseg1,  iseg2, 1e-5, true );
        if( Double.isNaN( ks ) )
            return null;
        return ks;
    }

    /**
     * Рассчитывает точку пересечения двух сегментов
     * @return null если прямые параллельны (или не определены), коэфициент пересечения если нет.
     */
    @Nullable
    public Double intersectionSegments( Segment iseg1,  Segment iseg2, boolean inner ) throws MathException
    {
        double ks = intersectionSegments( iseg1,  iseg2, 1e-5, inner );
        if( Double.isNaN( ks ) )
            return null;
        return ks;
    }


    /**
     * Рассчитывает точку пересечения двух сегментов
     * @return NaN если прямые параллельны (или не определены), коэфициент пересечения если нет.
     */
    public double intersectionSegments( Segment iseg1,  Segment iseg2, double eps, boolean inner ) throws MathException
    {
        return intersectionSegments( iseg1,  iseg2, eps, inner, inner );
    }
  /**
   * Рассчитывает точку пересечения двух сегментов
   * @return коэфициент пересечения или null, если точка пересечения не определена
   */
    @Nullable
    public Double intersectionSegments( Segment iseg1,  Segment iseg2, boolean inner1, boolean inner2) throws MathException
    {
        double ks = intersectionSegments( iseg1,  iseg2, 1e-5, inner1, inner2 );
        if( Double.isNaN( ks ) )
            return null;
        return ks;
    }

    /**
     * inner1 sets the tolerance at both ends of iseg1 and inner2 at both ends of iseg2, widening
     * when true. The value returned is the parameter on iseg1.
     */
    public double intersectionSegments( Segment iseg1,  Segment iseg2, double eps, boolean inner1, boolean inner2 ) throws MathException
    {
        final double ksi, pt;
        final Vector result = CoordinateFactory.newVector( 2 );
        try {
          intersectionLinesCoefficients (iseg1, iseg2, result);
        } catch (SlauNotResultException e) {
            return Double.NaN;
        }

        ksi = result.get(0);
        double modg = iseg1.getGrad().norm();
        double t = -eps * (inner1? -1:1)/modg;
        if (((ksi<-t)) || (( ksi> 1+t) )) return Double.NaN;
        modg = iseg2.getGrad().norm();
        pt = -result.get(1);
        t = -eps * (inner2? -1:1)/modg;
        if (((pt<-t)) || (( pt>1+t) )) return Double.NaN;
        return ksi;
    }


    public double intersectionLinesAdapt(Line iline1, Line iline2, double eps, boolean inner) throws MathException
    {
        final double ksi, pt;
        final Vector result  = CoordinateFactory.newVector(2);
        try {
          intersectionLinesCoefficients (iline1, iline2, result);
        } catch (SlauNotResultException e) {
            return Double.NaN;
        }

        ksi = result.get(0);
        pt = -result.get(1);
        final double t = inner?eps:-eps;
        // Range checks apply only to arguments that are Segments; a plain Line is unbounded.
        if (iline1 instanceof Segment)
        {
            double dist = t;
            dist/=((Segment)iline1).getGrad().norm();
            if((ksi<-dist) || (ksi>1+dist)) return Double.NaN;
        }
        if (iline2 instanceof Segment)
        {
            double dist = t;
            dist/=((Segment)iline2).getGrad().norm();
            if((pt<-dist) || (pt>1+dist)) return Double.NaN;
        }
        return ksi;

    }



    /**
     * Находит расстояние от точки до линии
     * @param a - начало линии
     * @param b - конец линии
     * @param c - точка
     * @return расстояние от точки до линии
     */
    public double distancePointLine( Vector a, Vector b, Vector c)
    {
        final double ab = Math.hypot(a.get(0) - b.get(0), a.get(1) - b.get(1));
        final double ac = Math.hypot(a.get(0) - c.get(0), a.get(1) - c.get(1));
        final double bc = Math.hypot(c.get(0) - b.get(0), c.get(1) - b.get(1));
        // Heron's formula gives the area from the three sides, and distance = 2*area/ab, measured
        // to the infinite line through a and b. Example: a (0,0), b (4,0), c (0,3): sides 4, 3, 5,
        // p = 6, area 6, distance 3. Coincident a and b give NaN.
        final double p = (ab + ac + bc) / 2d;
        return 2d * Math.sqrt(Math.max(0d, p * (p - ab) * (p - ac) * (p - bc))) / ab;
    }


   /**
    * Оценка пересечения сегмента рамкой
    */

  public boolean intersectionSegmentBound( @NotNull Segment seg,  @NotNull BoundRect bound, double eps)
      throws MathException
  {
    double dif1;
    double dif2;
    // Only crossings with the four sides count, so a segment lying wholly inside the rectangle
    // returns false. Sides are tested in order and the first hit returns.
    final SegmentBoundRect segmentRect = getSegmentRect( bound );

    dif1 = intersectionSegments(seg, segmentRect.getSeg1(), eps, true);
    if (!Double.isNaN( dif1 ))
      return true;

    dif2 = intersectionSegments(seg, segmentRect.getSeg2(), eps, true);
    if (!Double.isNaN( dif2 ))
      return true;

    dif1 = intersectionSegments(seg, segmentRect.getSeg3(), eps, true);
    if (!Double.isNaN( dif1 ))
      return true;

    dif2 = intersectionSegments(seg, segmentRect.getSeg4(), eps, true);
    if (!Double.isNaN( dif2 ))
      return true;

    return false;
  }


  public boolean intersectionSegmentBound( @NotNull Segment seg,  @NotNull BoundRect bound)
      throws MathException
  {
    return intersectionSegmentBound( seg, bound, 1e-5 );
  }
}
