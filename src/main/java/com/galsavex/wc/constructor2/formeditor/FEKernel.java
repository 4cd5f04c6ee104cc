package com.galsavex.wc.constructor2.formeditor;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.controller.listeners.ConstrUndoListener;
import com.galsavex.wc.constructor2.formeditor.op.Ops;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.swing.CSSHelper;
import com.galsavex.wc.util.undo.UndoManager;

import java.awt.BorderLayout;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Класс ядра генератора форм.
 * 
 */
public class FEKernel {

	//статические члены
	/** Ядро генератора форм */
	private static FEKernel kernel;

	//динамические члены
	/** Диалог генератора форм */
	private FormEditorDialog feDialog;
	/** Контроллер действий редактора форм */
	private FEActionController actionController;
	/** Панель редактра форм */
	private FEToolbar toolbar;
	/** Строитель форм */
	private FEBuilder builder;
	/** Сохранятель форм */
	private FESaver saver;
	/** Параметры формы */
	private FEParams params;
	/** Переключатель компонент формы */
	private Selector selector;
	/** Спись отмен операций */
	private UndoManager undoManager;
	/** Базовый класс формы */
	private FactDscrValue fact;
	/** Слушатель на получение изменения в xml */
	private FEListener feListener;
	/** Список свойств фактов */
	private List<FactDscrAttrValue> factAttrs;
	/** Операции с компоеннтами формы */
	private Ops ops;
	/** Текущий XML формы */
	private String currentXml;
	/** Помощник для работы со стилями */
	private CSSHelper cssHelper;

	/**
	 * Метод получения ядра построителя форм.
	 * @return ядро для построения форм.
	 */
	public static FEKernel getInstance() {
		// The instance is created lazily on first call, and creation is not synchronized.
		if (kernel == null) {
			kernel = new FEKernel();
		}
		return kernel;
	}

	/**
	 * Процедура вызова построителя форм без факта.
	 */
	public void work() {
		// Clears any fact left over from an earlier work call.
		fact = null;
		factAttrs = null;
		// The dialog is created once and then reused; the toolbar is attached only when it is
		// created.
		if (feDialog == null) {
			feDialog = new FormEditorDialog(Kernel.getInstance().getMainFrame());
			getToolbar().addMeToContainer(feDialog.getContentPane(), BorderLayout.NORTH);
		}
		feDialog.work();
	}

