package com.pridedor.compass.vault.data;

/**
 * A page of the banner pager; a page only hosts an ad, so it carries no data.
 */
public class CustomBean {
}
