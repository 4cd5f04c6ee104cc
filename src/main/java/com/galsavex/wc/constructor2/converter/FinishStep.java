/*
 * Last wizard step: shows a completion message and turns the navigation into a single completion
 * button with full progress bars. On exec it refreshes the workspace and selects the converted
 * model in the tree.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.metamodel.valueobject.MetaObject;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Завершающий шаг: просто уведомление
 */
public class FinishStep implements MasterStep {

    /**
     * Wizard dialog whose buttons and progress bars init changes and whose step data exec reads.
     */
    ConvertMetaDataMasterDialog master;

    private JPanel finishView;

    private JLabel description;

    public FinishStep(ConvertMetaDataMasterDialog master) {
	this.master = master;
	initView();
    }

    /*
     * Инициализация визуальных компонент
     */
    private void initView() {

	finishView = new JPanel();
	finishView.setBorder(new TitledBorder(LocaleResources
					      .getString("convert_finish_step")));

	description = new JLabel(LocaleResources
				 .getString("message.finishConvert"));

	finishView.setLayout(new GridBagLayout());
	finishView.add(description, new GridBagConstraints(0, 0,
							   1, 1, 1, 1, GridBagConstraints.EAST,
							   GridBagConstraints.HORIZONTAL,
							   new Insets(25, 5, 2, 5), 0, 0));

    }

    public JPanel getView() {
	return finishView;
    }

    public Object getViewData() {
	return null;
    }

    public Object getStepData() {
	return null;
    }

    public void undo() {

    }

    /*
     * Выполнение шага: обновление и выделение модели в дереве
     */
    public Object exec() {
	// The refresh action is invoked directly with a null event.
	Kernel.getInstance().getActionController().getRefreshAction().actionPerformed(null);
	
	//разворачиваем на объекте
	Object obj = master.getStepsData().get("model");
	// The stored model value is optional; when it is absent only the refresh happens, and when
	// present it must be a MetaObject.
	if (obj != null) {
	    MetaObject object = (MetaObject) obj;
	    Kernel.getInstance().getCurrentFrame().getTree().selectMetaObject(object, null);
	}
	
	return null;
    }

    /*
     * Происходит при каждом переходе на данный шаг
     */
    public void init() {
	// Runs on every entry: Next is relabelled as the completion button and Back and Cancel are
	// hidden.
	master.getNextButton().
	    setText(LocaleResources.getString("button.completed"));
	master.getPrevButton().
	    setVisible(false);
	master.getCancelButton().
	    setVisible(false);
	// Both bars are filled to their maximum, whatever value the earlier steps reached.
	master.getStepProgress().setValue(master.getStepProgress().getMaximum());
	master.getAllProgress().setValue(master.getAllProgress().getMaximum());
    }

    /**
     * Progress is not tracked here: the maximum is ignored and both getters return 0.
     */
    public void setProgressMax(int max) {
	
    }

    public int getProgressMax() {
	return 0;
    }

    public double getProgressPart() {
	return 0;
    }

}
