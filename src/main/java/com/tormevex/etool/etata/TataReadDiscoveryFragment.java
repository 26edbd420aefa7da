/*
 * Builds the reading discovery page: buttons that jump to the book, essay, community, bilingual
 * reading, video and app-family screens, three tip labels whose text and click target come from
 * tip data, two essay headline rows, and one native ad slot. Every onResume loads tips from the
 * cache and then from the network, and shows essay headlines from the daily cache. Only the first
 * resume also fetches headlines over the network and rewrites that cache. An ad is requested only
 * when AdMgr's discovery list is non-empty, both on resume and when the page becomes visible to
 * the user. Impressions and clicks are reported to MonitorDataMan under separate tags.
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
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.listen.ListenerBrowserTabForwardHelper;
import com.tormevex.etool.monitor.AdMgr;
import com.tormevex.etool.monitor.MonitorDataMan;
import com.tormevex.etool.quanzi.QuanziForwardHelper;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.read.ReadForwardHelper;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ThreadHelper;
import com.tormevex.etool.video.VideoForwardHelper;
import com.tormevex.sdk.nativeads.NativeErrorCode;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TataReadDiscoveryFragment extends Fragment {
  public final static String KEY_BOOK = "book";

  public final static String KEY_READ = "read";

  public final static String KEY_VIDEO = "video";

  private TextView bookNumText;

  private TextView readNumText;

  private TextView videoNumText;

  private View adBtn;

  private ImageView adIcon;

  private TextView adText;
  private TextView adNumText;

  private TataNative tataNative;

  public final static String KEY_YIDU = "yidu";

  private View iconLine;
  private View dataLine;

  private TextView meiwenItem1;
  private TextView meiwenItem2;

  /**
   * Filled from AdMgr in onCreateView. It starts empty, so any check made before the view exists
   * sends no ad request, and an empty list from AdMgr turns ad requests off.
   */
  List<Integer> discoverys = new ArrayList<Integer>();

  /**
   * Limits the network fetch of essay headlines to one per fragment instance; later resumes only
   * reread the daily cache.
   */
  private boolean isFirst = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View view = inflater.inflate(R.layout.tata_read_discovery, container, false);
    View bookBtn = view.findViewById(R.id.bookBtn);
    bookBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        BookForwardHelper.toBookTopActivity(getActivity());
      }
    });

    View meiwenBtn = view.findViewById(R.id.meiwenBtn);
    meiwenBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        TataForwardHelper.toDuokanMeiwenActicleActivity(getActivity());
      }
    });

    View shequBtn = view.findViewById(R.id.shequBtn);
    shequBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        QuanziForwardHelper.toTataSocialTabActivity(getActivity());
      }
    });

    View shuangyuBtn = view.findViewById(R.id.shuangyuBtn);
    shuangyuBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ReadForwardHelper.toReadIndexActivity(getActivity());
      }
    });

    View shipinBtn = view.findViewById(R.id.shipinBtn);
    shipinBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        VideoForwardHelper.toVideoTopActivity(getActivity());
      }
    });

    View tataFamilyBtn = view.findViewById(R.id.tataFamilyBtn);
    tataFamilyBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        TataForwardHelper.toTataAppActivity(getActivity());
      }
    });

    meiwenItem1 = (TextView) view.findViewById(R.id.meiwenItem1);
    meiwenItem2 = (TextView) view.findViewById(R.id.meiwenItem2);
    iconLine = view.findViewById(R.id.iconLine);
    dataLine = view.findViewById(R.id.dataLine);

        // The family button is made visible only when AdMgr reports at least one family entry;
        // otherwise it keeps the visibility the layout gives it.
        visibleTataFamilyBtn(tataFamilyBtn);
    bookNumText = (TextView) view.findViewById(R.id.bookNumText);
    readNumText = (TextView) view.findViewById(R.id.readNumText);
    videoNumText = (TextView) view.findViewById(R.id.videoNumText);

    adBtn = view.findViewById(R.id.adBtn);
    adText = (TextView) view.findViewById(R.id.adText);
    adNumText = (TextView) view.findViewById(R.id.adNumText);
    adIcon = (ImageView) view.findViewById(R.id.adIcon);
    // Loads the discovery list that gates ad requests; the ad button itself is made visible later,
    // in onNativeLoad.
    visibleAdBtn(adBtn);

    // The listener is created here, but no request is sent until onResume or setUserVisibleHint
    // calls makeRequest.
    tataNative =
      new TataNative(getActivity(), "YOUR_AD_UNIT_ID", new TataNative.TataNativeListener() {
        @Override
        public void onNativeLoad(final NativeResponse ad) {
          // Each loaded ad rebinds the button: the label, an optional title, click forwarding to
          // the response and an impression record. If the new ad lacks a title or an image, the
          // previous title and icon stay on screen.
          adBtn.setVisibility(View.VISIBLE);
          adText.setText("广告");
          if (!TextUtils.isEmpty(ad.getTitle())) {
            adNumText.setText(ad.getTitle());
          }
          adBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              ad.handleClick(adBtn);
            }
          });
          ad.recordImpression(adBtn);
          if (!TextUtils.isEmpty(ad.getMainImageUrl())) {
            ImageManager.bindCircleImage(adIcon, ad.getMainImageUrl(), 10);
          }
          adNumText.requestFocus();
          adNumText.invalidate();
        }

        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
        }

        @Override
        public void onNativeImpression(View view, NativeResponse nativeResponse) {
          // Impression and click reports send the same creative id string and differ only in their
          // tag.
          final String id = "" + nativeResponse.getCreativeId();
          MonitorDataMan.getDataMan().transfer(id, "discovery-index-impress");
        }

        @Override
        public void onNativeClick(View view, NativeResponse nativeResponse) {
          final String id = "" + nativeResponse.getCreativeId();
          MonitorDataMan.getDataMan().transfer(id, "discovery-index-click");
        }
      });

    return view;
  }

  private void visibleAdBtn(View adBtn) {
    discoverys = AdMgr.getAdMgr().getDiscovery();
  }

  private void visibleTataFamilyBtn(View tataFamilyBtn) {
    List<Integer> familys = AdMgr.getAdMgr().getTataFamily();
    if (familys.size() > 0) {
      tataFamilyBtn.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      // adBtn is assigned only in onCreateView, so this check skips requests made before the view
      // exists, when tataNative has not been created either.
      if (adBtn != null) {
        if (discoverys.size() > 0) {
          tataNative.makeRequest();
        }
      }
    }
  }

  private void refreshOldMeiwen() {
    List<TataActicle> tips =
      TataDataMan.getDataMan().loadDailyCacheByCategory("duokan_meiwen_tip");
    // A missing or empty cache leaves the headline rows as the layout or an earlier refresh left
    // them.
    if (tips != null && tips.size() > 0) {
      refreshMeiwenData(tips);
    }
  }

  /**
   * All rows are hidden first so a shorter list never leaves stale rows. With one article, item1
   * and both lines show and item2 stays hidden. With two or more, both rows show and the rest are
   * ignored. An empty list hides everything.
   */
  private void refreshMeiwenData(List<TataActicle> tips) {
    iconLine.setVisibility(View.GONE);
    dataLine.setVisibility(View.GONE);
    meiwenItem1.setVisibility(View.GONE);
    meiwenItem2.setVisibility(View.GONE);

    if (tips.size() > 0) {
      final TataActicle item1 = tips.get(0);
      meiwenItem1.setText(item1.getTitle());
      iconLine.setVisibility(View.VISIBLE);
      dataLine.setVisibility(View.VISIBLE);
      meiwenItem1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ListenerBrowserTabForwardHelper.openById(item1.getId(),getActivity());
        }
      });
      meiwenItem1.setVisibility(View.VISIBLE);
    }

    if (tips.size() > 1) {
      final TataActicle item2 = tips.get(1);
      meiwenItem2.setText(item2.getTitle());
      meiwenItem2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ListenerBrowserTabForwardHelper.openById(item2.getId(),getActivity());
        }
      });
      meiwenItem2.setVisibility(View.VISIBLE);
    }
  }

  private void onloadMeiwen() {
    TataDataMan.getDataMan().listDuokanMeiwen(new HttpModuleHandleListener() {
      @Override
      public void onFail(Object input, String msg) {
      }

      @Override
      public void onComplete(Object input, final Object datas) {
        final List<TataActicle> las = (List<TataActicle>) datas;
        if (las != null) {
          refreshMeiwenData(las);
        }
        // The list is shown first and then saved to the daily cache off the caller's thread;
        // refreshOldMeiwen reads that cache on later resumes.
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
          @Override
          public void background() {
            TataDataMan.getDataMan().saveDailyCacheByCategory("duokan_meiwen_tip", las);
          }
        });
      }
    });
  }

  private void onLoad() {
    // Cached tips are shown at once, and the network list replaces them when it arrives; on
    // failure the cached text stays.
    List<TataTip> tataTips = TataDataMan.getDataMan().loadTataTipCache();
    if (tataTips != null) {
      refreshTips(tataTips);
    }

    TataDataMan.getDataMan().listTataTip(new HttpModuleHandleListener() {
      @Override
      public void onFail(Object input, String msg) {
      }

      @Override
      public void onComplete(Object input, Object datas) {
        // A null list still reaches refreshTips, which then finds no entries and leaves all three
        // labels untouched.
        List<TataTip> las = (List<TataTip>) datas;
        refreshTips(las);
      }
    });

  }

  private void refreshTips(List<TataTip> las) {
    // Tips are keyed by item code, so with duplicate codes the last one wins. Only the codes
    // "book", "read" and "video" are looked up, each bound to its own count label.
    Map<String, TataTip> map = new HashMap<String, TataTip>();
    if (las != null) {
      for (TataTip tt : las) {
        map.put(tt.getItemCode(), tt);
      }
    }

    bindClick(map.get("book"), bookNumText);
    bindClick(map.get("read"), readNumText);
    bindClick(map.get("video"), videoNumText);
  }

  private void bindClick(final TataTip tip, final TextView tipText) {
    // A missing tip or an empty title returns early, so the label keeps its previous text and
    // listener.
    if (tip == null) {
      return;
    }

    if (TextUtils.isEmpty(tip.getTitle())) {
      return;
    }

    tipText.setText(tip.getTitle());

    // Only click type 1 gets a listener; other types update the text alone. The target id and type
    // are read when the label is clicked.
    if (tip.getClickType() == 1) {
      tipText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openTarget(tip.getTargetId(), tip.getType());
        }
      });
    }
  }

  /**
   * Type matching ignores case, and unknown types do nothing. A non-numeric id opens nothing; for
   * listen, baike and radio a failed open is swallowed too.
   */
  private void openTarget(String id, String type) {
    // Example: id "42" with type "Read" parses to 42 and opens ReadBrowserActivity. Id "4x" throws
    // NumberFormatException, which the catch below absorbs.
    if (id == null || type == null) {
      return;
    }

    //listen, book, read, baike, radio;
    if ("listen".equalsIgnoreCase(type)) {
      try {
        ListenerBrowserActivity.openById(Long.parseLong(id), TataReadDiscoveryFragment.this.getActivity());
      } catch (Exception e) {
      }
    } else if ("book".equalsIgnoreCase(type)) {
      try {
        BookDetailActivity.openBookDetail(Long.parseLong(id), TataReadDiscoveryFragment.this.getActivity());
      } catch (NumberFormatException e) {
      }
    } else if ("read".equalsIgnoreCase(type)) {
      try {
        ReadBrowserActivity.open(Long.parseLong(id), TataReadDiscoveryFragment.this.getActivity());
      } catch (NumberFormatException e) {
      }
    } else if ("baike".equalsIgnoreCase(type)) {
      try {
        BaikeDetailActivity.open(Long.parseLong(id),TataReadDiscoveryFragment.this.getActivity());
      } catch (Exception e) {
      }
    } else if ("radio".equalsIgnoreCase(type)) {
      try {
        RadioBrowserActivity.openById(Long.parseLong(id),TataReadDiscoveryFragment.this.getActivity());
      } catch (Exception e) {
        System.out.println(e);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    onLoad();
    refreshOldMeiwen();
    // isFirst is cleared before the fetch starts, so a second resume while the first request is
    // still running does not start another.
    if (isFirst) {
      isFirst = false;
      onloadMeiwen();
    }

    // Every resume with a non-empty discovery list sends a new ad request, so each successful load
    // rebinds the ad button.
    if (discoverys.size() > 0) {
      tataNative.makeRequest();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }
}
