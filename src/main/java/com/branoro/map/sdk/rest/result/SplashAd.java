package com.branoro.map.sdk.rest.result;

/**
 * The advert the splash screen shows: its picture's address.
 */
public class SplashAd {
    public String image;
}
