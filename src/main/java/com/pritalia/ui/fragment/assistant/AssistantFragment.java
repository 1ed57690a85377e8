/*
 * Works out a stacked discount: the user types an amount and picks two percentages on two wheels,
 * and the screen shows the total reduction and the final price. Every edit of the amount and every
 * wheel change calls updateUI, which parses the amount, runs it through the two static helpers and
 * writes both results. Whole results are printed without decimals and others with two.
 */
package com.pritalia.ui.fragment.assistant;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.ui.component.MagneticListView;
import com.pritalia.ui.fragment.common.URContainerFragment;

public class AssistantFragment extends URContainerFragment {

	private EditText sumEdit;
	private TextView cutText;
	private TextView resultText;
	/**
	 * Last values reported by the two wheels; both stay 0 until a wheel reports, which means no
	 * discount.
	 */
	private int _value1 = 0;
	private int _value2 = 0;

	
	
	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_assistant;
	}

	@Override
	protected void afterSetContentView() {

		

		sumEdit = (EditText)findViewById(R.id.summ);
		cutText = (TextView)findViewById(R.id.cuttextView);
		resultText = (TextView)findViewById(R.id.resultTextView);

		sumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateUI();
			}
		});
		
		MagneticListView wheel1 = (MagneticListView)findViewById(R.id.valuewheel1);
		wheel1.setOnValueChangeListener(new MagneticListView.OnValueChangeListener() {
			
			@Override
			public void OnValueChange(int value) {

				_value1 = value;
				updateUI();
			    ((TextView)findViewById(R.id.textView5)).setText(R.string.currency);
			    ((TextView)findViewById(R.id.textView9)).setText(R.string.currency);
			}
		});
		
		MagneticListView wheel2 = (MagneticListView)findViewById(R.id.valuewheel2);
		wheel2.setOnValueChangeListener(new MagneticListView.OnValueChangeListener() {
			
			@Override
			public void OnValueChange(int value) {

				_value2 = value;
				updateUI();
			    ((TextView)findViewById(R.id.textView5)).setText(R.string.currency);
			    ((TextView)findViewById(R.id.textView9)).setText(R.string.currency);
			}
		});
		
	}
	
	private void updateUI(){
		float sumVal = 0.0f;
		String sumTxt = sumEdit.getText().toString();
		
		// Empty or unparseable text leaves sumVal at 0; the parse error is only logged, and both
		// outputs then show 0.
		if(sumTxt!= null && !sumTxt.equals("")){	
			try {
				sumVal = Float.parseFloat(sumTxt);				
			} catch (NumberFormatException e) {
				Log.e("Error : ", e.getMessage());
			}

		}//eo test sumtxt

		computeCutOff(_value1,_value2);
		float resultVal = computeResultPrice(sumVal,_value1, _value2);
		
		// Final price minus original price, so a discount comes out negative: 100 with 20 and 10
		// gives 72 - 100 = -28.
		float resRemise = resultVal - sumVal;

		// The int cast truncates, so equality holds only when there is no fractional part: -28.0
		// prints "-28" and 71.5 prints "71.50". String.format uses the default locale, so the
		// decimal separator follows the device settings.
		if(resRemise == (int)resRemise){
			cutText.setText(String.format("%d", (int)resRemise));

		}		else{
			cutText.setText(String.format("%.2f", resRemise));

		}
		
		if(resultVal == (int)resultVal){
			resultText.setText(String.format("%d", (int)resultVal));
		} else	{
			resultText.setText(String.format("%.2f", resultVal));
		}//eo (resultVal == (int)resultVal)

	}
	
	/**
	 * The second percentage applies to what is left after the first, not to the original: 20 and
	 * 10 give 20 + 80 * 10 / 100 = 28 percent in total.
	 */
	static float computeCutOff(int percent1, int percent2) {
		return percent1 + (float)(100 - percent1) * percent2 / (float)100;
	}

	/**
	 * Takes the combined percentage off the original: 100 with 20 and 10 gives 100 - 28 * 100 /
	 * 100 = 72.
	 */
	static float computeResultPrice(float originalPrice,int percent1, int percent2) {
		return originalPrice - computeCutOff(percent1, percent2) * originalPrice / (float)100;
	}
	
	
}
