package com.galsavex.wc.metamodel.valueobject;

/**
 * Интерфейс для всех классов-связей, явно указанных в метамодели. Класс, в
 * котором описаны связь, должен реализовывать это интерфейс.
 * 
 */
public interface LinkValue {

    /**
     * Возвращает номер поля класса, содержимое которого указывает на объект родителя. 
     * 
     */
    public int getParentIdField();
       
    /**
     * Возвращает номер поля класса, содержимое которого указывает на объект ребенка.
     * 
     */
    public int getChildIdField();
    
    /**
     * Возвращает тип объекта, на который указывает parentId.
     * 
     */
    public int getParentType();
    
    /**
     * Возвращает тип объекта, на который указывает childId.	
     * 
     */
    public int getChildType();
    
}
