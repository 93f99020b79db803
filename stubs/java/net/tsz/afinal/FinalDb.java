// Working replacement for the afinal library's FinalDb: own code written from the app's calls.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class FinalDb {

    private static final Map<Context, Map<String, FinalDb>> DBS = new WeakHashMap<Context, Map<String, FinalDb>>();

    private static final Set<Class<?>> TYPES = Set.of(String.class, int.class, Integer.class, long.class,
            Long.class, boolean.class, Boolean.class, double.class, Double.class, float.class, Float.class);

    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized FinalDb create(Context context, String dbName) {
        Context app = context.getApplicationContext();
        Map<String, FinalDb> byName = DBS.get(app);
        if (byName == null) {
            byName = new HashMap<String, FinalDb>();
            DBS.put(app, byName);
        }
        FinalDb fd = byName.get(dbName);
        if (fd == null || !fd.db.isOpen()) {
            fd = new FinalDb(app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            byName.put(dbName, fd);
        }
        return fd;
    }

    /**
     * Writes the new row id back into the entity; afinal's save leaves it unset, and its
     * saveBindId does that instead.
     */
    public void save(Object entity) {
        Field id = idField(entity.getClass());
        long rowId = db.insertOrThrow(table(entity.getClass()), null, values(entity));
        try {
            if (id.getType() == long.class || id.getType() == Long.class) {
                id.set(entity, rowId);
            } else {
                id.set(entity, (int) rowId);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void update(Object entity) {
        try {
            db.update(table(entity.getClass()), values(entity), "id=?",
                    new String[] { String.valueOf(idField(entity.getClass()).get(entity)) });
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return findAllByWhere(clazz, strWhere, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
        List<T> list = new ArrayList<T>();
        Cursor c = db.query(table(clazz), null, strWhere, null, null, null, orderBy);
        try {
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T entity = ctor.newInstance();
                for (Field f : fields(clazz)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == String.class) {
                        f.set(entity, c.getString(i));
                    } else if (t == int.class || t == Integer.class) {
                        f.set(entity, c.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        f.set(entity, c.getLong(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(entity, c.getInt(i) != 0);
                    } else if (t == double.class || t == Double.class) {
                        f.set(entity, c.getDouble(i));
                    } else {
                        f.set(entity, c.getFloat(i));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private synchronized String table(Class<?> clazz) {
        String name = clazz.getName().replace('.', '_').replace('$', '_');
        if (tables.add(clazz)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(clazz)) {
                if (!f.getName().equals("id")) {
                    Class<?> t = f.getType();
                    sql.append(", ").append(f.getName()).append(t == String.class ? " TEXT"
                            : t == double.class || t == Double.class || t == float.class || t == Float.class
                            ? " REAL" : " INTEGER");
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return name;
    }

    private static ContentValues values(Object entity) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(entity.getClass())) {
                Object v = f.get(entity);
                if (f.getName().equals("id")) {
                    continue;
                } else if (v == null) {
                    cv.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    cv.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof String) {
                    cv.put(f.getName(), (String) v);
                } else if (v instanceof Double || v instanceof Float) {
                    cv.put(f.getName(), ((Number) v).doubleValue());
                } else {
                    cv.put(f.getName(), ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    private static Field idField(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals("id")) {
                return f;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no id field");
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())
                        && !f.isSynthetic() && TYPES.contains(f.getType())) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }
}
