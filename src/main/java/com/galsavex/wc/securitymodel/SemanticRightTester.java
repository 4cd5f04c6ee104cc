/*
 * Works out what the current user may do with a fact description, and filters bank lists by the
 * session's semantic rights. getSemanticFactDscrRights asks once for the full right mask and then
 * narrows each permission by a readable primary key, the table's annulment type and its annul
 * field. It checks graphic and layer access separately. filterBanksBySemantic asks the session in
 * one batch call and removes unreadable banks from the list in place.
 */
package com.galsavex.wc.securitymodel;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.wcexception.WCException;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Класс позволяет проверить семантические права элемента для текущего пользователя.
 * В настоящий момент поддерживаются только объекты классов.
 */
public class SemanticRightTester {
  private SemanticRightTester() {}

  public static SemanticFactDscrRights getSemanticFactDscrRights(MetaModelClientManager mmcm, @NotNull FactDscrValue fdi) throws MetaException {
    TableValue table = fdi.getTable();
    if (table == null) {
      // A description without a table is rejected before any rights are requested.
      throw new MetaException(2, "fact table");
    }
    SemanticFactDscrRights result = new SemanticFactDscrRights();

    // One call with Rights.ALL supplies the mask that every flag below is tested against.
    int rights = mmcm.getRightsOnFactDscr(Rights.ALL, fdi.getObjectId());

    Object attrId = fdi.getPkFactDscrAttrId();
    // Without a primary-key attribute, the short-circuit skips the access call and canReadPk stays
    // false. That in turn blocks edit, delete, archive read and both annul rights.
    result.canReadPk = attrId != null && mmcm.hasAccessOnFactDscrAttr(Rights.READ, attrId);

    boolean isAnnulTbl = table.getLogicalType() == TableLogicalType.Annul;
    boolean isAnnulFld = table.getTableFieldByLogicalType(FieldLogicalType.ANNUL) != null;
    result.canRead = Rights.isRightInRightSet(rights, Rights.READ);
    // On an annulment table nothing can be created, edited, deleted or annulled. Annul on and off
    // also need the table to have an ANNUL field, while read and archive read ignore the table
    // type.
    result.canCreate = Rights.isRightInRightSet(rights, Rights.CREATE) && !isAnnulTbl;
    result.canEdit = Rights.isRightInRightSet(rights, Rights.CHANGE) && result.canReadPk && !isAnnulTbl;
    result.canDelete = Rights.isRightInRightSet(rights, Rights.DELETE) && result.canReadPk && !isAnnulTbl;
    result.canArchRead = Rights.isRightInRightSet(rights, Rights.ARCH_READ) && result.canReadPk;
    result.canAnnulOn = Rights.isRightInRightSet(rights, Rights.ANNUL_ON) && result.canReadPk && !isAnnulTbl && isAnnulFld;
    result.canAnnulOff = Rights.isRightInRightSet(rights, Rights.ANNUL_OFF) && result.canReadPk && !isAnnulTbl && isAnnulFld;

    attrId = fdi.getFactDscrAttrIdByLogicalType(FieldLogicalType.GRAPHIC_ID);
    result.canReadGraph = attrId != null && mmcm.hasAccessOnFactDscrAttr(Rights.READ, attrId) && mmcm.hasAccessOnLayer(Rights.READ, fdi.getLayerId());
    // Archive reading of graphics depends only on the layer. canReadGraph, by contrast, also needs
    // a GRAPHIC_ID attribute the user can read.
    result.canArchReadGraph = mmcm.hasAccessOnLayer(Rights.ARCH_READ, fdi.getLayerId());
    return result;
  }

  /**
   * canExport and xFilesSettingsInfo are never set in this class, so they stay false and null
   * unless a caller fills them.
   */
  public static class SemanticFactDscrRights implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    public boolean canRead;
    public boolean canCreate;
    public boolean canEdit;
    public boolean canDelete;
    public boolean canArchRead;
    public boolean canAnnulOn;
    public boolean canAnnulOff;
    public boolean canReadPk;
    public boolean canReadGraph;
    public boolean canArchReadGraph;
    public boolean canExport;
    public XFilesSettingsInfo xFilesSettingsInfo;
  }

  /**
   * Удаляет из списка банки, на которые у сессии нет семантических прав.
   */
  public static void filterBanksBySemantic(SessionInstanceInterface session, List<BankValue> banks) throws WCException {
    Object ids[] = new Object[banks.size()];
    for (int i=0; i<banks.size(); i++) {
      ids[i] = banks.get(i).getObjectId();
    }
    // The session must return one flag per id, in the same order as the ids.
    boolean[] canRead = session.hasSemanticOnBanks(ids);
    int idx = 0;
    for (int i=0; i<canRead.length; i++) {
      if (canRead[i]) {
        idx++;
      } else {
        // idx counts the banks kept so far, so it always equals the current list position of bank
        // i. With flags true, false, true on A, B, C: A is kept, B is removed at position 1, and
        // C, which has moved to position 1, is kept.
        banks.remove(idx);
      }
    }
  }
}
