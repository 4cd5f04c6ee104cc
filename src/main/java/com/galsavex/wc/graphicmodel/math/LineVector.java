package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

/**
 * Класс описывает прямую линию i-мерного евклидового пространства в векторном виде (A = D + m*R ), где
 * - А - аффинное множество, т.е. точки на прямой
 * - D - есть фиксированный вектор-вектор (dot)
 * - m - параметр
 * - R - вектор с направлением прямой
 *
 * Примечание. Уравнение А = D + m*R. Пример на плоскости (i=2). Пусть D = (a1, b1) , R = (a2, b2), тогда в
 * параметричекомом виде уравнение прямой будет иметь вид:
 * x = a1 + m*a2
 * y = b1 + m*b2
 * Если a2 и b2 отличны от 0, то получаем каноничное уравнение:
 * (x-a1)/a2 = (y-b1)/b2
 */
public class LineVector extends Line {
    protected Vector dot = null;
    private Vector grad = null;


    /**
     * Leaves dot and grad null. The first setDot or setGrad then adopts the passed vector.
     */
    protected LineVector() {

    }

    /**
     * Конструктор класса прямой линии
     * @param dot Вектор D
     * @param grad Вектор R
     */
    public LineVector(Vector dot, Vector grad) {
        this.dot = dot;
        this.grad = grad;
    }


    /**
     * Задаёт вектор
     * @param dot Вектор задающий уравнение прямой
     */
    public void setDot(Vector dot) {
        // Only the first call adopts the reference. Later calls assign into the held vector, so a
        // reference from getDot stays the same object.
        if( this.dot == null) {
            this.dot = dot;
        }
        else {
            this.dot.assign(dot);
        }
    }

    /**
     * Задаёт вектор
     * @param grad  Вектор задающий уравнение прямой
     */
    public void setGrad(Vector grad) {
        if( this.grad == null) {
            this.grad = grad;
        }
        else {
            this.grad.assign(grad);
        }
    }

    /**
     * Получить вектор
     * @return Вектор задающий уравнение прямой
     */
    public Vector getDot() {
        // This is the internal vector, not a copy. Changing it changes the line.
        return this.dot;
    }

    /**
     * Получить вектор
     * @return  Вектор задающий уравнение прямой
     */
    public Vector getGrad() {
        return this.grad;
    }

    /**
     * Пересечение с заданной прямой
     * @param line заданная прямая
     * @param epsilon точность
     * @return
     */
    public double intersect(Line line, double epsilon)
        throws MathException {
        return MathOperations.getInstance().intersectionLinesAdapt(this, line, epsilon, false);
    }


    /**
    * Определение размерность пространства
     * @return
    */
    public int size() {
        // The dimension comes from dot, so dot must be set first.
        return getDot().size();
    }

    public void norm() {
        // Divides grad by its own norm in place. References from getGrad see the new value.
        double norm = grad.norm();
        grad.div(grad, norm);
    }

    /**
     * Рассчитывает точку прямой, соответствующую заданному значению параметра t
     * при использовании уравнения (A = D + m*R)
     * @param t Параметр
     * @param dot результатирующая точка, рассчитанная по параметру
     */
    public void calcDot(double t, Vector dot) {
        // The parameter dot hides the field, hence this.dot below. The output first gets R*t and
        // then D is added. Example: D=(1,2), R=(3,0), t=2 gives (7,2).
        dot.mult(getGrad(), t);
        dot.sum(dot, this.dot);
    }

    /**
     * Рассчитывает точку прямой, соответствующую заданному значению параметра t
     * при использовании уравнения (A = D + m*R)
     * @param t Параметр
     * @return Точка
     */
    public Vector calcDot(double t) {
        // The result has the same size as dot.
        Vector endPoint = CoordinateFactory.newVector(this.dot.size());
        calcDot(t, endPoint);
        return endPoint;
    }

    public LineVector clone( ) {
        // super.clone shares the vectors, so they are cloned here to keep the copy independent.
        LineVector line = (LineVector)(super.clone());
        if( this.dot != null )
            line.dot = dot.clone();
        else
            line.dot = null;

        if( this.grad != null )
            line.grad = grad.clone();
        else
            line.grad = null;

        return line;
    }



    /**
     * Вывод класса в текстовом формате
     * @return
     */
    public String toString() {

        StringBuffer buf = new StringBuffer(30);
        buf.append('(');
        buf.append("dot = ").append(getDot());
        buf.append(", grad = ").append(getGrad());
        buf.append(')');
        return buf.toString();
    }

}
