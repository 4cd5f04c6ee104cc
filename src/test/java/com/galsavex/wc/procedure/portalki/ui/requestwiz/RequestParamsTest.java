package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.UserData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;
import org.threeten.bp.LocalDate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The request wizard's form saved to its file and loaded back.
 */
class RequestParamsTest {

    @Test
    void theUserOfASavedFormLoadsBack() throws Exception {
        RequestParams form = new RequestParams(new UserData(new Fio("Иванов", "Иван", null),
                new Document("008001001000", "5004", "123456", LocalDate.of(2020, 3, 5)), null, "i@x.ru",
                RequestUserType.INDIVIDUAL));
        // the finish page saves the form once it is signed
        form.getSignerPwdData().setSignedAlias("ivanov");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        form.saveProperties(file);

        RequestParams loaded = new RequestParams();
        loaded.loadProperties(new ByteArrayInputStream(file.toByteArray()));
        UserData user = loaded.getUserData();
        assertEquals("Иванов", user.getFio().getSurname());
        assertNull(user.getFio().getPatronymic());
        assertEquals(LocalDate.of(2020, 3, 5), user.getDoc().getDocDate());
        assertEquals("123456", user.getDoc().getDocNumber());
        assertEquals("i@x.ru", user.getEmail());
        assertEquals(RequestUserType.INDIVIDUAL, user.getUserType());
    }

    @Test
    void aFormWithNoCertificateChosenIsSaved() throws Exception {
        // the EGRP wizard with a fixed rubric goes from the login page to the cadnums page, past
        // the signer page, so the finish page saves the form with no alias
        RequestParams form = new RequestParams(new UserData(new Fio("Иванов", "Иван", null), null, null, null,
                RequestUserType.INDIVIDUAL));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        form.saveProperties(file);

        RequestParams loaded = new RequestParams();
        loaded.loadProperties(new ByteArrayInputStream(file.toByteArray()));
        assertEquals("Иванов", loaded.getUserData().getFio().getSurname());
    }
}
