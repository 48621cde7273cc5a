/*
 * Loads one end-of-content ad into a RelativeLayout and reports each outcome to an AdListener
 * through onFailedToReceive, which also receives the success and click codes. startEndingAdView
 * resolves the advertising id and ad codes, then Initalize and SendRequest ask the ending endpoint
 * for a DataNTEnd, and endConnectionListener picks either the SSP path (requestUseSSp,
 * requestDetailSSP) or the direct path (requestNotSSp). Image creatives are downloaded to a
 * per-code cache under the app files directory and decoded into mBaseLayout's background; HTML
 * creatives are loaded into a WebView guarded by a load timeout. Worker threads do network and
 * file work and hand results back through Handlers created with the view, so adbean,
 * currentSSPData, CURRENTSSP, mAdBitmap and the isVisible and isLandingGo flags are shared across
 * threads. Codes and user data must be set before startEndingAdView, and onDestroy releases the
 * WebView, trackers and the pending request.
 */
package com.dorretec.android.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorretec.android.network.ParamManager;
import com.dorretec.android.network.UrlManager;
import com.dorretec.android.share.AdInfoKey;
import com.dorretec.android.share.InterBannerKey;
import com.dorretec.android.share.ParcelHelper;
import com.dorretec.android.share.ShareUtil;
import com.mz.common.MZBtnUtils;
import com.mz.common.MZUtils;
import com.mz.common.MzLog;
import com.mz.common.TraceGPS;
import com.mz.common.listener.AdListener;
import com.mz.common.network.Nt;
import com.mz.common.network.data.DataEndAD;
import com.mz.common.network.data.DataNTEnd;
import com.mz.common.network.data.DataNTSSP;
import com.mz.common.network.request.OnConnectionListener;
import com.mz.common.network.request.RequestEnd;
import com.mz.common.network.request.RequestNTCommon;
import com.mz.common.network.request.RequestSSP;
import com.mz.common.network.request.RequestSimple;
import com.mz.common.om.OMBanner_Native;
import com.mz.common.om.OMBanner_Webview;
import com.mz.common.om.OMCommon;
import com.mz.common.ui.UILoad;
import com.mz.common.utils.Viewability;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

public class EndingAdView extends RelativeLayout implements AdInfoKey, InterBannerKey {
    /**
     * Created only by the XML constructor, where it looks up styleable ids by name.
     */
    private ParcelHelper		parcel							= null;
    /**
     * Created with the view, so it posts to the looper of the thread that constructs the view;
     * failure reports from worker threads and createWebView go through it.
     */
    private Handler				handler							= new Handler();

    /**
     * Publisher, media and section codes sent with every ad request and used as folders of the
     * image cache path; setAdViewCode or the XML attributes set them.
     */
    private String				a_publisher						= "";
    private String				a_media							= "";
    private String				a_section						= "";

    /**
     * Creative kind requested, compared with TYPE_IMAGE and TYPE_HTML; it decides how
     * requestNotSSp renders and whether onTouchEvent handles taps on the direct path.
     */
    public int					media_type						= 0;
    private Context				mContext;
    private AdListener			mAdListener						= null;
    /**
     * Network helper of the most recent request; each sending method replaces it, so onDestroy can
     * cancel only the latest request.
     */
    private Nt					nt								= null;
    private String				mUserAge						= "";
    private String				mUserGender						= "";
    private String				mUserAccount					= "";
    private String				mUserMail						= "";
    private String				storeurl						= "";
    /**
     * Sent as the age level request parameter; stays "-1" until setUserAgeLevel changes it.
     */
    private String				agelevel						= "-1";
    private String				keyword							= "";
    private String				external						= "";

    /**
     * Canonical path of the app files directory, filled on the worker thread started by common;
     * both cache paths begin with it, so it is "" until that thread has run.
     */
    private String				CANONICAL_PATH					= "";

    private Runnable			mRunnable						= null;
    Handler						mHandler						= new Handler();
    /**
     * Ending response of the current request; requestNotSSp, the SSP fallbacks, the cache expiry,
     * clicks and viewability all read its first DataEndAD.
     */
    private DataNTEnd			adbean;
    /**
     * SSP response being shown; SendRequest clears it before each new ending request.
     */
    private DataNTSSP			currentSSPData;

    /**
     * Set when the last image download or save failed; onTouchEvent then consumes taps without
     * opening a landing page.
     */
    private boolean				isErrorState					= false;

    /**
     * Interval result from ShareUtil.setAdViewCode; false makes startEndingAdViewHandler report
     * AD_INTERVAL instead of loading.
     */
    boolean						adInterval						= true;

    /**
     * Decoded on a worker thread in showEndingAdView and read by showEndingViewHandler on the
     * view's thread.
     */
    private Bitmap				mAdBitmap						= null;

    private UILoad uiLoad;
    private ImageView btn_logo;
    /**
     * "java" for the code constructors and "html" for the XML one; sent with each request and to
     * setAdViewCode.
     */
    private String codeType;

    /**
     * True once a landing page was launched; onDestroy then leaves the last request running, and a
     * failed startActivity resets it.
     */
    private boolean				isLandingGo						= false;
    /**
     * Carries EndOperator and EndSSPOperator work from the download thread back to the view's
     * thread.
     */
    private Handler				SendMsghandler					= new Handler();
    /**
     * Child layout added by setSize on each Initalize; image creatives become its background.
     */
    private RelativeLayout 		mBaseLayout;
    /**
     * Milliseconds the WebView may take to finish a page; replaced by adbean's response_time when
     * the server sends one.
     */
    private int					webloading_timeout				= 3000;
    /**
     * Records whether the ad this view currently shows came from the SSP path ("y") or not ("n"),
     * and onTouchEvent and the WebView callbacks read it.
     */
    private String				CURRENTSSP						= "n";
    /**
     * Static, so every instance shares it: the i_request_key of the last SSP click report that
     * succeeded, which requestSSPClick uses to skip a repeat; common resets it to "" whenever a
     * view is built.
     */
    public static String		SAVEREQUESTKEY					= "";
    public String				uuid_key						= "";

    private WebView 			myWebView;

    /**
     * Logo placement code from the ending response, read by logoPos; 1 to 8 pick a spot and other
     * values fall to the default branch.
     */
    private int					logoPostion						= 1;

    /**
     * Lets a finished WebView page report success; the load timeout sets it false so a late finish
     * reports nothing, and createWebView sets it true again.
     */
    public boolean				isCreate						= true;
    private Viewability			viewability;
    /**
     * Banner width and height sent as request parameters; 0 until setBannerSize is called.
     */
    private int					banner_w						= 0;
    private int					banner_h						= 0;

    /**
     * Code constructor; media_type stays 0 unless the two-argument form is used.
     */
    public EndingAdView(Context context) {
        super(context);
        codeType = "java";
        common(context);

    }

    /**
     * Same as the one-argument constructor but also sets the creative kind to request.
     */
    public EndingAdView(Context context, int current_ending_media_type) {
        super(context);
        codeType = "java";
        this.media_type = current_ending_media_type;
        common(context);
    }

    /**
     * Used for XML inflation: reads pCode, mCode, sCode, media_Type and store_url through
     * styleable ids that ParcelHelper finds by name. TypedArray.getString returns null for a
     * missing attribute, so an absent code becomes null here rather than "". Any exception is
     * logged and the view keeps whatever values were read before it.
     */
    public EndingAdView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        codeType = "html";
        common(context);

