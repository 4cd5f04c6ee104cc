/*
 * Holds one address element as an immutable serializable value: plain code, guid, parent guid,
 * level, name and type. Identity rests on the guid alone, so two records are equal and hash alike
 * whenever their guids match, whatever their other fields hold.
 */
package com.galsavex.wc.procedure.cc.ui.imports;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Адресной элемент UI, необходим для наполнения дерева на клиенте.
 */
public class FiasRecordUI implements Serializable {

    @Nullable
    private final String plainCode;
    @NotNull
    private final String guid;
    @Nullable
    private final String parentGuid;
    private final int fiasLevel;
    @NotNull
    private final String name;
    @NotNull
    private final String type;

    /**
     * Stores all six fields as given; the constructor itself checks nothing for null.
     */
    public FiasRecordUI(@Nullable String plainCode, @NotNull String guid, @Nullable String parentGuid, int fiasLevel, @NotNull String name, @NotNull String type) {
        this.plainCode = plainCode;
        this.guid = guid;
        this.parentGuid = parentGuid;
        this.fiasLevel = fiasLevel;
        this.name = name;
        this.type = type;
    }

    /**
     * Form without a plain code, so getPlainCode returns null.
     */
    public FiasRecordUI(@NotNull String guid, @Nullable String parentGuid, int fiasLevel, @NotNull String name, @NotNull String type) {
        this.plainCode = null;
        this.guid = guid;
        this.parentGuid = parentGuid;
        this.fiasLevel = fiasLevel;
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FiasRecordUI that = (FiasRecordUI) o;
        // Only guid is compared. Two records with the same guid but different levels or names are
        // equal, so a set keeps only one of them. A null guid makes this throw
        // NullPointerException.
        return guid.equals(that.guid);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent.
        return guid.hashCode();
    }

    @NotNull
    public String getGuid() {
        return guid;
    }

    @Nullable
    public String getParentGuid() {
        return parentGuid;
    }

    public int getFiasLevel() {
        return fiasLevel;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getType() {
        return type;
    }

    @Nullable
    public String getPlainCode() {
        return plainCode;
    }
}
