/*
 * Serializable width and height pair with Lombok accessors and an all-arguments constructor.
 */
package ch.jalrovex.snapshare.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ImageWidthHeight implements Serializable {
    private int width;
    private int height;

    public ImageWidthHeight() {}

    /**
     * True only when both sides are positive; the no-argument instance, 0 by 0, is invalid.
     */
    public boolean isValid(){
        return this.width > 0 && this.height > 0;
    }
}
