/*
 * Computes one user's access rights in one bank and meta-model for models, aspects, fact
 * descriptors and their attributes, tables, table fields and layers, with rights held as int bit
 * sets. The constructor loads everything fixed for the user up front: the manager, role ids, the
 * bank's carts in two sets, system table ids, five role-right flags and the license mode; every
 * rights method only reads these. Model and aspect checks descend through child links to fact
 * descriptors, which resolve to tables, while field and attribute checks start from the table's
 * rights and narrow them by role links. Table, layer, cart-kind and attribute lookups are cached
 * per id in maps that are never cleared, so results reflect the data as first read by this
 * instance.
 */
package com.galsavex.wc.kernel.meta;

import com.galsavex.wc.login.LicenseInterceptor;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LayerRestriction;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToLayer;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTable;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTableField;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.RoleParamValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.securitymodel.RightPair;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.util.Trilean;
import com.galsavex.wc.wcexception.WCException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Package-private; all caches are plain HashMaps with no synchronization, so one instance serves
 * one thread at a time.
 */
final class SecurityModelFactory {

    private final String model;

    private final Object bankId;

    private final Object userId;

    /**
     * Cart ids of the bank whose names isClssCartName rejects; tableIsInfo reads both cart sets.
     */
    private final Collection<Object> infoCartIds;

    private final Collection<Object> clssCartIds;

    /**
     * The five role-right flags are read once in the constructor and not refreshed afterwards.
     */
    private final boolean hasBankStructRightsVar;

    private final boolean hasInfoRightsAllVar;

    private final boolean hasInfoRightsReadVar;

    private final boolean hasClssRightsAllVar;

    private final boolean hasClssRightsReadVar;

    /**
     * True when the license interceptor reported no table rights; it enables the shortcuts in
     * getRightsOnTable and getRightsOnLayer.
     */
    private final boolean isLicenseFreeVal;

    private final MetaModelServerManager mmm;

    /**
     * Every per-role check loops over these ids, so an empty array denies anything that depends on
     * role links.
     */
    private final Object[] roleIds;

    /**
     * Ids of tables whose logical type is system; getRightsOnTable grants these by the
     * bank-structure flag alone.
     */
    private final Collection<Object> systemTableIds;

    SecurityModelFactory(final String model, final Object bankId, final Object userId) {
        this.model = model;
        this.bankId = bankId;
        this.userId = userId;

        // The manager lookup runs as a privileged action; a WCException is swallowed and leaves
        // the manager null.
        this.mmm = AccessController.doPrivileged(new PrivilegedAction<MetaModelServerManager>() {
            @Override
            public MetaModelServerManager run() {
                try {
                    return ServerManagerFactory.getInstance().getManager(model);
                } catch (WCException e) {
                    return null;
                }
            }
        });

        // Role ids are read through the manager, so this line needs mmm to be set first.
        this.roleIds = UserValue.getUser(userId, getMetaModelManager()).getRoleIds(true).toArray();

        // The bank's carts split by name: tableIsInfo later treats classifier carts (named as the
        // converter names them) as classifiers and every other cart as information base.
        this.infoCartIds = new HashSet<>();
        this.clssCartIds = new HashSet<>();
        // Cart objects of type 23 whose field 3 equals bankId.
        for (MetaObject cart : mmm.get(23, mmm.findIdsByFieldValues(23, 3, bankId, showAll(), null), showAll())) {
            (isClssCartName(cart.getName()) ? clssCartIds : infoCartIds).add(cart.getObjectId());
        }

        this.systemTableIds = new HashSet<>();
        for (TableLogicalType type : TableLogicalType.values()) {
            if (type.isSystem()) {
                // Collects ids of type 11 whose field 4 equals the meta-model id of each system
                // TableLogicalType.
                systemTableIds.addAll(mmm.findIdsByFieldValues(11, 4, type.getMetaModelId()));
            }
        }

        // These calls must come after roleIds and mmm are assigned, because hasAccessOnRoleRight
        // reads both.
        this.hasBankStructRightsVar = hasAccessOnRoleRight("RIGHT_BANK_STRUCT");

        this.hasInfoRightsAllVar = hasAccessOnRoleRight("RIGHT_ALL_MM_RIGHTS");

        this.hasInfoRightsReadVar = hasAccessOnRoleRight("RIGHT_READ_MM_RIGHTS");

        this.hasClssRightsAllVar = hasAccessOnRoleRight("RIGHT_CLSS_FULL");

        this.hasClssRightsReadVar = hasAccessOnRoleRight("RIGHT_CLSS_READ");

        boolean f;
        try {
            // A failing license check counts as not license-free, so the shortcuts stay off.
            f = !LicenseInterceptor.getInstance().hasTableRights();
        } catch (WCException e) {
            f = false;
            e.printStackTrace();
        }
        this.isLicenseFreeVal = f;
    }

