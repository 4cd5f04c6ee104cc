/*
 * Links layers from an old database to a graphic cartridge in the metamodel, and records each old
 * layer id on the link. init stores the connection and the manager, fetches the mediator and
 * counts the old layers to size the progress total. execute then runs on this thread through run.
 * It reuses the first existing cartridge or creates one, and links each matching layer by name.
 * When geeCrs is set, it also builds a coordinate-system table, its fields and a fact description.
 * setModelPaths must be called before init and execute, because both put modelPath into the SQL
 * schema name. Progress and errors go to the mediator fetched in init.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.ServiceBankValue;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.AspectValue;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.GraphicParamValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.LinkGCtoLayerParamValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvertGraphicCartridges extends Thread {

	private Connection connOld=null;
	private MetaModelManager mmm=null;
	private String gfType;
	private ConvertController mediator=null;
	/**
	 * Progress maximum read by getMaxNum; it stays 0 if init's count query returns no row or
	 * fails.
	 */
	private int numOfTotal = 0;
	/**
	 * Counts the old layer rows processed so far and is passed to the mediator on each row;
	 * setCurrent can overwrite it.
	 */
	private int numOfCurrent = 0;
	private String modelPath;
	private BufferedWriter debugWriter;
	/**
	 * When true, a newly created cartridge gets a crsPresent=false parameter, and the gee_crs
	 * table is built after the linking loop.
	 */
	private boolean geeCrs;
	public void init(Connection connOld, 
			MetaModelManager mmm, String gfType, Boolean geeCrs)
	{
		debug("=========================================");
		debug("     ПЕРЕНОС ГРАФИЧЕСКИХ КАРТРИДЖЕЙ");
		debug("=========================================");
		
		this.connOld = connOld;
		this.mmm = mmm;
		this.gfType = gfType;
		this.geeCrs = geeCrs;
		// execute calls the mediator without a null check, so init must run before run or execute.
		mediator = Kernel.getInstance().getConvertController();


		 try 
		 {
			 debug("Банк - ");
			 // The count filters only on SystemStatus, not on LayerType_ID, so the total can be
			 // larger than the number of rows execute iterates.
			 PreparedStatement compGidPs = connOld.prepareStatement("SELECT COUNT(*) FROM ["+modelPath+"].cps_cad_layer WHERE SystemStatus=-1");
			 ResultSet rs = compGidPs.executeQuery();
			 if (rs.next())
			 {
				 numOfTotal = rs.getInt(1);
				 debug("Общее количество Слоёв - "+numOfTotal);
			 }
			 compGidPs.close();
			 debug("Общее количество переносимых объектов - "+numOfTotal);
		 } catch (Exception exc) {exc.printStackTrace(); debug("Ошибка инициализации: "+exc.getMessage());}

	}
	public void run(){
		execute();
	}
	public void execute()
	{
		ResultSet rs;
		
		debug ("  Старт...");

		try 
		{
			String sqlQuery = 
				"SELECT Layer_ID, LayerName FROM ["+modelPath+"].cps_cad_layer WHERE SystemStatus=-1 AND LayerType_ID>2";
			PreparedStatement compGidPs = connOld.prepareStatement(sqlQuery);
			rs = compGidPs.executeQuery();
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
			String message = "Не удалось выполнить SQL запрос для получения Слоёв." + exc.getMessage();
			debug (message);
			mediator.setConvertProcessError(true, message);
			// Without a result set there is nothing to convert, so the error is flagged and the
			// closing banner is skipped.
			return;
		}
		try
		{
			// Existing layers are keyed by name; if two share a name, the later one in the list
			// overwrites the earlier.
			Map<String, Object> layers = new HashMap<String, Object>();
			List<LayerValue> allLayers = MetaObject.getAllObjects(MetaObjectTypes.LAYER, mmm);
			for (int i = 0; i < allLayers.size(); i++)
			{
				layers.put(allLayers.get(i).getName(), allLayers.get(i));
			}
			List<GraphicCartridgeValue> allGraphicCartridges = GraphicCartridgeValue.getAllObjects(MetaObjectTypes.GRAPHICCARTRIDGE, mmm);
			GraphicCartridgeValue gc = null;
			// Only the first existing cartridge is used; a new one named "Graphic" is created only
			// when none exist.
			if (allGraphicCartridges.size() > 0)
				gc = allGraphicCartridges.get(0);
			if (gc == null)
			{
				// mmm.create returns the new object's key, which is used to reload the cartridge
				// as a full value.
				gc = GraphicCartridgeValue.getGraphicCartridge(
					mmm.create(new GraphicCartridgeValue("Graphic", 0, gfType)), mmm);
				if (geeCrs)
				{
					GraphicParamValue p = new GraphicParamValue("crsPresent", "false", gc.getId());
					mmm.create(p);
				}
			}

			while (rs.next())
			{
				numOfCurrent++;
				try
				{
					String layerName = rs.getString(2);
					int realLayerId = rs.getInt(1);
					if (layers.containsKey(layerName))
					{
						LayerValue lv = (LayerValue)layers.get(layerName);
						// Removing the entry means a second old row with the same name falls into
						// the warning branch, so each layer is linked at most once.
						layers.remove(layerName);
						mmm.link(lv, gc);
						// The parameter is looked up first so that a repeated run updates the
						// stored realLayerId instead of creating a second parameter.
						LinkGCtoLayerParamValue lgclpv = 
							LinkGCtoLayerParamValue.getLinkGCtoLayerParam(gc.getObjectId(),
							lv.getObjectId(), "realLayerId", mmm);
						if (lgclpv == null)
						{
							lgclpv = new LinkGCtoLayerParamValue(gc.getObjectId(),
							lv.getObjectId(), "realLayerId", Integer.toString(realLayerId));
							mmm.create(lgclpv);
						}
						else
						{
							lgclpv.setValue(Integer.toString(realLayerId));
							mmm.update(lgclpv);
						}
					}
					else
						debug("Внимание! при создании графического картриджа " +
							"не найден графический слой:" + layerName + '(' + realLayerId + ')');
			       // If the mediator answers false, execute returns at once, skipping the gee_crs
			       // section and the closing banner.
			       if (!mediator.conditionConvertProcess(numOfCurrent))
					   return;
				}
				catch (Exception exc)
				{
					exc.printStackTrace();
					String message = "Ошибка при связывании Слоёв.";
					debug(message + "\n Ошибка: " + exc.getMessage());
					// A failure on one row lets the user choose between skipping that row and
					// stopping the whole conversion.
					if (mediator.isContinueProcessByError(message, 
							message + "\n Ошибка: " + exc.getMessage())) continue;
					else
					{
						mediator.setConvertProcessError(true, "Процесс остановлен пользователем.");
						return;
					}
				}
			}

			if (geeCrs)
			{
				// The table key returned by create is cast to Integer and used as crsId for every
				// field and for the fact description.
				TableValue tv = new TableValue("gee_crs", true, "Системы координат", null, TableLogicalType.Crs);
				Integer crsId = (Integer)mmm.create(tv);
				tv = TableValue.getTable(crsId, mmm);
				TableFieldValue tfv = new TableFieldValue(crsId, "GrIndx", "ПК", true, null, 0, null, 
					FieldLogicalType.PK_NOAUTO, null);
				mmm.create(tfv);
				tfv = new TableFieldValue(crsId, "Name", "Имя", true, null, 1, null, 
					FieldLogicalType.NAME, null);
				mmm.create(tfv);
				tfv = new TableFieldValue(crsId, "Notes", "Примечание", true, null, 1, null, 
					FieldLogicalType.ORDINARY, null);
				mmm.create(tfv);
				tfv = new TableFieldValue(crsId, "Definition", "Определение", true, null, 5, null, 
					FieldLogicalType.ORDINARY, null);
				mmm.create(tfv);
				tfv = new TableFieldValue(crsId, "Ord", "Порядок", true, null, 0, null, 
					FieldLogicalType.ORDINARY, null);
				mmm.create(tfv);
				ServiceBankValue sbv = new ServiceBankValue("Служебный Банк", 0, "Oracle");
				// The service bank's fact cartridges are read through the super metamodel manager,
				// not through mmm.
				sbv.setMetaModelManager(Kernel.getInstance().getSuperMetaModelManager());
				sbv.setMetaObjectFieldValue(0, 0);
				List<FactCartridgeValue> factCartridges = sbv.getChildsById(MetaObjectTypes.FACTCARTRIDGE, FactCartridgeValue.BANKID);
				// If the super manager holds no fact cartridges at all, the table is left
				// unlinked.
				boolean f = FactCartridgeValue.getAllObjects(MetaObjectTypes.FACTCARTRIDGE, 
					Kernel.getInstance().getSuperMetaModelManager()).size() != 0;
				if (f)
					for (FactCartridgeValue fcv: factCartridges)
					{
						// Only the first cartridge named "Информация" or "gee_" is linked; the
						// break stops any later match.
						if (fcv.getName().equals("Информация") ||
							fcv.getName().equals("gee_"))
						{
							mmm.link(tv, fcv);
							break;
						}					
					}
				FactDscrValue fdv = new FactDscrValue("gee_crs", true, null, 0, 
					null, crsId, null);
				fdv = FactDscrValue.getFactDscr(mmm.create(fdv), mmm); 
				// The fact description is linked to the first aspect named "Скрытые резервы"; if
				// no aspect has that name, no link is made.
				for (Object aspect: AspectValue.getAllObjects(MetaObjectTypes.ASPECT, mmm))
				{
					MetaObject mo = (MetaObject)aspect;
					if (mo.getName().equals("Скрытые резервы"))
					{
						mmm.link(fdv, mo);
						break;
					}
				}
			}
		}
        catch (Exception exc)
        {
			// Any failure outside the per-row handler, including one in the gee_crs section, flags
			// a process error; the banner below still prints.
			exc.printStackTrace();
			String message = "Ошибка при связывании Слоёв."+exc.getMessage();
			debug (message);
		   	mediator.setConvertProcessError(true, message);
        }
        debug ("==============================================");
        debug ("  ПЕРЕНОС ГРАФИЧЕСКИХ КАРТРИДЖЕЙ ЗАВЕРШЁН");
        debug ("==============================================");
	}
	
	public int getMaxNum(){
		return this.numOfTotal;
	}
	
	public void setCurrent(int c){
		this.numOfCurrent = c;
	}
	
	public int getCurrent(){
		return this.numOfCurrent;
	}

	public void setModelPaths(String modelPath){
		this.modelPath = modelPath;
	}
	
	private void debug(String message)
	{
		if (debugWriter != null)
		{
			try
			{
				// The length argument is message.length()+1, so the appended newline is written
				// too; if the write fails, the message goes to standard output.
				debugWriter.write(message + '\n', 0, message.length() + 1);
			}
			catch (IOException exc)
			{
				System.out.println(message);
			}			
		}
		else
			System.out.println(message);
	}

	public void setDebugWriter(BufferedWriter debugWriter) {
		this.debugWriter = debugWriter;
	}
}
