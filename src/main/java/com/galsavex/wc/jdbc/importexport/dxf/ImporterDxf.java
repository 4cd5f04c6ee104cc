/*
 * Streams the entities of a DXF text as GraphicObjects through the Importer interface, reporting
 * no fields, types or values. The first next reads and discards each section before ENTITIES. Each
 * call then reads ahead to the next entity start and keeps the first entity that readEntity turns
 * into a GObject. When no token is left, end is set and next returns false from then on.
 */
package com.galsavex.wc.jdbc.importexport.dxf;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.jdbc.importexport.ImportException;
import com.galsavex.wc.jdbc.importexport.Importer;
import com.galsavex.wc.jms.messages.ShowDialog;
import com.galsavex.wc.util.DataReader;

import java.io.Reader;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Импорт из файла Dxf
 */
public class ImporterDxf implements Importer {
	private DxfReader reader;
	private boolean initedReader = false;
	private boolean end = false;
	private GraphicObject go = null;

	/**
	 * Создаем импорт DXF
	 */
	public ImporterDxf(Reader dxf, ShowDialog messageServer, boolean strict){
		reader = new DxfReader(
			new TokenReader(new DataReader(dxf), messageServer),
			messageServer,
			strict
		);
	}

	/**
	 * Создаем импорт DXF
	 */
	public ImporterDxf(Reader dxf, ShowDialog messageServer){
		// Strict mode is on by default.
		this(dxf, messageServer, true);
	}

	@Override
	public List<String> getFields() throws ImportException {
		return Collections.emptyList();
	}

	@Override
	public List<Integer> getTypes() throws ImportException {
		return Collections.emptyList();
	}

	@Override
	public @Nullable  GraphicObject getObject() throws ImportException {
		return go;
	}

	@Override
	public @Nullable List<Object> getValues() throws ImportException {
		return null;
	}

	@Override
	public boolean next() throws ImportException {
		if(!initedReader){
			try{
				initObjects();
			}finally{
				// Set in finally, so if initObjects throws, later calls skip initialization
				// instead of retrying it.
				initedReader = true;
			}
		}

		if(end)
			return false;

		GObject go = null;

		// A null from readEntity means the entity produced no object, so reading moves on to the
		// next one.
		while(go == null){
			Token token = reader.readToStartNextEntity();
			if(token == null){
				end = true;
				return false;
			}

			go = reader.readEntity(token, reader.getSectionCloseOperators());
		}

		this.go = go.getGo();
		return true;
	}

	@Override
	public void close() throws ImportException {
	}

	private void initObjects() throws ImportException {
		if(initedReader)
			return;

		Token token = Token.SECTION;
		boolean stop = false;

		// пропускаем секции до ENTITIES
		while(!stop){

			token = reader.readToNextSection();

			if(token == Token.ENTITIES){
				stop = true;
			}else{

				if(token != null){
					reader.readSection();
				}else{
					stop = true;
				}
			}
		}

		// With no ENTITIES section, token is null here, so the first next returns false.
		end = token == null;
	}

}