    /**
     * The converter's classifier carts: "Классификаторы" and its archive "Архив_классификаторов",
     * or a "cls_" aspect's name, also with "Архив_" before it for its archive.
     */
    private static boolean isClssCartName(final String name) {
        // Only one leading archive prefix is stripped; for example "Архив_cls_x" becomes "cls_x"
        // and matches the "cls_" test.
        final String working = StringUtils.removeStartIgnoreCase(name, "Архив_");
        return "Классификаторы".equalsIgnoreCase(working) || "классификаторов".equalsIgnoreCase(working)
                || StringUtils.startsWithIgnoreCase(working, "cls_");
    }

    private MetaModelServerManager getMetaModelManager() {
        return this.mmm;
    }

    /**
     * Always false, and passed to every manager fetch in this class.
     */
    private boolean showAll() {
        return false;
    }

    private boolean hasBankStructRights() {
        return hasBankStructRightsVar;
    }

    private boolean hasInfoRightsAll() {
        return hasInfoRightsAllVar;
    }

    private boolean hasInfoRightsRead() {
        return hasInfoRightsReadVar;
    }

    private boolean hasClssRightsAll() {
        return hasClssRightsAllVar;
    }

    private boolean hasClssRightsRead() {
        return hasClssRightsReadVar;
    }

    private boolean isLicenseFree() {
        return isLicenseFreeVal;
    }

    /**
     * Grants any model when a full info or classifier flag is set; otherwise it is true as soon as
     * one child passes hasAccessOnAspect.
     */
    public boolean hasAccessOnModel(final int right, final Object modelId) {
        if (hasInfoRightsAll() || hasClssRightsAll())
            return true;

        // 1081601 is the same value as the mask 0x108101 used below, so any right in that set
        // passes for a user holding a read flag.
        if (Rights.isAnyRightInRightSet(right, 1081601) && (hasInfoRightsRead() || hasClssRightsRead()))
            return true;

        final Collection<Object> aspects = getMetaModelManager().getChildIDsByLink(1, modelId, 2, showAll(), null);
        for (Object aspectId : aspects) {
            if (hasAccessOnAspect(right, aspectId))
                return true;
        }
        return false;
    }

    public boolean hasAccessOnAspect(final int right, final Object aspectId) {
        // True if any child fact descriptor grants the right; no children means false.
        final Collection<Object> factDscrs = getMetaModelManager().getChildIDsByLink(2, aspectId, 3, showAll(), null);
        for (Object factDscrId : factDscrs) {
            if (hasAccessOnFactDscr(right, factDscrId))
                return true;
        }
        return false;
    }

    public boolean hasAccessOnFactDscr(int right, final Object factDscrId) {
        // A missing fact descriptor denies; otherwise the answer is the table's rights from
        // getRightsOnTable.
        final FactDscrValue factDscr = (FactDscrValue) getMetaModelManager().get(3, factDscrId, showAll());
        if (factDscr == null)
            return false;

        final Object tableId = factDscr.getTableId();
        return hasAccessOnTable(right, tableId);
    }

