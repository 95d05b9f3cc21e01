/*
 * Holds the five text views that YjsgAdapter finds once per inflated row and reuses on each later
 * bind.
 */
package com.prinodex.shanghailuzheng.adapters;

import android.widget.TextView;

class ViewHolder {
	TextView tv_title, tv_content, tv_state, tv_index, tv_time;
}
