/*
 * Keeps the signed-in user's session data in one lazily created instance: login flag, id, name,
 * photo, current location, tokens, display preferences and two status flags. setLoggedIn writes
 * the login flag and the three identity fields together under the instance lock, so a login or
 * logout replaces them in one step. The getters read without locking.
 */
package com.lanvavio.state;

import com.lanvavio.app.constant.LesConst;

/*
 * user info who has logged in
 */
public class UserState {

    /**
     * Created by the first getInstance call; because the static method is synchronized, concurrent
     * first calls share one instance.
     */
    private static UserState userState = null;
    
    private boolean loggedIn = false;
    /**
     * Before any setLoggedIn call the user is logged out, with id 0 and an empty name and photo.
     */
    private long userId = 0;
    private String userName = "";
    private String userPhoto = "";
    private String curLocCode = null;
    private String curLoc = null;
    private String imToken = "";
    private String sessionId = null;
    private boolean isExit = false;
    private boolean bgLoaded = false;
    
    /**
     * The display preferences start from LesConst defaults and are changed through synchronized
     * setters.
     */
    private int displayPhoto = LesConst.YES;
    private int resultPageSize = LesConst.COMMON_PAGE_SIZE;
    
    private UserState() {
    }
    
    public boolean isBgLoaded() {
        return bgLoaded;
    }

    public void setBgLoaded(boolean bgLoaded) {
        this.bgLoaded = bgLoaded;
    }

    public boolean isExit() {
        return isExit;
    }

    public void setExit(boolean isExit) {
        this.isExit = isExit;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public synchronized static UserState getInstance() {
        if (userState == null) {
            userState = new UserState();
        }
        return userState;
    }
    
    public boolean isLoggedIn() {
        return loggedIn;
    }

    public synchronized void setLoggedIn(boolean loggedIn, long userId, String userName, String userPhoto) {
        this.loggedIn = loggedIn;
        this.userId = userId;
        this.userName = userName;
        this.userPhoto = userPhoto;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
    
    public String getUserPhoto() {
        return userPhoto;
    }
    
    /**
     * Changes only the photo, without taking the lock that setLoggedIn takes.
     */
    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getCurLoc() {
        return curLoc;
    }

    public synchronized void setCurLoc(String curLoc) {
        this.curLoc = curLoc;
    }

    public String getCurLocCode() {
        return curLocCode;
    }

    public void setCurLocCode(String curLocCode) {
        this.curLocCode = curLocCode;
    }
    
    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public int getDisplayPhoto() {
        return displayPhoto;
    }

    public synchronized void setDisplayPhoto(int displayPhoto) {
        this.displayPhoto = displayPhoto;
    }

    public int getResultPageSize() {
        return resultPageSize;
    }

    public synchronized void setResultPageSize(int resultPageSize) {
        this.resultPageSize = resultPageSize;
    }
    
}
