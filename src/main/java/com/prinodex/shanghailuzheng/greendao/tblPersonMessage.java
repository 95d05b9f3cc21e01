/*
 * greenDAO entity for one push message, mapped to TBL_PERSON_MESSAGE by tblPersonMessageDao. id is
 * a primitive long primary key, so it always has a value, and an unset id reads as 0. The full
 * constructor sets every column in table order, and the DAO uses the empty constructor before
 * filling the fields from a cursor. readState is an int stored NOT NULL, while the other fields
 * are nullable strings.
 */
package com.prinodex.shanghailuzheng.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 个人推送消息（本地保存，id 为服务器的消息 id）
 */
@Entity
public class tblPersonMessage {

    /**
     * id comes from the server message, so inserting a message whose id is already stored collides
     * with the existing row on the primary key instead of adding a new row.
     */
    @Id
    private long id;
    private String pushContent;
    private String pushChannelId;
    private String pushTitle;
    private String pushTimeDis;
    private String responseTimeDis;
    private String pushState;
    private int readState;

    /**
     * The parameter order matches columns 0 to 7 in the DAO.
     */
    public tblPersonMessage(long id, String pushContent, String pushChannelId,
            String pushTitle, String pushTimeDis, String responseTimeDis,
            String pushState, int readState) {
        this.id = id;
        this.pushContent = pushContent;
        this.pushChannelId = pushChannelId;
        this.pushTitle = pushTitle;
        this.pushTimeDis = pushTimeDis;
        this.responseTimeDis = responseTimeDis;
        this.pushState = pushState;
        this.readState = readState;
    }

    public tblPersonMessage() {
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPushContent() {
        return this.pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getPushChannelId() {
        return this.pushChannelId;
    }

    public void setPushChannelId(String pushChannelId) {
        this.pushChannelId = pushChannelId;
    }

    public String getPushTitle() {
        return this.pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public String getPushTimeDis() {
        return this.pushTimeDis;
    }

    public void setPushTimeDis(String pushTimeDis) {
        this.pushTimeDis = pushTimeDis;
    }

    public String getResponseTimeDis() {
        return this.responseTimeDis;
    }

    public void setResponseTimeDis(String responseTimeDis) {
        this.responseTimeDis = responseTimeDis;
    }

    public String getPushState() {
        return this.pushState;
    }

    public void setPushState(String pushState) {
        this.pushState = pushState;
    }

    public int getReadState() {
        return this.readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }
}
