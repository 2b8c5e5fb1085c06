/*
 * Binds each merchant Comment to a row that shows either a company block or a brand block, chosen
 * by the attached Company's type, followed by the comment text. The company block shows a logo,
 * two ratings, a certification icon and optional service counters. The brand block shows a logo,
 * name, location and a combined area string. Because rows are recycled, every branch sets the
 * visibility of the views it controls. Image paths without a scheme are completed on the Company
 * object before loading.
 */
package com.elrarix.gongkong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.Comment;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CommentMerchantAdapter extends ArrayAdapter<Comment> {

    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public CommentMerchantAdapter(Context context, int resource, List<Comment> objects) {
        super(context, resource, objects);
        this.resource = resource;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment = getItem(position);
        View view;
        ViewHolder viewHolder;
        // On a first inflate, all eighteen child views, covering both blocks, are looked up and
        // cached, so that later the same row can switch between the company and brand layouts
        // without further lookups.
        if (convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.company = (LinearLayout) view.findViewById(R.id.cmt_merchant_company);
            viewHolder.pic = (ImageView) view.findViewById(R.id.cmt_merchant_company_pic);
            viewHolder.name = (TextView) view.findViewById(R.id.cmt_merchant_company_name);
            viewHolder.koubei = (RatingBar) view.findViewById(R.id.cmt_merchant_company_koubei);
            viewHolder.pingji = (RatingBar) view.findViewById(R.id.cmt_merchant_company_pingji);
            viewHolder.renzheng = (ImageView) view.findViewById(R.id.cmt_merchant_company_certify);
            viewHolder.xuanxing = (TextView) view.findViewById(R.id.cmt_merchant_company_xuanxing_count);
            viewHolder.xunjia = (TextView) view.findViewById(R.id.cmt_merchant_company_xunjia_count);
            viewHolder.brand = (LinearLayout) view.findViewById(R.id.cmt_merchant_brand);
            viewHolder.brandImg = (ImageView) view.findViewById(R.id.cmt_merchant_brand_pic);
            viewHolder.brandName = (TextView) view.findViewById(R.id.cmt_merchant_brand_name);
            viewHolder.brandAddress = (TextView) view.findViewById(R.id.cmt_merchant_brand_address);
            viewHolder.brandArea = (TextView) view.findViewById(R.id.cmt_merchant_brand_area);
            viewHolder.linear_xuanxing = (LinearLayout) view.findViewById(R.id.cmt_merchant_company_xuanxing);
            viewHolder.linear_xunjia = (LinearLayout) view.findViewById(R.id.cmt_merchant_company_xunjia);
            viewHolder.service_hr = view.findViewById(R.id.cmt_merchant_company_hr);
            viewHolder.linear_service = (LinearLayout) view.findViewById(R.id.cmt_merchant_company_xuanxing_xunjia);
            viewHolder.comment = (TextView) view.findViewById(R.id.cmt_merchant_comment);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        Company company = comment.getCompany();
        // Type 1 selects the brand block; any other value selects the company block. Both blocks
        // get an explicit visibility here, so a recycled row that last showed the other kind is
        // switched over correctly.
        if (company.getType() != 1) {
            viewHolder.company.setVisibility(View.VISIBLE);
            viewHolder.brand.setVisibility(View.GONE);
            // The trim makes a whitespace-only path count as empty and go to the null branch. The
            // prefix, though, is added to the untrimmed value.
            if (company.getCompanyImage() != null && !"".equals(company.getCompanyImage().trim())) {
                if (!company.getCompanyImage().contains("http://") && !company.getCompanyImage().contains("https://")) {
                    company.setCompanyImage("http://media.example" + company.getCompanyImage());
                }
                imageLoader.displayImage(company.getCompanyImage(), viewHolder.pic, options);
            } else {
                imageLoader.displayImage(null, viewHolder.pic, options);
            }
            viewHolder.name.setText(company.getCompanyTitle());
            viewHolder.koubei.setRating(company.getCompanyPublicPraise());
            viewHolder.pingji.setRating(company.getCompanyGrade());
            // An authentication value of exactly 0 shows the uncertified icon; every other value
            // shows the certified one.
            if (company.getCompanyAuthentication() == 0) {
                viewHolder.renzheng.setImageResource(R.mipmap.weirenzheng);
            } else {
                viewHolder.renzheng.setImageResource(R.mipmap.yirenzheng);
            }
            // The divider and service container appear when either flag equals 1. Inside, each
            // counter row is shown or hidden on its own flag. For example, modelselectable 1 and
            // inquiryable 0 shows only the first counter. The else branch hides the whole
            // container, so the inner rows keep whatever state they had.
            if (company.getModelselectable() == 1 || company.getInquiryable() == 1) {
                viewHolder.service_hr.setVisibility(View.VISIBLE);
                viewHolder.linear_service.setVisibility(View.VISIBLE);
                if (company.getModelselectable() == 1) {
                    viewHolder.linear_xuanxing.setVisibility(View.VISIBLE);
                    viewHolder.xuanxing.setText(String.valueOf(company.getModelselecttimes()));
                } else {
                    viewHolder.linear_xuanxing.setVisibility(View.GONE);
                }
                if (company.getInquiryable() == 1) {
                    viewHolder.linear_xunjia.setVisibility(View.VISIBLE);
                    viewHolder.xunjia.setText(String.valueOf(company.getInquirytimes()));
                } else {
                    viewHolder.linear_xunjia.setVisibility(View.GONE);
                }
            } else {
                viewHolder.service_hr.setVisibility(View.GONE);
                viewHolder.linear_service.setVisibility(View.GONE);
            }
        } else {
            viewHolder.company.setVisibility(View.GONE);
            viewHolder.brand.setVisibility(View.VISIBLE);
            // The brand block uses the same prefixing rule as the company block, but loads into
            // the brand image view.
            if (company.getCompanyImage() != null && !"".equals(company.getCompanyImage().trim())) {
                if (!company.getCompanyImage().contains("http://") && !company.getCompanyImage().contains("https://")) {
                    company.setCompanyImage("http://media.example" + company.getCompanyImage());
                }
                imageLoader.displayImage(company.getCompanyImage(), viewHolder.brandImg, options);
            } else {
                imageLoader.displayImage(null, viewHolder.brandImg, options);
            }
            viewHolder.brandName.setText(company.getCompanyTitle());
            viewHolder.brandAddress.setText(company.getBrandLocation());
            // The area is built by plain concatenation with no separator. The province is skipped
            // when it is null or "-", and the city and county are skipped when null or empty. For
            // example, province "-", city "B" and county "C" give "BC".
            String area = "";
            if (company.getProvince() != null && !"-".equals(company.getProvince())) {
                area += company.getProvince();
            }
            if (company.getCity() != null && !"".equals(company.getCity())) {
                area += company.getCity();
            }
            if (company.getCounty() != null && !"".equals(company.getCounty())) {
                area += company.getCounty();
            }
            viewHolder.brandArea.setText(area);
        }
        // The comment text is set outside the type branch, so both layouts show it.
        viewHolder.comment.setText(comment.getComments());
        return view;
    }

    class ViewHolder {
        LinearLayout company;
        ImageView pic;
        TextView name;
        RatingBar koubei;
        RatingBar pingji;
        ImageView renzheng;
        TextView xuanxing;
        TextView xunjia;
        LinearLayout brand;
        ImageView brandImg;
        TextView brandName;
        TextView brandAddress;
        TextView brandArea;
        LinearLayout linear_xuanxing;
        LinearLayout linear_xunjia;
        View service_hr;
        LinearLayout linear_service;
        TextView comment;
    }
}
