/*
 * Shows a shop category filter dialog sized to 95% of the screen, and keeps the user's choices in
 * four public static lists that other code can read after it closes. onCreate clears those lists
 * through init, shows a spinning loader and sends a category filter request.
 * Response_Shop_Category_Filter then hides the loader, decodes the reply and builds brand chips,
 * color chips and one row of value chips for each custom field. Each chip's click listener toggles
 * its id or value in the shared lists and switches its background between grey and white. The
 * close icon and the filter button both just finish the activity, so the selections stay in the
 * static lists.
 */
package jalderex.activity.shopping;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.jalderex_module.Jalderex_Animation;

import java.util.ArrayList;

public class Activity_Shop_Category_Filter extends Activity
{

    /**
     * Static, so it outlives each instance; onCreate overwrites it from the "key" extra and sends
     * it as the category_id request parameter.
     */
    private static String category_id="";

    //filter value
    public static ArrayList selected_brands;
    /**
     * Holds color ids as Strings, toggled by the color chips; like selected_brands, it is replaced
     * with a new empty list by init.
     */
    public static ArrayList selected_colors;
    /**
     * Parallel to selected_custom_field_multiple_values: slot i here holds a custom field id, and
     * slot i there holds the ArrayList of value titles chosen for that field. This class only
     * appends to both lists together or sets in place, so indexOf on this list gives the slot in
     * the other.
     */
    public static ArrayList selected_custom_field_multiple_field_index;
    public static ArrayList selected_custom_field_multiple_values;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // For example, a 1080x1920 display gives 1026.0 by 1824.0, and the int casts below
        // truncate any fraction.
        double w=dm.widthPixels; w=w*0.95;
        double h=dm.heightPixels; h=h*0.95;
        setContentView(R.layout.activity_shop_category_filter);
        getWindow().setLayout((int) w, (int) h);
        Jalderex_Lib.UI.init_without_action_bar(this);
        Jalderex_Service_Provider_Lib.init(getApplicationContext());

        // This styles only the views that exist now, so the response handler calls it again after
        // adding chips.
        Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));

        // The field is static, so without this reset a launch with no extras would reuse the
        // previous screen's category.
        category_id="";
        Bundle extras = getIntent().getExtras();
        if (extras != null){category_id=extras.getString("key");}

        // Runs before the request is sent, so each opening of the dialog starts with no brand,
        // color or field value selected.
        init();

        findViewById(R.id.iv_btn_colse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_btn_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends nothing by itself; the chosen filters are left in the static lists for the
                // caller to read.
                finish();
            }
        });
//loading
        Jalderex_Lib.curr_activity.findViewById(R.id.tv_btn_filter).setVisibility(View.GONE);
        // Content and the filter button stay hidden until the response handler makes them visible.
        Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.GONE);
        Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        Jalderex_Animation.initRotation((ImageView)  Jalderex_Lib.curr_activity.findViewById(R.id.loading));
