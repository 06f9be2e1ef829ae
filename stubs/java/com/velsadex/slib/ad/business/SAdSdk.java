// Stand-in: ads are not rebuilt. The ad SDK class the Application names; loads nothing.
package com.velsadex.slib.ad.business;

import com.velsadex.slib.business.SAdSdkBase;

public class SAdSdk extends SAdSdkBase {
}
