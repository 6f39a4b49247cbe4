/*
 * Shows the brand directory: a six-image slideshow, a grid of brand logos four to a row, a
 * horizontal strip of categories and a column of brand banners, all built from one request sent in
 * onCreate. The request carries two static filters, is_new_brand and category_id. The new/best
 * buttons and the category taps change these filters and then call refresh_activity, so the
 * rebuilt screen asks again with the new values. Response_Shop_Brands reads the decoded reply as a
 * flat list of counts followed by pairs, and builds its views into ll_brand_box. Tapping a logo or
 * a banner opens Activity_Shop_Brand for that brand's id.
 */
package jalderex.activity.shopping;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Animation;
import jalderex.com.jalderex_module.Jalderex_Slideshow;

import java.util.ArrayList;

public class Activity_Shop_Brands extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Static so the choice survives refresh_activity. It is sent as "1" when true and as an empty
	 * string when false, and it starts true, so the first visit asks for new brands.
	 */
	private static Boolean is_new_brand = true;
	/**
	 * Empty means no category is chosen. It is sent as it is, and the first category in the strip
	 * is then highlighted.
	 */
	private static String category_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_brands);

		// powerfull init
		Jalderex_Lib.UI.init_without_action_bar(this, getSupportActionBar());
		Jalderex_Service_Provider_Lib.init(getApplicationContext(), this);
		Jalderex_Service_Provider_Lib.menu_h_init();

		// set_font
		Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity
				.findViewById(R.id.bg));

		// after load menu ribbon
		Jalderex_Service_Provider_Lib.menu_top_init(false);

		// The content stays hidden behind the rotating spinner until the reply arrives.
		Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(
				View.GONE);
		Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(
				View.VISIBLE);
		Jalderex_Animation.initRotation((ImageView) Jalderex_Lib.curr_activity
				.findViewById(R.id.loading));

		new Jalderex_Lib.Internet.Data_Request_Ex(new Response_Shop_Brands())
				.add_param_data("param0", Jalderex_Service_Provider_Lib.REQUEST_SHOP_BRANDS)
				.add_param_data("is_new_brand", is_new_brand ? "1" : "")
				.add_param_data("category_id", category_id).request();

		// status
		Jalderex_Lib.curr_activity.findViewById(R.id.iv_brand_new)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Only the static flag changes here; refresh_activity rebuilds the screen,
						// and onCreate sends the new value with the next request.
						is_new_brand = true;
						Jalderex_Lib.Android.refresh_activity();
					}
				});

		// status
		Jalderex_Lib.curr_activity.findViewById(R.id.iv_brand_best)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Takes the same path as the new-brand button, with the flag cleared.
						is_new_brand = false;
						Jalderex_Lib.Android.refresh_activity();
					}
				});

	}// onCreate

	/**
	 * Reads the reply in this order, with b brands and c categories: six pager ids at 0 to 5, b at
	 * 6, then b pairs of id and name from 7. Next come c at 7+2b, then c pairs of id and title,
	 * the banner count at 8+2b+2c, and finally pairs of brand id and banner id. For b=3 and c=2,
	 * the category count sits at 13, categories fill 14 to 17, the banner count is at 18 and
	 * banners start at 19. It draws into whatever screen Jalderex_Lib.curr_activity names when the
	 * reply comes.
	 */
	public static class Response_Shop_Brands implements Jalderex_Lib.OnTaskCompleted {
		public void onTaskCompleted(String all_data) {
			try {
				Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>",
						"Response_Shop_Brands : " + all_data);

				Jalderex_Lib.curr_activity.findViewById(R.id.content)
						.setVisibility(View.VISIBLE);
				Jalderex_Lib.curr_activity.findViewById(R.id.loading)
						.setVisibility(View.GONE);

				// decode_data
				ArrayList<String> data_list = Jalderex_Lib.Json.decode(all_data);

				// result_data base declare
				Context curr_context = Jalderex_Lib.curr_activity
						.getApplicationContext();
				int too_small = Jalderex_Lib.Android.dp_to_px(1, curr_context);
				int small = Jalderex_Lib.Android.dp_to_px(2, curr_context);
				int mid = Jalderex_Lib.Android.dp_to_px(4, curr_context);
				int big = Jalderex_Lib.Android.dp_to_px(5, curr_context);
				int be = Jalderex_Lib.Android.dp_to_px(8, curr_context);
				int too_be = Jalderex_Lib.Android.dp_to_px(24, curr_context);
				int too_too_be = Jalderex_Lib.Android.dp_to_px(150, curr_context);

				int color_for_title = Jalderex_Lib.curr_activity.getResources()
						.getColor(R.color.text);
				int color_for_info = Jalderex_Lib.curr_activity.getResources()
						.getColor(R.color.text_lite);
				int color_for_action = Jalderex_Lib.curr_activity.getResources()
						.getColor(R.color.app_color);

				// init
				int count = 0;

				LinearLayout bg_ll = (LinearLayout) Jalderex_Lib.curr_activity
						.findViewById(R.id.ll_brand_box);

				/* pager 0,1,2,3,4,5 */
				int i = 0;
				String pager_id_0 = data_list.get(i++).trim();
				String pager_id_1 = data_list.get(i++).trim();
				String pager_id_2 = data_list.get(i++).trim();
				String pager_id_3 = data_list.get(i++).trim();
				String pager_id_4 = data_list.get(i++).trim();
				String pager_id_5 = data_list.get(i++).trim();

				// pager param
				@SuppressWarnings("rawtypes")
				Class[] list_activity_list = new Class[] {
						Activity_Shop_Category.class,
						Activity_Shop_Category.class,
						Activity_Shop_Category.class,
						Activity_Shop_Category.class,
						Activity_Shop_Category.class,
						Activity_Shop_Category.class };
				String[] pager_param = new String[] { pager_id_0, pager_id_1,
						pager_id_2, pager_id_3, pager_id_4, pager_id_5 };
				// Six slides from the shared brand slideshow images, two fifths of the screen
				// high. Each slide is matched with an Activity_Shop_Category entry and a pager id.
				new Jalderex_Slideshow(6, "1", "brand_banner",
						"img/share/brand_slideshow/", false, "jpg", 0, "_",
						Jalderex_Lib.Android.get_screen_height() * 2 / 5, false,
						list_activity_list, pager_param);

				// brand_list
				int brand_count = Integer.parseInt(data_list.get(6).trim());
				// i and count both start at the first brand pair. count indexes the values, while
				// i bounds the loop at 7 + 2b, and both move by 2 per brand.
				i = 7;
				count = 7;

				// four brand logos per row
				int brand_index = 0;
				LinearLayout ll = null;
				// With b=0 the body never runs and no brand row is added.
				while (i < ((brand_count * 2) + 7)) {

					int num = 0;
					String id = data_list.get(count + num++).trim();
					String name = data_list.get(count + num++).trim();
					count += 2;

					// A row starts at every fourth brand. With a weight sum of 4 and weight 1 per
					// cell, each cell takes a quarter of the width, so a last row of 2 brands
					// leaves half of it empty.
					if (brand_index % 4 == 0) {
						ll = new LinearLayout(curr_context);
						ll.setOrientation(LinearLayout.HORIZONTAL);
						ll.setGravity(Gravity.CENTER); // set to middle
						ll.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
						ll.setWeightSum(4);

						ll.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
						((LinearLayout.LayoutParams) ll.getLayoutParams()).gravity = Gravity.CENTER;
						bg_ll.addView(ll);
					}// if (brand_index % 4 == 0) {

					final LinearLayout ll_brand_cell = new LinearLayout(curr_context);
					ll_brand_cell.setOrientation(LinearLayout.VERTICAL);
					ll_brand_cell.setGravity(Gravity.CENTER); // set to middle
					ll_brand_cell.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
					ll_brand_cell.setBackgroundColor(Color.parseColor("#eeeeee"));

					ll_brand_cell.setLayoutParams(new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT));
					((LinearLayout.LayoutParams) ll_brand_cell.getLayoutParams())
							.setMargins(small, small, small, small);
					((LinearLayout.LayoutParams) ll_brand_cell.getLayoutParams()).gravity = Gravity.CENTER;
					((LinearLayout.LayoutParams) ll_brand_cell.getLayoutParams()).weight = 1;
					ll.addView(ll_brand_cell);
					// Opens the single-brand screen for the id read for this cell.
					ll_brand_cell.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							Jalderex_Lib.Android.open_activity(
									Activity_Shop_Brand.class, "" + id);
						}
					});

					// The logo shows the loading drawable until Image_Request.download handles the
					// png named "image-" plus the brand id.
					ImageView iv_logo = new ImageView(curr_context);
					iv_logo.setPadding(mid, mid, mid, mid);
					iv_logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
					iv_logo.setAdjustViewBounds(true);
					iv_logo.setImageDrawable(Jalderex_Lib.curr_activity
							.getResources().getDrawable(R.drawable.loading));
					iv_logo.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					((LinearLayout.LayoutParams) iv_logo.getLayoutParams()).gravity = Gravity.CENTER;
					ll_brand_cell.addView(iv_logo);
					Jalderex_Lib.Internet.Image_Request.download(
							"https://www.store.example/img/share/shop_brand_logo/",
							"image-" + id, iv_logo, false, R.drawable.nophoto,
							"png");

					i += 2;
					brand_index++;
				}// while

				// category_list
				int category_count = Integer.parseInt(data_list.get(7 + (2 * brand_count)).trim());
				// i becomes 8 + 2b, the index of the first category value, and count takes it
				// below as the base for the category loop.
				i += 1;
				
				// Categories go into a horizontal scroller, so any number of them fits on one
				// line.
				HorizontalScrollView hsv = new HorizontalScrollView(curr_context);
				hsv.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
				hsv.setVerticalScrollBarEnabled(false);
				hsv.setHorizontalScrollBarEnabled(false);
				hsv.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				bg_ll.addView(hsv);

				// category box
				LinearLayout category_box_ll = new LinearLayout(curr_context);
				category_box_ll.setOrientation(LinearLayout.HORIZONTAL);
				category_box_ll.setGravity(Gravity.CENTER); // set to middle
				category_box_ll.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
				category_box_ll.setPadding(mid, mid, mid, mid);
				category_box_ll.setWeightSum(4);
				category_box_ll.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				((LinearLayout.LayoutParams) category_box_ll
						.getLayoutParams()).setMargins(0, be, 0, 0);
				((LinearLayout.LayoutParams) category_box_ll
						.getLayoutParams()).gravity = Gravity.CENTER;
				hsv.addView(category_box_ll);

				// category_list
				count = i;
				// i steps by 2 from 0 up to 2c, and reads each id and title at count+i and
				// count+i+1.
				for (i = 0; i < (category_count * 2); i += 2) {

					int num = 0;
					String id = data_list.get(count + i + num++).trim();
					String title = data_list.get(count + i + num++).trim();

					TextView tv_category = new TextView(curr_context);
					tv_category.setText(title);
					tv_category.setMaxLines(1);
					tv_category.setSingleLine(true);
					tv_category.setPadding(mid, mid, mid, mid);
					tv_category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					// The first category is highlighted when none is chosen. Otherwise the
					// highlighted one is the category whose id equals category_id.
					tv_category
							.setTextColor(category_id.isEmpty() && i == 0
									|| category_id.equals(id) ? color_for_action
									: color_for_title);
					tv_category.setBackgroundColor(Color.parseColor("#eeeeee"));
					tv_category.setGravity(Gravity.CENTER);

					tv_category
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					((LinearLayout.LayoutParams) tv_category.getLayoutParams())
							.setMargins(small, small, small, small);
					((LinearLayout.LayoutParams) tv_category.getLayoutParams()).gravity = Gravity.CENTER;
					category_box_ll.addView(tv_category);
					tv_category.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {
							// Stores the tapped id in the static filter and rebuilds the screen,
							// so the next request asks for this category and the strip highlights
							// it.
							category_id = id;
							Jalderex_Lib.Android.refresh_activity();
						}
					});
				}// for
				
				// The strip runs right to left, so scrolling to its right end shows the first
				// categories.
				hsv.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				
				
				// banner_list
				int banner_count = Integer.parseInt(data_list.get(8 + (2 * brand_count) + (2 * category_count)).trim());

				// Moves count past the c category pairs and the banner count to 9 + 2b + 2c, where
				// the first banner pair starts.
				count += (category_count * 2) + 1;
				for (i = 0; i < (banner_count * 2); i += 2) {
					
					int num = 0;
					String brand_id = data_list.get(count + i + num++).trim();
					String banner_id = data_list.get(count + i + num++).trim();

					// Each banner fills the width and shows the jpg named "banner_0-" plus its
					// brand id; tapping it opens that brand's page.
					ImageView iv_banner = new ImageView(curr_context);
					iv_banner.setPadding(small, small, small, small);
					iv_banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
					iv_banner.setAdjustViewBounds(true);
					iv_banner.setImageDrawable(Jalderex_Lib.curr_activity
							.getResources().getDrawable(R.drawable.loading));
					iv_banner.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					((LinearLayout.LayoutParams) iv_banner.getLayoutParams()).gravity = Gravity.CENTER;
					bg_ll.addView(iv_banner);
					Jalderex_Lib.Internet.Image_Request
							.download("https://www.store.example/img/share/shop_brand_banner/",
									"banner_0-" + brand_id, iv_banner, false,
									R.drawable.nophoto, "jpg");
					
					iv_banner.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							Jalderex_Lib.Android.open_activity(
									Activity_Shop_Brand.class, "" + brand_id);
						}
					});
				}// for
				
				// Fonts are applied again so that they also reach the views created above.
				Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity
						.findViewById(R.id.bg));
			} catch (Exception e) {
				// A short or malformed reply stops drawing at the failing index. Views built
				// before that point stay, and the raw reply goes to log_file.
				e.printStackTrace();
				Jalderex_Lib.Android.echo_stack_trace(e);
				Jalderex_Lib.Android.log_file(all_data);
			}
		}// onTaskCompleted
	}// class Response

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		Jalderex_Service_Provider_Lib.menu_v_click(position);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes this screen the target of the view lookups done by the static handler.
		Jalderex_Lib.curr_activity = this;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Only repoints curr_activity; no new request is sent, so the screen keeps what it already
		// drew.
		Jalderex_Lib.curr_activity = this;
	}

}
