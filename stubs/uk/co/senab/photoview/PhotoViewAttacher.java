/*
 * Stand-in for the PhotoView library, which is not served here: only the tap listener type that the
 * viewer uses.
 */
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
