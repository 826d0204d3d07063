/*
 * Static slot holding the camera output path between takePhoto and its result.
 */
package app.photoselector.ui;

public final class PhotoPathHolder {
    /**
     * 路径为用户临时拍照生成的图片
     */
    public static String photoPath = null;
}
