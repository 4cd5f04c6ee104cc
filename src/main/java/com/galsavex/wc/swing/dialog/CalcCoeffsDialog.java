/*
 * Modal Swing dialog that fits conversion coefficients between two sets of points. The user enters
 * or loads source X,Y pairs and matching destination pairs, and the calculate button passes them
 * to AlignCoordinates.align. It then recalculates the source points with the fitted coefficients
 * and writes those points and their per-point error into the destination table. The fitted values
 * fill the editable coefficient fields, which okAction turns into a Vector of name/text pairs that
 * workDialog returns, or null on escape. Both tables keep one blank trailing row for entry, and
 * the shared isItself flag mutes the model listeners while the code itself changes the models.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.AlignCoordinates;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.CalcCoeffsPanel;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.DeleteRowsListener;
import com.galsavex.wc.util.format.DoubleFormat;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Диалог расчета коэффициентов пересчета.
 *
 */
public class CalcCoeffsDialog extends EscapeDialogExt implements DeleteRowsListener
{
    // таблица координат источника.
    private CustomCellTable sourceCoordsTable;
    // таблица координат источника.
    private CustomCellTableModel sourceCoordsTableModel;
    // таблица координат результатов
    private CustomCellTable destCoordsTable;
    // таблица координат результатов
    private CustomCellTableModel destCoordsTableModel;

    // названия столбцов таблицы источника
    private Vector sourceColumnNames;
    // названия столбцов таблицы результата
    private Vector destColumnNames;

    // поле ввода dx
    private JTextField dxField = new JTextField("");
    // поле ввода dy
    private JTextField dyField = new JTextField("");
    // поле ввода kx
    private JTextField kxField = new JTextField("");
    // поле ввода ky
    private JTextField kyField = new JTextField("");
    // поле ввода alpha
    private JTextField alphaField = new JTextField("");
    // поле ввода betta
    private JTextField bettaField = new JTextField("");

    // поле отображения кол-ва итераций
    private JTextField itersField = new JTextField("");
    // поле отображения результата
    private JTextField resField = new JTextField("");

    // массив коэффициентов, заданных в полях диалога.
    private Vector coeffs;

    // Флаг остановки обработки событий прослушивания визуальных компонентов
    private boolean isItself = false;

    // класс диалога выбора файла
    private JFileChooser fc;

    // Компонент демонстрации преобразования координат
    private CalcCoeffsPanel demoPanel;

    /**
     * Builds the whole component tree at construction, so the tables, fields and demoPanel already
     * exist when workDialog later calls init on them.
     */
    public CalcCoeffsDialog(Dialog dialog)
    {
        super(dialog);

        createGui();
    }

