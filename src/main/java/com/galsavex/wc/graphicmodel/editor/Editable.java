package com.galsavex.wc.graphicmodel.editor;

/**
 * Interface for accessing GraphicFeature editor 
 */
public interface Editable {

	/**
	 * Returns the editor used for the hit tests of this feature.
	 */
	public GraphicFeatureEditor getEditor();
}
