/*
 * Per-session holder of the three DAOs. It copies each shared configuration, gives the copy its
 * own identity scope, builds the DAO on it with itself as session, and registers the DAO by entity
 * class. Entities attached by those DAOs keep this session to resolve their to-one relations.
 */
package com.calsavik.sharkweather.db.dao;

import com.calsavik.sharkweather.db.bean.Area;
import com.calsavik.sharkweather.db.bean.City;
import com.calsavik.sharkweather.db.bean.Province;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cityDaoConfig;
    private final DaoConfig areaDaoConfig;
    private final DaoConfig provinceDaoConfig;

    private final CityDao cityDao;
    private final AreaDao areaDao;
    private final ProvinceDao provinceDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so each session's identity cache is separate and two sessions do not share loaded
        // instances.
        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        areaDaoConfig = daoConfigMap.get(AreaDao.class).clone();
        areaDaoConfig.initIdentityScope(type);

        provinceDaoConfig = daoConfigMap.get(ProvinceDao.class).clone();
        provinceDaoConfig.initIdentityScope(type);

        cityDao = new CityDao(cityDaoConfig, this);
        areaDao = new AreaDao(areaDaoConfig, this);
        provinceDao = new ProvinceDao(provinceDaoConfig, this);

        // Registration by entity class lets generic session calls such as insert(entity) find the
        // right DAO.
        registerDao(City.class, cityDao);
        registerDao(Area.class, areaDao);
        registerDao(Province.class, provinceDao);
    }

    public CityDao getCityDao() {
        return cityDao;
    }

    public AreaDao getAreaDao() {
        return areaDao;
    }

    public ProvinceDao getProvinceDao() {
        return provinceDao;
    }

}
