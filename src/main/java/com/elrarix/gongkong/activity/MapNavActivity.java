/*
 * Centres a map on the point given by the lat and lon extras at zoom level 15 and places a marker
 * icon there. The name extra becomes the action bar title. Missing coordinates default to 0, so
 * the map then centres on latitude 0, longitude 0; a missing name keeps the default title.
 */
package com.elrarix.gongkong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.elrarix.gongkong.R;

/**
 * 在地图上显示目的地，extras: lat, lon, name
 * 调用的接口：
 * 无
 */
public class MapNavActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_nav);
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (name != null) {
                actionBar.setTitle(name);
            }
        }
        // Both extras default to 0 when absent; the same LatLng is used for the map centre and the
        // marker.
        LatLng latLng = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lon", 0));
        MapView mapView = (MapView) findViewById(R.id.map_nav_map);
        // Sets the target and the zoom together in one status update, before the marker overlay is
        // added.
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(latLng).zoom(15).build()));
        mapView.getMap().addOverlay(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
