package com.drarezo.favorites;

/**
 * A favourites search result was opened.
 */
public class FavoriteResultClickEvent {
}
