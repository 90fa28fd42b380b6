/*
 * Caches the title and thumbnail views of one search result row and the video bound to it.
 * SearchResultAdapter stores it as the row's tag, and SearchActivity reads it when a row is
 * tapped.
 */
package com.garrobex.mobile.aolon.ui.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.model.AolOnVideo;

public class SearchResultItemHolder {
	public TextView titleView;
	public ImageView imageView;
	
	public String itemId;
	public String itemContext;
	public String itemTitle;
	public int duration;
	public boolean favorited;
    public AolOnVideo video;

    public SearchResultItemHolder(View v) {
        // A null view leaves both view fields null.
        if (v != null) {
        	titleView = (TextView) v.findViewById(R.id.title_view);
            imageView = (ImageView) v.findViewById(R.id.image_view);
        }
    }
}
