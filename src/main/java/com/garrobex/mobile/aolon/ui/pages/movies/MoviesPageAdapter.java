/*
 * Binds playlist-item rows from a cursor to grid cells that show a poster image. Each row's item
 * fields are copied onto the cell's view holder so a click handler can read them without the
 * cursor. The poster size is computed once from the page width and the column count, and the image
 * URL is chosen by whether the item is a video or a show.
 */
package com.garrobex.mobile.aolon.ui.pages.movies;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.api.ShowsApi;
import com.garrobex.mobile.aolon.api.VideosApi;
import com.garrobex.mobile.aolon.utils.Measurement;
import com.squareup.picasso.Picasso;

public class MoviesPageAdapter extends CursorAdapter {
    private Context mAppContext;
    private int mPosterImageWidth;
    private int mPosterImageHeight;

    public MoviesPageAdapter(Context context, Cursor c) {
        super(context, c, 0);
        mAppContext = context;
        int numColumns = context.getResources().getInteger(R.integer.movies_grid_num_columns);
        // Example: page width 1080, 3 columns and padding 10 give 1080/3 - 20 = 340 pixels wide.
        mPosterImageWidth = Measurement.getPageWidth() / numColumns - (2 * context.getResources().getDimensionPixelSize(R.dimen.movies_page_play_list_item_padding));
        // With a width of 340, 340 / 0.675 is about 503.7, truncated to a height of 503.
        mPosterImageHeight = (int) (mPosterImageWidth / 0.675f);
    }

    /**
     * newView fills posterImage once; bindView rewrites the remaining fields on every bind,
     * including when the view is reused.
     */
    public static class MoviesGridViewHolder {
        public ImageView posterImage;

        public String itemId;
        public String itemTitle;
        public String itemType;
        public String videoType;
        public String itemContext;
        public String shareUrl;
        public boolean favorited;
        public int duration;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.movies_page_grid_item, viewGroup, false);
        MoviesGridViewHolder holder = new MoviesGridViewHolder();
        holder.posterImage = (ImageView) view.findViewById(R.id.movie_poster_image);
        // The tag lets bindView and the fragment's click listener recover the holder from the
        // view.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Object tag = view.getTag();
        // Views without this holder are left as they are.
        if(tag == null || !(tag instanceof MoviesGridViewHolder))
            return;

        MoviesGridViewHolder holder = (MoviesGridViewHolder) tag;

        holder.itemId = cursor.getString(cursor.getColumnIndexOrThrow("playlist_item_id"));
        holder.itemTitle = cursor.getString(cursor.getColumnIndexOrThrow("playlist_item_title"));
        holder.itemType = cursor.getString(cursor.getColumnIndexOrThrow("playlist_item_type"));
        holder.videoType = cursor.getString(cursor.getColumnIndexOrThrow("playlist_item_video_type"));
        holder.itemContext = cursor.getString(cursor.getColumnIndexOrThrow("playlist_item_context"));
        holder.shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("playlist_item_share_url"));
        // The favorited column is stored as an integer; any positive value counts as favorited.
        holder.favorited = cursor.getInt(cursor.getColumnIndexOrThrow("playlist_item_favorited")) > 0;
        holder.duration = cursor.getInt(cursor.getColumnIndexOrThrow("playlist_item_duration"));

        // Layout params are set on every bind so each poster gets the computed size.
        holder.posterImage.setLayoutParams(new FrameLayout.LayoutParams(mPosterImageWidth, mPosterImageHeight));

        String imageUrlStr = null;
        if(TextUtils.equals(holder.itemType, "VIDEO"))
            imageUrlStr = VideosApi.getImageUrl(holder.itemId, mPosterImageWidth, mPosterImageHeight);
        else if(TextUtils.equals(holder.itemType, "SHOW"))
            imageUrlStr = ShowsApi.getImageUrl(holder.itemId, mPosterImageWidth, mPosterImageHeight);

        // Item types other than VIDEO or SHOW get no URL and show the placeholder drawable
        // directly, with no image load.
        if(!TextUtils.isEmpty(imageUrlStr))
            Picasso.with(mAppContext).load(imageUrlStr).placeholder(mAppContext.getResources().getDrawable(R.drawable.cell_bkg_small)).into(holder.posterImage);
        else
            holder.posterImage.setImageResource(R.drawable.cell_bkg_small);
    }
}
