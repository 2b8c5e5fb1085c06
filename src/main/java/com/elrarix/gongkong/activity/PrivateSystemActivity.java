/*
 * Edits one private system record: a brand picked from a spinner, a driver input voltage, and a
 * list of bearings edited in PrisysBearingActivity. A logged-in user is required, and a "priSys"
 * extra in the starting intent prefills the form. The bearings list is shared state: it is sent to
 * PrisysBearingActivity with request code 1, replaced in place by the list that comes back, and
 * the count label shows its size. The done menu item builds a new PriSystem from the form and
 * returns it as "priSys".
 */
package com.elrarix.gongkong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Bearing;
import com.elrarix.gongkong.bean.PriSystem;
import com.elrarix.gongkong.bean.User;

import java.util.ArrayList;

public class PrivateSystemActivity extends AppCompatActivity {

    private Spinner sp_brand; // 品牌
    private EditText et_driverInputVoltage; // 驱动器输入电压
    private TextView tv_bearingNum;
    /**
     * Created once in init and afterwards only cleared and refilled, never reassigned.
     */
    private ArrayList<Bearing> bearings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_system);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_private_system, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            finish();
            return true;
        } else if(id == R.id.prisys_done) {
            save();
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        MyApplication app = (MyApplication) getApplication();
        User user = app.getLoginUser();
        if(user == null) {
            showToast("请先登录");
            finish();
        } else {
            bearings = new ArrayList<Bearing>();

            sp_brand = (Spinner)findViewById(R.id.prisys_brand);

            et_driverInputVoltage = (EditText)findViewById(R.id.prisys_driver_input_voltage);

            tv_bearingNum = (TextView)findViewById(R.id.prisys_bearing);
            tv_bearingNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PrivateSystemActivity.this, PrisysBearingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bearings", bearings);
                    intent.putExtras(bundle);
                    // Tapping the count opens the bearing editor with the current list, so
                    // existing rows are rebuilt there.
                    startActivityForResult(intent, 1);
                }
            });

            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {
                if(bundle.get("priSys") != null) {
                    PriSystem priSys = (PriSystem) bundle.get("priSys");
                    fillData(priSys);
                }
            }

        }
    }

    private void fillData(PriSystem priSys) {
        String[] brands = getResources().getStringArray(R.array.plc_brands);
        for(int i=0; i<brands.length; i++) {
            // The brand is matched by exact string against the plc_brands array; if no entry
            // matches, the spinner keeps its default selection.
            if(brands[i].equals(priSys.getSFXTPP())) {
                sp_brand.setSelection(i);
                break;
            }
        }
        et_driverInputVoltage.setText(priSys.getSFXTQDQSRDY());
        // A null or empty bearing list leaves both the label and the list untouched.
        if(priSys.getSFXTSFZ() != null && priSys.getSFXTSFZ().size() > 0) {
            tv_bearingNum.setText(String.valueOf(priSys.getSFXTSFZ().size()));
            bearings.clear();
            bearings.addAll(priSys.getSFXTSFZ());
        }
    }

    /**
     * The count sent as SFXTZSL is whatever text the label holds: the bearing count as a string,
     * an empty string after an empty list came back, or the layout's initial text if bearings were
     * never set.
     */
    private void save() {
         PriSystem priSystem = new PriSystem();
        priSystem.setSFXTPP(sp_brand.getSelectedItem().toString());
        priSystem.setSFXTQDQSRDY(et_driverInputVoltage.getText().toString());
        priSystem.setSFXTZSL(tv_bearingNum.getText().toString());
        priSystem.setSFXTSFZ(bearings);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("priSys", priSystem);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1 with RESULT_OK are handled; a missing or wrongly typed
        // "bearings" extra leaves the current list as it was.
        if(requestCode == 1) {
            if(resultCode == RESULT_OK) {
                if(data.getExtras().get("bearings") != null) {
                    try {
                        ArrayList<Bearing> bearings = (ArrayList<Bearing>) data.getExtras().get("bearings");
                        if(bearings != null) {
                            this.bearings.clear();
                            this.bearings.addAll(bearings);
                            // An empty list clears the label instead of showing 0, for example
                            // after the user deleted every row.
                            if(bearings.size() > 0) {
                                tv_bearingNum.setText(String.valueOf(bearings.size()));
                            } else {
                                tv_bearingNum.setText("");
                            }
                        }
                    } catch(ClassCastException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
