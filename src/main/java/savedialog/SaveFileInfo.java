/*
 * Plain holder with public, mutable fields, filled by SaveFileDialog.save and passed to
 * OnSaveListener.onSave.
 */
package savedialog;

/**
 * Where to save a conversion and the tags to give it.
 */
public class SaveFileInfo {
    public String path, title, artist, album;

    public SaveFileInfo(String path, String title, String artist, String album) {
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.album = album;
    }
}
