/*
 * Periodically writes the report model to a temp XML file while it has unsaved changes, and keeps
 * only the newest copy. A Swing Timer fires saveAction every delayM minutes. Each run writes a new
 * "~report_" temp file, locks it through its channel and keeps the stream open, then clean()
 * closes and deletes the previous copy. saved() and stop() discard the current copy.
 * getAutoSavedFiles() finds copies left in the temp directory that no running instance still holds
 * locked.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.XMLParser;
import com.galsavex.wc.util.FileUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.Timer;

public class AutoSave {

	private final PrintPageModel ppm;
	private Component comp;
	private Timer timer; 
	private File prevFile; 
	private OutputStream prevStream; 

	public AutoSave(PrintPageModel ppm, int delayM, Component comp) {
		this.ppm = ppm;
		this.comp = comp;
		// Minutes become milliseconds, e.g. 5 gives 300000; saveAction is already set here because
		// field initializers run before the constructor body.
		this.timer = new Timer(delayM * 60000, saveAction);
		this.timer.start();
	}
	
	public void saved() {
		// Restarting makes the next autosave come a full delay after an explicit save, and the now
		// obsolete copy is deleted.
		this.timer.restart();
		clean();
	}
	
	public void stop() {
		this.timer.stop();
		clean();
	}
	
	private void clean() {
		if (prevFile != null) {
			try {
				// Closing the stream also releases the channel lock taken in saveAction, so the
				// delete below can proceed.
				prevStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			prevFile.delete();
			prevStream = null;
			prevFile = null;
		}
	}

	public static File[] getAutoSavedFiles() {
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		return tmp.listFiles(new FileFilter() {
			public boolean accept(File file) {
				if (file.isDirectory()) return false;
				String name = file.getName();
				if (!name.startsWith("~report_") || !name.endsWith(".xml")) return false;
				
				// A file still locked by a running instance cannot be read
				FileInputStream fis;
				try {
					fis = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					return false;
				}
				try {
					fis.read();
					fis.close();
					return true;
				} catch (IOException e) {
					return false;
				}
			}
		});
	}

	private ActionListener saveAction = new ActionListener() {
		private XMLParser parser;
		public void actionPerformed(ActionEvent e) {
			// Nothing is written while the undo manager reports no modification.
			if (!ppm.getUndoManager().isModified()) return;
			
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				if (parser == null) parser = new XMLParser();

				synchronized (ppm) {
					String name;
					if (ppm.getFile() != null) {
						name = FileUtil.extractFileName(ppm.getFile().getCanonicalPath());
					} else {
						name = ppm.getName();
					}
					// A null directory puts the file in java.io.tmpdir, the same place
					// getAutoSavedFiles looks.
					File out = File.createTempFile("~report_" + name, ".xml", null);
					FileOutputStream stream = parser.writePrintPage(ppm, out, false, false);
					stream.getChannel().lock();
					
					// The previous copy is removed only after the new one is written and locked,
					// so a copy stays on disk throughout.
					clean();
					prevFile = out;
					prevStream = stream;
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				comp.setCursor(Cursor.getDefaultCursor());
			}
		}
	};

}
