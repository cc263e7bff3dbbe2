// Stand-in for a zoomable image view helper (PhotoView). Plain version: the scale is applied to the
// image view around the given centre, and a tap on the view goes to the tap listener.
package uk.co.senab.photoview;

import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {

    /** Told when the displayed matrix changes; the plain version never changes it on its own. */
    public interface OnMatrixChangedListener {
    }

    public interface OnViewTapListener {
        void onViewTap(View view);
    }

    private ImageView imageView;
    private float scale = 1f;
    private float focalX;
    private float focalY;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Ignores animate and scales at once; PhotoView animates the zoom when it is true.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        this.scale = scale;
        this.focalX = focalX;
        this.focalY = focalY;
        update();
    }

    /**
     * The listener is dropped; PhotoView calls it on each matrix change.
     */
    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
    }

    public void setOnViewTapListener(final OnViewTapListener listener) {
        if (imageView == null) return;
        imageView.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewTap(v);
            }
        });
    }

    /** Applies the scale again, e.g. after the image changed. */
    public void update() {
        if (imageView == null) return;
        imageView.setPivotX(focalX);
        imageView.setPivotY(focalY);
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
    }

    public void cleanup() {
        if (imageView != null) {
            imageView.setOnClickListener(null);
        }
        imageView = null;
    }
}
