/*
 * Builds readable multi-line strings of objects by reading their fields through reflection.
 * printLimitedObject collects field names and values from the object's class, and optionally from
 * superclasses up to a named one, skipping ignored names and static fields. printCustomObject then
 * joins the pairs into a "Name [ ... ]" block, with printSingleParameter rendering each value. The
 * other print methods are shortcuts that ignore no fields.
 */
package com.prirovan.connector.sdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to build a debug string using reflection.
 * Note that this is not suitable for cases where performance is vital as it uses reflection extensively.
 */
@SuppressWarnings("unused")
public class ModelPrinter {
    private static int level;

    /**
     * Appends matching name and value pairs to the two lists at the same position, so keys and
     * values stay aligned by index.
     */
    private static void extractFields(Object obj, ArrayList<String> ignoredFields, Field[] fields, List<String> keys, List<Object> values) throws IllegalAccessException {
        for (Field field : fields) {
            // Needed so private fields can be read with field.get.
            field.setAccessible(true);
            int modifiers = field.getModifiers();
            // Ignored names are matched by plain field name, so one entry hides fields with that
            // name in every class that is walked.
            if (!(ignoredFields.contains(field.getName()))) {
                if (!Modifier.isStatic(modifiers)) {
                    keys.add(field.getName());
                    values.add(field.get(obj));
                }
            }
        }
    }

    public static String printCompleteObject(final Object obj) {
        return printLimitedObject(obj, new String[]{}, null);
    }

    /**
     * Walks from the object's class up to and including the superclass with this simple name; e.g.
     * for C extends B extends A with "B", the fields of C then B are printed.
     */
    public static String printCompleteObjectWithSuperclass(final Object obj, final String includedSuperclass) {
        return printLimitedObject(obj, new String[]{}, includedSuperclass);
    }

    /**
     * Expects keys and values of equal length, paired by index.
     */
    public synchronized static String printCustomObject(final String simpleClassName, final String[] keys, final Object[] values) {
        StringBuilder sb = new StringBuilder();
        sb.append(simpleClassName);
        sb.append(" [");
        sb.append("\n");
        for (int i = 0; i < keys.length; i++) {
            final String key = keys[i];
            final Object value = values[i];
            sb.append(printSingleParameter(key, value));
            // The separator is left out after the last pair, so two keys give "k1=v1, \nk2=v2".
            if (i + 1 < keys.length) {
                sb.append(", " + "\n");
            }
        }
        sb.append("\n");
        sb.append("]");
        return sb.toString();
    }

    public static String printLimitedObject(final Object obj, final String[] ignoredFields, final String includedSuperclass) {
        if (obj == null) {
            return "null";
        }
        try {
            ArrayList<String> fieldsToIgnore = new ArrayList<>();
            // Copied into a list so extractFields can test names with contains.
            Collections.addAll(fieldsToIgnore, ignoredFields);
            List<String> keys = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            Class objClass = obj.getClass();
            String simpleClassName = objClass.getSimpleName();
            // If no superclass name matches, the walk continues up to Object, collecting fields
            // from every class on the way.
            do {
                String superSimpleClassName = objClass.getSimpleName();
                Field[] fields = objClass.getDeclaredFields();
                extractFields(obj, fieldsToIgnore, fields, keys, values);
                // without a superclass name only the object's own class is printed
                if (includedSuperclass == null || superSimpleClassName.equals(includedSuperclass)) {
                    break;
                }
            } while ((objClass = objClass.getSuperclass()) != null);
            // The printed class name is always the object's own class, even when superclass fields
            // are included.
            return printCustomObject(simpleClassName, keys.toArray(new String[keys.size()]), values.toArray(new Object[values.size()]));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String printSingleParameter(final String key, final Object value) {
        StringBuilder sb = new StringBuilder();
        // Iterables print only their elements in brackets, using each element's toString, without
        // the key; other values print as key=value.
        if (value instanceof Iterable) {
            sb.append("[");
            sb.append("\n");
            for (Iterator<?> it = ((Iterable<?>) value).iterator(); it.hasNext(); ) {
                Object element = it.next();
                if (element != null) {
                    sb.append(element.toString());
                } else {
                    sb.append("null");
                }
                if (it.hasNext()) {
                    sb.append(", \n");
                }
            }
            sb.append("\n");
            sb.append("]");
        } else {
            sb.append(key);
            sb.append("=");
            if (value != null) {
                sb.append(value.toString());
            } else {
                sb.append("null");
            }
        }
        return sb.toString();
    }
}
