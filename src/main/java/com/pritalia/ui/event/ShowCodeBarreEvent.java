package com.pritalia.ui.event;

/**
 * Posted on Utils.bus to open the bar-code overlay of the coupon being shown. It carries nothing:
 * the subscriber shows the code of its current page.
 */
public class ShowCodeBarreEvent {
}
