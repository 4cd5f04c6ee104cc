/*
 * Models one parameter placeholder of the SQL model and renders it back to text:
 * ?{type,mask}~default~name? for user parameters and #...# for inner ones. Each instance wraps an
 * SQLProcParameter, made through ProcParameterFactory, which holds the name, mask and default
 * value. This class keeps the parameter's Type, its reserved type name, whether it is a user
 * parameter, and the upper-case flag. Reserved types are built by copying a static table of
 * templates. List parameters are parsed from masks written between @ signs by trying three
 * patterns in turn.
 */
package com.galsavex.wc.sqlmodel.elements;

import com.galsavex.wc.jms.parameters.ProcParameterFactory;
import com.galsavex.wc.jms.parameters.SQLProcParameter;
import com.galsavex.wc.util.FieldTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SQLParameter extends SQLElement {

    private static final long serialVersionUID = 7291313508892910281L;

    public static final String STR = "STR";
    public static final String STR$ = "STR$";
    public static final String TEXT = "TEXT";
    public static final String TEXT$ = "TEXT$";
    public static final String REAL = "REAL";
    public static final String INT = "INT";
    public static final String BOOL = "BOOL";
    public static final String YEAR = "YEAR";

    public static final String DATE = "DATE";

    /**
     * Set only on parameters built through newParameter, which includes the template copies; when
     * set, toString writes it in place of the Type name and omits the mask.
     */
    @Nullable
    private String reservedType;
    private boolean upperCase = false;
    /**
     * True for parameters delimited by ? and false for inner # parameters; getParameterString
     * picks the delimiter from it.
     */
    private boolean user;
    private SQLProcParameter procParameter;
    /**
     * Can be null when a constructor's int field type has no case in Type.getTypeByFieldType.
     */
    private Type type;

    // Шаблоны зарезервированных типов параметров
    private static final Map<String, SQLParameter> templateParams = new HashMap<String, SQLParameter>(8);

    static {
        // Relies on templateParams being declared above this block. Every template is a user
        // parameter with a null default, and only STR and TEXT are upper-case.
        templateParams.put(STR, newParameter(STR, STR, 1, null, true));
        templateParams.put(STR$, newParameter(STR$, STR$, 1, null, false));
        templateParams.put(TEXT, newParameter(TEXT, TEXT, 1, ".+", true));
        templateParams.put(TEXT$, newParameter(TEXT$, TEXT$, 1, ".+", false));
        templateParams.put(REAL, newParameter(REAL, REAL, 3, null, false));
        templateParams.put(INT, newParameter(INT, INT, 0, null, false));
        templateParams.put(BOOL, newParameter(BOOL, BOOL, 2, null, false));
        templateParams.put(YEAR, newParameter(YEAR, YEAR, 0, "0000", false));
        templateParams.put(DATE, newParameter(DATE, DATE, 6, "D", false));
    }

    /**
     * Every other constructor chains here, so the element ID is set in one place.
     */
    private SQLParameter() {
        elementID = 8;
    }

    /**
     * Used for list parameters, whose SQLProcParameter comes from a choose-pair factory call
     * instead of newSingle; such parameters are always user parameters.
     */
    private SQLParameter(Type type, SQLProcParameter procParameter) {
        this();
        this.user = true;
        this.type = type;
        this.procParameter = procParameter;
    }

    /**
     * Name and description both receive paramName, because getParamName reads the description and
     * setParamName keeps the two in step.
     */
    private SQLParameter(boolean user, @NotNull String paramName, int type, String mask, String value) {
        this();
        this.user = user;
        this.type = Type.getTypeByFieldType(type);
        this.procParameter = (SQLProcParameter) ProcParameterFactory.newSingle(paramName, paramName, type, mask);
        this.procParameter.setDefaultValue(value);
    }

    private SQLParameter(boolean user, @NotNull String paramName, int type, String mask, String value, boolean upperCase) {
        this();
        this.user = user;
        this.type = Type.getTypeByFieldType(type);
        this.procParameter = (SQLProcParameter) ProcParameterFactory.newSingle(paramName, paramName, type, mask);
        this.procParameter.setDefaultValue(value);
        this.upperCase = upperCase;
    }

    /**
     * The only constructor that stores a reserved type; only newParameter calls it.
     */
    private SQLParameter(String reservedType, boolean user, @NotNull String paramName, int type, String mask, String value, boolean upperCase) {
        this();
        this.type = Type.getTypeByFieldType(type);
        this.reservedType = reservedType;
        this.user = user;
        this.procParameter = (SQLProcParameter) ProcParameterFactory.newSingle(paramName, paramName, type, mask);
        this.procParameter.setDefaultValue(value);
        this.upperCase = upperCase;
    }

    public Type getType() {
        return type;
    }

    /**
     * Пользовательский параметр или внутренний
     *
     * @return true - пользовательский
     */
    public boolean isUser() {
        return user;
    }

    /**
     * Параметр с верхним регистром
     *
     * @return true - верхний регистр
     */
    public boolean isUpperCase() {
        return upperCase;
    }

    @NotNull
    public String getParamName() {
        return procParameter.getDescription();
    }

    @Nullable
    public String getMask() {
        return procParameter.getMask();
    }

    @Nullable
    public String getValue() {
        // Casts the stored default to String; toString reads list defaults by concatenation
        // instead of through this method.
        return (String) procParameter.getDefaultValue();
    }

    public void setValue(String value) {
        procParameter.setDefaultValue(value);
    }

    @Nullable
    public String getReservedType() {
        return reservedType;
    }

    /**
     * Private, so only the template copies are renamed after construction; name and description
     * are updated together, as the constructors set them.
     */
    private void setParamName(@NotNull String paramName) {
        procParameter.setName(paramName);
        procParameter.setDescription(paramName);
    }

    public SQLProcParameter getProcParameter() {
        return procParameter;
    }

    /**
     * Drops the first and last character without checking them, so "#id#" gives "id"; text shorter
     * than two characters makes substring throw.
     */
    @NotNull
    public static String getParameter(@NotNull String paramText) {
        return paramText.substring(1, paramText.length() - 1);
    }

    /**
     * Needs text of two or more characters with # at both ends, so "##" is accepted with an empty
     * name and "#" is rejected.
     */
    public static boolean isInnerParameter(String paramText) {
        return paramText.length() >= 2 && paramText.charAt(0) == '#' &&
                paramText.charAt(paramText.length() - 1) == '#';
    }

    /**
     * The two inner factories differ only in the field type they pass; both have user false and no
     * mask or default.
     */
    @NotNull
    public static SQLParameter newInnerParameter(@NotNull String paramName) {
        return new SQLParameter(false, paramName, -1, null, null);
    }

    @NotNull
    public static SQLParameter newInnerParameterWithQuotes(@NotNull String paramName) {
        return new SQLParameter(false, paramName, 1, null, null);
    }

    @NotNull
    public static SQLParameter newUserParameter(@NotNull String paramName, int type) {
        return new SQLParameter(true, paramName, type, null, null);
    }

    /**
     * A parameter written ?{USER}~~name?: the session fills it with its user's name, never asks it.
     */
    @NotNull
    public static SQLParameter newUserNameParameter(@NotNull String paramName, String value) {
        SQLParameter p = new SQLParameter(true, paramName, 1, null, value);
        // Overwrites the type the constructor derived, so equals, hashCode and toString see USER
        // and render {USER} instead of a string type.
        p.type = Type.USER;
        return p;
    }

    @NotNull
    public static SQLParameter newUserParameter(@NotNull String paramName, int type, String mask) {
        return new SQLParameter(true, paramName, type, mask, null);
    }

    @NotNull
    public static SQLParameter newUserParameter(@NotNull String paramName, int type, String mask, String value) {
        return new SQLParameter(true, paramName, type, mask, value);
    }

    @NotNull
    public static SQLParameter newStringParameter(@NotNull String paramName, String mask, boolean upper) {
        // The only public factory that sets the upper-case flag outside the reserved templates.
        return new SQLParameter(true, paramName, 1, mask, null, upper);
    }

    @NotNull
    private static SQLParameter newParameter(String reservedType, @NotNull String paramName, int type, String mask, boolean upper) {
        return new SQLParameter(reservedType, true, paramName, type, mask, null, upper);
    }

    /**
     * Builds a fresh instance instead of returning the template, because callers rename and fill
     * the result and the shared templates must stay unchanged. An unknown or differently cased key
     * gives null.
     */
    @Nullable
    private static SQLParameter copyTemplate(String reservedType) {
        SQLParameter template = templateParams.get(reservedType);
        if (template == null) return null;
        return newParameter(template.reservedType, template.getParamName(), template.type.getFieldType(), template.getMask(), template.upperCase);
    }

    /**
     * For example, ("INT", "count", "5") gives a user INT parameter named count with default 5,
     * while "int" gives null.
     */
    @Nullable
    public static SQLParameter newStandardParameter(String reservedType, String paramName, String value) {
        SQLParameter sqlParam = copyTemplate(reservedType);
        if (sqlParam == null) return null;
        sqlParam.setParamName(paramName);
        sqlParam.setValue(value);
        return sqlParam;
    }

    @Nullable
    public static SQLParameter newStandardParameter(String reservedType, String paramName) {
        // Same as the three-argument form but leaves the default null.
        SQLParameter sqlParam = copyTemplate(reservedType);
        if (sqlParam == null) return null;
        sqlParam.setParamName(paramName);
        return sqlParam;
    }

    @NotNull
    public static SQLParameter newListParameter(@NotNull String paramName, List keyList, List descriptionList) {
        SQLProcParameter procParameter = (SQLProcParameter) ProcParameterFactory.newChoosePair(paramName, paramName, keyList, descriptionList);
        return new SQLParameter(Type.LIST, procParameter);
    }

    private static final Pattern LIST_MASK_PATTERN;
    private static final Pattern LIST_MASK_SQL_CODE_PATTERN;
    private static final Pattern LIST_MASK_TABLE_PATTERN;

    static {
        // Matches key;description pairs after '=', e.g. "=1;Yes;0;No". The character class keeps
        // braces, commas, dots, tildes, # and ? out of keys but allows ';', so group 1 greedily
        // takes the whole run.
        LIST_MASK_PATTERN = Pattern.compile("=(([^{},.~#?]+\\;[^{},.~#?]+\\;)*([^{},.~#?]+[^{},.~#?]+))", Pattern.DOTALL);
        // Matches a numeric code followed by comma-separated columns, e.g. "12,ID,NAME"; group 2
        // keeps its leading comma.
        LIST_MASK_SQL_CODE_PATTERN = Pattern.compile("(\\d+)((\\,[^{},.~#?]+)+)", Pattern.DOTALL);
        // Matches a table name and a column name separated by one comma, e.g. "CLIENTS,NAME".
        LIST_MASK_TABLE_PATTERN = Pattern.compile("([^{},.~#?]+),([^{},.~#?]+)", Pattern.DOTALL);
    }

    /**
     * Создаёт параметр-список по маске, заключённой в символы @
     *
     * @param paramName параметр
     * @param value     маска параметров
     * @return параметр
     */
    @Nullable
    public static SQLParameter newList(@NotNull String paramName, @NotNull String value) {
        // A mask not wrapped in @ at both ends is not a list; otherwise the @ signs are stripped
        // before matching.
        if (!value.startsWith("@") || !value.endsWith("@")) return null;
        value = value.substring(1, value.length() - 1);
        SQLParameter result = null;
        Matcher matcher = LIST_MASK_PATTERN.matcher(value);
        // find plus hitEnd requires the scan to reach the end of the mask. An even token count
        // lets the loop always take a description after each key: "=1;Yes;0;No" gives 4 tokens,
        // keys [1, 0] and descriptions [Yes, No], while "=1;Yes;0" gives 3 and falls through to
        // the next pattern.
        if (matcher.find() && matcher.hitEnd() && new StringTokenizer(matcher.group(1), ";").countTokens() % 2 == 0) {
            String keyValues = matcher.group(1);
            List keyList = new ArrayList();
            List descriptionList = new ArrayList();
            StringTokenizer tokenizer = new StringTokenizer(keyValues, ";");
            while (tokenizer.hasMoreTokens()) {
                String key = tokenizer.nextToken();
                String description = tokenizer.nextToken();
                keyList.add(key);
                descriptionList.add(description);
            }
            SQLProcParameter procParameter = (SQLProcParameter) ProcParameterFactory.newChoosePair(paramName, paramName, keyList, descriptionList);
            result = new SQLParameter(Type.LIST, procParameter);
        } else {
            matcher = LIST_MASK_SQL_CODE_PATTERN.matcher(value);
            // The digits must start the mask or follow exactly "SQL". In "SQL12,ID,NAME" the match
            // starts at 3 with prefix SQL and is accepted; "T1,NAME" has prefix T and goes on to
            // the table pattern.
            if (matcher.find() && matcher.hitEnd() && (matcher.start() == 0 || "SQL".equals(value.substring(0, matcher.start())))) {
                String code = matcher.group(1);
                // For the digits in group 1 this turns "12" into the label "SQL12", with or
                // without the prefix in the mask.
                if (code.length() <= 3 || !code.startsWith("SQL")) {
                    code = "SQL" + code;
                }
                // Strips group 2's leading comma: ",ID,NAME" becomes "ID,NAME", which tokenizes
                // into [ID, NAME].
                String keysOptionalSpace = matcher.group(2).substring(1);
                List keys = new ArrayList();
                StringTokenizer tokenizer = new StringTokenizer(keysOptionalSpace, ",");
                while (tokenizer.hasMoreTokens()) {
                    keys.add(tokenizer.nextToken());
                }
                result = newListParameter(paramName, code, keys);
            } else {
                matcher = LIST_MASK_TABLE_PATTERN.matcher(value);
                // Last fallback; if it also fails, newList returns null.
                if (matcher.find() && matcher.hitEnd()) {
                    String table = matcher.group(1);
                    String columnName = matcher.group(2);
                    result = newListTableParameter(paramName, table, columnName);
                }
            }
        }
        return result;
    }

    @Nullable
    public static SQLParameter newListParameter(@NotNull String name, String idLabel, List<String> ids) {
        SQLProcParameter procParameter = (SQLProcParameter) ProcParameterFactory.newChoosePair(name, name, idLabel, ids);
        return new SQLParameter(Type.LIST, procParameter);
    }

    @Nullable
    public static SQLParameter newListTableParameter(String name, String table, String columnName) {
        SQLProcParameter procParameter = (SQLProcParameter) ProcParameterFactory.newChoosePair(name, name, table, columnName);
        return new SQLParameter(Type.LIST, procParameter);
    }

    /**
     * A case-sensitive lookup in the template table, so "INT" is reserved and "int" is not.
     */
    public static boolean isReservedType(String name) {
        return templateParams.containsKey(name);
    }

    public String toString() {
        // Uses a double quote around inner string parameters.
        return toString("\"");
    }

    /**
     * Chooses what getParameterString writes. List parameters always name their type and mask, and
     * reserved parameters name the reserved type without the mask. Other parameters name their
     * Type unless it is UNDEFINED or they are inner string parameters.
     */
    public String toString(@NotNull String quote) {
        String valueType = null;
        boolean strType = false;
        String value = null;
        String label = getParamName();

        String mask;

        if (getType() == Type.LIST) {
            valueType = getType().getReservedName();
            SQLProcParameter procParam = getProcParameter();
            if (procParam.getDefaultValue() != null) {
                // Concatenation turns any default, not only a String, into text.
                value = procParam.getDefaultValue() + "";
            }
            mask = procParam.getMask();
        } else {
            // Only inner STRING parameters are quoted, and they also drop their type name: inner
            // STRING id with no mask or value renders as #id# wrapped in the quote.
            strType = !isUser() && getType() == Type.STRING;
            valueType = getReservedType();
            value = getValue();

            if (valueType == null) {
                if (getType() != Type.UNDEFINED) {
                    valueType = strType ? null : getType().getReservedName();
                }
                mask = getMask();
            } else {
                mask = null;
            }
        }

        // A copy of the INT template named count with value 5 renders as ?{INT}~5~count?. A YEAR
        // copy named y without a value renders as ?{YEAR}y?, with its 0000 mask omitted.
        String paramStr = getParameterString(isUser(), valueType, mask, value, label);
        if (strType) {
            paramStr = quote + paramStr + quote;
        }
        return paramStr;
    }

    // ?{type,mask}~default~name?
    private String getParameterString(boolean user, String type, String mask, String value, @NotNull String label) {
        StringBuilder sb = new StringBuilder(25);
        // User parameters are delimited by ? and inner ones by #, the form isInnerParameter
        // checks.
        int sepChar = user ? '?' : '#';
        sb.append((char) sepChar);
        // Braces appear when a type or a mask exists. The type is upper-cased, and a comma appears
        // only when both are present, so a null type with mask D gives {D}.
        if (!(type == null && mask == null)) {
            sb.append('{');
            if (type != null) sb.append(type.toUpperCase());
            if (mask != null) {
                if (type != null) sb.append(',');
                sb.append(mask);
            }
            sb.append('}');
        }
        // A null value omits the tilde pair; an empty value still writes ~~.
        if (value != null) {
            sb.append('~');
            sb.append(value);
            sb.append('~');
        }
        sb.append(label);
        sb.append((char) sepChar);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes and the same five fields that hashCode combines, so equal
        // parameters hash alike.
        if (o == null || getClass() != o.getClass()) return false;

        SQLParameter that = (SQLParameter) o;

        if (upperCase != that.upperCase) return false;
        if (user != that.user) return false;
        if (procParameter != null ? !procParameter.equals(that.procParameter) : that.procParameter != null)
            return false;
        if (reservedType != null ? !reservedType.equals(that.reservedType) : that.reservedType != null) return false;
        if (type != that.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = reservedType != null ? reservedType.hashCode() : 0;
        result = 31 * result + (upperCase ? 1 : 0);
        result = 31 * result + (user ? 1 : 0);
        result = 31 * result + (procParameter != null ? procParameter.hashCode() : 0);
        result = 31 * result + type.hashCode();
        return result;
    }

    /**
     * Links parameter kinds to FieldTypes codes. LIST shares the UNDEFINED code and USER the
     * STRING code, so getTypeByFieldType never returns either of them.
     */
    public static enum Type {
        UNDEFINED(FieldTypes.UNDEFINED),
        INTEGER(FieldTypes.INTEGER),
        STRING(FieldTypes.STRING),
        BOOLEAN(FieldTypes.BOOLEAN),
        DOUBLE(FieldTypes.DOUBLE),
        BLOB(FieldTypes.BLOB),
        CLOB(FieldTypes.CLOB),
        DATETIME(FieldTypes.DATETIME),
        LIST(FieldTypes.UNDEFINED),
        // The session's user name: a string parameter that is filled in, never asked.
        USER(FieldTypes.STRING);

        private int fieldType;

        Type(int fieldType) {
            this.fieldType = fieldType;
        }

        public int getFieldType() {
            return fieldType;
        }

        public String getReservedName() {
            // The lower-case enum name, e.g. DATETIME gives datetime; getParameterString
            // upper-cases it again.
            return name().toLowerCase();
        }

        @Nullable
        public static Type getTypeByFieldName(String sqlType) {
            // Case-insensitive over every constant in declaration order, so unlike
            // getTypeByFieldType it can return LIST or USER; null or an unknown name gives null.
            if (sqlType == null) return null;
            for (Type type : values()) {
                if (type.getReservedName().equalsIgnoreCase(sqlType)) return type;
            }
            return null;
        }

        @Nullable
        public static Type getTypeByFieldType(int sqlType) {
            // A field type with no case here gives null, not UNDEFINED.
            switch (sqlType) {
                case FieldTypes.UNDEFINED:
                    return UNDEFINED;
                case FieldTypes.INTEGER:
                    return INTEGER;
                case FieldTypes.STRING:
                    return STRING;
                case FieldTypes.BOOLEAN:
                    return BOOLEAN;
                case FieldTypes.DOUBLE:
                    return DOUBLE;
                case FieldTypes.BLOB:
                    return BLOB;
                case FieldTypes.CLOB:
                    return CLOB;
                case FieldTypes.DATETIME:
                    return DATETIME;
                default:
                    return null;
            }
        }
    }
}
