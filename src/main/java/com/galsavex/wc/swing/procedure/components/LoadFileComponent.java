/*
 * File picker parameter whose value is the selected file's contents, packed into a zip held in
 * memory. It reuses FileComponent without a mask, so the field holds a single path and the
 * inherited isCorrect checks the parameter's extensions. getValue reads and compresses the file,
 * caching the result against the path it came from.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.LoadFileParameter;
import com.galsavex.wc.jms.parameters.PathParameter;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Выбор файла от клиента
 * Возвращает содержимое файла, упакованное в zip
 *
 */
class LoadFileComponent extends FileComponent implements ParameterComponent {

    private LoadFileParameter param;

    /**
     * Once a read succeeds, the zip is cached and returned on later calls without rereading, as
     * long as the field still holds resultPath, the path it was read from.
     */
    protected LoadFileParameter.FileContainer result = null;
    private String resultPath = null;

    public LoadFileComponent(SessionInstanceInterface session, LoadFileParameter param) {
        this.param = param;
        init(session, param.getExts(), param.getDescription(), PathParameter.Type.LOAD_FILE, null);
    }

    @Override
    @Nullable
    public Object getValue() {

        // A cache hit needs both a stored result and unchanged field text; editing the field or
        // choosing another path forces a fresh read.
        if (result != null && field.getText().equals(resultPath)) {
            return result;
        }

        String path = field.getText();

        // A blank or whitespace-only path returns null and leaves any cached result in place.
        if (path == null || path.trim().length() == 0) {
            return null;    
        }
        try {
            FileInputStream fis = new FileInputStream(path );
            byte[] buf = new byte[512];
            ByteArrayOutputStream baos = new ByteArrayOutputStream(buf.length);
            ZipOutputStream zos = new ZipOutputStream(baos);
            // The whole file goes into a single entry named "file", copied in 512-byte chunks, so
            // a 1000-byte file is written as 512 bytes and then 488.
            zos.putNextEntry(new ZipEntry("file"));
            for (int len = 0; (len = fis.read(buf)) != -1; ) {
                zos.write(buf, 0, len);
            }

            zos.closeEntry();
            zos.close();

            result = new LoadFileParameter.FileContainer(baos.toByteArray());
            resultPath = path;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            field.setText("");
            result = null;
        } catch (IOException e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    @NotNull
    public LoadFileParameter getProcParameter() {
        return param;
    }

    public void putValues(@NotNull Map<String, Object> values) {
        values.put(param.getName(), getValue());
    }

    public boolean isStretchy() {
        return false;
    }

    /**
     * Returns the description whether or not any check has failed.
     */
    @Nullable
    public String getErrorDescription() {
        return getProcParameter().getDescription();
    }
}
