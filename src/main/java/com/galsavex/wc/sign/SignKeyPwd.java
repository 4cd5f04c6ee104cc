/*
 * Pairs a SignKey with the password that opens its private key. The password is held as a private
 * copy, so later changes to the caller's array, or to arrays handed out by getPassword, never
 * reach the stored one.
 */
package com.galsavex.wc.sign;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A signing key with the password that opens its private key.
 */
public class SignKeyPwd {
    private final SignKey signKey;
    private final char[] password;

    private SignKeyPwd(@NotNull SignKey signKey, @Nullable char[] password) {
        this.signKey = signKey;
        // A null password is stored as an empty array, so getPassword never returns null.
        this.password = password == null ? new char[0] : password.clone();
    }

    @NotNull
    public static SignKeyPwd newSignKeyPwd(@NotNull SignKey signKey, @Nullable char[] password) {
        return new SignKeyPwd(signKey, password);
    }

    /**
     * The key of this alias in the signing key store, with its password.
     */
    @NotNull
    public static SignKeyPwd newDefault(@NotNull String alias, @Nullable char[] password) {
        return new SignKeyPwd(SignKey.newDefault(alias), password);
    }

    @NotNull
    public SignKey getSignKey() {
        return signKey;
    }

    @NotNull
    public char[] getPassword() {
        // Each call returns a fresh copy, which the caller may wipe after use without affecting
        // this object.
        return password.clone();
    }
}