//send req

        new Jalderex_Lib.Internet.Data_Request_Ex( new Response_Shop_Category_Filter()).add_param_data("param0",  Jalderex_Service_Provider_Lib.REQUEST_SHOP_CATEGORY_FILTER).add_param_data("category_id",  ""+category_id).request();

    }

    public static void init()
    {

        selected_brands=new ArrayList();
        selected_colors=new ArrayList();
        selected_custom_field_multiple_field_index=new ArrayList();
        selected_custom_field_multiple_values=new ArrayList();

    }
    /**
     * Builds the filter UI from the reply. It reaches views only through
     * Jalderex_Lib.curr_activity, so it expects that field to still point at this screen when the
     * response arrives.
     */
    public static class Response_Shop_Category_Filter implements Jalderex_Lib.OnTaskCompleted
    {

        @Override
        public void onTaskCompleted(String response)
        {
            // Any parse failure, such as a non-numeric count or a record with too few "~" parts,
            // lands in the catch below, which logs the trace and the raw response. The loader is
            // already hidden by then, and any chips built so far remain.
            try
            {
                Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>","Response_Shop_Category_Filter : "+response);
//hide loading
                Jalderex_Lib.curr_activity.findViewById(R.id.tv_btn_filter).setVisibility(View.VISIBLE);
                Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(View.VISIBLE);
                Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(View.GONE);
//load data
                ArrayList<String> records= Jalderex_Lib.Json.decode(response);
                // The decoded records are laid out as: brand count N, N records "id~label", color
                // count M, M records "id~label~code", then one record per custom field. Example:
                // ["2","5~A","7~B","1","3~Red~FF0000","9~Size~S-M-L"] gives brands 5 and 7, reads
                // the color count at index 3, the color at 4, and field 9 at 5.
                int total_brands=Integer.parseInt(records.get(0).trim());
                int index=1;
                for (int i=0;i<total_brands;i++)
                {
                    // split drops no middle parts here, but a record without a "~" leaves
                    // brand_data[1] out of range.
                    String[] brand_data=records.get(index).trim().split("~");
                    setup_brand(brand_data[0],brand_data[1]);
                    index++;
                }

                // index now points just past the last brand record; the second increment below
                // steps over the color count itself.
                int total_colors=Integer.parseInt(records.get(index).trim());
                index++;
                for (int i=0;i<total_colors;i++)
                {
                    String[] colors_data=records.get(index).trim().split("~");
                    // The third part is a color code without a leading '#'; setup_colors adds it.
                    setup_colors(colors_data[0],colors_data[1],colors_data[2]);
                    index++;
                }

                // Every record left after the colors is read exactly once, in order.
                for (int i=index;i<records.size();i++)
                {
                setup_custom_field_multiple(records.get(i).trim());
                }

//move scroll to the right end
                final HorizontalScrollView hsv_brand = (HorizontalScrollView) Jalderex_Lib.curr_activity.findViewById(R.id.hsv_brand);
                // Delayed by 100 ms so the scroll runs after the new chips have been measured;
                // scrolling right away would use the empty row's width.
                hsv_brand.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hsv_brand.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100);

//move scroll to the right end
                final HorizontalScrollView hsv_color = (HorizontalScrollView) Jalderex_Lib.curr_activity.findViewById(R.id.hsv_color);
                hsv_color.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hsv_color.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100);

                // Applies the font again so the TextViews created above get it too.
                Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));
            }
            catch (Exception e)
            {e.printStackTrace();Jalderex_Lib.Android.echo_stack_trace(e);Jalderex_Lib.Android.log_file(response);}
        }

        /**
         * Adds one tappable brand chip to ll_brand_box. The chip is a padded vertical box holding
         * the label, and tapping it toggles id in selected_brands.
         */
        private static void setup_brand(final String id,String label)
        {
            LinearLayout ll_main = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_brand_box);
            Context c = Jalderex_Lib.curr_activity.getApplicationContext();
            int p2 = Jalderex_Lib.Android.dp_to_px(4, c);
            int s2 = Jalderex_Lib.Android.dp_to_px(48, c);
            int p1 = Jalderex_Lib.Android.dp_to_px(1, c);
            int radius = Jalderex_Lib.Android.dp_to_px(5, c);
            int text_box_radius = Jalderex_Lib.Android.dp_to_px(10, c);
            int text_box_margin = Jalderex_Lib.Android.dp_to_px(11, c);
            int text_y = Jalderex_Lib.Android.dp_to_px(80, c);
            int text_color =Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
            int text_color_2 =Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);
            LinearLayout ll_bg = new LinearLayout(c);
            ll_bg.setOrientation(LinearLayout.VERTICAL);
            ll_bg.setGravity(Gravity.TOP | Gravity.RIGHT);
            ll_bg.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            // Grey #DDDDDD marks a selected chip and white #ffffff an unselected one; the click
            // listener keeps this pairing.
            if(selected_brands.indexOf(id)!=-1)
                ll_bg.setBackgroundColor(Color.parseColor("#DDDDDD"));

            ll_bg.setPadding(p2,p2,p2,p2);
            LinearLayout.LayoutParams ll_bg_p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_bg_p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            ll_bg.setLayoutParams(ll_bg_p);
            ll_main.addView(ll_bg);

            ll_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // id is a String and the list is raw, so remove picks remove(Object) and drops
                    // the first equal entry rather than treating id as an index. A duplicate id is
                    // never added, because add only runs when indexOf finds none.
                    if(selected_brands.indexOf(id)==-1)
                    {
                        selected_brands.add(id);
                        v.setBackgroundColor(Color.parseColor("#DDDDDD"));
                    }
                    else
                    {
                        selected_brands.remove(id);
                        v.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                }
            });


            TextView tv = new TextView(c);
            tv.setText(label);
            tv.setPadding(0, p1, 0, p1);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            tv.setTextColor(text_color);
            tv.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp3.gravity = Gravity.CENTER;
            tv.setLayoutParams(lp3);
            ll_bg.addView(tv);
        }

        /**
         * Same chip and toggle scheme as setup_brand, applied to ll_color_box and selected_colors,
         * with a colored bubble shown above the label.
         */
        private static void setup_colors(final String id,String label,String color_code)
        {
            LinearLayout ll_main = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_color_box);
            Context c = Jalderex_Lib.curr_activity.getApplicationContext();
            int p2 = Jalderex_Lib.Android.dp_to_px(4, c);
            int s2 = Jalderex_Lib.Android.dp_to_px(48, c);
            int p1 = Jalderex_Lib.Android.dp_to_px(1, c);
            int radius = Jalderex_Lib.Android.dp_to_px(5, c);
            int text_box_radius = Jalderex_Lib.Android.dp_to_px(10, c);
            int text_box_margin = Jalderex_Lib.Android.dp_to_px(11, c);
            int text_y = Jalderex_Lib.Android.dp_to_px(80, c);
            int text_color =Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
            int text_color_2 =Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);

            LinearLayout ll_bg_main=(LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.ll_product_feature);

            LinearLayout ll_bg = new LinearLayout(c);
            ll_bg.setOrientation(LinearLayout.VERTICAL);
            ll_bg.setGravity(Gravity.TOP | Gravity.RIGHT);
            ll_bg.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if(selected_colors.indexOf(id)!=-1)
                ll_bg.setBackgroundColor(Color.parseColor("#DDDDDD"));

            ll_bg.setPadding(p2,p2,p2,p2);
            LinearLayout.LayoutParams ll_bg_p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_bg_p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            ll_bg.setLayoutParams(ll_bg_p);
            ll_main.addView(ll_bg);

            ll_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(selected_colors.indexOf(id)==-1)
                    {
                        selected_colors.add(id);
                        v.setBackgroundColor(Color.parseColor("#DDDDDD"));
                    }
                    else
                    {
                        selected_colors.remove(id);
                        v.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                }
            });

            // The bubble gets "#" plus the record's code and a 48 dp square size; for example,
            // "FF0000" becomes "#FF0000".
            Activity_Shop_Product.Bubble_Color bt = new Activity_Shop_Product.Bubble_Color(Jalderex_Lib.curr_activity.getApplicationContext(), "#"+color_code);
            bt.setPadding(p2, p2, p2, p2);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(s2, s2);
            lp.gravity = Gravity.CENTER;
            bt.setLayoutParams(lp);
            ll_bg.addView(bt);


            TextView tv = new TextView(c);
            tv.setText(label);
            tv.setPadding(0, p1, 0, p1);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
            tv.setTextColor(text_color);
            tv.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp3.gravity = Gravity.CENTER;
            tv.setLayoutParams(lp3);
            ll_bg.addView(tv);
        }

        /**
         * Adds one custom field section to R.id.content: a right-aligned title in the app color,
         * then a horizontal row with one tappable column per value. For example, "9~Size~S-M-L"
         * gives title "Size" and columns S, M and L, all keyed by field id "9".
         */
        private static void setup_custom_field_multiple(String s)
        {
            // An empty record adds nothing, so an empty trailing entry in the reply is harmless.
            if(s.isEmpty())
                return;

            final String[] record=s.split("~");
            final String id=record[0];
            String label=record[1];
            // Values are separated by '-', so a single value that contains '-' shows up as
            // separate columns.
            String[]values=record[2].split("-");

            // Sections are appended after whatever content already holds, so fields appear in
            // reply order below the brand and color areas.
            LinearLayout ll_main = (LinearLayout) Jalderex_Lib.curr_activity.findViewById(R.id.content);
            Context c = Jalderex_Lib.curr_activity.getApplicationContext();
            int p2 = Jalderex_Lib.Android.dp_to_px(4, c);
            int s2 = Jalderex_Lib.Android.dp_to_px(48, c);
            int p1 = Jalderex_Lib.Android.dp_to_px(1, c);
            int text_box_margin = Jalderex_Lib.Android.dp_to_px(5, c);
            int value_box_margin = Jalderex_Lib.Android.dp_to_px(8, c);
            int text_box_margin_2 = Jalderex_Lib.Android.dp_to_px(11, c);
            int text_y = Jalderex_Lib.Android.dp_to_px(80, c);
            int text_color =Jalderex_Lib.curr_activity.getResources().getColor(R.color.text);
            int text_color_2 =Jalderex_Lib.curr_activity.getResources().getColor(R.color.text_lite);
            int app_color =Jalderex_Lib.curr_activity.getResources().getColor(R.color.app_color);


            TextView tv = new TextView(c);
            tv.setText(label);
            tv.setPadding(text_box_margin, text_box_margin, text_box_margin, text_box_margin);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            tv.setTextColor(app_color);
            tv.setGravity(Gravity.RIGHT);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp3.gravity = Gravity.RIGHT;
            tv.setLayoutParams(lp3);
            ll_main.addView(tv);

            LinearLayout ll_bg = new LinearLayout(c);
            ll_bg.setOrientation(LinearLayout.HORIZONTAL);
            ll_bg.setGravity(Gravity.CENTER);
            ll_bg.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            ll_bg.setPadding(p2, p2, p2, p2);
            LinearLayout.LayoutParams ll_bg_p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_bg_p.gravity = Gravity.CENTER;
            ll_bg.setLayoutParams(ll_bg_p);
            ll_main.addView(ll_bg);


            for (String v:values)
            {
                LinearLayout ll_bg_col = new LinearLayout(c);
                ll_bg_col.setOrientation(LinearLayout.VERTICAL);
                ll_bg_col.setGravity(Gravity.TOP | Gravity.RIGHT);
                ll_bg_col.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                ll_bg_col.setPadding(p2,p2,p2,p2);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                ll_bg_col.setLayoutParams(p);
                ll_bg.addView(ll_bg_col);

                ll_bg_col.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // field_pos is the field's slot in both parallel lists, or -1 if no value
                        // of this field has been picked yet.
                        int field_pos=selected_custom_field_multiple_field_index.indexOf(id);
                        if(field_pos==-1)
                        {
                            ArrayList values=new ArrayList();
                            // Child 0 of the tapped column is the value TextView added at the end
                            // of the loop body, so the chosen value is stored by its displayed
                            // text.
                            String title=((TextView)((LinearLayout) v).getChildAt(0)).getText().toString();
                            values.add(title);
                            // The id and its new one-item list are appended together, keeping the
                            // two lists the same length.
                            selected_custom_field_multiple_field_index.add(id);
                            selected_custom_field_multiple_values.add(values);
                            v.setBackgroundColor(Color.parseColor("#DDDDDD"));
                        }
                        else
                        {
                            ArrayList values=(ArrayList) selected_custom_field_multiple_values.get(field_pos);
                            String title=((TextView)((LinearLayout) v).getChildAt(0)).getText().toString();
                            if(values.indexOf(title)==-1)
                            {
                                values.add(title);
                                v.setBackgroundColor(Color.parseColor("#DDDDDD"));
                            }
                            else
                            {
                                // Removing the last chosen value leaves the field id in place with
                                // an empty list; a later tap adds to that same list.
                                values.remove(title);
                                v.setBackgroundColor(Color.parseColor("#ffffff"));
                            }
                            // values is the same list object already stored at field_pos, so this
                            // set keeps the same reference.
                            selected_custom_field_multiple_values.set(field_pos,values);
                        }
                    }
                });

                // This must stay the column's first child, because the click listener reads the
                // value text from getChildAt(0).
                TextView tv2 = new TextView(c);
                tv2.setText(v);
                tv2.setPadding(value_box_margin, p2, value_box_margin, p2);
                tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                tv2.setTextColor(text_color);
                tv2.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams p2d = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p2d.gravity = Gravity.CENTER;
                tv2.setLayoutParams(p2d);
                ll_bg_col.addView(tv2);
            }
        }

    }


}
