package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.graphic2.manager.commands.Command;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Implements undo and redo fucntionality
 */
public class UndoManager implements ActionListener {

  //commands list
  private ArrayList commandList = new ArrayList();

  //index in command list associated with the document's current state
  //index points to the command that will be executed should someone
  //select Redo from the Edit menu
  private int currentIndex=0;

  /**
   * Redoable commands past currentIndex are dropped before appending. For example, with 5 commands
   * and two undos the index is 3: the list is cut to 3, the new command makes 4, and the index
   * becomes 4.
   */
  public void addToCommandList(Command cmd) {
    if (currentIndex<1)
      commandList.clear();
    else
      while (currentIndex< commandList.size())
        commandList.remove(commandList.size()-1);

    // The command is only recorded here, not executed.
    commandList.add(cmd);

    currentIndex=commandList.size();
  }

  public void clearCommandList() {
    commandList.clear();
    currentIndex=0;
  }


  public int getCurrentIndex()
  { return currentIndex; }
  public int getNumCommands()
  { return commandList.size(); }



  //undo the last executed command
  public void undo() {
    if (currentIndex >0) {
      // The pre-decrement means index 3 undoes element 2.
      Command cmd = (Command)commandList.get(--currentIndex);
      cmd.unexecute();
    }
  }

  //redo the next undone command
  public void redo(){
    if (currentIndex < commandList.size()) {
      // The post-increment re-executes the element at the index, then moves past it.
      Command cmd = (Command)commandList.get(currentIndex++);
      cmd.execute();
    }
  }

  //action performed
  public void actionPerformed(ActionEvent e){
    // Any other action command is ignored.
    if ("Undo".equals(e.getActionCommand()))
      undo();
    if ("Redo".equals(e.getActionCommand()))
      redo();
  }

}
