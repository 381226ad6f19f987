/*
 * Holds the single in-memory draft of a post being written: ids, text fields, visibility, type,
 * prices and six media lists. The media lists cover photos, web videos and app videos, each split
 * into a head list and a tail list. Callers reach the draft through the synchronized getInstance
 * and read or change the live lists. The total getters copy head then tail into a new list, and
 * the add methods skip a video already in that list. clear resets the draft, and isEditing tells
 * whether anything worth keeping has been entered.
 */
package com.lanvavio.state;

import com.lanvavio.app.constant.LesConst;

import java.util.ArrayList;
import java.util.List;

public class TuiEditState {

    private static TuiEditState tuiState = null;
    
    /**
     * These limits are public static and not final, so a change made anywhere affects every
     * reader.
     */
    public static int MAX_PHOTO_COUNT = 9;
    
    public static int MAX_VIDEO_COUNT = 3;
    
    public static int MAX_REC_MS = 150;
    
    /**
     * The id fields start as null, and clear sets them back to null.
     */
    private String tuiId = null;
    private String circleId = null;
    private String circleName = null;
    /**
     * The text fields start as the empty string rather than null, which isEditing relies on when
     * it calls equals on title and detail.
     */
    private String title = "";
    private String tags = "";
    private String detail = "";
    private int visible = 0;
    private String actOpt = "";
    private String bizId = null;
    private int type = 0; // 0 for normal, 1 for sell, 2 for buy, 3 for person
    private String prices = "";
    
    private List<String> headPhotos = new ArrayList<String>();
    private List<String> tailPhotos = new ArrayList<String>();
    
    private List<String> headWebVideos = new ArrayList<String>();
    private List<String> tailWebVideos = new ArrayList<String>();
    
    private List<String> headAppVideos = new ArrayList<String>();
    private List<String> tailAppVideos = new ArrayList<String>();
    
    private int uploadingCount = 0;
    
    private int addTui = LesConst.NO;
    
    private TuiEditState() {
    }
    
    public synchronized static TuiEditState getInstance() {
        if (tuiState == null) {
            tuiState = new TuiEditState();
        }
        return tuiState;
    }

    public String getTuiId() {
        return tuiId;
    }

