package com.prinodex.shanghailuzheng.vo;

import java.util.List;

/**
 * One page of push messages: the page number (from 1), the page count and the rows.
 */
public class MessageDataVo {
    private int page;
    private int pages;
    private List<MessageVo> rows;

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }

    public List<MessageVo> getRows() {
        return rows;
    }
}
