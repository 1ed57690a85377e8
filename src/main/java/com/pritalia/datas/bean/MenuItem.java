/*
 * Menu entry built either with the second constructor from resource ids (label, on and off images)
 * or through setters with a title, webview URLs and image URLs. A value of -1 marks an unset
 * resource id; for the label, getLabel then falls back to title. Items sort by displayOrder and
 * expose a visibility flag, a date window and whether a connection is needed.
 */
package com.pritalia.datas.bean;

import android.content.Context;

import java.util.Date;

public class MenuItem implements Comparable<MenuItem> {

    private int id;
    private String idCardiweb;
    /**
     * -1 means no string resource, and getLabel then returns title.
     */
    private int labelRes = -1;
    private String title;
    private String defaultTitle;
    private String urlWebview;
    private String urlWebviewImgOn;
    private String urlWebviewImgOff;
    /**
     * Hidden unless a constructor or setIsVisible says otherwise.
     */
    private boolean visible = false;
    private Date startDate;
    private Date endDate;
    private int displayOrder;
    /**
     * -1, like imgOffRes, means no image resource id has been given.
     */
    private int imgOnRes = -1;
    private int imgOffRes = -1;
    private String typeObject;
    private String idObject;
    private boolean needConnection;

    public MenuItem() {
    }

    /**
     * Leaves id, title, URLs, dates and displayOrder at their defaults, so items built this way
     * all share order 0 until setDisplayOrder is called.
     */
    public MenuItem(String idCardiweb, int labelRes, boolean visible, int imgOffRes, int imgOnRes, String defaultTitle, boolean needConnection) {
        this.idCardiweb = idCardiweb;
        this.labelRes = labelRes;
        this.visible = visible;
        this.imgOffRes = imgOffRes;
        this.imgOnRes = imgOnRes;
        this.defaultTitle = defaultTitle;
        this.needConnection = needConnection;
    }

    public String getIdCardiweb() {
        return idCardiweb;
    }

    public void setIdCardiweb(String idCardiweb) {
        this.idCardiweb = idCardiweb;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    public String getUrlWebview() {
        return urlWebview;
    }

    public void setUrlWebview(String urlWebview) {
        this.urlWebview = urlWebview;
    }

    public String getUrlWebviewImgOn() {
        return urlWebviewImgOn;
    }

    public void setUrlWebviewImgOn(String urlWebviewImgOn) {
        this.urlWebviewImgOn = urlWebviewImgOn;
    }

    public String getUrlWebviewImgOff() {
        return urlWebviewImgOff;
    }

    public void setUrlWebviewImgOff(String urlWebviewImgOff) {
        this.urlWebviewImgOff = urlWebviewImgOff;
    }

    public Date getStartDate() {
        // A missing start date reads as the current time, a fresh Date on each call.
        return startDate != null ? startDate : new Date();
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        // Same fallback as getStartDate, so an item with no dates gets a start and an end only as
        // far apart as the two calls.
        return endDate != null ? endDate : new Date();
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getLabel(Context context) {
        // context is only used when labelRes is set; with -1 the stored title is returned, even if
        // it is null.
        return labelRes == -1 ? title : context.getString(labelRes);
    }

    public void setIsVisible(boolean isVisible) {
        this.visible = isVisible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setDisplayOrder(final int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setImgOnRes(final int imgOnRes) {
        this.imgOnRes = imgOnRes;
    }

    public int getImgOnRes() {
        return imgOnRes;
    }

    public void setImgOffRes(final int imgOffRes) {
        this.imgOffRes = imgOffRes;
    }

    public int getImgOffRes() {
        return imgOffRes;
    }

    public String getTypeObject() {
        return typeObject;
    }

    public void setTypeObject(String typeObject) {
        this.typeObject = typeObject;
    }

    public String getIdObject() {
        return idObject;
    }

    public void setIdObject(String idObject) {
        this.idObject = idObject;
    }

    public boolean isNeedConnection() {
        return needConnection;
    }

    public void setNeedConnection(boolean needConnection) {
        this.needConnection = needConnection;
    }

    @Override
    public int compareTo(final MenuItem compareObject) {
        // Orders by comparing rather than subtracting, so extreme displayOrder values cannot
        // overflow. Equal orders return 0 and keep their relative order under a stable sort such
        // as Collections.sort.
        return (getDisplayOrder() < compareObject.getDisplayOrder() ? -1 : (getDisplayOrder() == compareObject.getDisplayOrder() ? 0 : 1));
    }
}
