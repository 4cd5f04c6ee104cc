/*
 * Provides the base for every metamodel record: a per-instance array of field values, sized and
 * typed by the subclass's getMetaObjectFieldTypes. Every write goes through FieldTypes conversion,
 * and identity is the type plus the value in slot 0. Static lookups fetch records from
 * MetaModelManager and attach that manager to each result, and the instance navigation methods
 * (getChilds, getParents, getChildsById, getLinkedById) rely on it. Externalizable serialization
 * writes the slots in type order with a per-type encoding, and readExternal must read them back
 * with the same field types.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Абстрактный класс, представляющий сущность метаобъекта. Определяет поведение
 * его реализаций.
 * 
 */
public abstract class MetaObject implements Cloneable, Externalizable {
	private static final long serialVersionUID = 7298774179726160692L;

	/**
	 * Field types of the id and of the string fields, as used in the TYPES arrays.
	 */
	public static final int FFID = FieldTypes.INTEGER;
	public static final int FFSTRING = FieldTypes.STRING;

    /**
     * Возвращает тип метаобъекта. Должен возвращать поле интерфейса констант
     * MetaObjectTypes
     * 
     * 
     */
    public abstract int getMetaObjectType();

    /**
     * Возвращает имя метаобъекта.
     * 
     */
    public abstract String getMetaObjectName();

    /**
    * Возвращает идентификатор метаобъекта.
    */
    public final int getId() {
        // Unboxes slot 0, so calling it on a record whose id is still null throws
        // NullPointerException.
        return getObjectId().intValue();
    }

    @NotNull
    public final Integer getObjectId() {
        return (Integer) getMetaObjectFieldValue(0);
    }

    public abstract String getName();

    public final Object[] getMetaObjectFieldValues() {
        return fieldValues;
    }

    /**
     * This initializer runs inside the MetaObject constructor, before subclass instance fields are
     * set, so getMetaObjectFieldTypes must not depend on them; the subclasses here return static
     * arrays.
     */
    private Object[] fieldValues = new Object[getMetaObjectFieldTypes().length];

    /**
     * Set by getMetaObject and getMetaObjects when a record is loaded; because it is transient and
     * not written by writeExternal, a deserialized record has no manager.
     */
    protected transient MetaModelManager mmm;

    public final void setMetaObjectFieldValues(Object[] values) {
		// The loop length comes from this object's own array, so values must have at least that
		// many elements and any extra ones are ignored.
		int len = getMetaObjectFieldValues().length;
		for (int i = 0; i < len; i++) {
			setMetaObjectFieldValue(i, values[i]);
		}
	}

	public final void copyMetaObjectFieldValues(MetaObject value) throws ClassCastException{
        // Copying between records of different metaobject types is refused, since their slot
        // layouts differ.
        if (value.getMetaObjectType() != getMetaObjectType()) {
            throw new ClassCastException();
		}
		// id (поле 0) не копируется
		System.arraycopy(value.fieldValues, 1, fieldValues, 1, fieldValues.length - 1);
	}

	public final Object getMetaObjectFieldValue(int field) {
		return getMetaObjectFieldValues()[field];
	}

	public final void setMetaObjectFieldValue(int field, @Nullable Object value) throws ClassCastException {
		// The value is converted to the slot's declared type before storing; the conversion may
		// throw ClassCastException, as the signature declares.
		getMetaObjectFieldValues()[field] = FieldTypes.conformTypeNotNull(value, getMetaObjectFieldTypes()[field]);
	}

	public final void setStringMetaObjectFieldValue(int field, String value) {
		// Parses a string into the slot's declared type, which lets callers fill fields from text
		// input.
		getMetaObjectFieldValues()[field] = FieldTypes.castToTypeNotNull(value, getMetaObjectFieldTypes()[field]);
	}

    public final String metaObjectFieldValueToString(int field) {
        // Formats the slot value according to its declared type.
        return FieldTypes.getStringValue(getMetaObjectFieldValues()[field],
				getMetaObjectFieldTypes()[field]);
	}

    /**
     * Возвращает имена полей класса метаобъекта.
     * 
     */
    public abstract String[] getMetaObjectFieldNames();

    /**
     * Возвращает типы полей класса метаобъекта. Возвращаемые типы должны
     * определяться полями в интерфейсе FieldTypes
     * 
     * 
     */
    public abstract int[] getMetaObjectFieldTypes();

	/**
	 * These hooks return null when a subclass declares nothing; the link classes override
	 * getLinkedObjectTypes and getUniqueFields.
	 */
	public int[] getChildObjectTypes() {
		return null;
	}

	public int[] getParentObjectTypes() {
		return null;
	}

	public int[][] getChildObjectByIdTypes() {
		return null;
	}

    public int[][] getLinkedObjectTypes() {
        return null;
    }

    public int[][] getUniqueFields() {
        return null;
    }

    public int[] getSortFields() {
        return null;
    }

