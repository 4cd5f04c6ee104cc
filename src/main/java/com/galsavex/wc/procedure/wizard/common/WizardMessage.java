/*
 * Serializable description of one wizard page: its parameter list, first- and last-page flags, an
 * identifier and the wizard's name. All fields are set only in the constructors and are read back
 * unchanged through getters.
 */
package com.galsavex.wc.procedure.wizard.common;

import com.galsavex.wc.jms.parameters.ProcParameter;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WizardMessage  implements Serializable{

    private List<ProcParameter> params;
    /**
     * Both page flags stay false unless given, so the three-argument constructor describes a
     * middle page.
     */
    private boolean firstPage = false;
    private boolean lastPage = false;
    private String uid = null;
    /**
     * Set only by the six-argument constructor, otherwise null.
     */
    private String name;
    private String wizardName;


    /**
     * Leaves name null and both page flags false.
     */
    public WizardMessage(List<ProcParameter> params, String uid, String wizardName) {
        this.params = params;
        this.uid = uid;
        this.wizardName = wizardName;
    }

    public WizardMessage(List<ProcParameter> params, boolean firstPage, boolean lastPage, String uid, String wizardName) {
        this.params = params;
        this.firstPage = firstPage;
        this.lastPage = lastPage;
        this.uid = uid;
        this.wizardName = wizardName;
    }

    public WizardMessage(List<ProcParameter> params, boolean firstPage, boolean lastPage, String uid, String name, String wizardName) {
        this.params = params;
        this.firstPage = firstPage;
        this.lastPage = lastPage;
        this.uid = uid;
        this.name = name;
        this.wizardName = wizardName;
    }

    /**
     * Returns the list exactly as passed in, so it may be null or shared with the caller.
     */
    @Nullable
    public List<ProcParameter> getParams() {
        return params;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    @NotNull
    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getWizardName() {
        return wizardName;
    }
}
