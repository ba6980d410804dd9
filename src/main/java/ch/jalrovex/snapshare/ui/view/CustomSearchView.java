/*
 * Search view that can point itself at an activity's searchable configuration, and restyles a
 * toolbar used as its frame with a short fade.
 */
package ch.jalrovex.snapshare.ui.view;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ch.jalrovex.snapshare.R;

import org.androidannotations.annotations.EView;

@EView
public class CustomSearchView extends SearchView {

	private Context context;
	public CustomSearchView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Both fades run alpha from 0.1 to 1.0 over 300 ms. This one gives the frame the bordered
	 * background, and fadeOutAnimation gives it the plain grey colour.
	 */
	public void fadeInAnimation(Toolbar searchFrame){
		Animation animation1 = new AlphaAnimation(0.1f, 1.0f);
		animation1.setDuration(300);
		searchFrame.setBackground(ContextCompat.getDrawable(context, R.drawable.search_view_border));
		searchFrame.startAnimation(animation1);
	}

	public void fadeOutAnimation(Toolbar searchFrame){
		Animation animation1 = new AlphaAnimation(0.1f, 1.0f);
		animation1.setDuration(300);
		searchFrame.setBackgroundColor(ContextCompat.getColor(context, R.color.toolbarGrey));
		searchFrame.startAnimation(animation1);
	}

	/**
	 * Does nothing if the search service is unavailable. Otherwise, the activity's component name
	 * selects the searchable info.
	 */
	public void setActivity(Activity activity) {
		// Assumes the given activity is the searchable activity
		SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
		if(searchManager != null){
			setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
		}
	}
}