	/**
	 * Implementation of <tt>equals()</tt>. Checks if the two MetaObjects are
	 * equal. The objects are considered equal if they are of the same type and
	 * have the same id.
	 * 
	 */
	@Override
    public final boolean equals(Object object) {
		if (!(object instanceof MetaObject)) {
			return false;
		}
		MetaObject other = (MetaObject) object;
		if (other.getMetaObjectType() != this.getMetaObjectType()) {
			return false;
		}
        // Field values other than the id do not take part, so two loaded copies of the same record
        // with different edits still compare equal.
        return this.getObjectId().equals(other.getObjectId());
	}

	/**
	 * Implementation of <tt>hashCode()</tt>. Returns an integer value. Two
	 * equal MetaObjects will return the same integer value. Returns the sum of
	 * MetaObject type and MetaObject id shifted left by MetaObjectTypes.BITS.
	 * 
	 */ 
	@Override
    public int hashCode() {
        // Because + binds tighter than <<, the whole sum of type and id is shifted; records that
        // are equal share type and id and so share this value.
        return getMetaObjectType() + getId() << MetaObjectTypes.BITS;
    }

    /**
     * Creates object with copy of MetaObject data and returns it.
     * 
     */
    @Override
    public final MetaObject clone()
            throws CloneNotSupportedException {

        MetaObject mo = (MetaObject) super.clone();
        final Object[] fieldValues = getMetaObjectFieldValues();
        // A fresh array is given to the copy so that setting a field on the clone leaves the
        // original unchanged; the element objects themselves are shared.
        mo.fieldValues = new Object[fieldValues.length];
        System.arraycopy(fieldValues, 0, mo.fieldValues, 0, fieldValues.length);
        return mo;
    }

	/**
	 * Creates string which consists of meta object name and <tt>(id)</tt>.
	 * 
	 * @return <code>String</code>
	 */
	@Override
    public final String toString() {
        StringBuilder result = new StringBuilder();
        // For example, a role-to-layer link with id 7 prints as LINK_ROLE_TO_LAYER (7).
        result.append(getName()).append(" (").append(getObjectId()).append(')');
		return result.toString();
	}

    public final String toFullString() {
        // Appends name=value pairs after the header, for example LINK_ROLE_TO_LAYER (7)
        // {LINKROLETOLAYERID=7, ROLEID=2, and so on for each field.
        StringBuilder result = new StringBuilder(toString() + " {");
        String[] names = getMetaObjectFieldNames();
        String separator = "";
        for (int i = 0; i < names.length; i++) {
            result.append(separator);
            result.append(names[i]);
            result.append('=');
            result.append(getMetaObjectFieldValue(i));
            separator = ", ";
        }
        return result.toString();
    }

    public final MetaModelManager getMetaModelManager() {
        return mmm;
    }

    @Nullable
    public static MetaObject getMetaObject(int type, int id, MetaModelManager mmm) {
        return getMetaObject(type, new Integer(id), mmm);
    }


    @Nullable
    public static MetaObject getMetaObject(int type, @Nullable Object id, MetaModelManager mmm) {
        // Ids of zero or less mean no record, so the manager is not queried; ids that are not
        // numbers, including null, are passed through to the manager.
        if (id instanceof Number && ((Number) id).intValue() <= 0) {
            return null;
        }
        MetaObject mo = mmm.get(type, id);
        // Attaching the manager is what lets later calls such as getChilds or getRole on this
        // record make their own lookups.
        if (mo != null) mo.mmm = mmm;
        return mo;
	}


    public static <T extends MetaObject> List<T> getMetaObjects(int type, List<Object> ids, MetaModelManager mmm) {
        // Every loaded element gets the manager, like the single-object lookup; the ids come
        // straight from the caller or from a manager query.
        List result = mmm.get(type, ids);
        for (int i = 0; i < result.size(); i++) {
            ((MetaObject) result.get(i)).mmm = mmm;
        }
        return result;
    }


    public static <T extends MetaObject> List<T> getAllObjects(int type, MetaModelManager session) {
        List<Object> ids = session.findAllMetaObjectIDs(type);
        return getMetaObjects(type, ids, session);
    }


    public final <T extends MetaObject> List<T> getChilds(int  childType) {
        List<Object> ids = mmm.getChildIDsByLink(getMetaObjectType(), getObjectId(), childType);
        return getMetaObjects(childType, ids, mmm);
    }


    public final <T extends MetaObject> List<T> getChildsById(int typeChild, int fieldIdNumber) {
        // Finds records of typeChild whose field fieldIdNumber holds this record's id, so the link
        // is stored as a field on the child and not as a separate link record.
        List<Object> ids = mmm.findIdsByFieldValues(typeChild, fieldIdNumber, getMetaObjectFieldValue(0));
        return getMetaObjects(typeChild, ids, mmm);
    }
    
