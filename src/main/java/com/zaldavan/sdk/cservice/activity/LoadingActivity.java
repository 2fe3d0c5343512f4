package com.zaldavan.sdk.cservice.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.CServiceSdk;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题提交界面：选择问题类型，填写内容并提交
 */
public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_activity_question);
        final List<FaqTypeItem> types = GlobalData.getTypeItems() != null
                ? GlobalData.getTypeItems() : new ArrayList<FaqTypeItem>();
        List<String> names = new ArrayList<>();
        for (FaqTypeItem item : types) {
            names.add(item.getName());
        }
        final Spinner typeSpinner = findViewById(R.id.cs_question_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);

        final EditText content = findViewById(R.id.cs_question_content);
        final ProgressBar progress = findViewById(R.id.cs_question_progress);
        final Button submit = findViewById(R.id.cs_question_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = typeSpinner.getSelectedItemPosition();
                String type = position >= 0 && position < types.size() ? types.get(position).getId() : null;
                submit.setEnabled(false);
                progress.setVisibility(View.VISIBLE);
                CServiceSdk.submitCustomQuestion(LoadingActivity.this, type, content.getText().toString(),
                        getIntent().getStringExtra(Constants.FeedBack_GameAccountId),
                        getIntent().getStringExtra(Constants.FeedBack_Scene), null,
                        getIntent().getStringExtra(Constants.FeedBack_CustomParams), new RequestCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                Toast.makeText(LoadingActivity.this, R.string.cs_submit_success, Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            @Override
                            public void onFail(String msg, int code) {
                                progress.setVisibility(View.GONE);
                                submit.setEnabled(true);
                                Toast.makeText(LoadingActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }
}
