// Stand-in for the B4A runtime, which no registry serves.
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.BA;

public class File {
    /**
     * The folder that the assets are unpacked to; null while they are read from the APK.
     */
    public static String virtualAssetsFolder;

    /**
     * The APK's assets, packed under lowercase names.
     */
    public static String getDirAssets() {
        return "AssetsDir";
    }

    public static String Combine(String dir, String fileName) {
        return new java.io.File(dir, fileName).toString();
    }

    /**
     * An asset is unpacked under its packed, lowercase name.
     */
    public static String getUnpackedVirtualAssetFile(String fileName) {
        return fileName.toLowerCase(BA.cul);
    }
}
