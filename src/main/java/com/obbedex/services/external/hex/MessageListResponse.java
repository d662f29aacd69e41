/*
 * Holds a message list reply: a flush number and a list of message items, each field tied to a
 * JSON key through JsonKey and marked with Expose2. MessageItem holds one entry's created_at, id,
 * msg_type, show_redot and title, with plain getters and setters.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class MessageListResponse extends BaseResponse {
    /**
     * Read from the flush key and kept as a raw int; no meaning is applied to it in this class.
     */
    @Expose2
    @JsonKey("flush")
    private int flush;
    @Expose2
    @JsonKey("items")
    private ArrayList<MessageItem> items;

    public int getFlush() {
        return this.flush;
    }

    public ArrayList<MessageItem> getItems() {
        return this.items;
    }

    public void setFlush(int flush) {
        this.flush = flush;
    }

    public void setItems(ArrayList<MessageItem> items) {
        this.items = items;
    }

    public static class MessageItem {
        /**
         * created_at is held as a long; this class fixes no time unit for it.
         */
        @Expose2
        @JsonKey("created_at")
        private long createdTime;
        @Expose2
        @JsonKey("id")
        private int id;
        @Expose2
        @JsonKey("msg_type")
        private int msgType;
        /**
         * show_redot is kept as an int, not a boolean.
         */
        @Expose2
        @JsonKey("show_redot")
        private int redot;
        @Expose2
        @JsonKey("title")
        private String title;

        public long getCreatedTime() {
            return this.createdTime;
        }

        public int getId() {
            return this.id;
        }

        public int getMsgType() {
            return this.msgType;
        }

        public int getRedot() {
            return this.redot;
        }

        public String getTitle() {
            return this.title;
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public void setRedot(int redot) {
            this.redot = redot;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
