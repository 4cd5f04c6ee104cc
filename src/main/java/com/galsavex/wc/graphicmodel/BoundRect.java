package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicrender.objectrenderer.BoundRectRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.Renderable;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Представляет собой минимальный прямоугольник, в котором целиком лежит геометрический объект
 */
public class BoundRect implements Renderable, Externalizable, Cloneable {

    private static final long serialVersionUID = 2723823047502017548L;

    /** Точка, содержащая минимальное значение координат */
    private double[] min;

    /** Точка, содержащая максимальное значение координат */
    private double[] max;

    /** Признак пустоты */
    private boolean empty;

    /** Конструктор по умолчанию (для поддержки Externalizable) */
    public BoundRect() { }

    /**
     * Конструктор
     * @param numDim - количество измерений
     */
    public BoundRect(int numDim) {
        // The arrays start zero-filled and are not a real extent, so the empty flag marks them.
        // The first add replaces both arrays.
        min = new double[numDim];
        max = new double[numDim];
        empty = true;
    }

    /**
     * Конструктор
     * @param c1 - левый нижний угол прямоугольника
     * @param c2 - правый верхний угол прямоугольника
     */
    public BoundRect(Coordinate c1, Coordinate c2) {
        // The corners may come in any order. Taking min and max per axis keeps min <= max, and
        // only X and Y are stored.
        min = new double[] {Math.min(c1.getX(), c2.getX()), Math.min(c1.getY(), c2.getY())};
        max = new double[] {Math.max(c1.getX(), c2.getX()), Math.max(c1.getY(), c2.getY())};
        empty = false;
    }

    /**
     * Конструктор
     * @param minX - координата левого нижнего угла по оси X
     * @param minY - координата левого нижнего угла по оси Y
     * @param maxX - координата правого верхнего угла по оси X
     * @param maxY - координата правого верхнего угла по оси Y
     */
    public BoundRect (double minX, double minY, double maxX, double maxY) {
        // Arguments are reordered per axis, so BoundRect(5, 0, 1, 3) gets min (1,0) and max (5,3).
        min = new double[]{Math.min(minX, maxX), Math.min(minY, maxY)};
        max = new double[]{Math.max(minX, maxX), Math.max(minY, maxY)};
        empty = false;
    }

    /**
     * Конструктор, создающий копию указанного прямоугольника.
     * @param r - Прямоугольник, который был скопирован
     */
    public BoundRect(BoundRect r) {
        // Only X and Y are copied into new arrays, so the copy shares no storage with r. The
        // source must have at least two axes.
        min = new double[]{r.getMinX(), r.getMinY()};
        max = new double[]{r.getMaxX(), r.getMaxY()};
        empty = r.empty;
    }

    /**
     * Число измерений прямоугольника
     */
    public int getNumDim() {
        // Both arrays normally have the same length, and the larger is returned.
        return Math.max(min.length, max.length);
    }

    /** @return <b>true</b> - прямоугольник ничего не содержит */
    public boolean isEmpty() {
        return empty;
    }

    /**
     * Координаты нижней левой вершины
     */
    public double[] getMin() {
        // This is the live array, so writing into it changes this rectangle.
        return min;
    }

    /**
     * Координаты верхней правой вершины
     */
    public double[] getMax() {
        return max;
    }

    /** @return минимальное значение координаты по оси Ox */
    public double getMinX() {
        // The empty flag is not checked here. On an empty rectangle this returns whatever the
        // arrays hold.
        return min[0];
    }

    /** @return минимальное значение координаты по оси Oy */
    public double getMinY() {
        return min[1];
    }

    /** @return максимальное значение координаты по оси Ox */
    public double getMaxX() {
        return max[0];
    }

    /** @return максимальное значение координаты по оси Oy */
    public double getMaxY() {
        return max[1];
    }

    /** @return ширина прямоугольника */
    public double getWidth() {
        return max[0] - min[0];
    }

    /** @return высота прямоугольника */
    public double getHeight() {
        return max[1] - min[1];
    }

    /** @return сторона прямоугольника по оси Oi*/
    public double getDelta(int i) {
        return max[i] - min[i];
    }

