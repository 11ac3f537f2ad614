// Stand-in for a shown AppLovin MAX ad: the stand-in network pays a fixed revenue per format.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public double getRevenue() {
        return format == MaxAdFormat.REWARDED ? 0.02 : 0.01;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getPlacement() {
        return null;
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }
}
