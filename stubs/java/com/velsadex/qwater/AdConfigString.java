// Stand-in: ads are not rebuilt. The ad config handed to the ad stand-in is empty.
package com.velsadex.qwater;

public class AdConfigString {
    public static String configString() {
        return "";
    }
}
