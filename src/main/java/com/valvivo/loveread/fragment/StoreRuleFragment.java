/*
 * Displays the store's borrowing rules, supplied as HTML in the "rule" argument, in a single
 * TextView.
 */
package com.valvivo.loveread.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.loveread.R;
import com.valvivo.loveread.util.UtilsLog;

/**
 * 记录实体书店借阅规则说明的Fragment
 */
public class StoreRuleFragment extends BaseFragment {

    @ViewInject(R.id.tv_storerule)
    private TextView tv_storerule;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_rule, container, false);
        ViewUtils.inject(this, view);
        init();
        return view;
    }

    /**
     * Shows the rule text passed as "rule" (HTML). A missing argument is logged as "null" by
     * string concatenation.
     */
    private void init() {
        String html = getArguments().getString("rule");
        UtilsLog.e("StoreRuleFragment", "html = " + html);
        // fromHtml turns the tags into styled spans, so markup appears as formatting rather than
        // as literal tags.
        tv_storerule.setText(Html.fromHtml(html));
    }
}
