/*
 * Wraps one user's message items in a Serializable object, so the list can be cached and later
 * matched to its owner by uid.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.external.hex.MessageListResponse.MessageItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Cached message list of one uid, kept by AccountManager.
 */
public class MessageList implements Serializable {

    private int uid;

    private ArrayList<MessageItem> items;

    /**
     * Takes only the items reference from the response. uid stays 0 until setUid is called, so a
     * list cached straight after convert carries no owner.
     */
    public static MessageList convert(MessageListResponse response) {
        MessageList list = new MessageList();
        list.items = response.getItems();
        return list;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public ArrayList<MessageItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MessageItem> items) {
        this.items = items;
    }
}
