/*
 * Collects the parameters of a buffer operation in a modal dialog: a union flag, a buffer type
 * stored as the index of the chosen option, a distance and a target layer. work fills the layer
 * list, stores the scale and blocks while the dialog is shown, then returns whatever okAction left
 * in bufferParams, or null. The two distance fields mirror each other through StepAdapter, which
 * converts with the stored scale and uses enableValueChange so that the value it writes is not
 * converted back.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.report.model.BufferParams;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.ValueTextField;
import com.galsavex.wc.swing.component.listener.ValueChangeListener;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Окно ввода параметров операции.
 */
public class BufferParamsDialog extends EscapeDialogExt
{
	private JCheckBox unionBox;
	private JComboBox typeBox;
	private ValueTextField distField;
	/**
	 * Result of the last OK; work resets it and every failed okAction clears it, so null means no
	 * valid input was confirmed.
	 */
	private BufferParams bufferParams;
	private JComboBox layersBox;

	private ValueTextField mapDistField;
	/**
	 * Cleared while StepAdapter writes into the opposite field, so that write is not converted
	 * back into the field just edited.
	 */
	private boolean enableValueChange = true;
	/**
	 * Scale from the last work call, used by StepAdapter in both directions; it is 0.0 until work
	 * runs.
	 */
	private double scale;


	public BufferParamsDialog(Frame owner)
	{
		super(owner);
		createGui();
	}

