/*
 * Wraps one Responses object, reachable through the public field or through the getter and setter.
 */
package com.sytenex.POJO;

public class Cads {
    public Responses response;

    /************ Getters **************/
    public Responses getResponse() {
        return response;
    }

    /************ Setters **************/
    public void setResponse(Responses response) {
        this.response = response;
    }

}
