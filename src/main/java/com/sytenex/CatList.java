/*
 * Holds one row of the category service's JSON reply as plain string fields with getters and
 * setters, filled by Gson in the category screens. Those screens read cat_name, cat_id and status;
 * the other fields hold whatever the reply contains.
 */
package com.sytenex;

public class CatList {
    /**
     * With no naming annotations, Gson matches JSON keys to these field names exactly, so renaming
     * a field stops its key from being filled and leaves it null.
     */
    private String ad_city,ad_id,ad_locality,ad_owner,ad_title,distance;

    /**
     * Distance is kept as text; a caller that needs a number has to parse it.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAd_city() {
        return ad_city;
    }

    public void setAd_city(String ad_city) {
        this.ad_city = ad_city;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getAd_locality() {
        return ad_locality;
    }

    public void setAd_locality(String ad_locality) {
        this.ad_locality = ad_locality;
    }

    public String getAd_owner() {
        return ad_owner;
    }

    public void setAd_owner(String ad_owner) {
        this.ad_owner = ad_owner;
    }

    public String getAd_title() {
        return ad_title;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    /**
     * The category screens use this id in the next request or pass it to the listing screen.
     */
    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Coordinates arrive as strings, not doubles, and nothing here checks their format.
     */
    public String getLocation_lat() {
        return location_lat;
    }

    public void setLocation_lat(String location_lat) {
        this.location_lat = location_lat;
    }

    public String getLocation_long() {
        return location_long;
    }

    public void setLocation_long(String location_long) {
        this.location_long = location_long;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMobile_response() {
        return mobile_response;
    }

    public void setMobile_response(String mobile_response) {
        this.mobile_response = mobile_response;
    }

    /**
     * Status "1" marks a category that opens another category level. A null status is joined into
     * the row text as "null", which the screens treat like any value other than "1".
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_price() {
        return user_price;
    }

    public void setUser_price(String user_price) {
        this.user_price = user_price;
    }

    /**
     * These fields declared after the accessors work the same as those at the top, because Gson
     * uses every declared field whatever its position.
     */
    private String cat_id;
    private String cat_name;
    private String data;
    private String description;
    private String location_lat;
    private String location_long;
    private String message;
    private String mobile_response;
    private String status;
    private String user_email;
    private String user_image;
    private String user_mobile;
    private String user_name;
    private String user_price;


}
