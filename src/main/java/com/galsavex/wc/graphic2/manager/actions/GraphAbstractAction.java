package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractAction;

/**
 * <p>
 * Расширяет <b>AbstractAction</b> реализацией проверки "охвата"
 * события активностью (видимостью) действия.
 * <p>
 * Этот класс служит для возможности приведения экшнов (видимости) в
 * соответствие со вновь полученными данными обновления.<br>
 * Изменения происходят в лучшем случае при изменении каких-то тех
 * данных, которые делают действие актуальным или нет. 
 * <p>
 * Идея такова, чтобы менять <b>enabled</b> ("включенность" действия)
 * всех и каждого, отслеживая сигналы и подбирая для этих сигналов
 * условия, требующие применения тех или иных методов.<br>
 * Серьезный минус этой функции в том, что всегда "платить" циклом,
 * перебирающим всех слушателей PropertyChange, даже если условия
 * или вовсе не менялись или никаким образом не сопутствуют
 * существенным действиям.
 */
public abstract class GraphAbstractAction extends AbstractAction
		implements Dominator, PropertyChangeListener {
	/**
	 * Ссылка на тот PropertyChangeSupport, на котором
	 * реализован не только обработчик PropertyChanges, но и сами
	 * PropertyChanges отсылаются.
	 */
	private final PropertyChangeSupport pcs;
	/**
	 * Создать действие, привязанное к PropertyChangeSupport графики по
	 * умолчанию.
	 */
	public GraphAbstractAction() {
		// The default constructor binds to the graphic's shared PropertyChangeSupport.
		this(Graph.it().getPCS().getPropertyChangeSupport());
	}
	/**
	 * Создать действие, привязанное к PropertyChangeSupport'у, который
	 * задан в <b>pcs</b>.
	 * @param pcs привязываемый PropertyChangeSupport
	 */
	public GraphAbstractAction(final PropertyChangeSupport pcs) {
		super();
		this.pcs = pcs;
		try {
			// Each instance listens to every property change and filters the ones it needs in
			// change().
			pcs.addPropertyChangeListener(this);
		} catch (Exception e) {
			// A failed registration is reported and the action is still built, but it will not get
			// signals.
			Graph.it().errorMe(e, "3bb0d594c53138aa", null);
		}
	}
	/**
	 * Задает текущее состояние активности действия, то есть
	 * можно его выполнить или нет по условию.<br>
	 * В данном конкретном случае метод не делает ничего нового,
	 * но дополнительно позволяет вводить другую дополнительную
	 * обработку по изменению состояния.
	 * @param isOn может ли быть действие выполнено или нет
	 */
	public void setIsOn(final boolean isOn) {
		// Every enable change goes through here, so subclasses can override this one method to add
		// handling.
		setEnabled(isOn);
	}
	/**
	 * Задает состояние активности действия.
	 * @param isOn может ли быть действие выполнено или нет
	 */
	@Override
	@Deprecated
	public void setEnabled(final boolean isOn) {
		super.setEnabled(isOn);
	}
	/**
	 * Отдает значение по вопросу: исходя из текущего условия,
	 * возможно ли выполнение действия. По смыслу должен быть
	 * аналогичен <b>javax.swing.AbstractAction.isEnabled()</b>
	 * @return условие возможности исполнения действия или нет
	 */
	public boolean getIsOn() {
		return isEnabled();
	}
	/**
	 * Возвращает состояние активности действия.
	 * @return включено ли действие
	 */
	@Override
	@Deprecated
	public boolean isEnabled() {
		return super.isEnabled();
	}
	/**
	 * Задает текущее состояние активности действия, то есть
	 * в зависимости от результатов выполнения есть ли нажатый
	 * переключатель или нет (действие не имеет результатов).<br>
	 * В данном конкретном случае метод не делает ничего. Дочерним
	 * классам лежит задать иное необходимое поведение.
	 * @param isSwitched нажат переключатель или нет
	 */
	public void setIsSwitched(final boolean isSwitched) {
		
	}
	/**
	 * Отдает значение по вопросу: если действие исполнено, имеется ли
	 * нажатый переключатель или этот переключатель в выключенном
	 * состоянии (действие не имеет результатов).<br>
	 * В данном конкретном случае метод возвращает текущий признак
	 * возможности исполнения <b>enabled</b>.
	 * @return исполнено или нет
	 */
	public boolean getIsSwitched() {
		// By default the switched state just mirrors the enabled state; toggle subclasses override
		// it.
		return isEnabled();
	}
	/**
	 * Этот метод лежит реализовать в дочерних классах. Здесь, в зависимости
	 * от того, какие сигналы приходят на оповещение (отсылаясь изнутри
	 * графики и прослушиваясь здесь), должна вестись деятельность метода,
	 * устанавливающего активность, возможность выполнения или состояние
	 * действия.
	 * @param ev поступающее аддресно событие
	 */
	public abstract void change(final GraphEvent ev);
	/**
	 * Лишь вызывает метод <b>change()</b>, обернув событие в GraphEvent.
	 * @param e пропертичейдж
	 */
	@Deprecated
	public void propertyChange(final PropertyChangeEvent e) {
		// Each property change is wrapped in a new GraphEvent before it reaches change().
		change(new GraphEvent(e));
	}
	/**
	 * Этот метод лежит реализовать в дочерних классах. Здесь, в зависимости
	 * от события, которое привело к вызову функции, и текущего состояния
	 * графики, следует определить, в каком состоянии и как действие должно
	 * осуществиться.
	 * @param e поступающее событие 
	 */
	public abstract void action(final ActionEvent e);
	/**
	 * Лишь вызывает метод <b>action()</b>.
	 * @param e поступающее событие
	 */
	@Deprecated
	public void actionPerformed(final ActionEvent e) {
		// Swing calls land in action(), the method subclasses implement.
		action(e);
	}
}
