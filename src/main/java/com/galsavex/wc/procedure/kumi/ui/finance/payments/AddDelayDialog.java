/*
 * A modal two-tab dialog for entering a payment delay (installment) schedule: the first tab holds
 * a form and the second holds a table of scheduled operations. Callers open it through workCreate,
 * workEdit or workView. Each of these resets or loads every control, replaces the table model and
 * then blocks in the base dialog's work(). The "Рассчитать график" button runs checkFields, builds
 * rows with FinanceUtil.genDelayShedule and shows them on the second tab. OK closes the dialog
 * only when checkFields passes. Afterwards getDelayPayment copies the form values and the current
 * table rows into a DelayPayment.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.calc.CalcButton;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.editor.NumberCellEditor;
import com.galsavex.wc.swing.factform.FormUtils;
import com.galsavex.wc.util.finance.DelayPayment;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.threeten.bp.LocalDate;

/**
 * Диалог создания графика рассрочки платежей
 *
 */
public class AddDelayDialog extends EscapeDialogExt {
	private static final long serialVersionUID = -415629628959908714L;
	/**
	 * Classpath icon that reqPanel puts beside each required field; it is resolved once for each
	 * dialog instance.
	 */
	private URL starUrl = getClass().getResource("/pictures/star.gif");
    private JComboBox<String> delayTypeBox;
    private CalendarComboBox startDateBox;
    private CalendarComboBox firstDateBox;
    private CalendarComboBox factStartDateBox;
    private CalendarComboBox factFirstDateBox;
    private JTextField periodsField;
    private JFormattedTextField summTextField;
    private JTextField docField;
    private JTextField notesField;
    /**
     * This model is replaced by every work* call and by each schedule calculation. getDelayPayment
     * reads its rows from whichever model is current at that moment.
     */
    private DelaySheduleTableModel sheduleTableModel;
    private CustomCellTable sheduleTable;
    private JButton calcButton;

    /**
     * Used only to report an exception thrown while the schedule is being generated.
     */
    private FinanceOperController controller;
    // Панели
    private JTabbedPane tab;

    // Редактор суммы в таблице графика рассрочки
    private NumberCellEditor editor;
    // Редактируемая запись графика рассрочки
    private DelayPayment editPayment;

    /**
     * The GUI is built once in the constructor; a work* method must be called to fill the fields
     * and show the dialog.
     */
    public AddDelayDialog(Dialog owner, FinanceOperController controller) {
        super(owner);
        this.controller = controller;
        createGui();
    }

    public AddDelayDialog(Frame owner, FinanceOperController controller) {
        super(owner);
        this.controller = controller;
        createGui();
    }

