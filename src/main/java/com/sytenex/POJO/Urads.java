/*
 * Holds one ad record as plain mutable state, with the same poster, ad, place and image fields as
 * Ulads but a single coordinate pair, location_lat and location_long. ApiService.fetchRejectedAds
 * declares a list of these as its response. Each getter returns its field and each setter
 * overwrites it, with no validation or derived values, so any field the response lacks stays at
 * its default.
 */
package com.sytenex.POJO;

public class Urads {
    private  String user_id;
    private  String user_name;
    private  String user_email;
    private  String user_mobile;
    private  String ad_id;
    private  String ad_description;
    private  String ad_title;
    /**
     * Views and price are strings like the rest of the ad text; callers that compare or sum them
     * must parse them, and nothing here rejects a null or non-numeric value.
     */
    private  String ad_views;
    private  String status_flag;
    private  String price;
    private  String locality;
    private  String country;
    private  String state;
    private String city;
    private String address;
    /**
     * Every image is packed into this one String, while img_count below is a separate int; neither
     * setter updates the other, so they can disagree.
     */
    private String all_images;
    /**
     * Unlike Ulads there is no latit/longit pair; location_lat and location_long are this class's
     * only coordinates.
     */
    private String location_lat;
    private String location_long;
    /**
     * Declared last but the only primitive: left unset it reads 0, whereas every String field
     * reads null.
     */
    private int img_count;

    public String getAd_description() {
        return ad_description;
    }

    public String getAd_id() {
        return ad_id;
    }

    public String getAd_title() {
        return ad_title;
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

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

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
     * Setters assign the given reference directly, with no null or format check.
     */
    public void setAd_description(String ad_description) {
        this.ad_description = ad_description;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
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

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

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
}
