/*
 * Modal dialog for choosing a layer: the list starts with a new-layer entry followed by the
 * model's layers, and work shows the dialog and returns the chosen entry, or null when it is
 * escaped.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.swing.component.ButtonsPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class AddLayerDialog extends EscapeDialog {
  
  
  /**
   * Fields are set before createGui because addLayers reads mmm and bankId.
   */
  public AddLayerDialog(Frame parent, MetaModelManager mmm, int modelId, int bankId) {
    super(parent);
    this.modelId = modelId;
    this.bankId = bankId;
    this.mmm = mmm;
    createGui();
  }
  /**
   * called by the constructor. Creates the GUI of the modal dialog.
   */
  private void createGui() {

    setTitle("Добавление нового слоя");
    Container cont = getContentPane();
    cont.setLayout(new BorderLayout());

    addLayers();
    layersList = new JList(layers);
    // Index 0 is the new-layer entry, so it is preselected.
    layersList.setSelectedIndex(0);
    cont.add(new JScrollPane(layersList), BorderLayout.CENTER);


    JButton ok = new JButton("ОК");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The selection is saved before hiding, because hiding ends the modal wait in work.
        selectedLayer = layersList.getSelectedValue();
        setVisible(false);
      }
    });

    JButton cancel = new JButton("Отмена");
    cancel.addActionListener(getEscapeAction());

    ButtonsPanel butPan = new ButtonsPanel();
    butPan.addButton(ok);
    butPan.addButton(cancel);

    cont.add(butPan, BorderLayout.SOUTH);

    setSize(240, 320);
    this.setLocationRelativeTo(this.getParent());
    setModal(true);
  }
  private void addLayers(){
      // Entries are of mixed types: the new-layer String, MetaObject layers and, for a grouped
      // bank, LayerValue entries, so callers must check what work returns.
      layers = new Vector(1);
      layers.add("<<Новый слой>>");
      if (mmm!=null){
          /**
           * Добавление внешних слоев в списки слоев для нового тома
           */
          int bankGroupId = (Integer)BankValue.getBank(bankId, mmm).getBankGroupId();
          List externalLayers = MetaObject.getAllObjects(MetaObjectTypes.LAYER, mmm);
          if (bankGroupId > 0) {
              for (Iterator it = externalLayers.iterator(); it.hasNext();) {
                  MetaObject e = (MetaObject)it.next();
                  LayerValue clnt = new LayerValue(e.getName() + "(Внешний банк)", true, -1);
                  clnt.setMetaObjectFieldValue(LayerValue.ID, -e.getId());
                  layers.add(e);
                  layers.add(clnt);
              }
          } else layers.addAll(externalLayers);
      }
  }  

/**
 * Because the dialog is modal, setVisible blocks until it is hidden; the result is the OK
 * selection, or null after escape.
 */
public Object work() {
    setVisible(true);
    return selectedLayer;
  }
    private MetaModelManager mmm;
    private int modelId;
    private int bankId;
    
    
  private JList layersList;
  private Vector layers;
  private Object selectedLayer;

  

  
/**
   * Escape action. Clears the selection and hides the dialog.
   */
  protected void escapeAction() {

    selectedLayer  = null;
    setVisible(false);
  }
}