    /** @return центр описанного прямоугольника */
    public Coordinate getCenter() {
        // Only two axes are used, even when the rectangle has more. For min (0,2) and max (4,6)
        // the center is (2,4).
        int n = 2;
        Coordinate res = CoordinateFactory.newAdvancedCoordinate(n);
        for(int i = 0; i < n; i++)
            res.set(i, min[i] + getDelta(i)/2);
        return res;
    }

    /**
     * Получение java прямоугольника
     * @return Прямоугольник типа @see java.awt.geom.Rectangle2D
     */
    public Rectangle2D getRect() {
        // Rectangle2D takes an origin plus a size, so width and height come from max minus min.
        return new Rectangle2D.Double(min[0], min[1], getWidth(), getHeight());
    }

    /** {@inheritDoc} */
    public Shape getJavaPrimitive() {
        // The outline starts at the lower-left corner, goes up, right, then down, and closes back
        // to the start.
        GeneralPathDouble gpd = new GeneralPathDouble();
        gpd.moveTo(min[0], min[1]);
        gpd.lineTo(min[0], max[1]);
        gpd.lineTo(max[0], max[1]);
        gpd.lineTo(max[0], min[1]);
        gpd.closePath();
        return gpd;
    }

    /**
     * Добавление точки в описанный прямоугольник
     * @param c - точка для добавления
     */
    public void add(Coordinate c) {
        // The first point replaces the arrays outright, which drops any extra axes from
        // BoundRect(int). After that, a point must have at least min.length components.
        if (isEmpty()) {
            min = new double[] {c.getX(), c.getY()};
            max = new double[] {c.getX(), c.getY()};
            empty = false;
        } else {
            int n = min.length; 
            for(int i = 0; i < n; i++)  {
                if (min[i] > c.get(i))
                    min[i] = c.get(i);
            }

            for(int j = 0; j < n; j++) {
                if (max[j] < c.get(j))
                    max[j] = c.get(j);
            }
        }
    }

    /**
     * Добавление прямоугольника в описанный прямоугольник
     * @param r - прямоугольник для добавления
     */
    public void add(BoundRect r) {
        // An empty argument contributes nothing. Its placeholder arrays must not become this
        // rectangle's extent.
        if(r.isEmpty())
            return;

        if (isEmpty()) {
            // New arrays are made so that this rectangle does not share storage with r.
            min = new double[] {r.getMin()[0], r.getMin()[1]};
            max = new double[] {r.getMax()[0], r.getMax()[1]};
            empty = false;
        } else {
            // Adding the two corners is enough, since every other point of r lies between them.
            add(r.getMin()[0], r.getMin()[1]);
            add(r.getMax()[0], r.getMax()[1]);
        }
    }

    /**
     * Добавление точки в описанный прямоугольник
     * @param x - координата X точки для добавления
     * @param y - координата Y точки для добавления
     */
    public void add(double x, double y) {
        if (isEmpty()) {
            min = new double[] {x, y};
            max = new double[] {x, y};
            empty = false;
        } else {
            // An else-if is enough here. A value below min cannot also be above max while min <=
            // max holds.
            if (min[0] > x)
                min[0] = x;
            else if (max[0] < x)
                max[0] = x;

            if (min[1] > y)
                min[1] = y;
            else if (max[1] < y)
                max[1] = y;
        }
    }

    /**
     * Расширение описанного прямоугольника
     * @param ratio -  коэффициент расширения
     */
    public void expand(double ratio) {
        if (isEmpty()) {
            return;
        }
        // стороны запоминаются до изменения, чтобы расширение было симметричным
        double[] deltas = new double[max.length];
        for(int i = 0; i < max.length; i++) {
            deltas[i] = getDelta(i);
        }
        for(int i = 0; i < min.length; i++) {
            double delta = deltas[i];
            // Each side grows by delta*ratio in total, half at each end. A width of 10 with ratio
            // 0.2 moves min by -1 and max by +1, giving a width of 12. A ratio below -1 leaves min
            // above max.
            min[i] -= delta*ratio/2;
        }
        for(int i = 0; i < max.length; i++) {
            double delta = deltas[i];
            max[i] += delta*ratio/2;
        }
    }

