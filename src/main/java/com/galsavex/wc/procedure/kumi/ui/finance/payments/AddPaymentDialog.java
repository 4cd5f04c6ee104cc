/*
 * Runs a modal Swing dialog that creates, views, edits or matches one finance operation. The
 * constructor builds every component once, and protected hook methods such as enableMoneyType,
 * isEnableDoc and isEnablePayer decide which sections appear, so subclasses can reshape the form.
 * Each public work method sets the mode, turns fields on or off, fills them from defaults or from
 * a given FinanceOper, and then calls super.work(). On a true result it passes the FinanceOper
 * built by getPayment to the controller. The last money type index and the last payment and UFK
 * dates live in static FinanceUtil fields, so every dialog instance shares them and one creation's
 * choices become the next one's defaults.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.calc.CalcButton;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.factform.FormUtils;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.FontManager;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceOperType;
import com.galsavex.wc.util.finance.FinanceUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.threeten.bp.LocalDate;

/**
 * Subclasses change the form by overriding the protected hooks and the create/validate/build
 * methods. They do not alter the constructor's layout code.
 */
public class AddPaymentDialog extends EscapeDialogExt {
	
	private static final long serialVersionUID = 1452383144411526091L;
	
	/**
	 * The mode field holds one of these. onOk validates only in the create, edit and match modes,
	 * getPayment copies identity fields from initOper in edit and match, and the date listeners
	 * record the last used dates only in create and match.
	 */
	public static final int MODE_CREATE = 0;
	public static final int MODE_EDIT = 1;
	public static final int MODE_VIEW = 2;
	public static final int MODE_MATCH = 3;
	
	protected JComboBox<FinanceOperType> paymentTypeBox;
	protected JComboBox<ComboClssValue> moneyTypeBox;
	protected CalendarComboBox paymentDateCalendar;
	protected CalendarComboBox paymentFactDateCalendar;
	protected CalendarComboBox ufkDateCalendar;
	/**
	 * Declared with Object items, but initIspList and setOper only put ComboClssValue entries in
	 * it, and checkFields and getPayment cast the selection to that type.
	 */
	private JComboBox<Object> ispListBox;
	/**
	 * When checked, it disables ispListBox and lets checkFields skip the requirement to pick an
	 * executor list.
	 */
	private JCheckBox isIspBox;
	/**
	 * The four document widgets are created only when isEnableDoc() is true at construction and
	 * stay null otherwise, so every later use sits behind an isEnableDoc() check.
	 */
	private JCheckBox docBox;
	private JComboBox<ComboClssValue> docTypesBox;
	private CalendarComboBox docDateCalendar;
	private JTextField docNumberField;
	/**
	 * Created only when isEnablePayer() is true at construction; all uses are guarded by that
	 * hook.
	 */
	private JTextArea payerField;
	protected JFormattedTextField summTextField;
	private JTextArea notesField;
	private JLabel kbkLabel;
	/**
	 * Set at the end of the constructor to the outer Box and the shared GridBagConstraints, and
	 * exposed through getMainPanel and getGbc.
	 */
	private JComponent mainPanel;
	private GridBagConstraints gbc;
		
	
	protected FinanceOperController controller;
	/**
	 * Filled lazily by getPaymentTypesVector from createOperTypes. The first call happens inside
	 * the constructor, so an override of createOperTypes runs before subclass field initialisers
	 * and must not depend on them.
	 */
	protected FinanceOperType[] paymentTypesVector;
	private ComboClssValue[] moneyTypesVector;
	private ComboClssValue[] docTypesVector;
	/**
	 * Set only by workEdit and workMatch. getPayment reads its id and fee data in those modes, so
	 * it must be set before a confirmed edit or match builds the result.
	 */
	private FinanceOper initOper;
	/**
	 * Set true only by workEdit when the operation's date is not after the close period date.
	 * checkFields then skips the close-period test, and onEdit sends a comment change instead of a
	 * payment.
	 */
	private boolean editInClosePeriod = false;
	
	protected int mode = MODE_CREATE;
	
