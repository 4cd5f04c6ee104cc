/*
 * Base for popup-pressed graph actions that react to property changes. At construction each
 * instance registers itself as a listener on a PropertyChangeSupport. Every PropertyChangeEvent is
 * wrapped in a GraphEvent and handed to the subclass's change method, and actionPerformed is
 * forwarded to action. Subclasses should use setIsOn/getIsOn for the inherited enabled state and
 * setIsSwitched/getIsSwitched for the pressed state, since the direct accessors are deprecated.
 * The popup button given through setToggleButton is stored here.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.action.CustomPopupPressedAction;
import com.galsavex.wc.swing.component.PopupPressedButton;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** Главная задача этого класса - сделать тумблеры
 */
public abstract class GraphPopupPressedAction
	extends CustomPopupPressedAction
	implements Dominator, PropertyChangeListener
{
	private final PropertyChangeSupport pcs;
	private PopupPressedButton toggleButton;

	public GraphPopupPressedAction()
	{
		// The no-argument form registers on the support from Graph.it().getPCS(), so that object
		// must already exist when a subclass is built.
		this(Graph.it().getPCS().getPropertyChangeSupport());
	}

	public GraphPopupPressedAction(PropertyChangeSupport pcsP)
	{
		pcs = pcsP;

		// A failure to register is reported through errorMe rather than thrown, so the action is
		// still constructed but receives no change events.
		try {
			pcs.addPropertyChangeListener(this);
		} catch (Exception ex) {
			Graph.it().errorMe(ex, "552d94b41e9f5ef4", null);
		}

	}

	public PopupPressedButton getToggleButton()
	{
		return toggleButton;
	}

	@Override
	public void setToggleButton(PopupPressedButton b)
	{
		toggleButton = b;
	}

	public abstract void change(GraphEvent e);

	/**
	 * Deprecated so subclasses override change instead; every event fired on the support arrives
	 * here, so change must filter events itself.
	 */
	@Deprecated
	public void propertyChange(PropertyChangeEvent evt)
	{
		change (new GraphEvent(evt));
	}

	public abstract void action(ActionEvent e);

	@Override
	@Deprecated
	public void actionPerformed(ActionEvent e)
	{
		action(e);
	}
	/** Через этот метод происходит включение или отключение тумблера */
	public void setIsOn(boolean isOn) {
		setEnabled(isOn); // to control disable on gui etc.
	}
	@Deprecated
	@Override
	public void setEnabled(boolean state) {
		super.setEnabled(state);
	}
	public boolean getIsOn() {
		return this.isEnabled();
	}
	@Deprecated
	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}
	/** Отвечает за то, включен тумблер или нет */
	public void setIsSwitched(boolean isSwitched) {
		setPressed(isSwitched);
	}
	@Deprecated
	@Override
	public void setPressed(boolean state) {
		super.setPressed(state);
	}
	public boolean getIsSwitched() {
		return this.isPressed();
	}
	@Deprecated
	@Override
	public boolean isPressed() {
		return super.isPressed();
	}
}
