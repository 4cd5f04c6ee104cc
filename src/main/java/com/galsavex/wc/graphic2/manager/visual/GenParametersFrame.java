/*
 * Builds a settings panel with two numeric spinners that edit the scrollSensitivity and
 * stickPointsSensitivity fields of the object returned by Graph.it().getGen(). The constructor
 * seeds each spinner from the current field value. Each spinner's change listener writes every
 * edit back to its field and clamps values below zero to zero. Each spinner sits beside its label
 * in its own horizontal row, and the two rows are stacked vertically.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;


public class GenParametersFrame extends JPanel{

    private JSpinner scrollSensitivitySpinner = new JSpinner();
    private JSpinner stickPointsSensitivitySpinner = new JSpinner();

    private JPanel navigateInterfacePanel1;
    private JPanel navigateInterfacePanel2;

    private JLabel[] navigateLabels;

    public GenParametersFrame() {

        // Both rows must exist before init() adds into them. The labels array is created next and
        // filled below, also before init() runs.
        navigateInterfacePanel1 = makePanel1();
        navigateInterfacePanel2 = makePanel2();
        navigateLabels = new JLabel[2];

        this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        this.scrollSensitivitySpinner.setValue(new Double(Graph.it().getGen().scrollSensitivity));
        this.stickPointsSensitivitySpinner.setValue(new Double(Graph.it().getGen().stickPointsSensitivity));
        this.navigateLabels[0] = new JLabel("  "+"Чувствительность прокрутки           ");
        this.navigateLabels[1] = new JLabel("  "+"Чувствительность привязки точек  ");
		init();
        // The stick-points row is added first, so it appears above the scroll row in the vertical
        // BoxLayout.
        this.add(navigateInterfacePanel2);
        this.add(navigateInterfacePanel1);
        scrollSensitivitySpinner.setPreferredSize(new Dimension(50,20));
        scrollSensitivitySpinner.setMinimumSize(new Dimension(40,20));
        scrollSensitivitySpinner.setMaximumSize(new Dimension(40,20));
        stickPointsSensitivitySpinner.setPreferredSize(new Dimension(50,20));
        stickPointsSensitivitySpinner.setMinimumSize(new Dimension(40,20));
        stickPointsSensitivitySpinner.setMaximumSize(new Dimension(40,20));
    }

    private void init(){

        this.navigateInterfacePanel2.add( this.navigateLabels[1] );
        this.navigateInterfacePanel2.add( this.stickPointsSensitivitySpinner );
        this.navigateInterfacePanel1.add( this.navigateLabels[0] );
        this.navigateInterfacePanel1.add( this.scrollSensitivitySpinner );
        this.scrollSensitivitySpinner.addChangeListener( new ChangeListener(){
            public void stateChanged(ChangeEvent e){
                // the spinner holds a Double after initialisation, so read it as any Number
                Number chachedValue = (Number) scrollSensitivitySpinner.getValue();
                // intValue() truncates toward zero, so only values of -1 or less take this branch.
                // For example, -0.5 gives 0 and is stored as 0 by the else branch.
                if( chachedValue.intValue() < 0 ){
                    Graph.it().getGen().scrollSensitivity = 0;
                    // Resetting the spinner fires stateChanged again. The value 0 then takes the
                    // else branch and stores 0 a second time.
                    scrollSensitivitySpinner.setValue(new Integer(0));
                } else {
                    Graph.it().getGen().scrollSensitivity = chachedValue.intValue();
                }
            }
        });
        this.stickPointsSensitivitySpinner.addChangeListener( new ChangeListener(){
            public void stateChanged(ChangeEvent e){
                Number chachedValue = (Number) stickPointsSensitivitySpinner.getValue();
                if( chachedValue.intValue() < 0 ){
                    Graph.it().getGen().stickPointsSensitivity = 0.0;
                    stickPointsSensitivitySpinner.setValue(new Integer(0));
                } else {
                    // The value is truncated before it is stored, so a spinner value of 2.7 stores
                    // 2.
                    Graph.it().getGen().stickPointsSensitivity = chachedValue.intValue();
                }
            }
        });
    }

    protected JPanel makePanel1(){
        JPanel p = new JPanel(false);
        p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
        return p;
    }

    protected JPanel makePanel2(){
        JPanel p = new JPanel(false);
        p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
        return p;
    }

}
