package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.Component;
import java.awt.event.ComponentEvent;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

/**
 * Tab pane that hosts PanelsBase panels of one type. Build it only through getInstance, which
 * registers it in Graph and wraps it in a PHDialog.
 */
public class PHTabbedPane extends JTabbedPane {

	// our ME. Need to catch 'this' in constructor
	private PHTabbedPane me;
	// type of the hosted panels; used to unregister on destruction
	private String type = "";

	/*
	 * creates 'this'. Fill it with panelsBase. Each PanelsBase has actual parent. Paint in
	 * appropriate tab 
	 */
	private PHTabbedPane(PanelsBase pb) {
		me = this;
		type = pb.getType();
		me.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		// The back-reference is set before the panel is added as a tab, so the panel can already
		// reach its pane.
		pb.setPHTabbedPane(this);	// to know who am I by its self 
		Graph.it().phTabbedPanes.put(pb.getType(), pb);
		me.addTab(pb.getTabName(), (Component) pb);
	}
	
	/*
	 * static getter
	 */
	public static PHTabbedPane getInstance(PanelsBase pb) {
		// if have not such ph-tab then create it. else return null
		PHTabbedPane phTab = null;
		// When this type is already registered, no pane is built and null is returned, so callers
		// must handle null.
		if (Graph.it().phTabbedPanes.get(pb.getType()) == null) {
			phTab = new PHTabbedPane(pb);
			Graph.it().phTabbedPanes.put(phTab, pb.getType());
			PHDialog.getInstance(Graph.it().frame, pb.getType(), phTab);
		}
		return phTab;
	}
	
	/**
	 * Listeners are removed first, so selection changes fired by removeAll reach no one.
	 * Afterwards 'me' is null and the tab-forwarding methods must not be called on this pane.
	 */
	public void destroyPHTabbedPane() {
		ChangeListener lis[] = getChangeListeners(); 
		for (int i = 0; i < lis.length; i++) {
			removeChangeListener(lis[i]);
		}
		Graph.it().phTabbedPanes.remove(getType());
		me.removeAll();
		me = null;
	}
	
	/*
	 * getter
	 */
	public String getType() {
		return type;
	}
	
	/*
	 * static getter
	 */
	public static StatusLine getStatusLine(String type) {
		// 'type' must be registered in panelsBases, or pb is null and this throws
		// NullPointerException.
		PanelsBase pb = PanelsBase.InstanceGetter.getInstance(type);
		return pb.getStatusLine();
	}
	
	/*
	 * passes the event to every PanelsBase tab
	 */
	public void theComponentShown(ComponentEvent componentEvent) {
		Component component;
		PanelsBase pb;
		// Tabs that are not PanelsBase are skipped.
		for(int componentNumber = 0; componentNumber < me.getTabCount(); componentNumber++) {
			component = me.getComponentAt(componentNumber);
			if (component instanceof PanelsBase) {
				pb = (PanelsBase) component;
				pb.theComponentShown(componentEvent);
			}
		}
	}
	
	/*
	 * passes the event to every PanelsBase tab
	 */
	public void theComponentHidden(ComponentEvent componentEvent) {
		Component component;
		PanelsBase pb;
		for(int componentNumber = 0; componentNumber < me.getTabCount(); componentNumber++) {
			component = me.getComponentAt(componentNumber);
			if (component instanceof PanelsBase) {
				pb = (PanelsBase) component;
				pb.theComponentHidden(componentEvent);
			}
		}
	}
	
}