    public void setTuiId(String tuiId) {
        this.tuiId = tuiId;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public String getActOpt() {
        return actOpt;
    }

    public void setActOpt(String actOpt) {
        this.actOpt = actOpt;
    }
    
    public String getPrices() {
        return prices;
    }

    public void setPrices(String prices) {
        this.prices = prices;
    }

    public List<String> getHeadPhotos() {
        return headPhotos;
    }

    public void setHeadPhotos(List<String> headPhotos) {
        this.headPhotos = headPhotos;
    }

    public List<String> getTailPhotos() {
        return tailPhotos;
    }

    public void setTailPhotos(List<String> photos) {
        this.tailPhotos = photos;
    }
    
    /**
     * Returns a new list, so changes to it do not reach the draft; for head [a, b] and tail [c] it
     * holds [a, b, c].
     */
    public List<String> getTotalPhotos() {
        List<String> photos = new ArrayList<String>();
        photos.addAll(headPhotos);
        photos.addAll(tailPhotos);
        return photos;
    }
    
    public int getPhotoCount() {
        // Counts the photos without building the combined list that getTotalPhotos creates.
        return tailPhotos.size() + headPhotos.size();
    }
    
    public List<String> getTotalWebVideos() {
        List<String> videos = new ArrayList<String>();
        videos.addAll(headWebVideos);
        videos.addAll(tailWebVideos);
        return videos;
    }
    
    public int getWebVideoCount() {
        return tailWebVideos.size() + headWebVideos.size();
    }
    
    public List<String> getHeadWebVideos() {
        return headWebVideos;
    }

    public void setHeadWebVideos(List<String> headWebVideos) {
        this.headWebVideos = headWebVideos;
    }

    public List<String> getTailWebVideos() {
        return tailWebVideos;
    }

    public void setTailWebVideos(List<String> tailWebVideos) {
        this.tailWebVideos = tailWebVideos;
    }
    
    /**
     * Compares with equals against every entry of the head list only, so the same video may still
     * be in the tail list. The result is true both when the video was found and when it was added,
     * so it never reports a rejected add.
     */
    public boolean addHeadWebVideo(String video) {
        boolean pos = false;
        String insertedVideo = null;
        for (int i = 0; i < headWebVideos.size(); i++) {
            insertedVideo = headWebVideos.get(i);
            if (insertedVideo.equals(video)) {
                pos = true;
                break;
            }
        }
        if (!pos) {
            headWebVideos.add(video);
            pos = true;
        }
        return pos;
    }
    
    /**
     * Uses the same duplicate check and always-true result as addHeadWebVideo, but against the
     * tail list only.
     */
    public boolean addTailWebVideo(String video) {
        boolean pos = false;
        String insertedVideo = null;
        for (int i = 0; i < tailWebVideos.size(); i++) {
            insertedVideo = tailWebVideos.get(i);
            if (insertedVideo.equals(video)) {
                pos = true;
                break;
            }
        }
        if (!pos) {
            tailWebVideos.add(video);
            pos = true;
        }
        return pos;
    }
    
    /**
     * Removes at most one occurrence: it searches the head list first and the tail list only when
     * the video is not in the head. For head [a] and tail [a], a call with a empties the head and
     * leaves the tail as [a].
     */
    public void removeWebVideo(String video) {
        int pos = -1;
        String insertedVideo = null;
        for (int i = 0; i < headWebVideos.size(); i++) {
            insertedVideo = headWebVideos.get(i);
            if (insertedVideo.equals(video)) {
                pos = i;
                break;
            }
        }
        if (pos > -1) {
            // pos is an int, so this is the index-based remove, not a remove by value.
            headWebVideos.remove(pos);
        } else {
            // pos is still -1 here, so the tail search starts from the not-found state.
            for (int i = 0; i < tailWebVideos.size(); i++) {
                insertedVideo = tailWebVideos.get(i);
                if (insertedVideo.equals(video)) {
                    pos = i;
                    break;
                }
            }
            if (pos > -1) {
                tailWebVideos.remove(pos);
            }
        }
    }
    
    public List<String> getHeadAppVideos() {
        return headAppVideos;
    }

    public void setHeadAppVideos(List<String> headAppVideos) {
        this.headAppVideos = headAppVideos;
    }

    public List<String> getTailAppVideos() {
        return tailAppVideos;
    }

    public void setTailAppVideos(List<String> tailAppVideos) {
        this.tailAppVideos = tailAppVideos;
    }
    
    public List<String> getTotalAppVideos() {
        List<String> videos = new ArrayList<String>();
        videos.addAll(headAppVideos);
        videos.addAll(tailAppVideos);
        return videos;
    }
    
    public int getAppVideoCount() {
        return tailAppVideos.size() + headAppVideos.size();
    }
    
    /**
     * Same rules as addHeadWebVideo, applied to the head app-video list: duplicates are checked in
     * this list alone, and the result is always true.
     */
    public boolean addHeadAppVideo(String video) {
        boolean pos = false;
        String insertedVideo = null;
        for (int i = 0; i < headAppVideos.size(); i++) {
            insertedVideo = headAppVideos.get(i);
            if (insertedVideo.equals(video)) {
                pos = true;
                break;
            }
        }
        if (!pos) {
            headAppVideos.add(video);
            pos = true;
        }
        return pos;
    }
    
    /**
     * Tail counterpart of addHeadAppVideo, checking only the tail app-video list.
     */
    public boolean addTailAppVideo(String video) {
        boolean pos = false;
        String insertedVideo = null;
        for (int i = 0; i < tailAppVideos.size(); i++) {
            insertedVideo = tailAppVideos.get(i);
            if (insertedVideo.equals(video)) {
                pos = true;
                break;
            }
        }
        if (!pos) {
            tailAppVideos.add(video);
            pos = true;
        }
        return pos;
    }
    
    /**
     * Works like removeWebVideo over the app-video lists: head first, tail only on a miss, and at
     * most one index-based removal.
     */
    public void removeAppVideo(String video) {
        int pos = -1;
        String insertedVideo = null;
        for (int i = 0; i < headAppVideos.size(); i++) {
            insertedVideo = headAppVideos.get(i);
            if (insertedVideo.equals(video)) {
                pos = i;
                break;
            }
        }
        if (pos > -1) {
            headAppVideos.remove(pos);
        } else {
            for (int i = 0; i < tailAppVideos.size(); i++) {
                insertedVideo = tailAppVideos.get(i);
                if (insertedVideo.equals(video)) {
                    pos = i;
                    break;
                }
            }
            if (pos > -1) {
                tailAppVideos.remove(pos);
            }
        }
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Puts every draft field back to its initial value and empties the media lists in place, so
     * lists passed in through the setters are emptied too. uploadingCount is left as it is.
     */
    public void clear() {
        circleId = null;
        circleName = null;
        tuiId = null;
        bizId = null;
        title = "";
        tags = "";
        detail = "";
        visible = 0;
        actOpt = "";
        type = 0;
        prices = "";
        addTui = LesConst.NO;
        headPhotos.clear();
        tailPhotos.clear();
        headWebVideos.clear();
        tailWebVideos.clear();
        headAppVideos.clear();
        tailAppVideos.clear();
    }
    
    public int getAddTui() {
        return addTui;
    }

    public void setAddTui(int addTui) {
        this.addTui = addTui;
    }

    public int getUploadingCount() {
        return uploadingCount;
    }

    public void setUploadingCount(int uploadingCount) {
        this.uploadingCount = uploadingCount;
    }

    /**
     * Only title, detail and the six media lists count. A draft with just tags, prices, a circle
     * or a type set reports false, while a title of one space reports true because it differs from
     * the empty string.
     */
    public boolean isEditing() {
        if (!title.equals("") || !detail.equals("") 
                || headPhotos.size() > 0 || tailPhotos.size() > 0
                || headWebVideos.size() > 0 || tailWebVideos.size() > 0
                || headAppVideos.size() > 0 || tailAppVideos.size() > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Maps the type codes 0 to 3 to fixed label strings; any other value, such as 4 or -1, gives
     * the empty string.
     */
    public static String parseTuiTypeText(int type) {
        String tuiTypeText = "";
        if (type == 0) {
            tuiTypeText = "推广";
        } else if (type == 1) {
            tuiTypeText = "供给";
        } else if (type == 2) {
            tuiTypeText = "需求";
        } else if (type == 3) {
            tuiTypeText = "交友";
        }
        return tuiTypeText;
    }
}
