/* Stand-in for xUtils 2's BitmapUtils, which no registry here serves: the members that the app calls, handing the work to Picasso. */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class BitmapUtils {
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void display(ImageView container, String uri) {
		Picasso.with(context).load(uri).into(container);
	}
}
