package com.galsavex.wc.util;

import com.galsavex.wc.util.format.DegreeFormat;

import java.text.DecimalFormat;

/**
 * Класс для работы с градусами и преобразования их из радиан и обратно.
 */
public class MathDegrees
{
	/**North*/
	static public final int DIR_N  = 0;

	/**North-East*/
	static public final int DIR_NE = 1;

	/**East*/
	static public final int DIR_E  = 2;

	/**South-East*/
	static public final int DIR_SE = 3;

	/**South*/
	static public final int DIR_S  = 4;

	/**South-West*/
	static public final int DIR_SW = 5;

	/**West*/
	static public final int DIR_W  = 6;

	/**North-West*/
	static public final int DIR_NW = 7;

	/**N,NE,E... names related to DIR_.
	* */
	static private final String[] dirString = new String[]{
		"rhumb.dir.n",
		"rhumb.dir.ne",
		"rhumb.dir.e",
		"rhumb.dir.se",
		"rhumb.dir.s",
		"rhumb.dir.sw",
		"rhumb.dir.w",
		"rhumb.dir.nw"
	};

	// нет методов фабрики
	private MathDegrees()
	{}

	//----------------------------------------------------------
	/**
	* Преобразование угла в радианах в форматированное представление градусов.
	* Результат записывается в переданный массив.
	* dms[0] = degree
	* dms[1] = minute
	* dms[2] = second
	*
	* @param angle угол в радианах
	* @param dms массив в который будут возвращены результаты; может быть null, тогда будет создан новый массив
	* @return переданный массив или созданный
	*/
	static public double[] toDMS(double angle, double dms[])
	{
		if (dms==null)
			dms = new double[3];
		angle = Math.toDegrees(angle);
		// dms[0] keeps the full signed degrees, fraction included; minutes and seconds are stored
		// unsigned, matching toRadians, which takes the sign from degree alone.
		dms[0] =angle;
		double t = 60.0*Math2.fraction(angle);
		dms[1] = Math.abs(t);
		dms[2] = Math.abs(60.0*Math2.fraction(t));
		return dms;
	}

	/**
	* Аналог toDMS, но dms[0] и dms[1] округляются до целых.
	*
	* @param angle угол в радианах
	* @param dms массив в который будут возвращены результаты; может быть null, тогда будет создан новый массив
	* @return переданный массив или созданный
	*/
	static public double[] toDMSrounded(double angle, double dms[])
	{
		if (dms == null)
		{
			dms = new double[3];
		}
		angle = Math.toDegrees(angle);
		// Floor for positive and ceil for negative truncate toward zero, so -12.5 degrees gives
		// -12, not -13.
		dms[0] = (angle > 0.0 ? Math.floor(angle) : Math.ceil(angle));
		double t = 60.0 * Math2.fraction(angle);
		dms[1] = Math.abs(t > 0.0 ? Math.floor(t) : Math.ceil(t));
		dms[2] = Math.abs(60.0 * Math2.fraction(t));
		return dms;
	}

	/**
	* Преобразование угла в градусах, минутах, секундах в радианы.
	* Знак результата определяется знаком degree, знаки minute и second не учитываются.
	*
	* @param degree градусы
	* @param minute минуты
	* @param second секунды
	* @return угол в радианах
	*/
	static public double toRadians(double degree, double minute, double second)
	{
		// toRadians(-12, 30, 0) is -12.5 degrees, and toRadians(12, -30, 0) is +12.5. A zero degree
		// keeps its sign too: toRadians(-0.0, 30, 0), as toDMSrounded gives for -0.5, is -0.5.
		double sign = Math.copySign(1.0, degree);
		return Math.toRadians(sign*(Math.abs(degree)+Math.abs(minute)/60.0+Math.abs(second)/3600.0) );
	}

	/**
	* Преобразование угла в градусах, минутах, секундах в радианы.
	* Знак результата определяется знаком градусов, см.toDMS()
	*
	* @param dms массив угла, формата: dms[0] - градусы, dms[1] - минуты, dms[2] - секунды
	* @return угол в радианах
	*/
	static public double toRadians(double dms[])
	{
		if (dms==null || dms.length<3)
			throw new IllegalArgumentException("dms==null or length<3");
		return toRadians(dms[0],dms[1],dms[2]);
	}

	/**
	* Возвращает размерность румба
	*
	* @param angle угол в радианах
	* @param dms массив в который возвращается градус,минута,секунда
	* @return одна из размерностей DIR_
	*/
	static public int toRhumb(double angle, double dms[])
	{
						 // dms must be non-null with at least three elements; zeroing it makes
						 // exact compass points report 0, 0, 0.
						 dms[0] = 0;
						 dms[1] = 0;
						 dms[2] = 0;
		// Expects radians in [0, 2π]; cardinal directions are returned only on exact equality.
		if (angle == 0d || angle == 2*Math.PI)
				 return DIR_N;
		else if (angle < Math.PI/2)
		{
			// Each quarter stores the offset from north or south: 100 degrees gives SE with 80,
			// and 300 degrees gives NW with 60.
			toDMS(angle,dms);
			return DIR_NE;
		}
		else if (angle == Math.PI/2)
						 return DIR_E;
		else if (angle < Math.PI)
		{
			toDMS(Math.PI-angle, dms);
			return DIR_SE;
		}
		else if (angle == Math.PI)
						 return DIR_S;
		else if (angle < Math.PI*1.5)
		{
			toDMS(angle -Math.PI,dms);
			return DIR_SW;
		}
		else if (angle == Math.PI*1.5)
						 return DIR_W;
		else
		{
			toDMS(Math.PI*2-angle, dms);
			return DIR_NW;
		}
	}

