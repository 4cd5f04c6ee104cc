/*
 * Imports role rights and related data on top of the base handler, accepting only the modes
 * rights, banks_rights and users. Models, layers, tables, table fields and fact descriptions are
 * looked up by name in the target model rather than through idToId. Roles, banks, users and other
 * imported objects are still translated through idToId, so they must appear earlier in the file.
 * Role links of types 35, 36 and 37 are split into one record per right mask and are not added to
 * idToId. Other types fall back to the base handler.
 */
package com.galsavex.wc.metamodel.impexpmm;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToLayer;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTable;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTableField;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.util.ErrorDialog;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class MMHandlerRights extends MMHandler {

    /**
     * When non-null, this is the bank for every type 35, 36 and 37 record. When null, each
     * record's bank id from the file is translated through idToId[BANK].
     */
    private Object bankId;

    /**
     * These attributes carry names that are searched in the target model in place of file ids.
     */
    static final String ATTR_LAYERNAME = "LAYERNAME";
    static final String ATTR_TABLENAME = "TABLENAME";
    static final String ATTR_TABLEFIELDNAME = "TABLEFIELDNAME";
    static final String ATTR_MODELNAME = "MODELNAME";
    static final String ATTR_FDNAME = "FDNAME";
    static final String ATTR_RIGHTS = "RIGHTS";

    static final String MODE_STRING_RIGHTS = "rights";
    static final String MODE_STRING_BANKS_RIGHTS = "banks_rights";
    static final String MODE_STRING_USERS = "users";

    public MMHandlerRights(Object bankId, MetaModelManager mmm, XMLParserListener listener, ErrorDialog errors) {
        super(mmm, listener, errors);

        this.bankId = bankId;
    }

    @Override
    protected boolean testMode(String mode) {
        return MODE_STRING_RIGHTS.equals(mode) || MODE_STRING_BANKS_RIGHTS.equals(mode) || MODE_STRING_USERS.equals(mode);
    }

    @Override
    protected MetaObject initObject(String moTag, Attributes attributes) {
        MetaObject mo = super.initObject(moTag, attributes);

        if (mo != null) {

            switch (mo.getMetaObjectType()) {
                case 21: {
                    // If no model has that name, field 2 keeps the value read from the attributes.
                    List<Object> ids = mmm.findIdsByFieldValues(MetaObjectTypes.MODEL, ModelValue.NAME, attributes.getValue(ATTR_MODELNAME));

                    if (ids.size() > 0) {
                        mo.setMetaObjectFieldValue(2, ids.get(0));
                    }

                    break;
                }
                case 27: {
                    List<Object> ids = mmm.findIdsByFieldValues(MetaObjectTypes.LAYER, LayerValue.NAME, attributes.getValue(ATTR_LAYERNAME));

                    if (ids.size() > 0) {
                        mo.setMetaObjectFieldValue(2, ids.get(0));
                        // Type 25 objects must have been imported earlier in the file; otherwise
                        // idToId[MetaObjectTypes.GRAPHICCARTRIDGE] is null and creating this object fails.
                        mo.setMetaObjectFieldValue(1, idToId[MetaObjectTypes.GRAPHICCARTRIDGE].get(mo.getMetaObjectFieldValue(1)));
                    } else {
                        mo = null;
                    }

                    break;
                }
                case 37: {
                    // With no layer of that name the record is skipped. Otherwise the layer, bank
                    // and role references are resolved, and an unknown role or bank id becomes
                    // null.
                    List<Object> ids = mmm.findIdsByFieldValues(MetaObjectTypes.LAYER, LayerValue.NAME, attributes.getValue(ATTR_LAYERNAME));

                    if (ids.size() > 0) {
                        mo.setMetaObjectFieldValue(2, ids.get(0));

                        if (bankId != null) {
                            mo.setMetaObjectFieldValue(3, bankId);
                        } else {
                            mo.setMetaObjectFieldValue(3, idToId[MetaObjectTypes.BANK].get(mo.getMetaObjectFieldValue(3)));
                        }

                        mo.setMetaObjectFieldValue(1, idToId[MetaObjectTypes.ROLE].get(mo.getMetaObjectFieldValue(1)));

                        String rights = attributes.getValue(ATTR_RIGHTS);

                        if (rights != null) {
                            // RIGHTS holds the right bits that createObject later splits by mask.
                            mo.setMetaObjectFieldValue(4, new Integer(rights));
                        }
                    } else {
                        mo = null;
                    }

                    break;
                }
                case 36: {
                    List<Object> tableIds = mmm.findIdsByFieldValues(MetaObjectTypes.TABLE, TableValue.NAME, attributes.getValue(ATTR_TABLENAME));
                    List<Object> tabFieldIds = null;

                    if (tableIds.size() > 0) {
                        String tableFieldName = attributes.getValue(ATTR_TABLEFIELDNAME);

                        if (tableFieldName == null) {
                            // a negative id marks rights on the whole table
                            mo.setMetaObjectFieldValue(2, -((Number) tableIds.get(0)).intValue());
                        } else {
                            // The field is searched by both the table id and the field name, so a
                            // same-named field in another table does not match.
                            tabFieldIds = mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD, TableFieldValue.TABLEID, tableIds.get(0), TableFieldValue.NAME, tableFieldName);

                            if (tabFieldIds.size() > 0) {
                                mo.setMetaObjectFieldValue(2, tabFieldIds.get(0));
                            } else {
                                mo = null;
                            }
                        }
                    } else {
                        mo = null;
                    }

                    if (mo != null) {
                        if (bankId != null) {
                            mo.setMetaObjectFieldValue(3, bankId);
                        } else {
                            mo.setMetaObjectFieldValue(3, idToId[MetaObjectTypes.BANK].get(mo.getMetaObjectFieldValue(3)));
                        }

                        mo.setMetaObjectFieldValue(1, idToId[MetaObjectTypes.ROLE].get(mo.getMetaObjectFieldValue(1)));

                        String rights = attributes.getValue(ATTR_RIGHTS);

                        if (rights != null) {
                            mo.setMetaObjectFieldValue(4, new Integer(rights));
                        }
                    }

                    break;
                }

                case 35: {
                    // Like type 37, but the table is found by name and no rights value is read
                    // here.
                    List<Object> ids = mmm.findIdsByFieldValues(MetaObjectTypes.TABLE, TableValue.NAME, attributes.getValue(ATTR_TABLENAME));

                    if (ids.size() > 0) {
                        mo.setMetaObjectFieldValue(2, ids.get(0));

                        if (bankId != null) {
                            mo.setMetaObjectFieldValue(3, bankId);
                        } else {
                            mo.setMetaObjectFieldValue(3, idToId[MetaObjectTypes.BANK].get(mo.getMetaObjectFieldValue(3)));
                        }

                        mo.setMetaObjectFieldValue(1, idToId[MetaObjectTypes.ROLE].get(mo.getMetaObjectFieldValue(1)));
                    } else {
                        mo = null;
                    }

                    break;
                }
                case 52: {
                    List<Object> ids = mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCR, FactDscrValue.NAME, attributes.getValue(ATTR_FDNAME));

                    if (ids.size() > 0) {
                        mo.setMetaObjectFieldValue(4, ids.get(0));
                        Map<Object, Object> map = idToId[MetaObjectTypes.USERCLOB];
                        // Field 2 becomes null when no type USERCLOB objects were imported. Field
                        // 3 has no such check: if no users were imported, the USER map is null and
                        // this line throws.
                        mo.setMetaObjectFieldValue(2, map != null ? map.get(mo.getMetaObjectFieldValue(2)) : null);
                        mo.setMetaObjectFieldValue(3, idToId[MetaObjectTypes.USER].get(mo.getMetaObjectFieldValue(3)));
                    } else {
                        mo = null;
                    }
                }
                break;

                default: {
                    break;
                }
            }
        }

        return mo;
    }

    @Override
    protected Object createObject(MetaObject mo) {
        // Types 21, 27 and 52 skip the base translation of linked fields, because initObject
        // already resolved them. Types 35 to 37 write their records directly and return null, so
        // nothing is added to idToId for them.
        switch (mo.getMetaObjectType()) {
            case 21:
            case 27:
            case 52:
                return createObjectImpl(mo);
            case 37 : {
                createLinkRoleToLayer((LinkRoleToLayer)mo);
                break;
            }
            case 36: {
                // The sign of field 2 selects the case: a negative value is a whole-table right
                // for table -fieldId, a positive value is a table field id.
                int fieldId = ((Number) mo.getMetaObjectFieldValue(2)).intValue();

                if (fieldId < 0) {
                    fieldId = -fieldId;

                    LinkRoleToTable linkRoleToTable = new LinkRoleToTable(
                            mo.getMetaObjectFieldValue(1),
                            fieldId,
                            mo.getMetaObjectFieldValue(3),
                            ((Integer) mo.getMetaObjectFieldValue(4)).intValue(),
                            LinkRoleToTable.RIGHTVAL_ON
                    );

                    createLinkRoleToTable(linkRoleToTable);
                } else {
                    createLinkRoleToTF((LinkRoleToTableField) mo);
                }
                break;
            }
            case 35: {
                createLinkRoleToTable((LinkRoleToTable) mo);
                break;
            }
            default:
                return super.createObject(mo);
        }

        return null;
    }

    /**
     * Writes one record per MASK_LAYER entry that shares a bit with the stored right. The same
     * link object is reused, with its right set to that mask before each create. For example, bits
     * covering two masks create two records. Error 1002 is skipped silently, and other errors are
     * reported.
     */
    private void createLinkRoleToLayer(LinkRoleToLayer link) {

        int rightId = link.getRightId();

        for (int i = 0; i < Rights.MASK_LAYER.length; i++) {
            if ((rightId & Rights.MASK_LAYER[i]) != 0) {
                link.setRightId(Rights.MASK_LAYER[i]);

                try {
                    mmm.create(link);
                } catch (MetaException e) {
                    if (e.getErrorCode() != 1002) {
                        if (e.getErrorCode() == 1001 && e.getCause() instanceof SQLException) {
                            System.out.println(e.getCause());

                            errors.showError(e);
                        } else {
                            errors.showError(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same splitting as for layers, using MASK_TABLEFIELD.
     */
    private void createLinkRoleToTF(LinkRoleToTableField link) {

        int rightId = link.getRightId();

        for (int i = 0; i < Rights.MASK_TABLEFIELD.length; i++) {
            if ((rightId & Rights.MASK_TABLEFIELD[i]) != 0) {
                link.setRightId(Rights.MASK_TABLEFIELD[i]);

                try {
                    mmm.create(link);
                } catch (MetaException e) {
                    if (e.getErrorCode() != 1002) {
                        if (e.getErrorCode() == 1001 && e.getCause() instanceof SQLException) {
                            System.out.println(e.getCause());
                            errors.showError(e);
                        } else {
                            errors.showError(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * For each matching MASK_TABLE entry, any existing link with the same role, table, bank and
     * mask is loaded first. An existing link is updated only when it is off and the new one is on,
     * so the import never turns a right off; if no link exists, one is created.
     */
    private void createLinkRoleToTable(LinkRoleToTable link) {
        int rightId = link.getRightId();

        for (int i = 0; i < Rights.MASK_TABLE.length; i++) {
            if ((rightId & Rights.MASK_TABLE[i]) != 0) {
                link.setRightId(Rights.MASK_TABLE[i]);

                LinkRoleToTable existedLink = 
                        LinkRoleToTable.getLinkRoleToTable(
                        link.getMetaObjectFieldValue(1),
                        link.getMetaObjectFieldValue(2),
                        link.getBankId(), Rights.MASK_TABLE[i],
                        mmm);

                try {
                    if (existedLink != null) {
                        if (link.getRightVal().equals(Boolean.TRUE) && existedLink.getRightVal().equals(Boolean.FALSE)) {
                            mmm.update(link);
                        }
                    } else {
                        mmm.create(link);
                    }
                } catch (MetaException e) {
                    errors.showError(e);

                    if (e.getErrorCode() != 1002) {
                        if (e.getErrorCode() == 1001 && e.getCause() instanceof SQLException) {
                            System.out.println(e.getCause());
                        } else {
                            errors.showError(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void createLink(int type1, int type2, Attributes attributes) throws MetaException {
        MetaObject mo1 = null;
        MetaObject mo2 = null;
        Object objId1 = null;
        Object objId2 = null;

        if (type2 == 23 && type1 == 11) {
            String name1 = attributes.getValue(ATTR_TABLENAME);
            Integer id2 = Integer.valueOf(attributes.getValue("pid"));

            List<Object> ids = mmm.findIdsByFieldValues(type1, 1, name1);

            if (ids.size() > 0) {
                objId1 = ids.get(0);
                mo1 = MetaObject.getMetaObject(type1, objId1, mmm);
            }
            
            Map<Object, Object> map2 = idToId[type2];

            if (map2 != null) {
                objId2 = map2.get(id2);
                mo2 = MetaObject.getMetaObject(type2, objId2, mmm);
            }

            if (mo1 != null && mo2 != null) {
                mmm.link(mo1, mo2);
            }

            else {
                System.out.println("Can't link " + type1 + " (old=" + name1 + " new=" + objId1 +
                        ") to " + type2 + " (old=" + id2 + " new=" + objId2 + "), one of object is null");
            }
        }

        else if (type2 == 25 && type1 == 17) {
            String name1 = attributes.getValue(ATTR_LAYERNAME);
            Integer id2 = Integer.valueOf(attributes.getValue("pid"));

            List<Object> ids = mmm.findIdsByFieldValues(type1, 1, name1);

            if (ids.size() > 0) {
                objId1 = ids.get(0);
                mo1 = MetaObject.getMetaObject(type1, objId1, mmm);
            }

            Map<Object, Object> map2 = idToId[type2];

            if (map2 != null) {
                objId2 = map2.get(id2);
                mo2 = MetaObject.getMetaObject(type2, objId2, mmm);
            }

            if (mo1 != null && mo2 != null) {
                mmm.link(mo1, mo2);
            }

            else {
                System.out.println("Can't link " + type1 + " (old=" + name1 + " new=" + objId1 +
                        ") to " + type2 + " (old=" + id2 + " new=" + objId2 + "), one of object is null");
            }
        }

        else {
            super.createLink(type1, type2, attributes);
        }
    }
}
