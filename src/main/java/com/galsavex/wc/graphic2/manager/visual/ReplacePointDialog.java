package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.util.format.DoubleFormat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Диалог ввода координат точки для редактирования объекта
 * 
 */
public class ReplacePointDialog extends EscapeDialogExt
{
	/**
	 * формат для чисел
	 */
	private DoubleFormat numberFormat = null;
	/**
	 * компонента ввода X
	 */
	private JFormattedTextField txtX = null;

	/**
	 * компонента ввода Y
	 */
	private JFormattedTextField txtY = null;
	
	/**
	 * Конструктор
	 * @param owner - фрейм владелец
	 */
	public ReplacePointDialog(Frame owner)
	{
		super(owner);
		createGui();
	}

	/**
	 * создание интерфейса
	 */
	private void createGui()
	{
		this.setTitle("Координаты точки");
		this.setModal(true);
		//формат чисел
        NumberFormat format = NumberFormat.getInstance(Graph.it().getCurrentLocale());
        // NumberFormat keeps only 3 fraction digits by default. 15 keeps coordinates such as
        // 12.345678901 intact when they are shown and read back.
        format.setMaximumFractionDigits(15);
        // The locale from Graph decides the decimal and grouping separators that the user must
        // type.
        numberFormat = new DoubleFormat(format);
		//центральная панель
		this.getContentPane().add(gimmepnlMain(), BorderLayout.CENTER);
		//компонуем
		this.pack();
		//отцентрируем относительно родительского фрейма
		this.setLocationRelativeTo(getParent());
	}
	
	
	/**
	 * выдать диалог ввода координаты точки
	 * @param px - ее X
	 * @param py - ее Y
	 * @return - результат работы диалога
	 */
	public boolean work(double px, double py)
	{
		//отображаем исходную точку замены
		txtX.setValue(px);
		// Both fields are filled before the dialog is shown, so it opens on the point being
		// replaced.
		txtY.setValue(py);
		//покажем диалог
		return super.work();
	}


	/**
	 * @return - число введенное 
	 */
	public double getCoordX()
	{
		// The value may be an Integer (see setValue(0)) or whatever the format parses, so it is
		// read through Number, not cast to Double.
		return ((Number)txtX.getValue()).doubleValue();
	}

	/**
	 * @return - число введенное 
	 */
	public double getCoordY()
	{
		return ((Number)txtY.getValue()).doubleValue();
	}

	
	/**
	 * интерфейс
	 * @return - центральная панель
	 */
	private JPanel gimmepnlMain()
	{
		JPanel result= new JPanel();
		//рамка
		result.setBorder(BorderFactory.createTitledBorder("Координаты точки"));
		result.setLayout(new BorderLayout());

		//ввод координат
		result.add(gimmepnlInputTurnInDegrees(),BorderLayout.CENTER);
		return result;
	}

	
	/**
	 * интерфейс для ввода координат точки
	 * @return - cозданная панель
	 */
	private JPanel gimmepnlInputTurnInDegrees()
	{
		JPanel result= new JPanel();
		//создание компоенты
		result.setLayout(new FlowLayout());
		//ввод X
		JLabel lbl = new JLabel("X ");
		//создаем строку ввода X
        txtX = new JFormattedTextField(numberFormat);
        // Starting value, so that getValue is never null even if work was not called.
        txtX.setValue(0);
        txtX.setColumns(10);
        txtX.setHorizontalAlignment(JFormattedTextField.RIGHT);
		
        JLabel lbl1 = new JLabel("Y ");
        //создаем строку ввода Y
        txtY = new JFormattedTextField(numberFormat);
        txtY.setValue(0);
        txtY.setColumns(10);
        txtY.setHorizontalAlignment(JFormattedTextField.RIGHT);
        result.add(lbl);
        result.add(txtX);
        result.add(lbl1);
        result.add(txtY);
        
		return result;
	}
}
