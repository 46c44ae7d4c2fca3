/*
 * greenDAO entity for one row of weather_area, holding its key and the province code that links it
 * to weather_prov. The province is loaded lazily through the DaoSession that AreaDao attaches to
 * every Area it reads or inserts, so getProvince works only on attached instances.
 */
package com.calsavik.sharkweather.db.bean;

import com.calsavik.sharkweather.db.dao.DaoSession;
import com.calsavik.sharkweather.db.dao.ProvinceDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * An area (prefecture) of the catalogue (table weather_area); its code is the first 7 digits of its
 * cities' codes.
 */
@Entity(nameInDb = "weather_area")
public class Area {
    @Id
    @Property(nameInDb = "areacode")
    private Long areaCode;
    /**
     * Primitive long, so it is never null; it is the join key getProvince loads by.
     */
    @Property(nameInDb = "provcode")
    private long provCode;

    @ToOne(joinProperty = "provCode")
    private Province province;
    /**
     * Key the cached province was loaded for. It is null until the first load and is compared with
     * provCode on each call.
     */
    private transient Long province__resolvedKey;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Area(Long areaCode, long provCode) {
        this.areaCode = areaCode;
        this.provCode = provCode;
    }

    public Area() {
    }

    public Long getAreaCode() {
        return this.areaCode;
    }

    public void setAreaCode(Long areaCode) {
        this.areaCode = areaCode;
    }

    public long getProvCode() {
        return this.provCode;
    }

    public void setProvCode(long provCode) {
        this.provCode = provCode;
    }

    /** To-one relationship, resolved on first access. */
    public Province getProvince() {
        long __key = this.provCode;
        // Reloads when nothing is cached yet or provCode changed since the last load. After
        // setProvCode(200) on an area whose cached province was loaded for 100, the next call
        // loads province 200 instead of returning the stale one.
        if (province__resolvedKey == null || !province__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProvinceDao targetDao = daoSession.getProvinceDao();
            Province provinceNew = targetDao.load(__key);
            synchronized (this) {
                province = provinceNew;
                province__resolvedKey = __key;
            }
        }
        return province;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