        try {
            parcel = new ParcelHelper("", mContext);
            if (null != attributeset) {
                int styleable[] = parcel.getStyleableArray("com_dorretec_android_view_EndingAdView");
                TypedArray typedarray = getContext().obtainStyledAttributes(attributeset, styleable, 0, 0);
                a_publisher = typedarray.getString(parcel.getStyleableId("com_dorretec_android_view_EndingAdView", "pCode"));
                a_media = typedarray.getString(parcel.getStyleableId("com_dorretec_android_view_EndingAdView", "mCode"));
                a_section = typedarray.getString(parcel.getStyleableId("com_dorretec_android_view_EndingAdView", "sCode"));
                media_type = typedarray.getInt(parcel.getStyleableId("com_dorretec_android_view_EndingAdView", "media_Type"), 0);
                storeurl = typedarray.getString(parcel.getStyleableId("com_dorretec_android_view_EndingAdView", "store_url"));
                typedarray.recycle();
            }
        } catch (Exception e) {
            if (MzLog.ISLOG) e.printStackTrace();
        }

    }

    /**
     * Setup shared by every constructor. Resetting the static SAVEREQUESTKEY makes a new view
     * forget click keys recorded by earlier views. A worker thread fills CANONICAL_PATH and reads
     * the stored GPS flag, then passes the flag to a handler on the constructing thread, which
     * calls TraceGPS.GetDeviceLocation only when the flag's text is "1".
     */
    private void common(Context context){

        isCreate = true;
        mContext = context;
        SAVEREQUESTKEY = "";

        uiLoad = new UILoad();
        Handler deviceLocationHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                String isGPS = String.valueOf(msg.obj);
                if (null != isGPS && isGPS.equals("1")) {
                    TraceGPS.GetDeviceLocation(mContext);
                }
                super.dispatchMessage(msg);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CANONICAL_PATH = mContext.getFilesDir().getCanonicalPath();

                    Message message = new Message();
                    message.obj = ShareUtil.getInstance().getIsGPS(mContext);
                    deviceLocationHandler.sendMessage(message);

                } catch (Exception e) {
                    if (MzLog.ISLOG) e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Only stores the sizes sent to the servers; it does not resize the view. Call it before
     * startEndingAdView, since the request URL is built from these values.
     */
    public void setBannerSize(int w, int h) {
        banner_w = w;
        banner_h = h;
    }

    /**
     * Starts a load. Clearing the landing flag, the pending WebView timeout and isVisible stops
     * the previous ad from reporting. Offline reports NETWORK_ERROR at once; otherwise the
     * advertising id is fetched first, then ShareUtil.setAdViewCode registers the codes and
     * answers either with an interval flag or with a connection state, where TIMEOUT maps to
     * AD_TIMEOUT and anything else to AD_SERVER_ERROR.
     */
    public void startEndingAdView() {
        isLandingGo = false;

        timeoutHandlerRemove();
        isVisible = false;
        ShareUtil.getInstance().version(mContext, "외부 호출 종료배너 시작");
        if (MZUtils.isOnline(getContext())) {

            /*
             * 코드를 받고 진행한다.
             */
            ShareUtil.getInstance().getAdvertisingIdForResult(new Handler(),
                    getContext(),
                    new ShareUtil.OnAdvertisingIdListener() {
                        @Override
                        public void onAdvertisingId(String adid) {
                            ShareUtil.getInstance().setAdViewCode(mContext,
                                    a_publisher, a_media, a_section, media_type, codeType,
                                    new ShareUtil.AdViewCodeCompleteListener() {

                                        @Override
                                        public void AdViewCodeError(RequestNTCommon.CONNECTION state) {
                                            if (state == RequestNTCommon.CONNECTION.TIMEOUT)
                                                onFailedToReceive(AD_TIMEOUT);
                                            else
                                                onFailedToReceive(AD_SERVER_ERROR);
                                        }

                                        @Override
                                        public void AdViewCodeComplete(boolean isInterval) {
                                            // Stored before the handler message is sent, so
                                            // startEndingAdViewHandler reads the new value.
                                            adInterval = isInterval;
                                            requestStartEndingAdView();
                                        }
                                    });
                        }
                    });

        } else {
            onFailedToReceive(NETWORK_ERROR);
        }
    }

    /**
     * Moves the continuation onto startEndingAdViewHandler, so Initalize runs on the thread that
     * created the view whatever thread the completion arrived on.
     */
    private void requestStartEndingAdView() {
        startEndingAdViewHandler.sendEmptyMessage(0);
    }

    /**
     * A false interval flag reports AD_INTERVAL; otherwise the stored media_type is loaded.
     */
    Handler startEndingAdViewHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (adInterval == false) {
                onFailedToReceive(AD_INTERVAL);
            } else {
                Initalize(media_type);
            }
        }
    };

    /**
     * Saves "1" for true and "0" for false through ShareUtil.savePreferences, with "Loaction"
     * given as both names, on a separate thread, so the call returns before the value is stored.
     */
    public void setLoaction(final boolean flag) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String flagStr = "0";
                if (flag) {
                    flagStr = "1";
                }
                ShareUtil.getInstance().savePreferences(
                        mContext,
                        "Loaction",
                        "Loaction",
                        flagStr);
            }
        }, "setLoaction").start();

    }

    /**
     * Works like setLoaction, storing the flag under "Pakage".
     */
    public void setPakageInfo(final boolean flag) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String flagStr = "0";
                if (flag) {
                    flagStr = "1";
                }

                ShareUtil.getInstance().savePreferences(
                        mContext,
                        "Pakage",
                        "Pakage",
                        flagStr);
            }
        }, "setPakageInfo").start();

    }

    protected void onAttachedToWindow() {
        MzLog.d("onAttachedToWindow : ");
        super.onAttachedToWindow();
    }

    /**
     * Dropping the pending WebView timeout keeps it from firing for a view that has left the
     * window.
     */
    protected void onDetachedFromWindow() {
        MzLog.d("onDetachedFromWindow : ");
        timeoutHandlerRemove();
        super.onDetachedFromWindow();
    }

    /**
     * A null listener is ignored and the previous one stays; with no listener at all, outcomes are
     * only logged.
     */
    public void setAdListener(AdListener adlistner) {
        if (null != adlistner) mAdListener = adlistner;
    }

    /*
     * 광고를 가져와서 보여주기 위한 초기화
     */
    private void Initalize(final int current_ending_media_type) {

        // Each load adds a fresh mBaseLayout through setSize and destroys the previous viewability
        // tracker, then posts SendRequest with a 1 ms delay so the request starts from the message
        // queue rather than inside this call. Offline reports NETWORK_ERROR.
        if (MZUtils.isOnline(mContext)) {
            setSize();
            MzLog.d("Initalize");
            if (viewability != null) {
                viewability.destroy();
                viewability = null;
            }
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    SendRequest(current_ending_media_type);
                }
            };
            mHandler.postDelayed(mRunnable, 1);
        } else {
            onFailedToReceive(NETWORK_ERROR);
        }

    }

    /**
     * One channel for every outcome, including success and click codes sent by callers. Only code
     * 0 keeps the viewability tracker; any other code destroys it. With no listener the code is
     * only logged.
     */
    private void onFailedToReceive(int ErrorCode) {
        progressBar(View.GONE);
        MzLog.d("onFailedToReceive : " + ErrorCode);

        if (0 != ErrorCode) {
            if (viewability != null) {
                viewability.destroy();
                viewability = null;
            }
        }

        if (null != mAdListener) {
            mAdListener.onFailedToReceive(EndingAdView.this, ErrorCode);
        } else {
            Log.e("ADSDK", "mAdListner is null");
        }
    }

    /**
     * Direct image ads only: adds the logo button, then downloads or reuses the cached file on a
     * worker thread. If ShareUtil.stringCheck rejects either argument nothing happens and no
     * outcome is reported.
     */
    private void requestImageFileSave(final String filePath, final String fileName) {
        if (ShareUtil.getInstance().stringCheck(filePath) && ShareUtil.getInstance().stringCheck(fileName)) {

            createLogoBtn(this);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ImageFileSave(filePath, fileName, false);
                }
            }).start();
        }
    }

    /**
     * The cache name is the last path segment of img_path, e.g. "/a/b/banner.jpg" gives
     * "banner.jpg"; the download runs on a worker thread.
     */
    private void requestSSPImageFileSave(final DataNTSSP _dataSSPBeanData) {
        if (null != _dataSSPBeanData && ShareUtil.getInstance().stringCheck(_dataSSPBeanData.getImg_path())) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String[] urlArray = _dataSSPBeanData.getImg_path().split("/");
                    String ImgaeName = urlArray[urlArray.length - 1];
                    ImageFileSave(_dataSSPBeanData.getImg_path(), ImgaeName, true);
                }
            }).start();
        }
    }

    /*
     * SSP 형태로 내려왔을때 상세 내역에 대해서 처리하는 메소드
     */
    private void requestDetailSSP(DataNTSSP bndt) {

        // The SSP mark is set before rendering so touch handling, LoadingURL and the WebView
        // callbacks treat this ad as SSP. code_type 0 renders the html field and 2 the adm field
        // in a WebView; any other value with an img_path downloads the image and sends the SSP and
        // DSP impression URLs right away.
        currentSSPData = bndt;
        CURRENTSSP = "y";
        // This local codeType hides the field of the same name.
        int codeType = Integer.parseInt(currentSSPData.getCode_type());

        if (0 == codeType)
        {
            createWebView(currentSSPData.getHtml());

        } else if (2 == codeType) {
            createWebView(currentSSPData.getAdm());

        } /*
		 * 이미지 파일을 저장한다.
		 */
        else if (null != currentSSPData.getImg_path() &&
                !"".equals(currentSSPData.getImg_path())) {

            requestSSPImageFileSave(currentSSPData);

            if (null != currentSSPData.getSsp_imp() && !"".equals(currentSSPData.getSsp_imp())) {
                Message msg = new Message();
                msg.obj = "Ssp_imp";
                simpleServerapi(currentSSPData.getSsp_imp(), msg);
            }

            if (null != currentSSPData.getDsp_imp() && !"".equals(currentSSPData.getDsp_imp())) {
                Message msg = new Message();
                msg.obj = "Dsp_imp";
                simpleServerapi(currentSSPData.getDsp_imp(), msg);
            }
        }
    }

    /**
     * Renders the first DataEndAD of adbean on the direct path. product_attr must be "2", "3" or
     * "4", otherwise CREATIVE_FILE_ERROR; an empty ad list reports AD_ID_NO_AD. For images, an
     * img_path containing "html" is treated as markup for the WebView; otherwise img_path and
     * pars_filename must both be non-empty, and the download plus impression report start at once
     * or wait for the OM request callback when the ad asks for OM measurement.
     */
    private void requestNotSSp() {
        CURRENTSSP = "n";
        if (adbean.getListEndAD().size() > 0) {
            if (!"2".equals(adbean.getProduct_attr())
                    && !"3".equals(adbean.getProduct_attr())
                    && !"4".equals(adbean.getProduct_attr())) {
                MzLog.d("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605 NOT SUPPORT FILE !!!");
                onFailedToReceive(CREATIVE_FILE_ERROR);
            } else {
                final DataEndAD ad = adbean.getListEndAD().get(0);
                // A viewability tracker exists only when viewability_time is positive; its
                // impression callback sends the viewability report only while isVisible, which is
                // set once the creative is shown.
                if (ad.getViewability_time() > 0) {
                    viewability = new Viewability(mContext);
                    viewability.setImpressionCheckTime(ad
                            .getViewability_time());
                    viewability
                            .setViewAbleListener(new Viewability.ViewAbleListener() {
                                @Override
                                public void visible(int viewabilityPercent) {
                                }

                                @Override
                                public void impression() {
                                    MzLog.d("------------------> IMP CALL");
                                    if (isVisible) {
                                        requestViewability(ad, "Viewability imp");
                                    }
                                }

                                @Override
                                public void hide() {
                                    MzLog.d("visible hide");
                                }
                            });
                }

                if (media_type == TYPE_IMAGE) {
                    if (ad.getImg_path().contains("html")) {
                        if( ad.getIsomsdk() != 0 ) {
                            // An OM banner is created only when the ad's isomsdk is non-zero.
                            omBanner = new OMBanner_Webview(mContext);
                        }
                        createWebView(ad.getHtml());
                    } else {
                        if (ad.getImg_path() != null && ad.getImg_path().length() > 0 &&
                                ad.getPars_filename() != null && ad.getPars_filename().length() > 0) {
                            if( ad.getIsomsdk() != 0 ) {
                                omBanner = new OMBanner_Native(mContext);
                            }
                            if( omBanner != null ) {
                                omBanner.setRequestListener(new OMCommon.RequestListener() {
                                    @Override
                                    public void reqeust(int level) {
                                        requestImageFileSave(ad.getImg_path(), ad.getImg_name());
                                        SendInfoToServer(ad.getImpression_api());
                                        omImpression(mBaseLayout);
                                    }
                                });

                                // The earlier OM session is finished before the new request; the
                                // callback then downloads the image, sends the impression and
                                // starts the OM impression on mBaseLayout.
                                if(omBanner!=null) {
                                    omBanner.sessionFinish();
                                }
                                omBanner.request();

                            } else {
                                requestImageFileSave(ad.getImg_path(), ad.getImg_name());
                                SendInfoToServer(ad.getImpression_api());
                            }
                        } else {
                            onFailedToReceive(CREATIVE_FILE_ERROR);
                        }
                    }
                } else if (media_type == TYPE_HTML) {
                    // HTML media needs non-empty html, otherwise CREATIVE_FILE_ERROR.
                    if (ad.getHtml() != null && ad.getHtml().length() > 0) {
                        if( ad.getIsomsdk() != 0 ) {
                            omBanner = new OMBanner_Webview(mContext);
                        }
                        createWebView(ad.getHtml());

                    } else {
                        onFailedToReceive(CREATIVE_FILE_ERROR);
                    }
                }
            }
        } else {
            onFailedToReceive(AD_ID_NO_AD);
        }
    }


    /**
     * Sends one request to url and only logs the outcome. msg.obj must be a String, since it is
     * cast here and used as the log label, and msg is handed on to RequestSimple. Replaces nt, so
     * onDestroy can cancel this request but no earlier one.
     */
    public void simpleServerapi(final String url, final Message msg) {
        final String act = (String) msg.obj;

        MzLog.d("sendapi --> " + act + " : request");
        nt = new Nt(getContext(), new Handler(), false, false);
        nt.setProgressbarListener(progressbarListener);
        RequestSimple requestSimple = new RequestSimple(getContext(), url, msg);
        requestSimple.setConnectionListener(new OnConnectionListener() {

            @Override
            public void onInternetNotSupport(Context appContext,
                                             RequestNTCommon request, Message msg) {
                MzLog.d("sendapi --> " + act + " : onInternetNotSupport");
            }

            @Override
            public void onConnection(Context appContext, RequestNTCommon.CONNECTION state,
                                     RequestNTCommon request, Message msg) {
                if (state == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
                    MzLog.d("sendapi --> " + act + " : success");
                } else {
                    MzLog.d("sendapi --> " + act + " : fail");
                }
            }

        });
        nt.request(requestSimple);
    }

    /**
     * No-op progress listener shared by the background requests, so they show nothing.
     */
    private Nt.OnProgressbarListener progressbarListener = new Nt.OnProgressbarListener() {

        @Override
        public void show() {
        }

        @Override
        public void hide() {
        }
    };

    /*
     * SSP 형태인지 아닌지를 구분한다.
     */
    private void requestUseSSp() {

        // Builds the SSP URL on a worker thread, then this handler sends it. An SSP error code of
        // "0" renders the SSP ad; any other answer or a failed connection falls back to the direct
        // ad from adbean. Example: ending code "0" with use_ssp "1" and ad_type "4", and an SSP
        // answer with a non-zero error code: adbean's code is "0", so requestNotSSp renders the
        // direct ad.
        final Handler requestSSPHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                nt = new Nt(getContext(), new Handler(), false, false);
                nt.setProgressbarListener(progressbarListener);
                RequestSSP requestSSP = new RequestSSP(getContext(), "" + msg.obj, null);
                requestSSP.setConnectionListener(new OnConnectionListener() {
                    @Override
                    public void onInternetNotSupport(Context appContext,
                                                     RequestNTCommon request, Message msg) {
                    }

                    @Override
                    public void onConnection(Context appContext, RequestNTCommon.CONNECTION state,
                                             RequestNTCommon request, Message msg) {
                        if (state == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
                            DataNTSSP ssp = (DataNTSSP) request.getResult();
                            if (ssp.getError_code().equalsIgnoreCase("0")) {
                                requestDetailSSP(ssp);
                            } else { // SSP 성공 후 전환광고 오류처리
                                // The fallback checks adbean's own code: "5" is the code
                                // endConnectionListener maps to AD_ID_NO_AD, so that is reported
                                // instead of rendering a direct ad.
                                if (adbean.getError_code().equalsIgnoreCase("5")) {
                                    onFailedToReceive(AD_ID_NO_AD);
                                } else {
                                    requestNotSSp();
                                }
                            }
                        } else { // SSP 요청 실패후 전환광고 오류처리
                            if (adbean.getError_code().equalsIgnoreCase("5")) {
                                onFailedToReceive(AD_ID_NO_AD);
                            } else {
                                requestNotSSp();
                            }
                        }
                    }
                });
                nt.request(requestSSP);
                super.dispatchMessage(msg);
            }
        };

        final Handler requestNonSSPHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                requestNotSSp();
                super.dispatchMessage(msg);
            }
        };

        // If building the URL throws, requestNonSSPHandler falls back to the direct ad.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String banner_w_20 = String.valueOf(banner_w);
                    String banner_h_20 = String.valueOf(banner_h);

                    final Message message =
                            new Message();
                    message.obj = UrlManager.getInstance().urlSSP(getContext())
                            + new ParamManager(getContext()).getParamSSP(
                            mUserAge, mUserMail, mUserAccount,
                            mUserGender, a_publisher, a_media,
                            a_section, media_type + "", codeType, banner_w_20,
                            banner_h_20, storeurl, agelevel, keyword,
                            external);
                    requestSSPHandler.sendMessage(message);

                } catch (Exception e) {
                    requestNonSSPHandler.sendEmptyMessage(0);
                    if (MzLog.ISLOG) e.printStackTrace();
                }
            }
        }).start();

    }

    private void requestFail(int errorCode) {
        Message msg = new Message();
        msg.what = AD_SERVER_ERROR;
        failedToReceiveHandler.sendMessage(msg);
    }

    final Handler failedToReceiveHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            int errorCode = msg.what;
            onFailedToReceive(AD_SERVER_ERROR);
            super.dispatchMessage(msg);
        }
    };

    /**
     * Builds the ending URL from the codes, user data, banner size and options on a worker thread;
     * requestHandler then sends a RequestEnd carrying the media type in arg1 and hands the answer
     * to endConnectionListener.
     */
    private void SendRequest(final int type) {
        final Handler requestHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                nt = new Nt(getContext(), new Handler(), false, false);
                nt.setProgressbarListener(new Nt.OnProgressbarListener() {
                    @Override
                    public void show() {
                    }

                    @Override
                    public void hide() {
                    }
                });

                Message message = new Message();
                message.arg1 = type;
                // 파라미터 상태값을 넣는다.
                RequestEnd requestEND = new RequestEnd(getContext(), "" + msg.obj, message);
                requestEND.setConnectionListener(endConnectionListener);
                nt.request(requestEND);
                super.dispatchMessage(msg);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MzLog.d("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605Ending");
                    String banner_w_20 = String.valueOf(banner_w);
                    String banner_h_20 = String.valueOf(banner_h);
                    // Cleared first so a new request cannot render or click through the previous
                    // SSP ad.
                    currentSSPData = null;

                    final Message message =
                            new Message();
                    message.obj = UrlManager.getInstance().urlEnding(mContext)
                            + new ParamManager(mContext).getParamEnding(
                            mUserAge, mUserMail, mUserAccount,
                            mUserGender, a_publisher, a_media,
                            a_section, media_type + "", codeType, banner_w_20,
                            banner_h_20, storeurl, agelevel, keyword,
                            external);
                    requestHandler.sendMessage(message);

                } catch (Exception e) {
                    if (MzLog.ISLOG) e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Maps the ending response to the next step. Error code "0" goes to the SSP path only when
     * use_ssp is "1" and ad_type is "4", else to the direct ad; "1" to "4" map to specific errors;
     * "5" still tries SSP when use_ssp is "1". An empty error code or a failed connection reports
     * AD_SERVER_ERROR, and TIMEOUT reports AD_TIMEOUT.
     */
    private OnConnectionListener endConnectionListener = new OnConnectionListener() {
        @Override
        public void onInternetNotSupport(Context appContext,
                                         RequestNTCommon request, Message msg) {
            onFailedToReceive(NETWORK_ERROR);
        }

        @Override
        public void onConnection(Context appContext,
                                 RequestNTCommon.CONNECTION state, RequestNTCommon request, Message msg) {

            if (state == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
                DataNTEnd ret = (DataNTEnd) request.getResult();
                // adbean is stored before any branch, so the SSP fallbacks, downloads and later
                // callbacks read this response.
                adbean = ret;

                if (null != ret.getError_code() && ret.getError_code().length() > 0) {
                    String adResult = ret.getError_code();
                    // logo_location is parsed for logoPos; a blank value keeps the previous
                    // position.
                    if (null != ret.getLogo_location() && ret.getLogo_location().trim().length() > 0) {
                        logoPostion = Integer.parseInt(ret.getLogo_location());
                    }

                    if ("0".equals(adResult)) {

                        String useSSP = ret.getUse_ssp();
                        String adType = ret.getAd_type();

                        if ("1".equals(useSSP) && "4"
                                .equals(adType)) {
                            requestUseSSp();
                        } else {
                            /*
                             * 전환 광고 처리
                             */
                            requestNotSSp();
                        }
                    } else if ("1".equals(adResult)) {
                        onFailedToReceive(AD_API_TYPE_ERROR);

                    } else if ("2".equals(adResult)) {
                        onFailedToReceive(AD_APP_ID_ERROR);
                    } else if ("3".equals(adResult)) {
                        onFailedToReceive(AD_WINDOW_ID_ERROR);
                    } else if ("4".equals(adResult)) {
                        onFailedToReceive(AD_ID_BAD);
                    } else if ("5".equals(adResult)) {
                        if ("1".equals(ret.getUse_ssp())) {
                            requestUseSSp();
                        } else {
                            onFailedToReceive(AD_ID_NO_AD);
                        }
                    }
                } else {

                    onFailedToReceive(AD_SERVER_ERROR);
                }
            } else if (state == RequestNTCommon.CONNECTION.TIMEOUT) {
                onFailedToReceive(AD_TIMEOUT);
            } else {
                onFailedToReceive(AD_SERVER_ERROR);
            }
        }
    };

    /**
     * Tears the view down: finishes the OM session, destroys viewability, drops the WebView
     * timeout, and removes and destroys the WebView. The last request is cancelled only when no
     * landing page was opened, so a request made by the click that opened it is left to finish.
     */
    public void onDestroy() {
        ShareUtil.getInstance().version(mContext, "외부 호출 종료배너 정지");
        if (isLandingGo == false) {
            if (null != nt)
                nt.cancel(true);
        }
        if( omBanner != null ) {
            omBanner.sessionFinish();
        }

        if (viewability != null) {
            viewability.destroy();
            viewability = null;
        }

        timeoutHandlerRemove();

        if (null != myWebView) {
            removeView(myWebView);
            myWebView.destroy();
            myWebView = null;
        }

        isLandingGo = false;
        isVisible = false;
    }


    /**
     * True only when file resolves strictly below dir; canonical paths resolve "..", and the added
     * separator keeps a sibling such as image2 from matching image. Example: dir /d/image and file
     * /d/image/../x.png resolve to /d/x.png, so the result is false. The directory itself also
     * gives false.
     */
    private boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Copies until end of stream in 4096-byte chunks; neither stream is flushed or closed here.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
        int IO_BUFFER_SIZE = 4096;
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * Stores an expiry in seconds under the file name with dots replaced by underscores, e.g.
     * "ad.png" becomes key "ad_png". A non-numeric endtime throws NumberFormatException, which
     * ImageFileSave catches as a failed save.
     */
    private void SetPreference(String time_imgfilename, String endtime) {
        time_imgfilename = time_imgfilename.replaceAll("[.]", "_");
        Long lendtime = Long.parseLong(endtime);
        MzLog.d("endtime : :    " + lendtime);

        SharedPreferences pref = mContext.getSharedPreferences("Search_of_endtime_float", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(time_imgfilename, lendtime);
        editor.commit();

    }

    /**
     * True when the stored expiry for this name has passed. The key is formed as in SetPreference,
     * and the stored seconds are multiplied by 1000 before comparing with the clock in
     * milliseconds; e.g. a stored 5 means 5000 ms, long past, so true. A name never stored reads 0
     * and never expires, so a file saved without an entry stays cached.
     */
    private boolean ImgDelAfterDateCheck(String img_name) {
        img_name = img_name.replaceAll("[.]", "_");
        Long savedtime;
        SharedPreferences pref = mContext.getSharedPreferences("Search_of_endtime_float", Context.MODE_PRIVATE);
        savedtime = pref.getLong(img_name, 0);
        MzLog.d("savedtimesavedtimesavedtime : :    " + savedtime);
        if (savedtime != 0) {
            if ((savedtime * 1000) < System.currentTimeMillis()) {
                MzLog.d("if (savedtime * 1000 < System.currentTimeMillis())");
                return true;
            }
        }
        MzLog.d("if (savedtime * 1000 < System.currentTimeMillis())  false");
        return false;
    }

    /***********************************************
     * 서버로 부터 다운받은 이미지 파일을 앱 내부 저장소에 쓰기한다.
     ***********************************************/

    protected void ImageFileSave(String imageUrl, String fileName, boolean ssp) {
        // Runs on a worker thread; the cache folder is built from CANONICAL_PATH and the three
        // codes. A file of the same name is reused without downloading; otherwise the image is
        // read fully into memory with a 4 s connect and 3 s read timeout, written only if no file
        // exists yet, and given an expiry. The finally block shows the image on success or posts
        // AD_SERVER_ERROR after any exception.
        isErrorState = false;
        fileName = fileName.trim();
        String dir = CANONICAL_PATH + "/mezzo/" + a_publisher + "/" + a_media
                + "/" + a_section + "/ending/" + "image";
        MzLog.d("dir : " + dir);
        MzLog.d("1111fileName : " + fileName);

        File filelist = new File(dir);
        // listFiles returns null when the folder does not exist yet, as before the first download,
        // so the scan is skipped.
        File[] files = filelist.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {

                // Expired cached files are deleted while scanning and dropped from the list, so a
                // deleted file is downloaded again.
                if (ImgDelAfterDateCheck(files[i].getName())) {
                    MzLog.d("delete : " + fileName);
                    File deletefile = new File(dir, files[i].getName());
                    deletefile.delete();
                    files[i] = null;
                }

                // Matching ignores case, so Banner.PNG satisfies a request for banner.png;
                // returning here skips the download.
                if (files[i] != null && files[i].getName().equalsIgnoreCase(fileName)) {
                    MzLog.d("filelist[i].getName() : " + files[i].getName());
                    if (ssp) {
                        EndSSPOperator(fileName, ssp);
                    } else {
                        EndOperator();
                    }
                    return;
                }
            }
        }

        try {
            final int IO_BUFFER_SIZE = 4 * 1024;

            URL url = new URL(imageUrl);
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("User-Agent", ShareUtil.getInstance().getDeviceHeader());
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(3000);

            InputStream inputStream = conn.getInputStream();

            BufferedInputStream in = new BufferedInputStream(inputStream,
                    IO_BUFFER_SIZE);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            BufferedOutputStream out = new BufferedOutputStream(bos,
                    IO_BUFFER_SIZE);

            copy(in, out);

            out.flush();

            byte[] data = bos.toByteArray();

            File appdir = new File(dir);
            File adFile = new File(appdir, fileName);
            // The name comes from the ad data, so one that resolves outside the folder is refused
            // by throwing, which the catch turns into AD_SERVER_ERROR.
            if (!isInsideDir(appdir, adFile)) {
                throw new IOException("Invalid file name : " + fileName);
            }
            appdir.mkdirs();
            MzLog.d("appdir : " + appdir);
            MzLog.d("2222222222fileName : " + fileName);
            MzLog.d("adFile.isFile() : " + adFile.isFile());
            // An existing file is neither rewritten nor given a new expiry; the finally block
            // still shows it.
            if (adFile.isFile() == false) {

                adFile.createNewFile();

                FileOutputStream fos = new FileOutputStream(adFile.getAbsolutePath());
                MzLog.d("adFile.getAbsolutePath() : " + adFile.getAbsolutePath());
                MzLog.d("data : " + data);
                fos.write(data);

                fos.close();

                // The expiry is the ad's end_datetime when present, otherwise seven days from now;
                // e.g. a clock of 1,000,000,000 ms plus 604,800,000 ms gives 1,604,800 s. With an
                // empty ad list no expiry is stored, so the file never expires.
                if (adbean.getListEndAD().size() > 0) {
                    DataEndAD ad = adbean.getListEndAD().get(0);
                    MzLog.d("adbean.getListEndAD() : " + adbean.getListEndAD());
                    if (null != ad.getEnd_datetime()
                            && !"".equals(ad.getEnd_datetime())) {

                        SetPreference(fileName, ad.getEnd_datetime());

                    } else {

                        // 만료 시간은 초 단위로 저장한다.
                        Calendar calendar01 = Calendar.getInstance();
                        calendar01.add(Calendar.DAY_OF_MONTH, 7);
                        SetPreference(fileName, String.valueOf(calendar01.getTimeInMillis() / 1000));
                    }

                }

            }
            in.close();
            out.close();

        } catch (Exception e) {

            if (MzLog.ISLOG) e.printStackTrace();
            isErrorState = true;
        } finally {
            if (!isErrorState) {
                if (ssp) {
                    EndSSPOperator(fileName, ssp);
                } else {
                    EndOperator();
                }

            } else {
                MzLog.d("finally { else ");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFailedToReceive(AD_SERVER_ERROR);
                    }
                });
            }

        }

    }

    /**************************************************************
     * 전환광고 처리 영역
     **************************************************************/

    protected void EndOperator() {
        // Shows the cached file named by the first ad's pars_filename, trimmed, on the view's
        // thread; with an empty ad list nothing is shown or reported.
        SendMsghandler.post(new Runnable() {
            @Override
            public void run() {

                if (adbean.getListEndAD().size() > 0) {
                    DataEndAD ad = adbean.getListEndAD().get(0);
                    String strADFile = null;
                    strADFile = ad.getPars_filename().trim();
                    showEndingAdView(strADFile, false);
                }
            }
        });
    }

    protected void EndSSPOperator(final String FileName, final boolean ssp) {

        // SSP images are shown under the name they were cached with.
        SendMsghandler.post(new Runnable() {
            @Override
            public void run() {
                String strADFile = FileName.trim();
                showEndingAdView(strADFile, true);
            }
        });
    }

    /**
     * Reports chargeable false when ad_type is "4" in any case and true for any other non-empty
     * value; null data or an empty ad_type sends nothing.
     */
    private void chargeableBannerType(DataNTEnd data) {

        if (null != data) {
            String ad_type = data.getAd_type();
            if (null != ad_type && ad_type.length() > 0) {

                if (ad_type.equalsIgnoreCase("4")) {
                    chargeable(false);
                } else {
                    chargeable(true);
                }
            }
        }
    }

    /**
     * Tells the listener whether the shown banner counts as chargeable; without a listener nothing
     * happens.
     */
    private void chargeable(boolean state) {
        if (null != mAdListener) {
            mAdListener.onChargeableBannerType(EndingAdView.this, state);
        }
    }

    /*
     * 광고 이미지 보여주기
     */
    private void showEndingAdView(final String stradfile, final boolean ssp) {

        // Rebuilds the path from the same parts as ImageFileSave and decodes it on a new thread.
        // The file must exist and lie inside the image folder; success sends the ssp flag to
        // showEndingViewHandler, and every failure posts AD_CREATIVE_ERROR through handler.
        progressBar(View.GONE);
        // Failures are reported on the UI thread, as success is.
        final Runnable failure = new Runnable() {
            @Override
            public void run() {
                onFailedToReceive(AD_CREATIVE_ERROR);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String strFileName = CANONICAL_PATH + "/mezzo/" + a_publisher
                            + "/" + a_media + "/" + a_section
                            + "/ending/image/" + stradfile;
                    MzLog.d("3333333333FileName : " + strFileName);

                    File file = new File(strFileName);
                    File imageDir = new File(CANONICAL_PATH + "/mezzo/" + a_publisher
                            + "/" + a_media + "/" + a_section
                            + "/ending/image");

                    if (isInsideDir(imageDir, file) && file.exists()) {

                        FileInputStream fes = new FileInputStream(strFileName);
                        MzLog.d("fileinputStream : " + fes);
                        // The bitmap is decoded on this worker thread and handed to the
                        // main-thread handler through mAdBitmap. A file that does not decode is
                        // reported as -900.
                        mAdBitmap = BitmapFactory.decodeStream(fes);
                        if (mAdBitmap != null) {
                            Message msg = new Message();
                            msg.obj = ssp;
                            showEndingViewHandler.sendMessage(msg);
                        } else {
                            handler.post(failure);
                        }
                        fes.close();
                    } else {
                        handler.post(failure);
                    }

                } catch (Exception e) {
                    handler.post(failure);
                    if (MzLog.ISLOG) e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the view's thread after a successful decode: the bitmap becomes mBaseLayout's
     * background, success is reported and isVisible set. msg.obj carries the ssp flag; SSP images
     * are always chargeable, direct ones depend on ad_type, and only direct ones start the
     * viewability request with the time elapsed since viewGap was last stamped.
     */
    Handler showEndingViewHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            BitmapDrawable bd = null;

            // Both branches wrap the same bitmap; the Resources form takes its density from the
            // display.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.DONUT) {
                bd = new BitmapDrawable(getContext().getResources(), mAdBitmap);
            } else {
                bd = new BitmapDrawable(mAdBitmap);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                mBaseLayout.setBackground(bd);
            } else {
                mBaseLayout.setBackgroundDrawable(bd);
            }

            onFailedToReceive(AD_SUCCESS);

            isVisible = true;

            if (null != msg.obj) {
                boolean ssp = (Boolean) msg.obj;
                if (ssp) {
                    chargeable(true);
                } else {
                    chargeableBannerType(adbean);

                    if (null != adbean) {

                        final DataEndAD ad = adbean.getListEndAD().get(0);
                        if (null != ad && ad.getViewability_time() > 0) {

                            if (null != viewability) {
                                viewGap = new Date().getTime() - viewGap;
                                viewability.setViewLoadingTime(viewGap);
                                viewability.request(EndingAdView.this);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Sets the icon and adds the view to this layout. Placement waits for the first global layout,
     * when getWidth and getHeight are known, and the listener removes itself so it runs once. The
     * params go to btn_logo, which is the view createLogoBtn passes in.
     */
    public void setLogoImageInfo(final ImageView targetView, Drawable icon) {
        if (null != targetView) {
            targetView.setImageDrawable(icon);
            targetView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                targetView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                targetView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }

                            btn_logo.setLayoutParams(logoPos(logoPostion));

                        }
                    });
            addView(targetView);
        }
    }

    /**
     * Creates the logo button and loads its image through UILoad; the handler gets the Bitmap in
     * msg.obj, places the logo and makes a tap open the URL from UrlManager.getOptInoutUrl in a
     * new task.
     */
    private void createLogoBtn(RelativeLayout container) {

        if (null != container) {

            btn_logo = new ImageView(mContext);
            uiLoad.requestLogoImageLoader(UILoad.ImageBaseUrl.INTER, mContext, new Handler(){
                @Override
                public void dispatchMessage(Message msg) {
                    Bitmap b = (Bitmap) msg.obj;
                    BitmapDrawable icon = new BitmapDrawable(b);
                    setLogoImageInfo(btn_logo, icon);
                    btn_logo.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MZBtnUtils.setDelayClick(new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    new Thread(new Runnable(){
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.getOptInoutUrl(mContext)));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                        }
                                    }).start();
                                    return true;
                                }
                            });
                        }
                    });
                    super.dispatchMessage(msg);
                }
            });
        }
    }

    /**
     * Sizes the logo at 5% of this view's width and height with a margin of a third of the logo
     * width, then places it by code: 1 to 3 along the top, 4 and 5 at mid height, 6 to 8 at the
     * bottom, anything else like 3. Example for a 400 by 100 view: width 20, height 5, margin 6,
     * center_x 190, center_y 48, margin_y2 89, so code 7 gives left margin 190 and top margin 89.
     */
    private RelativeLayout.LayoutParams logoPos(int logoPos) {

        int width = (int) (this.getWidth() * 0.05);
        int height = (int) (this.getHeight() * 0.05);

        int center_x = (this.getWidth() / 2) - (width / 2);
        int center_y = (this.getHeight() / 2) - (height / 2);

        int margin = (int) (width / 3);

        int margin_y2 = this.getHeight() - height - margin;

        RelativeLayout.LayoutParams layoutParamsImg;
        switch (logoPos) {
            case 1: { // left top
                layoutParamsImg = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT,
                        RelativeLayout.ALIGN_TOP, margin, margin, 0, 0, width, height);
                break;
            }
            case 2: { // center top
                layoutParamsImg = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT,
                        RelativeLayout.ALIGN_TOP, center_x, margin, 0, 0, width, height);
                break;
            }

            case 3: { // right top
                layoutParamsImg = createImageViewLayout(RelativeLayout.ALIGN_PARENT_RIGHT,
                        RelativeLayout.ALIGN_TOP, 0, margin, margin, 0, width, height);
                break;
            }
            case 4: { // left center
                layoutParamsImg = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT,
                        RelativeLayout.ALIGN_TOP, margin, center_y, 0, 0, width, height);
                break;
            }
            case 5: { // right center
                layoutParamsImg = createImageViewLayout(RelativeLayout.ALIGN_PARENT_RIGHT,
                        RelativeLayout.ALIGN_TOP, 0, center_y, margin, 0, width, height);
                break;
            }

            case 6: { // left bottom
                layoutParamsImg = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT,
                        RelativeLayout.ALIGN_BOTTOM, margin, margin_y2, 0, 0, width, height);
                break;
            }

            case 7: { // center bottom
                layoutParamsImg = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT,
                        RelativeLayout.ALIGN_BOTTOM, center_x, margin_y2, 0, 0, width, height);
                break;
            }

            case 8: { // right bottom
                layoutParamsImg = createImageViewLayout(RelativeLayout.ALIGN_PARENT_RIGHT,
                        RelativeLayout.ALIGN_BOTTOM, 0, margin_y2, margin, 0, width, height);
                break;
            }
            default: {
                layoutParamsImg = createImageViewLayout(RelativeLayout.ALIGN_PARENT_RIGHT,
                        RelativeLayout.ALIGN_TOP, 0, margin, margin, 0, width, height);
                break;
            }
        }

        return layoutParamsImg;
    }

    /**
     * Adds both rules and all four margins to LayoutParams of the given size.
     */
    private RelativeLayout.LayoutParams createImageViewLayout(int alin_flg, int alginY, int margin_left, int margin_top, int margin_right, int margin_bottom, int width, int height) {
        RelativeLayout.LayoutParams layoutParamsImg = null;

        layoutParamsImg = new RelativeLayout.LayoutParams(width, height);
        layoutParamsImg.addRule(alin_flg);
        layoutParamsImg.addRule(alginY);
        layoutParamsImg.setMargins(margin_left, margin_top, margin_right, margin_bottom);

        return layoutParamsImg;
    }

    /**
     * Handles taps on image ads only: SSP ads with code_type 1 and direct ads when media_type is
     * TYPE_IMAGE. ACTION_DOWN is consumed so that ACTION_UP reaches this view; the click runs on
     * ACTION_UP unless the last image save failed. Other actions go to the superclass, and touches
     * on any other ad return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        /*
         * 내부이미지 배너 클릭, 모든 HTML배너가 아닌 경우에만 터치이벤트가 발생한다.
         */
        if (CURRENTSSP.endsWith("y")) {

            if (null != currentSSPData
                    && 1 == Integer.valueOf(currentSSPData
                    .getCode_type())) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isErrorState) {
                        return true;
                    }

                    // Offline taps are consumed but open nothing. The click is reported first,
                    // then sspLanding sends the click trackers and opens the landing URL.
                    MZBtnUtils.setDelayClick(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {

                            if (MZUtils.isOnline(mContext)) {

                                onAdClick();

                                playSoundEffect(SoundEffectConstants.CLICK);

                                sspLanding();

                            }

                            return true;
                        }
                    });

                    return true;
                }

                return super.onTouchEvent(event);

            }

        } else // SSP 아닌 경우외부 배너 터치.
        {
            if (media_type == TYPE_IMAGE) { // 일반 배너일 경우 터치 이벤트

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (isErrorState) {
                        return true;
                    }

                    MZBtnUtils.setDelayClick(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {

                            if (MZUtils.isOnline(mContext)) {
                                // requestTouch opens the URL chosen by getClickTag: click_api when
                                // present, otherwise landing_url.
                                if (null != adbean && adbean.getListEndAD().size() > 0) {

                                    final String url = adbean.getListEndAD().get(0).getLanding_url();

                                    playSoundEffect(SoundEffectConstants.CLICK);
                                    onAdClick();
                                    requestTouch(url);
                                }
                            }

                            return true;
                        }
                    });

                    return true;
                }

                return super.onTouchEvent(event);
            }
        }

        return false;
    }

    /**
     * AD_ADCLICK goes through the outcome channel first, then onAdClick, both to the listener when
     * one is set.
     */
    protected void onAdClick() {
        onFailedToReceive(AD_ADCLICK);
        if (null != mAdListener) {
            mAdListener.onAdClick(EndingAdView.this);
        }
    }

    /**
     * Set once requestTouch has opened a landing page; from then on shouldOverrideUrlLoading
     * ignores WebView links.
     */
    boolean bGotolinkType = false;

    /**
     * Needs a non-empty landing_url. It marks landing so onDestroy keeps requests alive, reports
     * the SSP click, sends any DSP click, then opens the landing page in a new task from a
     * background thread; failing to start it clears isLandingGo.
     */
    private void sspLanding() {
        if (currentSSPData != null && currentSSPData.getLanding_url() != null && !"".equals(currentSSPData.getLanding_url())) {

            isLandingGo = true;
            requestSSPClick(currentSSPData);

            if (currentSSPData.getDsp_click() != null && !"".equals(currentSSPData.getDsp_click())) {

                Message msg = new Message();
                msg.obj = "Dsp_click";
                simpleServerapi(currentSSPData.getDsp_click(), msg);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(currentSSPData.getLanding_url()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        isLandingGo = false;
                        if (MzLog.ISLOG) e.printStackTrace();
                    }
                }
            }, "TouchThread").start();

        }
    }

    /**
     * Sends ssp_click at most once per ad and per request key: skipped when chk_ssp_click is
     * already YES or when the URL's i_request_key value equals SAVEREQUESTKEY. Both marks are set
     * only after a successful answer, so a failed send is retried on the next click.
     */
    private void requestSSPClick(final DataNTSSP data) {

        if (null != data && null != data.getSsp_click() && !"".equals(data.getSsp_click()) && !DataNTSSP.SSPCLICK.YES.equals(data.getChk_ssp_click())) {

            MzLog.d("sendapi -->" + data.getSsp_click() + " : request");

            final String request_key = Uri.parse(data.getSsp_click()).getQueryParameter("i_request_key");

            MzLog.d("SAVEREQUESTKEY -->" + SAVEREQUESTKEY + " : request");
            MzLog.d("request_key -->" + request_key + " : request");

            if (!SAVEREQUESTKEY.equals(request_key)) {
                nt = new Nt(getContext(), new Handler(), false, false);
                nt.setProgressbarListener(progressbarListener);
                RequestSimple requestSimple = new RequestSimple(getContext(), data.getSsp_click(), null);
                requestSimple.setConnectionListener(new OnConnectionListener() {

                    @Override
                    public void onInternetNotSupport(Context appContext, RequestNTCommon request, Message msg) {
                        MzLog.d("sendapi -->" + data.getSsp_click() + " : onInternetNotSupport");
                    }

                    @Override
                    public void onConnection(Context appContext, RequestNTCommon.CONNECTION state, RequestNTCommon request, Message msg) {
                        if (state == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
                            MzLog.d("sendapi -->" + data.getSsp_click() + " : success");
                            data.setChk_ssp_click(DataNTSSP.SSPCLICK.YES);
                            SAVEREQUESTKEY = request_key;
                            MzLog.d("sendapi -->" + "request_key : " + request_key + data.getSsp_click() + " : success");
                        } else {
                            MzLog.d("sendapi -->" + data.getSsp_click() + " : fail");

                        }
                    }
                });
                nt.request(requestSimple);

            } else {
                MzLog.d("sendapi -->" + data.getSsp_click() + " : 이미 보냈음 안보냄");
            }
        }

    }

    /**
     * Marks landing before the background thread opens the click target; bGotolinkType is set only
     * after startActivity returns, and an exception clears isLandingGo.
     */
    private void requestTouch(String strURL) {

        MzLog.i("strURL : " + strURL);
        isLandingGo = true;
        // The click tag is read here, on the UI thread, since it may send the tracking request.
        final String clickTag = getClickTag(1);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(clickTag));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    bGotolinkType = true;
                } catch (Exception e) {
                    isLandingGo = false;
                    if (MzLog.ISLOG) e.printStackTrace();
                }
            }
        }, "TouchThread").start();

    }

    /**
     * Uses the first ad's click_api when it is non-empty; otherwise it sends click_tracking_api
     * and returns landing_url. With no ad the result is an empty string.
     */
    private String getClickTag(int clickType) {
        String url="";

        if (null != adbean && adbean.getListEndAD().size() > 0) {
            final DataEndAD ad = adbean.getListEndAD().get(0);
            /*
			 * click_api가 없으면 click_tracking_api를 실행시키고, landing_url로 이동한다.
			 */
            if (ad.getClick_api().length() > 0)
                url = ad.getClick_api();
            else {
                SendTrackingToServer(ad.getClick_tracking_api());
                url = ad.getLanding_url();
            }
        }
        return url;
    }


    private void SendTrackingToServer(String inapp_click_traking_api) {
        /*
         * Tracking api 호출
         */
        requestServer(inapp_click_traking_api);
    }
    private void SendInfoToServer(String impression_api) {
        requestServer(impression_api);
    }

    /**
     * Sends one request and only logs the outcome; it replaces nt like the other senders.
     */
    private void requestServer(final String url) {
        MzLog.d("sendapi -->" + url);
        nt = new Nt(getContext(), new Handler(), false, false);
        nt.setProgressbarListener(progressbarListener);
        RequestSimple requestSimple = new RequestSimple(getContext(), url, null);
        requestSimple.setConnectionListener(new OnConnectionListener() {

            @Override
            public void onInternetNotSupport(Context appContext,
                                             RequestNTCommon request, Message msg) {
            }

            @Override
            public void onConnection(Context appContext, RequestNTCommon.CONNECTION state,
                                     RequestNTCommon request, Message msg) {
                if (state == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
                    MzLog.d("sendapi -->" + url + " 뷰 리포트 전송 성공");
                } else {
                    MzLog.d("sendapi -->" + url + " 뷰 리포트 전송 실패");
                }
            }
        });
        nt.request(requestSimple);
    }

    /**
     * Adds a new full-size child layout, centred, that holds image backgrounds.
     */
    private void setSize() {
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
                Gravity.CENTER);
        mBaseLayout = new RelativeLayout(mContext);
        addView(mBaseLayout, params);
    }

    /**
     * Returns a new random UUID on each call; nothing is stored.
     */
    public String getUUIDKey(){
        return UUID.randomUUID().toString();
    }

    /**
     * Set these before startEndingAdView; they are read when the request URLs and cache paths are
     * built.
     */
    public void setAdViewCode(String _a_publisher,String _a_media,String _a_section){
        a_publisher = _a_publisher;
        a_media = _a_media;
        a_section = _a_section;
    }

    /**
     * Posts to handler so the WebView is built on the thread that created this view. The argument
     * is HTML markup, which LoadingURL loads as data; null or empty does nothing, so no outcome is
     * reported. The old WebView is removed from the layout before a new one is made on the
     * application context and added.
     */
    private void createWebView(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != url && url.length() > 0) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    // A new load may report success again; the WebView of an earlier ad gives way.
                    isCreate = true;
                    if (null != myWebView) {
                        removeView(myWebView);
                    }
                    myWebView = new WebView(mContext.getApplicationContext());
                    myWebView.setBackgroundColor(0x00000000);
                    myWebView.setLayoutParams(lp);
                    LoadingURL(url);
                    addView(myWebView);
                }
            }
        });
    }

    /**
     * Pending load timeout armed in onPageStarted; null when none is pending.
     */
    private Runnable timeoutRun;
    /**
     * Stays true until a page finishes at progress 100 while online; the timeout reads it to
     * decide failure.
     */
    private boolean isTimeout = true;
    private Handler timeoutHandler = new Handler();
    /**
     * Stamped with the clock in onPageStarted and turned into the load duration when the ad is
     * reported visible.
     */
    long viewGap = 0;

    /**
     * Cancels and forgets the pending timeout; does nothing when none is pending.
     */
    private void timeoutHandlerRemove() {
        MzLog.d("timeoutHandlerRemove");
        if (null != timeoutRun) {
            timeoutHandler.removeCallbacks(timeoutRun);
            timeoutRun = null;
        }
    }

    /**
     * Called when a page finishes. Success needs progress 100 and a network connection; then,
     * unless the timeout already failed this load, it reports chargeability and AD_SUCCESS, marks
     * the ad visible, starts viewability for direct ads and the OM impression, and drops the
     * timeout. Below 100 nothing changes, and offline keeps isTimeout true so the timeout fails
     * the load.
     */
    private void timeoutCheck() {
        if (null != myWebView) {
            if (MZUtils.isOnline(getContext())) {
                MzLog.d("★timeoutCheck " + myWebView.getProgress() + "( % )");
                if (myWebView.getProgress() >= 100) {
                    isTimeout = false;
                    if (isCreate) {

                        if (CURRENTSSP == "y") {
                            chargeable(true);
                        } else {
                            chargeableBannerType(adbean);
                        }

                        onFailedToReceive(AD_SUCCESS);
                        isVisible = true;

                        if (CURRENTSSP == "n") {
                            if (null != adbean) {

                                final DataEndAD ad = adbean.getListEndAD().get(0);
                                if (null != ad && ad.getViewability_time() > 0) {

                                    if (null != viewability) {
                                        viewGap = new Date().getTime() - viewGap;
                                        viewability.setViewLoadingTime(viewGap);
                                        viewability.request(EndingAdView.this);
                                    }
                                }
                            }
                        }

                        omImpression(myWebView);
                    }
                    timeoutHandlerRemove();
                }
            } else {
                isTimeout = true;
            }
        }
    }

    /**
     * Reruns the viewability percent check for a shown ad; the host calls it when resuming.
     */
    public void onResume() {
        visibleCheck();
    }

    /**
     * Gaining window focus reruns the same check as onResume.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        MzLog.d("onWindowFocusChanged : " + hasWindowFocus);
        if (hasWindowFocus) {
            visibleCheck();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        MzLog.d("onVisibilityChanged : " + visibility);
    }

    /**
     * Sends the viewability impression URL once: it is cleared on the ad after sending, so later
     * calls and visibleCheck skip it. tag only labels the log line, and exceptions are ignored.
     */
    private void requestViewability(DataEndAD ad , String tag) {
        try {
            MzLog.d("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
            MzLog.d("★ getViewability_imp_api : " + ad.getViewability_imp_api());
            MzLog.d("★ getViewability_time : " + ad.getViewability_time());

            if (ad.getViewability_imp_api() != null && !"".equals(ad.getViewability_imp_api())) {
                Message msg = new Message();
                msg.obj = tag;
                simpleServerapi(ad.getViewability_imp_api(), msg);
                Log.d("MZ", "ending banner mzva ok");
                ad.setViewability_imp_api("");
            } else {
                Log.d("MZ", "ending banner mzva ok pass");
            }
            MzLog.d("★ getViewability_imp_api 요청 후 제거 : " + ad.getViewability_imp_api());
            MzLog.d("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
        }catch (Exception e){}
    }

    /**
     * True from when an ad is reported shown until startEndingAdView or onDestroy; the impression
     * callback and visibleCheck act only while it is set.
     */
    private boolean isVisible;

    /**
     * Acts only for a shown direct ad with a positive viewability time and an impression URL not
     * yet sent: resets the load time to 0, reapplies the check time and asks the tracker to
     * measure again.
     */
    private void visibleCheck() {
        if (isVisible) {
            if (null != adbean
                    && null != adbean.getListEndAD()
                    && adbean.getListEndAD().size() > 0) {

                final DataEndAD ad = adbean.getListEndAD().get(0);
                if (ad.getViewability_time() > 0
                        && null != ad.getViewability_imp_api()
                        && !"".equals(ad.getViewability_imp_api())) {

                    if (null != viewability) {
                        viewability.setViewLoadingTime(0);
                        if (ad.getViewability_time() > 0)
                            viewability.setImpressionCheckTime(ad.getViewability_time());
                        ShareUtil.getInstance().version(mContext, "ending banner mzva");
                        viewability.getViewPercentCheck();
                    }
                }
            }
        }
    }

    /**
     * OM measurement object, created only for direct ads whose isomsdk is non-zero.
     */
    private OMCommon omBanner;
    /**
     * Direct ads only, and only when omBanner accepts the ad's verification list: starts an OM
     * session on view, and when it starts reports loaded and impression and finishes the session
     * at once.
     */
    private void omImpression(final View view) {
        if (CURRENTSSP == "n") {
            if (null != adbean) {
                final DataEndAD ad = adbean.getListEndAD().get(0);
                if (null != ad) {

                    if( omBanner != null && omBanner.setVerification( ad.getVerificationList() ) ) {

                        omBanner.setSessionListener(new OMCommon.SessionListener() {
                            @Override
                            public void onStart(int impress) {
                                if (omBanner != null) {
                                    omBanner.loaded(null);
                                    omBanner.impression();
                                    omBanner.sessionFinish();
                                }
                            }

                            @Override
                            public void onFinish(int impress) {

                            }
                        });

                        omBanner.createOmObject(view);
                        omBanner.sessionStart();
                    }
                }
            }
        }
    }

    /**
     * Shows page alert and confirm calls as native dialogs; returning true tells the WebView the
     * dialog is handled, and the page's script waits until result is confirmed or cancelled.
     */
    public class MyWebChromeClient extends WebChromeClient {
        /*
         * webview에서 alert창 뜨도록함
         * @param url
         * 페이지 url
         * @param message
         * alert 창에 뜬 메세지
         * @param result
         * @return boolean
         */
        public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
            new AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(true)
                    .create()
                    .show();

            return true;
        }

        public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
            new AlertDialog.Builder(getContext())
                    .setMessage(message)

                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();

            return true;
        }

    }

    /**
     * Configures the WebView and loads strURL, which is HTML markup, base64-encoded as UTF-8 data
     * so characters such as # and % need no escaping. SSP ads send the SSP impression before
     * loading; direct ads with OM wait for the OM request callback, which loads the markup through
     * omBanner.onLoadInWebview.
     */
    public void LoadingURL(final String strURL) {

        // JavaScript, DOM storage and automatic window opening let ad markup run its scripts;
        // LOAD_NO_CACHE fetches resources fresh on each load.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setVerticalScrollbarOverlay(true);
        myWebView.getSettings().setGeolocationEnabled(true);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setHorizontalScrollBarEnabled(false);
        myWebView.setVerticalScrollBarEnabled(false);
        myWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        myWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);


        myWebView.setWebViewClient(new WebViewClient() {

            // Always returns true, so the WebView never navigates itself and each link opens
            // outside through an intent. Links are ignored once requestTouch has opened a landing
            // page. A URL containing opt_bridge opens without counting as an ad click; any other
            // link reports the click, and on the SSP path the SSP click too.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                try {
                    MZBtnUtils.setDelayClick(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {

                            if (bGotolinkType == false) {
                                isLandingGo = true;

                                if (!url.contains("opt_bridge"))
                                {
                                    if (CURRENTSSP == "y" && null != currentSSPData)
                                    {
                                        requestSSPClick(currentSSPData);
                                    }
                                    onAdClick();
                                }
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MzLog.d("shouldOverrideUrlLoading : url : " + url);

                                        // Scheme URLs for intent, kakaolink and market links are
                                        // started with a view intent, the same as web URLs. Both
                                        // need FLAG_ACTIVITY_NEW_TASK because mContext may not be
                                        // an Activity. A link that no installed app opens is
                                        // dropped.
                                        try {
                                            if (url.startsWith("intent:")
                                                    || url.startsWith("kakaolink:")
                                                    || url.startsWith("market:"))
                                            {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mContext.startActivity(intent);

                                            } else {
                                                Intent intent = new Intent("android.intent.action.VIEW",
                                                        Uri.parse(url));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mContext.startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            if (MzLog.ISLOG) e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            return true;
                        }
                    });


                } catch (Exception e) {
                    if (MzLog.ISLOG) e.printStackTrace();
                }

                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (MzLog.ISLOG) {
                }
            }

            // A finished page decides success through timeoutCheck.
            @Override
            public void onPageFinished(WebView view, String url) {
                timeoutCheck();
                super.onPageFinished(view, url);
            }

            // Each start arms a fresh timeout of webloading_timeout ms. If no finish at full
            // progress clears isTimeout in time, the WebView is removed, isCreate turns false so a
            // late finish reports nothing, and AD_CREATIVE_ERROR is sent.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                viewGap = new Date().getTime();

                // A redirect starts the page again; the wait armed by the earlier start is dropped.
                timeoutHandlerRemove();
                timeoutRun = new Runnable() {
                    @Override
                    public void run() {
                        MzLog.d("timeout check");
                        if (isTimeout) {
                            MzLog.d("timeout check  false");
                            if (null != myWebView) {
                                removeView(myWebView);
                            }
                            isCreate = false;
                            onFailedToReceive(AD_CREATIVE_ERROR);
                        } else {
                            if (CURRENTSSP == "y") {
                                chargeable(true);
                            } else {
                                chargeableBannerType(adbean);
                            }
                            MzLog.d("timeout check  true");
                        }
                        timeoutHandlerRemove();
                    }
                };
                // response_time is read as milliseconds, since postDelayed takes it directly;
                // without it the 3000 ms default or the last value stays.
                if( adbean.getResponse_time() != null && adbean.getResponse_time().trim().length() > 0 ) {
                    webloading_timeout = Integer.parseInt(adbean.getResponse_time());
                }
                MzLog.d("webloading_timeout : " + webloading_timeout);
                isTimeout = true;
                timeoutHandler.postDelayed(timeoutRun, webloading_timeout);

                super.onPageStarted(view, url, favicon);
            }
        });

        myWebView.setWebChromeClient(new MyWebChromeClient());
        // The SSP impression is reported when the markup starts loading, not when it finishes.
        if (CURRENTSSP == "y") {
            if (null != currentSSPData
                    && null != currentSSPData.getSsp_imp()
                    && !"".equals(currentSSPData.getSsp_imp())) {
                requestServer(currentSSPData.getSsp_imp());
            }

            try {
                MzLog.d("strURL : " + strURL);
                String encoded = Base64.encodeToString(strURL.getBytes("UTF-8"), Base64.DEFAULT);
                myWebView.loadData(encoded, "text/html; charset=utf-8", "base64");
            } catch (Exception e) {
            }

        } else {
            // The earlier OM session is finished first; the markup is then loaded only from the
            // request callback.
            if( omBanner != null ) {
                omBanner.setRequestListener(new OMCommon.RequestListener() {
                    @Override
                    public void reqeust(int level) {
                        final DataEndAD ad = adbean.getListEndAD().get(0);
                        omBanner.onLoadInWebview(myWebView, strURL, ad.getVerificationList());

                    }
                });

                if(omBanner != null) {
                    omBanner.sessionFinish();
                }
                omBanner.request();
            } else {
                try {
                    MzLog.d("strURL : " + strURL);
                    String encoded = Base64.encodeToString(strURL.getBytes("UTF-8"), Base64.DEFAULT);
                    myWebView.loadData(encoded, "text/html; charset=utf-8", "base64");
                } catch (Exception e) {
                }
            }
        }
    }

    private void progressBar(int setVisible) {

    }

    /**
     * The user data and options set below are only stored; they go out as parameters of the next
     * ending and SSP requests.
     */
    public void setUserAge(String age) {
        mUserAge = age;
    }

    public String getUserGender() {
        return mUserGender;
    }

    public void setUserGender(String gender) {
        mUserGender = gender;
    }

    public void setAccount(String account) {
        mUserAccount = account;
    }

    public void setEmail(String email) {
        mUserMail = email;
    }

    public String getAccount() {
        return mUserAccount;
    }

    public String getMail() {
        return mUserMail;
    }

    public String getStoreurl() {
        return storeurl;
    }

    /**
     * Overrides any store_url read from XML for later requests.
     */
    public void setStoreurl(String s) {
        storeurl = s;
    }

    public void setUserAgeLevel(String level) {
        agelevel = level;
    }

    public void setKeyword(String key) {
        keyword = key;
    }

    public void setExternal(String ext) {
        external = ext;
    }

}
