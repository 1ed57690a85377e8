/*
 * Serializable news item with text, media references, event and category labels, a store link and
 * a display window set by appearance and disappearance dates. Items sort by ascending
 * displayOrder, then newest appearance first. Two items are equal when id, title and eventCode all
 * match, with null matching null. Actualites keeps these items in a list and filters them on
 * eventLabel, eventCode, categories, id and the two dates.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Actualite implements Serializable, Comparable<Actualite> {

    private String title;
    private String head;
    private String description;
    private List<String> visuals;
    private String video;
    private String eventLabel;
    /**
     * Part of equality and the hash, and the key Actualites.getRelatedActus groups items by.
     */
    private String eventCode;
    private String id;
    private List<String> categories;
    private String niveau;
    /**
     * Together with disappearanceDate, passed to Utils.isNowBetweenDates by
     * Actualites.removeOutdatedActus to decide whether the item stays in the list.
     */
    private Date appearanceDate;
    private Date disappearanceDate;
    private int storeId;
    private String filmId;
    private String storeName;
    private String sticker;
    /**
     * Primary sort key in compareTo; smaller values come first.
     */
    private int displayOrder;
    /**
     * Only read and written through its accessors here; Actualites.getRelatedActus finds relatives
     * by eventCode, not from this list.
     */
    private List<Actualite> relatedActus;

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getFilmId() {
        return filmId;
    }

    public void setFilmId(String filmId) {
        this.filmId = filmId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getNiveau() {
        return niveau;
    }

    public void setNiveau(String niveau) {
        this.niveau = niveau;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getSticker() {
        return sticker;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public Date getAppearanceDate() {
        return appearanceDate;
    }

    public void setAppearanceDate(Date appearanceDate) {
        this.appearanceDate = appearanceDate;
    }

    public Date getDisappearanceDate() {
        return disappearanceDate;
    }

    public void setDisappearanceDate(Date disappearanceDate) {
        this.disappearanceDate = disappearanceDate;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public List<String> getVisuals() {
        return visuals;
    }

    public void setVisuals(List<String> visuals) {
        this.visuals = visuals;
    }

    public List<Actualite> getRelatedActus() {
        return relatedActus;
    }

    public void setRelatedActus(List<Actualite> relatedActus) {
        this.relatedActus = relatedActus;
    }

    /**
     * An empty string counts as no video, the same test getVisualsCount applies.
     */
    public boolean hasAVideo() {
        return video != null && !video.equals("");
    }

    /**
     * Counts every visual plus one for a non-empty video. Three visuals with video "v" give 4;
     * null visuals with a video give 1.
     */
    public int getVisualsCount() {
        int ct = 0;
        if (visuals != null) {
            ct = visuals.size();
        }
        if (video != null && !video.equals("")) {
            ct = ct + 1;
        }
        return ct;
    }

    @Override
    public int compareTo(Actualite otherActu) {
        // When displayOrder ties, the later appearance sorts first. If the other item appeared at
        // 1000 ms and this one at 2000 ms, the difference is -1000, which yields -1. The long
        // difference is reduced to -1, 0 or 1 and never cast to int. Both appearanceDate values
        // must be set whenever display orders tie.
        return displayOrder != otherActu.displayOrder ?
                displayOrder - otherActu.displayOrder :
                otherActu.appearanceDate.getTime() - appearanceDate.getTime() < 0 ? -1 : otherActu.appearanceDate.getTime() - appearanceDate.getTime() > 0 ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = true;
        boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            Actualite actualite = (Actualite) o;
            // These three id tests reject a mismatch or a one-sided null. Two null ids or two
            // equal ids fall through to the title and eventCode checks.
            if ((id != null && actualite.id != null) && !id.equals(actualite.id)) {
                result = false;
            } else if (id != null && actualite.id == null) {
                result = false;
            } else if (id == null && actualite.id != null) {
                result = false;
            } else if (title != null ? !title.equals(actualite.title) : actualite.title != null) {
                result = false;
            } else {
                // Reached only when id and title match, so the outcome rests on eventCode alone,
                // with null equal to null.
                result = !(eventCode != null ? !eventCode.equals(actualite.eventCode) : actualite.eventCode != null) ? equal : false;
            }
        }

        return result;


    }

    @Override
    public int hashCode() {
        // Hashes title and eventCode, which equals also requires to match, so equal items hash
        // alike even though id is left out.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (eventCode != null ? eventCode.hashCode() : 0);
        return result;
    }
}
