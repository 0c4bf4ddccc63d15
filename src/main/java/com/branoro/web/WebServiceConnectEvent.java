package com.branoro.web;

/**
 * The web service is up: web modules may bind to it.
 */
public class WebServiceConnectEvent {
}
