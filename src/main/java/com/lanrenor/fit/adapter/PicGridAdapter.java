/*
 * Backs a grid of local image paths. Each path gets a cell showing the file and a delete button,
 * and the cell after the last path is an add cell with a default picture. The add cell is dropped
 * at exactly four paths. Each bind sizes the image square to a fifth of the usable screen width.
 * setDataList swaps in the caller's list.
 */
package com.lanrenor.fit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrenor.fit.R;
import com.lanrenor.fit.activity.BaseActivity;
import com.lanrenor.fit.utils.AndroidUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.mireno.android.utils.TXSysInfoUtils;

import java.util.ArrayList;

public class PicGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> imgArrayList = new ArrayList<String>();
    private boolean isShowDeleteBtn = true;
    /**
     * Read once from the display metrics in the constructor, then used to size every cell.
     */
    private int screenWidth;
    private DisplayImageOptions options;


    public PicGridAdapter(BaseActivity context) {
        this.context = context;
        screenWidth = TXSysInfoUtils.getDisplayMetrics(context).widthPixels;
    }
    public void setDataList(ArrayList<String> listData) {
        imgArrayList = listData;
        notifyDataSetChanged();
    }

    /**
     * Four paths give four cells and no add cell. Otherwise there is one more cell than paths, so
     * an empty list still shows a single add cell.
     */
    @Override
    public int getCount() {
        if (imgArrayList.size() == 4)
            return 4;
        return (imgArrayList.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a path, and every id is 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_picture_release, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
            holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty list gets the default picture with no delete button. That is the list's only
        // cell, as getCount returns 1 for it.
        if(imgArrayList != null && imgArrayList.size() > 0){
            // The cell after the last image is the add cell: the default picture, no delete button.
            if (position == imgArrayList.size()) {
                holder.btnDelete.setVisibility(View.GONE);
                // An empty URI makes ImageLoader use the showImageForEmptyUri image, so the add
                // cell shows the default picture.
                ImageLoader.getInstance().displayImage("", holder.image, new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.about_pic_default)
                        .showImageForEmptyUri(R.mipmap.about_pic_default)
                        .showImageOnFail(R.mipmap.about_pic_default)
                        .displayer(new SimpleBitmapDisplayer())
                        .build());

            } else {
                holder.btnDelete.setVisibility(isShowDeleteBtn ? View.VISIBLE : View.GONE);
                if(!TextUtils.isEmpty(imgArrayList.get(position))){
                    ImageLoader.getInstance().displayImage("file://"+imgArrayList.get(position), holder.image, options);
                }
            }
        }else{
            holder.btnDelete.setVisibility(View.GONE);
            holder.image.setImageResource(R.mipmap.about_pic_default);
        }
        // Five columns fit between two 15dp side margins with four 5dp gaps. At 1080 px wide, with
        // dip2px giving 45 and 15, this is (1080 - 90 - 60) / 5 = 186 px square.
        int itemSize = (screenWidth - AndroidUtil.dip2px(context, 15)*2 - AndroidUtil.dip2px(context, 5)*4 ) / 5;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (itemSize, itemSize);
        holder.image.setLayoutParams(params);

        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
        public Button btnDelete;
    }
}
