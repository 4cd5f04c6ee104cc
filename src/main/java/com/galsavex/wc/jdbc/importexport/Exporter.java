package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.graphicmodel.GraphicObject;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Интерфейс, предоставляющий возможность экспорта объектов
 */
public interface Exporter {

	/**
	 * Функция, предназначенная для определения, требуется ли выполнять еще один проход 
	 * для дополнительной записи данных (если exporter
	 * не умеет единоразово записывать весь объект)
	 * @return вернет true, если нужна повторная обработка блоков, false - в противном случае
	 * @throws ExportException 
	 */
	boolean nextIteration() throws ExportException;

	/**
	 * Инициализация экспортера 
	 * @param blockStructures - массив описателей блоков
	 * @throws ExportException 
	 */
	void init(@NotNull List<BlockStructure> blockStructures)
			throws ExportException;

	/**
	 * Функция, при вызове которой экспортер переводится в режим работы с блоком номер i
	 * @param i - номер блока
	 * @throws ExportException 
	 */
	void nextBlock(int i) throws ExportException;

	/**
	 * Производит запись объекта, переданного в go и значений, переданных в values.
	 * 
	 * @param go - графический объект
	 * @param values - значения записываемых семантических полей
	 * @return признак успешной записи
	 * @throws ExportException при ошибке
	 */
	boolean export(@Nullable GraphicObject go,
			@Nullable List<Object> values) throws ExportException;

	/** условное название экспортера */
	String getName();
	
	/** функция вызывается при закрытии экспортера (для освобождения ресурсов) */
	void close() throws ExportException;

	/** признак остановки итераций */
	boolean isStopIteration();

	/** имеет ли возможность работать с семантикой */
	boolean isSupportSemantic();

	/** имеет ли возможность работать с изображением */
	boolean isSupportGraphic();
	

}
