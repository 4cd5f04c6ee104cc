/*
 * Builds a context menu whose entries are actions taken from an AbstractSpecificRGP's menu
 * actions. The constructor adds nothing, so init must be called once before the menu is shown. It
 * creates seven submenus with localized titles and fills them. Calling init a second time would
 * create new submenus and append them after the first set. getCreateMenu returns null until init
 * has run.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphic2.resource.LocaleResources;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class ReportPopupMenu extends JPopupMenu
{

	JMenu viewMenu;
	JMenu createMenu;
	JMenu modeMenu;
	JMenu posMenu;
	JMenu procMenu;
	JMenu createBookmarkMenu;
	JMenu gotoBookmarkMenu;

	public ReportPopupMenu()
	{
	}

	/**
	 * Every action comes from the given panel's menu actions, so those actions must already exist
	 * when this runs.
	 */
	public void init(AbstractSpecificRGP abstractSpecificRGP)
	{
		viewMenu = new JMenu(LocaleResources.getString("report.popup.view"));
		createMenu = new JMenu(LocaleResources
			.getString("report.popup.create"));
		modeMenu = new JMenu(LocaleResources.getString("report.popup.mode"));
		posMenu = new JMenu(LocaleResources.getString("report.popup.position"));
		procMenu = new JMenu(LocaleResources
			.getString("report.popup.procedure"));

		createBookmarkMenu = new JMenu(LocaleResources
			.getString("menu.set_bookmark"));
		gotoBookmarkMenu = new JMenu(LocaleResources
			.getString("menu.goto_bookmark"));

		// Nine bookmark slots, indexes 0 to 8, each get a go-to entry and a create entry, in that
		// slot order.
		for (int i = 0; i < 9; i++)
		{
			gotoBookmarkMenu.add(abstractSpecificRGP.menuActions
				.getGotoBookmarkAction(i));

			createBookmarkMenu.add(abstractSpecificRGP.menuActions
				.getCreateBookmarkAction(i));
		}
		viewMenu.add(abstractSpecificRGP.getMenuActions().getRefreshAction());
		viewMenu.add(abstractSpecificRGP.getMenuActions().getObjectSettingsAction());
		viewMenu.add(abstractSpecificRGP.getMenuActions().getLegendAction());
		viewMenu.add(abstractSpecificRGP.getMenuActions().getSelectionTreeAction());
		viewMenu.add(abstractSpecificRGP.getMenuActions().getViewSourceAction());
		createMenu.add(abstractSpecificRGP.getMenuActions().getCreatePointAction());
		createMenu.add(abstractSpecificRGP.getMenuActions().getCreateLineAction());
		createMenu.add(abstractSpecificRGP.getMenuActions().getCreatePolygonAction());
		createMenu.add(abstractSpecificRGP.getMenuActions().getCreateReferenceAction());
		createMenu.add(abstractSpecificRGP.getMenuActions().getCreateScriptAction());
		modeMenu.add(abstractSpecificRGP.getMenuActions().getSelectAction());
		modeMenu.add(abstractSpecificRGP.getMenuActions().getNavAction());
		posMenu.add(abstractSpecificRGP.getMenuActions().getStartPosAction());
		posMenu.add(abstractSpecificRGP.getMenuActions().getJumpToBookmarkAction());
		procMenu.add(abstractSpecificRGP.getMenuActions().getBindAction());
		// The top-level order differs from the creation order above: mode, view, create, position,
		// procedure, then the set-bookmark and go-to-bookmark submenus.
		add(modeMenu);
		add(viewMenu);
		add(createMenu);
		add(posMenu);
		add(procMenu);
		add(createBookmarkMenu);
		add(gotoBookmarkMenu);

	}

	public void setSource(AbstractSpecificRGP source)
	{
	}

	/**
	 * Returns the submenu holding the create actions; it is null if init has not been called.
	 */
	public JMenu getCreateMenu()
	{
		return createMenu;
	}

}