    /**
     * Инициализация GUI.
     */
    private void createGui()
    {
        // Modal, so the setVisible(true) call in workDialog blocks until okAction or escapeAction
        // hides the dialog, and only then is coeffs read.
        setModal(true);

        setTitle("\u0420\u0430\u0441\u0447\u0435\u0442 \u043a\u043e\u044d\u0444\u0444\u0438\u0446\u0438\u0435\u043d\u0442\u043e\u0432 \u043f\u0435\u0440\u0435\u0441\u0447\u0435\u0442\u0430");
        // The size is set before setLocationRelativeTo so the dialog is centred using its final
        // dimensions.
        setSize(740, 480);
        setLocationRelativeTo(getParent());

        // Названия столбцов
        sourceColumnNames = new Vector(2);
        // The source table has only these two input columns, so the loader and init build rows of
        // exactly this width.
        sourceColumnNames.add("X");
        sourceColumnNames.add("Y");

        // Названия столбцов
        destColumnNames = new Vector(5);
        // Columns 0 and 1 hold the entered destination point, 2 and 3 the recalculated point, and
        // 4 its error; the calculate handler writes indexes 2 to 4 by position, so this order must
        // stay as it is.
        destColumnNames.add("X");
        destColumnNames.add("Y");
        destColumnNames.add("\u0420\u0435\u0437. X");
        destColumnNames.add("\u0420\u0435\u0437. Y");
        destColumnNames.add("\u041e\u0448\u0438\u0431\u043a\u0430");

        /**
         * Главная панель диалога
         */
        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0,
                                                            0, 0));

        // Панель отображения координат источника
        final JPanel sourcePanel = new JPanel(new BorderLayout());
        sourcePanel.setBorder(BorderFactory.createTitledBorder(
                "\u0418\u0441\u0445\u043e\u0434\u043d\u044b\u0435 \u043a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442\u044b"));

        // таблица координат источника.
        sourceCoordsTableModel = new CustomCellTableModel();
        sourceCoordsTable = new CustomCellTable(sourceCoordsTableModel);
        sourceCoordsTable.useSpecRenderers(true);
        sourceCoordsTable.useSpecEditors(true);

        // Добавление пустого ряда при изменении последнего, с выделением измененного ряда.
        sourceCoordsTableModel.addTableModelListener(new TableModelListener()
            {
                // Fires on every change to the source model, including the addRow and
                // setDataVector calls made by this class; the isItself check keeps the row
                // appended here from firing this listener again.
                public void tableChanged(TableModelEvent tableModelEvent)
                {
                    // For a single-cell edit the first changed row is the edited row.
                    int row = tableModelEvent.getFirstRow();

                    // While isItself is true, as in deleteRows or during the append below, both
                    // the append and the selection change are skipped.
                    if (!isItself)
                    {
                        // Only an edit to the trailing blank row grows the table: with 3 rows,
                        // editing row 2 appends a fourth empty row, so there is always a blank
                        // line for the next point.
                        if (row == sourceCoordsTable.getRowCount() - 1)
                        {
                            Vector column = new Vector(2);
                            column.add("");
                            column.add("");

                            // Set before addRow because addRow fires tableChanged synchronously on
                            // this same listener; without the flag each new last row would trigger
                            // another append without end.
                            isItself = true;

                            sourceCoordsTableModel.addRow(column);
                            // инициализация матрицы редактируемости
                            sourceCoordsTableModel.initEditMatrix();

                            isItself = false;
                        }

                        // Selects the row just changed; on the append path this is the old last
                        // row, not the new blank one.
                        sourceCoordsTable.getSelectionModel().setSelectionInterval(
                            row, row);
                    }
                }
            });

        // Всегда использует возможность удаления рядов.
        sourceCoordsTable.setUseDeleteRow(true);

        // Добавление слушателя удаления рядов.
        sourceCoordsTable.addDeleteRowsListener(this);

        // Добавление таблицы к панели.
        sourcePanel.add(new JScrollPane(sourceCoordsTable));

        // Панель отображения координат результатов
        final JPanel destPanel = new JPanel(new BorderLayout());
        destPanel.setBorder(BorderFactory.createTitledBorder(
                "\u041a\u043e\u043d\u0435\u0447\u043d\u044b\u0435 \u043a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442\u044b"));

        // таблица координат результатов
        destCoordsTableModel = new CustomCellTableModel();
        destCoordsTable = new CustomCellTable(destCoordsTableModel);
        destCoordsTable.useSpecRenderers(true);
        destCoordsTable.useSpecEditors(true);
        // устанавливаем недоступность на редактирование для 3 последних колонок
        destCoordsTableModel.setColumnEditable(2, false);
        destCoordsTableModel.setColumnEditable(3, false);
        destCoordsTableModel.setColumnEditable(4, false);

        // Добавление пустого ряда при изменении последнего, с выделением измененного ряда.
        destCoordsTableModel.addTableModelListener(new TableModelListener()
            {
                public void tableChanged(TableModelEvent tableModelEvent)
                {
                    // Номер измененной строки.
                    int row = tableModelEvent.getFirstRow();

                    // Same scheme as the source listener, but the appended row has all five cells,
                    // so the result cells that the calculate handler writes by index exist.
                    if (!isItself)
                    {
                        if (row == destCoordsTable.getRowCount() - 1)
                        {
                            Vector column = new Vector(2);
                            column.add("");
                            column.add("");
                            column.add("");
                            column.add("");
                            column.add("");

                            isItself = true;

                            destCoordsTableModel.addRow(column);
                            // инициализация матрицы редактируемости
                            destCoordsTableModel.initEditMatrix();

                            isItself = false;
                        }

                        destCoordsTable.getSelectionModel().setSelectionInterval(
                            row, row);
                    }
                }
            });

        // Всегда использует возможность удаления рядов.
        destCoordsTable.setUseDeleteRow(true);

        // Добавление слушателя удаления рядов.
        destCoordsTable.addDeleteRowsListener(this);

        // создаем слушатель чтобы при смене выбранной строки в таблице передавать
        // эту строку в компонент отображения демонстрации
        destCoordsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                // getSelectedRow gives -1 when nothing is selected, and demoPanel receives that
                // index unchanged; its numbering follows destination table rows, which match the
                // order of the list later passed to demoPanel.setData.
                public void valueChanged(ListSelectionEvent evt)
                {
                    demoPanel.setSelectedCoord(destCoordsTable.getSelectedRow());
                }
            });


        // Добавление таблицы к панели.
        destPanel.add(new JScrollPane(destCoordsTable));

        // Панель отображения коэффициентов
        final JPanel coeffsPanel = new JPanel(new GridBagLayout());
        coeffsPanel.setBorder(BorderFactory.createTitledBorder(
                "\u041a\u043e\u044d\u0444\u0444\u0438\u0446\u0438\u0435\u043d\u0442\u044b"));

        final JLabel dxLabel = new JLabel("Dx:");
        final JLabel dyLabel = new JLabel("Dy:");
        final JLabel kxLabel = new JLabel("Kx:");
        final JLabel kyLabel = new JLabel("Ky:");
        final JLabel alphaLabel = new JLabel("Alpha:");
        final JLabel bettaLabel = new JLabel("Betta:");
        final JLabel itersLabel = new JLabel("\u0418\u0442\u0435\u0440\u0430\u0446\u0438\u0439:");
        // The iteration count and result text come only from setCoeffs, so these two fields are
        // read-only while the six coefficient fields stay editable for okAction.
        itersField.setEditable(false);
        final JLabel resLabel = new JLabel("\u0420\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442:");
        resField.setEditable(false);

        // Each grid row pairs a label in column 0 with its field in column 1, rows 0 to 7; the
        // field weight of 10 against the label's 1 gives the fields nearly all extra width.
        coeffsPanel.add(dxLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));
        coeffsPanel.add(dxField, new GridBagConstraints(1, 0, 1, 1, 10.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));

        coeffsPanel.add(dyLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));
        coeffsPanel.add(dyField, new GridBagConstraints(1, 1, 1, 1, 10.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));

        coeffsPanel.add(kxLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));
        coeffsPanel.add(kxField, new GridBagConstraints(1, 2, 1, 1, 10.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));

        coeffsPanel.add(kyLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));
        coeffsPanel.add(kyField, new GridBagConstraints(1, 3, 1, 1, 10.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));

        coeffsPanel.add(alphaLabel, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));
        coeffsPanel.add(alphaField, new GridBagConstraints(1, 4, 1, 1, 10.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));

        coeffsPanel.add(bettaLabel, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));
        coeffsPanel.add(bettaField, new GridBagConstraints(1, 5, 1, 1, 10.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));

        coeffsPanel.add(itersLabel, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));
        coeffsPanel.add(itersField, new GridBagConstraints(1, 6, 1, 1, 10.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));

        coeffsPanel.add(resLabel, new GridBagConstraints(0, 7, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));
        coeffsPanel.add(resField, new GridBagConstraints(1, 7, 1, 1, 10.0, 1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 1, 2), 0, 0));

        // Демонстрационная панель пересчета координат
        demoPanel = new CalcCoeffsPanel();
        demoPanel.setBorder(BorderFactory.createTitledBorder("\u041f\u0440\u0438\u043c\u0435\u0440"));

        final JSplitPane splitPaneTop = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                                       sourcePanel,
                                                       destPanel);
        splitPaneTop.setBorder(BorderFactory.createEmptyBorder(0, 0,
                                                               0, 0));
        // Divider positions are in pixels: 220 for the source table width above, 320 for the
        // coefficient panel below, and 220 for the height of the upper half.
        splitPaneTop.setDividerLocation(220);

        final JSplitPane splitPaneBottom = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                                          coeffsPanel,
                                                          demoPanel);
        splitPaneBottom.setBorder(BorderFactory.createEmptyBorder(0, 0,
                                                                  0, 0));
        splitPaneBottom.setDividerLocation(320);

        final JSplitPane splitPaneRight = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                                         splitPaneTop,
                                                         splitPaneBottom);
        splitPaneRight.setBorder(BorderFactory.createEmptyBorder(0, 0,
                                                                 0, 0));
        splitPaneRight.setDividerLocation(220);

        mainPanel.add(splitPaneRight, BorderLayout.CENTER);

        final JPanel buttonsPanel = new JPanel();

        // загр. из файла координаты источника
        final JButton loadSourceButton = new JButton("\u0417\u0430\u0433\u0440. \u0438\u0441\u0445\u043e\u0434\u043d\u044b\u0435");
        // Reads a whitespace-separated text file as X Y pairs and replaces the whole source table
        // with them.
        loadSourceButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // One chooser is created on first use and shared by both load buttons, so the
                    // second load opens in the directory left by the first.
                    if (fc == null)
                        fc = new JFileChooser();

                    // This dialog is the chooser's parent, so the chooser stays modal on top of
                    // it.
                    int returnVal = fc.showOpenDialog(CalcCoeffsDialog.this);

                    // Cancel or a chooser error leaves the table untouched.
                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        try
                        {
                            FileInputStream fis = new FileInputStream(fc.getSelectedFile());

                            byte[] temp = new byte[fis.available()];
                            int count = fis.read(temp);
                            // The bytes are decoded with the platform default charset.
                            String str = new String(temp);

                            // Splitting on runs of whitespace makes spaces and newlines equal
                            // separators, so "1 2\n3 4" and "1 2 3 4" both give the pairs (1,2)
                            // and (3,4); trailing whitespace yields no token because split drops
                            // trailing empty strings.
                            String[] mas = str.split("\\s+");
                            Vector tempVec;
                            Vector vec = new Vector();

                            // пропуск пустого элемента при пробелах в начале файла
                            int begin = 0;
                            // Leading whitespace yields one empty first token: "  1 2" splits to
                            // "", "1", "2", so reading starts at index 1.
                            if(mas[0].equalsIgnoreCase(""))
                                begin = 1;

                            // Tokens are taken two at a time as X then Y and stored as raw
                            // strings, parsed only when Calculate runs; with an odd count mas[i+1]
                            // throws ArrayIndexOutOfBoundsException, which the catch below prints,
                            // and the table keeps its old content because setDataVector is not
                            // reached.
                            for (int i = begin; i < mas.length; i += 2)
                            {
                                tempVec = new Vector(2);
                                tempVec.add(mas[i]);
                                tempVec.add(mas[i+1]);

                                vec.add(tempVec);
                            }

                            // добавление в конец пустого вектора для создания пустой строки в конце.
                            tempVec = new Vector(5);
                            // The trailing blank row keeps the rule that the last row is the entry
                            // row, which the calculate loops skip and deleteRows never removes.
                            tempVec.add("");
                            tempVec.add("");
                            vec.add(tempVec);

                            // All rows are replaced at once; initEditMatrix follows, as after
                            // every change of row count in this class.
                            sourceCoordsTableModel.setDataVector(vec, sourceColumnNames);
                            sourceCoordsTableModel.initEditMatrix();
                        }
                        catch (Exception ex)
                        {
                            // Any failure, from opening the file to reading the tokens, only
                            // prints a stack trace; nothing is shown to the user.
                            ex.printStackTrace();
                        }
                    }
                }
            });

        // загр. из файла координаты результатов
        final JButton loadDestButton = new JButton("\u0417\u0430\u0433\u0440. \u043a\u043e\u043d\u0435\u0447\u043d\u044b\u0435");
        // Same parsing as the source loader, but each pair becomes a five-cell row whose result
        // and error cells stay empty until Calculate fills them.
        loadDestButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (fc == null)
                        fc = new JFileChooser();

                    int returnVal = fc.showOpenDialog(CalcCoeffsDialog.this);

                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        try
                        {
                            FileInputStream fis = new FileInputStream(fc.getSelectedFile());

                            byte[] temp = new byte[fis.available()];
                            int count = fis.read(temp);
                            String str = new String(temp);

                            String[] mas = str.split("\\s+");
                            Vector tempVec;
                            Vector vec = new Vector();

                            // пропуск пустого элемента при пробелах в начале файла
                            int begin = 0;
                            if(mas[0].equalsIgnoreCase(""))
                                begin = 1;

                            for (int i = begin; i < mas.length; i += 2)
                            {
                                tempVec = new Vector(5);
                                tempVec.add(mas[i]);
                                tempVec.add(mas[i+1]);
                                tempVec.add("");
                                tempVec.add("");
                                tempVec.add("");

                                vec.add(tempVec);
                            }

                            // добавление в конец пустого вектора для создания пустой строки в конце.
                            tempVec = new Vector(5);
                            tempVec.add("");
                            tempVec.add("");
                            tempVec.add("");
                            tempVec.add("");
                            tempVec.add("");
                            vec.add(tempVec);

                            destCoordsTableModel.setDataVector(vec, destColumnNames);
                            destCoordsTableModel.initEditMatrix();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            });

        // расчитать
        final JButton calcButton = new JButton("\u0420\u0430\u0441\u0441\u0447\u0438\u0442\u0430\u0442\u044c");
        calcButton.addActionListener(new ActionListener()
            {
                // Turns both tables into coordinate lists, fits coefficients with
                // AlignCoordinates, writes recalculated points and errors back into the
                // destination rows, and then shows the coefficients and the demo.
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // Cells are parsed through the default locale's NumberFormat, so the
                        // decimal separator follows the locale, unlike the Double.parseDouble
                        // calls in okAction.
                        DoubleFormat format = new DoubleFormat(NumberFormat.getInstance());
                        Vector temp;

                        // создание массива исходных координат
                        ArrayList sourceCoords = new ArrayList();
                        // создание массива координат резлультата
                        ArrayList destCoords = new ArrayList();

                        // создание и наполнение массива с исходными координатами
                        Vector sourceVec = sourceCoordsTableModel.getDataVector();
                        // Stops at size() - 1 to skip the trailing blank entry row; all rows above
                        // it are converted, so each of them is expected to hold two numbers.
                        for (int i = 0; i < sourceVec.size() - 1; i++)
                        {
                            temp = (Vector)sourceVec.get(i);
                            // The list keeps table row order, so row i of the source table lines
                            // up with row i of the destination table when both lists go to align.
                            sourceCoords.add(
                                CoordinateFactory.newAdvancedCoordinate(
                                    format.parseDouble((String)temp.get(0)).doubleValue(),
                                    format.parseDouble((String)temp.get(1)).doubleValue()));
                        }

                        // создание и наполнение массива с конечными координатами
                        Vector destVec = destCoordsTableModel.getDataVector();
                        // Same rule as the source loop: the blank last row is skipped and row
                        // order is kept.
                        for (int i = 0; i < destVec.size() - 1; i++)
                        {
                            temp = (Vector)destVec.get(i);
                            destCoords.add(
                                CoordinateFactory.newAdvancedCoordinate(
                                    format.parseDouble((String)temp.get(0)).doubleValue(),
                                    format.parseDouble((String)temp.get(1)).doubleValue()));
                        }

                        // нахождение коэффициентов
                        AlignCoordinates.Coefficients coefficients =
                            AlignCoordinates.align(sourceCoords, destCoords);

                        // пересчет с помощью полученных коэффициентов
                        List destResult = AlignCoordinates.calculate(sourceCoords, coefficients);

                        // нахождение погрешности
                        double[] error = AlignCoordinates.getAlignError(sourceCoords,
                                                                        destCoords,
                                                                        coefficients);

                        // destResult is computed from the source list, and its i-th point together
                        // with error[i] goes into destination row i, columns 2 to 4, as text; the
                        // rows are edited in place inside destVec, and setDataVector then reloads
                        // the table from that vector.
                        Coordinate resCoord;
                        for (int i = 0; i < destResult.size(); i++)
                        {
                            // запись результатов пересчета в табл. конечных координат
                            resCoord = (Coordinate)destResult.get(i);
                            ((Vector)destVec.get(i)).set(2, String.valueOf(resCoord.getX()));
                            ((Vector)destVec.get(i)).set(3, String.valueOf(resCoord.getY()));
                            // запись погрешности
                            ((Vector)destVec.get(i)).set(4, String.valueOf(error[i]));
                        }

                        // отображение данных в табл.
                        destCoordsTableModel.setDataVector(destVec, destColumnNames);
                        // инициализация матрицы редактируемости
                        destCoordsTableModel.initEditMatrix();

                        //Вывод результатов в поля коэффициентов
                        setCoeffs(coefficients);

                        // отображение рез-в
                        demoPanel.setData(destCoords, destResult);
                        demoPanel.repaint();

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

        // The three buttons are added through EscapeDialogExt's addButton, each at index 0.
        addButton(calcButton, 0);
        addButton(loadDestButton, 0);
        addButton(loadSourceButton, 0);

        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Работа с диалогом.
     * @return Массив коэффициентов, заданных в полях диалога,
     * или null при отмене.
     */
    public Vector workDialog()
    {
        // Очистка и инициализация визуальных компонентов.
        init();

        // Blocks here because the dialog is modal; after it returns, coeffs is whatever okAction
        // built, or null as left by init or escapeAction.
        setVisible(true);

        // The returned Vector holds two-element Vectors, each a coefficient name followed by its
        // field text.
        return coeffs;
    }

    /**
     * Обработка выбора кнопки OK.
     * @param e Событие.
     */
    protected void okAction(ActionEvent e)
    {
        // A new Vector is made on each OK press, so a retry after a parse error does not keep
        // pairs from the earlier attempt.
        coeffs = new Vector();

        try
        {
            // Добавление коэффициентов в вектор.
            Vector temp;

            // Each field yields a [name, text] pair only when it is non-empty and not zero, in the
            // fixed order a, b, dx, dy, kx, ky; for example, alpha "0.5", dx "0" and the rest
            // empty give just [["a", "0.5"]]. The text is stored as typed, not as the parsed
            // double.
            if (!alphaField.getText().equals("") &&
                Double.parseDouble(alphaField.getText()) != 0) {
                temp = new Vector(2);
                temp.add("a");
                temp.add(alphaField.getText());

                coeffs.add(temp);
            }

            if (!bettaField.getText().equals("") &&
                Double.parseDouble(bettaField.getText()) != 0) {
                temp = new Vector(2);
                temp.add("b");
                temp.add(bettaField.getText());

                coeffs.add(temp);
            }

            if (!dxField.getText().equals("") &&
                Double.parseDouble(dxField.getText()) != 0) {
                temp = new Vector(2);
                temp.add("dx");
                temp.add(dxField.getText());

                coeffs.add(temp);
            }

            if (!dyField.getText().equals("") &&
                Double.parseDouble(dyField.getText()) != 0) {
                temp = new Vector(2);
                temp.add("dy");
                temp.add(dyField.getText());

                coeffs.add(temp);
            }

            if (!kxField.getText().equals("") &&
                Double.parseDouble(kxField.getText()) != 0) {
                temp = new Vector(2);
                temp.add("kx");
                temp.add(kxField.getText());

                coeffs.add(temp);
            }

            if (!kyField.getText().equals("") &&
                Double.parseDouble(kyField.getText()) != 0) {
                temp = new Vector(2);
                temp.add("ky");
                temp.add(kyField.getText());

                coeffs.add(temp);
            }
        }
        catch (NumberFormatException ex)
        {
            // A non-numeric field ends here: the dialog stays open and coeffs keeps the pairs
            // gathered before the bad field until OK is pressed again or escape clears it.
            ex.printStackTrace();

            return;
        }

        // Hiding the modal dialog lets the blocked setVisible(true) in workDialog return, which
        // then returns coeffs.
        setVisible(false);
    }

    /**
     * Инициализация начальных значений полей.
     */
    private void init()
    {
        // null is the cancel result; it is replaced only when okAction runs.
        coeffs = null;

        Vector temp;
        Vector vec;

        // Инициализация пустыми значениями.
        vec = new Vector();
        // Each table restarts with just the blank entry row, which matches the trailing-row rule
        // that the listeners and deleteRows depend on.
        temp = new Vector(2);
        temp.add("");
        temp.add("");
        vec.add(temp);
        sourceCoordsTableModel.setDataVector(vec, sourceColumnNames);

        vec = new Vector();
        temp = new Vector(5);
        temp.add("");
        temp.add("");
        temp.add("");
        temp.add("");
        temp.add("");
        vec.add(temp);
        destCoordsTableModel.setDataVector(vec, destColumnNames);

        dxField.setText("");
        dyField.setText("");
        kxField.setText("");
        kyField.setText("");
        alphaField.setText("");
        bettaField.setText("");
        itersField.setText("");
        resField.setText("");

        demoPanel.init();
    }

    /**
     * Установка результатов расчета коэффициентов.
     * @param coeffs Результатов расчета коэфф.
     */
    private void setCoeffs(AlignCoordinates.Coefficients coeffs)
    {
        // отобр. найденные коэф-ты
        dxField.setText("" + coeffs.dx);
        // String concatenation of a double uses Double.toString with a dot separator, the form
        // that okAction reads back with Double.parseDouble, so fitted values pass through OK
        // unchanged.
        dyField.setText("" + coeffs.dy);
        kxField.setText("" + coeffs.kx);
        kyField.setText("" + coeffs.ky);
        alphaField.setText("" + coeffs.alpha);
        bettaField.setText("" + coeffs.betta);
        // The iteration count is shown for information only; okAction does not read itersField or
        // resField.
        itersField.setText("" + coeffs.iterations);

        // отображение результата расчетов
        switch (coeffs.result)
        {
            // Each known outcome of the fit gets a fixed message; the case names are constants of
            // the type of coeffs.result.
            case MANY_ITERATIONS:
                resField.setText("\u0421\u043b\u0438\u0448\u043a\u043e\u043c \u043c\u043d\u043e\u0433\u043e \u0438\u0442\u0435\u0440\u0430\u0446\u0438\u0439, \u043f\u043b\u043e\u0445\u043e \u0441\u0445\u043e\u0434\u044f\u0449\u0438\u0439\u0441\u044f \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442.");

                break;

            case NON_SOLVABLE:
                resField.setText("\u041d\u0435\u0440\u0435\u0448\u0430\u0435\u043c\u044b\u0439 \u0432\u0430\u0440\u0438\u0430\u043d\u0442.");

                break;

            case SMALL_REFINEMENT:
                resField.setText("\u041c\u0430\u043b\u043e\u0435 \u0443\u0442\u043e\u0447\u043d\u0435\u043d\u0438\u0435 \u043f\u0440\u0438 \u043e\u0447\u0435\u0440\u0435\u0434\u043d\u043e\u0439 \u0438\u0442\u0435\u0440\u0430\u0446\u0438\u0438, \u043d\u0435\u0441\u0445\u043e\u0434\u044f\u0449\u0438\u0439\u0441\u044f \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442.");

                break;

            case SMALL_ERROR:
                resField.setText("\u041c\u0430\u043b\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430 \u0443\u0440\u0430\u0432\u043d\u0438\u0432\u0430\u043d\u0438\u044f.");

                break;

            // Any other result leaves resField as it was, so text from an earlier calculation
            // while the dialog is open stays shown until init clears it.
            default:
                break;
        }
    }
    
    /**
     * Обработчик, при нажатии на escape.
     */
    protected void escapeAction()
    {
        // Escape discards the coefficients: workDialog returns null even if OK was tried earlier
        // and stopped on a bad field.
        coeffs = null;
        setVisible(false);
    }

    public void deleteRows(CustomCellTable table, int[] rows)
    {
        // Rows to delete are taken from the table's current selection, which JTable returns in
        // ascending order.
        int[] selectedRows = table.getSelectedRows();

        // остановка обработки событий модели таблицы.
        isItself = true;

        // Removing from the highest index down keeps the lower indices valid, and with isItself
        // set the removeRow events neither append rows nor move the selection. The last row is
        // skipped so the blank entry row survives: selecting rows 2, 3 and blank row 5 in a 6-row
        // table removes 3, then 2.
        for (int i = selectedRows.length - 1; i >= 0; i--)
            // Проверка на запрет удаления последней строки с возможностью
            // добавления.
            if (selectedRows[i] != table.getRowCount() - 1)
                ((CustomCellTableModel)table.getModel()).removeRow(
                    selectedRows[i]);

        // инициализация матрицы редактируемости
        ((CustomCellTableModel)table.getModel()).initEditMatrix();

        // Selects the row just above the last selected index: in the example, index 3 - 1 = 2 is
        // selected, which now holds the former row 4. When only the blank row remains, row 0 is
        // selected instead.
        if (table.getRowCount() > 1)
            table.getSelectionModel().setSelectionInterval
                (selectedRows[selectedRows.length - 1] - 1,
                 selectedRows[selectedRows.length - 1] - 1);
        else

            // Если удалена последняя строка, то выделение оставшейся строки.
            table.getSelectionModel().setSelectionInterval(0, 0);

        // возобновление обработки событий модели таблицы.
        isItself = false;
    }
}
