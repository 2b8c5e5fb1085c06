/*
 * Collects a new product from a form and hands it back to the screen that started this one as an
 * activity result. The brand is chosen on a separate screen, opened by tapping the brand label.
 * Its id, name and image come back through onActivityResult and are kept in fields until the add
 * menu item runs add(). add() checks the required fields in form order and stops at the first
 * failure with a toast. Otherwise it builds a serializable Product, sets RESULT_OK and finishes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.Product;

public class XunjiaAddItemActivity extends AppCompatActivity {
    private TextView tv_brand;
    private EditText et_type;
    private EditText et_seri;
    private EditText et_model;
    private EditText et_price;
    private EditText et_detail;

    /**
     * Stays 0 until a brand result arrives; add() treats any value of 0 or less as no brand
     * chosen.
     */
    private int brandid;
    private String brandname;
    private String brandImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xunjia_add_item);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Runs after setContentView because init() looks up views in the inflated layout.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_xunjia_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.xunjia_add_add) {
            add();
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        tv_brand= (TextView) findViewById(R.id.xunjia_add_brand);
        et_type= (EditText) findViewById(R.id.xunjia_add_product_type);
        et_seri= (EditText) findViewById(R.id.xunjia_add_product_seri);
        et_model= (EditText) findViewById(R.id.xunjia_add_product_model);
        et_price= (EditText) findViewById(R.id.xunjia_add_product_price);
        et_detail= (EditText) findViewById(R.id.xunjia_add_product_detail);

        tv_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(XunjiaAddItemActivity.this, BrandActivity.class);
                // BrandActivity receives itemType 2. Request code 1 is not checked when the result
                // comes back.
                intent.putExtra("itemType", 2);
                startActivityForResult(intent, 1);
            }
        });
    }

    private void add() {
        // The brand is validated before any text field, so without a brand no other field is
        // checked.
        if (brandid <= 0 || brandname == null || "".equals(brandname)) {
            showToast("请选择品牌");
            return;
        }

        String type=et_type.getText().toString().trim();
        if ("".equals(type)) {
            showToast("请填写产品类别");
            return;
        }

        String seri=et_seri.getText().toString().trim();
        if ("".equals(seri)) {
            showToast("请填写产品系列");
            return;
        }

        String model=et_model.getText().toString().trim();
        if ("".equals(model)) {
            showToast("请填写产品型号");
            return;
        }

        String price=et_price.getText().toString().trim();
        if ("".equals(price)) {
            showToast("请填写产品价格");
            return;
        }

        // Detail is the only optional field and may be an empty string.
        String detail=et_detail.getText().toString().trim();

        Product product = new Product();
        product.setBrandid(brandid);
        product.setManufacturer(brandname);
        product.setImage(brandImage);
        // The form fields map onto Product as type to sense, series to category and model to
        // catalog number.
        product.setSense(type);
        product.setCategory(seri);
        product.setCatalognumber(model);
        try {
            // Double.parseDouble accepts text such as "12.5" or "1e3" (1000.0). Text such as
            // "12,5" throws, so no result is set and the screen stays open.
            product.setPrice(Double.parseDouble(price));
        } catch (NumberFormatException e) {
            showToast("请填写正确的产品价格");
            return;
        }
        // The shown price is the same parsed value as the price.
        product.setShowPrice(product.getPrice());
        product.setIntroduction(detail);
        // The id is fixed at -1 instead of a positive id.
        product.setId(-1);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the product back from the bundle under the key "product".
        bundle.putSerializable("product", product);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every RESULT_OK return is taken as a brand pick, whatever the request code.
        if (resultCode == RESULT_OK) {
            // A missing id defaults to 0. The fields are overwritten before the check below, so a
            // rejected result also makes add() refuse until a valid brand is picked.
            brandid = data.getIntExtra("id", 0);
            brandname = data.getStringExtra("name");
            brandImage = data.getStringExtra("image");
            if (brandid <= 0 || brandname == null || "".equals(brandname)) {
                showToast("数据传递错误");
                return;
            }
            // The label shows the brand name only after the returned data passes the check.
            tv_brand.setText(brandname);
        }
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(XunjiaAddItemActivity.this, msg, Toast.LENGTH_LONG);
        // Centres the toast on screen instead of using the default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
