/*
 * Drives a regression valuation in a Swing dialog: it searches market monitoring records, lets the
 * user pick pricing factors found on them, fits price on those factors and saves the model.
 * initLayout wires buttons and combos to submitSearch, calcRegression, showChart, saveFactors and
 * addAnalogues, then calls initData, so dataSet must already be set, as initAdditionData does.
 * calcRegression groups fetched rows by GUID, sorts records by price, splits them alternately into
 * learning and control samples, checks outliers and normality, and fits least squares on the
 * learning sample. Its results stay in shared fields that the charts and saveFactors read, so
 * those need a completed run.
 */
package com.galsavex.wc.procedure.cadval.ui;

import static com.galsavex.wc.sqlmodel.GenerateNodes.and;
import static com.galsavex.wc.sqlmodel.GenerateNodes.genEqJoin;
import static com.galsavex.wc.sqlmodel.GenerateNodes.genFieldContainsString;
import static com.galsavex.wc.sqlmodel.GenerateNodes.genFieldEqualConst;
import static com.galsavex.wc.sqlmodel.GenerateNodes.genFieldEqualsString;
import static com.galsavex.wc.sqlmodel.GenerateNodes.genIsNotNull;
import static com.galsavex.wc.sqlmodel.GenerateNodes.or;

import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalIn;
import com.galsavex.wc.sqlmodel.partquerys.SQLGroup;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoinType;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.TwoColumnConstraint;
import com.galsavex.wc.swing.TwoColumnLayout;
import com.galsavex.wc.swing.component.ButtonsPanel;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.component.filteredlist.FilteredList;
import com.galsavex.wc.swing.component.filteredlist.FilteredListModelData;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;
import com.galsavex.wc.swing.component.objectselection.ObjectSelection;
import com.galsavex.wc.swing.component.objectselection.SimpleObjectSelectionModel;
import com.galsavex.wc.swing.dialog.ExceptionDialog;
import com.galsavex.wc.swing.dialog.ProgressDialog;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.cadval.SampleStatData;
import com.galsavex.wc.util.cadval.StatUtil;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularMatrixException;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategoryChartBuilder;
import org.knowm.xchart.Histogram;
import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.XYChart;
import org.knowm.xchart.XYChartBuilder;
import org.knowm.xchart.XYSeries;
import org.knowm.xchart.internal.chartpart.Chart;
import org.knowm.xchart.style.Styler;
import org.threeten.bp.temporal.TemporalAccessor;

public class RegressionAnalysisUI extends ComponentUIDialog<DataSet> {

	/**
	 * Headers for the sampleData rows built in calcRegression. Column 0 is the price. Column 1 is
	 * the gs statistic, with its three critical values in columns 2 to 4. Column 5 is the g
	 * statistic, with its three in columns 6 to 8. The sample renderer reads the critical values
	 * by these offsets, so the order must stay.
	 */
	private static String[] sampleColumnNames = new String[] {"Стоимость","T","Tкр 0,1","Tкр 0,05","Tкр 0,025","G","Gкр 0,1","Gкр 0,05","Gкр 0,025"};
	
	/**
	 * Headers for titenData. Column 0 is the 1-based outlier count, columns 1 and 2 are the first
	 * and last L values, and column 3 is the critical value that the Titjen-Moore renderer
	 * compares both against.
	 */
	private static String[] titenColumnNames = new String[] {"Количество выбросов","L перв.","L посл.","С крит"};
	
	/**
	 * Headers for the coding table. Column 0 shows a qualitative value's name and column 1 its
	 * code. Column 1 is what the save action compares with codingValues and writes back.
	 */
	private static String[] codingColumnNames = new String[] {"Значение фактора","Код"};
	
	/**
	 * The dialog's input record. initData reads it for a preset group, and saveFactors and
	 * addAnalogues read Pricing_ID from it.
	 */
	private DataSet dataSet;
	
	/**
	 * Its right-hand values are the selected factors, read by both calcRegression and saveFactors.
	 * submitSearch replaces the whole model after each search.
	 */
	private ObjectSelection<PricingFactor> objectSelection;
	/**
	 * calcRegression builds a new correlation model on every run and swaps it into
	 * correlationTable, so this first instance only backs the empty table.
	 */
	private CorrelationTableModel correlationTableModel;
	private JTable correlationTable;
	private RegressionStatsTableModel regressionStatsTableModel;
	private JTable regressionStatsTable;
	private VarianceTableModel varianceTableModel;
	private JTable varianceTable;
	private RegressionCoefsTableModel regressionCoefsTableModel;
	/**
	 * Holds the Smirnov-Grubbs and Grubbs rows. setDataVector replaces them on every run.
	 */
	private DefaultTableModel sampleTableModel;
	private JTable sampleTable;
	private DefaultTableModel titenTableModel;
	private JTable titenTable;
	private JTable regressionCoefsTable;
	private DefaultTableModel codingTableModel;
	private JTable codingTable;
	private JTable learningTable;
	private JTable controlTable;
	/**
	 * Both result models are rebuilt by calcRegression. createVariationChart reads their result
	 * columns, so a chart with computed prices needs a finished run.
	 */
	private ResultTableModel learningTableModel;
	private ResultTableModel controlTableModel;
	private JLabel learningLabel;
	private JLabel controlLabel;
	/**
	 * paintResult adds computed prices to the variation chart. paintMidResult is enabled only
	 * while paintResult is ticked, and it replaces the actual series with midpoints and error
	 * bars.
	 */
	private JCheckBox paintResult;
	private JCheckBox paintMidResult;

	/**
	 * Created lazily by getErrorDialog and reused for every error message.
	 */
	private ExceptionDialog errorDialog;
	
	/**
	 * English locale gives '.' decimals. With at most three fraction digits and no grouping,
	 * 1234567.8912 formats as "1234567.891".
	 */
	private static NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
	static {
		nf.setMaximumFractionDigits(3);
		nf.setGroupingUsed(false);
	}
	
	/**
	 * Replaced by a new panel each time a chart is drawn. showChart and showFactorChart find the
	 * container through its current parent, so the panel must stay attached after each swap.
	 */
	private XChartPanel chartPanel;
	
	/**
	 * Shows the mean absolute percentage error over the learning sample. Its background turns
	 * green below 10%, orange below 15% and red otherwise.
	 */
	private JTextField approximErrorField;
	private JTextField controlApproximErrorField;
	private JTextField variationKoefField;
	private JTextField saoField;
	private JTextField assimField;
	private JTextField excessField;
	private JTextField rsField;
	private JLabel saoLabel;
	/**
	 * When ticked, the next calcRegression cuts firstError records from the cheap end and
	 * lastError from the dear end. It stays disabled until a run finds a positive count.
	 */
	private JCheckBox removeErrorsBox;
	private JLabel factorsLabel;
	/**
	 * Lists the selected factors in selection order, so its selected index doubles as the column
	 * index into the price factor arrays.
	 */
	private JComboBox<PricingFactor> factorsBox;
	private JComboBox<String> chartBox;
	/**
	 * Index 0 is the whole sample, 1 the learning sample, 2 the control sample, and 3 draws both
	 * as separate series. Every chart builder switches on this index.
	 */
	private JComboBox<String> variationBox;
	private FilteredList<Object> groupField;
	private FilteredList<Object> zonesField;
	private JTextField dispField;
	private JTextField cadNumField;
	private CalendarComboBox fromBox;
	private CalendarComboBox toBox;
	/**
	 * Index 0 fits raw values. Index 1 takes the log of factor values and price, and index 2 the
	 * log of price only. calcRegression and saveFactors both read the selected entry.
	 */
	private JComboBox<Object> modelBox;
	private JTable analogTable;
	
	/**
	 * While true, submitSearch sets preferred widths on analog columns 1 to 3 after each data
	 * load.
	 */
	private boolean firstRun = true;
	/**
	 * Trim counts for the two ends of the price-sorted records. calcRegression sets each to the
	 * larger of its Smirnov-Grubbs and Titjen-Moore counts, and does so only while removeErrorsBox
	 * is unticked.
	 */
	private int firstError = 0;
	private int lastError = 0;
	
	public boolean isHideButtons() {
		return true;
	}
	
