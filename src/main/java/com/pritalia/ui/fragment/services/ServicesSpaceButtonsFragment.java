/*
 * Shows the buttons of one service as a list whose rows open each button's URL. The service
 * travels as a serializable argument under SERVICE_KEY and is read back in onCreate together with
 * its buttons. afterSetContentView then binds the list and attaches an adapter that draws one row
 * per button.
 */
package com.pritalia.ui.fragment.services;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritalia.R;
import com.pritalia.datas.bean.BoutonEspaceService;
import com.pritalia.datas.bean.ServiceEspaceService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ImageUtils;

import java.util.List;

public class ServicesSpaceButtonsFragment extends URContainerFragment {

	@InjectView(R.id.services_space_info_list)
	ListView mlist;

	private List<BoutonEspaceService> buttons;
	private ServiceEspaceService service;

	/**
	 * Used when the system re-creates the fragment; the arguments set by the other constructor are
	 * restored with it.
	 */
	public ServicesSpaceButtonsFragment() {
	}

	public ServicesSpaceButtonsFragment(ServiceEspaceService service) {
		Bundle args = new Bundle();
		args.putSerializable("SERVICE_KEY", service);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate requires the SERVICE_KEY argument, so this fragment must be built through the
		// service constructor or given the same arguments.
		this.service = (ServiceEspaceService) getArguments().getSerializable("SERVICE_KEY");
		this.buttons = service.getButtons();
	}
	
	@Override
	protected void afterSetContentView() {
		View v = getMainLayout();
		ButterKnife.inject(this, v);
		
		mlist.setAdapter(new BaseAdapter() {

			public int getCount() {
				return buttons.size();
			}

			public Object getItem(int position) {
				// Rows are built straight from the buttons list, so item lookup and ids are not
				// used.
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				final BoutonEspaceService button = buttons.get(position);
				View v = convertView;
				// Recycled rows are reused, and their icon, text and click listener are all
				// rebound so a reused row opens the URL of its new button.
				if(v == null) {
					v = getActivity().getLayoutInflater().inflate(R.layout.services_space_info_button, null);
				}
				ImageView icon = (ImageView)v.findViewById(R.id.services_space_button_icon);
				TextView text = (TextView)v.findViewById(R.id.services_space_button_text);
				ImageUtils.loadImageIntoView(getActivity(), icon, button.getIcon());
				text.setText(button.getTitle());
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((ContainerActivity)getActivity()).goToURL(button.getUrl(), service.getTitle(), true);
					}
				});
				return v;
			}
		});
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_services_space_info_list;
	}
	
	@Override
	public String getTitle(Context context) {
		// Depends on service, which is set only in onCreate.
		return service.getTitle();
	}
}
