package com.zaldavan.sdk.cservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心：产品颜色的标题、问题类型列表和"提交问题"入口
 */
public class FaqActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_activity_faq);
        TextView title = findViewById(R.id.cs_faq_title);
        title.setBackgroundColor(Color.parseColor(GlobalData.getUiColor()));

        List<String> names = new ArrayList<>();
        if (GlobalData.getTypeItems() != null) {
            for (FaqTypeItem item : GlobalData.getTypeItems()) {
                names.add(item.getName());
            }
        }
        ListView typeList = findViewById(R.id.cs_faq_types);
        typeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));

        final Button submitEntry = findViewById(R.id.cs_faq_submit);
        submitEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FaqActivity.this, LoadingActivity.class));
            }
        });
        // WEAK模式下延迟showDelayTime秒才显示提交入口
        if (GlobalData.getSubmitModel() == SubmitEntryModelEnum.WEAK) {
            submitEntry.setVisibility(View.GONE);
            submitEntry.postDelayed(new Runnable() {
                @Override
                public void run() {
                    submitEntry.setVisibility(View.VISIBLE);
                }
            }, GlobalData.getShowDelayTime() * 1000L);
        }
    }
}
