// Stand-in for the map clustering library's cluster icon style, made with its builder a_2: a disc
// in the background colour with the item count in the text colour.
package net.sharewire.googlemapsclustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class g {
    final int backgroundColor;
    final int textColor;
    final int size;

    g(int backgroundColor, int textColor, int size) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.size = size;
    }

    BitmapDescriptor icon(int count) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(backgroundColor);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, fill);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(textColor);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(size / 2.5f);
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (text.descent() + text.ascent()) / 2, text);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static class a_2 {
        private final int size;
        private int backgroundColor = 0xFF3F51B5;
        private int textColor = 0xFFFFFFFF;

        public a_2(Context context) {
            this.size = (int) (40 * context.getResources().getDisplayMetrics().density);
        }

        public a_2 a(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public a_2 b(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public g a() {
            return new g(backgroundColor, textColor, Math.max(1, size));
        }
    }
}
