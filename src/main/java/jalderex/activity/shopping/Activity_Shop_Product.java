/*
 * Shows one shop product by fetching it from the server, then building colour swatches, option
 * pickers, similar-product cards, rating stars and media from the reply. onCreate and onRestart
 * set the shared static product_id and Jalderex_Lib.curr_activity, then call init, which resets
 * the selections, shows a loading spinner, sends the product request and wires the tab, comment,
 * favourites and cart buttons. Every view is found through Jalderex_Lib.curr_activity rather than
 * this, so the static helpers and callbacks act on whichever screen is current. The product
 * callback ignores replies for a screen that is no longer current, and the feature and comment
 * tabs fetch their rows only on first use.
 */
package jalderex.activity.shopping;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.activity.social_media.Activity_Full_Screen_Video;
import jalderex.activity.user.Activity_User;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.NavigationDrawerFragment;
import jalderex.com.jalderex_module.Jalderex_Animation;
import jalderex.com.jalderex_module.Jalderex_Slideshow;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Also receives navigation drawer selections through NavigationDrawerCallbacks and passes them on
 * to the shared menu handler.
 */
public class Activity_Shop_Product extends ActionBarActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	private static final String bg_color = "#88111111";

	/**
	 * Static, so every instance shares them. Opening a similar product starts this activity again
	 * and overwrites product_id; each screen puts its own back when it returns. product_title and
	 * product_price are filled when the product response arrives.
	 */
	public static String product_id = "", product_price = "",
			product_title = "";
	/** The product this screen shows; onRestart puts it back into product_id. */
	private String own_product_id;
	/**
	 * Title of the colour swatch currently picked. setup_colors sets it to the first swatch's
	 * title, and a tap on a swatch replaces it; init resets it to empty, so a product with no
	 * colours leaves it empty.
	 */
	public static String selected_color;
	/**
	 * Parallel to selected_custom_field_multiple_values: the option group title at position i goes
	 * with the value at the same position. setup_custom_field_multiple adds one pair per group for
	 * its first value, and tapping another value changes only the value at the group's index.
	 */
	public static ArrayList selected_custom_field_multiple_titles;
	public static ArrayList selected_custom_field_multiple_values;
	/**
	 * The slideshow built from the latest product reply. It is static, so a later reply on any
	 * screen replaces it.
	 */
	public static Jalderex_Slideshow jalderex_slideshow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The library setup calls below run before init, and init reads every view through
		// Jalderex_Lib.curr_activity.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_product);
		Jalderex_Lib.UI.init_without_action_bar(this, getSupportActionBar());
		Jalderex_Service_Provider_Lib.init(getApplicationContext(), this);
		Jalderex_Service_Provider_Lib.menu_h_init();
		Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity
				.findViewById(R.id.bg));
		// With no extras, product_id keeps whatever value the static field already holds, which
		// may come from another screen.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			product_id = extras.getString("key");
		// Copies the static id into this instance, because a similar-product screen opened on top
		// overwrites the shared field.
		own_product_id = product_id;
		Jalderex_Service_Provider_Lib.menu_top_init(false);
		// init() reaches every view through Jalderex_Lib.curr_activity, so that must already point at
		// this activity when it runs.
		init();
	}

	/**
	 * Runs on every create and restart. The selection state is reset first, so the lists filled by
	 * the new product reply do not keep entries from an earlier load.
	 */
	private static void init() {
		selected_color = "";
		selected_custom_field_multiple_titles = new ArrayList();
		selected_custom_field_multiple_values = new ArrayList();

		// Content stays hidden behind the rotating spinner until Response_Shop_Product makes it
		// visible and hides the spinner.
		Jalderex_Lib.curr_activity.findViewById(R.id.content).setVisibility(
				View.GONE);
		Jalderex_Lib.curr_activity.findViewById(R.id.loading).setVisibility(
				View.VISIBLE);
		Jalderex_Animation
				.initRotation((ImageView) Jalderex_Lib.curr_activity
						.findViewById(R.id.loading));

		// The tab-info spinner starts hidden; only the feature and comment tabs show it while
		// their lists are being fetched.
		Jalderex_Lib.curr_activity.findViewById(R.id.loading_product_info)
				.setVisibility(View.GONE);
		Jalderex_Animation.initRotation((ImageView) Jalderex_Lib.curr_activity
				.findViewById(R.id.loading_product_info));
		// The callback object is created here, so it records the activity that is current at
		// request time and later compares against it.
		new Jalderex_Lib.Internet.Data_Request_Ex(new Response_Shop_Product())
				.add_param_data("param0", Jalderex_Service_Provider_Lib.REQUEST_SHOP_PRODUCT)
				.add_param_data("product_id", "" + product_id).request();

		Jalderex_Lib.curr_activity.findViewById(R.id.tv_save_product_comment)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The three fields are read once. The checks below then run in order name,
						// email, message, so only the first empty one is reported.
						String
						name = ((EditText) Jalderex_Lib.curr_activity
								.findViewById(R.id.et_comment_name)).getText()
								.toString(), email = ((EditText) Jalderex_Lib.curr_activity
								.findViewById(R.id.et_comment_email))
								.getText().toString(), msg = ((EditText) Jalderex_Lib.curr_activity
								.findViewById(R.id.et_comment_msg)).getText()
								.toString();
						if (name.isEmpty())
							Jalderex_Lib.Android
									.echo("\u0646\u0627\u0645 \u0631\u0627 \u0648\u0627\u0631\u062F \u06A9\u0646\u06CC\u062F");
						else if (email.isEmpty())
							Jalderex_Lib.Android
									.echo("\u0627\u06CC\u0645\u06CC \u0631\u0627 \u0648\u0627\u0631\u062F \u06A9\u0646\u06CC\u062F");
						else if (msg.isEmpty())
							Jalderex_Lib.Android
									.echo("\u067E\u06CC\u0627\u0645 \u0631\u0627 \u0648\u0627\u0631\u062F \u06A9\u0646\u06CC\u062F");
						else {
							((EditText) Jalderex_Lib.curr_activity
									.findViewById(R.id.et_comment_name))
									.setText("");
							((EditText) Jalderex_Lib.curr_activity
									.findViewById(R.id.et_comment_email))
									.setText("");
							((EditText) Jalderex_Lib.curr_activity
									.findViewById(R.id.et_comment_msg))
									.setText("");
							// Passes no callback, so the server reply is never read, and the
							// confirmation below is shown whatever the server returns.
							new Jalderex_Lib.Internet.Data_Request_Ex(null)
									.add_param_data("param0", Jalderex_Service_Provider_Lib.REQUEST_SHOP_PRODUCT_COMMENT_SAVE)
									.add_param_data("product_id",
											"" + product_id)
									.add_param_data("name", name)
									.add_param_data("email", email)
									.add_param_data("msg", msg).request();
							Jalderex_Lib.Android
									.echo("\u067E\u06CC\u0627\u0645 \u0634\u0645\u0627 \u062F\u0631 \u0633\u06CC\u0633\u062A\u0645 \u062B\u0628\u062A \u0634\u062F \u0648 \u067E\u0633 \u0627\u0632 \u062A\u0627\u06CC\u06CC\u062F \u0645\u062F\u06CC\u0631 \u0646\u0645\u0627\u06CC\u0634 \u062F\u0627\u062F\u0647 \u062E\u0648\u0627\u0647\u062F \u0634\u062F");
						}
					}
				});

		Jalderex_Lib.curr_activity.findViewById(R.id.ll_add_to_favorites)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only a signed-in user sends the favourites request. Anyone else gets a
						// message and is sent to the user screen, and nothing is sent for this
						// product.
						if (Jalderex_Lib.User.is_signin()) {
							new Jalderex_Lib.Internet.Data_Request_Ex(null)
									.add_param_data("param0", Jalderex_Service_Provider_Lib.REQUEST_SHOP_PRODUCT_FAVORITES_ADD)
									.add_param_data("product_id",
											"" + product_id).request();
							Jalderex_Lib.Android
									.echo("\u0628\u0647 \u0644\u06CC\u0633\u062A \u0639\u0644\u0627\u0642\u0647 \u0645\u0646\u062F\u06CC \u0647\u0627 \u0627\u0636\u0627\u0641\u0647 \u0634\u062F");
						} else {
							Jalderex_Lib.Android
									.echo("\u0627\u0628\u062A\u062F\u0627 \u0648\u0627\u0631\u062F \u062D\u0633\u0627\u0628 \u06A9\u0627\u0631\u0628\u0631\u06CC \u062E\u0648\u062F \u0634\u0648\u06CC\u062F");
							Jalderex_Lib.Android
									.open_activity(Activity_User.class);
						}
					}
				});

		Jalderex_Lib.curr_activity.findViewById(R.id.tv_btn_product_feature)
				.setOnClickListener(new View.OnClickListener() {
					// Highlights this tab in the app colour and greys the other two. The same
					// pattern repeats in the review and comment tab handlers.
					public void onClick(View v) {
						((TextView) Jalderex_Lib.curr_activity
								.findViewById(R.id.tv_btn_product_feature))
								.setTextColor(Jalderex_Lib.curr_activity
										.getResources().getColor(
												R.color.app_color));
						((TextView) Jalderex_Lib.curr_activity
								.findViewById(R.id.tv_btn_product_review))
								.setTextColor(Jalderex_Lib.curr_activity
										.getResources().getColor(
												R.color.text_lite));
						((TextView) Jalderex_Lib.curr_activity
								.findViewById(R.id.tv_btn_product_comment))
								.setTextColor(Jalderex_Lib.curr_activity
										.getResources().getColor(
												R.color.text_lite));

						Jalderex_Lib.curr_activity.findViewById(
								R.id.ll_product_comment).setVisibility(
								View.GONE);
						Jalderex_Lib.curr_activity.findViewById(
								R.id.tv_product_review).setVisibility(View.GONE);
						// The child count of the feature list is used as the "already loaded"
						// flag. While it is empty, each tap hides the list, shows the spinner and
						// sends a new request, and Response_Shop_Product_Feature shows the list
						// again.
						if (((LinearLayout) Jalderex_Lib.curr_activity
								.findViewById(R.id.ll_product_feature))
								.getChildCount() == 0) { // empty
							Jalderex_Lib.curr_activity.findViewById(
									R.id.ll_product_feature).setVisibility(
									View.GONE);
							Jalderex_Lib.curr_activity.findViewById(
									R.id.loading_product_info).setVisibility(
									View.VISIBLE);
							new Jalderex_Lib.Internet.Data_Request_Ex(
									new Response_Shop_Product_Feature())
									.add_param_data("param0", Jalderex_Service_Provider_Lib.REQUEST_SHOP_PRODUCT_FEATURE)
									.add_param_data("product_id",
											"" + product_id).request();
						} else {
							Jalderex_Lib.curr_activity.findViewById(
									R.id.ll_product_feature).setVisibility(
									View.VISIBLE);
							Jalderex_Lib.curr_activity.findViewById(
									R.id.loading_product_info).setVisibility(
									View.GONE);
						}
					}
				});

		Jalderex_Lib.curr_activity.findViewById(R.id.tv_btn_product_review)
				.setOnClickListener(new View.OnClickListener() {
					// The review text was already set by Response_Shop_Product, so this tab only
					// switches visibility and needs no request.
					public void onClick(View v) {
						((TextView) Jalderex_Lib.curr_activity
								.findViewById(R.id.tv_btn_product_review))
								.setTextColor(Jalderex_Lib.curr_activity
										.getResources().getColor(
												R.color.app_color));
						((TextView) Jalderex_Lib.curr_activity
								.findViewById(R.id.tv_btn_product_feature))
								.setTextColor(Jalderex_Lib.curr_activity
										.getResources().getColor(
												R.color.text_lite));
						((TextView) Jalderex_Lib.curr_activity
								.findViewById(R.id.tv_btn_product_comment))
								.setTextColor(Jalderex_Lib.curr_activity
										.getResources().getColor(
												R.color.text_lite));

						Jalderex_Lib.curr_activity.findViewById(
								R.id.ll_product_feature).setVisibility(
								View.GONE);
						Jalderex_Lib.curr_activity.findViewById(
								R.id.ll_product_comment).setVisibility(
								View.GONE);
						Jalderex_Lib.curr_activity.findViewById(
								R.id.tv_product_review)
								.setVisibility(View.VISIBLE);

						// Hides the spinner in case a feature or comment fetch left it visible
						// when the user switched tabs.
						Jalderex_Lib.curr_activity.findViewById(
								R.id.loading_product_info).setVisibility(
								View.GONE);
					}
				});

		Jalderex_Lib.curr_activity.findViewById(R.id.tv_btn_product_comment)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((TextView) Jalderex_Lib.curr_activity
								.findViewById(R.id.tv_btn_product_comment))
								.setTextColor(Jalderex_Lib.curr_activity
										.getResources().getColor(
												R.color.app_color));
						((TextView) Jalderex_Lib.curr_activity
								.findViewById(R.id.tv_btn_product_feature))
								.setTextColor(Jalderex_Lib.curr_activity
										.getResources().getColor(
												R.color.text_lite));
						((TextView) Jalderex_Lib.curr_activity
								.findViewById(R.id.tv_btn_product_review))
								.setTextColor(Jalderex_Lib.curr_activity
										.getResources().getColor(
												R.color.text_lite));

						Jalderex_Lib.curr_activity.findViewById(
								R.id.ll_product_feature).setVisibility(
								View.GONE);
						Jalderex_Lib.curr_activity.findViewById(
								R.id.tv_product_review).setVisibility(View.GONE);

						// Works like the feature tab, but the check is on the inner message list,
						// while visibility is switched on the outer comment block that also holds
						// the comment form.
						if (((LinearLayout) Jalderex_Lib.curr_activity
								.findViewById(R.id.ll_product_comment_msgs))
								.getChildCount() == 0) { // empty
							Jalderex_Lib.curr_activity.findViewById(
									R.id.ll_product_comment).setVisibility(
									View.GONE);

							Jalderex_Lib.curr_activity.findViewById(
									R.id.loading_product_info).setVisibility(
									View.VISIBLE);
							new Jalderex_Lib.Internet.Data_Request_Ex(
									new Response_Shop_Product_Comment())
									.add_param_data("param0", Jalderex_Service_Provider_Lib.REQUEST_SHOP_PRODUCT_COMMENT)
									.add_param_data("product_id",
											"" + product_id).request();
						} else {
							Jalderex_Lib.curr_activity.findViewById(
									R.id.ll_product_comment).setVisibility(
									View.VISIBLE);

							Jalderex_Lib.curr_activity.findViewById(
									R.id.loading_product_info).setVisibility(
									View.GONE);
						}
					}
				});

		Jalderex_Lib.curr_activity.findViewById(R.id.tv_add_to_cart)
				.setOnClickListener(new View.OnClickListener() {
					// Opens the cart screen, passing the string "1" as its extra. No product id,
					// colour or option is passed in this call.
					public void onClick(View v) {
						Jalderex_Lib.Android.open_activity(
								Activity_Shopping_Cart.class, "1");
					}
				});
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// The drawer position is handled entirely by the service provider library.
		Jalderex_Service_Provider_Lib.menu_v_click(position);
	}

	public void onResume() {
		// Makes this screen the target for every curr_activity lookup again when it returns to the
		// front, for example after another product screen opened on top is closed.
		super.onResume();
		Jalderex_Lib.curr_activity = this;
	}

	/**
	 * curr_activity and product_id are set before init() because init() looks up views through
	 * the one and requests the other. Coming back from a stopped state reloads this screen's
	 * product and refreshes the cart count.
	 */
	public void onRestart() {
		// Reloads the whole product on each return from a stopped state, so values that changed
		// elsewhere, such as the rating, are shown fresh.
		super.onRestart();
		Jalderex_Lib.curr_activity = this;
		product_id = own_product_id;
		init();
		Activity_Shopping_Cart.display_cart_num();
	}

	/**
	 * point is 1 to 5, matching which star was tapped. The activity is refreshed right after the
	 * request is queued, so it does not wait for Response_Rating to reply.
	 */
	private static void rating_request(int point) {
		new Jalderex_Lib.Internet.Data_Request_Ex(new Response_Rating())
				.add_param_data("param0", Jalderex_Service_Provider_Lib.REQUEST_SHOP_PRODUCT_SAVE_RATE)
				.add_param_data("product_id", "" + product_id)
				.add_param_data("point", "" + point).request();
		Jalderex_Lib.Android.refresh_activity();
	}

	private static void setup_colors(String colors) {
		// With no colours the heading is hidden and selected_color stays empty, as set by init.
		if (colors.isEmpty()) {
			Jalderex_Lib.curr_activity.findViewById(R.id.tv_color_title)
					.setVisibility(View.GONE);
			return;
		}
		// The string alternates hex code and title, so "ff0000-Red-00ff00-Green" gives two
		// swatches: hex "ff0000" titled "Red", then hex "00ff00" titled "Green". Hex codes go
		// without "#"; it is added when the bubble is built.
		final String[] ar_colors = colors.split("-");
		LinearLayout ll_colors = (LinearLayout) Jalderex_Lib.curr_activity
				.findViewById(R.id.ll_color_box);
		// Clears the swatches of any earlier reply before adding new ones.
		ll_colors.removeAllViews();
		Context context = Jalderex_Lib.curr_activity.getApplicationContext();
		final int padding = Jalderex_Lib.Android.dp_to_px(4, context);
		final int color_circle_size = Jalderex_Lib.Android.dp_to_px(48, context);
		final int color_title_margin_top = Jalderex_Lib.Android
				.dp_to_px(1, context);
		final int color_title_text_size_px = Jalderex_Lib.Android.dp_to_px(5,
				context);
		final int custom_field_title_text_size_px = Jalderex_Lib.Android
				.dp_to_px(10, context);
		final int custom_field_text_size_px = Jalderex_Lib.Android.dp_to_px(11,
				context);
		final int slider_box_height_px = Jalderex_Lib.Android.dp_to_px(80, context);
		final int text_color = Jalderex_Lib.curr_activity.getResources().getColor(
				R.color.text);
		final int title_color = Jalderex_Lib.curr_activity.getResources()
				.getColor(R.color.text_lite);
		LinearLayout ll_features = (LinearLayout) Jalderex_Lib.curr_activity
				.findViewById(R.id.ll_product_feature);
		// Steps by two because each swatch uses a hex entry and a title entry.
		for (int count = 0; count < ar_colors.length; count = count + 2) {
			final String color_hex = ar_colors[count];
			final String color_title = ar_colors[count + 1];

			LinearLayout ll_color = new LinearLayout(context);
			ll_color.setOrientation(LinearLayout.VERTICAL);
			ll_color.setGravity(Gravity.TOP | Gravity.RIGHT);
			ll_color.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			// The first swatch starts selected. It gets the selected background and its title goes
			// into selected_color, so a colour is chosen without any tap.
			if (count == 0) {
				ll_color.setBackgroundColor(Color.parseColor("#dddddd"));
				selected_color = color_title;
			}
			ll_color.setPadding(padding, padding, padding, padding);
			android.widget.LinearLayout.LayoutParams llParam = new android.widget.LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			ll_color.setLayoutParams(llParam);
			ll_colors.addView(ll_color);
			ll_color.setOnClickListener(new View.OnClickListener() {
				// Child 1 of the swatch is its title text, since child 0 is the bubble. All
				// siblings are reset to white before the tapped one is given the selected shade,
				// so only one looks selected.
				public void onClick(View v) {
					selected_color = ((TextView) ((LinearLayout) v)
							.getChildAt(1)).getText().toString();
					LinearLayout ll = (LinearLayout) v.getParent();
					for (int i = 0; i < ll.getChildCount(); i++) {
						ll.getChildAt(i).setBackgroundColor(
								Color.parseColor("#ffffff"));
					}
					v.setBackgroundColor(Color.parseColor("#dddddd"));
				}
			});
			// The bubble is sized to a 48dp square. Its circle radius is taken from the measured
			// width once layout has run.
			Bubble_Color bubble = new Bubble_Color(Jalderex_Lib.curr_activity.getApplicationContext(), "#"+color_hex);
			bubble.setPadding(padding, padding, padding, padding);
			android.widget.LinearLayout.LayoutParams bLLParam = new android.widget.LinearLayout.LayoutParams(
					color_circle_size, color_circle_size);
			bLLParam.gravity = Gravity.CENTER;
			bubble.setLayoutParams(bLLParam);
			ll_color.addView(bubble);

			TextView tv_color_title = new TextView(context);
			tv_color_title.setText(color_title);
			tv_color_title.setPadding(0, color_title_margin_top, 0,
					color_title_margin_top);
			tv_color_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			tv_color_title.setTextColor(text_color);
			tv_color_title.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lLLParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lLLParam.gravity = Gravity.CENTER;
			tv_color_title.setLayoutParams(lLLParam);
			ll_color.addView(tv_color_title);
		}
	}

	/**
	 * A view that draws a filled, anti-aliased circle in one colour. The colour is fixed when it
	 * is constructed, and the radius is set on the first layout pass.
	 */
	public static class Bubble_Color extends View {
		/**
		 * Default colour, used only by the XML constructor. The string constructor replaces it
		 * before the paint is created.
		 */
		private String COLOR_HEX = "#E74300";
		private final Paint drawPaint;
		/**
		 * Radius and centre offset in pixels. It stays 0 until the first global layout, so a draw
		 * before that shows nothing.
		 */
		private float size;

		public Bubble_Color(Context context, AttributeSet attrs) {
			super(context, attrs);

			drawPaint = new Paint();
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
			// bad hex value from the server fails here during construction.
			drawPaint.setColor(Color.parseColor(COLOR_HEX));
			drawPaint.setAntiAlias(true);

			setOnMeasureCallback();
		}

		public Bubble_Color(Context context, String color_hex) {
			super(context);
			COLOR_HEX = color_hex;

			drawPaint = new Paint();
			drawPaint.setColor(Color.parseColor(COLOR_HEX));
			drawPaint.setAntiAlias(true);

			setOnMeasureCallback();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// Centre and radius are equal, so the circle touches the left and top edges. With a
			// measured width of 144 px, size is 72 and the circle spans 0 to 144 in both
			// directions.
			canvas.drawCircle(size, size, size, drawPaint);
		}

		/**
		 * The listener is registered in the constructor because the measured width is not known
		 * until a layout pass has happened.
		 */
		private void setOnMeasureCallback() {
			getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// Removes itself on the first call, so size is measured only once. A
							// later resize does not change the circle.
							removeOnGlobalLayoutListener(this);
							// The view has been measured
							size = getMeasuredWidth() / 2;
						}
					});
		}

		private void removeOnGlobalLayoutListener(
				ViewTreeObserver.OnGlobalLayoutListener listener) {
			// removeOnGlobalLayoutListener exists only from JELLY_BEAN on; older releases provide
			// only the removeGlobalOnLayoutListener spelling.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				getViewTreeObserver().removeGlobalOnLayoutListener(listener);
			} else {
				getViewTreeObserver().removeOnGlobalLayoutListener(listener);
			}
		}
	}

	/**
	 * Builds one option group from a string such as "Size~S-M-L": a heading "Size" and three
	 * tappable values, with "S" selected. It is called once for each reply entry from index 18 on,
	 * adding to a container the caller cleared.
	 */
	private static void setup_custom_field_multiple(String data) {
		if (data.isEmpty())
			return;
		// Any failure while parsing or building this group is caught below and shown with its
		// input, so the remaining groups are still built.
		try{
		final String[] pices = data.split("~");
		LinearLayout ll_custom_field_multiple = (LinearLayout) Jalderex_Lib.curr_activity
				.findViewById(R.id.ll_custom_field_multiple);
		Context context = Jalderex_Lib.curr_activity.getApplicationContext();
		final int padding = Jalderex_Lib.Android.dp_to_px(4, context);
		final int color_circle_size = Jalderex_Lib.Android.dp_to_px(48, context);
		final int color_title_margin_top = Jalderex_Lib.Android
				.dp_to_px(1, context);
		final int custom_field_title_padding = Jalderex_Lib.Android.dp_to_px(5,
				context);
		final int padding_px = Jalderex_Lib.Android.dp_to_px(8, context);
		final int custom_field_text_size_px = Jalderex_Lib.Android.dp_to_px(11,
				context);
		final int slider_box_height_px = Jalderex_Lib.Android.dp_to_px(80, context);
		final int text_color = Jalderex_Lib.curr_activity.getResources().getColor(
				R.color.text);
		final int title_color = Jalderex_Lib.curr_activity.getResources()
				.getColor(R.color.text_lite);
		final int app_color = Jalderex_Lib.curr_activity.getResources().getColor(
				R.color.app_color);

		TextView tv_custom_field_title = new TextView(context);
		// The heading is added before the check for values, so a group with no "~" shows just its
		// title.
		tv_custom_field_title.setText(pices[0]);
		tv_custom_field_title.setPadding(custom_field_title_padding,
				custom_field_title_padding, custom_field_title_padding,
				custom_field_title_padding);
		tv_custom_field_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv_custom_field_title.setTextColor(app_color);
		tv_custom_field_title.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams lLLParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lLLParam.gravity = Gravity.RIGHT;
		tv_custom_field_title.setLayoutParams(lLLParam);
		ll_custom_field_multiple.addView(tv_custom_field_title);

		// With no "~" part, no values are built and no entry is added to the selection lists for
		// this group.
		if (pices.length == 1)
			return;

		final String[] ar_custom_field = pices[1].split("-");

		LinearLayout ll_custom_field = new LinearLayout(context);
		ll_custom_field.setOrientation(LinearLayout.HORIZONTAL);
		ll_custom_field.setGravity(Gravity.CENTER);
		ll_custom_field.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		ll_custom_field.setPadding(padding, padding, padding, padding);
		android.widget.LinearLayout.LayoutParams llParam = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llParam.gravity = Gravity.CENTER;
		ll_custom_field.setLayoutParams(llParam);
		ll_custom_field_multiple.addView(ll_custom_field);

		for (int count = 0; count < ar_custom_field.length; count++) {
			final String value = ar_custom_field[count];

			LinearLayout ll_value = new LinearLayout(context);
			ll_value.setOrientation(LinearLayout.VERTICAL);
			ll_value.setGravity(Gravity.TOP | Gravity.RIGHT);
			ll_value.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			// Records the first value as this group's selection and marks it selected, so every
			// group with values has an entry before any tap.
			if (count == 0){
				ll_value.setBackgroundColor(Color.parseColor("#dddddd"));
				selected_custom_field_multiple_titles.add(pices[0]);
				selected_custom_field_multiple_values.add(value);
			}
			ll_value.setPadding(padding, padding, padding, padding);
			android.widget.LinearLayout.LayoutParams custom_fieldLLParam = new android.widget.LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			custom_fieldLLParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			ll_value.setLayoutParams(custom_fieldLLParam);
			ll_custom_field.addView(ll_value);
			ll_value.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Finds the group by its title in the parallel lists. If two groups share a
					// title, indexOf returns the first, so both update the same entry.
					int index = selected_custom_field_multiple_titles.indexOf(pices[0]);
					if(index == -1){
						selected_custom_field_multiple_titles.add(pices[0]);
						// Child 0 of the tapped box is its value text, the only child it has.
						selected_custom_field_multiple_values.add(((TextView) ((LinearLayout) v)
								.getChildAt(0)).getText().toString());
					}else{
						selected_custom_field_multiple_values.set(index, ((TextView) ((LinearLayout) v)
								.getChildAt(0)).getText().toString());
					}
					// Clears the shading of every value in this group's row only; other groups
					// keep their selection.
					LinearLayout ll = (LinearLayout) v.getParent();
					for (int i = 0; i < ll.getChildCount(); i++) {
						ll.getChildAt(i).setBackgroundColor(
								Color.parseColor("#ffffff"));
					}
					v.setBackgroundColor(Color.parseColor("#dddddd"));
				}
			});
			TextView tv_custom_field_value = new TextView(context);
			tv_custom_field_value.setText(value);
			tv_custom_field_value.setPadding(padding_px, padding, padding_px,
					padding);
			tv_custom_field_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv_custom_field_value.setTextColor(text_color);
			tv_custom_field_value.setGravity(Gravity.CENTER);
			lLLParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lLLParam.gravity = Gravity.CENTER;
			tv_custom_field_value.setLayoutParams(lLLParam);
			ll_value.addView(tv_custom_field_value);
		}
		}catch(Exception e){
			Jalderex_Lib.Android.echo(data+" : "+e.getMessage());
			Jalderex_Lib.Android.echo_stack_trace(e);
			e.printStackTrace();
		}
	}

	/**
	 * Builds a horizontal row of product cards from "id-title-price" triples. For example,
	 * "12-Lamp-5000-15-Desk-90000" gives two cards, for products 12 and 15.
	 */
	private static void setup_similar_product(String data) {
		if (data.isEmpty())
			return;
		final String[] pices = data.split("-");
		LinearLayout ll_similar_product = (LinearLayout) Jalderex_Lib.curr_activity
				.findViewById(R.id.ll_similar_product);
		// Clears any earlier reply's cards first, so a reload does not duplicate the row.
		ll_similar_product.removeAllViews();
		Context context = Jalderex_Lib.curr_activity.getApplicationContext();
		final int padding = Jalderex_Lib.Android.dp_to_px(4, context);
		final int color_circle_size = Jalderex_Lib.Android.dp_to_px(48, context);
		final int color_title_margin_top = Jalderex_Lib.Android
				.dp_to_px(1, context);
		final int similar_product_item_padding = Jalderex_Lib.Android.dp_to_px(5,
				context);
		final int similar_product_item_content_padding = Jalderex_Lib.Android
				.dp_to_px(8, context);
		final int custom_field_title_text_size_px = Jalderex_Lib.Android
				.dp_to_px(10, context);
		final int custom_field_text_size_px = Jalderex_Lib.Android.dp_to_px(11,
				context);
		final int slider_box_height_px = Jalderex_Lib.Android.dp_to_px(80, context);
		final int similar_product_img_size_px = Jalderex_Lib.Android.dp_to_px(150,
				context);
		final int text_color = Jalderex_Lib.curr_activity.getResources().getColor(
				R.color.text);
		final int app_color = Jalderex_Lib.curr_activity.getResources()
				.getColor(R.color.app_color);
		final int title_color = Jalderex_Lib.curr_activity.getResources().getColor(
				R.color.text_lite);

		LinearLayout ll_features = (LinearLayout) Jalderex_Lib.curr_activity
				.findViewById(R.id.ll_product_feature);
		// Steps by three because each card uses an id, a title and a price entry.
		for (int count = 0; count < pices.length; count = count + 3) {
			final String pid = pices[count];
			final String title = pices[count + 1];
			final String price = pices[count + 2];

			LinearLayout ll_product = new LinearLayout(context);
			ll_product.setOrientation(LinearLayout.VERTICAL);
			ll_product.setGravity(Gravity.TOP | Gravity.RIGHT);
			ll_product.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			ll_product.setBackgroundDrawable(Jalderex_Lib.curr_activity
					.getResources().getDrawable(R.drawable.shop_product));
			ll_product.setPadding(similar_product_item_content_padding,
					similar_product_item_content_padding,
					similar_product_item_content_padding,
					similar_product_item_content_padding);
			android.widget.LinearLayout.LayoutParams llParam = new android.widget.LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llParam.setMargins(similar_product_item_content_padding, 0, 0, 0);
			llParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			ll_product.setLayoutParams(llParam);
			ll_similar_product.addView(ll_product);
			// Opens another copy of this screen with the tapped product's id. That new screen's
			// onCreate overwrites the shared product_id, and this screen restores its own id in
			// onRestart.
			ll_product.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Jalderex_Lib.Android.open_activity(Activity_Shop_Product.class, ""
							+ pid);
				}
			});

			ImageView iv_product_img = new ImageView(context);
			iv_product_img.setPadding(
					similar_product_item_padding,
					similar_product_item_padding,
					similar_product_item_padding,
					similar_product_item_padding);
			iv_product_img.setScaleType(ScaleType.FIT_CENTER);
			iv_product_img.setAdjustViewBounds(true);
			// Shows the loading drawable until the download replaces it. The download is given
			// nophoto as its fallback image.
			iv_product_img.setImageDrawable(Jalderex_Lib.curr_activity
					.getResources().getDrawable(R.drawable.loading));
			iv_product_img.setLayoutParams(new LinearLayout.LayoutParams(
					similar_product_img_size_px, similar_product_img_size_px));
			ll_product.addView(iv_product_img);
			// Asks for the file named "image-0-" plus the id, for example "image-0-12", with the
			// "jpg" extension passed alongside.
			Jalderex_Lib.Internet.Image_Request.download(
					"https://www.shop.example/img/share/product/", "image-0-"
							+ pid, iv_product_img, false, R.drawable.nophoto,
					"jpg");

			TextView tv_product_title = new TextView(context);
			tv_product_title.setText(title);
			tv_product_title.setPadding(color_title_margin_top,
					color_title_margin_top, color_title_margin_top,
					color_title_margin_top);
			tv_product_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv_product_title.setTextColor(text_color);
			tv_product_title.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lLLParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lLLParam.gravity = Gravity.CENTER;
			tv_product_title.setLayoutParams(lLLParam);
			ll_product.addView(tv_product_title);

			TextView tv_product_price = new TextView(context);
			tv_product_price
					.setText(price
							+ "ریال");
			tv_product_price.setPadding(0, color_title_margin_top, 0,
					color_title_margin_top);
			tv_product_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			tv_product_price.setTextColor(app_color);
			tv_product_price.setGravity(Gravity.CENTER);
			lLLParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lLLParam.gravity = Gravity.CENTER;
			tv_product_price.setLayoutParams(lLLParam);
			ll_product.addView(tv_product_price);
		}
	}

	// =========================================================================================================
	// EVENTS
	public static class Response_Shop_Product implements
			Jalderex_Lib.OnTaskCompleted {
		// the screen that asked
		private final Activity screen = Jalderex_Lib.curr_activity;

		/**
		 * Everything after this check runs on the current screen's views, so a reply arriving
		 * after the user moved to another screen is dropped here rather than drawn onto that
		 * screen.
		 */
		public void onTaskCompleted(String response) {
			// A reply that comes when another screen is on top is dropped; its screen asks again
			// when it is back (onRestart).
			if (screen != Jalderex_Lib.curr_activity)
				return;
			// Any exception below, such as a missing entry or a non-number field, stops filling
			// the screen at that point. It is then logged together with the raw response.
			try {
				Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>",
						"Response_Shop_Product : " + response);
				// Content is revealed before parsing, so if parsing fails the spinner is gone and
				// only the layout's defaults are shown.
				Jalderex_Lib.curr_activity.findViewById(R.id.content)
						.setVisibility(View.VISIBLE);
				Jalderex_Lib.curr_activity.findViewById(R.id.loading)
						.setVisibility(View.GONE);
				// The decoded list has fixed positions: 0 to 17 are the product fields read below,
				// and every entry from 18 on is one option group string.
				final ArrayList<String> ls_tmp = Jalderex_Lib.Json
						.decode(response);
				final int pid = Integer.parseInt(ls_tmp.get(0).trim());
				final String title = ls_tmp.get(1).trim();
				final int price_original = Integer
						.parseInt(ls_tmp.get(2).trim());
				final int price_sell = Integer.parseInt(ls_tmp.get(3).trim());
				final String path = ls_tmp.get(4).trim();
				final String review = ls_tmp.get(5).trim();
				final String purchase_guide = ls_tmp.get(6).trim();
				// The server marks unavailability with the value 1; any other number means
				// available.
				final boolean is_unavailable = Integer.parseInt(ls_tmp.get(7)
						.trim()) == 1;
				final String brand_id = ls_tmp.get(8).trim();
				final String brand_title = ls_tmp.get(9).trim();
				final String warranty_type = ls_tmp.get(10).trim();
				final String warranty_month = ls_tmp.get(11).trim();
				final int rating_value = Integer.parseInt(ls_tmp.get(12).trim());
				final int rating_count = Integer.parseInt(ls_tmp.get(13).trim());
				final String colors = ls_tmp.get(14).trim();
				final String similar_product = ls_tmp.get(15).trim();
				final String images = ls_tmp.get(16).trim();
				final String movie = ls_tmp.get(17).trim();
				// These two shared fields are set only once parsing of all the fixed fields has
				// succeeded.
				product_title = title;
				product_price = "" + price_sell;

				((LinearLayout) Jalderex_Lib.curr_activity
						.findViewById(R.id.ll_custom_field_multiple))
						.removeAllViews();

				// Each later entry becomes a separate option group, in reply order. A reply with
				// exactly 18 entries builds none.
				for (int count = 18; count < ls_tmp.size(); count++) {
					setup_custom_field_multiple(ls_tmp.get(count).trim());
				}

				// The brand id is captured per reply, so the listener always opens the brand of
				// the product that was last loaded.
				Jalderex_Lib.curr_activity.findViewById(R.id.tv_brand)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Jalderex_Lib.Android.open_activity(
										Activity_Shop_Brand.class, "" + brand_id);
							}
						});

				// Formats with the default locale's grouping. For example, 1250000 becomes
				// "1,250,000" in an English locale, and the unit text is added after it.
				NumberFormat nf = NumberFormat.getInstance();
				nf.setGroupingUsed(true);
				((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_name))
						.setText(title);
				((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_path))
						.setText(path);
				((TextView) Jalderex_Lib.curr_activity
						.findViewById(R.id.tv_product_review))
						.setText(review);
				((TextView) Jalderex_Lib.curr_activity
						.findViewById(R.id.tv_purchase_guide))
						.setText(purchase_guide);
				((TextView) Jalderex_Lib.curr_activity
						.findViewById(R.id.tv_price_original))
						.setText(nf.format(price_original) + " ریال");
				((TextView) Jalderex_Lib.curr_activity
						.findViewById(R.id.tv_price))
						.setText(nf.format(price_sell) + " ریال");
				((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.tv_brand))
						.setText("برند : " + brand_title);
				((TextView) Jalderex_Lib.curr_activity
						.findViewById(R.id.tv_warranty))
						.setText("گارانتی : "
								+ warranty_month + " ماه, "
								+ warranty_type);
				// The original price is hidden when it equals the sale price, so it only appears
				// when there is a discount.
				Jalderex_Lib.curr_activity.findViewById(R.id.tv_is_unavailable)
						.setVisibility(
								(is_unavailable ? View.VISIBLE : View.GONE));
				Jalderex_Lib.curr_activity
						.findViewById(R.id.tv_price_original)
						.setVisibility(
								(price_original == price_sell ? View.GONE
										: View.VISIBLE));

				// average rating, rounded to whole stars
				final int rating = (rating_count > 0) ? Math
						.round((float) rating_value / rating_count) : 0;
				// An empty guide hides its whole box. Otherwise the link shows the guide text with
				// a slide-in animation the first time, and only while the text is still hidden.
				if (purchase_guide.isEmpty()) {
					Jalderex_Lib.curr_activity.findViewById(
							R.id.ll_purchase_guide_box).setVisibility(
							View.GONE);
				} else {
					Jalderex_Lib.curr_activity.findViewById(
							R.id.ll_purchase_guide_box).setVisibility(
							View.VISIBLE);
					Jalderex_Lib.curr_activity
							.findViewById(R.id.tv_purchase_guide_link)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The check stops the animation from replaying on later taps
									// once the guide is visible.
									if(Jalderex_Lib.curr_activity.findViewById(
											R.id.tv_purchase_guide).getVisibility() == View.GONE){
										Animation animation = AnimationUtils.loadAnimation(
												Jalderex_Lib.curr_activity,
												R.anim.slide_left_to_right);
										Jalderex_Lib.curr_activity.findViewById(
												R.id.tv_purchase_guide)
												.startAnimation(animation);
										Jalderex_Lib.curr_activity.findViewById(
												R.id.tv_purchase_guide)
												.setVisibility(View.VISIBLE);
									}
								}
							});
				}
				// Colours are built after the text fields, so a failure inside setup_colors leaves
				// the text already filled.
				setup_colors(colors);

				// Only the number of "-"-separated parts is passed on. The slideshow gets the
				// count, the product id and a height of 2.5/5 of the screen, so a 1920 px screen
				// gives 960 px.
				final String[] ar_images = images.split("-");
				jalderex_slideshow = new Jalderex_Slideshow(ar_images.length, ""
						+ pid, "image", "img/share/product/", false, "jpg", 0,
						"-", (int) (Jalderex_Lib.Android.get_screen_height() * 2.5f / 5),
						true);

				// An empty movie field hides the whole movie block. Otherwise a thumbnail named
				// "movie-" plus the id is loaded, and the play button passes the id and media path
				// to the full-screen video screen.
				if (!movie.isEmpty()) {
					ImageView iv = ((ImageView) Jalderex_Lib.curr_activity
							.findViewById(R.id.iv_product_movie));
					Jalderex_Lib.Internet.Image_Request.download(
							"https://www.shop.example/mov/share/product/",
							"movie-" + pid, iv, false, -1, "jpg");
					Jalderex_Lib.curr_activity.findViewById(
							R.id.iv_product_movie_play).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									Jalderex_Lib.Android.open_activity(
											Activity_Full_Screen_Video.class,
											pid+"-mov/share/product/");
								}
							});
				} else {
					Jalderex_Lib.curr_activity.findViewById(R.id.rl_product_movie)
							.setVisibility(View.GONE);
				}

				// Stars fill from the first for as many as the rounded average. For example, a
				// total of 14 over 4 votes gives 3.5, which rounds to 4, so stars 0 to 3 are
				// filled. Zero votes leaves every star as the layout drew it.
				if (rating > 0)
					((ImageView) Jalderex_Lib.curr_activity
							.findViewById(R.id.iv_rating_0))
							.setImageDrawable(Jalderex_Lib.curr_activity
									.getResources().getDrawable(
											R.drawable.star));
				if (rating > 1)
					((ImageView) Jalderex_Lib.curr_activity
							.findViewById(R.id.iv_rating_1))
							.setImageDrawable(Jalderex_Lib.curr_activity
									.getResources().getDrawable(
											R.drawable.star));
				if (rating > 2)
					((ImageView) Jalderex_Lib.curr_activity
							.findViewById(R.id.iv_rating_2))
							.setImageDrawable(Jalderex_Lib.curr_activity
									.getResources().getDrawable(
											R.drawable.star));
				if (rating > 3)
					((ImageView) Jalderex_Lib.curr_activity
							.findViewById(R.id.iv_rating_3))
							.setImageDrawable(Jalderex_Lib.curr_activity
									.getResources().getDrawable(
											R.drawable.star));
				if (rating > 4)
					((ImageView) Jalderex_Lib.curr_activity
							.findViewById(R.id.iv_rating_4))
							.setImageDrawable(Jalderex_Lib.curr_activity
									.getResources().getDrawable(
											R.drawable.star));
				// Star n sends a point of n+1, so taps map to scores 1 to 5 whatever is currently
				// filled.
				Jalderex_Lib.curr_activity.findViewById(R.id.iv_rating_0)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								rating_request(1);
							}
						});
				Jalderex_Lib.curr_activity.findViewById(R.id.iv_rating_1)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								rating_request(2);
							}
						});
				Jalderex_Lib.curr_activity.findViewById(R.id.iv_rating_2)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								rating_request(3);
							}
						});
				Jalderex_Lib.curr_activity.findViewById(R.id.iv_rating_3)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								rating_request(4);
							}
						});
				Jalderex_Lib.curr_activity.findViewById(R.id.iv_rating_4)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								rating_request(5);
							}
						});

				// Similar products are built last among the sections, after the rating listeners
				// are set.
				setup_similar_product(similar_product);

				// Fonts are applied after all dynamic views exist, so the new swatches, options
				// and cards get the app font too.
				Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity
						.findViewById(R.id.content));
			} catch (Exception e) {
				// The raw response is written to the log file, so the reply that could not be
				// parsed can be examined later.
				e.printStackTrace();
				Jalderex_Lib.Android.echo_stack_trace(e);
				Jalderex_Lib.Android.log_file(response);
			}
		}
	}

	public static class Response_Rating implements Jalderex_Lib.OnTaskCompleted {
		public void onTaskCompleted(String response) {
			try {
				// A trimmed reply of exactly 1 shows one confirmation message; any other number
				// shows the other. A non-number reply goes to the catch block and shows neither.
				if (Integer.parseInt(response.trim()) == 1)
					Jalderex_Lib.Android
							.echo("با سپاس رای شما در سیستم ثبت شد.");
				else
					Jalderex_Lib.Android
							.echo("رای شما قبلا ثبت شده است");
			} catch (Exception e) {
				e.printStackTrace();
				Jalderex_Lib.Android.echo_stack_trace(e);
				Jalderex_Lib.Android.log_file(response);
			}
		}
	}

	public static class Response_Shop_Product_Comment implements
			Jalderex_Lib.OnTaskCompleted {

		public void onTaskCompleted(String response) {
			try {
				// Hides the tab spinner and shows the comment block first, so even a reply that
				// fails to parse ends the loading state.
				Jalderex_Lib.curr_activity.findViewById(R.id.loading_product_info)
						.setVisibility(View.GONE);
				Jalderex_Lib.curr_activity.findViewById(R.id.ll_product_comment)
						.setVisibility(View.VISIBLE);

				final ArrayList<String> ls_response = Jalderex_Lib.Json
						.decode(response);
				Context context = Jalderex_Lib.curr_activity.getApplicationContext();
				final int color_title_margin_top = Jalderex_Lib.Android
						.dp_to_px(1, context);
				final int item_margin_gap = Jalderex_Lib.Android.dp_to_px(
						5, context);
				final int custom_field_title_text_size_px = Jalderex_Lib.Android
						.dp_to_px(10, context);
				final int comment_item_padding = Jalderex_Lib.Android.dp_to_px(8,
						context);
				final int slider_box_height_px = Jalderex_Lib.Android.dp_to_px(80,
						context);
				final int text_color = Jalderex_Lib.curr_activity.getResources()
						.getColor(R.color.text);
				final int title_color = Jalderex_Lib.curr_activity.getResources()
						.getColor(R.color.text_lite);

				LinearLayout ll_comments = (LinearLayout) Jalderex_Lib.curr_activity
						.findViewById(R.id.ll_product_comment_msgs);
				// A second tap before the reply sends a second request; each reply replaces the rows.
				ll_comments.removeAllViews();
				// index walks the decoded list while count only controls the loop. Both advance by
				// three each pass, and each row takes name, date and message in that order.
				int index = 0;
				for (int count = 0; count < ls_response.size(); count = count + 3) {
					final String name = ls_response.get(index++).trim();
					final String date = ls_response.get(index++).trim();
					final String msg = ls_response.get(index++).trim();

					LinearLayout ll_comment = new LinearLayout(context);
					ll_comment.setOrientation(LinearLayout.VERTICAL);
					ll_comment.setGravity(Gravity.TOP | Gravity.RIGHT);
					ll_comment.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
					ll_comment.setPadding(comment_item_padding,
							comment_item_padding, comment_item_padding,
							comment_item_padding);
					// count goes 0, 3, 6, 9, so count % 4 goes 0, 3, 2, 1. Only the row with count
					// 6 (the third row), and then every fourth row after it, gets the darker
					// shade.
					ll_comment.setBackgroundColor(Color
							.parseColor(((count % 4 == 2) ? "#dddddd"
									: "#eeeeee")));
					android.widget.RelativeLayout.LayoutParams llParam = new android.widget.RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					llParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					// The left margin is 80dp plus 5dp converted to pixels, so each row is pushed
					// in from the left edge.
					llParam.setMargins(slider_box_height_px + item_margin_gap, 0, 0, 0);
					ll_comment.setLayoutParams(llParam);
					ll_comments.addView(ll_comment);

					TextView tv_name = new TextView(context);
					// Name and date share one line as "name(date)", with no space before the
					// parenthesis.
					tv_name.setText(name + "(" + date + ")");
					tv_name.setPadding(0, color_title_margin_top, 0,
							color_title_margin_top);
					tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					tv_name.setTextColor(text_color);
					tv_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					LinearLayout.LayoutParams lLLParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lLLParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
					tv_name.setLayoutParams(lLLParam);
					ll_comment.addView(tv_name);

					TextView tv_msg = new TextView(context);
					tv_msg.setText(msg);
					tv_msg.setPadding(0, color_title_margin_top, 0,
							color_title_margin_top);
					tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					tv_msg.setTextColor(text_color);
					tv_msg.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					lLLParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lLLParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
					tv_msg.setLayoutParams(lLLParam);
					ll_comment.addView(tv_msg);
				}

				// Fonts are reapplied to the whole content tree so the new comment rows match the
				// rest of the screen.
				Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity
						.findViewById(R.id.content));
			} catch (Exception e) {
				e.printStackTrace();
				Jalderex_Lib.Android.echo_stack_trace(e);
				Jalderex_Lib.Android.log_file(response);
			}
		}
	}

	public static class Response_Shop_Product_Feature implements
			Jalderex_Lib.OnTaskCompleted {
		public void onTaskCompleted(String response) {
			try {
				// Ends the loading state before parsing, so a reply that fails still hides the
				// spinner and shows the (possibly empty) list.
				Jalderex_Lib.curr_activity.findViewById(R.id.loading_product_info)
						.setVisibility(View.GONE);
				Jalderex_Lib.curr_activity.findViewById(R.id.ll_product_feature)
						.setVisibility(View.VISIBLE);
				final ArrayList<String> ls_response = Jalderex_Lib.Json
						.decode(response);

				Context context = Jalderex_Lib.curr_activity.getApplicationContext();
				final int color_title_margin_top = Jalderex_Lib.Android
						.dp_to_px(1, context);
				final int item_margin_gap = Jalderex_Lib.Android.dp_to_px(
						5, context);
				final int custom_field_title_text_size_px = Jalderex_Lib.Android
						.dp_to_px(10, context);
				final int custom_field_text_size_px = Jalderex_Lib.Android
						.dp_to_px(11, context);
				final int slider_box_height_px = Jalderex_Lib.Android.dp_to_px(80,
						context);
				final int text_color = Jalderex_Lib.curr_activity.getResources()
						.getColor(R.color.text);
				final int title_color = Jalderex_Lib.curr_activity.getResources()
						.getColor(R.color.text_lite);
				LinearLayout ll_features = (LinearLayout) Jalderex_Lib.curr_activity
						.findViewById(R.id.ll_product_feature);
				int index = 0;
				// The feature tab fetches while the list has no children, so a second tap before the
				// reply sends a second request; each reply replaces the rows.
				ll_features.removeAllViews();
				// Reads the reply as parameter, value pairs. With count stepping 0, 2, 4, 6, count
				// % 4 alternates 0, 2, so every other row is shaded darker.
				for (int count = 0; count < ls_response.size(); count = count + 2) {
					final String parameter = ls_response.get(index++).trim();
					final String value = ls_response.get(index++).trim();

					LinearLayout ll_feature = new LinearLayout(context);
					ll_feature.setOrientation(LinearLayout.HORIZONTAL);
					ll_feature.setGravity(Gravity.TOP | Gravity.RIGHT);
					ll_feature.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
					ll_feature.setBackgroundColor(Color
							.parseColor(((count % 4 == 2) ? "#dddddd"
									: "#eeeeee")));
					// The parameter has weight 1 and the value weight 2 out of 3, both with zero
					// width. The parameter takes a third of the row's width and the value two
					// thirds.
					ll_feature.setWeightSum(3);
					android.widget.RelativeLayout.LayoutParams llParam = new android.widget.RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					llParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					llParam.setMargins(slider_box_height_px + item_margin_gap, 0, 0, 0);
					ll_feature.setLayoutParams(llParam);
					ll_features.addView(ll_feature);

					TextView tv_parameter = new TextView(context);
					tv_parameter.setText(parameter);
					tv_parameter.setPadding(0, color_title_margin_top, 0,
							color_title_margin_top);
					tv_parameter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					tv_parameter.setTextColor(text_color);
					tv_parameter.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					LinearLayout.LayoutParams lLLParam = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT);
					lLLParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
					lLLParam.weight = 1;
					tv_parameter.setLayoutParams(lLLParam);
					ll_feature.addView(tv_parameter);

					TextView tv_value = new TextView(context);
					tv_value.setText(value);
					tv_value.setPadding(0, color_title_margin_top, 0,
							color_title_margin_top);
					tv_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					tv_value.setTextColor(text_color);
					tv_value.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					lLLParam = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lLLParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
					lLLParam.weight = 2;
					tv_value.setLayoutParams(lLLParam);
					ll_feature.addView(tv_value);
				}

				// Applied after the rows are added, so the new feature text uses the app font as
				// well.
				Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity
						.findViewById(R.id.content));
			} catch (Exception e) {
				e.printStackTrace();
				Jalderex_Lib.Android.echo_stack_trace(e);
				Jalderex_Lib.Android.log_file(response);
			}
		}
	}
}
