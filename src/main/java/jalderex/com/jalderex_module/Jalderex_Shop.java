/*
 * Builds shop product cells and category cells as view trees and appends each one to a
 * LinearLayout the caller passes in. It takes every context, resource and screen launch from
 * Jalderex_Lib.curr_activity. A product cell holds, in order: a photo box with a downloaded image
 * and an optional discount badge, the name, a row with order count and price, an old-price row,
 * and a star rating row. A tap opens the product screen. A long press hands the name and current
 * photo bitmap to the preview screen through its static fields. The static is_preview_active flag
 * links that long press to the next finger lift on any product cell. RoundedImageView draws both
 * kinds of image with their top corners clipped round.
 */
package jalderex.com.jalderex_module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.activity.shopping.Activity_Shop_Category;
import jalderex.activity.shopping.Activity_Shop_Product;
import jalderex.activity.shopping.Activity_Shop_Product_Preview;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;

import java.text.NumberFormat;
import java.util.concurrent.Callable;

/**
 * Builds product and category cells at runtime inside a given LinearLayout. Context and resources
 * come from Jalderex_Lib.curr_activity, so that activity must be set before any method here is
 * called.
 */
public class Jalderex_Shop {

    /**
     * Delegates with discount set to false, so the photo gets no discount badge.
     */
    public static void add_product(LinearLayout ll_box, String id, String price1, String price2, String shop_product_name, String shop_product_count, int shop_product_rating_sum, int shop_product_rating_count, int width) {
        add_product(ll_box, id, price1, price2, shop_product_name, shop_product_count, shop_product_rating_sum, shop_product_rating_count, width, false);
    }

