/*
 * Describes a file-upload parameter with allowed extensions and a label for them. Its value must
 * be a FileContainer holding the file as zipped bytes, which getInputStream unpacks starting at
 * the first entry.
 */
package com.galsavex.wc.jms.parameters;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

/**
 Класс предназначен для загрузки и скачиванию файлов с сервера
 */
public class LoadFileParameter extends ProcParameter {
    private String[] exts;
    private String extDescr;

    /**
     Конструктор класс LoadFileParameter
     @param name имя параметра
     @param description описание параметра
     @param exts массив расширений (лучше использовать стандартные имена)
     @param extDescr имя набора расширений напр. "Текст (*.doc;*.rtf)"
     @exception IllegalArgumentException пaрaмeтpы являются некорретными
     */
    public LoadFileParameter(String name, String description, String[] exts, String extDescr) throws IllegalArgumentException {
        super(ParameterType.LOAD_FILE, name, description);
        this.extDescr = extDescr;
        this.exts = exts;
    }

    public String getExtDescr() {
        return extDescr;
    }

    public String[] getExts() {
        return exts;
    }

    @Override
    public boolean isCorrectValue(Object obj) {
        // Null is never accepted, whatever nullable says, because instanceof is false for null.
        return obj instanceof FileContainer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LoadFileParameter)) return false;
        if (!super.equals(o)) return false;

        final LoadFileParameter that = (LoadFileParameter) o;

        if (extDescr != null ? !extDescr.equals(that.extDescr) : that.extDescr != null) return false;
        // Extensions are compared by content, and hashCode uses Arrays.hashCode to match.
        if (!Arrays.equals(exts, that.exts)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (exts != null ? Arrays.hashCode(exts) : 0);
        result = 31 * result + (extDescr != null ? extDescr.hashCode() : 0);
        return result;
    }

    public LoadFileParameter clone() {
        LoadFileParameter par = (LoadFileParameter) super.clone();
        if (exts != null){
            // The extension array is copied, so the clone's array is separate from this one.
            par.exts = exts.clone();
        }

        return par;
    }

    public final static class FileContainer implements Serializable {
        /**
         * The bytes are kept as given, without copying.
         */
        private final byte[] data;
        public FileContainer(byte[] data){
            this.data = data;
        }
        public InputStream getInputStream(){
            // Each call opens a fresh stream over the same bytes and moves it to the first zip
            // entry, so reads return that entry's content. If reading the entry header fails, the
            // error is printed and the stream is still returned.
            final ZipInputStream stream = new ZipInputStream(new ByteArrayInputStream(data));
            try {
                stream.getNextEntry();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return stream;
        }
    }
}
