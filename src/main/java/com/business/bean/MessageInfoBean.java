package com.business.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息的实体类，保存在本地数据库
 */
@DatabaseTable(tableName = "tb_message")
public class MessageInfoBean {
    /**
     * generatedId lets the database assign the id on insert; the value is 0 before that, and this
     * class has no accessor for it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "guid")
    private String guid;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "body")
    private String body;
    @DatabaseField(columnName = "url")
    private String url;
    @DatabaseField(columnName = "type")
    private String type;//msg 消息，其他为物流
    @DatabaseField(columnName = "createtime")
    private String createtime;
    @DatabaseField(columnName = "read")
    private boolean read;//是否已读

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getCreatetime() {
        return createtime;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * This changes only the bean; the stored row changes only when the bean is written back
     * through a DAO.
     */
    public void setRead(boolean read) {
        this.read = read;
    }
}