    /**
     * One flag shared by every product cell, not one per cell. A long press on any cell sets it. A
     * tap clears it. The next finger lift on any cell while it is set finishes
     * Jalderex_Lib.curr_activity and clears it.
     */
    private static boolean is_preview_active = false;
    /**
     * Appends one product cell to ll_box. price2 is shown in the price row, and price1 appears
     * struck through below it only when the two strings differ. Both must parse as int, otherwise
     * parseInt throws NumberFormatException before any view is added. width is the cell's layout
     * width, and weight 1 lets it take a share of any leftover space.
     */
    public static void add_product(LinearLayout ll_box, String product_id, String price1, String price2, String shop_product_name, String shop_product_count, int shop_product_rating_sum, int shop_product_rating_count, int width, Boolean discount) {
        // Grouping follows the default locale; under an English locale 1500000 formats as
        // 1,500,000.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(true);

        final Context context = Jalderex_Lib.curr_activity.getApplicationContext();

        // Converted once per call so every child below uses the same pixel sizes.
        int dp1 = Jalderex_Lib.Android.dp_to_px(1, context);
        int dp2 = Jalderex_Lib.Android.dp_to_px(2, context);
        int dp3 = Jalderex_Lib.Android.dp_to_px(3, context);
        int dp4 = Jalderex_Lib.Android.dp_to_px(4, context);
        int dp5 = Jalderex_Lib.Android.dp_to_px(5, context);
        int dp8 = Jalderex_Lib.Android.dp_to_px(8, context);
        int dp24 = Jalderex_Lib.Android.dp_to_px(24, context);
        int dp36 = Jalderex_Lib.Android.dp_to_px(36, context);
        int dp40 = Jalderex_Lib.Android.dp_to_px(40, context);
        int dp150 = Jalderex_Lib.Android.dp_to_px(150, context);
        int dp180 = Jalderex_Lib.Android.dp_to_px(180, context);

        int text_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
        int text_lite = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);
        int app_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.app_color);

        // This compares strings, not numbers. "100" against "0100" counts as a changed price and
        // shows a struck-through old price, even though both parse to 100.
        Boolean rip_price = !price1.equals(price2);
        // Example: price1 "120000" and price2 "95000" give a shown price of "95,000" and an old
        // price of "120,000", each followed by the same fixed suffix.
        String price = nf.format(Integer.parseInt(price2)) + " ریال";
        String price_lite = nf.format(Integer.parseInt(price1)) + " ریال";

        final LinearLayout ll_cell = new LinearLayout(context);
        ll_cell.setOrientation(LinearLayout.VERTICAL);
        ll_cell.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        ll_cell.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        ll_cell.setBackgroundDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.shop_product));
        LinearLayout.LayoutParams ll_cell_param = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_cell_param.setMargins(dp2, dp2, dp2, dp2);
        ll_cell_param.weight = 1;
        ll_cell_param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        ll_cell.setLayoutParams(ll_cell_param);
        // The cell is attached before its children are built. Children are added in display order,
        // and the long-press handler depends on that order.
        ll_box.addView(ll_cell);

        // onTouch runs before the view's own click handling. Returning false lets click and
        // long-click detection still see every event.
        ll_cell.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A long press sets the flag while the finger is still down. The lift that ends
                // that same press already finds it true and finishes the activity here.
                if (event.getAction() == MotionEvent.ACTION_UP && is_preview_active){
                    Log.d("Jalderex-Shop", "Preview Close");
                    Jalderex_Lib.curr_activity.finish();
                    is_preview_active = false;
                }
                return false;
            }
        });

        ll_cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // product_id + "" turns a null id into the text "null", not an exception.
                Jalderex_Lib.Android.open_activity(Activity_Shop_Product.class, product_id + "");
                is_preview_active = false;
            }
        });

        ll_cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d("Jalderex-Shop", "Preview Open");

                // The preview screen receives its data through static fields, so they must be
                // assigned before open_activity is called.
                Activity_Shop_Product_Preview.title = shop_product_name;

                // This relies on child order: the photo box is the first child added to ll_cell,
                // and the image is the first child of the box. The cast to BitmapDrawable throws
                // ClassCastException if the image currently holds any other drawable type.
                RelativeLayout rl_photo_box = (RelativeLayout) ll_cell.getChildAt(0);
                ImageView img = (ImageView) rl_photo_box.getChildAt(0);
                Bitmap photo_bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
                Activity_Shop_Product_Preview.bitmap = photo_bitmap;

                Jalderex_Lib.Android.open_activity(Activity_Shop_Product_Preview.class, product_id + "");
                is_preview_active = true;
                // Returning true consumes the long press, so the lift that follows does not also
                // fire onClick.
                return true;
            }
        });

        // Create Photo Box and Add
        RelativeLayout rl_photo_box = new RelativeLayout(context);
        rl_photo_box.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ll_cell.addView(rl_photo_box);

        // Create Image View and Add to photo box
        final RoundedImageView photo = new RoundedImageView(context);
        photo.setPadding(dp1, dp1, dp1, dp1);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photo.setAdjustViewBounds(true);
        photo.setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.loading_anim));
        // Fixed 180dp height across the full cell width. CENTER_CROP then fills that box whatever
        // the source image's aspect ratio.
        LinearLayout.LayoutParams ll_img_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp180);
        ll_img_param.setMargins(0, 0, 0, 0);
        ll_img_param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        photo.setLayoutParams(ll_img_param);
        rl_photo_box.addView(photo);
        // Requests "image-0-" + product_id under the product image path, with nophoto as the
        // fallback drawable and "jpg" passed along. The callback sets CENTER_CROP again whenever
        // the helper invokes it.
        Jalderex_Lib.Internet.Image_Request.download("https://www.shop.example/img/share/product/", "image-0-" + product_id, photo, false, R.drawable.nophoto, "jpg", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return 0;
            }
        });

        // Added after the photo inside the RelativeLayout, so the badge draws on top of the image.
        // It is pinned 4dp in from the top-left corner.
        if (discount) {
            ImageView discount_icon = new ImageView(context);
            discount_icon.setPadding(dp5, dp5, dp5, dp5);
            discount_icon.setScaleType(ImageView.ScaleType.FIT_XY);
            discount_icon.setAdjustViewBounds(true);
            discount_icon.setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.discount));
            RelativeLayout.LayoutParams rl_discount_icon_param = new RelativeLayout.LayoutParams(dp40, dp40);
            rl_discount_icon_param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // ALIGN_PARENT_LEFT pins to the physical left edge even though the cell uses
            // right-to-left layout direction.
            rl_discount_icon_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rl_discount_icon_param.setMargins(dp4, dp4, 0, 0);
            discount_icon.setLayoutParams(rl_discount_icon_param);
            rl_photo_box.addView(discount_icon);
        }


        // Create text view for product name and add to box
        TextView tv_name = new TextView(context);
        tv_name.setText(shop_product_name);
        tv_name.setMaxLines(1);
        // Long names stay on one line rather than making cells of different heights.
        tv_name.setSingleLine(true);
        tv_name.setPadding(dp4, dp4, dp4, dp1);
        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv_name.setTextColor(text_color);
        tv_name.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams ll_tv_name_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_tv_name_param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        tv_name.setLayoutParams(ll_tv_name_param);
        ll_cell.addView(tv_name);

        // Create row for order count and price and add to box
        LinearLayout ll_order_and_price_box = new LinearLayout(context);
        ll_order_and_price_box.setOrientation(LinearLayout.HORIZONTAL);
        ll_order_and_price_box.setGravity(Gravity.CENTER);
        ll_order_and_price_box.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        // Weight sum 2, with two children of width 0 and weight 1 each, gives each child exactly
        // half the row's width.
        ll_order_and_price_box.setWeightSum(2);
        LinearLayout.LayoutParams ll_order_and_price_box_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_order_and_price_box_param.gravity = Gravity.CENTER;
        ll_order_and_price_box.setLayoutParams(ll_order_and_price_box_param);
        ll_cell.addView(ll_order_and_price_box);

        // Create text view for order count
        TextView tv_order = new TextView(context);
        // The count string is shown as given with a fixed suffix appended; it is not parsed or
        // formatted.
        tv_order.setText(shop_product_count + " سفارش");
        tv_order.setPadding(dp4, dp1, dp4, dp1);
        tv_order.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tv_order.setTextColor(text_lite);
        tv_order.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams ll_order_param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_order_param.weight = 1;
        ll_order_param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        tv_order.setLayoutParams(ll_order_param);
        ll_order_and_price_box.addView(tv_order);

        // Create text view for price
        TextView tv_price = new TextView(context);
        tv_price.setText(price);
        tv_price.setPadding(dp4, dp1, dp4, dp1);
        tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tv_price.setTextColor(text_color);
        // Under the right-to-left row, the order count sits on the right half and the price,
        // left-aligned, on the left half.
        tv_price.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams ll_price_param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_price_param.weight = 1;
        ll_price_param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        tv_price.setLayoutParams(ll_price_param);
        ll_order_and_price_box.addView(tv_price);

        // Create Row view and add to box
        LinearLayout ll_price_box = new LinearLayout(context);
        ll_price_box.setOrientation(LinearLayout.HORIZONTAL);
        ll_price_box.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ll_price_box.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        LinearLayout.LayoutParams ll_price_box_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_price_box_param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        ll_price_box.setLayoutParams(ll_price_box_param);
        ll_cell.addView(ll_price_box);

        // Create text view for old_price and add to row
        TextView tv_old_price = new TextView(context);
        // When the prices are equal, the view shows a single space and gets no strike-through
        // background.
        tv_old_price.setText(rip_price ? price_lite : " ");
        tv_old_price.setPadding(dp2, dp1, dp2, dp1);
        tv_old_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        tv_old_price.setTextColor(text_lite);
        if (rip_price) {
            tv_old_price.setBackground(context.getResources().getDrawable(R.drawable.strike_through));
        }
        tv_old_price.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams ll_tv_old_price_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_tv_old_price_param.setMargins(dp2, 0, dp2, 0);
        ll_tv_old_price_param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        tv_old_price.setLayoutParams(ll_tv_old_price_param);
        ll_price_box.addView(tv_old_price);

        // Create Row view and add to box
        LinearLayout ll_rating_box = new LinearLayout(context);
        ll_rating_box.setOrientation(LinearLayout.HORIZONTAL);
        ll_rating_box.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        ll_rating_box.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        ll_rating_box.setPadding(dp4, dp1, dp4, dp1);
        LinearLayout.LayoutParams ll_rating_box_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_rating_box_param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ll_rating_box.setLayoutParams(ll_rating_box_param);
        ll_cell.addView(ll_rating_box);

        // Average rating, rounded to the nearest whole star. Example: sum 14 over count 3 is 4.67,
        // which rounds to 5. A zero sum or a count of 0 or less leaves rate at 0, so every star is
        // gray and nothing is divided by zero.
        int rate = 0;
        if (shop_product_rating_sum != 0 && shop_product_rating_count > 0){
            rate = Math.round((float) shop_product_rating_sum / shop_product_rating_count);
        }
        // Always draws RATING_STAR_MAX stars, and the first rate of them are filled. If rate is
        // larger than the maximum, all stars are filled; if it is negative, none are.
        for (int i = 0; i < Jalderex_Service_Provider_Lib.RATING_STAR_MAX; i++) {
            // Create star image view
            ImageView img_rating = new ImageView(context);
            img_rating.setPadding(dp2, dp2, dp2, dp2);
            img_rating.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img_rating.setAdjustViewBounds(true);
            img_rating.setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(  rate > i ? R.drawable.star : R.drawable.star_gray));
            // Fixed 24dp height with wrapped width. adjustViewBounds lets each star's width follow
            // its image's aspect ratio.
            LinearLayout.LayoutParams ll_img_rating_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp24);
            ll_img_rating_param.gravity = Gravity.FILL_HORIZONTAL;
            img_rating.setLayoutParams(ll_img_rating_param);
            ll_rating_box.addView(img_rating);
        }
    }

    /**
     * Compared against cat_id. A cell with this id gets no background, no name label, and an image
     * that wraps its height instead of a fixed 150dp.
     */
    public static final String SHIK_SHOP_AROOS_CAT_ID = "6";
    /**
     * Appends one category cell to ll_box. cat_id only picks the styling; category_id picks the
     * banner image and is passed to the category screen. category_name is shown only for the
     * unstyled case.
     */
    public static void add_category(LinearLayout ll_box, String cat_id, String category_id, String category_name) {
        final Context context = Jalderex_Lib.curr_activity.getApplicationContext();

        int dp1 = Jalderex_Lib.Android.dp_to_px(1, context);
        int dp2 = Jalderex_Lib.Android.dp_to_px(2, context);
        int dp4 = Jalderex_Lib.Android.dp_to_px(4, context);
        int dp5 = Jalderex_Lib.Android.dp_to_px(5, context);
        int dp8 = Jalderex_Lib.Android.dp_to_px(8, context);
        int dp24 = Jalderex_Lib.Android.dp_to_px(24, context);
        int dp150 = Jalderex_Lib.Android.dp_to_px(150, context);

        int text_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
        int text_lite = Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);
        int app_color = Jalderex_Lib.curr_activity.getResources().getColor(R.color.app_color);

        final LinearLayout ll_category_box = new LinearLayout(context);
        ll_category_box.setOrientation(LinearLayout.VERTICAL);
        ll_category_box.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        ll_category_box.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        if (!cat_id.equals(SHIK_SHOP_AROOS_CAT_ID)){
            ll_category_box.setBackgroundDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.shop_product));
        }

        // Width 0 with weight 1 splits a horizontal ll_box equally among all weighted siblings, so
        // every category cell in a row gets the same width.
        LinearLayout.LayoutParams ll_category_box_param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_category_box_param.setMargins(dp2, dp2, dp2, dp2);
        ll_category_box_param.weight = 1;
        ll_category_box_param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        ll_category_box.setLayoutParams(ll_category_box_param);
        ll_box.addView(ll_category_box);

        ll_category_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category screen for category_id with a right-to-left transition.
                Jalderex_Lib.Android.open_activity(Activity_Shop_Category.class, category_id + "", false, true, false, Jalderex_Lib.Android.Activity_Animation.Right_To_Left);
            }
        });

        // Create Photo Box and Add
        RelativeLayout rl_photo_box = new RelativeLayout(context);
        rl_photo_box.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ll_category_box.addView(rl_photo_box);

        // Create Image View and Add to image box
        final RoundedImageView photo = new RoundedImageView(context);
        photo.setPadding(dp1, dp1, dp1, dp1);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photo.setAdjustViewBounds(true);
        photo.setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(R.drawable.loading_anim));
        // For the special id the height wraps the downloaded banner, so its shape comes from the
        // image itself. Every other category gets a 150dp box cropped to fill.
        LinearLayout.LayoutParams ll_img_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cat_id.equals(SHIK_SHOP_AROOS_CAT_ID) ? LinearLayout.LayoutParams.WRAP_CONTENT : dp150);
        ll_img_param.setMargins(0, 0, 0, 0);
        ll_img_param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        photo.setLayoutParams(ll_img_param);
        rl_photo_box.addView(photo);
        // The banner file name is "image-" + category_id, with no "0-" part as product images
        // have.
        Jalderex_Lib.Internet.Image_Request.download("https://www.shop.example/img/share/shop_category_banner/", "image-" + category_id, photo, false, R.drawable.nophoto, "jpg", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return 0;
            }
        });

        // Create text view for category_name and add to box
        if (!cat_id.equals(SHIK_SHOP_AROOS_CAT_ID)){
            TextView tv_name = new TextView(context);
            tv_name.setText(category_name);
            tv_name.setMaxLines(1);
            tv_name.setSingleLine(true);
            tv_name.setPadding(dp1, dp1, dp1, dp1);
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv_name.setTextColor(text_color);
            tv_name.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams ll_tv_name_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_tv_name_param.gravity = Gravity.CENTER;
            tv_name.setLayoutParams(ll_tv_name_param);
            ll_category_box.addView(tv_name);
        }
    }

    /**
     * ImageView that clips everything it draws to a 4dp radius at the top two corners, with square
     * bottom corners.
     */
    public static class RoundedImageView extends ImageView {
        public RoundedImageView(Context context) {
            super(context);
        }
        public RoundedImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Recomputed on every draw from curr_activity's application context, so curr_activity
            // must still be set whenever this view redraws.
            float radius = Jalderex_Lib.Android.dp_to_px(4, Jalderex_Lib.curr_activity.getApplicationContext());
            Path clipPath = getPath(radius, true, true, false, false);
            RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
            // The added all-corner rounded rectangle lies inside the top-rounded shape. Under
            // Path's default winding fill their union is still the top-rounded shape. The clip is
            // applied before super.onDraw, so image pixels outside it are never drawn.
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
        }

        /**
         * @param topLeftCorner determine if round corner.
         * @param topRightCorner determine if round corner.
         * @param bottomLeftCorner determine if round corner.
         * @param bottomRightCorner determine if round corner.
         */
        private Path getPath(float radius, boolean topLeftCorner, boolean topRightCorner, boolean bottomLeftCorner, boolean bottomRightCorner) {
            Path path = new Path();
            // Eight values, an x and a y radius for each corner; any pair left at zero gives a
            // square corner.
            float[] radiusArray = new float[8];
            if (topLeftCorner) {
                radiusArray[0] = radius;
                radiusArray[1] = radius;
            }
            if (topRightCorner) {
                radiusArray[2] = radius;
                radiusArray[3] = radius;
            }
            if (bottomLeftCorner) {
                radiusArray[4] = radius;
                radiusArray[5] = radius;
            }
            if (bottomRightCorner) {
                radiusArray[6] = radius;
                radiusArray[7] = radius;
            }
            // Sized from the view's current width and height, so it is only meaningful once the
            // view has been laid out; at 0 by 0 the path is empty.
            path.addRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()), radiusArray, Path.Direction.CW);
            return path;
        }
    }
}
