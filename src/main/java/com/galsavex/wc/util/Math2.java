/*
 * Stateless static helpers: decimal rounding, precision-to-digit counts, hex and byte conversions,
 * a day difference that allows for daylight saving, a quadtree tile URL, an MD5 hex digest,
 * lenient number parsing, bounding rectangles, angles and min/max. The methods share no state and
 * can be called in any order.
 */
package com.galsavex.wc.util;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Класс с полезными статическими методами */
public class Math2 {

	/** Коэффициент пересчета миллиметров в пункты */
	public static final double PT_IN_MM = 2.834645669291339;
	/** Коэффициент пересчета пунктов в миллиметры */
	public static final double MM_IN_PT = 0.35277777777777775;
	private Math2() {
		super();
	}

	public static double round(double doubleValue, int precision) {
		double power = Math.pow(10, precision);
		// Math.rint rounds ties to even: round(1.2367, 2) turns 123.67 into 124 and gives 1.24; a
		// negative precision such as -1 rounds to tens.
		return Math.rint(doubleValue * power) / power;
	}

	/** Денежная сумма, округленная до копеек; null для null */
	public static Double roundMoney2(Double money) {
		// Money is rounded to two decimal places.
		return money == null ? null : Double.valueOf(round(money.doubleValue(), 2));
	}

	/**
	 * Finds the smallest power of ten that makes precision whole and rounds to that many decimals,
	 * not to a multiple of precision: with precision 0.05, p goes 1, 10, 100 (5.0 is whole), so
	 * 1.237 becomes 1.24, not 1.25. A precision of 0 rounds to a whole number.
	 */
	public static double round(double doubleValue, double precision) {
		double p = 1;
		while (true) {
			double v = doubleValue * p;
			double pr = precision * p;
			if (pr == Math.rint(pr)) { return Math.rint(v) / p; }
			p = p * 10;
		}

	}

	/**
	 * Количество десятичных знаков для заданной точности. Для точности не меньше 1 возвращает 0.
	 * @param precision точность
	 * @return количество десятичных знаков, чтобы увидеть точность.
	 */
	public static int precisionToDecimalDigits(double precision) {
		// Guards log10, which is negative infinity at zero.
		if (precision == 0) { return 0; }
		// Example: 0.01 has log10 -2 and gives 2; 0.05 has log10 about -1.3, which ceil turns into
		// 2; 5 has log10 above 0, which min clips to 0.
		return (int) (Math.ceil(-Math.min(0, Math.log10(precision))));
	}
	/**
	 * Возвращает дробную часть числа. (1.23456 -> 0.23456)
	 * @param f число
	 * @return дробная часть
	 */
	public static double fraction(double f) {
		// The cast truncates toward zero, so -1.25 gives -0.25.
		return f - (int) f;
	}

	/**
	 * Итоги умножения значения числа.
	 * @param v число - умножитель
	 * @param n множитель
	 * @return результаты умножения, всегда {@link Double}
	 */
	public static Double doubleMul(Object v, double n) {
		// v must be a Number; any other type throws ClassCastException.
		return new Double(((Number) v).doubleValue() * n);
	}

	/**
	 * Итоги умножения значения числа.
	 * @param v число - умножитель
	 * @param n множитель
	 * @return результаты умножения, всегда {@link Integer}
	 */
	public static Integer integerMul(Object v, double n) {
		// The product is truncated toward zero: 2 times 1.75 = 3.5 gives 3.
		return new Integer((int) (((Number) v).doubleValue() * n));
	}

	private static final long MS_PER_DAY = 24L * 60L * 60L * 1000L;
	/** Разница между двумя датами в днях. Функция учитывает переход на летнее время. */
	public static int days(Date start, Date stop) {
		TimeZone tz = Calendar.getInstance().getTimeZone();
		long a = start.getTime();
		long b = stop.getTime();
		// Adding each instant's zone offset counts wall-clock days: across a spring-forward only
		// 23 hours pass, the offset grows by one hour, and the sum gives 24 hours, which is 1 day.
		// Integer division truncates partial days.
		return (int) ((b - a + tz.getOffset(b) - tz.getOffset(a)) / MS_PER_DAY);
	}

