/*
 * Plain objects that Gson fills by reflection, matching each JSON key to a field of the same name,
 * so renaming a field changes the key the file must use. The tree runs from the root's three
 * sections down to Ads and its list of Units, and offers only getters. A key missing from the JSON
 * leaves its field null, or false for serverCallBack. MarsConfigManager parses the whole file into
 * this tree, and AdsBridgeTest parses AdsConfig alone from JSON text.
 */
package com.torsavio.sdk.model;

import java.util.List;
import java.util.Map;

/**
 * The SDK's settings, read by Gson from the app's assets/mars_config.json.
 */
public class MarsConfig {
    private AdsConfig adsConfig;
    private EventConfig eventConfig;
    private RemoteConfig remoteConfig;

    public AdsConfig getAdsConfig() {
        return adsConfig;
    }

    public EventConfig getEventConfig() {
        return eventConfig;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public static class AdsConfig {
        private Ads ads;

        public Ads getAds() {
            return ads;
        }

        public static class Ads {
            /**
             * A plain string such as mopub or ironsrc in AdsBridgeTest, unlike the enum Source
             * each Unit carries; nothing here ties the two together.
             */
            private String source;
            private String appId;
            private Map<String, String> localExtrals;
            private List<Unit> units;

            public String getSource() {
                return source;
            }

            public String getAppId() {
                return appId;
            }

            public Map<String, String> getLocalExtrals() {
                return localExtrals;
            }

            public List<Unit> getUnits() {
                return units;
            }

            public static class Unit {
                /**
                 * Gson maps type and source by exact constant name, so the JSON must say INTER or
                 * IRONSRC in upper case; an unknown name reads as null rather than failing the
                 * parse.
                 */
                public enum Type { BANNER, INTER, REWARDED, NATIVE, OFFERWALL }

                public enum Source { MOPUB, IRONSRC, FYBER, TAPJOY, FB }

                private String name;
                private String unitId;
                private Type type;
                private Source source;
                /**
                 * AdsBridgeTest shows that a unit with this set holds back the init event until
                 * setUserId is called.
                 */
                private boolean serverCallBack;

                public String getName() {
                    return name;
                }

                public String getUnitId() {
                    return unitId;
                }

                public Type getType() {
                    return type;
                }

                public Source getSource() {
                    return source;
                }

                public boolean getServerCallBack() {
                    return serverCallBack;
                }

                @Override
                public String toString() {
                    return "Unit{name=" + name + ", unitId=" + unitId + ", type=" + type + ", source=" + source + "}";
                }
            }
        }
    }

    /** GameAnalytics keys; AppsFlyer and Firebase need none here. */
    public static class EventConfig {
        private String gameKey;
        private String secretKey;

        public String getGameKey() {
            return gameKey;
        }

        public String getSecretKey() {
            return secretKey;
        }
    }

    /** Remote values used until a fetched one replaces them. */
    public static class RemoteConfig {
        private Map<String, String> defaults;

        public Map<String, String> getDefaults() {
            return defaults;
        }
    }
}
