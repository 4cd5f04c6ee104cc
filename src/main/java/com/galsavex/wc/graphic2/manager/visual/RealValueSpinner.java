/*
 * Spinner that notifies RealValueChangeListener instances both when its model changes and while
 * the user is still typing in the editor. A document listener on the editor's text field fires
 * whenever the typed text is non-empty and differs from the string form of the model value, before
 * the spinner commits it. fireStateChanged is overridden so committed model changes notify the
 * same listeners. realValue is written only by setRealValue, which also pushes it into the editor
 * text.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.util.ArrayList;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class RealValueSpinner extends JSpinner implements RealValueComponent
{
	/**
	 * Конструктор
	 */
	public RealValueSpinner(SpinnerModel model)
	{
		super(model);
		initDocument();
	}

	private void initDocument()
	{
		// Requires the editor to be a JSpinner.DefaultEditor; any other editor makes this cast
		// throw ClassCastException during construction.
		Document doc = ((DefaultEditor) this.getEditor()).getTextField().getDocument();
		docListener = new RealValueDocumentListener();
		doc.addDocumentListener(docListener);
	}

	private Object realValue;

	public void setRealValue(Object d)
	{
		// d must not be null. The text is rewritten only when the value changes, so repeated calls
		// with an equal value raise no document events.
		if(!d.equals(realValue))
		{
			realValue = d;
			((DefaultEditor) this.getEditor()).getTextField().setText(""+realValue);
		}

	}

	/**
	 * Реальное числовое значение текста
	 * @return
	 */
	public Object getRealValue()
	{
		return realValue;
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

	protected void fireStateChanged()
	{
		super.fireStateChanged();
		fireRealValueChanged();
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
		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
		 */
		public void changedUpdate(DocumentEvent e)
		{
			realValueChanged(e);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
		 */
		public void insertUpdate(DocumentEvent e)
		{
			realValueChanged(e);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
		 */
		public void removeUpdate(DocumentEvent e)
		{
			realValueChanged(e);
		}

		private void realValueChanged(DocumentEvent e)
		{
			try
			{
				String d = e.getDocument().getText(0, e.getDocument().getLength());
				// Example: with model value 5.0 and typed text 5.5, "5.5" differs from "5.0", so
				// the listeners fire. The empty check skips the intermediate empty text seen when
				// the whole content is replaced by removing the old text before inserting the new.
				if (!d.equals("" + getValue()) && !d.equals(""))
				{
					fireRealValueChanged();
				}
			}
			catch (BadLocationException ex)
			{
				Graph.it().errorMe(ex,"6b3fcef8ae55b96f",null);
			}
		}

	}
}
