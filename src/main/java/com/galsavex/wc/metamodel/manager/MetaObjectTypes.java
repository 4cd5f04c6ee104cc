/*
 * Declares the numeric type ids of the metaobject kinds and a matching type-name string for each,
 * as constants in an interface. Each value class returns one id and one name from here through
 * getMetaObjectType and getMetaObjectName. The ids are not contiguous and all lie between 1 and
 * 62. BITS and MASK describe a bit field wide enough to hold any id up to MAX_TYPE.
 */
package com.galsavex.wc.metamodel.manager;

/**
 * Interface containing typeIDs of all metaobjects
 */
public interface MetaObjectTypes
{
    /**
     * Upper bound for type ids; BITS and MASK are derived from it, so changing it changes both.
     */
    final static public int MAX_TYPE = 63;

    /**
     * Number of bits needed for MAX_TYPE: highestOneBit(63) is 32, which has 5 trailing zeros,
     * plus 1 gives 6.
     */
    final static public int BITS = Integer.numberOfTrailingZeros( Integer.highestOneBit( MAX_TYPE ) ) + 1;
    /**
     * Mask of BITS low ones: (1 << 6) - 1 is 63, which covers any id up to MAX_TYPE.
     */
    final static public int MASK = ( 1 << BITS ) - 1; 

    /**
     * Type ids returned by getMetaObjectType. The numbering has gaps, so a table indexed by id
     * must be sized to MAX_TYPE + 1. A new id must be distinct from the others and no larger than
     * MAX_TYPE to fit in MASK.
     */
    final static public int MODEL = 1;
    final static public int ASPECT = 2;
    final static public int FACTDSCR = 3;
    final static public int FACTDSCRATTR = 4;
    final static public int FACTFORM = 7;
    final static public int TABLE = 11;
    final static public int TABLEFIELD = 12;
    final static public int INDEX = 13;
    final static public int LAYER = 17;
    final static public int BANKGROUP = 20;
    final static public int BANK = 21;
    final static public int BANKPARAM = 22;
    final static public int FACTCARTRIDGE = 23;
    final static public int FACTPARAM = 24;
    final static public int GRAPHICCARTRIDGE = 25;
    final static public int GRAPHICPARAM = 26;
    final static public int LINKGCTOLAYERPARAM = 27;
    final static public int ROLE = 31;
    final static public int ROLEPARAM = 32;
    final static public int USER = 33;
    final static public int USERPARAM = 34;
    final static public int LINKROLETOTABLE = 35;
    final static public int LINKROLETOTF = 36;
    final static public int LINKROLETOLAYER = 37;
    final static public int LAYERRESTRICTION = 38;
    final static public int LIGHTFORM = 41;
    final static public int USERLIGHTFORM = 42;
    final static public int LINKFDTOREP = 45;
    final static public int REPORT = 46;
    final static public int USERREPORT = 47;
    final static public int VERIFIER = 48;
    final static public int SQL = 51;
    final static public int USERSQL = 52;
    final static public int XML = 57;
    final static public int USERCLOB = 58;
    final static public int MODELSTATISTIC = 62;
    
    /**
     * Type names returned by getMetaObjectName, one for each id above. A string need not equal its
     * constant's name, so callers should compare against the constant rather than a literal.
     */
    final static public String MODEL_NAME = "MODEL";
    final static public String ASPECT_NAME = "ASPECT";
    final static public String FACTDSCR_NAME = "FACTDSCR";
    final static public String FACTDSCRATTR_NAME = "FACTDSCRATTR";
    final static public String FACTFORM_NAME = "FACTFORM";
    final static public String TABLE_NAME = "TABLE";
    final static public String TABLEFIELD_NAME = "TABLEFIELD";
    final static public String INDEX_NAME = "INDEX";
    final static public String LAYER_NAME = "LAYER";
    final static public String BANK_GROUPNAME = "BANKGROUP";
    final static public String BANK_NAME = "BANK";
    final static public String BANKPARAM_NAME = "BANKPARAM";
    final static public String FACTCARTRIDGE_NAME = "FACTCARTRIDGE";
    final static public String FACTPARAM_NAME = "FACTPARAM";
    final static public String GRAPHICCARTRIDGE_NAME = "GRAPHCARTRIDGE"; 
    final static public String GRAPHICPARAM_NAME = "GRAPHICPARAM";
    final static public String LINKGCTOLAYERPARAM_NAME = "LINKGCTOLAYERPARAM";
    final static public String ROLE_NAME = "ROLE";
    final static public String ROLEPARAM_NAME = "ROLEPARAM";
    final static public String USER_NAME = "USER";
    final static public String USERPARAM_NAME = "USERPARAM";
    final static public String LINKROLETOTABLE_NAME = "LINKROLETOTABLE"; 
    final static public String LINKROLETOTF_NAME = "LINKROLETOTF";
    final static public String LINKROLETOLAYER_NAME = "LINKROLETOLAYER";
    final static public String LAYERRESTRICTION_NAME = "LAYERRESTRICTION";
    final static public String LIGHTFORM_NAME = "LIGHTFORM";
    final static public String USERLIGHTFORM_NAME = "USERLIGHTFORM";
    final static public String LINKFDTOREP_NAME = "LINKFDTOREP";
    final static public String REPORT_NAME = "REPORT";
    final static public String USERREPORT_NAME = "USERREPORT";
    final static public String SQL_NAME = "SQL";
    final static public String USERSQL_NAME = "USERSQL";
    final static public String XML_NAME = "XML";
    final static public String USERCLOB_NAME = "USERCLOB";
    final static public String VERIFIER_NAME = "VERIFIER";
    final static public String MODELSTATISTIC_NAME = "MODELSTATISTIC";
}
