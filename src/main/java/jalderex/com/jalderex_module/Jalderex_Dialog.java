/*
 * Builds a rounded white confirm card inside a Dialog from settings gathered by a builder. The
 * builder stores title, subtitle, labels, listeners and flags, and takes its Context from
 * Jalderex_Lib.curr_activity when it is constructed. build() hands the builder to the iOSDialog
 * constructor, which creates the whole view tree at once, so builder changes made after build() do
 * not reach that dialog. A button exists only for a label that was set, the negative one on the
 * left, and show() sizes the window only after showing it.
 */
package jalderex.com.jalderex_module;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalderex.com.Jalderex_Lib;

/**
 * A confirm box in the iOS style: a rounded white card with a bold title, a subtitle and one or two
 * buttons side by side under a thin line. Built in code on the current screen.
 */
public class Jalderex_Dialog {

    /**
     * Text colour shared by both buttons.
     */
    private static final int BUTTON_COLOR = Color.rgb(0, 122, 255);
    /**
     * Colour of the line above the buttons and of the separator between them.
     */
    private static final int LINE_COLOR = Color.rgb(219, 219, 223);

    public interface iOSDialogClickListener {
        void onClick(iOSDialog dialog);
    }

    public static class iOSDialogBuilder {

        private final Context context;
        /**
         * Title and subtitle default to empty strings, so a builder that sets neither still yields
         * two text rows.
         */
        private String title = "";
        private String subtitle = "";
        private boolean is_bold_positive_label = false;
        private boolean is_cancelable = true;
        /**
         * A null label means no button on that side; a null listener still gives a button, which
         * then just dismisses.
         */
        private String positive_label;
        private iOSDialogClickListener positive_listener;
        private String negative_label;
        private iOSDialogClickListener negative_listener;

        public iOSDialogBuilder() {
            // The context is read once, here, so the dialog belongs to whatever curr_activity
            // holds at this moment, not when build() or show() runs.
            context = Jalderex_Lib.curr_activity;
        }

        public iOSDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public iOSDialogBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * Affects the positive button only; the negative one is always normal weight.
         */
        public iOSDialogBuilder setBoldPositiveLabel(boolean is_bold) {
            this.is_bold_positive_label = is_bold;
            return this;
        }

        public iOSDialogBuilder setCancelable(boolean is_cancelable) {
            this.is_cancelable = is_cancelable;
            return this;
        }

        public iOSDialogBuilder setPositiveListener(String label, iOSDialogClickListener listener) {
            this.positive_label = label;
            this.positive_listener = listener;
            return this;
        }

        public iOSDialogBuilder setNegativeListener(String label, iOSDialogClickListener listener) {
            this.negative_label = label;
            this.negative_listener = listener;
            return this;
        }

        public iOSDialog build() {
            // Each call makes a separate Dialog from the settings as they stand now.
            return new iOSDialog(this);
        }
    }

    public static class iOSDialog {

        private final Dialog dialog;

        private iOSDialog(iOSDialogBuilder b) {
            Context context = b.context;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With false, Dialog ignores the back key and touches outside the card, so only a
            // button can close it.
            dialog.setCancelable(b.is_cancelable);

            int padd_px = Jalderex_Lib.Android.dp_to_px(16, context);
            // Half of one dp, at least 1 px: if dp_to_px(1) gives 3, integer division yields 1; if
            // it gives 1, the half is 0 and max lifts it to 1.
            int line_px = Math.max(1, Jalderex_Lib.Android.dp_to_px(1, context) / 2);
            int button_height_px = Jalderex_Lib.Android.dp_to_px(44, context);

            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable card_bg = new GradientDrawable();
            card_bg.setColor(Color.WHITE);
            card_bg.setCornerRadius(Jalderex_Lib.Android.dp_to_px(14, context));
            card.setBackground(card_bg);

            TextView tv_title = new TextView(context);
            tv_title.setText(b.title);
            tv_title.setTextColor(Color.BLACK);
            tv_title.setTextSize(17);
            tv_title.setTypeface(Jalderex_Lib.UI.getFont(), Typeface.BOLD);
            tv_title.setGravity(Gravity.CENTER);
            // Only a quarter of the padding below the title keeps it close to the subtitle.
            tv_title.setPadding(padd_px, padd_px, padd_px, padd_px / 4);
            card.addView(tv_title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tv_subtitle = new TextView(context);
            tv_subtitle.setText(b.subtitle);
            tv_subtitle.setTextColor(Color.DKGRAY);
            tv_subtitle.setTextSize(13);
            tv_subtitle.setTypeface(Jalderex_Lib.UI.getFont());
            tv_subtitle.setGravity(Gravity.CENTER);
            tv_subtitle.setPadding(padd_px, 0, padd_px, padd_px);
            card.addView(tv_subtitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            View line = new View(context);
            line.setBackgroundColor(LINE_COLOR);
            card.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, line_px));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            if (b.negative_label != null) {
                // Width 0 with weight 1 makes the buttons share the row: with two of them, each
                // gets half of what the separator leaves.
                buttons.addView(make_button(context, b.negative_label, false, b.negative_listener),
                        new LinearLayout.LayoutParams(0, button_height_px, 1));
                View separator = new View(context);
                separator.setBackgroundColor(LINE_COLOR);
                buttons.addView(separator, new LinearLayout.LayoutParams(line_px, button_height_px));
            }
            if (b.positive_label != null) {
                buttons.addView(make_button(context, b.positive_label, b.is_bold_positive_label, b.positive_listener),
                        new LinearLayout.LayoutParams(0, button_height_px, 1));
            }
            card.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(card);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background lets the card's rounded corners show instead of
                // the default dialog frame around them.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        private TextView make_button(Context context, String label, boolean is_bold, final iOSDialogClickListener listener) {
            TextView button = new TextView(context);
            button.setText(label);
            button.setTextColor(BUTTON_COLOR);
            button.setTextSize(17);
            button.setTypeface(Jalderex_Lib.UI.getFont(), is_bold ? Typeface.BOLD : Typeface.NORMAL);
            button.setGravity(Gravity.CENTER);
            button.setClickable(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener replaces the default dismiss, so it has to call dismiss() itself
                    // if the card should close.
                    if (listener != null) {
                        listener.onClick(iOSDialog.this);
                    } else {
                        dismiss();
                    }
                }
            });
            return button;
        }

        /** Shows the card 270 dp wide, as tall as its content. */
        public void show() {
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(Jalderex_Lib.Android.dp_to_px(270, dialog.getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        public void dismiss() {
            dialog.dismiss();
        }
    }
}
