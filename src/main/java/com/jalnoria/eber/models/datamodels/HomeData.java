package com.jalnoria.eber.models.datamodels;

/**
 * A drawer row built in the app: a title and a drawable resource id.
 */
public class HomeData {
    /**
     * Both fields are final, so a row never changes after it is built.
     */
    private final String title;
    private final int drawable;

    public HomeData(String title, int drawable) {
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawable() {
        return drawable;
    }
}
