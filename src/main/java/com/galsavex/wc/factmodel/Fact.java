package com.galsavex.wc.factmodel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Set;

/**
 *
 * Class describes the fact. A little bit more precise, Fact can transfer the
 * values, and that values can be described/visualized according to it's FactDscr
 * (FactDscr id <b>Must</b> be set in the object).
 * Correspondingly, Fact can contain some values, but especially they will be
 * expected to be described in their FactDscr. Thus, only the peace of the
 * FactDscr's information is represented in the Fact.
 *
 */
public class Fact implements Serializable, Cloneable
{
  private static final long serialVersionUID = 776466542837945304L;
  /** Contains some basic infrastructure */
  private FactMetaData metaData;
  /** The real array of data */
  private Object[] data;
  /** The real state for each field in the Fact.
   * You may use booleans to send only the changed values, for instance in the server-request.
   * By default (after fetching or creating through the constructor, the flags are false for all fields
  */
  private transient boolean[] changed;
  /**
   * Transient, so a deserialized Fact is always non-modifiable and addFactAttr on it throws
   * IllegalStateException.
   */
  private transient boolean modifable;
 
  /**
   * Initial capacity for a new modifiable Fact and the minimum growth step of data and changed.
   */
  private static final int INCREMENT = 8;

  /**
   * Creates a non-modifiable Fact with the supplied metaData.
   * data and changed aren't shared.
   */
  Fact(FactMetaData metaData)
  {
    // metaData is shared, not copied. The arrays are sized to its size at this moment and grow
    // when a position it gets later is used.
    this.metaData = metaData;
    data = new Object[metaData.size()];
    changed = new boolean[metaData.size()];
    this.modifable = false;
  }

  /**
   * Creates empty Fact with given fact descriptor id.
   * Created Fact is modifable.
   * Длина первоначального списка атрибутов - 8
   *
   * @param factDscrId the fact descriptor id used in this fact
   */
  public Fact(Object factDscrId)
  {
    // A fresh FactMetaData, so attributes added here do not affect any other Fact.
    metaData = new FactMetaData(factDscrId);
    data = new Object[INCREMENT];
    changed = new boolean[INCREMENT];
    modifable = true;

    // this creates a new empty Fact of the specified description, it is empty so has no field values.
  }

  /**
   * Gets the id of the fact descriptor from which newly created fact was
   * created.
   *
   * @return the id of the fact descriptor.
   */
  public Object getFactDscrId()
  {
    return metaData.getFactDscrId();
  }

  /**
   * Sets the value of the <b>existing</b> attribute with specified id (and the changed flag).
   * Non-size-increasing version.
   * If you have to add complete new Attribute use addFactAttr().
   * @param value the new value to be set
   * @param isChanged specifies if the value should be declared as changed. set to true
   * if fact attribute is to be sent to server.
   * @throws IllegalArgumentException if there is no field with such id
   */
  public void setFactAttr(Object factAttrId, Object value, boolean isChanged) throws IllegalArgumentException
  {
    int pos = metaData.getById(factAttrId); // throws
    // The value and the flag are written at the position metaData returns. The id must already be
    // present; data grows only when a Fact sharing metaData has added it since.
    ensureSize(pos);
    data[pos] = value;
    changed[pos] = isChanged;
  }

  
  /**
   * Список универсальных полей не пополняется, data растёт только до позиций общей metaData.
   * @param pos 
   * @param value
   */
  void setFactAttrIntern(int pos, Object value)
  {
    // No bounds or modifiability check; pos must come from metaData.
    ensureSize(pos);
    data[pos] = value;
  }

  /**
   * Adds the specified id's value to the Fact (Throws IllegalStateException for non-modifiable Fact).
   *
   * @param factAttrId the id of the fact attribute to be added
   * @param value the value of the attribute
   * @param changed the value of the changed flag set for attribute new factAttr
   * @throws IllegalStateException if fact isn`t modifiable, e.g. fact has been created in DataSource and
   * cannot be changed.
   */
  public void addFactAttr(Object factAttrId, Object value, boolean changed)
          throws IllegalStateException, IllegalArgumentException
  {
    // Checked before metaData.add, so a non-modifiable Fact never gets a new id.
    if (!modifable)
    {
      throw new IllegalStateException("Adding new FactAttr to non-modifable Fact");
    }
    int pos = metaData.add(factAttrId);// throws
    // Grow before writing, because metaData may return a position equal to data.length.
    ensureSize(pos);
    this.data[pos] = value;
    this.changed[pos] = changed;
  }

  /**
   * Расширение массивов data и changed минимум на INCREMENT элементов
   * для размещения элемента с индексом size.
   */
  private void ensureSize(int size)
  {
    if (data.length > size)
    {
      return;
    }
    // Grows to at least size + 1 and by at least INCREMENT. Length 8 with index 8 gives 16; index
    // 20 gives 21.
    Object[] newData = new Object[Math.max(data.length + INCREMENT, size + 1)];
    System.arraycopy(data, 0, newData, 0, data.length);
    data = newData;

    // changed is kept the same length as data, so one position indexes both arrays.
    boolean[] newChanged = new boolean[data.length];
    System.arraycopy(changed, 0, newChanged, 0, changed.length);
    changed = newChanged;
  }

  /**
   * Returns the value of the attribute with the factAttrId specified.
   *
   * @param factAttrId the attribute's id.
   * @return the value of the attribute specified.
   * @throws IllegalArgumentException if there is no such fact attribute (even unchanged)
   */
  public Object getFactAttrValue(Object factAttrId) throws IllegalArgumentException
  {
    int pos = metaData.getById(factAttrId);
    ensureSize(pos);
    return data[pos];
  }

