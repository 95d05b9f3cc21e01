package com.prinodex.shanghailuzheng;

/**
 * 放大显示图片（UIHelper.showImageZoomDialog 打开）：即 ShowPictureActivity，清单中用对话框主题。
 */
public class ImageZoomDialogActivity extends ShowPictureActivity {
}
