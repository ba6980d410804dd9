/*
 * Lazily created, process-wide holder for the list of shared image URIs. The list is null until it
 * is set, and it is stored by reference.
 */
package ch.jalrovex.snapshare.repository.file;

import android.net.Uri;

import java.util.ArrayList;

// singleton to store shared images
public class ShareFileDao {

    private static ShareFileDao instance;

    private ArrayList<Uri> sharedImages;

    private ShareFileDao() {
    };

    public static ShareFileDao getInstance() {
        if (instance == null) instance = new ShareFileDao();
        return instance;
    }

    public ArrayList<Uri> getSharedImages() {
        return sharedImages;
    }

    public void setSharedImages(final ArrayList<Uri> sharedImages) {
        this.sharedImages = sharedImages;
    }

}
