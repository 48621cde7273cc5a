/*
 * Produces full request URLs for the ad SDK by joining a base domain with fixed endpoint paths.
 * Most endpoints use DOMAIN, and only urlSSP uses SSPDOMAIN. Both domains are static and
 * changeable through setters, so a change affects every URL built afterwards, whether through the
 * shared instance or the static accessors. The Context arguments are passed on to domain and
 * sspDomain, which do not read them.
 */
package com.dorretec.android.network;

import android.content.Context;

import com.dorretec.android.share.ShareUtil;

/**
 * AD url 을 관리하는 Class 
 */
public class UrlManager {

    public static boolean ISRELEASE = true;

    private final static   String URLREACHTAG		= "/mansdk.mezzo";  	//  reach tag
    private final static   String URLIMGTAG		    = "/sdk.mezzo";  		//  이미지
    private final static   String URL3D		        = "/get_ad.mezzo";
    private final static   String URLENDING         = "/flex.mezzo";
    private final static   String URLSSP		    = "/ssp.mezzo";
    private final static   String URLVIDEO		    = "/movie.mezzo";
    private final static   String URLPKGCONF        = "/init_info.mezzo";  	// 설정 정보
    private final static   String URLPKGLIST        = "/pkg_ag_list.mezzo";
    private final static   String URLINTERSTITIAL   = "/sdkinter.mezzo";


    /**
     * Paths all begin with "/", so a domain set here or through a setter should have no trailing
     * slash. For example, DOMAIN + "/flex.mezzo" forms the ending URL.
     */
    private static String DOMAIN = "https://mtag.adnet.example";
    private static String SSPDOMAIN = "https://ssp.adexchange.example";

    private static UrlManager instance;

    /**
     * Created on the first call and returned unchanged after that.
     */
    public static UrlManager getInstance(){

        if ( instance == null ) {
            instance = new UrlManager();
        }
        return instance;
    }

    private UrlManager() {

    }

    /**
     * Reads DOMAIN at call time, so URLs follow the latest setDOMAIN value.
     */
    private String domain(Context context){
        return getDOMAIN();
    }
    private String sspDomain(Context context){
        return getSSPDOMAIN();
    }

    public String url3D(Context context){
        String rUrl = domain(context);
        rUrl +=URL3D;
        return rUrl;
    }

    /**
     * The only URL built on the SSP domain.
     */
    public String urlSSP(Context context){
        String rUrl = sspDomain(context);
        rUrl +=URLSSP;
        return rUrl;
    }

    public String urlPkgConf(Context context){
        String rUrl = domain(context);
        rUrl +=URLPKGCONF;
        return rUrl;
    }

    public String urlPkgList(Context context){
        String rUrl = domain(context);
        rUrl +=URLPKGLIST;
        return rUrl;
    }

    public String urlInterstitial(Context context){
        String rUrl = domain(context);
        rUrl +=URLINTERSTITIAL;
        return rUrl;
    }

    public String urlVideo(Context context){
        String rUrl = domain(context);
        rUrl +=URLVIDEO;
        return rUrl;
    }

    public String urlImgBanner(Context context){
        String rUrl = domain(context);
        rUrl +=URLIMGTAG;
        return rUrl;
    }

    public String urlReachBanner(Context context){
        String rUrl = domain(context);
        rUrl +=URLREACHTAG;
        return rUrl;
    }

    public String urlEnding(Context context){
        String rUrl = domain(context);
        rUrl +=URLENDING;
        return rUrl;
    }

    /*********************************optinout******************************/
    public static String getOptInoutUrl(Context context) {

        // Uses its own fixed host, so setDOMAIN and setSSPDOMAIN do not affect it. The advertising
        // ID is appended without URL encoding.
        StringBuilder sb = new StringBuilder("https://www.adnet.example/Service/opt/opt_bridge?aid=" + ShareUtil.getInstance().getgoogleAdvertiseID(context));

        return sb.toString();
    }

    public static String getSSPDOMAIN() {
        return SSPDOMAIN;
    }
    public static void setSSPDOMAIN(String SSPDOMAIN) {
        UrlManager.SSPDOMAIN = SSPDOMAIN;
    }

    public static String getDOMAIN() {
        return DOMAIN;
    }
    /**
     * No validation is done, and the new value applies to every URL method except getOptInoutUrl
     * from the next call on.
     */
    public static void setDOMAIN(String DOMAIN) {
        UrlManager.DOMAIN = DOMAIN;
    }
}
