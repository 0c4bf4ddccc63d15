package com.lanrobex.office.wio.docmodel.geometry;

/**
 * A size that may follow the text it belongs to instead of having a value of its own.
 */
public interface FollowTextProperty {

	boolean isFollowText();
}
