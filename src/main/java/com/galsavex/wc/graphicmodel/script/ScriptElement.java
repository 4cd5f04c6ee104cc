package com.galsavex.wc.graphicmodel.script;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * All information about simple script element.
 */

public class ScriptElement implements Serializable {

    /**
     * Identifier of Fact Description containts this element.
     */
    private int factDescrId;

    /**
     * Identifier of fact attr thats value used for substitution in temlate.
     */
    private int factDescrAttrId;

    /**
     * String that used as delimeter when substitute fact values in template. Valid only if several atr values
     * substituted.
     */
    private String delimeter = ", ";

    /**
     * String for replace in template to get substituted string
     */
    private String replaceString;

    /**
     * @return Returns the factDescrId.
     */
    public int getFactDescrId() {
        return factDescrId;
    }

    /**
     * @param factDescrId
     *            The factDescrId to set.
     */
    public void setFactDescrId(int factDescrId) {
        this.factDescrId = factDescrId;
    }

    /**
     * @return Returns the factDescrAttrId.
     */
    public int getFactDescrAttrId() {
        return factDescrAttrId;
    }

    /**
     * @param factDescrAttrId
     *            The factDescrAttrId to set.
     */
    public void setFactDescrAttrId(int factDescrAttrId) {
        this.factDescrAttrId = factDescrAttrId;
    }

    /**
     * @return Returns the Delimeter.
     */
    public String getDelimeter() {
        return delimeter;
    }

    /**
     * @param delimeter
     *            The Delimeter to set.
     */
    public void setDelimeter(String delimeter) {
        this.delimeter = delimeter;
    }

    /**
     * @return Returns the replaceString.
     */
    public String getReplaceString() {
        return replaceString;
    }

    /**
     * @param replaceString
     *            The replaceString to set.
     */
    public void setReplaceString(String replaceString) {
        this.replaceString = replaceString;
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at the two ids; the replace string and delimiter are ignored.
        return o != null && o instanceof ScriptElement && ((ScriptElement) o).factDescrId == this.factDescrId
        && ((ScriptElement) o).factDescrAttrId == this.factDescrAttrId;
    }

    /**
     * Clones this script element.
     * 
     * @return Script element - clone of this element.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds the copy directly instead of calling super.clone, so no
        // CloneNotSupportedException is thrown. The string fields are shared, which is harmless
        // because strings are immutable.
        ScriptElement newScriptElement = new ScriptElement();
        newScriptElement.factDescrId = this.factDescrId;
        newScriptElement.factDescrAttrId = this.factDescrAttrId;
        newScriptElement.delimeter = this.delimeter;
        newScriptElement.replaceString = this.replaceString;
        return newScriptElement;
    }

    /**
     * Presents script element as string. Only all for elements will be included in final script, but actual subs.
     * values donot included.
     * 
     * @return Script elament as string.
     */
    @Override
    public String toString() {
        StringBuffer str = new StringBuffer();
        // Format is <factDescrId~factDescrAttrId~replaceString~delimeter>, for example
        // <12~34~%name%~, >.
        str.append("<").append(factDescrId).append("~").append(factDescrAttrId).append("~").append(replaceString)
        .append("~").append(delimeter).append(">");
        return str.toString();
    }

    /**
     * Loads script element from string.
     */
    public void fromString(String str) {
        // Expects the four fields separated by '~' without the angle brackets toString adds, since
        // "<12" does not parse as an int. Fields must not contain '~'. An empty field is skipped
        // by the tokenizer, which shifts the following fields or throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(str);
        this.factDescrId = Integer.parseInt(st.nextToken("~"));
        this.factDescrAttrId = Integer.parseInt(st.nextToken("~"));
        this.replaceString = st.nextToken("~");
        this.delimeter = st.nextToken("~");
    }

}
