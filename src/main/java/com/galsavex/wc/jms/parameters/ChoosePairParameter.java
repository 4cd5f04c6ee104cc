package com.galsavex.wc.jms.parameters;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 Параметр выбора.<p/>
 
 Этот класс реализует объект представляющий собой параметр, где значением является один из ключей
 указанного множества
 */
public class ChoosePairParameter extends ListProcParameter implements SQLProcParameter {
    /**
     * keys and values are paired by position and are not checked in the constructor. Both must be
     * non-null for isCorrectValue, equals and hashCode, and values must be at least as long as
     * keys for getMask.
     */
    private List<?> keys;
    private List<?> values;

    /**
     Конструктор класса
     @param name имя параметра
     @param description описание параметра
     @param keys множество, в котором производится выбор значения
     @param values значения выводимые пользователю
     @throws IllegalArgumentException
     */
    public ChoosePairParameter(String name, String description, List<?> keys, List<?> values) throws IllegalArgumentException {
        super(ParameterType.CHOOSE_PAIR, name, description);
        this.keys = keys;
        this.values = values;
    }

    /**
     Проверяет расчетное значение параметра на корректность
     @param obj расчетное значение параметра
     @return true, если расчетное значение корректно, иначе false
     */
    public boolean isCorrectValue(Object obj) {
        if (obj == null) return isNullable();
        // Membership uses equals, so the value must match a key's type too: an Integer 1 does not
        // match a Long 1 key.
        return keys.contains(obj);
    }

    public List<?> getKeysList() {
        return keys;
    }

    @NotNull
    public List<?> getChooseList(){
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final ChoosePairParameter that = (ChoosePairParameter) o;

        if (!keys.equals(that.keys)) return false;
        if (!values.equals(that.values)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + keys.hashCode();
        result = 31 * result + values.hashCode();
        return result;
    }

    /**
     * Writes every key;value pair between "@=" and "@". Example: keys [1, 2] and values [a, b]
     * give "@=1;a;2;b@". An empty key list gives "@=@".
     */
    public String getMask() {
        final StringBuilder sb = new StringBuilder(25);
        sb.append('@');

        ChoosePairParameter proc = this;
        List values = proc.getChooseList();
        List keys = proc.getKeysList();

        sb.append('=');

        String delim = "";
        Object value;
        Object key;
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            value = values.get(i);

            sb.append(delim).append(key).append(';').append(value);
            delim = ";";
        }

        sb.append('@');

        return sb.toString();
    }

    public ChoosePairParameter clone() {
        ChoosePairParameter par = (ChoosePairParameter) super.clone();
        // Both lists are copied so the clone can be changed on its own; their elements stay
        // shared.
        if (keys != null){
            par.keys = new ArrayList(keys);
        }
        if (values != null){
            par.values = new ArrayList(values);
        }

        return par;
    }
}
