/*
 * Returns the foot of the perpendicular dropped from (x, y) onto the line through (x1, y1) and
 * (x2, y2), or (x, y) itself when the two points coincide.
 */
package com.galsavex.wc.util;

public class NormalToLine1 {
	/**
	* @return  новые координаты нормали
	*/
	public static double[] getNormalPoint(double x1,double y1,double x2,
			 double y2,double x,double y){
		double[] rets = null;
		try{
			double k2,b2,x_,y_;
			double b = x2-x1;
			double a = y2-y1;

			if (b == 0 && a == 0) // x1,y1 == x2,y2
			{
				return new double[]{x, y};
			}

			k2 = a*x1-b*y1;
			x_ = (b*b*x+a*b*y+a*a*x1-a*b*y1)/(a*a+b*b);
			// For a vertical line the foot keeps y.
			if (b==0) y_ = y; else y_ = (a*x_-k2)/b;
			rets=new double[]{x_,y_};
		} catch (Exception e) {
		 	e.printStackTrace();
		}
		return rets;
	}

}
