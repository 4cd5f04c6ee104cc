/*
 * Five ways the report program runs; the predicates group them by place (System or Standalone) and
 * by role (Generator or Constructor), so Applet matches only isApplet.
 */
package com.galsavex.wc.report;

public enum ReportMode {
    Applet,
    SystemGenerator,
    SystemConstructor,
    StandaloneGenerator,
    StandaloneConstructor;

    public boolean isStandalone() {
        return this == StandaloneGenerator || this == StandaloneConstructor;
    }

    public boolean isSystem() {
        return this == SystemGenerator || this == SystemConstructor;
    }

    public boolean isConstructor() {
        return this == StandaloneConstructor || this == SystemConstructor;
    }

    public boolean isGenerator() {
        return this == StandaloneGenerator || this == SystemGenerator;
    }

    public boolean isApplet() {
        return this == Applet;
    }
}
