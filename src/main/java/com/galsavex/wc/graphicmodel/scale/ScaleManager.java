/*
 * Turns a ScaleValue into a scale factor by its scaleType. The factor may be the default scale
 * rounded to a whole hundred of denominator, snapped to a standard bar denominator, taken as is,
 * or the user scale. A scale and its denominator are related as MEASSURE_COEFF divided by the
 * other.
 */
package com.galsavex.wc.graphicmodel.scale;

public class ScaleManager {

	public static double getScale(ScaleValue scaleValue, boolean ignoreZone){
		double scale=0;
		switch (scaleValue.scaleType) {
		case ScaleValue.SCALE_SCALE:
			scale=getScaleFromBar(scaleValue);
			break;
		case ScaleValue.ROUND_SCALE:
			scale=getRoundScale(scaleValue);
			break;
		case ScaleValue.DEFAULT_SCALE:
			scale=scaleValue.defaultScale;
			break;
		case ScaleValue.USER_SCALE:
			scale=scaleValue.userScale;
			break;
		default:
			scale=scaleValue.defaultScale;
			break;
		}
		// Only when ignoreZone is set is the result divided by a positive zone, and user scales
		// are never divided. For example, a zone of 2.0 halves a bar scale.
		if((ignoreZone)
				&&(scaleValue.scaleType != ScaleValue.USER_SCALE)
				&&(scaleValue.zone > 0))		
			scale/=scaleValue.zone;
		return scale;
	}

	public static double roundScale(double value) {
		// Converts the scale to a denominator and rounds it to the nearest hundred. For example, a
		// denominator of 1234 gives 12.34, which rounds to 12 and then to 1200. A denominator
		// under 50 rounds to 0, and the result is then Infinity.
		int iValue=(int)Math.rint(ScaleValue.MEASSURE_COEFF/value/100);
		return ScaleValue.MEASSURE_COEFF/(iValue*100);
	}	
	
	private static double getRoundScale(ScaleValue scaleValue) {
		int iValue=(int)Math.rint(ScaleValue.MEASSURE_COEFF/scaleValue.defaultScale/100);
		return ScaleValue.MEASSURE_COEFF/(iValue*100);
	}

	public static double scaleFromBar(double scale) {
		double value=ScaleValue.MEASSURE_COEFF/scale;
		int index=0;
		double delta=1000000;
		// Keeps the smallest bar entry that is not below the denominator. For example, 3000 picks
		// 5000. When the denominator is above 1000000 nothing matches, index stays 0, and the
		// result is the scale for 500.
		for(int i=0; i<ScaleValue.scaleBar.length; i++){
			double cDelta=ScaleValue.scaleBar[i]-value;
			if((cDelta>=0.0)&&(cDelta<delta)){
				index=i;
				delta=cDelta;
			}
		}
		return ScaleValue.MEASSURE_COEFF/ScaleValue.scaleBar[index];
	}
	
	private static double getScaleFromBar(ScaleValue scaleValue){
		double value=ScaleValue.MEASSURE_COEFF/scaleValue.defaultScale;
		int index=0;
		double delta=1000000;
		for(int i=0; i<ScaleValue.scaleBar.length; i++){
			double cDelta=ScaleValue.scaleBar[i]-value;
			if((cDelta>=0.0)&&(cDelta<delta)){
				index=i;
				delta=cDelta;
			}
		}
		return ScaleValue.MEASSURE_COEFF/ScaleValue.scaleBar[index];
	}
	
	public static int getScaleType(String scaleTxt, double userScale){
		// Throws NullPointerException on a null scaleTxt. Text that is neither marker selects
		// USER_SCALE only when it is empty and userScale is positive, and DEFAULT_SCALE otherwise.
		if(scaleTxt.equals("-Scl"))
			return ScaleValue.ROUND_SCALE;
		else if(scaleTxt.equals("+Scl"))
			return ScaleValue.SCALE_SCALE;
		else{
			if(scaleTxt.equals("") && userScale>0)
				return ScaleValue.USER_SCALE;
			else
				return ScaleValue.DEFAULT_SCALE;
		}
	}
	
}
