/*
 * Turns each entry of a photo list into one page that Glide fills from a URL. The element type of
 * the list is left open: this class only counts entries, and the subclass's getPhotoUrl maps a
 * position to its URL. setPhotos swaps the list and rebinds every page, which is how PhotoScroll
 * shows a new set.
 */
package com.example.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnorel.beloveproject.R;

import java.util.List;

/**
 * Base adapter of PhotoScroll: one full-size page per photo. A subclass tells the URL of each
 * photo. Java, so the scroller's adapter is a property and a setAdapter() call alike.
 */
public abstract class ReyclerViewAdapter extends RecyclerView.Adapter<ReyclerViewAdapter.PhotoViewHolder> {

    protected final Context context;
    private List<?> photos;

    public ReyclerViewAdapter(Context context, List<?> photos) {
        this.context = context;
        this.photos = photos;
    }

    /**
     * Called on bind with a position from 0 to getItemCount minus one.
     */
    public abstract String getPhotoUrl(int position);

    public void setPhotos(List<?> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list must not be null. An empty list shows no pages.
        return photos.size();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_scroll_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // The placeholder shows until the image arrives. Loading into the same ImageView replaces
        // any request that a recycled holder still had running.
        Glide.with(context)
                .load(getPhotoUrl(position))
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(holder.photo);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photoScrollImage);
        }
    }
}