	/**
	 * Возвращает имена в ресурсах
	 * для румбов
	 */
	static public String getLangStringForDir(int n)
	{
		// n must be a DIR_ value; dirString follows their order, and anything outside 0..7 throws
		// ArrayIndexOutOfBoundsException.
		return dirString[n];
	}

	/**
	 * Implementing DegreeFormat with Unicode symbols
	 */
	static public enum DegreeFormatsUnicode {
		/**
		 * Codes follow the table: 0 is degrees, minutes, seconds; 1x adds minutes with x decimals;
		 * 2x is decimal degrees with x decimals.
		 */
		D_MM_SS("0", "00", "00", 0),
		D_MM_mmm("0", "00.000", null, 13),
		D_MM_mm("0", "00.00", null, 12),
		D_MM_m("0", "00.0", null, 11),
		D_MM("0", "00", null, 10),
		D_ddddd("0.00000", null, null, 25),
		D_dddd("0.0000", null, null, 24),
		D_ddd("0.000", null, null, 23),
		D_dd("0.00", null, null, 22),
		D_d("0.0", null, null, 21),
		D("0", null, null, 20);

		private String string;
		private DegreeFormat format;
		private int cpsCode;

		/**
		 * A seconds pattern is used only together with a minutes pattern.
		 */
		private DegreeFormatsUnicode(String degrees, String minutes, String seconds, int cpsCode) {
			DecimalFormat d = new DecimalFormat(degrees);
			DecimalFormat m = null;
			DecimalFormat s = null;
			if (minutes != null) {
				m = new DecimalFormat(minutes);
				if (seconds != null) s = new DecimalFormat(seconds);
			}
			format = new DegreeFormat(d, m, s, DegreeFormat.SymbolType.Unicode);
			// toString is a zero angle rendered once here, showing the layout.
			string = format(0);
			this.cpsCode = cpsCode;
		}

		public String toString() {
			return string;
		}

		public String format(double angle) {
			return format.format(angle);
		}

		public DegreeFormat getFormat() {
			return format;
		}

		public int getCpsCode() {
			return cpsCode;
		}

		/**
		 * Returns null for a code not in the table.
		 */
		static public DegreeFormatsUnicode getFormatByCpsCode(int cpsCode) {
			for (DegreeFormatsUnicode f : DegreeFormatsUnicode.values()) {
				if (f.cpsCode == cpsCode) {
					return f;
				}
			}
			return null;
		}
	}

	/**
	 * Implementing DegreeFormat with ANSI symbols
	 */
	static public enum DegreeFormatsAnsi {
		/**
		 * Same table and codes as DegreeFormatsUnicode with Ansi symbols; keep both in step so a
		 * code means one layout.
		 */
		D_MM_SS("0", "00", "00", 0),
		D_MM_mmm("0", "00.000", null, 13),
		D_MM_mm("0", "00.00", null, 12),
		D_MM_m("0", "00.0", null, 11),
		D_MM("0", "00", null, 10),
		D_ddddd("0.00000", null, null, 25),
		D_dddd("0.0000", null, null, 24),
		D_ddd("0.000", null, null, 23),
		D_dd("0.00", null, null, 22),
		D_d("0.0", null, null, 21),
		D("0", null, null, 20);

		private String string;
		private DegreeFormat format;
		private int cpsCode;

		private DegreeFormatsAnsi(String degrees, String minutes, String seconds, int cpsCode) {
			DecimalFormat d = new DecimalFormat(degrees);
			DecimalFormat m = null;
			DecimalFormat s = null;
			if (minutes != null) {
				m = new DecimalFormat(minutes);
				if (seconds != null) s = new DecimalFormat(seconds);
			}
			format = new DegreeFormat(d, m, s, DegreeFormat.SymbolType.Ansi);
			string = format(0);
			this.cpsCode = cpsCode;
		}

		public String toString() {
			return string;
		}

		public String format(double angle) {
			return format.format(angle);
		}

		public DegreeFormat getFormat() {
			return format;
		}

		public int getCpsCode() {
			return cpsCode;
		}

		static public DegreeFormatsAnsi getFormatByCpsCode(int cpsCode) {
			for (DegreeFormatsAnsi f : DegreeFormatsAnsi.values()) {
				if (f.cpsCode == cpsCode) {
					return f;
				}
			}
			return null;
		}
	}
}
