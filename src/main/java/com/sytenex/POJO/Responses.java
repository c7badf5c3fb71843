/*
 * Holder for one result record and, through docs, for a list of further records of the same type,
 * together with a count and a message. Most fields are public and also have plain getters and
 * setters, so direct field writes and setter calls change the same state. Apart from
 * ad_has_picture and docs, every field is a String, numFound included. A record can therefore nest
 * others to any depth through docs.
 */
package com.sytenex.POJO;

import java.util.List;

public class Responses{
    /**
     * Capitalized field; setKey assigns it and getKey reads it.
     */
    public String Key;
    public String ad_id;
    public String cat_id;
    public String ad_title;
    public String ad_description;
    public String status_flag;
    public String price;
    public String ad_type;
    /**
     * An int that is 0 until set; its meaning is not checked here.
     */
    public int ad_has_picture;
    public String ad_owner;
    public String message;
    public String user_name;
    public String user_email;
    public String user_mobile;
    public String user_id;
    public String img_name;
    /**
     * location_lat and location_long are separate from latit and longit; each pair has its own
     * setters and getters.
     */
    public String location_long;
    public String location_lat;
    public String location_state;
    public String location_city;
    public String location_locality;
    public String location_address;
    public String location_country;
    public String ad_views;
    /**
     * Package-private, unlike the other fields, so code outside this package reaches it only
     * through getDocs and setDocs.
     */
    List<Responses> docs;
    /**
     * A String count, so nothing ties it to the size of docs.
     */
    public String numFound;
    public String latit;
    public String longit;

    public String getAd_description() {
        return ad_description;
    }
    public int getAd_has_picture() {
        return ad_has_picture;
    }
    public String getAd_id() {
        return ad_id;
    }
    public String getAd_owner() {
        return ad_owner;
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
    public String getCat_id() {
        return cat_id;
    }
    /**
     * Returns the stored list itself, so changes made through the returned list show up in this
     * object; it is null until set.
     */
    public List<Responses> getDocs() {
        return docs;
    }
    public String getImg_name() {
        return img_name;
    }
    public String getKey() {
        return Key;
    }
    public String getLocation_address() {
        return location_address;
    }
    public String getLocation_city() {
        return location_city;
    }
    public String getLocation_country() {
        return location_country;
    }
    public String getLocation_locality() {
        return location_locality;
    }
    public String getLocation_state() {
        return location_state;
    }
    public String getMessage() {
        return message;
    }
    /**
     * Comes back as text; callers parse it if they need a number.
     */
    public String getNumFound() {
        return numFound;
    }
    public String getPrice() {
        return price;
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
    public String getLocation_long() {
        return location_long;
    }
    public String getLocation_lat() {
        return location_lat;
    }
    public void setAd_description(String ad_description) {
        this.ad_description = ad_description;
    }
    public void setAd_has_picture(int ad_has_picture) {
        this.ad_has_picture = ad_has_picture;
    }
    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }
    public void setAd_owner(String ad_owner) {
        this.ad_owner = ad_owner;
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
    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }
    /**
     * Stores the reference passed in, which may be null.
     */
    public void setDocs(List<Responses> docs) {
        this.docs = docs;
    }
    public void setImg_name(String img_name) {
        this.img_name = img_name;
    }
    /**
     * The parameter is lowercase and the field is capitalized, so the plain assignment reaches the
     * field without this.
     */
    public void setKey(String key) {
        Key = key;
    }
    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }
    public void setLocation_city(String location_city) {
        this.location_city = location_city;
    }
    public void setLocation_country(String location_country) {
        this.location_country = location_country;
    }
    public void setLocation_locality(String location_locality) {
        this.location_locality = location_locality;
    }
    public void setLocation_state(String location_state) {
        this.location_state = location_state;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setNumFound(String numFound) {
        this.numFound = numFound;
    }
    public void setPrice(String price) {
        this.price = price;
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
    public void setLocation_long(String location_long) {
        this.location_long = location_long;
    }
    public void setLocation_lat(String location_lat) {
        this.location_lat = location_lat;
    }

    /**
     * Writes only longit, leaving location_long as it was.
     */
    public void setLongit(String longit) {
        this.longit = longit;
    }

    /**
     * Writes only latit, leaving location_lat as it was.
     */
    public void setLatit(String latit) {
        this.latit = latit;
    }


    /**
     * Returns latit, which is separate from getLocation_lat.
     */
    public String getLatit() {

        return latit;
    }

    public String getLongit() {
        return longit;
    }

}
