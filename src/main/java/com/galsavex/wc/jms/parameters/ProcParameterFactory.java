package com.galsavex.wc.jms.parameters;

import com.galsavex.wc.util.FieldTypes;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Фабрика для создания параметров процедуры
 */
public final class ProcParameterFactory {

    /**
     * пустой конструктор
     */
    private ProcParameterFactory () {}

    /**
     * Строит параметр, представляющий угол
     * @param name - имя параметра
     * @param descr - описание параметра
     * @return параметр, представляющий угол
     */
    @NotNull
    public static ProcParameter newAngle(@NotNull String name, @NotNull String descr){
        return new AngleParameter(name, descr);
    }

    /**
     * Строит одиночный параметр заданного типа
     *    @param name - имя параметра
     *    @param descr - описание параметра
     *    @param dataType - тип входных данных
     * @return одиночный параметр
     */
    @NotNull
    public static ProcParameter newSingle(@NotNull String name, @NotNull String descr, int dataType) {
        return new SingleParameter(name, descr, dataType);
    }

    /**
     * Строит одиночный параметр заданного типа со значением по умолчанию
     *    @param name - имя параметра
     *    @param descr - описание параметра
     *    @param dataType - тип входных данных
     *    @param defaultValue - значение по умолчанию
     * @return одиночный параметр
     */
    @NotNull
    public static ProcParameter newSingle(@NotNull String name, @NotNull String descr, int dataType, @NotNull Object defaultValue) {
        // The default is set through SingleParameter.setDefaultValue after the data type is fixed
        // by the constructor.
        SingleParameter t = new SingleParameter(name, descr, dataType);
        t.setDefaultValue(defaultValue);
        return t;
    }

    /**
     * Строит строковый параметр с признаком asterisk
     * @param name - имя параметра
     * @param descr - описание параметра
     * @return строковый параметр с признаком asterisk
     */
    @NotNull
    public static ProcParameter newSingleAsterisk(@NotNull String name, @NotNull String descr){
        // Uses FieldTypes.STRING, the same type the multiline text builders pass.
        SingleParameter t = new SingleParameter(name, descr, FieldTypes.STRING);
        t.setAsterisk(true);
        return t;
    }

    /**
     * Строит одиночный параметр с маской
     *    @param name - имя параметра
     *    @param descr - описание параметра
     *    @param dataType - тип входных данных
     *    @param mask - уточнение ведения для строки
     * @return ОДНОСТРОЧНЫЙ параметр
     */
    @NotNull
    public static ProcParameter newSingle(@NotNull String name, @NotNull String descr, int dataType, @Nullable String mask) {
        // multiline stays null, so the parameter is single-line. A literal null fourth argument
        // resolves to this overload, not the Object default one, because String is the more
        // specific type; the result has no mask and no default.
        return new SingleParameter(name, descr, dataType, mask, null);
    }

    /**
     * многострочный параметр
     * @param name имя параметра
     * @param des описание параметра
     * @param lines сколько строк
     * @return многострочный параметр
     */
    @NotNull
    public static ProcParameter newMultilineText(@NotNull String name, @NotNull String des, int lines){
        // mask is null; lines is passed on unchecked.
        return new SingleParameter(name, des, FieldTypes.STRING, null, lines);
    }

    /**
     * 5-ти строчный параметр текста
     * @param name имя параметра
     * @param des описание параметра
     * @return пятистрочный параметр
     */
    @NotNull
    public static ProcParameter newMultilineText(@NotNull String name, @NotNull String des){
        // Five lines when no count is given.
        return new SingleParameter(name, des, FieldTypes.STRING, null, 5);
    }

    /**
     * многострочный параметр с маской
     * @param name имя параметра
     * @param des описание параметра
     * @param mask маска
     * @param lines количество строк
     * @return многострочный параметр с маской
     */
    @NotNull
    public static ProcParameter newMultilineText(@NotNull String name, @NotNull String des, @NotNull String mask, int lines){
        return new SingleParameter(name, des, FieldTypes.STRING, mask, lines);
    }

    /**
     * пятистрочный параметр с маской
     * @param name имя параметра
     * @param des описание параметра
     * @param mask маска
     * @return пятистрочный параметр с маской
     */
    @NotNull
    public static ProcParameter newMultilineText(@NotNull String name, @NotNull String des, @NotNull String mask){
        return new SingleParameter(name, des, FieldTypes.STRING, mask, 5);
    }

