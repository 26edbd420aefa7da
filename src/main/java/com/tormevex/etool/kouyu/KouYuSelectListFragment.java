/*
 * Shows articles of the "meiriyiju_dailyline" category as a swipeable stack of cards. The stack is
 * filled first from a local cache and then from a network request for the same category. Both
 * sources go through refreshPullData, which replaces the items list that the card adapter reads,
 * and swiping a card away removes the head of that list. Tapping a card opens a screen chosen by
 * the article's type. onCreateView must run before any load, because refreshPullData uses the next
 * button that it looks up.
 */
package com.tormevex.etool.kouyu;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.listen.ListenerBrowserTabForwardHelper;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.util.ImageUtils;
import com.tormevex.etool.util.ReflectionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KouYuSelectListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    KouYuSelectAdapter selectAdapter;
    SwipeFlingAdapterView flingContainer;
    private List<TataActicle> items = new ArrayList<TataActicle>();
    private Handler handler = new Handler();

    /**
     * Cached cards appear at once when present. The network reply then replaces them, and a failed
     * request leaves whatever is already shown.
     */
    private void onLoad() {
        List<TataActicle> las = TataDataMan.getDataMan().loadDailyCacheByCategory("meiriyiju_dailyline");
        if (las != null && las.size() > 0) {
            refreshPullData(las);
        }
        TataDataMan.getDataMan().listCommentDailyLine("meiriyiju_dailyline", new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<TataActicle> las = (List<TataActicle>) datas;
                refreshPullData(las);
            }
        });
    }

    /**
     * An empty or null list hides the next button and keeps the current cards rather than clearing
     * them. Otherwise the list is refilled in place, so the adapter, which holds this same list
     * object, sees the new contents.
     */
    public void refreshPullData(List<TataActicle> las) {
        if (las == null || las.size() < 1) {
            nextBtn.setVisibility(View.GONE);
            return;

        }
        nextBtn.setVisibility(View.VISIBLE);
        items.clear();
        items.addAll(las);
        selectAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kouyu_select_index, container, false);
        // The adapter is given the items field itself, so every later change to items must be
        // followed by notifyDataSetChanged.
        selectAdapter = new KouYuSelectAdapter(getActivity(), items);
         flingContainer = (SwipeFlingAdapterView) rootView.findViewById(R.id.frame);
        nextBtn = rootView.findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Flings the top card to the right as if it were swiped, which leads to
                    // removeFirstObjectInAdapter. Any exception from this call is ignored.
                    flingContainer.getTopCardListener().selectRight();
                } catch (Exception e) {
                }
            }
        });
        flingContainer.setAdapter(selectAdapter);
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                // this is the simplest way to delete an object from the Adapter (/AdapterView)
                Log.d("LIST", "removed object!");
                // The stack always draws from index 0, so dropping the first entry brings the next
                // card to the top.
                items.remove(0);
                selectAdapter.notifyDataSetChanged();
                nextBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                nextBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                nextBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                selectAdapter.notifyDataSetChanged();
                Log.d("LIST", "notified");
                nextBtn.setVisibility(View.VISIBLE);
            }

            @SuppressLint("NewApi")
            @Override
            public void onScroll(float scrollProgressPercent) {
                flingContainer.getSelectedView();
                // The button is hidden while a card is being dragged. It shows again when the card
                // exits or the stack is about to empty.
                nextBtn.setVisibility(View.GONE);
            }
        });
        swipeTip = (ImageView) rootView.findViewById(R.id.swipe_tip);
        swipeTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the dismissal, so checkSelectTip keeps the tip hidden on later views.
                KouyuDataMan.getDataMan().closeSwipeDailyLineTip();
                swipeTip.setVisibility(View.GONE);
            }
        });
        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                    openTarget((TataActicle)dataObject);
            }
        });
        checkSelectTip();
        return rootView;
    }

    /**
     * The tip shows only while KouyuDataMan reports it as enabled. The bitmap is applied only when
     * it could be read; otherwise the view keeps its existing image.
     */
    private void checkSelectTip(){
        Bitmap bitMap = ImageUtils.readBitMap(getActivity(), R.drawable.swipe_tip2);
        if(KouyuDataMan.getDataMan().isSwipeDailyLineTip()){
            swipeTip.setVisibility(View.VISIBLE);
            if(bitMap!=null){
                swipeTip.setImageBitmap(bitMap);
            }
        } else{
            swipeTip.setVisibility(View.GONE);
        }
    }

    private ImageView swipeTip;
    View nextBtn;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("indexfragment");
        // Loads only when no cards are held, so returning to the fragment keeps the remaining
        // stack instead of fetching it again.
        if (items.size() < 1)
            onLoad();
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    /**
     * Checks the type flags in a fixed order and opens the first match; a null or unmatched
     * article does nothing. A listen article goes through the tab helper first, and opens the
     * listen screen directly if that throws.
     */
    private void openTarget(TataActicle news) {
        if (news != null) {
            if (news.isListen()) {
                try {
                    ListenerBrowserTabForwardHelper.openById(news.getId(), getActivity());
                } catch (Exception e) {
                    ListenerBrowserActivity.openById(news.getId(), getActivity());
                }
            } else if (news.isBook()) {
                BookDetailActivity.openBookDetail(news.getId(), getActivity());
            } else if (news.isRead()) {
                ReadBrowserActivity.open(news.getId(), getActivity());
            } else if (news.isBike()) {
                try {
                    BaikeDetailActivity.open(news.getId(), getActivity());
                } catch (Exception e) {
                }
            } else if (news.isRadio()) {
                try {
                    // The target is cast to a Map whose entries fill a new Radio by reflection. A
                    // failure in filling it or opening it is ignored.
                    Radio ba = ReflectionUtil.fillObjectByReflect(Radio.class, (Map) news.getTarget());
                    RadioBrowserActivity.open(ba, getActivity());
                } catch (Exception e) {
                }
            }
        }
    }

}
