/*
 * Runs a Swing dialog for entering an outgoing document: each Param gets an editor through a
 * ParamDialogConstructor, lookup lists are filled from the data model, and the entered values go
 * back to the caller inside an AdditionData together with a Command. initComponents creates the
 * editors and buttons, and every other method here relies on them, so it must run before the rest.
 * initAdditionData stores OPEN values that only initData applies, so for OPEN it has to come
 * before initData. After any value change, the current values are compared with a snapshot taken
 * by initDefaultValues, and the result drives the Save button and the status label.
 */
package com.galsavex.wc.procedure.spr.ui;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.jms.parameters.FileInfo;
import com.galsavex.wc.jms.parameters.PathParameter;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.procedure.DataSourceManager;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.ParamDialogConstructor;
import com.galsavex.wc.swing.SwingUtil;
import com.galsavex.wc.swing.component.ButtonsPanel;
import com.galsavex.wc.swing.component.ComponentWrapper;
import com.galsavex.wc.swing.component.FileGroupComponent;
import com.galsavex.wc.swing.component.NumberField;
import com.galsavex.wc.swing.component.ResizibleCheckBox;
import com.galsavex.wc.swing.component.ValueComponentChange;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.component.filteredlist.AbstractSelectPairFilteredListComponent;
import com.galsavex.wc.swing.component.filteredlist.FilterType;
import com.galsavex.wc.swing.component.filteredlist.FilteredList;
import com.galsavex.wc.swing.component.filteredlist.FilteredListButton;
import com.galsavex.wc.swing.component.filteredlist.FilteredListModelPair;
import com.galsavex.wc.swing.component.filteredlist.FilteredListModelString;
import com.galsavex.wc.swing.component.filteredlist.KeyValueText;
import com.galsavex.wc.swing.component.filteredlist.KeyValueTextModelData;
import com.galsavex.wc.swing.component.filteredlist.SelectPairFilteredListComponent;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.DataSetUtil;
import com.galsavex.wc.util.collections.DataIterator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.LocalDate;

/**
 * A component dialog whose Save, Cancel and Hide actions write a Command into the shared
 * AdditionData and then close the dialog through the DialogManipulatorExt.
 */
public class DocOutWizard extends ComponentUIDialog {

	private ParamDialogConstructor<Param> pdc;
	private SelectPairFilteredListComponent docType, empDepart, typeCont;
	private DataSourceManager dsm;
	private FileGroupComponent appendFiles;
	private JButton saveButton, cancelButton, hideButton;
	private DialogManipulatorExt dm;
	/**
	 * Carries the command and values between this dialog and its caller; it stays null until
	 * initAdditionData runs, and the button actions write into it.
	 */
	private AdditionData additionData = null;
	private WindowContext wctx;
	@SuppressWarnings("unused")
	private MessagesInterface messager;
	private FilteredListButton<String> cbVKontrName;
	private FilteredListModelString vKontrNameModel;
	/**
	 * Values passed with an OPEN command; they are kept here and applied at the end of initData,
	 * after the lookup presets.
	 */
	private Map<Param, Object> additionDataValues;
	private JLabel statusLabel;
	/**
	 * Params backed by a field, meaning the ones that take part in the changed check; rebuilt by
	 * each initDefaultValues call.
	 */
	private List<Param> dataParams;
	/**
	 * Snapshot of the editor values that updateStatus compares against; entries for control-only
	 * params are removed.
	 */
	private Map<Param, Object> defaultValues;

	/**
	 * Files attached in the last save; initAdditionData deletes them on its next call when
	 * DELETE_FILES is ticked, then resets this to null.
	 */
	private List<File> savedFiles;

