/*
 * Lets the user pick an app to share content with, then reports the chosen channel to the screen
 * underneath. onCreateDialog reads the app list, texts, subject, image, link and analytics values
 * from the fragment arguments and shows the apps in a plain list. A tap records an event name and
 * either hands the Facebook text to FBShareDialog or sends a plain-text intent to the chosen
 * package, then dismisses. onDismiss passes that name and the analytics values to the container
 * activity's current fragment.
 */
package com.pritalia.ui.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.giftfinder.GiftFinderWishListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ShareDialog extends DialogFragment {

	// Facebook
	 private boolean pendingPublishReauthorization = false;
	 private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	 private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	
	private static final Logger logger = Logger.getLogger(ShareDialog.class);
	private Activity activity;
	private String[] analyticsInfos;
	/**
	 * Set by the item click before dismiss. It stays null when the dialog closes without a pick or
	 * when the package matches no known channel, and onDismiss forwards it as is.
	 */
	private String eventName = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		activity = getActivity();
		Dialog dial = new Dialog(activity);
		dial.setTitle(getString(R.string.share_dialog_title));
		
		ListView lv = new ListView(getActivity());
		lv.setBackgroundColor(Color.WHITE);
		dial.setContentView(lv);
		
		// The dialog must be created with arguments. Positions in this list match the list rows,
		// which the click handler relies on.
		final ArrayList<ResolveInfo> appsInfos = getArguments().<ResolveInfo>getParcelableArrayList("SHARE_APPS_LIST");
		final String shareTextCommun = getArguments().getString("SHARE_TEXT_COMMUN"); 
		final String shareTextFacebook = getArguments().getString("SHARE_TEXT_FACEBOOK"); 
		final String shareSubject = getArguments().getString("SHARE_SUBJECT"); 
		final String shareImage = getArguments().getString("SHARE_IMG");
		final String shareLink = getArguments().getString("SHARE_LINK");
		this.analyticsInfos = getArguments().getStringArray("SHARE_ANALYTICS_PARAMS");
		lv.setAdapter(new AppsAdapter(appsInfos));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String pckName = appsInfos.get(position).activityInfo.packageName;
				eventName = null;
				boolean defaultShare = true;
				
				// Channels are chosen by substrings of the package name, tested in order. A
				// package containing both "message" and "mail" counts as sms; a package ending in
				// ".mail" gives "Share email". Any other package gets no event name but still gets
				// the default send intent.
				if(pckName.contains("katana")){

					eventName = "Share FB";
					defaultShare = false;
					// The Facebook path skips the default intent and passes the Facebook-specific
					// text under the common-text key.
					DialogFragment shareDial = new FBShareDialog();
					Bundle bundle = new Bundle();
					bundle.putString("SHARE_TEXT_COMMUN", shareTextFacebook);
					bundle.putString("SHARE_IMG", shareImage);
					bundle.putString("SHARE_LINK", shareLink);
					bundle.putString("SHARE_SUBJECT", shareSubject);
					bundle.putStringArray("SHARE_ANALYTICS_PARAMS", analyticsInfos);
					shareDial.setArguments(bundle);
					shareDial.show(((ContainerActivity) activity).getSupportFragmentManager(), "");

				}  else if (pckName.contains("message") || pckName.contains("mms")) {
					eventName = "Share sms";

				}  else if (pckName.contains("twitter")) {
					eventName = "Share Twitter";

				}  else if (pckName.contains("mail") || pckName.contains(".gm")) {
					eventName = "Share email";
				}

				if(defaultShare){
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareTextCommun);
					if (shareSubject != null)
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
					// Setting the package aims the intent at the tapped app instead of letting the
					// system offer every matching app.
					shareIntent.setPackage(pckName);
					startActivity(shareIntent);
				}

				// Dismissing only after the event name is set lets onDismiss report it.
				dismiss();

			}
		});
		

		return dial;
	}
	
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);
		// Assumes the host is a ContainerActivity whose current fragment is a URContainerFragment.
		// Nothing is reported when there is no current fragment.
		URContainerFragment parent = (URContainerFragment)((ContainerActivity)activity).getCurrentFragment();
		if (parent != null) {

			parent.launchEventWhenShareDialogClose(getEventNameToSend(eventName, parent), analyticsInfos);
		}
	}
	
	/**
	 * Renames the four event names for the gift finder wish list only, e.g. "Share FB" becomes
	 * "Facebook". Other fragments, and names that match none including null, get the name
	 * unchanged.
	 */
	private String getEventNameToSend(String eventName, URContainerFragment parent){
		if(parent instanceof GiftFinderWishListFragment){
			if("Share FB".equals(eventName)){
				eventName = "Facebook";
			} else if("Share sms".equals(eventName)){
				eventName = "SMS";
			} else if("Share Twitter".equals(eventName)){
				eventName = "Twitter";
			} else if("Share email".equals(eventName)){
				eventName = "Email";
			} 
		}
		
		return eventName;
	}
	
	public static class AppsAdapter extends BaseAdapter {

		ArrayList<ResolveInfo> _appsInfos;
		
		public AppsAdapter(ArrayList<ResolveInfo> appsInfos) {
			_appsInfos = appsInfos;
		}
		
		@Override
		public int getCount() {
			return _appsInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PackageManager pckM = parent.getContext().getPackageManager(); 
			TextView txt = new TextView(parent.getContext());
			txt.setText(_appsInfos.get(position).loadLabel(pckM));
			txt.setTextColor(Color.BLACK);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setCompoundDrawablesWithIntrinsicBounds(_appsInfos.get(position).loadIcon(pckM), null, null, null);
			txt.setCompoundDrawablePadding(20);
			return txt;
		} 
	} 
	
	private  boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
}
