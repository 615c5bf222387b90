/*
 * Keeps simple settings and the reflected fields of objects in a SQLite database that is opened
 * once, when the class loads. String, int, long and boolean values are stored as text in a
 * two-column table with one row per key, and the typed getters parse that text back. An object is
 * flattened into a JSON array of name, type tag and text value entries, which goes into a second
 * table; restoreObject builds a fresh instance from that array. After setup, each read and write
 * holds the shared lock, so calls from different threads do not interleave on the database.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.annotation.Keep;

import ru.ixtelor.dubsteponline.NoiseApp;

@Keep
public class KeyedStorage {

    public static final String TAG = "DataStorage";
    public static final String databasePath = AppFiles.basePath + "storage.db";
    public static final String keyedTable = "table_keyed";
    public static final String objectsTable = "table_objects_keyed";
    public static final String keyColumn = "key";
    public static final String valueColumn = "val";
    public static final String classColumn = "class";
    /**
     * Set once by the static initializer, and every method expects it to be open.
     */
    public static SQLiteDatabase database;
    public static final Object lock = new Object();

    static {
        // Each table is created only if it is absent, so rows survive restarts; the unique key
        // column lets an insert with the replace conflict policy overwrite an earlier row for the
        // same key.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        // Table for simple types
        db.execSQL("create table if not exists " + keyedTable + " (" + keyColumn + " text unique," + valueColumn + " text)");
        // Table for objects
        db.execSQL("create table if not exists " + objectsTable + " (" + keyColumn + " text unique," + classColumn + " text," + valueColumn + " text)");
        database = db;
    }

    public static void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public static void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    public static void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    /**
     * Writing the same key again replaces its row instead of adding a second one, so
     * putString("a","1") followed by putString("a","2") leaves only "2".
     */
    public static void putString(String key, String value) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put(keyColumn, key);
            values.put(valueColumn, value);
            database.insertWithOnConflict(keyedTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public static int getInt(String key) {
        String result = getString(key);
        // A missing key reads as 0, but stored text that is not an integer, such as "true" written
        // by putBoolean, makes parseInt throw NumberFormatException.
        return Integer.parseInt(result == null ? "0" : result);
    }

    public static long getLong(String key) {
        String result = getString(key);
        return Long.parseLong(result == null ? "0" : result);
    }

    public static boolean getBoolean(String key) {
        String value = getString(key);
        // Only the exact text "true" counts, so a missing key or any other stored text, including
        // "1", gives false.
        return "true".equals(value);
    }

    /**
     * Returns null when no row has the key; the finally block closes the cursor even if the query
     * or the read throws.
     */
    public static String getString(String key) {
        synchronized (lock) {
            String result = null;
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select " + valueColumn + " from " + keyedTable + " where \"" + keyColumn + "\"=?", new String[]{key});
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    result = cursor.getString(0);
                }
                return result;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @kotlin.Deprecated(message = "Must not be used")
    public static void saveObject(Object object) {
        // Only non-static fields whose names start with "msz" are saved. The class must declare a
        // static String field STORAGE_ID, whose value becomes the row key; without it, reflection
        // throws and the failure is only logged.
        try {
            JSONArray fields = new JSONArray();
            Class objectClass = object.getClass();
            Field[] oFields = objectClass.getDeclaredFields();
            Field idField = objectClass.getDeclaredField("STORAGE_ID");
            idField.setAccessible(true);
            String storageId = (String) idField.get(null);
            for (int i = 0; i < oFields.length; i++) {
                Field field = oFields[i];
                if (!Modifier.isStatic(field.getModifiers())) {
                    String name = field.getName();
                    if (name.startsWith("msz")) { // used for storing, use it
                        field.setAccessible(true);
                        Object value = field.get(object);
                        JSONObject data = new JSONObject();
                        if (value instanceof String) {
                            data.put("t", "string");
                        } else if (value instanceof Integer) {
                            data.put("t", "int");
                        } else if (value instanceof Long) {
                            data.put("t", "long");
                        } else if (value instanceof Short) {
                            data.put("t", "short");
                        } else if (value instanceof Boolean) {
                            data.put("t", "boolean");
                        } else if (value instanceof Byte) {
                            data.put("t", "byte");
                        } else if (value instanceof Float) {
                            data.put("t", "float");
                        } else if (value instanceof Double) {
                            data.put("t", "double");
                        } else {
                            // Null values and any type outside the eight listed end up here; they
                            // are left out of the JSON and so are not restored.
                            continue;
                        }
                        data.put("n", name);
                        // Each entry looks like {"t":"int","n":"mszCount","v":"5"}; the value is
                        // kept as text, and restoreObject parses it back according to its tag.
                        data.put("v", String.valueOf(value));
                        fields.put(data);
                    }
                }
            }
            ContentValues values = new ContentValues();
            values.put(keyColumn, storageId);
            values.put(classColumn, objectClass.getName());
            values.put(valueColumn, fields.toString());
            synchronized (lock) {
                database.insertWithOnConflict(objectsTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Throwable e) {
            // Any failure is logged and swallowed, so the caller gets no exception when nothing
            // was written.
            Log.error(TAG, "Exception", e);
        }
    }

    @kotlin.Deprecated(message = "Must not be used")
    public static Object restoreObject(Class storedClass) {
        try {
            Field[] oFields = storedClass.getDeclaredFields();
            Field idField = storedClass.getDeclaredField("STORAGE_ID");
            if (idField == null) {
                Log.warn(TAG, "Class " + storedClass.getName() + " has no storage_id");
                return null;
            }

            Map<String, Field> map = new HashMap<>();
            for (int i = 0; i < oFields.length; i++) {
                Field field = oFields[i];
                if (!Modifier.isStatic(field.getModifiers())) {
                    String name = field.getName();
                    if (name.startsWith("msz")) { // used for storing, use it
                        field.setAccessible(true);
                        map.put(name, field);
                    }
                }
            }
            // The class is loaded again by name through the application's class loader before it
            // is instantiated.
            Class objectClass = NoiseApp.instance.getClassLoader().loadClass(storedClass.getName());
            if (objectClass == null) {
                throw new RuntimeException("Cannot load class " + storedClass.getName());
            }
            // The stored fields are set on a new instance, made with the class's no-argument
            // constructor.
            Object object = objectClass.newInstance();
            if (map.size() == 0) {
                return object;
            }

            JSONArray fields = null;
            Cursor cursor = null;
            try {
                synchronized (lock) {
                    // The row is looked up by class name, not by STORAGE_ID, and only the first
                    // matching row is read.
                    cursor = database.rawQuery("select " + valueColumn + " from " + objectsTable + " where " + classColumn + "=?", new String[]{storedClass.getName()});
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        fields = new JSONArray(cursor.getString(0));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A missing row or an empty array leaves the new instance as it is.
            if (fields == null || fields.length() == 0) {
                return object;
            }

            for (int i = 0; i < fields.length(); i++) {
                JSONObject fieldData = fields.getJSONObject(i);
                String name = fieldData.getString("n");
                String type = fieldData.getString("t");
                String value = fieldData.getString("v");
                Object typed = null;
                // An unrecognised type tag leaves typed null, and that entry is skipped below.
                switch (type) {
                    case "string":
                        typed = value;
                        break;
                    case "int":
                        typed = Integer.valueOf(value);
                        break;
                    case "long":
                        typed = Long.valueOf(value);
                        break;
                    case "short":
                        typed = Short.valueOf(value);
                        break;
                    case "boolean":
                        typed = Boolean.valueOf(value);
                        break;
                    case "byte":
                        typed = Byte.valueOf(value);
                        break;
                    case "float":
                        typed = Float.valueOf(value);
                        break;
                    case "double":
                        typed = Double.valueOf(value);
                        break;
                }
                if (typed == null) {
                    continue;
                }
                // Stored names with no matching "msz" field in the class are ignored; Field.set
                // unboxes the value for a primitive field, for example putting Integer 5 into an
                // int field.
                Field field = map.get(name);
                if (field != null) {
                    field.set(object, typed);
                }
            }

            return object;
        } catch (Throwable e) {
            Log.error(TAG, "Exception", e);
        }
        return null;
    }
}
