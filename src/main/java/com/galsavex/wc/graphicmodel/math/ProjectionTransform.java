package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CartesianCS;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_EllipsoidalCS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Iterator;

/**
 * Преобразование системы координат в пикселы
 * 
 * 
 */
public class ProjectionTransform {

    /**
     * Преобразование координата - точка
     * 
     * @param crs система координат
     * @param coordinate координата
     * @param panelWidth ширина прорисовки
     * @param panelHeight высота прорисовки
     * @param originCoord координата центра области прорисовки
     * @param scale масштаб
     *
     * @return преобразованную точку
     */
    public static Point convertCoordToPoint(SC_SingleCRS crs,
                                            Coordinate coordinate,
                                            int panelWidth, int panelHeight,
                                            Coordinate originCoord,
                                            double scale) {

        // X is drawn vertically and Y horizontally; screen y grows downward, so the X offset is
        // subtracted. k is evaluated at the origin's X, not at the point's.
        double k = getK(crs, originCoord.getX());

        // Широта - Х, Долгота - У
        int x = (int) (panelWidth / 2 + (coordinate.getY() - originCoord.getY()) * scale);
        // panelWidth / 2 and panelHeight / 2 are integer divisions and the cast truncates toward
        // zero, so for odd panel sizes this can differ from convertCoordToPointDouble by up to a
        // pixel.
        int y = (int) (panelHeight / 2 - (coordinate.getX() - originCoord.getX()) * scale
            * k);

        return new Point(x, y);
    }

    /**
     * Преобразование координат - точка с двойной точной
     *
     * @param coordinate координата
     * @param panelHeight высота прорисовки
     * @param panelWidth ширина прорисовки
     * @param originCoord координата центра области прорисовки
     * @param scale масштаб
     * @return преобразованную точку с двойной точностью
     */
    public static Point2D.Double convertCoordToPointDouble(SC_SingleCRS crs,
                                                           Coordinate coordinate,
                                                           int panelWidth,
                                                           int panelHeight,
                                                           Coordinate originCoord,
                                                           double scale) {
        // Same mapping as convertCoordToPoint but with 2.0, so a panel 801 wide centres at 400.5,
        // not 400.
        double k = getK(crs, originCoord.getX());

        // Широта - Х, Долгота - У
        double x = (panelWidth / 2.0 +
            (coordinate.getY() - originCoord.getY()) * scale);
        double y = (panelHeight / 2.0 -
            (coordinate.getX() - originCoord.getX()) * scale * k);

        return new Point2D.Double(x, y);
    }

    /**
     * Преобразование точки координаты
     *
     * @param crs
     * @param point точка
     * @param panelWidth ширина прорисовки
     * @param panelHeight высота прорисовки
     * @param originCoord координата центра области прорисовки
     * @param scale масштаб
     *
     * @return преобразованную координату
     */
    public static Coordinate convertPointToCoord(SC_SingleCRS crs, Point point,
                                                 int panelWidth,
                                                 int panelHeight,
                                                 Coordinate originCoord,
                                                 double scale) {

        // Inverse of convertCoordToPoint, up to pixel rounding. A zero scale or k yields infinite
        // or NaN coordinates.
        double k = getK(crs, originCoord.getX());

        // Широта - Х, Долгота - У
        double y = ((point.x - panelWidth / 2) / scale +
            originCoord.getY());
        double x = (originCoord.getX() -
            (point.y - panelHeight / 2) / (k * scale));

        return CoordinateFactory.newAdvancedCoordinate(x, y);

    }

    /**
     * Преобразование точки с двойной точностью координаты
     *
     * @param point точка с двойной точностью
     * @param panelHeight высота прорисовки
     * @param panelWidth шириа прорисовки
     * @param originCoord координата центра области прорисовки
     * @param scale масштаб
     *
     * @return преобразованную координату
     */
    public static Coordinate convertPointDoubleToCoord(SC_SingleCRS crs,
                                                       Point2D.Double point,
                                                       int panelWidth,
                                                       int panelHeight,
                                                       Coordinate originCoord,
                                                       double scale) {
        // Inverse of convertCoordToPointDouble.
        double k = getK(crs, originCoord.getX());

        // Широта - Х, Долгота - У
        double y = ((point.getX() - panelWidth / 2.0) / scale +
            originCoord.getY());
        double x = (originCoord.getX() -
            (point.getY() - panelHeight / 2.0) / (k * scale));

        return CoordinateFactory.newAdvancedCoordinate(x, y);
    }

