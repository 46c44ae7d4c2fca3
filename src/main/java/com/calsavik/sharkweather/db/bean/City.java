/*
 * greenDAO entity for one row of weather_city: its code, name, two romanised spellings and the
 * area code that links it to weather_area. Its area is loaded lazily through the DaoSession that
 * CityDao attaches on read or insert. Areas reach their province the same way, so a city can be
 * walked up to its province name.
 */
package com.calsavik.sharkweather.db.bean;

import com.calsavik.sharkweather.db.dao.AreaDao;
import com.calsavik.sharkweather.db.dao.DaoSession;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * A city of the catalogue (table weather_city); id is its 9-digit weather city code.
 */
@Entity(nameInDb = "weather_city")
public class City {
    /**
     * Null until the row is saved; CityDao then copies SQLite's row id in, since citycode is the
     * INTEGER PRIMARY KEY.
     */
    @Id
    @Property(nameInDb = "citycode")
    private Long id;
    @Property(nameInDb = "cityname")
    private String cityName;
    /** 全拼 */
    @Property(nameInDb = "pinyin")
    private String word;
    /** 拼音首字母 */
    @Property(nameInDb = "py")
    private String shortWord;
    /**
     * Primitive join key for getArea. An unset value is 0, and load(0) finds an area only if one
     * has code 0.
     */
    @Property(nameInDb = "areacode")
    private long areaCode;

    @ToOne(joinProperty = "areaCode")
    private Area area;
    /**
     * Area code the cached area belongs to; null before the first load.
     */
    private transient Long area__resolvedKey;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public City(Long id, String cityName, String word, String shortWord, long areaCode) {
        this.id = id;
        this.cityName = cityName;
        this.word = word;
        this.shortWord = shortWord;
        this.areaCode = areaCode;
    }

    public City() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCityName() {
        return this.cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getWord() {
        return this.word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getShortWord() {
        return this.shortWord;
    }

    public void setShortWord(String shortWord) {
        this.shortWord = shortWord;
    }

    public long getAreaCode() {
        return this.areaCode;
    }

    public void setAreaCode(long areaCode) {
        this.areaCode = areaCode;
    }

    /** To-one relationship, resolved on first access. */
    public Area getArea() {
        long __key = this.areaCode;
        // The area is fetched again only when none was loaded yet or areaCode differs from the
        // code it was loaded for. Changing areaCode from 1 to 2 forces one new load, after which
        // repeat calls reuse it.
        if (area__resolvedKey == null || !area__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AreaDao targetDao = daoSession.getAreaDao();
            Area areaNew = targetDao.load(__key);
            // Reference and key are written together under the entity's lock, so concurrent
            // resolutions do not interleave their two writes.
            synchronized (this) {
                area = areaNew;
                area__resolvedKey = __key;
            }
        }
        return area;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
