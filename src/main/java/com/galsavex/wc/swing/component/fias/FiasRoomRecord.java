/*
 * Holds one room as an immutable, serializable value; its number is also its display text, and
 * equality is the Object identity default.
 */
package com.galsavex.wc.swing.component.fias;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A room (flat, office) of a house: its guid, the guid of what it belongs to and its number. Shown by its number.
 */
public class FiasRoomRecord implements Serializable {
    @NotNull
    private final String guid;
    @Nullable
    private final String parentGuid;
    @NotNull
    private final String number;

    public FiasRoomRecord(@NotNull String guid, @Nullable String parentGuid, @NotNull String number) {
        this.guid = guid;
        this.parentGuid = parentGuid;
        this.number = number;
    }

    @NotNull
    public String getGuid() {
        return guid;
    }

    @Nullable
    public String getParentGuid() {
        return parentGuid;
    }

    @NotNull
    public String getNumber() {
        return number;
    }

    /**
     * Returns the number, which is the text a combo box or list shows for this room.
     */
    @Override
    public String toString() {
        return number;
    }
}
