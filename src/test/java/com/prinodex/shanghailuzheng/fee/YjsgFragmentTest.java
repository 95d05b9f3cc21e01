package com.prinodex.shanghailuzheng.fee;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsListView;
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

    @Test
    public void listsTheFilingsPageByPage() {
        Activity activity = FeeHost.open(9);
        YjsgFragment fragment = (YjsgFragment) FeeHost.shown((MainActivity) activity);
        ListView list = (ListView) activity.findViewById(R.id.listview_yjsg);
        until(() -> list.getAdapter().getCount() == 10);
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView_yjsg_title);
        assertEquals("项目名称: 沪嘉高速路面修复", title.getText().toString());

        // The list scrolled to its end and stopped: the next page is appended.
        fragment.onScroll(list, 0, 10, 10);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> list.getAdapter().getCount() == 12);
        TextView index = (TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.tbxIndex);
        assertEquals("(12)", index.getText().toString());

        fragment.onScroll(list, 2, 10, 12);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

        // 检索 reloads from the first page.
        activity.findViewById(R.id.btn_yjsg_search).performClick();
        until(() -> list.getAdapter().getCount() == 10);
    }
}
