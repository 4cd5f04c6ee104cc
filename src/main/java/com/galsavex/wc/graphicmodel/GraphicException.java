/*
 * Graphic-model exception that only forwards its constructor arguments to WCException. It pairs a
 * message text, a numeric code such as those in GraphicErrors, or both, with an optional object
 * name, cause or parameter array.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.wcexception.WCException;

/**
 * WCException для Geo.
 */
public class GraphicException extends WCException {
    static final long serialVersionUID = 7037780189718627200L;

    public GraphicException(String errMessText, int errMessId, String objName, Throwable e) {
        super(errMessText, errMessId, objName, e);
    }

    public GraphicException(String errMessText, int errMessId, String objName) {
        super(errMessText, errMessId, objName);
    }

    public GraphicException(String errMessText, int errMessId, Throwable e) {
        super(errMessText, errMessId, e);
    }

    public GraphicException(String errMessText, int errMessId) {
        super(errMessText, errMessId);
    }

    public GraphicException(int errMessId, String objName, Throwable e) {
        super(errMessId, objName, e);
    }

    /**
     * Constructors without an object name pass an empty string for it.
     */
    public GraphicException(int errMessId, Throwable e) {
        super(errMessId, "", e);
    }

    public GraphicException(int errMessId, Throwable e, Object[] errorParams) {
        super(errMessId, e, errorParams);
    }

    public GraphicException(int errMessId, String objName) {
        super(errMessId, objName);
    }

    public GraphicException(int errMessId) {
        super(errMessId, "");
    }

    /**
     * Text-only constructors use code 0 and pass the text in the String position that
     * GraphicException(int, String) fills with the object name.
     */
    public GraphicException(String errMessText) {
        super(0, errMessText);
    }

    public GraphicException(String errMessText, Throwable e) {
        super(0, errMessText, e);
    }
}
