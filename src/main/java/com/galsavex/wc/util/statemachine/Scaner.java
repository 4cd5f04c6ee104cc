package com.galsavex.wc.util.statemachine;

/**
 * Интерфейс сканера
 *  T - тип токенов (состояний) на которое он разбирает текст
 */
public interface Scaner<T>{
    /**
     * Прочитать новый токен
     */
    public void next() throws StateMachineException;
    /**
     * Сдать назад прочитанный токен
     */
    public void rollback() throws StateMachineException;


    public String getWordByToken(T lit);
    /**
     * Получить текущий токен
     */
    public T getToken();
    /**
     * Получить текущее значение
     */
    public Object getValue();
    /**
     * Текущая линия, в которой находится парсер
     */
    public int line();
    /**
     * Текущая позиция в линии, в которой находится парсер
     */
    public int column();
}
