package com.sytenex;

/**
 * Helper object Search_Detail creates and keeps in a field; it calls nothing on it.
 */
public class DetailHelper {
}
