// Stand-in: billing is not rebuilt. The pay SDK class the Application names; unpaid, nothing to call.
package com.velsadex.slib.ad.business;

import com.velsadex.slib.business.SPaySdkBase;

public class SPaySdk extends SPaySdkBase {
}
