/*
 * Checks that WindowContext replaces chosen files with FileInfo references whose uid is the key of
 * a context property holding the file's canonical path. postAdaptation does this only for values
 * whose parameter is a path parameter and passes other values through; registerFile does it for
 * one result and keeps its encoding.
 */
package com.galsavex.wc.jms;

import com.galsavex.wc.jms.parameters.FileInfo;
import com.galsavex.wc.jms.parameters.PathParameter;
import com.galsavex.wc.jms.parameters.ProcParameter;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The client hands the server references to chosen files, never the paths themselves.
 */
class WindowContextTest {

    @Test
    void chosenFileBecomesReferenceToItsPath(@TempDir Path dir) throws Exception {
        // The file is never created; only its path is needed.
        File file = dir.resolve("data.txt").toFile();
        WindowContext ctx = new WindowContext(null, null);
        ProcParameter param = PathParameter.getLoadFile("file", "Файл", new String[]{"txt"});
        Map<String, Object> values = new HashMap<>();
        values.put("file", file);
        // A value with no matching parameter, to show it passes through unchanged.
        values.put("other", 5);

        Map<String, Object> res = ctx.postAdaptation(values, Collections.singletonList(param));

        FileInfo info = (FileInfo) res.get("file");
        assertEquals("data.txt", info.getName());
        // The property stored under the uid is the canonical path, not the path as given.
        assertEquals(file.getCanonicalPath(), ctx.getProperty((String) info.getUid()));
        assertEquals(5, res.get("other"));
        // A null map of values gives null back.
        assertNull(ctx.postAdaptation(null, Collections.singletonList(param)));
    }

    @Test
    void registeredFileKeepsItsEncoding(@TempDir Path dir) throws Exception {
        File file = dir.resolve("list.csv").toFile();
        WindowContext ctx = new WindowContext(null, null);

        FileInfo info = ctx.registerFile(new PathParameter.Result(file, "windows-1251"), false);

        assertEquals("windows-1251", info.getEncoding());
        // Registering directly stores the same property as postAdaptation does.
        assertEquals(file.getCanonicalPath(), ctx.getProperty((String) info.getUid()));
    }

}
