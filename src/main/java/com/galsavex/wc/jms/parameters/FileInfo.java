/*
 * Holds a named entry with an identifier and either a directory flag or a text encoding, and
 * compares entries by name, identifier and encoding.
 */
package com.galsavex.wc.jms.parameters;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class FileInfo implements Serializable{
    @NotNull
    private String name;
    @NotNull
    private Object uid;
    private boolean dir;
    private String encoding = null;

    /**
     * Sets the directory flag and leaves encoding null.
     */
    public FileInfo(@NotNull String name, @NotNull Object uid, boolean dir){
        this.name = name;
        this.uid = uid;
        this.dir = dir;
    }

    /**
     * Sets the encoding; dir keeps its default of false here.
     */
    public FileInfo(@NotNull String name, @NotNull Object uid, String encoding){
        this.name = name;
        this.uid = uid;
        this.encoding = encoding;
    }

    public boolean isDir(){
        return this.dir;
    }

    @NotNull
    public Object getUid(){
        return this.uid;
    }

    @NotNull
    public String getName(){
        return this.name;
    }

    public String getEncoding() {
        return encoding;
    }

    @Override
    public boolean equals(Object o) {
        // dir is not compared, so two entries that differ only in that flag are equal; hashCode
        // uses the same three fields, keeping the two consistent.
        if (this == o) return true;
        if (!(o instanceof FileInfo)) return false;

        final FileInfo fileInfo = (FileInfo) o;

        if (encoding != null ? !encoding.equals(fileInfo.encoding) : fileInfo.encoding != null) return false;
        if (!name.equals(fileInfo.name)) return false;
        if (!uid.equals(fileInfo.uid)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = name.hashCode();
        result = 31 * result + uid.hashCode();
        result = 31 * result + (encoding != null ? encoding.hashCode() : 0);
        return result;
    }
}
