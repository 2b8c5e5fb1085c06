/*
 * Lets the logged-in user view and edit one category of their bound company's data, picked by the
 * int "type" extra on the launching intent. onCreate checks for a user, wires the views, then
 * shows and prepares the list that matches the type, and initData loads the company from the
 * server to fill it. The action-bar add item opens a spinner panel (or a brand panel), and the
 * commit button calls addType. A long press on a row stores that row in proIndEngtype or
 * agencyBrand and shows a delete button over a cover view, which leads to delType or
 * delAgencyBrand. The shared isDoing flag stops a second add or delete from starting while one is
 * still waiting for the server.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.AgencyBrandAdapter;
import com.elrarix.gongkong.adapter.CaseAdapter;
import com.elrarix.gongkong.adapter.StringAdapter;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.AgencyBrand;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.Result;
import com.elrarix.gongkong.bean.UserInfo;
import com.elrarix.gongkong.bean.ret.CompanyInfoRet;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

/**
 * Single screen whose layout holds every list and panel; init makes only the ones for the current
 * type visible.
 */
public class ModBindCompanyInfoActivity extends AppCompatActivity {

    /**
     * Accepted values of the "type" intent extra; each picks the list this screen edits, and any
     * other value, including a missing extra (0), closes the screen.
     */
    public final static int PRODUCT_TYPES = 1;
    public final static int INDUSTRY = 2;
    public final static int ENGINEERING_TYPES = 3;
    public final static int AGENCY_BRANDS = 4;
    public final static int PHONES = 5;
    public final static int COMPANY_PICS = 6;
    public final static int COMPANY_CASES = 7;

    /**
     * Read once in init and then used to branch in initData, addItem, delItem and the request
     * builders.
     */
    private int type = 0;
    private UserInfo userInfo;
    private ListView typeListView;
    private ListView agencyBrandListView;
    private ListView telListView;
    private StringAdapter typeAdapter;
    private StringAdapter telAdapter;
    private AgencyBrandAdapter agencyBrandAdapter;
    private LinearLayout linear_typeSelection, linear_agencybrand, linear_pics;
    private ListView caseListView;
    private TextView tv_typesCommit, tv_typesCancel, tv_agencybrandCommit, tv_agencybrandCancel, tv_selectionTit, tv_agencybrandName, tv_agencybrandTit;
    private ImageView iv_agencybrand;
    private CaseAdapter caseAdapter;

    private Spinner sp_types;
    private MyProgressDialog dialog;
    /**
     * Company id taken from the load response; addType and delType refuse to send while it is not
     * positive, which is the case until initData succeeds.
     */
    private int aid;
    private View cover;
    private TextView del;
    /**
     * Text of the long-pressed type row that delType will remove; hideDel resets it to null after
     * each delete attempt or cancel.
     */
    private String proIndEngtype;
    /**
     * Long-pressed brand row that delAgencyBrand will remove; hideDel also resets it to null.
     */
    private AgencyBrand agencyBrand;