    /**
     * Принадлежность точки @p описанному прямоугольнику
     * @param p - точка для проверки
     * @return <b>true</b>, если точка принадлежит прямоугольнику
     */
    public boolean contains(Coordinate p) {
        if (isEmpty()) {
            return false;
        }

        // Only axes that both the rectangle and the point have are compared, and extra axes on
        // either side are ignored. Bounds are inclusive.
        int n = Math.min(min.length, p.size());

        for(int i = 0; i < n; i++) {
            if (p.get(i) < min[i] || p.get(i) > max[i])
                return false;
        }
        return true;
    }

    /**
     * Принадлежность прямоугольника @p описанному прямоугольнику
     * @param prect - прямоугольник для проверки
     * @return <b>true</b>, если прямоугольник целиком принадлежит исходному прямоугольнику
     */
    public boolean contains(BoundRect prect) {
        if (isEmpty()) {
            return false;
        }
        // Only the axes present in all four arrays are compared. Containment is inclusive, so
        // equal rectangles contain each other.
        int n = Math.min(Math.min(min.length, max.length), Math.min(prect.min.length, prect.max.length));
        double[] pmin = prect.getMin();
        double[] pmax = prect.getMax();

        for(int i = 0; i < n; i++) {
            if (pmin[i] > max[i] || pmax[i] < min[i] || pmax[i] > max[i] || pmin[i] < min[i])
                return false;
        }
        return true;
    }

    /**
     * Определение пересечения прямоугольников
     * @param prect - прямоугольник для сравнения
     * @return <b>true</b>, если хотя бы одна точка прямоугольника попала внутрь исходного прямоугольника
     */
    public boolean intersects(BoundRect prect) {
        // The comparisons are strict, so rectangles that only touch at an edge count as
        // intersecting.
        if (isEmpty() || prect.isEmpty())
            return false;
        int n = Math.min(Math.min(min.length, max.length), Math.min(prect.min.length, prect.max.length));

        for(int i = 0; i < n; i++) {
            if (prect.getMin()[i] > max[i] || prect.getMax()[i] < min[i])
                return false;
        }
        return true;
    }

