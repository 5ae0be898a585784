/*
 * Displays a summary card built from intent extras and shares it as an image. The title comes from
 * extra txt000. Each of three rows takes a label, a value and a unit extra, and a row with neither
 * label nor value is hidden. Sharing draws the card into a bitmap, saves it as a JPEG in the
 * screenshot folder and sends it through the system chooser.
 */
package com.lanrenor.fit.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.fit.R;
import com.lanrenor.fit.manager.LanrenorManager;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXBmpUtil;
import com.mireno.android.utils.TXToastUtil;

import java.io.File;

/**
 * 分享：显示汇总卡片（标题 txt000，三组 标签/数值/单位），把卡片存成图片后交给系统分享
 */
public class ShareActivity extends BaseActivity {

    /**
     * Row i here lines up with row i of ITEM_EXTRAS: the container, the label text and the value
     * text.
     */
    private static final int[][] ITEM_VIEWS = {
            {R.id.llShare1, R.id.txtShareLabel1, R.id.txtShareValue1},
            {R.id.llShare2, R.id.txtShareLabel2, R.id.txtShareValue2},
            {R.id.llShare3, R.id.txtShareLabel3, R.id.txtShareValue3}};
    /**
     * Each row holds its label, value and unit extra names; e.g. the second row reads txt03, txt04
     * and txt044.
     */
    private static final String[][] ITEM_EXTRAS = {{"txt01", "txt02", "txt022"}, {"txt03", "txt04", "txt044"}, {"txt05", "txt06", "txt066"}};

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_share, null);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText(getString(R.string.share));
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
        findViewById(R.id.btnShare).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtShareTitle)).setText(extra("txt000"));
        for (int i = 0; i < ITEM_VIEWS.length; i++) {
            String label = extra(ITEM_EXTRAS[i][0]), value = extra(ITEM_EXTRAS[i][1]);
            // A row is hidden only when label and value are both empty; a unit alone does not keep
            // it. A row with only a label shows a space plus the unit as its value.
            if (TextUtils.isEmpty(label) && TextUtils.isEmpty(value)) {
                findViewById(ITEM_VIEWS[i][0]).setVisibility(View.GONE);
                continue;
            }
            ((TextView) findViewById(ITEM_VIEWS[i][1])).setText(label);
            ((TextView) findViewById(ITEM_VIEWS[i][2])).setText(value + " " + extra(ITEM_EXTRAS[i][2]));
        }
    }

    private String extra(String name) {
        // Missing extras become empty strings, so setText and the emptiness checks never see null.
        String s = getIntent().getStringExtra(name);
        return s == null ? "" : s;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnShare:
                share();
                break;
        }
    }

    private void share() {
        View card = findViewById(R.id.llShareCard);
        // Before layout the card has zero size, and Bitmap.createBitmap would throw on a zero
        // width or height; the tap is ignored then.
        if (card.getWidth() == 0 || card.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        // The millisecond time in the name gives each share its own file.
        String name = "share_" + System.currentTimeMillis();
        TXBmpUtil.saveBitmap(bitmap, LanrenorManager.getImgShot().getPath(), name);
        // The save result is checked by looking for name plus ".JPEG" in the same folder; if that
        // file is absent, the failure toast shows and nothing is sent.
        File file = new File(LanrenorManager.getImgShot(), name + ".JPEG");
        if (!file.exists()) {
            TXToastUtil.getInstance().showMessage(getString(R.string.lanrenor_txt_97));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(send, getString(R.string.share_to)));
    }

    @Override
    public void onResponseSuccess(String tag, Object result) {
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }
}
