/*
 * Edits the user's profile. initView fills the form from the USER_INFO JSON kept in shared
 * storage. The OK button copies the form back into the same UserInfoBean and posts it. A reply
 * with code 0 replaces USER_INFO with the response body and closes the screen. Tapping the avatar
 * opens NewAlbumActivity for one photo, whose returned path is decoded, shown and uploaded at once
 * as a separate request. The userInfoBean field is shared by initView, the sex radio listener and
 * the OK handler, and initView assigns it before the listener is attached or any button can be
 * pressed.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.factory.UpdateUserInfoRequestFactory;
import com.lanrenor.fit.manager.LanrenorManager;
import com.lanrenor.fit.model.BaseBean;
import com.lanrenor.fit.model.UserInfoBean;
import com.lanrenor.fit.view.CustomDatePicker;
import com.lanrenor.fit.view.imagelibray.NewAlbumActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 个人信息编辑
 */
public class PersonalInfoActivity extends BaseActivity {

    private TextView txtBirthday;
    private EditText editName, editHeight, editWeight;
    private ImageView imgEdit;

    /**
     * Loaded once in initView and then changed in place by the radio listener and the OK handler;
     * updateUserInfo sends this same object.
     */
    private UserInfoBean userInfoBean;
    /**
     * Set by onActivityResult just before updateUserPic runs, which builds the upload File from
     * it.
     */
    private String imgPath;
    /**
     * Built in initData; tapping the birthday text shows it with the current text as its starting
     * value.
     */
    private CustomDatePicker customDatePicker;

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_personal_info, null);
    }

    @Override
    protected void initView() {
        // Written as true every time this form is set up, whether or not the user later saves.
        TXShareFileUtil.getInstance().putBoolean("IS_SETTING_USERFINFO", true);
        findViewById(R.id.viewStatusBar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.rlTitleBg).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.viewNvLine).setVisibility(View.GONE);
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtRight)).setText(getString(R.string.ok));
        ((TextView) findViewById(R.id.txtLeft)).setText(getString(R.string.back));
        ((TextView) findViewById(R.id.txtRight)).setTextColor(ContextCompat.getColor(this, R.color.white));
        ((TextView) findViewById(R.id.txtLeft)).setTextColor(ContextCompat.getColor(this, R.color.white));

        imgEdit = (ImageView) findViewById(R.id.imgEdit);
        txtBirthday = (TextView) findViewById(R.id.txtBirthday);
        editName = (EditText) findViewById(R.id.editName);
        editHeight = (EditText) findViewById(R.id.editHeight);
        editWeight = (EditText) findViewById(R.id.editWeight);

        imgEdit.setOnClickListener(this);
        txtBirthday.setOnClickListener(this);

        // USER_INFO holds the last update_user_info response body saved by onResponseSuccess; if
        // parsing gives null, the else branch starts from a new bean.
        String jsonStr = TXShareFileUtil.getInstance().getString("USER_INFO", "");
        userInfoBean = new Gson().fromJson(jsonStr, UserInfoBean.class);
        if (userInfoBean != null) {
            ImageLoader.getInstance().displayImage(userInfoBean.data.head_img, imgEdit);

            // An empty stored name falls back to the stored USER_CODE, so the name field is only
            // blank if both are empty.
            if (!TextUtils.isEmpty(userInfoBean.data.user_name))
                editName.setText(userInfoBean.data.user_name);
            else
                editName.setText(TXShareFileUtil.getInstance().getString("USER_CODE", ""));

            editHeight.setText(userInfoBean.data.tall);
            editWeight.setText(userInfoBean.data.weight);
            txtBirthday.setText(userInfoBean.data.birthday);
            // Converts a stored Chinese-style date to the picker's format, e.g. "1990年05月12日" is
            // parsed with "yyyy年MM月dd日" and shown as "1990-05-12".
            if (txtBirthday.getText().toString().contains("月")) {
                txtBirthday.setText(TXDateUtil.date2Str(TXDateUtil.str2Date(txtBirthday.getText().toString(), "yyyy年MM月dd日"), "yyyy-MM-dd"));
            }

            //设置性别
            if (userInfoBean.data.sex != null && userInfoBean.data.sex.equals(getString(R.string.lanrenor_txt_120)))
                ((RadioButton) findViewById(R.id.rbtnMan)).setChecked(true);
            else
                ((RadioButton) findViewById(R.id.rbtnWoman)).setChecked(true);
        } else {
            // The form starts empty and is saved from a new bean.
            userInfoBean = new UserInfoBean();
        }

        ((RadioGroup) findViewById(R.id.rgSex)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps the bean's sex in step with the radios while the form is open; any other
                // id leaves it unchanged. The setChecked calls above run before this listener is
                // attached, so they do not write the bean.
                switch (checkedId) {
                    case R.id.rbtnMan:
                        userInfoBean.data.sex = getString(R.string.lanrenor_txt_120);
                        break;
                    case R.id.rbtnWoman:
                        userInfoBean.data.sex = getString(R.string.lanrenor_txt_121);
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The picker range runs from "1949-01-01 00:00" to the current minute, both in "yyyy-MM-dd
        // HH:mm".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // Only the date part is kept, e.g. "1990-05-12 00:00" becomes "1990-05-12".
                txtBirthday.setText(time.split(" ")[0]);
            }
        }, "1949-01-01 00:00", now);
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动
    }

    @Override
    public void onResponseSuccess(String tag, Object object) {
        // The loading indicator is hidden first, for every tag.
        hideLoading();
        JSONObject jsonObject = (JSONObject) object;
        // The tag is the third argument given to makePostRequest in updateUserInfo or
        // updateUserPic.
        if (tag.equals("update_user_info")) {
            // This local shadows the field. Only code 0 saves the raw response as USER_INFO and
            // closes the screen; any other code leaves the form open with no message.
            UserInfoBean userInfoBean = new Gson().fromJson(jsonObject.toString(), UserInfoBean.class);
            if (userInfoBean.code == 0) {
                TXShareFileUtil.getInstance().putString("USER_INFO", jsonObject.toString());
                finish();
            }
        } else if (tag.equals("updateUserPic")) {
            // A successful avatar upload only shows a toast; USER_INFO is not changed here.
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if (baseBean.code == 0)
                TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_96));
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent txNetworkEvent) {
        // Failure clears the loading state without a message, so the form stays as typed.
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent txNetworkEvent) {
        // An empty reply is handled like a failure: loading is hidden and the screen stays open.
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Asks the album for one photo; request code 1001 is the one onActivityResult checks.
            case R.id.imgEdit:
                Intent intent = new Intent();
                intent.putExtra("photo_num", 1);
                intent.setClass(PersonalInfoActivity.this, NewAlbumActivity.class);
                startActivityForResult(intent, 1001);
                break;
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnNext:
                //设置性别
                if (((RadioButton) findViewById(R.id.rbtnMan)).isChecked())
                    userInfoBean.data.sex = getString(R.string.lanrenor_txt_120);
                else
                    userInfoBean.data.sex = getString(R.string.lanrenor_txt_121);
                // The form is copied into the bean before the checks, so a save that returns early
                // still leaves the bean updated. Name, weight and birthday must be non-empty;
                // height may be empty.
                userInfoBean.data.user_name = editName.getText().toString();
                userInfoBean.data.tall = editHeight.getText().toString();
                userInfoBean.data.weight = editWeight.getText().toString();
                userInfoBean.data.birthday = txtBirthday.getText().toString();

                //判断数据是否已经填写完整
                if (TextUtils.isEmpty(editName.getText().toString()))
                    return;
                if (TextUtils.isEmpty(editWeight.getText().toString()))
                    return;
                if (TextUtils.isEmpty(txtBirthday.getText().toString()))
                    return;

                // Reached only when every check passes; an early return shows no message and no
                // loading indicator.
                showLoading();
                updateUserInfo();
                break;
            case R.id.txtBirthday:
                // Opens the picker at the birthday already shown, e.g. "1990-05-12".
                customDatePicker.show(txtBirthday.getText().toString());
                break;
        }
    }

    /**
     * 选取图片回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without an Intent is ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 1001) {
            imgPath = data.getStringExtra("path");
            // decodeFile returns null when the path cannot be decoded as an image; that case shows
            // a toast and uploads nothing.
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            if (bitmap != null) {
                imgEdit.setImageBitmap(bitmap);
                // The avatar is uploaded straight away, separate from the profile save on OK.
                updateUserPic();
            } else {
                TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_122));
            }
        }
    }

    /**
     * 上传用户个人信息
     */
    private void updateUserInfo() {
        UpdateUserInfoRequestFactory requestFactory = new UpdateUserInfoRequestFactory();
        // Operation type 1 with the stored user code and the edited bean forms the profile update
        // request.
        requestFactory.setOptype(1);
        requestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        requestFactory.setUserInfo(userInfoBean);
        // The URL gets the factory's query string and the body comes from create(); the tag routes
        // the reply to the first branch of onResponseSuccess.
        String fullPath = requestFactory.getUrlWithQueryString(Constants.URL_USER_INFO_EDIT);
        LanrenorManager.getInstance().makePostRequest(fullPath, requestFactory.create(), "update_user_info");
    }

    /**
     * 上传用户头像
     */
    private void updateUserPic() {
        UpdateUserInfoRequestFactory requestFactory = new UpdateUserInfoRequestFactory();
        // Sends the picked image file with the user code; imgPath must already be set.
        requestFactory.setUserPic(new File(imgPath));
        requestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String fullPath = requestFactory.getUrlWithQueryString(Constants.URL_UPDATE_PIC);
        LanrenorManager.getInstance().makePostRequest(fullPath, requestFactory.create(), "updateUserPic");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The album's selection is held in a static collection, so it is cleared here and the next
        // pick starts empty.
        NewAlbumActivity.mSelectedImage.clear();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
