/*
 * Text field that keeps a numeric value alongside its formatted text and notifies
 * RealValueChangeListener instances when that value changes. A document listener, attached in the
 * constructor, reparses the text through the field's formatter on every edit. When the result
 * differs from the stored value, it is stored and the listeners are notified. setRealValue goes
 * the other way, storing the value and then pushing it into the field.
 */
package com.galsavex.wc.graphic2.manager.visual;

import java.util.ArrayList;

import javax.swing.JFormattedTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class RealValueFormattedTextField extends JFormattedTextField implements RealValueComponent
{
	/**
	 * Конструктор
	 */
	public RealValueFormattedTextField()
	{
		initDocument();
	}
	
	private void initDocument()
	{
		Document doc = this.getDocument();
		docListener = new RealValueDocumentListener();
		doc.addDocumentListener(docListener);
	}
	
	/**
	 * Starts null, so the first number parsed from the text always differs from it and triggers a
	 * notification.
	 */
	private Object realValue = null;
	
	/**
	 * Реальное числовое значение текста
	 * @return
	 */
	public Object getRealValue()
	{
		return realValue;
	}

	/**
	 * Установить реальное числовое значение текста
	 */
	public void setRealValue(Object d)
	{
		// Assigned before setValue so that the document events raised by the new text compare
		// against d; when the parsed text equals d, nothing is fired.
		realValue = d;
		setValue(d);
	}

	private ArrayList realValueChangeListeners = null;

	/**
	 * Добавить слушателя события изменения текста
	 */
	public void addRealValueChangeListener(RealValueChangeListener l)
	{
		if (null == realValueChangeListeners)
			realValueChangeListeners = new ArrayList();
		realValueChangeListeners.add(l);
	}

	/**
	 * Удалить слушателя события изменения текста
	 */
	public void removeRealValueChangeListener(RealValueChangeListener l)
	{
		if (null == realValueChangeListeners)
			realValueChangeListeners = new ArrayList();
		realValueChangeListeners.remove(l);
	}

	/**
	 * послать уведомление слушателям об изменениях 
	 */
	public void fireRealValueChanged()
	{
		if (null != realValueChangeListeners)
		{
			for (int i = 0; i < realValueChangeListeners.size(); i++)
			{
				((RealValueChangeListener) realValueChangeListeners.get(i)).realValueChanged(this);
			}
		}
	}
	
	private RealValueDocumentListener docListener = null;

	/**
	 * Слушатель документа для распознавания события изменения значения
	 * 
	 */
	private class RealValueDocumentListener implements DocumentListener
	{
		/* (non-Javadoc)
		 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
		 */
		public void changedUpdate(DocumentEvent e)
		{
			realValueChanged();
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
		 */
		public void insertUpdate(DocumentEvent e)
		{
			realValueChanged();
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
		 */
		public void removeUpdate(DocumentEvent e)
		{
			realValueChanged();
		}

		private void realValueChanged()
		{
			try
			{
				// Text the formatter cannot parse, or a result that is not a Double, throws and is
				// dropped by the empty catch. That leaves realValue unchanged and fires nothing.
				Double d = (Double) getFormatter().stringToValue(getText());
				if (!d.equals(realValue))
				{
					realValue = d.doubleValue();
					fireRealValueChanged();
				}
			}
			catch (Exception ex)
			{
			}
		}

	}
}