    /**
     * Нахождение пересечения прямоугольников
     * @param prect - прямоугольник для нахождения пересечения
     * @return Прямоугольник, описанный полученным пересечением
     */
    public BoundRect intersect(BoundRect prect) {
        // An empty input yields an empty 2-D rectangle rather than null.
        if (isEmpty() || prect.isEmpty())
            return new BoundRect(2);

        Rectangle2D r = this.getRect();
        r = r.createIntersection(prect.getRect());
        // A zero width or height, as when the rectangles share only an edge or a corner, yields an
        // empty result.
        if (r.getWidth() == 0 || r.getHeight() == 0) {
            return new BoundRect(2);
        }
        return new BoundRect(r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
    }

    /**
     * Строгое включение точки <b>p</b> в прямоугольник
     * @return <b>true</b>, если число измерений прямоугольника не меньше размерности точки и выполняется contains
     */
    public boolean containsStrict(Coordinate p) {
        // The rectangle must also have at least as many axes as the point, so a 3-D point is never
        // strictly inside a 2-D rectangle.
        if (Math.min(min.length, max.length) < p.size())
            return false;

        return this.contains(p);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        if (isEmpty()) {
            return "BoundRect: empty";
        }

        // Only X and Y are printed.
        return "BoundRect: " + min[0] + ':' + min[1] + " - " + max[0] + ':' + max[1];
    }

    /** Формирование строки, представляющей собой значение прямоугольника
     *  Строка имеет следующий вид: [X1:Y1][X2:Y2], где X1, Y1 - координаты левого нижнего угла и
     * Х2,Y2 - координаты правого верхнего угла.
     * @return Строка, содержащая в себе значения
     */
    public String toFormattedString() {
        if (isEmpty()) {
            return "[][]";
        }
        return "[" + min[0] + ':' + min[1] + "]["+ max[0] + ':' + max[1] + ']';
    }

    /**
     * Получение BoundRect из строки, созданной с помощью метода {@link #toFormattedString}
     * @param source - строка, представляющая собой значения прямоугольника в виде: [X1:Y1][X2:Y2]
     * @return Полученный прямоугольник
     */
    public static BoundRect fromFormattedString(String source) {

        // Both null and the "[][]" form written for an empty rectangle give an empty 2-D
        // rectangle.
        if( source==null || source.startsWith("[]") )  return new BoundRect(2);

        try {
            // The text between the first '[' and the first ']' is the min corner. The text from
            // the next '[' up to the last character is the max corner, so "[1.0:2.0][3.0:4.0]"
            // gives min (1,2) and max (3,4).
            int w1 = source.indexOf(']');       
            String[] pStr1 = source.substring(1, w1).split(":");
            String[] pStr2 = source.substring(source.indexOf('[',w1)+1, source.length()-1).split(":");
            double[] pMin = new double[pStr1.length]; 
            double[] pMax = new double[pStr2.length];

            for(int i = 0; i < pStr1.length; i++) {
                pMin[i] = Double.parseDouble(pStr1[i]);
            }

            for(int i = 0; i < pStr2.length; i++) {
                pMax[i] = Double.parseDouble(pStr2[i]);
            }

            // The constructor reorders the corners per axis, so swapped input still yields min <=
            // max.
            return new BoundRect(CoordinateFactory.newAdvancedCoordinate(pMin),
                    CoordinateFactory.newAdvancedCoordinate(pMax));
        } catch (Exception ex){
            // Malformed text, such as a missing bracket or a non-numeric part, is reported here
            // and ends as an empty rectangle instead of an exception.
            ex.printStackTrace();
        }
        return new BoundRect(2);
    }

    /** {@inheritDoc} */
    @Override
    public GraphicFeatureRenderer getRenderer(int ScaleLevel) {
        return BoundRectRenderer.getInstance(this);
    }

    /** {@inheritDoc} */
    @Override
    public BoundRect clone() {
        try {
            // super.clone copies the empty flag. The arrays are replaced so the clone shares no
            // storage, and only two axes are kept.
            BoundRect obj = (BoundRect) super.clone();
            obj.min = new double[]{min[0], min[1]};
            obj.max = new double[]{max[0], max[1]};
            return obj;
        } catch (CloneNotSupportedException ex) {
            // BoundRect implements Cloneable, so this branch is not expected to run.
            throw new UnsupportedOperationException(ex);
        }
    }

    /** {@inheritDoc} */
    public void writeExternal(ObjectOutput out) throws IOException {
        // The write order (min, max, then the flag) must match readExternal.
        out.writeObject(min);
        out.writeObject(max);    
        out.writeBoolean(empty);
    }

    /** {@inheritDoc} */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        min = (double[])in.readObject();
        max = (double[])in.readObject();
        empty = in.readBoolean();
    }

    /**
     * Сдвиг прямоугольника на заданные смещения
     * @param dx - смещение по оси X
     * @param dy - смещение по оси Y
     */
    public void move(double dx, double dy) {
        // The empty flag is not checked, so moving an empty rectangle shifts its placeholder
        // arrays.
        min[0] += dx;
        min[1] += dy;
        max[0] += dx;
        max[1] += dy;
    }

    public void moveAffine(AffineTransform affineTransform){
        //todo - если поворачивать, то результат будет неутешительный (разворачиваем - смотрим периметр)
        Point2D.Double p = new Point2D.Double();
        Point2D.Double m = new Point2D.Double();
        // Only the two corners are mapped. min <= max still holds for translation and positive
        // scaling.
        affineTransform.transform(new Point2D.Double(min[0], min[1]), p);
        affineTransform.transform(new Point2D.Double(max[0], max[1]), m);
        min[0] = p.getX();
        min[1] = p.getY();
        max[0] = m.getX();
        max[1] = m.getY();
    }


    @Override
    public boolean equals(Object obj) {
        // Only X and Y are compared, and the empty flag is ignored.
        if ((obj instanceof BoundRect) && (min[0] == ((BoundRect) obj).min[0]) && (min[1] == ((BoundRect) obj).min[1])
                && (max[0] == ((BoundRect) obj).max[0]) && (max[1] == ((BoundRect) obj).max[1])) {
            return true;
        }
        return false;
    }

}
