package com.drarezo.muc.api.model;

/**
 * The user as "emp/get" gives it.
 */
public class UserDetail extends UserInfo {
}