    /**
     * Получение матрицы преобразования
     *
     * @param crs
     * @param panelWidth
     * @param panelHeight
     * @param scale
     * @param originCoord
     * @return матрицу преобразований
     */
    public static AffineTransform getProjetionTransform(SC_SingleCRS crs,
                                                        int panelWidth,
                                                        int panelHeight,
                                                        double scale,
                                                        Coordinate originCoord) {

        double k = getK(crs, originCoord.getX());

        // Arguments are (m00, m10, m01, m11, m02, m12): screen x = scale*Y + shift, screen y =
        // -scale*k*X + shift. This is the mapping of convertCoordToPointDouble, except that
        // panelWidth / 2 and panelHeight / 2 are integer divisions here.
        return new AffineTransform((double) 0, (-scale * k),
                                   scale, (double) 0,
                                   (panelWidth / 2 -
                                       scale * originCoord.getY()),
                                   (panelHeight / 2 + scale * k *
                                       originCoord.getX()));
    }

    /**
     * Получение обратной матрицы преобразования
     *
     * @param crs
     * @param panelWidth
     * @param panelHeight
     * @param scale
     * @param originCoord
     * @return обратную матрицу преобразования
     */
    public static AffineTransform getInverseProjetionTransform(
        SC_SingleCRS crs,
        int panelWidth, int panelHeight,
        double scale,
        Coordinate originCoord) {
        try {
            // The determinant is scale*scale*k, so inversion fails only when scale or k is zero;
            // the stack trace is then printed and null returned, which callers must handle.
            return getProjetionTransform(crs, panelWidth, panelHeight, scale,
                                         originCoord).
                createInverse();
        }
        catch (NoninvertibleTransformException ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Получение масштаба
     *
     * @param crs
     * @param rect граница
     * @param scrWidth ширина экрана
     * @param scrHeight высота экрана
     * @return масштаб
     */
    public static double getScale(SC_SingleCRS crs, BoundRect rect,
                                  int scrWidth, int scrHeight) {
        double scale;
        // The extent from getWidth is matched to the screen height and the one from getHeight to
        // the screen width, following the axis swap above. The smaller ratio selects the limiting
        // direction. A zero extent gives Infinity here, not an exception.
        if (scrHeight / (rect.getWidth() *
                         getKX(crs, rect.getCenter().getX())) <
            scrWidth / (rect.getHeight() *
                        getKY(crs, rect.getCenter().getX()))) {
            // Fallback when the chosen extent is zero, so the result stays finite.
            scale = 28.34645669291339;
            if (rect.getWidth() != 0) {
                scale = scrHeight / (rect.getWidth() *
                                     getK(crs, rect.getCenter().getX()));
            }
        }
        else {
            scale = 28.34645669291339;
            if (rect.getHeight() != 0) {
                scale = scrWidth / rect.getHeight();
            }
        }
        return scale;
    }

    public static double calculateScaleForBound(SC_SingleCRS crs,
                                                BoundRect rect, int panelWidth,
                                                int panelHeight) {
        // Same choice as getScale but without the fallback: a zero extent in the chosen branch
        // returns Infinity, or NaN if the panel size is also zero.
        if (panelHeight / (rect.getWidth() *
                           getKX(crs, rect.getCenter().getX())) <
            panelWidth / (rect.getHeight() *
                          getKY(crs, rect.getCenter().getX()))) {
            return panelHeight /
                (rect.getWidth() * getK(crs, rect.getCenter().getX()));
        }
        else {
            return panelWidth / rect.getHeight();
        }
    }

    /**
     * Получение прямоугольника экрана по коэффициентам
     *
     * @param crs система координат
     * @param panelWidth ширина прорисовки
     * @param panelHeight высота прорисовки
     * @param originCoord координата центра области прорисовки
     * @param scale масштаб
     * @return прямоугольник экрана
     */
    public static BoundRect calculateScreenBound(SC_SingleCRS crs,
                                                 int panelWidth,
                                                 int panelHeight,
                                                 Coordinate originCoord,
                                                 double scale) {
        double k = getK(crs, originCoord.getX());

        // The X range follows from the panel height and the Y range from the width. Example:
        // height 600, k 1, scale 10 gives X from origin-30 to origin+30. left and right hold X
        // bounds; botton and top hold Y bounds.
        double left = originCoord.getX() - panelHeight / 2.0 / (k * scale);
        double botton = originCoord.getY() - panelWidth / 2.0 / scale;
        double right = originCoord.getX() + panelHeight / 2.0 / (k * scale);
        double top = originCoord.getY() + panelWidth / 2.0 / scale;

        return new BoundRect(CoordinateFactory.newAdvancedCoordinate(left,
            botton),
                             CoordinateFactory.newAdvancedCoordinate(right, top));
    }

    /**
     * Смещение графических координат
     *
     * @param crs система кординат
     * @param coordinate координата смещения
     * @param panelWidth смещение по горизонтали в пикселах
     * @param panelHeight смещение по вертикали в пикселах
     * @param originCoord исходная координата
     * @param scale масштаб
     *
     * @return смещенную координату
     */
    public static Coordinate move(SC_SingleCRS crs,
                                  Coordinate coordinate,
                                  int panelWidth, int panelHeight,
                                  Coordinate originCoord,
                                  double scale) {
        // Overwrites and returns the passed coordinate; its previous value is not read. The panel
        // sizes act as pixel offsets: a positive panelHeight raises X, a positive panelWidth
        // lowers Y.
        double k = getK(crs, originCoord.getX());

        // Широта - Х, Долгота - У
        coordinate.setXY((originCoord.getX() +
                                   panelHeight / (scale * k)),
                         (originCoord.getY() - panelWidth / scale));
        return coordinate;
    }

    /**
     * Перевод масштаба на изображении в реальный масштаб
     *
     * @param crs
     * @param scale масштаб
     * @param coordinate координата
     * @return реальный масштаб
     */
    public static double imageScaleToReal(SC_SingleCRS crs, double scale,
                                          Coordinate coordinate) {
        // Only an ellipsoidal system changes k; null and all other systems keep 1.
        double k = 1;
        if (crs == null) {
            k = 1;
        }
        else {
            if ((Object) crs.getCoordinateSystem() instanceof CS_EllipsoidalCS) {
                k = getKY(crs, coordinate.getX());
            }
        }
        // Applying this formula twice with the same k returns the original scale. Example: scale
        // 10, k 1 gives 7200/25.4 ≈ 283.46. realScaleToImage uses the same formula.
        return 7200.0 * k / (scale * 2.54);
    }

    /**
     * Перевод масштаба на изображении в экранный масштаб
     *
     * @param crs
     * @param scale масштаб
     * @param coordinate
     * @return экранный масштаб
     */
    public static double realScaleToImage(SC_SingleCRS crs, double scale,
                                          Coordinate coordinate) {
        double k = 1;
        if (crs == null) {
            k = 1;
        }
        else {
            if ((Object) crs.getCoordinateSystem() instanceof CS_EllipsoidalCS) {
                k = getKY(crs, coordinate.getX());
            }
        }
        return 7200.0 * k / (scale * 2.54);
    }

    /**
     * Получение коэффициента искажения
     *
     * @param x координата
     * @return коэффициент искажения
     */
    public static double getK(SC_SingleCRS crs, double x) {
        // getKX is the length of one degree of X starting at x, getKY the length of one degree of
        // Y at X = x; for null or Cartesian systems both are 1. As getKY approaches zero near ±90,
        // this ratio grows without bound.
        return getKX(crs, x) / getKY(crs, x);
    }

    /**
     * Получение коэффициента искажения по Y
     *
     * @param crs система координат
     * @param x координат
     * @return коэффициент искажения по Y
     */
    public static double getKY(SC_SingleCRS crs, double x) {
        if ((crs == null ||
            (crs.getCoordinateSystem() instanceof CS_CartesianCS))) {
            return 1.0; // Вкачестве плоских прямоугольных координат
        }
        else {
            if ((Object) crs.getCoordinateSystem() instanceof CS_EllipsoidalCS) {
                //для меркатора
                double latitude = Math.toRadians(x);

                // значения по Красовскому (размер экватора, сплюснутость к полюсу)
                double p1 = 6388958.4431;
                double p2 = -10726.932;
                double p3 = 13.5077;
                double p4 = -0.0189;

                // Радиус на данной широте
                double R = p1 + p2 * Math.cos(2. * latitude) +
                    p3 * Math.cos(4. * latitude) +
                    p4 * Math.cos(6. * latitude);
                // Длина окружности радиуса R
                double L = 2. * Math.PI * R;

                // Длина параллели
                double Lp = L * Math.cos(latitude);

                // Length of one degree of parallel: R·cos(latitude)·2π/360, with x in degrees. At
                // x = 0, R ≈ 6378245, giving about 111321. abs keeps the value positive where cos
                // is negative.
                return Math.abs(Lp / 360);
            }
            else {
                return 1;
            }
        }

    }

    /**
     * Получение коэффициента искажения по X
     *
     * @param crs ссистема координат
     * @param x коориднация
     * @return коэффициент иакжения по Х
     */
    public static double getKX(SC_SingleCRS crs, double x) {
        if ((crs == null ||
            (crs.getCoordinateSystem() instanceof CS_CartesianCS))) {
            return 1.0; // Вкачестве плоских прямоугольных координат
        }
        else {
            if ((Object) crs.getCoordinateSystem() instanceof CS_EllipsoidalCS) {
                //для меркатора
                double latitude = x + 1;
                latitude = Math.toRadians(latitude);

                // значения по Красовскому (размер экватора, сплюснутость к полюсу)
                double p1 = 6367558.4969;
                double p2 = -16036.4803;
                double p3 = 16.8281;
                double p4 = -0.0220;

                double latitudeX = x;
                latitudeX = Math.toRadians(latitudeX);
                double f1 = latitudeX * p1 + p2 * Math.sin(2. * latitudeX) +
                    p3 * Math.sin(4. * latitudeX) +
                    p4 * Math.sin(6. * latitudeX);
                double f2 = latitude * p1 + p2 * Math.sin(2. * latitude) +
                    p3 * Math.sin(4. * latitude) +
                    p4 * Math.sin(6. * latitude);

                // Difference of the series at x+1 and at x degrees, i.e. the arc for one degree
                // starting at x; about 110.6 thousand at x = 0.
                return Math.abs(f2 - f1);
            }
            else {
                return 1;
            }
        }

    }

    /**
     * Вычисление периметра многоугольника
     *
     * @param crs cистема координат
     * @param obj графический примитив
     * @return периметр
     */
    public static double getPerimeter(SC_SingleCRS crs, GraphicObject obj) {
        double perimeter = 0;
        // Sums the perimeter of every contour; with no contours the result is 0. Each element must
        // be a GraphicPrimitive or the cast throws ClassCastException.
        Iterator i = obj.getContours();
        while (i.hasNext()) {
            perimeter += ( (GraphicPrimitive) i.next()).perimeter(crs);
        }
        return perimeter;
    }

    /**
     * Расчет длины отрезка
     * @param a точка а
     * @param b точка б
     */
    public static double getLenght(SC_SingleCRS crs, Coordinate a, Coordinate b)
        {
        double lenght;
        if ((crs == null ||
            crs.getCoordinateSystem() instanceof CS_CartesianCS)) {
            // Plane Euclidean distance in coordinate units.
            lenght = Point.distance(a.getX(), a.getY(), b.getX(), b.getY());
        }
        else {
            if ((Object) crs.getCoordinateSystem() instanceof CS_EllipsoidalCS) {
                //приблизительно по Гельмерту
                if (a.equals(b)) {
                    // Equal points return at once, before the series.
                    return 0;
                }
                // Differences are multiplied by 3600 and divided by 10000 before the series. delta
                // comes from X, fi from Y, and L is the mean X in radians.
                double delta = Math.abs(b.getX() - a.getX()) * 3600;
                double L = Math.toRadians( (a.getX() + b.getX()) / 2.);
                double fi = Math.abs(b.getY() - a.getY()) * 3600;

                double del = delta / 10000.;
                double q = fi / 10000.;
                double del2 = del * del;
                double q2 = q * q;
                double del2q = del2 * q;
                double delq2 = del * q2;
                double del3 = del2 * del;
                double q3 = q2 * q;
                double cosL = Math.cos(L);
                double cosl2 = cosL * cosL;
                double cosl3 = cosl2 * cosL;
                double cosl4 = cosl3 * cosL;
                double cosl5 = cosl4 * cosL;
                double cosl6 = cosl5 * cosL;

                double M = 103422.05 * cosL;
                double N = 9.5144 * cosL + 0.5525 * cosl3 - 0.0078 * cosl5;
                double P = -10.1287 * cosL + 10.1287 * cosl3;
                double m = 103422.05 - 696.9116 * cosl2 + 4.6954 * cosl4 -
                    0.0310 * cosl6;
                double n = -30.3860 + 10.3334 * cosl2 - 0.2061 * cosl4 +
                    0.0014 * cosl6;
                double p2 = -0.2048 + 0.4192 * cosl2 - 0.0124 * cosl4;
                double Eq = (593.60216 + cosl2) / (197.867385 + cosl2);

                double numerator = M * q + N * del2q + P * q3;
                double denominator = m * del + n * delq2 + p2 * del3;
                double tetta = Math.atan(numerator / denominator);
                double sintet = Math.sin(tetta);
                double costet = Math.cos(tetta);
                // Two estimates of the same length, numerator/sin and denominator/cos of one angle. A zero
                // term skips its division, which avoids 0/0. If both are non-zero they are
                // averaged; otherwise the non-zero one is kept.
                lenght = (numerator == 0) ? 0 : (Eq * numerator / sintet);
                double Dnm = denominator;
                double Dzm = (Dnm == 0) ? 0 : (Eq * Dnm / costet);
                lenght = (lenght != 0 && Dzm != 0) ? (lenght + Dzm) / 2 : lenght + Dzm;
            }
            else { // а больше нет вроде пока
                // Any other coordinate system uses the plane distance.
                lenght = Point2D.distance(a.getX(), a.getY(), b.getX(), b.getY());
            }
        }
        return lenght;
    }

}
