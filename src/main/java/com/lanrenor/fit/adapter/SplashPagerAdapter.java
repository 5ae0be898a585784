/*
 * Supplies the three pages of an introductory pager, each inflated from one layout and filled with
 * a title and subtitle chosen by position. The pager calls instantiateItem to build and attach a
 * page and destroyItem to detach it. The page view itself serves as the page's key object, so
 * isViewFromObject just tests the view for equality with that key. Only the third page responds to
 * taps: it starts MainActivity and finishes the hosting activity.
 */
package com.lanrenor.fit.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.MainActivity;

public class SplashPagerAdapter extends PagerAdapter {
	
	private LayoutInflater inflater;
	private Activity context;

	public SplashPagerAdapter(Activity context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.item_splash, null);
		
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		TextView txtSubject = (TextView) view.findViewById(R.id.txtSubject);
		
		switch (position) {
		case 0:
			txtTitle.setText(context.getString(R.string.lanrenor_txt_143));
			txtSubject.setText(context.getString(R.string.lanrenor_txt_144));
			break;
			
		case 1:
			txtTitle.setText(context.getString(R.string.lanrenor_txt_145));
			txtSubject.setText(context.getString(R.string.lanrenor_txt_146));
			break;
			
		case 2:
			txtTitle.setText(context.getString(R.string.lanrenor_txt_147));
			txtSubject.setText(context.getString(R.string.lanrenor_txt_148));
			// the last page opens the main screen on tap
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MainActivity.class);
					context.startActivity(intent);
					// Finishing the hosting activity takes it off the back stack, so Back from the
					// main screen does not return to these pages.
					context.finish();
				}
			});
			break;

		default:
			break;
		}
		
		// The view must be attached to the container here and returned as the key, because
		// destroyItem removes that same object.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public int getCount() {
		// The count of 3 matches the three switch cases; any other position would hit the default
		// branch and keep the layout's own text.
		return 3;
	}

}
