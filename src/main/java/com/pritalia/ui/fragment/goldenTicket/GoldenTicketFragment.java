/*
 * Lets the user type or scan a thirteen-digit golden ticket code, check it and open the matching
 * web page. The camera button starts GoldenTicketScannerActivity, and onActivityResult copies the
 * value it returns into the input field. The validate button then checks, in order, that the field
 * is non-empty, that the code passes the EAN-13 check and that the terms box is ticked, and it
 * shows one toast for the first failure. The terms text and the final page both open in a
 * WebViewFragment.
 */
package com.pritalia.ui.fragment.goldenTicket;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.URConfig;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.EAN13CodeBuilder;
import com.pritalia.ui.utils.StringUtils;

public class GoldenTicketFragment extends URContainerFragment {

	private Button buttonCamera;
	private Button buttonValidate;
	private EditText inputGoldenTicket;
	private CheckBox checkBoxCGU;
	private TextView textCGU;
	private TextView labelGoldenOffre;
	
	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_goldenticket;
	}
	
	@Override
	protected void afterSetContentView() {
		
		this.buttonCamera = (Button)findViewById(R.id.btn_camera);
		this.buttonCamera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GoldenTicketScannerActivity.class);
				// The request code 1 is not checked when the result comes back.
				startActivityForResult(intent, 1);
			}
		});

		this.buttonValidate = (Button)findViewById(R.id.btn_validate);
		// The listener reads inputGoldenTicket and checkBoxCGU, which are assigned only further
		// down; this works because they are read at click time, after this method has finished.
		this.buttonValidate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String goldenNumber = inputGoldenTicket.getText().toString();
				
				if (StringUtils.isEmpty(goldenNumber)) {
					Toast.makeText(v.getContext(), getActivity().getString(R.string.golden_ticket_error_empty), Toast.LENGTH_SHORT).show();
				} else {
					
					boolean isCodeValid = false;
					String calculateCode = "";
					
					// Any length other than 13 leaves isCodeValid false, so the invalid-code toast
					// is shown.
					if (goldenNumber.length() == 13) {
						
						// the code is valid when its check digit matches the one rebuilt from the first 12 digits
						EAN13CodeBuilder ean13CodeBuilder = new EAN13CodeBuilder(goldenNumber.substring(0, 12));
						calculateCode = ean13CodeBuilder.getFullCode();
					
						if (calculateCode.equals(goldenNumber)) {
							isCodeValid = true;	
						}
					}
					
					if (!isCodeValid) {
						Toast.makeText(v.getContext(), getActivity().getString(R.string.golden_ticket_error_invalid), Toast.LENGTH_SHORT).show();
					} else if (!checkBoxCGU.isChecked()) {
						Toast.makeText(v.getContext(), getActivity().getString(R.string.golden_ticket_error_cgu), Toast.LENGTH_SHORT).show();
					} else {
						
						// Only a code that passed both checks reaches the URL builder.
						String urlWebView = WebserviceUrlBuilder.getInstance(getActivity()).getGoldenTicketWebViewURL(getActivity(), goldenNumber);
						((ContainerActivity)getActivity()).changeMainFragment(
								new WebViewFragment(
										getString(R.string.menu_goldenTicket), 
										urlWebView), 
								true, 
								true);  
					}					
				}
				
			}
		});
		
		this.inputGoldenTicket = (EditText)findViewById(R.id.input_golden_ticket);
		this.checkBoxCGU = (CheckBox)findViewById(R.id.checkbox_golden_ticket);
		
		final Centre centre = URConfig.getInstance(getActivity()).getCentre();
		this.textCGU = (TextView)findViewById(R.id.text_cgu);		
		// The terms text is an HTML resource filled with the centre's terms URL; tapping the view
		// opens that same URL prefixed with the configured PDF host resource.
		this.textCGU.setText(Html.fromHtml(getString(R.string.golden_ticket_cgu, centre.getGoldenTicketCguUrl())));
		this.textCGU.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String url = getString(R.string.conf_googledocs_pdf_host) + centre.getGoldenTicketCguUrl();
				
				((ContainerActivity)getActivity()).changeMainFragment(
						new WebViewFragment(
								getString(R.string.menu_goldenTicket), 
								url), 
						true, 
						true);  
			}
		});
		
		this.labelGoldenOffre = (TextView)findViewById(R.id.label_golden_offre);
		// The offer text is filled with the centre name and then upper-cased using the app locale
		// rather than the device default.
		this.labelGoldenOffre.setText(String.format(
				getString(R.string.golden_ticket_offre), 
				getString(R.string.centre_name_a)).toUpperCase(URConfig.getInstance(getActivity()).getAppLocale()));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result carrying a non-null "value" extra fills the field, whatever the request and
		// result codes; the cursor then moves to the end of the inserted text.
		if (data != null) {
			String value = data.getStringExtra("value");
			if (value != null) {
				this.inputGoldenTicket.setText(value);
				this.inputGoldenTicket.setSelection(value.length());
			}
		}
	}

}
