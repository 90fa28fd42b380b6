/*
 * Backs the search results grid with the array given to updateSearchResult. Callers must call
 * notifyDataSetChanged after that update for the grid to refresh. getView inflates a row only when
 * none is recycled, and keeps a SearchResultItemHolder as the row's tag. It copies the video's
 * fields into the holder and loads a thumbnail with Picasso, sized by dimension resources.
 */
package com.garrobex.mobile.aolon.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.api.VideosApi;
import com.garrobex.mobile.aolon.model.AolOnVideo;
import com.squareup.picasso.Picasso;

public class SearchResultAdapter extends BaseAdapter {

	private AolOnVideo[] mVideos;
	private Context mAppContext;
	private int mThumbnailWidth, mThumbnailHeight;
	
	public SearchResultAdapter(Context appContext) {
		mAppContext = appContext;
		// Pixel sizes passed to VideosApi.getImageUrl, so the requested image matches the cell's
		// image view.
		mThumbnailWidth = mAppContext.getResources().getDimensionPixelSize(R.dimen.grid_item_left_image_width);   
		mThumbnailHeight = mAppContext.getResources().getDimensionPixelSize(R.dimen.grid_item_left_image_height);
	}
	
	@Override
	public int getCount() {
		return mVideos != null ? mVideos.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows expose their video through the holder tag, which SearchActivity reads on click,
		// rather than through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the array or a null entry yields a null view instead of a row.
		if (mVideos != null && position < mVideos.length && mVideos[position] != null) {
			View v;
			if (convertView == null) {
				LayoutInflater vi = LayoutInflater.from(mAppContext);
				v = vi.inflate(R.layout.search_result_row, parent, false);
				SearchResultItemHolder holder = new SearchResultItemHolder(v);
				v.setTag(holder);
			} else {
				v = convertView;
			}

			// A recycled row still carries the holder it was given when inflated, so its views are
			// reused and only the data is rebound.
			Object tag = v.getTag();
			if (tag != null && tag instanceof SearchResultItemHolder) {
				SearchResultItemHolder holder = (SearchResultItemHolder) tag;
				holder.itemId = mVideos[position].id;
				holder.itemContext = mVideos[position].context;
				holder.itemTitle = mVideos[position].title;
				holder.duration = mVideos[position].duration;
				holder.favorited = mVideos[position].favorited;
				holder.video = mVideos[position];
				holder.titleView.setText(mVideos[position].title);
				String imageUrlStr = VideosApi.getImageUrl(mVideos[position].id, mThumbnailWidth, mThumbnailHeight);
				// The placeholder shows while Picasso loads. When no URL is produced, the same
				// drawable is set directly.
				if (!TextUtils.isEmpty(imageUrlStr)) {
			        Picasso.with(mAppContext)
			        	.load(imageUrlStr)   
						.placeholder(mAppContext.getResources().getDrawable(R.drawable.cell_bkg_small))
						.into(holder.imageView);
				} else {
					holder.imageView.setImageResource(R.drawable.cell_bkg_small);
				}
			}

			return v;
		}
		return null;
	}	
		
	/**
	 * Keeps the given array reference. Passing null makes getCount return 0.
	 */
	public void updateSearchResult(AolOnVideo[] result) {
		mVideos = result;
	}
}
