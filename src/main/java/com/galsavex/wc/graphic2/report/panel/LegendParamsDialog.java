/*
 * Modal dialog that collects legend settings and returns them as a LegendParams. The settings are
 * scale, sample width and height, font, and optional area and perimeter captions. workDialog shows
 * the dialog and blocks. okAction, overriding EscapeDialogExt, parses the fields and hides the
 * dialog only when every number parses, so workDialog returns null unless OK succeeds.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphic2.report.model.LegendParams;
import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Диалог параметров легенды
 */
public class LegendParamsDialog extends EscapeDialogExt {

	private JTextField scaleField;
	
	private JTextField widthField;
	
	private JTextField heightField;
	
	private JCheckBox fontBox;
	
	/**
	 * Starting font handed to FontDialog and replaced by what work returns. It is copied into the
	 * params only when the layer-font box is unticked.
	 */
	private Font font = new Font("Serif", Font.PLAIN, 10);
	
	private JCheckBox areaBox;

	private JTextField areaText;

	private JCheckBox perimeterBox;
	
	private JTextField perimeterText;
	
	private LegendParams legendParams;

	//для задания свойств шрифта
	private FontDialog fontDialog;
	
	public LegendParamsDialog(Frame owner){
		super(owner);
		createGui();
	}
	
	private void createGui(){
		setTitle("Параметры легенды");
		setSize(350,210);
		setLocationRelativeTo(getParent());
		setModal(true);
		
		// Six rows of label and field pairs, filled in the order of the add calls below.
		JPanel paramsPanel = new JPanel(new GridLayout(6,2));
		paramsPanel.setBorder(BorderFactory.createTitledBorder(""));
		
		JLabel scaleLabel = new JLabel("Масштаб поля легенды");
		scaleField = new JTextField("1000");
		
		JLabel widthLabel = new JLabel("Размер образца по ширине, мм");
		// Math.rint rounds the defaults to whole millimetres: 5.29 becomes 5 here and 3.53 becomes
		// 4 below.
		widthField = new JTextField(String.valueOf((int)Math.rint(5.291666666666666)));
		
		JLabel heightLabel = new JLabel("Размер образца по высоте, мм");
		heightField = new JTextField(String.valueOf((int)Math.rint(3.5277777777777777)));
		
		fontBox = new JCheckBox("Использовать шрифт слоя");
		
		final JButton setFontButton = new JButton("Изменить шрифт");
		setFontButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The font dialog is created on first use and reused for later clicks.
				if (fontDialog == null) {
                    fontDialog = new FontDialog(LegendParamsDialog.this, "Шрифт");
                }
                // work returns the unchanged font on Cancel, so cancelling keeps the previous
                // choice.
                font = fontDialog.work(font);
			}
		});
		
		areaBox = new JCheckBox("Вывод площади");
		areaText = new JTextField("S=");
		areaText.setToolTipText("Текст подписи площади");
		
		perimeterBox = new JCheckBox("Вывод периметра");
		perimeterText = new JTextField("P=");
		perimeterText.setToolTipText("Текст подписи периметра");
		
		paramsPanel.add(scaleLabel);
		paramsPanel.add(scaleField);
		
		paramsPanel.add(widthLabel);
		paramsPanel.add(widthField);
		
		paramsPanel.add(heightLabel);			
		paramsPanel.add(heightField);
		
		paramsPanel.add(fontBox);
		paramsPanel.add(setFontButton);
		
		paramsPanel.add(areaBox);
		paramsPanel.add(areaText);	
		
		paramsPanel.add(perimeterBox);
		paramsPanel.add(perimeterText);		
		
		add(paramsPanel, BorderLayout.CENTER);
	}	
	
	public LegendParams workDialog(){
		// Cleared before showing, so a result from an earlier showing is not returned if this one
		// ends without a successful OK.
		legendParams = null;

		setVisible(true);

		return legendParams;
	}

	@Override
	protected void okAction(ActionEvent e){
		try{
			// Any parse failure, such as an empty or non-numeric field, jumps to the catch,
			// including a bad scale that is parsed last.
			legendParams = new LegendParams();
			legendParams.setWidth(Double.parseDouble(widthField.getText()));
			legendParams.setHeight(Double.parseDouble(heightField.getText()));
			
			if(!fontBox.isSelected()) legendParams.setFont(font);
			// Unticked caption boxes store null instead of the caption text.
			legendParams.setAreaText(areaBox.isSelected() ? areaText.getText() : null);
			legendParams.setPerimeterText(perimeterBox.isSelected() ? perimeterText.getText() : null);
			legendParams.setScale(Double.parseDouble(scaleField.getText()));
		}catch(Exception ex){
			// Discards the partly filled params and returns without hiding, so the dialog stays
			// open for correction.
			legendParams = null;
			JOptionPane.showMessageDialog(this, "Неверное значение параметра.", 
					"Внимание!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		setVisible(false);
	}
	
}
