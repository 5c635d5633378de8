package com.lormevio.funds;

import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.fundlz.R;
import com.lormevio.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FundMainActivityTest extends Harness {

    @Test
    public void startShowsCityEntriesSpansNoticesAndLoadsSettings() throws Exception {
        FundMainActivity home = startHome();
        assertEquals("北京", ((TextView) home.findViewById(R.id.home_title)).getText().toString());
        for (int id : new int[]{R.id.gjj_news, R.id.gjj_questions, R.id.gjj_plocies, R.id.gjj_calculator, R.id.gjj_in, R.id.gjj_out_lay}) {
            assertTrue(home.findViewById(id).hasOnClickListeners());
        }
        Spanned in = (Spanned) ((TextView) home.findViewById(R.id.gjj_in_txt)).getText();
        AbsoluteSizeSpan[] sizes = in.getSpans(0, in.length(), AbsoluteSizeSpan.class);
        assertEquals(15, sizes[0].getSize());
        assertEquals(8, in.getSpanStart(sizes[1]));
        assertEquals(2, in.getSpans(0, in.length(), ForegroundColorSpan.class).length);

        ViewGroup notices = (ViewGroup) home.findViewById(R.id.gjj_location_list);
        await(() -> notices.getChildCount() == 16 && !PrefsUtil.getString(home, "appId").isEmpty() && !home.loading);
        assertEquals("网络错误：HTTP 401", ShadowToast.getTextOfLatestToast());
    }
}