	@Override
	public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, MessagesInterface messager) throws Exception {
		this.dm = dm;
		dm.setTitle("Мастер добавления исходящего");
		this.wctx = wctx;
		this.messager = messager;
	}

	@Override
	public void initComponents() {
		pdc = new ParamDialogConstructor<Param>(Param.class);
		statusLabel = new JLabel();
		SwingUtil.setFont(statusLabel, null, true, null, 18);
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		{
			JTextField numberField = new JTextField();
			numberField.setHorizontalAlignment(SwingConstants.CENTER);
			pdc.addParam(Param.DOC_NUM, "Исходящий номер", numberField);
		}
		{
			CalendarComboBox dateField = new CalendarComboBox(true, false);
			dateField.setHorizontalAlignment(SwingConstants.CENTER);
			pdc.addParam(Param.DATE_TRANS, "Дата регистрации", dateField);
		}
		{
			pdc.addParam(Param.IS_WRITE_OFF, "Документ списан", new ResizibleCheckBox());
		}
		{
			pdc.addParam(Param.IS_CHECK_CODE, "Документ исполнен", new ResizibleCheckBox());
		}
		{
			docType = new SelectPairFilteredListComponent();
			docType.getFilteredList().setHorizontalAlignment(SwingConstants.CENTER);
			docType.getFilteredList().setShowNonFilteredFirstTime(true);
			pdc.addParam(Param.DOC_FORM_ID, "Вид документа", docType);
		}
		{
			JTextField inNumberField = new JTextField();
			inNumberField.setHorizontalAlignment(SwingConstants.CENTER);
			pdc.addParam(Param.DOC_IN_DOC_NUM, "Входящие, №", inNumberField);
		}
		{
			CalendarComboBox inDateCb = new CalendarComboBox(true, false);
			inDateCb.setHorizontalAlignment(SwingConstants.CENTER);
			pdc.addParam(Param.DOC_IN_DATE_TRANS, "Входящие, от", inDateCb);
		}
		{
			// The popup opens only when the current filter text matches at least one name, so an
			// unknown recipient being typed shows no empty list.
			vKontrNameModel = new FilteredListModelString() {
				@Override
				public boolean canShowPopup() {
					List<String> listData = filterListData();
					return (listData != null) && !listData.isEmpty();
				}
			};
			vKontrNameModel.setFilterType(FilterType.CONTAINS);
			// Free text is allowed, so a recipient that is not in the list can still be entered.
			vKontrNameModel.setSelectOnlyListedElements(false);
			FilteredList<String> vKontrNameFla = new FilteredList<String>(true, vKontrNameModel);
			vKontrNameFla.setShowEmptyPopup(false);
			vKontrNameFla.setShowNonFilteredFirstTime(true);
			cbVKontrName = new FilteredListButton<String>(vKontrNameFla);
			// the recipient may be typed freely, so the value is the filter text
			pdc.addParam(Param.VKONTR_NAME, "Организация-получатель", cbVKontrName,
						new ValueComponentChange() {
							@Override
							public Object getValue() {
								return vKontrNameModel.getFilterText();
							}

							@Override
							public void setValue(Object value) {
								vKontrNameModel.setFilterText((String) value);
							}
						});
			pdc.setScalable(true, Param.VKONTR_NAME);
		}
		{
			JTextArea taArea = new JTextArea();
			taArea.setLineWrap(true);
			taArea.setWrapStyleWord(true);
			JScrollPane contentEditor = new JScrollPane(taArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			// Equal minimum, maximum and preferred heights pin the content editor at 160 pixels
			// whatever the layout offers.
			contentEditor.setMinimumSize(new Dimension(contentEditor.getWidth(), 160));
			contentEditor.setMaximumSize(new Dimension(contentEditor.getWidth(), 160));
			contentEditor.setPreferredSize(new Dimension(contentEditor.getWidth(), 160));
			pdc.addParam(Param.CONTENT, "Содержание документа", contentEditor);
		}
		{
			empDepart = new SelectPairFilteredListComponent();
			empDepart.getFilteredList().setHorizontalAlignment(SwingConstants.CENTER);
			empDepart.getFilteredList().setShowNonFilteredFirstTime(true);
			pdc.addParam(Param.EMP_DEPART_ID, "Исполнитель", empDepart);
		}
		{
			typeCont = new SelectPairFilteredListComponent();
			typeCont.getFilteredList().setHorizontalAlignment(SwingConstants.CENTER);
			typeCont.getFilteredList().setShowNonFilteredFirstTime(true);
			pdc.addParam(Param.TYPE_CONT_ID, "Типовое содержание", typeCont);
		}
		{
			// Every counter and the case number get the same fixed 125-pixel width through
			// fixWidthEditor, so the right-hand column lines up.
			int width = 125;
			pdc.addParam(Param.LINK_1, "Почтой", fixWidthEditor(width, SwingConstants.CENTER, new NumberField("*")));
			pdc.addParam(Param.LINK_2, "Факсом", fixWidthEditor(width, SwingConstants.CENTER, new NumberField("*")));
			pdc.addParam(Param.LINK_3, "Нарочным", fixWidthEditor(width, SwingConstants.CENTER, new NumberField("*")));
			pdc.addParam(Param.LINK_4, "Заказной почтой", fixWidthEditor(width, SwingConstants.CENTER, new NumberField("*")));
			pdc.addParam(Param.LINK_5, "С уведомлением", fixWidthEditor(width, SwingConstants.CENTER, new NumberField("*")));
			pdc.addParam(Param.LINK_6, "Фельдсвязью", fixWidthEditor(width, SwingConstants.CENTER, new NumberField("*")));
			pdc.addParam(Param.LINK_7, "Релком", fixWidthEditor(width, SwingConstants.CENTER, new NumberField("*")));
			pdc.addParam(Param.LINK_8, "Телеграфом", fixWidthEditor(width, SwingConstants.CENTER, new NumberField("*")));
			pdc.addParam(Param.LINK_9, "Электронной почтой", fixWidthEditor(width, SwingConstants.CENTER, new NumberField("*")));
			pdc.addParam(Param.COUNT_COPY, "Всего экземпляров", fixWidthEditor(width, SwingConstants.CENTER, new NumberField("*")));
			pdc.addParam(Param.BUSINESS, "Номер дела", fixWidthEditor(width, SwingConstants.CENTER, new JTextField()));
		}
		{
			pdc.addParam(Param.IS_STORE, "Заполнен полный текст документа", new ResizibleCheckBox());
		}
		{
			pdc.addParam(Param.IS_PRINT, "Документ отпечатан в журнал", new ResizibleCheckBox());
		}
		// These two params stay hidden but are still part of the values read and written through
		// pdc.
		pdc.setVisibleParams(false, Param.IS_STORE, Param.IS_PRINT);
		{
			pdc.addParam(Param.IS_BUF, "Документ помещен в буфер печати", new ResizibleCheckBox());
		}
		{
			JTextArea text = new JTextArea();
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			pdc.addParam(Param.NOTES, "Примечание", new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		}
		// The NEXT box drives the enabled state of CLEAR, so "clear fields" can only be changed
		// while "enter next document" is ticked.
		final JCheckBox createNextCheckBox = new ResizibleCheckBox();
		createNextCheckBox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				pdc.setEnabledParams(createNextCheckBox.isSelected(), Param.CLEAR);
			}
		});
		pdc.addParam(Param.NEXT, "ввод следующего документа", createNextCheckBox);
		JCheckBox clearCheckBox = new ResizibleCheckBox();
		// CLEAR starts ticked but disabled, because NEXT starts unticked.
		clearCheckBox.setSelected(true);
		pdc.addParam(Param.CLEAR, "очистить поля перед вводом следующего", clearCheckBox);
		pdc.setEnabledParams(false, Param.CLEAR);
		{
			pdc.addParam(Param.DELETE_FILES, "удалять файлы после присоединения", new ResizibleCheckBox());
		}
		{
			appendFiles = new FileGroupComponent();
			pdc.addParam(Param.APPEND_FILES, "Присоединить файлы", appendFiles);
		}
		{
			int size = 16;
			saveButton = new JButton(new SaveAction());
			saveButton.setForeground(new Color(128, 0, 0));
			SwingUtil.setFont(saveButton, null, true, null, size);
			cancelButton = new JButton(new CancelAction());
			SwingUtil.setFont(cancelButton, null, null, null, size);
			hideButton = new JButton(new HideAction());
			SwingUtil.setFont(hideButton, null, null, null, size);
			// Each param gets font size 16 on its editor and label, and on the titled border where
			// the wrapper is a scroll pane. Checkboxes get a 30x30 minimum. An EditorSelector
			// makes both focusing the editor and clicking its label select the editor's contents.
			// Helper buttons inside the editor are taken out of focus traversal, so Tab moves
			// between fields.
			List<Param> params = pdc.getParams();
			for (Param param : params) {
				JComponent editor = pdc.getEditor(param);			
				JComponent cmpWrp = pdc.getEditorWrapper(param);
				JComponent descr = pdc.getDescr(param);
				if (cmpWrp instanceof JScrollPane) {
					Border border = cmpWrp.getBorder();
					if (border instanceof TitledBorder) {
						TitledBorder tb = (TitledBorder)border;
						tb.setTitleFont(SwingUtil.setFont(editor.getFont(), null, null, null, size));
					}
				}
				SwingUtil.setFont(editor, null, null, null, size);
				SwingUtil.setFont(descr, null, null, null, size);
				if (editor instanceof ResizibleCheckBox) {
					ResizibleCheckBox rcb = (ResizibleCheckBox)editor;
					rcb.setMinimumSize(new Dimension(30, 30));
				}
				// an editor without a separate label gets the mouse listener on its wrapper
				if (descr.equals(editor)) {
					descr = cmpWrp;
				}
				EditorSelector listener = new EditorSelector(editor);
				editor.addFocusListener(listener);
				descr.addMouseListener(listener);
				setButtonFocusable(editor, false);
			}
			appendFiles.setMinimumSize(new Dimension(100, 68));
			// Any edit to any param re-evaluates the changed status and the Save button.
			pdc.addValueChangeListener(new ValueChangeListener2() {
				
				@Override
				public void valueChanged(JComponent source, Object value) {
					updateStatus();
				}
			}, params);
		}
	}

	/**
	 * Save is enabled only while at least one data param differs from defaultValues. start()
	 * enables it unconditionally until the next value change calls this again.
	 */
	private void updateStatus() {
		saveButton.setEnabled(pdc.isChanged(defaultValues, dataParams));
		if (pdc.isChanged(defaultValues, dataParams)) {
			statusLabel.setText("Значения поменялись");
		} else {
			statusLabel.setText("Значения не поменялись");			
		}
	}

	/**
	 * A null argument is treated as OPEN. NEXT keeps every entry except the attached files.
	 * NEXT_CLEAR restores the snapshot taken by the previous initDefaultValues. CLOSE cancels the
	 * dialog.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void initAdditionData(Object additionParam) throws Exception {
		additionData = (AdditionData)additionParam;
		if (additionData == null) {
			additionData = new AdditionData(Command.OPEN);
		}
		Command command = additionData.getCommand();
		switch (command) {
			case OPEN :
				additionDataValues = additionData.getValues();
				break;
			// Unticks NEXT and disables CLEAR to match, and clears only the file list, so the next
			// document starts with the previous field values.
			case NEXT :
				((JCheckBox)pdc.getEditor(Param.NEXT)).setSelected(false);
				pdc.setEnabledParams(false, Param.CLEAR);
				pdc.clearValues(Param.APPEND_FILES);
				dm.setStatus(0);
				break;
			case NEXT_CLEAR :
				boolean clearSelected = ((JCheckBox)pdc.getEditor(Param.NEXT)).isSelected();
				// Restores the values captured by the last initDefaultValues call, the state right
				// after initData or after the previous command.
				pdc.setValues(defaultValues);
				((JCheckBox)pdc.getEditor(Param.NEXT)).setSelected(false);
				((JCheckBox)pdc.getEditor(Param.CLEAR)).setSelected(clearSelected);
				pdc.setEnabledParams(false, Param.CLEAR);
				dm.setStatus(0);
				break;
			case CLOSE :
				// The cancel is deferred with invokeLater, so it runs only after this method has
				// returned and finished its own reset.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						dm.cancel();
					}
				});
				break;
		}
		// Files from the previous save are deleted for every command except ERROR, and only when
		// the DELETE_FILES box is ticked at this moment.
		if ((command != Command.ERROR) && (Boolean)pdc.getValue(Param.DELETE_FILES)  && (savedFiles != null)) {
			for (File file : savedFiles) {
				try {
					file.delete();
				} catch (Throwable e) {
				}
			}
		}
		// Resetting savedFiles means the same files are deleted at most once. The new snapshot
		// then makes the reset form count as unchanged, so Save starts disabled.
		savedFiles = null;
		initDefaultValues();
	}

	@Override
	public boolean initData(ClientDialogContext ctx) throws Exception {
		dsm = new DataSourceManager(ctx, ctx.getBankId(), ctx.getModelId());
		// total copies: one plus the copies sent by each dispatch method
		pdc.addValueChangeListener(new ValueChangeListener2() {
		
			@Override
			public void valueChanged(JComponent source, Object value) {
				int count = 1;
				for (Param param : Param.LINK_PARAMS) {
					Integer val = (Integer)pdc.getValue(param);
					if (val != null) {
						count += val;
					}
				}
				pdc.setValue(Param.COUNT_COPY, count);
			}
		}, Param.LINK_PARAMS);
		// Document types and typical contents match by substring; executors match by prefix.
		FilteredListModelPair<KeyValueText> docTypeModel = getFilteredModelByTable(ctx, "DocForm_ID", "clsname", FilterType.CONTAINS);
		docType.init(docTypeModel, true, "", null);
		FilteredListModelPair<KeyValueText> empDepartModel = getFilteredModelByTable(ctx, "EmpDepart_ID", "Employee_Name", FilterType.START_WITH);
		empDepart.init(empDepartModel, true, "", null);
		FilteredListModelPair<KeyValueText> typeContModel = getFilteredModelByTable(ctx, "TypeCont_ID", "clsname", FilterType.CONTAINS);
		typeCont.init(typeContModel, true, "", null);
		{
			// Reads every counterparty name with its id for the recipient suggestions. Blank names
			// are skipped. The row whose id is 3 becomes the preselected recipient; if several
			// match the last one wins, and if none match nothing is selected.
			SQLSelect select2 = new SQLSelect();
			select2.setTable(MetaUtil.getTableByPkName("KontrCode_ID", ctx.getMmm()).getName());
			select2.addSelectField("name");
			select2.addSelectField("KontrCode_ID");
			DataAccessInterface dai = dsm.getDai("DocOutWizard", ctx.getBankId());
			dai.setQuery(select2);
			dai.execute();
			DataSet cursor = dai.getCursor();
			List<String> vKontrNames = new LinkedList<String>();
			String selectedVKontrName = null;
			while (cursor.next()) {
				Integer KontrCode_ID = DataSetUtil.getValueNotNull(cursor, "KontrCode_ID", Integer.class);
				String name = DataSetUtil.getValue(cursor, "name", String.class);
				if (StringUtils.isBlank(name)) continue;
				vKontrNames.add(name);
				if (KontrCode_ID == 3) {
					selectedVKontrName = name;
				}
			}
			// Preset document type id, applied before the passed values so that an OPEN value can
			// replace it.
			pdc.setValue(Param.DOC_FORM_ID, 1042);
			vKontrNameModel.setValues(vKontrNames);
			vKontrNameModel.setSelectedValue(selectedVKontrName);
		}
		// Values from an OPEN command override the presets above.
		if (additionDataValues != null) {
			pdc.setValues(additionDataValues);
		}
		// Set after the passed values, so file deletion always starts ticked, even when the passed
		// values say otherwise.
		pdc.setValue(Param.DELETE_FILES, true);
		// The snapshot is taken last, so all presets and passed values count as unchanged and Save
		// starts disabled.
		initDefaultValues();
		return true;
	}
	
	/**
	 * Only params with a field are data. The others are removed from the snapshot and left out of
	 * dataParams, so toggling them never enables Save.
	 */
	private void initDefaultValues() {
		defaultValues = pdc.getValues();
		dataParams = new LinkedList<Param>();
		for (Param param : Param.values()) {
			if (param.getField() != null) {
				dataParams.add(param);
			} else {
				defaultValues.remove(param);
			}
		}
		updateStatus();
	}

	/**
	 * The header splits its width 2:1 between number/date and the two status checkboxes. In the
	 * body, the left column takes the centre and the right column is at least 340 pixels wide. The
	 * status label sits under the body, and the dialog's own buttons go at the bottom.
	 */
	@Override
	public void initLayout() {
		ButtonsPanel buttonsPanel = new ButtonsPanel();
		buttonsPanel.addButton(hideButton);
		buttonsPanel.addButton(cancelButton);
		buttonsPanel.addButton(saveButton);
		JPanel headerL = new JPanel();
		pdc.installPanel(headerL, Param.DOC_NUM, Param.DATE_TRANS);
		JPanel headerR = new JPanel();
		pdc.installPanel(headerR, Param.IS_WRITE_OFF, Param.IS_CHECK_CODE);
		JPanel bodyL = new JPanel();
		pdc.installPanel(bodyL, 
			Param.DOC_FORM_ID, Param.DOC_IN_DOC_NUM, Param.DOC_IN_DATE_TRANS,
			Param.VKONTR_NAME, Param.CONTENT, Param.EMP_DEPART_ID, Param.TYPE_CONT_ID,
			Param.APPEND_FILES);
		JPanel bodyR1 = new JPanel();
		pdc.initPanel(bodyR1, 0, true);
		pdc.installPanel(bodyR1, 
			Param.LINK_1, Param.LINK_2, Param.LINK_3, Param.LINK_4, Param.LINK_5,
			Param.LINK_6, Param.LINK_7, Param.LINK_8, Param.LINK_9,
			Param.COUNT_COPY, Param.BUSINESS);
		JPanel bodyR2 = new JPanel();
		pdc.initPanel(bodyR2, 0, true);
		pdc.installPanel(bodyR2, Param.IS_STORE, Param.IS_PRINT, Param.IS_BUF, Param.NOTES, Param.NEXT, Param.CLEAR, Param.DELETE_FILES);
		{
			JPanel header = new JPanel(new GridBagLayout());
			header.add(headerL, new GridBagConstraints(0, 0, 1, 1, 2, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			header.add(headerR, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			JPanel bodyR = new JPanel(new BorderLayout());
			bodyR.add(bodyR1, BorderLayout.PAGE_START);
			bodyR.add(bodyR2, BorderLayout.CENTER);
			JPanel body = new JPanel(new BorderLayout());
			body.add(bodyL, BorderLayout.CENTER);
			body.add(bodyR, BorderLayout.LINE_END);
			bodyR.setPreferredSize(SwingUtil.max(bodyR.getPreferredSize(), new Dimension(340, 0)));
			JPanel content = new JPanel(new BorderLayout());
			content.add(header, BorderLayout.PAGE_START);
			content.add(body, BorderLayout.CENTER);
			content.add(statusLabel, BorderLayout.PAGE_END);
			setLayout(new BorderLayout());
			add(content, BorderLayout.CENTER);
			add(buttonsPanel, BorderLayout.PAGE_END);
			setPreferredSize(new Dimension(800, 600));
		}
	}

	@Override
	public Integer getMaxWidth() {
		return 1500;
	}

	@Override
	public Integer getMinWidth() {
		return 1000;
	}

	@Override
	public Integer getMinHeight() {
		return 700;
	}

	@Override
	public boolean isHideButtons() {
		return true;
	}

	/**
	 * The height is the editor's preferred height plus 10; for a preferred height of 20 the editor
	 * is fixed at 125x30. The WEST-anchored wrapper keeps the editor from stretching, and the
	 * alignment is applied only to JTextField editors with an alignment of 0 or more.
	 */
	private JComponent fixWidthEditor(int width, int horizontalAligment, JComponent editor) {
		int height = editor.getPreferredSize().height + 10;
		SwingUtil.fixComponentSize(editor, width, height);
		ComponentWrapper cw = new ComponentWrapper(editor, BorderLayout.WEST);
		if ((horizontalAligment > -1) && (editor instanceof JTextField)) {
			((JTextField)editor).setHorizontalAlignment(horizontalAligment);
		}
		return cw;
	}

	/**
	 * An empty registration date becomes today's date. The map is handed to additionData before
	 * the file entry is converted. The raw File list is kept in savedFiles for later deletion, and
	 * each file is then registered with the window context, so APPEND_FILES ends up holding
	 * FileInfo objects. Without attached files the method returns early and savedFiles stays null.
	 */
	@SuppressWarnings("unchecked")
	private void saveValues() throws Exception {
		Map<Param, Object> values = pdc.getValues();
		if (values.get(Param.DATE_TRANS) == null) {
			values.put(Param.DATE_TRANS, LocalDate.now());
		}
		this.additionData.setValues(values);
		savedFiles = (List<File>)values.get(Param.APPEND_FILES);
		if (savedFiles == null) {
			return;
		}
		java.util.List<FileInfo> fis = new LinkedList<FileInfo>();
		for (File file : savedFiles) {
			FileInfo fi = wctx.registerFile(PathParameter.Result.getUndefined(file), false);
			fis.add(fi);
		}
		values.put(Param.APPEND_FILES, fis);
	}

	@Override
	public Object getAdditionData() throws Exception {
		return additionData;
	}

	/**
	 * Closes every data source opened through dsm and always allows the dialog to close; dsm is
	 * null if initData never ran.
	 */
	@Override
	public boolean close(boolean ok) {
		try {
			if (dsm != null) {
				dsm.closeAllSources();				
			}
		} catch (Throwable e) {
		}	
		return true;
	}

	/**
	 * Enables Save and Hide regardless of the changed state; stop disables them again.
	 */
	@Override
	public void start() throws Exception {
		saveButton.setEnabled(true);
		hideButton.setEnabled(true);
	}

	@Override
	public void stop() throws Exception {
		saveButton.setEnabled(false);
		hideButton.setEnabled(false);
	}

	/**
	 * For wrapper editors the selection and the focus go to the inner FilteredList, where the text
	 * is typed; plain text components select their own text, and other editors only receive focus.
	 */
	private void selectAll(JComponent editor) {
		JComponent o = editor;
		if (editor instanceof FilteredList) {
			((FilteredList<?>)editor).selectAll();
		} else if (editor instanceof FilteredListButton) {
			FilteredList filteredList = ((FilteredListButton)editor).getFilteredList();
			filteredList.selectAll();
			o = filteredList;
		} else if (editor instanceof JTextComponent) {
			((JTextComponent)editor).selectAll();
		} else if (editor instanceof AbstractSelectPairFilteredListComponent) {
			FilteredList<KeyValueText> filteredList = ((AbstractSelectPairFilteredListComponent)editor).getFilteredList();
			filteredList.selectAll();
			o = filteredList;
		}
		o.requestFocus();
	}
	
	/**
	 * Applies only to calendar, pair-list and file-group editors. The file group has two buttons,
	 * append and remove, and both are set.
	 */
	private void setButtonFocusable(JComponent component, boolean focusable) {
		AbstractButton button = null;
		AbstractButton button2 = null;
		if (component instanceof CalendarComboBox) {
			button = ((CalendarComboBox)component).getButton();
		} else if (component instanceof SelectPairFilteredListComponent) {
			button = ((SelectPairFilteredListComponent)component).getFilteredListButton().getButton();
		} else if (component instanceof FileGroupComponent) {
			FileGroupComponent fgc = (FileGroupComponent)component;
			button = fgc.getAppendButton();
			button2 = fgc.getRemoveButton();
		}
		if (button != null) {
			button.setFocusable(focusable);
		}
		if (button2 != null) {
			button2.setFocusable(focusable);
		}
	}
	
	/**
	 * Resolves the fact descriptor by its primary-key name and reads every fact carrying the value
	 * attribute. Each fact becomes a KeyValueText keyed by the primary-key attribute. The fact
	 * source is closed in the finally block even when reading fails. The model accepts only listed
	 * entries and uses the given filter type.
	 */
	public static FilteredListModelPair<KeyValueText> getFilteredModelByTable(ClientDialogContext ctx, String pkName, String fieldValue, FilterType filterType) throws Exception {
		FactDscrValue fd = MetaUtil.getFdByUniqueKey(pkName, ctx.getModelId(), ctx.getMmm());
		FactDscrAttrValue pkFda = MetaUtil.getPkFdaByFd(fd);
		FactDscrAttrValue valueFda = MetaUtil.getFdaByAlias(fd, fieldValue);
		FactSourceInterface fs = ctx.getFactSource(fd.getObjectId());
		List<KeyValueText> factList = new ArrayList<KeyValueText>();
		try {
			fs.readClss(valueFda.getObjectId(), null, null, true);
			DataIterator<Fact> it = new DataIterator<Fact>(fs);
			while (it.hasNext()) {
				Fact fact = it.next();
				factList.add(new KeyValueText(fd.getObjectId(),
					fact.getFactAttrValue(pkFda.getObjectId()), fact.getFactAttrValue(valueFda.getObjectId())) {
					
					// toString shows only the value, so the list displays names rather than keys.
					@Override
					public String toString() {
						return ObjectUtils.toString(getValue());
					}
				});
			}
		} finally {
			ctx.closeFactSource(fs);
		}
		KeyValueTextModelData model = new KeyValueTextModelData();
		model.setValues(factList);
		model.setSelectOnlyListedElements(true);
		model.setFilterType(filterType);
		return model;
	}
	
	/**
	 * Selects an editor's whole contents when it gains focus or when its label or wrapper is
	 * pressed, so typing replaces the old value.
	 */
	private class EditorSelector extends MouseAdapter implements FocusListener {
		
		private final JComponent editor;
		
		public EditorSelector(JComponent editor) {
			this.editor = editor;
		}

		/**
		 * Deferred with invokeLater so the selection happens after Swing finishes the focus or
		 * mouse handling that could otherwise reset the caret.
		 */
		private void invoke() {
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					selectAll(editor);
				}
			});
		}

		
		@Override
		public void mousePressed(MouseEvent e) {
			invoke();
		}
		
		@Override
		public void focusGained(FocusEvent e) {
			// Temporary focus changes, such as switching windows, are ignored, so returning to the
			// dialog does not reselect the text.
			if (e.isTemporary()) return;
			invoke();
			Component oc = e.getComponent();
			if (oc != null) {
				System.out.println(oc.getClass().getSimpleName());
			}
		}
		
		@Override
		public void focusLost(FocusEvent e) {
		}
		
	}
	
	/**
	 * Saves with dm.ok(-2) after saveValues has filled additionData; if saving throws, the dialog
	 * stays open.
	 */
	private class SaveAction extends AbstractAction {

		public SaveAction() {
			super("Записать");
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				saveValues();
				additionData.setCommand(Command.SAVE);
				dm.ok(-2);
			} catch (Throwable e) {
			}
		}

	}

	/**
	 * Marks the command as CLOSE, resets the status to 0 and cancels the dialog without storing
	 * any values.
	 */
	private class CancelAction extends AbstractAction {

		public CancelAction() {
			super("Отменить");
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			additionData.setCommand(Command.CLOSE);
			dm.setStatus(0);
			dm.cancel();
		}

	}

	/**
	 * Passes the current values as they are, with HIDE. Unlike Save, it does not register the
	 * attached files and does not fill in an empty date.
	 */
	private class HideAction extends AbstractAction {

		public HideAction() {
			super("Скрыть");
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			additionData.setCommand(Command.HIDE);
			additionData.setValues(pdc.getValues());
			dm.ok(-2);
		}

	}

}
