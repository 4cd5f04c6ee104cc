/*
 * Identifies a signing key of this machine by its alias alone. The alias is fixed once set, so
 * instances can serve as map keys.
 */
package com.galsavex.wc.sign;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * A signing key of this machine: the alias of an entry with a private key in the signing key
 * store (Signer names the store).
 */
public class SignKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String alias;

    /**
     * Protected, so subclasses can be made; other callers use newDefault.
     */
    protected SignKey(@NotNull String alias) {
        this.alias = alias;
    }

    /**
     * The key of this alias in the signing key store.
     */
    @NotNull
    public static SignKey newDefault(@NotNull String alias) {
        return new SignKey(alias);
    }

    @NotNull
    public String getAlias() {
        return alias;
    }

    @Override
    public boolean equals(Object o) {
        // Keys with the same alias are equal, even when they are different subclasses; hashCode
        // uses the alias too, so both stay consistent.
        return o instanceof SignKey && alias.equals(((SignKey) o).alias);
    }

    @Override
    public int hashCode() {
        return alias.hashCode();
    }

    @Override
    public String toString() {
        return alias;
    }
}