	private void createGui()
	{
		this.setModal(true);
		this.setTitle("\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u0438");
		this.setSize(350, 200);
		this.setLocationRelativeTo(this.getParent());

		// Параметры.
		unionBox = new JCheckBox();
		unionBox.setHorizontalAlignment(SwingConstants.LEFT);

		// The order of these five options fixes the number stored by setBufferType: the first is 0
		// and the last is 4.
		Vector v = new Vector(5);
		v.add("\u0412\u0434\u043e\u043b\u044c \u043b\u0438\u043d\u0438\u0438");
		v.add("\u041f\u043e\u043b\u043e\u0441\u0430 \u0432\u043d\u0443\u0442\u0440\u044c");
		v.add("\u041f\u043e\u043b\u043e\u0441\u0430 \u043d\u0430\u0440\u0443\u0436\u0443");
		v.add("\u0412\u043d\u0443\u0442\u0440\u0435\u043d\u043d\u0438\u0439 \u043a\u043e\u043d\u0442\u0443\u0440");
		v.add("\u0412\u043d\u0435\u0448\u043d\u0438\u0439 \u043a\u043e\u043d\u0442\u0443\u0440");
		typeBox = new JComboBox(v);
		distField = new ValueTextField();
		mapDistField = new ValueTextField();
		StepAdapter stepAdapter = new StepAdapter();
		distField.addValueChangeListener(stepAdapter);
		mapDistField.addValueChangeListener(stepAdapter);
		mapDistField.setText("3.0");
		layersBox = new JComboBox();

		JPanel paramsPanel = new JPanel(new GridBagLayout());
		paramsPanel.setBorder(BorderFactory.createEtchedBorder());

		JLabel unionLabel = new JLabel("\u041e\u0431\u044a\u0435\u0434\u0438\u043d\u044f\u0442\u044c \u043e\u0431\u044a\u0435\u043a\u0442\u044b:");
		JLabel typeLabel = new JLabel("\u0421\u043f\u043e\u0441\u043e\u0431 \u0444\u043e\u0440\u043c\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f:");
		JLabel mapDistLabel = new JLabel("\u041e\u0442\u0441\u0442\u0443\u043f \u043e\u0442 \u043e\u0441\u0438 \u043d\u0430 \u043a\u0430\u0440\u0442\u0435(\u043c\u043c):");
		JLabel distLabel = new JLabel("\u041e\u0442\u0441\u0442\u0443\u043f \u043e\u0442 \u043e\u0441\u0438 \u043d\u0430 \u043c\u0435\u0441\u0442\u043d\u043e\u0441\u0442\u0438(\u043c):");
		JLabel layerLabel = new JLabel("\u0421\u043e\u0437\u0434\u0430\u0432\u0430\u0442\u044c \u0432 \u0441\u043b\u043e\u0435:");

		// Labels go in column 0 and inputs in column 1, on rows 0 to 4; inputs other than unionBox
		// get horizontal weight 10 against 1 for the labels, so they take most of the extra width.
		paramsPanel.add(unionLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		paramsPanel.add(unionBox, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		paramsPanel.add(typeLabel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		paramsPanel.add(typeBox, new GridBagConstraints(1, 1, 1, 1, 10, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		paramsPanel.add(distLabel, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		paramsPanel.add(distField, new GridBagConstraints(1, 2, 1, 1, 10, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		paramsPanel.add(mapDistLabel, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		paramsPanel.add(mapDistField, new GridBagConstraints(1, 3, 1, 1, 10, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		paramsPanel.add(layerLabel, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		paramsPanel.add(layersBox, new GridBagConstraints(1, 4, 1, 1, 10, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		this.add(paramsPanel, BorderLayout.CENTER);
	}

	/**
	 * Запрашиваем параметры.
	 *
	 * @param layers слои; активный слой выбирается по умолчанию.
	 * @param scale масштабирование.
	 * @return параметры.
	 */
	public BufferParams work(List<ClientLayerValue> layers, double scale)
	{
		this.scale = scale;
		// Writing the map distance back unchanged lets StepAdapter, if the field reports the
		// change, recompute the distance field under the new scale; the map distance is what
		// carries over between calls.
		mapDistField.setText(mapDistField.getText());

		// Reset so that closing the dialog without a successful okAction makes work return null.
		bufferParams = null;

		layersBox.removeAllItems();

		ClientLayerValue activeLayer = null;

		// If several layers are active, the last one wins; if none is, activeLayer stays null.
		for (int i = 0; i < layers.size(); i++)
		{
			layersBox.addItem(layers.get(i));

			if (layers.get(i).isActive())
			{
				activeLayer = layers.get(i);
			}
		}

		// Passing null leaves no layer selected, so okAction refuses OK until the user picks one.
		layersBox.setSelectedItem(activeLayer);

		// The dialog is modal, so this call returns only once the dialog has been hidden.
		this.setVisible(true);

		return bufferParams;
	}


	protected void okAction(ActionEvent e)
	{
		bufferParams = new BufferParams();

		bufferParams.setUnion(unionBox.isSelected());

		bufferParams.setBufferType(typeBox.getSelectedIndex());

		double maxOffset = -1;
		try
		{
			// Unlike StepAdapter, parseDouble needs the whole text to be a number: an empty field
			// or "12m" fails here, although StepAdapter reads "12m" as 12.
			maxOffset = Double.parseDouble(distField.getText());
		}
		catch (NumberFormatException ex)
		{
			// After a bad distance the dialog stays open and work keeps waiting; the result stays
			// null in case the user then closes the dialog.
			JOptionPane.showConfirmDialog(this,
				"\u041d\u0435\u0432\u0435\u0440\u043d\u043e\u0435 \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435 \u0434\u0438\u0441\u0442\u0430\u043d\u0446\u0438\u0438.",
				"\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435!", JOptionPane.OK_OPTION);
			bufferParams = null;
			return;
		}
		bufferParams.setDistance(maxOffset);

		ClientLayerValue layer = (ClientLayerValue)layersBox.getSelectedItem();
		if (layer == null)
		{
			// No layer selected: the dialog stays open, so the user can pick one or cancel.
			bufferParams = null;
			return;
		}
		bufferParams.setLayerId(layer.getId());

		// Hiding only after every check has passed is what ends the wait in work with a non-null
		// result.
		this.setVisible(false);
	}

	/**
	 * Keeps the distance field and the map distance field consistent: editing one rewrites the
	 * other, converted through scale and the points-per-millimetre factor and formatted with at
	 * most three decimals.
	 */
	private class StepAdapter implements ValueChangeListener
	{
		public void valueChanged(JComponent s)
		{
			if (enableValueChange)
			{
				// The English locale gives a dot decimal separator whatever the system locale is;
				// parse reads the longest leading number, so trailing text is ignored.
				Locale l = new Locale("en");
				NumberFormat f = NumberFormat.getInstance(l);
				f.setMaximumFractionDigits(3);
				f.setGroupingUsed(false);

				double maxOffset = -1;
				boolean parseError = false;
				// Any source other than distField is treated as the map distance field.
				if (s.equals(distField))
				{
                    try
                    {
                        maxOffset = f.parse(distField.getText()).
                            doubleValue();
                    }
                    catch (ParseException ex)
                    {
                        parseError = true;
                    }

					// Example with scale 2: a distance of 10 gives 10 * 2 / 2.834645669291339 =
					// 7.0555..., shown as 7.056. Text that does not start with a number clears the
					// other field.
					enableValueChange = false;
					if (parseError)
					{
						mapDistField.setText("");
					}
					else
					{
						// 2.834645669291339 - число пунктов в миллиметре (72 / 25.4).
						mapDistField.setText(f.format(maxOffset * scale /
							2.834645669291339));
					}
					enableValueChange = true;
				}
				else
				{
                    try
                    {
                        maxOffset = f.parse(mapDistField.getText()).
                            doubleValue();
                    }
                    catch (ParseException ex)
                    {
                        parseError = true;
                    }
					enableValueChange = false;
					if (parseError)
					{
						distField.setText("");
					}
					else
					{
						// Reverse of the conversion above: with scale 2, a map distance of 3.0
						// gives 3 * 2.834645669291339 / 2 = 4.2519..., shown as 4.252.
						distField.setText(f.format(maxOffset * 2.834645669291339 /
							scale));
					}
					enableValueChange = true;
				}
			}
		}
	}
}
