/*
 * Stand-in for EasyCursor's EasyObjectCursor: a read-only Cursor over a list of objects. Its one
 * column, _id, holds the named property of each object, read through its getter.
 */
package uk.co.alt236.easycursor.objectcursor;

import android.database.AbstractCursor;

import java.lang.reflect.Method;
import java.util.List;

public class EasyObjectCursor<T> extends AbstractCursor {
    private static final String[] COLUMNS = {"_id"};
    private final Class<T> clazz;
    private final List<T> items;
    private final String idField;

    public EasyObjectCursor(Class<T> clazz, List<T> items, String idField) {
        this.clazz = clazz;
        this.items = items;
        this.idField = idField;
    }

    public T getItem(int position) {
        moveToPosition(position);
        return items.get(position);
    }

    private Object idOf(T item) {
        String getter = "get" + Character.toUpperCase(idField.charAt(0)) + idField.substring(1);
        try {
            Method method = clazz.getMethod(getter);
            return method.invoke(item);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No readable " + getter + "() in " + clazz, e);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String[] getColumnNames() {
        // This stub exposes only the _id column, unlike EasyCursor, which makes a column of each
        // getter the class has.
        return COLUMNS;
    }

    /**
     * The column index is ignored here, so every column reads the id property.
     */
    @Override
    public String getString(int column) {
        Object value = idOf(items.get(getPosition()));
        return value == null ? null : value.toString();
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        return Long.parseLong(getString(column));
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public double getDouble(int column) {
        return Double.parseDouble(getString(column));
    }

    @Override
    public boolean isNull(int column) {
        return idOf(items.get(getPosition())) == null;
    }
}
