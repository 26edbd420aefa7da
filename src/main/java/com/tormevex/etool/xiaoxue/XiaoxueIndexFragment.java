/*
 * Shows today's article in a WebView and pops up a word-lookup bar for words the page reports. On
 * the first onResume, onLoad shows cached articles and then fetched ones through refreshPullData,
 * which wraps the article HTML with loadData. After each page finishes, jQuery, initial.js and the
 * word-catching script are injected, and that script calls ReadBrowserApi. ReadBrowserApi posts
 * EventData on EventBus, onEventMainThread turns it into a WordQuery, and query asks SpeakDataMan
 * and shows the answer in the word bar placed by refreshDialogPosition. The lookup path shares the
 * fields x, y, queryingWord and speakRUrl, and the EventBus registration in onCreateView is paired
 * with the unregister in onDestroyView.
 */
package com.tormevex.etool.xiaoxue;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.etool.R;
import com.tormevex.etool.book.DensityUtil;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenerBrowserTabForwardHelper;
import com.tormevex.etool.listen.SpeakDataMan;
import com.tormevex.etool.listen.WordQuery;
import com.tormevex.etool.translate.TranslateForwardHelper;
import com.tormevex.etool.user.FootPrintFactory;
import com.tormevex.etool.user.UserSQLDataMan;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.view.MyScrollView;
import com.tormevex.etool.wordbook.AudioMgr;
import com.tormevex.etool.wordbook.WordBook;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Receives MyScrollView scroll offsets to shrink the header bar; the SwipeRefreshLayout callback
 * is implemented with an empty body.
 */
public class XiaoxueIndexFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, MyScrollView.OnScrollListener {

    private WebView mWebView;
    private TextView refreshBtn;
    private MyScrollView myScrollView;
    /**
     * Last result accepted and displayed by showWordQuery.
     */
    private WordQuery mWordQuery;
    /**
     * The query most recently started by query; showWordQuery compares results against its word to
     * drop answers that arrive late.
     */
    private WordQuery queryingWord;

    private RelativeLayout searchBar;
    private View loadPanel;
    private View wordCatchBar;
    private View bgCatchPanel;
    private TextView waitLabel;

    private TextView wordText;
    private TextView wordMeanText;
    private TextView wordSpellText;


    private ImageView favorWordBtn;
    private ImageView readBtn;

    /**
     * Pronunciation URL of the last result that had a spelling; showWordQuery leaves it unchanged
     * when a result has none, so the previous URL stays in place.
     */
    private String speakRUrl;


