/*
 * Stores one DXF text style as plain fields, and each setter writes its value as given with no
 * checks, so any range rules are the job of the code that supplies the values.
 */
package com.galsavex.wc.jdbc.importexport.dxf.container;

/**
 * Entry of the STYLE table: a text style.
 */
public class Style extends TableEntity {
    /**
     * In DXF, a fixed height of 0 means the style does not fix the height and each text sets its
     * own.
     */
    private double fixedHeight;
    private double widthFactor;
    private double lastHeightUsed;
    private double obliquingAngle;
    private int generationFlags;
    private String primaryFileName;
    private String bigfontFileName;

    public void setFixedHeight(double fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public void setWidthFactor(double widthFactor) {
        this.widthFactor = widthFactor;
    }

    public void setLastHeightUsed(double lastHeightUsed) {
        this.lastHeightUsed = lastHeightUsed;
    }

    public void setObliquingAngle(double obliquingAngle) {
        this.obliquingAngle = obliquingAngle;
    }

    /**
     * Kept as the raw bit set, and no bit is read or split apart here.
     */
    public void setGenerationFlags(int generationFlags) {
        this.generationFlags = generationFlags;
    }

    public void setPrimaryFileName(String primaryFileName) {
        this.primaryFileName = primaryFileName;
    }

    public void setBigfontFileName(String bigfontFileName) {
        this.bigfontFileName = bigfontFileName;
    }
}
