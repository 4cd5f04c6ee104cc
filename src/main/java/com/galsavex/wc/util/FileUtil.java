package com.galsavex.wc.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jetbrains.annotations.Nullable;

/**
 * This class provides useful method to work with file names.
 */
public class FileUtil {
	private FileUtil() {
		super();
	}

	/**
	 * Returns only file name without extension.
	 *
	 * @param path
	 * @return
	 */
	@Nullable
	public static String extractFileName(@Nullable String path) {
		if (path == null) return null;

		File f = new File(path);

		String name = f.getName();
		int i = name.lastIndexOf('.');
		// With no dot, or only a leading one as in ".profile", the whole name is kept.
		if (i <= 0) return name;

		return name.substring(0, i);
	}

	/**
	 * Returns file name with extension.
	 *
	 * @param path
	 * @return
	 */
	@Nullable
	public static String extractFileNameWithExtension(@Nullable String path) {
		if (path == null) return null;

		File f = new File(path);

		return f.getName();
	}

	/**
	 * Returns file extension without dot.
	 *
	 * @param path
	 * @return
	 */
	@Nullable
	public static String extractFileExtension(@Nullable String path) {
		if (path == null) return null;

		File f = new File(path);

		String name = f.getName();
		int i = name.lastIndexOf('.');
		// "a" and ".profile" both give "", and "a." also gives "".
		if (i <= 0) return "";

		return name.substring(i+1);
	}

	public static String removeExtension(String fileName) {
		if (fileName == null) return null;

		File f = new File(fileName);

		// For a bare name the parent is null, and new File(null, name) then yields just the name.
		String path = f.getParent();
		String name = extractFileName(fileName);

		return new File(path, name).toString();
	}

	/**
	 * Matches any of < > : " / \ |.
	 */
	private static final Pattern badPattern = Pattern.compile("[\\<\\>\\:\\\"\\/\\\\\\|]");

	/**
	 * fileName must not be null. badChars adds characters beyond the fixed pattern.
	 */
	public static boolean hasBadCharacters(String fileName, String badChars) {
		Matcher badMatcher = badPattern.matcher(fileName);
		if (badMatcher.find()) return true;

		if (badChars != null)
			for(int i = 0; i < badChars.length(); i++) {
				char c = badChars.charAt(i);
				if (fileName.indexOf(c) < 0) continue;
				return true;
			}

		return false;
	}

	public static boolean hasBadCharacters(String fileName) {
		return hasBadCharacters(fileName, null);
	}

	public static String replaceBadCharacters(String fileName, String badChars, String replaceChars) {
		if (fileName == null) return null;

		// replaceChars is a regex replacement here, so $ and \ in it are special. The
		// per-character loop below inserts it literally.
		String result = badPattern.matcher(fileName).replaceAll(replaceChars);

		if (badChars != null) {
			StringBuilder sb = new StringBuilder(result);
			for(int i = 0; i < badChars.length(); i++) {
				String c = badChars.substring(i, i+1);
				int pos;
				while((pos = sb.indexOf(c)) >= 0) sb.replace(pos, pos+1, replaceChars);
			}
			result = sb.toString();
		}
		return result;
	}

	public static String replaceBadCharacters(String fileName, String replaceChars) {
		return replaceBadCharacters(fileName, null, replaceChars);
	}

	// On Windows the file is opened with its associated application
	public static void execFile(File f) throws IOException {
		String cmd = f.getAbsolutePath();

		String os = System.getProperty("os.name");
		// On other systems the path itself is run as the command.
		if (os != null && os.toLowerCase().startsWith("windows")) {
			cmd = "rundll32 SHELL32.DLL,ShellExec_RunDLL " + cmd;
			Runtime.getRuntime().exec(cmd);
		} else {
			Runtime.getRuntime().exec(new String[] { cmd });
		}
	}

	/** Whole contents of the file. */
	public static byte[] readBytesFromFile(String fileName) throws IOException {
		return Files.readAllBytes(Paths.get(fileName));
	}

	private static final Pattern HEADER_ENCODING = Pattern.compile("^\\s*<\\?xml[^>]*?\\sencoding\\s*=\\s*[\"']([^\"']+)[\"']");

	/**
	 * Encoding named in the XML declaration, e.g. windows-1251 for
	 * &lt;?xml version="1.0" encoding="windows-1251"?&gt;; defEncoding when there is none.
	 */
	public static String getHeaderEncoding(String xml, String defEncoding) {
		Matcher m = HEADER_ENCODING.matcher(xml);
		return m.find() ? m.group(1) : defEncoding;
	}

	/** Closes the reader; null and close errors are ignored. */
	public static void closeQuietly(@Nullable XMLEventReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (XMLStreamException e) {
				// ignored
			}
		}
	}

	/** Closes the writer; null and close errors are ignored. */
	public static void closeQuietly(@Nullable XMLStreamWriter writer) {
		if (writer != null) {
			try {
				writer.close();
			} catch (XMLStreamException e) {
				// ignored
			}
		}
	}
}
