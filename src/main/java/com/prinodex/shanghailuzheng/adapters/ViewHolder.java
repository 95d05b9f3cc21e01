package com.prinodex.shanghailuzheng.adapters;

import android.widget.TextView;

/**
 * Used by YjsgAdapter; the other adapters declare their own inner ViewHolder.
 */
class ViewHolder {
	TextView tv_name, tv_addr, tv_note, tv_index, tv_time;
}
