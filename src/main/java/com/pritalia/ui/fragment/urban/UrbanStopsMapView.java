/*
 * Simple plan of the stops, with no map tiles. setStops takes the centre and parallel lists of
 * positions and pictograms, and each draw and each tap turns latitude and longitude into metres
 * from the centre, then into pixels. The scale is worked out again each time from the farthest
 * stop and the view size, so stops keep the same indices as the lists passed in, and the listener
 * gets those indices.
 */
package com.pritalia.ui.fragment.urban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pritalia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plan of the stops around the centre: the centre in the middle, each stop placed by its
 * latitude and longitude, drawn with its network's pictogram (or a dot). A tap picks the nearest
 * stop.
 */
public class UrbanStopsMapView extends View {

    public interface OnStopClickListener {
        void onStopClick(int index);
    }

    /**
     * Taps farther than this from every stop pick nothing.
     */
    private static final float TOUCH_RADIUS_DP = 24;
    private static final float PICTO_SIZE_DP = 24;

    private double centreLat, centreLon;
    private final List<double[]> positions = new ArrayList<double[]>();
    private final List<Bitmap> pictos = new ArrayList<Bitmap>();
    private final Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stopPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect pictoBounds = new Rect();
    private OnStopClickListener listener;

    public UrbanStopsMapView(Context context) {
        this(context, null);
    }

    public UrbanStopsMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centrePaint.setColor(getResources().getColor(R.color.urban_map_centre));
        stopPaint.setColor(getResources().getColor(R.color.urban_map_stop));
    }

    public void setOnStopClickListener(OnStopClickListener listener) {
        this.listener = listener;
    }

    /**
     * positions hold {latitude, longitude}; pictos may hold nulls.
     */
    public void setStops(double centreLat, double centreLon, List<double[]> positions, List<Bitmap> pictos) {
        this.centreLat = centreLat;
        this.centreLon = centreLon;
        this.positions.clear();
        this.positions.addAll(positions);
        this.pictos.clear();
        this.pictos.addAll(pictos);
        invalidate();
    }

    /**
     * Metres per pixel, so that the farthest stop fits in the view with a margin.
     */
    private double scale() {
        // Starting at 1 metre keeps the scale above zero with no stop, or with all stops on the
        // centre, so the divisions in xOf and yOf never divide by zero.
        double farthest = 1;
        for (double[] p : positions) {
            farthest = Math.max(farthest, Math.max(Math.abs(eastOf(p)), Math.abs(northOf(p))));
        }
        // A pictogram's width is kept free at the edge. On a 1080×1920 view at density 3, half is
        // 540 − 72 = 468 px; a farthest stop 936 m away gives 2 metres per pixel.
        float half = Math.min(getWidth(), getHeight()) / 2f - dp(PICTO_SIZE_DP);
        // Before layout, or on a view smaller than the margin, half is 0 or negative; the floor of
        // 1 keeps the scale positive.
        return farthest / Math.max(half, 1);
    }

    private double eastOf(double[] p) {
        // East offset in metres: the longitude difference is shrunk by the cosine of the centre's
        // latitude, since meridians draw closer away from the equator.
        return (p[1] - centreLon) * 111320 * Math.cos(Math.toRadians(centreLat));
    }

    private double northOf(double[] p) {
        return (p[0] - centreLat) * 110540;
    }

    private float xOf(double[] p, double scale) {
        return (float) (getWidth() / 2f + eastOf(p) / scale);
    }

    private float yOf(double[] p, double scale) {
        // Screen y grows downward, so north is subtracted.
        return (float) (getHeight() / 2f - northOf(p) / scale);
    }

    private float dp(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double scale = scale();
        // Half the pictogram side; each pictogram is drawn as a square centred on its stop.
        int half = (int) (dp(PICTO_SIZE_DP) / 2);
        for (int i = 0; i < positions.size(); i++) {
            float x = xOf(positions.get(i), scale);
            float y = yOf(positions.get(i), scale);
            Bitmap picto = pictos.get(i);
            if (picto != null) {
                pictoBounds.set((int) x - half, (int) y - half, (int) x + half, (int) y + half);
                canvas.drawBitmap(picto, null, pictoBounds, null);
            } else {
                // A stop with no pictogram is a dot of a quarter of the pictogram's size.
                canvas.drawCircle(x, y, half / 2f, stopPaint);
            }
        }
        // The centre is drawn last, so it stays on top of any stop drawn over it.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, half / 2f, centrePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The down event is claimed only when there is a listener, since the up event that
            // picks a stop arrives only after a claimed down.
            return listener != null;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            double scale = scale();
            int nearest = -1;
            // best starts at the touch radius, so only stops within it count. With <=, an equal
            // distance goes to the later stop.
            double best = dp(TOUCH_RADIUS_DP);
            for (int i = 0; i < positions.size(); i++) {
                double d = Math.hypot(xOf(positions.get(i), scale) - event.getX(), yOf(positions.get(i), scale) - event.getY());
                if (d <= best) {
                    best = d;
                    nearest = i;
                }
            }
            if (nearest != -1) {
                listener.onStopClick(nearest);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