    /**
     * Makes onResume run onLoad only on the first resume of this fragment instance.
     */
    private boolean firstFlag = true;
    Handler handler = new Handler();
    /**
     * Word position strings as sent by the page; they must parse with Float.parseFloat, otherwise
     * refreshDialogPosition throws NumberFormatException, and the "0" defaults keep them parseable
     * before any selection.
     */
    private String x = "0";
    private String y = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xiaoxue_index, container, false);

        View tranlateBtn = view.findViewById(R.id.tranlateBtn);
        tranlateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TranslateForwardHelper.toTranslateActivity(getActivity());
            }
        });


        mWebView = (WebView) view.findViewById(R.id.webview);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        WebSettings webSettings = mWebView.getSettings();

        mWebView.getSettings().setAppCacheEnabled(true);
        final ReadBrowserApi readBrowserApi = new ReadBrowserApi();
        // Exposes the bridge to page scripts under the global name readBrowserApi; only methods
        // marked @JavascriptInterface are callable from JavaScript.
        mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");
        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {
                System.out.println("shouldInterceptRequest:" + url);
                if (url.endsWith("cj_all_picture.png")) {
                }
                return null;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs marked with view_escape_identify=1 may load inside the WebView
                if (url != null) {
                    boolean identify = url.contains("view_escape_identify=1");
                    // Returning true cancels the navigation, so a tapped link without the marker
                    // does nothing; a null URL falls through to false.
                    if (!identify) return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including each loadData call; the three loadUrl
                // calls execute jQuery, then initial.js, then the catch-word script, in that
                // order.
                loadInitial(view);
                loadCatchWordJs(view);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {

            }

            public boolean onConsoleMessage(ConsoleMessage cm) {
                return false;
            }
        });
        // Registration lets onEventMainThread receive EventData posted from the JavaScript bridge;
        // it must be undone in onDestroyView or the bus keeps a reference to this fragment.
        EventBus.getDefault().register(this);

        setOverScrollMode(mWebView);

        searchBar = (RelativeLayout) view.findViewById(R.id.headBar);

        refreshBtn = (TextView) view.findViewById(R.id.refreshBtn);
        refreshBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        myScrollView = (MyScrollView) view.findViewById(R.id.scrollView);
        // Each scroll reports scrollY to onScroll, which resizes searchBar.
        myScrollView.setOnScrollListener(this);


        bgCatchPanel = view.findViewById(R.id.catchtips_Panel);
        favorWordBtn = (ImageView) view.findViewById(R.id.favorWordBtn);
        waitLabel = (TextView) view.findViewById(R.id.waitLabel);
        wordCatchBar = view.findViewById(R.id.wordCatchBar);
        wordText = (TextView) view.findViewById(R.id.word);
        wordMeanText = (TextView) view.findViewById(R.id.wordMeans);
        wordSpellText = (TextView) view.findViewById(R.id.wordSpell);
        readBtn = (ImageView) view.findViewById(R.id.readBtn);
        readBtn.setBackgroundResource(R.drawable.readbtn);


        // Tapping the dim background closes both the panel and the word bar.
        bgCatchPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgCatchPanel.setVisibility(View.GONE);
                wordCatchBar.setVisibility(View.GONE);
            }
        });

        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(speakRUrl);
            }
        });

        wordSpellText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(speakRUrl);
            }
        });

        return view;
    }

    /**
     * Plays the speakRUrl field, not a URL resolved here; it returns silently when that field is
     * empty or does not start with "http", and shows a toast before the audio request. It is
     * synchronized on the fragment.
     */
    public synchronized void playVoice(String speakUrl) {
        if (TextUtils.isEmpty(speakRUrl) || !speakRUrl.startsWith("http")) {
            return;
        }
        ToastUtils.show("正在发音");
        AudioMgr.startPlayVoice(speakRUrl, new AudioMgr.SuccessListener() {
            @Override
            public void success() {
            }

            @Override
            public void playover() {
            }
        });
    }


    @Override
    public void onScroll(int scrollY) {
        // Header height is 130dp minus the scroll offset, floored at 60dp. At density 2 this is
        // 260px and 120px, so scrollY 100 gives 160px and scrollY 200 gives 120px.
        int sDt = DensityUtil.dip2px(getActivity(), 130);
        int eSdt = DensityUtil.dip2px(getActivity(), 60);

        sDt = Math.max(sDt - scrollY, eSdt);
        RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) searchBar.getLayoutParams();
        Params.height = sDt;
        searchBar.setLayoutParams(Params);
    }

    /**
     * Prepends a head with a UTF-8 charset, a fixed-scale viewport and the CSS from loadFont; the
     * article content follows the head directly. The http base URL is what relative links in the
     * content resolve against.
     */
    public void loadData(String content) {
        String html = "<head>\n"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>\n"
                + "<style type='text/css'> \n" + "<!--\n\n" + loadFont() + "\n"
                + "-->\n" + " </style>\n" + "</head>\n" + content;
        mWebView.loadDataWithBaseURL("http://www.baidu.com", html, "text/html", "utf-8", null);

    }

    public String loadFont() {
        StringBuilder sb = new StringBuilder();
        sb.append("body {");
        sb.append("font-family:'palatino';");
        sb.append("line-height:36px;");
        sb.append("font-size:18px;");
        sb.append("padding:12px;");
        sb.append("}\n");

        sb.append("@font-face {");
        sb.append("font-family: 'palatino';");
        sb.append("font-style: normal;");
        sb.append("font-weight: normal;");
        sb.append("src: url('file:///android_asset/fonts/palatino.ttf') ;}\n");

        return sb.toString();

    }

    /**
     * Reads the whole asset into a buffer sized by available() and filled by one read call,
     * decodes it as UTF-8 and executes it through a javascript: URL; any exception shows a short
     * toast instead.
     */
    public void loadCatchWordJs(WebView webView) {
        try {
            InputStream inputStream = webView.getContext().getAssets().open("scripts/read_catchword.js");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String jsString = new String(buffer, "utf-8");
            webView.loadUrl("javascript:" + jsString);
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same read-and-execute steps as loadCatchWordJs, applied to the bundled jQuery 1.4.4 file.
     */
    public void loadBasic(WebView webView) {
        try {
            InputStream inputStream = webView.getContext().getAssets().open("scripts/jquery-1.4.4.min.js");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String jsString = new String(buffer, "utf-8");
            webView.loadUrl("javascript:" + jsString);
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * jQuery is injected first, then initial.js; each read has its own try block, so a failure in
     * one still lets the other run.
     */
    public void loadInitial(WebView webView) {
        loadBasic(webView);
        try {
            InputStream inputStream2 = webView.getContext().getAssets().open("scripts/initial.js");
            byte[] buffer2 = new byte[inputStream2.available()];
            inputStream2.read(buffer2);
            inputStream2.close();
            String jsString2 = new String(buffer2, "utf-8");
            webView.loadUrl("javascript:" + jsString2);
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Disables the WebView's overscroll effect; the annotation silences the API-level lint check
     * for this call.
     */
    @SuppressLint("NewApi")
    public void setOverScrollMode(WebView webView) {
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Marks the start of the Umeng analytics page "indexfragment"; onPause ends it.
        MobclickAgent.onPageStart("indexfragment");

        if (firstFlag) {
            firstFlag = false;
            onLoad();
        }

    }

    /**
     * The cached list is shown at once if it is non-empty, then listToday fetches a fresh list. On
     * success the list is saved and displayed again, so the page can load twice; on failure the
     * cached view stays.
     */
    private void onLoad() {

        List<TataActicle> las = XiaoxueDataMan.getDataMan().loadToday();
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        }

        XiaoxueDataMan.getDataMan().listToday(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String errMsg) {

            }

            @Override
            public void onComplete(Object input, Object results) {
                // Unchecked cast of the network result; a null list makes refreshPullData return
                // without changes.
                final List<TataActicle> las = (List<TataActicle>) results;
                XiaoxueDataMan.getDataMan().saveToday(las);
                refreshPullData(las);
            }
        });

    }

    /**
     * Only the first article is used, and only when isListen is true. Its target map is filled
     * into a ListenActicle by reflection. Empty content skips loadData, but the refresh button is
     * still bound to open that article. Any exception leaves the view as it was.
     */
    public void refreshPullData(List<TataActicle> las) {
        if (las == null || las.size() < 1) return;

        TataActicle la = las.get(0);
        if (la.isListen()) {
            try {
                final ListenActicle listen = ReflectionUtil.fillObjectByReflect(ListenActicle.class, (Map) la.getTarget());
                if (!TextUtils.isEmpty(listen.getContent())) {
                    loadData(listen.getContent());
                }

                refreshBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListenerBrowserTabForwardHelper.open(listen, getActivity());
                    }
                });

            } catch (Exception e1) {
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume.
        MobclickAgent.onPageEnd("indexfragment");
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Message from the page bridge: data carries the word and data2 the position as "x,y" text;
     * play events leave data2 null.
     */
    class EventData {
        int type; //0 播放,1 单词标注,2 显示翻译
        String data;
        String data2;

    }

    /**
     * EventBus calls this on the main thread for every EventData, whatever its type. Events
     * without a data2 of at least two comma-separated parts are ignored, so play events never
     * reach query. For example, "0.42,0.13" gives x "0.42" and y "0.13", and any parts after the
     * second are dropped.
     */
    public void onEventMainThread(EventData ed) {
        ToastUtils.show(ed.data2 + "========");
        if (!TextUtils.isEmpty(ed.data2)) {
            String[] pos = ed.data2.split(",");
            if (pos.length >= 2) {
                x = pos[0];
                y = pos[1];


                final WordQuery wordQuery = new WordQuery();
                wordQuery.setWord(ed.data);
                wordQuery.setX(x);
                wordQuery.setY(y);
                query(wordQuery);
            }
        }
    }


    /**
     * Records the query as current, clears the old text, shows the wait label and positions the
     * bar 50 ms later, before any answer. On failure the label stays visible with a retry message;
     * on completion it is hidden even when the map has no wordResult.
     */
    public void query(final WordQuery wordQuery) {
        queryingWord = wordQuery;

        x = wordQuery.getX();
        y = wordQuery.getY();


        waitLabel.setVisibility(View.VISIBLE);
        waitLabel.setText("正在查询，请等待...");
        wordMeanText.setText("");
        wordText.setText("");
        refreshDialogByDelay();

        SpeakDataMan.getSpeakDataMan().query(wordQuery.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String errMsg) {
                waitLabel.setText("查询失败,请重试!");
            }

            @Override
            public void onComplete(Object input, Object results) {
                final WordQuery nWordQuery = (WordQuery) ((Map) results).get("wordResult");
                if (nWordQuery != null) {
                    showWordQuery(nWordQuery);
                }
                waitLabel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Accepts a result only if no query is pending or its word matches the pending word ignoring
     * case. It then fills the meaning line as the spelling plus the meaning with newlines removed,
     * shows or hides the spelling row and read button, repositions the bar and binds the favourite
     * button to this result.
     */
    public void showWordQuery(final WordQuery wordQuery) {
        if (wordQuery == null) return;

        // Ignore results that belong to an older query
        if (queryingWord != null && queryingWord.getWord() != null && !queryingWord.getWord().equalsIgnoreCase(wordQuery.getWord())) {
            return;
        }

        mWordQuery = wordQuery;

        if (!TextUtils.isEmpty(wordQuery.getMean())) {
            String word = wordQuery.getSpell();
            wordText.setText(word + " " + wordQuery.getMean().replace("\n", ""));
        }

        if (!TextUtils.isEmpty(wordQuery.getWord())) {
        }

        if (!TextUtils.isEmpty(wordQuery.toSpellStr())) {

            wordSpellText.setText(wordQuery.toSpellStr());
            wordSpellText.setVisibility(View.VISIBLE);
            readBtn.setVisibility(View.VISIBLE);
            this.speakRUrl = wordQuery.getSpeakResourceUrl();
        } else {
            wordSpellText.setVisibility(View.GONE);
            readBtn.setVisibility(View.GONE);
        }

        refreshDialogByDelay();
        favorWordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWordBarStatus(wordQuery.getWord(), wordQuery);
            }
        });
        favorWordBtn.setVisibility(View.VISIBLE);
        refreshWordBarStatus(wordQuery.getWord());
        readBtn.setBackgroundResource(R.drawable.readbtn);
    }

    /**
     * Posts refreshDialogPosition 50 ms later on a Handler bound to the calling thread's Looper;
     * it is called both when a query starts and when its result arrives.
     */
    public void refreshDialogByDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                refreshDialogPosition();
            }
        }, 50);
    }

    /**
     * Places the word bar vertically at the word: top margin = wordY - bar height + 35dp, with
     * fixed 30px side margins. With y "0.5" and a 1000px WebView, wordY is 500; with a 200px bar
     * and 35dp = 70px at density 2, the top margin is 370px.
     */
    public void refreshDialogPosition() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        float dW = dm.widthPixels;
        float dH = dm.heightPixels;
        int webviewH = mWebView.getHeight();

        // x and y are relative positions (0..1) reported by the page script
        float wordX = Float.parseFloat(x) * mWebView.getWidth();
        float wordY = Float.parseFloat(y) * webviewH;


        int maxW = (int) (dW - 100);
        float realY = mWebView.getHeight() - wordY - (wordCatchBar.getHeight()) - 40 * 2;

        float realY3 = wordY - wordCatchBar.getHeight() + DensityUtil.dip2px(getActivity(), 35);


        if (wordX < 40) wordX = 40;
        if (wordX > maxW) wordX = maxW;

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) wordCatchBar.getLayoutParams();
        lp.setMargins(30, (int) realY3, 30, 0);
        wordCatchBar.setLayoutParams(lp);
        wordCatchBar.setVisibility(View.VISIBLE);
        Handler h = new Handler();
        // Two seconds after the bar appears, focus moves to the word text.
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                wordText.setFocusable(true);
                wordText.requestFocus();
            }

        }, 2000);
    }

    /**
     * Shows the "add" icon when the word is absent from the word book and the "delete" icon when
     * it is present.
     */
    public void refreshWordBarStatus(String currentWord) {
        boolean b = WordBookSQLDataMan.getDbDataManager().isExistWordBook(currentWord);
        if (!b) {
            favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_add_pressed);
        } else {
            favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_del_pressed);
        }
    }

    /**
     * Flips the word book state: a saved word is deleted; an unsaved one is stored with newsId 0,
     * its meaning, spellings and audio URL, and a footprint entry is written. The icon is set
     * directly without re-reading the database.
     */
    public void toggleWordBarStatus(String currentWord, WordQuery wordQuery) {
        boolean b = WordBookSQLDataMan.getDbDataManager().isExistWordBook(currentWord);
        if (b) {
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(currentWord);
            favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_add_pressed);
        } else {
            WordBook wb = new WordBook();
            wb.setWord(currentWord);
            wb.setNewsId(0);
            wb.setMeans(wordQuery.getMean());
            wb.setSpell(wordQuery.getSpell());
            wb.setSpellUS(wordQuery.getUsSpell());
            wb.setSpeakResourceUrl(wordQuery.getSpeakResourceUrl());
            WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
            favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_del_pressed);
            UserSQLDataMan.getDbDataManager().saveFootPrint(FootPrintFactory.createSaveWordFootPrint(wordQuery.getWord(), wordQuery.getMean()));
        }
    }

    /**
     * Methods called by page JavaScript run on a WebView background thread, so each one only posts
     * an event, and the UI work happens in onEventMainThread.
     */
    @SuppressLint("JavascriptInterface")
    class ReadBrowserApi {

        public ReadBrowserApi() {

        }

        @JavascriptInterface
        public void play(String url, String word) {
            EventData ed = new EventData();
            ed.type = 0;
            ed.data = word;
            EventBus.getDefault().post(ed);
        }

        @JavascriptInterface
        public void addLine(String word, String position) {
            EventData ed = new EventData();
            ed.type = 1;
            ed.data = word;
            ed.data2 = position;
            EventBus.getDefault().post(ed);
        }


        @JavascriptInterface
        public void showTranslate(String word, String x, String y) {
            EventData ed = new EventData();
            ed.type = 2;
            ed.data = word;
            ed.data2 = x + "," + y;
            EventBus.getDefault().post(ed);
        }

        @JavascriptInterface
        public void hideTranslate() {
            EventBus.getDefault().post(8);
        }
    }
}
