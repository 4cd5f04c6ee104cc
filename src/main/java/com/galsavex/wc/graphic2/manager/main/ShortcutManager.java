package com.galsavex.wc.graphic2.manager.main;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class ShortcutManager
{
	String dirPath = "/pictures/misc/";
	int index = 0;

	// определяет применение шортката на окне
	public boolean isRootShortcutTaken(String strKey)
		{
		return false;
		}


	public void assignRootShortcut(String strKey){
	}

	void initialiseMainShortcuts() {
	}



	//Set up name, key binding and icon for a simple menu item action.
	public void setupAction(Action action, KeyStroke accelerator,
													String key, String icon, boolean isFormWideShortCut) {

		// Any failure, including a key missing from the bundle, is reported through errorMe and
		// not thrown. The action may be left only partly set up.
		try {
			//setting up menu item text from the resources bundle
			action.putValue(action.NAME, Graph.it().getResourceBundle().getString(key));

			//assiging a given keystroke on the window
			if (accelerator != null) {
				action.putValue(Action.ACCELERATOR_KEY, accelerator);
				if (isFormWideShortCut) {
					// Form-wide shortcuts are bound by the action's display name. Two actions with
					// the same label share one ActionMap entry, and the last one put wins.
					Graph.it().frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(accelerator,
									action.getValue(action.NAME));
					Graph.it().frame.getRootPane().getActionMap().put(action.getValue(action.NAME), action);
				}

			}

			//set up menu item icon
			try {
				// The icon is loaded from the classpath under dirPath. For a missing file
				// getResource returns null, and ImageIcon rejects it with an exception caught
				// below, so the text and accelerator are kept.
				if (icon != null)
					action.putValue(action.SMALL_ICON, new ImageIcon(this.getClass().
							getResource(dirPath +
													icon)));

			} catch (Exception ex) {
				Graph.it().errorMe(ex,"Не найден файл иконки: "+(dirPath + icon),null);
			}

		} catch (Throwable ey) {
			Graph.it().errorMe(ey,"Не удалось инициализировать команду меню: " +
							key,null);
		}

	}//setupAction method END

}
