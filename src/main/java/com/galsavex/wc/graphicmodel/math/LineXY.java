package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;

/**
 * Line y = k*x + b, with x running from x1 to x2. dot and grad are built on first use and cached.
 */
public class LineXY extends Line {
    /**
     * Коэффициент при х. Значения, по модулю меньшие 0.01, конструкторы обнуляют,
     * и уравнение прямой принимает вид y = b.
     */  
    private double k = 0.0;
    private double b = 0.0;
    private double x1 = 0.0;
    private double x2 = 0.0;
    private Vector dot = null;
    private Vector grad = null;


    /**
     * Конструктор класса прямой линии
     * @param k коэффициент
     * @param b коэффициент
     */
    public LineXY(double k, double b) {
        if(Math.abs(k) < 0.01 )
            k = 0.0;

        this.k = k;
        this.b = b;
        // x2 stays 0 here, so getGrad before setX2 or setGrad gives (0,0).
        setX1(0);

    }

    /**
     * Конструктор класса прямой линии
     * @param k коэффициент
     * @param b коэффициент
     * @param x1 начало отрезка
     */
    public LineXY(double k, double b, double x1) {
        if(Math.abs(k) < 0.01 )
            k = 0.0;

        this.k = k;
        this.b = b;
        setX1(x1);
    }

    /**
     * Конструктор класса прямой линии
     * @param k коэффициент
     * @param b коэффициент
     * @param x1 начало отрезка
     * @param x2 конец отрезка
     */
    public LineXY(double k, double b, double x1, double x2) {
        if(Math.abs(k) < 0.01 )
            k = 0.0;

        this.k = k;
        this.b = b;
        setX1(x1);
        setX2(x2);
    }

    /**
     * Берет x2
     * @return x2 конечная точка
     */
    public double getX2() {
        return x2;
    }

    /**
     * Задаёт конечную точку
     * @param x2 конечная точка
     */
    public void setX2(double x2) {
        this.x2 = x2;
    }

    /**
     * Берет x1
     * @return x1 начальная точка
     */
    public double getX1() {
        return x1;
    }

    /**
     * Задаёт начальную точку
     * @param x1 начальная точка
     */
    public void setX1(double x1) {
        // A dot or grad already built by getDot or getGrad is not rebuilt and keeps the old x.
        this.x1 = x1;
    }

    /**
     * Определение размерности пространства
     * @return 2
     */
    public int size() {
        // This line is always planar.
        return 2;
    }


    public void calcDot(double t, Vector dot) {
        // Example: k=2, b=1, x1=0, x2=3 give dot (0,1) and grad (3,6). Then t=0.5 gives (1.5,4).
        dot.mult(getGrad(), t);
        dot.sum(dot, getDot());

    }

    public Vector calcDot(double t) {
        Vector endPoint = CoordinateFactory.newVector(2);
        calcDot(t, endPoint);
        return endPoint;
    }


    public double calc(double x) {
        return k * x + b;
    }

    /**
     * Задаём уравнение прямой заданием направления
     * @param grad новый вектор
     */
    public void setGrad(Vector grad) {
        // A vertical direction has no slope k.
        if( grad.getX() == 0 )
            throw new UnsupportedOperationException("LineXY.setGrad(Vector v) not support grad (0.0, Y)");

        // b is kept, so call setDot afterwards to pass through a point. Example: x1=1, grad (2,6)
        // give x2=3 and k=3. Small k is not zeroed here.
        this.x2 = this.x1 + grad.getX();
        this.k = (grad.getY() / (this.x2 - this.x1) );
        if( this.grad != null )
            this.grad.assign(grad);
        else
            this.grad = CoordinateFactory.newVector(grad.getX(), grad.getY());

    }

    /**
     * Задаёт точку прямой
     * @param dot точка
     */
    public void setDot(Vector dot) {
        // b is derived from the current k, so call after setGrad. Example: k=3, dot (1,5) give
        // b=2.
        this.x1 = dot.getX();
        this.b = dot.getY() - this.k * this.x1;
        if( this.dot != null )
            this.dot.assign(dot);
    }

    /**
     * Выводит направление
     * @return вектор направления
     */
    public Vector getGrad() {
        if( grad == null ) {
            // grad = (x2-x1, k*(x2-x1)).
            grad = CoordinateFactory.newVector(this.x2 - this.x1, this.k * (this.x2 - this.x1));
        }
        return grad;
    }

    /**
     * Выводим заданную точку
     * @return точка
     */
    public Vector getDot() {
        if( dot == null ) {
            dot = CoordinateFactory.newVector(x1, k * x1 + b);
        }
        return dot;
    }


}
