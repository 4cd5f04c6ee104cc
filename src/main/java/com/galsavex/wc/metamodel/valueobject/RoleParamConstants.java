/*
 * Defines string codes for user rights and sorts most of them into two fixed groups: rights
 * unrelated to a bank and rights held per bank. A right is matched by its string value, not by the
 * constant's name.
 */
package com.galsavex.wc.metamodel.valueobject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public interface RoleParamConstants
{
    public static final String RIGHT_CHANGE_MM         = "RIGHT_CHANGE_MM";
    
    public static final String RIGHT_GRANT_RIGHTS      = "RIGHT_GRANT_RIGHTS";
    
    /** Право доступа к просмотру объектов Менеджера серверов */
    public static final String RIGHT_SERVER_MANAGER_READ  = "RIGHT_SERVER_MANAGER_READ";
    /**
     * Write counterpart of the server manager read right; both belong to the non-bank group.
     */
    public static final String RIGHT_SERVER_MANAGER_WRITE  = "RIGHT_SERVER_MANAGER_WRITE";
    
    public static final String RIGHT_SAVE_PARAMS       = "RIGHT_SAVE_PARAMS";    
    /**
     * The stored code is "RIGHT_CHNG_PSW", which differs from the constant's name, so checks must
     * compare against this value.
     */
    public static final String RIGHT_CHANGE_PASSWORD   = "RIGHT_CHNG_PSW";
    public static final String RIGHT_ALL_MM_RIGHTS     = "RIGHT_ALL_MM_RIGHTS";
    
    // Прочие
    public static final String RIGHT_REAL_COORDS       = "RIGHT_REAL_COORDS";
    
    public static final String RIGHT_BANK_STRUCT       = "RIGHT_BANK_STRUCT";
    
    /** Права, не относящиеся к банку */
    public static final Set<String> NONBANK_GROUP = Collections
                                                              .unmodifiableSet( new HashSet<String>( Arrays
                                                                                                                      .asList( new String[] { 
                                                                                                                              RIGHT_CHANGE_MM,
                                                                                                                              RIGHT_GRANT_RIGHTS,
                                                                                                                              RIGHT_SERVER_MANAGER_READ,
                                                                                                                              RIGHT_SERVER_MANAGER_WRITE,
                                                                                                                              RIGHT_SAVE_PARAMS,
                                                                                                                              RIGHT_CHANGE_PASSWORD
                                                                                                                      } ) ) );

    /**
     * BANK_GROUP holds three codes and NONBANK_GROUP above holds six, with no code in both.
     * RIGHT_REAL_COORDS and RIGHT_BANK_STRUCT count as bank rights. Both sets are unmodifiable, so
     * adding or removing throws UnsupportedOperationException. Being backed by HashSet, they
     * iterate in no defined order.
     */
    public static final Set<String> BANK_GROUP = Collections
                                                         .unmodifiableSet( new HashSet<String>( Arrays
                                                                                                        .asList( new String[] { 
                                                                                                                RIGHT_ALL_MM_RIGHTS,
                                                                                                                RIGHT_REAL_COORDS,
                                                                                                                RIGHT_BANK_STRUCT 
                                                                                                        } ) ) );

}
