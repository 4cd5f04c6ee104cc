/*
 * Copies XML GUI form files from a directory into the metamodel database, one form per fact
 * description, on a background thread. The caller may call setDebugWriter, then calls init,
 * setFacts and optionally setCurrent, then start; run simply delegates to execute. execute derives
 * a file name from each fact's name and reads that file if it exists. It then creates or updates
 * the FactFormValue bound to that fact's id through the MetaModelManager. After each fact it
 * advances currentNum and asks the ConvertController whether to go on, and read or save failures
 * are also handed to the controller, whose answer decides whether the loop stops.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FactFormValue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class ConvertXML extends Thread {
    
    /**
     * Reported through getMaxNum; init fixes it at 200 and nothing else in this class changes it.
     */
    private int maxNum;
    /**
     * Running progress count; starts from whatever setCurrent gave (0 by default) and grows by one
     * for each fact execute handles, whether or not a form was saved.
     */
    private int currentNum;
    /**
     * Raw list whose elements execute casts to FactDscrValue; it must be set through setFacts
     * before run, because execute calls size() on it.
     */
    private List factDscrValues = null;
    private MetaModelManager mmm;
    
    // контроллер работы мастера мигратора
    private ConvertController mediator = null;

    // ИД модели
    private int modelId;

    // путь к GUI-формам
    private String pathGui = null;

    // файл для регистрации протекания процесса перезаписи
    private BufferedWriter debugWriter;
    
    /**
     * Инициализация процесса конвертирования.
     */
     
    public void init(MetaModelManager mmm, String pathGui, int modelId) {        
        
        // debug runs before any field is assigned, so this header reaches the log file only if
        // setDebugWriter was called before init.
        debug("=======================================================================");
        debug("                Копирование файлов с XML формами в БД");
        debug("=======================================================================");
        debug("\n  Параметры:              путь к GUI формам - <" + pathGui + ">" + "\n                    ИД модели - " + modelId);
        
        // менеджер метамодели
        this.mmm = mmm;
        
        this.modelId = modelId;
        
        // Trimmed once here, so pathGui must not be null; an empty result makes execute skip
        // reading files for every fact.
        this.pathGui          = pathGui.trim();
        
        mediator = Kernel.getInstance().getConvertController();

        maxNum = 200;
        
    }

    /**
     * Обработка запуска процесса конвертирования.
     */
    public void run() {
        execute();
    }
    
    /**
     * Передача в класс конвертора описаний фактов.
     */
    public void setFacts(List list) {
        this.factDscrValues = list;
    }
    
    public void setCurrent(int current) {
        this.currentNum = current;
    }

    public int getCurrent() {
        return currentNum;
    }
    
    
    /**
     * Копирование файлов с XML формами в БД.
     */
     
    public void execute() {

        debug("  Старт...");

        for (int i = 0; i < factDscrValues.size(); i++) {

            FactDscrValue factDscr = (FactDscrValue)factDscrValues.get(i);
            int factDscrId = factDscr.getFactDscrId();
            
            debug("Факт " + factDscr);

            String sFileName;
            
            // Characters in the fact name that could break a file name are replaced with spaces
            // and .xml is appended, e.g. the name a.b:c gives the file a b c.xml.
            sFileName = factDscr.getName().replace(':', ' ');
            sFileName = sFileName.replace('.', ' ');
            sFileName = sFileName.replace('/', ' ');
            sFileName = sFileName.replace((char)39, ' ');
            sFileName = sFileName.replace('*', ' ');
            sFileName = sFileName.replace('?', ' ');
            sFileName = sFileName.replace((char)34, ' ');
            sFileName = sFileName.replace('<', ' ');
            sFileName = sFileName.replace('>', ' ');
            sFileName = sFileName.replace('|', ' ');
            sFileName = sFileName + ".xml";

            String xmlGui = null;

            if (pathGui.length() > 0) {
            	try {
            		File file = new File(pathGui, sFileName);
            		// A missing file is not an error: xmlGui stays null, nothing is written for
            		// this fact, but it is still counted below.
            		if (file.exists()) {
                        // The buffer is sized by the file's byte length, which bounds how many
                        // chars FileReader decodes from it; the loop stops when the buffer is full
                        // or read returns -1, and only the first total chars become the string.
                        int lenBuf = (int)file.length();
                        FileReader reader = new FileReader(file);
                        char[] buf = new char[lenBuf];
                        int total = 0;
                        int n;
                        while (total < lenBuf && (n = reader.read(buf, total, lenBuf - total)) > 0) {
                            total += n;
                        }
                        reader.close();
            		    xmlGui = new String(buf, 0, total);
            		}
            	} catch(Exception e) {
            		// Read errors are reported only for valid fact descriptions, and other facts
            		// are skipped silently; if the user declines to continue, the error flag is
            		// set and execute returns without reaching setConvertProcess(false).
            		if (factDscr.isValid()) {
            			debug("Ошибка открытия или чтения файла GUI." + e.getMessage());
                        if (!mediator.isContinueProcessByError("Ошибка открытия или чтения файла GUI.", e.getMessage())) {
                            mediator.setConvertProcessError(true, "Процесс остановлен пользователем.");
                            return;
                        }
            		}
                }
            }

            if (xmlGui != null) {

                // One form per fact description: an existing form gets its XML replaced and is
                // updated, otherwise a new form is created from the XML with a null second
                // argument.
                FactFormValue factForm = FactFormValue.getFactFormByFactDscrId(factDscrId, mmm);
                if (factForm == null) {
                    factForm = new FactFormValue(xmlGui, null, new Integer(factDscrId));
                    try {
                        mmm.create(factForm);
                    } catch(Exception e) {
                        debug("Ошибка сохранения формы. Не удалось создать форму в БД.\n" + e.getMessage());
                        if (!mediator.isContinueProcessByError("Ошибка сохранения формы.", "Не удалось создать форму в БД.\n" + e.getMessage())) {
                            mediator.setConvertProcessError(true, "Процесс остановлен пользователем.");
                            return;
                        }
                    }
                } else {
                    if (xmlGui != null) {
                        factForm.setGuiXml(xmlGui);
                    }
                    try {
                        mmm.update(factForm);
                    } catch(Exception e) {
                        debug("Ошибка сохранения формы. Не удалось записать форму в БД.\n" + e.getMessage());
                        if (!mediator.isContinueProcessByError("Ошибка сохранения формы.", "Не удалось записать форму в БД.\n" + e.getMessage())) {
                            mediator.setConvertProcessError(true, "Процесс остановлен пользователем.");
                            return;
                        }
                    }
                }
            }


            currentNum = currentNum + 1;
            // The controller sees the new count after each fact; a false answer ends the loop
            // early, again skipping the success message and setConvertProcess(false).
            if (!mediator.conditionConvertProcess(currentNum)) {
                return;
            }
        }
        
        debug("Копирование завершено успешно.");

        mediator.setConvertProcess(false);
    }
    
    /**
     * Запись в лог-файл или вывод сообщений в окно IDE.
     */
     
    private void debug(String message) {
        if (debugWriter != null) {
            try {
                // Writes the message plus a newline (length + 1 chars); on an IOException the
                // message goes to standard output instead, and the writer is not flushed here.
                debugWriter.write(message + '\n', 0, message.length() + 1);
            } catch(IOException e) {
                System.out.println(message);
            }
        } else {
            System.out.println(message);
        }
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setDebugWriter(BufferedWriter debugWriter) {
        this.debugWriter = debugWriter;
    }
}