	/**
	 * Stores wctx, which the analog table uses to open a record, and dm, whose title is set here.
	 */
	public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, MessagesInterface messager)
	        throws Exception {
	    this.wctx = wctx;
	    this.dm = dm;
	    this.dm.setTitle("Регрессионный анализ");
	}
	    
	/**
	 * initData reads this dataset, so it has to be set before initLayout finishes.
	 */
	@Override
	public void initAdditionData(DataSet additionParam) throws Exception {
		dataSet = additionParam;
	}	
	

	/**
	 * Rows from the coding lookup for the chosen factor, in code order. Each is an Object[] of ID,
	 * Name and code. The save action matches them to codingTable rows by index.
	 */
	private List<Object> codingValues;
	/**
	 * Prices of all records in ascending order after any trim. They are on log scale for model
	 * indices 1 and 2. The chart builders and the sample checks read this list.
	 */
	private List<Double> priceList;
	/**
	 * Prices at even positions of the sorted records. controlPriceList holds the odd ones, so the
	 * two interleave back into priceList.
	 */
	private List<Double> leaningPriceList;
	private List<Double> controlPriceList;
	/**
	 * The factors selected at the last calcRegression or saveFactors. Its order fixes the column
	 * order of every factor array and the beta indices.
	 */
	private List<PricingFactor> factors;
	/**
	 * MarketMonitoring_ID values removed by hand from the analog table. calcRegression skips their
	 * rows, and submitSearch clears the list.
	 */
	private List<Integer> manualRemoveIds = new ArrayList<Integer>();
	/**
	 * One row per record, in the same order as priceList, and one column per factor, in factors
	 * order. The learning and control arrays follow the same alternating split.
	 */
	private double[][] priceFactors;
	private double[][] leaningPriceFactors;
	private double[][] controlPriceFactors;
	/**
	 * Headers for the analog table. Index 8 holds MarketMonitoring_ID, which the show, remove and
	 * add actions read by that column number.
	 */
	private Vector<Object> columnNames;
	private JLabel countLabel;
	/**
	 * Ids that setIdsCondition turns into an IN filter when submitSearch runs with filter false.
	 * initData starts it empty.
	 */
	private ArrayList<Object> editMonitoringIds;
	/**
	 * Coefficients of the last successful fit, intercept first. The field stays null after a
	 * singular matrix, and saveFactors builds its formula from it.
	 */
	private double[] beta;
	/**
	 * Builds tabs for the sample, the sample checks, the regression, the results and the charts,
	 * with the model choice above and the calculate button below. Listeners are attached here.
	 * initData runs at the end because it needs analogTable and columnNames. The group lookup
	 * opens a live data access, so this method can throw.
	 */
	public void initLayout() throws Exception {

		setSize(800, 600);
		setLayout(new BorderLayout());
		
		//корреляция - regressionStatsTable - coefTable
		JPanel northPanel = new JPanel(new BorderLayout());

		// A single-cell grid lets the scroll pane fill the titled panel.
		JPanel correlationPanel = new JPanel(new GridLayout(1,1));
		correlationPanel.setBorder(new TitledBorder("Корреляция"));
		correlationTableModel = new CorrelationTableModel();
		correlationTable = new JTable(correlationTableModel);
		correlationTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {

			// DefaultTableCellRenderer.setBackground also stores the colour as its unselected
			// background, so after one highlighted cell every later cell would inherit it. These
			// fields keep the first colours seen, so plain cells can be reset on each call.
			private Color defaultColor  = null;
			private Color selectedColor  = null;
			
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				Component component = super.getTableCellRendererComponent(
						table, value, isSelected, hasFocus, row, column);
				
				if (isSelected) {
					// The first background seen is cached and reused, so special cells can be
					// reset to the stock colours later.
					if (selectedColor == null) {
						selectedColor = component.getBackground();
					}
					
					// The price row, the diagonal (row == column - 1 because of the label column)
					// and non-numeric cells keep the plain colours.
					if (row == table.getRowCount() - 1 || row == column - 1 || !(value instanceof Double)) {
						component.setBackground(selectedColor);
						component.setForeground(Color.WHITE);
					} else {
						color(component, table, (Double) value, row, column);
					}
				} else {
					if (defaultColor == null) {
						defaultColor  = component.getBackground();
					}
					
					if (row == table.getRowCount() - 1 || row == column - 1 || !(value instanceof Double)) {
						component.setBackground(defaultColor);
						component.setForeground(Color.BLACK);
					} else {
						color(component, table, (Double) value, row, column);
					}
				}

				return component;
			}
			
			private void color(Component component, JTable table, Double value, int row, int column) {
				// Only pairs with |r| >= 0.8 are highlighted. Strong negative pairs are always
				// orange.
				if (value >= 0.8) {
					// Row rowCount-1 holds correlations with price, and column 0 holds labels, so
					// a factor in row r sits in column r+1. A strong positive pair is red when
					// both factors relate to price with the same sign, and orange otherwise.
					Double c1 = (Double) table.getValueAt(table.getRowCount() - 1, column);
					Double c2 = (Double) table.getValueAt(table.getRowCount() - 1, row + 1);
					
					if (c1 > 0 && c2 > 0 || c1 < 0 && c2 < 0) {
						component.setBackground(Color.RED);
					} else {
						component.setBackground(Color.ORANGE);
					}
					component.setForeground(Color.BLACK);
				} else if (value <= -0.8) {
					component.setBackground(Color.ORANGE);
					component.setForeground(Color.BLACK);
				}
			}
		});
		correlationPanel.setMinimumSize(new Dimension(400, 200));
		correlationPanel.setPreferredSize(new Dimension(400, 200));
		correlationPanel.setSize(new Dimension(400, 200));
		correlationPanel.add(new JScrollPane(correlationTable));
		
		northPanel.add(correlationPanel, BorderLayout.CENTER);
		
		// Three equal rows: regression statistics, variance analysis and coefficients.
		JPanel centerPanel = new JPanel(new GridLayout(3, 1));
		JPanel regressionStatsPanel = new JPanel(new BorderLayout());
		regressionStatsPanel.setBorder(BorderFactory.createTitledBorder("Регрессионная статистика"));
		regressionStatsTableModel = new RegressionStatsTableModel();
		regressionStatsTable = new JTable(regressionStatsTableModel);
		regressionStatsTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {

			// Same reset scheme as the correlation renderer: the cached first colours undo any
			// background left by a coloured cell.
			private Color defaultColor  = null;
			private Color selectedColor  = null;
			
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				Component component = super.getTableCellRendererComponent(
						table, value, isSelected, hasFocus, row, column);
				
				if (isSelected) {
					if (selectedColor == null) {
						selectedColor = component.getBackground();
					}
					
					// Only the cell at row 1, column 1 is graded: green from 0.8, orange from 0.6,
					// otherwise red.
					if (row == 1 && column == 1 && value instanceof Double) {
						color(component, table, (Double) value, row, column);
					} else {
						component.setBackground(selectedColor);
						component.setForeground(Color.WHITE);
					}
				} else {
					if (defaultColor == null) {
						defaultColor  = component.getBackground();
					}
					
					if (row == 1 && column == 1 && value instanceof Double) {
						color(component, table, (Double) value, row, column);
					} else {
						component.setBackground(defaultColor);
						component.setForeground(Color.BLACK);
					}
				}

				return component;
			}

			private void color(Component component, JTable table, Double value, int row, int column) {
				// Thresholds are inclusive. Exactly 0.8 gives green and exactly 0.6 gives orange.
				if (value >= 0.8) {
					component.setBackground(Color.GREEN.brighter());
				} else if (value >= 0.6) {
					component.setBackground(Color.ORANGE);
				} else {
					component.setBackground(Color.RED);
				}
				component.setForeground(Color.BLACK);
			}
		});
		regressionStatsPanel.add(new JScrollPane(regressionStatsTable));
		centerPanel.add(regressionStatsPanel);
		
		JPanel variancePanel = new JPanel(new BorderLayout());
		variancePanel.setBorder(BorderFactory.createTitledBorder("Дисперсионный анализ"));
		varianceTableModel = new VarianceTableModel();
		varianceTable = new JTable(varianceTableModel);
		varianceTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {

			// Cached colours, reset as in the other renderers.
			private Color defaultColor  = null;
			private Color selectedColor  = null;
			
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				Component component = super.getTableCellRendererComponent(
						table, value, isSelected, hasFocus, row, column);
				
				if (isSelected) {
					if (selectedColor == null) {
						selectedColor = component.getBackground();
					}
					
					if (row == 0 && column > 2 && value instanceof Double) {
						color(component, table, (Double) value, row, column);
					} else {
						component.setBackground(selectedColor);
						component.setForeground(Color.WHITE);
					}
				} else {
					if (defaultColor == null) {
						defaultColor  = component.getBackground();
					}
					
					if (row == 0 && column > 2 && value instanceof Double) {
						color(component, table, (Double) value, row, column);
					} else {
						component.setBackground(defaultColor);
						component.setForeground(Color.BLACK);
					}
				}
				return component;
			}

			private void color(Component component, JTable table, Double value, int row, int column) {
				// Both coloured cells of row 0 take the same colour, decided by whether cell (0,3)
				// exceeds cell (0,4).
				if ((Double)table.getValueAt(0, 3) > (Double)table.getValueAt(0, 4)) {
					component.setBackground(Color.GREEN.brighter());
				} else {
					component.setBackground(Color.RED);
				}
				component.setForeground(Color.BLACK);
			}
		});
		variancePanel.add(new JScrollPane(varianceTable));
		centerPanel.add(variancePanel);
		
		JPanel coefsPanel = new JPanel(new BorderLayout());
		coefsPanel.setBorder(BorderFactory.createTitledBorder("Коэффициенты"));
		regressionCoefsTableModel = new RegressionCoefsTableModel();
		regressionCoefsTable = new JTable(regressionCoefsTableModel);
		regressionCoefsTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {

			// Cached colours, reset as in the other renderers.
			private Color defaultColor  = null;
			private Color selectedColor  = null;
			
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				Component component = super.getTableCellRendererComponent(
						table, value, isSelected, hasFocus, row, column);
				
				if (isSelected) {
					if (selectedColor == null) {
						selectedColor = component.getBackground();
					}
					
					if (column == 1 || column == 4 && value instanceof Double) {
						color(component, table, (Double) value, row, column);
					} else {
						component.setBackground(selectedColor);
						component.setForeground(Color.WHITE);
					}
				} else {
					if (defaultColor == null) {
						defaultColor  = component.getBackground();
					}
					
					if (column == 1 || column == 4 && value instanceof Double) {
						color(component, table, (Double) value, row, column);
					} else {
						component.setBackground(defaultColor);
						component.setForeground(Color.BLACK);
					}
				}
				return component;
			}

			private void color(Component component, JTable table, Double value, int row, int column) {
				// p-values in column 4 are graded for factor rows only. Row 0 keeps the
				// component's current background. Column 1 is always yellow.
				if (column == 4) {
					// In the coefficient data that calcRegression builds, row 0 is the intercept.
					if (row > 0) {
						// Thresholds are strict. A p-value of exactly 0.03 is orange and exactly
						// 0.05 is red.
						if (value < 0.03) {
							component.setBackground(Color.GREEN);
						} else if (value < 0.05) {
							component.setBackground(Color.ORANGE);
						} else {
							component.setBackground(Color.RED);
						}
					}
				} else {
					component.setBackground(Color.YELLOW);
				}
				component.setForeground(Color.BLACK);
			}
		});
		coefsPanel.add(new JScrollPane(regressionCoefsTable));
		centerPanel.add(coefsPanel);

		JPanel southPanel = new JPanel(new BorderLayout());
		approximErrorField = new JTextField("");
		approximErrorField.setEditable(false);
		approximErrorField.setMinimumSize(new Dimension(100, approximErrorField.getHeight()));
		approximErrorField.setPreferredSize(new Dimension(100, approximErrorField.getHeight()));
		// Two rows of label and field, with the learning error above the control error.
		JPanel aPanel = new JPanel(new GridLayout(2, 2));
		aPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		aPanel.add(new JLabel("Ошибка аппроксимации (обучающая выборка): "));
		aPanel.add(approximErrorField);
		controlApproximErrorField = new JTextField("");
		controlApproximErrorField.setEditable(false);
		controlApproximErrorField.setMinimumSize(new Dimension(100, controlApproximErrorField.getHeight()));
		controlApproximErrorField.setPreferredSize(new Dimension(100, controlApproximErrorField.getHeight()));
		// aPanel uses GridLayout, which ignores the BorderLayout constraints, so these two
		// components fill the second row in add order.
		aPanel.add(new JLabel("Ошибка аппроксимации (контрольная выборка): "), BorderLayout.WEST);
		aPanel.add(controlApproximErrorField, BorderLayout.CENTER);
		southPanel.add(aPanel, BorderLayout.WEST);
		
		//factors - codingTable
		objectSelection = new ObjectSelection<PricingFactor>(new SimpleObjectSelectionModel());
		objectSelection.setMinimumSize(new Dimension(400, 200));
		objectSelection.setPreferredSize(new Dimension(400, 200));
		objectSelection.setSize(new Dimension(400, 200));
		// Selecting a factor loads its qualitative values into the coding table, and a null
		// selection leaves the table as it was. Lookup failures are only printed, and the data
		// access is closed in every case.
		objectSelection.addSelectedListener(new ValueChangeListener2<PricingFactor>() {
			@Override
			public void valueChanged(JComponent source, PricingFactor factor) {
				if (factor != null) {
					DataAccessInterface dai = null;
					try {
						dai = ctx.getDataAccess();
						List<SQLOrderElement> order = new ArrayList<SQLOrderElement>();
						order.add(new SQLOrderElement(true, new SQLField("QualitativeCode")));
						// Values are ordered by code. codingValues keeps the ID, Name and code
						// triples that the save action later compares against and writes by ID.
						codingValues = dai.lookUpList("QualitativeValues_ID,Name,QualitativeCode", null, "Значения_качественных_цф", genFieldEqualConst("PricingFactorsTerr_ID", factor.id), new SQLOrder(order));
						// Column 0 gets the name and column 1 the code, so codingTable row i
						// matches codingValues index i.
						Object[][] data = new Object[codingValues.size()][2];
						
						for (int i = 0; i < codingValues.size(); i++) {
							data[i][0] = ((Object[])codingValues.get(i))[1];
							data[i][1] = ((Object[])codingValues.get(i))[2];
						}
						
						// setDataVector replaces rows and headers at once. DefaultTableModel cells
						// are editable by default, which is how codes get changed before saving.
						codingTableModel.setDataVector(data, codingColumnNames);
						codingTable.revalidate();
						codingTable.repaint();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						ctx.closeDataAccess(dai);
					}
				}
			}
		});
		
		JPanel factorsPanel = new JPanel(new BorderLayout());
		factorsPanel.setBorder(new TitledBorder("Ценообразующие факторы"));
		factorsPanel.add(objectSelection, BorderLayout.NORTH);
		
		codingTableModel = new DefaultTableModel(codingColumnNames, 0);
		codingTable = new JTable(codingTableModel);
		JPanel codingPanel = new JPanel(new BorderLayout());
		codingPanel.setBorder(BorderFactory.createTitledBorder("Кодировка качественных факторов"));
		codingPanel.setMinimumSize(new Dimension(400, 200));
		codingPanel.setPreferredSize(new Dimension(400, 200));
		codingPanel.setSize(new Dimension(400, 200));
		codingPanel.add(new JScrollPane(codingTable), BorderLayout.CENTER);

		AbstractAction codingAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The descriptor is looked up outside the try, so a failure here is not caught by
				// this action.
				FactDscrValue fdv = FactDscrValue.getFactDscrByUniqueKey("QualitativeValues_ID", ctx.getModelId(), ctx.getMmm());
				FactSourceInterface fsi = null;
				
				try {
						for (int i = 0; i < codingValues.size(); i++) {
							// Only rows whose code differs from the loaded value are written, and
							// the fact source opens on the first such row. Running this before any
							// factor is chosen fails inside the try, and the failure is only
							// printed.
							if (!codingTableModel.getValueAt(i, 1).equals(((Object[])codingValues.get(i))[2])) {
								if (fsi == null) {
									fsi = ctx.getFactSource(fdv.getId());
								}
								// The fact carries the row's ID as key with flag false and the
								// edited code with flag true, so changeFact updates that one
								// qualitative value.
								Fact f = new Fact(fdv.getId());
								f.addFactAttr(fdv.getPkFactDscrAttrId(), ((Object[])codingValues.get(i))[0], false);
								f.addFactAttr(fdv.getFactDscrAttrByAlias("QualitativeCode").getId(), codingTableModel.getValueAt(i, 1), true);

								fsi.changeFact(f);
							}
						}
						
						// Confirmation is shown even when nothing changed.
						JOptionPane.showMessageDialog(RegressionAnalysisUI.this, "Кодировка успешно сохранена!", "Изменение кодировки ЦОФ", JOptionPane.PLAIN_MESSAGE);
					} catch (Exception e1) {
						e1.printStackTrace();
					} finally {
						ctx.closeFactSource(fsi);
					}
					
			}
		};
		
		codingAction.putValue(Action.NAME, "Сохранить");
		
		// The save button sits under the coding table.
		ButtonsPanel cbp = new ButtonsPanel();
		cbp.addButton(codingAction);
		codingPanel.add(cbp, BorderLayout.SOUTH);
		
		JPanel samplePanel = new JPanel(new BorderLayout());
		samplePanel.setBorder(BorderFactory.createTitledBorder("Критерии однородности, Смирнова-Граббса, Граббса"));
		sampleTableModel = new DefaultTableModel(sampleColumnNames, 0);
		sampleTable = new JTable(sampleTableModel);
		sampleTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {

			// Cached colours, reset as in the other renderers.
			private Color defaultColor  = null;
			private Color selectedColor  = null;
			
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				Component component = super.getTableCellRendererComponent(
						table, value, isSelected, hasFocus, row, column);
				
				if (isSelected) {
					if (selectedColor == null) {
						selectedColor = component.getBackground();
					}
					
					// Only columns 1 and 5 holding a value are graded. Rows beyond the head and
					// tail ranges of the statistics have null there and stay plain.
					if ((column == 1 || column == 5) && value != null) {
						color(component, table, (Double) value, row, column);
					} else {
						component.setBackground(selectedColor);
						component.setForeground(Color.WHITE);
					}
				} else {
					if (defaultColor == null) {
						defaultColor  = component.getBackground();
					}
					
					if ((column == 1 || column == 5) && value != null) {
						color(component, table, (Double) value, row, column);
					} else {
						component.setBackground(defaultColor);
						component.setForeground(Color.BLACK);
					}
				}

				return component;
			}
			
			private void color(Component component, JTable table, Double value, int row, int column) {
				// Column 1 is compared with columns 2 and 4 and passes when lower. Column 5 is
				// compared with columns 6 and 8 and passes when higher. Green means it clears the
				// first threshold, orange the second, and red neither.
				Double stat = (Double) table.getValueAt(row, column);
				Double crit_01 = (Double) table.getValueAt(row, column + 1);
				Double crit_02 = (Double) table.getValueAt(row, column + 3);
				// By the headers, column 2 is the 0.1 level and column 4 the 0.025 level. A gs of
				// 2.0 against 2.3 and 2.7 is green, 2.5 is orange and 2.8 is red.
				if (column == 1) {
					if (stat < crit_01) {
						component.setBackground(Color.GREEN.brighter());
					} else if (stat < crit_02) {
						component.setBackground(Color.ORANGE);
					} else {
						component.setBackground(Color.RED);
					}
				} else {
					// For column 5, column 6 holds the 0.1 level and column 8 the 0.025 level. A g
					// of 3 against 2.5 and 2.9 is green, and 2.7 is orange.
					if (stat > crit_01) {
						component.setBackground(Color.GREEN.brighter());
					} else if (stat > crit_02) {
						component.setBackground(Color.ORANGE);
					} else {
						component.setBackground(Color.RED);
					}
				}
				
				component.setForeground(Color.BLACK);
			}
		});
		samplePanel.add(new JScrollPane(sampleTable), BorderLayout.CENTER);
		

		JPanel titenPanel = new JPanel(new BorderLayout());
		titenPanel.setBorder(BorderFactory.createTitledBorder("Критерии однородности Титьена-Мура"));
		titenTableModel = new DefaultTableModel(titenColumnNames, 0);
		titenTable = new JTable(titenTableModel);
		titenTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {

			// Cached colours, reset as in the other renderers.
			private Color defaultColor  = null;
			private Color selectedColor  = null;
			
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				Component component = super.getTableCellRendererComponent(
						table, value, isSelected, hasFocus, row, column);
				
				if (isSelected) {
					if (selectedColor == null) {
						selectedColor = component.getBackground();
					}
					
					// The count column and the critical column stay plain, and null cells are
					// skipped.
					if ((column == 1 || column == 2) && value != null) {
						color(component, table, (Double) value, row, column);
					} else {
						component.setBackground(selectedColor);
						component.setForeground(Color.WHITE);
					}
				} else {
					if (defaultColor == null) {
						defaultColor  = component.getBackground();
					}
					if ((column == 1 || column == 2) && value != null) {
						color(component, table, (Double) value, row, column);
					} else {
						component.setBackground(defaultColor);
						component.setForeground(Color.BLACK);
					}
				}

				return component;
			}
			
			private void color(Component component, JTable table, Double value, int row, int column) {
				// Column 3 holds the critical value, and an L value above it is shown as passing,
				// matching the counting rule in calcRegression.
				Double crit = (Double) table.getValueAt(row, 3);
				if (value > crit) {
					component.setBackground(Color.GREEN.brighter());
				} else {
					component.setBackground(Color.RED);
				}
				
				component.setForeground(Color.BLACK);
			}
		});
		titenPanel.add(new JScrollPane(titenTable), BorderLayout.CENTER);

		JPanel normPanel = new JPanel(new BorderLayout());
		normPanel.setBorder(BorderFactory.createTitledBorder("Анализ выборки на нормальность"));
		
		// Five rows of label and field, with 5-pixel gaps.
		JPanel normParamsPanel = new JPanel(new GridLayout(5, 2, 5, 5));
		normParamsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		normParamsPanel.add(new JLabel("Коэффициент вариации (норма < 33): "));
		variationKoefField = new JTextField("");
		variationKoefField.setEditable(false);
		variationKoefField.setMinimumSize(new Dimension(100, variationKoefField.getHeight()));
		variationKoefField.setPreferredSize(new Dimension(100, variationKoefField.getHeight()));
		normParamsPanel.add(variationKoefField);
		saoLabel = new JLabel("Среднее абсолютное отклонение: ");
		normParamsPanel.add(saoLabel);
		saoField = new JTextField("");
		saoField.setEditable(false);
		saoField.setMinimumSize(new Dimension(100, saoField.getHeight()));
		saoField.setPreferredSize(new Dimension(100, saoField.getHeight()));
		normParamsPanel.add(saoField);
		normParamsPanel.add(new JLabel("Коэффициент ассиметрии ( |G1| < 3Sg1 ): "));
		assimField = new JTextField("");
		assimField.setEditable(false);
		assimField.setMinimumSize(new Dimension(100, assimField.getHeight()));
		assimField.setPreferredSize(new Dimension(100, assimField.getHeight()));
		normParamsPanel.add(assimField);
		normParamsPanel.add(new JLabel("Коэффициент эксцесса ( |G2| < 5Sg2 ): "));
		excessField = new JTextField("");
		excessField.setEditable(false);
		excessField.setMinimumSize(new Dimension(100, excessField.getHeight()));
		excessField.setPreferredSize(new Dimension(100, excessField.getHeight()));
		normParamsPanel.add(excessField);
		normParamsPanel.add(new JLabel("Размах варьирования: "));
		rsField = new JTextField("");
		rsField.setEditable(false);
		rsField.setMinimumSize(new Dimension(100, rsField.getHeight()));
		rsField.setPreferredSize(new Dimension(100, rsField.getHeight()));
		normParamsPanel.add(rsField);
		
		normPanel.add(normParamsPanel, BorderLayout.WEST);
		
		JPanel removeErrorsPanel = new JPanel(new BorderLayout());
		removeErrorsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		removeErrorsBox = new JCheckBox("Исключить выбросы");
		removeErrorsBox.setEnabled(false);
		removeErrorsPanel.add(removeErrorsBox, BorderLayout.WEST);
		
		// p0 is the sample tab: filters on top, the analog table in the middle, and the record
		// count and action buttons below.
		JPanel p0 = new JPanel(new BorderLayout());
		// With the row count fixed at 1, GridLayout derives the column count from the components
		// added, so the four filter cells share the width.
		JPanel p0North = new JPanel(new GridLayout(1, 7, 10, 10));
		p0North.setBorder(BorderFactory.createTitledBorder("Фильтр"));
		
		JPanel paramPanel = new JPanel(new TwoColumnLayout());
		// The group choices are read once while the layout is built, and the connection is closed
		// even if the lookup throws.
		DataAccessInterface dai = ctx.getDataAccess();
		List<Object> list;
		try {
			list = dai.lookUpList("AllowTypeCode", "Сегментация_виды_исп", null);
			// The leading null lets the group list be cleared.
			list.add(0, null);// to allow deselection "группу"
		} finally {
			ctx.closeDataAccess(dai);
		}
		
		// Later code casts this model to DefaultTableModel for setDataVector and removeRow.
		analogTable = new JTable(new AnalogTableModel());
		// The automatic sorter serves the empty table. submitSearch installs its own sorter with
		// numeric comparators after every load.
		analogTable.setAutoCreateRowSorter(true);
		countLabel = new JLabel();
		
		paramPanel.add(new JLabel("Группа"), TwoColumnConstraint.LEFT);
		FilteredListModelData<Object> listModel = new FilteredListModelData<Object>(list);
		groupField = new FilteredList<Object>(listModel);
		paramPanel.add(groupField, TwoColumnConstraint.RIGHT);
		p0North.add(paramPanel);

		paramPanel = new JPanel(new TwoColumnLayout());
		paramPanel.add(new JLabel("Кадастровый номер"), TwoColumnConstraint.LEFT);
		cadNumField = new JTextField();
		// Shared by the cadastral number and location fields. Releasing Enter in either runs the
		// same filtered search as the Apply button.
		KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					submitSearch(true);
				}
			}
		};
		cadNumField.addKeyListener(keyAdapter);
		paramPanel.add(cadNumField, TwoColumnConstraint.RIGHT);
		p0North.add(paramPanel);
		
		paramPanel = new JPanel(new TwoColumnLayout());
		paramPanel.add(new JLabel("Местоположение"), TwoColumnConstraint.LEFT);
		dispField = new JTextField();
		dispField.addKeyListener(keyAdapter);
		paramPanel.add(dispField, TwoColumnConstraint.RIGHT);
		p0North.add(paramPanel);
		
		JButton submitFilter = new JButton("Применить");
		// Nine names go into a vector sized for eight, and Vector grows to hold them. Each header
		// matches the row layout built in submitSearch.
		columnNames = new Vector<Object>(8);
		columnNames.add("Группа");
		columnNames.add("Наименование");
		columnNames.add("Кадастровый номер");
		columnNames.add("Местоположение");
		columnNames.add("Площадь");
		columnNames.add("Цена");
		columnNames.add("УПЦ");
		columnNames.add("Дата публикации");
		columnNames.add("Код");
		submitFilter.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				submitSearch(true);
			}
		});
		p0North.add(submitFilter);
		
		JPanel p0Center = new JPanel(new BorderLayout());
		p0Center.add(new JScrollPane(analogTable), BorderLayout.CENTER);
		
		// GridLayout ignores the BorderLayout constraints used below, so the count row comes first
		// and the button row second, in add order.
		JPanel p0South = new JPanel(new GridLayout(2, 1));
		JPanel s1Panel = new JPanel(new BorderLayout());
		s1Panel.add(countLabel, BorderLayout.WEST);
		JPanel s2Panel = new JPanel(new BorderLayout());
		
		p0South.add(s1Panel, BorderLayout.NORTH);
		
		JButton showBotton = new JButton("Показать в форме");
		analogTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a left double-click opens the record. JTable.getValueAt converts the view
				// row to the model row.
				if(e.getButton() == MouseEvent.BUTTON1){
					if(e.getClickCount() == 2){
						// Column 8 holds MarketMonitoring_ID. A double-click opens the record
						// under the pointer.
						Integer pkId = (Integer) analogTable.getValueAt(analogTable.rowAtPoint(e.getPoint()), 8);
						wctx.getErrors().showErrorRecordData(ctx.getBankId(), "MarketMonitoring_ID", pkId, null, null);
			    	} 
				}
			}
		});
		showBotton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only the first selected row is opened.
				int[] selectedRows = analogTable.getSelectedRows();
				if (selectedRows.length > 0) {
					Integer pkId = (Integer) analogTable.getValueAt(selectedRows[0], 8);
					wctx.getErrors().showErrorRecordData(ctx.getBankId(), "MarketMonitoring_ID", pkId, null, null);
				}
			}
		});
		
		JButton removeBotton = new JButton("Исключить");
		removeBotton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] selectedRows = analogTable.getSelectedRows();
				for (int selectedRow : selectedRows) {
					// Ids are read before removal, through view indices. They stay excluded from
					// calcRegression until the next search clears the list.
					manualRemoveIds.add((Integer) analogTable.getValueAt(selectedRow, 8));
				}
				
				List<Integer> modelRows = new ArrayList<Integer>(selectedRows.length);
				for (int selectedRow : selectedRows) {
					// Selected rows are view indices under the sorter and must be converted before
					// removing from the model.
					modelRows.add(analogTable.getRowSorter().convertRowIndexToModel(selectedRow));
				}
				// Selection comes in view order, which need not match model order under the
				// sorter, so the model rows are sorted before removal.
				Collections.sort(modelRows);
				
				int deleteCount = 0;
				// Model rows are sorted ascending, and each removal shifts later rows up by one.
				// For model rows 2, 5 and 7 the calls remove 2, then 4, then 5.
				for (int selectedRow : modelRows) {
					((DefaultTableModel)analogTable.getModel()).removeRow(selectedRow - deleteCount);
					deleteCount++;
				}
				// The count is read from the table after removal, so it reflects the rows still
				// shown.
				countLabel.setText("Количество записей: " + analogTable.getRowCount());
				
			}
		});
		
		// Adds only the selected rows. The save button on the result tab adds all rows.
		JButton toEtalonBotton = new JButton("Добавить в определение кадастровой стоимости");
		toEtalonBotton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addAnalogues(false);
			}
		});
		
		JPanel etButtonsPanel = new JPanel(new GridLayout(1, 3));
		etButtonsPanel.add(showBotton);
		etButtonsPanel.add(removeBotton);
		etButtonsPanel.add(toEtalonBotton);
		
		s2Panel.add(etButtonsPanel, BorderLayout.WEST);
		p0South.add(s2Panel, BorderLayout.CENTER);
		
		p0.add(p0North, BorderLayout.NORTH);
		p0.add(p0Center, BorderLayout.CENTER);
		p0.add(p0South, BorderLayout.SOUTH);
		
		// p1 is the check tab: factor choice and coding on top, outlier tables in the middle, and
		// normality fields with the trim checkbox below.
		JPanel p1 = new JPanel(new BorderLayout());
		JPanel p1North = new JPanel(new BorderLayout());
		JPanel p1South = new JPanel(new BorderLayout());
		
		p1North.add(factorsPanel, BorderLayout.WEST);
		p1North.add(codingPanel, BorderLayout.CENTER);
		
		p1.add(p1North, BorderLayout.NORTH);
		
		// A default GridLayout has one row, so the two outlier tables sit side by side.
		JPanel p1Center = new JPanel(new GridLayout());
		p1Center.add(samplePanel);
		p1Center.add(titenPanel);
		
		p1.add(p1Center, BorderLayout.CENTER);
		
		p1South.add(normPanel, BorderLayout.CENTER);
		p1South.add(removeErrorsPanel, BorderLayout.SOUTH);
		
		p1.add(p1South, BorderLayout.SOUTH);
		
		// p2 is the regression tab: correlation on top, the three statistics tables in the centre
		// and the error fields below.
		JPanel p2 = new JPanel(new BorderLayout());
		p2.add(northPanel, BorderLayout.NORTH);
		p2.add(centerPanel, BorderLayout.CENTER);
		p2.add(southPanel, BorderLayout.SOUTH);
		
		JPanel p3 = new JPanel(new BorderLayout());
		// A blank chart gives showChart a parent to work with. It stays hidden until the first run
		// makes it visible.
		chartPanel = new XChartPanel(new XYChart(100, 100));
		chartPanel.setVisible(false);
		
		JPanel chartControlPanel = new JPanel(new BorderLayout());
		chartControlPanel.setBorder(BorderFactory.createTitledBorder("Выбор графика"));
		JPanel chartBoxesPanel = new JPanel(new GridLayout(4, 2));
		chartBoxesPanel.add(new JLabel("Выборка"));
		// Changing the sample redraws through showChart, which does nothing before the first run.
		variationBox = new JComboBox<String>(new String[]{"Вся", "Обучающая", "Контрольная", "Обучающая/Контрольная"});
		variationBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showChart();
			}
		});
		chartBoxesPanel.add(variationBox);
		chartBoxesPanel.add(new JLabel("График"));
		// The index order here matches the cases in showChart, and indices above 0 also show the
		// factor combo.
		chartBox = new JComboBox<String>(new String[]{"Вариационный ряд стоимостей", "Зависимость стоимости от ценообразующего фактора", "Распределение объектов по занчениям ценообразующего фактора"});
		chartBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showChart();
			}
		});
		chartBoxesPanel.add(chartBox);
		
		// Changing the factor redraws only the factor-dependent charts.
		factorsBox = new JComboBox<PricingFactor>();
		factorsBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFactorChart();
			}
		});
		factorsLabel = new JLabel("Ценообразующий фактор");
		chartBoxesPanel.add(factorsLabel);
		chartBoxesPanel.add(factorsBox);
		factorsBox.setVisible(false);
		factorsLabel.setVisible(false);
		
		paintResult = new JCheckBox("Включить отображение рассчитанной стоимости");
		paintResult.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Midpoints only make sense with computed values shown, so that box follows this
				// one.
				paintMidResult.setEnabled(paintResult.isSelected());
				showChart();
			}
		});
		chartBoxesPanel.add(paintResult);
		
		paintMidResult = new JCheckBox("Включить отображение средних значений");
		// Starts disabled because paintResult starts unticked.
		paintMidResult.setEnabled(false);
		paintMidResult.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showChart();
			}
		});
		chartBoxesPanel.add(paintMidResult);
		chartControlPanel.add(chartBoxesPanel, BorderLayout.WEST);
		
		p3.add(chartPanel, BorderLayout.CENTER);
		p3.add(chartControlPanel, BorderLayout.NORTH);
		
		JPanel p4 = new JPanel(new BorderLayout());
		JPanel p4Inner = new JPanel(new GridLayout(2, 1));
		JPanel p4Buttons = new JPanel(new BorderLayout());
		JButton saveResButton = new JButton("Сохранить расчет");
		saveResButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// saveFactors catches and reports its own failures, so addAnalogues still runs
				// after a failed save and adds every analog row.
				saveFactors();
				addAnalogues(true);
			}
		});
		p4Buttons.add(saveResButton, BorderLayout.WEST);
		
		JPanel learningPanel = new JPanel(new BorderLayout());
		learningPanel.setBorder(BorderFactory.createTitledBorder("Обучающая выборка"));
		JPanel learningEndPanel = new JPanel(new BorderLayout());
		JPanel controlPanel = new JPanel(new BorderLayout());
		controlPanel.setBorder(BorderFactory.createTitledBorder("Контрольная выборка"));
		JPanel controlEndPanel = new JPanel(new BorderLayout());
		
		// Both tables get their models from calcRegression.
		learningTable = new JTable();
		controlTable = new JTable();
		learningLabel = new JLabel();
		controlLabel = new JLabel();
		
		learningPanel.add(new JScrollPane(learningTable), BorderLayout.CENTER);
		learningEndPanel.add(learningLabel, BorderLayout.EAST);
		learningPanel.add(learningEndPanel, BorderLayout.PAGE_END);
		
		controlPanel.add(new JScrollPane(controlTable), BorderLayout.CENTER);
		controlEndPanel.add(controlLabel, BorderLayout.EAST);
		controlPanel.add(controlEndPanel, BorderLayout.PAGE_END);
		
		p4Inner.add(learningPanel);
		p4Inner.add(controlPanel);
		p4.add(p4Inner, BorderLayout.CENTER);
		p4.add(p4Buttons, BorderLayout.SOUTH);
		
		// Tab order: sample, checks, regression, results, charts.
		JTabbedPane tab = new JTabbedPane();
		tab.addTab("Выборка", p0);
		tab.addTab("Проверка выборки", p1);
		tab.addTab("Регрессия", p2);
		tab.addTab("Результат", p4);
		tab.addTab("Графики", p3);
		
		// Any exception from calcRegression, including number parse failures and library
		// rejections, ends up in the error dialog here.
		AbstractAction regressionAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					calcRegression();
				} catch (Exception e1) {
					getErrorDialog().showError(e1, "Не удалось рассчитать регрессионную модель");
				}
			}
		};
		
		regressionAction.putValue(Action.NAME, "Рассчитать");
		
		ButtonsPanel bp = new ButtonsPanel();
		bp.addButton(regressionAction);
		JPanel modelPanel = new JPanel(new BorderLayout());
		modelPanel.setBorder(BorderFactory.createTitledBorder("Вид модели"));
		// Item order sets the model index that calcRegression and saveFactors test. saveFactors
		// writes the selected item itself as ModelType.
		modelBox = new JComboBox<Object>();
		modelBox.addItem("Линейная");
		modelBox.addItem("Степенная");
		modelBox.addItem("Экспоненциальная");
		modelPanel.add(modelBox, BorderLayout.WEST);
		
		add(modelPanel, BorderLayout.NORTH);
		add(tab, BorderLayout.CENTER);
		add(bp, BorderLayout.SOUTH);
		
		// Runs last, after analogTable and the columnNames vector exist.
		initData();
	}

	/**
	 * Redraws the chart tab from the current combos and checkboxes by replacing chartPanel. It
	 * needs priceList from an earlier run. The factor combo is refreshed here so that the factor
	 * charts index the right columns.
	 */
	private void showChart() {
		
		// Nothing is drawn until a regression has filled priceList.
		if (priceList != null && priceList.size() != 0) {
			// The factor selector only matters for charts 1 and 2.
			factorsLabel.setVisible(chartBox.getSelectedIndex() > 0);
			factorsBox.setVisible(chartBox.getSelectedIndex() > 0);
			
			// chartParent is p3, which holds the chart in its centre.
			Container chartParent = chartPanel.getParent();
			// Each chart needs a new XChartPanel, so the old one is detached and the new one put
			// in the centre.
			chartParent.remove(chartPanel);
			// factorsBox is refilled whenever it no longer matches factors. Its index is used as the
			// factor column, so its order must follow factors.
			if (!factorsBoxMatches()) {
				// The panel is already detached at this point, so any action event fired while
				// refilling reaches showFactorChart with no parent and draws nothing.
				factorsBox.removeAllItems();
				for (PricingFactor factor: factors) {
					factorsBox.addItem(factor);
				}
			}
			// Only three chart types exist. The default branch re-adds the detached panel
			// unchanged.
			switch (chartBox.getSelectedIndex()) {
				case 0: {
					chartPanel = new XChartPanel(createVariationChart());
					break;
				}
				
				case 1: {
					chartPanel = new XChartPanel(createPriceByFactorsChart());
					break;
				}
				
				case 2: {
					chartPanel = new XChartPanel(createObjectByFactorsChart());
					break;
				}
				
				default:
					break;
			}
			
			chartParent.add(chartPanel, BorderLayout.CENTER);
			chartParent.revalidate();
			chartParent.repaint();
		}
	}

	/**
	 * Compares ids in order, so the same factors in a new order count as a mismatch and trigger a
	 * refill.
	 */
	private boolean factorsBoxMatches() {
		if (factorsBox.getItemCount() != factors.size()) {
			return false;
		}
		for (int i = 0; i < factors.size(); i++) {
			if (factorsBox.getItemAt(i).id != factors.get(i).id) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a histogram of the chosen factor's values, counting records per bin, for the sample
	 * picked in variationBox. The factor column is factorsBox's selected index.
	 */
	private Chart createObjectByFactorsChart() {
		CategoryChart chart = getCategoryChart("Значение фактора", "Количество объектов");
		// Mode 3 draws learning and control as two series with 10 bins each.
		if (variationBox.getSelectedIndex() == 3) {
			List<Double> data = new ArrayList<Double>(leaningPriceList.size());
			for (int i = 0; i < leaningPriceList.size(); i++) {
				data.add(leaningPriceFactors[i][factorsBox.getSelectedIndex()]);
			}
			Histogram histogram = new Histogram(data, 10);
			chart.addSeries("Обучающая выборка", histogram.getxAxisData(), histogram.getyAxisData());
					
			data = new ArrayList<Double>(controlPriceList.size());
			for (int i = 0; i < controlPriceList.size(); i++) {
				data.add(controlPriceFactors[i][factorsBox.getSelectedIndex()]);
			}
			histogram = new Histogram(data, 10);
			chart.addSeries("Контрольная выборка", histogram.getxAxisData(), histogram.getyAxisData());
		} else {
			List<Double> values = priceList;
			double[][] factorValues = priceFactors;
			// The whole sample gets 20 histogram bins. Each half gets 10.
			int numBins = 20;
			String name = "Вся выборка";
			switch (variationBox.getSelectedIndex()) {
				case 1:
					values = leaningPriceList;
					factorValues = leaningPriceFactors;
					numBins = 10;
					name = "Обучающая выборка";
					break;
				case 2:
					values = controlPriceList;
					factorValues = controlPriceFactors;
					numBins = 10;
					name = "Контрольная выборка";
					break;
				default:
					break;
			}
			List<Double> data = new ArrayList<Double>(values.size());
			for (int i = 0; i < values.size(); i++) {
				data.add(factorValues[i][factorsBox.getSelectedIndex()]);
			}
			
			Histogram histogram = new Histogram(data, numBins);
			chart.addSeries(name, histogram.getxAxisData(), histogram.getyAxisData());
		}
		
		
		
		return chart;
	}

	/**
	 * Plots prices against their 1-based rank in sorted order. Single-sample modes can add
	 * computed prices, or midpoints with error bars. Mode 3 draws only the two price series.
	 */
	private Chart createVariationChart() {
		XYChart chart = getXYChart(XYSeries.XYSeriesRenderStyle.Scatter);
		if (variationBox.getSelectedIndex() == 3) {
			List<Integer> nums = new ArrayList<Integer>(leaningPriceList.size());
			for (int i = 0; i < leaningPriceList.size(); i++) {
				nums.add(i+1);
			}
			chart.addSeries("Обучающая выборка", nums, leaningPriceList);
			
			nums = new ArrayList<Integer>(controlPriceList.size());
			for (int i = 0; i < controlPriceList.size(); i++) {
				nums.add(i+1);
			}
			chart.addSeries("Контрольная выборка", nums, controlPriceList);
		} else {
			List<Double> values = priceList;
			String name = "Вся выборка";
			// typePainting records which sample is shown: 0 the whole sample, 1 learning, 2
			// control.
			int typePainting = 0;
			switch (variationBox.getSelectedIndex()) {
				case 1:
					values = leaningPriceList;
					name = "Обучающая выборка";
					typePainting = 1;
					break;
				case 2:
					values = controlPriceList;
					name = "Контрольная выборка";
					typePainting = 2;
					break;
				default:
					break;
			}
				
			// The x values are 1-based ranks. The price lists are already sorted ascending, so the
			// scatter shows the ordered variation series.
			List<Integer> nums = new ArrayList<Integer>(values.size());
			for (int i = 0; i < values.size(); i++) {
				nums.add(i+1);
			}
			
			// With both boxes ticked, midpoints with error bars replace the actual series. The
			// null x list lets XChart number the points from 1.
			if (paintMidResult.isSelected() && paintResult.isSelected()) {
				List<Double> resultColumnData = new ArrayList<Double>();
				List<Double> barData = new ArrayList<Double>();
				
				if (typePainting == 1) {
					List<Double> learningResults = learningTableModel.getResultColumnData();
					
					for (int i = 0; i < learningResults.size(); i++) {
						if (i < leaningPriceList.size())
							if (learningResults.get(i) != null && leaningPriceList.get(i) != null) {
								// The point sits halfway between the computed and actual price,
								// and the error bar spans half their difference, so the bar
								// reaches exactly from one to the other. For actual 100 and
								// computed 120 this gives mid 110 and bar 10, covering 100 to 120.
								resultColumnData.add((learningResults.get(i) + leaningPriceList.get(i)) / 2);
								barData.add((learningResults.get(i) - leaningPriceList.get(i)) / 2);
							}
					}
					
					chart.addSeries("Рассчитанная выборка", null, resultColumnData, barData);
				}
				
				if (typePainting == 2) {
					List<Double> controlResults = controlTableModel.getResultColumnData();
					for (int i = 0; i < controlResults.size(); i++) {
						if (i < controlPriceList.size())
							if (controlResults.get(i) != null && controlPriceList.get(i) != null) {
								resultColumnData.add((controlResults.get(i) + controlPriceList.get(i)) / 2);
								barData.add((controlResults.get(i) - controlPriceList.get(i)) / 2);
							}
							
					}
					chart.addSeries("Рассчитанная выборка", null, resultColumnData, barData);
				}
				
				if (typePainting == 0) {
					List<Double> learningResults = learningTableModel.getResultColumnData();
					List<Double> controlResults = controlTableModel.getResultColumnData();;
					
					// size is the longer of the two lists, so the interleave below reaches every
					// entry.
					int size = 0;
					
					if (learningResults.size() < controlResults.size()) {
						size = controlResults.size();
					} else {
						size = learningResults.size();
					}
					
					// Interleaving learning[0], control[0], learning[1], ... restores the sorted
					// order of the whole sample, because the split took alternate positions. Index
					// i of resultColumnData therefore lines up with priceList index i.
					for (int i = 0; i < size; i++) {
						if (i < learningResults.size())
							if (learningResults.get(i) != null) {
								resultColumnData.add(learningResults.get(i));
							}
						if (i < controlResults.size()) {
							if (controlResults.get(i) != null) {
								resultColumnData.add(controlResults.get(i));
							}
							
						}
					}
					
					// Midpoints pair resultColumnData[i] with priceList[i]. This holds because the
					// interleave restored the sorted order.
					List<Double> midData = new ArrayList<Double>();
					for (int i = 0; i < resultColumnData.size(); i++) {
						if (i < priceList.size())
							if (priceList.get(i) != null && resultColumnData.get(i) != null) {
								midData.add((resultColumnData.get(i) + priceList.get(i)) / 2);
								barData.add((resultColumnData.get(i) - priceList.get(i)) / 2);
							}
					}
					chart.addSeries("Рассчитанная выборка", null, midData, barData);
				}
				
			}

			// With computed prices only, they are drawn as a second series next to the actual
			// prices.
			if (paintResult.isSelected() && !paintMidResult.isSelected()) {
				List<Double> resultColumnData = new ArrayList<Double>();
				
				if (typePainting == 1) {
					// With a null x, the computed values are numbered 1, 2, 3, in line with the
					// ranks of the sorted learning prices.
					resultColumnData = learningTableModel.getResultColumnData();;
					chart.addSeries("Рассчитанная выборка", resultColumnData);
				}
				
				if (typePainting == 2) {
					resultColumnData = controlTableModel.getResultColumnData();
					chart.addSeries("Рассчитанная выборка", resultColumnData);
				}
				
				if (typePainting == 0) {
					List<Double> learningResults = learningTableModel.getResultColumnData();
					List<Double> controlResults = controlTableModel.getResultColumnData();;
					
					int size = 0;
					
					if (learningResults.size() < controlResults.size()) {
						size = controlResults.size();
					} else {
						size = learningResults.size();
					}
					
					for (int i = 0; i < size; i++) {
						if (i < learningResults.size())
							if (learningResults.get(i) != null) {
								resultColumnData.add(learningResults.get(i));
							}
						if (i < controlResults.size()) {
							if (controlResults.get(i) != null) {
								resultColumnData.add(controlResults.get(i));
							}
							
						}
					}
					
					chart.addSeries("Рассчитанная выборка", null, resultColumnData);
				}
				
			}
			
			// With midpoints on, the midpoint series takes the place of the actual-price series
			// instead of being drawn over it.
			if (!paintMidResult.isSelected()) {
				chart.addSeries(name, nums, values);
			}
		}
		
		
		
		return chart;
	}

	/**
	 * Plots price against the chosen factor's value for the selected sample. Mode 3 overlays
	 * learning and control.
	 */
	private Chart createPriceByFactorsChart() {
		XYChart chart = getXYChart(XYSeries.XYSeriesRenderStyle.Scatter);
		
		if (variationBox.getSelectedIndex() == 3) {
			List<Double> factorValues = new ArrayList<Double>(leaningPriceList.size());
			for (int i = 0; i < leaningPriceList.size(); i++) {
				factorValues.add(leaningPriceFactors[i][factorsBox.getSelectedIndex()]);
			}
			chart.addSeries("Обучающая выборка", factorValues, leaningPriceList);
					
			factorValues = new ArrayList<Double>(controlPriceList.size());
			for (int i = 0; i < controlPriceList.size(); i++) {
				factorValues.add(controlPriceFactors[i][factorsBox.getSelectedIndex()]);
			}
			chart.addSeries("Контрольная выборка", factorValues, controlPriceList);
		} else {
			List<Double> values = priceList;
			double[][] factorValues = priceFactors;
			String name = "Вся выборка";
			switch (variationBox.getSelectedIndex()) {
				case 1:
					values = leaningPriceList;
					factorValues = leaningPriceFactors;
					name = "Обучающая выборка";
					break;
				case 2:
					values = controlPriceList;
					factorValues = controlPriceFactors;
					name = "Контрольная выборка";
					break;
				default:
					break;
			}
			List<Double> data = new ArrayList<Double>(values.size());
			for (int i = 0; i < values.size(); i++) {
				data.add(factorValues[i][factorsBox.getSelectedIndex()]);
			}
			
			chart.addSeries(name, data, values);
		}
		
		
		return chart;
	}

	/**
	 * Redraws after the factor combo changes. A null parent means showChart has detached the panel
	 * or not added it yet.
	 */
	private void showFactorChart() {
		Container chartParent = chartPanel.getParent();
		// Runs only while a chart panel is attached. Chart 0 does not depend on the factor and is
		// re-added unchanged.
		if (chartParent != null) {
			chartParent.remove(chartPanel);
			
			// Only charts 1 and 2 depend on the factor. Other indices keep the same panel.
			switch (chartBox.getSelectedIndex()) {
				case 1:
					chartPanel = new XChartPanel(createPriceByFactorsChart());
					break;
				case 2:
					chartPanel = new XChartPanel(createObjectByFactorsChart());
					break;
				default:
					break;
			}
			
			chartParent.add(chartPanel, BorderLayout.CENTER);
			chartParent.revalidate();
			chartParent.repaint();
		}
	}

	/**
	 * Resets the analog table to empty headers and resets the id list. If the dataset names a
	 * group, the group selector is preset to it and locked, so searches and addAnalogues use that
	 * group.
	 */
	private void initData() {
		try {
			groupField.setEnabled(true);
			
			// A group fixed by the dataset is preset and locked.
			Object allowType = dataSet.getField("UtilizationSegment_AllowTypeCode");
			if (allowType != null) {
				groupField.setValue(allowType);
				groupField.setEnabled(false);
			}
			
			((DefaultTableModel)analogTable.getModel()).setDataVector(new Vector(8), columnNames);
			// Starts empty, so a search with filter false matches only ids added later.
			editMonitoringIds = new ArrayList<Object>();
			
		} catch (DDAException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the full analysis for the selected factors and the current filter fields. It fetches
	 * factor values and prices, validates that each record has one value per factor, sorts and
	 * optionally trims, and splits the records. It then fills the outlier and normality checks,
	 * fits the learning sample, and fills the statistics, coefficients, result tables and charts.
	 */
	private void calcRegression() throws Exception {
		factors = objectSelection.getRightValues();
		// At least one factor must be selected, otherwise nothing is queried.
		if (factors.size() < 1) {
			JOptionPane.showMessageDialog(this, "Не выбраны ценообразующие факторы","Ошибка",JOptionPane.ERROR_MESSAGE);
			return;
		}
		// factorIds keeps selection order, and indexOf on it maps a factor id to its column.
		List<Integer> factorIds = new ArrayList<Integer>();
		List<String> factorNames = new ArrayList<String>();
		for (PricingFactor factor : factors) {
			factorIds.add(factor.id);
			factorNames.add(factor.name);
		}
		// factorNames holds an empty label at index 0, factor names at 1 to k, and price at k+1.
		// Index i then matches beta index i and the correlation model's column labels.
		factorNames.add(0, "");
		factorNames.add("Стоимость");
		
		DataAccessInterface dai = null;
		try {
			dai = ctx.getDataAccess();
			// Fetches one row per record, factor and value for records that pass the filters. Each
			// row carries the record's price and, where a qualitative value of the same factor has
			// the value's text as its name, that value's code.
			SQLSelect select = new SQLSelect();
			select.addTable("Значения_ценообр_факторов", "F");
			select.addTable("Мониторинг_рынка", "M");
			select.addTable("Сегментация_виды_исп", "S");
			select.addTable("Адрес_КП", "A");
			select.addTable("Значения_качественных_цф", "K");
			select.addSelectField("M", "MarketMonitoring_ID");
			select.addSelectField("M", "GUID");
			select.addSelectField("M", "Price");
			select.addSelectField("F", "PricingFactorsTerr_ID");
			select.addSelectField("K", "QualitativeCode");
			select.addSelectField("F", "Value");
			select.addJoin(genEqJoin(SQLJoinType.LEFT, "F", "MarketMonitoring_ID", "M", "MarketMonitoring_ID"));
			select.addJoin(genEqJoin(SQLJoinType.LEFT, "M", "UtilizationSegment_ID", "S", "UtilizationSegment_ID"));
			select.addJoin(genEqJoin(SQLJoinType.LEFT, "M", "AddressKP_ID", "A", "AddressKP_ID"));
			select.addJoin(genEqJoin(SQLJoinType.LEFT, "F", "Value", "K", "Name"));
			// Ties the K row to the F row's factor, since the join above matches on the value text
			// alone.
			select.addWhereAnd(genFieldEqualConst("F", "PricingFactorsTerr_ID", new SQLField("K", "PricingFactorsTerr_ID")));
			// Grouping on every selected column collapses duplicate joined rows to one per record,
			// factor and value.
			select.addWhereAnd(genIsNotNull(new SQLField("F", "PricingFactorsTerr_ID")));
			// These conditions match setFilterCondition and read the fields as they are now, not
			// as they were at the last search.
			if (groupField.getValue() != null)
				select.addWhereAnd(genFieldEqualsString("S", "AllowTypeCode", (String)groupField.getValue()));
			
			if (cadNumField.getText().length() > 0)
				select.addWhereAnd(genFieldContainsString("M", "CadNum", cadNumField.getText()));
			
			if (dispField.getText().length() > 0) {
				SQLElement e1 = genFieldContainsString("M", "Disposition", dispField.getText());
				SQLElement e2 = genFieldContainsString("M", "Notes", dispField.getText());
				SQLElement e3 = genFieldContainsString("A", "Note", dispField.getText());
				select.addWhereAnd(or(e1, e2, e3));
			}
			
			List<SQLElement> in = new ArrayList<SQLElement>();
			for (Integer factorId : factorIds) {
				in.add(new SQLConst(factorId));
			}
			// Restricts rows to the selected factor ids.
			select.addWhereAnd(new SQLConditionalIn(false, new SQLField("F", "PricingFactorsTerr_ID"), in));
			SQLGroup group = new SQLGroup();
			group.add(new SQLField("M", "MarketMonitoring_ID"));
			group.add(new SQLField("M", "GUID"));
			group.add(new SQLField("M", "Price"));
			group.add(new SQLField("F", "PricingFactorsTerr_ID"));
			group.add(new SQLField("K", "QualitativeCode"));
			group.add(new SQLField("F", "Value"));
			select.setGroup(group);
			
			dai.setQuery(select);
			dai.execute();
			DataSet rs = dai.getCursor();
			// A TreeMap keeps GUIDs in string order. Each value collects one entry per fetched row
			// of that record.
			Map<String, List<PricingFactor>> factorsMap = new TreeMap<String, List<PricingFactor>>();
			while (rs.next()) {
				// Manually excluded objects are dropped here, before grouping by GUID.
				if (!manualRemoveIds.contains(rs.getField("MarketMonitoring_ID"))) {
					String cadNum = (String) rs.getField("GUID");
					
					List<PricingFactor> pricingFactors = factorsMap.get(cadNum);
					if (pricingFactors == null) {
						pricingFactors = new ArrayList<RegressionAnalysisUI.PricingFactor>();
						factorsMap.put(cadNum, pricingFactors);
					}
					
					String qualitativeCode = (String) rs.getField("QualitativeCode");
					String value = (String) rs.getField("Value");
					
					// A qualitative code, when joined, replaces the raw value. Whichever string is
					// used must parse as a number, otherwise NumberFormatException ends the run
					// and regressionAction shows it in the error dialog.
					Double val = Double.valueOf(qualitativeCode == null ? value : qualitativeCode);
					Double price = (Double) rs.getField("Price");
					// Model index 1 takes the log of both the factor value and the price, and
					// index 2 takes the log of the price only. Math.log of zero gives negative
					// infinity and of a negative value gives NaN, and either one flows into the
					// regression unchecked.
					if (modelBox.getSelectedIndex() == 1) {
						val = Math.log(val);
						price = Math.log(price);
					} else if (modelBox.getSelectedIndex() == 2) {
						price = Math.log(price);
					}
					
					// Each entry keeps the factor id, the possibly logged value and the record's
					// price. The name is left null.
					pricingFactors.add(new PricingFactor(((Integer)rs.getField("PricingFactorsTerr_ID")).intValue(), null, val, price)); 
				}
			}
			
			// Collects one message line per bad record, so the dialog can list them all at once.
			String errorRecs = "";
			int sizeError = 0;
			for (String key : factorsMap.keySet()) {
				// Each record must hold exactly one entry per selected factor. Duplicate value
				// rows for one GUID count as extra factors. A record can fail only one of the two
				// checks, so sizeError counts each bad record once.
				if (factorsMap.get(key).size() < factors.size()) {
					int cols = factors.size() - factorsMap.get(key).size();
					if (StringUtils.isBlank(errorRecs)) {
						errorRecs = "В записи - " + key + " отсутствует " + cols + " факторов\n";
					} else {
						errorRecs += "В записи - " + key + " отсутствует " + cols + " факторов\n";
					}
					sizeError++;
				}
				
				if (factorsMap.get(key).size() > factors.size()) {
					int cols = factorsMap.get(key).size() - factors.size();
					if (StringUtils.isBlank(errorRecs)) {
						errorRecs = "В записи - " + key + " " + cols + " лишних факторов\n";
					} else {
						errorRecs += "В записи - " + key + " " + cols + " лишних факторов\n";
					}
					sizeError++;
				}
			}
			
			// Any incomplete or overfull record stops the run before any table is refilled, so the
			// previous results stay on screen.
			if (!StringUtils.isBlank(errorRecs)) {
				getErrorDialog().showError(new Exception(errorRecs), sizeError + " некорректных записей");
				return;
			}
			
			// The records as lists, still in GUID order before the sort.
			List<List<PricingFactor>> factorsMapValues = new ArrayList<List<PricingFactor>>(factorsMap.values());
			// Every PricingFactor in a record carries the same Price from the same monitoring row,
			// so comparing the first entries orders whole records by price. Collections.sort is
			// stable, so equal prices keep the TreeMap's GUID order.
			Collections.sort(factorsMapValues, new Comparator<List<PricingFactor>>() {
				@Override
				public int compare(List<PricingFactor> o1, List<PricingFactor> o2) {
					return o1.get(0).price.compareTo(o2.get(0).price); 
				}
			});
			
			
			// Trimming needs the box ticked and a positive count from an earlier run. With both
			// counts at 0, the list is used whole.
			if (removeErrorsBox.isSelected() && (firstError > 0 || lastError > 0)) {
				// Drops the firstError cheapest and the lastError dearest records from the
				// price-sorted list. For example, 20 records with firstError 2 and lastError 1
				// keep indices 2 to 18, which is 17 records. The counts come from the last run
				// made with the box unticked, because they are only recomputed while it is
				// unticked.
				factorsMapValues = factorsMapValues.subList(firstError, factorsMapValues.size() - lastError);
			}
			
			// All three lists are rebuilt on every run, so charts always show the latest sample.
			priceList = new ArrayList<Double>(factorsMapValues.size());
			leaningPriceList = new ArrayList<Double>(factorsMapValues.size());
			controlPriceList = new ArrayList<Double>(factorsMapValues.size());
			boolean leaningFactor = true;
			
			// Records alternate between the two samples in sorted price order. Positions 0, 2, 4
			// go to the learning lists and 1, 3, 5 to the control lists, so five records split 3
			// to 2. The learning side is never smaller than the control side and is larger by at
			// most one.
			for (List<PricingFactor> factorsMapValue : factorsMapValues) {
				priceList.add(factorsMapValue.get(0).price);
				if (leaningFactor) {
					leaningPriceList.add(factorsMapValue.get(0).price);
				} else {
					controlPriceList.add(factorsMapValue.get(0).price);
				}
				leaningFactor = !leaningFactor;
			}
			
			// Two result lists for StatUtil. Index 0 is read below as statistics for the lowest
			// prices and index 1 for the highest.
			List<List<SampleStatData>> res = new ArrayList<List<SampleStatData>>();
			res.add(new ArrayList<SampleStatData>());
			res.add(new ArrayList<SampleStatData>());
			// A copy is passed, so any change StatUtil makes to its argument does not reach
			// priceList.
			StatUtil.checkSmirnovGrabs(new ArrayList<Double>(priceList), res, 2);
			List<SampleStatData> firstStat = res.get(0);
			List<SampleStatData> lastStat = res.get(1);
			
			if (!removeErrorsBox.isSelected()) {
				// The Smirnov-Grubbs result lists are reduced by one to give trim counts. They are
				// refreshed only while trimming is off, so a trimmed run never shifts the bounds
				// it was cut with.
				firstError = firstStat.size() - 1;
				lastError = lastStat.size() - 1;
			}
			
			
			Object[][] sampleData = new Object[priceList.size()][9];
			
			// Fills the table row by row. Head statistics go into the first rows and tail
			// statistics into the last rows. Rows in neither range show only the price.
			for (int i = 0; i < priceList.size(); i++) {
				sampleData[i][0] = priceList.get(i);
				if (firstStat.size() > i) {
					SampleStatData sampleStatData = firstStat.get(i);
					sampleData[i][1] = sampleStatData.gs_stat == null ? null : Math2.round(sampleStatData.gs_stat, 3);
					sampleData[i][2] = sampleStatData.gs_k01;
					sampleData[i][3] = sampleStatData.gs_k005;
					sampleData[i][4] = sampleStatData.gs_k0025;
					sampleData[i][5] = sampleStatData.g_stat == null ? null : Math2.round(sampleStatData.g_stat, 4);
					sampleData[i][6] = sampleStatData.g_k01;
					sampleData[i][7] = sampleStatData.g_k005;
					sampleData[i][8] = sampleStatData.g_k0025;
				}
				
				// ost counts rows from the end: with 10 prices, row 9 reads lastStat[0] and row 8
				// reads lastStat[1]. Where the head and tail ranges overlap, the tail values
				// overwrite the head values written just above.
				int ost = priceList.size() - (i+1);
				if (ost < lastStat.size()) {
					SampleStatData sampleStatData = lastStat.get(ost);
					sampleData[i][1] = sampleStatData.gs_stat == null ? null : Math2.round(sampleStatData.gs_stat, 4);
					sampleData[i][2] = sampleStatData.gs_k01;
					sampleData[i][3] = sampleStatData.gs_k005;
					sampleData[i][4] = sampleStatData.gs_k0025;
					sampleData[i][5] = sampleStatData.g_stat == null ? null : Math2.round(sampleStatData.g_stat, 5);
					sampleData[i][6] = sampleStatData.g_k01;
					sampleData[i][7] = sampleStatData.g_k005;
					sampleData[i][8] = sampleStatData.g_k0025;
				}
			}
			
			sampleTableModel.setDataVector(sampleData, sampleColumnNames);
			sampleTable.revalidate();
			sampleTable.repaint();

			// The Titjen-Moore critical values cover at most 50 values, so larger samples only get
			// a warning.
			if (priceList.size() > 50) {
				JOptionPane.showMessageDialog(this,"<html>Размер выборки более 50 элеменов.<br>Критические значения критерия Титьена-Мура для 50 элементов.<br>Необходимо учесть это пр интерпретации результатов.<html>", "Расчет критерия Титьена-Мура", JOptionPane.WARNING_MESSAGE);
			}
			
			// Each returned row holds the first L, the last L and the critical value, as the loop
			// below reads them.
			double[][] titenMur = StatUtil.checkTitenMur(priceList);
			Object[][] titenData = new Object[titenMur.length][4];


			// Counts of Titjen-Moore rows failing at each end. These are combined with the
			// Smirnov-Grubbs counts below.
			int firstErrorTiten = 0;
			int lastErrorTiten = 0;
			int i = 0;
			
			// i is incremented inside the first assignment, so column 0 shows a 1-based outlier
			// count while the other cells use i-1. A row counts toward trimming when its first or
			// last L falls below the critical C.
			for (double[] doubles : titenMur) {
				titenData[i][0] = ++i;
				titenData[i-1][1] = Math2.round(doubles[0], 4);
				titenData[i-1][2] = Math2.round(doubles[1], 4);
				titenData[i-1][3] = doubles[2];
				if (doubles[0] < doubles[2]) {
					++firstErrorTiten;
				}
				
				if (doubles[1] < doubles[2]) {
					++lastErrorTiten;
				}
			}
			
			titenTableModel.setDataVector(titenData, titenColumnNames);
			titenTable.revalidate();
			titenTable.repaint();
			
			if (!removeErrorsBox.isSelected()) {
				// The trim bounds take the larger of the Smirnov-Grubbs and Titjen-Moore counts.
				// The checkbox becomes usable only when at least one bound is positive.
				firstError = Math.max(firstError, firstErrorTiten);
				lastError = Math.max(lastError, lastErrorTiten);
				removeErrorsBox.setEnabled(firstError > 0 || lastError > 0);
			}
			// Coefficient of variation of priceList, compared with 33 below.
			double variationKoef = StatUtil.variationKoef(priceList);
			
			variationKoefField.setText(String.valueOf(Math2.round(variationKoef, 3)));
			// Coefficient of variation below 33 counts as passing.
			if (variationKoef < 33) {
				variationKoefField.setBackground(Color.GREEN.brighter().brighter());
			} else {
				variationKoefField.setBackground(Color.RED.brighter().brighter());
			}
			// The critical mean absolute deviation shrinks with sample size. For 25 prices it is
			// 0.4 / 5 = 0.08.
			double saoCrit = 0.4 / Math.sqrt(priceList.size());
			// The label shows the size-dependent threshold, so the field's colour can be read
			// against it.
			saoLabel.setText("Среднее абсолютное отклонение ( норма < " + Math2.round(saoCrit, 3) + "): ");
			double sao = StatUtil.meanAbsDeviation(priceList);
			saoField.setText(String.valueOf(Math2.round(sao, 3)));
			if (sao < saoCrit) {
				saoField.setBackground(Color.GREEN.brighter().brighter());
			} else {
				saoField.setBackground(Color.RED.brighter().brighter());
			}
			
			// The array is read in order: [0] is the asymmetry and [1] its bound, [2] is the
			// excess and [3] its bound.
			double[] assimExcess = StatUtil.assimExcess(priceList);
			assimField.setText(String.valueOf(Math2.round(assimExcess[0], 3)) + " < " + String.valueOf(Math2.round(assimExcess[1], 3)));
			if (assimExcess[0] < assimExcess[1]) {
				assimField.setBackground(Color.GREEN.brighter().brighter());
			} else {
				assimField.setBackground(Color.RED.brighter().brighter());
			}
			
			excessField.setText(String.valueOf(Math2.round(assimExcess[2], 3)) + " < " + String.valueOf(Math2.round(assimExcess[3], 3)));
			if (assimExcess[2] < assimExcess[3]) {
				excessField.setBackground(Color.GREEN.brighter().brighter());
			} else {
				excessField.setBackground(Color.RED.brighter().brighter());
			}
			
			// For the field to turn green, rsCrit must lie strictly between rsDelta[0] and
			// rsDelta[1].
			double rsCrit = StatUtil.getRSCrit(priceList);
			double[] rsDelta = StatUtil.getRS(priceList.size());
			rsField.setText(String.valueOf(Math2.round(rsDelta[0], 3)) + " < " + String.valueOf(Math2.round(rsCrit, 3)) + " < " + String.valueOf(Math2.round(rsDelta[1], 3)));
			if (rsDelta[0] < rsCrit && rsCrit < rsDelta[1]) {
				rsField.setBackground(Color.GREEN.brighter().brighter());
			} else {
				rsField.setBackground(Color.RED.brighter().brighter());
			}
							
			// Column order follows the order of selected factors through factorIds.indexOf, not
			// the order in which rows arrived. The IN filter limits rows to selected ids, so
			// indexOf finds every one.
			priceFactors = new double[factorsMapValues.size()][factors.size()];
			// i is reused as the record index for each array fill below.
			i =0;
			for (List<PricingFactor> pricingFactors : factorsMapValues) {
				for (PricingFactor pricingFactor : pricingFactors) {
					int index = factorIds.indexOf(pricingFactor.id);
					priceFactors[i][index] = pricingFactor.value;
				}
				i++;
			}

			// Uses the same alternation as the price lists, so leaning index j matches
			// leaningPriceList index j.
			List<List<PricingFactor>> leaning = new ArrayList<List<PricingFactor>>();
			List<List<PricingFactor>> control = new ArrayList<List<PricingFactor>>();
			leaningFactor = true;
			for (List<PricingFactor> factorsMapValue : factorsMapValues) {
				if (leaningFactor) {
					leaning.add(factorsMapValue);
				} else {
					control.add(factorsMapValue);
				}
				leaningFactor = !leaningFactor;
			}
			
			// prices is the response vector for the fit, and leaningPriceFactors is the design
			// matrix without an intercept column.
			double[] prices = new double[leaning.size()];
			leaningPriceFactors = new double[leaning.size()][factors.size()];
			// This holds the factors plus the price as the last column, so the last row and column
			// of the correlation matrix give each factor's correlation with price.
			double[][] leaningData = new double[leaning.size()][factors.size() + 1];
			i = 0;
			for (List<PricingFactor> pricingFactors : leaning) {
				prices[i] = pricingFactors.get(0).price;
				for (PricingFactor pricingFactor : pricingFactors) {
					int index = factorIds.indexOf(pricingFactor.id);
					leaningData[i][index] = pricingFactor.value;
					leaningPriceFactors[i][index] = pricingFactor.value;
				}
				leaningData[i][leaningData[i].length - 1] = pricingFactors.get(0).price;
				i++;
			}
			i = 0;
			// Control rows are filled the same way but take no part in the fit. They only test the
			// model.
			controlPriceFactors = new double[control.size()][factors.size()];
			for (List<PricingFactor> pricingFactors : control) {
				for (PricingFactor pricingFactor : pricingFactors) {
					int index = factorIds.indexOf(pricingFactor.id);
					controlPriceFactors[i][index] = pricingFactor.value;
				}
				i++;
			}
			
			OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
			// OLSMultipleLinearRegression adds an intercept by default, so beta[0] is the
			// intercept and beta[j + 1] belongs to factor column j. The library rejects samples
			// with too few observations for the number of factors.
			regression.newSampleData(prices, leaningPriceFactors);
			
			// Pearson correlation over leaningData's columns gives a square matrix of size k+1,
			// computed on the learning sample only.
			RealMatrix correlationMatrix = new PearsonsCorrelation().computeCorrelationMatrix(leaningData);
			// Prints the matrix to standard output on every run.
			System.out.println("Correlation: " + Arrays.deepToString(correlationMatrix.getData()));
			System.out.println("==============================================================");
			correlationTableModel = new CorrelationTableModel();
			correlationTableModel.setColumnNames(factorNames);
			correlationTableModel.setData(correlationMatrix.getData());
			correlationTable.setModel(correlationTableModel);
			
			// The parent is the scroll pane's viewport, and removing and re-adding the table
			// reinstalls it as the view.
			Container parent = correlationTable.getParent();
			parent.remove(correlationTable);
			parent.add(correlationTable);
			
			double rSquared = regression.calculateRSquared();
			double adjustedRSquared = regression.calculateAdjustedRSquared();
			double sigma = regression.estimateRegressionStandardError();
			
			// abs keeps sqrt defined if the computed R² is slightly negative.
			regressionStatsTableModel.setMultipleR(Math2.round(Math.sqrt(Math.abs(rSquared)), 3));
			regressionStatsTableModel.setrSquared(Math2.round(rSquared, 3));
			regressionStatsTableModel.setAdjustedRSquared(Math2.round(adjustedRSquared, 3));
			regressionStatsTableModel.setSigma(Math2.round(sigma, 3));
			// The observation count shown is the learning sample size, not the whole sample.
			regressionStatsTableModel.setWatchCount(leaningData.length);
			regressionStatsTable.repaint();
			
			// k factors and n learning records give n - k - 1 residual degrees of freedom.
			int k = factors.size();
			int n = leaningData.length;
			// The F statistic is R² / (1 - R²) · (n - k - 1) / k. For R² 0.8, n 30 and k 3 this
			// gives 4 · 26 / 3 ≈ 34.667.
			double F = (rSquared / (1 - rSquared)) * (n - k - 1) / k;
			// Degrees of freedom are k for the regression, n - k - 1 for the residual and n - 1 in
			// total. For n 30 and k 3 these are 3, 26 and 29.
			varianceTableModel.setRegressionDF(k);
			varianceTableModel.setResidualDF(n - k - 1);
			varianceTableModel.setSummDF(n - 1);
			
			double residualSumOfSquares = regression.calculateResidualSumOfSquares();
			double totalSumOfSquares = regression.calculateTotalSumOfSquares();
			// The regression sum of squares is total minus residual. With total 500 and residual
			// 100 it is 400, and R² is 400 / 500 = 0.8.
			double regressionSumOfSquares = totalSumOfSquares - residualSumOfSquares;
			
			// Sums of squares go into the table as text formatted by nf, so large values show
			// without grouping.
			varianceTableModel.setRegressionSS(nf.format(Math2.round(regressionSumOfSquares, 3)));
			varianceTableModel.setResidualSS(nf.format(Math2.round(residualSumOfSquares, 3)));
			varianceTableModel.setSummSS(nf.format(Math2.round(totalSumOfSquares, 3)));
			varianceTableModel.setRegressionF(Math2.round(F, 3));
			
			
			// Critical F at 95% with k and n - k - 1 degrees of freedom. Like TDistribution,
			// FDistribution rejects non-positive degrees of freedom, so too small a learning
			// sample stops the run here.
			FDistribution fDistribution = new FDistribution(k, n - k - 1);
			double inverseCumulativeProbability = fDistribution.inverseCumulativeProbability(0.95);
			
			varianceTableModel.setRegressionFCrit(Math2.round(inverseCumulativeProbability, 3));
			varianceTable.repaint();
			
			// One row per coefficient, intercept first. Columns are 0 name, 1 displayed
			// coefficient, 2 standard error, 3 t value, 4 p-value, and 5 and 6 zero.
			Object[][] data = new Object[k + 1][7];
			data[0][0] = "Y-пересечение";
			i = 0;
			
			
			// beta is reset so a singular matrix leaves it null, and the result tables then stay
			// empty.
			beta = null;
			try {
				// Throws SingularMatrixException when factor columns are linearly dependent, such
				// as a factor that is constant across the learning sample alongside the intercept.
				beta = regression.estimateRegressionParameters();
				double[] regressionParametersStandardErrors = regression.estimateRegressionParametersStandardErrors();
				
				TDistribution td = new TDistribution(n - k - 1);
				for (double b : beta) {
					double realB = b;
					// Displayed coefficients are converted back with exp: only the intercept for
					// the power model, and every coefficient for the exponential model. The t
					// value and p-value below still use the untransformed b.
					if (i == 0 && modelBox.getSelectedIndex() == 1) {
						realB = Math.exp(b);
					} else if (modelBox.getSelectedIndex() == 2) {
						realB = Math.exp(b);
					}
					// factorNames index i matches beta index i because of the empty label at 0.
					data[i][0] = i == 0 ? "Y-пересечение" : factorNames.get(i);
					data[i][1] = realB;
					data[i][2] = regressionParametersStandardErrors[i];
					// The t value uses the untransformed coefficient. A b of 4 with a standard
					// error of 2 gives 2.
					data[i][3] = b / regressionParametersStandardErrors[i];
					// Two-sided p-value from Student's t with n - k - 1 degrees of freedom.
					// TDistribution rejects zero or negative degrees of freedom, which happens
					// when n <= k + 1.
					data[i][4] = (1 - td.cumulativeProbability(Math.abs((double) data[i][3]))) * 2;
					data[i][5] = 0D;
					data[i][6] = 0D;
					i++;
				}
				
				regressionCoefsTableModel.setData(data);
				regressionCoefsTable.revalidate();
				regressionCoefsTable.repaint();
			} catch (SingularMatrixException e) {
				getErrorDialog().showError(e, "Не удалось посчитать регрессионную модель. Матрица сингулярная");
			}
			
			// Rows for the learning result table, plus the running sum of percentage errors.
			List<List<Object>> learningInfo = new ArrayList<List<Object>>();
			double sumLeaning = 0D;
			if (beta != null) {
				// The computed price is beta[0] plus each beta[j+1] times factor value j. With
				// beta {10, 2, -1} and values 3 and 4 it is 10 + 6 - 4 = 12. For the log models,
				// exp is taken afterwards.
				for (List<PricingFactor> leaningValue : leaning) {
					double realPrice = leaningValue.get(0).price;
					double calcPrice = beta[0];
					List<Object> learninColInfo = new ArrayList<Object>();
					for (PricingFactor pricingFactor : leaningValue) {
						int index = factorIds.indexOf(pricingFactor.id);
						double value = pricingFactor.value;
						calcPrice += beta[index + 1] * value;
						learninColInfo.add(pricingFactor.value);
					}
					
					// For both log models, actual and computed prices return to the original scale
					// before errors are taken, so percentages are in price units.
					if (modelBox.getSelectedIndex() > 0) {
						realPrice = Math.exp(realPrice);
						calcPrice = Math.exp(calcPrice);
					}
					
					// Each row lists the record's factor values, then the actual price, computed
					// price, difference and absolute percentage.
					learninColInfo.add(realPrice);
					learninColInfo.add(calcPrice);
					learninColInfo.add(realPrice - calcPrice);
					// This adds the absolute percentage error. Actual 100 and computed 90 add 10.
					// An actual price of zero divides by zero.
					sumLeaning += Math.abs(realPrice - calcPrice) / realPrice * 100;
					learninColInfo.add(Math.abs(realPrice - calcPrice) / realPrice * 100);
					learningInfo.add(learninColInfo);
				}
			}
			
			
			// The mean of the per-record percentages. With no learning records this is 0/0, giving
			// NaN. When beta is null the sum stays 0 and the error shows as 0.
			double approximError = sumLeaning / leaning.size();
			learningLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			learningLabel.setText("Ошибка аппроксимации: " + String.valueOf(Math2.round(approximError, 3)) + "%");
			approximErrorField.setText(String.valueOf(Math2.round(approximError, 3)) + "%");
			
			// Below 10% is green, below 15% orange, otherwise red. The control field uses the same
			// thresholds.
			if (approximError < 10) {
				approximErrorField.setBackground(Color.GREEN.brighter().brighter());
			} else if (approximError < 15) {
				approximErrorField.setBackground(Color.ORANGE.brighter().brighter());
			} else {
				approximErrorField.setBackground(Color.RED.brighter().brighter());
			}
			
			// Control rows use the same beta and formula. Their errors show how the model does on
			// records it was not fitted to.
			List<List<Object>> controlInfo = new ArrayList<List<Object>>();
			double sumControl = 0D;
			if (beta != null) {
				for (List<PricingFactor> controlValue : control) {
					double realPrice = controlValue.get(0).price;;
					double calcPrice = beta[0];
					List<Object> controlColInfo = new ArrayList<Object>();
					for (PricingFactor pricingFactor : controlValue) {
						int index = factorIds.indexOf(pricingFactor.id);
						double value = pricingFactor.value;
						calcPrice += beta[index + 1] * value;
						controlColInfo.add(pricingFactor.value);
					}
					if (modelBox.getSelectedIndex() > 0) {
						calcPrice = Math.exp(calcPrice);
						realPrice = Math.exp(realPrice);
					}
					controlColInfo.add(realPrice);
					controlColInfo.add(calcPrice);
					controlColInfo.add(realPrice - calcPrice);
					sumControl += Math.abs(realPrice - calcPrice) / realPrice * 100;
					controlColInfo.add(Math.abs(realPrice - calcPrice) / realPrice * 100);
					controlInfo.add(controlColInfo);
				}
			}
			
			// Same averaging for the control sample. An empty control sample, as with a single
			// record, gives NaN.
			double controlApproximError = sumControl / control.size();
			controlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			controlLabel.setText("Ошибка аппроксимации: " + String.valueOf(Math2.round(controlApproximError, 3)) + "%");
			controlApproximErrorField.setText(String.valueOf(Math2.round(controlApproximError, 3)) + "%");
			
			if (controlApproximError < 10) {
				controlApproximErrorField.setBackground(Color.GREEN.brighter().brighter());
			} else if (controlApproximError < 15) {
				controlApproximErrorField.setBackground(Color.ORANGE.brighter().brighter());
			} else {
				controlApproximErrorField.setBackground(Color.RED.brighter().brighter());
			}
			
			// factorNames starts with an empty label and ends with the price. Dropping index 0
			// leaves factor names, price, computed price, deviation and deviation %, which is the
			// layout of each result row.
			Vector vectorNames = new Vector(factorNames);
			vectorNames.add("Рассчитанная стоимость");
			vectorNames.add("Отклонение");
			vectorNames.add("Отклонение %");
			
			vectorNames.remove(0);
			// New result models on each run, so rows and headers both follow the current factor
			// list.
			learningTableModel = new ResultTableModel();
			learningTableModel.setColumnNames(vectorNames);
			learningTableModel.setData(learningInfo);
			learningTable.setModel(learningTableModel);
			// Removing and re-adding the table in its parent makes the scroll pane lay it out
			// again for the new model's columns.
			Container learningParent = learningTable.getParent();
			learningParent.remove(learningTable);
			learningParent.add(learningTable);
			controlTableModel = new ResultTableModel();
			controlTableModel.setColumnNames(vectorNames);
			controlTableModel.setData(controlInfo);
			controlTable.setModel(controlTableModel);
			Container controlParent = controlTable.getParent();
			controlParent.remove(controlTable);
			controlParent.add(controlTable);
			
			// The chart is made visible and drawn for the new results, now that priceList is
			// filled.
			chartPanel.setVisible(true);
			showChart();
		} finally {
			// The data access closes on every path, including the early returns above.
			ctx.closeDataAccess(dai);
		}
	}

	/**
	 * Shared XY chart setup: 640 by 480, no title, legend outside on the right, 10-pixel markers
	 * and one decimal on the axes.
	 */
	private XYChart getXYChart(XYSeries.XYSeriesRenderStyle style) {
        XYChart chart = new XYChartBuilder().width(640).height(480).build();
        chart.getStyler().setDefaultSeriesRenderStyle(style);
        chart.getStyler().setChartTitleVisible(false);
        chart.getStyler().setLegendPosition(Styler.LegendPosition.OutsideE);
        chart.getStyler().setMarkerSize(10);
        chart.getStyler().setDecimalPattern("0.0");
        int xSpacingHint = chart.getStyler().getXAxisTickMarkSpacingHint();
        // The x tick hint is scaled by range: below 50 ×5, 50 to 99 ×2, from 100 unchanged. A
        // default of 74 becomes 148.
        if (xSpacingHint < 50) {
        	chart.getStyler().setXAxisTickMarkSpacingHint(xSpacingHint * 5);
        }
        if (xSpacingHint >= 50 && xSpacingHint < 100) {
        	chart.getStyler().setXAxisTickMarkSpacingHint(xSpacingHint * 2);
        }
        if (xSpacingHint >= 100){
        	chart.getStyler().setXAxisTickMarkSpacingHint(xSpacingHint);
        }
        
        int ySpacingHint = chart.getStyler().getYAxisTickMarkSpacingHint();
        // The y tick hint uses other factors: below 50 ×2, 50 to 99 ×5, from 100 ×10.
        if (ySpacingHint < 50) {
        	chart.getStyler().setYAxisTickMarkSpacingHint(ySpacingHint * 2);
        }
        if (ySpacingHint >= 50 && ySpacingHint< 100) {
        	chart.getStyler().setYAxisTickMarkSpacingHint(ySpacingHint * 5);
        }
        if (ySpacingHint >= 100) {
        	chart.getStyler().setYAxisTickMarkSpacingHint(ySpacingHint * 10);
        }
        return chart;
    }
	
	/**
	 * Uses the same tick scaling as getXYChart, but the title stays visible and both axes get
	 * titles.
	 */
	private CategoryChart getCategoryChart(String xName, String yName) {
        CategoryChart chart = new CategoryChartBuilder().width(640).height(480).xAxisTitle(xName).yAxisTitle(yName).build();
        chart.getStyler().setChartTitleVisible(true);
        chart.getStyler().setLegendPosition(Styler.LegendPosition.OutsideE);
        chart.getStyler().setDecimalPattern("0.0");
        int xSpacingHint = chart.getStyler().getXAxisTickMarkSpacingHint();
        if (xSpacingHint < 50) {
        	chart.getStyler().setXAxisTickMarkSpacingHint(xSpacingHint * 5);
        }
        if (xSpacingHint >= 50 && xSpacingHint < 100) {
        	chart.getStyler().setXAxisTickMarkSpacingHint(xSpacingHint * 2);
        }
        if (xSpacingHint >= 100){
        	chart.getStyler().setXAxisTickMarkSpacingHint(xSpacingHint);
        }
        
        int ySpacingHint = chart.getStyler().getYAxisTickMarkSpacingHint();
        if (ySpacingHint < 50) {
        	chart.getStyler().setYAxisTickMarkSpacingHint(ySpacingHint * 2);
        }
        if (ySpacingHint >= 50 && ySpacingHint< 100) {
        	chart.getStyler().setYAxisTickMarkSpacingHint(ySpacingHint * 5);
        }
        if (ySpacingHint >= 100) {
        	chart.getStyler().setYAxisTickMarkSpacingHint(ySpacingHint * 10);
        }
        return chart;
    }

	/**
	 * Writes the current selection and model to the pricing record. It deletes stored group
	 * factors that are no longer selected, creates missing ones, and updates the pricing record's
	 * model type and formula. It then creates or updates the stored formula text, so beta must
	 * come from a run with the same factor order.
	 */
	private void saveFactors() {
		DataAccessInterface dai = null;
		FactSourceInterface fsi = null;
		FactSourceInterface pfsi = null;
		FactSourceInterface cfsi = null;
		// factors is re-read from the selection here. If the selection changed after the run, it
		// can differ from the list beta was fitted for.
		factors = objectSelection.getRightValues();
		try {
			Object pricingId = dataSet.getField("Pricing_ID");
			dai = ctx.getDataAccess();
			// Three fact sources are opened: group factors, calculation parameters and the
			// dialog's own record. All three are closed in finally.
			FactDscrValue fdv = FactDscrValue.getFactDscrByUniqueKey("SegmentPricingFactors_ID", ctx.getModelId(), ctx.getMmm());
			fsi = ctx.getFactSource(fdv.getObjectId());
			FactDscrValue cfdv = FactDscrValue.getFactDscrByUniqueKey("CalcParams_ID", ctx.getModelId(), ctx.getMmm());
			cfsi = ctx.getFactSource(cfdv.getObjectId());
			FactDscrValue pFdv = ctx.getFactDscr();
			pfsi = ctx.getFactSource(pFdv.getObjectId());
			
			// Each entry is an Object[] of the stored row id and the factor id for this pricing
			// record.
			List<Object> existFactors = dai.lookUpList("SegmentPricingFactors_ID,PricingFactorsTerr_ID", "Ценообр_факторы_групп", genFieldEqualConst("Pricing_ID", pricingId));
			List<Object> toUpdate = new ArrayList<Object>();
			
			// Stored factors that are no longer selected are collected here and deleted in one
			// call.
			for (Object existFactor : existFactors) {
				Object id = ((Object[])existFactor)[0];
				Object factorId = ((Object[])existFactor)[1];
				boolean find = false;
				for (PricingFactor factor : factors) {
					if (factorId.equals(factor.id)) {
						find = true;
						break;
					}
				}
				
				if (!find) {
					toUpdate.add(id);
				}
			}
			
			// Deletion comes before creation, and runs only when some stored factor is no longer
			// selected.
			if (toUpdate.size() > 0) {
				fsi.deleteFacts(toUpdate.toArray());
			}
			// The list is reused to collect the factors to create.
			toUpdate.clear();
			
			for (PricingFactor factor : factors) {
				// выбранные факторы, которых ещё нет в расчете, будут созданы
				boolean find = false;
				for (Object existFactor : existFactors) {
					Object factorId = ((Object[])existFactor)[1];
					if (factorId.equals(factor.id)) {
						find = true;
						break;
					}
				}
				if (!find) {
					toUpdate.add(factor);
				}
			}
			
			if (toUpdate.size() > 0) {
				for (Object obj : toUpdate) {
					PricingFactor factor = (PricingFactor) obj;
					Fact f = new Fact(fdv.getObjectId());
					f.addFactAttr(fdv.getFactDscrAttrIdByAlias("PricingFactorsTerr_ID"), factor.id, true);
					f.addFactAttr(fdv.getFactDscrAttrIdByAlias("Pricing_ID"), pricingId, true);
					f.addFactAttr(fdv.getFactDscrAttrIdByAlias("Name"), factor.name, true);
					fsi.createFact(f, new ArrayList<>());
				}
			}
			
			// Looks up the formula whose TechName is statModel.
			Object formulaId = dai.lookUp("Formula_ID", "Формулы", new SQLWhere(genFieldEqualConst("TechName", "statModel")));
			Fact f = new Fact(pFdv.getObjectId());
			// Updates the current pricing record with the model type and the formula looked up by
			// its tech name.
			f.addFactAttr(pFdv.getPkFactDscrAttrId(), pricingId, false);
			// The selected item itself is stored, not its index.
			f.addFactAttr(pFdv.getFactDscrAttrIdByAlias("ModelType"), modelBox.getSelectedItem(), true);
			f.addFactAttr(pFdv.getFactDscrAttrIdByAlias("Formula_ID"), formulaId, true);
			pfsi.changeFact(f);
			
			Object formulaParamId = dai.lookUp("FormulaParam_ID", "Параметры_формул", new SQLWhere(genFieldEqualConst("Name", "statModel")));
			// Whether a parameter row exists for this pricing decides between create and change
			// below.
			Object calcParamId = dai.lookUp("CalcParams_ID", "Параметры_расчетов", new SQLWhere(genFieldEqualConst("Pricing_ID", pricingId)));
			
			// The formula is written from the raw beta, so for the log models it holds the
			// log-scale coefficients, not the exp values shown in the table. Example: beta {10,
			// 2.5, -1} with codes A and B gives 10.0+2.5*pf("A")+-1.0*pf("B").
			String formula = "" + beta[0];
			int i = 1;
			// beta[i] pairs with the i-th selected factor, so the selection must still match the
			// one used in the last calcRegression. Saving before any run leaves beta null.
			for (PricingFactor factor : factors) {
				// One lookup per factor. A factor without a code row adds the text null to the
				// formula, through string concatenation.
				Object code = dai.lookUp("FactorCode", "Ценообр_факторы_уч", new SQLWhere(genFieldEqualConst("PricingFactorsTerr_ID", factor.id)));
				formula += "+" + beta[i] + "*pf(\"" + code + "\")";
				i++;
			}
			
			f = new Fact(cfdv.getObjectId());
			f.addFactAttr(cfdv.getFactDscrAttrIdByAlias("Pricing_ID"), pricingId, true);
			f.addFactAttr(cfdv.getFactDscrAttrIdByAlias("FormulaParam_ID"), formulaParamId, true);
			f.addFactAttr(cfdv.getFactDscrAttrIdByAlias("Name"), "statModel", true);
			f.addFactAttr(cfdv.getFactDscrAttrIdByAlias("ParamValue"), formula, true);
			
			// A missing parameter row is created. An existing one is updated by adding its primary
			// key, marked as non-changing.
			if (calcParamId == null) {
				
				cfsi.createFact(f, new ArrayList<>());
			} else {
				f.addFactAttr(cfdv.getPkFactDscrAttrId(), calcParamId, false);
				cfsi.changeFact(f);
			}

		} catch (Exception e) {
			// The catch only reports. Facts written before the failure are not reverted by this
			// method.
			getErrorDialog().showError(e, "Не удалось сохранить ценообразующие факторы в расчет");
		} finally {
			// All four resources are closed here, whichever step failed.
			ctx.closeDataAccess(dai);
			ctx.closeFactSource(fsi);
			ctx.closeFactSource(pfsi);
			ctx.closeFactSource(cfsi);
		}
	}
	
	/**
	 * Links analog rows to the current pricing record as analogue facts on a worker thread,
	 * skipping any already linked. With all set to true every visible row is taken, otherwise only
	 * the selection. A group must be set first.
	 */
	private void addAnalogues(boolean all) {
		if (groupField.getValue() == null) {
			JOptionPane.showMessageDialog(this, "Не указана группа расчета","Ошибка",JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		int[] selectedRows;
		if (all) {
			// In all mode every row is taken by view index. getValueAt reads through the sorter,
			// so the order does not matter.
			selectedRows = new int[analogTable.getRowCount()];
			for (int i = 0; i < analogTable.getRowCount(); i++) {
				selectedRows[i] = i;
			}
		} else {
			selectedRows = analogTable.getSelectedRows();
		}
		
		// The bar at index 0 gets the row count as its maximum, but advances only for new links,
		// so it can finish short of full.
		ProgressDialog pd = new ProgressDialog(JOptionPane.getFrameForComponent(this), 1);
		pd.setTitle("Добавление аналогов в расчет");
		JProgressBar progress = pd.getProgress(0);
		progress.setMaximum(selectedRows.length);
		pd.setVisible(true);
		
		final ClientDialogContext ctxVar = ctx;
		
		// The inserts run off the calling thread so the progress dialog can repaint.
		Thread th = new Thread() {
			@Override
			public void run() {
				DataAccessInterface dai = null;
				FactSourceInterface fsi = null;
				int addedCount = 0;
				try {
					Object pricingId = dataSet.getField("Pricing_ID");
					dai = ctxVar.getDataAccess();
														
					for (int selectedRow : selectedRows) {
						// Column 8 holds MarketMonitoring_ID, read by view row.
						Integer val = (Integer) analogTable.getValueAt(selectedRow, 8);
						SQLExpression e1 = genFieldEqualConst("Pricing_ID", pricingId);
						SQLExpression e2 = genFieldEqualConst("MarketMonitoring_ID", val);
						// Objects already linked to this pricing are skipped, so repeated runs do
						// not create duplicate analogues. The progress bar advances only for
						// records actually added.
						Object analogId = dai.lookUp("TipicalObjectAnalogues_ID", "Аналоги_типового_объекта", new SQLWhere(and(e1,e2)));
						if (analogId == null) {
							// The descriptor is looked up for each new link, while the fact source
							// opens once, on the first one.
							FactDscrValue afdv = FactDscrValue.getFactDscrByUniqueKey("TipicalObjectAnalogues_ID", ctx.getModelId(), ctx.getMmm());
							if (fsi == null) {
								fsi = ctx.getFactSource(afdv.getObjectId());
							}
							
							Fact f = new Fact(afdv.getObjectId());
							f.addFactAttr(afdv.getFactDscrAttrIdByAlias("Pricing_ID"), pricingId, true);
							f.addFactAttr(afdv.getFactDscrAttrIdByAlias("MarketMonitoring_ID"), val, true);
							fsi.createFact(f, new ArrayList<>());
							addedCount++;
							
							progress.setValue(addedCount);
						}		
					}
					pd.setVisible(false);
				} catch (Exception e1) {
					getErrorDialog().showError(e1, "Не удалось добавить объекты в расчет");
				} finally {
					if (dai != null) {
						ctx.closeDataAccess(dai);
					}
					if (fsi != null) {
						ctx.closeFactSource(fsi);
					}
				}
				// Runs after the finally block on both the success and the failure path, so after
				// an error it reports how many links were made before it.
				JOptionPane.showMessageDialog(RegressionAnalysisUI.this, "В расчет добавлено " + addedCount + " аналогов","Выполнено",JOptionPane.PLAIN_MESSAGE);
			};
		};
		
		th.setPriority(Thread.NORM_PRIORITY);
		th.start();
	}

	/**
	 * Loads the analog table and the list of available factors with two queries under the same
	 * conditions. With filter true it uses the group, cadastral number and location fields, and
	 * with false it uses editMonitoringIds. Manual exclusions are cleared and the factor selection
	 * is reset.
	 */
	private void submitSearch(boolean filter) {
		DataAccessInterface dai = null;
		try {
			SQLSelect select = new SQLSelect();
			select.addTable("Мониторинг_рынка", "M");
			select.addTable("Сегментация_виды_исп", "S");
			select.addTable("Адрес_КП", "A");
			select.addSelectField("S", "AllowTypeCode");
			select.addSelectField("M", "Name");
			select.addSelectField("M", "CadNum");
			select.addSelectField("M", "Disposition");
			select.addSelectField("M", "Notes");
			select.addSelectField("A", "Note");
			select.addSelectField("M", "SquareDoc");
			select.addSelectField("M", "Price");
			select.addSelectField("M", "DatePublic");
			select.addSelectField("M", "MarketMonitoring_ID");
			select.addJoin(genEqJoin(SQLJoinType.LEFT, "M", "UtilizationSegment_ID", "S", "UtilizationSegment_ID"));
			// Left joins keep records without a matching segment or address row, unless a filter
			// on those aliases applies.
			select.addJoin(genEqJoin(SQLJoinType.LEFT, "M", "AddressKP_ID", "A", "AddressKP_ID"));
			
			// true applies the filter fields, false restricts to editMonitoringIds. The same
			// choice is repeated for the factor query below.
			if (filter) {
				setFilterCondition(select);
			} else {
				setIdsCondition(select);
			}
			
			dai = ctx.getDataAccess();
			dai.setQuery(select);
			dai.execute();
			DataSet rs = dai.getCursor();
			// Each row has nine cells in columnNames order, ending with MarketMonitoring_ID.
			Vector<Vector<Object>> dataVector = new Vector<Vector<Object>>();
			while(rs.next()){
				Vector<Object> row = new Vector<Object>(8);
				
				row.add(rs.getField("AllowTypeCode"));
				row.add(rs.getField("Name"));
				row.add(rs.getField("CadNum"));
				// The location text joins Note, Disposition and Notes with single spaces, treating
				// missing parts as empty.
				String disp = (rs.getField("Note") == null ? "" : (String)rs.getField("Note") + ' ') + 
						(rs.getField("Disposition") == null ? "" : (String)rs.getField("Disposition")) + ' ' +
						(rs.getField("Notes") == null ? "" : (String)rs.getField("Notes"));
				row.add(disp);
				
				// A missing area or price counts as 0 before rounding to two places.
				double square = FinanceUtil.roundMoney2(rs.getField("SquareDoc") == null ? 0 : (Double)rs.getField("SquareDoc"));
				// Area and price are stored as formatted text, and the sorter below parses that
				// text to sort columns 4 and 5 by number.
				row.add(FinanceUtil.formatMoney2(square));
				double price = FinanceUtil.roundMoney2(rs.getField("Price") == null ? 0 : (Double)rs.getField("Price"));
				row.add(FinanceUtil.formatMoney2(price));
				// A zero area gives a unit price of 0 instead of dividing by zero.
				row.add((square == 0) ? 0 : FinanceUtil.roundMoney2(price / square));
				
				row.add(DateTimeUtil.formatDateRussian((TemporalAccessor)rs.getField("DatePublic")));
				row.add(rs.getField("MarketMonitoring_ID"));
				
				dataVector.add(row);
			}
			
			((DefaultTableModel)analogTable.getModel()).setDataVector(dataVector, columnNames);
			// setDataVector rebuilds the table columns and drops earlier widths, so these widths
			// are applied after the load.
			if (firstRun) {
				TableColumn column = analogTable.getColumnModel().getColumn(1);
				column.setPreferredWidth(300);
				column = analogTable.getColumnModel().getColumn(2);
				column.setPreferredWidth(120);
				column = analogTable.getColumnModel().getColumn(3);
				column.setPreferredWidth(500);
			}
			// A fresh sorter replaces the previous one on each load. Columns 4 and 5 sort by
			// parsed number and column 8 by integer value.
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(analogTable.getModel());
			// This comparator requires that the text in columns 4 and 5 parses with
			// Double.valueOf.
			Comparator<String> comparator = new Comparator<String>() {
				public int compare(String o1, String o2) {
					return Double.valueOf(o1).compareTo(Double.valueOf(o2));
				}
			};
			
			analogTable.setRowSorter(sorter);
			sorter.setComparator(4, comparator);
			sorter.setComparator(5, comparator);
			sorter.setComparator(8, new Comparator<Integer>() {
				public int compare(Integer o1, Integer o2) {
					return o1.compareTo(o2);
				}
			});

			// Counts model rows as loaded, before any manual removal.
			countLabel.setText("Количество записей: " + dataVector.size());
			
			// A new search starts a clean sample, so earlier manual exclusions are forgotten.
			manualRemoveIds.clear();
			
			// Ценообразующие факторы найденных объектов для списка выбора
			select = new SQLSelect();
			// The second query lists distinct factors that have values on the records matched by
			// the same conditions.
			select.addTable("Значения_ценообр_факторов", "F");
			select.addTable("Мониторинг_рынка", "M");
			select.addTable("Ценообр_факторы_уч", "P");
			select.addTable("Сегментация_виды_исп", "S");
			select.addTable("Адрес_КП", "A");
			select.addSelectField("P", "PricingFactorsTerr_ID");
			select.addSelectField("P", "ClsName");
			select.addJoin(genEqJoin(SQLJoinType.LEFT, "F", "MarketMonitoring_ID", "M", "MarketMonitoring_ID"));
			select.addJoin(genEqJoin(SQLJoinType.LEFT, "M", "UtilizationSegment_ID", "S", "UtilizationSegment_ID"));
			select.addJoin(genEqJoin(SQLJoinType.LEFT, "M", "AddressKP_ID", "A", "AddressKP_ID"));
			select.addJoin(genEqJoin(SQLJoinType.LEFT, "F", "PricingFactorsTerr_ID", "P", "PricingFactorsTerr_ID"));
			select.addWhereAnd(genIsNotNull(new SQLField("P", "PricingFactorsTerr_ID")));
			
			if (filter) {
				setFilterCondition(select);
			} else {
				setIdsCondition(select);
			}
			// Grouping by id and class name leaves one row per factor.
			SQLGroup group = new SQLGroup();
			group.add(new SQLField("P", "PricingFactorsTerr_ID"));
			group.add(new SQLField("P", "ClsName"));
			select.setGroup(group);
			
			// The first data access is closed and a new one opened for the second query, and
			// finally closes this one.
			ctx.closeDataAccess(dai);
			dai = null;
			dai = ctx.getDataAccess();
			dai.setQuery(select);
			dai.execute();
			rs = dai.getCursor();
			// This local list shadows the field of the same name. The field is set only by
			// calcRegression and saveFactors.
			List<PricingFactor> factors = new ArrayList<PricingFactor>();
			while(rs.next()) {
				factors.add(new PricingFactor(((Integer)rs.getField("PricingFactorsTerr_ID")).intValue(), (String)rs.getField("ClsName")));
			}
			// The new model puts all found factors on the left and none on the right, so any
			// earlier selection is cleared.
			objectSelection.setModel(new SimpleObjectSelectionModel(factors, new ArrayList<PricingFactor>()));
		} catch (Exception e1) {
			getErrorDialog().showError(e1, "Ошибка установки фильтра");
		} finally {
			ctx.closeDataAccess(dai);
		}
	}
	
	/**
	 * Adds the group, cadastral number and location conditions from the current fields, and empty
	 * fields add nothing. The location text may match Disposition, Notes or the address Note.
	 */
	private void setFilterCondition(SQLSelect select) {
		if (groupField.getValue() != null)
			select.addWhereAnd(GenerateNodes.genFieldEqualsString("S", "AllowTypeCode", (String)groupField.getValue()));
		
		if (cadNumField.getText().length() > 0)
			select.addWhereAnd(GenerateNodes.genFieldContainsString("M", "CadNum", cadNumField.getText()));
		
		if (dispField.getText().length() > 0) {
			SQLElement e1 = genFieldContainsString("M", "Disposition", dispField.getText());
			SQLElement e2 = genFieldContainsString("M", "Notes", dispField.getText());
			SQLElement e3 = genFieldContainsString("A", "Note", dispField.getText());
			select.addWhereAnd(or(e1, e2, e3));
		}
	}
	
	/**
	 * Restricts alias M to the ids in editMonitoringIds.
	 */
	private void setIdsCondition(SQLSelect select) {
		select.addWhereAnd(GenerateNodes.genFieldInConsts("M", "MarketMonitoring_ID", editMonitoringIds));	
	}
	
	/**
	 * Used in two ways: as a list item with id and name, and as one measured value with its record
	 * price, where the name is null. toString returns the name shown in the combo box and the
	 * selection lists.
	 */
	private class PricingFactor {
		/**
		 * The factor id. In value entries, it is the factor the value belongs to.
		 */
		private int id;
		private String name;
		/**
		 * value and price hold what calcRegression computed, logged for model indices 1 and 2.
		 * List items leave both null.
		 */
		private Double value;
		private Double price;
		
		PricingFactor(int id, String name) {
			this.id = id;
			this.name = name;
		}
		
		PricingFactor(int id, String name, Double value, Double price) {
			this.id = id;
			this.name = name;
			this.value = value;
			this.price = price;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
	
	/**
	 * Shared by every error path, including the worker thread in addAnalogues.
	 */
	public ExceptionDialog getErrorDialog() {
		// Created on first use, attached to the dialog's window.
		if (errorDialog == null) {
			errorDialog = new ExceptionDialog(SwingUtilities.getWindowAncestor(this));
		}
		return errorDialog;
	}
}
