/*
 * Holds one travel notice row that greenDAO stores through tblTravelDao. Text fields stay null
 * when absent, while the three boolean flags are stored as non-null integer columns. The id starts
 * as null, and the DAO fills it in after the insert from the auto-increment row id.
 */
package com.prinodex.shanghailuzheng.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 出行提示（本地保存，记录已读状态）
 */
@Entity
public class tblTravel {

    /**
     * Null until the row is inserted; with autoincrement, SQLite does not reuse the id of a
     * deleted row.
     */
    @Id(autoincrement = true)
    private Long id;
    private String title;
    private String content;
    private String startTimeDis;
    private String endTimeDis;
    private String url;
    /**
     * False for a newly constructed entity; the DAO writes it as 1 or 0 and reads any non-zero
     * value back as true.
     */
    private boolean readstatus;
    private boolean status;
    private boolean type;

    public tblTravel() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStartTimeDis() {
        return this.startTimeDis;
    }

    public void setStartTimeDis(String startTimeDis) {
        this.startTimeDis = startTimeDis;
    }

    public String getEndTimeDis() {
        return this.endTimeDis;
    }

    public void setEndTimeDis(String endTimeDis) {
        this.endTimeDis = endTimeDis;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getReadstatus() {
        return this.readstatus;
    }

    public void setReadstatus(boolean readstatus) {
        this.readstatus = readstatus;
    }

    public boolean getStatus() {
        return this.status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean getType() {
        return this.type;
    }

    public void setType(boolean type) {
        this.type = type;
    }
}
