/*
 * Shows the users present on a floor as round avatars and links each one to the MeetMeFragment
 * that owns the map. addItem, removeItem and refresh change the backing list and call
 * notifyDataSetChanged so the list redraws. getView loads the profile picture, or shows a
 * placeholder when there is none. A tap centres the map on the user and closes both the floor
 * buttons and this panel.
 */
package com.pritalia.ui.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PuissanceQuatreAdapter extends BaseAdapter {

	private static final Logger	logger	= Logger.getLogger(PuissanceQuatreAdapter.class);

	private Context				context;
	private List<Utilisateur>	contactsOnFloor;
	private LayoutInflater		inflater;
	private MeetMeFragment 		fragment;

	public PuissanceQuatreAdapter(Context c, List<Utilisateur> contactsOnFloor, MeetMeFragment fragment) {
		super();
		this.context = c;
		this.contactsOnFloor = contactsOnFloor;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return contactsOnFloor.size();
	}

	@Override
	public Object getItem(int position) {
		return contactsOnFloor.get(position);
	}

	@Override
	public long getItemId(int position) {
		return Long.valueOf(contactsOnFloor.get(position).getCustomerId());
	}

	public void addItem(final Utilisateur u) {
		// Inserted at index 0, so the newest arrival is shown first.
		contactsOnFloor.add(0, u);
		notifyDataSetChanged();
		logger.d("Puissance quatre: ajouter l'utilisateur " + u.getNickname() + " a l'etage " + u.getEtage());
	}

	public void removeItem(final Utilisateur u) {
		// List.remove(Object) removes the first element equal to u, as decided by
		// Utilisateur.equals.
		contactsOnFloor.remove(u);
		notifyDataSetChanged();
		logger.d("Puissance quatre: retirer l'utilisateur " + u.getNickname() + " de l'etage " + u.getOldFloor());
	}

	public void refresh(List<Utilisateur> utilisateurs) {
		// The caller's list is kept as is, so later addItem and removeItem calls change that same
		// list.
		this.contactsOnFloor = utilisateurs;
		notifyDataSetChanged();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Utilisateur u = (Utilisateur) getItem(position);
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.puissance_quatre_item, parent, false);
			viewHolder.image = (CircleImageView) convertView.findViewById(R.id.image);
			viewHolder.placeholder = (ImageView) convertView.findViewById(R.id.placeholder);
			convertView.setTag(viewHolder);
		}
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		final ViewHolder holder = viewHolder;
		// Charger l'image
		if (u.getProfilePicture() == null){
			viewHolder.placeholder.setVisibility(View.VISIBLE);
			viewHolder.image.setVisibility(View.GONE);
		}else if(u.getProfilePicture().getUrl() == null){
			viewHolder.placeholder.setVisibility(View.VISIBLE);
			viewHolder.image.setVisibility(View.GONE);
		}
		else
		ImageUtils.loadImageIntoView(context, viewHolder.image, u.getProfilePicture().getUrl(),0,null, new Callback(){

			@Override
			public void onSuccess() {
				holder.image.setVisibility(View.VISIBLE);
				holder.placeholder.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				logger.e("Erreur: chargment image dans puissance quatre: " + u.getProfilePicture().getUrl());
			}
			
		});

		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// x is used as longitude, y as latitude and z as altitude, in a Location built
				// with an empty provider name.
				Location location = new Location("");
				location.setLongitude(u.getX());
				location.setLatitude(u.getY());
				location.setAltitude(u.getZ());
				fragment.centerMapToPosition(location);
				// The floor number is parsed from the etage string and passed to the floor-button
				// animation.
				fragment.animateFloorButtons(false, Integer.parseInt(u.getEtage()));
				fragment.animatePuissanceQuatre(false);
			}});
		
		
		return convertView;
	}
	
	private static class ViewHolder {
		public CircleImageView	image;
		public ImageView	placeholder;
	}

}
