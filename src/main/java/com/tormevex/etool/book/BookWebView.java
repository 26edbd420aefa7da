package com.tormevex.etool.book;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tormevex.etool.book.data.SystemDataMan;

/**
 * Shows a chapter's text laid out in pages side by side, one screen wide each (page n starts at
 * scroll x n * width + 20). The page script reports the number of pages, then the success
 * listener is called; a tap on a word goes to the activity's "readBrowserApi" (isCanCatchWord,
 * showTranslate with x, y as fractions of the screen), any other tap to its bodyClick, and
 * window.catchWord.hideResult() clears the marked word.
 */
public class BookWebView extends WebView {

    public interface SuccessListener {
        void success();
    }

    private static final String SCRIPT = "<script>"
            + "var m=20/devicePixelRatio,s=document.body.style;s.margin='0';s.padding='0 0 0 '+2*m+'px';s.height=innerHeight+'px';"
            + "s.columnWidth=(innerWidth-2*m)+'px';s.columnGap=2*m+'px';s.columnFill='auto';s.overflow='hidden';"
            + "window.catchWord={hideResult:function(){var h=document.getElementById('cw');if(h)h.outerHTML=h.innerHTML;}};"
            + "document.addEventListener('click',function(e){catchWord.hideResult();"
            + "var r=document.caretRangeFromPoint(e.clientX,e.clientY),t=r&&r.startContainer.textContent||'',a=r?r.startOffset:0,b=a;"
            + "while(a>0&&/[A-Za-z'-]/.test(t[a-1]))a--;while(b<t.length&&/[A-Za-z'-]/.test(t[b]))b++;"
            + "if(b>a&&readBrowserApi.isCanCatchWord()){var p=t.lastIndexOf('.',a)+1,q=t.indexOf('.',b);"
            + "var h=document.createElement('span');h.id='cw';h.style.background='#ffd54f';r.setStart(r.startContainer,a);r.setEnd(r.startContainer,b);r.surroundContents(h);"
            + "readBrowserApi.showTranslate(t.substring(a,b),t.substring(p,q<0?t.length:q+1).trim(),''+e.clientX/innerWidth,''+e.clientY/innerHeight);"
            + "}else readBrowserApi.bodyClick();});"
            + "bookPager.setTotalPage(Math.max(1,Math.ceil(document.body.scrollWidth/innerWidth)));</script>";

    private Activity act;
    private SuccessListener successListener;
    private int totalPage = 1;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BookWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        addJavascriptInterface(this, "bookPager");
    }

    public void setAct(Activity act) {
        this.act = act;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public int getTotalPage() {
        return totalPage;
    }

    /** Called by the page script once the chapter is laid out. */
    @JavascriptInterface
    public void setTotalPage(int pages) {
        totalPage = pages;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (successListener != null) {
                    successListener.success();
                }
            }
        });
    }

    /** Shows the text, one paragraph a line, in the colours of day or night mode. */
    public void loadBookData(String text) {
        String color = SystemDataMan.getSystemDataMan().getDayNight() == 1 ? "#9a9a9a" : "#333333";
        String body = TextUtils.htmlEncode(text == null ? "" : text).replace("\n", "</p><p>");
        loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width,user-scalable=no\"></head>"
                + "<body style=\"color:" + color + ";font-size:18px;line-height:1.6\"><p>" + body + "</p>" + SCRIPT + "</body></html>",
                "text/html", "utf-8", null);
    }

    public void smoothScrollTo(int x, int y) {
        ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x).setDuration(200).start();
    }
}
