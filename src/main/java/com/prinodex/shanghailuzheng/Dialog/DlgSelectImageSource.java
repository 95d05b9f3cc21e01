/*
 * Shows a dialog where the user picks the camera or the album as an image source and reports the
 * pick through ImageSourceChooseListener. onCreate inflates the layout and sends taps on both the
 * panel and the icon of each option to the one onClick, which tells the listener, if there is one,
 * and then dismisses.
 */
package com.prinodex.shanghailuzheng.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinodex.shanghailuzheng.R;

/**
 * describe:选择图片来源对话框
 */

public class DlgSelectImageSource extends AlertDialog implements View.OnClickListener{
    /**
     * Set only by the listener constructor; with the themed constructor it stays null, and a pick
     * then just closes the dialog.
     */
    private ImageSourceChooseListener _chooseLintener;

    public interface ImageSourceChooseListener{
        public abstract void OnChooseCamera();
        public abstract void OnChooseAlbum();
    }

    public DlgSelectImageSource(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public DlgSelectImageSource(Context context, ImageSourceChooseListener listener){
        super(context);

        this._chooseLintener = listener;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_select_image_source);

        // The cancel button gets its own listener, so onClick never sees its id.
        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        LinearLayout pnlCamera = (LinearLayout)findViewById(R.id.pnlCamera);
        LinearLayout pnlAlbum = (LinearLayout)findViewById(R.id.pnlAlbum);
        ImageView imgCamera = (ImageView)findViewById(R.id.imgCamera);
        ImageView imgAlbum = (ImageView)findViewById(R.id.imgAlbum);

        imgCamera.setOnClickListener(this);
        pnlCamera.setOnClickListener(this);
        imgAlbum.setOnClickListener(this);
        pnlAlbum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Panel and icon ids share a case, so a tap anywhere on an option gives the same result;
        // any other id does nothing.
        switch(v.getId())
        {
            case R.id.pnlCamera:
            case R.id.imgCamera:
                if(this._chooseLintener != null)
                    _chooseLintener.OnChooseCamera();
                // The dialog is dismissed after the listener returns, whether or not a listener
                // was set.
                this.dismiss();
                break;

            case R.id.pnlAlbum:
            case R.id.imgAlbum:
                if(this._chooseLintener != null)
                    _chooseLintener.OnChooseAlbum();
                this.dismiss();
                break;
        }
    }
}
