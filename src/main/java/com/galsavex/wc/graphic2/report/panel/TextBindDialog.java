/*
 * Modal dialog that places a text label relative to a point. It has a TextBindPanel preview, a 3x3
 * grid of direction toggle buttons, and spinners for distance (0 to 100 in 0.1 steps, default 5)
 * and angle (whole degrees 0 to 360). A direction click or a spinner change ends in
 * drawPanel.setTextPosition(index, distance, angle), with index -1 when no direction is selected.
 * workDialog shows the dialog and blocks until okAction or escapeAction hides it. It then returns
 * either the preview's text coordinates followed by the angle, or null.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TextBindDialog extends EscapeDialogExt
{

	/**
	 * Set by okAction to the coordinates plus the angle and by escapeAction to null; workDialog
	 * does not clear it, so it holds whatever the last of those two set.
	 */
	private ArrayList result;

	// Основные элементы интерфейса
	private JPanel mainPanel = new JPanel();

	/**
	 * The preview is built during field initialisation with this dialog passed in, before
	 * createGUI runs in the constructor.
	 */
	private TextBindPanel drawPanel = new TextBindPanel(this);

	// Панель и элементы для определения положения подписи
	private JPanel autoPanel = new JPanel();
	private JPanel autoButtonsPanel = new JPanel();
	/**
	 * Row-major 3x3 order, filled by GridLayout: 0 is top-left, 4 is the centre and 8 is
	 * bottom-right. The same index is passed to setTextPosition.
	 */
	private JToggleButton dirButtons[] = new JToggleButton[9];
	private JLabel distLabel = new JLabel();
	private JLabel angleLabel = new JLabel();

	/**
	 * Double bounds make the spinner hold Double values from 0.0 to 100.0 in 0.1 steps.
	 */
	private SpinnerNumberModel distModel = new SpinnerNumberModel(5., 0., 100.,
		0.1);
	private JSpinner distSpinner = new JSpinner(distModel);

	/**
	 * Integer bounds make this spinner hold Integer values, which is why readers go through
	 * Number.doubleValue.
	 */
	private SpinnerNumberModel angleModel = new SpinnerNumberModel(0, 0, 360, 1);
	private JSpinner angleSpinner = new JSpinner(angleModel);

	private JPanel distPanel = new JPanel();

	public TextBindDialog(Frame frame)
	{
		super(frame);
		createGUI();
	}

	// Создание пользовательского интерфейса
	private void createGUI()
	{
		setTitle(LocaleResources.getString("report.popup.script_position_descr"));

		distLabel.setText(LocaleResources.getString("report.line.spec_dist"));
		angleLabel.setText(LocaleResources.getString("angle"));

		// The value is set before any listener is attached, so this does not notify the shared
		// change listener.
		distSpinner.setValue(new Double(5.));
		// One listener instance serves both the distance and angle spinners.
		ChangeListener sl = new DistSpinnerChangeListener(this);
		distSpinner.addChangeListener(sl);
		angleSpinner.addChangeListener(sl);

		// Создание и настройка панели выбора положения подписи
		autoButtonsPanel.setLayout(new GridLayout(3, 3));
		// One adapter is shared by all nine buttons; autoPos_actionPerformed tells them apart by
		// event source.
		ActionListener al = new TextBindDialog_autoPos_actionAdapter(this);
		for (int i = 0; i < 9; i++)
		{
			dirButtons[i] = new JToggleButton();
			dirButtons[i].setBorder(BorderFactory
				.createEmptyBorder(5, 10, 5, 10));
			dirButtons[i].setFocusPainted(false);
			dirButtons[i].addActionListener(al);
			autoButtonsPanel.add(dirButtons[i]);
		}
		// A missing icon resource leaves that button without an icon instead of throwing.
		URL iconURL = getClass().getResource("/pictures/n-w.gif");
		if (iconURL != null)
		{
			dirButtons[0].setIcon(new ImageIcon(iconURL));
		}

		iconURL = getClass().getResource("/pictures/n.gif");
		if (iconURL != null)
		{
			dirButtons[1].setIcon(new ImageIcon(iconURL));
		}

		iconURL = getClass().getResource("/pictures/n-e.gif");
		if (iconURL != null)
		{
			dirButtons[2].setIcon(new ImageIcon(iconURL));
		}

		iconURL = getClass().getResource("/pictures/w.gif");
		if (iconURL != null)
		{
			dirButtons[3].setIcon(new ImageIcon(iconURL));
		}

		iconURL = getClass().getResource("/pictures/c.gif");
		if (iconURL != null)
		{
			dirButtons[4].setIcon(new ImageIcon(iconURL));
		}

		iconURL = getClass().getResource("/pictures/e.gif");
		if (iconURL != null)
		{
			dirButtons[5].setIcon(new ImageIcon(iconURL));
		}

		iconURL = getClass().getResource("/pictures/s-w.gif");
		if (iconURL != null)
		{
			dirButtons[6].setIcon(new ImageIcon(iconURL));
		}

		iconURL = getClass().getResource("/pictures/s.gif");
		if (iconURL != null)
		{
			dirButtons[7].setIcon(new ImageIcon(iconURL));
		}

		iconURL = getClass().getResource("/pictures/s-e.gif");
		if (iconURL != null)
		{
			dirButtons[8].setIcon(new ImageIcon(iconURL));
		}

		distLabel.setFont(new Font("Serif", Font.PLAIN, 10));
		angleLabel.setFont(new Font("Serif", Font.PLAIN, 10));

		// Four rows: distance label, distance spinner, angle label, angle spinner.
		distPanel.setLayout(new GridLayout(4, 1));
		distPanel.add(distLabel);
		distPanel.add(distSpinner);
		distPanel.add(angleLabel);
		distPanel.add(angleSpinner);

		autoPanel.setLayout(new BorderLayout());
		autoPanel.add(autoButtonsPanel, BorderLayout.CENTER);
		autoPanel.add(distPanel, BorderLayout.SOUTH);

		// Создание и настройка основной панели диалога
		mainPanel.setLayout(new GridBagLayout());

		// The preview takes column 0 over five rows and gets 170 pixels of extra width through
		// ipadx; the direction panel takes column 1 with the same weights.
		mainPanel.add(drawPanel, new GridBagConstraints(0, 0, 1, 5, 1.0, 5.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
				5, 5, 5), 170, 0));
		mainPanel.add(autoPanel, new GridBagConstraints(1, 0, 1, 5, 1.0, 5.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
				5, 5, 5), 0, 0));
		// Настройка диалога
		this.add(mainPanel, BorderLayout.CENTER);
		setSize(250, 220);
		this.setLocationRelativeTo(this.getParent());
		this.setResizable(false);
		// Modality makes setVisible(true) in workDialog block until okAction or escapeAction hides
		// the dialog.
		this.setModal(true);
	}

	public ArrayList workDialog()
	{
		setVisible(true);
		return result;
	}

	/**
	 * The initial capacity of 2 is only a hint: the list holds every value from getTextCoords and
	 * then the angle. For example, two coordinates x and y give [x, y, angle].
	 */
	protected void okAction(ActionEvent e)
	{
		// Координаты подписи, затем угол поворота
		result = new ArrayList(2);
		result.addAll(drawPanel.getTextCoords());

		// The angle spinner holds an Integer, so 45 becomes Double 45.0 here.
		result.add(new Double(((Number) angleSpinner.getValue()).doubleValue()));
		setVisible(false);
	}

	public void escapeAction()
	{
		result = null;
		setVisible(false);
	}

	/**
	 * The distance model accepts only Number values; a changed value also notifies the spinner's
	 * change listeners.
	 */
	public void setDistValue(Object val)
	{
		distSpinner.setValue(val);
	}

	/**
	 * Makes the nine toggles act as one group: every button other than the source is cleared. The
	 * text is then placed at the source's index with the current distance and angle. Clicking a
	 * selected button again unselects it, yet the text is still placed at that index. A source
	 * that is not a toggle button just clears all nine without moving the text.
	 */
	void autoPos_actionPerformed(Object source)
	{
		if (source instanceof JToggleButton)
		{
			for (int i = 0; i < 9; i++)
			{
				if (!dirButtons[i].equals(source))
				{
					dirButtons[i].setSelected(false);
				}
				else
				{
					drawPanel.setTextPosition(i, ((Number) distSpinner
						.getValue()).doubleValue(), ((Number) angleSpinner
						.getValue()).doubleValue());
				}
			}
		}
		else
		{
			for (int i = 0; i < 9; i++)
			{
				dirButtons[i].setSelected(false);
			}
		}
	}

	/**
	 * Uses the first selected direction; for example, button 7 selected with distance 5.0 and
	 * angle 30 gives setTextPosition(7, 5.0, 30.0).
	 */
	void distSpinner_valueChanged(ChangeEvent e)
	{
		int i;
		for (i = 0; i < 9; i++)
		{
			if (dirButtons[i].isSelected())
			{
				drawPanel.setTextPosition(i, ((Number) distSpinner.getValue())
					.doubleValue(), ((Number) angleSpinner.getValue())
					.doubleValue());
				break;
			}
		}
		// No direction button selected
		if (i == 9)
			drawPanel.setTextPosition(-1, ((Number) distSpinner.getValue())
				.doubleValue(), ((Number) angleSpinner.getValue())
				.doubleValue());
	}

}
