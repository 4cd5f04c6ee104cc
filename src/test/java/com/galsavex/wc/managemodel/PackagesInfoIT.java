/*
 * Reads the specification titles from the packages of two entry classes; these are only set when
 * the classes come from a jar whose manifest declares them, hence the run on the built jar. A
 * PackagesInfo must also list some packages and accept another instance built in the same run.
 */
package com.galsavex.wc.managemodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * What the About dialogs read from the packaged jar's manifest: the program's title and the
 * packages' versions (run by failsafe on the jar, after `mvn package`).
 */
class PackagesInfoIT {

    @Test
    void aboutReadsTheProgramsTitleAndThePackagesVersions() {
        assertEquals("InfoForms Pro",
                com.galsavex.wc.semantic.desktop.Kernel.class.getPackage().getSpecificationTitle());
        assertEquals("Constructor",
                com.galsavex.wc.constructor2.controller.Kernel.class.getPackage().getSpecificationTitle());
        PackagesInfo client = new PackagesInfo();
        assertFalse(client.getPackageNames().isEmpty());
        assertTrue(client.canWorkWith(new PackagesInfo()));
    }
}
