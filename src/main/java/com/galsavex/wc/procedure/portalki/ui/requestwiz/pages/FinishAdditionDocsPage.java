/*
 * Final page of the additional-documents wizard. When shown, it fills the inherited label with an
 * HTML summary. The summary says one request will be created, names the land-survey or technical
 * plan file if there is one, and lists each attached document with its signature. It ends with the
 * applicant's name and, when set, the login used to send it.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestParamsSendAdditionDocs;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestWizardUI;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp.DocFileInfo;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp.DocFileInfoSig;
import com.galsavex.wc.util.StringBuilder2;
import com.galsavex.wc.util.errors.ShowDialog;

import java.util.List;

public class FinishAdditionDocsPage extends FinishPage<RequestParamsSendAdditionDocs> {

    public FinishAdditionDocsPage(RequestWizardUI requestWizardUI, RequestParamsSendAdditionDocs requestParams, ShowDialog errors) {
        super(requestWizardUI, requestParams, errors);
    }

    @Override
    public void nextShow() {
        StringBuilder2 sb = new StringBuilder2();
        // New lines are written as HTML breaks, because the whole text is wrapped in <html>.
        sb.setNewLineText("<br>");

        SendAdditionDocsData additionDocsData = requestParams.getAdditionDocsData();

        sb.append("<html>");

        sb.append("Будет сформирована 1 заявка");

        DocFileInfo mpFile = additionDocsData.getMpFile();
        // Without a plan file, the first sentence ends after the request count with no plan
        // wording.
        if (mpFile != null) {
            sb.append(", которая содержит ");
            if (additionDocsData.isMp()) {
                sb.append("межевой план");
    		} else {
                sb.append("технический план");
    		}

            sb.appendWithPref("'", mpFile.getFileName(), "'");
        }

        List<DocFileInfoSig> docFileInfos = additionDocsData.getDocFileInfos();
        // A null list skips this section, but an empty list still prints the heading and an empty
        // list.
        if (docFileInfos != null) {
            sb.appendNewLine();
            sb.append("<br>");
            sb.append("К отправленной заявке приложены файлы: ");

            sb.append("<ul>");
            sb.mark();
            for (DocFileInfoSig docFileInfo : docFileInfos) {
                sb.appendNewLine();
                sb.appendWithPref("<li>", docFileInfo.getFileName(), " (документ)</li>");
                sb.appendWithPref("<li>", docFileInfo.getSigFileName(), " (подпись)</li>");
            }
            sb.append("</ul>");
        }

        sb.append("Заявка сформирована от имени ");
        sb.appendWithPref("<b>", requestParams.getUserData().getFio().toString(), "</b>");

        if (requestParams.getLogin() != null) {
            sb.append(" и отправлена через пользователя Порталок ").appendWithPref("<b>", requestParams.getLogin(), "</b>");
        }

        sb.append("</html>");

        label.setText(sb.toString());
    }
}