	/**
	 * All components are built here and reused by every work method. The overridable hooks are
	 * called during construction, so their answers must not depend on state a subclass sets up
	 * later.
	 */
	public AddPaymentDialog(Window owner, final FinanceOperController controller) {
		// The default modality type makes the dialog modal.
		super(owner, Dialog.DEFAULT_MODALITY_TYPE);
		setTitle(dialogTitle());
		this.controller = controller;
		
		// This local Box shadows the mainPanel field; setMainPanel stores it once the layout is
		// finished.
		final Box mainPanel = new Box(BoxLayout.Y_AXIS);
		setContent(mainPanel);
		
		// The combo box holds the same array instances that setOper and workCreate later search by
		// id, so setSelectedItem finds the exact object it is given.
		paymentTypeBox = new JComboBox<>(getPaymentTypesVector());
				
		// Shows the gray text of disabled combo boxes in black
		DefaultListCellRenderer blackRenderer = new DefaultListCellRenderer() {
			@Override
            public void paint(Graphics g) {
                // Only a foreground whose red, green and blue channels each equal 0x6d is
                // replaced. Any other colour, including selection colours, is left as the look and
                // feel set it.
                if(getForeground().getRed() == 0x6d && getForeground().getGreen() == 0x6d && getForeground().getBlue() == 0x6d) {
                	setForeground(Color.BLACK);
                }
                super.paint(g);
            }
		};
		// One renderer instance is shared by every combo box here. That works because Swing paints
		// list cells one at a time with a reused renderer component.
		paymentTypeBox.setRenderer(blackRenderer);
		
		moneyTypeBox = new JComboBox<>(getMoneyTypesVector());
		moneyTypeBox.setRenderer(blackRenderer);
		
		// Keeps the document type in step with the money type. The two lists share ids, so
		// choosing money type id 12 selects the document type with id 12.
		moneyTypeBox.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				ComboClssValue curItem = (ComboClssValue)moneyTypeBox.getSelectedItem();
				// Null when the selection is cleared; the document type is then left as it was.
				if (curItem != null) {
					int id = curItem.getId();
					setDocTypeBoxSelection(id);
				}
				// Only create mode remembers the index. Edit, view and match selections do not
				// change the default the next workCreate restores.
				if (mode == MODE_CREATE) {
					FinanceUtil.lastMoneyTypeIndex = moneyTypeBox.getSelectedIndex();
				}							
			}
		});
				
		paymentDateCalendar = new CalendarComboBox(true, false);
		paymentDateCalendar.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				onPaymentDateChange();				
			}
		});
		
		// The same FinanceUtil.mvf formatter is used again in checkFields to test the text the
		// user typed.
		summTextField = new JFormattedTextField(FinanceUtil.mvf);
		summTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		summTextField.addFocusListener(new FocusListener() {			
			@Override
			public void focusLost(FocusEvent e) {
				// Commas are turned into dots when focus leaves, so a value typed as "12,50" is
				// shown as "12.50".
				summTextField.setText(summTextField.getText().replaceAll(",", "."));				
			}			
			@Override
			public void focusGained(FocusEvent e) {}
		});
		
		paymentFactDateCalendar = new CalendarComboBox(true, false);
		paymentFactDateCalendar.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				onFactPaymentDateChange();
			}
		});
		ufkDateCalendar = new CalendarComboBox(true, false);
		ufkDateCalendar.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				onUfkDateChange();
			}
		});
		
		// The grid has four columns, laid out as label, field, label, field. Rows with a single
		// wide field span columns 1 to 3.
		final JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		// One constraints object serves every panel. Each row resets gridx, gridwidth and weightx
		// because the values carry over between add calls. Reuse is possible because GridBagLayout
		// copies the constraints on each add.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2,5,2,5);
		
		// Type and money type
		gbc.gridx = 0;		
		gbc.gridwidth = 1;
		gbc.weightx = 0;		
		// gridy is only incremented for rows that are actually added, so an optional row that is
		// skipped leaves no empty grid row.
		gbc.gridy = 0;
		topPanel.add(new JLabel(getPaymentTitle()), gbc);
		gbc.gridx = 1;
		gbc.gridwidth = 3;;
		gbc.weightx = 1;
		// setReq wraps the combo box in a panel that carries a marker icon. The wrapper, not the
		// combo box itself, goes into the grid.
		topPanel.add(setReq(paymentTypeBox), gbc);
		if (enableMoneyType()) {
			gbc.gridx = 0;		
			gbc.gridwidth = 1;
			gbc.weightx = 0;		
			gbc.gridy++;
			topPanel.add(new JLabel("\u0421\u043f\u043e\u0441\u043e\u0431 \u043e\u043f\u043b\u0430\u0442\u044b:"), gbc);
			gbc.gridx = 1;
			gbc.gridwidth = 3;;
			gbc.weightx = 1;
			topPanel.add(setReq(moneyTypeBox), gbc);
		}
		// Payment date and summ
		gbc.gridx = 0;		
		gbc.gridwidth = 1;
		gbc.weightx = 0;		
		gbc.gridy++;
		topPanel.add(new JLabel(getPaymentDateTitle()), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		topPanel.add(setReq(paymentDateCalendar), gbc);
		gbc.gridx = 2;
		gbc.weightx = 0;
		topPanel.add(new JLabel("\u0421\u0443\u043c\u043c\u0430:", SwingConstants.TRAILING), gbc);
		gbc.gridx = 3;
		gbc.weightx = 1;
    	topPanel.add(new CalcButton(summTextField), gbc);
		
		// Fact date and UFK registry date
		if (isEnablePaymentDates()) {
			gbc.gridx = 0;		
			gbc.gridwidth = 1;
			gbc.weightx = 0;		
			gbc.gridy++;
			topPanel.add(new JLabel("\u0424\u0430\u043a\u0442\u0438\u0447\u0435\u0441\u043a\u0430\u044f \u0434\u0430\u0442\u0430:"), gbc);
			gbc.gridx = 1;
			gbc.weightx = 1;
			topPanel.add(paymentFactDateCalendar, gbc);
			gbc.gridx = 2;
			gbc.weightx = 0;
			topPanel.add(new JLabel("\u0414\u0430\u0442\u0430 \u0440\u0435\u0435\u0441\u0442\u0440\u0430 \u0423\u0424\u041a:", SwingConstants.TRAILING), gbc);
			gbc.gridx = 3;
			gbc.weightx = 1;
			topPanel.add(ufkDateCalendar, gbc);	    		
		}
		mainPanel.add(topPanel);
		
		// Document section
		if (isEnableDoc()) {
			docBox = new JCheckBox("\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442");
			// Starts checked, matching the enabled state of the three document fields. The work
			// methods check it again before each show.
			docBox.setSelected(true);
			
			docTypesBox = new JComboBox<>(getDocTypesVector());
			docTypesBox.setRenderer(blackRenderer);
			
			docNumberField = new JTextField(10);
			
			docDateCalendar = new CalendarComboBox(true, false);
						
			// Follows only user toggles of the check box. getPayment writes document fields only
			// while the box is checked.
			docBox.addActionListener(new ActionListener() {			
				@Override
				public void actionPerformed(ActionEvent e) {
					docTypesBox.setEnabled(docBox.isSelected());
					docDateCalendar.setEditable(docBox.isSelected());
					docNumberField.setEditable(docBox.isSelected());										
				}
			});
			
			final JPanel centerPanel = new JPanel(new GridBagLayout());
			centerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5), BorderFactory.createEtchedBorder()));
			
			// A new panel gets its own grid, so the row counter restarts at 0 while the shared
			// constraints are reused.
			gbc.gridx = 0;		
			gbc.gridwidth = 4;
			gbc.weightx = 1;		
			gbc.gridy = 0;
			centerPanel.add(docBox, gbc);
			
			gbc.gridx = 0;		
			gbc.gridwidth = 1;
			gbc.weightx = 0;		
			gbc.gridy++;
			centerPanel.add(new JLabel("\u0422\u0438\u043f \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430:"), gbc);
			gbc.gridx = 1;
			gbc.gridwidth = 3;;
			gbc.weightx = 1;
			centerPanel.add(setReq(docTypesBox), gbc);
			
			gbc.gridx = 0;		
			gbc.gridwidth = 1;
			gbc.weightx = 0;		
			gbc.gridy++;
			centerPanel.add(new JLabel("\u041d\u043e\u043c\u0435\u0440 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430:"), gbc);
			gbc.gridx = 1;
			gbc.weightx = 1;
			centerPanel.add(docNumberField, gbc);
			gbc.gridx = 2;
			gbc.weightx = 0;
			centerPanel.add(new JLabel("\u0414\u0430\u0442\u0430 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430:", SwingConstants.TRAILING), gbc);
			gbc.gridx = 3;
			gbc.weightx = 1;
			centerPanel.add(docDateCalendar, gbc);
			
			mainPanel.add(centerPanel);
		}
		
		// Payer section
		if (isEnablePayer()) {
			payerField = new JTextArea();				
			payerField.setRows(3);
			payerField.setLineWrap(true);
			payerField.setCaretPosition(0);				
			JScrollPane payerScrollPane = new JScrollPane(payerField);
			
			// Shares the name of the document section's centerPanel, but each one is local to its
			// own if block.
			final JPanel centerPanel = new JPanel(new GridBagLayout());
			centerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5), BorderFactory.createEtchedBorder()));
			// gridy restarts for this new panel. The payer label sits in column 0 and the scroll
			// pane stretches in column 1.
			gbc.gridx = 0;		
			gbc.gridwidth = 1;
			gbc.weightx = 0;		
			gbc.gridy = 0;
			centerPanel.add(new JLabel("\u041f\u043b\u0430\u0442\u0435\u043b\u044c\u0449\u0438\u043a"), gbc);			
			gbc.gridx = 1;
			gbc.weightx = 1;
			centerPanel.add(payerScrollPane, gbc);
			mainPanel.add(centerPanel);
		}
				
		// Bottom panel
		notesField = new JTextArea();
		notesField.setRows(4);
		notesField.setLineWrap(true);
		notesField.setCaretPosition(0);
		notesField.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// Trimming replaces the whole text and would drop a visible selection, so it is
				// skipped while one is shown. Otherwise "  note  " becomes "note".
				if (!notesField.getCaret().isSelectionVisible()) {
					notesField.setText(notesField.getText().trim());
				}
			}				
			@Override
			public void focusGained(FocusEvent e) {}
		});
		JScrollPane notesScrollPane = new JScrollPane(notesField);
		
		// Starts empty. initIspList fills it from the controller each time a create, match or
		// edit-with-executor flow needs it.
		ispListBox = new JComboBox<>();
		ispListBox.setRenderer(blackRenderer);
		
		isIspBox = new JCheckBox("\u041d\u0435\u0442 \u0438\u0441\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u043e\u0433\u043e \u043b\u0438\u0441\u0442\u0430:");
		isIspBox.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				ispListBox.setEnabled(!isIspBox.isSelected());
			}
		});
		
		// Taken from the controller at construction and refreshed by setOper, so the code shown
		// matches the current financial object.
		kbkLabel = new JLabel(controller.getFinObjectInfo().getKbk());
		kbkLabel.setFont(FontManager.deriveFontByStyle(kbkLabel.getFont(), Font.BOLD));
		kbkLabel.setForeground(controller.getFinObjectInfo().getKbkColor());
		
		final JPanel bottomPanel = new JPanel(new GridBagLayout());
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		gbc.gridwidth = 1;
		gbc.weightx = 0;		
		gbc.gridy = 0;
		gbc.gridx = 0;
		bottomPanel.add(new JLabel("\u041a\u043e\u043c\u043c\u0435\u043d\u0442\u0430\u0440\u0438\u0438:"), gbc);
		gbc.gridx = 1;
		gbc.gridwidth = 3;
		gbc.weightx = 1;		
		bottomPanel.add(notesScrollPane, gbc);
		// These rows are optional, but ispListBox and isIspBox are still created and still read by
		// checkFields and getPayment when hidden.
		if (enableIspList()) {
			gbc.gridx = 0;		
			gbc.gridwidth = 1;
			gbc.weightx = 0;		
			gbc.gridy++;
			bottomPanel.add(new JLabel("\u0418\u0441\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0439 \u043b\u0438\u0441\u0442:"), gbc);
			gbc.gridx = 1;
			gbc.gridwidth = 3;
			gbc.weightx = 1;
			bottomPanel.add(ispListBox, gbc);		
			gbc.gridx = 0;		
			gbc.gridwidth = 1;
			gbc.weightx = 0;		
			gbc.gridy++;
			bottomPanel.add(isIspBox, gbc);
		}
		gbc.gridx = 0;		
		gbc.gridwidth = 1;
		gbc.weightx = 0;		
		gbc.gridy++;
		bottomPanel.add(new JLabel("\u041a\u0411\u041a:"), gbc);
		gbc.gridx = 1;
		gbc.gridwidth = 3;
		gbc.weightx = 1;
		bottomPanel.add(kbkLabel, gbc);
		
		mainPanel.add(bottomPanel);
		
		// The constraints are stored in their final state, so getGbc returns the gridy and widths
		// of the last row added.
		setMainPanel(mainPanel);
		setGbc(gbc);
		
		setSize(getDialogSize());
		
		setLocationRelativeTo(getParent());
		
	}
	
	/**
	 * Wraps the component in a BorderLayout panel with a marker image from the classpath at the
	 * trailing edge. A new panel and icon are made on each call.
	 */
	private JComponent setReq(JComponent comp) {
		JPanel panel = new JPanel(new BorderLayout(2, 0));
		panel.add(comp, BorderLayout.CENTER);
		panel.add(new JLabel(new ImageIcon(getClass().getResource("/pictures/star.gif"))), BorderLayout.LINE_END);		
		return panel;
	}
		
	/**
	 * A linear search by id that stops at the first match. If no document type has that id, the
	 * current selection stays unchanged, and nothing happens when the document section is
	 * disabled.
	 */
	private void setDocTypeBoxSelection(int id) {
		if (!isEnableDoc()) return;
		for (ComboClssValue docType: getDocTypesVector()) {
			if (docType.getId() == id) {
				docTypesBox.setSelectedItem(docType);
				break;
			}				
		}
	}

	//****************************************
	// REDEFINED METHODS
	
	protected String dialogTitle() {
		return "\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u043f\u043b\u0430\u0442\u0435\u0436\u0430";
	}
	
	/**
	 * Controls only whether the executor list rows are shown, not whether the list is used.
	 */
	protected boolean enableIspList() {
		return true;
	}
	
	protected String getPaymentTitle() {
		return "\u0422\u0438\u043f \u043f\u043b\u0430\u0442\u0435\u0436\u0430:";
	}
	
	/**
	 * When false, the money type row is hidden and getPayment leaves the pay document id unset.
	 */
	protected boolean enableMoneyType() {
		return true;
	}
	
	protected String getPaymentDateTitle() {
		return  "\u0414\u0430\u0442\u0430 \u043f\u043e\u0441\u0442\u0443\u043f\u043b\u0435\u043d\u0438\u044f:";
	}
	
	/**
	 * Follows isEnablePaymentDates unless overridden. It decides whether the UFK calendar is
	 * editable and whether the work methods fill it from getUfkDate or clear it.
	 */
	protected boolean isEnableUfkDate() {
		return isEnablePaymentDates();
	}
	
	protected boolean isEnablePaymentDates() {
		return true;
	}
	
	protected boolean isEnableDoc() {
		return true;
	}
	
	/**
	 * False here, so the payer section is absent unless a subclass enables it.
	 */
	protected boolean isEnablePayer() {
		return false;
	}
	
	/**
	 * Only affects the dialog height chosen in getDialogSize.
	 */
	protected boolean isEnablePenalty() {
		return false;
	}
	
	/**
	 * An index into the payment type array, not an id. workCreate passes it to setSelectedIndex,
	 * and with the default list index 5 is OP_TYPE_MONEY_PAID_OBJ. An override must stay within
	 * the array returned by createOperTypes.
	 */
	protected int getDefaultPaymentType() {
		return 5;
	}

	/**
	 * -1 means the document type follows the money type. Any other value is used as an index into
	 * the document type array.
	 */
	protected int getDefaultDocType() {
		return -1;
	}
	
	public boolean isEditInClosePeriod() {
		return editInClosePeriod;
	}

	/**
	 * Loads the operation with edit false, so the executor list holds only the operation's own
	 * executor. It then disables every field. The result of super.work() is ignored, so viewing
	 * never creates or changes anything.
	 */
	public void workView(FinanceOper oper) {
		editInClosePeriod = false;
		setOper(oper, false);	
		mode = MODE_VIEW;
		
		// Enable/disable components
		paymentTypeBox.setEnabled(false);
		moneyTypeBox.setEnabled(false);
		paymentDateCalendar.setEditable(false);
		paymentFactDateCalendar.setEditable(false);
		ufkDateCalendar.setEditable(false);
		summTextField.setEditable(false);
		notesField.setEditable(false);		
		ispListBox.setEnabled(false);
		// Sets the executor check box from the loaded list and disables it.
		initIspBox();
		if (isEnableDoc()) {
			docBox.setEnabled(false);
			docTypesBox.setEnabled(false);
			docDateCalendar.setEditable(false);
			docNumberField.setEditable(false);
		}		
		if (isEnablePayer()) {
			payerField.setEditable(false);
		}
				
		setSize(getDialogSize());
		
		super.work();
	}
	
	/**
	 * Opens the dialog for a fresh operation filled from the remembered or default values.
	 */
	public boolean workCreate() {
		editInClosePeriod = false;
		mode = MODE_CREATE;
		// Enable/disable components
		paymentTypeBox.setEnabled(true);
		moneyTypeBox.setEnabled(true);
		paymentDateCalendar.setEditable(true);
		paymentFactDateCalendar.setEditable(true);
		ufkDateCalendar.setEditable(isEnableUfkDate());
		summTextField.setEditable(true);
		notesField.setEditable(true);	
		// Restores the last index, which fires the money type listener. That listener syncs the
		// document type and, in create mode, writes the same index back. The stored index must be
		// -1 or a valid position in the four money types, or JComboBox throws
		// IllegalArgumentException.
		moneyTypeBox.setSelectedIndex(FinanceUtil.lastMoneyTypeIndex);
		if (isEnableDoc()) {
			docBox.setEnabled(true);
			docTypesBox.setEnabled(true);
			docDateCalendar.setEditable(true);
			docNumberField.setEditable(true);
			// Calling setSelected does not fire the check box's ActionListener, so the three
			// document fields are enabled explicitly just above.
			docBox.setSelected(true);
			if (getDefaultDocType() > -1) {
				docTypesBox.setSelectedIndex(getDefaultDocType());
			} else {
			    setDocTypeBoxSelection(((ComboClssValue)moneyTypeBox.getSelectedItem()).getId());
			}
			// Clears the document number left over from an earlier use of the same dialog.
			docNumberField.setText(null);
		}		
		if (isEnablePayer()) {
			payerField.setEditable(true);
			payerField.setText(null);
		}
		
		setSize(getDialogSize());
		
		// Reloads executors from the controller, which also unchecks isIspBox.
		initIspList();
		ispListBox.setEnabled(true);
		isIspBox.setEnabled(true);
		
		paymentTypeBox.setSelectedIndex(getDefaultPaymentType());
		// The document date defaults to the payment date but is replaced by the UFK date when one
		// is present. For example, if lastPaymentDate is null and lastUfkDate is set, the payment
		// date is today and the document date is the remembered UFK date.
		Date date = getPaymentDate();
		paymentDateCalendar.setDate(date);
		FinanceUtil.lastPaymentDate = date;
		Date docDate = date;
		if (isEnableUfkDate()) {
			date = getUfkDate();
			ufkDateCalendar.setDate(date);
			FinanceUtil.lastUfkDate = date;
			// The base getUfkDate never returns null, but an override may, and then the document
			// date keeps the payment date.
			if(date != null) {
				docDate = date;
			}
		} else {
			ufkDateCalendar.setDate(null);
		}
		paymentFactDateCalendar.setDate(getFactPaymentDate());
		if (isEnableDoc()) {
			docDateCalendar.setDate(docDate);		
		}
		summTextField.setValue(null);
		notesField.setText("");
		// Queued on the event thread so the focus request runs after this call has handed control
		// to the showing dialog, not while it is still hidden.
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				summTextField.requestFocus();
			}
		});
		
		boolean res = super.work();
		
		// Only a true result from super.work() passes the built payment to onCreate.
		if (res) {
			onCreate();			
		}
		
		return res;
	}
	
	/**
	 * Uses an existing operation as a template for a new one. initOper is not set, so getPayment
	 * builds an operation without the template's id. setOper runs with edit true, so the full
	 * executor list is loaded with the template's executor selected.
	 */
	public boolean workCreate(FinanceOper oper) {
		editInClosePeriod = false;
		mode = MODE_CREATE;
		// Enable/disable components
		paymentTypeBox.setEnabled(true);
		moneyTypeBox.setEnabled(true);
		paymentDateCalendar.setEditable(true);
		paymentFactDateCalendar.setEditable(true);
		ufkDateCalendar.setEditable(isEnableUfkDate());
		summTextField.setEditable(true);
		notesField.setEditable(true);		
		moneyTypeBox.setSelectedIndex(FinanceUtil.lastMoneyTypeIndex);
		if (isEnableDoc()) {
			docBox.setEnabled(true);
			docTypesBox.setEnabled(true);
			docDateCalendar.setEditable(true);
			docNumberField.setEditable(true);
			docBox.setSelected(true);			
		}		
		if (isEnablePayer()) {
			payerField.setEditable(true);			
		}				
		setSize(getDialogSize());
		initIspList();
		ispListBox.setEnabled(true);
		isIspBox.setEnabled(true);
		
		// Loads every field from the template. The selections below then apply the template's
		// type, money type, amount and notes over what setOper set.
		setOper(oper, true);
		
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				summTextField.requestFocus();
			}
		});
		
		for (FinanceOperType paymentType: getPaymentTypesVector()) {
			if (paymentType.getId() == oper.getType()) {
				paymentTypeBox.setSelectedItem(paymentType);
				break;
			}
		}
		if (oper.getPayDocId() != null) {			
			for (ComboClssValue moneyType: getMoneyTypesVector()) {				
				if (oper.getPayDocId() == moneyType.getId()) {
					moneyTypeBox.setSelectedItem(moneyType);
					break;
				}					
			}
			setDocTypeBoxSelection(oper.getPayDocId());
		}	
		
		// Replaces the value setOper took from getValueForSummField with the template's raw
		// getMoney() amount.
		summTextField.setValue(oper.getMoney());
		
		if (isEnablePayer()) {
			payerField.setText(oper.getPayer());
		}
		notesField.setText(oper.getNotes());		
		boolean res = super.work();
		
		if (res) {
			onCreate();			
		}
		
		return res;		
	}
	
	protected void onCreate() {
		controller.createPayment(getPayment());		
	}
	
	/**
	 * Edits an existing operation. The fields are loaded first, and then editability depends on
	 * whether the operation lies after the close period date.
	 */
	public boolean workEdit(FinanceOper oper) {	
		mode = MODE_EDIT;

		setOper(oper, true);
		initOper = oper;
		
		// The operation date must be strictly later than the close date. An operation dated on the
		// close date itself locks the type, money type, dates and amount, leaving notes, document
		// and payer editable. Both dates must be non-null, or isAfter throws NullPointerException.
		boolean canEdit = oper.getDate().isAfter(controller.getClosePeriodDate());
		editInClosePeriod = !canEdit;
		paymentTypeBox.setEnabled(canEdit);
		moneyTypeBox.setEnabled(canEdit);
		paymentDateCalendar.setEditable(canEdit);
		paymentFactDateCalendar.setEditable(canEdit);
		ufkDateCalendar.setEditable(isEnableUfkDate() && canEdit);
		summTextField.setEditable(canEdit);		
		notesField.setEditable(true);
		if (isEnableDoc()) {
			docBox.setEnabled(true);
			docTypesBox.setEnabled(true);
			docDateCalendar.setEditable(true);
			docNumberField.setEditable(true);
			docBox.setSelected(true);
			// The document type is recomputed here from the default index or the money type, after
			// setOper has loaded the operation.
			if (getDefaultDocType() > -1) {
				docTypesBox.setSelectedIndex(getDefaultDocType());
			} else {
			    setDocTypeBoxSelection(((ComboClssValue)moneyTypeBox.getSelectedItem()).getId());
			}			
		}		
		if (isEnablePayer()) {
			payerField.setEditable(true);			
		}
		
		setSize(getDialogSize());		
				
		// The executor list is not reloaded here; setOper with edit true has already filled it.
		ispListBox.setEnabled(true);
		isIspBox.setEnabled(true);
		
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				summTextField.requestFocus();
			}
		});
		
		boolean res = super.work();

		if (res) {
			onEdit();			
		}
		
		return res;		
	}

	/**
	 * A locked edit sends only the comment change. Otherwise the rebuilt operation, which carries
	 * initOper's id, goes through createPayment.
	 */
	protected void onEdit() {
		if (isEditInClosePeriod()) {
			controller.changePaymentComment(getPayment());
		} else {
			controller.createPayment(getPayment());
		}		
	}

	/**
	 * Works like workCreate, but stores initOper so getPayment keeps the original id, uid and
	 * principal operation. In this mode checkFields also consults isValidMatch, and confirmation
	 * goes through onCreate.
	 */
	public boolean workMatch(FinanceOper oper) {
		
		initOper = oper;
		mode = MODE_MATCH;
		editInClosePeriod = false;
		
		paymentTypeBox.setEnabled(true);
		moneyTypeBox.setEnabled(true);
		paymentDateCalendar.setEditable(true);
		paymentFactDateCalendar.setEditable(true);
		ufkDateCalendar.setEditable(isEnableUfkDate());
		summTextField.setEditable(true);
		notesField.setEditable(true);		
		moneyTypeBox.setSelectedIndex(FinanceUtil.lastMoneyTypeIndex);
		if (isEnableDoc()) {
			docBox.setEnabled(true);
			docTypesBox.setEnabled(true);
			docDateCalendar.setEditable(true);
			docNumberField.setEditable(true);
			docBox.setSelected(true);
			if (getDefaultDocType() > -1) {
				docTypesBox.setSelectedIndex(getDefaultDocType());
			} else {
			    setDocTypeBoxSelection(((ComboClssValue)moneyTypeBox.getSelectedItem()).getId());
			}
			docNumberField.setText(null);
		}		
		if (isEnablePayer()) {
			payerField.setEditable(true);
			payerField.setText(null);
		}
		
		setSize(getDialogSize());
		
		initIspList();
		ispListBox.setEnabled(true);
		isIspBox.setEnabled(true);
		
		Date date = getPaymentDate();
		paymentDateCalendar.setDate(date);
		FinanceUtil.lastPaymentDate = date;
		Date docDate = date;
		if (isEnableUfkDate()) {
			date = getUfkDate();
			ufkDateCalendar.setDate(date);
			FinanceUtil.lastUfkDate = date;
			if(date != null) {
				docDate = date;
			}
		} else {
			ufkDateCalendar.setDate(null);
		}
		paymentFactDateCalendar.setDate(getFactPaymentDate());		
		if (isEnableDoc()) {
			docDateCalendar.setDate(docDate);		
		}
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				summTextField.requestFocus();
			}
		});
		
		// The operation's type, money type, amount, payer and notes are applied over the defaults
		// set above, while the dates stay at their remembered or current values.
		for (FinanceOperType paymentType: getPaymentTypesVector()) {
			if (paymentType.getId() == oper.getType()) {
				paymentTypeBox.setSelectedItem(paymentType);
				break;
			}
		}
		if (oper.getPayDocId() != null) {			
			for (ComboClssValue moneyType: getMoneyTypesVector()) {				
				if (oper.getPayDocId() == moneyType.getId()) {
					moneyTypeBox.setSelectedItem(moneyType);
					break;
				}					
			}
			setDocTypeBoxSelection(oper.getPayDocId());
		}				
		summTextField.setValue(oper.getMoney());
		
		if (isEnablePayer()) {
			payerField.setText(oper.getPayer());
		}
		notesField.setText(oper.getNotes());		
		boolean res = super.work();
		
		if (res) {
			onCreate();			
		}
		
		return res;		
	}
	
	/**
	 * Returns the remembered payment date, or today converted through FieldTypes.toDate when none
	 * has been recorded yet.
	 */
	protected Date getPaymentDate() {
		return FinanceUtil.lastPaymentDate == null ? FieldTypes.toDate(LocalDate.now()) : FinanceUtil.lastPaymentDate;
	}
	
	/**
	 * Null leaves the fact date blank for new operations; subclasses may supply a default.
	 */
	protected Date getFactPaymentDate() {
		return null;
	}
	
	protected Date getUfkDate() {
		return FinanceUtil.lastUfkDate == null ? FieldTypes.toDate(LocalDate.now()) : FinanceUtil.lastUfkDate;
	}
	
	/**
	 * Records the date only in create and match. It copies the date to the document date only
	 * while the UFK date is empty, because a UFK date takes precedence for the document date, as
	 * in the work methods.
	 */
	protected void onPaymentDateChange() {
		Date date = paymentDateCalendar.getDate();
		if (date != null && (mode == MODE_CREATE || mode == MODE_MATCH)) {
			FinanceUtil.lastPaymentDate = date;
		}
		if (date != null && isEnableDoc() && ufkDateCalendar.getDate() == null) {
			docDateCalendar.setDate(date);
		}		
	}
	
	protected void onFactPaymentDateChange() {
	}
	
	/**
	 * Unlike the payment date, a non-null UFK date always overwrites the document date.
	 */
	protected void onUfkDateChange() {
		Date date = ufkDateCalendar.getDate();
		if (date != null && (mode == MODE_CREATE || mode == MODE_MATCH)) {
			FinanceUtil.lastUfkDate = date;
		}		
		if (date != null && isEnableDoc()) {
			docDateCalendar.setDate(date);
		}
	}
	
	/**
	 * Validation applies only in the modes where fields can change. View mode confirms without
	 * checks. On failure resetOkResult is called, so the work method that follows does not see a
	 * confirmed result.
	 */
	@Override
	protected void onOk() {
		if (mode == MODE_CREATE || mode == MODE_EDIT || mode == MODE_MATCH) {
			if (checkFields()) {
				super.onOk();
			} else {
				resetOkResult();
			}
		} else {
			super.onOk();
		}
	}
	
	/**
	 * Checks run in a fixed order: payment date, close period, amount, executor list, then match
	 * limit. The first failure shows its message and returns false, so later checks are not
	 * reached.
	 */
	protected boolean checkFields() {
		
		if (paymentDateCalendar.getDate() == null) {
			JOptionPane.showMessageDialog(this,
				    "\u041d\u0435 \u0443\u043a\u0430\u0437\u0430\u043d\u0430 \u0434\u0430\u0442\u0430 \u043f\u043e\u0441\u0442\u0443\u043f\u043b\u0435\u043d\u0438\u044f \u043f\u043b\u0430\u0442\u0435\u0436\u0430",
				    "\u041e\u0448\u0438\u0431\u043a\u0430",
				    JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The close-period test is skipped when editing an operation already in the closed period,
		// where workEdit has locked the date. The date must be strictly later: a payment dated on the close
		// date itself is rejected. If the close date cannot be read, the error is shown and
		// validation carries on.
		if (!editInClosePeriod) {
			try {
				LocalDate closePeriodDate = controller.getClosePeriodDate();
				if (!FormUtils.getDateFromCalendar(paymentDateCalendar).isAfter(closePeriodDate)) {
					JOptionPane.showMessageDialog(this,
						    "\u0414\u0430\u0442\u0430 \u043f\u043b\u0430\u0442\u0435\u0436\u0430 \u043d\u0430\u0445\u043e\u0434\u0438\u0442\u0441\u044f \u0432 \u0437\u0430\u043a\u0440\u044b\u0442\u043e\u043c \u043f\u0435\u0440\u0438\u043e\u0434\u0435",
						    "\u041e\u0448\u0438\u0431\u043a\u0430",
						    JOptionPane.ERROR_MESSAGE);				
					return false;
				}
			} catch (Exception e) {
				 controller.showError(e, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0438\u0442\u044c \u0434\u0430\u0442\u0443 \u0437\u0430\u043a\u0440\u044b\u0442\u043e\u0433\u043e \u043f\u0435\u0440\u0438\u043e\u0434\u0430");
			}
		}		

		try {
			// Normalises the text before parsing. For example, "1 234,50" becomes "1234.50". Only
			// whether parsing succeeds matters; the parsed number is discarded, and getSummValue
			// later reads the field's value.
			String s = summTextField.getText().replaceAll(",", ".");
			s = s.replace(" ", "");
			FinanceUtil.mvf.parseDouble(s);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this,
				    "\u041d\u0435\u0432\u0435\u0440\u043d\u043e\u0435 \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435 \u0432 \u043f\u043e\u043b\u0435 '\u0421\u0443\u043c\u043c\u0430'",
				    "\u041e\u0448\u0438\u0431\u043a\u0430",
				    JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// An executor list is required only when a type is selected, the list has more than one
		// entry, the type's id is in ospPayTypes, and the "no list" box is unchecked.
		if (paymentTypeBox.getSelectedItem() != null
				&& ispListBox.getItemCount() > 1
				&& FinanceOperType.ospPayTypes.contains(((FinanceOperType)paymentTypeBox.getSelectedItem()).getId())
				&& !isIspBox.isSelected()
				) {
			ComboClssValue selIsp = (ComboClssValue)ispListBox.getSelectedItem();
			boolean isNotSelect = true;
			// An entry with id 0 counts as no choice, just as getPayment turns id 0 into a null
			// executor id.
			if (selIsp != null && selIsp.getId() != 0) {
				isNotSelect = false;
			}
			if (isNotSelect) {
				JOptionPane.showMessageDialog(this,
					    "\u041d\u0435 \u0432\u044b\u0431\u0440\u0430\u043d \u0438\u0441\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0439 \u043b\u0438\u0441\u0442",
					    "\u041e\u0448\u0438\u0431\u043a\u0430",
					    JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// Only the match mode limits the amount through the isValidMatch hook, which always passes
		// in this class.
		if (mode == MODE_MATCH && !isValidMatch()) {
			JOptionPane.showMessageDialog(this,
				    "\u0421\u0443\u043c\u043c\u0430 \u043f\u0440\u0435\u0432\u044b\u0448\u0430\u0435\u0442 \u0441\u0443\u043c\u043c\u0443 \u043e\u0441\u043d\u043e\u0432\u043d\u043e\u0439 \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u0438",
				    "\u041e\u0448\u0438\u0431\u043a\u0430",
				    JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Copies one operation into every field. With edit true the executor list is reloaded from the
	 * controller; with edit false it is reduced to the operation's own executor.
	 */
	protected void setOper(FinanceOper oper, boolean edit) {
		
		// type of operation
		for (FinanceOperType paymentType: getPaymentTypesVector()) {
			if (paymentType.getId() == oper.getType()) {
				paymentTypeBox.setSelectedItem(paymentType);
				break;
			}
		}
		// operation document type
		if (oper.getPayDocId() != null) {			
			for (ComboClssValue moneyType: getMoneyTypesVector()) {				
				// getPayDocId() returns a boxed value that is compared with an int id, so Java
				// unboxes it and compares the numbers.
				if (oper.getPayDocId() == moneyType.getId()) {
					moneyTypeBox.setSelectedItem(moneyType);
					break;
				}					
			}
			setDocTypeBoxSelection(oper.getPayDocId());
		}
		// operation date
		if (oper.getDate() != null) {
			paymentDateCalendar.setDate(FieldTypes.toDate(oper.getDate()));
		} else {
			paymentDateCalendar.setDate(null);
		}
		// operation factual date
		if (oper.getFactDate() != null) {
			paymentFactDateCalendar.setDate(FieldTypes.toDate(oper.getFactDate()));
		} else {
			paymentFactDateCalendar.setDate(null);
		}
		// operation sum
		summTextField.setValue(getValueForSummField(oper));
		
		// UFK registry date
		if (oper.getUfkDate() != null) {
			ufkDateCalendar.setDate(FieldTypes.toDate(oper.getUfkDate()));
		} else {
			ufkDateCalendar.setDate(null);
		}
		kbkLabel.setText(controller.getFinObjectInfo().getKbk());
		kbkLabel.setForeground(controller.getFinObjectInfo().getKbkColor());

		// comment/notes
		if (oper.getNotes() != null) {
			notesField.setText(oper.getNotes());
			notesField.setCaretPosition(0);
		} else {
			notesField.setText("");
		}

		// payment doc. section
		if (isEnableDoc()) {
			// Checked only when the operation has a payment document id. setSelected does not fire
			// the ActionListener, so the enabled state of the document fields is left to the work
			// methods.
			docBox.setSelected(oper.getPaymentPayDocId() != null);
			if (oper.getPaymentPayDocDate() != null) {
				docDateCalendar.setDate(FieldTypes.toDate(oper.getPaymentPayDocDate()));
			} else {
				docDateCalendar.setDate(null);
			}
			if (oper.getPaymentPayDocNumb() != null) {
				docNumberField.setText(oper.getPaymentPayDocNumb());
			} else {
				docNumberField.setText("");
			}		
		}
		// executor list
		if (oper.getClaimExecId() != null) {
			ComboClssValue value = new ComboClssValue(oper.getClaimExecId(), oper.getClaimExecText());
			if (edit) { 
				initIspList();
				ispListBox.setSelectedItem(value);
			} else {
				ispListBox.removeAllItems();
				ispListBox.addItem(value);			
			}
		} else {
			initIspList();
			if (ispListBox.getItemCount() == 1) {
				ispListBox.removeAllItems();
				if (paymentTypeBox.getSelectedItem() != null && FinanceOperType.ospPayTypes.contains(((FinanceOperType)paymentTypeBox.getSelectedItem()).getId())) {
					ispListBox.addItem(new ComboClssValue(0, "<\u043d\u0435\u0442 \u0438\u0441\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u043e\u0433\u043e \u043b\u0438\u0441\u0442\u0430>"));
				} else {
					ispListBox.addItem(new ComboClssValue(0, "<\u043d\u0435\u0442>"));
				}
			}
		}
		
		// payer
		if (isEnablePayer()) {
			if (oper.getPayer() != null) {
				payerField.setText(oper.getPayer());
			} else {
				payerField.setText("");
			}
		}	
	}
	
	/**
	 * Replaces the whole list with the controller's executors and unchecks the "no list" box. The
	 * controller must return a non-null list.
	 */
	private void initIspList() {
		ispListBox.removeAllItems();
		List<ComboClssValue> claimExecs = controller.getClaimExecs();
		for (ComboClssValue claimExec: claimExecs) {
			ispListBox.addItem(claimExec);
		}
		isIspBox.setSelected(false);
	}
	
	/**
	 * For types in ospPayTypes with more than one entry, the box is checked exactly when index 0
	 * is selected; for other types its state is left as is. It is always disabled afterwards,
	 * since only view mode calls this.
	 */
	private void initIspBox() {
		if (paymentTypeBox.getSelectedItem() != null && FinanceOperType.ospPayTypes.contains(((FinanceOperType)paymentTypeBox.getSelectedItem()).getId())) {
			if (ispListBox.getItemCount() > 1) {
				if (ispListBox.getSelectedIndex() == 0) {
					isIspBox.setSelected(true);
				} else {
					isIspBox.setSelected(false);
				}
			} else {
				isIspBox.setSelected(false);
			}
		}
		isIspBox.setEnabled(false);
	}
	
	/**
	 * Built once per dialog and then reused, so selection by object identity stays stable.
	 */
	private FinanceOperType[] getPaymentTypesVector() {
		if (paymentTypesVector == null) {
			paymentTypesVector = createOperTypes();			
		}		
		return paymentTypesVector;
	}
	
	/**
	 * Array order fixes the indices that getDefaultPaymentType refers to. Reordering this list
	 * changes which type workCreate preselects.
	 */
	protected FinanceOperType[] createOperTypes() {
		return new FinanceOperType[] {FinanceOperType.OP_TYPE_MONEY_RETURN_OBJ, FinanceOperType.OP_TYPE_MONEY_RETURN_ISP_OBJ,					
				FinanceOperType.OP_TYPE_FEE_RETURN_OBJ, FinanceOperType.OP_TYPE_FEE_RETURN_ISP_OBJ,
				FinanceOperType.OP_TYPE_OBOGOSH_PAID_OBJ,
				FinanceOperType.OP_TYPE_MONEY_PAID_OBJ, FinanceOperType.OP_TYPE_MONEY_PAID_MIR_OBJ, FinanceOperType.OP_TYPE_MONEY_PAID_COURT_OBJ, FinanceOperType.OP_TYPE_MONEY_PAID_COURT_SPOR_OBJ, FinanceOperType.OP_TYPE_MONEY_PAID_DIRECT_OBJ,
				FinanceOperType.OP_TYPE_FEE_PAID_OBJ, FinanceOperType.OP_TYPE_FEE_PAID_MIR_OBJ, FinanceOperType.OP_TYPE_FEE_PAID_COURT_SPOR_OBJ, FinanceOperType.OP_TYPE_FEE_PAID_COURT_OBJ, FinanceOperType.OP_TYPE_FEE_PAID_DIRECT_OBJ,				 
				FinanceOperType.OP_TYPE_PERCENT_PAID_OBJ,
				FinanceOperType.OP_TYPE_SELL_ORDER_OBJ, FinanceOperType.OP_TYPE_SELL_ORDER_COURT_OBJ};
	}
	
	/**
	 * Ids here match document type ids, which setDocTypeBoxSelection relies on. The array order
	 * defines the indices stored in FinanceUtil.lastMoneyTypeIndex.
	 */
	private ComboClssValue[] getMoneyTypesVector() {
		if (moneyTypesVector == null) {
			moneyTypesVector = new ComboClssValue[] {
				new ComboClssValue(1, "\u041f\u043b\u0430\u0442\u0435\u0436\u043d\u043e\u0435 \u043f\u043e\u0440\u0443\u0447\u0435\u043d\u0438\u0435"),				
				new ComboClssValue(7, "\u041a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u044f \u0421\u0431\u0435\u0440. \u0431\u0430\u043d\u043a\u0430"),
				new ComboClssValue(12, "\u041c\u0435\u043c\u043e\u0440\u0438\u0430\u043b\u044c\u043d\u044b\u0439 \u043e\u0440\u0434\u0435\u0440"),
				new ComboClssValue(2, "\u041a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u044f \u041f\u043b\u0430\u0442\u0435\u0436\u043a\u0430")
			};
		}
		return moneyTypesVector;
	}

	/**
	 * getDefaultDocType, when not -1, is an index into this order.
	 */
	private ComboClssValue[] getDocTypesVector() {		
		if (docTypesVector == null) {
			docTypesVector = new ComboClssValue[] {
				new ComboClssValue(10, "\u0417\u0430\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435"),
				new ComboClssValue(8, "\u0417\u0430\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043e \u0432\u043e\u0437\u0432\u0440\u0430\u0442\u0435"),
				new ComboClssValue(2, "\u041a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u044f \u041f\u043b\u0430\u0442\u0435\u0436\u043a\u0430"),
				new ComboClssValue(7, "\u041a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u044f \u0421\u0431\u0435\u0440. \u0431\u0430\u043d\u043a\u0430"),
				new ComboClssValue(12, "\u041c\u0435\u043c\u043e\u0440\u0438\u0430\u043b\u044c\u043d\u044b\u0439 \u043e\u0440\u0434\u0435\u0440"),
				new ComboClssValue(11, "\u041e\u0431\u043d\u0443\u043b\u0435\u043d\u0438\u0435"),
				new ComboClssValue(13, "\u041f\u0438\u0441\u044c\u043c\u043e \u043c\u044d\u0440\u0430"),
				new ComboClssValue(1, "\u041f\u043b\u0430\u0442\u0435\u0436\u043d\u043e\u0435 \u043f\u043e\u0440\u0443\u0447\u0435\u043d\u0438\u0435"),
				new ComboClssValue(6, "\u041f\u043b\u0430\u0442\u0435\u0436\u043d\u044b\u0439 \u043e\u0440\u0434\u0435\u0440"),
				new ComboClssValue(9, "\u041f\u0440\u043e\u0442\u043e\u043a\u043e\u043b")				
			};	
		}
		return docTypesVector;
	}
	
	/**
	 * Casts the formatted field's committed value to Number, so it needs a value to have been set
	 * or committed before the call.
	 */
	protected double getSummValue() {
		return ((Number)summTextField.getValue()).doubleValue();				
	}
	
	/**
	 * Subclasses override this to show a different amount when an operation is loaded.
	 */
	protected double getValueForSummField(FinanceOper oper) {
		return oper.getMoneyForPaymentsTable();
	}
	
	/**
	 * Match validation hook; the base class accepts every amount.
	 */
	protected boolean isValidMatch() {
		return true; 		
	}
	
	
	/**
	 * Always builds a new FinanceOper. In edit and match it keeps the identity and fee data of
	 * initOper. In create it copies contract and fee data from the controller's first operation,
	 * if there is one.
	 */
	protected FinanceOper getPayment() {
		FinanceOper oper = new FinanceOper();
		if (mode == MODE_EDIT || mode == MODE_MATCH) {
			oper.setId(initOper.getId());
			oper.setPaymentId(initOper.getPaymentId());
			oper.setDogStopDate(initOper.getDogStopDate());
			oper.setFeeStopDate(initOper.getFeeStopDate());
			oper.setNoFeePeriods(initOper.getNoFeePeriods());
			oper.setFeeBasePeriods(initOper.getFeeBasePeriods());
			oper.setFeeBase(initOper.getFeeBase());
			oper.setUid(initOper.getUid());
			oper.setGisGmpUin(initOper.getGisGmpUin());
			oper.setPrincipalOper(initOper.getPrincipalOper());
		} else {
			List<FinanceOper> finOpers = controller.getFinOpers();
			if (finOpers.size() > 0) {
				oper.setDogStopDate(finOpers.get(0).getDogStopDate());
				oper.setFeeStopDate(finOpers.get(0).getFeeStopDate());
				oper.setNoFeePeriods(finOpers.get(0).getNoFeePeriods());
				oper.setFeeBasePeriods(finOpers.get(0).getFeeBasePeriods());
				oper.setFeeBase(finOpers.get(0).getFeeBase());
			}
		}
		// A payment type must be selected here, because its id, name and multiplier are all read.
		oper.setType(((FinanceOperType)paymentTypeBox.getSelectedItem()).getId());
		oper.setTypeName(((FinanceOperType)paymentTypeBox.getSelectedItem()).getName());
		if (enableMoneyType()) {
			oper.setPayDocId(((ComboClssValue)moneyTypeBox.getSelectedItem()).getId());
		}
		// checkFields has already rejected an empty payment date, so the not-null conversion
		// receives a date.
		oper.setDate((LocalDate)FieldTypes.castToTypeNotNull(paymentDateCalendar.getDate(), FieldTypes.DATE));
		if (isEnablePaymentDates()) {
			if (paymentFactDateCalendar.getDate() != null) {
				oper.setFactDate((LocalDate)FieldTypes.castToTypeNotNull(paymentFactDateCalendar.getDate(), FieldTypes.DATE));
			}
			if (ufkDateCalendar.getDate() != null) {
				oper.setUfkDate((LocalDate)FieldTypes.castToTypeNotNull(ufkDateCalendar.getDate(), FieldTypes.DATE));
			}
		}
		// The stored amount is the entered amount times the type's multiplier. For example, 100
		// entered with a multiplier of -1 is stored as -100.
		oper.setMoney(getSummValue() * ((FinanceOperType)paymentTypeBox.getSelectedItem()).getMultiplier());
		oper.setNotes(notesField.getText());		
		// When the document box is unchecked, the document fields stay unset on the new operation.
		if (isEnableDoc() && docBox.isSelected()) {
			oper.setPaymentPayDocId(((ComboClssValue)docTypesBox.getSelectedItem()).getId());
			oper.setPaymentPayDocDate((LocalDate)FieldTypes.castToTypeNullable(docDateCalendar.getDate(), FieldTypes.DATE));
			oper.setPaymentPayDocNumb(docNumberField.getText());
		}
		if (isEnablePayer()) {
			oper.setPayer(payerField.getText());
		}
		ComboClssValue ispList = (ComboClssValue)ispListBox.getSelectedItem();
		// Both a null selection and the id 0 placeholder store a null executor id.
		if (ispList != null && ispList.getId() > 0) {
			oper.setClaimExecId(ispList.getId());
		} else {
			oper.setClaimExecId(null);
		}		
		return oper;
	}
	
	// ******************************************************

	public JComponent getMainPanel() {
		return mainPanel;
	}

	public void setMainPanel(JComponent mainPanel) {
		this.mainPanel = mainPanel;
	}

	public GridBagConstraints getGbc() {
		return gbc;
	}
	
	public void setGbc(GridBagConstraints gbc) {
		this.gbc = gbc;
	}	
	
	//***********************************************

	private Dimension getDialogSize() {
		if (isEnableDoc() && isEnablePayer()) {
			if (isEnablePenalty()) {
				return new Dimension(650, 510);
			} else {
				return new Dimension(650, 480);
			}
		} else {
			return new Dimension(650, 440);
		}
	}
	
}
