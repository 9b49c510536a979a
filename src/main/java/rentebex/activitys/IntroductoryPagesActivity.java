/*
 * Shows three introduction pages chosen at random from fifteen layouts in a ViewPager, with one
 * dot per page. A portrait or landscape set of layouts is used according to screen orientation.
 * Paging moves the disabled (current) dot, and the start button appears only on the third page.
 * The start button records "k_show_introductorypages" as shown, finishes this activity, and starts
 * the activity class named by the KENG_ACTIVITY meta-data entry.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import rentebex.baseframe.kengsdk.R;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 *
 *功能描述：引导页控制
 */
public class IntroductoryPagesActivity extends KengBaseActivity implements ViewPager.OnPageChangeListener{

    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;

    // 底部小点图片
    private ImageView[] dots;
    // 记录当前选中位置
    private int currentIndex;
    private ImageView startGameBtn;

    //获取对应布局
    private int getLayout(int layoutNumber){
        // Numbers outside 1 to 15 fall through both switches and return this initial value.
        int layout=1;
        // Portrait uses the what_new_* layouts; landscape uses the l_what_new_* ones with the same
        // numbering.
        if(!Utils.getIsLandScape()){//判定当前屏幕方向
            switch(layoutNumber){
            case 1:
                layout=R.layout.what_new_one;
                break;
            case 2:
                layout=R.layout.what_new_two;
                break;
            case 3:
                layout=R.layout.what_new_three;
                break;
            case 4:
                layout=R.layout.what_new_four;
                break;
            case 5:
                layout=R.layout.what_new_five;
                break;
            case 6:
                layout=R.layout.what_new_six;
                break;
            case 7:
                layout=R.layout.what_new_seven;
                break;
            case 8:
                layout=R.layout.what_new_eight;
                break;
            case 9:
                layout=R.layout.what_new_nine;
                break;
            case 10:
                layout=R.layout.what_new_ten;
                break;
            case 11:
                layout=R.layout.what_new_eleven;
                break;
            case 12:
                layout=R.layout.what_new_twelve;
                break;
            case 13:
                layout=R.layout.what_new_thirteen;
                break;
            case 14:
                layout=R.layout.what_new_fourteen;
                break;
            case 15:
                layout=R.layout.what_new_fifteen;
                break;
            }
        }else{
            switch(layoutNumber){
            case 1:
                layout=R.layout.l_what_new_one;
                break;
            case 2:
                layout=R.layout.l_what_new_two;
                break;
            case 3:
                layout=R.layout.l_what_new_three;
                break;
            case 4:
                layout=R.layout.l_what_new_four;
                break;
            case 5:
                layout=R.layout.l_what_new_five;
                break;
            case 6:
                layout=R.layout.l_what_new_six;
                break;
            case 7:
                layout=R.layout.l_what_new_seven;
                break;
            case 8:
                layout=R.layout.l_what_new_eight;
                break;
            case 9:
                layout=R.layout.l_what_new_nine;
                break;
            case 10:
                layout=R.layout.l_what_new_ten;
                break;
            case 11:
                layout=R.layout.l_what_new_eleven;
                break;
            case 12:
                layout=R.layout.l_what_new_twelve;
                break;
            case 13:
                layout=R.layout.l_what_new_thirteen;
                break;
            case 14:
                layout=R.layout.l_what_new_fourteen;
                break;
            case 15:
                layout=R.layout.l_what_new_fifteen;
                break;
            }
        }
        return layout;
    }
    
