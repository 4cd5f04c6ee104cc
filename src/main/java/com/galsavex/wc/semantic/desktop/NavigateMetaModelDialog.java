/*
 * Non-modal dialog for drilling down through a meta-model: first the models, then the selected
 * model's banks (filtered by semantic rights), then the aspects for that model and bank, then the
 * readable objects linked under an aspect. A selection listener on each list reloads the next list
 * and empties the ones below it. The ids of the current choices are kept in modelId, bankId,
 * aspectId and factDscrId, so a repeated selection event with the same id causes no reload. Enter
 * or a double click on the object list hands the selected objects, with the current bank, to the
 * kernel. The mode button switches between an extended and a compressed layout, each of which
 * rebuilds the content pane from scratch.
 */
package com.galsavex.wc.semantic.desktop;

import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.securitymodel.SemanticRightTester;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.swing.WindowPositionSaver;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NavigateMetaModelDialog extends EscapeDialog {
    private JLabel modelNameLabel = new JLabel();
    private JLabel bankNameLabel = new JLabel();
    /**
     * True while the extended layout is shown; the mode button reads it to decide which layout to
     * build next.
     */
    private boolean extendMode = true;
    /**
     * Starts disabled and is enabled only while a bank is selected, because the compressed layout
     * reads the names of the selected model and bank.
     */
    private JButton modeButton =  new JButton(LocaleResource.getString("dialog.metaModel.button.shortView"));
    private JScrollPane modelScroll;
    private JList modelList = new JList();
    private JScrollPane bankScroll;
    private JList bankList = new JList();
    private JScrollPane aspectScroll;
    private JList aspectList = new JList();
    private JScrollPane factDscrScroll;
    private JList factDscrList = new JList();;
    private JLabel modelLabel = new JLabel("  "+LocaleResource.getString("dialog.metaModel.label.models")+": ");
    private JLabel bankLabel = new JLabel("  "+LocaleResource.getString("dialog.metaModel.label.banks")+": ");
    private JLabel aspectLabel = new JLabel("  "+LocaleResource.getString("dialog.metaModel.label.aspects")+": ");
    private JLabel factDscrLabel = new JLabel("  "+LocaleResource.getString("dialog.metaModel.label.objects")+": ");

    /**
     * Ids of the current choice in each list. 0 means nothing is chosen and -1 means the list was
     * emptied. The listeners compare a newly selected id against these to decide whether to reload
     * the lists below.
     */
    private int modelId = 0;
    private int bankId = 0;
    private int aspectId = 0;
    private int factDscrId = 0;
    /**
     * Bank of the current selection; it is handed to the kernel with every object that
     * selectTypeObject adds.
     */
    private BankValue bankValue;

    /**
     * Popup shown on a right click in the object list; it is replaced by a new instance whenever
     * the click selects a different row.
     */
    private NavigateMMPopUpMenu navigateMMPopUpMenu = new NavigateMMPopUpMenu();

    /**
     * Shared empty content used to empty a list.
     */
    private static final MetaObject[] emptyArray = new MetaObject[0];

    /**
     * Builds the dialog owned by the main form: it loads all models, wires the listeners, then
     * picks the starting layout. Any exception is shown through the kernel rather than thrown to
     * the caller.
     */
    public NavigateMetaModelDialog()     {
        super(Kernel.getInstance().getMainForm(), LocaleResource.getString("dialog.metaModel.title"), false);
        try {
            modelList.setCellRenderer(new ValuesListCellRenderer());
            bankList.setCellRenderer(new ValuesListCellRenderer());
            aspectList.setCellRenderer(new ValuesListCellRenderer());
            factDscrList.setCellRenderer(new ValuesListCellRenderer());

            modeButton.setEnabled(false);
            // Only the object list keeps the default multiple selection, so selectTypeObject can
            // add several objects at once.
            modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            bankList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            aspectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            modelList.setBackground(Color.lightGray);
            bankList.setBackground(Color.lightGray);
            aspectList.setBackground(Color.lightGray);
            factDscrList.setBackground(Color.lightGray);
            // modelId is 0 after this first call, so the bank and aspect calls load nothing yet;
            // they only reset bankId and aspectId to 0.
            setModelNewItems(0);
            setBankNewItems(0);
            setAspectNewItems(0);
            addListeners();
            // The scroll panes must exist before setStartMode, because either layout adds them to
            // the content pane.
            modelScroll = new JScrollPane(modelList);
            bankScroll = new JScrollPane(bankList);
            aspectScroll = new JScrollPane(aspectList);
            factDscrScroll = new JScrollPane(factDscrList);
            // These row counts matter when setStartMode goes straight to the compressed layout:
            // 17+8+1 gives 26 visible rows for aspects and objects, the same as 20+5+1 coming from
            // the extended layout.
            modelList.setVisibleRowCount(8);
            bankList.setVisibleRowCount(8);
            aspectList.setVisibleRowCount(17);
            factDscrList.setVisibleRowCount(17);
            GridBagLayout layout = new GridBagLayout();
            getContentPane().setLayout(layout);
            setStartMode();
            // Packing happens after a layout is chosen, and centring follows it, so the position
            // uses the final size.
            pack();
            setLocationRelativeTo(getOwner());

            // F1 help is attached only when the kernel supplies a help broker.
            HelpBroker hb = Kernel.getInstance().getHelpBroker();
            if (hb != null) {
                hb.enableHelpKey(getRootPane(), "frm_main", null);
            }
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
        }
    }

    private void addListeners() {

        // Registers a WindowPositionSaver built with the keys "semantic" and "nmmd" and a default
        // size of 550 by 550.
        addWindowListener(new WindowPositionSaver(
                "semantic", "nmmd", new Dimension(550, 550)));
        // When focus enters a list with nothing selected, its first row is selected so keyboard
        // navigation starts there. Only the model list also checks that it has rows.
        modelList.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (modelList.getModel().getSize()>0
                        && modelList.getSelectedIndex() == -1) {
                    modelList.setSelectedIndex(0);
                    modelList.requestFocus();
                }
            }
        });
        bankList.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (bankList.getSelectedIndex() == -1) {
                    bankList.setSelectedIndex(0);
                    bankList.requestFocus();
                }
            }
        });
        aspectList.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (aspectList.getSelectedIndex() == -1) {
                    aspectList.setSelectedIndex(0);
                    aspectList.requestFocus();
                }
            }
        });
        factDscrList.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (factDscrList.getSelectedIndex() == -1) {
                    factDscrList.setSelectedIndex(0);
                    factDscrList.requestFocus();
                }
            }
        });

        // Toggles between the two layouts; repaint shows the rebuilt content pane.
        modeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (extendMode==true){
                    setCompressedContent();
                }else{
                    setExtendContent();
                }
                repaint();
            }
        });
        modelList.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
                // Events fired while a selection is still adjusting are skipped, so each final
                // change reloads only once.
                if (!e.getValueIsAdjusting()) {
                    int id=0;
                    MetaObject mo = (MetaObject)modelList.getSelectedValue();
                    if (mo != null) {
                        id = mo.getId();
                    }
                    // Across these lists, an argument of 0 reloads a list with nothing selected
                    // and -1 empties it. A new model therefore reloads its banks and clears
                    // aspects and objects, which depend on the bank. With no model selected the
                    // banks are emptied as well.
                    if (id!=modelId) {
                        modelId=id;
                        setBankNewItems(id==0 ? -1 : 0);
                        setAspectNewItems(-1);
                        setFactDscrNewItems(-1);
                    }

                }
            }
        });

        bankList.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    // The compressed view needs a selected bank, so the mode button's enabled
                    // state follows the bank selection.
                    modeButton.setEnabled(bankList.getSelectedIndex() >= 0);
                    int id=0;
                    // A cleared selection leaves bankValue null and id 0.
                    bankValue = (BankValue)bankList.getSelectedValue();
                    if (bankValue != null) {
                        id = bankValue.getId();
                    }
                    if (id!=bankId) {
                        bankId=id;
                        // A new bank reloads the aspects for the current model and bank with none
                        // selected, and empties the objects, which depend on the aspect.
                        setAspectNewItems(0);
                        setFactDscrNewItems(-1);
                    }

                }
            }
        });

        aspectList.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    int id=0;
                    MetaObject mo = (MetaObject)aspectList.getSelectedValue();
                    if (mo != null) {
                        id = mo.getId();
                    }
                    if (id != aspectId) {
                        aspectId = id;
                        // Objects are reloaded for the new aspect. When the selection is cleared,
                        // aspectId becomes 0 and setFactDscrNewItems leaves the object list as it
                        // is.
                        setFactDscrNewItems(0);
                    }
                }
            }
        });

        factDscrList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Enter adds the selected objects, just like a double click.
                if ( e.getKeyCode() == KeyEvent.VK_ENTER ) {
                    selectTypeObject();
                }
            }
        });


        factDscrList.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // This is an exact comparison, so a right click with Shift or Ctrl held is not
                // treated as a popup request.
                if (e.getModifiers() == e.BUTTON3_MASK) {
                    // The row is the click height divided by the renderer's preferred row height,
                    // which treats all rows as equally tall; with 16-pixel rows, a click at y=40
                    // gives row 2.
                    int height = ( (DefaultListCellRenderer) factDscrList.
                                  getCellRenderer()).getPreferredSize().height;
                    int row = e.getY() / height;
                    // Right-clicking a row that is not yet selected selects only that row and
                    // swaps in a fresh popup, hiding the old one. Right-clicking inside the
                    // current selection keeps both the selection and the existing popup.
                    if (!factDscrList.isSelectedIndex(row)) {
                        factDscrList.setSelectedIndex(row);
                        navigateMMPopUpMenu.setVisible(false);
                        navigateMMPopUpMenu = new NavigateMMPopUpMenu();
                    }
                    navigateMMPopUpMenu.show(factDscrList, e.getX(), e.getY());
                } else if (e.getClickCount() == 2) {
                    selectTypeObject();
                }
            }
        });


    }

    /**
     * Chooses the first layout. With exactly one model, that model's banks are preloaded. If there
     * is also exactly one bank, both are preselected, the aspects are loaded and the compressed
     * view is shown. Otherwise the extended view is shown.
     */
    private void setStartMode() {
        if (modelList.getModel().getSize() == 1) {
            // modelId is set before the model row is selected, so the model listener sees no
            // change and keeps the banks loaded here.
            modelId = ((MetaObject)modelList.getModel().getElementAt(0)).getId();
            setBankNewItems(0);
            setAspectNewItems(-1);
            setFactDscrNewItems(-1);
            if (bankList.getModel().getSize() == 1) {
                // Both rows are selected before setCompressedContent, which reads their names.
                // Selecting the bank also fires the bank listener, since bankId is still 0, which
                // enables the mode button and loads the aspects.
                modelList.setSelectionInterval(0, 0);
                bankList.setSelectionInterval(0, 0);
                bankId = ((MetaObject)bankList.getSelectedValue()).getId();
                bankValue = (BankValue)bankList.getSelectedValue();
                // save captures aspectId before setAspectNewItems(0) resets it to 0, so setAspect
                // compares against the reset value. At this point the captured value is the -1
                // left by the earlier emptying call.
                int save = aspectId;
                setAspectNewItems(0);
                setAspect(save);
                // setFactDscrNewItems(-1) empties the objects and sets factDscrId to -1, so
                // setFactDscr acts only when the saved id differs from -1.
                save = factDscrId;
                setFactDscrNewItems(-1);
                setFactDscr(save);
                setCompressedContent();
            } else{
                setExtendContent();
            }
        } else{
            setExtendContent();
        }
    }

    /**
     * Always reloads the full model list, using the manager obtained with null, whatever id is
     * passed; the id only resets modelId.
     */
    private void setModelNewItems(int id) {
        try{
            modelId=id;
            MetaModelClientManager mmcm = Kernel.getInstance().getMetaModelManager(null);
            List modelsList=ModelValue.getAllModels(mmcm);
            modelList.setListData(modelsList.toArray());
        }catch(Exception e){
            Kernel.getInstance().showError(e);
        }
    }

    /**
     * -1 empties the banks. Any other value reloads them for modelId, keeping only the banks that
     * filterBanksBySemantic leaves for the current session; with no model chosen, the list is left
     * unchanged. The argument is also stored as bankId, so callers pass 0 to mean nothing
     * selected.
     */
    private void setBankNewItems(int id) {
        try{
            bankId=id;
            if (id==-1){
              bankList.setListData(emptyArray);
            }else
                if (modelId!=0){
                MetaModelClientManager mmcm = Kernel.getInstance().getMetaModelManager(null);
                ModelValue mv = ModelValue.getModel(modelId,mmcm);
                List bankList1=mv.getBanks();
                SemanticRightTester.filterBanksBySemantic(Kernel.getInstance().getSessionInstance(), bankList1);
                bankList.setListData(bankList1.toArray());
            }
        }catch(Exception e){
            Kernel.getInstance().showError(e);
        }
    }

    /**
     * Selects the aspect row whose id matches, or the first row for 0, and does nothing when id
     * already equals aspectId. aspectId is assigned before selecting, so the aspect listener sees
     * a matching row as unchanged and does not reload the objects. An id that is not in the list
     * changes aspectId but selects nothing.
     */
    private void setAspect(int id) {
        try{
            if (id!=aspectId){
                aspectId = id;
                if (id!=0){
                    for (int i=0; i<aspectList.getModel().getSize(); i++){
                        if (((MetaObject)aspectList.getModel().getElementAt(i)).getId()==id){
                            aspectList.setSelectedIndex(i);
                            break;
                        }
                    }
                }	else {
                    aspectList.setSelectedIndex(0);
                }
            }
        }catch(Exception e){
            Kernel.getInstance().showError(e);
        }
    }

    /**
     * -1 empties the aspects. Otherwise they are loaded only when both a model and a bank are
     * chosen, using the manager for bankId rather than the one obtained with null.
     */
    private void setAspectNewItems(int id) {
        try{
            aspectId = id;
            if (id==-1){
                aspectList.setListData(emptyArray);
            }else
                if (modelId!=0 && bankId!=0){
                MetaModelClientManager mmcm = Kernel.getInstance().getMetaModelManager(bankId);
                ModelValue mv = ModelValue.getModel(modelId,mmcm);
                List aspectListValues = mv.getAspects();
                aspectList.setListData(aspectListValues.toArray());
            }
        }catch(Exception e){
            Kernel.getInstance().showError(e);
        }
    }

    /**
     * Selects the object row with the given id when a model is chosen, or the first row when
     * modelId is 0. Nothing happens when id equals factDscrId; factDscrId is assigned before
     * selecting.
     */
    private void setFactDscr(int id) {
        try{
            if (id!=factDscrId){
                factDscrId=id;
                if (modelId!=0){
                    for (int i=0; i<factDscrList.getModel().getSize(); i++){
                        if (((MetaObject)factDscrList.getModel().getElementAt(i)).getId()==id){
                            factDscrList.setSelectedIndex(i);
                            break;
                        }
                    }
                }	else {
                    factDscrList.setSelectedIndex(0);
                }
            }
        }catch(Exception e){
            Kernel.getInstance().showError(e);
        }
    }

    /**
     * -1 empties the objects. Otherwise, with an aspect chosen, the list is filled with the
     * objects linked under that aspect that the user may read and whose logical type is 0.
     */
    private void setFactDscrNewItems(int id) {
        try {
          factDscrId = id;
          if (id == -1) {
            factDscrList.setListData(emptyArray);
          } else
          if (aspectId != 0) {
            MetaModelClientManager mmcm = Kernel.getInstance().getMetaModelManager(
            bankId);
            // Ids of the objects linked under the current aspect, fetched through the bank's
            // manager.
            List factDscrListValues = mmcm.getChildIDsByLink(MetaObjectTypes.ASPECT, aspectId, MetaObjectTypes.FACTDSCR);
            // One rights value per id, tested for READ below.
            int []rights= mmcm.getRightsOnFactDscrs(Rights.READ, factDscrListValues.toArray(new Object[factDscrListValues.size()]));
            // i is the position in the list as it shrinks
            int i=0;
            // rights[j] belongs to the j-th id as first fetched. Each removal shifts later ids
            // left, so i advances only past kept ids. Example: with ids [a, b, c] and READ on a
            // and c only, j=0 keeps a (i=1), j=1 removes b at index 1, and j=2 keeps c (i=2),
            // leaving [a, c].
            for (int j=0; j<rights.length; j++){
              if (Rights.isRightInRightSet(rights[j], Rights.READ)){
                i++;
              }else{
                  factDscrListValues.remove(i);
              }
            }

            // The readable ids are turned into value objects, and only those with logical type 0
            // survive the loop below.
            List objectsList = MetaObject.getMetaObjects(
              MetaObjectTypes.FACTDSCR, factDscrListValues, mmcm);
            Iterator iter = objectsList.iterator();
            while ( iter.hasNext()) {
              if (((FactDscrValue)iter.next()).getLogicalType()!=0) iter.remove();
            }

            // The entries are stored as FactDscrValue, the type selectTypeObject casts them to.
            factDscrList.setListData(objectsList.toArray(new FactDscrValue[objectsList.size()]));

          }
        } catch (Exception e) {
          Kernel.getInstance().showError(e);
        }
    }

    /**
     * Adds every selected object to the kernel with the current bankValue, in list order, and
     * leaves factDscrId at the last one. With nothing selected, the loop does nothing.
     */
    public void selectTypeObject(){
        for(int i = 0; i < factDscrList.getSelectedValues().length; i++){
            FactDscrValue fdv = (FactDscrValue)factDscrList.getSelectedValues()[i];
            factDscrId = fdv.getId();
            Kernel.getInstance().addFactInternal(bankValue, fdv, false, null, null);
        }
    }

    /**
     * Extended layout: the mode button runs across the top, models and aspects fill the left
     * column, and banks and objects fill the right. Row weights of 8 and 20 split extra height
     * between the short upper lists and the long lower lists in that ratio.
     */
    private void setExtendContent(){
        extendMode=true;
        modeButton.setText(LocaleResource.getString("dialog.metaModel.button.shortView"));
        modelList.setVisibleRowCount(5);
        bankList.setVisibleRowCount(5);
        aspectList.setVisibleRowCount(20);
        factDscrList.setVisibleRowCount(20);
        // The content pane is cleared first so the same components can be re-added with new
        // constraints on each toggle.
        getContentPane().removeAll();
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the button spans the whole row.
        getContentPane().add(modeButton, new GridBagConstraints(0, 0, 0, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        getContentPane().add(modelLabel, new GridBagConstraints(0, 1, GridBagConstraints.RELATIVE, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(modelScroll, new GridBagConstraints(0, 2, GridBagConstraints.RELATIVE, 1, 1.0, 8.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(aspectLabel, new GridBagConstraints(0, 3, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(aspectScroll, new GridBagConstraints(0, 4, GridBagConstraints.RELATIVE, 0, 1.0, 20.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(bankLabel, new GridBagConstraints(1, 1, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(bankScroll, new GridBagConstraints(1, 2, GridBagConstraints.REMAINDER, 1, 1.0, 8.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(factDscrLabel, new GridBagConstraints(1, 3, GridBagConstraints.REMAINDER, GridBagConstraints.RELATIVE, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(factDscrScroll, new GridBagConstraints(1, 4, GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 1.0, 20.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        modelList.requestFocus();
    }

    /**
     * Compressed layout: the model and bank lists are replaced by name labels, freeing their
     * height for aspects and objects. It casts the selected model and bank, so both must be
     * selected when it runs.
     */
    private void setCompressedContent(){
        extendMode=false;
        modeButton.setText(LocaleResource.getString("dialog.metaModel.button.extendedView"));
        // Each list gains the rows of the list it replaces plus one, so 20+5+1 gives 26 coming
        // from the extended layout. setExtendContent restores fixed counts, so toggling back and
        // forth does not accumulate rows.
        aspectList.setVisibleRowCount(aspectList.getVisibleRowCount()+modelList.getVisibleRowCount()+1);
        factDscrList.setVisibleRowCount(factDscrList.getVisibleRowCount()+bankList.getVisibleRowCount()+1);
        modelNameLabel.setText(LocaleResource.getString("dialog.metaModel.label.models")+" : "+((ModelValue)modelList.getSelectedValue()).getName());
        bankNameLabel.setText(LocaleResource.getString("dialog.metaModel.label.banks")+" : "+((BankValue)bankList.getSelectedValue()).getName());
        getContentPane().removeAll();
        getContentPane().add(modelNameLabel, new GridBagConstraints(0, 0, GridBagConstraints.RELATIVE, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 20, 0, 20), 0, 0));
        getContentPane().add(bankNameLabel, new GridBagConstraints(1, 0, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 20, 0, 20), 0, 0));
        getContentPane().add(modeButton, new GridBagConstraints(0, 2, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        getContentPane().add(aspectLabel, new GridBagConstraints(0, 3, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(aspectScroll, new GridBagConstraints(0, 4, GridBagConstraints.RELATIVE, 0, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(factDscrLabel, new GridBagConstraints(1, 3, GridBagConstraints.REMAINDER, GridBagConstraints.RELATIVE, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(factDscrScroll, new GridBagConstraints(1, 4, GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // Focus moves to the aspects because the model list is no longer shown.
        aspectList.requestFocus();
    }

    public JList getFactDscrList(){
        return factDscrList;
    }

	public int getBankId(){
		return this.bankId;
	}

    /**
     * Escape hides the dialog without disposing it, so its lists and selections remain when it is
     * shown again.
     */
    public void escapeAction(){
   		setVisible(false);
    }
}
