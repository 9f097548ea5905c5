/* Stand-in for PhotoView, which no registry serves: an ImageView drawn through its matrix. */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Sets the display (zoom and pan) matrix. */
    public boolean setDisplayMatrix(Matrix matrix) {
        setImageMatrix(matrix);
        return true;
    }
}
