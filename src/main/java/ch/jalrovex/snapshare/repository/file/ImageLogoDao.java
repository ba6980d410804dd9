/*
 * Because this is a singleton bean, every holder shares one Bitmap, and the logo is null until
 * setUserLogo is called.
 */
package ch.jalrovex.snapshare.repository.file;

import android.graphics.Bitmap;

import org.androidannotations.annotations.EBean;

// holds the user logo in memory
@EBean(scope = EBean.Scope.Singleton)
public class ImageLogoDao {

    private Bitmap userLogo;

    public Bitmap getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(Bitmap userLogo) {
        this.userLogo = userLogo;
    }
}
