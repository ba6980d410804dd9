/*
 * Mutable description of one captured image and the edits applied to it: cropping points, filter,
 * rotation, brightness, contrast, saturation, unsharp settings, size and save state. Lombok
 * generates the accessors, equals, hashCode and toString. The copy constructor and copyFrom
 * transfer each of the thirteen fields from another instance.
 */
package ch.jalrovex.snapshare.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.ToString;

import org.opencv.core.Point;

@Data
@ToString
public class ImageInfo {
    private String path;
    private List<Point> croppingPoints = new ArrayList<>();
    private FilteredImage.Filter appliedFilter = FilteredImage.Filter.NONE;
    private ImageWidthHeight imageWidthHeight = new ImageWidthHeight();
    private float rotationAngle;
    /**
     * Brightness starts at 0 and contrast at 1, while saturation and both unsharp values start
     * null.
     */
    private Float brightness = 0F;
    private Float contrast = 1F;
    private Float saturation;
    private boolean shotInA4Mode;
    private boolean saved;
    private long sizeKB;
    private Double unSharpSubtract;
    private Double unSharpBlurSize;

    public ImageInfo() {
    }

    /**
     * The remaining fields keep their defaults: filter NONE, rotation 0, brightness 0, contrast 1,
     * not saved; the list and size object are stored as given.
     */
    public ImageInfo(String path, List<Point> croppingPoints, ImageWidthHeight imageWidthHeight, boolean shotInA4Mode, long sizeKb) {
        this.path = path;
        this.croppingPoints = croppingPoints;
        this.imageWidthHeight = imageWidthHeight;
        this.shotInA4Mode = shotInA4Mode;
        this.sizeKB = sizeKb;
    }

    public ImageInfo(ImageInfo imageInfo) {
        copyFrom(imageInfo);
    }

    /**
     * Lombok generates no setter when a method of this name exists, so brightness, and likewise
     * contrast below, can only be set from a primitive float.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    /**
     * A shallow copy: the cropping point list and the size object end up shared with the source,
     * so changing either later shows in both instances.
     */
    public void copyFrom(final ImageInfo imageInfo) {
        this.saturation = imageInfo.getSaturation();
        this.brightness = imageInfo.getBrightness();
        this.appliedFilter = imageInfo.getAppliedFilter();
        this.contrast = imageInfo.getContrast();
        this.croppingPoints = imageInfo.getCroppingPoints();
        this.imageWidthHeight = imageInfo.getImageWidthHeight();
        this.path = imageInfo.getPath();
        this.rotationAngle = imageInfo.getRotationAngle();
        this.shotInA4Mode = imageInfo.isShotInA4Mode();
        this.saved = imageInfo.isSaved();
        this.sizeKB = imageInfo.getSizeKB();
        this.unSharpBlurSize = imageInfo.getUnSharpBlurSize();
        this.unSharpSubtract = imageInfo.getUnSharpSubtract();
    }
}
