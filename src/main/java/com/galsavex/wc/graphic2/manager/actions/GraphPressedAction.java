/*
 * Gives PressedAction subclasses the same listener wiring as the popup variant. The constructor
 * subscribes the action to a PropertyChangeSupport, each property change reaches the subclass as a
 * GraphEvent through change, and clicks reach it through action. State should be driven with
 * setIsOn for enabled and setIsSwitched for pressed, since the inherited setters and getters are
 * deprecated.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.action.PressedAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** Класс-переходник, позволяющий датчикам унаследоваться от PressedAction,
 * а не от AbstractAction. */
public abstract class GraphPressedAction
	extends PressedAction
	implements Dominator, PropertyChangeListener
{
	private final PropertyChangeSupport pcs;

	public GraphPressedAction()
	{
		// Subclasses built with this constructor all listen on the support returned by
		// Graph.it().getPCS().
		this(Graph.it().getPCS().getPropertyChangeSupport());
	}

	public GraphPressedAction(PropertyChangeSupport pcsP)
	{
		pcs = pcsP;

		// Registration errors are logged through errorMe and swallowed, which leaves an action
		// that never sees change events.
		try {
			pcs.addPropertyChangeListener(this);
		} catch (Exception ex) {
			Graph.it().errorMe(ex, "3413d9fe7c7c5d66", null);
		}

	}

	public abstract void change(GraphEvent e);

	@Deprecated
	public void propertyChange(PropertyChangeEvent evt)
	{
		change (new GraphEvent(evt));
	}

	public abstract void action(ActionEvent e);

	@Deprecated
	@Override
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
