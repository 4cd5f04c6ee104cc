/*
 * Swing panel for editing the text of a composite field, with all data exchange going through the
 * WLComplexInterface given to the constructor. One button inserts the interface's current value in
 * square brackets at the caret. A second writes the text into the selected value when it is a
 * WLField. A third asks for a name and passes a new WLField holding the text to save.
 */
package com.galsavex.wc.weblite;

import com.galsavex.wc.util.WLField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Графический интерфейс составного поля
 */
public class WLComplexFieldPanel extends JPanel
{

	protected JTextArea complexArea;

	protected JButton saveButton;

	private WLComplexInterface complexInterface;

	public WLComplexFieldPanel(WLComplexInterface complexInterface)
	{
		super(new BorderLayout());
		this.complexInterface = complexInterface;
		createGui();
	}

	/**
	 * Создание графического интерфейса
	 */
	private void createGui()
	{
		setBorder(BorderFactory.createTitledBorder("Составное поле"));

		JPanel buttonPanel = new JPanel();

		complexArea = new JTextArea();

		JButton applyButton = new JButton("Добавить текущее поле");

		applyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// When there is no current value, the button does nothing.
				Object obj = complexInterface.getCurrentValue();
				if (obj != null)
				{
					// The text is split at the caret and the bracketed value is put between the
					// halves, so "ab" with caret 1 and value X becomes "a[X]b".
					int caretPosition = complexArea.getCaretPosition();

					String text = complexArea.getText();

					String str1 = text.substring(0, caretPosition);
					String str2 = text.substring(caretPosition);

					complexArea.setText(str1 + "[" + obj.toString() + "]" + str2);
				}
			}
		});

		saveButton = new JButton("Изменить");

		saveButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				Object obj = complexInterface.getSelectedValue();
				// Selections that are not a WLField are ignored, so only an existing field can
				// take the edited text.
				if (obj != null && obj instanceof WLField)
				{
					((WLField) obj).setValue(complexArea.getText());
				}
			}
		});

		JButton saveAsButton = new JButton("Добавить в список");
		saveAsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only cancelling returns null, so an empty name still creates and saves a field.
				String name = JOptionPane.showInputDialog(complexArea, "Укажите имя составного поля",
						"Ввод данных", JOptionPane.PLAIN_MESSAGE);
				// dialog cancelled
				if (name == null)
				{
					return;
				}
				// The new field carries the typed name and the current text, and is handed to the
				// interface to store.
				WLField field = new WLField(1);
				field.setName(name);
				field.setValue(complexArea.getText());
				complexInterface.save(field);
			}
		});

		// The buttons show from left to right as insert, add to list, change.
		buttonPanel.add(applyButton);
		buttonPanel.add(saveAsButton);
		buttonPanel.add(saveButton);

		add(new JScrollPane(complexArea), BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}
}
