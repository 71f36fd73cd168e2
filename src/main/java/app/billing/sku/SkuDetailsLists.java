package app.billing.sku;

import d.b.a.a.g_2;

import java.util.List;

public class SkuDetailsLists {
    public List<g_2> inAppDetails, subsDetails;

    public SkuDetailsLists(List<g_2> inAppDetails, List<g_2> subsDetails) {
        this.inAppDetails = inAppDetails;
        this.subsDetails = subsDetails;
    }
}
