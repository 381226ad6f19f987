/*
 * Keeps one process-wide list of photo entries for a business edit, created lazily by the
 * synchronized getInstance. The edit counts as in progress whenever the list has any entry, and
 * clear empties the list in place.
 */
package com.lanvavio.state;

import java.util.ArrayList;
import java.util.List;

public class BizEditState {
    
    private static BizEditState bizState = null;
    
    /**
     * These limits are public static and not final, so any code can change them for every user of
     * the class.
     */
    public static int MAX_PHOTO_COUNT = 9;
    
    public static int MAX_VIDEO_COUNT = 3;
    
    public static int MAX_REC_MS = 150;
    
    private List<String> photos = new ArrayList<String>();
    
    private BizEditState() {
    }
    
    public synchronized static BizEditState getInstance() {
        if (bizState == null) {
            bizState = new BizEditState();
        }
        return bizState;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }
    
    public int getPhotoCount() {
        return photos.size();
    }
    
    public void clear() {
        photos.clear();
    }
    
    public boolean isEditing() {
        if (photos.size() > 0) {
            return true;
        }
        return false;
    }
}
