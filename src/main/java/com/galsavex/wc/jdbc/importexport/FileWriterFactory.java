package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.procedure.ProcedureException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/** класс для получения <code>java.io.Writer</code> для записи в файл. <br/>
 * Создает путь для записи файла на основании пути dir и переданного в метод
 * имени файла.
 *
 * @see WriterFactory
 */
public class FileWriterFactory implements WriterFactory {

	private String dir;
	
	/**
	 * Конструктор, задающий каталог для записи
	 * 
	 * @param dir
	 *            - каталог для записи файлов
	 */
	public FileWriterFactory(String dir) {
		super();
		this.dir = dir;
	}

	/**
	 * Возвращает Writer для записи в файл с названием fileName
	 * 
	 * @throws ProcedureException
	 *             если полученный путь к файлу невалиден
	 */
	@NotNull
	public Writer getWriter(String fileName)
			throws ProcedureException {
		// Joined with the platform's separator, unlike FileOutputFactory. An existing file is
		// overwritten.
		String fileAdress = dir + File.separator + fileName;
		Writer res;
		try {
			// No charset is given, so the platform default encoding is used. Error 2056 carries no
			// path.
			res = new OutputStreamWriter(new FileOutputStream(fileAdress));
		} catch (FileNotFoundException e) {
			throw new ProcedureException(2056, e);
		}
		return res;
	}

}
