/*
 * Final page for sending a land-survey or technical plan. When shown, it fills the inherited label
 * with an HTML summary of one request, with the plan kind chosen by isMp. The summary also gives
 * the applicant's name and, if present, the login the request is sent through.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestParamsSendMp;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestWizardUI;
import com.galsavex.wc.util.StringBuilder2;
import com.galsavex.wc.util.errors.ShowDialog;

public class FinishMpPage extends FinishPage<RequestParamsSendMp> {

    public FinishMpPage(RequestWizardUI requestWizardUI, RequestParamsSendMp requestParams, ShowDialog errors) {
        super(requestWizardUI, requestParams, errors);
    }

    @Override
    public void nextShow() {
        StringBuilder2 sb = new StringBuilder2();
        sb.setNewLineText("<br>");

        SendMpData additionDocsData = requestParams.getAdditionDocsData();

        sb.append("<html>");

        sb.append("Будет сформирована 1 заявка для отправки ");
        // isMp selects the land-survey plan wording; otherwise the technical plan wording is used.
        if (additionDocsData.isMp()) {
            sb.append("межевого плана");
		} else {
	        sb.append("технического плана");
		}

        sb.append(".");
        sb.appendNewLine();
        sb.append("<br>");

        sb.append("Заявка сформирована от имени ");
        sb.appendWithPref("<b>", requestParams.getUserData().getFio().toString(), "</b>");

        // Without a login, the summary ends after the applicant's name.
        if (requestParams.getLogin() != null) {
            sb.append(" и отправлена через пользователя Порталок ").appendWithPref("<b>", requestParams.getLogin(), "</b>");
        }

        sb.append("</html>");

        label.setText(sb.toString());
    }
}
