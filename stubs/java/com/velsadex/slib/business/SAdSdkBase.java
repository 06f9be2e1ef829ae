// Stand-in: ads are not rebuilt. The base of the ad SDK class the Application names; no members.
package com.velsadex.slib.business;

public abstract class SAdSdkBase {
}