	/** @return пропорциональное увеличение масштаба разрешения экрана; всегда 1 */
	public static double screenDpiScale() {
		return 1;
	}

	/** Дополняет шестнадцатеричную запись нулями слева: 7ff -> 07ff */
	public static String toHexStringWithPadding(int a, int size) {
		// Only the low 24 bits are kept; padding never shortens, so (0x7ff, 4) gives "07ff" and a
		// longer value is returned whole.
		StringBuilder s = new StringBuilder(Integer.toHexString(a & 0xFFFFFF));
		while (s.length() < size) {
			s.insert(0, '0');
		}
		return s.toString();
	}
	/**
	 * Преобразует массив байтов в шестнадцатеричный вид.
	 * @param bytes массив байтов
	 * @return строка в шестнадцатеричном виде
	 */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) { return ""; }
		String alphabet = "0123456789ABCDEF";
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// The mask turns a signed byte into 0 to 255: -1 becomes 0xFF and prints as "FF".
			int v = bytes[i] & 0xFF;
			sb.append(alphabet.charAt(v >> 4));
			sb.append(alphabet.charAt(v & 0x0F));
		}
		return sb.toString();
	}
	/**
	 * Преобразует {@link String}, содержит шестнадцатеричные числа, в массив байтов.
	 * @param str строка с шестнадцатеричными числами
	 * @return массив байтов
	 */
	public static byte[] hexStringToBytes(String str) {
		if (str == null) { return new byte[0]; }
		// An odd-length string ignores its last character; characters outside 0-9 and A-F count as
		// 0; "0a" gives one byte 10.
		byte[] result = new byte[str.length() / 2];
		str = str.toUpperCase();
		for (int i = 0; i < str.length() / 2; i++) {
			char c1 = str.charAt(i * 2);
			int b = 0;
			if (c1 >= '0' && c1 <= '9') {
				b = c1 - '0';
			} else if (c1 >= 'A' && c1 <= 'F') {
				b = c1 - 'A' + 10;
			}
			b = b << 4;
			c1 = str.charAt(i * 2 + 1);
			if (c1 >= '0' && c1 <= '9') {
				b += c1 - '0';
			} else if (c1 >= 'A' && c1 <= 'F') {
				b += c1 - 'A' + 10;
			}
			result[i] = (byte) b;
		}

		return result;
	}

	/**
	 * Преобразует массив байтов в шестнадцатеричный вид.
	 * @param bytes массив байтов
	 * @return массив шестнадцатеричных символов
	 */
	public static char[] bytesToHexChars(byte[] bytes) {
		if (bytes == null) { return new char[0]; }
		String alphabet = "0123456789ABCDEF";
		char[] result = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			result[i * 2] = alphabet.charAt(v >> 4);
			result[i * 2 + 1] = alphabet.charAt(v & 0x0F);
		}
		return result;
	}

	/**
	 * Преобразует массив символов, содержащих шестнадцатеричные числа, в массив байтов.
	 * @param chars массив символов
	 * @param off начальная позиция
	 * @param len количество символов
	 * @return массив байтов
	 */
	public static byte[] hexCharsToBytes(char[] chars, int off, int len) {
		if (chars == null) { return new byte[0]; }
		// Reads chars[off] up to chars[off + len - 1]; an odd len ignores the last character, and
		// non-hex characters count as 0.
		byte[] result = new byte[len / 2];
		for (int i = 0; i < len / 2; i++) {
			char c1 = Character.toUpperCase(chars[i * 2 + off]);
			int b = 0;
			if (c1 >= '0' && c1 <= '9') {
				b = c1 - '0';
			} else if (c1 >= 'A' && c1 <= 'F') {
				b = c1 - 'A' + 10;
			}
			b = b << 4;
			c1 = Character.toUpperCase(chars[i * 2 + off + 1]);
			if (c1 >= '0' && c1 <= '9') {
				b += c1 - '0';
			} else if (c1 >= 'A' && c1 <= 'F') {
				b += c1 - 'A' + 10;
			}
			result[i] = (byte) b;
		}

		return result;
	}

	/** Формирует URL тайла квадродерева.
	 * @param lng долгота
	 * @param lat широта
	 * @param zoom увеличить
	 * @return URL для квадродерева. */
	public static URL getQuadtreeURL(double lng, double lat, int zoom) throws MalformedURLException {
		double PI = 3.1415926535897;
		// x is the longitude scaled to 0..1; y below is the Mercator position of the negated
		// latitude, also about 0..1.
		double x = (lng + 180) / 360;
		lat = -lat;
		double sinLatitude = Math.sin(lat * PI / 180);
		double y = 0.5 * Math.log((1 + sinLatitude) / (1 - sinLatitude)) * (1 / (2 * PI)) + 0.5;
		String tiles = "t";
		String qURLfields = "qrts";
		for (int i = 0; i < zoom; i++) {
			double xFract = x - Math.floor(x);
			double yFract = y - Math.floor(y);
			// Each zoom level takes the halves of the current fractions as a quadrant index into
			// "qrts" and then doubles the fractions: at lng 0, lat 0 and zoom 1, both fractions
			// are 0.5, z is 3, and tiles becomes "ts".
			int z = (xFract >= 0.5 ? 1 : 0) + (yFract >= 0.5 ? 2 : 0);
			tiles += qURLfields.substring(z, z + 1);
			x = xFract * 2;
			y = yFract * 2;
		}
		URL ret = null;
		ret = new URL("http://kh.google.com/kh?v=3&t=" + tiles);

		return ret;
	}

	/** Изменить пароль на MD5-строку
	 * @param pass пароль
	 * @return MD5-String.*/
	public static String md5password(String pass) {
		if(pass == null) return "";
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e1) {
			UnsupportedOperationException e = new UnsupportedOperationException();
			e.initCause(e1);
			throw e;
		}
		// The bytes come from the platform default charset, so a non-ASCII password hashes
		// differently under different charsets.
		md.update(pass.getBytes());
		byte[] digest = md.digest();
		md.reset();
		// байты со знаком переводятся в диапазон 0..255
		String alphabet = "0123456789abcdef";
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			// Lower-case hex, two characters per digest byte.
			int v = digest[i] < 0 ? 256 + digest[i] : digest[i];
			sb.append(alphabet.charAt(v >> 4));
			sb.append(alphabet.charAt(v & 0x0F));
		}
		return sb.toString();
	}

	/**
	 * Метод разбирает строку и возвращает число.
	 * При этом строка может содержать лишние символы справа.
	 * например, parseStringToInt("99km") вернет 99
	 * @param text строка
	 * @return число из начальных цифр строки
	 */
	public static int parseStringToInt(String text) throws NumberFormatException {
		int i = 0;
		for (i = 0; i < text.length(); i++) {
			// Only leading digits count: "99km" gives 99, while "km" or "-5" leave an empty prefix
			// and parseInt throws NumberFormatException.
			if (!Character.isDigit(text.charAt(i))) { break; }
		}
		return Integer.parseInt(text.substring(0, i));
	}
	/**
	 * Особый метод для анализа значение, основанное на DecimalFormat df.
	 * Если разделитель дробной части в строке ('.' или ',') отличается от разделителя формата,
	 * он заменяется на разделитель формата.
	 * @param text строка
	 * @param df формат
	 * @return число
	 */
	public static Double parseStringToDouble(String text, DecimalFormat df)
			throws NumberFormatException {
		ParsePosition pp = new ParsePosition(0);
		String source = text;
		text = text.trim();
		Object n = df.parseObject(text, pp);
		// Parsing stopped early; if it stopped at a '.' or ',' that is not the format's separator,
		// that character is swapped and the text parsed again: with ',' as separator, "1.5"
		// becomes "1,5" and gives 1.5.
		if (pp.getIndex() != text.length()) {
			char c = text.charAt(pp.getIndex());
			char ds = df.getDecimalFormatSymbols().getDecimalSeparator();
			if (c != ds && (c == '.' || c == ',')) {
				StringBuilder nt = new StringBuilder(text);
				nt.replace(pp.getIndex(), pp.getIndex() + 1, String
						.valueOf(ds));
				pp = new ParsePosition(0);
				n = df.parseObject(nt.toString(), pp);
			}
			// Anything still unparsed throws, with the untrimmed text as the message.
			if (pp.getIndex() != text.length()) { throw new NumberFormatException(
					source); }
		}
		// The parsed value is turned into a Double through FieldTypes.conformTypeNotNull.
		return (Double) FieldTypes.conformTypeNotNull(n, FieldTypes.DOUBLE);
	}

	/** Создание прямоугольника со списком вершин. 
	 * @param points список точек в формате XY
	 * @return прямоугольник */
	public static Rectangle2D.Double getRectangleFromPoints(List<Point2D.Double> points) {
		// The list must have at least one point; an empty list makes get(0) throw.
		Point2D.Double p = points.get(0);
		double xMin = p.getX();
		double yMin = p.getY();
		double xMax = p.getX();
		double yMax = p.getY();
		for (int i = 1; i < points.size(); i++) {
			p = points.get(i);
			xMin = Math.min(xMin, p.getX());
			yMin = Math.min(yMin, p.getY());
			xMax = Math.max(xMax, p.getX());
			yMax = Math.max(yMax, p.getY());
		}
		return new Rectangle2D.Double(xMin, yMin, xMax - xMin, yMax - yMin);
	}
	/** Изменение всех элементов из XY в YX
	 * @param pointArray массив точек */

	public static void changeXtoYandYtoX(List<Point> pointArray) {
		for (int i = 0; i < pointArray.size(); i++) {
			Point p = pointArray.get(i);
			// Swaps each point's coordinates in place, changing the caller's Point objects.
			p.setLocation(p.getY(), p.getX());
		}
	}

  public static double getAngle(double x1, double y1, double x2, double y2)
  {
    // Radians from the positive X axis, in (-π, π].
    return Math.atan2(y2-y1, x2-x1);
  }

  /** Угол отрезка относительно вертикальной оси Y. */
  public static double getAngle(Coordinate p1, Coordinate p2) {
    double x1 = p1.getX();
    double y1 = p1.getY();
    double x2 = p2.getX();
    double y2 = p2.getY();
    double x = x2 - x1;
    double y = y2 - y1;
    // A zero-length segment gives 0 instead of an angle.
    if(x==0 && y==0) return 0;
    double alfa = Math.atan2(y, x);
    // Shifting by π/2 measures from the Y axis: (0,0) to (0,1) gives 0, and (0,0) to (1,0) gives
    // -π/2.
    return alfa-Math.PI/2;
  }
	/** Возвращает минимальное значение. */
	public static double min(double... d) {
		// At least one argument is required; an empty call throws ArrayIndexOutOfBoundsException.
		double min = d[0];
		for (int i = 1; i < d.length; i++) {
			min = Math.min(min, d[i]);
		}
		return min;
	}
	/** Возвращает максимальное значение */
	public static double max(double... d) {
		double max = d[0];
		for (int i = 1; i < d.length; i++) {
			max = Math.max(max, d[i]);
		}
		return max;
	}
	/** Покомпонентный максимум размеров */
	public static Dimension max(Dimension a, Dimension b) {
		// Width and height are chosen separately, so the result can match neither input.
		return new Dimension(Math.max(a.width, b.width), Math.max(a.height, b.height));
	}
	/** Покомпонентный минимум размеров */
	public static Dimension min(Dimension a, Dimension b) {
		return new Dimension(Math.min(a.width, b.width), Math.min(a.height, b.height));
	}
}
