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

    public void setPage(int page) {
        this.page = page;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<MessageVo> getRows() {
        return rows;
    }

    public void setRows(List<MessageVo> rows) {
        this.rows = rows;
    }
}
