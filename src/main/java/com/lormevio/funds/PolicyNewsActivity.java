/*
 * Pages through articles for the type and city passed in the Intent. Each loadPage posts the next
 * page number and adds the returned rows above a load-more footer; a short page hides the footer.
 * page counts only pages already loaded, so a failed request leaves it unchanged and the next tap
 * asks for the same page again.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.c.b.aa;
import com.c.b.ab;
import com.c.b.t;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.data.NoticeItem;
import com.lormevio.fundlz.R;
import com.lormevio.nets.HttpClient;
import com.lormevio.utils.ApiUrls;

/**
 * The articles of one type ("0" news, "1" policies) for a city, a page at a time.
 */
public class PolicyNewsActivity extends BaseActivity {
    /**
     * Sent as ps and compared with each page's size: 12 articles arrive as 5, 5 and 2, and the
     * short third page hides the footer.
     */
    static final int PAGE_SIZE = 5;
    private LinearLayout list;
    private View footer;
    /**
     * Pages loaded so far, starting at 0, so the first request asks for pn 1.
     */
    private int page;

    public static Intent intentFor(Context context, String type, String cityCode) {
        return new Intent(context, PolicyNewsActivity.class).putExtra("type", type).putExtra("city", cityCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only type "1" gets the policies title; any other value, or none, gets the news title.
        setTitle("1".equals(getIntent().getStringExtra("type")) ? "政策法规" : "公积金资讯");
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
        footer = LayoutInflater.from(this).inflate(R.layout.load_more_footer, list, false);
        ((TextView) footer.findViewById(R.id.load_more_footer_desc)).setText("加载更多");
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        // Before any load the footer is the only child, and it stays last because rows are
        // inserted above it.
        list.addView(footer);
        loadPage();
    }

    final void loadPage() {
        // The spinner is hidden again in end, which runs after both success and error.
        footer.findViewById(R.id.load_more_footer_progress).setVisibility(View.VISIBLE);
        t params = new t();
        params.a("articleType", getIntent().getStringExtra("type"));
        params.a("pn", String.valueOf(page + 1));
        params.a("ps", String.valueOf(PAGE_SIZE));
        params.a("city", getIntent().getStringExtra("city"));
        HttpClient.post(this, ApiUrls.newsUrl, params, new NetRequest.NetCallback() {
            @Override
            public void success(String url, Object rsp, ab response) {
                NoticeResult rs = gson.fromJson(rsp.toString(), NoticeResult.class);
                if (!"0000".equals(rs.getRstcde())) {
                    showToast(rs.getMsg());
                    return;
                }
                page++;
                for (final NoticeItem item : rs.getItems()) {
                    View row = LayoutInflater.from(PolicyNewsActivity.this).inflate(R.layout.list_policy_news_home_item, list, false);
                    ((TextView) row.findViewById(R.id.notice_subtitle)).setText(item.getSubtitle());
                    ((TextView) row.findViewById(R.id.notice_date)).setText(item.getDate());
                    SimpleDraweeView icon = row.findViewById(R.id.notice_thumbnails_img);
                    if (TextUtils.isEmpty(item.getThumbnailUrl())) {
                        icon.setVisibility(View.GONE);
                    } else {
                        // The thumbnail value is a path joined onto a fixed image host.
                        icon.setImageURI(Uri.parse("http://cms.fundnews.example" + item.getThumbnailUrl()));
                    }
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null title with usePageTitle true lets the opened page's own title
                            // fill the bar.
                            WebActivity.start(PolicyNewsActivity.this, null, item.getUrl(), true);
                        }
                    });
                    // Inserting at childCount - 1 puts each row just before the footer and keeps
                    // the order: with 3 rows plus the footer, the next row goes to index 3.
                    list.addView(row, list.getChildCount() - 1);
                }
                // If the total is an exact multiple of 5, the footer stays until a later tap
                // returns an empty page.
                if (rs.getItems().size() < PAGE_SIZE) {
                    footer.setVisibility(View.GONE);
                }
            }

            @Override
            public void error(String url, aa error) {
                showError(error);
            }

            @Override
            public void end(String url) {
                footer.findViewById(R.id.load_more_footer_progress).setVisibility(View.GONE);
            }
        });
    }
}
