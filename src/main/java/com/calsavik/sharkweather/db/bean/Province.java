/*
 * greenDAO entity for one row of weather_prov with no relations of its own, so ProvinceDao
 * attaches no session to it; areas point here by provCode.
 */
package com.calsavik.sharkweather.db.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * A province or municipality of the catalogue (table weather_prov); id is its 5-digit code.
 */
@Entity(nameInDb = "weather_prov")
public class Province {
    /**
     * A null id on insert lets SQLite assign the row id, which ProvinceDao writes back.
     */
    @Id
    @Property(nameInDb = "provcode")
    private Long id;
    @Property(nameInDb = "provname")
    private String provName;

    public Province(Long id, String provName) {
        this.id = id;
        this.provName = provName;
    }

    public Province() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProvName() {
        return this.provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }
}
