/*
 * Lets a screen report the resource id of its main layout.
 */
package com.pritalia.ui;

/**
 * A screen (activity or fragment) that shows one main layout.
 */
public interface URScreenComponent {

    int getMainLayoutId();
}
