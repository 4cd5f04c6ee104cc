/*
 * A form label supporting only the TEXT type, showing either the given text or the attribute's
 * name, styled by the kernel's CSS helper. When an attribute is given and the facade is not
 * archived, one click makes that attribute's editable component current, and a double click on a
 * foreign-key attribute runs the relation-up action. The label binds no attribute itself, so its
 * getters return null or -1 and releasing or reinitialising does nothing.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.semantic.desktop.Kernel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class FormJLabel extends JLabel implements FormComponent{
    private int type;    
    private FactMediator factMediator;

    public FormJLabel(int type, String text, final FactDscrAttrValue fda, FactMediator factMediator,String cssClass) {
        this.type = type;
        this.factMediator = factMediator;
        // Any type other than TEXT throws IllegalArgumentException.
        switch (type){
            case FormComponent.TEXT : {                
               // Explicit text takes priority over the attribute name; if both are null the label
               // gets no text.
               if(text!=null)setText(text);
               else if (fda != null) setText(fda.getName());               
               Kernel.getInstance().getCssHelper().initLabelStyle(this,cssClass, fda);
               if (fda != null && !this.factMediator.getInternalFacade().isArchive())  {    
                   addMouseListener(new MouseAdapter() {
                       public void mouseClicked(MouseEvent evt){
                            // The component is looked up by attribute id; if none exists, the
                            // click is ignored.
                            EditableFormComponent comp = FormJLabel.this.factMediator.getFactForm().getEditableComponentByFactDscrAttrId(fda.getId());
                            if (comp != null) {                                            
                                if(evt.getClickCount()==1) comp.setCurrentComponent();
                                else if(evt.getClickCount()==2) {                                                              
                                    FactDscrAttrValue fdaHere = comp.getFactDscrAttr();
                                    // Only foreign-key attributes react to a double click, which
                                    // runs the relation-up action with the click's source and
                                    // modifiers.
                                    if (fdaHere!=null && fdaHere.getLogicalType().isFk())
                                        Kernel.getInstance().getActionController().getRelationUpAction().actionPerformed(new ActionEvent(evt.getSource(),0,null,evt.getModifiers()));
                                }
                                else return;
                            }
                       }
                   });       
               }          
            } break;
            default : throw new IllegalArgumentException("type="+type); //$NON-NLS-1$
        }
    }
    public FactDscrAttrValue getFactDscrAttr() {
        return null;
    }
    public int getFactDscrAttrId() {
        return -1;
    }
    public String getFactDscrAttrAlias() {
        return null;
    }
    public int getType() {
        return type;
    }
    public void releaselinks() {
    }
    public void reinit() {
        
    }
}
