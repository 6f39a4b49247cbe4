/*
 * Keeps a shopping cart in the key-value store and draws it as product cards built in code.
 * onCreate can first add the product held in Activity_Shop_Product's static fields, then draws the
 * cards, the total and the menu badge count. Each card's buttons change the stored count or delete
 * the row. Every read goes through db_load_shopping_cart, which deserializes the whole list, and
 * every change writes the whole list back through db_save_shopping_cart, so no cart list is kept
 * in memory between calls.
 */
package jalderex.activity.shopping;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.com.Jalderex_DB;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Dialog;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Cart screen. The cart is a list of rows stored under one database key, and the static helpers
 * act on Jalderex_Lib.curr_activity, so that field must point at the visible screen.
 */
public class Activity_Shopping_Cart extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shopping_cart);

        Jalderex_Lib.UI.init_without_action_bar(this, getSupportActionBar());
        Jalderex_Service_Provider_Lib.init(getApplicationContext(), this);
        Jalderex_Service_Provider_Lib.menu_h_init();
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));
        Jalderex_Service_Provider_Lib.menu_top_init(false);

        // Display Cart Content

        Bundle extras = getIntent().getExtras();
        // A null extras bundle gives an empty key, so a plain open only redraws the cart. A key of
        // "1", after trimming spaces, means the caller wants the current product added first.
        String key = extras != null ? extras.getString("key") : "";
        if (key.trim().equals("1")) {
            // The product is added before display_cart runs, so the new row is part of the first
            // draw.
            add_to_cart();
        }

        // These three calls each reload the cart from storage, so the list, the total and the
        // badge always reflect the saved state rather than a shared copy.
        display_cart();
        display_total_price();
        display_cart_num();

        // Order Button

        findViewById(R.id.tv_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jalderex_Lib.Android.open_activity(Activity_Shop_Order.class);
            }
        });
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Jalderex_Service_Provider_Lib.menu_v_click(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is set here and in onRestart so that, after another screen has taken the field,
        // coming back points the static helpers at this screen again.
        Jalderex_Lib.curr_activity = this;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Jalderex_Lib.curr_activity = this;
    }

    /**
     * Deserializes the full cart on each call. display_cart_num calls it up to three times per
     * refresh.
     */
    public static int get_cart_item_count() {
        return db_load_shopping_cart().size();
    }

    /**
     * The badge shows the number of rows, not the sum of counts: rows with counts 3 and 1 show 2.
     * The bar badge is looked up with no null check. The top badge is touched only when the
     * current screen has that view.
     */
    public static void display_cart_num() {
        if (get_cart_item_count() == 0) {

            Jalderex_Lib.curr_activity.findViewById(R.id.tv_menu_h_cart_num).setVisibility(View.GONE);
            if (Jalderex_Lib.curr_activity.findViewById(R.id.tv_menu_top_cart_num) != null) {
                Jalderex_Lib.curr_activity.findViewById(R.id.tv_menu_top_cart_num).setVisibility(View.GONE);
            }

        } else {

            Jalderex_Lib.curr_activity.findViewById(R.id.tv_menu_h_cart_num).setVisibility(View.VISIBLE);
            ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_menu_h_cart_num)).setText(get_cart_item_count() + "");
            if (Jalderex_Lib.curr_activity.findViewById(R.id.tv_menu_top_cart_num) != null) {
                Jalderex_Lib.curr_activity.findViewById(R.id.tv_menu_top_cart_num).setVisibility(View.VISIBLE);
                ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_menu_top_cart_num)).setText(get_cart_item_count() + "");
            }

        }
    }

    /**
     * Adding a product that is already in the cart replaces its row. The count goes back to 1, the
     * new colour and custom-field choices win, and the row moves to the end of the list.
     */
    private void add_to_cart() {
        ArrayList cart = db_load_shopping_cart();

        // Does cart already have this new item? then delete it.
        for (int i = 0; i < cart.size(); i++) {
            ArrayList row = (ArrayList) cart.get(i);
            if (row.get(0).equals(Activity_Shop_Product.product_id)) {
                // Removed here, not by cart_delete_item, which would open another cart screen.
                cart.remove(i);
                break;
            }
        }

        // Row layout by index: 0 id, 1 title, 2 price, 3 count, 4 colour, 5 list of custom-field
        // titles, 6 list of their values. Every reader here depends on these positions, and on
        // list 6 having at least as many entries as list 5.
        ArrayList new_item = new ArrayList();
        new_item.add(Activity_Shop_Product.product_id);
        new_item.add(Activity_Shop_Product.product_title);
        new_item.add(Activity_Shop_Product.product_price);
        new_item.add(1);
        new_item.add(Activity_Shop_Product.selected_color);
        new_item.add(Activity_Shop_Product.selected_custom_field_multiple_titles);
        new_item.add(Activity_Shop_Product.selected_custom_field_multiple_values);

        cart.add(new_item);

        db_save_shopping_cart(cart);
    }

    /**
     * Sets index 3 of the first row whose id equals product_id, then saves. If no row matches, the
     * cart is saved unchanged. Only the total is redrawn, because the number of rows, and so the
     * badge, does not change.
     */
    private void update_count(String product_id, int count) {

        ArrayList cart = db_load_shopping_cart();

        for (int i = 0; i < cart.size(); i++) {
            ArrayList row = (ArrayList) cart.get(i);
            if (row.get(0).equals(product_id)) {
                row.set(3, count);
                break;
            }
        }

        db_save_shopping_cart(cart);

        display_total_price();
    }

    /**
     * Appends one card per stored row to ll_cart_content and does not clear it first, so each call
     * adds every row again. Deletes redraw by opening a new cart screen instead of calling this
     * again.
     */
    private void display_cart() {
        ArrayList cart = db_load_shopping_cart();
        Context context = Jalderex_Lib.curr_activity.getApplicationContext();

        // Sizes are converted from dp once, outside the loop, so every card uses the same pixel
        // values for the screen density.
        int sp_4 = Jalderex_Lib.Android.dp_to_px(4, context);
        int w_h_48 = Jalderex_Lib.Android.dp_to_px(48, context);
        int sp_1 = Jalderex_Lib.Android.dp_to_px(1, context);
        int sp_5 = Jalderex_Lib.Android.dp_to_px(5, context);
        int sp_8 = Jalderex_Lib.Android.dp_to_px(8, context);
        int sp_11 = Jalderex_Lib.Android.dp_to_px(11, context);
        int w_h_24 = Jalderex_Lib.Android.dp_to_px(24, context);
        int w_h_32 = Jalderex_Lib.Android.dp_to_px(32, context);
        int w_h_80 = Jalderex_Lib.Android.dp_to_px(80, context);
        int w_h_150 = Jalderex_Lib.Android.dp_to_px(150, context);
        int text_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
        int text_lite_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);
        int drawable_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.app_color);

        LinearLayout ll_cart_content = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_cart_content);

        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(true);

        for (int i = 0; i < cart.size(); i++) {
            ArrayList row = (ArrayList) cart.get(i);

            // product_id is final because the delete, count and image click listeners below
            // capture it.
            final String product_id = row.get(0).toString();
            final String product_title = row.get(1).toString();
            String product_price = row.get(2).toString();
            // Count and price are read through parseInt on their text form, so both must be stored
            // as whole numbers. An empty or decimal value throws here. Index 4 must also be
            // non-null, since toString is called on it.
            int product_count = Integer.parseInt(row.get(3).toString());
            String selected_color = row.get(4).toString();
            ArrayList selected_custom_field_multiple_titles = (ArrayList) row.get(5);
            ArrayList selected_custom_field_multiple_values = (ArrayList) row.get(6);

            // Product Box - Vertical LinearLayout

            LinearLayout ll1 = new LinearLayout(context);
            ll1.setOrientation(LinearLayout.VERTICAL);
            ll1.setGravity(Gravity.TOP | Gravity.RIGHT);
            // Right-to-left direction puts the title on the right and the bin column on the left,
            // matching the right-aligned labels.
            ll1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            ll1.setBackgroundDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.shop_product));
            ll1.setPadding(sp_4, sp_4, sp_4, sp_4);

            LinearLayout.LayoutParams ll1_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll1_params.setMargins(0, sp_4, 0, 0);
            ll1_params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            ll1.setLayoutParams(ll1_params);

            ll_cart_content.addView(ll1);

            // Box #2 - Horizontal LinearLayout

            LinearLayout ll2 = new LinearLayout(context);
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            ll2.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            ll2.setBackgroundColor(Color.parseColor("#f8f8f8"));
            ll2.setPadding(sp_4, sp_4, sp_4, sp_4);

            LinearLayout.LayoutParams ll2_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll2.setLayoutParams(ll2_params);

            // The weight sum of 4 splits spare width 3 to the title and 1 to the bin column.
            ll2.setWeightSum(4);

            ll1.addView(ll2);

            // textView(TextView Product Title)

            TextView tv_product_title = new TextView(context);
            tv_product_title.setText(product_title);
            tv_product_title.setPadding(sp_1, sp_1, sp_1, sp_1);
            tv_product_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv_product_title.setTextColor(text_color);
            tv_product_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 3;
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            tv_product_title.setLayoutParams(params);

            ll2.addView(tv_product_title);

            // Box #3 - delete button column
            LinearLayout ll3 = new LinearLayout(context);
            ll3.setOrientation(LinearLayout.VERTICAL);
            ll3.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            LinearLayout.LayoutParams params_ll3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params_ll3.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            params_ll3.weight = 1;
            ll3.setLayoutParams(params_ll3);

            ll2.addView(ll3);

            // ImageButton - Product Delete Button
            ImageView iv_remove = new ImageView(context);
            iv_remove.setPadding(sp_5, sp_5, sp_5, sp_5);
            iv_remove.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv_remove.setAdjustViewBounds(true);
            iv_remove.setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.bin));
            LinearLayout.LayoutParams params_iv_remove = new LinearLayout.LayoutParams(w_h_32, w_h_32);
            params_iv_remove.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            iv_remove.setLayoutParams(params_iv_remove);

            ll3.addView(iv_remove);

            iv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog asks before deleting. Only the positive listener removes the row,
                    // and setCancelable(false) leaves the two buttons as the only way to close it.
                    new Jalderex_Dialog.iOSDialogBuilder()
                            .setTitle("حذف از سبد خرید")
                            .setSubtitle("آیا از حذف این محصول از سبد خرید مطمئن هستید؟")
                            .setBoldPositiveLabel(true)
                            .setCancelable(false)
                            .setPositiveListener("بله", new Jalderex_Dialog.iOSDialogClickListener() {
                                @Override
                                public void onClick(Jalderex_Dialog.iOSDialog dialog) {
                                    dialog.dismiss();
                                    // cart_delete_item reopens the cart screen, which redraws the
                                    // rows, the total and the badge from storage.
                                    cart_delete_item(product_id);
                                }
                            })
                            .setNegativeListener("خیر", new Jalderex_Dialog.iOSDialogClickListener() {
                                @Override
                                public void onClick(Jalderex_Dialog.iOSDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .build().show();
                }
            });

            // Box #4(Body)
            LinearLayout ll4 = new LinearLayout(context);
            ll4.setOrientation(LinearLayout.HORIZONTAL);
            ll4.setGravity(Gravity.TOP);
            ll4.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            ll4.setBackgroundColor(Color.parseColor("#ffffff"));
            ll4.setPadding(sp_8, sp_8, sp_8, sp_8);

            LinearLayout.LayoutParams params_ll4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params_ll4.gravity = Gravity.TOP;
            ll4.setLayoutParams(params_ll4);

            // Two equal halves, each with weight 1 and zero width: details in ll4_1 and the
            // product image in ll4_2.
            ll4.setWeightSum(2);

            ll1.addView(ll4);

            LinearLayout ll4_1 = new LinearLayout(context);
            ll4_1.setOrientation(LinearLayout.VERTICAL);
            ll4_1.setGravity(Gravity.TOP | Gravity.RIGHT);
            ll4_1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            ll4_1.setPadding(sp_4, sp_4, sp_4, sp_4);

            LinearLayout.LayoutParams params_ll4_1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params_ll4_1.weight = 1;
            params_ll4_1.gravity = Gravity.TOP | Gravity.RIGHT;
            ll4_1.setLayoutParams(params_ll4_1);

            ll4.addView(ll4_1);

            // An empty colour string skips the colour line entirely.
            if (!selected_color.isEmpty()) {
                LinearLayout ll4_1_1 = new LinearLayout(context);
                ll4_1_1.setOrientation(LinearLayout.HORIZONTAL);
                ll4_1_1.setGravity(Gravity.TOP | Gravity.RIGHT);
                ll4_1_1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                ll4_1_1.setPadding(sp_4, sp_4, sp_4, sp_4);

                LinearLayout.LayoutParams params_ll4_1_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_ll4_1_1.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                ll4_1_1.setLayoutParams(params_ll4_1_1);

                ll4_1.addView(ll4_1_1);

                TextView tv_color = new TextView(context);
                tv_color.setText("رنگ : ");
                tv_color.setPadding(sp_1, sp_1, sp_1, sp_1);
                tv_color.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv_color.setTextColor(text_lite_color);
                tv_color.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params_tv_color = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_tv_color.gravity = Gravity.CENTER;
                tv_color.setLayoutParams(params_tv_color);
                ll4_1_1.addView(tv_color);

                TextView tv_color_value = new TextView(context);
                tv_color_value.setText(selected_color);
                tv_color_value.setPadding(sp_1, sp_1, sp_1, sp_1);
                tv_color_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv_color_value.setTextColor(text_color);
                tv_color_value.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params_tv_color_value = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_tv_color_value.gravity = Gravity.CENTER;
                tv_color_value.setLayoutParams(params_tv_color_value);
                ll4_1_1.addView(tv_color_value);
            }

            // Adds one title/value pair per custom field, reading values by the same index k. For
            // example, titles [size, material] need values at indexes 0 and 1.
            for (int k = 0; k < selected_custom_field_multiple_titles.size(); k++) {
                LinearLayout ll4_1_1_1 = new LinearLayout(context);
                ll4_1_1_1.setOrientation(LinearLayout.VERTICAL);
                ll4_1_1_1.setGravity(Gravity.TOP | Gravity.RIGHT);
                ll4_1_1_1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                ll4_1_1_1.setPadding(sp_4, sp_4, sp_4, sp_4);

                LinearLayout.LayoutParams params_ll4_1_1_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_ll4_1_1_1.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                ll4_1_1_1.setLayoutParams(params_ll4_1_1_1);

                ll4_1.addView(ll4_1_1_1);

                TextView tv_title = new TextView(context);
                // The title is trimmed before the separator is appended, so stored titles with
                // stray spaces still line up.
                tv_title.setText(selected_custom_field_multiple_titles.get(k).toString().trim() + " : ");
                tv_title.setPadding(sp_1, sp_1, sp_1, sp_1);
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv_title.setTextColor(text_lite_color);
                tv_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                LinearLayout.LayoutParams params_tv_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_tv_title.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                tv_title.setLayoutParams(params_tv_title);
                ll4_1_1_1.addView(tv_title);

                TextView tv_value = new TextView(context);
                tv_value.setText(selected_custom_field_multiple_values.get(k).toString());
                tv_value.setPadding(sp_1, sp_1, sp_1, sp_1);
                tv_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv_value.setTextColor(text_color);
                tv_value.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params_tv_value = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_tv_value.gravity = Gravity.CENTER;
                tv_value.setLayoutParams(params_tv_value);
                ll4_1_1_1.addView(tv_value);

            }

            TextView tv_count = new TextView(context);
            tv_count.setText("تعداد : ");
            tv_count.setPadding(sp_1, sp_1, sp_5, sp_1);
            tv_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv_count.setTextColor(text_lite_color);
            tv_count.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            LinearLayout.LayoutParams params_tv_count = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params_tv_count.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            tv_count.setLayoutParams(params_tv_count);
            ll4_1.addView(tv_count);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The widget is inflated with no parent, so layout attributes on its root are not
            // applied. It then gets default params from ll4_1 when added.
            View view = inflater.inflate(R.layout.module_inc_dec, null);
            ll4_1.addView(view);

            TextView tv_inc = (TextView) view.findViewById(R.id.tv_inc);
            TextView tv_dec = (TextView) view.findViewById(R.id.tv_dec);
            final TextView f_tv_val = (TextView) view.findViewById(R.id.tv_val);

            // The number shown here drives both buttons: each click parses it, changes it by one,
            // shows the result and stores that same value.
            f_tv_val.setText("" + product_count);

            // count is kept between 1 and 50
            tv_inc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int curr_count = Integer.parseInt(f_tv_val.getText().toString());

                    // At 50, a plus tap does nothing. From 49, it shows and stores 50.
                    if (curr_count < 50) {
                        f_tv_val.setText("" + (curr_count + 1));
                        update_count(product_id, curr_count + 1);
                    }
                }
            });

            tv_dec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int curr_count = Integer.parseInt(f_tv_val.getText().toString());

                    // At 1, the check 1 - 1 > 0 fails, so a minus tap never goes below 1. Removing
                    // a row goes through the bin button instead.
                    if (curr_count - 1 > 0) {
                        f_tv_val.setText("" + (curr_count - 1));
                        update_count(product_id, curr_count - 1);
                    }
                }
            });

            // left column
            LinearLayout ll4_2 = new LinearLayout(context);
            ll4_2.setOrientation(LinearLayout.VERTICAL);
            ll4_2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            LinearLayout.LayoutParams params_ll4_2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params_ll4_2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            params_ll4_2.weight = 1;
            ll4_2.setLayoutParams(params_ll4_2);

            ll4.addView(ll4_2);

            ImageView iv_product_image = new ImageView(context);
            iv_product_image.setPadding(sp_5, sp_5, sp_5, sp_5);
            iv_product_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv_product_image.setAdjustViewBounds(true);
            iv_product_image.setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.loading));
            LinearLayout.LayoutParams params_iv_product_image = new LinearLayout.LayoutParams(w_h_150, w_h_150);
            params_iv_product_image.weight = 1;
            iv_product_image.setLayoutParams(params_iv_product_image);

            // After this, the image is requested under a name built from the product id, for
            // example id 57 gives image-0-57, with the jpg extension passed separately. The
            // loading drawable set above stays until then.
            ll4_2.addView(iv_product_image);

            // set image
            Jalderex_Lib.Internet.Image_Request.download("https://www.shop.example/img/share/product/", "image-0-" + product_id, iv_product_image, false, R.drawable.nophoto, "jpg");

            // open product page on image click
            iv_product_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the captured id, as a string, to the product screen.
                    Jalderex_Lib.Android.open_activity(Activity_Shop_Product.class, product_id + "");
                }
            });

            // Box #8 - Horizontal LinearLayout

            LinearLayout ll8 = new LinearLayout(context);
            ll8.setOrientation(LinearLayout.HORIZONTAL);
            ll8.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            ll8.setBackgroundColor(Color.parseColor("#f8f8f8"));
            ll8.setPadding(sp_4, sp_4, sp_4, sp_4);

            LinearLayout.LayoutParams ll8_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll8.setLayoutParams(ll8_params);

            // Two equal halves: the unit-price label on the right and the formatted price on the
            // left.
            ll8.setWeightSum(2);

            ll1.addView(ll8);

            // textView(TextView title)

            TextView tv_title = new TextView(context);
            tv_title.setText("قیمت واحد");
            tv_title.setPadding(sp_1, sp_1, sp_1, sp_1);
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv_title.setTextColor(text_color);
            tv_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            LinearLayout.LayoutParams tv_title_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv_title_params.weight = 1;
            tv_title_params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            tv_title.setLayoutParams(tv_title_params);

            ll8.addView(tv_title);

            // textView(TextView price)

            TextView tv_price = new TextView(context);
            // The price is grouped by the default locale. For example, 120000 shows as 120,000 in
            // an English locale, followed by the rial unit.
            tv_price.setText(formatter.format(Integer.parseInt(product_price)) + " ریال");
            tv_price.setPadding(sp_1, sp_1, sp_1, sp_1);
            tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv_price.setTextColor(text_color);
            tv_price.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            LinearLayout.LayoutParams tv_price_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv_price_params.weight = 1;
            tv_price_params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            tv_price.setLayoutParams(tv_price_params);

            ll8.addView(tv_price);
        }

        // The font is applied again after the loop, because these cards did not exist yet when
        // onCreate called set_font.
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));
    }

    /**
     * Reloads the cart through get_total_price instead of reusing a list from the caller, so it
     * also works right after update_count saves.
     */
    private void display_total_price() {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(true);
        ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_sum)).setText(formatter.format(get_total_price()) + " ریال");
    }

    /**
     * Sum of price times count over all rows, e.g. 120000 x 3 + 50000 x 1 = 410000. The sum is a
     * long, so rial totals past 2,147,483,647 stay right.
     */
    public static long get_total_price() {
        ArrayList cart = db_load_shopping_cart();
        long sum = 0;
        for (int i = 0; i < cart.size(); i++) {
            ArrayList row = (ArrayList) cart.get(i);
            int product_price = Integer.parseInt(row.get(2).toString());
            int product_count = Integer.parseInt(row.get(3).toString());
            // The cast happens before the multiply, so the product is computed as a long.
            sum += (long) product_price * product_count;
        }

        return sum;
    }

    /**
     * Removes only the first row with this id and opens a new cart screen, which redraws from
     * storage. The list is saved whether or not a row matched.
     */
    private static void cart_delete_item(String product_id) {
        ArrayList cart = db_load_shopping_cart();
        for (int i = 0; i < cart.size(); i++) {
            ArrayList row = (ArrayList) cart.get(i);
            if (row.get(0).equals(product_id)) {
                cart.remove(i);
                Jalderex_Lib.Android.open_activity(Activity_Shopping_Cart.class);
                break;
            }
        }
        db_save_shopping_cart(cart);
    }

    /**
     * Empties the cart by saving a new empty list over the stored one. No view is redrawn here, so
     * callers must refresh any badge or list themselves.
     */
    public static void cart_delete_all_item() {
        ArrayList cart = new ArrayList();
        db_save_shopping_cart(cart);
    }

    /**
     * Returns a fresh list deserialized from the stored string, and a missing value gives an empty
     * list. If loading or parsing throws, or the conversion yields null, an empty list is saved
     * back, replacing whatever was stored.
     */
    public static ArrayList db_load_shopping_cart() {
        ArrayList shopping_cart = null;

        try {
            Jalderex_DB.NoSql.Value value = Jalderex_Lib.DB.load("/shop/shopping_cart/");

            if (value.object() == null) {
                shopping_cart = new ArrayList();
            } else {
                shopping_cart = (ArrayList) Jalderex_Lib.String_Util.Converter.fromString(value.object().toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Jalderex_Lib.Android.echo_stack_trace(e);
        }

        if(shopping_cart == null){
            shopping_cart = new ArrayList();
            db_save_shopping_cart(shopping_cart);
        }

        return shopping_cart;
    }

    /**
     * Serializes the whole list to a string and writes it under the same key that the load method
     * reads. Exceptions are logged and not rethrown, so callers carry on as if the save worked.
     */
    private static void db_save_shopping_cart(ArrayList shopping_cart) {
        try {
            Log.d(">>>>>>>>>>>>>>>>>>>>>",(shopping_cart == null)+"");
            Jalderex_Lib.DB.save("/shop/shopping_cart/", Jalderex_Lib.String_Util.Converter.toString(shopping_cart));
        } catch (Exception e) {
            e.printStackTrace();
            Jalderex_Lib.Android.echo_stack_trace(e);
        }
    }

}
