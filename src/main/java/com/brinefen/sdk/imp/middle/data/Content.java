/*
 * Mutable id and flag of one conversation record; the id is the value that chat rows reference.
 */
package com.brinefen.sdk.imp.middle.data;

/**
 * The current chat conversation (a content1 row). Chat rows carry its id as content_id.
 */
public class Content {

    private long id;
    private int flag;

    public Content(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
