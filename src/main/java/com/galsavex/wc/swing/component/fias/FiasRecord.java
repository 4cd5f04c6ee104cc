/*
 * Holds an immutable, serializable address element of the FIAS tree: its optional plain code,
 * guid, parent guid, level, name and type. Identity rests on the guid alone.
 */
package com.galsavex.wc.swing.component.fias;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An address element of the FIAS tree: region, district, city, street and so on, by its level.
 * Shown as "type name"; equal by guid.
 */
public class FiasRecord implements Serializable {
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

    public FiasRecord(@Nullable String plainCode, @NotNull String guid, @Nullable String parentGuid, int fiasLevel,
                      @NotNull String name, @NotNull String type) {
        this.plainCode = plainCode;
        this.guid = guid;
        this.parentGuid = parentGuid;
        this.fiasLevel = fiasLevel;
        this.name = name;
        this.type = type;
    }

    @Nullable
    public String getPlainCode() {
        return plainCode;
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

    /**
     * Compares only guids, so two records with different names or levels but the same guid are
     * equal; AbstractFiasAddress relies on this to keep a pick when lists are read again.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FiasRecord && guid.equals(((FiasRecord) o).guid);
    }

    @Override
    public int hashCode() {
        return guid.hashCode();
    }

    /**
     * Joins type and name with a space, for example type "st" and name "Main" give "st Main".
     */
    @Override
    public String toString() {
        return type + " " + name;
    }
}
