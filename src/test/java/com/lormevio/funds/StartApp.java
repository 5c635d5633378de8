/*
 * Opens the home screen, waits for its notices, then prints the header labels, entry buttons and
 * each notice row, plus whether a dialog is up and the latest toast.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.fundlz.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: launches the home screen against the server stand-in (or fund.host) and prints
 * what it shows. Run with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends Harness {

    @Test
    public void start() throws Exception {
        FundMainActivity home = startHome();
        View root = home.getWindow().getDecorView();
        final ViewGroup notices = home.findViewById(R.id.gjj_location_list);
        // The condition is false while loading is set or the list is empty, so a load that brings
        // no rows never satisfies it.
        waitFor(() -> !home.loading && notices.getChildCount() > 0);
        StringBuilder out = new StringBuilder("\n== ").append(text(root, R.id.home_title)).append(" ==\n");
        out.append(text(root, R.id.gjj_home_querygjj)).append("  ").append(text(root, R.id.gjj_update_time)).append('\n');
        // Newlines become spaces so two-line labels stay on one printed line.
        out.append(text(root, R.id.gjj_in_txt).replace('\n', ' ')).append(" | ").append(text(root, R.id.gjj_out).replace('\n', ' ')).append('\n');
        out.append(text(root, R.id.gjj_news)).append(" | ").append(text(root, R.id.gjj_questions)).append(" | ")
                .append(text(root, R.id.gjj_plocies)).append(" | ").append(text(root, R.id.gjj_calculator)).append('\n');
        for (int i = 0; i < notices.getChildCount(); i++) {
            // A row without a notice_subtitle is taken as the load-more footer and printed in
            // brackets instead of subtitle and date.
            TextView subtitle = (TextView) notices.getChildAt(i).findViewById(R.id.notice_subtitle);
            TextView footer = (TextView) notices.getChildAt(i).findViewById(R.id.load_more_footer_desc);
            out.append(subtitle != null ? subtitle.getText() + "  " + text(notices.getChildAt(i), R.id.notice_date) : "[" + footer.getText() + "]").append('\n');
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed also counts as none.
        out.append("dialog: ").append(dialog != null && dialog.isShowing() ? "showing" : "none").append('\n');
        out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        System.out.println(out);
    }
}
