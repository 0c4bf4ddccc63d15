package com.lanrobex.office.wio.docmodel.properties;

/**
 * List property ids: 800 the abstract list, 803 the numbering style, and Lvl, the
 * {@link LvlDefinitionProperty} of each of the nine levels.
 */
public class ListProperties {

	public static final int[] Lvl = { 810, 811, 812, 813, 814, 815, 816, 817, 818 };
}