	/**
	 * Метод работы конструктора
	 * @param fact    факт из metadata
	 * @param xml -    текущий XML формы.
	 * @return сформированный новый XML или null, если изменения не сохраняются.
	 */
	public String work(FactDscrValue fact, String xml) {
		this.fact = fact;
		currentXml = xml;
		// A null fact throws NullPointerException here; the exception is not caught.
		factAttrs  = fact.getFactDscrAttrs();
		if (feDialog == null) {
			feDialog = new FormEditorDialog(Kernel.getInstance().getMainFrame());
			getToolbar().addMeToContainer(feDialog.getContentPane(), BorderLayout.NORTH);
			feDialog.setJMenuBar(new FEMenu());
		}
		// The form must be built before the structure panel reads the editor panel.
		getBuilder().build(currentXml, fact);
		feDialog.getStructurePanel().build(feDialog.getEditorPanel());
		getSelector().clearSelection();
		// The freshly built form matches currentXml, so there is nothing to save yet.
		getActionController().getSaveAction().setEnabled(false);
		feDialog.work();
		params.save();
		String xmlTxt = getSaver().save();
		// Changes are detected by comparing the serialized form with the XML passed in or last set
		// through setCurrentXml.
		while (!xmlTxt.equals(currentXml)) {
			int selectedButton = JOptionPane.showConfirmDialog(feDialog, "Сохранить изменения?", "Внимание!",
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (selectedButton == JOptionPane.YES_OPTION) {
				return xmlTxt;
			} else if (selectedButton == JOptionPane.CANCEL_OPTION) {
				// Открываем снова форму на редактирование
				feDialog.work();
				params.save();
				xmlTxt = getSaver().save();
			} else {
				break;
			}
		}
		// Null is returned when nothing changed and when the user answers No.
		return null;
	}

	/**
	 * Метод получения обработчика редактора форм.
	 * @return контроллер редактра форм.
	 */
	public FEActionController getActionController() {
		if (actionController == null) {
			actionController = new FEActionController();
		}
		return actionController;
	}

	/**
	 * Метод получения панели редактра форм.
	 * @return панель редактра форм.
	 */
	public FEToolbar getToolbar() {
		if (toolbar == null) {
			toolbar = new FEToolbar(this);
		}
		return toolbar;
	}

	/**
	 * Метод получения сборщика форм.
	 * @return строитель форм.
	 */
	public FEBuilder getBuilder() {
		if (builder == null) {
			// feDialog must already exist, which only work guarantees; the same holds for getSaver
			// and getSelector.
			builder = new FEBuilder(feDialog.getEditorPanel());
		}
		return builder;
	}

	/**
	 * Метод получения сохранятеля форм.
	 * @return сохранятель форм.
	 */
	public FESaver getSaver() {
		if (saver == null) {
			saver = new FESaver(feDialog.getEditorPanel());
		}
		return saver;
	}

	/**
	 * Метод получения помощника для работы со стилями.
	 * @return помощник для работы со стилями.
	 */
	public CSSHelper getCssHelper() {
		try {
			if (cssHelper == null) {
				// The style sheet is looked up at the classpath root first, then under /conf.
				URL cssUrl = getClass().getResource("/guicad.css");
				if (cssUrl == null) {
					cssUrl = getClass().getResource("/conf/guicad.css");
				}
				// If neither resource exists, cssUrl is null. The error is shown, null is
				// returned, and the next call tries again.
				cssHelper = new CSSHelper(new InputStreamReader(cssUrl.openStream()));
			}
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
		}
		return cssHelper;
	}

	/**
	 * Метод получения диалога генератора форм.
	 * @return диалог генератора форм.
	 */
	public FormEditorDialog getFEDialog() {
		return feDialog;
	}

	/**
	 * Метод взятия параметров формы.
	 * @return параметры формы
	 */
	public FEParams getParams() {
		if (params == null) {
			params = new FEParams();
			// Parameters are loaded once, on first access.
			params.load();
		}
		return params;
	}

	/**
	 * Метод получения переключателя.
	 * @return переключатель форм.
	 */
	public Selector getSelector() {
		if (selector == null) {
			selector = new Selector(feDialog.getStructurePanel());
		}
		return selector;
	}

	/**
	 * Метод получения сборщика отмен операций.
	 * @return главный управляющий список отмен операций.
	 */
	public UndoManager getUndoManager() {
		if (undoManager == null) {
			undoManager = new UndoManager();
		}
		// The manager is kept, but its listener is replaced on every call and bound to the current
		// undo and redo actions.
		ConstrUndoListener undoListener = new ConstrUndoListener(
				getActionController().getUndoAction(), getActionController().getRedoAction());
		undoManager.setUndoListener(undoListener);
		return undoManager;
	}

	/**
	 * Метод взятия базового класса текущего факта.
	 * @return — базовый класс текущего факта.
	 */
	public FactDscrValue getFact() {
		return fact;
	}

	/**
	 * Метод взятия списка полей факта.
	 * @return список полей факта.
	 */
	public List<FactDscrAttrValue> getFactAttrs() {
		return factAttrs;
	}

	/**
	 * Метод взятия операций с компоеннтами формы.
	 * @return операций с компоеннтами формы.
	 */
	public Ops getOps() {
		if (ops == null) {
			ops = new Ops();
		}
		return ops;
	}

	/**
	 * Метод установки xml формы.
	 * @param currXML - новое значение xml.
	 */
	public void setCurrentXml(String currXML) {
		this.currentXml = currXML;
	}

	/**
	 * Метод взятия xml формы.
	 * @return xml формы.
	 */
	public String getCurrentXml() {
		return currentXml;
	}

	/**
	 * Метод взятия слушателя свойств формы.
	 * @return слушатель свойств формы.
	 */
	public FEListener getFeListener() {
		return feListener;
	}

	/**
	 * Метод установки слушаеля.
	 * @param feListener - слушатель.
	 */
	public void setFeListener(FEListener feListener) {
		this.feListener = feListener;
	}

	/**
	 * Метод обновления панели управления.
	 */
	public void updateToolbar() {
		// The whole form is serialized on every call. Save is enabled only when the result differs
		// from currentXml.
		String saveToXML = getSaver().save();
		getActionController().getSaveAction().setEnabled(!saveToXML.equals(currentXml));
	}

}
