/*
 * Wraps one private SharedPreferences file, named "pref" unless the constructor gives another
 * name, in typed put and get helpers. Every method opens the file through the Context it is
 * passed. A null Context makes writes do nothing and reads return the caller's default. Each write
 * goes through its own editor and is committed synchronously before the method returns. Classes
 * are stored by name, and Integer lists are stored as a size key plus one key per index.
 */
package com.fentara.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * プリファレンスデータを操作するクラス。
 */
@SuppressLint("UseValueOf")
public class PrefUtil {

    private String prefData = "pref";

    /** コンストラクタ */
    public PrefUtil() {}
    /** コンストラクタ */
    public PrefUtil(String prefName) {
        prefData = prefName;
    }

    /** プリファレンスを取得する */
    private SharedPreferences getPref(Context ctx) {
        // A null Context yields null here, and every caller checks for that before touching the
        // file.
        return ((ctx == null) ? null : ctx.getSharedPreferences(prefData, Context.MODE_PRIVATE));
    }
    /** すべてのキーを削除する */
    public void resetAll(Context ctx) {
        SharedPreferences pref = getPref(ctx);
        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();
            // clear() removes every key in this named file only, not in other preference files.
            e.clear();
            e.commit();
        }
    }
    /** 指定キーを削除する */
    public void removeKey(Context ctx, String key) {
        SharedPreferences pref = getPref(ctx);
        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();
            e.remove(key);
            e.commit();
        }
    }
    /** 文字列をプリファレンスに保存する */
    public void putString(Context ctx, String key, String val) {
        SharedPreferences pref = getPref(ctx);
        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();
            e.putString(key, val);
            e.commit();
        }
    }
    /** float値をプリファレンスに保存する */
    public void putFloat(Context ctx, String key, float val) {
        SharedPreferences pref = getPref(ctx);
        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();
            e.putFloat(key, val);
            e.commit();
        }
    }
    /** int値をプリファレンスに保存する */
    public void putInt(Context ctx, String key, int val) {
        SharedPreferences pref = getPref(ctx);
        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();
            e.putInt(key, val);
            e.commit();
        }
    }
    /** long値をプリファレンスに保存する */
    public void putLong(Context ctx, String key, long val) {
        SharedPreferences pref = getPref(ctx);
        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();
            e.putLong(key, val);
            e.commit();
        }
    }
    /** boolean値をプリファレンスに保存する */
    public void putBoolean(Context ctx, String key, boolean val) {
        SharedPreferences pref = getPref(ctx);
        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();
            e.putBoolean(key, val);
            e.commit();
        }
    }
    /** Classをプリファレンスに保存する */
    public void putClass(Context ctx, String key, Class<?> cs) {
        SharedPreferences pref = getPref(ctx);
        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();
            if (cs != null) {
                e.putString(key, cs.getName());
            }
            else {
                // Storing a null string for the key leaves getClass with no stored name, so it
                // falls back to its def argument.
                e.putString(key, null);
            }
            e.commit();
        }
    }
    /** Integer配列をプリファレンスに保存する */
    public void putIntegerArray(Context ctx, String key, ArrayList<Integer> array) {
        SharedPreferences pref = getPref(ctx);

        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();

            // Set size
            e.putInt(key + "_size", array.size());

            // Set values
            for (int i = 0; i < array.size(); i++)
                e.putInt(key + "_" + i, array.get(i));

            e.commit();
        }
    }
    /** プリファレンスから文字列を取得する */
    public String getString(Context ctx, String key, String def) {
        SharedPreferences pref = getPref(ctx);
        return ((pref != null) ? pref.getString(key, def) : def);
    }
    /** プリファレンスからfloat値を取得する */
    public float getFloat(Context ctx, String key, float def) {
        SharedPreferences pref = getPref(ctx);
        return ((pref != null) ? pref.getFloat(key, def) : def);
    }
    /** プリファレンスからint値を取得する */
    public int getInt(Context ctx, String key, int def) {
        SharedPreferences pref = getPref(ctx);
        return ((pref != null) ? pref.getInt(key, def) : def);
    }
    /** プリファレンスからlong値を取得する */
    public long getLong(Context ctx, String key, long def) {
        SharedPreferences pref = getPref(ctx);
        return ((pref != null) ? pref.getLong(key, def) : def);
    }
    /** プリファレンスからboolean値を取得する */
    public boolean getBoolean(Context ctx, String key, boolean def) {
        SharedPreferences pref = getPref(ctx);
        return ((pref != null) ? pref.getBoolean(key, def) : def);
    }
    /** プリファレンスからClassを取得する */
    public Class<?> getClass(Context ctx, String key, String def) {
        SharedPreferences pref = getPref(ctx);

        // Lookup order: the stored name first, then def when nothing is stored or the Context is
        // null.
        String csName = null;
        if (pref != null) {
            csName = pref.getString(key, def);
        }
        // getString can still return null when def is null and the key is missing, so null here
        // means there is no name to load.
        if (csName == null) {
            csName = def;
        }

        Class<?> cs = null;
        if (csName != null) {
            try {
                // forName needs a fully qualified name, exactly as putClass stores it from
                // getName().
                cs = Class.forName(csName);
            }
            catch (ClassNotFoundException e1) {
                e1.printStackTrace();
                // A stored name that no longer resolves falls back to the default (no context reads it).
                if (def != null && !def.equals(csName)) {
                    // If def also fails, the nested call sees def equal to csName and stops, so
                    // the recursion is at most one level deep.
                    cs = getClass(null, key, def);
                }
            }
        }

        // Null when there is no name at all, or when neither the stored name nor def resolves to a
        // class.
        return cs;
    }
    /** プリファレンスからInteger配列を取得する */
    public ArrayList<Integer> getIntegerArray(Context ctx, String key) {
        ArrayList<Integer> array = null;
        SharedPreferences pref = getPref(ctx);

        if (pref != null) {
            // A missing size key reads as 0 and gives an empty list; the result is null only when
            // the Context is null.
            int size = pref.getInt(key + "_size", 0);
            array = new ArrayList<Integer>();
            for (int i = 0; i < size; i++) {
                // A missing index key reads as 0 rather than being skipped, so the list length
                // always equals the stored size.
                array.add(new Integer(pref.getInt(key + "_" + i, 0)));
            }
        }
        return array;
    }
}