    /**
     * Set in the load callback's onSuccess and read in its onFinish; staying false closes the
     * screen, including after a network failure where onSuccess never runs.
     */
    private boolean isDataSuc = false;
    /**
     * Guard for add and delete requests; each entry point sets it, and every early exit and every
     * onFinish clears it again so the next tap can work.
     */
    private boolean isDoing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_bind_company_info);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // All setup and the first request happen in init so the user check can end the activity
        // before any view work.
        init();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mod_bind_comany_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                ModBindCompanyInfoActivity.this.finish();
                break;
            case R.id.mod_bind_company_info_add:
                addItem();
                break;
            default:
                break;
        }

        // Every item, including home after finish() and add after addItem(), still reaches the
        // superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Everything past the user check depends on userInfo, since initData sends its mid, so the
     * views are only wired in the else branch; finish() alone would not stop the rest of this
     * method.
     */
    private void init() {
        userInfo = ((MyApplication) getApplication()).getUserInfo();
        if (null == userInfo) {
            showToast("请先登录");
            finish();
        } else {
            dialog = MyProgressDialog.createDialog(this);
            // The dialog cannot be dismissed by tapping outside it, so it stays up until a
            // request's onFinish dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            typeListView = (ListView) findViewById(R.id.mod_company_info_product_type);
            agencyBrandListView = (ListView) findViewById(R.id.mod_company_info_agency_brand);
            telListView = (ListView) findViewById(R.id.mod_company_tel);
            linear_pics = (LinearLayout) findViewById(R.id.mod_company_info_pics);
            caseListView = (ListView) findViewById(R.id.mod_company_cases);
            cover = findViewById(R.id.bind_company_mod_cover);
            del = (TextView) findViewById(R.id.bind_company_mod_del);
            linear_typeSelection = (LinearLayout) findViewById(R.id.bind_company_type_select_linear);
            tv_selectionTit = (TextView) findViewById(R.id.bind_company_spinner_title);
            sp_types = (Spinner) findViewById(R.id.bind_company_selection);
            tv_typesCommit = (TextView) findViewById(R.id.commit_bind_company);
            tv_typesCancel = (TextView) findViewById(R.id.cancel_bind_company);
            linear_agencybrand = (LinearLayout) findViewById(R.id.bind_company_agencybrand_select_linear);
            tv_agencybrandTit = (TextView) findViewById(R.id.bind_company_agencybrand_title);
            tv_agencybrandName = (TextView) findViewById(R.id.bind_company_aggencybrand_name);
            iv_agencybrand = (ImageView) findViewById(R.id.bind_company_agencybrand_img);
            tv_agencybrandCommit = (TextView) findViewById(R.id.commit_bind_company_agencybrand);
            tv_agencybrandCancel = (TextView) findViewById(R.id.cancel_bind_company_agencybrand);
            // The cover lies behind the delete button; tapping anywhere on it cancels the pending
            // delete.
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDel();
                }
            });
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delItem();
                }
            });

            Intent intent = getIntent();
            // Defaults to 0 when the extra is absent, which falls into the default branch below.
            type = intent.getIntExtra("type", 0);
            switch (type) {
                case PRODUCT_TYPES:
                    initProductTypes();
                    initData();
                    break;
                case INDUSTRY:
                    initIndustryTypes();
                    initData();
                    break;
                case ENGINEERING_TYPES:
                    initEngineeringTypes();
                    initData();
                    break;
                case AGENCY_BRANDS:
                    initAgencyBrands();
                    initData();
                    break;
                case PHONES:
                    // The phone, picture and case types only reveal their view here; initData and
                    // addItem do nothing more for them.
                    telListView.setVisibility(View.VISIBLE);
                    initData();
                    break;
                case COMPANY_PICS:
                    linear_pics.setVisibility(View.VISIBLE);
                    initData();
                    break;
                case COMPANY_CASES:
                    caseListView.setVisibility(View.VISIBLE);
                    initData();
                    break;
                default:
                    showToast("参数错误");
                    finish();
                    break;
            }
        }
    }


    private void showDel() {
        cover.setVisibility(View.VISIBLE);
        del.setVisibility(View.VISIBLE);
    }

    /**
     * Besides hiding the button, clears both pending selections so a later delete cannot act on a
     * row picked earlier.
     */
    private void hideDel() {
        cover.setVisibility(View.GONE);
        del.setVisibility(View.GONE);
        proIndEngtype = null;
        agencyBrand = null;
    }

    /**
     * The cover is shown together with the panel so it sits behind the panel.
     */
    private void showTypeSelection() {

        cover.setVisibility(View.VISIBLE);
        linear_typeSelection.setVisibility(View.VISIBLE);
    }

    private void hideTypeSelection() {
        cover.setVisibility(View.GONE);
        linear_typeSelection.setVisibility(View.GONE);
    }

    private void showAgencyBrandSelection() {
        cover.setVisibility(View.VISIBLE);
        linear_agencybrand.setVisibility(View.VISIBLE);
    }

    private void hideAgencyBrandSelection() {
        cover.setVisibility(View.GONE);
        linear_agencybrand.setVisibility(View.GONE);
    }

    /**
     * 初始化主营产品类型列表与选择框
     */
    private void initProductTypes() {
        // Starts with an empty adapter that initData fills after the load; the spinner lists the
        // choices from the product_types array.
        setTitle("主营产品");
        typeListView.setVisibility(View.VISIBLE);
        typeAdapter = new StringAdapter(ModBindCompanyInfoActivity.this, R.layout.listitem_string_layout, new ArrayList<String>());
        typeListView.setAdapter(typeAdapter);

        typeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds strings, so the row item is the type text itself, later
                // compared by equals in delType.
                proIndEngtype = (String) parent.getAdapter().getItem(position);
                showDel();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        tv_selectionTit.setText("添加主营产品类型");
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.product_types, android.R.layout.simple_spinner_dropdown_item);
        sp_types.setAdapter(adapter);
        tv_typesCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addType();
            }
        });
        tv_typesCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTypeSelection();
            }
        });


    }

    /**
     * Same setup as initProductTypes, but with the industry title and the industry resource array.
     */
    private void initIndustryTypes() {
        setTitle("行业类别");
        typeListView.setVisibility(View.VISIBLE);
        typeAdapter = new StringAdapter(ModBindCompanyInfoActivity.this, R.layout.listitem_string_layout, new ArrayList<String>());
        typeListView.setAdapter(typeAdapter);

        typeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                proIndEngtype = (String) parent.getAdapter().getItem(position);
                showDel();
                return false;
            }
        });
        tv_selectionTit.setText("添加行业类别");
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.industry, android.R.layout.simple_spinner_dropdown_item);
        sp_types.setAdapter(adapter);
        tv_typesCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addType();
            }
        });
        tv_typesCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTypeSelection();
            }
        });
    }

    /**
     * Same setup as initProductTypes, but with the engineering title and the project_types
     * resource array.
     */
    private void initEngineeringTypes() {
        setTitle("工程类别");
        typeListView.setVisibility(View.VISIBLE);
        typeAdapter = new StringAdapter(ModBindCompanyInfoActivity.this, R.layout.listitem_string_layout, new ArrayList<String>());
        typeListView.setAdapter(typeAdapter);

        typeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                proIndEngtype = (String) parent.getAdapter().getItem(position);
                showDel();
                return false;
            }
        });
        tv_selectionTit.setText("添加工程类别");
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.project_types, android.R.layout.simple_spinner_dropdown_item);
        sp_types.setAdapter(adapter);
        tv_typesCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addType();
            }
        });
        tv_typesCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTypeSelection();
            }
        });
    }

    /**
     * Brand rows are AgencyBrand objects, so the long press stores the object, whose id
     * delAgencyBrand sends.
     */
    private void initAgencyBrands() {
        setTitle("代理品牌");
        agencyBrandListView.setVisibility(View.VISIBLE);
        List<AgencyBrand> agencyBrands = new ArrayList<>();
        agencyBrandAdapter = new AgencyBrandAdapter(ModBindCompanyInfoActivity.this, R.layout.listitem_simple_brand_layout, agencyBrands);
        agencyBrandListView.setAdapter(agencyBrandAdapter);

        agencyBrandListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                agencyBrand = (AgencyBrand) parent.getAdapter().getItem(position);
                showDel();
                return false;
            }
        });
        tv_agencybrandCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAgencyBrandSelection();
            }
        });
    }


    /**
     * Posts the user's mid, parses the reply as CompanyInfoRet and fills the list for the current
     * type; the dialog stays up until onFinish.
     */
    private void initData() {


        String url = "http://app.example/?api/getusercompany/YOUR_API_KEY/1";
        RequestParams params = new RequestParams();
        params.put("mid", userInfo.getMid());

        dialog.setMsg("数据加载中...");
        dialog.show();
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // isDataSuc keeps its initial false here, so onFinish then closes the screen.
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                CompanyInfoRet ret;
                try {
                    ret = gson.fromJson(responseString, CompanyInfoRet.class);
                } catch (Exception e) {
                    showToast("数据错误");
                    isDataSuc = false;
                    return;
                }


                if (ret == null) {
                    showToast("无效的返回数据");
                    isDataSuc = false;
                    return;
                } else {
                    // A ret of 1 marks success; any other value shows the server's msg and closes
                    // the screen.
                    if (ret.getRet() == 1) {
                        isDataSuc = true;
                        Company company = ret.getData();
                        if (company == null) {
                            showToast("无效的绑定企业");
                            isDataSuc = false;
                            return;
                        } else {
                            // Saved for later add and delete requests, which identify the company
                            // by this id.
                            aid = company.getId();

                            if (type == PRODUCT_TYPES) {
                                String productTypesStr = company.getGoodProduct();
                                if (productTypesStr != null && !"".equals(productTypesStr)) {
                                    // Full-width commas are turned into ASCII ones before
                                    // splitting, so "A，B,C" becomes ["A","B","C"]; split drops
                                    // trailing empty parts ("A,B," gives ["A","B"]) but keeps a
                                    // leading one (",A" gives ["","A"]).
                                    String[] types = productTypesStr.replace("，", ",").split(",");
                                    List<String> values = Arrays.asList(types);
                                    typeAdapter.addAll(values);
                                    typeAdapter.notifyDataSetChanged();
                                }
                            } else if (type == INDUSTRY) {
                                String industryTypesStr = company.getIndustry();
                                if (industryTypesStr != null && !"".equals(industryTypesStr)) {
                                    String[] types = industryTypesStr.replace("，", ",").split(",");
                                    List<String> values = Arrays.asList(types);
                                    typeAdapter.addAll(values);
                                    typeAdapter.notifyDataSetChanged();
                                }

                            } else if (type == ENGINEERING_TYPES) {
                                String engineeringTypesStr = company.getEngineeringType();
                                if (engineeringTypesStr != null && !"".equals(engineeringTypesStr)) {
                                    String[] types = engineeringTypesStr.replace("，", ",").split(",");
                                    List<String> values = Arrays.asList(types);
                                    typeAdapter.addAll(values);
                                    typeAdapter.notifyDataSetChanged();
                                }

                            } else if (type == AGENCY_BRANDS) {
                                // Brands come from the top level of the reply, not from the
                                // Company object.
                                List<AgencyBrand> agencyBrands = ret.getAgencyBrand();
                                agencyBrandAdapter.addAll(agencyBrands);
                                agencyBrandAdapter.notifyDataSetChanged();
                            } else if (type == PHONES) {

                            } else if (type == COMPANY_PICS) {

                            } else if (type == COMPANY_CASES) {

                            }

                        }

                    } else {
                        isDataSuc = false;
                        showToast(ret.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs after either onSuccess or onFailure, so the dialog always closes and any
                // failed load ends the activity.
                dialog.dismiss();
                if (!isDataSuc) {
                    finish();
                }
            }
        });
    }

    /**
     * Called from the action-bar add item; only the three string-list types and the brand type
     * open a panel.
     */
    private void addItem() {
        switch (type) {
            case PRODUCT_TYPES:
                showTypeSelection();
                break;
            case INDUSTRY:
                showTypeSelection();
                break;
            case ENGINEERING_TYPES:
                showTypeSelection();
                break;
            case AGENCY_BRANDS:
                showAgencyBrandSelection();
                break;
            case PHONES:
                break;
            case COMPANY_PICS:
                break;
            case COMPANY_CASES:
                break;
            default:
                break;
        }
    }

    /**
     * Called by the delete button shown after a long press; it sends the request that matches the
     * current type.
     */
    private void delItem(){
        switch (type) {
            case PRODUCT_TYPES:
                delType();
                break;
            case INDUSTRY:
                delType();
                break;
            case ENGINEERING_TYPES:
                delType();
                break;
            case AGENCY_BRANDS:
                delAgencyBrand();
                break;
            case PHONES:
                break;
            case COMPANY_PICS:
                break;
            case COMPANY_CASES:
                break;
            default:
                break;
        }
    }

    /**
     * The server keeps each list as one comma-joined string, so a delete sends the whole list
     * without the chosen value rather than the value alone.
     */
    private void delType() {
        if (!isDoing) {
            isDoing = true;
            // Rejects the request when no row is selected or the company id has not been loaded.
            if (proIndEngtype != null && !"".equals(proIndEngtype) && aid > 0) {

                String url = "http://app.example/?api/updateusercompanydata/YOUR_API_KEY/1";
                RequestParams params = new RequestParams();
                int dataType;
                // Maps the screen type to the server's data type code: products 0, industry 1,
                // engineering 2.
                if (type == PRODUCT_TYPES) {
                    dataType = 0;
                } else if (type == INDUSTRY) {
                    dataType = 1;
                } else if (type == ENGINEERING_TYPES) {
                    dataType = 2;
                } else {
                    showToast("参数错误");
                    isDoing = false;
                    return;
                }
                List<String> values = typeAdapter.getValues();
                String val = "";
                // Drops every entry equal to the selected text; for [A,B,C] with B selected this
                // builds "A,C,".
                for (String value : values) {
                    if (!value.equals(proIndEngtype))
                        val = val + value + ",";
                }
                // Cuts the trailing comma, so "A,C," becomes "A,C"; removing the only entry leaves
                // "" and an empty list is sent.
                if (val.length() > 0)
                    val = val.substring(0, val.length() - 1);

                params.put("aid", aid);
                params.put("type", dataType);
                params.put("companydata", val);

                dialog.setMsg("删除中...");
                dialog.show();
                HttpUtil.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        showToast("网络无法连接，请检查网络设置");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        Result result;
                        try {
                            result = gson.fromJson(responseString, Result.class);
                        } catch (Exception e) {
                            showToast("数据错误");
                            return;
                        }
                        if (result == null) {
                            showToast("数据错误");
                            return;
                        } else {
                            if (result.getRet() == 1) {
                                // The local list changes only after the server accepts, so it
                                // keeps matching what was stored.
                                typeAdapter.remove(proIndEngtype);
                                typeAdapter.notifyDataSetChanged();
                                showToast("删除成功");
                            } else {
                                showToast(result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs on success and failure alike, so the flag is cleared and the delete
                        // button and its selection go away in every case.
                        dialog.dismiss();
                        isDoing = false;
                        hideDel();
                    }
                });

            } else {
                showToast("无效的参数");
                isDoing = false;
            }
        }
    }

    /**
     * Sends the whole list with the spinner's choice appended and adds the value locally once the
     * server accepts it.
     */
    private void addType() {
        if (!isDoing) {
            isDoing = true;
            // The spinner holds CharSequence items from a resource array, so toString gives the
            // plain text that is compared and sent.
            final String value = sp_types.getSelectedItem().toString();
            List<String> values = typeAdapter.getValues();
            // Duplicates are caught on the device, so the server never gets a list that repeats a
            // value.
            if (values.contains(value)) {
                showToast("已经添加过了");
                // The flag is cleared on this early exit because no request will reach onFinish to
                // clear it.
                isDoing = false;
            } else {
                String url = "http://app.example/?api/updateusercompanydata/YOUR_API_KEY/1";
                RequestParams params = new RequestParams();
                int dataType;
                if (type == PRODUCT_TYPES) {
                    dataType = 0;
                } else if (type == INDUSTRY) {
                    dataType = 1;
                } else if (type == ENGINEERING_TYPES) {
                    dataType = 2;
                } else {
                    showToast("参数错误");
                    isDoing = false;
                    return;
                }
                // A zero id means the load never produced a company, so nothing is sent.
                if (aid <= 0) {
                    showToast("无效的参数");
                    isDoing = false;
                    return;
                }
                String val = "";
                for (String subValue : values) {
                    // Joins the current values, each followed by a comma, before the new one;
                    // [A,B] plus C gives "A,B,C", and an empty list gives just "C".
                    val = val + subValue + ",";
                }
                val = val + value;

                params.put("aid", aid);
                params.put("type", dataType);
                params.put("companydata", val);

                dialog.setMsg("添加中...");
                dialog.show();
                HttpUtil.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        showToast("网络无法连接，请检查网络设置");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        Result result;
                        try {
                            result = gson.fromJson(responseString, Result.class);
                        } catch (Exception e) {
                            showToast("数据错误");
                            return;
                        }
                        if (result == null) {
                            showToast("数据错误");
                            return;
                        } else {
                            if (result.getRet() == 1) {
                                // value is final so this callback can use it; it is added only
                                // after the server confirms.
                                typeAdapter.add(value);
                                typeAdapter.notifyDataSetChanged();
                                showToast("添加成功");
                            } else {
                                showToast(result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                        isDoing = false;
                        // The panel closes whether or not the add succeeded.
                        hideTypeSelection();
                    }
                });
            }
        }
    }

    /**
     * Unlike delType, this sends only the brand's own id under "aid" with type 2, and uses the
     * delete endpoint instead of resending the list.
     */
    private void delAgencyBrand() {
        if (!isDoing) {
            isDoing = true;
            // Requires a long-pressed brand with a positive id; without one it shows a toast and
            // clears the flag without any request.
            if (agencyBrand != null && agencyBrand.getId() > 0) {
                String url = "http://app.example/?api/deleteusercompanyinfo/YOUR_API_KEY/1";
                RequestParams params = new RequestParams();
                params.put("aid", agencyBrand.getId());
                params.put("type", 2);

                dialog.setMsg("删除中...");
                dialog.show();
                HttpUtil.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        showToast("网络无法连接，请检查网络设置");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        Result result;
                        try {
                            result = gson.fromJson(responseString, Result.class);
                        } catch (Exception e) {
                            showToast("数据错误");
                            return;
                        }
                        if (result == null) {
                            showToast("数据错误");
                            return;
                        } else {
                            if (result.getRet() == 1) {
                                // Removes the same object that was long-pressed, which works
                                // because it came from this adapter.
                                agencyBrandAdapter.remove(agencyBrand);
                                agencyBrandAdapter.notifyDataSetChanged();
                                showToast("删除成功");
                            } else {
                                showToast(result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                        isDoing = false;
                        // hideDel also resets agencyBrand to null, so the next delete needs a new
                        // long press.
                        hideDel();
                    }
                });

            } else {
                showToast("无效的参数");
                isDoing = false;
            }
        }
    }

    /**
     * All messages are short toasts centered on the screen instead of the default bottom position.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
