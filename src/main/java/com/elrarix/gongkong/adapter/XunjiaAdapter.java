/*
 * Shows a list of Product items as rows with an image, catalog number, brand, displayed price, a
 * discount label and a quantity stepper. getView builds or reuses each row through ViewHolder and
 * then attaches new click listeners that edit the bound Product directly. The discount dialog sets
 * the product's discount and showPrice, and the minus and add buttons step its quantity only while
 * it is above 1 or below MAX_NUM. After each accepted edit the optional OnXunjiaChange callback
 * fires, and getTotalXunjiaPrice can then recompute the sum over the same product list.
 */
package com.elrarix.gongkong.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.util.DoubleTrans;
import com.elrarix.gongkong.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class XunjiaAdapter extends ArrayAdapter<Product> {

    /**
     * Upper bound for a row's quantity; at this value add no longer steps and shows its disabled
     * icon.
     */
    private static final int MAX_NUM = 999;
    private int resource;
    /**
     * Same list reference the constructor received; getTotalXunjiaPrice and getProducts read it,
     * so edits made through the row controls show up in both.
     */
    private List<Product> products;
    /**
     * Optional listener; each call site checks it for null, so leaving it unset only skips
     * notification.
     */
    private OnXunjiaChange onXunjiaChange;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public XunjiaAdapter(Context context, int resource,
                         List<Product> objects) {
        super(context, resource, objects);

        this.resource = resource;
        this.products = objects;

        imageLoader = ImageLoadWrap.getImageLoader(context
                .getApplicationContext());

        // Cached in memory and on disk; resetViewBeforeLoading clears a recycled ImageView before
        // the new image arrives, so a reused row does not briefly show another product's picture.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    }

    /**
     * Listeners are replaced on every bind and capture this call's product and holder, so a
     * recycled row always edits the product now at its position, never the one it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Product product = getItem(position);

        View view;
        final ViewHolder viewHolder;

        if (convertView == null) {

            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();

            viewHolder.pic = (ImageView) view.findViewById(R.id.xunjia_item_pic);
            viewHolder.seri = (TextView) view.findViewById(R.id.xunjia_item_seri);
            viewHolder.brand = (TextView) view.findViewById(R.id.xunjia_item_brand);
            viewHolder.price = (TextView) view.findViewById(R.id.xunjia_item_price);
            viewHolder.discount = (TextView) view.findViewById(R.id.xunjia_set_discount);
            viewHolder.minus = (ImageView) view.findViewById(R.id.xunjia_item_minus);
            viewHolder.add = (ImageView) view.findViewById(R.id.xunjia_item_add);
            viewHolder.num = (TextView) view.findViewById(R.id.xunjia_item_num);

            view.setTag(viewHolder);

        } else {

            view = convertView;
            viewHolder = (ViewHolder) view.getTag();

        }

        if (product.getImage() != null
                && !"".equals(product.getImage().trim())) {
            // Relative image paths are prefixed with the server host
            if (!product.getImage().contains("http://") && !product.getImage().contains("https://")) {
                // Writes the absolute URL back into the product, so later binds of the same item
                // find a scheme and skip the prefix.
                product.setImage("http://app.catalog.example" + product.getImage());
            }
            imageLoader.displayImage(product.getImage(), viewHolder.pic, options);
        }
        viewHolder.seri.setText(product.getCatalognumber());
        viewHolder.brand.setText("品牌：" + product.getManufacturer());
        // Shows showPrice, the discounted unit price, not the base price.
        viewHolder.price.setText("￥" + DoubleTrans.trans(product.getShowPrice()));

        // Only 1 to 99 counts as a discount; 0, 100 or any other value shows the placeholder label
        // instead of a percentage.
        if (product.getDiscountNum() > 0 && product.getDiscountNum() < 100) {
            viewHolder.discount.setText(product.getDiscountNum() + "%");
        } else {
            viewHolder.discount.setText("设置折扣");
        }

        viewHolder.discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EditText discountInput = new EditText(getContext());
                discountInput.setFocusable(true);
                discountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Numeric class without a signed flag plus three digits keeps input to 0..999, so
                // parseInt below cannot fail on a sign or overflow.
                discountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.set_discount_hint)
                        .setView(discountInput)
                        .setNegativeButton(R.string.cancel, null);

                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = discountInput.getText().toString().trim();
                        if (!"".equals(input)) {
                            int num = Integer.parseInt(input);
                            // Example: base price 200 and input 85 give showPrice 200 * 85 / 100.0
                            // = 170.0, and the label reads "85%".
                            if (num > 0 && num < 100) {
                                product.setDiscountNum(num);
                                product.setShowPrice(product.getPrice() * num / 100.0);
                                viewHolder.discount.setText(input + "%");
                                viewHolder.price.setText("￥" + DoubleTrans.trans(product.getShowPrice()));
                                if (onXunjiaChange != null) {
                                    onXunjiaChange.onChange();
                                }
                            } else if (num == 100) {
                                product.setDiscountNum(num);
                                product.setShowPrice(product.getPrice());
                                viewHolder.discount.setText("设置折扣");
                                viewHolder.price.setText("￥" + DoubleTrans.trans(product.getShowPrice()));
                                if (onXunjiaChange != null) {
                                    onXunjiaChange.onChange();
                                }
                            } else {
                                showToast("请设置正确的折扣");
                            }
                        }
                    }
                });
                builder.show();
            }
        });

        viewHolder.num.setText(product.getXunjiaNum() + "");

        // Icons only reflect the bounds; the click handlers below enforce them by ignoring taps at
        // 1 or MAX_NUM.
        if (product.getXunjiaNum() > 1) {
            viewHolder.minus.setImageResource(R.mipmap.minus);
        } else {
            viewHolder.minus.setImageResource(R.mipmap.minus_invailable);
        }

        if (product.getXunjiaNum() < MAX_NUM) {
            viewHolder.add.setImageResource(R.mipmap.add);
        } else {
            viewHolder.add.setImageResource(R.mipmap.add_invailable);
        }

        viewHolder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the count from the TextView, not the product; the two stay equal because
                // every setXunjiaNum is followed by setting the same text.
                int num = Integer.parseInt(viewHolder.num.getText().toString());

                if (num > 1) {
                    // Leaving MAX_NUM makes add usable again, so its normal icon is restored
                    // before stepping down.
                    if (num == MAX_NUM) {
                        viewHolder.add.setImageResource(R.mipmap.add);
                    }
                    num = num - 1;
                    product.setXunjiaNum(num);
                    viewHolder.num.setText(String.valueOf(num));

                    if (num == 1) {
                        viewHolder.minus.setImageResource(R.mipmap.minus_invailable);
                    }

                    if (onXunjiaChange != null) {
                        onXunjiaChange.onChange();
                    }
                }
            }
        });

        viewHolder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int num = Integer.parseInt(viewHolder.num.getText().toString());

                if (num < MAX_NUM) {
                    // Leaving 1 makes minus usable again; example: 1 becomes 2 and minus switches
                    // back to its normal icon.
                    if (num == 1) {
                        viewHolder.minus.setImageResource(R.mipmap.minus);
                    }
                    num = num + 1;
                    product.setXunjiaNum(num);
                    viewHolder.num.setText(String.valueOf(num));
                    if (num == MAX_NUM) {
                        viewHolder.add.setImageResource(R.mipmap.add_invailable);
                    }

                    if (onXunjiaChange != null) {
                        onXunjiaChange.onChange();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Cached child views stored as the row's tag so reused rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView pic;
        TextView seri;
        TextView brand;
        TextView price;
        TextView discount;
        ImageView minus;
        ImageView add;
        TextView num;
    }

    public void setOnXunjiaChange(OnXunjiaChange onXunjiaChange) {
        this.onXunjiaChange = onXunjiaChange;
    }

    /**
     * Fired after each accepted quantity step or discount change made through a row's controls.
     */
    public interface OnXunjiaChange {
        void onChange();
    }

    /**
     * Uses the base price, not showPrice, and reapplies the discount itself. Example: price 50,
     * discount 80, quantity 3 gives 50 * 80 * 3 / 100.0 = 120.0; with discount 0 or 100 it adds
     * the full 50 * 3 = 150. An empty list returns 0.
     */
    public double getTotalXunjiaPrice() {
        double price = 0;
        for (Product product : products) {
            if (product.getDiscountNum() > 0 && product.getDiscountNum() < 100) {
                price = price + product.getPrice() * product.getDiscountNum() * product.getXunjiaNum() / 100.0;
            } else {
                price = price + product.getPrice() * product.getXunjiaNum();
            }
        }
        return price;
    }

    /**
     * Long toast centered on screen, used for rejected discount input.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Returns the live list itself, so changes made by callers affect the rows and the total.
     */
    public List<Product> getProducts() {
        return products;
    }
}
