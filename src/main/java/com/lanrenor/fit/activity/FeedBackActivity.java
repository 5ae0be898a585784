/*
 * Collects user feedback: text with a live count out of 200, an optional phone number, and up to 4
 * images. Chosen image paths live in the static NewAlbumActivity.mSelectedImage list, which the
 * album screen, the grid adapter and the upload all read. On submit with non-empty text, a
 * background thread runs uploadFile. It writes a multipart/form-data POST by hand and signals
 * mMainHandler with 1005 after HTTP 200 or 1006 on any failure; handleMessage then either finishes
 * or keeps the form. onResponseSuccess separately counts code-0 replies tagged "URL_FEED_BACK".
 */
package com.lanrenor.fit.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.adapter.PicGridAdapter;
import com.lanrenor.fit.model.BaseBean;
import com.lanrenor.fit.view.imagelibray.NewAlbumActivity;
import com.google.gson.Gson;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXBmpUtil;
import com.mireno.android.utils.TXDateUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXSysInfoUtils;
import com.mireno.android.utils.TXToastUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 用户意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to recognise the album screen's answer.
     */
    private static final int REQUEST_CODE_SELECT_IMAGE = 2;
    private EditText editContent;
    private EditText editPhone;
    private GridView imgGridView;
    private PicGridAdapter picAdapter;
    private TextView txtPicCount;
    private TextView txtContentCount;
    /**
     * Holds the timestamp names of camera photos saved in onActivityResult; it is only appended
     * to.
     */
    private ArrayList<String> imgArrayListForSave = new ArrayList<String>();
    private String imgPath = "";
    /**
     * Counts code-0 "URL_FEED_BACK" replies and is compared with the selected image count.
     */
    private int updateCount = 0;

    @Override
    public void onResponseSuccess(String tag, Object response) {
        JSONObject jobRoot = (JSONObject) response;
        if (tag.equals("URL_FEED_BACK")) {
            BaseBean bean = new Gson().fromJson(jobRoot.toString(), BaseBean.class);
            if (bean.code == 0) {
                updateCount++;
                // The threshold is the list size minus one. With 3 images, the 2nd success
                // finishes the screen; with none, the threshold is -1, so the first success does.
                if (updateCount >= NewAlbumActivity.mSelectedImage.size() - 1) {
                    hideLoading();
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_96));
                    finish();
                }

            } else {
                // A non-zero code stops the wait and shows the server's msg; the count is left as
                // it is.
                hideLoading();
                TXToastUtil.getInstance().showMessage(bean.msg);
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // Only a toast is shown here.
        TXToastUtil.getInstance().showMessage(event.message);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_feed_back, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.viewNvLine).setVisibility(View.GONE);
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        editContent = (EditText) findViewById(R.id.editContent);
        editPhone = (EditText) findViewById(R.id.editPhone);
        txtPicCount = (TextView) findViewById(R.id.txtPicCount);
        txtContentCount = (TextView) findViewById(R.id.txtContentCount);
        imgGridView = (GridView) findViewById(R.id.imgRaise);
        ((TextView) findViewById(R.id.txtLeft)).setText(getString(R.string.back));
        imgGridView.setOnItemClickListener(imgGridViewItemClickListener);
        picAdapter = new PicGridAdapter(this);
        imgGridView.setAdapter(picAdapter);
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                // The counter comes straight from the text length. For example, 57 characters give
                // "57/200".
                txtContentCount.setText(charSequence.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void initData() {

    }


    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1006) { // the upload failed: the form stays for another try
            hideLoading();
            TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_97));
            return false;
        }
        // Any other message lands here. In this class only 1005 is sent, after HTTP 200, so
        // success is announced and the screen closes.
        TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_96));
        finish();
        return false;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    private AdapterView.OnItemClickListener imgGridViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {
            // Only a tap on the position just past the last selected image opens the album, asking
            // for up to 4 photos with no cropping.
            if (pos == NewAlbumActivity.mSelectedImage.size()) {
                Intent intent = new Intent();
                intent.setClass(FeedBackActivity.this,
                        NewAlbumActivity.class);
                intent.putExtra("is_crop", false);
                intent.putExtra("photo_num", 4);
                startActivityForResult(intent,
                        REQUEST_CODE_SELECT_IMAGE);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnSubmit:
                // Empty text shows a toast and uploads nothing; the phone number may be empty.
                if (!TextUtils.isEmpty(editContent.getText().toString())) {
                    showLoading();
                    // The upload does blocking network I/O, which Android forbids on the main
                    // thread, so it runs here. uploadFile sends 1005 itself, and this runnable
                    // adds 1006 for any other outcome.
                    new Thread(new Runnable() {
                        public void run() {
                            //启动线程处理上传过程
                            if (!"SUCCESS".equals(uploadFile())) {
                                mMainHandler.sendEmptyMessage(1006);
                            }
                        }
                    }).start();
                } else {
                    TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_109));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECT_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        imgPath = data
                                .getStringExtra("path");
                        // For a camera shot, the image is decoded down to about 300x300 and saved
                        // under IMAGE_DIR with a millisecond timestamp name. Its ".JPEG" path is
                        // then added to the shared list. Without take_photo, nothing is added
                        // here.
                        if (data.hasExtra("take_photo")) {
                            Bitmap bmpImage = TXBmpUtil.decodeSampledBitmap(
                                    imgPath, 300, 300);
                            String imgTime = TXDateUtil.getMillisStamp(new Date());
                            // If decoding fails and returns null, the photo is skipped and not
                            // listed.
                            if (bmpImage != null) {
                                TXBmpUtil.saveBitmap(bmpImage,
                                        Constants.IMAGE_DIR, imgTime);
                                imgArrayListForSave.add(imgTime);
                                NewAlbumActivity.mSelectedImage
                                        .add(Constants.IMAGE_DIR + imgTime + ".JPEG");
                            }
                        }
                    }
                    // The grid and the counter always refresh from the shared list, for example
                    // "3/4".
                    picAdapter.setDataList(NewAlbumActivity.mSelectedImage);
                    txtPicCount.setText(NewAlbumActivity.mSelectedImage.size() + "/4");
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static list outlives this activity, so it is cleared to keep old picks out of the
        // next feedback.
        NewAlbumActivity.mSelectedImage.clear();
    }

    public String uploadFile() {
        String end = "\r\n";
        String twoHyphens = "--";
        // A fresh random boundary for each request separates the parts; every part begins with
        // "--" plus the boundary and CRLF.
        String boundary = UUID.randomUUID().toString();
        try {
            URL url = new URL(Constants.URL_FEED_BACK);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are in milliseconds: 100000000 ms is about 27.8 hours.
            conn.setReadTimeout(100000000);
            conn.setConnectTimeout(100000000);
            conn.setDoInput(true);
            conn.setDoOutput(true); //允许输出流
            conn.setUseCaches(false); //不允许使用缓存
            conn.setRequestMethod("POST"); //请求方式
            conn.setRequestProperty("Charset", "utf-8");  //设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                    + boundary);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            StringBuffer sb = new StringBuffer();
            // This first boundary opens the app_version part; each later text part writes its own
            // boundary line before its header.
            sb.append(twoHyphens).append(boundary).append(end);
            dos.write(sb.toString().getBytes());

            dos.writeBytes("Content-Disposition: form-data; name=\"" + "app_version" + "\"" + end);
            dos.writeBytes(end);
            // writeBytes keeps only the low byte of each char, so only ASCII comes through intact.
            // The content field uses getBytes("utf-8") instead so that any text survives.
            dos.writeBytes(TXSysInfoUtils.getVersionName(this));
            dos.writeBytes(end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + "content" + "\"" + end);
            dos.writeBytes(end);
            dos.write(editContent.getText().toString().getBytes("utf-8"));
            dos.writeBytes(end);
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + "user_name" + "\"" + end);
            dos.writeBytes(end);
            // The stored USER_CODE, defaulting to empty, is sent under both user_name and
            // user_code.
            dos.writeBytes(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
            dos.writeBytes(end);
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + "moblie" + "\"" + end);
            dos.writeBytes(end);
            dos.writeBytes(editPhone.getText().toString());
            dos.writeBytes(end);
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + "phone_mode" + "\"" + end);
            dos.writeBytes(end);
            dos.writeBytes("phone");
            dos.writeBytes(end);
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + "user_code" + "\"" + end);
            dos.writeBytes(end);
            dos.writeBytes(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
            dos.writeBytes(end);

            // Each image becomes a part named file[i], such as file[0], with its file name. It is
            // copied in 8 KB chunks and ended with CRLF.
            for (int i = 0; i < NewAlbumActivity.mSelectedImage.size(); i++) {
                File picFile = new File(NewAlbumActivity.mSelectedImage.get(i));
                StringBuffer sb1 = new StringBuffer();
                sb1.append(twoHyphens).append(boundary).append(end);
                sb1.append("Content-Disposition: form-data; name=\"file[" + i + "]\"; filename=\"" + picFile.getName() + "\"" + end);
                sb1.append("Content-Type: application/octet-stream; charset=" + "utf-8" + end);
                sb1.append(end);
                dos.write(sb1.toString().getBytes());

                InputStream is = new FileInputStream(picFile);
                byte[] bytes = new byte[1024 * 8];
                int len = 0;
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
                is.close();
                dos.write(end.getBytes());
            }
            // 添加结尾数据("--"+分割线+"--")
            dos.write((twoHyphens + boundary + twoHyphens + end).getBytes());
            dos.flush();
            // Blocks until the server answers; only status 200 counts as success.
            int status = conn.getResponseCode();
            Log.e("TAG", "response code:" + status);
            if (status == 200) {
                // Success is signalled from here on the upload thread; the caller signals only
                // failures.
                mMainHandler.sendEmptyMessage(1005);
                return "SUCCESS";
            } else {
                return "FAILURE";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "FAILURE";
    }
}
