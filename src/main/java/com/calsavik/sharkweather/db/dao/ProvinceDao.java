/*
 * Maps Province objects to rows of weather_prov for greenDAO. It creates and drops the table,
 * binds id and name into statements, builds provinces from cursor rows and writes SQLite's row id
 * back after insert. Unlike the other two DAOs it keeps no session and does not override
 * attachEntity, because a province has no relation to resolve. Properties ordinals, bind indexes
 * and cursor offsets share one column order.
 */
package com.calsavik.sharkweather.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calsavik.sharkweather.db.bean.Province;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "weather_prov".
 */
public class ProvinceDao extends AbstractDao<Province, Long> {

    public static final String TABLENAME = "weather_prov";

    /**
     * Properties of entity Province.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "provcode");
        public final static Property ProvName = new Property(1, String.class, "provName", false, "provname");
    }

    public ProvinceDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session is passed to the base class only; nothing here needs it.
     */
    public ProvinceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"weather_prov\" (" + //
                "\"provcode\" INTEGER PRIMARY KEY ," + // 0: id
                "\"provname\" TEXT);"); // 1: provName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"weather_prov\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Province entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound after clearBindings, so SQLite chooses the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String provName = entity.getProvName();
        // A null name is stored as NULL, and readEntity turns it back into null.
        if (provName != null) {
            stmt.bindString(2, provName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Province entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String provName = entity.getProvName();
        if (provName != null) {
            stmt.bindString(2, provName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Province readEntity(Cursor cursor, int offset) {
        // Both columns are checked with isNull, so a row with a missing id or name still yields a
        // Province with null fields.
        Province entity = new Province( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // provName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Province entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProvName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(Province entity, long rowId) {
        // provcode is the INTEGER PRIMARY KEY, so the insert's row id is the new code. Inserting
        // with a null id into a table whose largest code is 5 normally gives 6.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Province entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Province entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
