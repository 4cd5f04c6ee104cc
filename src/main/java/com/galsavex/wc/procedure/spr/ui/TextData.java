/*
 * Holds the title, description and body text that ShowTextDialog shows, set once in the
 * constructor and only read after that.
 */
package com.galsavex.wc.procedure.spr.ui;

import java.io.Serializable;

public class TextData implements Serializable {

    private String title;
    private String description;
    private String viewText;
    
    public TextData(String title, String description, String viewText) {
        this.title = title;
        this.description = description;
        this.viewText = viewText;
    }
    
    public String getTitle() { return title; }
    
    public String getDescription() { return description; }
    
    public String getViewText() { return viewText; }
}
