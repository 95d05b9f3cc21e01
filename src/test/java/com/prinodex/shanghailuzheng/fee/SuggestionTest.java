/*
 * Tests the suggestion form shown by FeeHost.open(8): typing the fields, fetching an SMS check
 * code, attaching album pictures and saving to the local endpoints. Each test begins from setUp
 * and combines the helpers: fill and checkCode must both run before btnSave for a save to reach
 * the server. A check code is read back from FeeEndpoints.SMS under the same phone number that
 * fill typed, and saved forms are read from FeeEndpoints.SUGGESTIONS. Pictures come from a content
 * URI registered with the content resolver, and their width tells them apart later.
 */
package com.prinodex.shanghailuzheng.fee;

import static com.prinodex.shanghailuzheng.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.fragments.help.Suggestion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import localserver.FeeEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {
    /**
     * Shared by fill and checkCode, because the SMS map is looked up by the number that was typed.
     */
    private static final String PHONE = "13800138000";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = FeeHost.open(8);
        // Confirms that index 8 lands on the suggestion screen, so the tests run against that
        // form.
        assertTrue(FeeHost.shown(activity) instanceof Suggestion);
    }

    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void fill(String title) {
        view(R.id.tbxTitle).setText(title);
        view(R.id.tbxContent).setText("南北高架入口标志被树挡住");
        view(R.id.tbxName).setText("王小明");
        view(R.id.tbxMail).setText("wxm@example.com");
        view(R.id.tbxPhone).setText(PHONE);
    }

    /** Asks for a check code and types the one the server sent by SMS (or a wrong one). */
    private void checkCode(boolean right) {
        view(R.id.btnSendValidate).performClick();
        // The button text changes to 验证码已发送 only after the server has answered, so the SMS entry
        // exists before it is read.
        until(() -> "验证码已发送".equals(view(R.id.btnSendValidate).getText().toString()));
        String sms = FeeEndpoints.SMS.get(PHONE);
        // The check code is the last six characters of the SMS text; "x" is used as a code that
        // cannot match.
        view(R.id.tbxValidateCode).setText(right ? sms.substring(sms.length() - 6) : "x");
    }

    /** Chooses 相册 in the picture dialog; the album answers with a JPEG. */
    private void attachAlbumPicture(int width) {
        activity.findViewById(R.id.btnChooseImage).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        // Choosing 相册 in the picture dialog starts a chooser for a result instead of opening the
        // album directly.
        choose.findViewById(R.id.pnlAlbum).performClick();
        ShadowActivity host = shadowOf(activity);
        Intent chooser = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A plain width by 12 bitmap encoded as JPEG at quality 90; the width is what the tests
        // compare later.
        Bitmap.createBitmap(width, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        // Returning the URI as RESULT_OK makes the screen read the registered bytes and put the
        // picture into its next free slot.
        host.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    public void previewSwipesDeletesAndClosesOnBack() {
        attachAlbumPicture(16);
        // Widths 16 and 8 fill img1 and img2, which keeps the two pictures apart after the
        // deletion.
        attachAlbumPicture(8);
        View preview = activity.findViewById(R.id.pnlPreview);
        // The third slot is empty: tapping it opens nothing.
        activity.findViewById(R.id.img3).performClick();
        assertEquals(View.GONE, preview.getVisibility());
        // Tapping a filled slot opens the preview at that picture.
        activity.findViewById(R.id.img1).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        // A swipe to the left shows the second picture, which is then deleted.
        View switcher = activity.findViewById(R.id.imgSwitcher);
        // Press at x 200 and release at x 40 in 50 ms: a move of 160 px to the left, read as a
        // swipe to the next picture.
        switcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        switcher.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 40, 100, 0));
        activity.findViewById(R.id.btnDeleteImage).performClick();
        // While the preview is open, back closes it instead of leaving the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, preview.getVisibility());
        // The 16-wide picture remains in the first slot after the second one was deleted.
        assertEquals(16, bitmap(R.id.img1).getWidth());
        assertNull(bitmap(R.id.img2));
    }

    /**
     * Reads the bitmap drawn in one of the picture slots.
     */
    private Bitmap bitmap(int image) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(image)).getDrawable()).getBitmap();
    }

    @Test
    public void sendsASuggestionWithAnAlbumPicture() {
        fill("入口标志看不清");
        checkCode(true);

        attachAlbumPicture(16);
        assertNotNull(((ImageView) activity.findViewById(R.id.img1)).getDrawable());

        // The new suggestion is appended, so it will be found at the old size as its index.
        int before = FeeEndpoints.SUGGESTIONS.size();
        activity.findViewById(R.id.btnSave).performClick();
        // The thank-you toast is the sign that the save has finished.
        until(() -> "感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));
        FeeEndpoints.StoredSuggestion stored = FeeEndpoints.SUGGESTIONS.get(before);
        assertEquals("入口标志看不清", stored.fields.get("title"));
        assertEquals(1, stored.pictures.size());
        // The second byte of a JPEG stream is 0xD8, so this shows the attached picture was
        // uploaded as JPEG data.
        assertEquals(0xD8, stored.pictures.get(0)[1] & 0xff);
        // After a save the form is cleared.
        assertEquals("", view(R.id.tbxTitle).getText().toString());
    }

    @Test
    public void requiredFieldsAreCheckedInTurn() {
        // Each click reports the first empty field in this order; the loop then fills that field,
        // so the next click moves on to the next message. The sixth message comes because no check
        // code was fetched.
        String[] toasts = {"标题必须填写！", "建议内容必须填写！", "姓名必须填写！", "电子邮件必须填写！", "手机号码必须填写！", "验证码必须重新获取并填写！"};
        int[] fields = {R.id.tbxTitle, R.id.tbxContent, R.id.tbxName, R.id.tbxMail, R.id.tbxPhone};
        for (int i = 0; i < toasts.length; i++) {
            activity.findViewById(R.id.btnSave).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                // Any nonempty text gets past that field's check, as the next toast shows, so the
                // same ten digits also go into the mail and phone fields.
                view(fields[i]).setText("1380013800");
            }
        }
        // Ten digits are too few for a check code.
        view(R.id.btnSendValidate).performClick();
        // The phone field still holds ten digits from the loop, which the screen rejects before
        // asking the server.
        assertEquals("输入的手机号码无效！", ShadowToast.getTextOfLatestToast());
        // The server issues no code for a number that is not a mobile number.
        view(R.id.tbxPhone).setText("23800138000");
        view(R.id.btnSendValidate).performClick();
        // The button text goes back to 获取验证码 once the server has refused the number.
        until(() -> "获取验证码".equals(view(R.id.btnSendValidate).getText().toString()));
        assertEquals("发送验证码失败，请稍候再试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFourthPictureIsRefused() {
        attachAlbumPicture(16);
        attachAlbumPicture(16);
        attachAlbumPicture(16);
        activity.findViewById(R.id.btnChooseImage).performClick();
        // With three slots filled, the choose button refuses at once and opens no dialog.
        assertEquals("最多允许三张图片！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCheckCodeShowsTheServersError() {
        fill("入口标志看不清");
        // The code "x" is typed, so the server rejects the save.
        checkCode(false);
        int before = FeeEndpoints.SUGGESTIONS.size();
        activity.findViewById(R.id.btnSave).performClick();
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The server's rejection stores nothing.
        assertTrue(FeeEndpoints.SUGGESTIONS.size() == before);
    }
}
