/*
 * Maps each DXF group code to a named constant and to the value type it carries, e.g. 10 is X and
 * holds a double. Both code lookups scan every constant in turn and return null for an unlisted
 * code such as 60. GR_X and GR_Y are built with EnumSet.range, which is inclusive and follows
 * declaration order. They cover codes 10–17 and 20–27, so X8 (18) and Y8 (28) fall outside them.
 * Reordering constants would change these sets.
 */
package com.galsavex.wc.jdbc.importexport.dxf;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Перечисление кодов группы
 */
public enum Group {
/**
 * Every code appears once. The lookups return the first match, so a duplicated code would make the
 * later constant unreachable by code.
 */
START(ValueType.STRING, 0),
GRAPHIC_PRIMITIVE(ValueType.STRING, 1), NAME(ValueType.STRING, 2), STRING(ValueType.STRING, 3),
STRING1(ValueType.STRING, 4), STRING2(ValueType.STRING, 5),
LINE_TYPE_NAME(ValueType.STRING, 6),
FONT_TYPE_NAME(ValueType.STRING, 7),
LAYER_NAME(ValueType.STRING, 8),
VAR_NAME(ValueType.STRING, 9),

/** Координата X точек графического примитива **/
X(ValueType.DOUBLE, 10), X1(ValueType.DOUBLE, 11),
X2(ValueType.DOUBLE, 12), X3(ValueType.DOUBLE, 13),
X4(ValueType.DOUBLE, 14), X5(ValueType.DOUBLE, 15),
X6(ValueType.DOUBLE, 16), X7(ValueType.DOUBLE, 17),
X8(ValueType.DOUBLE, 18),

/** Координата Y точек графического примитива **/
Y(ValueType.DOUBLE, 20), Y1(ValueType.DOUBLE, 21),
Y2(ValueType.DOUBLE, 22), Y3(ValueType.DOUBLE, 23),
Y4(ValueType.DOUBLE, 24), Y5(ValueType.DOUBLE, 25),
Y6(ValueType.DOUBLE, 26), Y7(ValueType.DOUBLE, 27),
Y8(ValueType.DOUBLE, 28),

/** Координата Z точек графического примитива **/
Z(ValueType.DOUBLE, 30), Z1(ValueType.DOUBLE, 31),
Z2(ValueType.DOUBLE, 32), Z3(ValueType.DOUBLE, 33),
/**
 * GR_Z ends at Z5, so Z6 and Z7 (36, 37) fall outside that set.
 */
Z4(ValueType.DOUBLE, 34), Z5(ValueType.DOUBLE, 35),
Z6(ValueType.DOUBLE, 36), Z7(ValueType.DOUBLE, 37),

/**
 * Codes 38 and 39 come after Z7 in declaration order, so they belong to no axis set.
 */
GRAPHIC_PRIMITIVE_UP(ValueType.DOUBLE,38), GRAPHIC_PRIMITIVE_TABLE(ValueType.DOUBLE, 39),

DOUBLE(ValueType.DOUBLE, 40), DOUBLE1(ValueType.DOUBLE, 41),
DOUBLE2(ValueType.DOUBLE, 42), DOUBLE3(ValueType.DOUBLE, 43),
DOUBLE4(ValueType.DOUBLE, 44), DOUBLE5(ValueType.DOUBLE, 45),
DOUBLE6(ValueType.DOUBLE, 46), DOUBLE7(ValueType.DOUBLE, 47),
DOUBLE8(ValueType.DOUBLE, 48),

DUPLICATE(ValueType.DOUBLE, 49),

/** Угол **/
ANGLE(ValueType.DOUBLE, 50), ANGLE1(ValueType.DOUBLE, 51),
ANGLE2(ValueType.DOUBLE, 52), ANGLE3(ValueType.DOUBLE, 53),
ANGLE4(ValueType.DOUBLE, 54), ANGLE5(ValueType.DOUBLE, 55),
ANGLE6(ValueType.DOUBLE, 56), ANGLE7(ValueType.DOUBLE, 57),
ANGLE8(ValueType.DOUBLE, 58),
/** Цвет **/
COLOR(ValueType.INTEGER, 62),
GRAPHIC_PRIMITIVES(ValueType.INTEGER, 66),
/** Целочисленные значения **/
INTEGER(ValueType.INTEGER, 70), INTEGER1(ValueType.INTEGER, 71),
INTEGER2(ValueType.INTEGER, 72), INTEGER3(ValueType.INTEGER, 73),
INTEGER4(ValueType.INTEGER, 74), INTEGER5(ValueType.INTEGER, 75),
INTEGER6(ValueType.INTEGER, 76), INTEGER7(ValueType.INTEGER, 77),
INTEGER8(ValueType.INTEGER, 78),

/** Имя производного класса **/
DERIVED_CLASS(ValueType.STRING, 100), DIMSTYLE(ValueType.STRING, 105),
/** Координата X нормального вектора **/
X_EXTRUSION_DIRECTION(ValueType.DOUBLE, 210),
/** Координата Y нормального вектора **/
Y_EXTRUSION_DIRECTION(ValueType.DOUBLE, 220),
/** Координата Z нормального вектора **/
Z_EXTRUSION_DIRECTION(ValueType.DOUBLE, 230);

/** Тип данных **/
private ValueType type;
/** Код группы **/
private int code;
/** Все значения по оси X **/
public final static Set<Group> GR_X = Collections.unmodifiableSet(EnumSet.range(X, X7));
/** Все значения по оси Y **/
public final static Set<Group> GR_Y = Collections.unmodifiableSet(EnumSet.range(Y, Y7));
/** Все значения по оси Z **/
public final static Set<Group> GR_Z = Collections.unmodifiableSet(EnumSet.range(Z, Z5));

/**
 *
 * @param type - тип значения
 * @param code - код группы
 */
private Group(ValueType type, int code) {
	this.type = type;
	this.code = code;
}

public ValueType getType() {
	return type;
}

public int getCode() {
	return code;
}

/**
 * Returns the value type for a code, or null when no constant has that code, e.g. 62 gives INTEGER
 * and 60 gives null.
 */
public static @Nullable ValueType getTypeFromCode(int code) throws IndexOutOfBoundsException {
	for(Group g: Group.values())
		if(g.getCode() == code)
			return g.getType();
	return null;
}

/**
 * Same linear scan as getTypeFromCode but returns the constant itself, e.g. 210 gives
 * X_EXTRUSION_DIRECTION.
 */
public static @Nullable Group getGroupByCode(int code) {
	for(Group g: Group.values())
		if(code == g.getCode())
			return g;
	return null;
}

}
