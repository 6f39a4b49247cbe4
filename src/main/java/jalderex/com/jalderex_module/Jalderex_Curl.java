package jalderex.com.jalderex_module;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The pages of Jalderex_Curl_View.
 */
public class Jalderex_Curl {

    /**
     * One sheet: its front (side 1) and back (side 2), each a colour with an optional picture on
     * it. Side 3 means both.
     */
    public static class CurlPage {

        private Bitmap front_texture;
        private Bitmap back_texture;
        private int front_color = Color.WHITE;
        private int back_color = Color.WHITE;

        public void setTexture(Bitmap texture, int side) {
            if ((side & 1) != 0) {
                front_texture = texture;
            }
            if ((side & 2) != 0) {
                back_texture = texture;
            }
        }

        public void setColor(int color, int side) {
            if ((side & 1) != 0) {
                front_color = color;
            }
            if ((side & 2) != 0) {
                back_color = color;
            }
        }

        /** Paints side (1 front, 2 back) into rect: its colour, then its picture stretched over it. */
        void draw_side(Canvas canvas, int side, RectF rect, Paint paint) {
            Bitmap texture = side == 2 ? back_texture : front_texture;
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(side == 2 ? back_color : front_color);
            canvas.drawRect(rect, paint);
            if (texture != null && !texture.isRecycled()) {
                paint.setColor(Color.WHITE);
                canvas.drawBitmap(texture, null, rect, paint);
            }
        }
    }
}
