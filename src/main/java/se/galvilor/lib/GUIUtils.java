package se.galvilor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Dialogs, text views and the loading sign shared by the activities.
 */
public class GUIUtils {

	public static void createAlertDialog(Activity activity, String message) {
		createAlertDialog(activity, message, false);
	}

	/**
	 * With finish set, OK also closes the activity.
	 */
	public static void createAlertDialog(final Activity activity, String message, final boolean finish) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The activity is finished only after the dialog is dismissed, and only
						// when the caller asked for it.
						if (finish) {
							activity.finish();
						}
					}
				}).show();
	}

	/**
	 * Offers the store page of this app when the server knows a newer version.
	 */
	public static void showUpdateDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.update_title).setMessage(R.string.update_message)
				.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The store page is looked up by this app's own package name, so each
						// flavour opens its own listing.
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				}).setNegativeButton(R.string.later, null).show();
	}

	public static TextView createTextView(Context context, String text) {
		return createTextView(context, text, Gravity.LEFT);
	}

	public static TextView createTextView(Context context, String text, int gravity) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(gravity);
		return tv;
	}

	/**
	 * Shows a turning loading sign in the image view until stopSpinner or the image replaces it.
	 */
	public static void startSpinner(Context context, ImageView imageView) {
		imageView.setImageResource(android.R.drawable.ic_popup_sync);
		// The pivot is the centre of the view (0.5 of its own width and height), so the sign turns
		// in place. It makes one full turn a second and repeats until the animation is cleared.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		imageView.startAnimation(rotate);
	}

	public static void stopSpinner(ImageView imageView) {
		// Only the animation stops; the sync icon stays until the caller sets another image.
		imageView.clearAnimation();
	}
}
