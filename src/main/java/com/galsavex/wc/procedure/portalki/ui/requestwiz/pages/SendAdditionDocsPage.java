/*
 * Wizard page for sending additional documents: a request number, a region picked from a combo
 * box, one main archive file and a list of attached documents. The expected archive name mask
 * depends on the mp flag of the data object, checked once at construction. The main file and the
 * attachment list are validated together through one combined test. Whenever that pair turns
 * correct, the highlight on the file component is cleared on value change, on canNext and whenever
 * nextShow runs. onShow must run before the file components are used, because it initialises them
 * from the wizard context.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp.DocFileCmp;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp.DocFileSigListCmp;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;
import com.galsavex.wc.swing.component.listener.correct.CorrectListener;
import com.galsavex.wc.swing.component.listener.correct.NullCorrectListener;
import com.galsavex.wc.swing.component.listener.correct.OrPdcCorrectListener;
import com.galsavex.wc.swing.component.renderer.MapEnumRenderer;
import com.galsavex.wc.swing.procedure.ui.AbstractPdcWizardPageUI;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nullable;

public class SendAdditionDocsPage extends AbstractPdcWizardPageUI<SendAdditionDocsParam> {
    private DocFileCmp docFileCmp;
    private DocFileSigListCmp docFileListCmp;

    public SendAdditionDocsPage(SendAdditionDocsData data) {
        super(data, SendAdditionDocsParam.class);

        // The combo items are the keys of SendMpPage.REGIONS, and the renderer shows each key
        // through the same map, so the stored value is the key.
        ComboBoxModel<String> model = new ImmutableListModel<String>(SendMpPage.REGIONS.keySet());
        JComboBox<String> regionCb = new JComboBox<String>(model);
        regionCb.setRenderer(new MapEnumRenderer<String>(SendMpPage.REGIONS));


        pdc.addParam(SendAdditionDocsParam.REQ_NUMBER, "Номер заявления", new JTextField());
        pdc.addParam(SendAdditionDocsParam.REGION, "Регион", regionCb);

        docFileCmp = new DocFileCmp();
        // One mask or the other is chosen here only, so changing mp after the page is built has no
        // effect on it.
        if (data.isMp()) {
            docFileCmp.addFileMask("GKUZU_*.zip", "Прилагаемый файл должен быть в zip архиве и иметь имя, начинающееся с \"GKUZU_\" (межплан)");
        } else {
            docFileCmp.addFileMask("GKUOKS_*.zip", "Прилагаемый файл должен быть в zip архиве и иметь имя, начинающееся с \"GKUOKS_\" (техплан)");
        }

        pdc.addParam(SendAdditionDocsParam.MP_FILE, "Межевой/Технический план", new JScrollPane(docFileCmp));

        docFileListCmp = new DocFileSigListCmp();
        pdc.addParam(SendAdditionDocsParam.ADDITION_FILES, "Прилагаемые документы", docFileListCmp);

        pdc.addCorrectTest(new NullCorrectListener(), SendAdditionDocsParam.REQ_NUMBER);

        // Per-field tests for the combined check: ADDITION_FILES gets a NullCorrectListener and
        // MP_FILE gets a DocFileCmpCorrectListener bound to the file component.
        Map<SendAdditionDocsParam, List<? extends CorrectListener>> tests = new EnumMap<SendAdditionDocsParam, List<? extends CorrectListener>>(SendAdditionDocsParam.class);
        tests.put(SendAdditionDocsParam.ADDITION_FILES, Collections.singletonList(new NullCorrectListener()));
        tests.put(SendAdditionDocsParam.MP_FILE, Collections.singletonList(new DocFileCmpCorrectListener(docFileCmp)));

        // Registered on both file fields at once, so the two are judged together rather than each
        // one alone.
        pdc.addCorrectTest(new OrPdcCorrectListener<SendAdditionDocsParam>(pdc, tests), SendAdditionDocsParam.MP_FILE, SendAdditionDocsParam.ADDITION_FILES);

        // Runs after a change to either file field, and clears the highlight only when the pair is
        // now correct.
        pdc.addValueChangeListener(new ValueChangeListener2() {
            @Override
            public void valueChanged(JComponent source, Object value) {
                if (pdc.isCorrect(SendAdditionDocsParam.MP_FILE, SendAdditionDocsParam.ADDITION_FILES)) {
                    docFileCmp.clearIllumination();
                }
            }
        }, SendAdditionDocsParam.MP_FILE, SendAdditionDocsParam.ADDITION_FILES);

        // Lets the two file fields grow with the page.
        pdc.setScalable(true, SendAdditionDocsParam.MP_FILE, SendAdditionDocsParam.ADDITION_FILES);

        // Called after every field, test and listener is registered, placing the built form into
        // this page.
        pdc.installPanel(this);
    }

    @Nullable
    public String getTitle() {
        return "Документы";
    }

    @Override
    public boolean canNext() {
        boolean b = super.canNext();
        if (pdc.isCorrect(SendAdditionDocsParam.MP_FILE, SendAdditionDocsParam.ADDITION_FILES)) {
            docFileCmp.clearIllumination();
        }
        return b;
    }

    @Override
    public void nextShow() {
        // Clears the highlight without checking correctness.
        super.nextShow();
        docFileCmp.clearIllumination();
    }

    /**
     * Any exception from initialisation is rethrown wrapped in a RuntimeException, with the
     * original as its cause.
     */
    public void onShow() {
        try {
            docFileCmp.initData(ctx, wctx);
            docFileListCmp.initData(ctx, wctx);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
