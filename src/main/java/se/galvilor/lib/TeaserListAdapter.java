/*
 * Binds RFItem entries to reusable teaser rows for list and grid views, using the layout id passed
 * to the constructor. getView keeps each row's child views in a ViewHolder stored as the row's
 * tag, so a recycled row skips the findViewById lookups. It then fills in the title, the intro
 * text and a recipe time overlay, and asks the hosting activity's rfConn to load the thumbnail.
 * The activity must be an RFActivity, because getView casts it to one.
 */
package se.galvilor.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import se.galvilor.lib.activities.RFActivity;

/**
 * Adapter class to feed list and grid views with teaser data (RecipeList)
 * 
 */
public class TeaserListAdapter extends ArrayAdapter<RFItem> {
	private Activity activity;
	private int resource;
	private LayoutInflater inflater = null;

	public TeaserListAdapter(Activity a, int resource, List<RFItem> items) {
		super(a, resource, items);
		activity = a;
		this.resource = resource;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static class ViewHolder {
		public TextView text;
		public TextView intro;
		public TextView overlay;
		public ImageView image;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// Only a new row is inflated and looked up. The intro view is looked up only for the
		// recipe_item layout, so with any other layout holder.intro stays null and the intro block
		// below is skipped.
		if (convertView == null) {
			vi = inflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.text = (TextView) vi.findViewById(R.id.teaserText);
			holder.image = (ImageView) vi.findViewById(R.id.teaserImage);
			if (resource == R.layout.recipe_item)
				holder.intro = (TextView) vi.findViewById(R.id.teaserTextIntro);
			holder.overlay = (TextView) vi.findViewById(R.id.itemOverlay);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		RFItem item = null;
		// If getItem fails for this position, the row is returned as inflated or recycled, with no
		// new data bound.
		try {
			item = getItem(position);
		} catch (Exception e) {
			return vi;
		}
		holder.text.setText(item.getTitle());
		if (holder.intro != null) {
			// Clearing first means a recycled row never keeps an earlier item's intro; for an
			// Article with an empty intro, intro2 is used instead.
			holder.intro.setText("");
			if (item.getIntro() != null && item.getIntro().length() > 0) {
				holder.intro.setText(item.getIntro());
			} else if (item instanceof Article) {
				Article art = (Article) item;
				if (art.getIntro2() != null && art.getIntro2().length() > 0)
					holder.intro.setText(art.getIntro2());
			}
		}
		boolean showOverlay = false;
		if (item instanceof Recipe && holder.overlay != null) {
			Recipe recipe = (Recipe) item;
			if (recipe.getTotalTime() > 0) {
				showOverlay = true;
				holder.overlay.setText(recipe.getTotalTimeString());
			} else {
				holder.overlay.setVisibility(View.GONE);
			}
		} else if (holder.overlay != null) {
			// A recycled row may still show a recipe's time.
			holder.overlay.setVisibility(View.GONE);
		}
		
		((RFActivity) activity).rfConn.getThumb(item, holder.image);
		// The overlay is made visible only after the thumbnail request. A recipe with totalTime 0
		// keeps it GONE.
		if (holder.overlay != null && showOverlay) {
			holder.overlay.setVisibility(View.VISIBLE);
		}
		return vi;

	}
}
