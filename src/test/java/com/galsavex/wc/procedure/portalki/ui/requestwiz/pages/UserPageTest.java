/*
 * Fills a request's user data from a map of parameters, then lets the user page load it, check it
 * and save it back. The page may only go on when every field is present and well formed. Any error
 * reported through the dialog interface fails the test; warnings and messages are ignored.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.DeclarantKindType;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.PassportDocType;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestParams;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestUserType;
import com.galsavex.wc.util.errors.ShowDialog;
import com.galsavex.wc.util.ParamValuesHashMap;

import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.threeten.bp.LocalDate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The request wizard's page of the user: the form is filled from the request, checked and saved
 * back when the wizard goes on.
 */
class UserPageTest {

    @Test
    void theFormGoesOnOnlyWhenEveryFieldIsGivenAndWellFormed() {
        // One value for each user parameter; apart from the e-mail, every field is well formed.
        Map<UserParam, Object> values = new EnumMap<UserParam, Object>(UserParam.class);
        values.put(UserParam.SURNAME, "Иванов");
        values.put(UserParam.NAME, "Иван");
        values.put(UserParam.PATRONYMIC, "Иванович");
        values.put(UserParam.DECLARANT_KIND, DeclarantKindType.D357001000000);
        values.put(UserParam.DOC_TYPE, PassportDocType.D008001001000);
        values.put(UserParam.DOC_SERIES, "5004");
        values.put(UserParam.DOC_NUMBER, "123456");
        values.put(UserParam.DOC_ISSUE_ORGAN, "ОВД");
        values.put(UserParam.DOC_DATE, LocalDate.of(2020, 3, 5));
        values.put(UserParam.SNILS, "123-456-789 01");
        // This e-mail has no @ on purpose, so the first check refuses it.
        values.put(UserParam.EMAIL, "ivanov.example.ru");
        values.put(UserParam.USER_TYPE, RequestUserType.INDIVIDUAL);
        RequestParams request = new RequestParams();
        // Puts the map into the request's user data, which the page reads when it is shown.
        request.getUserData().save(new ParamValuesHashMap<UserParam>(values));
        // Warnings and messages are dropped, while any reported error ends the test as a failure.
        ShowDialog errors = new ShowDialog() {
            public void showWarning(String message) {
            }

            public void showMessage(String message) {
            }

            public void showError(Throwable ex) {
                throw new AssertionError(ex);
            }

            public void showError(Throwable ex, String message) {
                throw new AssertionError(ex);
            }
        };
        UserPage page = new UserPage(request, errors);
        // nextShow fills the form from the request; canNext then checks every field.
        page.nextShow();
        // the e-mail has no @
        assertFalse(page.canNext());

        request.getUserData().setEmail("i@x.ru");
        // The corrected e-mail is read in again only when the page is shown again.
        page.nextShow();
        assertTrue(page.canNext());
        // Once canNext passes, the page has written the fields back into the request.
        assertEquals("i@x.ru", request.getUserData().getEmail());
        assertEquals("123-456-789 01", request.getUserData().getSnils());
        // the date went through the page's calendar and back
        assertEquals(LocalDate.of(2020, 3, 5), request.getUserData().getDoc().getDocDate());
    }
}
