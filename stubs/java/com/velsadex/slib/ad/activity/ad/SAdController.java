// Stand-in: ads are not rebuilt. MainActivity only names this class (sAdControllerClass); it shows no ads.
package com.velsadex.slib.ad.activity.ad;

public class SAdController {
}
