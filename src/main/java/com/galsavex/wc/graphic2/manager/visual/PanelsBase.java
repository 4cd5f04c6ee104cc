/*
 * Defines what a panel hosted as a tab of a PHTabbedPane must provide, plus a registry helper that
 * keeps such panels in Graph.it().panelsBases keyed by a name. getInstance(name, clName) returns
 * the registered object, or builds one by reflection from a class name and registers it.
 * putPanelsBase refuses a name that is already bound. destroyPanelsBaseDialogs unbinds a name and
 * disposes the dialog that encloses its panel.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.Component;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public interface PanelsBase {

	public String getType();

	public String getTabName();
	
	/**
	 * PHTabbedPane's constructor calls setPHTabbedPane with itself when it first hosts the panel.
	 */
	public PHTabbedPane getPHTabbedPane();
	public void setPHTabbedPane(PHTabbedPane phTabbedPane);
	public void unsetPHTabbedPane();

	public StatusLine getStatusLine();

	/**
	 * PHTabbedPane forwards its shown and hidden events to every tab that implements this
	 * interface.
	 */
	public void theComponentShown(ComponentEvent componentEvent);

	public void theComponentHidden(ComponentEvent componentEvent);


	// texts for status line items
	
	public static final String STR_NOT_AVALIBLE = "не доступно";
	public static final String STR_NO_ACTIVE_WINDOW = "нет активного окна";
	public static final String STR_NO_ACTIVE_OBJECT = "нет активного объекта";
	public static final String STR_NOT_INITIALIZED = "не инициализировано";
	public static final String STR_NO_ADDITIONAL_INFO = "<html>нет дополнительной<br>информации</html>";
	
	// static holder for the functions below.
	public static class InstanceGetter {
		// creates an instance of the class 'clName' and binds it with 'name'
		public static PanelsBase instanciatePanelsBase(String name, String clName) {
			Object obj = null;
			try {
				Class cl = Class.forName(clName);
				obj = cl.newInstance();
				// The new object is bound before it is cast, so an already taken name yields null
				// here rather than the new object.
				return putPanelsBase(name, obj);
			} catch (Exception e) {
				// Any failure is reported through errorMe and gives null: a missing class, no
				// usable no-argument constructor, or an object that is not a PanelsBase.
				Graph.it().errorMe(e, "15c55ef28b899109", null);
				return null;
			}
		}

		public static PanelsBase getInstance(String name, String clName) {
			if (!Graph.it().panelsBases.containsKey(name)) {
				return instanciatePanelsBase(name, clName);
			} else {
				return (PanelsBase) Graph.it().panelsBases.get(name);
			}
		}

		/**
		 * Returns null when nothing is bound under the name and never creates anything.
		 */
		public static PanelsBase getInstance(String name) {
			return (PanelsBase) Graph.it().panelsBases.get(name);
		}

		// finds the enclosing dialog, takes the name out of the list and disposes the dialog
		private static void destroyPanelsBaseDialogs(String name) {
			if (Graph.it().panelsBases.get(name) != null) {
				PanelsBase pb = (PanelsBase) Graph.it().panelsBases.get(name);
				Component cnt = (Component) Graph.it().panelsBases.get(name);
				// Walks up the parent chain from the panel to its first JDialog ancestor.
				while (!((cnt = cnt.getParent()) instanceof JDialog)){}
				// The entry is removed before the dialog is disposed, so a later getInstance(name,
				// clName) builds a fresh panel.
				Graph.it().panelsBases.remove(name);
				((JDialog)cnt).dispose();
			}
		}

		// disposes the dialogs of the given 'names' one by one
		public static void destroyPanelsBaseDialogs(String[] names) {
			// A null or empty array does nothing, and names that are not bound are skipped by the
			// single-name overload.
			if ((names != null ) && (names.length > 0)) {
				for (String name : names) {
					destroyPanelsBaseDialogs(name);
				}
			}
		}
		
		// binds 'name' with 'panelsBase's object'
		public static PanelsBase putPanelsBase(String name, Object obj) {
			// A duplicate name is not replaced: a message box is shown, null is returned and the
			// first binding stays.
			if (Graph.it().panelsBases.containsKey(name)) {
				JOptionPane.showMessageDialog(null, 
						"This PanelsBase's name is alredy used in another part of the code");
				return null;
			} else {
				Graph.it().panelsBases.put(name, obj);
			}
			return (PanelsBase) Graph.it().panelsBases.get(name);
		}
	}

}
