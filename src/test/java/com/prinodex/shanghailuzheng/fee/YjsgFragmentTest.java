/*
 * Walks the filing list shown by FeeHost.open(9), YjsgFragment: first page, next page on scroll,
 * the last-page message, and 检索 by filing number. Paging is driven by calling the fragment's
 * scroll listener methods directly instead of scrolling the ListView. A search resets the paging,
 * so an empty number starts again from page 1 and the scroll after it fetches page 2.
 */
package com.prinodex.shanghailuzheng.fee;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.fragments.nightwork.YjsgFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YjsgFragmentTest {

    /**
     * Builds a row view from the adapter and reads one TextView, so no layout pass is needed.
     */
    private static String cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The list scrolled to its end and stopped. */
    private static void scrollToEnd(YjsgFragment fragment, ListView list) {
        int count = list.getAdapter().getCount();
        fragment.onScroll(list, count - 10, 10, count);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void listsTheFilingsPageByPageAndSearchesByNumber() throws Exception {
        Activity activity = FeeHost.open(9);
        YjsgFragment fragment = (YjsgFragment) FeeHost.shown((MainActivity) activity);
        ListView list = (ListView) activity.findViewById(R.id.listview_yjsg);
        // The first page holds 10 filings.
        until(() -> list.getAdapter().getCount() == 10);
        assertEquals("项目名称: 沪嘉高速路面修复", cell(list, 0, R.id.textView_yjsg_title));

        // The next page is appended; past the last one the list says so.
        scrollToEnd(fragment, list);
        // The second page adds 2 rows; tbxIndex numbers rows from 1, so row 11 shows "(12)".
        until(() -> list.getAdapter().getCount() == 12);
        assertEquals("(12)", cell(list, 11, R.id.tbxIndex));
        scrollToEnd(fragment, list);
        // A third scroll finds no further page and only shows the toast.
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

        // 检索 with a number lists its filing only.
        ((EditText) activity.findViewById(R.id.edit_yjsg_no)).setText("YJ20260011");
        activity.findViewById(R.id.btn_yjsg_search).performClick();
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("项目名称: 杨浦大桥拉索检测", cell(list, 0, R.id.textView_yjsg_title));

        // 检索 without one starts again from page 1, and the next page is page 2.
        ((EditText) activity.findViewById(R.id.edit_yjsg_no)).setText("");
        activity.findViewById(R.id.btn_yjsg_search).performClick();
        // Back to the first page of 10, so the next scroll must fetch page 2 and not page 3.
        until(() -> list.getAdapter().getCount() == 10);
        scrollToEnd(fragment, list);
        until(() -> list.getAdapter().getCount() == 12);
        // Row 10 is the first row of page 2, where the filing found by number also appears.
        assertEquals("项目名称: 杨浦大桥拉索检测", cell(list, 10, R.id.textView_yjsg_title));

        // A number that matches nothing lists no rows, and the next 检索 still asks.
        View search = activity.findViewById(R.id.btn_yjsg_search);
        ((EditText) activity.findViewById(R.id.edit_yjsg_no)).setText("YJ99999999");
        search.performClick();
        // The row count stays at 0 here, so the re-enabled button marks the end of this search.
        until(search::isEnabled);
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.edit_yjsg_no)).setText("YJ20260011");
        search.performClick();
        // Shows that a search with no results does not block the next one.
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("项目名称: 杨浦大桥拉索检测", cell(list, 0, R.id.textView_yjsg_title));
    }
}
