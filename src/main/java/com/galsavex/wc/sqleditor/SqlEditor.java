package com.galsavex.wc.sqleditor;

import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.sqleditor.model.SEModel;
import com.galsavex.wc.sqleditor.view.SEMasterView;
import com.galsavex.wc.sqleditor.view.SESqlView;
import com.galsavex.wc.sqleditor.view.SEView;
import com.galsavex.wc.sqleditor.view.SEXmlView;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.swing.AKDockLayout;
import com.galsavex.wc.swing.component.PopupButton;
import com.galsavex.wc.swing.dialog.ExceptionDialog;
import com.galsavex.wc.wcexception.CommonErrors;
import com.galsavex.wc.wcexception.WCException;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Container of <tt>SqlEditor</tt> custom GUI to presents in <tt>InternalFrame</tt>. 
 */
public class SqlEditor extends JInternalFrame 
{
	private SessionInstanceInterface sessionInstance;
	
	private int modelId;
	private SEModel model;
	private SQLValue sql;
	private SQLRoot root;
	
    private JTabbedPane tab;
    private SEXmlView xmlView;
    private SESqlView sqlView;
    private SEMasterView masterView;

    private SEToolbar toolbar;
    private SEStatus status;
    private SEActionController actionController;
    private ExceptionDialog exDialog;
    private SqlEditorListener listener;
    
    private DbmsClientInterface dbmsClient;
    
