/*
 * Calls PrintRightsDialog's private testNode on a bank node for two roles and checks the HTML it
 * returns. The Kernel singleton gets a fresh instance whose session proxy answers each call with
 * its second argument, and the dialog's rights source is swapped for a proxy. The finally block
 * disposes the dialog and clears the singleton.
 */
package com.galsavex.wc.constructor2.view;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.RoleValue;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/**
 * The rights report merges a user's roles per object. Needs a display.
 */
class PrintRightsDialogTest {

    @Test
    void aLaterRolesBankSpecialRightsAreReportedAfterARoleWithAllRights() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The roles differ only in the value set in field 0, 1 and 2; the rights proxy below
        // compares its first argument against 2.
        BankValue bank = new BankValue("Parcels", 1, "Standard", null);
        bank.setMetaObjectFieldValue(0, 5);
        RoleValue all = new RoleValue("all", null);
        all.setMetaObjectFieldValue(0, 1);
        RoleValue special = new RoleValue("special", null);
        special.setMetaObjectFieldValue(0, 2);
        // both roles have every right on the bank, only the second one its special rights
        SecuryAdminInterface sai = (SecuryAdminInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SecuryAdminInterface.class}, (p, m, a) -> m.getName().equals("getBankRights")
                        ? new int[] {2, 2, 2, 2, 2, 2, 2} : (Object) a[0].equals(2));
        Field instance = Kernel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<Kernel> constructor = Kernel.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Kernel kernel = constructor.newInstance();
        Field session = Kernel.class.getDeclaredField("sessionInstance");
        session.setAccessible(true);
        // Any session call returns its second argument, so a user property lookup yields the
        // default that was passed in.
        session.set(kernel, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SessionInstanceInterface.class}, (p, m, a) -> a[1]));
        instance.set(null, kernel);
        PrintRightsDialog dialog = new PrintRightsDialog(new JDialog());
        try {
            Field f = PrintRightsDialog.class.getDeclaredField("sai");
            f.setAccessible(true);
            f.set(dialog, sai);
            // testNode is private. The roles are passed as all and then special, so special's
            // extra rights come after a role that already has every bank right.
            Method testNode = PrintRightsDialog.class.getDeclaredMethod("testNode",
                    DefaultMutableTreeNode.class, List.class, String.class);
            testNode.setAccessible(true);
            String html = (String) testNode.invoke(dialog, new DefaultMutableTreeNode(
                    new MetaTreeObject(bank, MetaTreeObject.VALUE_BANK)), Arrays.asList(all, special), "");
            // The test fails if "нет" appears anywhere in the report, and shows the HTML as its
            // failure message.
            assertFalse(html.contains("нет"), html);
        } finally {
            dialog.dispose();
            instance.set(null, null);
        }
    }
}
