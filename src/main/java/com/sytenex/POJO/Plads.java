/*
 * Mutable holder for an ad record: ad details, owner contact, location, category and city ids,
 * plus a group of fields for a reply sent about the ad. It has no logic and no validation. Each
 * setter stores its argument as given and each getter returns the field, so unset values come back
 * as null, or as 0 for img_count. Every field except img_count is a String, numbers and
 * coordinates included, so any parsing is left to the callers.
 */
package com.sytenex.POJO;

public class Plads {
    private String ad_id;
    private String user_id;
    private String user_name;
    private String user_email;
    private String user_mobile;
    /**
     * Coordinates are kept as text, exactly as set.
     */
    private String location_long;
    private String location_lat;
    private String city;
    private String locality;
    private String address;
    private String state;
    private String country;
    private String category;
    private String category_id;
    private String ad_type;
    /**
     * Price and view count are Strings, so an empty or non-numeric value is stored without
     * complaint.
     */
    private String price;
    private String ad_views;
    private String city_id;
    /**
     * One String rather than a list; the code does not split or check it.
     */
    private String all_images;
    private String status_flag;
    private String ad_title;
    private String ad_description;
    /**
     * Only int field, starting at 0; nothing ties it to all_images.
     */
    private int img_count;

    /**
     * The sender fields sit apart from the owner fields, and setting one group never changes the
     * other.
     */
    private String sender_name;
    private String sender_email;
    private String response_date;
    private String response_text;
    private String sender_mobile;

    /************ Getters **************/

    public String getAd_description() {
        return ad_description;
    }

    public String getAd_id() {
        return ad_id;
    }

    public String getAd_title() {
        return ad_title;
    }

    public String getAd_type() {
        return ad_type;
    }

    public String getAd_views() {
        return ad_views;
    }

    public String getAddress() {
        return address;
    }

    public String getAll_images() {
        return all_images;
    }

    public String getCategory() {
        return category;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCity() {
        return city;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Returns 0 when setImg_count was never called.
     */
    public int getImg_count() {
        return img_count;
    }

    public String getLocality() {
        return locality;
    }

    public String getLocation_lat() {
        return location_lat;
    }

    public String getLocation_long() {
        return location_long;
    }

    public String getPrice() {
        return price;
    }

    public String getSender_email() {
        return sender_email;
    }

    public String getSender_mobile() {
        return sender_mobile;
    }

    public String getSender_name() {
        return sender_name;
    }

    public String getState() {
        return state;
    }

    public String getStatus_flag() {
        return status_flag;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public String getUser_name() {
        return user_name;
    }

    /**
     * Returned unchanged as text; no date parsing happens here.
     */
    public String getResponse_date() {

        return response_date;
    }

    public String getResponse_text() {
        return response_text;
    }


    /************ Setters **************/

    public void setAd_description(String ad_description) {
        this.ad_description = ad_description;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public void setAd_views(String ad_views) {
        this.ad_views = ad_views;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAll_images(String all_images) {
        this.all_images = all_images;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Accepts any int, negative included.
     */
    public void setImg_count(int img_count) {
        this.img_count = img_count;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setLocation_lat(String location_lat) {
        this.location_lat = location_lat;
    }

    public void setLocation_long(String location_long) {
        this.location_long = location_long;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSender_email(String sender_email) {
        this.sender_email = sender_email;
    }

    public void setSender_mobile(String sender_mobile) {
        this.sender_mobile = sender_mobile;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStatus_flag(String status_flag) {
        this.status_flag = status_flag;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Stored as given, with no format check.
     */
    public void setResponse_date(String response_date) {
        this.response_date = response_date;
    }

    /**
     * Replaces any earlier text; nothing is appended.
     */
    public void setResponse_text(String response_text) {
        this.response_text = response_text;
    }

}
