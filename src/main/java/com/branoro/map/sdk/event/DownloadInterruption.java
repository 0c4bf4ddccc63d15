package com.branoro.map.sdk.event;

/**
 * Module downloads were interrupted.
 */
public class DownloadInterruption {
}
