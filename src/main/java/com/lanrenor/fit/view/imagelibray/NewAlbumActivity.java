/*
 * Lets the user pick up to photo_num pictures from the device's image store, newest first, or take
 * one photo with the camera app, and returns a path as the activity result. The picked paths live
 * in the static mSelectedImage list shared with the caller. initView snapshots the list, pick
 * edits it, and back restores the snapshot, so cancelling leaves it as it was. With photo_num of 1
 * or less, one tap picks a picture and finishes; otherwise taps toggle pictures and the next
 * button finishes. The network, message and Bluetooth callbacks are empty.
 */
package com.lanrenor.fit.view.imagelibray;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenor.fit.Constants;
import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.BaseActivity;
import com.lanrenor.fit.utils.AndroidUtil;
import com.lanrenor.fit.view.imagelibray.bean.ImageItem;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXBmpUtil;
import com.mireno.android.utils.TXSysInfoUtils;
import com.mireno.android.utils.TXToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 相册选图：从手机图片中选取最多 photo_num 张（选中的路径在 mSelectedImage 中），或拍一张照片。
 * Result: "path" (the last picked picture, or the photo taken); "take_photo" marks a new photo,
 * which callers add to mSelectedImage themselves.
 */
public class NewAlbumActivity extends BaseActivity {

    /**
     * Being static, the list is shared with callers and outlives this activity instance. Its
     * entries are file paths from the image store.
     */
    public static ArrayList<String> mSelectedImage = new ArrayList<String>();

    private static final int REQUEST_CAMERA = 1;
    private final ArrayList<ImageItem> images = new ArrayList<ImageItem>();
    /**
     * Snapshot of mSelectedImage taken when the screen opens; onBackPressed restores it.
     */
    private final ArrayList<String> selectedBefore = new ArrayList<String>();
    private int photoNum;
    private BaseAdapter adapter;

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_new_album, null);
    }

    @Override
    protected void initView() {
        // Without the extra, the screen runs in single-pick mode.
        photoNum = getIntent().getIntExtra("photo_num", 1);
        // This must happen before any pick so that the snapshot holds the selection from before
        // this visit.
        selectedBefore.addAll(mSelectedImage);
        ((TextView) findViewById(R.id.txtTitle)).setText(getString(R.string.choose_picture));
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.txtTakePhoto).setOnClickListener(this);
        // The next button is shown only in multi-pick mode, because single-pick finishes on the
        // tap itself.
        if (photoNum > 1) {
            findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
            findViewById(R.id.btnNext).setOnClickListener(this);
            ((TextView) findViewById(R.id.txtRight)).setText(getString(R.string.over));
        }
        // Each cell is a square one third of the screen width.
        final int size = TXSysInfoUtils.getDisplayMetrics(this).widthPixels / 3;
        final int frame = AndroidUtil.dip2px(this, 4);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell when the grid passes one, setting size, crop and
                // background only for new ones.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(NewAlbumActivity.this);
                    image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
                ImageItem item = images.get(position);
                // A selected picture gets a 4 dp inset, so the colorPrimary background shows
                // around it as a frame.
                int pad = item.isSelected ? frame : 0;
                image.setPadding(pad, pad, pad, pad);
                ImageLoader.getInstance().displayImage("file://" + item.imagePath, image);
                return image;
            }
        };
        GridView grid = (GridView) findViewById(R.id.gridAlbum);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(images.get(position));
            }
        });
    }

    @Override
    protected void initData() {
        // Queries the id and file path of each external image, newest first by DATE_ADDED. A null
        // cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.imagePath = cursor.getString(1);
                // Pictures already in the shared list start framed.
                item.isSelected = mSelectedImage.contains(item.imagePath);
                images.add(item);
            }
            cursor.close();
        }
        // Relies on the adapter that initView builds.
        adapter.notifyDataSetChanged();
    }

    private void pick(ImageItem item) {
        // Single-pick mode replaces the whole selection with this picture and returns it at once.
        if (photoNum <= 1) {
            mSelectedImage.clear();
            mSelectedImage.add(item.imagePath);
            done(item.imagePath, false);
            return;
        }
        // Multi-pick toggles the picture. With photoNum 3 and three pictures held, tapping an
        // unselected fourth only shows the limit message, while tapping a held one removes it.
        if (item.isSelected) {
            mSelectedImage.remove(item.imagePath);
        } else if (mSelectedImage.size() >= photoNum) {
            TXToastUtil.getInstance().showMessage(getString(R.string.photo_max, photoNum));
            return;
        } else {
            mSelectedImage.add(item.imagePath);
        }
        // Flipping the flag mirrors the list change; notifying the adapter redraws the frame.
        item.isSelected = !item.isSelected;
        adapter.notifyDataSetChanged();
    }

    private void done(String path, boolean takePhoto) {
        Intent data = new Intent();
        data.putExtra("path", path);
        if (takePhoto) data.putExtra("take_photo", true);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnNext:
                // Returns the most recently added path, or an empty string when nothing is picked.
                // Callers read the full selection from mSelectedImage.
                done(mSelectedImage.isEmpty() ? "" : mSelectedImage.get(mSelectedImage.size() - 1), false);
                break;
            case R.id.txtTakePhoto:
                // In multi-pick mode the camera is refused at the limit, because the photo would
                // add one more picture.
                if (photoNum > 1 && mSelectedImage.size() >= photoNum) {
                    TXToastUtil.getInstance().showMessage(getString(R.string.photo_max, photoNum));
                    return;
                }
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // without EXTRA_OUTPUT the camera hands back the picture as the "data" bitmap
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            // The timestamp keeps photos from overwriting each other. The returned path is
            // IMAGE_DIR + name + ".JPEG", so it has to match the file that saveBitmap writes.
            String name = "photo_" + System.currentTimeMillis();
            TXBmpUtil.saveBitmap((Bitmap) data.getExtras().get("data"), Constants.IMAGE_DIR, name);
            done(Constants.IMAGE_DIR + name + ".JPEG", true);
        }
    }

    @Override
    public void onBackPressed() {
        // cancelled: the selection is what it was when the album opened
        mSelectedImage.clear();
        // Undoes the toggles made during this visit. The title bar's back button also ends up
        // here.
        mSelectedImage.addAll(selectedBefore);
        super.onBackPressed();
    }

    /**
     * These BaseActivity callbacks do nothing on this screen.
     */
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
        // Returning false leaves the message unhandled.
        return false;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }
}
