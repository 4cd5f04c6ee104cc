/*
 * Static debug logger configured once, when the class loads, from Config parameters. Each debug
 * call at or below the configured level writes one line, prefixed by an optional timestamp and the
 * current indentation. The line goes to an append-mode file if one was opened, otherwise to
 * standard output. tab and untab grow and shrink that indentation around nested operations.
 */
package com.galsavex.wc.util;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Msg {
	static private int debugLevel;
	static private boolean showTime;
	static private FileWriter file;
	static private String tab; // отступ операции

	static private StringBuffer curtab = new StringBuffer();

	static {
		// A non-numeric debug.level throws during class loading, so Msg cannot be initialised.
		debugLevel = new Integer(Config.getParameter("debug.level","0")).intValue();
		showTime = new Boolean(Config.getParameter("debug.showtime","false")).booleanValue();
		tab = Config.getParameter("debug.tab","  ");
		// Logged before the file is opened, so this line always reaches standard output.
		debug(0,"Debug system init: level="+debugLevel+", showTime="+showTime);
		String filename = Config.getParameter("debug.filename", null);
		if (filename != null) {
			try {
				file = new FileWriter(filename, true);
			} catch (IOException e) {
				System.out.println("Can't create file for writting debug log ("+e.getMessage()+")");
			}
		}
	}

	static public void debug(int level, String msg){
		if (level<=debugLevel){
			String timeStr = "";
			if (showTime) timeStr = new SimpleDateFormat().format(new Date())+" ";
			msg = timeStr+curtab+msg;
			if (file != null) {
				try {
					file.write(msg+"\n");
					file.flush();
				} catch (IOException e) {
					System.out.println("IO error while writting debug log ("+e.getMessage()+")");
				}
			} else {
				System.out.println(msg);
			}
		}
	}

	static public void debug(int level, String memo, String msg) {
		debug(level, memo+"."+msg);
	}

	//Добавить отступ
	public static void tab(){
		curtab.append(tab);
	}

	//Убрать отступ
	public static void untab() {
		// Extra untab calls leave the indentation empty rather than negative.
		if (curtab.length()>=tab.length())
			curtab.setLength(curtab.length()-tab.length());
	}

}
