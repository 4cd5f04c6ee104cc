/*
 * Final page for EGRN extract requests. It shows the number of requests, one per cadastral number,
 * the comma-separated numbers, and the sending login if one is set. Showing the page disables the
 * sign button and clears the second label. When the access option is locked, the wizard may finish
 * without the parent's check.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestParamsEGRP;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestWizardUI;
import com.galsavex.wc.util.StringBuilder2;
import com.galsavex.wc.util.errors.ShowDialog;

import java.util.List;

public class FinishEgrpPage extends FinishPage<RequestParamsEGRP> {

    public FinishEgrpPage(RequestWizardUI requestWizardUI, RequestParamsEGRP requestParams, ShowDialog errors) {
        super(requestWizardUI, requestParams, errors);
    }

    @Override
    public void nextShow() {
        StringBuilder2 sb = new StringBuilder2();
        sb.setNewLineText("<br>");

        List<String> cadnumList = requestParams.getCadnumList();

        sb.append("<html>");
        // The bold count is the size of the list that is printed on the next line.
        sb.append("Будет сформировано ").appendWithPref("<b>", String.valueOf(cadnumList.size()), "</b>").append(" заявок для следующих кадастровых номеров: ").appendNewLine();
        sb.appendWithSeparators(cadnumList, ", ").appendNewLine();

        if (requestParams.getLogin() != null) {
            sb.append("Запрос  отправлен через пользователя Порталок ").appendWithPref("<b>", requestParams.getLogin(), "</b>");
        }

        sb.append("</html>");

        label.setText(sb.toString());
    }

    @Override
    public void onShow() {
        signButton.setEnabled(false);
        label2.setText("");
    }

    @Override
    public boolean canNext() {
        // A locked access option returns true before FinishPage's own check runs.
        if (requestParams.getCadnumsData().isFixRubricCodeDoc()) {
            return true;
        }

        return super.canNext();
    }

}
