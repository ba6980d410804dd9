/*
 * Maps a row-major ARGB pixel array into a target array of the same size.
 */
package ch.jalrovex.snapshare.filter;

public interface PixelFilter {
    void apply(int [] source, int [] target, int width, int height);
}
