/*
 * Builds backend URLs from a fixed domain plus a path prefix for each service area, all ending in
 * a slash.
 */
package com.evterio.hotelofslendrina.Core.Components.Settings.Server;

public class ServerPreferences {



    public static final String DOMAIN = "backend-host.example/";
    public static final String CLOUD_SERVICES = "backend/view/cloudservices/";
    public static final String USERS = "backend/view/users/";
    public static final String PACKAGESTORE = "backend/view/packageStore/";
    public static final String PACKAGESTORE_MERCHANT = "backend/view/packageStore/merchant/";
    public static final String COMMUNITY = "backend/view/community/";
    public static final String COMMUNITY_ASKHELP = "backend/view/community/askhelp/";
    public static final String COMMUNITY_OFFICIAL = "backend/view/community/official/";
    public static final String COMMUNITY_FEED  = "backend/view/community/feed/";
    public static final String COMMUNITY_BUGREPORT = "backend/view/community/bugreport/";
    public static final String USERS_CONFIG = "backend/view/users/configs/";
    public static final String MPINSTANCES = "backend/view/mpinstance/";
    public static final String COMPILLER = "backend/view/compiller/";


    public static String getUrl(String varient, String url){
        return (DOMAIN.contains("localhost") ? "http" : "https") + "://" + DOMAIN + varient + url;
    }

}
