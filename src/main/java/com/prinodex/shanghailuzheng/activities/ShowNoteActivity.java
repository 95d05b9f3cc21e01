/*
 * Shows the note layout and closes the screen when its close button is pressed, leaving the base
 * class's HTTP result hook empty.
 */
package com.prinodex.shanghailuzheng.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.util.base.MyBaseActivity;

public class ShowNoteActivity extends MyBaseActivity implements View.OnClickListener {

    private Button btn_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_note);

        initView();
    }

    @Override
    protected void initView() {
        btn_close = (Button) findViewById(R.id.btn_note_close);
        btn_close.setOnClickListener(this);
    }

    @Override
    protected void handleHttpResult() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_note_close:
                finish();
                break;
        }
    }
}
