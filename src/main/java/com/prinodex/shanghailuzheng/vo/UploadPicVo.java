/*
 * Holds one uploaded picture's id as a primitive long, so an unset id reads as 0.
 */
package com.prinodex.shanghailuzheng.vo;

public class UploadPicVo {
    private long picId;

    public long getPicId() {
        return picId;
    }

    public void setPicId(long picId) {
        this.picId = picId;
    }
}
