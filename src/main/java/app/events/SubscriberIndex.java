/*
 * Builds a fixed map from subscriber class to its EventBus handler metadata, so EventBus can find
 * handler methods from this table instead of scanning classes. The static block fills
 * SUBSCRIBER_INDEX once, when the class loads, through putIndex. getSubscriberInfo only reads that
 * map and yields null for any class not registered here.
 */
package app.events;

import java.util.HashMap;
import java.util.Map;

import app.network.server.LicenseChecker;
import app.network.server.VpnHeartBeat;
import vpn.tunnel.ConnectionSnapshot;
import vpn.tunnel.TunnelStatsEvent;
import app.billing.LicenseManager;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import vpn.xnetwork.main.service.MainService;

/**
 * A {@link SubscriberInfoIndex} impl (part of EventBus's annotation preprocessing)
 */
public class SubscriberIndex implements SubscriberInfoIndex {

    /**
     * Keyed by subscriber class; a second putIndex for the same class replaces the earlier entry,
     * because HashMap.put overwrites.
     */
    public static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true argument asks EventBus to also check superclass subscriber info; BACKGROUND
        // keeps this handler off the main thread.
        putIndex(new SimpleSubscriberInfo(
                VpnHeartBeat.class,
                true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo(
                                "onVPNStateChangedEvent",
                                ConnectionSnapshot.class,
                                ThreadMode.BACKGROUND)}
                )
        );

        // Each method name must match a declared handler taking exactly the listed event type,
        // since EventBus resolves the method by name and parameter type.
        putIndex(new SimpleSubscriberInfo(
                MainService.class,
                true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo(
                                "onStatisticsEvent",
                                TunnelStatsEvent.class,
                                ThreadMode.MAIN),
                        new SubscriberMethodInfo(
                                "onStateChangeEvent",
                                ConnectionSnapshot.class,
                                ThreadMode.MAIN)}
                )
        );

        // License status changes are delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(
                LicenseChecker.class,
                true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo(
                                "onLicenseStatusChangedEvent",
                                LicenseManager.LicenseStatusEvent.class,
                                ThreadMode.MAIN)}
                )
        );

    }

    /**
     * The key comes from the info itself, so each entry is filed under the class it describes.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A miss returns null; the if/else adds nothing beyond returning the lookup result.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
