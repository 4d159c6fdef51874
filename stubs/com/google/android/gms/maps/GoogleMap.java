// Stand-in for Google Maps' GoogleMap (not served here): no map renderer. The camera and the markers
// keep real state; the view draws a plain background, the markers as dots and a cross at the camera
// target, and dragging it moves the camera. A snapshot is a Bitmap of that view. Java, because the
// app reads the camera both as getCameraPosition() and as a property.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    final View view;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    GoogleMap(Context context) {
        view = new MapSurface(context);
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * The value is only stored, and the view looks the same for every map type.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * The flag is only stored: no location dot is drawn and no permission is checked, whereas
     * Google Maps throws SecurityException without a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition();
        view.invalidate();
    }

    /** The move is instant. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, view.getWidth(), view.getHeight(), tileSize());
    }

    public Marker addMarker(MarkerOptions options) {
        // The title is kept but never shown, and tapping a marker opens no info window as it does
        // in Google Maps.
        Marker marker = new Marker(options.getPosition(), options.getTitle(), options.getIcon(), removed -> {
            markers.remove(removed);
            view.invalidate();
            return Unit.INSTANCE;
        });
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    /** The picture is taken now and handed over on the main looper. */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new Handler(Looper.getMainLooper()).post(() -> callback.onSnapshotReady(bitmap));
    }

    private float tileSize() {
        return 256 * view.getResources().getDisplayMetrics().density;
    }

    private class MapSurface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX;
        private float lastY;

        MapSurface(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(232, 228, 216));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;
            Projection projection = getProjection();
            for (Marker marker : markers) {
                Point point = projection.toScreenLocation(marker.getPosition());
                paint.setColor(Color.HSVToColor(new float[] {marker.getIcon().getHue(), 1f, 1f}));
                canvas.drawCircle(point.x, point.y, 8 * density, paint);
            }
            float centreX = getWidth() / 2f;
            float centreY = getHeight() / 2f;
            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(2 * density);
            canvas.drawLine(centreX - 10 * density, centreY, centreX + 10 * density, centreY, paint);
            canvas.drawLine(centreX, centreY - 10 * density, centreX, centreY + 10 * density, paint);
        }

        /** Dragging moves the camera target with the finger. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only one-finger dragging is handled, with no pinch or double-tap zoom, which Google
            // Maps gives by default.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                Point centre = new Point(
                        Math.round(getWidth() / 2f - (event.getX() - lastX)),
                        Math.round(getHeight() / 2f - (event.getY() - lastY)));
                moveCamera(new CameraUpdate(new CameraPosition(
                        getProjection().fromScreenLocation(centre), cameraPosition.getZoom())));
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
