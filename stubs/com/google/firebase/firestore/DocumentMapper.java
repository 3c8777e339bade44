// Stand-in for Cloud Firestore's class mapping (firebase-firestore is not served): turns objects
// into the stored values of the in-process store (see FirebaseFirestore) and back. Objects are
// written through their public fields and getters (a getter wins over a field of the same name;
// a null @ServerTimestamp Date gets the current time) and read back into a new instance through
// public fields and setters. Stored values are Boolean, Long, Double, String, Date, List and Map.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DocumentMapper {

    private DocumentMapper() {
    }

    static Map<String, Object> toDocument(Object data) {
        Map<String, Object> document = new LinkedHashMap<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                document.put((String) entry.getKey(), toValue(entry.getValue()));
            }
            return document;
        }
        try {
            // Fields and getters are taken without looking at @Exclude or @PropertyName, which the
            // Firestore mapper honors, so each public non-static, non-transient field and each
            // getter is written under its own name.
            for (Field field : data.getClass().getFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                Object value = field.get(data);
                if (value == null && field.isAnnotationPresent(ServerTimestamp.class)) {
                    value = new Date();
                }
                document.put(field.getName(), toValue(value));
            }
            for (Method method : data.getClass().getMethods()) {
                String property = propertyOfGetter(method);
                if (property != null) {
                    document.put(property, toValue(method.invoke(data)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of type " + data.getClass().getName(), e);
        }
        return document;
    }

    private static String propertyOfGetter(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        int prefix;
        if (name.startsWith("get") && name.length() > 3) {
            prefix = 3;
        } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
            prefix = 2;
        } else {
            return null;
        }
        return Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
    }

    static Object toValue(Object value) {
        if (value == null || value instanceof Boolean || value instanceof String || value instanceof Date) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(toValue(element));
            }
            return list;
        }
        return toDocument(value);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> data) {
        return data == null ? null : (Map<String, Object>) copyValue(data);
    }

    private static Object copyValue(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(copyValue(element));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copyValue(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                String name = entry.getKey();
                Field field = publicField(type, name);
                if (field != null) {
                    Object value = convert(entry.getValue(), field.getType(), field.getGenericType());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(object, value);
                    }
                    continue;
                }
                Method setter = setter(type, name);
                if (setter != null) {
                    Object value = convert(entry.getValue(), setter.getParameterTypes()[0], setter.getGenericParameterTypes()[0]);
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(object, value);
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of type " + type.getName(), e);
        }
    }

    private static Field publicField(Class<?> type, String name) {
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (field.getName().equals(name) && !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                return field;
            }
        }
        return null;
    }

    private static Method setter(Class<?> type, String property) {
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())
                    && (Character.toLowerCase(name.charAt(3)) + name.substring(4)).equals(property)) {
                return method;
            }
        }
        return null;
    }

    private static Object convert(Object value, Class<?> type, Type genericType) {
        if (value == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            // Narrows with intValue, so a stored long beyond the int range wraps silently, whereas
            // the Firestore mapper fails on an out-of-range number.
            return ((Number) value).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        }
        if (type == short.class || type == Short.class) {
            return ((Number) value).shortValue();
        }
        if (type == byte.class || type == Byte.class) {
            return ((Number) value).byteValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            return (Boolean) value;
        }
        if (List.class.isAssignableFrom(type)) {
            Type elementType = typeArgument(genericType, 0);
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(convert(element, rawClass(elementType), elementType));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(type)) {
            Type valueType = typeArgument(genericType, 1);
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), convert(entry.getValue(), rawClass(valueType), valueType));
            }
            return map;
        }
        if (value instanceof Map && type != Object.class) {
            @SuppressWarnings("unchecked")
            Map<String, Object> nested = (Map<String, Object>) value;
            return toObject(nested, type);
        }
        return type.cast(value);
    }

    private static Type typeArgument(Type genericType, int index) {
        if (genericType instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) genericType).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        return Object.class;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    /** Firestore's order of kinds: null, booleans, numbers, dates, strings, arrays, maps. */
    private static int kind(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof Date) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return value instanceof List ? 5 : 6;
    }

    static boolean sameKind(Object a, Object b) {
        return kind(a) == kind(b);
    }

    static boolean same(Object a, Object b) {
        return sameKind(a, b) && compare(a, b) == 0 && (kind(a) != 6 || a.equals(b));
    }

    static int compare(Object a, Object b) {
        int kindA = kind(a);
        int kindB = kind(b);
        if (kindA != kindB) {
            return Integer.compare(kindA, kindB);
        }
        switch (kindA) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                // Compares as doubles, so NaN sorts after every number and distinct longs beyond
                // 2^53 can tie, whereas Firestore puts NaN before all other numbers and compares
                // integers exactly.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 4:
                // Orders by UTF-16 code units, whereas Firestore orders strings by their UTF-8
                // bytes, and the two orders can differ once supplementary characters are involved.
                return ((String) a).compareTo((String) b);
            case 5:
                List<?> listA = (List<?>) a;
                List<?> listB = (List<?>) b;
                for (int i = 0; i < Math.min(listA.size(), listB.size()); i++) {
                    int result = compare(listA.get(i), listB.get(i));
                    if (result != 0) {
                        return result;
                    }
                }
                return Integer.compare(listA.size(), listB.size());
            default:
                // Any two maps compare equal here, whereas Firestore orders maps by their keys and
                // then their values; same then falls back to equals for maps.
                return 0;
        }
    }
}
