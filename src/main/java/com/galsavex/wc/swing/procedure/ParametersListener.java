/*
 * Drives a Swing progress dialog from JMS object messages that arrive while a server-side
 * procedure runs, and sends cancel requests back through a messager. The constructor creates and
 * shows a ProcedureDialog owned by the context window. onMessage reads the int property TYPE_PARAM
 * and hands the message to one handler per kind, passing unknown kinds to the next listener in the
 * chain. Handlers update the shared dialog: stage progress bars keyed by an object, message lines,
 * exceptions and the finished state. Post-process messages either show a result window or save
 * payload bytes to a file the user picks, unpacking ZIP payloads into that file's folder.
 */
package com.galsavex.wc.swing.procedure;

import com.galsavex.wc.jms.AbstractClientMessageListener;
import com.galsavex.wc.jms.ClientMessageListener;
import com.galsavex.wc.jms.CloseConnection;
import com.galsavex.wc.jms.PostProcess;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.procedure.ProcedureListenerErrors;
import com.galsavex.wc.procedure.ProcedureListenerException;
import com.galsavex.wc.swing.FileFilters;
import com.galsavex.wc.swing.dialog.ButtonDialog;
import com.galsavex.wc.swing.dialog.ResultDialog;
import com.galsavex.wc.wcexception.WCException;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.swing.JFileChooser;

import org.jetbrains.annotations.NotNull;

public class ParametersListener extends AbstractClientMessageListener {
  /**
   * Closed both by the FINISH handler and by abort; a failure in either place is wrapped as
   * UNHANDLED_EXCEPTION.
   */
  private CloseConnection closeConnection;
  private ProcedureDialog dialog;
  /**
   * sendCancel dereferences this field, so setMessager has to be called before any cancel is sent.
   */
  protected MessagesInterface messager;
  /**
   * Reads and writes the user property ppDialogPath, which holds the folder last used for saving
   * post-process files.
   */
  private SessionInstanceInterface si;

  /**
   * Buffer size in bytes used when copying each ZIP entry to disk.
   */
  private static final int READ_DATA_SIZE = 512;

