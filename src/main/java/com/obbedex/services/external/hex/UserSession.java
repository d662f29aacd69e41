/*
 * Holds the fields of a login or session response, each field tied by JsonKey to the key it maps
 * to, such as user id, several tokens, account binding flags and a nested set of web page
 * addresses. LoginResult carries a smaller subset of the same keys and reuses WebUrlMap for its
 * nested object.
 */
package com.obbedex.services.external.hex;

public class UserSession extends BaseResponse {

    /**
     * The initializers here and below set the values a new instance starts with: cancelable true
     * and the binding flags false.
     */
    @Expose2
    @JsonKey("cancelable")
    public boolean cancelable = true;

    //uid
    @Expose2
    @JsonKey("user_id")
    public int uid;

    //当前用户uid对应的token
    @Expose2
    @JsonKey("user_token")
    public String userToken;

    @Expose2
    @JsonKey("nickname")
    public String nickName;

    @Expose2
    @JsonKey("is_bind_mobile")
    public boolean bindMobile = false;

    @Expose2
    @JsonKey("is_set_psw")
    public boolean setPsw = false;

    @Expose2
    @JsonKey("is_register")
    public boolean register = false;

    /**
     * Keys and field names differ in several places, e.g. is_bind_weixin maps to isBindWechat, so
     * search by key when matching a response.
     */
    @Expose2
    @JsonKey("is_bind_weixin")
    public boolean isBindWechat = false;

    @Expose2
    @JsonKey("ticket")
    public String ticket;

    /**
     * Key pa_token is held as platformToken.
     */
    @Expose2
    @JsonKey("pa_token")
    public String platformToken;

    @Expose2
    @JsonKey("game_user_id")
    public String gameUid;

    @Expose2
    @JsonKey("game_user_token")
    public String gameToken;

    @Expose2
    @JsonKey("matrix_token")
    public String matrixToken;

    /**
     * Nested object under web_url_map, parsed into WebUrlMap.
     */
    @Expose2
    @JsonKey("web_url_map")
    public WebUrlMap webUrlMapEnvelope;

    /**
     * Addresses of the wallet, vip, gift, coupon and entry pages, one per key.
     */
    public static class WebUrlMap extends BaseResponse {

        @Expose2
        @JsonKey("wallet")
        public String walletUrl;

        @Expose2
        @JsonKey("vip")
        public String vipUrl;

        @Expose2
        @JsonKey("gift")
        public String giftUrl;

        @Expose2
        @JsonKey("coupon")
        public String couponUrl;

        @Expose2
        @JsonKey("entry")
        public String entryUrl;

    }

    /**
     * Same keys as the matching fields of UserSession but without the user id, nickname or binding
     * flags.
     */
    public static class LoginResult extends BaseResponse {
        @Expose2
        @JsonKey("cancelable")
        public boolean cancelable = true;

        @Expose2
        @JsonKey("ticket")
        public String ticket;

        @Expose2
        @JsonKey("game_user_id")
        public String gameUid;

        @Expose2
        @JsonKey("game_user_token")
        public String gameToken;

        @Expose2
        @JsonKey("matrix_token")
        public String matrixToken;

        @Expose2
        @JsonKey("web_url_map")
        public WebUrlMap webUrlMapEnvelope;
    }
}
