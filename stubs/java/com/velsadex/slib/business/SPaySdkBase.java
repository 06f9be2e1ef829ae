// Stand-in: billing is not rebuilt. The base of the pay SDK class the Application names; it has
// no purchase API at all, so the app always runs unpaid.
package com.velsadex.slib.business;

public abstract class SPaySdkBase {
}
