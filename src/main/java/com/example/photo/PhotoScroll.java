/*
 * Shows a list of photos as a sideways row of pages that always comes to rest on one page. The
 * view holds one RecyclerView that fills it, laid out left to right with a PagerSnapHelper
 * attached. setAdapter must run first, because setPhotos hands the new list to that stored adapter
 * and then jumps back to the first page. setCornerRadius clips the whole view, photos included, to
 * a rounded rectangle.
 */
package com.example.photo;

import android.content.Context;
import android.graphics.Outline;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.example.photo.adapter.ReyclerViewAdapter;

import java.util.List;

/**
 * A horizontal photo scroller: the adapter's photos side by side, one page each, snapping to a
 * page. Java, so the adapter is a property and a setAdapter() call alike.
 */
public class PhotoScroll extends FrameLayout {

    private final RecyclerView recyclerView;
    private ReyclerViewAdapter adapter;
    private float cornerRadius;

    public PhotoScroll(Context context) {
        this(context, null);
    }

    public PhotoScroll(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so a scroller built in code and one inflated from XML
     * get the same set-up.
     */
    public PhotoScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ReyclerViewAdapter getAdapter() {
        return adapter;
    }

    /**
     * The field and the RecyclerView must hold the same adapter, because setPhotos updates the
     * field and only the RecyclerView's adapter is drawn.
     */
    public void setAdapter(ReyclerViewAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    /** Shows these photos from the first one. */
    public void setPhotos(List<?> photos) {
        // Fails if setAdapter has not run yet, since adapter is still null.
        adapter.setPhotos(photos);
        // Without this, a new list could open on whatever page the old one was scrolled to.
        recyclerView.scrollToPosition(0);
    }

    /** Rounds the corners of the scroller, in pixels. */
    public void setCornerRadius(float radius) {
        // The outline provider reads this field each time it runs, so the latest radius applies.
        // For example, 16 on a 400 by 300 view rounds each corner by 16 pixels.
        cornerRadius = radius;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        // Without clipping, the outline only shapes the shadow. With it, the photos are cut at the
        // rounded corners.
        setClipToOutline(true);
    }
}
