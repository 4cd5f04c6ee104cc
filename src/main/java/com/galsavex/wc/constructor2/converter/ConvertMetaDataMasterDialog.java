/*
 * Wizard dialog that walks through an ordered list of MasterStep objects, showing one step's view
 * at a time above two progress bars. Next runs the current step's exec and moves on unless exec
 * returns Boolean.FALSE; after the last step the dialog hides. Back calls undo on the current step
 * and re-enters the previous one, and each step's init runs every time it is entered. Steps share
 * data through the stepsData map; Cancel reads its "model" entry and deletes that meta-object
 * before hiding. The constructor registers the dialog with the convert controller, and setStepList
 * must be called before work shows anything.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.controller.MetaMethods;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.swing.FileFilters;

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
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class ConvertMetaDataMasterDialog extends JDialog
{
    /**
     * Holds a copy of the caller's list, so later changes to that list do not change the wizard.
     */
    private List<MasterStep> stepList;
    /**
     * Index of the step on screen; gotoStep keeps it in step with the displayed view.
     */
    private int currentStepNum;
    private Container pane;
    private JPanel mainPanel;
    private JPanel buttonsPanel;
    private JPanel progressPanel;
    private JProgressBar allProgress;
    private JProgressBar stepProgress;
    private JLabel allLabel;
    private JLabel stepLabel;
    private JSeparator buttonsSeparator;
    private JButton backButton;
    private JButton nextButton;
    private JButton cancelButton;
    private JFileChooser fc;
    /**
     * Confirmation text shown by Cancel; setEscapeMessage replaces it.
     */
    private String escapeMessage = LocaleResources.getString("message.cancelsConvert");
    private String titleText;
    /**
     * Map shared by all steps; under the key "model" it holds the MetaObject that Cancel deletes.
     */
    private Map<String, Object> stepsData;
    
    /**
     * While true, nextStep does nothing, so a successful exec leaves the dialog on the current
     * step instead of advancing or closing.
     */
    protected boolean timeProcess = false;
    
    public ConvertMetaDataMasterDialog(Frame owner)
    {
        super(owner);
         
        // Registers this dialog with the convert controller before any components exist, so the
        // controller can reach it from the start.
        Kernel.getInstance().getConvertController().setMaster(this);
        pane = getContentPane();
        stepsData = new HashMap<String, Object>();

        init();
    }
    
    private void init()
    {
        this.setSize(500, 400);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the 500x400 dialog; on a 1920x1080 screen it is placed at (710, 340).
        setLocation((d.width - getWidth()) / 2, (d.height - getHeight()) / 2);
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        buttonsPanel = new JPanel();
        backButton = new JButton(LocaleResources.getString("button.prev"));
        nextButton = new JButton(LocaleResources.getString("button.next"));
        nextButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Object stepResult = stepList.get(currentStepNum).exec();
                // Only an explicit Boolean.FALSE keeps the wizard on the current step; null or any
                // other result advances.
                if (stepResult != null && stepResult.equals(Boolean.FALSE)) return;
                nextStep();
            }
        });
        backButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Next is enabled again because the step being left may have disabled it.
                nextButton.setEnabled(true);
                stepList.get(currentStepNum).undo();
                // Back is disabled on step 0, so through this button the index never drops below
                // 0; gotoStep stores the same decremented value again.
                gotoStep(--currentStepNum);
            }
        });
        cancelButton = new JButton(LocaleResources.getString("button.cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {                                                          
                if (JOptionPane.showConfirmDialog(Kernel.getInstance().getMainFrame(), 
                      escapeMessage, LocaleResources.getString("message.caution"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                	Object tm = stepsData.get("model");
                	// Deletes the model that earlier steps created; the dialog is only hidden, not
                	// disposed.
                	if (tm != null)
                		new MetaMethods().deleteMetaObject(
                				Kernel.getInstance().getCurrentFrame().getTree(), (MetaObject)tm, false);
            		ConvertMetaDataMasterDialog.this.setVisible(false);
                }
            }
        });
        buttonsPanel.add(backButton);
        buttonsPanel.add(nextButton);
        buttonsPanel.add(cancelButton);
        buttonsSeparator = new JSeparator(SwingConstants.HORIZONTAL);
        progressPanel = new JPanel();
        progressPanel.setBorder(new TitledBorder(LocaleResources.getString("converter.progress")));
        progressPanel.setLayout(new GridBagLayout());
        allProgress = new JProgressBar(SwingConstants.HORIZONTAL);
        stepProgress = new JProgressBar(SwingConstants.HORIZONTAL);
        allProgress.setStringPainted(true);
        stepProgress.setStringPainted(true);
        allLabel = new JLabel(LocaleResources.getString("converter.progress_all"));
        stepLabel = new JLabel(LocaleResources.getString("converter.progress_step"));
        // The labels have weightx 1 and the bars 20, so the bars take most of the panel's width.
        progressPanel.add(stepLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        progressPanel.add(stepProgress, new GridBagConstraints(1, 0, 1, 1, 20, 1,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        progressPanel.add(allLabel, new GridBagConstraints(0, 1, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        progressPanel.add(allProgress, new GridBagConstraints(1, 1, 1, 1, 20, 1,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        pane.setLayout(new GridBagLayout());
        // The step area gets weighty 10 against 0.2 for each row below, so extra height goes to
        // the step's view.
        pane.add(mainPanel, 
                new GridBagConstraints(0, 0, 1, 1, 1, 10, 
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                        new Insets(5, 5, 5, 5), 0, 0));
        pane.add(progressPanel,
                new GridBagConstraints(0, 1, 1, 1, 1, 0.2,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        pane.add(buttonsSeparator, 
                new GridBagConstraints(0, 2, 1, 1, 1, 0.2, 
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                        new Insets(5, 5, 5, 5), 0, 0));
        pane.add(buttonsPanel, 
                new GridBagConstraints(0, 3, 1, 1, 1, 0.2, 
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                        new Insets(5, 5, 5, 5), 0, 0));
    }
    
    public void setStepList(List<MasterStep> stepList)
    {
        this.stepList = new ArrayList<MasterStep>(stepList);
    }
    
    private void setStep(MasterStep step)
    {
        // The old view is removed before the new one is added; validate then re-lays out the panel
        // so the new view appears.
        mainPanel.removeAll();
        mainPanel.add(step.getView(), BorderLayout.CENTER);
        validate();
        repaint();
    }
    
    private MasterStep gotoStep(int step)
    {
        MasterStep res = stepList.get(step);
        setStep(res);
        currentStepNum = step;
        if (step == 0)
            backButton.setEnabled(false);
        else
            backButton.setEnabled(true);
        // The step's init runs after its view is shown and the index is updated, and it runs on
        // every entry, including a return through Back.
        res.init();
        return res;
    }
    
    public void work() 
    {
        // With no steps the dialog is never shown.
        if (stepList == null || stepList.size() < 1) return;
        gotoStep(0);
        setVisible(true);
    }
    
    protected JButton getCancelButton()
    {
    	return cancelButton;
    }
    protected JButton getNextButton()
    {
    	return nextButton;
    }
    protected JButton getPrevButton()
    {
    	return backButton;
    }
    
    public JProgressBar getAllProgress()
    {
    	return allProgress;
    }
    public JProgressBar getStepProgress()
    {
    	return stepProgress;
    }
    
    public Map<String, Object> getStepsData()
    {
    	return stepsData;
    }
    
    protected void nextStep()
    {
    	if (!timeProcess)
    	{
	        // On the last step, Next hides the dialog instead of moving on.
	        if (currentStepNum + 1 < stepList.size())
	            gotoStep(++currentStepNum);
	        else
	            setVisible(false);
    	}
    }
    
	public String selectFile(boolean dirOnly, String extentionHeader, String...suffixes) 
	{
		// The chooser is created once and reused, so later calls open in the last directory used;
		// the first call opens in the working directory.
		if (fc==null)
		{
			fc = new JFileChooser();
			fc.setCurrentDirectory(new File("."));		
		}
		// All existing filters are removed, including the accept-all filter, so only the filter
		// for the given suffixes is offered.
		FileFilter ff[] = fc.getChoosableFileFilters();
		for (int i=0; i<ff.length; i++)
			fc.removeChoosableFileFilter(ff[i]);
		FileFilters.ExtensionFileFilter oldConstr = new FileFilters.ExtensionFileFilter(extentionHeader, suffixes);
		fc.addChoosableFileFilter(oldConstr);   
		// The selection mode is set on every call, because the chooser is shared between calls.
		if (dirOnly) fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		else
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int dialogResult = fc.showOpenDialog(Kernel.getInstance().getMainFrame());
        // Cancelling the dialog, or any other result besides approval, returns null.
        if (dialogResult != JFileChooser.APPROVE_OPTION)
        	return null;
        return fc.getSelectedFile().getPath();
	}
	
	public void setEscapeMessage(String message) 
	{
		escapeMessage = message;
	}
	
	public String getTitleText() 
	{return titleText;}
	public void setTitleText(String titleText) 
	{this.titleText = titleText;}
}
