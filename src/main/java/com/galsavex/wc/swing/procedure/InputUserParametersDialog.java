/*
 * Runs a dialog that asks the user for the values of a list of procedure parameters.
 * UserParameterPanel builds one component per parameter and stacks them in a single GridBag
 * column. okAction checks the values and, if they pass, stores the resulting name-to-value map and
 * hides the dialog. Otherwise it shows the first error. workDialog shows the dialog and returns
 * that map, or null when the dialog was escaped or never confirmed.
 */
package com.galsavex.wc.swing.procedure;

import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.jms.parameters.SingleParameter;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.swing.procedure.components.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JOptionPane;

public class InputUserParametersDialog extends com.galsavex.wc.swing.EscapeDialogExt {
   /**
    * This is null until okAction accepts the values, and workDialog resets it on each run.
    */
   private java.util.Map<String, Object> result = null;
   private java.util.ResourceBundle res;
   private UserParameterPanel paramsPanel;

   public InputUserParametersDialog(java.util.List<ProcParameter> userParameters, java.awt.Dialog dialog,
      SessionInstanceInterface session) {
      super(dialog, true, 1);
      initialize(userParameters, session);
   }

   public InputUserParametersDialog(List<ProcParameter> userParameters, java.awt.Frame frame,
      SessionInstanceInterface session) {
      super(frame, true, 1);
      initialize(userParameters, session);
   }

   @SuppressWarnings("OverridableMethodCallInConstructor")
   private void initialize(java.util.List<ProcParameter> userParameters, SessionInstanceInterface session) {
      res = java.util.ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", getLocale());
      setTitle(res.getString("iupd.title"));
      paramsPanel = new UserParameterPanel(userParameters, session);
      paramsPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
      add(paramsPanel, java.awt.BorderLayout.CENTER);
      doLayout();
      pack();
      // The minimum size is 300 by 200 after packing. For example, a packed 250 by 400 dialog
      // becomes 300 by 400.
      setSize(Math.max(300, getWidth()), Math.max(200, getHeight()));
      setLocationRelativeTo(getOwner());
   }

   /**
    * On success, result holds the panel's map itself, which the next testCorrect call clears and
    * refills.
    */
   protected void okAction(ActionEvent e) {
      if(paramsPanel.testCorrect()) {
         result = paramsPanel.getRes();
         setVisible(false);
      }
      else {
         JOptionPane.showMessageDialog(this, paramsPanel.getErrorMessage(), res.getString("iupd.title"),
            JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Disposing leaves result null, so workDialog returns null.
    */
   protected void escapeAction() {
      dispose();
   }

   /**
    * The result is read as soon as setVisible(true) returns. That only waits for the user if the
    * dialog blocks, and it gives the map only if okAction ran first.
    */
   public java.util.Map<String, Object> workDialog() {
      result = null;
      setVisible(true);
      return result;
   }

   public static class UserParameterPanel extends javax.swing.JPanel {
      private java.util.List<ProcParameter> userParameters;
      private java.util.List<ParameterComponent> components;
      private java.util.Map<String, Object> res;
      private String errorMessage;

      public UserParameterPanel(java.util.List<ProcParameter> userParameters, SessionInstanceInterface session) {
         super();
         this.userParameters = userParameters;
         components = setComponents(userParameters, new ComponentBuilder(getLocale(), session), this);
      }

      /**
       * Checks components in parameter order and stops at the first error. On success, every
       * component has written its values into a cleared, reused map. After a failure, the map
       * holds only the earlier components' values. The local bundle res shadows the map field
       * this.res.
       */
      public boolean testCorrect() {
         java.util.ResourceBundle res = java.util.ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources",
            getLocale());
         if(this.res == null) {
            this.res = new java.util.HashMap<String, Object>(components.size());
         }
         else {
            this.res.clear();
         }

         errorMessage = null;
         ProcParameter ppar;

         for(int i = 0; i < components.size(); i++) {
            ParameterComponent sc = components.get(i);
            // The pairing by index relies on setComponents adding exactly one component per
            // parameter, in the same order.
            ppar = userParameters.get(i);

            if(!sc.isCorrect()) {
               boolean b = false;

               // A rejected value on a SingleParameter with a mask gets the message that names the
               // mask. Every other rejected value gets the generic message.
               if(ppar instanceof SingleParameter) {
                  if(((SingleParameter) ppar).getMask() != null) {
                     b = true;
                     errorMessage = MessageFormat.format(res.getString("iupd.rightval.mask"), ppar.getDescription(),
                        ((SingleParameter) ppar).getMask());
                  }
               }

               if(!b) {
                  errorMessage = MessageFormat.format(res.getString("iupd.rightval"), ppar.getDescription());
               }
            }
            else {
               // The component accepted its input, but the parameter still checks the value
               // itself.
               if(!ppar.isCorrectValue(sc.getValue())) {
                  errorMessage = MessageFormat.format(res.getString("iupd.rightval"), ppar.getDescription());
               }
            }

            if(errorMessage != null) {
               return false;
            }

            sc.putValues(this.res);
         }

         return true;
      }

      /**
       * Returns null until the first testCorrect call. The same map instance is kept across calls.
       */
      public java.util.Map<String, Object> getRes() {
         return res;
      }

      public String getErrorMessage() {
         return errorMessage;
      }

      public java.util.List<ParameterComponent> getParameterComponents() {
         return components;
      }

      public java.util.List<ProcParameter> getUserParameters() {
         return userParameters;
      }

      /**
       * Each component must be a java.awt.Component. Every row fills its cell with full horizontal
       * weight. Only stretchy rows get vertical weight, so they share the extra height.
       */
      @SuppressWarnings("ManualArrayToCollectionCopy")
      public static java.util.List<ParameterComponent> setComponents(java.util.List<ProcParameter> userParameters,
         com.galsavex.wc.swing.procedure.components.ComponentBuilder componentBuilder, javax.swing.JPanel panel) {
         panel.setLayout(new java.awt.GridBagLayout());

         java.awt.GridBagConstraints usualConstraints =
            new java.awt.GridBagConstraints(0, java.awt.GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
               java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH,
               new java.awt.Insets(0, 0, 0, 0), 0, 0);
         java.awt.GridBagConstraints stretchyConstraints =
            new java.awt.GridBagConstraints(0, java.awt.GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
               java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH,
               new java.awt.Insets(0, 0, 0, 0), 0, 0);
         java.util.List<ParameterComponent> components = new java.util.ArrayList<ParameterComponent>();
         boolean stretchyComponentPresent = false;

         for(ProcParameter up : userParameters) {
            ParameterComponent comp = componentBuilder.getComponent(up);

            if(comp.isStretchy()) {
               panel.add((java.awt.Component) comp, stretchyConstraints);
               stretchyComponentPresent = true;
            }
            else {
               panel.add((java.awt.Component) comp, usualConstraints);
            }

            components.add(comp);
         }

         // With no stretchy component, an empty filler row takes the extra height, so the fields
         // stay packed at the top.
         if(!stretchyComponentPresent) {
            javax.swing.JPanel stretchy = new javax.swing.JPanel();
            stretchy.setBorder(null);
            panel.add(stretchy, stretchyConstraints);
         }

         return components;
      }
   }
}