    /**
     * Caches attribute id to table field id, storing -1 for a missing attribute so the miss is not
     * fetched again.
     */
    private final Map<Object, Integer> fdaToTf = new HashMap<>();

    public boolean hasAccessOnFactDscrAttr(int right, final Object factDscrAttrId) {
        final Integer tableFieldId;
        if (fdaToTf.containsKey(factDscrAttrId))
            tableFieldId = fdaToTf.get(factDscrAttrId);
        else {
            MetaObject object = getMetaModelManager().get(4, factDscrAttrId, showAll());
            if (object == null) {
                tableFieldId = -1;
            } else {
                // The field id is cast to Integer, so the manager must return an Integer here.
                tableFieldId = (Integer) ((FactDscrAttrValue) object).getTableFieldId();
            }
            fdaToTf.put(factDscrAttrId, tableFieldId);
        }

        // Three cases: a positive id defers to the field check, a negative one (missing attribute)
        // denies, and zero grants only when bit 1 is requested; for example right 5 gives 1 & 5 =
        // 1, so true.
        if (tableFieldId > 0)
            return hasAccessOnTableField(right, tableFieldId);

        if (tableFieldId < 0)
            return false;

        return (1 & right) != 0;
    }

    /**
     * Succeeds when any single role grants the field.
     */
    public boolean hasAccessOnTableField(int right, final Object tableFieldId) {
        for (Object roleId : roleIds)
            if (hasAccessOnTableField(right, tableFieldId, roleId))
                return true;
        return false;
    }

    /**
     * Field 4 of the type-12 field object holds its table; note that tres comes from the table
     * rights of all roles combined, not only roleId.
     */
    private boolean hasAccessOnTableField(int right, final Object tableFieldId, final Object roleId) {
        final MetaModelServerManager mmm = getMetaModelManager();
        final MetaObject field = MetaObject.getMetaObject(12, tableFieldId, mmm);
        if (field == null)
            return false;
        final Object tableId = field.getMetaObjectFieldValue(4);
        final int tres = getRightsOnTable(right, tableId);
        if (tres == 0)
            return false;

        /* check is table a part of infoBase or not and has a proper right */
        final Trilean f_tb = tableIsInfo(tableId);
        // A full flag for the table's kind grants every field; a read flag does so only when tres
        // holds bit 1 by Rights.isRightInRightSet.
        if (f_tb.isTrue() && hasInfoRightsAll() || f_tb.isFalse() && hasClssRightsAll())
            return true;
        if (Rights.isRightInRightSet(tres, 1)
                && (f_tb.isTrue() && hasInfoRightsRead() || f_tb.isFalse() && hasClssRightsRead()))
            return true;

        /* add rights from LinkRoleToTable */
        int tr = 0;
        // For each requested bit, a table link set to RIGHTVAL_ON grants the field outright, while
        // a link with any other value marks the bit in tr as needing a field-level link.
        for (int ri : Rights.MASK_TABLEFIELD) {
            if ((tres & ri) == 0)
                continue;
            final LinkRoleToTable lrtt = LinkRoleToTable.getLinkRoleToTable(roleId, tableId, bankId, ri, mmm);
            if (lrtt == null)
                continue;
            if (lrtt.getRightVal().equals(LinkRoleToTable.RIGHTVAL_ON))
                return true;
            else
                tr |= ri;
        }

        // No table link for any requested bit means this role cannot reach the field.
        if (tr == 0)
            return false;

        /* find LinkRoleToTableField == true */
        for (int ri : Rights.MASK_TABLEFIELD)
            if ((tr & ri) != 0 && LinkRoleToTableField.getLinkRoleToTableField(roleId, tableFieldId, bankId, ri, mmm) != null)
                return true;

        // Bits with a table link but no matching LinkRoleToTableField are denied.
        return false;
    }

    public boolean hasAccessOnTable(final int right, final Object tableId) {
        return getRightsOnTable(right, tableId) != 0;
    }

    public boolean hasAccessOnLayer(final int right, final Object layerId) {
        return getRightsOnLayer(right, layerId) != 0;
    }