    /**
     * The first tab is a 7-row grid. Every label is fixed at 155 px wide, so the inputs in all
     * rows line up in one column.
     */
    private void createGui() {
        //  Tab 1
        JPanel panel = new JPanel(new GridLayout(7,1));
        panel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        // 1 Тип рассрочки
        JPanel delayTypePanel = new JPanel(new BorderLayout());
        delayTypePanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        JLabel delayTypeLabel = new JLabel("Тип рассрочки: ");
        delayTypeLabel.setMinimumSize(new Dimension(155, 24));
        delayTypeLabel.setMaximumSize(new Dimension(155, 24));
        delayTypeLabel.setPreferredSize(new Dimension(155, 24));
        delayTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        delayTypePanel.add(delayTypeLabel, BorderLayout.WEST);
        delayTypeBox = new JComboBox<String>();
        // Index 0 is a blank placeholder that checkFields rejects. Index 1 is the principal
        // payment and index 2 is the penalty; workEdit maps isFee() to 2 and getDelayPayment sets
        // fee only for index 2.
        delayTypeBox.addItem("   ");
        delayTypeBox.addItem("Рассрочка основного платежа");
        delayTypeBox.addItem("Рассрочка пени");
        delayTypePanel.add(reqPanel(delayTypeBox), BorderLayout.CENTER);
        panel.add(delayTypePanel);

        // 2 Даты
        JPanel datesPanel = new JPanel(new BorderLayout());
        datesPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

        JLabel startDateLabel = new JLabel("Дата начала: ");
        startDateLabel.setMinimumSize(new Dimension(155, 24));
        startDateLabel.setMaximumSize(new Dimension(155, 24));
        startDateLabel.setPreferredSize(new Dimension(155, 24));
        startDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        datesPanel.add(startDateLabel, BorderLayout.WEST);
        JPanel datesInnerPanel = new JPanel(new BorderLayout());
        startDateBox = new CalendarComboBox(true, false);
        datesInnerPanel.add(reqPanel(startDateBox), BorderLayout.WEST);

        JLabel firstDateLabel = new JLabel("Дата первого платежа: ");
        firstDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        datesInnerPanel.add(firstDateLabel, BorderLayout.CENTER);
        firstDateBox = new CalendarComboBox(true, false);
        datesInnerPanel.add(reqPanel(firstDateBox), BorderLayout.EAST);

        datesPanel.add(datesInnerPanel, BorderLayout.CENTER);
        panel.add(datesPanel);

        // 3 Фактические даты
        JPanel factDatesPanel = new JPanel(new BorderLayout());
        factDatesPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

        JLabel factStartDateLabel = new JLabel("Фактическая дата: ");
        factStartDateLabel.setMinimumSize(new Dimension(155, 24));
        factStartDateLabel.setMaximumSize(new Dimension(155, 24));
        factStartDateLabel.setPreferredSize(new Dimension(155, 24));
        factStartDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        factDatesPanel.add(factStartDateLabel, BorderLayout.WEST);
        JPanel factDatesInnerPanel = new JPanel(new BorderLayout());
        factStartDateBox = new CalendarComboBox(true, false);
        // The actual dates are optional: notReqPanel puts a blank spacer where required fields
        // show the star.
        factDatesInnerPanel.add(notReqPanel(factStartDateBox), BorderLayout.WEST);

        JLabel factFirstDateLabel = new JLabel("Фактическая дата платежа: ");
        factFirstDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        factDatesInnerPanel.add(factFirstDateLabel, BorderLayout.CENTER);
        factFirstDateBox = new CalendarComboBox(true, false);
        factDatesInnerPanel.add(notReqPanel(factFirstDateBox), BorderLayout.EAST);

        factDatesPanel.add(factDatesInnerPanel, BorderLayout.CENTER);
        panel.add(factDatesPanel);

        // 4 Периоды и сумма
        JPanel summPanel = new JPanel(new BorderLayout());
        summPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

        JLabel periodsLabel = new JLabel("Количество периодов (мес.): ");
        periodsLabel.setMinimumSize(new Dimension(155, 24));
        periodsLabel.setMaximumSize(new Dimension(155, 24));
        periodsLabel.setPreferredSize(new Dimension(155, 24));
        periodsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        summPanel.add(periodsLabel, BorderLayout.WEST);
        JPanel summInnerPanel = new JPanel(new BorderLayout());
        periodsField = new JTextField();
        periodsField.setMinimumSize(new Dimension(105, 24));
        periodsField.setMaximumSize(new Dimension(105, 24));
        periodsField.setPreferredSize(new Dimension(105, 24));
        periodsField.setHorizontalAlignment(SwingConstants.RIGHT);
        summInnerPanel.add(reqPanel(periodsField), BorderLayout.WEST);

        JLabel summLabel = new JLabel("Сумма: ");
        summLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        summInnerPanel.add(summLabel, BorderLayout.CENTER);
        // The money format FinanceUtil.mvf parses the text into the field's value, which the
        // calculation and getDelayPayment read through getValue().
        summTextField = new JFormattedTextField(FinanceUtil.mvf);
        summTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        summTextField.setMinimumSize(new Dimension(81, 24));
        summTextField.setMaximumSize(new Dimension(81, 24));
        summTextField.setPreferredSize(new Dimension(81, 24));
        summTextField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Turns a comma typed as the decimal separator into a dot, e.g. "1500,50" becomes
				// "1500.50". Only the text changes here; the value follows whatever the formatter
				// commits.
				summTextField.setText(summTextField.getText().replaceAll(",", "."));
			}
		});
        // The required-field star goes after the calculator button, which is tied to
        // summTextField.
        summInnerPanel.add(reqPanel(new CalcButton(summTextField)), BorderLayout.EAST);

        summPanel.add(summInnerPanel, BorderLayout.CENTER);
        panel.add(summPanel);

        // 5 Документ
        JPanel docPanel = new JPanel(new BorderLayout());
        docPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        JLabel docLabel = new JLabel("Документ: ");
        docLabel.setMinimumSize(new Dimension(155, 24));
        docLabel.setMaximumSize(new Dimension(155, 24));
        docLabel.setPreferredSize(new Dimension(155, 24));
        docLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        docPanel.add(docLabel, BorderLayout.WEST);
        JPanel docInnerPanel = new JPanel(new BorderLayout());
        docField = new JTextField();
        // The field is disabled but shows its text in black, so it reads like a plain label that
        // still looks filled in.
        docField.setEnabled(false);
        docField.setDisabledTextColor(Color.BLACK);
        JButton docButton = new JButton(new ImageIcon(getClass().getResource("/pictures/open_1.gif")));
        docButton.setMinimumSize(new Dimension(24, 24));
        docButton.setMaximumSize(new Dimension(24, 24));
        docButton.setPreferredSize(new Dimension(24, 24));
        docInnerPanel.add(docField, BorderLayout.CENTER);
        docInnerPanel.add(docButton, BorderLayout.EAST);
        docPanel.add(notReqPanel(docInnerPanel), BorderLayout.CENTER);
        panel.add(docPanel);

        // 6 Примечание
        JPanel notesPanel = new JPanel(new BorderLayout());
        notesPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

        JLabel notesLabel = new JLabel("Комментарии: ");
        notesLabel.setMinimumSize(new Dimension(155, 24));
        notesLabel.setMaximumSize(new Dimension(155, 24));
        notesLabel.setPreferredSize(new Dimension(155, 24));
        notesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        notesPanel.add(notesLabel, BorderLayout.WEST);
        notesField = new JTextField();
        notesPanel.add(notReqPanel(notesField), BorderLayout.CENTER);

        panel.add(notesPanel);
        // 7 Кнопки
        JPanel calcPanel = new JPanel(new BorderLayout());
        calcButton = new JButton("Рассчитать график");
        calcButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Validation runs first, so the parseInt and the Number cast below work on values
				// that are already checked to be present and well formed.
				if(checkFields()){
					// 9 - рассрочка основного платежа, 10 - рассрочка пени
					int opType = delayTypeBox.getSelectedIndex() == 1 ? 9 : 10;
					int periods = Integer.parseInt(periodsField.getText());
					// The schedule starts from the first payment date, not the start date.
					// factFirstDateBox is optional, so factStartDate may be null.
					LocalDate startDate = FormUtils.getDateFromCalendar(firstDateBox);
					LocalDate factStartDate = FormUtils.getDateFromCalendar(factFirstDateBox);
					try{
						List<FinanceOper> delayShedule = FinanceUtil.genDelayShedule(opType, ((Number) summTextField.getValue()).doubleValue(), periods, startDate, factStartDate);
						// The new model would lose the previous editable flag, so the flag is
						// carried over. The column 3 editor is set again because a new model can
						// rebuild the table's columns.
						boolean editable = sheduleTableModel.isEditable();
						sheduleTableModel = new DelaySheduleTableModel(delayShedule);
						sheduleTableModel.setEditable(editable);
						sheduleTable.setModel(sheduleTableModel);
						sheduleTable.setColumnCellEditor(3, editor);
						// Switches to the "График" tab so the generated rows are visible at once.
						tab.setSelectedIndex(1);
					}catch(Exception e1){
						// When generation fails, the old model and the selected tab stay as they
						// were and only the error is shown.
						controller.showError(e1, "Не удалось сформировать график рассрочки платежей");
					}
				}
			}
        });
        calcPanel.add(calcButton, BorderLayout.EAST);
        panel.add(calcPanel);

        JPanel infoPanel = new JPanel(new BorderLayout());
        infoPanel.add(panel, BorderLayout.NORTH);
        
        // Tab 2: Таблица графика рассрочки
        JPanel shedulePanel = new JPanel(new BorderLayout());
        // The table starts empty. Column 3 gets a number editor that uses the same money format as
        // the sum field.
        sheduleTableModel = new DelaySheduleTableModel(new ArrayList<>());
        sheduleTable = new CustomCellTable(sheduleTableModel);
        editor = new NumberCellEditor(new JFormattedTextField(FinanceUtil.mvf), 1);
        editor.setNumberFormat(FinanceUtil.mvf);
		sheduleTable.setColumnCellEditor(3, editor);
        shedulePanel.add(new JScrollPane(sheduleTable), BorderLayout.CENTER);

        tab = new JTabbedPane();
        tab.add("Описание", infoPanel);
        tab.add("График", shedulePanel);
        add(tab, BorderLayout.CENTER);
        // The dialog is modal, so the caller waits in work() until it is closed.
        setModal(true);
        setSize(560, 300);
        setLocationRelativeTo(getParent());
    }

    /**
     * Clears every control and sets editPayment to null, so getDelayPayment will create a fresh
     * DelayPayment. The result is whatever the base work() returns.
     */
    public boolean workCreate(){
    	setTitle("Добавление графика рассрочки платежей");
    	editPayment = null;
    	delayTypeBox.setSelectedIndex(0);
    	startDateBox.setDate(null);
    	firstDateBox.setDate(null);
    	factStartDateBox.setDate(null);
    	factFirstDateBox.setDate(null);
    	periodsField.setText("");
    	summTextField.setValue(null);
    	docField.setText("");
    	notesField.setText("");
    	enableControls(true);
    	sheduleTableModel = new DelaySheduleTableModel(new ArrayList<>());
    	sheduleTable.setModel(sheduleTableModel);
    	sheduleTableModel.setEditable(true);
    	sheduleTable.setColumnCellEditor(3, editor);
    	tab.setSelectedIndex(0);
    	return super.work();
    }

    /**
     * Loads the given payment into the form and builds the table model directly from
     * payment.getDelayShedule(). Because editPayment points to the same object, a later
     * getDelayPayment writes the changes back into it.
     */
    public boolean workEdit(DelayPayment payment){
    	setTitle("Редактирование графика рассрочки платежей");
    	editPayment = payment;
    	delayTypeBox.setSelectedIndex(payment.isFee() ? 2: 1);
    	FormUtils.setDateToCalendar(startDateBox, payment.getStartDate());
    	FormUtils.setDateToCalendar(firstDateBox, payment.getFirstPaymentDate());
    	FormUtils.setDateToCalendar(factStartDateBox, payment.getRealStartDate());
    	FormUtils.setDateToCalendar(factFirstDateBox, payment.getRealFirstPaymentDate());
    	periodsField.setText(String.valueOf(payment.getPeriods()));
    	summTextField.setValue(payment.getMoney());
    	docField.setText(String.valueOf(payment.getDocId()));
    	notesField.setText(payment.getNotes());
    	enableControls(true);
    	sheduleTableModel = new DelaySheduleTableModel(payment.getDelayShedule());
    	sheduleTable.setModel(sheduleTableModel);
    	sheduleTableModel.setEditable(true);
    	sheduleTable.setColumnCellEditor(3, editor);
    	tab.setSelectedIndex(0);
    	return super.work();
    }

    /**
     * Loads the same data as workEdit but locks every control and makes the table read-only. The
     * column 3 editor is not reattached, since nothing in the table can be edited here.
     */
    public boolean workView(DelayPayment payment){
    	setTitle("Редактирование графика рассрочки платежей");
    	editPayment = payment;
    	delayTypeBox.setSelectedIndex(payment.isFee() ? 2: 1);
    	FormUtils.setDateToCalendar(startDateBox, payment.getStartDate());
    	FormUtils.setDateToCalendar(firstDateBox, payment.getFirstPaymentDate());
    	FormUtils.setDateToCalendar(factStartDateBox, payment.getRealStartDate());
    	FormUtils.setDateToCalendar(factFirstDateBox, payment.getRealFirstPaymentDate());
    	periodsField.setText(String.valueOf(payment.getPeriods()));
    	summTextField.setValue(payment.getMoney());
    	docField.setText(String.valueOf(payment.getDocId()));
    	notesField.setText(payment.getNotes());
    	enableControls(false);
    	sheduleTableModel = new DelaySheduleTableModel(payment.getDelayShedule());
    	sheduleTableModel.setEditable(false);
    	sheduleTable.setModel(sheduleTableModel);
    	tab.setSelectedIndex(0);
    	return super.work();
    }

    /**
     * The type box is disabled while the other inputs are only made non-editable. Disabling
     * calcButton stops the schedule from being regenerated in view mode. docField stays disabled
     * whatever the flag says.
     */
    private void enableControls(boolean enable){
    	delayTypeBox.setEnabled(enable);
    	startDateBox.setEditable(enable);
    	firstDateBox.setEditable(enable);
    	factStartDateBox.setEditable(enable);
    	factFirstDateBox.setEditable(enable);
    	periodsField.setEditable(enable);
    	summTextField.setEditable(enable);
    	docField.setEditable(enable);
    	notesField.setEditable(enable);
    	calcButton.setEnabled(enable);
    }

    /**
     * Runs the same validation as the calc button, so OK can close the dialog without a schedule
     * ever having been generated.
     */
    protected void onOk() {
    	if (checkFields())
    		super.onOk();
    }

    /**
     * The checks run in form order. The first one that fails shows its own error message and
     * returns false; the method returns true only after the sum parses.
     */
    private boolean checkFields(){
        // 1 Проверяем тип рассрочки
        if(delayTypeBox.getSelectedIndex() == 0){
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), "Не заполнено поле 'Тип рассрочки'.", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // 2 Проверяем поля 'Даты'
        if(startDateBox.getDate() == null){
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), "Не заполнено поле 'Дата начала'.", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(firstDateBox.getDate() == null){
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), "Не заполнено поле 'Дата первого платежа'.", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // 3 Проверяем поля 'Период и сумма'
        if(periodsField.getText().length() == 0){
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), "Не заполнено поле 'Количество периодов'.", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(summTextField.getValue() == null){
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), "Не заполнено поле 'Сумма'.", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Проверяем количество периодов на правильность
        try{
        	// "0" or "-3" is rejected by the range check. "abc" or "12.5" throws
        	// NumberFormatException, which the catch turns into the same message.
        	int periods = Integer.parseInt(periodsField.getText());
        	if(periods < 1){
                JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), "Неверное значение в поле 'Количество периодов'.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                return false;
        	}
        }catch(Exception e){
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), "Неверное значение в поле 'Количество периодов'.", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        //Проверяем сумму на правильность
        try
		{
        	// The text is normalized before parsing, e.g. "1 500,50" becomes "1500.50". The parsed
        	// number is discarded, because this step only confirms that the text is parseable.
        	String s = summTextField.getText().replaceAll(",", ".");
        	s = s.replace(" ", "");
			FinanceUtil.mvf.parseDouble(s);
			return true;
		}catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "Неверное значение в поле 'Сумма'", "Ошибка", JOptionPane.ERROR_MESSAGE);
			return false;
		}
    }
    
    /**
     * Вернуть график рассрочки платежа
     */
    public DelayPayment getDelayPayment(){
        // Call this only after the dialog has closed with OK: it parses periodsField and casts the
        // sum without checking them again.
        if (editPayment == null)
        	editPayment = new DelayPayment();
    	editPayment.setFee(delayTypeBox.getSelectedIndex() == 2);
        editPayment.setStartDate(FormUtils.getDateFromCalendar(startDateBox));
        editPayment.setFirstPaymentDate(FormUtils.getDateFromCalendar(firstDateBox));
        editPayment.setRealStartDate(FormUtils.getDateFromCalendar(factStartDateBox));
        editPayment.setRealFirstPaymentDate(FormUtils.getDateFromCalendar(factFirstDateBox));
        editPayment.setPeriods(Integer.parseInt(periodsField.getText()));
        // The rows come from the current table model, so they reflect a recalculation and any
        // edits made to the amounts in column 3.
        editPayment.setDelayShedule(sheduleTableModel.getData());
        // The formatter's value may be a Long, e.g. a whole sum 1500 becomes 1500.0. Any other
        // value is cast straight to Double.
        Object money = summTextField.getValue();
        if(money instanceof Long) money = ((Long) money).doubleValue();
        editPayment.setMoney((Double)money);
        editPayment.setNotes(notesField.getText());
        return editPayment;
    }
    
    /**
     * Wraps a component with a star icon on its right to mark it as a required field.
     */
    private JPanel reqPanel(JComponent comp){
        JPanel reqPanel = new JPanel(new BorderLayout());
        reqPanel.add(comp, BorderLayout.CENTER);
        reqPanel.add(new JLabel(new ImageIcon(starUrl)), BorderLayout.EAST);
        return reqPanel;
    }
    
    /**
     * Uses the same layout as reqPanel, but a blank 7x10 label takes the star's place so optional
     * rows keep a similar right edge.
     */
    private JPanel notReqPanel(JComponent comp){
        JPanel reqPanel = new JPanel(new BorderLayout());
        reqPanel.add(comp, BorderLayout.CENTER);
        JLabel emptyLabel = new JLabel("");
        emptyLabel.setPreferredSize(new Dimension(7,10));
        reqPanel.add(emptyLabel, BorderLayout.EAST);
        return reqPanel;
    }
}
