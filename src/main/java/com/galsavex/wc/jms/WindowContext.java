/*
 * Carries what procedure dialogs and message listeners need from the window they run in: the owner
 * window, an error reporter, the model and its meta-model manager, and a lazily created map of
 * string-keyed properties. File choices are not sent on as File objects. Instead, registerFile and
 * postAdaptation store each canonical path in the properties under a freshly generated UID string
 * and hand out a FileInfo holding that key, so the path can later be looked up by key. clone gives
 * a copy with its own property map.
 */
package com.galsavex.wc.jms;

import com.galsavex.wc.jms.parameters.FileInfo;
import com.galsavex.wc.jms.parameters.PathParameter;
import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.util.ErrorDialog;
import com.galsavex.wc.util.errors.JOptionPaneShowDialog;
import com.galsavex.wc.util.errors.ShowDialog;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WindowContext implements Cloneable {
    private Window owner;
    private ShowDialog errors;
    /**
     * Created on first use by getProperties; clearProperties leaves a null map null.
     */
    @Nullable
    private HashMap<String,Object> properties;
    /** Модель, с которой работает окно */
    private Object modelId;
    /** Менеджер метамодели этой модели */
    private MetaModelClientManager mmm;

    /**
     * A host that only shows errors gets warnings and messages shown in option panes over owner.
     */
    public WindowContext(Window owner, ErrorDialog errors) {
        this.owner = owner;
        // A null reporter, or one that already is a ShowDialog, is used unchanged; only other
        // ErrorDialog objects are wrapped.
        this.errors = errors == null || errors instanceof ShowDialog ? (ShowDialog) errors : new HostShowDialog(owner, errors);
    }

    public Window getOwner() {
        return owner;
    }

    public ShowDialog getErrors() {
        return errors;
    }

    /**
     * Задать модель окна; диалоги процедур берут из контекста ее менеджер метамодели.
     */
    public void setModel(Object modelId, MetaModelClientManager mmm) {
        this.modelId = modelId;
        this.mmm = mmm;
    }

    public Object getModelId() {
        return modelId;
    }

    public MetaModelClientManager getMmm() {
        return mmm;
    }

    @NotNull
    private Map<String,Object> getProperties() {
        HashMap<String,Object> res = properties;
        if (res == null) {
            res = new HashMap<String, Object>();
            properties = res;
        }
        return res;
    }

    public void clearProperties() {
        if (properties != null) {
            properties.clear();
        }

    }

    public void putProperty(String key, Object value) {
        getProperties().put(key, value);
    }

    public Object getProperty(String key) {
        return getProperties().get(key);
    }

    /**
     * Keeps the canonical path of the chosen file as a property under a generated key and returns
     * the reference the server asks the file by.
     */
    @NotNull
    public FileInfo registerFile(@NotNull PathParameter.Result result, boolean dir) throws IOException {
        File path = result.getFile();
        // A fresh UID on every call means registering the same file twice gives two keys holding
        // the same path.
        String property = new UID().toString();
        putProperty(property, path.getCanonicalPath());
        // With an encoding, the FileInfo is built with it and the dir flag is not passed; without
        // one, dir is passed instead.
        if (result.getEncoding() != null) {
            return new FileInfo(path.getName(), property, result.getEncoding());
        }
        return new FileInfo(path.getName(), property, dir);
    }

    /**
     * Replaces user-selected files in the parameters with FileInfo references;
     * the canonical paths are kept as properties under generated keys.
     */
    @Nullable
    public Map<String, Object> postAdaptation(@Nullable Map<String, Object> params, Iterable<ProcParameter> parameters) {
        // The map is changed in place and returned: each PATH parameter's value is replaced by a
        // FileInfo or a list of them, and other parameters are left alone.
        Map<String, Object> result = params;
        if (result == null) {
            return result;
        }

        for (ProcParameter parameter : parameters) {
            if (parameter.getType() == ProcParameter.ParameterType.PATH) {
                try {
                    Object userPath = result.get(parameter.getName());
                    if (userPath != null) {
                        // A single File becomes one FileInfo built with true; any other non-null
                        // value is taken to be a List of File, each item becoming a FileInfo built
                        // with false.
                        if (userPath instanceof java.io.File){
                            File path = (File) userPath;
                            String property = new UID().toString();
                            putProperty(property, path.getCanonicalPath());
                            result.put(parameter.getName(), new FileInfo(path.getName(), property, true));
                        } else {
                            List<File> paths = (List<File>) userPath;
                            List<FileInfo> fileList = new ArrayList<FileInfo>(paths.size());
                            for (File path : paths) {
                                String paramPath = path.getCanonicalPath();
                                if (paramPath != null) {
                                    String property = new UID().toString();
                                    putProperty(property, paramPath);
                                    fileList.add(new FileInfo(path.getName(), property, false));
                                }
                            }
                            result.put(parameter.getName(), fileList);
                        }
                    }
                } catch (IOException e) {
                    // On an IOException the error is shown and null is returned, which
                    // UserParametersListener answers as cancelled input; replacements and
                    // properties made before the failure stay in place.
                    errors.showError(e);
                    return null;
                }
            }
        }

        return result;    }

    @Override
    public WindowContext clone() {
        try {
            // super.clone copies fields shallowly, so owner, errors and the model manager are
            // shared; only the property map is copied, so properties added to the clone do not
            // reach the original.
            WindowContext clone = (WindowContext) super.clone();
            if (this.properties != null)
                clone.properties = (HashMap) properties.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            // Unreachable because the class implements Cloneable; the exception is wrapped only to
            // satisfy the checked signature.
            throw new RuntimeException(e);
        }
    }

    /**
     * Errors go to the host's dialog, warnings and messages to option panes.
     */
    private static class HostShowDialog extends JOptionPaneShowDialog {
        /**
         * Every error form, including record errors with their key name and value, is passed to
         * this dialog unchanged.
         */
        private final ErrorDialog host;

        HostShowDialog(Window owner, ErrorDialog host) {
            super(owner);
            this.host = host;
        }

        @Override
        public void showError(@NotNull Throwable ex) {
            host.showError(ex);
        }

        @Override
        public void showError(@NotNull Throwable ex, @NotNull String message) {
            host.showError(ex, message);
        }

        @Override
        public void showErrorRecordData(Object bankId, @NotNull String pkName, Object pkValue, @Nullable Throwable ex,
                                        @Nullable String message) {
            host.showErrorRecordData(bankId, pkName, pkValue, ex, message);
        }
    }
}