  /**
   * Resolved once for the default locale; it supplies the title and text of the overwrite prompt.
   */
  static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", Locale.
          getDefault());

  public ParametersListener(SessionInstanceInterface si, CloseConnection closeConnection, ClientMessageListener listener,
          WindowContext context) {
    super(listener);
    this.closeConnection = closeConnection;
    this.si = si;
    // The owner picks the ProcedureDialog constructor: a Dialog owner uses the Dialog form, and
    // any other owner is cast to Frame.
    if (context.getOwner() instanceof Dialog) {
      dialog = new ProcedureDialog((Dialog) context.getOwner(), context.getErrors(), this);
    } else {
      dialog = new ProcedureDialog((Frame) context.getOwner(), context.getErrors(), this);
    }
    // The dialog is shown and time-stamped here; every later message refreshes the stamp.
    dialog.onShow();
    dialog.setLastTime(System.currentTimeMillis());
  }

  public void setMessager(@NotNull MessagesInterface messager) {
    this.messager = messager;
  }

  @Override
  public void onMessage(Message message, MessagesInterface mi, WindowContext context) {
    // The stamp is refreshed for every message, including those forwarded to the next listener.
    dialog.setLastTime(System.currentTimeMillis());
    // Errors are replaced only when the context carries some; a null leaves the dialog's earlier
    // errors in place.
    if (context.getErrors() != null) {
      dialog.setErrors(context.getErrors());
    }
    try {
      // TYPE_PARAM selects the handler; each handler reads its own payload shape from getObject.
      ObjectMessage objectMessage = (ObjectMessage) message;
      switch (objectMessage.getIntProperty("TYPE_PARAM")) {
        case MessageConsts.STAGE_DESCRIPTOR:
          onStageDescriptorMessage(objectMessage, context);
          break;
        case MessageConsts.STAGE_STEP:
          onStageStepMessage(objectMessage, context);
          break;
        case MessageConsts.STAGE_CLOSE:
          onStageCloseMessage(objectMessage, context);
          break;
        case MessageConsts.POST_PROCESSES:
          onPostProcessesMessage(objectMessage, context);
          break;
        case MessageConsts.FINISH:
          onFinishMessage(context);
          break;
        case MessageConsts.WARNING:
          onWarningMessage(objectMessage, context);
          break;
        case MessageConsts.MESSAGE:
          onWorkMessage(objectMessage, context);
          break;
        case MessageConsts.ERROR:
          onErrorMessage(objectMessage, context);
          break;
        case MessageConsts.CANCEL_ACK:
          onCancelAckMessage(context);
          break;
        case MessageConsts.THROWABLE:
          onThrowableMessage(objectMessage, context);
          break;
        case MessageConsts.SPATIAL_DATA:
          onSpatialDataMessage(objectMessage, context);
          break;
        default:
          // If there is no next listener, a message of unknown type is dropped without notice.
          ClientMessageListener next = getNext();
          if (next != null) {
            next.onMessage(message, mi, context);
          }
          break;
      }
    } catch (ProcedureListenerException e) {
      dialog.showException(e);
    } catch (JMSException e) {
      dialog.showException(e);
    }

  }

  /**
   * Warning, work and error messages are handled the same way: the payload is appended as a
   * message line.
   */
  protected void onWarningMessage(ObjectMessage message, WindowContext context) throws ProcedureListenerException {
    try {
      dialog.addMessage(message.getObject());
    } catch (JMSException e) {
      throw new ProcedureListenerException(ProcedureListenerErrors.GET_MESSAGE_OBJECT, e);
    }
  }

  protected void onWorkMessage(ObjectMessage message, WindowContext context) throws ProcedureListenerException {
    try {
      dialog.addMessage(message.getObject());
    } catch (JMSException e) {
      throw new ProcedureListenerException(ProcedureListenerErrors.GET_MESSAGE_OBJECT, e);
    }
  }

  protected void onErrorMessage(ObjectMessage message, WindowContext context) throws ProcedureListenerException {
    try {
      dialog.addMessage(message.getObject());
    } catch (JMSException e) {
      throw new ProcedureListenerException(ProcedureListenerErrors.GET_MESSAGE_OBJECT, e);
    }
  }

  protected void onThrowableMessage(ObjectMessage message, WindowContext context) throws ProcedureListenerException {
    Serializable object = null;
    try {
      object = message.getObject();
    } catch (JMSException e) {
      throw new ProcedureListenerException(ProcedureListenerErrors.GET_MESSAGE_OBJECT, e);
    }
    // A Throwable payload is shown as an exception; anything else, including null, is appended as
    // a message line.
    if (object instanceof Throwable) {
      dialog.showException((Throwable) object);
    } else {
      dialog.addMessage(object);
    }
  }

  /**
   * Example: if the bar for key k stands at 40 and the payload is [k, 5], a VALUE message leaves
   * it at 5 and any other type moves it to 45.
   */
  protected void onStageStepMessage(ObjectMessage message, WindowContext context) throws ProcedureListenerException {
    try {
      // The payload is [key, Number]. TYPE_PROGRESS VALUE sets the value outright; any other
      // value adds it to the current one.
      final Object[] tmp = (Object[]) message.getObject();
      Object key = tmp[0];
      int val = ((Number) tmp[1]).intValue();
      if (message.getIntProperty("TYPE_PROGRESS") == MessageConsts.VALUE) {
        dialog.setProgressValue(key, val);
      } else {
        dialog.setProgressValue(key, dialog.getProgressValue(key) + val);
      }
    } catch (JMSException e) {
      throw new ProcedureListenerException(ProcedureListenerErrors.GET_MESSAGE_OBJECT, e);
    }
  }

  protected void onStageDescriptorMessage(ObjectMessage message, WindowContext context) throws
          ProcedureListenerException {
    Object[] tmp;
    try {
      tmp = (Object[]) message.getObject();
    } catch (JMSException e) {
      throw new ProcedureListenerException(ProcedureListenerErrors.GET_MESSAGE_OBJECT, e);
    }
    // The payload is [key, label, optional total]; [k, "Load", 100] starts a bar with total 100,
    // while [k, "Load"] passes -1 for the total.
    dialog.initProgress(tmp[0], tmp[1].toString(), tmp.length > 2 ? ((Number) tmp[2]).intValue() : -1);
  }

  protected void onStageCloseMessage(ObjectMessage message, WindowContext context) throws ProcedureListenerException {
    Object tmp;
    try {
      tmp = message.getObject();
    } catch (JMSException e) {
      throw new ProcedureListenerException(ProcedureListenerErrors.GET_MESSAGE_OBJECT, e);
    }
    // The payload itself is the stage key whose bar is removed.
    dialog.removeProgress(tmp);
  }

  protected void onCancelAckMessage(WindowContext context) throws ProcedureListenerException {
    dialog.onCancelAckMessage();
  }

  protected void onFinishMessage(WindowContext context) throws ProcedureListenerException {
    // The dialog is finished before the connection closes, so a failed close still leaves the
    // dialog in its finished state. The failure is then reported as UNHANDLED_EXCEPTION.
    dialog.onFinish();

    try {
      closeConnection.close();
    } catch (Exception e) {
      throw new ProcedureListenerException(ProcedureListenerErrors.UNHANDLED_EXCEPTION, e);
    }
  }

  protected void onPostProcessesMessage(ObjectMessage message, WindowContext context) throws ProcedureListenerException {

    List pps;
    try {
      pps = (List) message.getObject();
    } catch (JMSException e) {
      throw new ProcedureListenerException(ProcedureListenerErrors.GET_MESSAGE_OBJECT, e);
    }
    // The flag is set before any post-process runs; the list is handled in order, and an exception
    // from one skips the ones after it.
    dialog.setHasPostProcess(true);
    for (Object pp1 : pps) {
      PostProcess pp = (PostProcess) pp1;
      processPostProcess(pp, context);
    }
  }

  protected void onSpatialDataMessage(ObjectMessage message, WindowContext context) throws ProcedureListenerException {
    throw new UnsupportedOperationException("not implement onSpatialDataMessage(ObjectMessage msg), msg = " + message);
  }

  protected void processPostProcess(PostProcess pp, WindowContext context) throws ProcedureListenerException {
    PostProcess.PostProcessType type = pp.getType();
    // Only SHOW_RESULT and the two save types have cases; any other type does nothing.
    switch (type) {
      case SHOW_RESULT:
        PostProcess.ShowResult sr = (PostProcess.ShowResult) pp;
        ResultDialog.showResultDialog(context.getOwner(), "Результат работы процедуры", sr.getMessage(),
                sr.getResult());
        break;
      case SAVE_FILE:
      case SAVE_ZIP_FILE:
        PostProcess.SaveFile sf = (PostProcess.SaveFile) pp;
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled(false);
        // Filter 0 becomes the active filter, and filters 1 and up are added as further choices.
        fc.setFileFilter(new FileFilters.ExtensionFileFilter(sf.getDescr(0), sf.getExtension(0)));
        if (sf.size() > 1) {
          for (int i = 1; i < sf.size(); i++) {
            final String[] extension = sf.getExtension(i);
            final String descr = sf.getDescr(i);
            fc.addChoosableFileFilter(new FileFilters.ExtensionFileFilter(descr, extension));
          }
        }
        String path = null;
        try {
          // On a WCException the path stays null, and File(null, name) then resolves the file name
          // against the working directory.
          path = si.getUserProperty("ppDialogPath", "");
        } catch (WCException e) {
          e.printStackTrace();
        }
        fc.setSelectedFile(new File(path, sf.getFileName()));
        boolean msOK = false;
        int fcRV;
        // The chooser repeats while an existing file is picked and the user answers NO; YES
        // accepts the overwrite, and CANCEL ends as if the chooser itself had been cancelled.
        do {
          fcRV = fc.showSaveDialog(context.getOwner());
          if (fcRV == JFileChooser.APPROVE_OPTION && fc.getSelectedFile().exists()) {
            final String s = RESOURCE_BUNDLE.getString("proc.warning");
            final String s1 = RESOURCE_BUNDLE.getString("proc.warningSaveMessage");
            final MessageConsts.DialogAnswer da = ButtonDialog.showDialog(context.getOwner(), s, s1,
                    MessageConsts.DialogAnswer.SET_YES_NO_CANCEL);
            switch (da) {
              case YES:
                msOK = true;
                break;
              case NO:
                msOK = false;
                break;
              case CANCEL:
                msOK = true;
                fcRV = JFileChooser.CANCEL_OPTION;
                break;
              default:
                msOK = true;
                assert false : "Неожиданный результат: Ошибка в диалоге пользователя";
                break;
            }
          } else {
            msOK = true;
          }
        } while (!msOK);
        File sFile = null;
        if (fcRV == JFileChooser.APPROVE_OPTION) {
          try {
            sFile = fc.getSelectedFile();
            File dir;
            // The folder kept for next time is the selection itself when it is a directory,
            // otherwise its parent.
            if (sFile.isDirectory()) {
              dir = sFile;
            } else {
              dir = sFile.getParentFile();
            }
            if (dir != null) {
              try {
                si.setUserProperty("ppDialogPath", dir.getAbsolutePath());
              } catch (WCException e) {
                e.printStackTrace();
              }
            }
            // The extension of the active filter is appended after the folder is stored, so the
            // stored folder does not depend on it.
            sFile = ((FileFilters.ExtensionFileFilter) fc.getFileFilter()).appendExtension(sFile);
            if (type == PostProcess.PostProcessType.SAVE_FILE) {
              // SAVE_FILE writes the whole payload byte array as one file.
              FileOutputStream fos = new FileOutputStream(sFile);
              try {
                fos.write(sf.getData());
              } finally {
                fos.close();
              }
            } else if (type == PostProcess.PostProcessType.SAVE_ZIP_FILE) {
              final ByteArrayInputStream bis = new ByteArrayInputStream(sf.getData());
              final ZipInputStream zipInputStream = new ZipInputStream(bis);
              try {
                ZipEntry entry = zipInputStream.getNextEntry();
                int counter = 0;
                while (entry != null) {
                  final String name;
                  // The first entry takes the chosen file name and later entries keep their own
                  // names, all in dir; saving as report.xlsx with entries a.xlsx and b.png gives
                  // dir/report.xlsx and dir/b.png.
                  if (counter == 0) {
                    name = sFile.getName();
                  } else {
                    name = entry.getName();
                  }
                  final FileOutputStream fos = new FileOutputStream(resolveEntryFile(dir, name));
                  try {
                    byte[] data = new byte[READ_DATA_SIZE];

                    // Each entry is copied in chunks of up to READ_DATA_SIZE bytes until read
                    // returns -1 at the end of that entry.
                    int count = zipInputStream.read(data);
                    while (count != -1) {
                      fos.write(data, 0, count);
                      count = zipInputStream.read(data);
                    }
                  } finally {
                    fos.close();
                  }
                  counter++;
                  entry = zipInputStream.getNextEntry();
                }
              } finally {
                zipInputStream.close();
              }
            }
          } catch (FileNotFoundException e) {
            // причина ошибки указана в скобках в конце сообщения
            final String msg = e.getMessage();
            // For a message ending in "(reason)", st is "reason", which is passed on as the
            // POST_PROCESS detail.
            final String st = msg.substring(msg.lastIndexOf('(') + 1, msg.lastIndexOf(')'));
            throw new ProcedureListenerException(ProcedureListenerErrors.POST_PROCESS, st, e);
          } catch (IOException e) {
            throw new ProcedureListenerException(ProcedureListenerErrors.POST_PROCESS, e.getMessage(), e);
          }
        } else {
          sFile = null;
        }
        // The last file is recorded only after a successful save; a cancelled chooser leaves the
        // dialog's previous value.
        if (sFile != null) {
          dialog.setLastFile(sFile);
        }
        break;
    }
  }

  /**
   * Resolves a ZIP entry name inside dir, using the working directory when dir is null. The
   * canonical target has to start with the canonical base plus a separator: with dir /out, the
   * name ../x resolves to /x and throws, and the added separator stops /outer/x from matching
   * /out. The IOException reaches processPostProcess, which reports it as a POST_PROCESS error.
   */
  private static File resolveEntryFile(File dir, String name) throws IOException {
    final String basePath = (dir != null ? dir : new File("")).getCanonicalPath();
    final File target = new File(dir, name);
    final String targetPath = target.getCanonicalPath();
    final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!targetPath.startsWith(prefix)) {
      throw new IOException("Invalid zip entry name: " + name);
    }
    return target;
  }

  public void sendCancel() throws ProcedureListenerException {
    try {
      ObjectMessage msg = messager.createObjectMessage();
      // The request is an empty object message marked as CANCEL in TYPE_PARAM and addressed
      // through TYPE_CONSUMER to LISTENER.
      msg.setIntProperty("TYPE_PARAM", MessageConsts.CANCEL);
      msg.setStringProperty("TYPE_CONSUMER", "LISTENER");
      messager.sendMessage(msg);
    } catch (JMSException e) {
      throw new ProcedureListenerException(ProcedureListenerErrors.SEND_MESSAGE, e);
    }
  }

  /**
   * Unlike the FINISH handler, this closes the connection without putting the dialog into its
   * finished state.
   */
  public void abort() throws ProcedureListenerException {
    try {
      closeConnection.close();
    } catch (Exception e) {
      throw new ProcedureListenerException(ProcedureListenerErrors.UNHANDLED_EXCEPTION, e);
    }
  }

  @Override
  public void close() {
    // The dialog is closed through closeFatal before the superclass close runs.
    dialog.closeFatal();
    super.close();
  }
}
