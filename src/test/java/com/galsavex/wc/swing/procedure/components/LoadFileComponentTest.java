/*
 * Checks that LoadFileComponent reads the file now named in its field, not one read by an earlier
 * getValue call.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.LoadFileParameter;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LoadFileComponentTest {

    @Test
    void aNewlyChosenFileIsReadInsteadOfTheFirst(@TempDir File dir) throws Exception {
        File first = new File(dir, "first.txt");
        File second = new File(dir, "second.txt");
        Files.write(first.toPath(), "first".getBytes("UTF-8"));
        Files.write(second.toPath(), "second".getBytes("UTF-8"));
        // Built with a null first argument and a parameter named "f".
        LoadFileComponent comp = new LoadFileComponent(null, new LoadFileParameter("f", "File", null, null));
        comp.field.setText(first.getPath());
        // The first call reads the first file, so a later value could only be stale if it were
        // kept from this call.
        comp.getValue();
        comp.field.setText(second.getPath());
        LoadFileParameter.FileContainer value = (LoadFileParameter.FileContainer) comp.getValue();
        // The stream returned must hold the second file's bytes.
        assertEquals("second", new String(value.getInputStream().readAllBytes(), "UTF-8"));
    }
}
