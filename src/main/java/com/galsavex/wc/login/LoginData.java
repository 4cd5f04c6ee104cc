/*
 * Groups login types under a holder that cannot be instantiated. Its one member, Name, splits a
 * principal string into user, model and optional address, and toString joins them again.
 */
package com.galsavex.wc.login;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data of a login as the server sees it.
 */
public class LoginData {
    private LoginData() {
    }

    /**
     * The caller's principal name as LoginSource builds it: "user@model", followed by
     * "@address" when the login names the client's address.
     */
    public static final class Name implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String name;
        private final String model;
        private final String addr;

        private Name(@NotNull String name, @NotNull String model, @Nullable String addr) {
            this.name = name;
            this.model = model;
            this.addr = addr;
        }

        @NotNull
        public static Name fromString(@NotNull String principalName) {
            // Splits at the first '@' for the user, then at the next '@' for the model; everything
            // after that, '@'s included, is the address.
            final int x = principalName.indexOf('@');
            if (x < 0) {
                return new Name(principalName, "", null);
            }
            final String rest = principalName.substring(x + 1);
            final int y = rest.indexOf('@');
            // "admin" gives user admin with model "" and no address; "admin@geo" gives model geo
            // and no address; "admin@geo@ws1@x" gives model geo and address "ws1@x".
            return y < 0
                    ? new Name(principalName.substring(0, x), rest, null)
                    : new Name(principalName.substring(0, x), rest.substring(0, y), rest.substring(y + 1));
        }

        @NotNull
        public String getName() {
            return name;
        }

        @NotNull
        public String getModel() {
            return model;
        }

        @Nullable
        public String getAddr() {
            return addr;
        }

        @Override
        public String toString() {
            // A name parsed from "admin" prints as "admin@", since the empty model still gets its
            // separator.
            return name + '@' + model + (addr == null ? "" : "@" + addr);
        }
    }
}
