package com.solrilio.album;

/**
 * One picture of the device and whether it is picked.
 */
public class AlbumImage {
    private final String path;
    /**
     * Starts false; set from the selection when shown in the grid.
     */
    private boolean checked;

    public AlbumImage(String path) {
        this.path = path;
    }

    public String getPath() { return path; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }
}