    /**
     * Constructs the <tt>SqlEditor</tt> InternalFrame that contains GUI for SQL editing.
     * @param sessionInstance reference to the session instance
     * @param manager meta manager
     * @param sql input SQL object
     * @param modelId window id
     * @throws WCException if the DBMS client cannot be obtained
     */
    public SqlEditor(SessionInstanceInterface sessionInstance, MetaModelManager manager, SQLValue sql, int modelId)
    		throws WCException
    {
    	// getName runs before anything else, so sql must not be null. An id of 0 adds a suffix to
    	// the title marking the SQL as new.
    	super("SQL редактор " + sql.getName() + (sql.getId() == 0 ? " (новый)" : ""), true, true, true, true);
   
        try
        {
        	this.sessionInstance = sessionInstance;
        	this.dbmsClient = sessionInstance.getDbmsClientRemote();
        }
        catch (Exception e)
        {
        	// Any failure getting the remote client ends construction here, before any GUI is
        	// built.
        	throw new WCException(CommonErrors.REMOTE_ERROR, e);
        }
        
        // Action controller initialization
        actionController = new SEActionController(this, getLocale());

        // AKDockLayout is needed to place contents correctly
        getContentPane().setLayout(new AKDockLayout());
        
        // Creating TabbedPane
        tab = new JTabbedPane();
        getContentPane().add(tab, BorderLayout.CENTER);
       
        // Creation of the main module
        model = new SEModel(sessionInstance, manager, dbmsClient);
        
        // Creating 3 SQL views
        xmlView = new SEXmlView(this);
        sqlView = new SESqlView(this);
        masterView  = new SEMasterView(this, manager);
        
        // Connecting views with their main module 
        model.addSEView(xmlView); // For XML control
        model.addSEView(sqlView); // For SQL control
        model.addSEView(masterView); // For visual control        
        // The XML view starts as current, which matches tab index 0 selected below.
        model.setCurrentView(xmlView);        
        
        // Adding's them (views) to their TabbedPane
        tab.add(xmlView.getName(), xmlView);
        tab.add(sqlView.getName(), sqlView);
        tab.add(masterView.getName(), masterView);        
        // The change listener is added only after this, so this first selection does not go
        // through it.
        tab.setSelectedIndex(0);

        // Handler, which reacts on a click of active TabbedPane
        tab.addChangeListener(new ChangeListener() {
        	
            public void stateChanged(ChangeEvent ce) {
            	
                // Switching tabs first submits the current view. If the submit or the new view's
                // update fails, the previous tab is selected again.
                SEView newV = (SEView) tab.getSelectedComponent();

                // Selecting the previous tab again fires this listener once more. This equality
                // check ends that second call.
                if (newV == model.getCurrentView())
                    return;
                
                // Update current submitted SQLRoot for all views of model
                if (model.getCurrentView().submit())
                {
                	// Depending on a type of view update it 
                	// with changing hideButtons
                	boolean res = false;
                	
                	if (newV == masterView && !masterView.isInited())
                		res = masterView.updateView(model.getSQLRoot());
                	else
                		res = newV.updateView(model.getSQLRoot());
                		
                	if (res)
                	{
                		// The current view changes only after the new view has accepted the root.
                		model.setCurrentView(newV);
                		
                		// By now the tab selection is already newV, and hideButtons reads its
                		// state from that selection.
                		hideButtons();
                	}
                	else
                		tab.setSelectedComponent(model.getCurrentView());
                }
                else
                    tab.setSelectedComponent(model.getCurrentView());
            }
        });
        
        // Creating statusBar
        status = new SEStatus(this, model);
        // Keeps the status bar's own border inside a lowered bevel.
        status.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), status.getBorder()));
        getContentPane().add(status, BorderLayout.SOUTH);
        
        // Creating toolbar 
        toolbar = new SEToolbar(this, actionController, status.getHintListener());
        toolbar.addMeToContainer(getContentPane(), BorderLayout.NORTH)
        ;
        // Window size setting
        setSize(640, 480);

        this.modelId = modelId;
        this.sql = sql;	
        
        // Field 4 holds the stored XML. If parsing fails, the trace is printed and the editor
        // opens as for a new query, with an empty root as its baseline.
        String xml = (String)sql.getMetaObjectFieldValue(SQLValue.QUERY);
        try {
        root = dbmsClient.parseXml(xml);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	root = new SQLRoot();
        }
        // root also serves as the baseline that doDefaultCloseAction compares against to detect
        // unsaved changes.
        model.getCurrentView().updateView(root);
        
        // Runs after the first view is filled, so the action states match tab 0.
        hideButtons();
        
        
        toolbar.setSQLName(sql.getName());
        toolbar.setSQLDescr(sql.getDescription());
    }

    
    /**
     * Отображает или скрывает кнопки по условию текущего режима 
     */
    public void hideButtons()
    {
    	// Editing actions are enabled only while the visual (master) tab is selected.
    	boolean isMaster = (tab.getSelectedComponent() == masterView);
        
        // Toolbar controls
        actionController.getAddUnionSelectAction().setEnabled(isMaster);
        actionController.getDelAction().setEnabled(isMaster);        
        actionController.getSimoAction().setEnabled(isMaster);
        actionController.getPropAction().setEnabled(isMaster);
        actionController.getFactStrategyAction().setEnabled(isMaster);
        actionController.getTableStrategyAction().setEnabled(isMaster);
        ((PopupButton)actionController.getStrategyAction().getView()).getMainButton().setEnabled(isMaster);
        
        // Deleting a union select needs more than one union. With 2 it is enabled, with 1 or none
        // it is not.
        boolean hasUnions = getMasterView().getSqlEFactory().getSQLEUnionView().getUnion() != null
                && getMasterView().getSqlEFactory().getSQLEUnionView().getUnion().size() > 1;
        actionController.getDelUnionSelectAction().setEnabled(isMaster && hasUnions);
        // Save is always disabled here. Saving happens through the listener when the window
        // closes.
        actionController.getSaveAction().setEnabled(false);

        boolean sqlData = (model.getSqlSource().getBank() != null);
        boolean showExecuteSQL = (tab.getSelectedComponent() == sqlView);
        // Run needs the SQL tab to be selected and a bank set on the model's SQL source.
        actionController.getRunAction().setEnabled(showExecuteSQL && sqlData);

        // Statusbar controls
        status.setFormatEnable(showExecuteSQL);
        status.setSqlTypeEnable(showExecuteSQL);            
    }
    
    public SessionInstanceInterface getSessionInstance()
    {
    	return (sessionInstance);
    }
    
    public DbmsClientInterface getDbmsClient()
    {
    	return (dbmsClient);
    }
    
    /**
     * Returns main module.
     * @return the value of the <tt>model</tt> property
     */
    public SEModel getModel()
    {
    	return model;
    }
    
    /**
     * Returns id window
     * @return id window
     */
    public int getModelId()
    {
    	return modelId;
    }

    /**
     * Метод возвращает ссылку на текущий визуальный объект
     * @return текущий визуальных объект
     */
    public SEMasterView getMasterView()
    {
    	return masterView;
    }
    
    /**
     * Метод возвращает ссылку на контроллер действий графического редактора SQL-запроса
     * @return контроллер действий
     */
    public SEActionController getActionController()
    {
    	return actionController;
    }
    
    /**
     * Метод возвращает имя SQLValue
     * @return имя SQLValue
     */
    public String getSqlName()
    {
        return toolbar.getSQLName();
    }
    
    /**
     * Метод возвращает указатель на фрейм редактора SQL-запросов
     * @return фрейм, содержащий редактор
     */
    public Frame getFrame()
    {
    	// Falls back to Swing's shared owner frame when no Frame is an ancestor.
    	return JOptionPane.getFrameForComponent(this);
    }
    
    /**
     * Method displays Error dialog window  
     * @param throwable Any <tt>Exception</tt>
     */
    public void errorAny(java.lang.Throwable throwable)
    {
        // The dialog is created once, on first error, and then reused.
        if (exDialog == null)
        	exDialog = new ExceptionDialog(getFrame());
        
        exDialog.work(throwable);
    }
    
    /**
     * Метод возвращает текущий SQL редактора
     * @return текущий SQL редактора
     */
    public SQLValue getSQL()
    {
    	return sql;
    }
    
    /**
     * Реакция на закрытие окна. Происходит проверка изменений 
     * и выдача запроса на их сохранение.
     */
    @Override
    public void doDefaultCloseAction()
    {
    	// Проверка и установка текущих настроек на уровне модели
    	model.getCurrentView().submit();
    	// Runs after submit, so the model root used in the comparison below has already been taken
    	// from the current view.
    	clearData();
    	
    	// Проверка наличия несохраненных изменений
    	if (!model.getSQLRoot().equals(root) ||
           !toolbar.getSQLName().equals(sql.getName()) ||
           !toolbar.getSQLDescr().equals(sql.getDescription()))
    		// Если есть, то выбор действий (Yes/No etc)
    		if (JOptionPane.showConfirmDialog(this, "Сохранить изменения?", "Внимание!", JOptionPane.YES_NO_OPTION) 
    				== JOptionPane.YES_OPTION)
    		{	// Если Yes, то передача изменений слушателю
    			// If XML generation fails, the error is shown, nothing is saved and the frame
    			// closes.
    			String xml = null;
    			try
    			{
    				xml = dbmsClient.generateXml(model.getSQLRoot());
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    				errorAny(e);
    				super.doDefaultCloseAction();
    				return;
    			}
                SQLValue sqlValue = new SQLValue(toolbar.getSQLName(), toolbar.getSQLDescr(), xml, sql.getType());
                // With no listener set, the answer Yes saves nothing.
                if (listener != null)
                    listener.saveSql(sqlValue);
    		}
    	// The frame closes whatever the answer was. The dialog offers only Yes and No.
    	super.doDefaultCloseAction();
    }

    /**
     * Метод очищает выражения и данные визуального представления
     */
    private void clearData()
    {
    	masterView.getSqlEFactory().getSQLEHavingView().clearExpressions();
    	masterView.getSqlEFactory().getSQLEWhereView().clearExpressions();
    	masterView.getSqlEFactory().clearData();
    }
    
    
	public void setListener(SqlEditorListener listener)
	{
		this.listener = listener;
	}

	SqlEditorListener getListener()
	{
		return this.listener;
	}

}