    public final <T extends MetaObject> List<T> getParents(int typeParent) {
        List<Object> ids = mmm.getParentIDsByLink(getMetaObjectType(), getObjectId(), typeParent);
        return getMetaObjects(typeParent, ids, mmm);
    }

    /**
     * Получает объект типа type по значению поля fieldIndexById, если оно положительное
     *
     * @param type
     * @param fieldIndexById
     * @return MetaObject или null
     */
    @Nullable
    public final MetaObject getLinkedById(int type, int fieldIndexById) {
        Object id = getMetaObjectFieldValue(fieldIndexById);
        // A zero or negative id in the field means the link is not set, and null is returned.
        if (id instanceof Number && ((Number) id).intValue() <= 0) {
            return null;
        }
        return getMetaObject(type, id, mmm);
    }



    /**
     * Writes the slots in index order, using an encoding chosen by each slot's declared type;
     * readExternal must see the same types in the same order.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
		int[] types = getMetaObjectFieldTypes();
		for (int i = 0; i < types.length; i++) {
			Object value = getMetaObjectFieldValue(i);
			switch (types[i]) {
				case FieldTypes.INTEGER: { // integer
                    out.writeInt(((Number) value).intValue());
                    break;
				}
				case FieldTypes.STRING: { // string
                    out.writeUTF((String) value);
					break;
				}
				case FieldTypes.BOOLEAN: { // boolean
                    out.writeBoolean(((Boolean) value).booleanValue());
					break;
				}
				case FieldTypes.DOUBLE: { // double
                    out.writeDouble(((Number) value).doubleValue());
                    break;
				}
				case FieldTypes.BLOB: { // binary
                    out.writeInt(((byte[]) value).length);
                    out.write((byte[]) value);
					break;
                }
                // Up to 16384 chars are written as one UTF string, which needs at most 49152 bytes
                // and stays under writeUTF's 65535-byte limit; longer strings are split into
                // 1024-char pieces, each well under that limit.
                case FieldTypes.CLOB: { // long string, written in chunks of 1024 chars
                    String s = (String) value;
                    if (s.length() <= 16384) {
                        out.writeShort(0);
                        out.writeUTF(s);
                    } else {
                        // For example, 20000 chars gives 19 + 1 = 20 chunks, and the last one
                        // covers chars 19456 to 20000; a length that is an exact multiple of 1024
                        // ends with an empty chunk.
                        int chunksCount = (s.length() >> 10) + 1; //s.length div chunkSize
                        out.writeShort(chunksCount);
                        for (int i0 = 0; i0 < chunksCount; i0++) {
                            int off = i0 << 10; // * chunkSize
                            int off2 = Math.min(off + 1024, s.length());
                            out.writeUTF(s.substring(off, off2));
                        }
                    }
                    break;
                }
                case FieldTypes.DATETIME: { // date
                    out.writeLong(((Date) value).getTime());
                    break;
                }
                case FieldTypes.OBJECT:
                case FieldTypes.SPATIAL: { // arrays
                    out.writeObject(value);
                    break;
                }
            }
        }
	}

	/**
	 * Reads the slots in the same order and with the same per-type encoding as writeExternal, then
	 * stores each one through setMetaObjectFieldValue.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int[] types = getMetaObjectFieldTypes();
		for (int i = 0; i < types.length; i++) {
			Object value = null;
			switch (types[i]) {
				case FieldTypes.INTEGER: { // integer
                    value = new Integer(in.readInt());
					break;
				}
				case FieldTypes.STRING: { // string
					value = in.readUTF();
					break;
				}
				case FieldTypes.BOOLEAN: { // boolean
                    value = in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
					break;
				}
				case FieldTypes.DOUBLE: { // double
                    value = new Double(in.readDouble());
					break;
				}
				case FieldTypes.BLOB: { // binary
                    value = new byte[in.readInt()];
                    in.readFully((byte[]) value);
                    break;
                }
                case FieldTypes.CLOB: { // long string
                    // A count of 0 marks the single-string form written for strings of up to 16384
                    // chars; any other count is the number of UTF pieces to join.
                    int chunksCount = in.readShort();
                    if (chunksCount == 0) {
                        value = in.readUTF();
                    } else {
                        // The builder is presized to count × 1024 chars, which is the upper bound
                        // of the joined length.
                        StringBuilder sb = new StringBuilder(chunksCount << 10);
                        for (int i0 = 0; i0 < chunksCount; i0++) {
                            sb.append(in.readUTF());
                        }
                        value = sb.toString();
                    }
                    break;
                }
                case FieldTypes.DATETIME: { // date
                    value = new Date(in.readLong());
                    break;
                }
                case FieldTypes.OBJECT:
                case FieldTypes.SPATIAL: { // arrays
                    value = in.readObject();
                    break;
                }
            }
			// Each value goes through the same type conversion as any other write, so a read field
			// is stored just like a value set by code.
			setMetaObjectFieldValue(i, value);
		}
	}


}
