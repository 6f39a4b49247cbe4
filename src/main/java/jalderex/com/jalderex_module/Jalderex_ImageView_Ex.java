package jalderex.com.jalderex_module;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView that can crop its image with a chosen anchor. With crop type 1 the image is scaled to
 * cover the whole view, like CENTER_CROP, and the part that overflows is cut away on the side away
 * from the crop align: 0 centre, 1 left, 2 right, 3 bottom, 4 top. Crop type 0 leaves the scale type
 * as it was set.
 */
public class Jalderex_ImageView_Ex extends ImageView {

    private int crop_align = 0;
    private int crop_type = 0;

    public Jalderex_ImageView_Ex(Context context) {
        super(context);
    }

    public void setCropAlign(int crop_align) {
        this.crop_align = crop_align;
        update_crop_matrix();
    }

    public void setCropType(int crop_type) {
        this.crop_type = crop_type;
        if (crop_type == 1) {
            setScaleType(ScaleType.MATRIX);
        }
        update_crop_matrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update_crop_matrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        update_crop_matrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update_crop_matrix();
    }

    private void update_crop_matrix() {
        if (crop_type != 1) {
            return;
        }
        Drawable d = getDrawable();
        int view_w = getWidth() - getPaddingLeft() - getPaddingRight();
        int view_h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || view_w <= 0 || view_h <= 0) {
            return;
        }
        int d_w = d.getIntrinsicWidth();
        int d_h = d.getIntrinsicHeight();
        if (d_w <= 0 || d_h <= 0) {
            return;
        }
        float scale = Math.max((float) view_w / d_w, (float) view_h / d_h);
        float extra_w = d_w * scale - view_w;
        float extra_h = d_h * scale - view_h;
        float dx = -extra_w / 2f;
        float dy = -extra_h / 2f;
        switch (crop_align) {
            case 1:
                dx = 0;
                break;
            case 2:
                dx = -extra_w;
                break;
            case 3:
                dy = -extra_h;
                break;
            case 4:
                dy = 0;
                break;
        }
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(Math.round(dx), Math.round(dy));
        setImageMatrix(m);
    }
}
