/*
 * Computes a monthly loan repayment from an amount, a yearly rate in percent and a term entered in
 * three fields, and themes the screen with a background and a button image from the server.
 * onCreate looks up the views, attaches the listeners and then calls loadData. loadData either
 * reuses the background held weakly in the cacher or downloads the loan JSON in an AsyncTask and
 * decodes its Base64 images. setBackgrounds applies whatever the cacher still holds, falling back
 * to white and a stock gray button. The calculate button, or Enter in the rate field, runs
 * calculate, which validates the input before computing.
 */
package com.prisalor.layout.views;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.layout.R;
import com.prisalor.model.Mortgage;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * Mortgage calculator activity.
 */
public class MortgageCalculatorActivity extends CommonView {
    /**
     * Set on each loadData call; it decides whether a download task is started at all.
     */
    private boolean             isMorgageBgStored;
    private EditText            amountEditText;
    private EditText            termEditText;
    private EditText            rateEditText;
    private TextView            monthRepaymentTextView;
    private Button              calculateButton;
    /**
     * Stays null when the background came from the cache, so onStop and onRestart then do nothing.
     */
    private AsyncTask<Void, Void, Void> loadDataTask;
    /**
     * Hold the decoded images while the cache keeps only weak references to them.
     */
    private Drawable mortgageBg;
    /**
     * Stays null when the loan JSON has no custom button image.
     */
    private Drawable buttonBg;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initListeners and loadData, because both use calculateButton.
        initViews();
        initListeners();
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mortgage_calculator_layout;
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // A running task is cancelled and its progress bar hidden here, as onPostExecute is
        // skipped for cancelled tasks.
        if (loadDataTask != null && loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING)
                && !loadDataTask.isCancelled()) {
            loadDataTask.cancel(true);
            stopProgressBar();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // a load cancelled in onStop starts again
        if (loadDataTask != null && loadDataTask.isCancelled()) {
            loadData();
        }
    }

    /**
     * Download background and button background.
     */
    private void loadData() {
        // The weak reference can be present yet cleared; only a live image skips the download.
        isMorgageBgStored = cacher().getMortgageBackgroundRef() != null
                && cacher().getMortgageBackgroundRef().get() != null;
        if (!isMorgageBgStored) {
            showProgressBar();
            loadDataTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... voids) {
                    // Blocking request on the worker thread, using the app code from the cacher.
                    String jsonData = AppHttpUtils.executeGetSyncRequest(
                            "http://www.mobilebuilder.example/iphone/loan.php?app_code=" + cacher().getAppCode());
                    Mortgage mortgageInfo = JsonParserUtils.parseMortgage(jsonData);
                    // The background arrives Base64-encoded in the loan JSON, and mortgageBg keeps
                    // it reachable while the cacher holds only a weak reference.
                    byte[] decodedImage = Base64.decode(mortgageInfo.getImage(), Base64.DEFAULT);
                    mortgageBg = Drawable.createFromStream(new ByteArrayInputStream(decodedImage), "src");
                    cacher().setMortgageBackgroundRef(new WeakReference<Drawable>(mortgageBg));

                    // The button image is optional; without it the cacher's button reference is
                    // left as it was.
                    if (mortgageInfo.getCustomButton() != null) {
                        byte[] decodedButtonImage = Base64.decode(mortgageInfo.getCustomButton(), Base64.DEFAULT);
                        buttonBg = Drawable.createFromStream(new ByteArrayInputStream(decodedButtonImage), "src");
                        cacher().setMortgageButtonBgRef(new WeakReference<Drawable>(buttonBg));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final Void voids) {
                    super.onPostExecute(voids);
                    stopProgressBar();
                    // Runs on the UI thread after the images are decoded.
                    setBackgrounds();
                }
            };
            loadDataTask.execute((Void[]) null);
        } else {
            setBackgrounds();
        }
    }

    /**
     * Just set already existed and stored backgrounds.
     */
    private void setBackgrounds() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.mortgage_layout);
        // Reads the cacher rather than the fields, so the same code serves both the download path
        // and the cached path.
        boolean isMortgageBgStored = cacher().getMortgageBackgroundRef() != null
                && cacher().getMortgageBackgroundRef().get() != null;
        if (isMortgageBgStored) {
            layout.setBackgroundDrawable(cacher().getMortgageBackgroundRef().get());
        } else {
            layout.setBackgroundColor(Color.WHITE);
        }

        boolean isButtonBgStored = cacher().getMortgageButtonBgRef() != null
                && cacher().getMortgageButtonBgRef().get() != null;
        if (!isButtonBgStored) {
            // Falls back to the stock gray button when no live custom image exists.
            calculateButton.setBackgroundResource(R.drawable.button_gray_src);
        } else {
            calculateButton.setBackgroundDrawable(cacher().getMortgageButtonBgRef().get());
        }
    }

    /**
     * Initialisation all necessary views on layout.
     */
    private void initViews() {
        amountEditText = (EditText) findViewById(R.id.amount_text);
        termEditText = (EditText) findViewById(R.id.term_text);
        rateEditText = (EditText) findViewById(R.id.rate_text);
        monthRepaymentTextView = (TextView) findViewById(R.id.each_month_text);
        calculateButton = (Button) findViewById(R.id.calculate_button);
    }

    /**
     * Initialisation button listeners for edit texts on layout and calculate button.
     */
    private void initListeners() {
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                calculate();
            }
        });

        // Pressing Enter in the rate field triggers the same calculation as the button.
        rateEditText.setOnKeyListener(ViewUtils.getOnEnterKeyListener(new Runnable() {
            @Override
            public void run() {
                calculateButton.performClick();
            }
        }));
    }

    /**
     * Calculates the monthly repayment from the amount, the rate in percent and the term,
     * and shows it with two decimals.
     */
    private void calculate() {
        String priceAmount = amountEditText.getText().toString();
        String term = termEditText.getText().toString();
        String rate = rateEditText.getText().toString();

        // When checkTextFieldsOnEmpty returns true, the not-filled message is shown and nothing is
        // parsed.
        if (StringUtils.checkTextFieldsOnEmpty(priceAmount, term, rate)) {
            Toast.makeText(getApplicationContext(), R.string.field_not_filled_message, Toast.LENGTH_LONG).show();
        } else {
            try {
                // Non-numeric text makes parseDouble throw NumberFormatException, which is caught
                // below and shown as the format message.
                double amountValue = Double.parseDouble(priceAmount);
                double termValue = Double.parseDouble(term);
                double rateValue = Double.parseDouble(rate);

                if (!checkOnCorrectness(amountValue, termValue, rateValue)) {
                    Toast.makeText(getApplicationContext(), R.string.number_incorrect_format_message, Toast.LENGTH_LONG).show();
                } else {
                    // The rate is entered in percent, so 12 becomes 0.12.
                    rateValue = rateValue / 100;
                    // payment = amount * r / 12 / (1 - (1/(1+r))^term). For amount 1200, rate 12
                    // and term 1: 1200 * 0.12 / 12 = 12, 1/1.12 = 0.892857, 1 - 0.892857 =
                    // 0.107143, and 12 / 0.107143 = 112.00.
                    double payment = amountValue * rateValue / 12.0
                            * ((1) / (1 - Math.pow((1 / (1 + rateValue)), termValue)));
                    // The pattern always prints two decimals, and a value below one prints without
                    // a leading zero, so 0.5 shows as .50.
                    DecimalFormat df = new DecimalFormat("##.00");
                    monthRepaymentTextView.setText(df.format(payment));
                }
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), R.string.number_incorrect_format_message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Check whether entered data is correct.
     *
     * @param amount
     * @param term
     * @param rate
     * @return true if correct
     */
    private boolean checkOnCorrectness(final double amount, final double term, final double rate) {
        boolean correct = true;
        // Any zero value fails. Otherwise amount must lie in 1..99999999, rate, still in percent,
        // in 0.001..1000, and term in 1..50, with the bounds included; for example, term 60 gives
        // false.
        if (amount != 0 && rate != 0 && term != 0) {
            correct = !(amount < 1) && !(amount > 99999999) && !(rate < 0.001) && !(rate > 1000)
                    && !(term < 1) && !(term > 50);
        } else {
            correct = false;
        }
        return correct;
    }
}
