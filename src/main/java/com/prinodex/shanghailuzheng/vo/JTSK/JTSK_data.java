/*
 * Wraps an array of JTSK_Item records in a single settable data field.
 */
package com.prinodex.shanghailuzheng.vo.JTSK;

public class JTSK_data {
    private JTSK_Item[] data;

    public JTSK_Item[] getData() {
        return data;
    }

    public void setData(JTSK_Item[] data) {
        this.data = data;
    }
}
