/*
 * Holds a gift list response whose items arrive in two JSON groups, keyed UNUSED and EXPIRED,
 * inside a gifts object. getGiftList merges them into one list, normal items first and expired
 * ones after. It stamps each GiftItem's local expired flag from the group the item came from, so
 * callers can still tell items apart once the groups are flattened. GiftItem is otherwise a plain
 * holder of the annotated server fields plus two locally set values.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class GiftResponse extends BaseResponse {

    @Expose2
    @JsonKey("gifts")
    public GiftMaps maps;

    /**
     * Builds a new list on every call, skipping a null maps or a null group, so the result is
     * empty rather than null. The items are shared with maps, and their expired flag is written in
     * place. Example: two UNUSED items and one EXPIRED item give a list of three, with the last
     * one marked expired.
     */
    public ArrayList<GiftItem> getGiftList() {
        ArrayList<GiftItem> list = new ArrayList();
        if (maps != null) {
            if (maps.getNormal() != null) {
                for (GiftItem item : maps.getNormal()) {
                    item.setExpired(false);
                }
                list.addAll(maps.getNormal());
            }
            if (maps.getExpired() != null) {
                for (GiftItem item : maps.getExpired()) {
                    item.setExpired(true);
                }
                list.addAll(maps.getExpired());
            }
        }
        return list;
    }


    public static class GiftMaps {

        @Expose2
        @JsonKey("UNUSED")
        public ArrayList<GiftItem> normal;

        @Expose2
        @JsonKey("EXPIRED")
        public ArrayList<GiftItem> expired;

        public ArrayList<GiftItem> getExpired() {
            return expired;
        }

        public ArrayList<GiftItem> getNormal() {
            return normal;
        }

        public void setExpired(ArrayList<GiftItem> expired) {
            this.expired = expired;
        }

        public void setNormal(ArrayList<GiftItem> normal) {
            this.normal = normal;
        }
    }

    public static class GiftItem {

        /**
         * Carries no JSON key annotation and is false by default; getGiftList sets it from the
         * group the item was in.
         */
        private boolean expired;

        /**
         * Also unannotated; it starts at 0 and changes only through setMore.
         */
        private byte more = 0;

        @Expose2
        @JsonKey("gift_code_id")
        private String id;


        @Expose2
        @JsonKey("name")
        private String name;

        @Expose2
        @JsonKey("content")
        private String content;

        @Expose2
        @JsonKey("sn")
        private String sn;

        @Expose2
        @JsonKey("instructions")
        private String instructions;

        /**
         * Kept as the raw int from show_redot, with no mapping to a boolean here.
         */
        @Expose2
        @JsonKey("show_redot")
        private int showRedot;

        @Expose2
        @JsonKey("begin_use_time")
        private long beginUseTime;

        @Expose2
        @JsonKey("expired_time")
        private long expiredTime;

        public long getBeginUseTime() {
            return beginUseTime;
        }

        public void setBeginUseTime(long beginUseTime) {
            this.beginUseTime = beginUseTime;
        }


        public byte getMore() {
            return more;
        }

        public void setMore(byte more) {
            this.more = more;
        }


        public boolean isExpired() {
            return expired;
        }

        public void setExpired(boolean expired) {
            this.expired = expired;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getShowRedot() {
            return showRedot;
        }

        public void setShowRedot(int showRedot) {
            this.showRedot = showRedot;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getInstructions() {
            return instructions;
        }

        public void setInstructions(String instructions) {
            this.instructions = instructions;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public void setExpiredTime(long expiredTime) {
            this.expiredTime = expiredTime;
        }


    }
}