    /**
     * True when any role's parameter of this name, in this bank, parses as true;
     * Boolean.parseBoolean accepts only "true" in any case, so null or other text counts as false.
     */
    public boolean hasAccessOnRoleRight(String roleRightName) {
        final MetaModelServerManager mmm = getMetaModelManager();

        for (Object roleId : roleIds) {

            final RoleParamValue roleParamValue = RoleParamValue.getRoleParam(roleId, roleRightName, bankId, mmm);
            if (roleParamValue != null && Boolean.parseBoolean(roleParamValue.getValue()))
                return true;
        }

        return false;
    }

    /**
     * Same lookup as hasAccessOnFactDscr but returns the masked table bits instead of a boolean.
     */
    public int getRightsOnFactDscr(int right, final Object factDscrId) {
        final FactDscrValue factDscr = (FactDscrValue) getMetaModelManager().get(3, factDscrId, showAll());
        if (factDscr == null)
            return 0;

        final Object tableId = factDscr.getTableId();
        return getRightsOnTable(right, tableId);
    }

    /**
     * Not cached, unlike hasAccessOnFactDscrAttr; a missing attribute yields 0, and a field id of
     * zero or below yields only bit 1 of right.
     */
    public int getRightsOnFactDscrAttr(int right, final Object factDscrAttrId) {
        final MetaObject object = getMetaModelManager().get(4, factDscrAttrId, showAll());
        if (object == null)
            return 0;

        final Object tableFieldId = ((FactDscrAttrValue) object).getTableFieldId();
        if ((Integer) tableFieldId > 0)
            return getRightsOnTableField(right, tableFieldId);

        return right & 1;
    }

    /**
     * Holds the full rights bit set per table, computed independently of the requested right, so
     * one entry serves any later right by masking.
     */
    private final Map<Object, Integer> accOnTable = new HashMap<>();

    /** license rights */
    private Map<Object, Integer> licOnTable;

    /**
     * Caches every outcome including UNDEF, so a table's kind is decided once per instance.
     */
    private final Map<Object, Trilean> tableIsInfo = new HashMap<>();

    @NotNull
    private Trilean tableIsInfo(final Object tableId) {
        if (tableIsInfo.containsKey(tableId))
            return tableIsInfo.get(tableId);

        final List<?> carts = getMetaModelManager().getParentIDsByLink(11, tableId, 23);
        final Trilean i;
        // A table linked to carts of both kinds counts as information base, because that test runs
        // first.
        if (CollectionUtils.containsAny(infoCartIds, carts))
            i = Trilean.TRUE;
        else if (CollectionUtils.containsAny(clssCartIds, carts))
            i = Trilean.FALSE;
        else
            i = Trilean.UNDEF;

        tableIsInfo.put(tableId, i);
        return i;
    }

