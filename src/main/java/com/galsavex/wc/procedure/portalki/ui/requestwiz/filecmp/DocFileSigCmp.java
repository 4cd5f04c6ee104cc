/*
 * Builds a form for one document file, an optional signature file and the document's type, number,
 * issuer and issue date, and converts between that form and a DocFileInfoSig. init lays out six
 * fields through a ParamDialogConstructor keyed by Param and attaches a NullCorrectListener test
 * to every field except the signature file. initData must run before setValue, because it fills
 * the type list from the database and setValue looks up the stored type key in that list.
 * Listeners registered here are notified only when fireValueChanged is called explicitly.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.swing.ParamDialogConstructor;
import com.galsavex.wc.swing.component.FileChooserPanel;
import com.galsavex.wc.swing.component.ValueComponent2;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.component.filteredlist.FilterType;
import com.galsavex.wc.swing.component.filteredlist.FilteredListButton;
import com.galsavex.wc.swing.component.filteredlist.FilteredListModelData;
import com.galsavex.wc.swing.component.filteredlist.KeyValueText;
import com.galsavex.wc.swing.component.listener.ModelVcl2;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;
import com.galsavex.wc.swing.component.listener.correct.FileMaskCorrectListener;
import com.galsavex.wc.swing.component.listener.correct.NullCorrectListener;
import com.galsavex.wc.util.DataSetUtil;
import com.galsavex.wc.util.errors.JOptionPaneShowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.threeten.bp.LocalDate;

public class DocFileSigCmp extends JComponent implements ValueComponent2<DocFileInfoSig> {

    /**
     * Keys for the fields held by pdc; the validity checks pass Param.values(), so any constant
     * added here is checked as well.
     */
    private enum Param {
        FILE,
        FILE_SIG,
        DOC_TYPE,
        DOC_NUMBER,
        DOC_ISSUER,
        DOC_DATE
    }

    protected ParamDialogConstructor<Param> pdc;
    private ModelVcl2<DocFileInfoSig> listeners = new ModelVcl2<>();
    private JOptionPaneShowDialog errors;
    /**
     * Holds the document types as key/text pairs; it is empty until initData fills it, and
     * setValue searches it by key.
     */
    private FilteredListModelData<KeyValueText<Void, String, String>> typeModel;

    public DocFileSigCmp() {
        init();
    }

    private void init() {
        errors = new JOptionPaneShowDialog(this);
        pdc = new ParamDialogConstructor<Param>(Param.class);
        pdc.addParam(Param.FILE, "Документ", new FileChooserPanel(FileChooserPanel.Mode.FileOpen));
        pdc.addParam(Param.FILE_SIG, "Подпись документа", new FileChooserPanel(FileChooserPanel.Mode.FileOpen));

        typeModel = new FilteredListModelData<>(FilterType.CONTAINS);
        FilteredListButton<KeyValueText<Void, String, String>> flm = new FilteredListButton<>(typeModel);
        pdc.addParam(Param.DOC_TYPE, "Тип документа", flm);

        pdc.addParam(Param.DOC_NUMBER, "Номер документа", new JTextField());
        pdc.addParam(Param.DOC_ISSUER, "Кем выдан", new JTextField());
        pdc.addParam(Param.DOC_DATE, "Дата выдачи документа", new CalendarComboBox(true, false));
        // FILE_SIG is left out of this test, so a document can be accepted without a signature
        // file.
        pdc.addCorrectTest(new NullCorrectListener(), Param.FILE, Param.DOC_TYPE, Param.DOC_NUMBER, Param.DOC_ISSUER, Param.DOC_DATE);
        pdc.setIncludeScalablePanel(true);
        pdc.installPanel(this);
    }

    /**
     * Reads two columns from the table whose primary key name is "ALLDoc_ID" and turns each pair
     * into a list entry keyed by clsname. Query errors propagate to the caller, and the data
     * access object is closed in the finally block either way.
     */
    public void initData(ClientDialogContext ctx, WindowContext wctx) throws Exception {
        MetaModelManager mmm = ctx.getMmm();
        SessionInstanceInterface si = ctx.getSessionInstance();
        DataAccessInterface dai = si.getDataAccessRemote(ctx.getBankId());
        try {
            TableValue table = MetaUtil.getTableByPkName("ALLDoc_ID", mmm);
            SQLSelect select = new SQLSelect();
            select.setTable(table.getName());
            select.addSelectField("clsname");
            select.addSelectField("egrzclss");
            dai.setQuery(select);
            dai.execute();
            DataSet cursor = dai.getCursor();
            // clsname becomes the entry key, so it is what getDocFileInfo later stores as the
            // document type and what setValue matches against.
            Map<String, String> map = DataSetUtil.readMapList2(cursor, "clsname", "egrzclss", String.class, String.class);
            ArrayList<KeyValueText<Void, String, String>> list = new ArrayList<>();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                list.add(new KeyValueText<>(entry.getKey(), entry.getValue()));
            }
            typeModel.setValues(list);
        } finally {
            si.closeDataAccess(dai);
        }
    }

    /**
     * Adds another test on the FILE field only; each call adds a further test rather than
     * replacing an earlier one.
     */
    public void addFileMask(String mask, String msg) {
        pdc.addCorrectTest(new FileMaskCorrectListener(mask, msg), Param.FILE);
    }

    /**
     * Checks every field without the error handler, unlike testCorrect, which passes the errors
     * handler created in init.
     */
    public boolean isCorrect() {
        return pdc.isCorrect(Param.values());
    }

    public boolean testCorrect() {
        return pdc.isCorrect(errors, Param.values());
    }

    /**
     * Call only after validation passes: the document type key is read straight from the selected
     * entry, so an empty DOC_TYPE selection would fail here with a NullPointerException.
     */
    public DocFileInfoSig getDocFileInfo() {
        String file = (String) pdc.getValue(Param.FILE);
        String fileSig = (String) pdc.getValue(Param.FILE_SIG);
        KeyValueText<Void, String, String> docType = (KeyValueText<Void, String, String>) pdc.getValue(Param.DOC_TYPE);
        String docNumber = (String) pdc.getValue(Param.DOC_NUMBER);
        String docIssuer = (String) pdc.getValue(Param.DOC_ISSUER);
        LocalDate docDate = (LocalDate) pdc.getValue(Param.DOC_DATE);
        return new DocFileInfoSig(file, fileSig, docType.getKey(), docNumber, docIssuer, docDate);
    }

    @Override
    public DocFileInfoSig getValue() {
        return getDocFileInfo();
    }

    @Override
    public void setValue(DocFileInfoSig docFileInfoSig) {
        if (docFileInfoSig == null) {
            pdc.clearValues();
        } else {
            pdc.setValue(Param.FILE, docFileInfoSig.getFileName());
            pdc.setValue(Param.FILE_SIG, docFileInfoSig.getSigFileName());
            String docType = docFileInfoSig.getDocType();
            List<KeyValueText<Void, String, String>> values = typeModel.getValues();
            KeyValueText<Void, String, String> val = KeyValueText.findByKey(values, docType);
            pdc.setValue(Param.DOC_TYPE, val);
            pdc.setValue(Param.DOC_NUMBER, docFileInfoSig.getDocNumber());
            pdc.setValue(Param.DOC_ISSUER, docFileInfoSig.getDocIssuer());
            pdc.setValue(Param.DOC_DATE, docFileInfoSig.getDate());
        }
    }

    public void addValueChangeListener(ValueChangeListener2<DocFileInfoSig> listener) {
        listeners.addValueChangeListener(listener);
    }

    public void removeValueChangeListener(ValueChangeListener2<DocFileInfoSig> listener) {
        listeners.removeValueChangeListener(listener);
    }

    /**
     * Notifies the registered listeners with this component as the source; nothing in this class
     * calls it when a field is edited.
     */
    public void fireValueChanged() {
        listeners.fireValueChanged(this);
    }
}
