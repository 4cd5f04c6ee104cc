/*
 * Modal dialog for picking a band on a red scale. The spinner sets the band width delta (1 to 90),
 * which fixes how many bands fit into 90 and therefore the slider's range. The slider picks the
 * band index, and the preview shows hue 0 at brightness 0.9 with a saturation taken from the
 * middle of the chosen band. work resets delta from the band count and runs the dialog; if the
 * base class returns false, it puts the three fields back. getResult reports the band index and
 * the width.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorBrightnessDialog extends EscapeDialogExt
{
      private static final int MAX_BRIGHTNESS = 90;

      private int     interval = 0;
      private int     numIntervals = 10;
      private int delta = 9;

      /**
       * Every getResult call returns this same array, refilled each time: [0] is the band index
       * and [1] is the width.
       */
      private int[] result = new int[2];

      private JSpinner    widthSpinner;
      private JPanel colorPanel;
      private JSlider     colorSlider;

      public ColorBrightnessDialog(Frame owner)
      {
            super(owner);
            setTitle("Выбор яркости цвета");

            JPanel mainPanel = new JPanel(new GridBagLayout());

            // Таки, не интервалы, а ширина интервала

            // Размер интервала
            widthSpinner = new JSpinner(new SpinnerNumberModel(delta, 1, MAX_BRIGHTNESS, 1));
            // The listener uses colorSlider and colorPanel, which are created below, so it relies
            // on no spinner change happening before they exist.
            widthSpinner.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    if(e.getSource().equals(widthSpinner))
                    {
                        delta = ((Integer) widthSpinner.getValue()).intValue();
                        // This is integer division: a width of 7 gives 12 bands and a slider
                        // maximum of 11, and a width of 90 gives one band and a maximum of 0.
                        numIntervals = MAX_BRIGHTNESS/delta;

                        // If the slider's value is above the new maximum, its model lowers the
                        // value, and the slider listener updates interval before the preview is
                        // repainted on the next line.
                        colorSlider.setMaximum(numIntervals - 1);
                        colorPanel.setBackground(getCurrentColor());
                    }
                }
            });
            JLabel lWidth = new JLabel("Ширина диапазона (1-90)");

            colorPanel = new JPanel();
            colorPanel.setPreferredSize( new Dimension( 300, 60 ) );

            colorSlider = new JSlider(0, numIntervals - 1, interval);
            colorSlider.setPaintLabels(true);
            colorSlider.setPaintTicks(true);
            colorSlider.setPaintTrack(true);
            colorSlider.setMajorTickSpacing(1);
            colorSlider.setMinorTickSpacing(1);
            colorSlider.addChangeListener(new ChangeListener()
                        {
                        public void stateChanged(ChangeEvent e)
                        {
                                    if(e.getSource().equals(colorSlider))
                                    {
                                                interval = colorSlider.getValue();
                                                colorPanel.setBackground(getCurrentColor());
                                    }
                        }
            });

            mainPanel.add(lWidth,    new GridBagConstraints(  0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            mainPanel.add(widthSpinner,    new GridBagConstraints(  1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            mainPanel.add(colorSlider,  new GridBagConstraints(  0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            mainPanel.add(colorPanel,   new GridBagConstraints(  0, 2, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

            this.add(mainPanel, BorderLayout.CENTER);

            colorPanel.setBackground(getCurrentColor());

            // pack comes before setLocationRelativeTo so the dialog is centred at its final size.
            pack();
            setLocationRelativeTo(getParent());
            setResizable(false);
            setModal(true);

                    result[0] = interval;
                    result[1] = delta;

      }

      public boolean work()
      {
          this.init();
          // The snapshot is taken after init, so a false result restores delta to the value init
          // set.
          int start = interval;
          int start2 = delta;
          int start3 = numIntervals;
          if (!super.work())
          {
              interval = start;
              delta = start2;
              numIntervals = start3;
          }
          return getOkResult();
      }
    public int[] getResult()
    {
        result[0] = interval;
        result[1] = delta;
        return result;
    }
      /**
       * Перед каждым запуском необходимо вызывать этот метод.
       */
      private void init()
      {
            // интервал не трогаем
            delta = MAX_BRIGHTNESS/numIntervals;
      }

      private Color getCurrentColor()
      {
            // Saturation is the band's midpoint divided by 101. Band 0 with width 9 gives
            // (1*9/2)/101, about 0.045, and band 3 gives (7*9/2)/101, about 0.31.
            return Color.getHSBColor(0f, (float)(((2d*interval + 1d)*delta/2)/101d), 0.9f);
      }
}
