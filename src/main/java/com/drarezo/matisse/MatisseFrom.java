package com.drarezo.matisse;

/**
 * Origin of a media selection; Scan changes the preview's apply-button label.
 */
public enum MatisseFrom {
    /**
     * 扫描添加
     */
    Scan,
    Other,
}
