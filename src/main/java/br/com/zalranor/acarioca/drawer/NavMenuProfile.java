/*
 * Holds the data for a profile row in the navigation drawer: label, user name, summary text and
 * photo. It also carries a type that tells the adapter whether to draw the logged-in or the
 * not-logged-in layout. The type defaults to PROFILE_TYPE (2), and only the six-argument
 * constructor can change it, for example to PROFILE_TYPE_NOT_LOGGED (3). Profile rows report
 * themselves disabled and carry no object id.
 */
package br.com.zalranor.acarioca.drawer;

import android.graphics.drawable.Drawable;

public class NavMenuProfile implements NavDrawerItem {

    public static final int PROFILE_TYPE_NOT_LOGGED = 3;
    public static int PROFILE_TYPE = 2;
    /**
     * Starts equal to PROFILE_TYPE, so the five-argument constructor and create both produce a
     * logged-in row.
     */
    private int TYPE = 2;
    private int id;
    private String label;
    private String nameUser;
    private String about;
    private Drawable photo;
    private boolean circularPhoto;

    public NavMenuProfile(int id, String label, String nameUser, String about, Drawable photo) {
        this.id = id;
        this.label = label;
        this.nameUser = nameUser;
        this.about = about;
        this.photo = photo;
    }

    public NavMenuProfile(int id, String label, String nameUser, String about, Drawable photo, int type) {
        this.id = id;
        this.label = label;
        this.nameUser = nameUser;
        this.about = about;
        this.photo = photo;
        TYPE = type;
    }

    public Drawable getPhoto() {
        return photo;
    }

    public void setPhoto(Drawable photo) {
        this.photo = photo;
    }

    public NavMenuProfile get(){
        return this;
    }

    public String getNameUser() {
        return nameUser;
    }

    public void setNameUser(String nameUser) {
        this.nameUser = nameUser;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }


    public boolean isCircularPhoto() {
        return circularPhoto;
    }

    public void setCircularPhoto(boolean circularPhoto) {
        this.circularPhoto = circularPhoto;
    }

    /**
     * Overwrites this instance's fields and returns the same object instead of building a new one.
     * The type and circularPhoto keep their current values.
     */
    public NavMenuProfile create(int id, String label, String nameUser, String about, Drawable photo) {
        this.id = id;
        this.label = label;
        this.nameUser = nameUser;
        this.about = about;
        this.photo = photo;
        return this;
    }

    @Override
    public int getType() {
        return TYPE;
    }


    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean isEnabled() {
        // Always false, so ListView treats the row as unclickable and taps reach only the
        // listeners on its child views.
        return false;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean updateActionBarTitle() {
        return false;
    }

    @Override
    public String getObjectId() {
        // No object id is tied to a profile row, so this is always null.
        return null;
    }
}
