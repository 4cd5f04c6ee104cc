package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.procedure.ProcedureException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/** Класс для получения <code>java.io.OutputStream</code> для записи в файл. <br/>
 * Создает путь к файлу на основании пути dir и переданного в метод
 * имени файла.
 *
 * @see OutputFactory
 */
public class FileOutputFactory implements
		OutputFactory {

	private String dir;
	
	/**
	 * Конструктор
	 * 
	 * @param dir
	 *            - путь, к которому добавляется имя файла для записи
	 */
	public FileOutputFactory(String dir) {
		super();
		this.dir = dir;
	}

	/**
	 * Возвращает поток для записи в файл с названием name
	 * 
	 * @throws ProcedureException
	 *             если файл не удается открыть
	 */
	@NotNull
	public OutputStream getOutputStream(String name) throws ProcedureException {
		OutputStream res;
		try {
			// dir and name are joined with no separator, so dir must end with one: "out\\" +
			// "a.shp" gives "out\\a.shp", but "out" gives "outa.shp". An existing file is
			// overwritten. Error 2056 carries no path here.
			res = new FileOutputStream(dir + name);
		} catch (FileNotFoundException e) {
			throw new ProcedureException(2056, e);
		}
		return res;
	}

}
