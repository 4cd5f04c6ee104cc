package com.galsavex.wc.graphic2.model.change.actions;

import com.galsavex.wc.graphic2.resource.LocaleResources;

import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * class ActionSet
 * Базовый класс для наборов Action'ов
 */
public class ActionSet {

	public ActionSet(){
		
	}
	/**
	 * @param action - действие  
	 * @param component - компонент, с которым связываем горячие клавиши
	 * @param accelerator - горячие клавиши, если есть
	 * @param icon_path - путь к иконке
	 * @param nameKey - ключ названия действия
	 * @param tip - ключ описания действия
	 * @param key_event - регистрировать ли горячие клавиши в компоненте
	 */
	public void setupAction(Action action,
							JComponent component,
							KeyStroke accelerator,
							String icon_path,
							String nameKey,
							String tip,
							boolean key_event){
		try{
			Object key = null;
			if (nameKey != null){
				// The localized name is both the visible label and the key that links the input
				// map to the action map.
				key = LocaleResources.getString(nameKey);
				action.putValue(Action.NAME, key);
			}
			
			//Регистрация "горячих клавиш"
			if (accelerator != null){
				action.putValue(Action.ACCELERATOR_KEY, accelerator);
				if (key_event) {
					// Two actions with the same localized name share one action-map entry, so the
					// later one replaces the earlier.
					component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(accelerator, action.getValue(Action.NAME));
					component.getActionMap().put(action.getValue(Action.NAME), action);
				}
			}
			if (icon_path!=null){
				// getClass() is the runtime subclass, so a path without a leading slash resolves
				// against the subclass's package.
				URL url = this.getClass().getResource(icon_path);	
				if (url!=null) action.putValue(Action.SMALL_ICON, new ImageIcon(url));
			}			
			if (tip != null) action.putValue(Action.SHORT_DESCRIPTION, LocaleResources.getString(tip));
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}
}
