/*
 * Lists city names from a resource array. A tap stores the picked code and name in preferences
 * under cityCode and cityName, returns them as an ExchangeRecord in the "entity" extra through
 * setResult, and finishes. The caller gets the record only if it started this screen for a result.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormevio.data.ExchangeRecords.ExchangeRecord;
import com.lormevio.fundlz.R;
import com.lormevio.utils.PrefsUtil;

/**
 * The cities; the one chosen is kept and handed back as "entity".
 */
public class CityChooseActivity extends BaseActivity {

    public static Intent intentFor(Context context) {
        return new Intent(context, CityChooseActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择城市");
        // city_codes and city_names are matched by index, so both arrays must keep the same order
        // and length.
        final String[] codes = getResources().getStringArray(R.array.city_codes);
        final String[] names = getResources().getStringArray(R.array.city_names);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrefsUtil.putString(CityChooseActivity.this, "cityCode", codes[position]);
                PrefsUtil.putString(CityChooseActivity.this, "cityName", names[position]);
                setResult(RESULT_OK, new Intent().putExtra("entity", new ExchangeRecord(codes[position], names[position])));
                finish();
            }
        });
        setContentView(list);
    }
}