    /**
     * Returns right masked by the table's rights: cached value first, then the system-table rule,
     * the license-free shortcut, and finally license bits narrowed by roles.
     */
    public int getRightsOnTable(int right, final Object tableId) {
        /* from cache */
        if (accOnTable.containsKey(tableId))
            return accOnTable.get(tableId) & right;

        /* system tables rights */
        if (systemTableIds.contains(tableId)) {
            // System tables get all or nothing from the bank-structure flag, and the result is not
            // cached.
            return hasBankStructRights() ? right : 0;
        }

        final Trilean f_tb = tableIsInfo(tableId);

        /* try user's roles */
        if (isLicenseFree()) {
            // The shortcut answers only from flags and returns without caching; UNDEF tables skip
            // it. Requests the read flag does not fully cover fall through.
            if (f_tb.isTrue()) {
                /* information base classifiers */
                if (hasInfoRightsAll())
                    return right;
                // Example: right 0x100 has no bits outside 0x108101, so it returns 0x100; right
                // 0x2 has such a bit and falls through to the license path.
                if (hasInfoRightsRead() && (right & ~0x108101) == 0)
                    return right & 0x108101;
            } else if (f_tb.isFalse()) {
                /* classifiers */
                if (hasClssRightsAll())
                    return right;
                if (hasClssRightsRead() && (right & ~0x108101) == 0)
                    return right & 0x108101;
            }
        }

        /* get license rights. table's name -> license */
        if (licOnTable == null) {
            Map<String, Integer> lic;
            try {
                // The license map is built on first need and reused for every table of this
                // instance.
                lic = LicenseInterceptor.getInstance().getTableRights(model);
            } catch (WCException e) {
                // On failure the map becomes {null: 0}, so this and every later uncached table
                // gets taRight 0 through the default key.
                licOnTable = Collections.singletonMap(null, 0);
                e.printStackTrace();
                return 0;
            }

            if (lic == null) {
                // A null license result leaves the map empty, which selects the 15970575 fallback
                // below.
                licOnTable = Collections.emptyMap();
            } else {
                licOnTable = new HashMap<>(lic.size());
                for (Map.Entry<String, Integer> en : lic.entrySet()) {
                    if (en.getKey() == null) {
                        licOnTable.put(null, en.getValue());
                    } else {
                        // Table names resolve to table ids; names with no table are dropped, and a
                        // null key is kept as the default for unlisted tables.
                        final TableValue tv = TableValue.getTableByPkName(en.getKey(), getMetaModelManager());
                        if (tv != null)
                            licOnTable.put(tv.getObjectId(), en.getValue());
                    }
                }
            }
        }

        final int taRight;
        // Precedence: empty map gives 15970575, then the table's own entry, then the null-key
        // default, else 0.
        if (licOnTable.isEmpty())
            taRight = 15970575;
        else if (licOnTable.containsKey(tableId))
            taRight = licOnTable.get(tableId);
        else if (licOnTable.containsKey(null))
            taRight = licOnTable.get(null);
        else
            taRight = 0;

        final int fRightInt;
        // A full flag for the table's kind grants exactly the license bits, with no role lookup.
        if (f_tb.isTrue() && hasInfoRightsAll() || f_tb.isFalse() && hasClssRightsAll()) {
            fRightInt = taRight;
        } else {
            int res;

            /* try super roles */
            res = 0;
            try {
                // The manager is asked for the user's rights limited to taRight, and the returned
                // pairs are ORed together.
                final RightPair[] rightPairs = getMetaModelManager().getTableRights(this.bankId, tableId, this.userId, taRight);
                if (rightPairs != null)
                    for (RightPair pair : rightPairs)
                        res |= pair.right;
                else {
                    // When the manager returns null, each bit of MASK_TABLE allowed by taRight and
                    // not yet set is granted if any role has a table link for it.
                    for (final Object roleId : roleIds)
                        for (int ri : Rights.MASK_TABLE)
                            if ((taRight & ri) != 0 && (res & ri) == 0 &&
                                    LinkRoleToTable.getLinkRoleToTable(roleId, tableId, bankId, ri, mmm) != null) {
                                res |= ri;
                            }
                }
            } catch (Throwable ignored) {
                // Any Throwable clears the role result to 0, and that 0 is cached below like a
                // real result.
                ignored.printStackTrace();
                res = 0;
            }

            if (f_tb.isTrue() && this.hasInfoRightsRead() || f_tb.isFalse() && this.hasClssRightsRead()) {
                // A read flag for the kind adds the 0x108101 bits that the license allows, even
                // when the role lookup failed.
                int rr = 0x108101 & taRight;
                res |= rr;
            }

            fRightInt = res;
        }

        /* value is cached */
        accOnTable.put(tableId, fRightInt);

        // The cached value holds the full bits; only the return is masked by right.
        return fRightInt & right;
    }

