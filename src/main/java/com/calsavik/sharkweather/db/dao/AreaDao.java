/*
 * Maps Area objects to rows of weather_area for greenDAO. It creates and drops the table, binds an
 * entity's fields into insert and update statements, builds entities from cursor rows, and copies
 * generated keys back after insert. Column positions in Properties, bind indexes and cursor
 * offsets must stay in the same order. Every Area it reads or inserts is handed the DaoSession so
 * getProvince can load its province.
 */
package com.calsavik.sharkweather.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calsavik.sharkweather.db.bean.Area;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "weather_area".
 */
public class AreaDao extends AbstractDao<Area, Long> {

    public static final String TABLENAME = "weather_area";

    /**
     * Properties of entity Area.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column. Each ordinal gives the cursor offset, and the ordinal plus
         * one gives the statement bind index.
         */
        public final static Property AreaCode = new Property(0, Long.class, "areaCode", true, "areacode");
        public final static Property ProvCode = new Property(1, long.class, "provCode", false, "provcode");
    }

    /**
     * Kept only to attach to entities. The two-argument constructor sets it; the one-argument one
     * leaves it null, so entities loaded then would throw on getProvince.
     */
    private DaoSession daoSession;

    public AreaDao(DaoConfig config) {
        super(config);
    }

    public AreaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // areaname is created but neither bound nor read here, so rows inserted through this DAO
        // leave it null.
        db.execSQL("CREATE TABLE " + constraint + "\"weather_area\" (" + //
                "\"areacode\" INTEGER PRIMARY KEY ," + // 0: areaCode
                "\"provcode\" INTEGER," + // 1: provCode
                "\"areaname\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"weather_area\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Area entity) {
        stmt.clearBindings();
        Long areaCode = entity.getAreaCode();
        // A null key is left unbound, so SQLite assigns one and updateKeyAfterInsert writes it
        // back.
        if (areaCode != null) {
            stmt.bindLong(1, areaCode);
        }
        stmt.bindLong(2, entity.getProvCode());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Area entity) {
        stmt.clearBindings();
        Long areaCode = entity.getAreaCode();
        if (areaCode != null) {
            stmt.bindLong(1, areaCode);
        }
        stmt.bindLong(2, entity.getProvCode());
    }

    @Override
    protected final void attachEntity(Area entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor, which lets joined queries
        // place them after other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Area readEntity(Cursor cursor, int offset) {
        Area entity = new Area( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // areaCode
            cursor.getLong(offset + 1) // provCode
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Area entity, int offset) {
        entity.setAreaCode(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProvCode(cursor.getLong(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(Area entity, long rowId) {
        entity.setAreaCode(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Area entity) {
        if (entity != null) {
            return entity.getAreaCode();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Area entity) {
        return entity.getAreaCode() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
