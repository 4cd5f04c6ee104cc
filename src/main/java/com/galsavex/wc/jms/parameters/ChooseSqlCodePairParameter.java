package com.galsavex.wc.jms.parameters;

import java.util.ArrayList;
import java.util.List;

/**
 Класс предназначен для выбора информации из БД. Применяется в параметрах процедур.
 */
public class ChooseSqlCodePairParameter extends ProcParameter implements SQLProcParameter {
    private String sqlCode;
    private List<String> fields;

    /**
     Конструктор класс ChooseSqlCodePairParameter
     @param name имя параметра
     @param description описание параметра
     @param sqlCode sql-запрос
     @param fields набор полей возвращаемых запросом
     @exception IllegalArgumentException пaрaмeтpы являются некорретными
     */
    public ChooseSqlCodePairParameter(String name, String description, String sqlCode, List<String> fields) throws IllegalArgumentException {
        super(ParameterType.CHOOSE_SQL_CODE_PAIR, name, description);
        this.fields = fields;
        // The query text is kept exactly as given, so getSqlCode, getMask and equals all see
        // the original form.
        this.sqlCode = sqlCode;
    }

    public String getSqlCode() {
        return sqlCode;
    }

    public List<String> getFields() {
        return fields;
    }

    /** Возвращает true если объект полностью корретное значение параметра */
    @Override
    public boolean isCorrectValue(Object obj) {
        // Any non-null value passes; null passes only when the parameter is nullable.
        if (obj == null) return isNullable();
        return true;
    }

    public String getMask() {
        final StringBuilder sb = new StringBuilder(25);
        sb.append('@');

        ChooseSqlCodePairParameter proc = this;
        String sqlCode = proc.getSqlCode();
        List fields = proc.getFields();

        sb.append(sqlCode).append(',');

        String delim = "";
        for (String field : (List<String>)fields) {
            sb.append(delim).append(field);
            delim = ",";
        }

        sb.append('@');

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChooseSqlCodePairParameter)) return false;
        if (!super.equals(o)) return false;

        final ChooseSqlCodePairParameter that = (ChooseSqlCodePairParameter) o;

        if (fields != null ? !fields.equals(that.fields) : that.fields != null) return false;
        if (sqlCode != null ? !sqlCode.equals(that.sqlCode) : that.sqlCode != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (sqlCode != null ? sqlCode.hashCode() : 0);
        result = 31 * result + (fields != null ? fields.hashCode() : 0);
        return result;
    }

    public ChooseSqlCodePairParameter clone() {
        ChooseSqlCodePairParameter par = (ChooseSqlCodePairParameter) super.clone();
        // Only fields is copied; sqlCode is an immutable String and is shared.
        if (fields != null){
            par.fields = new ArrayList(fields);
        }

        return par;
    }
}
