/*
 * Holds the two photo lists of a product edit in a lazily created singleton. The getters return
 * the live lists, so changes callers make go straight into the shared state. clear empties both
 * lists in place, and isEditing reports true when either list has an entry.
 */
package com.lanvavio.state;

import java.util.ArrayList;
import java.util.List;

public class ProductEditState {
    
    private static ProductEditState proState = null;
    
    public static int MAX_PHOTO_COUNT = 9;
    
    public static int MAX_VIDEO_COUNT = 3;
    
    public static int MAX_REC_MS = 150;
    
    // photos list used for gallery
    private List<String> proPhotos = new ArrayList<String>();
    
    // photos list used for descs
    private List<String> descPhotos = new ArrayList<String>();
    
    private ProductEditState() {
    }
    
    public synchronized static ProductEditState getInstance() {
        if (proState == null) {
            proState = new ProductEditState();
        }
        return proState;
    }

    public List<String> getProPhotos() {
        return proPhotos;
    }

    /**
     * Replaces the list reference, so a later clear empties the list the caller passed in.
     */
    public void setProPhotos(List<String> proPhotos) {
        this.proPhotos = proPhotos;
    }

    public List<String> getDescPhotos() {
        return descPhotos;
    }

    public void setDescPhotos(List<String> descPhotos) {
        this.descPhotos = descPhotos;
    }
    
    public int getProPhotoCount() {
        return proPhotos.size();
    }
    
    public int getDescPhotoCount() {
        return descPhotos.size();
    }
    
    public void clear() {
        proPhotos.clear();
        descPhotos.clear();
    }
    
    public boolean isEditing() {
        if (proPhotos.size() > 0 || descPhotos.size() > 0) {
            return true;
        }
        return false;
    }
}
