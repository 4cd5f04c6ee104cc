/*
 * Builds the request wizard dialog, shared by the concrete send wizards, from one RequestParams
 * object whose sub-objects back each page. initAdditionData must run before initComponents, which
 * registers the controller and every page exactly once, guarded by the inited flag. On each
 * "next", the controller stores the current page in requestParams, then asks gotoNextPage for a
 * branch, falling back to the controller's default order when it gets null. finish reads that
 * stored page to choose the close status. Subclasses swap the cadastral-number page and the final
 * page through addCadnumPage and addFinishPage.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.CadnumsPage;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.FinishPage;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.LegalPersonPage;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.LoginPage;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.OrganGovernancePage;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.SignerPwdPage;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.UserPage;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.dialog.wizard.PauseWizardController;
import com.galsavex.wc.swing.procedure.ui.WizardUIDialog;
import com.galsavex.wc.util.errors.ShowDialog;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Абстрактное пошаговое окно вызывающее мастер.
 * 
 */
public abstract class RequestWizardUI
        extends
        WizardUIDialog<RequestParams, RequestPage> {
    
    /**
     * Shared state for all pages; the pages get its sub-objects once, when they are built, so this
     * instance is kept for the dialog's lifetime.
     */
    protected RequestParams requestParams;
    /**
     * Set only at the end of initComponents, so repeated calls do not add the controller and pages
     * a second time.
     */
    private boolean inited = false;
    
    /**
     * Error reporter taken from the window context; it is null until initDialogContext runs, and
     * the user page and finish page receive it at construction.
     */
    protected ShowDialog errors;
    @Override
    public void initDialogContext(WindowContext wctx,
            DialogManipulatorExt dm,
            MessagesInterface messager) throws Exception {
        super.initDialogContext(wctx, dm, messager);
        errors = wctx.getErrors();
    }
    
    @Override
    public void initAdditionData(RequestParams additionParam) throws Exception {
        // Later calls copy the new data in with assign instead of replacing the reference, so
        // pages already holding this object's sub-objects keep seeing the same instance.
        if (requestParams != null) {
            requestParams.assign(additionParam);
        } else {
            // Первый вызов
            requestParams = additionParam;
        }
        // Covers a first call with null, so later code can always dereference requestParams.
        if (requestParams == null)
            requestParams = new RequestParams();
        super.initAdditionData(requestParams);
    }
    
    @Override
    protected void initComponents(RequestParams requestParams) {
        if (inited)
            return;
        
        // The same two pages, LOGIN_PAGE and CADNUMS_PAGE, are the ones that finish maps to status
        // -2.
        setWizardController(new PauseWizardController<RequestPage>(Arrays.asList(RequestPage.values()),
                Arrays.asList(RequestPage.LOGIN_PAGE, RequestPage.CADNUMS_PAGE),
                Arrays.asList(RequestPage.FINISH_PAGE)) {
            
            @Nullable
            @Override
            public RequestPage getNextUniqueId(RequestPage currId) {
                // Recorded before branching so that finish can later tell which page the user last
                // moved from.
                requestParams.setCurPage(currId);
                RequestPage requestPage = gotoNextPage(currId, requestParams);
                if (requestPage != null)
                    return requestPage;
                return super.getNextUniqueId(currId);
            }
        });
        addWizardPanel(new LoginPage(requestParams.getLoginData()),
                RequestPage.LOGIN_PAGE);
        addWizardPanel(new SignerPwdPage(requestParams.getSignerPwdData()),
                RequestPage.SIGNER_PWD_PAGE);
        addWizardPanel(new UserPage(requestParams, errors),
                RequestPage.USER_PAGE);
        addWizardPanel(new OrganGovernancePage(requestParams.getOrganGovernanceData()),
                RequestPage.ORGAN_GOVERNANCE_PAGE);
        addWizardPanel(new LegalPersonPage(requestParams.getLegalPersonData()),
                RequestPage.LEGAL_PERSON_PAGE);
        addCadnumPage(requestParams);
        addFinishPage(requestParams);
        
        inited = true;
    }
    
    /**
     * Branches only out of the user page and the two organisation pages; null means the
     * controller's default order applies. Example: on USER_PAGE with type LEGAL_ENTITY it returns
     * LEGAL_PERSON_PAGE, and from there CADNUMS_PAGE, so the organ-governance page is skipped.
     */
    @Nullable
    protected RequestPage gotoNextPage(RequestPage currId, RequestParams requestParams) {
        if (currId == RequestPage.USER_PAGE) {
            switch (requestParams.getUserData().getUserType()) {
            case ORGAN_GOVERNANCE:
                return RequestPage.ORGAN_GOVERNANCE_PAGE;
            case LEGAL_ENTITY:
                return RequestPage.LEGAL_PERSON_PAGE;
            case INDIVIDUAL:
                return RequestPage.CADNUMS_PAGE;
            default:
                break;
            }
        } else if (currId == RequestPage.ORGAN_GOVERNANCE_PAGE) {
            return RequestPage.CADNUMS_PAGE;
        } else if (currId == RequestPage.LEGAL_PERSON_PAGE) {
            return RequestPage.CADNUMS_PAGE;
        }
        return null;
    }
    
    /**
     * Kept as a separate hook so that subclasses can register another page under the CADNUMS_PAGE
     * id, which gotoNextPage still routes to.
     */
    protected void addCadnumPage(RequestParams requestParams) {
        addWizardPanel(new CadnumsPage(requestParams.getCadnumsData()),
                RequestPage.CADNUMS_PAGE);
    }
    
    protected void addFinishPage(RequestParams requestParams) {
        addWizardPanel(new FinishPage<RequestParams>(this, requestParams, errors),
                RequestPage.FINISH_PAGE);
    }
    
    protected void initState() {
        setCurrPage(requestParams.getStartRequestPage());
    }
    
    public void start() throws Exception {
        setEnableButtons(true);
        work(false);
    }
    /**
     * Status -2 when the last recorded page is LOGIN_PAGE or CADNUMS_PAGE, -1 for any other page;
     * for example, moving on from LEGAL_PERSON_PAGE gives -1.
     */
    protected void finish() {
        typeCloseEvent = "FINISH";
        RequestPage curPage = requestParams.getCurPage();
        int status;
        switch (curPage) {
        case LOGIN_PAGE:
        case CADNUMS_PAGE:
            status = -2;
            break;
        default:
            status = -1;
        }
        dme.ok(status);
    }
    
    @Override
    public RequestParams getAdditionData() throws Exception {
        return requestParams;
    }
    
}
