/*
 * Shows a modal dialog that edits a working copy of a feature's paint settings and writes the copy
 * back only when the user confirms. The work method copies the settings and builds one tab per
 * settings aspect that applies. It shows the dialog, blocks until okAction or escapeAction hides
 * it, and returns one of the RESULT_ constants. Tab panels are cached in fields and survive
 * between calls, but each builds its controls only the first time its tab is selected. A shared
 * value-change listener pushes each edit from the visible panel into the working copy and
 * refreshes the example preview.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.AreaSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ReferenceSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ScriptSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.HideContainer;
import com.galsavex.wc.swing.component.HidePanel;
import com.galsavex.wc.swing.component.event.HideEvent;
import com.galsavex.wc.swing.component.listener.HideEventListener;
import com.galsavex.wc.swing.component.listener.OKListener;
import com.galsavex.wc.swing.component.listener.TabSwitchListener;
import com.galsavex.wc.swing.component.listener.ValueChangeListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PaintSettingsViewer extends EscapeDialogExt {

	/**
	 * Values returned by work: 0 when nothing was confirmed, 1 when settings changed without
	 * needing a repaint, 2 when the change needs a repaint, as decided by repaintChange.
	 */
	public static final int RESULT_NO_CHANGE = 0;
	public static final int RESULT_NO_REPAINT_CHANGE = 1;
	public static final int RESULT_REPAINT_CHANGE = 2;
	
	/**
	 * Working copy being edited; the feature's own settings are touched only in okAction.
	 */
	private PaintSettings settings;
	private Settingsable feature;	
	/**
	 * True while the feature has no settings of its own and the user has not edited anything yet;
	 * okAction then leaves the feature without its own settings, so it keeps using the settings it
	 * gets through getSettings(true).
	 */
	private boolean nullSettings;
	private Container contentPane;	
	private JTabbedPane tab = new JTabbedPane();
	private ValueChangeListener valueComponentAdapter;
	private HidePanel childsPanel = new HidePanel();
	private TitledBorder titledBorder1 = new TitledBorder("");
	private TitledBorder titledBorder2 = new TitledBorder("");
	private String message_1, message_2, messageTitle_1, messageTitle_2;
	
	protected SettingsExamplePanel examplePanel = new SettingsExamplePanel();
	
	protected JButton resetSpecCheck = new JButton();
	protected JButton resetSettings = new JButton();
	protected HideContainer hideContainer = null;	
	protected HidePanel shp = new HidePanel();
	protected HidePanel nhp = new HidePanel();

	private boolean firstView = true;
	/**
	 * Class name of the tab selected when the dialog last closed, used to reselect that tab on the
	 * next call to work.
	 */
	private String lastVisiblePanel;
	
	/**
	 * Panels are created on first need and reused on later calls to work; each panel's initedData
	 * flag tells whether its controls have been built.
	 */
	private PaintSettingsPanel lrsp;
	private PaintSettingsPanel isp;
	private PaintSettingsPanel osp;
	private PaintSettingsPanel asp;
	private PaintSettingsPanel lsp;
	private PaintSettingsPanel csp;
	private PaintSettingsPanel ssp;
	private PaintSettingsPanel rsp;
	private PaintSettingsPanel tsp;
	
	/**
	 * Set by edits, reset actions and a script panel submit; okAction turns it into a RESULT_
	 * value, and escapeAction clears it.
	 */
	private boolean isChanged = false;
	private int result;
	/**
	 * True while work adds tabs, so that the tab change listener does not build panels for tabs
	 * that are only being added.
	 */
	private boolean createDialog = false;
	
	public PaintSettingsViewer(Frame parent) {
		super(parent);
		createGUI();
	}	
	
	public PaintSettingsViewer(JDialog parent) {
		super(parent);
		createGUI();
	}

	/**
	 * Builds the layout once: the properties section holds the tab pane, followed by the example
	 * preview and the child-settings section with its two reset buttons.
	 */
	private void createContentPane(){				
		examplePanel.setTitle("Пример");
		childsPanel.setTitle("Дочерние");
		shp.setTitle("Свойства");		
		
		childsPanel.getInnerPanel().setLayout(new GridBagLayout());
		childsPanel.getInnerPanel().add(resetSpecCheck,new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));			
		childsPanel.getInnerPanel().add(resetSettings,new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		shp.getInnerPanel().setLayout(new BorderLayout());		
		shp.getInnerPanel().add(tab, BorderLayout.CENTER);
		
		hideContainer = new HideContainer();		
		hideContainer.addHideSection(shp);
		hideContainer.addHideSection(examplePanel);
		hideContainer.addHideSection(childsPanel);
		
		contentPane = new Container();		
		contentPane.setLayout(new BorderLayout());		
		contentPane.add(hideContainer, BorderLayout.CENTER);
		setNames();
	}
	
	/**
	 * On a repeated call the earlier listeners are removed first, so that each button, the tab
	 * pane and the dialog keep a single copy of each listener.
	 */
	private void createGUI() {
		if (contentPane == null) {
			createContentPane();
		} else {
			clearActions();
		}
		
		add(contentPane, BorderLayout.CENTER);	
		
		resetSpecCheck.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// Resets only the tab that is currently selected, then submits it so the working
				// copy takes in the reset values.
				if (JOptionPane.showConfirmDialog(PaintSettingsViewer.this, message_1, messageTitle_1, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
				{					
					PaintSettingsPanel sp = (PaintSettingsPanel) tab.getSelectedComponent();
					if( sp != null ){						
						sp.resetSpecificSettings( sp );
						sp.submit();						
						isChanged = true;						
					}
				}
			}
		});		
		resetSettings.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				if (JOptionPane.showConfirmDialog(PaintSettingsViewer.this, message_2, messageTitle_2, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
				{
					// Acts on the feature itself rather than on the working copy, so the reset is
					// already applied even if the dialog is later closed with Escape.
					feature.resetChildSettings(false);
					isChanged = true;					
				}
			}
		});
		
		tab.addChangeListener( new ChangeListener(){
			public void stateChanged( ChangeEvent chEvent ){
				if( !createDialog )
					initSelectedPanel((PaintSettingsPanel)tab.getSelectedComponent());				
			}
		});		
		
		setFocusable(true);
		// Turning off focus traversal keys lets the Tab key reach TabSwitchListener instead of
		// moving focus.
		setFocusTraversalKeysEnabled(false);
		addKeyListener(new TabSwitchListener(tab));
		addKeyListener(new OKListener(getOkAction()));		
		// Being modal makes setVisible(true) in work block until okAction or escapeAction hides
		// the dialog.
		setModal(true);

		// Called by every panel on each edit: it submits the visible panel into the working copy,
		// redraws the example and marks the settings as touched by the user.
		valueComponentAdapter = new ValueChangeListener(){
			public void valueChanged(JComponent component){				
				PaintSettingsPanel sp = (PaintSettingsPanel) tab.getSelectedComponent();		
				if( sp != null ){
					nullSettings = false;
					sp.submit();					
					examplePanel.setExample(settings,sp.getSettingsType());					
				}
				isChanged = true;				
			}
		};
		
		// Repacks the dialog whenever a section is collapsed or expanded, so the window fits its
		// new content.
		hideContainer.addHideListener( new HideEventListener(){
			public void componentHided( HideEvent event ){
				PaintSettingsViewer.this.pack();
			}
		});		
		
		setTitle(LocaleResources.getString("lnavigator.popup.properties"));
	}

	/**
	 * Builds a panel lazily on its first selection and hands it the current working copy; later
	 * selections only refresh the example for that panel's settings type.
	 */
	private void initSelectedPanel( PaintSettingsPanel chInsPanel ){		
		if( chInsPanel != null ){
			if( !chInsPanel.initedData ){
				chInsPanel.createGUI();
				chInsPanel.initData();
				chInsPanel.setNames();
				chInsPanel.setSettings(settings,nullSettings);
				chInsPanel.initedData = true;
			}			
			examplePanel.setExample(settings,chInsPanel.getSettingsType());					
		}
	}
	
	/**
	 * Reads the listener array again before each removal, because each removal changes what the
	 * getters return.
	 */
	private void clearActions() {
		for (int i = 0; i < resetSpecCheck.getActionListeners().length; ++i) {
			resetSpecCheck.removeActionListener(resetSpecCheck
					.getActionListeners()[i]);
		}
		
		for(int i=0;i<resetSettings.getActionListeners().length;++i){
			resetSettings.removeActionListener(resetSettings.getActionListeners()[i]);
		}
		
		for (int i = 0; i < tab.getChangeListeners().length; ++i) {
			tab
					.removeChangeListener(tab.getChangeListeners()[i]);
		}
		for (int i = 0; i < this.getKeyListeners().length; ++i) {
			removeKeyListener(this.getKeyListeners()[i]);
		}
	}
	
	private void setNames() {
		titledBorder1.setTitle(LocaleResources.getString("report.child_settings"));
		titledBorder2.setTitle(LocaleResources.getString("report.source.example"));
		
		resetSpecCheck.setText(LocaleResources.getString("report.reset_spec"));
		resetSettings.setText(LocaleResources.getString("report.reset_settings"));
		
		message_1 = LocaleResources.getString("report.reset_spec_message");
		message_2 = LocaleResources.getString("report.reset_settings_message");
		
		messageTitle_1 = LocaleResources.getString("report.reset_spec");
		messageTitle_2 = LocaleResources.getString("report.reset_settings");		
	}
	
	/**
	 * Fills the working copy from the feature. With no own settings, a settings object of the type
	 * matching the feature is created and filled from getSettings(true). Each instanceof check
	 * that matches overwrites settings, so when several match, the last one wins. With own
	 * settings, they are cloned.
	 */
	private void init(Settingsable f) {
				
		feature = f;
		try {			
			nullSettings = (feature).getSettings(false) == null;			
			if( nullSettings ){
				if( feature instanceof Coordinate ){
					settings = new CoordinateSettings();
					settings.copySettings(feature.getSettings(true));
				}
				if( feature instanceof GPLineString ){
					settings = new LineSettings();
					settings.copySettings(feature.getSettings(true));
				}				
				if( feature instanceof GPPolygon ){
					settings = new AreaSettings();
					settings.copySettings(feature.getSettings(true));
				}
				if( feature instanceof GPImage ){
					settings = new ImageSettings();
					settings.copySettings(feature.getSettings(true));
				}
				if( feature instanceof GraphicObject ){
					settings = new ObjectSettings();
					settings.copySettings(feature.getSettings(true));
				}
				if( feature instanceof ClientLayerValue ){
					settings = new LayerSettings();
					settings.copySettings(feature.getSettings(true));
				}				
				settings.setOwner(feature);
			} else {
				settings = (PaintSettings)feature.getSettings(true).clone(); 
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		// MapSettings have no panel-specific reset, so that button is disabled for them.
		if(settings instanceof MapSettings)
			resetSpecCheck.setEnabled(false);
		else resetSpecCheck.setEnabled(true);		
	}

	/**
	 * Entry point: prepares the working copy, rebuilds the tab set for its type, shows the dialog
	 * modally and returns the result set by okAction, or RESULT_NO_CHANGE after Escape.
	 */
	public int work( String title, Settingsable f ) {
		init(f);
		createDialog = true;
		result = RESULT_NO_CHANGE;

		String titleS = "Свойства: ";
		if( title == null ) {
			// Without a caller-supplied title, the owner's toString text follows the fixed prefix.
			titleS += settings.getOwner().toString(); 
		}else
			titleS += title;
		setTitle(titleS);

		// Only the tabs are cleared; the cached panels and their built controls are kept for
		// reuse.
		tab.removeAll();
		setNames();
		
		// Tallest preferred panel height among the added tabs, used later as the tab pane height.
		int hMax = 0;
		
		if( settings instanceof LayerSettings ){

			if( lrsp == null ){
				lrsp = new LayerSettingsPanel( PaintSettingsViewer.this );				
				lrsp.addValueChangeListener(valueComponentAdapter);				
			}

			// Panels built on an earlier call are refreshed with the new working copy here;
			// unbuilt panels get it in initSelectedPanel when first shown.
			if( lrsp.initedData )
				lrsp.setSettings(settings,nullSettings);
			hMax = Math.max( hMax, lrsp.getPanelHeight() );
			
			tab.addTab( lrsp.getTitle(), lrsp );			
		}
		
		if( settings instanceof ImageSettings ){
			if( isp == null ){
				isp = new ImageSettingsPanel( PaintSettingsViewer.this );				
				isp.addValueChangeListener(valueComponentAdapter);
			}

			if( isp.initedData )
				isp.setSettings(settings, nullSettings);		
			hMax = Math.max( hMax, isp.getPanelHeight() );
			
			tab.addTab( isp.getTitle(), isp );			
		}
		
		if( settings instanceof ObjectSettings ){
			if( osp == null ){
				osp = new ObjectSettingsPanel( PaintSettingsViewer.this );				
				osp.addValueChangeListener(valueComponentAdapter);
			}
			
			if( osp.initedData )
				osp.setSettings(settings,nullSettings);		
			hMax = Math.max( hMax, osp.getPanelHeight() );
			
			tab.addTab( osp.getTitle(), osp );
		}
		
		if( settings instanceof AreaSettings ){
			if( asp == null ){
				asp = new AreaSettingsPanel( PaintSettingsViewer.this );				
				asp.addValueChangeListener(valueComponentAdapter);
			}
			
			if( asp.initedData )
				asp.setSettings(settings,nullSettings);
			hMax = Math.max( hMax, asp.getPanelHeight() );
			
			tab.addTab( asp.getTitle(), asp );
		}
		
		if( settings instanceof LineSettings ){
			if( lsp == null ){
				lsp = new LineSettingsPanel( PaintSettingsViewer.this );				
				lsp.addValueChangeListener(valueComponentAdapter);
			}
			
			if( lsp.initedData )
				lsp.setSettings(settings, nullSettings);
			hMax = Math.max( hMax, lsp.getPanelHeight() ); 
			
			tab.addTab( lsp.getTitle(), lsp );
		}
		
		if( settings instanceof CoordinateSettings ){
			if( csp == null ){
				csp = new CoordinateSettingsPanel( PaintSettingsViewer.this );				
				csp.addValueChangeListener(valueComponentAdapter);
			}
			
			if( csp.initedData )
				csp.setSettings(settings,nullSettings);
			hMax = Math.max(  hMax, csp.getPanelHeight() );
			
			tab.addTab( csp.getTitle(), csp );
		}
		
		// Layers get extra tabs that edit their nested settings: a script tab only when a script
		// value exists, then reference and image tabs bound to the layer's nested settings
		// objects.
		if( settings instanceof LayerSettings ){
			
			ScriptSettings scriptSet = ((LayerSettings)settings).getScriptSettings(true);
			if( scriptSet != null && scriptSet.scriptValue != null ){
				
				if( ssp == null ){
					ssp = new ScriptSettingsPanel( PaintSettingsViewer.this );					
					ssp.addValueChangeListener(valueComponentAdapter);					
				}
								
				if( ssp.initedData )
					ssp.setSettings(settings,nullSettings);
				hMax =  Math.max(  hMax, ssp.getPanelHeight() );				
				
				tab.addTab( ssp.getTitle(), ssp );
								
			}
			
			if( rsp == null ){
				rsp = new ReferenceSettingsPanel( PaintSettingsViewer.this );					
				rsp.addValueChangeListener(valueComponentAdapter);
			}
						
			if( rsp.initedData )
				rsp.setSettings(((LayerSettings)settings).getReferenceSettings(true),nullSettings);
			hMax =  Math.max(  hMax, rsp.getPanelHeight() );			
						
			tab.addTab( rsp.getTitle(), rsp );
			
			if( isp == null ){
				isp = new ImageSettingsPanel( PaintSettingsViewer.this );				
				isp.addValueChangeListener(valueComponentAdapter);
			}
										
			if( isp.initedData )
				isp.setSettings(((LayerSettings)settings).getImageSettings(true), nullSettings);		
			hMax = Math.max( hMax, isp.getPanelHeight() );
						
			tab.addTab( isp.getTitle(), isp );									
			
		}
		
		if( settings instanceof ReferenceSettings ){
			if( rsp == null ){
				rsp = new ReferenceSettingsPanel( PaintSettingsViewer.this );					
				rsp.addValueChangeListener(valueComponentAdapter);
			}
						
			if( rsp.initedData )
				rsp.setSettings(settings,nullSettings);
			hMax =  Math.max(  hMax, rsp.getPanelHeight() );			
						
			tab.addTab( rsp.getTitle(), rsp );
		}
		
		// For coordinates the text tab edits the nested text settings, while for a TextSettings
		// copy it edits the copy itself.
		if( settings instanceof CoordinateSettings ){
			
			if( tsp == null ){
				tsp = new TextSettingsPanel(PaintSettingsViewer.this);
				tsp.addValueChangeListener(valueComponentAdapter);
			}			
			
			if( tsp.initedData )
				tsp.setSettings(((CoordinateSettings)settings).getTextSettings(true),nullSettings);
			hMax = Math.max( hMax, tsp.getPanelHeight() );			
			
			tab.addTab( tsp.getTitle(), tsp );			
		}
		
		if( settings instanceof TextSettings ){			
			
			if( tsp == null ){
				tsp = new TextSettingsPanel(PaintSettingsViewer.this);
				tsp.addValueChangeListener(valueComponentAdapter);
			}			
			
			if( tsp.initedData )
				tsp.setSettings(settings,nullSettings);
			hMax = Math.max( hMax, tsp.getPanelHeight() );			
			
			tab.addTab( tsp.getTitle(), tsp );			
		}


		// rough width estimate from the tab title lengths
		int wMax = 0;
		// Each title character is counted as 12 pixels; titles of 8, 6 and 10 characters give a
		// width of 288.
		for(int i=0;i<tab.getTabCount();++i){
			wMax += tab.getTitleAt(i).length() * 12;
		}		
					
		tab.setSize( new Dimension( wMax, hMax));
		tab.setPreferredSize(new Dimension(wMax,hMax) );
				
		pack();
				
		// Centres the window only the first time, after clamping its size to the screen; a 600x400
		// window on a 1920x1080 screen is placed at (660, 340).
		if(firstView){						
			childsPanel.hidePanel();			
			Dimension windowSize = this.getSize();
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();	
			if (windowSize.height > screenSize.height)
				windowSize.height = screenSize.height;
			
			if (windowSize.width > screenSize.width)
				windowSize.width = screenSize.width;
			this.setLocation((screenSize.width - windowSize.width) / 2, (screenSize.height - windowSize.height) / 2);
			firstView = false;						
		}
				
		// Tabs are matched by panel class, so the same panel type is reselected even though the
		// set of tabs can differ between calls.
		if( lastVisiblePanel != null ){
			for(int i=0;i<tab.getTabCount();++i){				
				if( tab.getComponentAt(i).getClass().toString().equals(lastVisiblePanel) ){					
					tab.setSelectedComponent(tab.getComponentAt(i));
					break;
				}
			}
		}else{
			if( settings instanceof LayerSettings )
				tab.setSelectedIndex(1);
			else
				tab.setSelectedIndex(0);
		}

		// The change listener was muted while tabs were added, so the selected panel is built here
		// explicitly before the dialog is shown.
		createDialog = false;
		initSelectedPanel((PaintSettingsPanel)tab.getSelectedComponent());
		tab.getSelectedComponent().setVisible(true);		
		
		setVisible(true);
		requestFocus();
		return result;
	}
		
	/**
	 * Commits the dialog: every built panel is submitted, derived values are synchronised, and
	 * only then is the copy written back to the feature.
	 */
	protected void okAction(ActionEvent evt) {
		lastVisiblePanel = tab.getSelectedComponent().getClass().toString();

		// Panels never built were never shown or edited, so only built panels are submitted; the
		// script panel also reports whether it changed anything.
		if( lrsp != null && lrsp.initedData )
			lrsp.submit();
		
		if( rsp != null && rsp.initedData )
			rsp.submit();
		
		if( isp != null && isp.initedData )
			isp.submit();
		
		if( osp != null && osp.initedData )
			osp.submit();
		
		if( asp != null && asp.initedData )
			asp.submit();
		
		if( lsp != null && lsp.initedData )
			lsp.submit();
		
		if( csp != null && csp.initedData )
			csp.submit();
		
		if( ssp != null && ssp.initedData )
			isChanged |= ssp.submit();
		
		if( tsp != null && tsp.initedData )
			tsp.submit();		
		
		// For layers the reference settings are overwritten with the layer's text settings after
		// all panels have been submitted.
		if( settings instanceof LayerSettings )
			((LayerSettings)settings).getReferenceSettings(true).copySettings(((LayerSettings)settings).getTextSettings(true));
		
		// A changed text angle moves the text's anchor point; under a GraphicObject parent the
		// text border is cleared and the parent's bounds are recalculated.
		if( feature instanceof GPText ){
			double angleOld = ((GPText)feature).getTextSettings().getAngle(true);
			double angleNew = ((TextSettings) (settings)).getAngle(true);
			
			if( angleOld != angleNew ){
				((GPText)feature).updatePointByAngle(angleNew);
				Settingsable parentFeature = feature.getParent();
				if( parentFeature != null ){					
					if( parentFeature instanceof GraphicObject ){
						((GPText)feature).setBorder(null);
						((GraphicObject)parentFeature).recalculateBound();
					}
				}
			}
		}
		
		// Must run before the write-back below, because repaintChange compares the feature's
		// current settings against the working copy.
		if( isChanged )
			result = repaintChange() ? RESULT_REPAINT_CHANGE : RESULT_NO_REPAINT_CHANGE;
		
		// A feature with no own settings gets a clone only if the user edited something; otherwise
		// its existing settings object receives the copied values.
		if( feature.getSettings(false) == null ){
			if(!nullSettings){
				try {
					feature.setSettings((PaintSettings)settings.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}	
		}else
			feature.getSettings(false).copySettings(settings);

		// For text placed on a coordinate, the alias is set to the text itself after the
		// write-back.
		if( feature instanceof GPText && feature.getParent() instanceof Coordinate  ){
			 ((TextSettings)feature.getSettings(false)).setAlias( ((TextSettings)feature.getSettings(false)).getText(true) );			 
		}
			
		setVisible(false);
	}
	
	/**
	 * Decides whether confirmed edits need a repaint. For layers, any change of view scale type or
	 * view scale does. For objects, a lower generalization limit or zero-bound scale does, as does
	 * turning symbol mode on; a limit going from 10 to 5 needs a repaint, while one going from 5
	 * to 10 does not.
	 */
	private boolean repaintChange(){
		
		if( settings instanceof LayerSettings ){
			
			if( !( ((LayerSettings)feature.getSettings(true)).getLayerViewScaleType(true).equals(((LayerSettings)settings).getLayerViewScaleType(true)))
					|| !( ((LayerSettings)feature.getSettings(true)).getViewScale(true).equals(((LayerSettings)settings).getViewScale(true)) ) )				
				return true;			
		}

		if( settings instanceof ObjectSettings ){
			if( ((ObjectSettings)feature.getSettings(true)).getGeneralizationLimit(true).intValue() > ((ObjectSettings)settings).getGeneralizationLimit(true).intValue()  ||
				((ObjectSettings)feature.getSettings(true)).getZeroBoundScale(true).intValue() > ((ObjectSettings)settings).getZeroBoundScale(true).intValue() ||
				!((ObjectSettings)feature.getSettings(true)).getEnableSymbolMode(true) && ((ObjectSettings)settings).getEnableSymbolMode(true) )
				return true;			
		}		
				
		return false;
	}

	/**
	 * Closes without writing anything back; result stays RESULT_NO_CHANGE as set by work, but the
	 * selected tab is still remembered.
	 */
	@Override
	public void escapeAction() {
		lastVisiblePanel = tab.getSelectedComponent().getClass().toString();
		isChanged = false;
		setVisible(false);
	}
	
	/**
	 * Drops the references to the edited feature and its working copy, while the cached panels are
	 * kept.
	 */
	public void clearResources() {
		settings = null;
		feature = null;
	}
	
}
