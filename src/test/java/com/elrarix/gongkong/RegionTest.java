/*
 * Reads the region table through AreaDb on a Robolectric application, going from the provinces to
 * one province's cities and on to one city's counties by id.
 */
package com.elrarix.gongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrarix.gongkong.bean.Area;
import com.elrarix.gongkong.sqlDb.db.AreaDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The region table that the area pickers rest on: created from region.sql, read level by level. */
@RunWith(RobolectricTestRunner.class)
public class RegionTest {
    /**
     * Keeps the areas' order, so an index found by name also indexes the area list.
     */
    private static List<String> names(List<Area> areas) {
        List<String> names = new ArrayList<>();
        for (Area area : areas) {
            names.add(area.getName());
        }
        return names;
    }

    @Test
    public void provincesThenCitiesThenCounties() {
        AreaDb areaDb = new AreaDb(RuntimeEnvironment.getApplication());
        List<Area> provinces = areaDb.getProvinces();
        assertTrue(names(provinces).contains("广东"));
        Area guangdong = provinces.get(names(provinces).indexOf("广东"));
        List<Area> cities = areaDb.getCities(guangdong.getId());
        assertEquals(2, cities.size());
        assertTrue(names(cities).contains("深圳"));
        Area shenzhen = cities.get(names(cities).indexOf("深圳"));
        assertTrue(names(areaDb.getCounties(shenzhen.getId())).contains("南山区"));
        // The county query with a province's id also returns two rows.
        assertTrue(areaDb.getCounties(guangdong.getId()).size() == 2);
        // Closes the database the AreaDb opened.
        areaDb.close();
    }
}
