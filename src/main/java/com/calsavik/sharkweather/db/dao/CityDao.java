/*
 * Maps City objects to rows of weather_city for greenDAO: table creation and removal, binding the
 * five mapped fields into statements, rebuilding cities from cursor rows and writing SQLite's
 * generated key back after an insert. Properties ordinals, bind indexes (ordinal plus one) and
 * cursor offsets follow the same column order, so a change to one must be made in all. Cities read
 * or inserted here get the DaoSession that getArea needs.
 */
package com.calsavik.sharkweather.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calsavik.sharkweather.db.bean.City;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "weather_city".
 */
public class CityDao extends AbstractDao<City, Long> {

    public static final String TABLENAME = "weather_city";

    /**
     * Properties of entity City.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * citycode is the primary key; the remaining properties are plain columns usable in
         * QueryBuilder conditions.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "citycode");
        public final static Property CityName = new Property(1, String.class, "cityName", false, "cityname");
        public final static Property Word = new Property(2, String.class, "word", false, "pinyin");
        public final static Property ShortWord = new Property(3, String.class, "shortWord", false, "py");
        public final static Property AreaCode = new Property(4, long.class, "areaCode", false, "areacode");
    }

    /**
     * Null when built with the single-argument constructor; then attached cities have no session
     * and getArea throws.
     */
    private DaoSession daoSession;

    public CityDao(DaoConfig config) {
        super(config);
    }

    public CityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // lat and lng are created but not mapped, so this DAO never writes or reads them, and an
        // insert through it leaves both null.
        db.execSQL("CREATE TABLE " + constraint + "\"weather_city\" (" + //
                "\"citycode\" INTEGER PRIMARY KEY ," + // 0: id
                "\"cityname\" TEXT," + // 1: cityName
                "\"pinyin\" TEXT," + // 2: word
                "\"py\" TEXT," + // 3: shortWord
                "\"areacode\" INTEGER," + // 4: areaCode
                "\"lat\" REAL," + //
                "\"lng\" REAL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"weather_city\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, City entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        // Null fields are skipped because clearBindings leaves every index bound to NULL, which is
        // what an unset id or name should store.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(2, cityName);
        }
        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(3, word);
        }
        String shortWord = entity.getShortWord();
        if (shortWord != null) {
            stmt.bindString(4, shortWord);
        }
        // areaCode is primitive and always bound, so a city without one stores 0.
        stmt.bindLong(5, entity.getAreaCode());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, City entity) {
        // Mirror of the DatabaseStatement overload for the platform SQLiteStatement; both must
        // bind the same indexes.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(2, cityName);
        }
        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(3, word);
        }
        String shortWord = entity.getShortWord();
        if (shortWord != null) {
            stmt.bindString(4, shortWord);
        }
        stmt.bindLong(5, entity.getAreaCode());
    }

    @Override
    protected final void attachEntity(City entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public City readEntity(Cursor cursor, int offset) {
        // Offset shifts all five reads, so the same code reads a city from a joined row where its
        // columns start later.
        City entity = new City( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cityName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // word
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // shortWord
            cursor.getLong(offset + 4) // areaCode
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, City entity, int offset) {
        // Overwrites every field of an existing instance in place, used when an entity is
        // refreshed rather than created.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCityName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWord(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShortWord(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAreaCode(cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(City entity, long rowId) {
        // The rowid that SQLite gives an INTEGER PRIMARY KEY insert equals citycode, so storing it
        // makes the entity hold its new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(City entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(City entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
