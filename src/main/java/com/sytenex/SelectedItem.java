/*
 * Pairs a string value with a selection flag that starts false.
 */
package com.sytenex;

public class SelectedItem {
    public String value;
    public boolean selected = false;
}
