/*
 * Shows a read-only log of numbered messages in a dialog, with a button that saves the whole text
 * to a file the user picks. addMessage and clearMessages share the index counter with the text
 * area, so numbering starts again at 1 after each clear.
 */
package com.galsavex.wc.swing.procedure;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MessageViewer extends JDialog {
   private JTextArea t;
   private int index = 0;
   private javax.swing.JButton buttonSave;

   public MessageViewer(java.awt.Dialog dialog) throws java.awt.HeadlessException {
      super(dialog);
      buttonSave = new javax.swing.JButton("Сохранить в ...");
      // saveFile is a field initializer, so it is already set when this constructor body runs.
      buttonSave.addActionListener(saveFile);
      t = new JTextArea();
      Container c = getContentPane();
      c.setLayout(new BorderLayout());
      c.add(new JScrollPane(t), BorderLayout.CENTER);
      javax.swing.JPanel jp = new javax.swing.JPanel();
      jp.add(buttonSave);
      c.add(jp, BorderLayout.SOUTH);
      setSize(400, 200);
      t.setEditable(false);
   }

   /**
    * The message must be non-null. The first one appears as "1: text" on its own line.
    */
   public void addMessage(Object message) {
      index++;
      t.append(index + ": " + message.toString());
      t.append("\n");
   }

   java.awt.event.ActionListener saveFile = new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
         javax.swing.JFileChooser jfc = new javax.swing.JFileChooser();
         jfc.setMultiSelectionEnabled(false);
         jfc.setSelectedFile(new File("console.txt"));

         if(jfc.showSaveDialog(((java.awt.Component) e.getSource()).getParent()) ==
            javax.swing.JFileChooser.APPROVE_OPTION) {
            try {
               FileOutputStream fos = new FileOutputStream(jfc.getSelectedFile());
               // getBytes uses the platform default charset. An IOException is rethrown as an
               // unchecked exception with the original as its cause.
               fos.write(t.getText().getBytes());
               fos.close();
            }
            catch(IOException e1) {
               RuntimeException e2 = new RuntimeException("Can't save file");
               e2.initCause(e1);
               throw e2;
            }
         }
      }
   };

   public void clearMessages() {
      index = 0;
      t.setText(null);
   }
}