  /**
   * Возвращает значение атрибута в позиции pos
   *
   * @param pos
   * @return
   */
  Object getFactAttrValueIntern(int pos)
  {
    ensureSize(pos);
    return data[pos];
  }

  /**
   * Tells if exist the attribute with a factAttrId specified.
   *
   * @param factAttrId the attribute's id.
   * @return true for the existing factAttrId.
   */
  public boolean hasFactAttr(Object factAttrId)
  {
    return metaData.hasId(factAttrId);
  }

  /**
   * Возвращает объект атрибута, он всегда ссылается на реальный атрибут такого Fact
   * @param factAttrId
   * @return новый, не нулевой fact attr
   * @throws java.lang.IllegalArgumentException если атрибут отсутствует
   */
  public FactAttr getFactAttr(Object factAttrId) throws IllegalArgumentException
  {
    return new FactAttr(this, metaData.getById(factAttrId));
  }

  /**
   * Returns the value of the changed flag for Fact. The Fact can return this flag,
   * but it has no way to calculate. The changed flag of the field must be calculated in the client part.
   *
   * @return true if some of fields are changed
   */
  public boolean isChanged()
  {
    // Scans the whole array, including capacity beyond metaData.size(). Those slots stay false
    // unless set by position.
    for (boolean b : changed)
    {
      if (b)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the value of the changed flag for just one attribute of the Fact.
   *
   * @param factAttrId the id of the Fact Attribute for which changed flag is required
   * @return true if the field with specified id is marked as changed
   * @throws IllegalArgumentException if there is no such fact attribute (also unchanged)
   */
  public boolean isChanged(Object factAttrId) throws IllegalArgumentException
  {
    int pos = metaData.getById(factAttrId);
    ensureSize(pos);
    return changed[pos];
  }

  /**
   * Возвращает признак изменения значения одного атрибута
   *
   * @param pos
   * @return
   */
  boolean isChangedIntern(int pos)
  {
    ensureSize(pos);
    return changed[pos];
  }

  /**
   * Changes the value of the changed flag for the fact attribute.
   *
   * @param c true if the value is changed, false if not.
   * @throws IllegalArgumentException if there is no such fact attribute
   */
  public void setChanged(Object factAttrId, boolean c) throws IllegalArgumentException
  {
    int pos = metaData.getById(factAttrId);
    ensureSize(pos);
    changed[pos] = c;
  }

  
  /**
   * Задаёт признак изменения атрибута в позиции pos
   * @param pos
   * @param c 
   */
  void setChanged(int pos, boolean c)
  {
    ensureSize(pos);
    changed[pos] = c;
  }

  /**
   * Tells if Fact has no fields at all.
   *
   * @return true if the Fact doesnt contain eny fields.
   */
  public boolean isEmpty()
  {
    return metaData.size() == 0;
  }

  /**
   * Returns the collection of the fact attribute's ids which are contains in Fact
   *
   * @return collection of ids of attributes
   */
  public Set<Object> getAttrIds()
  {
    return metaData.getIds();
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // super.clone shares metaData, which is replaced by a copy for a modifiable Fact. data and
    // changed are copied as arrays, but the values inside data are shared.
    Fact that = (Fact) super.clone();
    if (modifable)
    {
      // A modifiable clone gets its own metaData with the same ids in the same positions.
      FactMetaData md = new FactMetaData(metaData.getFactDscrId());
      for (int i = 0; i < metaData.size(); i++)
      {
        md.add(metaData.getId(i));
      }
      that.metaData = md;
    }
    that.data = data.clone();
    that.changed = changed.clone();
    return that;
  }

  /**
   * Создаёт пустую копию, без FactAttrValue, без данных
   * используются MetaInfo копии и оригинала (но изменять можно
   * только MetaInfo оригинала)
   */
  public Fact getEmptyCopy()
  {
    // Shares metaData with this Fact and is non-modifiable, so its attributes follow this Fact's
    // metaData.
    return new Fact(metaData);
  }

  /**
   * Создаёт копию, без FactAttrValue, но с теми данными, которые пометны как
   * изменённые.
   * @return
   */
  public Fact getChangedCopy ()
  {
    // The result gets new metaData and is modifiable. Changed attributes are appended in position
    // order, get new positions and keep their changed flag set.
    Fact result = new Fact(this.getFactDscrId());
    for (int i = 0; i < metaData.size() && i < changed.length; i++)
    {
      if (changed [i])
      {
        result.addFactAttr(metaData.getId(i), data[i], true);
      }
    }
    return result;
  }
  
  /**
   * Сериализация Fact:
   * все данные пишутся штатно,
   * массив changed пишется только при наличии изменений
   */

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    // Writes metaData and data. changed and modifable are transient and are handled below.
    out.defaultWriteObject();

    boolean hasChanges = false; // нет признаков
    for (int i = 0; i < metaData.size() && i < changed.length; i++)
    { // проверяем на изменения
      if (changed[i])
      {
        hasChanges = true; // нашли...
        break;
      }
    }

    // This flag is always written, and readObject reads it first; both methods must keep this
    // order.
    out.writeBoolean(hasChanges);

    if (hasChanges)
    {
      // The whole array is written, including capacity slots.
      out.writeObject(changed);
    }
  }

  /**
   * десериализация Fact:
   * все данные читаются штатно,
   * массив changed читается только при наличии изменений
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();

    boolean hasChanges = in.readBoolean();

    if (hasChanges)
    {
      changed = (boolean[]) in.readObject();
    }
    else
    {
      // Without changes the flags are rebuilt all false at data.length, so positions still match
      // data.
      changed = new boolean[data.length];
    }
  }
}