    /**
     * Unlike hasAccessOnTableField, this merges all roles bit by bit and returns the granted
     * subset of the table bits tr.
     */
    public int getRightsOnTableField(int right, final Object tableFieldId) {
        final MetaModelServerManager mmm = getMetaModelManager();
        final MetaObject field = MetaObject.getMetaObject(12, tableFieldId, mmm);
        if (field == null)
            return 0;
        final Object tableId = field.getMetaObjectFieldValue(4);
        final int tr = getRightsOnTable(right, tableId);
        if (tr == 0)
            return 0;

        /* check is table a part of infoBase or not and has a proper right */
        final Trilean f_tb = tableIsInfo(tableId);
        if (f_tb.isTrue() && hasInfoRightsAll() || f_tb.isFalse() && hasClssRightsAll())
            return tr;
        if (Rights.isRightInRightSet(tr, 1)
                && (f_tb.isTrue() && hasInfoRightsRead() || f_tb.isFalse() && hasClssRightsRead()))
            return tr;

        // res collects bits already granted across roles; tr1 collects bits whose table link
        // exists but is not RIGHTVAL_ON.
        int res = 0;
        /* checking tableField rights from LinkRoleToTable */
        int tr1 = 0;
        for (Object roleId : roleIds) {
            for (int ri : Rights.MASK_TABLEFIELD) {
                if ((tr & ri) == 0 || ((res & ri) != 0))
                    continue;
                final LinkRoleToTable lrtt = LinkRoleToTable.getLinkRoleToTable(roleId, tableId, bankId, ri, mmm);
                if (lrtt == null)
                    continue;
                // Example: with tr = 3, role A's ON link for bit 1 makes res 1; role B's other
                // link for bit 2 puts 2 in tr1; a field link for bit 2 then makes res 3 = tr,
                // returning early.
                if (lrtt.getRightVal().equals(LinkRoleToTable.RIGHTVAL_ON)) {
                    res |= ri;
                    if (res == tr)
                        return res;
                } else
                    tr1 |= ri;
            }
        }

        /* find LinkRoleToTableField == true */
        if (tr1 != 0)
            for (Object roleId : roleIds) {
                // Only bits in tr1 and not yet in res are checked against field links, across all
                // roles.
                for (int ri : Rights.MASK_TABLEFIELD) {
                    if ((tr1 & ri) == 0 || ((res & ri) != 0))
                        continue;
                    if (LinkRoleToTableField.getLinkRoleToTableField(roleId, tableFieldId, bankId, ri, mmm) != null) {
                        res |= ri;
                        if (res == tr)
                            return res;
                    }
                }
            }

        // A read flag for the kind adds bit 1 when the table grants it, even without any link.
        if (f_tb.isTrue() && this.hasInfoRightsRead() || f_tb.isFalse() && this.hasClssRightsRead()) {
            res |= (tr & 1);
        }

        return res;
    }

    private final Map<Object, Integer> accOnLayer = new HashMap<>();

    /** license rights */
    private Map<Object, Integer> licOnLayer;

