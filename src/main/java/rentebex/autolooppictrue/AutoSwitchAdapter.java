/*
 * Supplies pager pages from a list of LoopModel entries, filling an inflated layout with each
 * entry's RecommendData image, name and note. Pages removed by destroyItem go into a pool that
 * getView drains before inflating new ones. Clicking a page image checks Utils.cheakApp on the
 * entry's package name: if true, a confirm dialog calls run on Sure; otherwise run is called at
 * once. The no-argument constructor leaves the context and list unset, so getDataCount reports 0.
 */
package rentebex.autolooppictrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rentebex.activitys.AlertDialog;
import rentebex.activitys.web.WebImageView;
import rentebex.baseframe.kengsdk.R;
import rentebex.data.RecommendData;
import rentebex.handler.DialogHandler;
import rentebex.listeners.DialogListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 自动切换pager的LoopAdapter
 */
public class AutoSwitchAdapter extends AutoLoopSwitchBaseAdapter {
    /**
     * Stored by reference, not copied, so later changes to the caller's list show up in
     * getDataCount and getView.
     */
    private List<LoopModel> mDatas;
    private Context mContext;
    /**
     * Pool of recycled pages, filled only by destroyItem and drained from the front by getView.
     */
    private List<View> _views;

    public AutoSwitchAdapter(Context context, List<LoopModel> models) {
        mContext = context;
        mDatas = models;
        // 初始化View缓存
        _views = new ArrayList<View>();
    }

    public AutoSwitchAdapter() {
        super();
        _views = new ArrayList<View>();
    }

    /**
     * 返回没有数据时候的空View
     */
    @Override
    public View getEmptyView() {
        return null;
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero entries instead of throwing.
        return (mDatas == null) ? 0 : mDatas.size();
    }

    @Override
    public void updateView(View convertView, int position) {
        //无数据 无需更新
    }

    /**
     * 更新每个View中的内容
     *
     * @param position
     * @return
     */
    @Override
    public View getView(final int position) {
        ZLog.log("调用getView");
        View view;
        //从缓存中提取
        if (_views.size() > 0) {
            view = _views.get(0);
            // Removed so the same pooled view is never handed out twice.
            _views.remove(0);
        } else {
            //缓存不足 新增
            view = LayoutInflater.from(mContext).inflate(R.layout.rentebex_auto_switch_adapter, null);
        }

        // Every field is rebound here, so a recycled page never keeps the previous entry's image,
        // title or note.
        WebImageView imageView = (WebImageView) view.findViewById(R.id.web_swtich_image);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setUrl(mDatas.get(position).getRecommendData().getImage());

        TextView tvTitle = (TextView) view.findViewById(R.id.web_swtich_title);
        tvTitle.setText(mDatas.get(position).getRecommendData().getName());

        TextView tvDesc = (TextView) view.findViewById(R.id.web_switch_desc);
        tvDesc.setText(mDatas.get(position).getRecommendData().getNote());

        // Replaces any listener left on a recycled view; it captures position and reads mDatas
        // only when clicked.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final RecommendData recommendData = mDatas.get(position).getRecommendData();
                if (Utils.cheakApp(recommendData.getChannelPackageName())) {
                    DialogHandler.getInstance().showDialog(mContext, "打开应用", "你已经安装了《" + recommendData.getName() + "》应用，是否打开？", "确定", "取消", new DialogListener() {

                        @Override
                        public void onSure(AlertDialog dialog) {
                            // Looks the entry up again at confirmation time instead of reusing
                            // recommendData.
                            mDatas.get(position).getRecommendData().run();

                        }

                        @Override
                        public void onChannel() {

                        }
                    });
                } else {
                    recommendData.run();
                }
            }
        });

        return view;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, including any position when the list is null, give null rather
        // than an exception.
        return position >= 0 && position < getDataCount() ? mDatas.get(position) : null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // 每次滑动的时候移除掉的view，放在List里面，存储起来
        _views.add((View) object);

    }
}
