/*
 * Computes the monthly payment of an equal-instalment loan from amount, years and annual
 * percentage rate typed into the shared form layout. Each tap reads the three fields again and
 * writes either the result or a toast.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.fundlz.R;

import java.util.Locale;

/**
 * The monthly payment of an equal-instalment loan from its amount, years and annual rate.
 */
public class LoanCalculatorActivity extends BaseActivity implements View.OnClickListener {
    private EditText amount;
    private EditText years;
    private EditText rate;
    private TextView result;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoanCalculatorActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        setTitle("贷款计算");
        amount = findViewById(R.id.form_first);
        years = findViewById(R.id.form_second);
        rate = findViewById(R.id.form_third);
        result = findViewById(R.id.form_result);
        amount.setHint("贷款金额（元）");
        years.setHint("贷款年限");
        rate.setHint("年利率（%）");
        for (EditText field : new EditText[]{amount, years, rate}) {
            field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        // The third field is made visible here; LoginActivity uses the same layout and never
        // touches it.
        rate.setVisibility(View.VISIBLE);
        Button submit = findViewById(R.id.form_submit);
        submit.setText("计算");
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        double principal = number(amount);
        double months = number(years) * 12;
        // The rate is given as a yearly percentage, so dividing by 1200 gives a monthly fraction:
        // 4.9 becomes about 0.0040833.
        double monthlyRate = number(rate) / 1200;
        // Rejecting a zero rate also keeps growth - 1 away from zero below.
        if (principal <= 0 || months <= 0 || monthlyRate <= 0) {
            showToast("请填写贷款金额、年限和年利率");
            return;
        }
        // Payment is P·r·g/(g−1) with g = (1+r)^n: 100000 over 10 years at 4.9% gives n = 120, g ≈
        // 1.6307 and about 1055.77 a month.
        double growth = Math.pow(1 + monthlyRate, months);
        result.setText(String.format(Locale.CHINA, "每月还款：%.2f 元", principal * monthlyRate * growth / (growth - 1)));
    }

    private static double number(EditText field) {
        try {
            return Double.parseDouble(field.getText().toString());
        } catch (NumberFormatException e) {
            // Empty or unparseable text counts as 0, which the check in onClick then rejects.
            return 0;
        }
    }
}
