package com.galsavex.wc.jms.parameters;

/**
 Класс описывает параметр Процедуры, который препедставляет собой угол
 */
public class AngleParameter extends ProcParameter {

    /**
     Конструктор класса
     @param name имя параметра
     @param description описание параметра
     @throws IllegalArgumentException
     */
    public AngleParameter(String name, String description) throws IllegalArgumentException {
        super(ParameterType.ANGLE, name, description);
    }

    /**
     Проверяет расчетное значение параметра на корректность
     @param obj расчетное значение параметра
     @return true, если расчетное значение корректно, иначе false
     */
    public boolean isCorrectValue(Object obj) {
        // Any non-null object passes, with no type or range check. Null passes only when the
        // parameter is nullable.
        if (obj == null) return isNullable();

        return true;
    }
}
