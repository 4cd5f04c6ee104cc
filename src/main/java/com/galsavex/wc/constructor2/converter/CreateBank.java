/*
 * Creates a bank in the metamodel and optionally copies semantic (fact) and graphic cartridges
 * into it, on a background thread. Setters supply the bank's name, DBMS, data source and two lists
 * of cartridge rows, init then loads the model and sums the work units, and start runs run. run
 * creates the bank first because both cartridge methods attach the new cartridges to its id, then
 * builds fact and graphic cartridges if their flags are set. Each table or layer handled advances
 * a shared counter reported to the ConvertController, and the controller's stopProcess is called
 * however run ends.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.BankParamValue;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.FactParamValue;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.GraphicParamValue;
import com.galsavex.wc.metamodel.valueobject.LinkGCtoLayerParamValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.util.Parameter;
import com.galsavex.wc.util.ParamsObject;

import java.util.Iterator;
import java.util.List;

public class CreateBank extends Thread {

    // метамодельный менеджер
    private MetaModelManager mmm;
    
    // модель
    private ModelValue model;
    
    // контроллер мастера мигратора
    private ConvertController mediator;

    // ИД создаваемого банка
    private int bankId;

    // имя создаваемого банка
    private String bankName;

    // СУБД
    private String dbms;
    
    // источник данных
    private String datasource;

    // данные семантических картриджей: картридж, путь
    private List<List<Object>> factVector;

    // данные графических картриджей: картридж, путь, параметры
    private List<List<Object>> graphicVector;

    // внутренний счетчик
    private int counter = 0;

    // ограничение внутреннего счетчика 
    private int numOfTotal = 0;

    // создание раздела фактографии
    private boolean createFC;
    // создание раздела графики
    private boolean createGC;


    /**
     * Инициализация.
     */

    public void init(MetaModelManager MMM, int modelId) {

        this.mmm = MMM;
        
        // May be null if no model is found for the id; createBank then passes a null model id to
        // the new bank.
        this.model = ModelValue.getModel(modelId, mmm);

        mediator = Kernel.getInstance().getConvertController();

        // The work total counts every table id of every fact cartridge and every layer id of every
        // graphic cartridge, e.g. fact cartridges with 3 and 4 tables plus a graphic cartridge
        // with 5 layers give 12. It ignores the createFC and createGC flags and the later
        // filtering against the model, so counter may finish below it.
        for (int i = 0; i < factVector.size(); i++) {
            FactCartridgeValue factCartridge = (FactCartridgeValue)(factVector.get(i).get(0));
            numOfTotal = getNumOfTotal() + factCartridge.getTableIds().size();
        }

        for (int i = 0; i < graphicVector.size(); i++) {
            GraphicCartridgeValue graphicCartridge = (GraphicCartridgeValue)(graphicVector.get(i).get(0));
            numOfTotal = getNumOfTotal() + graphicCartridge.getLayerIds().size();
        }

    }


    /**
     * Обработка запуска процесса конвертирования.
     */
    public void run() {
        try {
            // создание банка
            bankId = createBank();
            
            // создание семантических картриджей
            if (createFC) {
                createFactCartridges();
            }
            
            // создание графических картриджей
            if (createGC) {
                createGraphicCartridges();
            }
            
        } catch(Exception e) {
            // Any exception, from bank or cartridge creation, ends the run and is logged and shown
            // to the user.
            debug("Не удалось создать банк. " + e.getMessage());
            Kernel.getInstance().showError(e);
        } finally {
            // In finally so the wizard is told the process has ended after success and failure
            // alike.
            mediator.stopProcess();
        }
    }
    

    /**
     * Создание банка.
     */
    private int createBank() throws MetaException {
        
        debug("Создание банка...");

        // The bank is created through the Kernel's super metamodel manager, not mmm, then reloaded
        // by its type and the returned id; a failed reload is raised as MetaException code 2.
        BankValue bank = new BankValue(getBankName(), (model == null ? null : model.getObjectId()), dbms, null);
        Object id = Kernel.getInstance().getSuperMetaModelManager().create(bank);
        bank = (BankValue)MetaObject.getMetaObject(bank.getMetaObjectType(), id, Kernel.getInstance().getSuperMetaModelManager());
        if(bank == null) {
            throw new MetaException(2, "bankId="+id);
        }        
        
        // инициализируем параметр подключения к БД 
        BankParamValue param = new BankParamValue("datasource", getDatasource(), id);
        Kernel.getInstance().getSuperMetaModelManager().create(param);

        return bank.getId();
    }

    /**
     * Создание семантических картриджей.
     */
    private void createFactCartridges() throws MetaException {

        debug("Создание семантических картриджей...");

        for (int i = 0; i < factVector.size(); i++) {

            List<Object> params = factVector.get(i);
            FactCartridgeValue factCartridge = (FactCartridgeValue)params.get(0);

            String path = (String)params.get(1);

            // The copy keeps the source cartridge's name and archive flag but belongs to the new
            // bank; it is reloaded by id so its own id can own the path parameter and the table
            // links.
            Object id = mmm.create(new FactCartridgeValue(factCartridge.getName(), new Integer(bankId), factCartridge.isArchive()));
            FactCartridgeValue newFactCartridge = FactCartridgeValue.getFactCartridge(id, mmm);

            FactParamValue pathParam = new FactParamValue("path", path, new Integer(newFactCartridge.getId()));
            mmm.create(pathParam);

            List tables = factCartridge.getTables();

            // выбираем только те таблицы, которые имеются в выбранной модели
            tables.retainAll(model.getTables());

            for (int j = 0; j < tables.size(); j++) {
                try {
                    mmm.link((MetaObject)tables.get(j), newFactCartridge);
                } catch(MetaException e) {
                    e.printStackTrace();
                }
                counter = counter + 1;
                mediator.conditionConvertProcess(counter);
            }
        }
    }
    
    /**
     * Создание графических картриджей.
     */
    private void createGraphicCartridges() throws MetaException {
        
        debug("Создание графических картриджей...");

        for (int i = 0; i < graphicVector.size(); i++) {

            List<Object> params = graphicVector.get(i);
            GraphicCartridgeValue graphicCartridge = (GraphicCartridgeValue)params.get(0);
            String path = (String)params.get(1);
            ParamsObject paramsObject = (ParamsObject)params.get(2);

            Object id = mmm.create(new GraphicCartridgeValue(graphicCartridge.getName(), new Integer(bankId), path));
            GraphicCartridgeValue newGraphicCartridge = GraphicCartridgeValue.getGraphicCartridge(id, mmm);
            
            // получаем данные параметров
            List p = paramsObject.toVector();

            for (int j = 0; j < p.size(); j++) {
                Parameter parameter = (Parameter)p.get(j);
                // Each entry of the ParamsObject becomes a graphic parameter whose value must be a
                // String, owned by the id that the create call returned.
                GraphicParamValue param = new GraphicParamValue(parameter.getName(), (String)parameter.getValue(), (Integer)id);
                mmm.create(param);
            }

            List layers = graphicCartridge.getLayers();

            // выбираем только те слои, которые имеются в выбранной модели
            layers.retainAll(model.getLayers());

            for (int j = 0; j < layers.size(); j++) {
                MetaObject layer = (MetaObject)layers.get(j);

                // Unlike the fact tables, a failed layer link is not caught here and aborts run.
                mmm.link(layer, newGraphicCartridge);

                // копируем параметры связи исходного картриджа со слоем в новый картридж
                List linkGCtoLayerParamValues = LinkGCtoLayerParamValue.getLinkGCtoLayerParams(graphicCartridge.getObjectId(), layer.getObjectId(), mmm);
                Iterator linkGCtoLayerParamValuesIter = linkGCtoLayerParamValues.iterator();

                while (linkGCtoLayerParamValuesIter.hasNext()) {
                    LinkGCtoLayerParamValue linkGCtoLayerParamValue = (LinkGCtoLayerParamValue)linkGCtoLayerParamValuesIter.next();
                    LinkGCtoLayerParamValue linkGCtoLayerParamValue1 = new LinkGCtoLayerParamValue(newGraphicCartridge.getObjectId(), layer.getObjectId(), linkGCtoLayerParamValue.getName(), linkGCtoLayerParamValue.getValue());
                    mmm.create(linkGCtoLayerParamValue1);
                }

                counter = counter + 1;
                mediator.conditionConvertProcess(counter);
            }
        }
    }
    
    /**
     * Вывод сообщений в консоль.
     */
    private void debug(String message) {
        // Always standard output; this class has no log writer.
        System.out.println(message);
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public List<List<Object>> getFactVector() {
        return factVector;
    }

    public void setFactVector(List<List<Object>> factVector) {
        this.factVector = factVector;
    }

    public int getNumOfTotal() {
        return numOfTotal;
    }

    public List<List<Object>> getGraphicVector() {
        return graphicVector;
    }

    public void setGraphicVector(List<List<Object>> graphicVector) {
        this.graphicVector = graphicVector;
    }

    public boolean isCreateFC() {
        return createFC;
    }

    public void setCreateFC(boolean createFC) {
        this.createFC = createFC;
    }

    public boolean isCreateGC() {
        return createGC;
    }

    public void setCreateGC(boolean createGC) {
        this.createGC = createGC;
    }

    public String getDbms() {
        return dbms;
    }

    public void setDbms(String dbms) {
        this.dbms = dbms;
    }

}