    //暂时用不上了
    private int getRandom(int i, int j ) { 
        return 0; 
    } 

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置当前activity对应的layout文件  
        ZLog.log("引导页界面");
        // The landscape and portrait screens use different ViewPager ids, so vp must be looked up
        // in the layout just set.
        if(Utils.getIsLandScape()){//判断当前屏幕横竖
            ZLog.log("横版引导页");
            setContentView(R.layout.keng_guide); 
            vp = (ViewPager) findViewById(R.id.keng_viewpager_h);  
        }else{
            ZLog.log("竖版引导页");
            setContentView(R.layout.keng_guide_v); 
            vp = (ViewPager) findViewById(R.id.keng_viewpager_v);
        }
        ZLog.log("输出当前的vp容器："+vp);
        //初始化布局 view  
        initViews();  
        //初始化小圆点  
        initDots();  
        hideBottomUIMenu();//隐藏 虚拟按键
        startGameBtn = (ImageView) findViewById(R.id.iv_start);//开始游戏按钮
        //监听按键(跳转界面)
        startGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records under k_show_introductorypages that the pages were seen, before the game
                // activity is started.
                SharedObject.updateKey("k_show_introductorypages","showed");
                finish(); 
                // finish only schedules the end of this activity, so runActivity still runs after
                // it.
                runActivity(Utils.getMetaDataKey("KENG_ACTIVITY"));
            }  
        });
        
    }
    @Override  
    public void onPageScrolled(int arg0, float arg1, int arg2) {  
    }  

    @Override  
    public void onPageSelected(int position) {  
        // Only page selection matters here; the scroll callbacks do nothing.
        setCurrentDot(position); 
    }  

    private void initViews() {  
        LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList<View>();  
        Random ran = new Random();
        HashSet<Integer> set = new HashSet<Integer>();
        do
        {
            // nextInt(15)+1 yields 1 to 15. The loop keeps drawing until the set holds three
            // distinct numbers, since repeats are not added.
            int ranNum = ran.nextInt(15) + 1;
            set.add(ranNum);
        }while(set.size()!=3);
        // Page order follows the HashSet's iteration order, not the order in which the numbers
        // were drawn.
        Iterator<Integer> it = set.iterator();
        int first = it.next();
        int second = it.next();
        int third = it.next();
        ZLog.log("输出1:"+first);
        ZLog.log("输出2:"+second);
        ZLog.log("输出3:"+third);
        // Inflated with a null parent, so the layouts' root layout parameters are not applied
        // here.
        views.add(inflater.inflate(getLayout(first), null));  
        views.add(inflater.inflate(getLayout(second), null));  
        views.add(inflater.inflate(getLayout(third), null)); 
        ZLog.log("IntroductoryPagesActivity 输出当前适配图0："+views);
        // 初始化Adapter  
        vpAdapter = new ViewPagerAdapter(views,this);
        vp.setAdapter(vpAdapter);  
        // 绑定回调  
        vp.setOnPageChangeListener(this);
    }  
    
    private void initDots() {  
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);  
        //true代表点点激活
        dots = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {  
            dots[i] = (ImageView) ll.getChildAt(i);  
            // An enabled dot marks an inactive page; a disabled dot marks the current one.
            dots[i].setEnabled(true);
        }  
        currentIndex = 0;  
        //false代表第一个点点false 位当前点变色 
        dots[currentIndex].setEnabled(false);
    }  
    
    /** 
     * 设置当前的引导页 
     *  
     * @param position 
     */  
    private void setCurrentDot(int position) {  
        // Out-of-range positions and reselecting the current page change nothing.
        if (position < 0 || position > views.size() - 1|| currentIndex == position) {  
            return;  
        }  
        dots[position].setEnabled(false);  
        dots[currentIndex].setEnabled(true);  
        currentIndex = position;  
        // Index 2 is the last of the three pages.
        if (currentIndex == 2) {//引导页拖到最后一页
            startGameBtn.setVisibility(View.VISIBLE);//开始游戏按钮出现
        } else {  
            startGameBtn.setVisibility(View.GONE);//开始游戏按钮消失
        }  
    }  
    public static void runActivity(String activityName) {//根据包名来运行 OPEN页面
        Class gameActivityClass = null;
        try {
            // A missing, empty or unknown name leaves the class null, and nothing is started.
            if (activityName != null && !activityName.equals("")) {
                // Class.forName needs the fully qualified class name.
                gameActivityClass = Class.forName(activityName);
                ZLog.log("输出当前游戏主活动入口"+gameActivityClass);
            } 
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        if (gameActivityClass == null) {
            ZLog.error("游戏主活动入口不存在：" + activityName);
            return;
        }
        // Utils.getContext may be the Application rather than an Activity, which is why the flags
        // are checked below.
        Intent intent = new Intent(Utils.getContext(), gameActivityClass);
        // CLEAR_TOP reuses an existing instance of the game activity and removes activities above
        // it; started from the Application (no Activity yet) it needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(Utils.getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Utils.getContext().startActivity(intent);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }  

}
