package com.calsavik.sharkweather.database

import com.calsavik.sharkweather.db.dao.CityDao
import com.calsavik.sharkweather.util.queryBuilder2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CityDatabaseTest {

    /** The search CityCheckActivity runs: name, pinyin or initials containing the text. */
    private fun search(text: String) = DatabaseManager.daoSession!!.cityDao.queryBuilder2()
            .whereOr(
                    CityDao.Properties.CityName.like("%" + text + "%"),
                    CityDao.Properties.Word.like("%" + text + "%"),
                    CityDao.Properties.ShortWord.like("%" + text + "%")
            ).list()
            .map { it.cityName + " , " + it.area.province.provName }

    @Test
    fun searchFindsCitiesByPartOfNamePinyinOrInitials() {
        assertTrue(search("州").containsAll(listOf("广州 , 广东", "杭州 , 浙江", "苏州 , 江苏")))
        assertEquals(listOf("深圳 , 广东"), search("深"))
        assertTrue(search("sz").containsAll(listOf("深圳 , 广东", "苏州 , 江苏")))
        assertEquals(listOf("青岛 , 山东"), search("qingdao"))
        assertEquals(emptyList<String>(), search("拉萨"))
    }

    @Test
    fun citySearchScreenQueryRunsOnTheCatalogue() {
        // the raw join CitySearchActivity sends along with its search
        val cursor = DatabaseManager.instance.daoSession!!.database.rawQuery(
                "select prov.provname,country.cityname,city.areaname from (weather_prov as prov left join weather_area as city on city.provcode == prov.provcode) left join weather_city as country " +
                        " on country.areacode == city.areacode where prov.provname like ? or country.cityname like ? or country.pinyin like ? or country.py like ?",
                arrayOf("广%", "%广%", "%广%", "%广%"))
        val rows = mutableListOf<String>()
        while (cursor.moveToNext()) rows.add(cursor.getString(0) + cursor.getString(1))
        cursor.close()
        assertTrue(rows.contains("广东深圳") && rows.contains("广东广州"))
    }
}
