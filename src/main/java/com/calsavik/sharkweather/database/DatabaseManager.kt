package com.calsavik.sharkweather.database

import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.db.dao.DaoMaster
import com.calsavik.sharkweather.db.dao.DaoSession
import org.greenrobot.greendao.query.QueryBuilder

/**
 * 数据库管理类 - 单例模式
 */
object DatabaseManager {

    private var daoMaster: DaoMaster? = null

    /**
     * 获取DaoSession
     */
    var daoSession: DaoSession? = null
        get() {
            // Null while the database cannot be opened. A later read retries. Setting null makes
            // the next read build a fresh session.
            if (field == null) {
                createDaoMaster()?.let {
                    field = it.newSession()
                }
            }
            return field
        }

    /**
     * 创建DaoMaster
     */
    private fun createDaoMaster(): DaoMaster? {
        // Cached after the first successful open; if opening throws or yields no database, the
        // field stays null and the next call tries again.
        if (daoMaster == null) {
            try {
                val devOpenHelper = CityDatabaseHelper(SharkApp.instance, "cityinfo.db")
                val db = devOpenHelper.writableDatabase ?: return null
                daoMaster = DaoMaster(db)
            } catch (ex: Exception) {
                return null
            }
        }

        return daoMaster
    }

    /**
     * 开启数据库调试功能
     */
    fun enableDebugLogging() {
        QueryBuilder.LOG_SQL = true
        QueryBuilder.LOG_VALUES = true
    }

}
