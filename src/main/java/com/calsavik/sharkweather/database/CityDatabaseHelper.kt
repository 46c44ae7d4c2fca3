package com.calsavik.sharkweather.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.calsavik.sharkweather.db.dao.DaoMaster
import org.greenrobot.greendao.database.Database

/**
 * 定义数据库帮助类
 *
 */
class CityDatabaseHelper(private val context: Context?, name: String?) : DaoMaster.OpenHelper(context, name) {

    /**
     * A new database is filled with the city catalogue from assets/cityinfo.sql, one statement a
     * line (the three tables and their rows).
     */
    override fun onCreate(db: Database) {
        context!!.assets.open("cityinfo.sql").bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() }.forEach { db.execSQL(it) }
        }
    }

    /**
     * Left empty, a schema version bump changes no tables and keeps existing rows.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

}
