/*
 * Lets the user pick an image file and attach it as a raster to the current graphic object. The
 * image goes either through the compositor dialog for point binding or straight to the object
 * editor. Loading runs only when checkCondition holds and the event is null. Every exit path fires
 * the same property change, redraws the pane and clears the switched state. One file chooser is
 * kept across runs, and it starts in the directory stored in the shared lastOpenedDir field.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.ImageReader;
import com.galsavex.wc.swing.FileFilters;

import java.awt.event.ActionEvent;
import java.awt.image.RenderedImage;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class OpenRasterAction extends GraphPressedAction
{
  JFileChooser fileChooser = null;
  
  public OpenRasterAction() {}
  
  public void action(ActionEvent actionEvent)
  {
    // The loop body always ends in a return, so it runs at most once and behaves like an if. When
    // the condition fails or an event is passed in, only the switched state is cleared.
    while ((checkCondition()) && (actionEvent == null)) {
      JFileChooser theFchooser = getFileChooser();
      
      theFchooser.setSelectedFile(new File(""));
      theFchooser.setCurrentDirectory(Graph.it().getGen().lastOpenedDir);
      File theFile;
      // Repeats until the user cancels or picks a file that exists. A missing file shows a message
      // and reopens the chooser.
      do
      {
        // Any result other than APPROVE_OPTION (0), such as cancel or error, clears the object's
        // edit state if it has one. It then fires the change, redraws and returns.
        if (theFchooser.showOpenDialog(Graph.it().frame) != 0) {
          if ((Graph.it().getCPane().getCurGraphObj() != null) && (Graph.it().getCPane().getCurGraphObj().getGOState() != null)) {
            Graph.it().getCPane().getCurGraphObj().getGOState().clearAll(Graph.it().getCPane().getCurGraphObj());
            Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", Graph.it().getCPane().getMMap(), Graph.it().getCPane().getCurGraphObj());
            Graph.it().getCPane().draw(3);
          }
          Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", Graph.it().getCPane().getMMap(), Graph.it().getCPane().getCurGraphObj());
          Graph.it().getCPane().draw(4);
          setIsSwitched(false);
          return;
        }
        theFile = theFchooser.getSelectedFile();
        // When an extension filter is active, appendExtension may adjust the chosen name before
        // the existence check.
        if ((theFchooser.getFileFilter() instanceof FileFilters.ExtensionFileFilter)) {
          FileFilters.ExtensionFileFilter filt = (FileFilters.ExtensionFileFilter)theFchooser.getFileFilter();
          theFile = filt.appendExtension(theFile);
        }
        if (!theFile.exists())
        {
          JOptionPane.showMessageDialog(Graph.it().frame, 
            "Не существует");
          theFile = null;
        }
      } while (theFile == null);
      // Exceptions while clearing the edit state are caught and ignored, so loading goes on even
      // if the object or its state is absent.
      try
      {
        Graph.it().getCPane().getCurGraphObj().getGOState().clearAll(Graph.it().getCPane().getCurGraphObj());
      } catch (Exception e) {}
      RenderedImage img = null;
      // A reading failure is logged to standard error and ends the action with the usual change
      // event, redraw and unswitch.
      try {
        ImageReader ir = new ImageReader(false);
        img = ir.getImage(null, theFile.getPath(), true);
      } catch (Exception e) {
        System.err.println("Cannot open image " + theFile.getPath() + ", Error 975467436743276437609");
        
        Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", Graph.it().getCPane().getMMap(), Graph.it().getCPane().getCurGraphObj());
        Graph.it().getCPane().draw(4);
        setIsSwitched(false);
        return;
      }
      // A null image, or one whose width or height is zero or less, is treated as unreadable and
      // reported in an error dialog.
      if ((img == null) || (img.getWidth() <= 0) || (img.getHeight() <= 0))
      {
        JOptionPane.showMessageDialog(Graph.it().frame, 
          "Файл поврежден, либо неправильный формат файла", 
          "Ошибка загрузки файла", JOptionPane.ERROR_MESSAGE);
        Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", Graph.it().getCPane().getMMap(), Graph.it().getCPane().getCurGraphObj());
        Graph.it().getCPane().draw(4);
        setIsSwitched(false);
        return;
      }
      // The answer picks the binding path. YES opens the compositor dialog and enters mode 373.
      // Any other answer, including closing the dialog, loads the raster straight from the file.
      int complOrNot = JOptionPane.showConfirmDialog(Graph.it().frame, "Произвести привязку точек в компоновщике?", 
        "Тип привязки точек", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (complOrNot == JOptionPane.YES_OPTION) {
        try {
          Graph.it().openRasterCompDialog(Graph.it().getCPane(), img, theFile.getCanonicalPath(), null, null);
          // The compositor dialog is already open at this point. If the pane is already in mode
          // 373, the thrown exception skips the mode switch and errorMe reports it.
          if (Graph.it().getCPane().getEditingMode() == 373) {
            throw new GraphicException(GraphicErrors.G_INCORRECT_SUBMODE_OPERATION, "Already in this mode");
          }
          Graph.it().getCPane().setEditingMode(373);
        } catch (Exception e1) {
          Graph.it().errorMe(e1, "4c2f7a1958c9a353", null);
        }
      }
      else
      {
        Graph.it().getCPane().getObjectEditor().openRasterFromFile(theFile);
      }
      
      Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", Graph.it().getCPane().getMMap(), Graph.it().getCPane().getCurGraphObj());
      
      // Stores the chooser's directory so that the next run opens there.
      Graph.it().getGen().lastOpenedDir = theFchooser.getCurrentDirectory();
      
      Graph.it().getCPane().draw(4);
      Graph.it().getCPane().getCurGraphObj().getContour(0);
      setIsSwitched(false);
      return;
    }
    setIsSwitched(false);
  }
  
  /**
   * The chooser is created on first use and then reused, so its mode and filters are configured
   * only once.
   */
  private JFileChooser getFileChooser() {
    if (this.fileChooser == null) {
      this.fileChooser = new JFileChooser();
      // The image filter is preselected, but all files can still be shown.
      this.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      this.fileChooser.setMultiSelectionEnabled(false);
      this.fileChooser.addChoosableFileFilter(FileFilters.imageFilter);
      this.fileChooser.setAcceptAllFileFilterUsed(true);
      this.fileChooser.setFileFilter(FileFilters.imageFilter);
    }
    return this.fileChooser;
  }
  
  public void change(GraphEvent evt) {
    if (evt.getSig("67fd15e994f49883")) {
      // Enabled when is(true) holds and the event's old value is the current pane's map.
      setIsOn((Graph.it().is(true)) && (evt.getOld() == Graph.it().getCPane().getMMap()));
    }
  }
  
  /**
   * Guard for action: requires is(true) and editing mode 378.
   */
  private boolean checkCondition() {
    return (Graph.it().is(true)) && (Graph.it().getCPane().getEditingMode() == 378);
  }
}
