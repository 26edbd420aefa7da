/*
 * Shows the CET home screen: a list of listening articles below two header rows, one counting the
 * days to the chosen exam level and one with shortcuts to the word book and past listening papers.
 * On the first resume and on every pull-to-refresh, onLoad shows cached daily menus at once and
 * then asks TataDataMan for fresh ones. Both results pass through refreshPullActicleData, which
 * keeps only listening articles and replaces the adapter's contents. A tap on an article goes to
 * openTarget, which opens the screen for its type. The chosen level is read from and written to
 * CetDataMan, and refreshCetLevel redraws the countdown after each change.
 */
package com.tormevex.etool.cet;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.etata.TataActicleMenu;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.listen.ListenerBrowserTabForwardHelper;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.wordbook.WordBookForwardHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class CetIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private Long menuId;
	private CetIndexListAdapter mAdapter;
	private String menuName;
	private ListView mListView;
    /**
     * Lets onResume load data only on the first resume; later loads come from pull-to-refresh.
     */
    private boolean firstFlag=true;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView desc;
    private TextView cetLevelLabel,dayText;

    View setHeadBtn;
    Timer timer;

    Handler handler = new Handler();


	/**
	 * Backing list shared with mAdapter, which keeps this reference, so the adapter's addAll
	 * clears and refills this same list.
	 */
	private ArrayList<TataActicle> items =new ArrayList<TataActicle>();


    /**
     * Inflates the countdown header and keeps its two text views in fields for refreshCetLevel;
     * the more button opens the level dialog.
     */
    private View getHeaderView(ViewGroup parent){
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.cet_index_head, parent, false);


        dayText=(TextView)headerView.findViewById(R.id.dayText);
        cetLevelLabel=(TextView)headerView.findViewById(R.id.cetLevelLabel);

        View moreBtn=headerView.findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCetLevel();
            }
        });

        return headerView;
    }

    /**
     * Second header with shortcuts. The listen button picks the past-paper category from the
     * stored level, and a level other than cet4 or cet6 makes the tap do nothing.
     */
    private View getHeaderView2(ViewGroup parent){
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.cet_index_head2, parent, false);


        View wordBtn=headerView.findViewById(R.id.wordBtn);
        wordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordBookForwardHelper.toWordBookMenuActivity(getActivity());
            }
        });

        View listenBtn=headerView.findViewById(R.id.listenBtn);
        listenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cet=CetDataMan.getDataMan().getCetLevel();

                if(cet.equalsIgnoreCase("cet4")){
                    CetForwardHelper.toListenCategoryActivity(getActivity(),"四级真题");
                }else if(cet.equalsIgnoreCase("cet6")){
                    CetForwardHelper.toListenCategoryActivity(getActivity(),"六级真题");
                }
            }
        });

        return headerView;
    }

    /**
     * Cached menus are shown first so the list fills before the network answers, and the request's
     * result then replaces them. On failure the cached rows stay and only the message and the
     * spinner change.
     */
    private void onLoad() {
        //仅仅显示听力部分
        List<TataActicleMenu> las = TataDataMan.getDataMan().loadNewDailyCache();
        if (las != null && las.size() > 0) {
            refreshPullActicleData(las);
        }


        TataDataMan.getDataMan().listCetDailyIndex(new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String errorMsg) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object output) {
                List<TataActicleMenu> las = (List<TataActicleMenu>) output;
                refreshPullActicleData(las);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Flattens the articles of all menus, drops those that are not listening articles and hands
     * the rest to the adapter, which replaces its contents. Null or empty input returns early and
     * leaves the current rows.
     */
    private void refreshPullActicleData(List<TataActicleMenu> las) {
        if (las == null || las.size() < 1) {
            return;
        }

        List<TataActicle> tas=new ArrayList<>();
        for (TataActicleMenu tam:las){
            tas.addAll(tam.getActicles());
        }

        for(int i=0;i<tas.size();i++){
            TataActicle ta= tas.get(i);

            // Decrementing i after a removal re-checks the element that shifted into slot i. For
            // [listen, book, listen], the book at 1 is removed, i drops back to 0, then advances
            // to 1 and keeps the second listen.
            if(!ta.isListen()){
                tas.remove(i);
                i--;
            }
        }

        mAdapter.addAll(tas);
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

	/**
	 * Same as the method above but without the listening filter; empty input keeps the current
	 * rows.
	 */
	public void refreshPullData (List<TataActicle> las){
		if (las == null || las.size() < 1) {
			return;
		}
        mAdapter.addAll(las);
	}




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.read_list_index, container, false);

        desc=(TextView)view.findViewById(R.id.desc);


        mListView = (ListView) view.findViewById(R.id.xListView);
        mAdapter = new CetIndexListAdapter(getActivity(), items);

        // Headers are added before setAdapter, which ListView requires on older platform versions;
        // they occupy list positions 0 and 1.
        mListView.addHeaderView(getHeaderView(mListView));
        mListView.addHeaderView(getHeaderView2(mListView));

        mListView.setAdapter(mAdapter);


        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        if (menuName != null) {
            titleText.setText(menuName);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // skip the two header views
                TataActicle news = mAdapter.getItem(position - 2);
                // Taps on the headers give negative indexes, for which getItem returns null, so
                // they open nothing.
                if (news != null) {
                    openTarget(news);
                }
            }
        });


        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        // Depends on the header text fields assigned above, so it must run after getHeaderView.
        refreshCetLevel();

        return view;
    }

	/**
	 * Dispatches on the article's type flags in the order listen, book, read, bike, radio; an
	 * article with none of them set opens nothing.
	 */
	private void openTarget(TataActicle news) {
        if(news!=null) {
            if (news.isListen()) {
                // The tab-based listen screen is tried first, and ListenerBrowserActivity is used
                // only if that call throws.
                try {
                    ListenerBrowserTabForwardHelper.openById(news.getId(), getActivity());
                } catch (Exception e) {
                    ListenerBrowserActivity.openById(news.getId(), getActivity());
                }
            } else if (news.isBook()) {
			BookDetailActivity.openBookDetail(news.getId(), getActivity());
		}else if (news.isRead()){
			ReadBrowserActivity.open(news.getId(),getActivity());
        }else if(news.isBike()){
                // A failure to open a bike or radio article is swallowed, so the tap simply does
                // nothing.
                try {
                    BaikeDetailActivity.open(news.getId(), getActivity());
                }catch(Exception e){
                }
        }else if(news.isRadio()){
            try {
                // The radio target arrives as a map and is turned into a Radio by reflection
                // before opening.
                Map<String, Object> datas = (Map<String, Object>)news.getTarget();
                Radio ba = ReflectionUtil.fillObjectByReflect(Radio.class, datas);
                RadioBrowserActivity.open(ba, getActivity());
            }catch(Exception e){
            }
        }
        }

	}

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page start here is paired with onPageEnd in onPause under the same page
        // name.
        MobclickAgent.onPageStart("indexfragment");

        if(firstFlag) {
            firstFlag = false;
            onLoad();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");
    }

    /**
     * Pull-to-refresh reloads the list and recomputes the countdown; the spinner is stopped in the
     * load callbacks.
     */
    @Override
    public void onRefresh() {
        onLoad();

        refreshCetLevel();
    }

    /**
     * Any level other than cet4, null included, is shown as the CET6 countdown.
     */
    public void refreshCetLevel(){
        String cetLevel=CetDataMan.getDataMan().getCetLevel();
        if("cet4".equalsIgnoreCase(cetLevel)){
            cetLevelLabel.setText("距离CET4考试");
            dayText.setText(CetUtils.getDayIntervalToCet4()+"天");
        }else{
            cetLevelLabel.setText("距离CET6考试");
            dayText.setText(CetUtils.getDayIntervalToCet6()+"天");
        }
    }

    /**
     * Opens the level dialog with the current level preselected. Confirming stores the checked
     * level, redraws the countdown and closes the dialog; cancel only closes it.
     */
    private void setCetLevel() {

        LayoutInflater factory = LayoutInflater
                .from(getActivity());
        final View view = factory.inflate(R.layout.dialog_set_cet, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        final AlertDialog dialog = builder.show();

        final RadioGroup radioGroup = ((RadioGroup) view
                .findViewById(R.id.radioGroup));

        view.findViewById(R.id.textView_sex_cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        RadioButton rb1=((RadioButton) view.findViewById(R.id.btn_0)) ;
        RadioButton rb2=((RadioButton) view.findViewById(R.id.btn_1)) ;

        String level= CetDataMan.getDataMan().getCetLevel();
        if("cet4".equalsIgnoreCase(level)){
            rb1.setChecked(true);
        }else{
            rb2.setChecked(true);
        }

        view.findViewById(R.id.textView_sex_sure).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // If neither button is checked, nothing is stored, but the countdown is
                        // still redrawn.
                        if (radioGroup.getCheckedRadioButtonId() == R.id.btn_0) {

                            CetDataMan.getDataMan().setCet4Level();
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.btn_1) {
                            CetDataMan.getDataMan().setCet6Level();
                        }

                        refreshCetLevel();
                        dialog.dismiss();
                    }
                });

    }

}
