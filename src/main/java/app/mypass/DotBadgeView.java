/*
 * Draws an image with an optional red dot badge in its top-left or top-right corner. The radius is
 * fixed at construction from the screen's scaled density, and each setter stores its flag and then
 * calls invalidate so that onDraw repaints with the new state.
 */
package app.mypass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;

public class DotBadgeView extends AppCompatImageView{
    public Paint paint;
    public boolean visible=false;
    public float radius;
    public static final float BASE_RADIUS_DP = 5f;
    public boolean left=false;
    public DotBadgeView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        // Scaled density includes the user's font scale, so a scaled density of 2 gives a 10px
        // radius.
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        radius = BASE_RADIUS_DP * density;
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) {
            return;
        }
        // Dot sits in the top-left or top-right corner
        if(left) {
            canvas.drawCircle(radius,radius,radius,paint);
        }else{
            // Insetting by the radius keeps the whole circle inside the right edge.
            float centerX = getWidth() - radius;
            float centerY = radius;
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
    public void setLeft(boolean left){
        this.left=left;
        invalidate();
    }

    public void setBadgeVisible(boolean visible){
        this.visible=visible;
        invalidate();
    }
}
