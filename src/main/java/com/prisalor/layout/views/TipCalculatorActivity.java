/*
 * Splits a bill plus tip among people. Each press of the calculate button reads the three fields,
 * checks them and shows the share each person pays, to two decimals. Empty fields and bad numbers
 * each get their own toast and leave the previous result on screen.
 */
package com.prisalor.layout.views;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.layout.R;
import com.prisalor.utils.StringUtils;

import java.text.DecimalFormat;

/**
 * Tip calculator: what each person pays of the amount with the tip.
 */
public class TipCalculatorActivity extends CommonView {
	/**
	 * Found once in onCreate and read again on every calculation.
	 */
	private EditText amountEditText;
	private EditText tipPercentEditText;
	private EditText peopleEditText;
	private TextView eachPersonTextView;

	@Override
	protected int getLayoutId() {
		return R.layout.tip_calculator_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		amountEditText = (EditText) findViewById(R.id.amount_text);
		tipPercentEditText = (EditText) findViewById(R.id.tip_percent_text);
		peopleEditText = (EditText) findViewById(R.id.people_text);
		eachPersonTextView = (TextView) findViewById(R.id.each_person_text);
		findViewById(R.id.calculate_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				calculate();
			}
		});
	}

	private void calculate() {
		String amount = amountEditText.getText().toString();
		String tipPercent = tipPercentEditText.getText().toString();
		String people = peopleEditText.getText().toString();
		// If checkTextFieldsOnEmpty reports an empty field, the calculation stops here, before any
		// parsing.
		if (StringUtils.checkTextFieldsOnEmpty(amount, tipPercent, people)) {
			Toast.makeText(getApplicationContext(), R.string.field_not_filled_message, Toast.LENGTH_LONG).show();
			return;
		}
		try {
			double amountValue = Double.parseDouble(amount);
			double tipValue = Double.parseDouble(tipPercent);
			int peopleValue = Integer.parseInt(people);
			// Values out of range take the same path as text that does not parse: the amount must
			// be above 0, the tip 0 or more and the number of people at least 1. The people check
			// also keeps the division below from dividing by zero.
			if (amountValue <= 0 || tipValue < 0 || peopleValue < 1) {
				throw new NumberFormatException();
			}
			// Example: an amount of 50 with a 20 percent tip for 4 people gives 50 × 1.2 / 4 = 15,
			// shown as 15.00.
			double share = amountValue * (1 + tipValue / 100) / peopleValue;
			// The "0.00" pattern always shows two decimals and uses the decimal separator of the
			// default locale.
			eachPersonTextView.setText(new DecimalFormat("0.00").format(share));
		} catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), R.string.number_incorrect_format_message, Toast.LENGTH_LONG).show();
		}
	}
}
