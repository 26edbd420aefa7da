/*
 * Builds a discovery screen with buttons that forward to feature screens, seven text views filled
 * from tip records, and a single native ad slot in adBtn. Tips are read from TataDataMan's cache
 * when the view is created and fetched again from the network each time the fragment becomes
 * visible to the user. Each tip is matched to its text view by item code and, when marked
 * clickable, opens the target it names. Ads are requested on resume and on becoming visible, but
 * only when AdMgr's discovery list, stored in discoverys, is nonempty.
 */
package com.tormevex.etool.etata;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.book.BookForwardHelper;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.kouyu.KouyuForwardHelper;
import com.tormevex.etool.listen.ListenForwardHelper;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.monitor.AdMgr;
import com.tormevex.etool.monitor.MonitorDataMan;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.radio.RadioForwardHelper;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.read.ReadForwardHelper;
import com.tormevex.etool.translate.TranslateForwardHelper;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.video.VideoForwardHelper;
import com.tormevex.etool.wordbook.WordBookForwardHelper;
import com.tormevex.sdk.nativeads.NativeErrorCode;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TataDiscoveryFragment extends Fragment {
    /**
     * These keys are matched against a tip's item code in refreshTips. KEY_LISTEN, KEY_BOOK and
     * KEY_RADIO are also matched against a tip's type in openTarget.
     */
    public static final String KEY_RADIO = "radio";
    public static final String KEY_BOOK = "book";
    public static final String KEY_LISTEN = "listen";
    public static final String KEY_READ = "read";
    public static final String KEY_YIDU = "yidu";

    public static final String KEY_LISTEN_RADIO = "listenradio";
    public static final String KEY_VIDEO = "video";
    private TataNative tataNative;

    private View adBtn;
    private TextView adText;
    private TextView adNumText;
    private ImageView adIcon;

    private TextView tingliNumText;
    private TextView diantaiNumText;
    private TextView bookNumText;
    private TextView yingwenNumText;
    private TextView readNumText;
    private TextView listenRadioNumText;
    private TextView videoNumText;

    List<TataTip> tataTips;
    /**
     * discoverys starts empty and is replaced in onCreateView by AdMgr's discovery list. Its size
     * decides whether ads are requested.
     */
    List<Integer> discoverys = new ArrayList<Integer>();
    private boolean isFirst = true;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.tata_discovery, container, false);
        // Each button only forwards to another screen through a forward helper, using the hosting
        // activity.
        View fanyiBtn = view.findViewById(R.id.fanyiBtn);
        fanyiBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TranslateForwardHelper
                        .toTranslateActivity(getActivity());
            }
        });

        View wordBtn = view.findViewById(R.id.wordBtn);
        wordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WordBookForwardHelper.toWordBookMenuActivity(getActivity());
            }
        });

        View kouyuBtn = view.findViewById(R.id.kouyuBtn);
        kouyuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KouyuForwardHelper
                        .toKouyuCourseActivity(getActivity());
            }
        });

        View listenBtn = view.findViewById(R.id.listenBtn);
        listenBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListenForwardHelper
                        .toNewListenCategoryActivity(getActivity());
            }
        });

        View radioBtn = view.findViewById(R.id.radioBtn);
        radioBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RadioForwardHelper
                        .toRadioMallActivity(getActivity());
            }
        });

        View bookBtn = view.findViewById(R.id.bookBtn);
        bookBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BookForwardHelper
                        .toBookTopActivity(getActivity());
            }
        });

        View yingwenBtn = view.findViewById(R.id.yingwenBtn);
        yingwenBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReadForwardHelper
                        .toReadIndexListActivity(getActivity());
            }
        });

        View shuangyuBtn = view.findViewById(R.id.shuangyuBtn);
        shuangyuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReadForwardHelper
                        .toReadIndexActivity(getActivity());
            }
        });

        View tingliJieShuoBtn = view.findViewById(R.id.tingliJieShuoBtn);
        tingliJieShuoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListenForwardHelper
                        .toListenFmCategoryActivity(getActivity());
            }
        });

        View shipinBtn = view.findViewById(R.id.shipinBtn);
        shipinBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VideoForwardHelper
                        .toVideoTopActivity(getActivity());
            }
        });

        View tataFamilyBtn = view.findViewById(R.id.tataFamilyBtn);
        tataFamilyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TataForwardHelper
                        .toTataAppActivity(getActivity());
            }
        });
        visibleTataFamilyBtn(tataFamilyBtn);

        tingliNumText = (TextView) view.findViewById(R.id.tingliNumText);
        diantaiNumText = (TextView) view.findViewById(R.id.diantaiNumText);
        bookNumText = (TextView) view.findViewById(R.id.bookNumText);
        yingwenNumText = (TextView) view.findViewById(R.id.yingwenNumText);
        readNumText = (TextView) view.findViewById(R.id.readNumText);
        listenRadioNumText = (TextView) view.findViewById(R.id.listenRadioNumText);
        videoNumText = (TextView) view.findViewById(R.id.videoNumText);

        adBtn = view.findViewById(R.id.adBtn);
        adText = (TextView) view.findViewById(R.id.adText);
        adNumText = (TextView) view.findViewById(R.id.adNumText);
        adIcon = (ImageView) view.findViewById(R.id.adIcon);
        // Despite its name, this only loads discoverys. adBtn's visibility changes later, on a
        // successful ad load.
        visibleAdBtn(adBtn);

        // The native ad is bound by hand into adBtn. On load the button is shown with a label, the
        // ad title when present, and the main image as a rounded icon. Taps go to ad.handleClick,
        // and the impression is recorded on adBtn right away. A failure changes nothing, so the
        // button keeps whatever visibility it had.
        tataNative = new TataNative(getActivity(), "YOUR_AD_UNIT_ID",
                new TataNative.TataNativeListener() {
                    @Override
                    public void onNativeLoad(final NativeResponse ad) {
                        adBtn.setVisibility(View.VISIBLE);
                        adText.setText("广告");
                        if (!TextUtils.isEmpty(ad.getTitle())) {
                            adNumText.setText(ad.getTitle());
                        }

                        adBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ad.handleClick(adBtn);
                            }
                        });
                        ad.recordImpression(adBtn);
                        if (!TextUtils.isEmpty(ad.getMainImageUrl()))
                            ImageManager.bindCircleImage(adIcon, ad.getMainImageUrl(), 10);
                        adNumText.requestFocus();
                        adNumText.invalidate();
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                    }

                    @Override
                    public void onNativeImpression(View view, NativeResponse nativeResponse) {
                        // The impression and click callbacks report the creative id as a string to
                        // MonitorDataMan, tagged for this discovery screen.
                        String id = nativeResponse.getCreativeId() + "";
                        MonitorDataMan.getDataMan().transfer(id,
                                "discovery-index-impress");
                    }

                    @Override
                    public void onNativeClick(View view, NativeResponse nativeResponse) {
                        String id = nativeResponse.getCreativeId() + "";
                        MonitorDataMan.getDataMan().transfer(id,
                                "discovery-index-click");
                    }
                });

        // Cached tips fill the texts at once, before any network result arrives.
        loadOld();
        return view;
    }

    private void loadOld() {
        tataTips = TataDataMan.getDataMan().loadTataTipCache();
        // A null cache leaves the texts as laid out. The network fetch happens later, in
        // setUserVisibleHint.
        if (tataTips != null) {
            refreshTips(tataTips);
        }
    }

    private void visibleAdBtn(View adBtn) {
        discoverys = AdMgr.getAdMgr().getDiscovery();
    }

    /**
     * The family button is shown only when AdMgr has family entries. Otherwise it keeps the
     * visibility set in the layout.
     */
    private void visibleTataFamilyBtn(View tataFamilyBtn) {
        List<Integer> familys = AdMgr.getAdMgr().getTataFamily();
        if (familys.size() > 0)
            tataFamilyBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, when adBtn and tataNative are still null, and
        // the adBtn check skips that case. Once the view exists, each time the fragment turns
        // visible an ad is requested if discoverys is nonempty, and tips are reloaded from the
        // network.
        if (isVisibleToUser && adBtn != null) {
            if (discoverys.size() > 0) {
                tataNative.makeRequest();
            }
            onLoad();
        }
    }

    /**
     * A failed fetch is ignored and the current texts stay. A success goes through refreshTips,
     * just like the cached list.
     */
    private void onLoad() {
        TataDataMan.getDataMan().listTataTip(
                new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object input, String msg) {
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        List<TataTip> las = (List<TataTip>) datas;
                        refreshTips(las);
                    }
                });
    }

    /**
     * Tips are indexed by item code, so for duplicate codes the last one wins. A null list yields
     * an empty map, and every bindClick then returns without changing anything. Codes outside the
     * seven keys are ignored.
     */
    private void refreshTips(List<TataTip> las) {
        Map<String, TataTip> map = new HashMap<String, TataTip>();
        if (las != null)
            for (TataTip tt : las) {
                map.put(tt.getItemCode(), tt);
            }

        bindClick(map.get(KEY_LISTEN), tingliNumText);
        bindClick(map.get(KEY_RADIO), diantaiNumText);
        bindClick(map.get(KEY_BOOK), bookNumText);
        bindClick(map.get(KEY_YIDU), yingwenNumText);
        bindClick(map.get(KEY_READ), readNumText);
        bindClick(map.get(KEY_LISTEN_RADIO), listenRadioNumText);
        bindClick(map.get(KEY_VIDEO), videoNumText);
    }

    /**
     * A missing tip or an empty title leaves the text view untouched. Only clickType 1 attaches a
     * listener, which opens the tip's target id and type.
     */
    private void bindClick(final TataTip tip, TextView tipText) {
        if (tip == null)
            return;
        if (TextUtils.isEmpty(tip.getTitle()))
            return;
        tipText.setText(tip.getTitle());
        if (tip.getClickType() == 1) {
            tipText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openTarget(tip.getTargetId(), tip.getType());

                }
            });
        }
    }

    /**
     * The type is compared without case, so "LISTEN" with id "42" opens the listener browser for
     * 42. A null id or type, or a type matching none of listen, book, read, baike and radio, opens
     * nothing. For listen, baike and radio, any exception such as a non-numeric id is caught, and
     * only radio's is printed.
     */
    private void openTarget(String id, String type) {
        if (id == null)
            return;
        if (type == null)
            return;

        if (KEY_LISTEN.equalsIgnoreCase(type)) {
            try {
                ListenerBrowserActivity.openById(Long.parseLong(id), getActivity());
            } catch (Exception e) {
            }
        } else if (KEY_BOOK.equalsIgnoreCase(type))
            BookDetailActivity.openBookDetail(Long.parseLong(id), getActivity());
        else if ("read".equalsIgnoreCase(type))
            ReadBrowserActivity.open(Long.parseLong(id), getActivity());
        else if ("baike".equalsIgnoreCase(type)) {
            try {
                BaikeDetailActivity.open(Long.parseLong(id), getActivity());
            } catch (Exception e) {
            }
        } else if (KEY_RADIO.equalsIgnoreCase(type)) {
            try {
                RadioBrowserActivity.openById(Long.parseLong(id), getActivity());
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * Requests a fresh ad on every resume when AdMgr listed discovery entries. Tips are not
     * reloaded here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (discoverys.size() > 0) {
            tataNative.makeRequest();
        }
    }

    /**
     * Only defers to the base class, and no state is released on pause.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
