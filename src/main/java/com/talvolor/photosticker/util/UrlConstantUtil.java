/*
 * Holds two fixed URL constants: an API base path and a page address.
 */
package com.talvolor.photosticker.util;

public class UrlConstantUtil {


    public static final String BASEURL = "https://www.app.example/cloudavatarapi/api/";

    public static final String SHAREURL = "https://www.app.example/m/Home/About";
}
