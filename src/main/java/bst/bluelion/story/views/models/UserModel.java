/*
 * Holds the signed-in account as Gson parses it: identity, contact data, third-party login tokens,
 * children, VIP state, play totals and counters. Private fields are reached through getter and
 * setter pairs. listBaby, vip, topProfile, the bound flags and unreadNotifications are public and
 * read directly.
 */
package bst.bluelion.story.views.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserModel {
    /**
     * Keeps its snake_case name, so Gson matches a JSON key spelled the same way.
     */
    public boolean is_first_register;
    private int id;
    private String username;
    private String nickname;
    /**
     * birthday is a DateTimeModel object, so the JSON must supply an object here; birthYear and
     * birthMonth are separate strings.
     */
    private DateTimeModel birthday;
    @SerializedName("phone_number")
    private String phoneNumber;
    private boolean enabled;
    @SerializedName("is_shop")
    private boolean isShop;
    @SerializedName("is_robot")
    private boolean isRobot;
    private String gender;
    private String avatar;
    private String channel;
    private String birthYear;
    private String birthMonth;
    /**
     * balance is a string and is kept apart from the int totalPearlet.
     */
    private String balance;

    /**
     * The qq_ and wx_ keys carry third-party login ids and tokens as plain strings. wxTokenExpires
     * is text too, and no expiry check happens in this class.
     */
    @SerializedName("qq_uid")
    private String qqUid;
    @SerializedName("qq_credential")
    private String qqCredential;
    @SerializedName("qq_credential_token")
    private String qqCredentialToken;

    @SerializedName("wx_open_id")
    private String wxOpenId;
    @SerializedName("wx_token")
    private String wxToken;
    @SerializedName("wx_token_expires")
    private String wxTokenExpires;
    @SerializedName("babies")
    public List<BabyModel> listBaby;

    public Vip vip;

    /**
     * vipType is an int here but a String in ProfileModel.VIP. invalidTime is read by no method in
     * this class.
     */
    public class Vip {
        @SerializedName("is_vip_member")
        public boolean isVipMember;
        @SerializedName("vip_type")
        public int vipType;
        @SerializedName("invalid_time")
        public String invalidTime;
    }

    /**
     * Has no annotation, so it binds only to a JSON key with exactly this name.
     */
    private String lastEnrollPhone;

    @SerializedName("play_histories")
    public ProfileModel.TopProfile topProfile;
    /**
     * The three bound flags have no annotation and match JSON keys spelled exactly like the field
     * names.
     */
    public boolean isPhoneBounded;
    public boolean isQqBounded;
    public boolean isWechatBounded;
    /**
     * Starts at 0 when the key is absent, because the implicit no-arg constructor runs the
     * initializer.
     */
    @SerializedName("total_pearled")
    private int totalPearlet = 0;

    /**
     * No method in this class changes the unread count.
     */
    @SerializedName("unread_notifications")
    public int unreadNotifications;

    /**
     * The getter and setter pairs below pass values straight through, with no validation or null
     * checks.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public DateTimeModel getBirthday() {
        return birthday;
    }

    public void setBirthday(DateTimeModel birthday) {
        this.birthday = birthday;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isShop() {
        return isShop;
    }

    public void setShop(boolean shop) {
        isShop = shop;
    }

    public boolean isRobot() {
        return isRobot;
    }

    public void setRobot(boolean robot) {
        isRobot = robot;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public String getBirthMonth() {
        return birthMonth;
    }

    public void setBirthMonth(String birthMonth) {
        this.birthMonth = birthMonth;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getQqUid() {
        return qqUid;
    }

    public void setQqUid(String qqUid) {
        this.qqUid = qqUid;
    }

    public String getQqCredential() {
        return qqCredential;
    }

    public void setQqCredential(String qqCredential) {
        this.qqCredential = qqCredential;
    }

    public String getQqCredentialToken() {
        return qqCredentialToken;
    }

    public void setQqCredentialToken(String qqCredentialToken) {
        this.qqCredentialToken = qqCredentialToken;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public void setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
    }

    public String getWxToken() {
        return wxToken;
    }

    public void setWxToken(String wxToken) {
        this.wxToken = wxToken;
    }

    public String getWxTokenExpires() {
        return wxTokenExpires;
    }

    public void setWxTokenExpires(String wxTokenExpires) {
        this.wxTokenExpires = wxTokenExpires;
    }

    /**
     * A null vip, as when the JSON omits the key, gives false instead of throwing.
     */
    public boolean isVip() {
        if (vip == null) {
            return false;
        }
        return vip.isVipMember;
    }

    /**
     * Returns exactly what isVip() returns; invalidTime plays no part in the result.
     */
    public boolean isVipValid() {
        if (!isVip()) {
            return false;
        }
        return true;
    }

    /**
     * Exposes the private count parsed from "total_pearled"; setTotalPearlet replaces it without
     * checks.
     */
    public int getTotalPearlet() {
        return totalPearlet;
    }

    public void setTotalPearlet(int totalPearlet) {
        this.totalPearlet = totalPearlet;
    }

    public String getLastEnrollPhone() {
        return lastEnrollPhone;
    }

    public void setLastEnrollPhone(String lastEnrollPhone) {
        this.lastEnrollPhone = lastEnrollPhone;
    }
}