    /**
     * Список значений
     *
     *                @param name - имя параметра
     *                @param des - описание параметра
     *                @param dataType - тип входных данных
     * @return параметр-список значений
     */
    @NotNull
    public static ProcParameter newList(@NotNull String name, @NotNull String des, int dataType){
        return new ListParameter(name, des, dataType);
    }

    /**
     * Выпадающий список
     * @param name имя параметра
     * @param des описание
     * @param items значения
     * @return параметр-выпадающий список
     */
    @NotNull
    public static ProcParameter newChoose(@NotNull String name, @NotNull String des, @NotNull List<?> items){
        return new ChooseParameter(name, des, items);
    }

    /**
     * Выпадающий список с дефолтным значением
     * @param name имя параметра
     * @param des описание
     * @param items значения
     * @param defaultValue дефолтное значение
     * @return параметр-выпадающий список
     */
    @NotNull
    public static ProcParameter newChoose(@NotNull String name, @NotNull String des, @NotNull List<?> items, @Nullable Integer defaultValue){
        ChooseParameter cp = new ChooseParameter(name, des, items);
        // A null default skips the setter, leaving whatever value ChooseParameter starts with.
        if (defaultValue!=null)cp.setDefaultValue(defaultValue);
        return cp;
    }

    /**
     * выбор из списка значений items
     * @param name имя параметра
     * @param des описание
     * @param items список значений
     * @return параметр выбора из списка
     */
    @NotNull
    public static ProcParameter newChooseList(@NotNull String name, @NotNull String des, @NotNull List<?> items){
        return new ChooseListParameter(name, des, items);
    }
    /**
     * Выбор пары из двух списков
     * @param name имя параметра
     * @param des описание
     * @param leftList один список
     * @param rightList второй список
     * @return параметр выбора пары
     */
    @NotNull
    public static ProcParameter newChoosePair(@NotNull String name, @NotNull String des, @NotNull List<?> leftList, @NotNull List<?> rightList){
        // The third and fourth argument types pick among the three newChoosePair overloads: two
        // Lists give a pair of lists, two Strings a table pair, a String and a List of codes a SQL
        // code pair.
        return new ChoosePairParameter(name,des,leftList,rightList);
    }

    /**
     * Выбор пары по таблице
     * @param name имя параметра
     * @param description описание
     * @param table имя таблицы
     * @param column имя поля или кода слоя
     * @return параметр выбора пары по таблице
     */
    @NotNull
    public static ProcParameter newChoosePair(@NotNull String name, @NotNull String description, @NotNull String table, @NotNull String column){
        return new ChoosePairTableParameter(name,description,table,column);
    }

    /**
     * Аналог newChoosePair(@NotNull String name, @NotNull String description, @NotNull String table, @NotNull String column)
     * со списком кодов
     * @param name имя параметра
     * @param description описание параметра
     * @param table имя таблицы или sql запрос
     * @param codes коды
     * @return параметр выбора пары по sql
     */
    @NotNull
    public static ProcParameter newChoosePair(@NotNull String name, @NotNull String description, @NotNull String table, @NotNull List<String> codes){
        return new ChooseSqlCodePairParameter(name,description,table,codes);
    }

    /**
     * Параметр для отображения сообщения
     * @param name Имя параметра (в формульном поле)
     * @param des Описание параметра
     * @return параметр для отображения сообщени
     */
    @NotNull
    public static ProcParameter newMessage(@NotNull String name, @NotNull String des){
        return new MessageParameter(name,des);
    }

    /**
     * Параметра отображается сообщение c дефолтным значением
     * @param name Имя параметра (в формульном поле)
     * @param des Описание параметра
     * @param value значение
     * @return параметр для отображения сообщени выбранного значения
     */
    @NotNull
    public static ProcParameter newMessage(@NotNull String name, @NotNull String des, @NotNull Object value){
        MessageParameter mp = new MessageParameter(name,des);
        // The shown value is stored as the parameter's default value.
        mp.setDefaultValue(value);
        return mp;
    }

