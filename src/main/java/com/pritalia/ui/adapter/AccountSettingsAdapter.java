/*
 * Binds a list of account settings rows to a ListView using two view types, section headers and
 * option rows, chosen by each row's getType. Header views are recycled through a ViewHolder that
 * holds the name TextView. Option rows are inflated again on each bind so that the row's own
 * action button can be attached at the right edge. A second switch then sets the text.
 */
package com.pritalia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.ui.bean.AccountSettingsRowBean;

import java.util.List;

public class AccountSettingsAdapter extends BaseAdapter {
	
	private Context					context;
	private List<AccountSettingsRowBean>	list;
	private LayoutInflater			inflater;
	
	public AccountSettingsAdapter(Context c, List<AccountSettingsRowBean> list) {
		this.context = c;
		this.list = list;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change whenever rows are inserted or removed.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The framework requires this value to lie between 0 and getViewTypeCount() - 1, so the
		// header and content constants must fall in that range.
		return list.get(position).getType();
	}
	
	@Override
	public int getViewTypeCount() {
		// On a deux types de résultat : section (= titre) ou option ...
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final AccountSettingsRowBean row = (AccountSettingsRowBean) getItem(position);
		
		// Headers reuse convertView, while content rows always take the inflate path.
		if (convertView == null || getItemViewType(position) == Const.SETTINGS_CONTENT) {
			ViewHolder viewHolder = new ViewHolder();
			
			switch (getItemViewType(position)) {
				case Const.SETTINGS_HEADER:
					convertView = inflater.inflate(R.layout.settings_header, viewGroup, false);
					// Clears any click listener on header rows.
					convertView.setOnClickListener(null);
					
					viewHolder.name = (TextView) convertView.findViewById(R.id.name);
					break;
				case Const.SETTINGS_CONTENT:
					convertView = inflater.inflate(R.layout.settings_content, viewGroup, false);
					viewHolder.name = (TextView) convertView.findViewById(R.id.name);
					
					// Option row views are created anew for each bind, so the button attached here
					// always belongs to this row. The bind step below sets only the text.
					if (row.getActionButton() != null) {
						final View actionButton = row.getActionButton();
						// A View can have only one parent, and addView throws
						// IllegalStateException otherwise, so the button is first detached from
						// the row that held it before.
						if (actionButton.getParent() != null) {
							((ViewGroup) actionButton.getParent()).removeView(actionButton);
						}
						// Pins the button to the right, centred vertically.
						final RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
						buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						actionButton.setLayoutParams(buttonLayoutParams);
						((RelativeLayout) convertView).addView(actionButton);
						
						final TextView switchText = (TextView) convertView.findViewById(R.id.name);
						final RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
						// Keeps the text to the left of the button, found by the button's id, so
						// the two do not overlap.
						textLayoutParams.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
						textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						switchText.setLayoutParams(textLayoutParams);
						
						convertView.invalidate();
					}
					break;
				default:
					// Unknown types get a header layout with an empty holder; the bind switch
					// below skips them, so the null name is never read.
					convertView = inflater.inflate(R.layout.settings_header, viewGroup, false);
					break;
			}
			
			convertView.setTag(viewHolder);
		}
		
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		switch (getItemViewType(position)) {
			case Const.SETTINGS_HEADER:
				viewHolder.name.setText(row.getName());
				break;
			case Const.SETTINGS_CONTENT:
				viewHolder.name.setText(row.getName());
				break;
			default:
				break;
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		
		public TextView		name;
	}
}
