package com.calsavik.sharkweather.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.calsavik.sharkweather.db.dao.DaoMaster

/**
 * 定义数据库帮助类
 *
 */
class CityDatabaseHelper(context: Context?, name: String?) : DaoMaster.OpenHelper(context, name) {

    /**
     * Left empty, a schema version bump changes no tables and keeps existing rows.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

}
