package com.galravex.lib.db.statistics

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galravex.lib.SDKContextHolder

/**
 * Statistics events kept for resending: database "gm_statistics.db", table
 * statistics_event(id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT (the event JSON), create_time INTEGER (ms)).
 */
object StatisticsSql {

    private val helper by lazy {
        object : SQLiteOpenHelper(SDKContextHolder.getContext().applicationContext, "gm_statistics.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE statistics_event (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL, create_time INTEGER NOT NULL)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    @JvmStatic
    fun insert(json: String) {
        helper.writableDatabase.execSQL(
            "INSERT INTO statistics_event (data, create_time) VALUES (?, ?)",
            arrayOf<Any>(json, System.currentTimeMillis())
        )
    }
}
