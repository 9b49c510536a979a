/*
 * Pairs a fragment with the page id it should be shown under, so it can be pushed later.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/** 等待显示的页面（界面状态已保存时压入的）。 */
public class PendingFragment {
    /**
     * Both fields are final, so a queued entry never changes after it is created.
     */
    private final BaseFragment fragment;
    private final int pageId;

    public PendingFragment(BaseFragment fragment, int pageId) {
        this.fragment = fragment;
        this.pageId = pageId;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public int getPageId() {
        return pageId;
    }
}
