package com.galsavex.wc.jms.parameters;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Параметр программы, который задает путь
 */
public class PathParameter extends ProcParameter {

    /**
     * возможные типы диалоговых окнна выбора файлов, выбора каталога
     */
    public enum Type {
        LOAD_FILE, SAVE_FILE, SAVE_DIR
    }

    /**
     * Выбранный пользователем файл и его кодировка (null - кодировка не определена).
     */
    public static class Result implements java.io.Serializable {
        private final File file;
        private final String encoding;

        public Result(File file, String encoding) {
            this.file = file;
            this.encoding = encoding;
        }

        public File getFile() {
            return file;
        }

        public String getEncoding() {
            return encoding;
        }

        /**
         * Файл без определенной кодировки.
         */
        public static Result getUndefined(File file) {
            return new Result(file, null);
        }
    }

    /**
     * тип диалогового окна
     */
    private Type dialogType;

    /**
     * расширения сохраняемых или загружаемых файлов
     */
    private String[] ext;

    /**
     * маска выбора файлов; если задана, значение - список файлов
     */
    private String mask;


    /**
     * @param dialogType тип диалогового окна
     * @param name наименование
     * @param des описание
     * @param ext расширения сохраняемых или загружаемых файлов
     * @param mask маска выбора файлов
     */
    protected PathParameter(Type dialogType, String name, String des, String[] ext, String mask) throws IllegalArgumentException {
        // PathParameter values always have the PATH parameter type, whatever the dialog type.
        super(ProcParameter.ParameterType.PATH, name, des);
        this.dialogType = dialogType;
        // The array is kept as passed, not copied, so the caller and this parameter share it until
        // clone.
        this.ext = ext;
        this.mask = mask;
    }

    public String getMask() {
        return mask;
    }

    public Type getDialogType() {
        return dialogType;
    }

    /**
     * Returns the stored array itself; changing its elements changes this parameter's equals and
     * hashCode.
     */
    public String[] getExt() {
        return ext;
    }

    /**
     * значение параметра удволетворяет типу параметра
     *
     * @param value значение параметра
     * @return принадлежит ли значение параметра допустимым типам
     */
    @Override
    public boolean isCorrectValue(Object value) {
        // Null is judged by isNullable alone, before the dialog type is looked at.
        if(value==null)return isNullable();
        switch (dialogType) {
            case SAVE_FILE:
                return (value instanceof File);
            case SAVE_DIR:
                return (value instanceof File);
            case LOAD_FILE:
                // With a mask the value must be a List whose every element is a File. An empty
                // list passes because b starts true; a null element fails.
                if (mask!=null) {
                    if (!(value instanceof List))
                        return false;
                    boolean b = true;
                    for (Object ob : (List)value)
                        b = b && (ob instanceof File);
                    return b;
                }
                else return (value instanceof File);
            default:
                return false;
        }
    }

    /**
     * последнее значение для этого параметра не сохраняется
     *
     * @return всегда false
     */
    @Override
    public boolean isSaveLastValue() {
        // Always false, and setSaveLastValue below ignores its argument, so it cannot be switched
        // on.
        return false;
    }

    @Override
    public void setSaveLastValue(boolean value) {
        return;
    }

    @Override
    @Nullable
    public Object getDefaultValue() {
       // Always null; setDefaultValue below ignores its argument.
       return null;
    }

    @Override
    public void setDefaultValue(Object value) {
        return;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PathParameter)) return false;
        if (!super.equals(o)) return false;

        PathParameter that = (PathParameter) o;

        if (dialogType != that.dialogType) return false;
        // Extensions compare by content, matching Arrays.hashCode in hashCode.
        if (!Arrays.equals(ext, that.ext)) return false;
        if (mask != null ? !mask.equals(that.mask) : that.mask != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (dialogType != null ? dialogType.hashCode() : 0);
        result = 31 * result + (ext != null ? Arrays.hashCode(ext) : 0);
        result = 31 * result + (mask != null ? mask.hashCode() : 0);
        return result;
    }

    @Override
    public PathParameter clone() {
        PathParameter p = (PathParameter) super.clone();
        // The extension array is copied so the clone's can change apart from the original's; mask
        // and dialog type are immutable and shared.
        if (ext!=null) p.ext= ext.clone();
        return p;
    }

    /**
     * окно сохранения файла
     *
     * @param name     имя параметра
     * @param des      описание параметра
     * @param ext      расширения файла
     * @return параметра процедуры
     */
    public static PathParameter getSaveFile(String name, String des, String[] ext) {
        return new PathParameter(Type.SAVE_FILE, name, des, ext,null);
    }

    /**
     * окно открытия файла
     * @param name     имя параметра
     * @param des      описание параметра
     * @param ext      расширения файла
     * @return параметра процедуры
     */
    public static PathParameter getLoadFile(String name, String des, String[] ext) {
        return new PathParameter(Type.LOAD_FILE, name, des, ext,null);
    }

    /**
     * окно открытия файлов по маске
     * @param name     имя параметра
     * @param des      описание параметра
     * @param ext      расширения файла
     * @param mask     маска
     * @return параметра процедуры
     */
    public static PathParameter getLoadFileMask(String name, String des, String[] ext, String mask) {
        // A null mask gives the same parameter as getLoadFile.
        return new PathParameter(Type.LOAD_FILE, name, des, ext,mask);
    }

    /**
     * окно открытия каталога для сохранения файла
     *
     * @param name имя параметра
     * @param des  описание параметра
     * @return параметра процедуры
     */
    public static PathParameter getSaveDir(String name, String des) {
        // No extensions and no mask: ext stays null, unlike the file dialogs built through the
        // factory's varargs.
        return new PathParameter (Type.SAVE_DIR, name, des, null,null);
    }


}
