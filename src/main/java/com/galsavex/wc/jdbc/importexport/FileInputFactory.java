package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.procedure.ProcedureException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;

import org.jetbrains.annotations.Nullable;

/** класс для получения <code>java.io.InputStream</code> или <code>java.io.Reader</code> 
 * из файла.
 */
public class FileInputFactory implements
		InputFactory {

	private String dir;
	
	/**
	 * Конструктор
	 * 
	 * @param dir
	 *            - каталог с файлами для чтения
	 */
	public FileInputFactory(String dir) {
		super();
		this.dir = dir;
	}

	/**
	 * Возвращает поток для чтения файла с названием fileName
	 * 
	 * @throws ProcedureException
	 *             если файл не найден
	 */
	@Nullable
	public InputStream getInputStream(String fileName)
			throws ProcedureException {
		// The name is joined with the platform's separator. A dir that already ends with one gets a
		// doubled one, while FileOutputFactory joins with no separator. This never returns null: a
		// missing file throws 2056 with the full path.
		String fileAdress = dir + File.separator + fileName;
		InputStream res;
		try {
			res = new FileInputStream(fileAdress);
		} catch (FileNotFoundException e) {
			throw new ProcedureException(
					2056, fileAdress, e);
		}
		return res;
	}

	/**
	 * Возвращает читатель файла с названием fileName
	 * 
	 * @throws ProcedureException
	 *             если файл не найден
	 */
	@Nullable
	public Reader getReader(String fileName) throws ProcedureException {
		String fileAdress = dir + File.separator + fileName;
		Reader res;
		try {
			// FileReader decodes with the platform default charset.
			res = new FileReader(fileAdress);
		} catch (FileNotFoundException e) {
			throw new ProcedureException(
					2056, fileAdress, e);
		}
		return res;
	}
}