    /**
     * Mirrors getRightsOnTable for layers, with no system-table rule and no manager call for role
     * rights; a missing layer gives 0, uncached.
     */
    public int getRightsOnLayer(int right, final Object layerId) {
        /* from cache */
        if (accOnLayer.containsKey(layerId))
            return accOnLayer.get(layerId) & right;

        final LayerValue layer = LayerValue.getLayer(layerId, getMetaModelManager());
        if (layer == null)
            return 0;

        final Object tableId = layer.getTableId();

        // A layer with no table is UNDEF, so neither the shortcut nor the kind flags apply to it.
        final Trilean f_tb = tableId == null ? Trilean.UNDEF : tableIsInfo(tableId);

        /* try user's roles */
        if (isLicenseFree()) {
            // Same license-free shortcut as for tables, also returning without caching.
            if (f_tb.isTrue()) {
                /* information base layers */
                if (hasInfoRightsAll())
                    return right;
                if (hasInfoRightsRead() && (right & ~0x108101) == 0)
                    return right & 0x108101;
            } else if (f_tb.isFalse()) {
                /* classifiers layers */
                if (hasClssRightsAll())
                    return right;
                if (hasClssRightsRead() && (right & ~0x108101) == 0)
                    return right & 0x108101;
            }
        }

        /* get license rights. table's name -> license */
        if (licOnLayer == null) {
            Map<String, Integer> lic;
            try {
                lic = LicenseInterceptor.getInstance().getTableRights(model);
            } catch (WCException e) {
                licOnLayer = Collections.singletonMap(null, 0);
                e.printStackTrace();
                return 0;
            }

            if (lic == null) {
                licOnLayer = Collections.emptyMap();
            } else {
                licOnLayer = new HashMap<>(lic.size());
                for (Map.Entry<String, Integer> en : lic.entrySet()) {
                    if (en.getKey() == null) {
                        licOnLayer.put(null, en.getValue());
                    } else {
                        // Each licensed table's value is copied to every layer of that table, so
                        // the map is keyed by layer id.
                        final TableValue tv = TableValue.getTableByPkName(en.getKey(), getMetaModelManager());
                        if (tv != null)
                            for (LayerValue lv : (List<LayerValue>) (List) tv.getLayers(null))
                                licOnLayer.put(lv.getObjectId(), en.getValue());
                    }
                }
            }
        }

        final int taRight;
        // Same precedence as for tables: empty map gives 15970575, then the layer's entry, then
        // the null-key default, else 0.
        if (licOnLayer.isEmpty())
            taRight = 15970575;
        else if (licOnLayer.containsKey(layerId))
            taRight = licOnLayer.get(layerId);
        else if (licOnLayer.containsKey(null))
            taRight = licOnLayer.get(null);
        else
            taRight = 0;

        final int fRightLay;
        if (f_tb.isTrue() && hasInfoRightsAll() || f_tb.isFalse() && hasClssRightsAll()) {
            fRightLay = taRight;
        } else {
            int res;

            /* try super roles */
            res = 0;
            try {
                final MetaModelServerManager mmm = getMetaModelManager();
                // Each MASK_LAYER bit allowed by taRight is granted when any role has a layer link
                // for it; any Throwable resets the result to 0.
                for (final Object roleId : roleIds)
                    for (int ri : Rights.MASK_LAYER)
                        if ((taRight & ri) != 0 && (res & ri) == 0 &&
                                LinkRoleToLayer.getLinkRoleToLayer(roleId, layerId, bankId, ri, mmm) != null) {
                            res |= ri;
                        }
            } catch (Throwable ignored) {
                ignored.printStackTrace();
                res = 0;
            }

            if (f_tb.isTrue() && this.hasInfoRightsRead() || f_tb.isFalse() && this.hasClssRightsRead()) {
                // A read flag for the kind adds the 0x108101 bits the license allows.
                int rr = 0x108101 & taRight;
                res |= rr;
            }

            fRightLay = res;
        }

        /* value is cached */
        accOnLayer.put(layerId, fRightLay);

        return fRightLay & right;
    }

    /**
     * Returns null when the layer is missing, when a full or read flag covers its table's kind, or
     * when no role has a restriction; otherwise one restriction string per role that has one.
     */
    @Nullable
    public String[] getLayerRestrictions(final Object layerId) {
        final LayerValue layer = LayerValue.getLayer(layerId, getMetaModelManager());
        if (layer == null)
            return null;

        final Object tableId = layer.getTableId();
        final Trilean f_tb = tableId == null ? Trilean.UNDEF : tableIsInfo(tableId);
        if (f_tb.isTrue() && (hasInfoRightsAll() || hasInfoRightsRead()) || f_tb.isFalse() && (hasClssRightsAll() || hasClssRightsRead()))
            return null;

        final MetaModelServerManager mmm = getMetaModelManager();
        // The capacity cap of 10 only sizes the list initially; more restrictions still fit.
        final List<String> r = new ArrayList<>(Math.min(roleIds.length, 10));
        for (final Object roleId : roleIds) {
            LayerRestriction res = LayerRestriction.getLayerRestriction(roleId, layerId, bankId, mmm);
            if (res != null)
                r.add(res.getRestriction());
        }

        if (r.isEmpty())
            return null;

        // Passing the shared empty array lets toArray allocate a String array of the right size.
        return r.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
    }

}