    /**
     * Целочисленные или действительные числа с фиксированным шагом и набором допустимых значений от min до max.
     *       @param name - имя параметра
     *       @param des - описание параметра
     *       @param dataType - тип входных данных
     *       @param inc - шаг параметра
     *       @param min - минимальное значение
     *       @param max - максимальное значение
     *       @return - спинер
     */
    @NotNull
    public static ProcParameter newSpinner(@NotNull String name, @NotNull String des, int dataType, @NotNull Number inc, @NotNull Comparable<?> min, @NotNull Comparable<?> max){
        // SpinnerParameter throws IllegalArgumentException when dataType is not 0, 3 or 6, or when
        // min is not strictly below max, so this call can throw.
        return new SpinnerParameter(name, des, dataType, inc, min, max);
    }

    /**
     * Создаёт параметр-сгруппированный список с указанным именем структуры Check
     *     @param name - имя параметра
     *     @param des - описание параметра
     *     @param name_key - имя ключа структуры Check
     *     @param object_ind - элементы списка
     *     @return параметр-сгруппированный список
     */
    @NotNull
    public static ProcParameter newChooseGroupedList(@NotNull String name,@NotNull String des,@NotNull String name_key,@NotNull List<?> object_ind) {
        // ChooseGroupedListParameter takes the items before the description; the Check key name is
        // set after construction.
        ChooseGroupedListParameter chop = new ChooseGroupedListParameter(name,object_ind,des);
        chop.setCheckName (name_key);
        return chop;
    }

    /**
     * окно сохранения файла
     * @param name имя параметра
     * @param des описание параметра
     * @param ext расширения файла
     * @return параметр сохранения файла
     */
    @NotNull
    public static ProcParameter newSaveFileDialog(@NotNull String name, @NotNull String des, @NotNull String... ext){
        // Called with no extensions, varargs gives an empty array, not null; only the directory
        // dialog stores a null ext.
        return PathParameter.getSaveFile(name, des, ext);
    }

    /**
     * Окно сохранения каталога
     * @param name имя параметра
     * @param des описание параметра
     * @return параметр сохранение каталога
     */
    @NotNull
    public static ProcParameter newSaveDirDialog(@NotNull String name, @NotNull String des){
        return PathParameter.getSaveDir(name, des);
    }

    /**
     * окно выбора файла
     * @param name имя параметра
     * @param des описание параметра
     * @param ext расширения файла
     * @return параметр выбора файла
     */
    @NotNull
    public static ProcParameter newLoadFileDialog(@NotNull String name, @NotNull String des, @NotNull String... ext){
        return PathParameter.getLoadFile(name, des, ext);
    }


    /**
     * окно выбора файла по маске
     *
     * @param name имя параметра
     * @param des  описание параметра
     * @param ext  расширения файла
     * @param mask маска
     * @return параметр выбора файла
     */
    @NotNull
    public static ProcParameter newLoadFileMaskDialog(@NotNull String name, @NotNull String des, String mask, @NotNull String... ext) {
        // mask comes before ext because varargs must be last. A null mask yields the same
        // parameter as newLoadFileDialog.
        return PathParameter.getLoadFileMask(name, des, ext, mask);
    }

    @NotNull
    public static ProcParameter newLoadFile(@NotNull String name, @NotNull String description,@NotNull String mask, @NotNull String[] exExt) {
        // Builds a LoadFileParameter, not a PathParameter; its constructor takes exExt before
        // mask, the reverse of this method's order.
        return new LoadFileParameter(name,description,exExt,mask);
    }
    /**
     * Параметр связи любого количества элементов левого списка с любым количеством элементов правого списка
     * @param name имя параметра
     * @param description - описание параметра
     * @param leftList - элементы левого списка
     * @param leftDescr - шаблон описания левого списка
     * @param rightList - элементы правого списка
     * @param rightDescr - шаблон описания правого списка
     * @return - новый параметр
     */
    @NotNull
    public static ProcParameter newSelectLink(@NotNull String name,@NotNull String description
            ,@NotNull List<?> leftList,@NotNull String leftDescr
            ,@NotNull List<?> rightList,@NotNull String rightDescr) {
        // The constructor takes both lists first and then both descriptions, unlike the
        // alternating order of this method's arguments.
        return new SelectLinkParameter(
                name,description
                ,leftList,rightList
                ,leftDescr,rightDescr);
    }
    @NotNull
    public static ProcParameter newCheckGroupParameters(@NotNull String name, @NotNull String descr, @NotNull List<ProcParameter> groupedParameters) {
        // The list of grouped parameters is passed on as given.
        return new GroupedParameter(name,descr,groupedParameters);
    }
}
