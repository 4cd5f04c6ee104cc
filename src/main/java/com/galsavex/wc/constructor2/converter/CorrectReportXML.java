/*
 * Replaces the XML of stored reports with template files from a user-chosen directory while
 * keeping each report's own subreport ids. correct asks for a directory on the calling thread,
 * then a worker thread loads every file as a Cp1251 template keyed by the first name="..." value.
 * It then walks all reports and, for each Report-type one whose name matches a template, copies
 * its subreport id values into the template and saves the result as the report's XML. A shared
 * ProgressDialog counts files plus reports, and any exception ends the pass and is shown through
 * the Kernel.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.valueobject.ReportExecType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.swing.dialog.ProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFileChooser;

public class CorrectReportXML {
    private JFileChooser fc = new JFileChooser();
    private BufferedReader reader;
    /**
     * Template text keyed by report name; cleared at each correct call and filled only by the
     * worker thread.
     */
    private HashMap repNameToRepTemplate;
    private ProgressDialog progressDialog;

    

    public CorrectReportXML() {
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        repNameToRepTemplate = new HashMap();
        // The dialog comes from the Kernel and its first progress bar is reset here; correct
        // resets it again before each run.
        progressDialog = Kernel.getInstance().getProgressDialog();
        progressDialog.setTitle("Коррекция отчетов");
        progressDialog.getProgress(0).setValue(0);        
    }

    public void correct() throws IOException, UnsupportedEncodingException {
        repNameToRepTemplate.clear();

        // Reports are loaded before the dialog opens, so they are fetched even when the user
        // cancels.
        List reportValues = ReportValue.getAllReports(Kernel.getInstance().getSuperMetaModelManager());
        
        // Cancelling does nothing.
        if(fc.showOpenDialog(Kernel.getInstance().getMainFrame()) == JFileChooser.APPROVE_OPTION) {
            
            // Every entry of the chosen directory is read as a template, with no filter on name or
            // type.
            final File[] files = fc.getSelectedFile().listFiles();
            // One progress step per file and per report, e.g. 3 files and 10 reports give a
            // maximum of 13; the bar is set to num before each item, so the last value set is 12.
            progressDialog.getProgress(0).setMaximum(reportValues.size() + files.length);
            progressDialog.getProgress(0).setValue(0);
            progressDialog.setVisible(true);
            final List finalReports = reportValues;

            new Thread() {
                public void run() {
                    try {
                        int num = 0;
                        // загрузка шаблонов отчетов из выбранного каталога
                        for(int i = 0; i < files.length; i++) {
                            progressDialog.getProgress(0).setValue(num++);
                            InputStreamReader iReader = new InputStreamReader(new FileInputStream(files[i]), "Cp1251");
                            reader = new BufferedReader(iReader);
                            StringBuffer buff = new StringBuffer();
                            String s = null;
                            do {
                                s = reader.readLine();
                                if(s != null) {
                                    // Lines are re-joined with CRLF, so the template text has CRLF
                                    // line ends whatever the file used.
                                    buff.append(s).append("\r\n");
                                }
                            } while(s != null);
                            String sTemplate = buff.toString();
                            // The report name is the text between the first name=" and the next
                            // quote; the 6 skips the length of name=".
                            int startIndex = sTemplate.indexOf("name=\"");
                            int endIndex = sTemplate.indexOf("\"", startIndex+6);
                            repNameToRepTemplate.put(sTemplate.substring(startIndex+6, endIndex), sTemplate);
                            reader.close();
                        }
                        
                        for(int i = 0; i < finalReports.size(); i++) {
                            progressDialog.getProgress(0).setValue(num++);
                            ReportValue report = (ReportValue)finalReports.get(i);
                            // Only reports of exec type Report are touched; all others keep their
                            // XML.
                            if(report.getExecType() == ReportExecType.Report) {
                                String sXml = report.getXmlValue().getXmlData();
                                int startIndex = sXml.indexOf("name=\"");
                                int endIndex = sXml.indexOf("\"", startIndex+6);
                                String repName = sXml.substring(startIndex+6, endIndex);
                                String template = (String)repNameToRepTemplate.get(repName);
                                if(template != null) {
                                    // переносим идентификаторы подотчетов из текущего отчета в шаблон
                                    int start = 0;
                                    ArrayList subreports = new ArrayList();
                                    int tmpIdx = -1;
                                    do {
                                        // Each captured fragment runs from subreport id=" up to,
                                        // but not including, the closing quote, so it holds the
                                        // marker plus the id value; 14 is the length of the
                                        // marker.
                                        tmpIdx = sXml.indexOf("subreport id=\"", start);
                                        if(tmpIdx > -1) {
                                            int tmpIdx2 = sXml.indexOf("\"", tmpIdx+14);
                                            subreports.add(sXml.substring(tmpIdx, tmpIdx2));
                                            start = tmpIdx2;
                                        }
                                    } while(tmpIdx > -1);
                                        
                                    start = tmpIdx = 0;
                                    for(int j = 0; j < subreports.size(); j++) {
                                        // Each captured fragment replaces the next marker and
                                        // value found in the template from start, leaving the
                                        // template's closing quote; when the template has fewer
                                        // markers the surplus fragments are dropped, and when it
                                        // has more the extra ones keep the template's ids.
                                        tmpIdx = template.indexOf("subreport id=\"", start);
                                        if(tmpIdx > -1) {
                                            start = template.indexOf("\"", tmpIdx+14);
                                            template = template.substring(0,tmpIdx) + subreports.get(j) + template.substring(start);
                                        }
                                    }
                                    
                                        // Each report is saved through the super metamodel manager
                                        // as soon as it is built, so an exception on a later
                                        // report leaves earlier ones already updated.
                                        report.getXmlValue().setXmlData(template);
                                        Kernel.getInstance().getSuperMetaModelManager().update(report.getXmlValue());
                                }
                            }
                        }
                    } catch(Exception e) {
                        Kernel.getInstance().showError(e);
                    }
                    // Hidden after the loop whether or not an exception occurred.
                    progressDialog.setVisible(false);
                }
            }.start();
            
        }
        
        
    }

    

}
