package com.prinodex.shanghailuzheng.fee;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.fragments.roadblock.RoadBlockInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unreached road-block screen, started on its own. */
@RunWith(RobolectricTestRunner.class)
public class RoadBlockInfoFragmentTest {

    @Test
    public void listsTheRoadBlocks() {
        ListView list = (ListView) FeeHost.host(new RoadBlockInfoFragment()).findViewById(R.id.listview_roadBlock);
        until(() -> list.getAdapter().getCount() == 3);
        TextView time = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView_Time);
        assertEquals("于 2026-12-16 09:00:00", time.getText().toString());
    }
}
