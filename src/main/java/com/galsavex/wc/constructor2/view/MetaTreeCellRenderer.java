/*
 * Draws nodes of a Swing tree whose nodes are DefaultMutableTreeNode objects carrying a
 * MetaTreeObject. It picks an icon from the object's type code and colours the text by focus. The
 * stock renderer first prepares the label as usual; then the type code selects one of the GIF
 * icons loaded from the /pictures/metamodel class-path resources. A tree uses one renderer
 * component for every cell, so each call sets colours and icon afresh for the cell being painted
 * and returns the same component.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class MetaTreeCellRenderer extends DefaultTreeCellRenderer {

  /**
   * Each icon is loaded once per renderer instance, when the renderer is constructed, so painting
   * never reads resources; the e_ and f_ pairs line up with the VALUE_ and GROUP_ codes in the
   * switch below.
   */
  private ImageIcon metaModelIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_MetaModel.gif"));
  private ImageIcon modelIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Model.gif"));
  private ImageIcon modelTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_Model.gif"));
  private ImageIcon aspectIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Aspect.gif"));
  private ImageIcon aspectTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_Aspect.gif"));
  private ImageIcon factDscrIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Fact.gif"));
  private ImageIcon factDscrTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_Fact.gif"));
  private ImageIcon factDscrAttrIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Attributes.gif"));
  private ImageIcon factDscrAttrTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_Attributes.gif"));
  private ImageIcon reportIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Reports.gif"));
  private ImageIcon reportTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_Reports.gif"));
  private ImageIcon report_TypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_ReportType.gif"));
  private ImageIcon report_TypeTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_ReportType.gif"));
  private ImageIcon tableIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Table.gif"));
  private ImageIcon tableTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_Table.gif"));
  private ImageIcon tableFieldIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_TField.gif"));
  private ImageIcon tableFieldTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_TField.gif"));
  private ImageIcon sqlIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_SQL.gif"));
  private ImageIcon sqlTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_SQL.gif"));
  private ImageIcon groupLayerIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_GroupLayer.gif"));
  private ImageIcon groupLayerTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_GroupLayer.gif"));
  private ImageIcon layerIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Layer.gif"));
  private ImageIcon layerTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_Layer.gif"));
  private ImageIcon userProcedureIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_UserProcedureForFact.gif"));
  private ImageIcon userProcedureForFactDscrTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_UserProcedureForFact.gif"));
  private ImageIcon userProcedureForLayerTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_UserProcedureForLayer.gif"));
  private ImageIcon indexIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Index.gif"));
  private ImageIcon indexTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_Index.gif"));
  private ImageIcon bankIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Bank.gif"));
  private ImageIcon bankTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_Bank.gif"));
  private ImageIcon factCartridgeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_FactCartridge.gif"));
  private ImageIcon factCartridgeTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_FactCartridge.gif"));
  private ImageIcon factParamIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_FactParam.gif"));
  private ImageIcon factParamTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_FactParam.gif"));
  private ImageIcon bankParamIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_BankParam.gif"));
  private ImageIcon bankParamTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_BankParam.gif"));
  private ImageIcon dbTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_DBType.gif"));
  private ImageIcon dbTypeTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_DBType.gif"));
  private ImageIcon graphicCartridgeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_GraphicCartridge.gif"));
  private ImageIcon graphicCartridgeTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_GraphicCartridge.gif"));
  private ImageIcon graphicParamIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_GraphicParam.gif"));
  private ImageIcon graphicParamTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_GraphicParam.gif"));
  private ImageIcon factFormIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_FactForm.gif"));
  private ImageIcon factFormTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_FactForm.gif"));
  private ImageIcon gfTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_GFType.gif"));
  private ImageIcon gfTypeTypeIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/f_GFType.gif"));

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                                                int row, boolean hasFocus) {
    // Let the default renderer set text, selection state and the leaf/open/closed icon first; the
    // code below only overrides that, so a type code with no case keeps the default icon.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    // Colours follow focus, not selection: the focused cell gets white text, and the active
    // caption colour becomes the background the default renderer paints behind a selected cell;
    // this also replaces the foreground the superclass chose from the selection state.
    if (hasFocus) {
      setForeground(SystemColor.white);
      setBackgroundSelectionColor(SystemColor.activeCaption);
    }
    else {
      // Because one renderer serves every cell, this branch must reset both colours; without it a
      // cell painted after the focused one would keep white text.
      setForeground(SystemColor.black);
      setBackgroundSelectionColor(SystemColor.inactiveCaptionBorder);
    }
    try {
      // The value must be a DefaultMutableTreeNode whose user object is a MetaTreeObject; any
      // other node, or a null user object, throws here and ends up in the catch below.
      MetaTreeObject mto = (MetaTreeObject)((DefaultMutableTreeNode)value).getUserObject();
      // element codes use the e_ icons, type codes the f_ icons
      switch (mto.getObjectType()) {

          // Code -1 is matched as a bare literal and gets the meta model icon, e_MetaModel.gif.
          case -1:
            setIcon(metaModelIcon);
            break;
          // Each remaining case pairs a VALUE_ constant with its e_ icon and the matching GROUP_
          // constant with its f_ icon; as case labels they must be distinct compile-time int
          // constants, so two constants sharing a value would not compile.
          case MetaTreeObject.VALUE_MODEL:
            setIcon(modelIcon);
            break;
          case MetaTreeObject.GROUP_MODEL:
            setIcon(modelTypeIcon);
            break;
          case MetaTreeObject.VALUE_ASPECT:
            setIcon(aspectIcon);
            break;
          case MetaTreeObject.GROUP_ASPECT:
            setIcon(aspectTypeIcon);
            break;
          case MetaTreeObject.VALUE_FACTDSCR:
            setIcon(factDscrIcon);
            break;
          case MetaTreeObject.GROUP_FACTDSCR:
            setIcon(factDscrTypeIcon);
            break;
          case MetaTreeObject.VALUE_FACTDSCRATTR:
            setIcon(factDscrAttrIcon);
            break;
          case MetaTreeObject.GROUP_FACTDSCRATTR:
            setIcon(factDscrAttrTypeIcon);
            break;
          case MetaTreeObject.VALUE_REPORT:
            setIcon(reportIcon);
            break;
          case MetaTreeObject.GROUP_REPORT:
            setIcon(reportTypeIcon);
            break;
          case MetaTreeObject.VALUE_TABLE:
            setIcon(tableIcon);
            break;
          case MetaTreeObject.GROUP_TABLE:
            setIcon(tableTypeIcon);
            break;
          case MetaTreeObject.VALUE_TABLEFIELD:
            setIcon(tableFieldIcon);
            break;
          case MetaTreeObject.GROUP_TABLEFIELD:
            setIcon(tableFieldTypeIcon);
            break;
          case MetaTreeObject.VALUE_SQL:
            setIcon(sqlIcon);
            break;
          case MetaTreeObject.GROUP_SQL:
            setIcon(sqlTypeIcon);
            break;
          case MetaTreeObject.VALUE_LAYER:
            setIcon(layerIcon);
            break;
          case MetaTreeObject.GROUP_LAYER:
            setIcon(layerTypeIcon);
            break;
          case MetaTreeObject.VALUE_INDEX:
            setIcon(indexIcon);
            break;
          case MetaTreeObject.GROUP_INDEX:
            setIcon(indexTypeIcon);
            break;
          case MetaTreeObject.VALUE_BANK:
            setIcon(bankIcon);
            break;
          case MetaTreeObject.GROUP_BANK:
            setIcon(bankTypeIcon);
            break;
          case MetaTreeObject.VALUE_FACTCARTRIDGE:
            setIcon(factCartridgeIcon);
            break;
          case MetaTreeObject.GROUP_FACTCARTRIDGE:
            setIcon(factCartridgeTypeIcon);
            break;
          case MetaTreeObject.VALUE_FACTPARAM:
            setIcon(factParamIcon);
            break;
          case MetaTreeObject.GROUP_FACTPARAM:
            setIcon(factParamTypeIcon);
            break;
          case MetaTreeObject.VALUE_BANKPARAM:
            setIcon(bankParamIcon);
            break;
          case MetaTreeObject.GROUP_BANKPARAM:
            setIcon(bankParamTypeIcon);
            break;
          case MetaTreeObject.VALUE_GRAPHICCARTRIDGE:
            setIcon(graphicCartridgeIcon);
            break;
          case MetaTreeObject.GROUP_GRAPHICCARTRIDGE:
            setIcon(graphicCartridgeTypeIcon);
            break;
          case MetaTreeObject.VALUE_GRAPHICPARAM:
            setIcon(graphicParamIcon);
            break;
          case MetaTreeObject.GROUP_GRAPHICPARAM:
            setIcon(graphicParamTypeIcon);
            break;
          case MetaTreeObject.VALUE_FACTFORM:
            setIcon(factFormIcon);
            break;
          case MetaTreeObject.GROUP_FACTFORM:
            setIcon(factFormTypeIcon);
            break;
      }
    }
    catch (Exception e) {
      // A failure while choosing the icon is reported through the Kernel singleton's error display
      // instead of being thrown, so the cell is still painted with what the default renderer
      // prepared.
      Kernel.getInstance().showError(e);
    }

    // The returned component is the label configured above; the JTree paints it for this cell, and
    // nothing is kept per row.
    return this;
  }

}
